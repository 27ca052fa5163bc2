package com.brarafen.aptoolspro.ui.screens

import android.bluetooth.BluetoothSocket

/**
 * Singleton holding a shared [BluetoothSocket] instance.
 *
 * Reads and writes of [socket] are not synchronized.
 */
object BluetoothConnectionManager {
    /**
     * The shared Bluetooth socket for communication with the device.
     * Null when no connection is established.
     */
    var socket: BluetoothSocket? = null
}
