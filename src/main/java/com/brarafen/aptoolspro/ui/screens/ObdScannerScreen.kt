/*
 * Drives an OBD adapter over the shared Bluetooth socket from a Compose screen. The detection
 * button resets the adapter and tries protocols until one answers 0100, and only after that are
 * the command buttons shown. Each button starts an IO coroutine that takes adapterLock, writes the
 * command with a carriage return, reads up to the '>' prompt and passes the text to a parser whose
 * result replaces the result text. Every exchange is appended to debugLog, and the console shows
 * it newest first.
 */
package com.brarafen.aptoolspro.ui.screens

import android.bluetooth.BluetoothSocket
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Divider
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.io.InputStream
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun ObdScannerScreen(
    onBack: () -> Unit,
    onNavigateToLiveData: () -> Unit
) {
    // Read on each recomposition and may be null. With no socket, the safe calls skip every write
    // and readUntilPrompt returns an empty string, so detection finds no protocol.
    val socket = BluetoothConnectionManager.socket
    val scope = rememberCoroutineScope()
    var output by remember { mutableStateOf("Esperando comandos...") }
    // Cleared by detectProtocol and filled only by the "03" branch of sendCommand.
    val dtcList = remember { mutableStateOf<List<String>>(emptyList()) } // no se muestra en pantalla
    // Gates the command buttons below. Each detection run sets it back to false first and sets it
    // to true only when a protocol answers.
    var isProtocolDetected by remember { mutableStateOf(false) }
    var detectedProtocol by remember { mutableStateOf("") }
    val debugLog = remember { mutableStateOf(listOf<String>()) }
    var showConsole by remember { mutableStateOf(false) }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Herramienta OBD") },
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
            // The trailing lambda receives the adapter's ATDP reply once a protocol answers.
            Button(onClick = {
                detectProtocol(scope, { output = it }, { isProtocolDetected = it }, { dtcList.value = it }, debugLog, socket) { detectedProtocol = it }
            }, modifier = Modifier.fillMaxWidth()) {
                Text("Detectar Protocolo")
            }

            Text("Resultado:", style = MaterialTheme.typography.titleSmall)
            Text(output, style = MaterialTheme.typography.bodyMedium)

            if (isProtocolDetected) {
                Divider(modifier = Modifier.padding(vertical = 8.dp))

                // isProtocolDetected is already true whenever these buttons exist. "04" has no
                // parser, so its raw reply is shown as it arrives.
                Button(onClick = { sendCommand(scope, isProtocolDetected, { output = it }, socket, debugLog, dtcList, "03") }, modifier = Modifier.fillMaxWidth()) {
                    Text("Leer Códigos DTC")
                }
                Button(onClick = { sendCommand(scope, isProtocolDetected, { output = it }, socket, debugLog, dtcList, "04") }, modifier = Modifier.fillMaxWidth()) {
                    Text("Borrar Códigos DTC")
                }
                Button(onClick = { sendCommand(scope, isProtocolDetected, { output = it }, socket, debugLog, dtcList, "0902") }, modifier = Modifier.fillMaxWidth()) {
                    Text("Leer VIN")
                }
                Button(onClick = { sendCommand(scope, isProtocolDetected, { output = it }, socket, debugLog, dtcList, "010C") }, modifier = Modifier.fillMaxWidth()) {
                    Text("Leer RPM")
                }
                Button(onClick = { sendCommand(scope, isProtocolDetected, { output = it }, socket, debugLog, dtcList, "010D") }, modifier = Modifier.fillMaxWidth()) {
                    Text("Leer Velocidad")
                }

                Button(onClick = onNavigateToLiveData, modifier = Modifier.fillMaxWidth()) {
                    Text("Leer Datos OBD")
                }
            }

            Divider(modifier = Modifier.padding(vertical = 8.dp))

            Button(onClick = { showConsole = !showConsole },
                modifier = Modifier.fillMaxWidth()) {
                Text(if (showConsole) "Ocultar Consola de Comunicación" else "Mostrar Consola de Comunicación")
            }

            if (showConsole) {
                Button(onClick = { debugLog.value = emptyList() }, modifier = Modifier.fillMaxWidth()) {
                    Text("Limpiar consola")
                }
                Text("Consola de comunicación:", fontSize = 14.sp)
                Box(
                    modifier = Modifier
                        .fillMaxWidth()
                        .heightIn(150.dp, 400.dp)
                        .background(Color.Black)
                        .padding(8.dp)
                ) {
                    Column(modifier = Modifier.verticalScroll(rememberScrollState()), verticalArrangement = Arrangement.Top) {
                        // Reversed so the newest exchange sits at the top of the black box.
                        debugLog.value.reversed().forEach {
                            Text(it, color = Color.Green, fontSize = 12.sp, fontFamily = FontFamily.Monospace)
                        }
                    }
                }
            }
        }
    }
}

