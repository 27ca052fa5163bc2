/*
 * Tests the parts request form. Items added with "Agregar repuesto" carry a name, a quantity, a
 * priority chip and two prices, and their sums appear with a Q prefix as the approximate and final
 * totals. The tests follow the totals through edits, removal with "Restaurar" and "Limpiar". They
 * also check the PDF shared through the chooser, the email draft whose attachment is rendered
 * again, and the error shown when that render cannot be stored. field picks the index-th editable
 * node with a given label, scrolled into view.
 */
package com.brarafen.aptoolspro

import android.content.ContentUris
import android.content.Intent
import android.net.Uri
import android.os.Environment
import android.provider.MediaStore
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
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
import java.io.File
import java.io.IOException
import java.io.OutputStream

@RunWith(AndroidJUnit4::class)
class PartsRequestTest {
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(StubServerRule()).around(composeRule)

    private fun openParts() {
        composeRule.passStartToHome()
        composeRule.onNodeWithText("Funciones").performClick()
        composeRule.onNodeWithText("Solicitud de repuestos").performClick()
    }

    private fun field(label: String, index: Int = 0) =
        composeRule.onAllNodes(hasSetTextAction() and hasText(label))[index].performScrollTo()

    /**
     * Both totals are matched as whole texts, so their format must match exactly: 35.50 keeps two
     * decimals while 120000 has none.
     */
    private fun assertTotals(approx: String, final: String) {
        composeRule.onNodeWithText("Total aproximado: Q $approx").assertExists()
        composeRule.onNodeWithText("Total final: Q $final").assertExists()
    }

    private fun remove(index: Int) =
        composeRule.onAllNodesWithContentDescription("Eliminar repuesto")[index].performScrollTo().performClick()

    @Test
    fun totalsFollowTheItemsThroughEditsRemoveAndRestore() {
        openParts()
        assertTotals("0", "0")
        composeRule.scrollAndTap("Agregar repuesto")
        composeRule.scrollAndTap("Agregar repuesto")
        field("Repuesto", 0).performTextInput("Filtro de aceite")
        field("Precio aproximado", 0).performTextInput("120,000")
        field("Repuesto", 1).performTextInput("Bujías")
        field("Precio aproximado", 1).performTextInput("35.50")
        field("Precio final", 1).performTextInput("30")
        // "120,000" reads as 120000; the first item's blank final price adds zero.
        assertTotals("120035.50", "30")
        field("Precio aproximado", 0).performTextReplacement("")
        assertTotals("35.50", "30")
        // A space works as a thousands separator just as the comma does, which brings the total
        // back to 120035.50.
        field("Precio aproximado", 0).performTextInput("120 000")
        assertTotals("120035.50", "30")

        // After item 0 is removed, only the second item's 35.50 and 30 remain in the totals.
        remove(0)
        composeRule.onNodeWithText("Filtro de aceite").assertDoesNotExist()
        assertTotals("35.50", "30")
        // Restaurar puts the item back in its old first place, and the assertions below check that
        // order.
        composeRule.scrollAndTap("Restaurar")
        field("Repuesto", 0).assert(hasText("Filtro de aceite"))
        field("Repuesto", 1).assert(hasText("Bujías"))
        assertTotals("120035.50", "30")
        composeRule.onNodeWithText("Restaurar").assertDoesNotExist()

        remove(1)
        // Limpiar after a removal withdraws the restore offer, leaving the first item's 120000 and
        // its blank final price of 0.
        composeRule.scrollAndTap("Limpiar")
        composeRule.onNodeWithText("Restaurar").assertDoesNotExist()
        composeRule.onNodeWithText("Bujías").assertDoesNotExist()
        assertTotals("120000", "0")
    }

    /**
     * Reads a shared uri back through the content resolver and returns the text of every page.
     */
    private fun pdfText(uri: Uri): String {
        val bytes = composeRule.activity.contentResolver.openInputStream(uri)!!.use { it.readBytes() }
        return Loader.loadPDF(bytes).use { PDFTextStripper().getText(it) }
    }

