/*
 * Maps Project to rows of project_info_v2 and back. Every write goes through the database's write
 * call and the list query through its observe call, both keyed by the same table name. The
 * template results travel as a Gson JSON array. Columns that Project does not carry are written
 * with neutral constants on insert and left untouched by update.
 */
package ul

import android.database.Cursor
import com.google.gson.Gson
import entity.TemplateResult
import kotlinx.coroutines.flow.Flow
import t7.LocalDatabase
import vl.Project

interface ProjectInfoDao {
    fun queryProjects(): Flow<List<Project>>

    fun insert(project: Project)

    fun update(project: Project)

    fun delete(project: Project)
}

class ProjectInfoDao_Impl(private val db: LocalDatabase) : ProjectInfoDao {
    /**
     * A single Gson instance is shared by the writes and by read for the template_results JSON.
     */
    private val gson = Gson()

    /**
     * The list is ordered newest first by creation_time.
     */
    override fun queryProjects(): Flow<List<Project>> = db.observe(TABLE) { sqlDb ->
        sqlDb.query("SELECT * FROM `project_info_v2` ORDER BY `creation_time` DESC").use { cursor ->
            generateSequence { if (cursor.moveToNext()) read(cursor) else null }.toList()
        }
    }

    /**
     * A replace insert rewrites the whole row, so the unmapped columns are reset to '' or 0.
     * item_count is the list size, update_time is the current clock, and is_new stores !completed;
     * for example, completed false writes 1.
     */
    override fun insert(project: Project) = db.write(TABLE) {
        it.execSql(
            "INSERT OR REPLACE INTO `project_info_v2` (`id`, `template_pack_id`, `template_pack_name`, " +
                "`template_pack_segment`, `category_name`, `is_new_character`, `character_thumbnail_url`, " +
                "`template_thumbnail_url`, `item_count`, `creation_time`, `update_time`, `estimated_end_time`, " +
                "`template_results`, `is_feedback_given`, `is_new`, `has_failed`) " +
                "VALUES (?, ?, ?, '', ?, 0, '', '', ?, ?, ?, 0, ?, 0, ?, 0)",
            arrayOf(
                project.id, project.templatePackId, project.name, project.categoryName, project.templates.size,
                project.creationTime, System.currentTimeMillis(), gson.toJson(project.templates), !project.completed
            )
        )
    }

    /**
     * Only six columns change; creation_time, template_pack_id and the neutral columns keep their
     * stored values. An id that has no row matches nothing.
     */
    override fun update(project: Project) = db.write(TABLE) {
        it.execSql(
            "UPDATE `project_info_v2` SET `template_pack_name` = ?, `category_name` = ?, `item_count` = ?, " +
                "`update_time` = ?, `template_results` = ?, `is_new` = ? WHERE `id` = ?",
            arrayOf(
                project.name, project.categoryName, project.templates.size, System.currentTimeMillis(),
                gson.toJson(project.templates), !project.completed, project.id
            )
        )
    }

    /**
     * Deletion matches on id only; the other fields of the project are ignored.
     */
    override fun delete(project: Project) = db.write(TABLE) {
        it.execSql("DELETE FROM `project_info_v2` WHERE `id` = ?", arrayOf(project.id))
    }

    /**
     * Columns are found by name, so SELECT * order does not matter. completed is true only when
     * is_new is 0, which reverses the insert: 1 reads back as false.
     */
    private fun read(cursor: Cursor) = Project(
        id = cursor.getString(cursor.getColumnIndexOrThrow("id")),
        templatePackId = cursor.getLong(cursor.getColumnIndexOrThrow("template_pack_id")),
        name = cursor.getString(cursor.getColumnIndexOrThrow("template_pack_name")),
        categoryName = cursor.getString(cursor.getColumnIndexOrThrow("category_name")),
        creationTime = cursor.getLong(cursor.getColumnIndexOrThrow("creation_time")),
        completed = cursor.getInt(cursor.getColumnIndexOrThrow("is_new")) == 0,
        templates = gson.fromJson(
            cursor.getString(cursor.getColumnIndexOrThrow("template_results")),
            Array<TemplateResult>::class.java
        ).toList()
    )

    private companion object {
        const val TABLE = "project_info_v2"
    }
}
