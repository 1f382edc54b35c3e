/*
 * Stand-in for the AWS SDK's transfer listener, with the member names that UploadListener
 * implements: a the state, b the progress in bytes.
 */
package com.amazonaws.mobileconnectors.s3.transferutility

interface TransferListener {
    fun a(state: TransferState?)

    fun b(currentProgress: Long, maxProgress: Long)

    fun onError(e: Exception?)
}

enum class TransferState { WAITING, IN_PROGRESS, COMPLETED, CANCELED, FAILED }
