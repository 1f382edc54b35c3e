package com.ralrolin.faceoff

import androidx.compose.ui.semantics.SemanticsNode
import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.ComposeTimeoutException
import androidx.compose.ui.test.junit4.ComposeTestRule
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.onRoot
import backend.BackendStandIn
import com.ralrolin.faceoff.di.AppModule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import com.ralrolin.faceoff.ui.screens.create.CreateActivity
import org.junit.Rule
import org.junit.rules.ExternalResource

/**
 * Starts the backend stand-in and points the app at it, before the app's singletons are made.
 */
class BackendRule : ExternalResource() {
    lateinit var server: BackendStandIn

    override fun before() {
        server = BackendStandIn.start()
        System.setProperty(AppModule.API_URL_PROPERTY, server.url)
    }

    override fun after() = server.stop()
}

/**
 * A test of the launcher activity, started by the rule against the backend stand-in.
 */
abstract class CreateActivityTest {
    @get:Rule(order = 0)
    val backend = BackendRule()

    @get:Rule(order = 1)
    val rule = createAndroidComposeRule<CreateActivity>()
}

/**
 * Waits for the text; on a timeout the failure names what the screen shows.
 */
fun ComposeTestRule.waitForText(text: String, substring: Boolean = false) = try {
    waitUntil(10_000) { onAllNodesWithText(text, substring).fetchSemanticsNodes().isNotEmpty() }
} catch (e: ComposeTimeoutException) {
    throw AssertionError("'$text' not shown; the screen shows ${screenTexts()}", e)
}

fun ComposeTestRule.click(text: String) {
    waitForText(text)
    onNodeWithText(text).performClick()
}

/**
 * Finishes onboarding with the given choice.
 */
fun ComposeTestRule.startAs(choice: String) {
    click(choice)
    click("Continue")
}

/**
 * The texts on screen, in layout order.
 */
fun ComposeTestRule.screenTexts(): List<String> {
    val texts = ArrayList<String>()
    fun walk(node: SemanticsNode) {
        node.config.getOrNull(SemanticsProperties.Text)?.forEach { texts.add(it.text) }
        node.children.forEach(::walk)
    }
    walk(onRoot(useUnmergedTree = true).fetchSemanticsNode())
    return texts
}
