package com.brarafen.aptoolspro

import android.content.Context
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.test.core.app.ApplicationProvider
import com.brarafen.aptoolspro.stubs.StubServer
import org.junit.rules.ExternalResource
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkCapabilities

/**
 * Points the app's three base URLs at the local stub server. The app's clients keep the first URL they
 * read, so one server serves every test of the JVM; each test gets it back answering normally.
 * Robolectric's active network has no internet capability: the rule gives it one, as a device online has.
 */
class StubServerRule : ExternalResource() {
    val server: StubServer get() = shared

    override fun before() {
        shared.failures.clear()
        for (name in listOf("aptools.update.url", "aptools.blog.url", "aptools.ai.url")) System.setProperty(name, shared.url)
        val cm = ApplicationProvider.getApplicationContext<Context>().getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
        val internet = ShadowNetworkCapabilities.newInstance()
        shadowOf(internet).addCapability(NetworkCapabilities.NET_CAPABILITY_INTERNET)
        shadowOf(cm).setNetworkCapabilities(cm.activeNetwork, internet)
    }

    override fun after() {
        shared.versionFile = "version.json"
        shared.failures.clear()
    }

    companion object {
        private val shared by lazy { StubServer().start() }
    }
}

/** Waits (up to 10 s of real time) until a node with [text] (substring) shows. */
fun AndroidComposeTestRule<*, *>.waitForText(text: String) =
    waitUntil(timeoutMillis = 10_000) { onAllNodes(hasText(text, substring = true)).fetchSemanticsNodes().isNotEmpty() }

/** Gets past the 3 s splash and the version check to Home. */
fun AndroidComposeTestRule<*, *>.passStartToHome() {
    mainClock.advanceTimeBy(3_100)
    waitForText("Bienvenidos a AP Tools PRO")
}
