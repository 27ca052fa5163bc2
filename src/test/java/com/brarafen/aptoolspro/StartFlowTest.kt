/*
 * Tests the start flow: a start screen with credits, a version check against the stub server, and
 * then home, an update screen or an offline screen. Tests set the installed version name, the
 * stub's version file or its failures, then advance the main clock by 3.1 seconds before waiting
 * for the next screen. The update test checks the one download request and the exit; the offline
 * test retries until the stub answers.
 */
package com.brarafen.aptoolspro

import android.app.DownloadManager
import android.content.Context
import android.net.ConnectivityManager
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class StartFlowTest {
    private val stub = StubServerRule()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(stub).around(composeRule)

    @Test
    fun homeAfterVersionCheck() {
        composeRule.onNodeWithText("Created By Example Labs").assertExists()
        composeRule.passStartToHome()
    }

    @Test
    fun newerVersionShowsUpdateScreenThatDownloadsAndExits() {
        // 1.10 is newer than an installed 1.9, though it sorts before it as text.
        shadowOf(composeRule.activity.packageManager).getInternalMutablePackageInfo(composeRule.activity.packageName).versionName = "1.9"
        stub.server.versionFile = "version-newer.json"
        // Moves the test clock 3,100 ms ahead so the timed step after the start screen runs
        // without real waiting.
        composeRule.mainClock.advanceTimeBy(3_100)
        composeRule.waitForText("Nueva versión disponible")
        composeRule.onNodeWithText("Versión: 1.10").assertExists()

        composeRule.onNodeWithText("Descargar actualización").performClick()
        val dm = shadowOf(composeRule.activity.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager)
        // Exactly one DownloadManager request, whose title and uri carry the version 1.10.
        assertEquals(1, dm.requestCount)
        val request = shadowOf(dm.getRequest(0))
        assertEquals("https://workshop.example/aptoolspro/APToolsPRO-1.10.apk", request.uri.toString())
        assertEquals("AP Tools PRO 1.10", request.title)

        composeRule.onNodeWithText("Salir", substring = true).performClick()
        // "Salir" must finish the activity.
        assertTrue(composeRule.activity.isFinishing)
    }

    @Test
    fun offlineScreenRetriesUntilTheServerAnswers() {
        val cm = shadowOf(composeRule.activity.getSystemService(ConnectivityManager::class.java))
        // With no active network and the version path answering 503, the offline screen appears.
        cm.setDefaultNetworkActive(false)
        stub.server.failures["/version.json"] = 503
        composeRule.mainClock.advanceTimeBy(3_100)
        composeRule.waitForText("Reintentar")

        // Network back but the server still failing: the retry shows the offline screen again.
        cm.setDefaultNetworkActive(true)
        // Two failed retries in a row show that the offline screen keeps offering the retry.
        retryAndWaitFor("Reintentar")
        retryAndWaitFor("Reintentar")

        stub.server.failures.clear()
        retryAndWaitFor("Bienvenidos a AP Tools PRO")
    }

    /**
     * Waits for idle after the click so the retry's work is scheduled before the text is awaited.
     */
    private fun retryAndWaitFor(text: String) {
        composeRule.onNodeWithText("Reintentar", substring = true).performClick()
        composeRule.waitForIdle()
        composeRule.waitForText(text)
    }
}
