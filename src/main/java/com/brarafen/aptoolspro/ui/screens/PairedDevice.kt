package com.brarafen.aptoolspro.ui.screens

/**
 * A bonded Bluetooth device as BluetoothSettingsViewModel lists it; type is BluetoothDevice.getType().
 */
data class PairedDevice(
    val name: String,
    val address: String,
    val type: Int
)