    @Test
    fun pdfWithTheItemsIsSharedAndAttachedToTheEmailDraft() {
        openParts()
        field("Cliente").performTextInput("Ana Pérez")
        field("Año").performTextInput("2015")
        field("Matricula").performTextInput("P123ABC")
        field("Línea").performTextInput("Corolla")
        composeRule.scrollAndTap("Agregar repuesto")
        field("Repuesto").performTextInput("Pastillas de freno")
        // Replacement rather than input, so any quantity already in the field is overwritten.
        field("Cantidad").performTextReplacement("2")
        // Alta is chosen for the item and is printed after the quantity in the PDF row.
        composeRule.scrollAndTap("Alta")
        field("Precio aproximado").performTextInput("450")

        // The email needs a generated PDF first.
        composeRule.onNodeWithContentDescription("Email").performClick()
        composeRule.waitForText("Genera el PDF primero")
        composeRule.onNodeWithContentDescription("PDF").performClick()
        composeRule.waitForText("PDF generado")
        composeRule.onNodeWithContentDescription("Compartir").performClick()
        val (text, pages) = composeRule.sharedPdf()
        assertEquals(1, pages)
        for (line in listOf("SOLICITUD DE REPUESTOS", "Cliente: Ana Pérez", "Placa: P123ABC", "Modelo: 2015", "Línea: Corolla")) {
            assertTrue(text, text.contains(line))
        }
        // Row columns: the name, quantity 2, Alta, the approximate price 450 and a final price of
        // 0 for the blank field.
        assertTrue(text, Regex("Pastillas de freno\\s+2\\s+Alta\\s+450\\s+0").containsMatchIn(text))
        assertTrue(text, Regex("Total aproximado:\\s+Q 450").containsMatchIn(text))

        // The draft's PDF is rendered again, so it carries the later edit.
        field("Cantidad").performTextReplacement("3")
        composeRule.onNodeWithContentDescription("Email").performClick()
        composeRule.waitForIdle()
        // The email starts directly as ACTION_SEND with type message/rfc822, not through the
        // chooser.
        val email = shadowOf(composeRule.activity.application).nextStartedActivity
        assertEquals(Intent.ACTION_SEND, email.action)
        assertEquals("message/rfc822", email.type)
        assertTrue(email.getStringExtra(Intent.EXTRA_SUBJECT)!!.contains("Ana Pérez"))
        assertTrue(email.getStringExtra(Intent.EXTRA_TEXT)!!.contains("Pastillas de freno x3"))
        val attached = pdfText(email.getParcelableExtra(Intent.EXTRA_STREAM, Uri::class.java)!!)
        assertTrue(attached, Regex("Pastillas de freno\\s+3\\s+Alta").containsMatchIn(attached))
    }

    @Test
    fun longObservationsGoOnTheNextPageAndAFailedRenderForTheEmailIsReported() {
        openParts()
        field("Cliente").performTextInput("Ana Pérez")
        // 150 repetitions of the sentence make the observations too long for one page; FIN checks
        // that the end of the text reaches the second page.
        field("Observaciones").performTextInput("Revisar la suspensión delantera. ".repeat(150) + "FIN")
        composeRule.onNodeWithContentDescription("PDF").performClick()
        composeRule.waitForText("PDF generado")
        composeRule.onNodeWithContentDescription("Compartir").performClick()
        val (text, pages) = composeRule.sharedPdf()
        assertEquals(2, pages)
        assertTrue(text, text.contains("delantera. FIN"))

        // Storage fails for the draft's render: its Downloads entry (the screen's second) can't be
        // written and the app's folder is taken by a file.
        val entry = ContentUris.withAppendedId(MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY), 2)
        // Every write to that entry's stream throws an IOException.
        shadowOf(composeRule.activity.contentResolver)
            .registerOutputStream(entry, object : OutputStream() { override fun write(b: Int) = throw IOException("Sin espacio") })
        // A plain file with the folder's name is left where the app's folder should be, so the
        // second place to write the PDF fails too.
        File(composeRule.activity.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "APToolsPRO").apply { deleteRecursively(); writeText("") }
        composeRule.onNodeWithContentDescription("Email").performClick()
        // With both places failing, the email action shows this error.
        composeRule.waitForText("No se pudo abrir email")
    }
}
