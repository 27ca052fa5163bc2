/*
 * Builds one scrollable Compose screen that sends a vehicle's make, year, line and DTC codes as a
 * chat-completion prompt through OpenAIClient and shows the reply. The first button writes a short
 * summary into descripcionCorta. Once that text is non-empty, a second button appears and writes a
 * step-by-step diagnosis into descripcionAvanzada. Both requests run in the composition's
 * coroutine scope and share loadingCount, which drives the spinner. Every failure becomes a
 * Spanish message in the matching result field, so nothing is thrown to the caller.
 */
package com.brarafen.aptoolspro.ui

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brarafen.aptoolspro.network.ChatCompletionRequest
import com.brarafen.aptoolspro.network.Message
import com.brarafen.aptoolspro.network.OpenAIClient
import kotlinx.coroutines.launch
import retrofit2.HttpException
import java.net.SocketTimeoutException

/**
 * All state is held with remember, so it survives recomposition but is reset when the composable
 * leaves the composition.
 */
@Composable
fun DtcDatabaseScreen(modifier: Modifier = Modifier) {

    // Inputs stay raw strings and are put into the prompts exactly as typed; only dtcCodes is
    // checked, and only for being blank.
    var marca     by remember { mutableStateOf("") }
    var anio      by remember { mutableStateOf("") }
    var linea     by remember { mutableStateOf("") }
    var dtcCodes  by remember { mutableStateOf("") }

    // An empty string here means "hide this section"; any non-empty text, including validation or
    // error messages, is shown.
    var descripcionCorta    by remember { mutableStateOf("") }
    var descripcionAvanzada by remember { mutableStateOf("") }

    // One count serves both requests. Each request lowers it in its finally block, so the spinner
    // stops once every running call has returned or failed.
    var loadingCount by remember { mutableStateOf(0) }
    // Coroutines launched from this scope are cancelled when the screen leaves the composition.
    val coroutineScope = rememberCoroutineScope()
    val scrollState = rememberScrollState()

    // verticalScroll is applied before padding, so the padding scrolls with the content instead of
    // staying fixed.
    Column(
        modifier = modifier
            .fillMaxSize()
            .verticalScroll(scrollState)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {

        // ─── TÍTULO ────────────────────────────────────────────────────────────
        Text(
            text = "Base de Datos DTC",
            style = MaterialTheme.typography.headlineSmall,
            textAlign = TextAlign.Center,
            modifier = Modifier.fillMaxWidth()
        )

        // ─── DESCRIPCIÓN CORTA (siempre visible) ────────────────────────────────
        Spacer(modifier = Modifier.height(8.dp))
        Text(
            text = "Consulta códigos DTC (Diagnostic Trouble Codes) para vehículos de gasolina y diésel. " +
                    "Ingresa marca, año, línea y códigos separados por comas para una descripción breve o detallada.",
            textAlign = TextAlign.Start,
            style = MaterialTheme.typography.bodyMedium.copy(fontSize = 16.sp),
            modifier = Modifier.fillMaxWidth()
        )
        Spacer(modifier = Modifier.height(4.dp))
        Text(
            text = "Pulsa 'Consultar DTC' para un resumen corto, o 'Obtener info avanzada con IA' para un diagnóstico paso a paso.",
            style = MaterialTheme.typography.bodySmall,
            textAlign = TextAlign.Start,
            modifier = Modifier
                .fillMaxWidth()
                .padding(bottom = 8.dp)
        )

        // ─── CAMPOS DE ENTRADA ─────────────────────────────────────────────────
        OutlinedTextField(value = marca,    onValueChange = { marca = it },    label = { Text("Marca") },                    placeholder = { Text("Ej. Toyota") },       modifier = Modifier.fillMaxWidth())
        // KeyboardType.Number only chooses the on-screen keyboard; anio is never parsed and may
        // hold any text.
        OutlinedTextField(value = anio,     onValueChange = { anio = it },     label = { Text("Año") },                      placeholder = { Text("Ej. 2015") },         modifier = Modifier.fillMaxWidth(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number))
        OutlinedTextField(value = linea,    onValueChange = { linea = it },    label = { Text("Línea (gasolina/diésel/..)") }, placeholder = { Text("Ej. gasolina") },     modifier = Modifier.fillMaxWidth())
        // The codes are not split or checked for format; the comma-separated text goes into the
        // prompt verbatim.
        OutlinedTextField(value = dtcCodes, onValueChange = { dtcCodes = it }, label = { Text("Códigos DTC (ej. P0420, P0171)") }, placeholder = { Text("P0420, P0171") }, modifier = Modifier.fillMaxWidth())

        Spacer(modifier = Modifier.height(16.dp))

        // ─── BOTÓN de consulta básica ─────────────────────────────────────────
        Button(
            onClick = {
                coroutineScope.launch {
                    // The check comes before loadingCount++, so an early return never leaves the
                    // counter raised and the spinner stuck.
                    if (dtcCodes.isBlank()) {
                        // Because this makes descripcionCorta non-empty, the advanced button also
                        // appears after this message.
                        descripcionCorta = "Por favor ingresa al menos un código DTC válido."
                        return@launch
                    }
                    // Two quick taps give a count of 2, and the spinner stays until both requests
                    // have finished.
                    loadingCount++
                    descripcionAvanzada = ""
                    // The input fields are read once here; edits made while the request is running
                    // do not change this prompt.
                    val prompt = "Resume en 3 líneas el significado general de los códigos DTC $dtcCodes para un $marca $linea del año $anio."
                    val message = Message(role = "user", content = prompt)
                    // The system message comes before the user prompt; max_tokens = 500 caps the
                    // length of the reply.
                    val request = ChatCompletionRequest(
                        model = "gpt-4-turbo",
                        messages = listOf(
                            Message(role = "system", content = "Eres un experto en diagnósticos automotrices."),
                            message
                        ),
                        max_tokens = 500
                    )
                    // try is used as an expression: the success branch and each catch branch all
                    // produce a string that is assigned to the summary.
                    descripcionCorta = try {
                        val response = OpenAIClient.service.getChatCompletion(request)
                        // An empty choices list, a missing message or null content all fall
                        // through to "Sin respuesta"; a real reply is trimmed.
                        response.choices.firstOrNull()?.message?.content?.trim() ?: "Sin respuesta"
                    } catch (e: HttpException) {
                        // Status 429 gets its own wait message; any other HTTP status shows its
                        // code and message.
                        if (e.code() == 429) "Límite de peticiones excedido. Espera unos segundos."
                        else "Error HTTP ${e.code()}: ${e.message()}"
                    } catch (e: SocketTimeoutException) {
                        "Tiempo de espera agotado. Inténtalo más tarde."
                    } catch (e: Exception) {
                        "Error: ${e.localizedMessage}"
                    } finally {
                        // Runs on success and on every caught failure, so each increment above is
                        // matched by exactly one decrement.
                        loadingCount--
                    }
                }
            },
            shape = RoundedCornerShape(8.dp),
            modifier = Modifier.fillMaxWidth()
        ) {
            Text("Consultar DTC")
        }

        // ─── Indicador de carga ────────────────────────────────────────────────
        if (loadingCount > 0) {
            Spacer(modifier = Modifier.height(8.dp))
            // Shown whenever at least one request from either button is still running.
            CircularProgressIndicator(modifier = Modifier.align(Alignment.CenterHorizontally))
        }

        // ─── Resumen y BOTÓN avanzado de IA (solo si hay resultado previo) ─────
        if (descripcionCorta.isNotEmpty()) {
            // This block is shown for any non-empty summary, including error text, so the advanced
            // button can appear after a failed query.
            Spacer(modifier = Modifier.height(12.dp))
            Text(text = descripcionCorta, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.fillMaxWidth())
            Spacer(modifier = Modifier.height(8.dp))

            Button(
                onClick = {
                    coroutineScope.launch {
                        // Checked again because the codes field may have been cleared after the
                        // summary was produced.
                        if (dtcCodes.isBlank()) {
                            descripcionAvanzada = "Por favor ingresa los códigos antes de consultar la IA."
                            return@launch
                        }
                        // Shares the counter with the basic query; descripcionCorta is left as it
                        // is, so the summary stays visible.
                        loadingCount++
                        val prompt = "Como técnico automotriz, describe paso a paso cómo diagnosticar los códigos $dtcCodes en un $marca $linea del año $anio. Sé técnico y claro."
                        val message = Message(role = "user", content = prompt)
                        // Same request shape as the summary, but max_tokens = 1000 allows a reply
                        // twice as long for the step-by-step answer.
                        val request = ChatCompletionRequest(
                            model = "gpt-4-turbo",
                            messages = listOf(
                                Message(role = "system", content = "Eres un experto en diagnósticos automotrices."),
                                message
                            ),
                            max_tokens = 1000
                        )
                        // Uses the same status and timeout mapping as the summary, but writes only
                        // to descripcionAvanzada.
                        descripcionAvanzada = try {
                            val response = OpenAIClient.service.getChatCompletion(request)
                            response.choices.firstOrNull()?.message?.content?.trim() ?: "Sin respuesta"
                        } catch (e: HttpException) {
                            if (e.code() == 429) "Límite de peticiones excedido. Espera unos segundos."
                            else "Error HTTP ${e.code()}: ${e.message()}"
                        } catch (e: SocketTimeoutException) {
                            "Tiempo de espera agotado. Inténtalo más tarde."
                        } catch (e: Exception) {
                            "Error: ${e.localizedMessage}"
                        } finally {
                            // Matches the increment made before this request started.
                            loadingCount--
                        }
                    }
                },
                shape = RoundedCornerShape(8.dp),
                modifier = Modifier.fillMaxWidth()
            ) {
                Text("Obtener info avanzada con IA")
            }
        }

        // This check sits outside the summary block, and every new basic query clears the text
        // when it starts, so an old diagnosis does not stay under a new summary.
        if (descripcionAvanzada.isNotEmpty()) {
            Spacer(modifier = Modifier.height(12.dp))
            Text(text = descripcionAvanzada, style = MaterialTheme.typography.bodyMedium, modifier = Modifier.fillMaxWidth())
        }
    }
}
