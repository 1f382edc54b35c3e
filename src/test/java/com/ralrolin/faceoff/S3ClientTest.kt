/*
 * Checks S3Client.upload against the local TransferUtility, which copies into a bucket folder
 * under the app's files, and checks how UploadListener handles end states. The first test compares
 * the copied bytes, the returned URL and the final progress value. The second passes a missing
 * file and expects null. The third calls onStateChanged directly, with no onError before it.
 */
package com.ralrolin.faceoff

import android.content.Context
import androidx.test.core.app.ApplicationProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import com.amazonaws.services.s3.model.PutObjectRequest
import com.ralrolin.faceoff.network.S3Client
import com.ralrolin.faceoff.network.UploadListener
import java.io.File
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Rule
import org.junit.Test
import org.junit.rules.TemporaryFolder
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class S3ClientTest {
    @get:Rule
    val tmp = TemporaryFolder()

    private val context: Context = ApplicationProvider.getApplicationContext()

    @Test
    fun uploadPutsTheFileInTheBucketAndReturnsItsUrl() = runBlocking {
        // 20,000 bytes take three reads of the 8192-byte buffer (8192, 8192, 3616), so several
        // progress values are reported and the last should be 1f.
        val photo = tmp.newFile("face.jpg").apply { writeBytes(ByteArray(20_000) { it.toByte() }) }
        val progress = ArrayList<Float>()
        val url = S3Client(context).upload(PutObjectRequest("media-uploads", "uploads/face.jpg", photo)) { progress.add(it) }
        assertEquals("https://media-uploads.s3-accelerate.example/uploads/face.jpg", url)
        // Reads back from the location TransferUtility uses when faceoff.s3.dir is unset:
        // files/s3/<bucket>/<key>.
        assertArrayEquals(photo.readBytes(), File(context.filesDir, "s3/media-uploads/uploads/face.jpg").readBytes())
        assertEquals(1f, progress.last())
    }

    @Test
    fun aFileThatCannotBeReadGivesNull() = runBlocking {
        // Opening the missing file throws IOException, so the listener gets onError and then
        // FAILED, and upload returns null.
        assertNull(S3Client(context).upload(PutObjectRequest("media-uploads", "k", File(tmp.root, "missing.jpg")), null))
    }

    @Test
    fun aTransferThatEndsCanceledOrFailedWithoutOnErrorIsAFailure() {
        for (state in listOf(TransferState.CANCELED, TransferState.FAILED)) {
            val error = Ref.ObjectRef<Exception>()
            // The Mutex starts locked; the listener is expected to unlock it on an end state,
            // which is what lets a waiting upload resume.
            val completion = Mutex(true)
            // Only onStateChanged is called, so any error recorded has to come from the end state
            // alone.
            UploadListener(completion, null, error).onStateChanged(state)
            assertFalse(completion.isLocked)
            // The state name serves as the failure message, showing which state left the error
            // unset.
            assertNotNull(state.name, error.element)
        }
    }
}
