/*
 * A Compose screen keeps four volume text fields (liters, gallons, milliliters, cubic centimeters)
 * in step with each other. Editing any field first clears the other three, then refills them only
 * if the typed text parses as a Double. Liters is the hub: gallons, mL and cm³ input are converted
 * to liters first, and the other units come from that liters string. Each helper returns an object
 * whose value fills a field and whose info feeds the "Dato Curioso" line.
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
import com.brarafen.aptoolspro.utils.cm3ToLiters
import com.brarafen.aptoolspro.utils.gallonsToLiters
import com.brarafen.aptoolspro.utils.litersToCm3
import com.brarafen.aptoolspro.utils.litersToGallons
import com.brarafen.aptoolspro.utils.litersToMl
import com.brarafen.aptoolspro.utils.mlToLiters

@Composable
fun VolumeConversionScreen(onBack: () -> Unit) {
    // Fields hold raw text rather than numbers, so partial input such as "1." or an empty box
    // shows exactly as typed; an empty string means no value.
    var liters by remember { mutableStateOf("") }
    var gallons by remember { mutableStateOf("") }
    var ml by remember { mutableStateOf("") }
    var cm3 by remember { mutableStateOf("") }
    // clearAllExcept never resets info, so it keeps the last conversion's text when new input
    // fails to parse.
    var info by remember { mutableStateOf("") }

    // Empties every unit field except the one being edited
    fun clearAllExcept(unit: String) {
        // The keys must match the strings the four handlers pass ("L", "gal", "ml", "cm3"); any
        // other key would clear all four fields.
        if (unit != "L") {
            liters = ""
        }
        if (unit != "gal") {
            gallons = ""
        }
        if (unit != "ml") {
            ml = ""
        }
        if (unit != "cm3") {
            cm3 = ""
        }
    }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp),
        horizontalAlignment = Alignment.Start
    ) {
        Text("Volumen", style = MaterialTheme.typography.headlineSmall)
        Text("Convierte entre L, gal, mL y cm³")

        OutlinedTextField(
            value = liters,
            onValueChange = {
                liters = it
                clearAllExcept("L")
                it.toDoubleOrNull()?.let { v ->
                    gallons = litersToGallons(v).value
                    // For example, typing "2" fills gallons, mL and cm³ from helpers called with
                    // 2.0, while typing "abc" leaves the other three fields blank.
                    ml = litersToMl(v).value
                    cm3 = litersToCm3(v).value
                    // In the liters handler, info comes from the liters-to-mL conversion.
                    info = litersToMl(v).info
                }
            },
            label = { Text("Litros (L)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )

        OutlinedTextField(
            value = gallons,
            onValueChange = {
                gallons = it
                clearAllExcept("gal")
                it.toDoubleOrNull()?.let { v ->
                    liters = gallonsToLiters(v).value
                    // Re-parsing the formatted liters string means mL and cm³ inherit whatever
                    // rounding gallonsToLiters applies; if that string does not parse, mL, cm³ and
                    // info are left as they were after clearing.
                    liters.toDoubleOrNull()?.let { l ->
                        ml = litersToMl(l).value
                        cm3 = litersToCm3(l).value
                        // In the gallons handler, info comes from the conversion of the typed
                        // gallons.
                        info = gallonsToLiters(v).info
                    }
                }
            },
            label = { Text("Galones (gal)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )

        OutlinedTextField(
            value = ml,
            onValueChange = {
                ml = it
                clearAllExcept("ml")
                it.toDoubleOrNull()?.let { v ->
                    liters = mlToLiters(v).value
                    // mL input reaches gallons and cm³ only through the liters string, so it
                    // follows the same re-parse rule as gallons.
                    liters.toDoubleOrNull()?.let { l ->
                        gallons = litersToGallons(l).value
                        cm3 = litersToCm3(l).value
                        info = mlToLiters(v).info
                    }
                }
            },
            label = { Text("Mililitros (mL)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )

        OutlinedTextField(
            value = cm3,
            onValueChange = {
                cm3 = it
                clearAllExcept("cm3")
                it.toDoubleOrNull()?.let { v ->
                    liters = cm3ToLiters(v).value
                    // cm³ input follows the same path through the liters string as the other
                    // non-liter units.
                    liters.toDoubleOrNull()?.let { l ->
                        gallons = litersToGallons(l).value
                        ml = litersToMl(l).value
                        info = cm3ToLiters(v).info
                    }
                }
            },
            label = { Text("Centímetros cúbicos (cm³)") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )

        Text("Dato Curioso:")
        // This stays empty until the first input that parses.
        Text(info)
    }
}
