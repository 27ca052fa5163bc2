/*
 * Covers navigation from home: the converter screens under "Funciones", the feedback and donation
 * links, the diagnostics menu and the chat placeholder. openFunction passes the start screen and
 * opens the named entry under "Funciones", and field matches an editable node by its label.
 * External links are checked through Robolectric's record of started activities, so nothing is
 * actually opened.
 */
package com.brarafen.aptoolspro

import androidx.compose.ui.semantics.SemanticsProperties
import androidx.compose.ui.semantics.getOrNull
import androidx.compose.ui.test.SemanticsMatcher
import androidx.compose.ui.test.assertIsDisplayed
import androidx.compose.ui.test.assertTextContains
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows

@RunWith(AndroidJUnit4::class)
class NavigationTest {
    private val compose = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(StubServerRule()).around(compose)

    private fun nextStartedActivity() =
        Shadows.shadowOf(compose.activity.application).nextStartedActivity

    /**
     * hasSetTextAction limits the match to editable fields, so a unit name shown as plain text
     * elsewhere is not matched.
     */
    private fun field(label: String) = compose.onNode(hasSetTextAction() and hasText(label))

    private fun openFunction(name: String) {
        compose.passStartToHome()
        compose.onNodeWithText("Funciones").performClick()
        compose.onNodeWithText(name).performClick()
        compose.waitForIdle()
    }

    // A curiosity is a whole sentence; no label or value on the converter screens ends with a period.
    private val curiosity = SemanticsMatcher("a curiosity") { node ->
        node.config.getOrNull(SemanticsProperties.Text)?.any { it.text.length > 20 && it.text.endsWith(".") } == true
    }

    @Test
    fun eachConverterFillsTheOtherUnitsAndClearsThemOnTextThatDoesNotParse() {
        openFunction("Conversiones")
        // Each row holds the menu, input unit, value, output unit and expected output, for example
        // 100 °C gives 212 °F and 25.4 mm gives 1 in; List provides component1 to component5,
        // which the destructuring in forEach uses.
        listOf(
            listOf("Presión", "BAR (bar)", "1", "PSI (psi)", "14.50377"),
            listOf("Torque", "Nm", "10", "ft·lb", "7.37562"),
            listOf("Temperatura", "°C", "100", "°F", "212"),
            listOf("Longitud", "Milímetros (mm)", "25.4", "Pulgadas (in)", "1"),
            listOf("Volumen", "Galones (gal)", "1", "Litros (L)", "3.78541"),
            listOf("Velocidad", "km/h", "100", "m/s", "27.77778")
        ).forEach { (menu, input, value, output, expected) ->
            compose.onNodeWithText(menu).performClick()
            compose.waitForIdle()
            field(input).performTextInput(value)
            field(output).assertTextContains(expected)
            compose.onNode(curiosity).assertExists()
            field(input).performTextClearance()
            // Input that does not parse must clear the other fields, so afterwards no node may
            // still show the expected value.
            field(input).performTextInput("abc")
            compose.onAllNodes(hasText(expected)).fetchSemanticsNodes().let { assert(it.isEmpty()) { "$menu kept $expected" } }
            // The back press goes through the activity's dispatcher and returns to the converter
            // menu for the next row.
            compose.activityRule.scenario.onActivity { it.onBackPressedDispatcher.onBackPressed() }
            compose.waitForIdle()
        }
    }

    @Test
    fun homeOpensTheFeedbackPageAndTheDonationLink() {
        compose.passStartToHome()
        compose.onNodeWithContentDescription("Enviar comentarios").performClick()
        // dataString is the uri of the view intent that the tap started.
        assertEquals("https://workshop.example/feedback-app/", nextStartedActivity().dataString)
        compose.onNodeWithText("Donar con PayPal").performScrollTo().performClick()
        assertEquals("https://paypal.me/example", nextStartedActivity().dataString)
    }

    @Test
    fun diagnosticsMenuOpensTheDtcDatabaseAndAnnouncesTheRest() {
        openFunction("Diagnóstico")
        compose.onNodeWithText("Compresímetro").performClick()
        // "Compresímetro" only shows the upcoming-feature message, while "DTC Database" opens the
        // screen.
        compose.waitForText("Esta función estará disponible en una próxima actualización.")
        compose.onNodeWithText("DTC Database").performClick()
        compose.waitForIdle()
        compose.onNodeWithText("Base de Datos DTC").assertIsDisplayed()
    }

    @Test
    fun chatIaShowsItsPlaceholderAndGoesBack() {
        openFunction("Chat IA")
        compose.onNodeWithText("Chat IA").assertIsDisplayed()
        compose.onNodeWithContentDescription("Volver").performClick()
        compose.waitForIdle()
        // Going back from the chat shows the "Funciones" list again, which holds "Solicitud de
        // repuestos".
        compose.onNodeWithText("Solicitud de repuestos").assertIsDisplayed()
    }
}
