package com.ralrolin.faceoff.network

import android.util.Log
import com.amazonaws.mobileconnectors.s3.transferutility.TransferListener
import com.amazonaws.mobileconnectors.s3.transferutility.TransferState
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.sync.Mutex

/**
 * Links transfer callbacks to the suspended upload call. A terminal state or an error releases the
 * lock, and no other path does.
 */
class UploadListener(
    private val completion: Mutex,
    private val onProgress: ((Float) -> Unit)?,
    private val errorRef: Ref.ObjectRef<Exception>
) : TransferListener {
    override fun onStateChanged(state: TransferState?) {
        Log.v("S3Client", "transfer state: ${state?.name}")
        when (state) {
            TransferState.COMPLETED, TransferState.CANCELED, TransferState.FAILED -> {
                // The isLocked check stops a second terminal signal, such as onError followed by
                // FAILED, from unlocking twice. A CANCELED or FAILED end with no onError stores its
                // own error, so the upload does not pass for a success.
                if (state != TransferState.COMPLETED && errorRef.element == null) {
                    errorRef.element = IllegalStateException("Transfer ${state.name}")
                }
                if (completion.isLocked) completion.unlock(null)
            }
            else -> {}
        }
    }

    override fun onProgressChanged(currentProgress: Long, maxProgress: Long) {
        // A fraction, e.g. 512 of 2048 gives 0.25. A maxProgress of 0 yields NaN or Infinity.
        val progress: Float =
            currentProgress.toFloat() / maxProgress.toFloat()
        onProgress?.invoke(progress)
    }

    override fun onError(e: Exception?) {
        errorRef.element = e
        if (completion.isLocked) completion.unlock(null)
    }
}
