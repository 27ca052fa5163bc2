/*
 * Opens an RFCOMM socket to the device in deviceRef on the IO dispatcher and reports the result
 * through Compose state. On success the state becomes Connected; any exception, including a
 * missing permission or no selected device, becomes Error with a message.
 */
package com.brarafen.aptoolspro.ui.screens

import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.content.Context
import android.os.Build
import androidx.compose.runtime.MutableState
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun connectAndUpdateState(
    adapter: BluetoothAdapter?,
    context: Context,
    deviceRef: MutableState<BluetoothDevice?>,
    connectionStateRef: MutableState<ConnectionState>,
    errorMsgRef: MutableState<String>
) {
    try {
        withContext(Dispatchers.IO) {
            // A SecurityException here is ignored, so the explicit permission check below decides
            // whether to fail.
            try { adapter?.cancelDiscovery() } catch (_: SecurityException) {}
            // Si no hay permiso, salta inmediatamente al catch principal
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !hasConnectPermission(context)) {
                throw SecurityException("Sin permiso BLUETOOTH_CONNECT")
            }
            // If no device is selected, this throws a NullPointerException, which the outer catch
            // turns into Error.
            val socket = deviceRef.value!!.createRfcommSocketToServiceRecord(SPP_UUID)
            // A socket that fails to connect is closed; a connected one replaces (and closes) the
            // link kept before it.
            runCatching { socket.connect() }.onFailure { socket.close() }.getOrThrow()
            BluetoothConnectionManager.socket?.close()
            BluetoothConnectionManager.socket = socket
        }
        // This runs only after the IO block returns without throwing.
        connectionStateRef.value = ConnectionState.Connected
    } catch (e: Exception) {
        // An exception with no message, such as a bare NullPointerException, falls back to the
        // fixed text.
        errorMsgRef.value = e.localizedMessage ?: "Error de conexión"
        connectionStateRef.value = ConnectionState.Error
    }
}
