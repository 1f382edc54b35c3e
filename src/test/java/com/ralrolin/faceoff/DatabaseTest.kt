/*
 * Robolectric tests of the app database. The dao writes and the project flow, a schema mismatch
 * error, a version 1 upgrade, and a destructive open of a version 6 file are each checked. The
 * file helper writes a raw SQLite file with a given version before the app opens faceoff.db, so
 * each test starts from the schema it builds.
 */
package com.ralrolin.faceoff

import android.content.Context
import android.database.sqlite.SQLiteDatabase
import androidx.test.core.app.ApplicationProvider
import com.ralrolin.faceoff.di.AppModule
import com.ralrolin.faceoff.repository.data.FOLocalDb_Impl
import entity.Character
import entity.TemplateResult
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import model.CharacterKind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import t7.LocalDatabase
import templates.TemplateType
import vl.Project
import y7.SqlDatabase

@RunWith(RobolectricTestRunner::class)
class DatabaseTest {
    private val context: Context = ApplicationProvider.getApplicationContext()

    /**
     * One template result of 768 by 1024, so the project's width and height come out nonzero.
     */
    private fun project(completed: Boolean) = Project(
        "p1", 201, "Princess", "Trending", 1L, completed,
        listOf(TemplateResult(TemplateResult.Template("princess-1"), TemplateResult.Config(0, TemplateType.IMG2IMG, 768, 1024)))
    )

    private fun file(version: Int, vararg sql: String) {
        // The databases folder may not exist yet, so it is created before the raw file is opened.
        context.getDatabasePath("faceoff.db").parentFile!!.mkdirs()
        SQLiteDatabase.openOrCreateDatabase(context.getDatabasePath("faceoff.db"), null).use { db ->
            sql.forEach(db::execSQL)
            // Setting the file's version decides which upgrade or downgrade path the app later
            // runs.
            db.version = version
        }
    }

    @Test
    fun daosWriteAndReadAndTheFlowFollowsEachWrite() = runBlocking {
        val db = AppModule.provideDatabase(context)
        // An unlimited channel keeps every emission, so each receive matches one write in order.
        val seen = Channel<List<Project>>(Channel.UNLIMITED)
        val job = launch(Dispatchers.IO) { db.projectInfoDao().queryProjects().collect { seen.send(it) } }
        // The first emission is the empty table, before any write.
        assertEquals(emptyList<Project>(), seen.receive())
        db.projectInfoDao().insert(project(completed = false))
        assertEquals(listOf(project(completed = false)), seen.receive())
        db.projectInfoDao().update(project(completed = true))
        assertEquals(listOf(project(completed = true)), seen.receive())
        db.projectInfoDao().delete(project(completed = true))
        assertEquals(emptyList<Project>(), seen.receive())
        // The collector is cancelled before the character checks, so their writes are not awaited
        // on it.
        job.cancel()
        val pet = Character(4, "https://cdn/4.png", false, CharacterKind.PET)
        db.characterDao().insertAll(listOf(pet))
        assertEquals(listOf(pet), db.characterDao().getAll().first())
    }

    @Test
    fun aFileWithAnotherSchemaFailsWithTheExpectedAndFoundTables() {
        // Version 5 tables with only an id column; opening must throw with both Expected: and
        // Found: in the message.
        file(5, "CREATE TABLE project_info_v2 (id TEXT PRIMARY KEY)", "CREATE TABLE character_v2 (id INTEGER PRIMARY KEY)")
        val error = assertThrows(IllegalStateException::class.java) { AppModule.provideDatabase(context).openDatabase() }
        assertTrue(error.message, error.message!!.contains("Expected:") && error.message!!.contains("Found:"))
    }

    @Test
    fun aVersion1FileMigratesStepByStepAndKeepsItsRows() = runBlocking {
        // A version 1 schema with one project row and a trigger named with the fts sync prefix.
        file(
            1,
            "CREATE TABLE project_info_v2 (id TEXT NOT NULL, template_pack_id INTEGER NOT NULL, template_pack_name TEXT NOT NULL, " +
                "category_name TEXT NOT NULL, item_count INTEGER NOT NULL, creation_time INTEGER NOT NULL, update_time INTEGER NOT NULL, " +
                "template_results TEXT NOT NULL, is_new INTEGER NOT NULL, PRIMARY KEY(id))",
            "CREATE TABLE character_v2 (id INTEGER NOT NULL, thumbnail_url TEXT NOT NULL, kind TEXT NOT NULL, PRIMARY KEY(id))",
            "INSERT INTO project_info_v2 VALUES ('p1', 201, 'Princess', 'Trending', 1, 1, 1, '[]', 0)",
            "CREATE TRIGGER room_fts_content_sync_old AFTER INSERT ON character_v2 BEGIN SELECT 1; END"
        )
        val db = AppModule.provideDatabase(context)
        // The row must survive the upgrade and read back through the current dao.
        assertEquals("Princess", db.projectInfoDao().queryProjects().first().single().name)
        // No trigger may remain after the open.
        db.openDatabase().query("SELECT name FROM sqlite_master WHERE type = 'trigger'").use { assertEquals(0, it.count) }
    }

    @Test
    fun aNewerFileIsDroppedAndCreatedAgain() = runBlocking {
        // A version 6 file with an unknown extra column.
        file(6, "CREATE TABLE project_info_v2 (id TEXT PRIMARY KEY, extra TEXT)", "INSERT INTO project_info_v2 VALUES ('p1', 'x')")
        var destructive = false
        val callback = object : LocalDatabase.Callback {
            override fun onDestructiveMigration(db: SqlDatabase) {
                destructive = true
            }
        }
        // The callback records whether the open took the destructive path.
        val db = LocalDatabase.open(context, "faceoff.db", FOLocalDb_Impl(), callback)
        // The project table must come back empty and the destructive callback must have run.
        assertEquals(emptyList<Project>(), db.projectInfoDao().queryProjects().first())
        assertTrue(destructive)
    }
}
