package t7

import y7.SqlDatabase

/**
 * One schema step from startVersion to endVersion.
 */
abstract class Migration(val startVersion: Int, val endVersion: Int) {
    abstract fun migrate(db: SqlDatabase)
}
