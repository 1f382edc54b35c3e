package com.ralrolin.faceoff

import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The start path: the launcher activity with its real view models against the backend stand-in.
 * README's start command runs this test and shows what it prints.
 */
@RunWith(RobolectricTestRunner::class)
class StartAppTest : CreateActivityTest() {
    @Test
    fun launcherShowsTheFirstScreen() {
        rule.waitForText("Styles for him")
        val texts = rule.screenTexts()
        println("First screen: " + texts.joinToString(" | "))
        assertTrue(texts.toString(), texts.containsAll(listOf("Welcome", "Styles for him", "Styles for her", "Continue")))
    }
}
