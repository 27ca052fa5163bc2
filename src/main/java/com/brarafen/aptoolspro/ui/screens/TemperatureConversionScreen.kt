/*
 * Three linked text fields, for Celsius, Fahrenheit and Kelvin, convert a temperature between the
 * units. Editing any field stores its raw text, blanks the other two fields, and then fills them
 * with converted values if the text parses as a number. The info text comes from the conversion
 * result. The four remembered strings hold all the state, and the helpers write to them only
 * through the setter lambdas passed in. Because clearing runs before conversion, unparseable input
 * leaves the other two fields empty and keeps the previous info text.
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
import com.brarafen.aptoolspro.utils.celsiusToFahrenheit
import com.brarafen.aptoolspro.utils.celsiusToKelvin
import com.brarafen.aptoolspro.utils.fahrenheitToCelsius
import com.brarafen.aptoolspro.utils.fahrenheitToKelvin
import com.brarafen.aptoolspro.utils.kelvinToCelsius
import com.brarafen.aptoolspro.utils.kelvinToFahrenheit

@Composable
fun TemperatureConversionScreen(onBack: () -> Unit) {
    // Text is stored exactly as typed, so partial entries such as "-" or "3." stay visible while
    // the user keeps typing.
    var cText by remember { mutableStateOf("") }
    var fText by remember { mutableStateOf("") }
    var kText by remember { mutableStateOf("") }
    // Changes only when a conversion succeeds, so it can describe an earlier value after the
    // fields are cleared.
    var infoText by remember { mutableStateOf("") }

    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(12.dp)
    ) {
        Text("Temperatura", style = MaterialTheme.typography.headlineSmall)
        Text("Convierte entre °C, °F y K")
        // For input "25", cText becomes "25", the °F and K fields are blanked, and then both are
        // refilled from 25.0.
        OutlinedTextField(
            value = cText,
            onValueChange = {
                cText = it
                clearAllExcept("c", { cText = it }, { fText = it }, { kText = it })
                convertFromCelsius(it, { fText = it }, { kText = it }, { infoText = it })
            },
            label = { Text("°C") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )
        OutlinedTextField(
            value = fText,
            onValueChange = {
                fText = it
                clearAllExcept("f", { cText = it }, { fText = it }, { kText = it })
                convertFromFahrenheit(it, { cText = it }, { kText = it }, { infoText = it })
            },
            label = { Text("°F") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )
        OutlinedTextField(
            value = kText,
            onValueChange = {
                kText = it
                clearAllExcept("k", { cText = it }, { fText = it }, { kText = it })
                convertFromKelvin(it, { cText = it }, { fText = it }, { infoText = it })
            },
            label = { Text("K") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )
        Text("Dato Curioso:")
        Text(infoText)
    }
}

// Empties every field except the one being edited.
private fun clearAllExcept(except: String, setC: (String) -> Unit, setF: (String) -> Unit, setK: (String) -> Unit) {
    // Any tag other than "c", "f" or "k" clears all three fields, including the one being edited.
    if (except != "c") {
        setC("")
    }
    if (except != "f") {
        setF("")
    }
    if (except != "k") {
        setK("")
    }
}

private fun convertFromCelsius(c: String, setF: (String) -> Unit, setK: (String) -> Unit, setInfo: (String) -> Unit) {
    // Empty text, "-" or letters give null, so the function returns before any setter runs.
    val cVal = c.toDoubleOrNull() ?: return
    // Only this first result supplies the info text; the info from the Kelvin conversion is
    // ignored.
    val r = celsiusToFahrenheit(cVal)
    setF(r.value)
    setK(celsiusToKelvin(cVal).value)
    setInfo(r.info)
}

private fun convertFromFahrenheit(f: String, setC: (String) -> Unit, setK: (String) -> Unit, setInfo: (String) -> Unit) {
    // Follows the same pattern, with Fahrenheit as the source unit.
    val fVal = f.toDoubleOrNull() ?: return
    val r = fahrenheitToCelsius(fVal)
    setC(r.value)
    setK(fahrenheitToKelvin(fVal).value)
    setInfo(r.info)
}

private fun convertFromKelvin(k: String, setC: (String) -> Unit, setF: (String) -> Unit, setInfo: (String) -> Unit) {
    // Follows the same pattern, with Kelvin as the source unit.
    val kVal = k.toDoubleOrNull() ?: return
    val r = kelvinToCelsius(kVal)
    setC(r.value)
    setF(kelvinToFahrenheit(kVal).value)
    setInfo(r.info)
}
