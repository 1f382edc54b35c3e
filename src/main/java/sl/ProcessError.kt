/*
 * Process failures, each mapped to the string resource shown to the user.
 */
package sl

import com.ralrolin.faceoff.R

enum class ProcessError(val errorStrId: Int?) {
    UPLOAD_FAILED(R.string.process_error_upload),
    CREATION_FAILED(R.string.process_error_creation)
}
