// Stand-in for an ELM327 OBD-II Bluetooth adapter plugged into a simulated car (ISO 9141-2), served over the streams of Robolectric's shadow Bluetooth socket.
package com.brarafen.aptoolspro.stubs

import android.bluetooth.BluetoothSocket
import org.robolectric.Shadows.shadowOf
import java.io.Closeable
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import kotlin.concurrent.thread

/**
 * The car behind the adapter: engine speed, road speed, stored trouble codes ("P0133") and VIN.
 * It answers OBD requests with the bytes of its replies, framed as ISO 9141-2 does (one message per
 * line, at most seven data bytes each).
 */
class SimulatedVehicle(rpm: Int, speedKmh: Int, storedCodes: List<String>, val vin: String) {
    @Volatile var rpm = rpm
    @Volatile var speedKmh = speedKmh
    val storedCodes: MutableList<String> = java.util.Collections.synchronizedList(storedCodes.toMutableList())

    /** Mode 01 PIDs this car answers besides 00. */
    private val pids = listOf(0x0C, 0x0D)

    fun answer(request: List<Int>): List<List<Int>>? = when (request) {
        // Bit 31 of the mask stands for PID 01, bit 0 for PID 20.
        listOf(0x01, 0x00) -> listOf(listOf(0x41, 0x00) + int32(pids.fold(0L) { m, p -> m or (1L shl (32 - p)) }))
        listOf(0x01, 0x0C) -> (rpm * 4).let { listOf(listOf(0x41, 0x0C, it shr 8 and 0xFF, it and 0xFF)) }
        listOf(0x01, 0x0D) -> listOf(listOf(0x41, 0x0D, speedKmh and 0xFF))
        // Up to three codes a message, the last padded with 00 00.
        listOf(0x03) -> storedCodes.toList().map(::dtcBytes).chunked(3).ifEmpty { listOf(emptyList()) }
            .map { codes -> listOf(0x43) + codes.flatten() + List(6 - 2 * codes.size) { 0 } }
        listOf(0x04) -> { storedCodes.clear(); listOf(listOf(0x44)) }
        // Five numbered messages of four bytes: three 00 bytes, then the 17 VIN characters.
        listOf(0x09, 0x02) -> (listOf(0, 0, 0) + vin.map { it.code }).chunked(4)
            .mapIndexed { i, part -> listOf(0x49, 0x02, i + 1) + part }
        else -> null
    }

    private fun int32(v: Long) = listOf(24, 16, 8, 0).map { (v shr it and 0xFF).toInt() }

    /** "P0133" -> 01 33: two bits for the letter, then the four digits. */
    private fun dtcBytes(code: String): List<Int> {
        val letter = "PCBU".indexOf(code[0])
        val digits = code.substring(1).toInt(16)
        return listOf(letter shl 6 or (digits shr 8), digits and 0xFF)
    }
}

/**
 * The adapter: reads commands ended by CR from what the app writes, answers each with its reply
 * lines and the '>' prompt. AT settings: E (echo), L (linefeeds), S (spaces), SP (protocol), DP,
 * Z (reset); any other hex string is an OBD request passed to the car.
 */
class Elm327(private val vehicle: SimulatedVehicle) : Closeable {
    private var echo = true
    private var linefeeds = false
    private var spaces = true
    private var protocol = '0'       // '0' = automatic search
    private var found = false        // the automatic search has found the car's protocol
    private val carProtocol = '3'
    @Volatile private var closed = false
    private var feeder: OutputStream? = null
    private var worker: Thread? = null

    /** Starts answering on the socket the app connected. */
    fun attach(socket: BluetoothSocket): Elm327 {
        val shadow = shadowOf(socket)
        val toApp = shadow.inputStreamFeeder.also { feeder = it }
        worker = thread(isDaemon = true, name = "elm327") { serve(shadow.outputStreamSink, toApp) }
        return this
    }

    private fun serve(fromApp: InputStream, toApp: OutputStream) {
        val command = StringBuilder()
        while (!closed) {
            val b = try { fromApp.read() } catch (e: IOException) {
                // A piped stream throws while the thread that last wrote is gone; wait for the next write.
                try { Thread.sleep(20) } catch (_: InterruptedException) {}
                continue
            }
            if (b == -1) return
            when (val c = b.toChar()) {
                '\r' -> {
                    val reply = reply(command.toString())
                    command.clear()
                    try { toApp.write(reply.toByteArray()); toApp.flush() } catch (e: IOException) { if (closed) return }
                }
                '\n', ' ' -> Unit
                else -> command.append(c)
            }
        }
    }

    private fun reply(command: String): String {
        val eol = if (linefeeds) "\r\n" else "\r"
        val lines = answer(command.uppercase())
        return (if (echo) command + eol else "") + lines.joinToString("") { it + eol } + eol + ">"
    }

    private fun answer(cmd: String): List<String> = when {
        cmd == "ATZ" -> { echo = true; linefeeds = false; spaces = true; found = false; listOf("", "ELM327 v2.1") }
        cmd.matches(Regex("AT[ELS][01]")) -> {
            val on = cmd[3] == '1'
            when (cmd[2]) { 'E' -> echo = on; 'L' -> linefeeds = on; 'S' -> spaces = on }
            listOf("OK")
        }
        cmd.matches(Regex("ATSP[0-9A-C]")) -> { protocol = cmd[4]; found = false; listOf("OK") }
        cmd == "ATDP" -> listOf(
            if (protocol != '0') protocolName(protocol)
            else if (found) "AUTO, " + protocolName(carProtocol) else "AUTO"
        )
        cmd.isNotEmpty() && cmd.length % 2 == 0 && cmd.all { it in "0123456789ABCDEF" } -> obd(cmd)
        else -> listOf("?")
    }

    private fun obd(cmd: String): List<String> {
        val searching = protocol == '0' && !found
        if (protocol != '0' && protocol != carProtocol) return listOf("UNABLE TO CONNECT")
        found = true
        val messages = vehicle.answer(cmd.chunked(2).map { it.toInt(16) })
            ?.map { m -> m.joinToString(if (spaces) " " else "") { "%02X".format(it) } }
            ?: listOf("NO DATA")
        return (if (searching) listOf("SEARCHING...") else emptyList()) + messages
    }

    private fun protocolName(p: Char) = when (p) {
        '1' -> "SAE J1850 PWM"
        '2' -> "SAE J1850 VPW"
        '3' -> "ISO 9141-2"
        '4' -> "ISO 14230-4 (KWP 5BAUD)"
        '5' -> "ISO 14230-4 (KWP FAST)"
        '6' -> "ISO 15765-4 (CAN 11/500)"
        '7' -> "ISO 15765-4 (CAN 29/500)"
        '8' -> "ISO 15765-4 (CAN 11/250)"
        '9' -> "ISO 15765-4 (CAN 29/250)"
        'A' -> "SAE J1939 (CAN 29/250)"
        else -> "USER CAN"
    }

    /** Ends the connection: the app's reads see the end of the stream. */
    override fun close() {
        closed = true
        try { feeder?.close() } catch (_: IOException) {}
        worker?.interrupt()
    }
}
