/*
 * Stand-in for the AWS SDK's TransferUtility, as S3 can't be reached here: an upload copies the file
 * into a local bucket folder, <faceoff.s3.dir or the app's files/s3>/<bucket>/<key>, on a thread of
 * its own, and reports its states and progress to the listener like a real transfer.
 */
package com.amazonaws.mobileconnectors.s3.transferutility

import android.content.Context
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.CannedAccessControlList
import com.amazonaws.services.s3.model.ObjectMetadata
import java.io.File
import java.io.IOException
import kotlin.concurrent.thread

class TransferUtility private constructor(private val bucketDir: File) {

    class Builder {
        private var bucket = ""
        private lateinit var context: Context

        fun s3Client(client: AmazonS3Client) = this

        fun defaultBucket(name: String) = apply { bucket = name }

        fun context(context: Context) = apply { this.context = context }

        fun build(): TransferUtility {
            val root = System.getProperty("faceoff.s3.dir")?.let(::File) ?: File(context.filesDir, "s3")
            return TransferUtility(File(root, bucket))
        }
    }

    /**
     * Uploads file under key: IN_PROGRESS, progress, then COMPLETED; FAILED after onError when the
     * file can't be read or written.
     */
    fun upload(key: String, file: File, metadata: ObjectMetadata?, acl: CannedAccessControlList?, listener: TransferListener) {
        thread(name = "transfer $key") {
            try {
                listener.onStateChanged(TransferState.IN_PROGRESS)
                val target = File(bucketDir, key)
                target.parentFile?.mkdirs()
                val total = file.length()
                file.inputStream().use { input ->
                    target.outputStream().use { output ->
                        val buffer = ByteArray(8192)
                        var done = 0L
                        while (true) {
                            val read = input.read(buffer)
                            if (read < 0) break
                            output.write(buffer, 0, read)
                            done += read
                            listener.onProgressChanged(done, total)
                        }
                    }
                }
                listener.onStateChanged(TransferState.COMPLETED)
            } catch (e: IOException) {
                listener.onError(e)
                listener.onStateChanged(TransferState.FAILED)
            }
        }
    }

    companion object {
        @JvmStatic
        fun builder() = Builder()
    }
}
