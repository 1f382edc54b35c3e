/*
 * Tests MediasActivity through its activity-result contract, with image rows served from an
 * in-memory SQLite table registered under the MediaStore authority. Before each test the table is
 * seeded with two photos in bucket 10 "Camera" and one in bucket 20 "Holidays". pick() launches
 * the picker, the steps drive it by clicking texts, and the contract then parses the result. Each
 * launch allows one or two photos. The first two tests rely on the album chosen in one launch
 * being opened again by the next.
 */
package com.ralrolin.faceoff

import android.Manifest
import android.app.Application
import android.content.ContentProvider
import android.content.ContentValues
import android.database.sqlite.SQLiteDatabase
import android.net.Uri
import android.provider.MediaStore
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.junit4.createEmptyComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.test.core.app.ActivityScenario
import androidx.test.core.app.ApplicationProvider
import com.ralrolin.faceoff.ui.screens.medias.MediasActivity
import mediapicker.MediaItem
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

/**
 * MediaStore's image rows, as the device's media provider would serve them.
 */
class MediaStoreRows : ContentProvider() {
    /**
     * Each provider instance gets its own in-memory database. Only the columns created here exist,
     * so a projection naming any other column fails.
     */
    private val db = SQLiteDatabase.create(null).apply {
        execSQL("CREATE TABLE images (_id INTEGER, _data TEXT, bucket_id INTEGER, bucket_display_name TEXT, date_added INTEGER)")
    }

    /**
     * The id also serves as date_added, so sorting by date orders photos by id. The path ends in
     * "<id>.jpg", which is the text the tests click.
     */
    fun add(id: Long, bucket: Long, name: String) =
        db.execSQL("INSERT INTO images VALUES (?, ?, ?, ?, ?)", arrayOf(id, "/photos/$id.jpg", bucket, name, id))

    fun removeBucket(bucket: Long) = db.execSQL("DELETE FROM images WHERE bucket_id = ?", arrayOf(bucket))

    /**
     * Every uri reads the same table, and selection, arguments, projection and sort order go
     * straight to SQLite, so the picker's filters run as SQL.
     */
    override fun query(uri: Uri, projection: Array<String>?, selection: String?, args: Array<String>?, sort: String?) =
        db.query("images", projection, selection, args, null, null, sort)

    override fun onCreate() = true
    override fun getType(uri: Uri): String? = null
    override fun insert(uri: Uri, values: ContentValues?): Uri? = null
    /**
     * Writes through the provider do nothing; the tests change rows only through add and
     * removeBucket.
     */
    override fun delete(uri: Uri, selection: String?, args: Array<String>?) = 0
    override fun update(uri: Uri, values: ContentValues?, selection: String?, args: Array<String>?) = 0
}

@RunWith(RobolectricTestRunner::class)
class MediaPickerTest {
    @get:Rule
    val rule = createEmptyComposeRule()

    private val app: Application = ApplicationProvider.getApplicationContext()
    private lateinit var rows: MediaStoreRows

    @Before
    fun photos() {
        // Registering under MediaStore.AUTHORITY makes the app's queries on MediaStore URIs reach
        // this table.
        rows = Robolectric.setupContentProvider(MediaStoreRows::class.java, MediaStore.AUTHORITY)
        rows.add(1, 10, "Camera")
        rows.add(2, 10, "Camera")
        rows.add(3, 20, "Holidays")
    }

    /**
     * Launches the picker with a minimum of 1 and a maximum of 2, runs steps, and returns what
     * parseResult makes of the result code and data once the steps have ended the activity.
     */
    private fun pick(checkFaces: Boolean = false, steps: () -> Unit): List<MediaItem> {
        val contract = MediasActivity.MediasContract()
        val input = MediasActivity.MediasActivityInput(minMediaCount = 1, maxMediaCount = 2, checkFaces = checkFaces)
        // The return inside use leaves pick with the parsed list, and the scenario is closed
        // afterwards.
        ActivityScenario.launchActivityForResult<MediasActivity>(contract.createIntent(app, input)).use {
            steps()
            return contract.parseResult(it.result.resultCode, it.result.resultData)
        }
    }

    private fun cancel() = rule.click("Cancel")

    @Test
    fun picksInTheSavedAlbumAndHandsThePhotosBack() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // Cancelling returns an empty list. This run also chooses Holidays, so the next launch
        // opens on it and 1.jpg from Camera stays absent until "All photos" is chosen.
        assertEquals(emptyList<MediaItem>(), pick { listOf("Holidays", "3.jpg", "Cancel").forEach(rule::click) })
        val picked = pick {
            rule.waitForText("3.jpg")
            rule.onNodeWithText("1.jpg").assertDoesNotExist()
            listOf("All photos", "1.jpg", "2.jpg", "Confirm (2)").forEach(rule::click)
        }
        // Confirming with both photos chosen is expected to hand back ids 1 and 2.
        assertEquals(listOf(1L, 2L), picked.map { it.id })
    }

    @Test
    fun aSavedAlbumThatIsGoneFallsBackToTheFirstFolder() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        pick { listOf("Holidays", "3.jpg", "Cancel").forEach(rule::click) }
        // Deletes the only row of the remembered album, so the next launch cannot find it.
        rows.removeBucket(20)
        pick {
            rule.waitForText("1.jpg")
            rule.onNodeWithText("All photos").assertIsSelected()
            cancel()
        }
    }

    @Test
    fun withFaceCheckingAPhotoWithoutAFaceIsRefused() {
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES)
        // With face checking on, clicking 1.jpg is expected to show a refusal and leave the
        // confirm count at zero.
        pick(checkFaces = true) {
            rule.click("1.jpg")
            rule.waitForText("No face found in this photo")
            rule.onNodeWithText("Confirm (0)").assertIsNotEnabled()
            cancel()
        }
    }

    @Test
    fun withoutThePermissionNothingLoads() {
        // READ_MEDIA_IMAGES is not granted here, so no album list appears. Cancel still ends the
        // launch, so pick can return.
        pick {
            rule.waitForIdle()
            rule.onNodeWithText("All photos").assertDoesNotExist()
            cancel()
        }
    }
}
