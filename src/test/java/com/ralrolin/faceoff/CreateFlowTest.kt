/*
 * Robolectric tests of the create flow on the activity, rule and backend it inherits: choosing a
 * pack and a character, creating from photos or media, error texts, and the kind filter and
 * category fallback. Each test acts on the screen by text or calls CreateViewModel directly, then
 * checks the screen, the analytics log and the requests the backend recorded.
 */
package com.ralrolin.faceoff

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import androidx.activity.viewModels
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import com.ralrolin.faceoff.ui.screens.create.CharactersFilter
import com.ralrolin.faceoff.ui.screens.create.CreateViewModel
import com.ralrolin.faceoff.ui.screens.create.SelectedCategoryIndexUpdater
import com.ralrolin.faceoff.ui.screens.medias.MediasActivity
import entity.Character
import java.io.File
import kotlinx.coroutines.runBlocking
import mediapicker.MediaItem
import model.CharacterKind
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import project.ProjectCommonCache
import template.TemplateConfig
import template.TemplatePackModel

@RunWith(RobolectricTestRunner::class)
class CreateFlowTest : CreateActivityTest() {
    /**
     * The model is looked up on the current activity at each use.
     */
    private val viewModel get() = rule.activity.viewModels<CreateViewModel>().value

    /**
     * The her preference shows Princess and hides Astronaut. The Princess click must log
     * Bundle_Selected with sid=201. Pets hides Character 2 until All brings it back, and the
     * create request must carry characterIds [2] and come with a token.
     */
    @Test
    fun discoverByPreferenceThenSelectACharacterAndCreate() {
        rule.startAs("Styles for her")
        rule.waitForText("Princess")
        rule.onNodeWithText("Astronaut").assertDoesNotExist()
        rule.click("Princess")
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("Bundle_Selected") && "sid=201" in it.msg })
        rule.click("Pets")
        rule.waitUntil { rule.onAllNodesWithText("Character 2").fetchSemanticsNodes().isEmpty() }
        rule.click("All")
        rule.click("Character 2")
        rule.click("Selected: 1")
        rule.click("Create")
        rule.waitForText("Princess: in progress")
        assertEquals("[2]", backend.server.projectRequests.single()["characterIds"].toString())
        assertTrue(backend.server.tokens.isNotEmpty())
    }

    @Test
    fun fromPhotosUploadsThemAndCreatesTheProject() {
        rule.startAs("Styles for her")
        rule.click("Winter")
        rule.click("From photos")
        // A 100-byte photo in the app's files dir stands in for the picked media.
        val photo = File(rule.activity.filesDir, "me.jpg").apply { writeBytes(ByteArray(100) { 7 }) }
        val shadow = shadowOf(rule.activity)
        val picker = shadow.nextStartedActivityForResult
        assertEquals(MediasActivity::class.java.name, picker.intent.component!!.className)
        // The picker is answered with one MediaItem that points at that file, as if MediasActivity
        // had returned it.
        shadow.receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("medias", arrayOf(MediaItem(1, "content://1", photo.path))))
        rule.waitForText("Winter: in progress")
        // The WOMAN media URL in the request must point at an uploaded copy under s3/media-uploads
        // whose bytes equal the photo.
        val url = backend.server.projectRequests.single()["media"].asJsonObject["WOMAN"].asJsonArray.single().asString
        val uploaded = File(rule.activity.filesDir, "s3/media-uploads/" + url.substringAfter(".example/"))
        assertTrue(uploaded.readBytes().contentEquals(photo.readBytes()))
    }

    /**
     * Media alone creates a Photos project. A second creation with pack 999 must show
     * process_error_creation.
     */
    @Test
    fun mediaAloneMakeAProjectAndARefusedPackShowsItsError() {
        rule.startAs("Styles for him")
        viewModel.createTemplate(mapOf(CharacterKind.MAN to listOf(File(rule.activity.filesDir, "me.jpg").apply { writeText("me") }.path)))
        rule.click("My Library")
        rule.waitForText("Photos: in progress")
        viewModel.setCreationTemplate(TemplatePackModel(999, "Gone", "male", 1, emptyList()), "Old")
        viewModel.selectCharacter(CharacterKind.MAN, Character(1, "", true, CharacterKind.MAN))
        viewModel.createTemplate()
        rule.waitForText(rule.activity.getString(R.string.process_error_creation))
    }

    /**
     * A lost network shows the connection error, which OK dismisses. After the server stops, a
     * refresh must show it again and set the cache status to Failed.
     */
    @Test
    fun offlineAndAFailedRefreshShowTheConnectionError() {
        rule.startAs("Styles for him")
        rule.waitForText("Astronaut")
        val connectivity = rule.activity.getSystemService(ConnectivityManager::class.java)!!
        shadowOf(connectivity).networkCallbacks.forEach { it.onLost(connectivity.activeNetwork!!) }
        rule.click("OK")
        rule.onNodeWithText(rule.activity.getString(R.string.connection_error)).assertDoesNotExist()
        backend.server.stop()
        runBlocking { viewModel.projectCommonCache.refresh() }
        rule.waitForText(rule.activity.getString(R.string.connection_error))
        assertEquals(ProjectCommonCache.Status.Failed, viewModel.cacheStatus.value)
    }

    @Test
    fun theKindFilterAndTheCategoryFallback() {
        val man = Character(1, "", true, CharacterKind.MAN)
        val pet = Character(4, "", true, CharacterKind.PET)
        // A null kind keeps every character; WOMAN keeps the MAN character and drops the PET; PET
        // keeps only the PET.
        assertEquals(listOf(man, pet), CharactersFilter()(listOf(man, pet), null))
        assertEquals(listOf(man), CharactersFilter()(listOf(man, pet), CharacterKind.WOMAN))
        assertEquals(listOf(pet), CharactersFilter()(listOf(man, pet), CharacterKind.PET))
        val configs = listOf(TemplateConfig("For him", CharacterKind.MAN, emptyList()))
        // When configs for MAN and WOMAN are emitted, the selected index must be 1; when only the
        // MAN config is emitted, it falls back to 0.
        runBlocking { SelectedCategoryIndexUpdater(viewModel).emit(configs + configs.map { it.copy(kind = CharacterKind.WOMAN) } to false) }
        assertEquals(1, viewModel.selectedCategoryIndex.value)
        runBlocking { SelectedCategoryIndexUpdater(viewModel).emit(configs to false) }
        assertEquals(0, viewModel.selectedCategoryIndex.value)
    }
}
