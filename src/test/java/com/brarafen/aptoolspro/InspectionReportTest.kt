/*
 * Tests the inspection report and provides top-level helpers that other test classes in the
 * package reuse: one to reach the reports menu, one to tap a node after scrolling to it, and one
 * to read back the PDF the app shared. Each test opens the inspection screen with an engine type
 * and a pack, then counts checklist points by their "Revisado" toggles, converts Lite to Pro,
 * removes and restores points, or fills the form and checks the shared PDF's text. The counts fix
 * the checklist sizes: 16 for gasoline Lite, 19 for diesel Lite and 33 for either Pro.
 */
package com.brarafen.aptoolspro

import android.content.Intent
import android.net.Uri
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.AndroidComposeTestRule
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onAllNodesWithText
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.apache.pdfbox.Loader
import org.apache.pdfbox.text.PDFTextStripper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf

/** Home → "Funciones" → "Reportes". */
fun AndroidComposeTestRule<*, *>.openReportsMenu() {
    passStartToHome()
    onNodeWithText("Funciones").performClick()
    onNodeWithText("Reportes").performClick()
}

/**
 * Scrolls before clicking, so chips and buttons lying past the end of a long checklist can still
 * be tapped.
 */
fun AndroidComposeTestRule<*, *>.scrollAndTap(text: String) = onNodeWithText(text).performScrollTo().performClick()

/** The chooser the app started last must share one PDF; returns its pages' text and page count. */
fun AndroidComposeTestRule<*, *>.sharedPdf(): Pair<String, Int> {
    // Takes an entry from the list Robolectric keeps of started activities, so the share tap must
    // be the start waiting there; the asserts and !! fail the test if it is not a chooser carrying
    // a PDF.
    val chooser = shadowOf(activity.application).nextStartedActivity
    assertEquals(Intent.ACTION_CHOOSER, chooser.action)
    // The chooser wraps the real send intent in EXTRA_INTENT, and that intent holds the type and
    // the stream uri.
    val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
    assertEquals("application/pdf", send.type)
    val uri = send.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!
    // Reads the file through the content resolver, as a receiving app would, then PDFBox loads the
    // bytes and extracts the text of every page along with the page count.
    val bytes = activity.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
    return Loader.loadPDF(bytes).use { PDFTextStripper().getText(it) to it.numberOfPages }
}

@RunWith(AndroidJUnit4::class)
class InspectionReportTest {
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(StubServerRule()).around(composeRule)

    /**
     * Checks that the engine prompt is showing before it taps the engine and then the pack.
     */
    private fun openInspection(engine: String, pack: String) {
        composeRule.openReportsMenu()
        composeRule.onNodeWithText("Informe de inspección").performClick()
        composeRule.onNodeWithText("Elige el tipo de motor", substring = true).assertExists()
        composeRule.scrollAndTap(engine)
        composeRule.scrollAndTap(pack)
    }

    /** Every checklist point (not the section headers) has one "Revisado" toggle. */
    private fun points() = composeRule.onAllNodesWithText("Revisado").fetchSemanticsNodes().size

    /**
     * Returns the index-th node with that text in semantics order, scrolled into view; index 0
     * belongs to the first point.
     */
    private fun nth(text: String, index: Int) = composeRule.onAllNodesWithText(text)[index].performScrollTo()

    @Test
    fun engineAndPackPickTheChecklist() {
        openInspection("Gasolina", "Lite")
        // Every change of pack or engine rebuilds the list: gasoline Pro adds the intake section
        // for 33, diesel Pro also has 33, and diesel Lite has 19 with its own basic section.
        assertEquals(16, points())
        composeRule.onNodeWithText("Admisión y PCV").assertDoesNotExist()
        composeRule.scrollAndTap("Pro")
        assertEquals(33, points())
        composeRule.onNodeWithText("Admisión y PCV").assertExists()
        composeRule.scrollAndTap("Diésel")
        assertEquals(33, points())
        composeRule.onNodeWithText("Inyección diésel – avanzados").assertExists()
        composeRule.scrollAndTap("Lite")
        assertEquals(19, points())
        composeRule.onNodeWithText("Específicos diésel – básico").assertExists()
        composeRule.onNodeWithText("Inyección diésel – avanzados").assertDoesNotExist()
    }

