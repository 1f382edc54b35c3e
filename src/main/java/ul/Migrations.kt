package ul

import t7.Migration
import y7.SqlDatabase

/**
 * Version 1 held project_info_v2 (id, template_pack_id, template_pack_name, category_name,
 * item_count, creation_time, update_time, template_results, is_new) and character_v2 (id,
 * thumbnail_url, kind). 1 to 2 adds the segment and the thumbnails.
 */
class Migration1To2(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
    override fun migrate(db: SqlDatabase) {
        db.execSql("ALTER TABLE `project_info_v2` ADD COLUMN `template_pack_segment` TEXT NOT NULL DEFAULT ''")
        db.execSql("ALTER TABLE `project_info_v2` ADD COLUMN `character_thumbnail_url` TEXT NOT NULL DEFAULT ''")
        db.execSql("ALTER TABLE `project_info_v2` ADD COLUMN `template_thumbnail_url` TEXT NOT NULL DEFAULT ''")
    }
}

/**
 * Adds the character details of a project and the ready flag of a character.
 */
class Migration2To3 : Migration(2, 3) {
    override fun migrate(db: SqlDatabase) {
        db.execSql("ALTER TABLE `project_info_v2` ADD COLUMN `is_new_character` INTEGER NOT NULL DEFAULT 0")
        db.execSql("ALTER TABLE `project_info_v2` ADD COLUMN `character_kinds` TEXT NOT NULL DEFAULT '[]'")
        db.execSql("ALTER TABLE `character_v2` ADD COLUMN `character_ready` INTEGER NOT NULL DEFAULT 0")
    }
}

/**
 * Adds the generation's estimated end and its failure flag.
 */
class Migration3To4 : Migration(3, 4) {
    override fun migrate(db: SqlDatabase) {
        db.execSql("ALTER TABLE `project_info_v2` ADD COLUMN `estimated_end_time` INTEGER NOT NULL DEFAULT 0")
        db.execSql("ALTER TABLE `project_info_v2` ADD COLUMN `has_failed` INTEGER NOT NULL DEFAULT 0")
    }
}

/**
 * Adds the feedback flag.
 */
class Migration4To5(startVersion: Int, endVersion: Int) : Migration(startVersion, endVersion) {
    override fun migrate(db: SqlDatabase) {
        db.execSql("ALTER TABLE `project_info_v2` ADD COLUMN `is_feedback_given` INTEGER NOT NULL DEFAULT 0")
    }
}
