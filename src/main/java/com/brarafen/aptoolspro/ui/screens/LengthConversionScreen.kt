/*
 * Shows a length converter with five text fields for mm, cm, m, in and ft, each holding its own
 * text state. Typing in one field stores the raw text, blanks the other four, then parses the
 * input, and only a parseable number reaches the matching update function. Those functions route
 * every conversion through millimetres: the source value becomes mm, and the other units are
 * computed from that mm figure. The info from one conversion fills the fact line at the bottom.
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
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.brarafen.aptoolspro.utils.cmToMm
import com.brarafen.aptoolspro.utils.ftToMm
import com.brarafen.aptoolspro.utils.inchesToMm
import com.brarafen.aptoolspro.utils.mToMm
import com.brarafen.aptoolspro.utils.mmToCm
import com.brarafen.aptoolspro.utils.mmToFt
import com.brarafen.aptoolspro.utils.mmToInches
import com.brarafen.aptoolspro.utils.mmToM

@Composable
fun LengthConversionScreen(onBack: () -> Unit) {
    // Each field holds the exact string last typed or produced, and no update function writes to
    // its own source field, so the user's input is not reformatted while they edit it.
    var mmText by remember { mutableStateOf("") }
    var cmText by remember { mutableStateOf("") }
    var mText by remember { mutableStateOf("") }
    var inText by remember { mutableStateOf("") }
    var ftText by remember { mutableStateOf("") }
    // Holds the info of the last successful conversion; clearAllExcept leaves it alone, so it
    // keeps its old text when new input fails to parse.
    var infoText by remember { mutableStateOf("") }

    // Empties every unit field except the one being edited
    fun clearAllExcept(except: String) {
        if (except != "mm") mmText = ""
        if (except != "cm") cmText = ""
        if (except != "m") mText = ""
        if (except != "in") inText = ""
        if (except != "ft") ftText = ""
    }

    // Millimetres is the pivot, so all four results come straight from mm; the fact line takes the
    // info of the mm-to-ft result.
    fun updateFromMm(mm: Double) {
        cmText = mmToCm(mm).value
        mText = mmToM(mm).value
        inText = mmToInches(mm).value
        ftText = mmToFt(mm).value
        infoText = mmToFt(mm).info
    }

    fun updateFromCm(cm: Double) {
        mmText = cmToMm(cm).value
        mText = mmToM(cmToMm(cm).value.toDouble()).value
        inText = mmToInches(cmToMm(cm).value.toDouble()).value
        ftText = mmToFt(cmToMm(cm).value.toDouble()).value
        infoText = cmToMm(cm).info
    }

    // Same mm-pivot pattern as updateFromCm, with metres as the source and the m-to-mm info on the
    // fact line.
    fun updateFromM(m: Double) {
        mmText = mToMm(m).value
        cmText = mmToCm(mToMm(m).value.toDouble()).value
        inText = mmToInches(mToMm(m).value.toDouble()).value
        ftText = mmToFt(mToMm(m).value.toDouble()).value
        infoText = mToMm(m).info
    }

    // Same mm-pivot pattern, with inches as the source and the inches-to-mm info on the fact line.
    fun updateFromIn(inches: Double) {
        mmText = inchesToMm(inches).value
        cmText = mmToCm(inchesToMm(inches).value.toDouble()).value
        mText = mmToM(inchesToMm(inches).value.toDouble()).value
        ftText = mmToFt(inchesToMm(inches).value.toDouble()).value
        infoText = inchesToMm(inches).info
    }

    // Same mm-pivot pattern, with feet as the source and the ft-to-mm info on the fact line.
    fun updateFromFt(ft: Double) {
        mmText = ftToMm(ft).value
        cmText = mmToCm(ftToMm(ft).value.toDouble()).value
        mText = mmToM(ftToMm(ft).value.toDouble()).value
        inText = mmToInches(ftToMm(ft).value.toDouble()).value
        infoText = ftToMm(ft).info
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text(text = "Longitud", style = MaterialTheme.typography.headlineSmall)
        Text(text = "Convierte entre mm, cm, m, in y ft")

        // The handler stores the keystroke first, then blanks the other fields, and the elvis
        // return skips the update when parsing fails; typing just "-" leaves the other four fields
        // empty until a digit follows. The four fields below repeat this order.
        OutlinedTextField(
            value = mmText,
            onValueChange = {
                mmText = it
                clearAllExcept("mm")
                updateFromMm(it.toDoubleOrNull() ?: return@OutlinedTextField)
            },
            label = { Text("Milímetros (mm)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )

        OutlinedTextField(
            value = cmText,
            onValueChange = {
                cmText = it
                clearAllExcept("cm")
                updateFromCm(it.toDoubleOrNull() ?: return@OutlinedTextField)
            },
            label = { Text("Centímetros (cm)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )

        OutlinedTextField(
            value = mText,
            onValueChange = {
                mText = it
                clearAllExcept("m")
                updateFromM(it.toDoubleOrNull() ?: return@OutlinedTextField)
            },
            label = { Text("Metros (m)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )

        OutlinedTextField(
            value = inText,
            onValueChange = {
                inText = it
                clearAllExcept("in")
                updateFromIn(it.toDoubleOrNull() ?: return@OutlinedTextField)
            },
            label = { Text("Pulgadas (in)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )

        OutlinedTextField(
            value = ftText,
            onValueChange = {
                ftText = it
                clearAllExcept("ft")
                updateFromFt(it.toDoubleOrNull() ?: return@OutlinedTextField)
            },
            label = { Text("Pies (ft)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )

        Text(text = "Dato Curioso:")
        // Stays empty until the first input parses as a number.
        Text(text = infoText)
    }
}
