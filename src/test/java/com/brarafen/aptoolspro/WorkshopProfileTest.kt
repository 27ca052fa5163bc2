/*
 * Tests the workshop profile. Values typed on the profile screen, plus a logo returned by the
 * document picker, are saved and read back after reopening. The saved name, phone and currency
 * symbol appear in the inspection and parts PDFs. saveProfile replaces each field, saves, waits
 * for the confirmation and goes back. clearProfile then writes an empty WorkshopProfile through
 * the repository after each test.
 */
package com.brarafen.aptoolspro

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.net.Uri
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextReplacement
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brarafen.aptoolspro.reports.data.WorkshopProfileRepository
import com.brarafen.aptoolspro.reports.model.WorkshopProfile
import java.io.File
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

@RunWith(AndroidJUnit4::class)
class WorkshopProfileTest {
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(StubServerRule()).around(composeRule)

    /** The saved profile outlives the test (one DataStore per JVM): leave it empty for the other tests. */
    @After
    fun clearProfile() = runBlocking { WorkshopProfileRepository(composeRule.activity.applicationContext).saveProfile(WorkshopProfile()) }

    /**
     * onNode requires exactly one editable field with that label and fails on zero or several.
     */
    private fun field(label: String) = composeRule.onNode(hasSetTextAction() and hasText(label)).performScrollTo()

    private fun openProfile() {
        composeRule.onNodeWithText("Perfil del taller").performClick()
        composeRule.waitForText("Guardar")
    }

    /** Types the values into the open profile screen, saves and leaves it. */
    private fun saveProfile(values: Map<String, String>) {
        // Replacement overwrites any value left from an earlier save.
        values.forEach { (label, value) -> field(label).performTextReplacement(value) }
        composeRule.scrollAndTap("Guardar")
        composeRule.waitForText("Perfil guardado")
        composeRule.onNodeWithContentDescription("Volver").performClick()
    }

    @Test
    fun profileIsReadBackAfterLeavingAndReopening() {
        val values = mapOf(
            "Nombre del taller" to "Taller Ruiz", "Responsable" to "Luis Ruiz", "Teléfono" to "5555-1234",
            "Email" to "taller@example.com", "Dirección" to "Av. Central 10", "Símbolo de moneda" to "$"
        )
        composeRule.openReportsMenu()
        openProfile()
        // The logo comes from the system picker as a uri.
        val logo = File(composeRule.activity.cacheDir, "logo.png")
        logo.outputStream().use {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).apply { eraseColor(Color.RED) }
                .compress(Bitmap.CompressFormat.PNG, 100, it)
        }
        composeRule.scrollAndTap("Elegir logo")
        val activity = shadowOf(composeRule.activity)
        // The picker was launched for a result, so the shadow returns RESULT_OK with the file uri,
        // just as a user's choice would.
        val request = activity.nextStartedActivityForResult.intent
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, request.action)
        composeRule.runOnIdle { activity.receiveResult(request, Activity.RESULT_OK, Intent().setData(Uri.fromFile(logo))) }
        composeRule.onNodeWithContentDescription("Logo").assertExists()

        saveProfile(values)
        openProfile()
        // Each field must show both its label and its saved value.
        values.forEach { (label, value) -> composeRule.onNode(hasSetTextAction() and hasText(label) and hasText(value)).assertExists() }
        composeRule.onNodeWithContentDescription("Logo").assertExists()
        // Once a logo is set, the button reads "Cambiar logo" instead of "Elegir logo".
        composeRule.onNodeWithText("Cambiar logo").assertExists()
    }

    @Test
    fun savedNameAndCurrencyReachTheGeneratedPdfs() {
        composeRule.openReportsMenu()
        openProfile()
        saveProfile(mapOf("Nombre del taller" to "Mecánica Díaz", "Teléfono" to "2222-0000", "Símbolo de moneda" to "€"))

        composeRule.onNodeWithText("Informe de inspección").performClick()
        // Sharing without filling the form still prints the header from the saved profile.
        composeRule.onNodeWithContentDescription("Compartir").performClick()
        val (inspection, _) = composeRule.sharedPdf()
        assertTrue(inspection, inspection.contains("Mecánica Díaz"))
        assertTrue(inspection, inspection.contains("Tel: 2222-0000"))

        // "Atrás" leaves the inspection screen, and the back press leaves the reports menu for the
        // list that holds "Solicitud de repuestos".
        composeRule.onNodeWithContentDescription("Atrás").performClick()
        composeRule.runOnIdle { composeRule.activity.onBackPressedDispatcher.onBackPressed() }
        composeRule.onNodeWithText("Solicitud de repuestos").performClick()
        composeRule.onNodeWithContentDescription("Compartir").performClick()
        val (parts, _) = composeRule.sharedPdf()
        assertTrue(parts, parts.contains("Mecánica Díaz"))
        // The saved currency symbol appears in the header of the approximate price column.
        assertTrue(parts, parts.contains("Aprox (€)"))
    }
}
