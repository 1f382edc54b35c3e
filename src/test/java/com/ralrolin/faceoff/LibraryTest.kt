/*
 * Runs the create flow end to end on CreateActivity, against the backend server that
 * CreateActivityTest's BackendRule starts before the activity. The first test creates a project
 * from a pack, finishes it, steps through its results, forces a subscription state and an
 * out-of-range index by hand, then deletes the project. The second test builds a new character
 * from photos handed back as a picker result. View models are read from the activity to drive or
 * check state the screen does not show.
 */
package com.ralrolin.faceoff

import android.app.Activity
import android.content.Intent
import androidx.activity.viewModels
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import com.ralrolin.faceoff.ui.screens.create.SettingsViewModel
import com.ralrolin.faceoff.ui.screens.create.project.ProjectsViewModel
import com.ralrolin.faceoff.ui.screens.export.ExportViewModel
import kotlinx.coroutines.runBlocking
import mediapicker.MediaItem
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLog
import ql.SubscriptionManager

@RunWith(RobolectricTestRunner::class)
class LibraryTest : CreateActivityTest() {
    @Test
    fun finishOpenStepThroughTheResultsAndDelete() {
        rule.startAs("Styles for her")
        listOf("Princess", "Character 2", "Selected: 1", "Create").forEach(rule::click)
        rule.waitForText("Princess: in progress")
        val projects = rule.activity.viewModels<ProjectsViewModel>().value
        // Called directly while the backend still reports the project as not completed. The test
        // expects currentProject to stay null.
        runBlocking { projects.finishCreation(projects.projects.value.single()) }
        assertNull(projects.currentProject)
        // Real-time sleep, because the backend marks a project completed only once
        // generationMillis have passed on System.currentTimeMillis, which the Compose test clock
        // does not advance. 1600 ms has to exceed the value in backend.json.
        Thread.sleep(1600)
        rule.click("Finish")
        rule.waitForText("Princess: ready")
        assertTrue(projects.currentProject!!.completed)
        rule.click("Open")
        rule.waitForText("Result 1 of 3: IMG2IMG")
        // Results are shown one at a time: Previous is disabled on the first and Next on the last.
        rule.onNodeWithText("Previous").assertIsNotEnabled()
        rule.click("Next")
        rule.click("Next")
        rule.waitForText("Result 3 of 3: TXT2IMG")
        rule.onNodeWithText("Next").assertIsNotEnabled()
        val export = rule.activity.viewModels<ExportViewModel>().value
        assertFalse(export.isImg2ImgTemplate.value)
        // On the last of three results, stepping forward is expected to return false. This result
        // is TXT2IMG, so isImg2ImgTemplate is false.
        assertFalse(export.selectAdjacentTemplate(true))
        rule.click("Previous")
        rule.waitForText("Result 2 of 3: IMG2IMG")
        // Writing the state flow directly makes the screen show "Saving…" for a pending
        // subscription.
        rule.activity.viewModels<SettingsViewModel>().value.subscriptionManager.subscriptionState.value = SubscriptionManager.Status.Pending
        rule.waitForText("Saving…")
        // Index 7 is past the three results, so selectedTemplate becomes null and neither the flag
        // nor stepping back may hold.
        export.selectedTemplateIndex.value = 7
        rule.waitForIdle()
        assertNull(export.selectedTemplate.value)
        // The || stops at the first true, so selectAdjacentTemplate runs only when
        // isImg2ImgTemplate is already false.
        assertFalse(export.isImg2ImgTemplate.value || export.selectAdjacentTemplate(false))
        rule.click("Close")
        rule.click("Delete")
        rule.waitForText("No projects yet")
        // Deletion is expected to be logged under the Analytics tag, with the result width in the
        // message.
        assertTrue(ShadowLog.getLogsForTag("Analytics").any { it.msg.startsWith("ProjectDeleted") && "width=768" in it.msg })
    }

    @Test
    fun aNewCharacterIsReadyOnceEachSelectedGroupHoldsTenPhotos() {
        rule.startAs("Styles for him")
        listOf("Astronaut", "New character").forEach(rule::click)
        rule.waitForText("Ready")
        // Toggles the first selectable group so that its photo count decides readiness.
        rule.onAllNodes(isToggleable())[0].performClick()
        // Two passes. The first hands back 9 photos from "Photos: 0", and "Ready" must not appear
        // exactly once. The second clicks the label that now reads "Photos: 9" and hands back 10,
        // after which "Ready" appears once.
        for (count in listOf(9, 10)) {
            rule.click("Photos: ${if (count == 9) 0 else 9}")
            val shadow = shadowOf(rule.activity)
            val picker = shadow.nextStartedActivityForResult
            val photos = Array(count) { MediaItem(it.toLong(), "content://$it", "/photos/$it.jpg") }
            // receiveResult delivers the picker's answer as if a user had picked, with the array
            // placed under the "medias" extra.
            shadow.receiveResult(picker.intent, Activity.RESULT_OK, Intent().putExtra("medias", photos))
            rule.waitForText("Photos: $count")
            assertEquals(count == 10, rule.onAllNodes(androidx.compose.ui.test.hasText("Ready")).fetchSemanticsNodes().size == 1)
        }
    }
}
