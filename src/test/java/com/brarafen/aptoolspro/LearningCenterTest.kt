/*
 * Tests the learning center, which lists posts fetched from the stub server's posts path. Each
 * test starts from home after passing the start screen. Tests page through the list with "Cargar
 * más", make the endpoint fail with 500 and then retry, and tap a post to check which link is
 * loaded into a WebView, found by walking the window's view tree.
 */
package com.brarafen.aptoolspro

import android.view.View
import android.view.ViewGroup
import android.webkit.WebView
import androidx.compose.ui.semantics.ProgressBarRangeInfo
import androidx.compose.ui.test.hasProgressBarRangeInfo
import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class LearningCenterTest {
    private val stub = StubServerRule()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(stub).around(composeRule)

    @Before
    fun home() = composeRule.passStartToHome()

    private fun openLearning() = composeRule.onNodeWithContentDescription("Centro de aprendizaje").performClick()

    /**
     * Scrolls the single scrollable container until a node containing the text is composed; this
     * reaches lazy list items that have no node while they are off screen.
     */
    private fun scrollTo(text: String) =
        composeRule.onNode(hasScrollAction()).performScrollToNode(hasText(text, substring = true))

    @Test
    fun firstPageOfCategoryNewestFirstThenMorePosts() {
        openLearning()
        // Newest post of category 66 first, its excerpt as plain text; other categories left out.
        composeRule.waitForText("Compresímetro digital: uso en el taller")
        composeRule.onNodeWithText("Conexión, lectura de picos y registro de resultados.").assertExists()
        composeRule.onNodeWithText("Cierre centralizado").assertDoesNotExist()
        // Before more posts are loaded, the list does not show the second page's post.
        scrollTo("Cargar más")
        composeRule.onNodeWithText("Cómo leer un código P0420").assertDoesNotExist()

        loadMore()
        scrollTo("Cómo leer un código P0420")
        // The page past the last is empty, which ends the paging.
        scrollTo("Cargar más")
        loadMore()
        composeRule.onNodeWithText("Cargar más").assertDoesNotExist()
    }

    /**
     * Waits for idle so the click's recomposition runs first, then polls for up to 10 seconds
     * until no indeterminate progress indicator remains; the load counts as done at that point.
     */
    private fun loadMore() {
        composeRule.onNodeWithText("Cargar más").performClick()
        composeRule.waitForIdle()
        composeRule.waitUntil(10_000) {
            composeRule.onAllNodes(hasProgressBarRangeInfo(ProgressBarRangeInfo.Indeterminate)).fetchSemanticsNodes().isEmpty()
        }
    }

    @Test
    fun errorThenRetryLoadsThePosts() {
        stub.server.failures["/wp-json/wp/v2/posts"] = 500
        openLearning()
        composeRule.waitForText("Error: HTTP 500")
        // Clearing the failures map makes the next request succeed, and "Reintentar" fetches the
        // list again.
        stub.server.failures.clear()
        composeRule.onNodeWithText("Reintentar").performClick()
        composeRule.waitForText("Compresímetro digital: uso en el taller")
    }

    @Test
    fun tapOpensThePostLinkInTheWebView() {
        openLearning()
        composeRule.waitForText("Compresímetro digital: uso en el taller")
        composeRule.onNodeWithText("Compresímetro digital: uso en el taller").performClick()
        // The WebView is an Android view hosted inside the Compose hierarchy, so the test searches
        // the decor view for it and waits while it is added after the tap.
        composeRule.waitUntil(10_000) { findWebView(composeRule.activity.window.decorView) != null }
        assertEquals(
            "https://workshop-blog.example/compresimetro-digital/",
            shadowOf(findWebView(composeRule.activity.window.decorView)).lastLoadedUrl
        )
    }

    /**
     * Depth-first search that returns the first WebView it meets, or null when the tree holds
     * none.
     */
    private fun findWebView(view: View): WebView? = when (view) {
        is WebView -> view
        is ViewGroup -> (0 until view.childCount).firstNotNullOfOrNull { findWebView(view.getChildAt(it)) }
        else -> null
    }
}
