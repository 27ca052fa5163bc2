/*
 * Runs a pressure converter in which typing into any of four fields (PSI, BAR, kPa, hPa) blanks
 * the other three and then refills them from the typed number. Each field's change handler passes
 * setter lambdas over the screen's shared state first to clearAllExcept and then to one
 * convertFrom function. That order means input that fails to parse leaves the other fields empty
 * rather than stale. The converters chain through each other's string output and also push an info
 * text shown at the bottom.
 */
package com.brarafen.aptoolspro.ui.screens

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.brarafen.aptoolspro.utils.barToPsi
import com.brarafen.aptoolspro.utils.hpaToKpa
import com.brarafen.aptoolspro.utils.kpaToHpa
import com.brarafen.aptoolspro.utils.kpaToPsi
import com.brarafen.aptoolspro.utils.psiToBar
import com.brarafen.aptoolspro.utils.psiToKpa

@Composable
fun PressureConversionScreen(onBack: () -> Unit) {
    // Fields hold the raw text as typed, not numbers; only the convertFrom functions parse it.
    var psiValue by remember { mutableStateOf("") }
    var barValue by remember { mutableStateOf("") }
    var kpaValue by remember { mutableStateOf("") }
    var hpaValue by remember { mutableStateOf("") }
    // clearAllExcept never touches infoText, so it keeps the last info until a later successful
    // conversion replaces it.
    var infoText by remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Presión", style = MaterialTheme.typography.headlineSmall)
        Text("Convierte entre PSI, BAR, kPa y hPa")

        OutlinedTextField(
            value = psiValue,
            onValueChange = {
                psiValue = it
                clearAllExcept({ psiValue = it }, { barValue = it }, { kpaValue = it }, { hpaValue = it }, "psi")
                convertFromPsi({ barValue = it }, { kpaValue = it }, { hpaValue = it }, { infoText = it }, it)
            },
            label = { Text("PSI (psi)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )

        OutlinedTextField(
            value = barValue,
            onValueChange = {
                barValue = it
                clearAllExcept({ psiValue = it }, { barValue = it }, { kpaValue = it }, { hpaValue = it }, "bar")
                convertFromBar({ psiValue = it }, { kpaValue = it }, { hpaValue = it }, { infoText = it }, it)
            },
            label = { Text("BAR (bar)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )

        OutlinedTextField(
            value = kpaValue,
            onValueChange = {
                kpaValue = it
                clearAllExcept({ psiValue = it }, { barValue = it }, { kpaValue = it }, { hpaValue = it }, "kpa")
                convertFromKpa({ psiValue = it }, { barValue = it }, { hpaValue = it }, { infoText = it }, it)
            },
            label = { Text("kPa (kPa)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )

        OutlinedTextField(
            value = hpaValue,
            onValueChange = {
                hpaValue = it
                clearAllExcept({ psiValue = it }, { barValue = it }, { kpaValue = it }, { hpaValue = it }, "hpa")
                convertFromHpa({ kpaValue = it }, { psiValue = it }, { barValue = it }, { infoText = it }, it)
            },
            label = { Text("hPa (hPa)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )

        Text("Dato Curioso:")
        Text(infoText)
    }
}

/**
 * Blanks every unit except the one named by source, which must match one of the four lowercase
 * keys the callers pass; any other value blanks all four, including the field being edited.
 */
private fun clearAllExcept(
    setPsi: (String) -> Unit,
    setBar: (String) -> Unit,
    setKpa: (String) -> Unit,
    setHpa: (String) -> Unit,
    source: String
) {
    if (source != "psi") setPsi("")
    if (source != "bar") setBar("")
    if (source != "kpa") setKpa("")
    if (source != "hpa") setHpa("")
}

private fun convertFromPsi(
    setBar: (String) -> Unit,
    setKpa: (String) -> Unit,
    setHpa: (String) -> Unit,
    setInfo: (String) -> Unit,
    text: String
) {
    // Empty or non-numeric text returns here, so the other three fields stay blank from
    // clearAllExcept.
    val input = text.toDoubleOrNull() ?: return
    val bar = psiToBar(input)
    setBar(bar.value)
    val kpa = psiToKpa(input)
    setKpa(kpa.value)
    // hPa is derived from the kPa text as it will be shown rather than from input, so it agrees
    // with the kPa field. If that text fails to parse, hPa and the info text are left unset.
    val hpa = kpaToHpa(kpa.value.toDoubleOrNull() ?: return)
    setHpa(hpa.value)
    setInfo(bar.info)
}

private fun convertFromBar(
    setPsi: (String) -> Unit,
    setKpa: (String) -> Unit,
    setHpa: (String) -> Unit,
    setInfo: (String) -> Unit,
    text: String
) {
    val input = text.toDoubleOrNull() ?: return
    setPsi(barToPsi(input).value)
    // kPa and then hPa are chained from the PSI string, so each step starts from the previous
    // step's output. A failed parse at any step skips the remaining setters, setInfo included.
    val psi = barToPsi(input).value.toDoubleOrNull() ?: return
    setKpa(psiToKpa(psi).value)
    val hpa = kpaToHpa(psiToKpa(psi).value.toDoubleOrNull() ?: return)
    setHpa(hpa.value)
    setInfo(barToPsi(input).info)
}

private fun convertFromKpa(
    setPsi: (String) -> Unit,
    setBar: (String) -> Unit,
    setHpa: (String) -> Unit,
    setInfo: (String) -> Unit,
    text: String
) {
    val input = text.toDoubleOrNull() ?: return
    setPsi(kpaToPsi(input).value)
    val psi = kpaToPsi(input).value.toDoubleOrNull() ?: return
    setBar(psiToBar(psi).value)
    // hPa comes straight from the kPa input here, not from a chained value.
    setHpa(kpaToHpa(input).value)
    setInfo(kpaToPsi(input).info)
}

/**
 * The hPa handler passes the kPa setter first to match this parameter order. The chain runs hPa to
 * kPa to PSI to BAR, each step parsing the prior step's string output.
 */
private fun convertFromHpa(
    setKpa: (String) -> Unit,
    setPsi: (String) -> Unit,
    setBar: (String) -> Unit,
    setInfo: (String) -> Unit,
    text: String
) {
    val input = text.toDoubleOrNull() ?: return
    setKpa(hpaToKpa(input).value)
    val kpa = hpaToKpa(input).value.toDoubleOrNull() ?: return
    setPsi(kpaToPsi(kpa).value)
    val psi = kpaToPsi(kpa).value.toDoubleOrNull() ?: return
    setBar(psiToBar(psi).value)
    setInfo(hpaToKpa(input).info)
}
