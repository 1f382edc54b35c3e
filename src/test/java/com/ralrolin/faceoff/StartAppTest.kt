package com.ralrolin.faceoff

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.ralrolin.faceoff.ui.screens.create.CreateActivity
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start path: the launcher activity with its real view models against the backend stand-in.
 * README's start command runs this test and shows what it prints.
 */
@RunWith(RobolectricTestRunner::class)
class StartAppTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<CreateActivity>()

    @Test
    fun launcherShowsTheFirstScreen() {
        rule.waitForText("Styles for him")
        val texts = rule.screenTexts()
        println("First screen: " + texts.joinToString(" | "))
        assertTrue(texts.toString(), texts.containsAll(listOf("Welcome", "Styles for him", "Styles for her", "Continue")))
    }
}
