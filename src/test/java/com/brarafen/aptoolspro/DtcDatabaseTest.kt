/*
 * Drives the DTC database screen end to end against the stub server: each test opens the screen
 * from home in openDtcDatabase, types vehicle data and codes, then checks the UI text for the
 * summary, the advanced answer and the error messages. Tests set entries in the stub's failures
 * map so the chat completions path answers with a chosen HTTP status, and each status maps to its
 * own message.
 */
package com.brarafen.aptoolspro

import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.compose.ui.test.performTextClearance
import androidx.compose.ui.test.performTextInput
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class DtcDatabaseTest {
    private val stub = StubServerRule()
    private val composeRule = createAndroidComposeRule<MainActivity>()

    /**
     * RuleChain makes stub the outer rule, so the server is up before the activity launches and is
     * torn down only after it closes.
     */
    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(stub).around(composeRule)

    private val codesField = "Códigos DTC (ej. P0420, P0171)"

    @Before
    fun openDtcDatabase() {
        composeRule.passStartToHome()
        composeRule.onNodeWithText("Base DTC").performClick()
        composeRule.waitForText("Base de Datos DTC")
    }

    /**
     * Scrolls the node into view before clicking, since the buttons may lie below the visible part
     * of the form.
     */
    private fun click(text: String) {
        composeRule.onNodeWithText(text).performScrollTo().performClick()
    }

    @Test
    fun summaryThenAdvancedAnswerForTypedCodes() {
        composeRule.onNodeWithText("Marca").performTextInput("Toyota")
        composeRule.onNodeWithText("Año").performTextInput("2015")
        composeRule.onNodeWithText("Línea (gasolina/diésel/..)").performTextInput("gasolina")
        // The first code is typed in lowercase, yet the summary line checked below shows it as
        // P0420.
        composeRule.onNodeWithText(codesField).performTextInput("p0420, P0171")
        click("Consultar DTC")
        composeRule.waitForText("Códigos para Toyota gasolina 2015:")
        composeRule.onNodeWithText("P0420: código genérico, sistema de controles auxiliares de emisiones.", substring = true).assertExists()
        composeRule.onNodeWithText("P0171: código genérico, sistema de medición de aire y combustible.", substring = true).assertExists()

        // The advanced query uses the codes already in the field, and its step 4 must name P0171.
        click("Obtener info avanzada con IA")
        composeRule.waitForText("Diagnóstico paso a paso para Toyota gasolina 2015:")
        composeRule.onNodeWithText("4. Repara, borra P0171", substring = true).assertExists()
        // The summary stays above the advanced answer.
        composeRule.onNodeWithText("Códigos para Toyota gasolina 2015:", substring = true).assertExists()
    }

    @Test
    fun blankCodesAndHttpErrorsShowTheirMessages() {
        click("Consultar DTC")
        composeRule.onNodeWithText("Por favor ingresa al menos un código DTC válido.").assertExists()

        composeRule.onNodeWithText(codesField).performTextInput("P0300")
        // A 429 must show the rate-limit message, unlike the 500 below, which shows the status and
        // its reason phrase.
        stub.server.failures["/v1/chat/completions"] = 429
        click("Consultar DTC")
        composeRule.waitForText("Límite de peticiones excedido. Espera unos segundos.")

        stub.server.failures["/v1/chat/completions"] = 500
        click("Consultar DTC")
        composeRule.waitForText("Error HTTP 500: Internal Server Error")

        // Codes cleared after a summary: the advanced query asks for them again.
        composeRule.onNodeWithText(codesField).performTextClearance()
        click("Obtener info avanzada con IA")
        composeRule.onNodeWithText("Por favor ingresa los códigos antes de consultar la IA.").assertExists()
    }
}