    @Test
    fun convertToProKeepsTheAnswersAndAppendsTheProPoints() {
        openInspection("Gasolina", "Lite")
        // Marks the first point Incorrecto before converting, so the test can check that the
        // answer survives.
        nth("Incorrecto", 0).performClick()
        composeRule.scrollAndTap("Convertir a Pro")
        composeRule.waitForText("Checklist convertido a Pro")
        // The 16 Lite points plus the appended Pro points give 33, the same total as a fresh Pro
        // list.
        assertEquals(33, points())
        nth("Incorrecto", 0).assertIsSelected()
        composeRule.onNodeWithText("Filtro de aire del motor").assertExists()
        // Appended under the last basic header, without the Pro section headers.
        composeRule.onNodeWithText("Admisión y PCV").assertDoesNotExist()
        // After the conversion the Pro chip is selected, and the conversion button is gone.
        composeRule.onNodeWithText("Pro").assertIsSelected()
        composeRule.onNodeWithText("Convertir a Pro").assertDoesNotExist()
    }

    @Test
    fun removedPointComesBackWithUndoAndStaysOutWhenDismissed() {
        openInspection("Gasolina", "Lite")
        // Removing the first point names it in the undo banner and drops the count from 16 to 15.
        composeRule.onAllNodesWithContentDescription("Eliminar")[0].performScrollTo().performClick()
        composeRule.onNodeWithText("Se eliminó «Luces y señalización exterior».").assertExists()
        assertEquals(15, points())
        composeRule.scrollAndTap("Deshacer")
        assertEquals(16, points())
        composeRule.onNodeWithText("Luces y señalización exterior").assertExists()
        composeRule.onNodeWithText("Se eliminó", substring = true).assertDoesNotExist()

        // Index 1 removes the second point, and dismissing the banner keeps it out, so the count
        // stays at 15.
        composeRule.onAllNodesWithContentDescription("Eliminar")[1].performScrollTo().performClick()
        composeRule.onNodeWithContentDescription("Descartar").performScrollTo().performClick()
        assertEquals(15, points())
        composeRule.onNodeWithText("Bocina").assertDoesNotExist()
        composeRule.onNodeWithText("Se eliminó", substring = true).assertDoesNotExist()

        // A new selection rebuilds the list and ends the undo offer.
        composeRule.onAllNodesWithContentDescription("Eliminar")[0].performScrollTo().performClick()
        composeRule.scrollAndTap("Diésel")
        assertEquals(19, points())
        composeRule.onNodeWithText("Se eliminó", substring = true).assertDoesNotExist()
    }

    @Test
    fun statusReviewedAndObservationsReachTheGeneratedAndSharedPdf() {
        openInspection("Gasolina", "Pro")
        // Matching the set-text action together with the label picks the editable Cliente field
        // and not plain text that shows the same word.
        composeRule.onNode(hasSetTextAction() and hasText("Cliente")).performScrollTo().performTextInput("Ana Pérez")
        nth("Incorrecto", 0).performClick()
        // The first point is marked Incorrecto and reviewed, and the second gets Correcto below,
        // so the summary counts one of each.
        nth("Revisado", 0).performClick()
        composeRule.onAllNodes(hasSetTextAction() and hasText("Observaciones"))[0].performScrollTo()
            .performTextInput("Faro izquierdo quemado")
        nth("Correcto", 1).performClick()

        composeRule.onNodeWithContentDescription("Generar PDF").performClick()
        composeRule.waitForText("PDF generado")
        composeRule.onNodeWithContentDescription("Compartir").performClick()
        val (text, pages) = composeRule.sharedPdf()

        // The Pro checklist runs over more than one page, each numbered.
        assertTrue(pages > 1)
        assertTrue(text, text.contains("Pág. $pages"))
        assertTrue(text, text.contains("Cliente: Ana Pérez"))
        // The 33 points split into 1 correct, 1 incorrect and 31 N/A, so every point left
        // untouched counts as N/A.
        assertTrue(text, text.contains("Se revisaron 33 puntos. Correctos: 1, Incorrectos: 1, N/A: 31."))
        // \s+ lets the point name and its status be separated by a column gap or a line break in
        // the extracted text.
        assertTrue(text, Regex("Luces y señalización exterior\\s+Incorrecto").containsMatchIn(text))
        assertTrue(text, text.contains("Luces y señalización exterior: Faro izquierdo quemado"))
        // Unreviewed points print "—": all but the one marked.
        assertEquals(text, 32, text.count { it == '—' })
    }
}
