/*
 * Stand-in for the AWS SDK's transfer listener, as UploadListener implements it.
 */
package com.amazonaws.mobileconnectors.s3.transferutility

interface TransferListener {
    fun onStateChanged(state: TransferState?)

    fun onProgressChanged(currentProgress: Long, maxProgress: Long)

    fun onError(e: Exception?)
}

enum class TransferState { WAITING, IN_PROGRESS, COMPLETED, CANCELED, FAILED }
