// Stand-in for a Bluetooth compression tester: streams the cylinder pressures it measures as "P:<psi>" lines over the streams of Robolectric's shadow Bluetooth socket.
package com.brarafen.aptoolspro.stubs

import android.bluetooth.BluetoothSocket
import org.robolectric.Shadows.shadowOf
import java.io.Closeable
import java.io.IOException
import java.util.concurrent.CountDownLatch
import kotlin.concurrent.thread

/**
 * Sends one "P:<psi>" line per measured pressure (one per compression stroke), [intervalMs] apart,
 * then stays connected and silent until closed.
 */
class CompressionTester(private val pressuresPsi: List<Float>, private val intervalMs: Long = 50) : Closeable {
    private val done = CountDownLatch(1)
    private var feeder: java.io.OutputStream? = null

    fun attach(socket: BluetoothSocket): CompressionTester {
        val toApp = shadowOf(socket).inputStreamFeeder
        feeder = toApp
        thread(isDaemon = true, name = "compression-tester") {
            try {
                for (psi in pressuresPsi) {
                    toApp.write("P:%.1f\r\n".format(java.util.Locale.US, psi).toByteArray())
                    toApp.flush()
                    Thread.sleep(intervalMs)
                }
            } catch (_: IOException) {
            }
            // A piped stream fails its reader once the writing thread ends, so this thread lives
            // as long as the connection.
            done.await()
        }
        return this
    }

    /** The link drops: the sending thread ends without closing the stream, so the app's reads fail. */
    fun drop() = done.countDown()

    override fun close() {
        try { feeder?.close() } catch (_: IOException) {}
        done.countDown()
    }
}
