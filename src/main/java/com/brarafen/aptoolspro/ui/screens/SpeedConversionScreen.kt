/*
 * Holds three editable speed texts (km/h, mph, m/s) and a fact text in remembered state, and keeps
 * them in step. Editing any field stores the raw text and blanks the other two. If the text parses
 * as a Double, the handler refills the other two from the utils converters. The mph and m/s
 * handlers first convert to km/h, then derive the third unit from the km/h text they just wrote.
 * Each converter result supplies a display string in value and a fact in info, which is shown at
 * the bottom.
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
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.brarafen.aptoolspro.utils.kmhToMph
import com.brarafen.aptoolspro.utils.kmhToMs
import com.brarafen.aptoolspro.utils.mphToKmh
import com.brarafen.aptoolspro.utils.msToKmh

@Composable
fun SpeedConversionScreen(onBack: () -> Unit) {
    // Strings rather than numbers, so partial or invalid input such as "-" or "" stays exactly as
    // typed.
    val kmh = remember { mutableStateOf("") }
    val mph = remember { mutableStateOf("") }
    val ms = remember { mutableStateOf("") }
    // clearAllExcept does not touch this, so it keeps the previous fact when the new input does
    // not parse.
    val info = remember { mutableStateOf("") }

    // Empties every speed field except the one being edited
    fun clearAllExcept(source: String) {
        // Runs before parsing, so input like "12a" leaves only the edited field filled.
        if (source != "kmh") kmh.value = ""
        if (source != "mph") mph.value = ""
        if (source != "ms") ms.value = ""
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Velocidad", style = MaterialTheme.typography.headlineSmall)
        Text("Convierte entre km/h, mph y m/s")

        OutlinedTextField(
            value = kmh.value,
            onValueChange = {
                kmh.value = it
                clearAllExcept("kmh")
                it.toDoubleOrNull()?.let { value ->
                    mph.value = kmhToMph(value).value
                    ms.value = kmhToMs(value).value
                    info.value = kmhToMph(value).info
                }
            },
            label = { Text("km/h") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )

        OutlinedTextField(
            value = mph.value,
            onValueChange = {
                mph.value = it
                clearAllExcept("mph")
                it.toDoubleOrNull()?.let { value ->
                    kmh.value = mphToKmh(value).value
                    // Reparses the formatted km/h string, so m/s and the fact update only if that
                    // text reads back as a number.
                    kmh.value.toDoubleOrNull()?.let { kmhVal ->
                        ms.value = kmhToMs(kmhVal).value
                        info.value = mphToKmh(value).info
                    }
                }
            },
            label = { Text("mph") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )

        OutlinedTextField(
            value = ms.value,
            onValueChange = {
                ms.value = it
                clearAllExcept("ms")
                it.toDoubleOrNull()?.let { value ->
                    kmh.value = msToKmh(value).value
                    // Same chain as the mph field: m/s becomes km/h text, then km/h becomes mph.
                    kmh.value.toDoubleOrNull()?.let { kmhVal ->
                        mph.value = kmhToMph(kmhVal).value
                        info.value = msToKmh(value).info
                    }
                }
            },
            label = { Text("m/s") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )

        Text("Dato Curioso:")
        // Empty until the first numeric entry.
        Text(info.value)
    }
}
