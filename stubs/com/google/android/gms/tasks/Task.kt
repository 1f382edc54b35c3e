/*
 * Stand-in for the task type of Google's client libraries: a task that is already complete.
 */
package com.google.android.gms.tasks

class Task<T>(val result: T?, val isSuccessful: Boolean) {
    fun addOnCompleteListener(listener: OnCompleteListener<T>): Task<T> {
        listener.onComplete(this)
        return this
    }
}

fun interface OnCompleteListener<T> {
    fun onComplete(task: Task<T>)
}
