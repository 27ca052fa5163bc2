/*
 * Polls a vehicle adapter over the Bluetooth socket read from BluetoothConnectionManager and shows
 * engine RPM and vehicle speed on a Compose screen. Once the screen is composed, a loop sends the
 * OBD-II requests 010C and 010D one after the other about once a second. sendCommand writes each
 * request, reads the reply up to the '>' prompt and logs both directions. parseRpm and parseSpeed
 * turn the cleaned reply into display text, or into an unavailable message when the reply is
 * malformed. The rpm, speed and debugLog states drive the two cards and a console that lists the
 * log newest first.
 */
package com.brarafen.aptoolspro.ui.screens

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun LiveDataScreen(onBack: () -> Unit) {
    // The socket is read at composition; when it is null, every write is skipped, the read loop
    // breaks at once, the reply is empty and both parsers return their unavailable text.
    val socket = BluetoothConnectionManager.socket
    // Both values show this waiting text until the first poll returns.
    var rpm by remember { mutableStateOf("Esperando...") }
    var speed by remember { mutableStateOf("Esperando...") }
    var debugLog by remember { mutableStateOf(listOf<String>()) }

    // A new list is built on each call, and assigning that new reference to the state is what
    // makes the console recompose.
    fun log(message: String) {
        debugLog = debugLog + message
    }

    // Failures come back as a string instead of being thrown, so one bad exchange does not end the
    // polling loop.
    suspend fun sendCommand(command: String): String {
        try {
            log(">> $command")
            val output = socket?.outputStream
            val input = socket?.inputStream
            // The blocking write and reads run on the IO dispatcher, off the main thread.
            val reply = withContext(Dispatchers.IO) {
                output?.write("$command\r".toByteArray())
                output?.flush()
                delay(150)
                // Read the adapter's reply up to its '>' prompt
                val buffer = StringBuilder()
                val tempBytes = ByteArray(1)
                while (true) {
                    // A null stream ends the loop through the elvis break, and -1 marks the end of
                    // the stream; either way, whatever was read so far is returned.
                    val bytesRead = input?.read(tempBytes) ?: break
                    if (bytesRead == -1) break
                    val char = tempBytes[0].toInt().toChar()
                    if (char == '>') break
                    buffer.append(char)
                }
                buffer
            }
            // Only carriage returns, line feeds and outer whitespace are removed, so "41 0C 1A
            // F8\r\r" becomes "41 0C 1A F8"; the inner spaces are left for the parsers to strip.
            val cleaned = reply.toString().replace("\r", "").replace("\n", "").trim()
            log("<< $cleaned")
            return cleaned
        } catch (e: Exception) {
            // An error text such as "Error: ..." loses its spaces in the parser and chunks into
            // "Er", "ro", "r:", so reading index 2 as hex throws and the card shows the
            // unavailable text.
            val error = "Error: ${e.localizedMessage}"
            log("<< $error")
            return error
        }
    }

    // Keyed on Unit, the loop starts once when the screen enters composition and is cancelled when
    // it leaves, which ends the while through isActive or the delay.
    LaunchedEffect(Unit) {
        while (isActive) {
            // The requests run in sequence on the same streams, so each reply is fully read before
            // the next request is written.
            rpm = parseRpm(sendCommand("010C"))
            speed = parseSpeed(sendCommand("010D"))
            delay(1000)
        }
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Datos en Vivo") },
                navigationIcon = {
                    IconButton(onClick = onBack) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Volver")
                    }
                }
            )
        }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(12.dp)
                .verticalScroll(rememberScrollState()),
        verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        text = "RPM del motor:",
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        text = rpm,
                        style = MaterialTheme.typography.headlineSmall
                    )
                }
            }

            Card(modifier = Modifier.fillMaxWidth()) {
                Column(modifier = Modifier.padding(16.dp)) {
                    Text(
                        text = "Velocidad del vehículo:",
                        style = MaterialTheme.typography.titleMedium
                    )
                    Text(
                        text = speed,
                        style = MaterialTheme.typography.headlineSmall
                    )
                }
            }

            Spacer(modifier = Modifier.height(12.dp))

            Text(text = "Consola de datos:", fontSize = 14.sp)
            // The box is capped at 400 dp, so a long log scrolls inside the console instead of
            // stretching the outer column.
            Box(
                modifier = Modifier
                    .fillMaxWidth()
                    .heightIn(min = 150.dp, max = 400.dp)
                    .background(Color.Black)
                    .padding(8.dp)
            ) {
                Column(modifier = Modifier.verticalScroll(rememberScrollState())) {
                    // Reversing puts the newest exchange at the top of the console.
                    debugLog.reversed().forEach {
                        Text(
                            text = it,
                            color = Color.Green,
                            fontSize = 12.sp,
                            fontFamily = FontFamily.Monospace
                        )
                    }
                }
            }
        }
    }
}

// Engine RPM from a PID 0C reply: (A * 256 + B) / 4
fun parseRpm(hex: String): String {
    val values = hex.replace(" ", "").chunked(2)
    return try {
        // The reply's bytes are read with or without spaces between them. The first two echo the
        // mode and PID, so A and B sit at indexes 2 and 3. For example, "41 0C 1A F8" or "410C1AF8"
        // gives (26 * 256 + 248) / 4 = 1726 RPM. A short reply, an error string or a non-hex
        // pair throws and falls back to the unavailable text.
        val a = values[2].toInt(16)
        val b = values[3].toInt(16)
        // Integer division truncates, so B = F9 gives (26 * 256 + 249) / 4 = 6905 / 4 = 1726 RPM.
        val rpmValue = (a * 256 + b) / 4
        "$rpmValue RPM"
    } catch (e: Exception) {
        "RPM no disponible"
    }
}

// Vehicle speed from a PID 0D reply: A in km/h
fun parseSpeed(hex: String): String {
    val values = hex.replace(" ", "").chunked(2)
    return try {
        // Speed is the single byte A, so "41 0D 3C" or "410D3C" gives 60 km/h.
        val kmh = values[2].toInt(16)
        "$kmh km/h"
    } catch (e: Exception) {
        "Velocidad no disponible"
    }
}
