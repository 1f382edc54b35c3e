package managers

import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task

/**
 * Hands the push token to callback, or null when the token task failed.
 */
class TokenCompleteListener(private val callback: (String?) -> Unit) : OnCompleteListener<String> {
    override fun onComplete(task: Task<String>) {
        callback(if (task.isSuccessful) task.result else null)
    }
}