// ---------------- FUNCIONES -----------------
// Detection and each command hold the adapter until their replies are read, one at a time.
private val adapterLock = Mutex()

/**
 * Blocks one byte at a time until '>' or end of stream, so a reply without a prompt keeps the
 * caller, and adapterLock, waiting. CR and LF are removed, which joins multi-line replies with
 * nothing between them; for example "41 00 BE 3F\r\r>" becomes "41 00 BE 3F".
 */
private fun readUntilPrompt(stream: InputStream?): String {
    val output = StringBuilder()
    val buffer = ByteArray(1)
    while (stream != null && stream.read(buffer) != -1) {
        val char = buffer[0].toInt().toChar()
        if (char == '>') break
        output.append(char)
    }
    return output.toString().replace("\r", "").replace("\n", "").trim()
}

/**
 * Assigns a new list rather than mutating, so Compose sees the state change and redraws the
 * console.
 */
private fun log(debugLog: MutableState<List<String>>, message: String) {
    debugLog.value = debugLog.value + message
}

/**
 * Logs, writes, then sleeps the IO thread 150 ms before reading. Any exception becomes an "Error:
 * ..." string returned as if it were the reply, so detection's regex simply fails on it.
 */
private fun sendCommandRaw(
    socket: BluetoothSocket?,
    debugLog: MutableState<List<String>>,
    command: String
): String {
    return try {
        log(debugLog, ">> $command")
        val out = socket?.outputStream
        val input = socket?.inputStream
        out?.write("$command\r".toByteArray())
        out?.flush()
        Thread.sleep(150)
        val result = readUntilPrompt(input)
        log(debugLog, "<< $result")
        result
    } catch (e: Exception) {
        val error = "Error: ${e.localizedMessage}"
        log(debugLog, "<< $error")
        error
    }
}

/**
 * Must run before sendCommand can do anything, because the screen only offers commands once
 * updateDetected(true) has been called. The whole run holds adapterLock, so a command cannot
 * interleave with the probing.
 */
