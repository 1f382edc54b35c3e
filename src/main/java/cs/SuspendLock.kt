package cs

import kotlinx.coroutines.sync.Mutex

interface SuspendLock {
    suspend fun lock(owner: Any?)

    fun unlock(owner: Any?)

    fun isLocked(): Boolean
}

class SuspendLockImpl(locked: Boolean) : SuspendLock {
    private val mutex = Mutex(locked)

    override suspend fun lock(owner: Any?) = mutex.lock(owner)

    override fun unlock(owner: Any?) = mutex.unlock(owner)

    override fun isLocked() = mutex.isLocked
}
