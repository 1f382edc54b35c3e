/*
 * Uploads a file to S3 and suspends the caller until the transfer ends, returning a URL built from
 * the object key, or null on failure. A lazily built AmazonS3Client, whose credential strings come
 * from native calls, feeds a lazily built TransferUtility. upload hands the request to that
 * utility with an UploadListener, then waits on a mutex that the listener unlocks on a final state
 * or an error.
 */
package com.ralrolin.faceoff.network

import android.content.Context
import com.amazonaws.auth.CognitoCachingCredentialsProvider
import com.amazonaws.mobileconnectors.s3.transferutility.TransferUtility
import com.amazonaws.regions.RegionUtils
import com.amazonaws.regions.Regions
import com.amazonaws.services.s3.AmazonS3Client
import com.amazonaws.services.s3.model.PutObjectRequest
import java.security.SecureRandom
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex

class S3Client(applicationContext: Context) {

    companion object {
        init {
            // Runs once, when the companion is first initialized, so the native library is loaded
            // before either external function below is called.
            System.loadLibrary("avatar")
        }

        @JvmField
        val secureRandom: Lazy<SecureRandom> = lazy {
            SecureRandom()
        }

        @JvmStatic
        private external fun antman(seed: Long): String

        @JvmStatic
        private external fun flash(seed: Long): String

        @JvmStatic
        fun deriveIdentityPoolId(seed: Long): String {
            return antman(seed)
        }

        @JvmStatic
        fun deriveAccountId(seed: Long): String {
            return flash(seed)
        }
    }

    val context: Context = applicationContext

    /**
     * This is evaluated on first use, after construction, so it can read s3Client even though
     * s3Client is declared below it.
     */
    val transferUtility: Lazy<TransferUtility> = lazy {
        TransferUtility.builder()
            .s3Client(s3Client.value)
            .defaultBucket("media-uploads")
            .context(context.applicationContext)
            .build()
    }

    val s3Client: Lazy<AmazonS3Client> = lazy {
        // Credentials are resolved in US_EAST_1, while the client itself is bound to US_WEST_2.
        AmazonS3Client(
            CognitoCachingCredentialsProvider(
                context,
                deriveAccountId(secureRandom.value.nextLong()),
                deriveIdentityPoolId(secureRandom.value.nextLong()),
                Regions.US_EAST_1
            ),
            RegionUtils.getRegion(Regions.US_WEST_2.getName())
        )
    }

    @Suppress("BlockingMethodInNonBlockingContext")
    suspend fun upload(request: PutObjectRequest, onProgress: ((Float) -> Unit)?): String? {
        val error = Ref.ObjectRef<Exception>()
        // The mutex is created locked, so the lock call below suspends until the listener unlocks
        // it.
        val completion = Mutex(true)
        transferUtility.value.upload(
            request.key,
            request.file,
            request.metadata,
            request.cannedAcl,
            UploadListener(completion, onProgress, error)
        )
        // Suspends until the listener releases the lock on a final state or an error
        completion.lock(null)
        // Set by onError, or by a CANCELED or FAILED state that came without one.
        val exception = error.element
        // On error the exception is logged and null is returned. Otherwise the result is the fixed
        // bucket URL followed by the request key.
        return if (exception != null) {
            android.util.Log.e("S3Client", "Upload error", exception)
            null
        } else "https://media-uploads.s3-accelerate.example/" + request.key
    }

}
