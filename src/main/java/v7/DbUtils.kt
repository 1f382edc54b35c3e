/*
 * Drops each trigger whose name matches the room_fts_content_sync_ LIKE pattern.
 */
package v7

import y7.SqlDatabase

object DbUtils {
    fun dropFtsSyncTriggers(db: SqlDatabase) {
        // The names are read out and the cursor is closed before any trigger is dropped.
        val triggers = db.query(
            "SELECT name FROM sqlite_master WHERE type = 'trigger' AND name LIKE ?",
            "room_fts_content_sync_%"
        ).use { cursor ->
            generateSequence { if (cursor.moveToNext()) cursor.getString(0) else null }.toList()
        }
        triggers.forEach { db.execSql("DROP TRIGGER IF EXISTS `$it`") }
    }
}
