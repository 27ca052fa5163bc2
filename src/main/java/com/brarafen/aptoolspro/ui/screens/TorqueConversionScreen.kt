/*
 * Three linked torque fields, in Nm, ft·lb and kg·m, that are kept in step with each other. Their
 * text and an extra info line live in four remembered MutableState values shared by every field.
 * Each field's onValueChange first stores the raw text, then blanks the other two fields, then
 * fills them in again from the converters if the text parses as a number. Conversions from ft·lb
 * and kg·m go through the Nm result.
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
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.unit.dp
import com.brarafen.aptoolspro.utils.ftLbToNm
import com.brarafen.aptoolspro.utils.kgmToNm
import com.brarafen.aptoolspro.utils.nmToFtLb
import com.brarafen.aptoolspro.utils.nmToKgm

@Composable
fun TorqueConversionScreen(onBack: () -> Unit) {
    // Each field holds the text as typed, unvalidated, so partial input like "-" or "1." stays
    // visible while the user edits it.
    val nmText = remember { mutableStateOf("") }
    val ftLbText = remember { mutableStateOf("") }
    val kgmText = remember { mutableStateOf("") }
    // Only ever set from a converter's info, so it keeps its last text when later input does not
    // parse.
    val infoText = remember { mutableStateOf("") }

    Column(modifier = Modifier.fillMaxSize().verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        Text("Torque", style = MaterialTheme.typography.headlineSmall)
        Text("Convierte entre Nm, ft·lb y kg·m")

        // Clearing before converting means that when the input does not parse, the other fields
        // are left empty rather than showing stale numbers.
        OutlinedTextField(
            value = nmText.value,
            onValueChange = {
                nmText.value = it
                clearAllExcept(nmText, ftLbText, kgmText, "nm")
                convertFromNm(ftLbText, kgmText, infoText, it)
            },
            label = { Text("Nm") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )

        OutlinedTextField(
            value = ftLbText.value,
            onValueChange = {
                ftLbText.value = it
                clearAllExcept(nmText, ftLbText, kgmText, "ftlb")
                convertFromFtLb(nmText, kgmText, infoText, it)
            },
            label = { Text("ft·lb") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )

        OutlinedTextField(
            value = kgmText.value,
            onValueChange = {
                kgmText.value = it
                clearAllExcept(nmText, ftLbText, kgmText, "kgm")
                convertFromKgm(nmText, ftLbText, infoText, it)
            },
            label = { Text("kg·m") },
            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Number)
        )

        Text("Dato Curioso:")
        Text(infoText.value)
    }
}

/**
 * The source keys must match the literals the callers pass ("nm", "ftlb", "kgm"); an unmatched key
 * blanks all three fields, including the one being typed in.
 */
private fun clearAllExcept(nmText: MutableState<String>, ftLbText: MutableState<String>, kgmText: MutableState<String>, source: String) {
    if (source != "nm") nmText.value = ""
    if (source != "ftlb") ftLbText.value = ""
    if (source != "kgm") kgmText.value = ""
}

private fun convertFromNm(ftLbText: MutableState<String>, kgmText: MutableState<String>, infoText: MutableState<String>, value: String) {
    // Empty or non-numeric text (for example "" or "-") returns here, so nothing is filled in and
    // infoText is untouched; "1." parses as 1.0.
    val v = value.toDoubleOrNull() ?: return
    ftLbText.value = nmToFtLb(v).value
    kgmText.value = nmToKgm(v).value
    infoText.value = nmToFtLb(v).info
}

private fun convertFromFtLb(nmText: MutableState<String>, kgmText: MutableState<String>, infoText: MutableState<String>, value: String) {
    val v = value.toDoubleOrNull() ?: return
    nmText.value = ftLbToNm(v).value
    // The kg·m value is taken from the Nm result's text, parsed back to a Double, rather than from
    // the ft·lb value directly.
    kgmText.value = nmToKgm(ftLbToNm(v).value.toDouble()).value
    infoText.value = ftLbToNm(v).info
}

private fun convertFromKgm(nmText: MutableState<String>, ftLbText: MutableState<String>, infoText: MutableState<String>, value: String) {
    val v = value.toDoubleOrNull() ?: return
    nmText.value = kgmToNm(v).value
    // Likewise, the ft·lb value comes from the Nm result's text, parsed back to a Double.
    ftLbText.value = nmToFtLb(kgmToNm(v).value.toDouble()).value
    infoText.value = kgmToNm(v).info
}