private fun detectProtocol(
    scope: CoroutineScope,
    updateOutput: (String) -> Unit,
    updateDetected: (Boolean) -> Unit,
    updateDtc: (List<String>) -> Unit,
    debugLog: MutableState<List<String>>,
    socket: BluetoothSocket?,
    updateProtocolLabel: (String) -> Unit
) {
    scope.launch(Dispatchers.IO) { adapterLock.withLock {
        updateOutput("Detectando protocolo...")
        updateDetected(false)
        updateDtc(emptyList())

        // Replaces the log rather than appending, so each detection starts a fresh console.
        debugLog.value = listOf("INICIANDO DETECCIÓN DE PROTOCOLO...")

        // Resets the adapter and turns off echo, linefeeds and spaces, so replies come back
        // compact, such as "4100BE3FA813".
        sendCommandRaw(socket, debugLog, "ATZ")
        sendCommandRaw(socket, debugLog, "ATE0")
        sendCommandRaw(socket, debugLog, "ATL0")
        sendCommandRaw(socket, debugLog, "ATS0")

        // "0" (automatic) is tried first, then the fixed protocols 1 to A in order. Each candidate
        // gets ATSP and then a 0100 probe.
        val protocolsToTest = listOf("0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "A")
        for (proto in protocolsToTest) {
            log(debugLog, "Probando ATSP$proto")
            sendCommandRaw(socket, debugLog, "ATSP$proto")
            val test = sendCommandRaw(socket, debugLog, "0100")

            // Succeeds when "41" followed by "00", with or without a space, appears anywhere, so a
            // leading "SEARCHING..." still matches.
            if (Regex(".*41\\s?00.*", RegexOption.IGNORE_CASE).containsMatchIn(test)) {
                val protocolInfo = sendCommandRaw(socket, debugLog, "ATDP")
                updateProtocolLabel(protocolInfo)
                updateDetected(true)
                updateOutput("✅ Protocolo detectado: $protocolInfo")
                log(debugLog, "✅ Protocolo detectado con ATSP$proto: $protocolInfo")
                // Leaves both the loop and withLock, which releases the lock. Later protocols are
                // not tried.
                return@launch
            } else {
                log(debugLog, "❌ No válido: respuesta '$test'")
            }
        }

        // Reached only after all eleven probes fail. isProtocolDetected stays false, so the
        // command buttons remain hidden.
        updateOutput("❌ No se pudo detectar el protocolo.")
        log(debugLog, "Finalizado: ningún protocolo respondió con éxito.")
    } }
}


/**
 * Unlike sendCommandRaw, this logs only after the reply is read, and it waits with a suspending
 * 200 ms delay instead of sleeping the thread. Errors are both shown and logged.
 */
private fun sendCommand(
    scope: CoroutineScope,
    isDetected: Boolean,
    updateOutput: (String) -> Unit,
    socket: BluetoothSocket?,
    debugLog: MutableState<List<String>>,
    dtcList: MutableState<List<String>>,
    cmd: String
) {
    if (!isDetected) {
        updateOutput("Primero detecta el protocolo.")
        return
    }

    scope.launch(Dispatchers.IO) { adapterLock.withLock {
        try {
            val out = socket?.outputStream
            val input = socket?.inputStream
            out?.write("$cmd\r".toByteArray())
            out?.flush()
            delay(200)
            val raw = readUntilPrompt(input)
            log(debugLog, ">> $cmd")
            log(debugLog, "<< $raw")

            // The case is normalised, so "010c" would still reach the RPM parser.
            when (cmd.uppercase()) {
                "03" -> {
                    val list = parseDtc(raw)
                    dtcList.value = list
                    updateOutput(if (list.isEmpty()) "Sin códigos DTC" else "Códigos detectados: $list")
                }
                "010C" -> updateOutput(parseRpmObd(raw))
                "010D" -> updateOutput(parseSpeedObd(raw))
                "0902" -> updateOutput(parseVin(raw))
                else -> updateOutput(raw)
            }

        } catch (e: Exception) {
            val error = "Error: ${e.localizedMessage}"
            updateOutput(error)
            log(debugLog, "<< $error")
        }
    } }
}

fun parseDtc(hex: String): List<String> {
    // Non-hex pairs are dropped before pairing, so any text in the reply shifts the bytes that
    // follow. A multi-frame CAN reply starts with a byte count and numbers its frames "0:", "1:"...;
    // both are dropped.
    val frames = hex.replace(" ", "").let { if (':' in it) it.substring(3).replace(Regex("[0-9A-Fa-f]:"), "") else it }
    // Worked CAN example: "43 01 01 33" becomes "43010133", giving four bytes that are not a
    // multiple of seven. Dropping two leaves 01 33, which decodes as P0133.
    val reply = frames.chunked(2).mapNotNull { it.toIntOrNull(16) }
    // ISO 9141-2, KWP and J1850 answer in lines of seven bytes, each led by the response byte; CAN
    // answers with one response byte and a count byte. Only the code bytes are kept.
    val bytes = if (reply.size % 7 == 0) reply.filterIndexed { i, _ -> i % 7 != 0 } else reply.drop(2)
    val codes = mutableListOf<String>()

    // A reply with fewer than two code bytes, including an empty one, yields no codes.
    if (bytes.size < 2) return emptyList()

    // Codes are read in pairs, and an odd trailing byte is ignored.
    for (i in 0 until bytes.size step 2) {
        if (i + 1 >= bytes.size) break
        val b1 = bytes[i]
        val b2 = bytes[i + 1]

        // 0000 pairs are padding in fixed-length lines and are skipped.
        if (b1 == 0 && b2 == 0) continue

        val type = when ((b1 shr 6) and 0x03) {
            0 -> "P"
            1 -> "C"
            2 -> "B"
            3 -> "U"
            else -> "P?"
        }

        // The top two bits of the first byte pick the letter P, C, B or U; the low six bits and the
        // second byte follow as four digits. For example, "4301330000" gives "P0133".
        val codeNum = "%02X%02X".format(b1 and 0x3F, b2)
        codes.add(type + codeNum)
    }
    return codes
}

/**
 * Only the first two characters are checked. C, B and U codes, and P codes beyond P3, all fall
 * through to light gray.
 */
fun getColorForDtc(code: String): Color = when {
    code.startsWith("P0") -> Color(0xFFFFF176) // Amarillo
    code.startsWith("P1") -> Color(0xFFFF8A65) // Naranja
    code.startsWith("P2") -> Color(0xFF81D4FA) // Azul claro
    code.startsWith("P3") -> Color(0xFFCFD8DC) // Gris azulado
    else -> Color.LightGray
}

/**
 * The first two pairs (41 0C) are skipped, and then A and B give (256A+B)/4 with integer division.
 * For example, "410C1AF8" gives (26·256+248)/4 = 1726 RPM. A non-hex pair throws and is reported
 * as unavailable.
 */
fun parseRpmObd(hex: String): String {
    val bytes = hex.replace(" ", "").chunked(2)
    return try {
        if (bytes.size < 4) return "RPM no disponible"
        val A = bytes[2].toInt(16)
        val B = bytes[3].toInt(16)
        val rpm = (A * 256 + B) / 4
        "$rpm RPM"
    } catch (e: Exception) {
        "RPM no disponible"
    }
}

/**
 * The third pair is read as km/h, so "410D3C" gives 60 km/h. Fewer than three pairs, or a non-hex
 * pair, gives the unavailable text.
 */
fun parseSpeedObd(hex: String): String {
    val bytes = hex.replace(" ", "").chunked(2)
    return try {
        if (bytes.size < 3) return "Velocidad no disponible"
        val speed = bytes[2].toInt(16)
        "$speed km/h"
    } catch (e: Exception) {
        "Velocidad no disponible"
    }
}

/**
 * The CAN byte count and anything else before "490201" are dropped by the substring. Frame numbers
 * are removed earlier, so the frames join into one hex run.
 */
fun parseVin(raw: String): String {
    // Limpiamos espacios, dos puntos y palabras clave
    val hex = raw.replace("SEARCHING...", "", ignoreCase = true)
        .replace(" ", "")
        .replace(Regex("[0-9A-Fa-f]:"), "") // multi-frame CAN numbers its frames "0:", "1:"...
        .replace("\r", "")
        .replace("\n", "")

    // Buscamos la secuencia base de VIN
    val start = hex.indexOf("490201")
    // Without the "490201" marker, no VIN is returned.
    if (start == -1) return "VIN no disponible"

    // Posibles VINs empiezan justo después de "490201"
    // ISO 9141-2/KWP cars split it over five "4902NN" messages, the first led by three 00 bytes.
    val vinData = hex.substring(start + 6).replace(Regex("4902\\d\\d"), "").trimStart('0')

    // Tomamos suficientes caracteres como para formar hasta 17 ASCII
    val vinHexEstimado = vinData.take(34) // máximo 2 caracteres por byte → ~17

    // Convertimos los hex en ASCII descartando los pares no válidos
    return vinHexEstimado.chunked(2)
        .mapNotNull { it.toIntOrNull(16)?.toChar() }
        .joinToString("")
}
