/*
 * Shows a Bluetooth screen that asks for the connect permission on API 31+, offers to turn the
 * adapter on, lists bonded devices and starts an SPP connection when one is tapped. Screen state
 * lives in Compose variables fed from several sources: a one-time init effect, a one-second
 * adapter poll, a five-second bonded-list reload, an ACTION_STATE_CHANGED receiver and two
 * activity-result launchers. Tapping a card sets targetDevice and moves connectionState to
 * Connecting, which mounts the connecting effect. A separate effect on connectionState shows a
 * snackbar for Connected or Error and resets to Idle. The helpers at the end return false or an
 * empty list instead of throwing when the permission is missing.
 */
package com.brarafen.aptoolspro.ui.screens

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.runtime.Composable
import androidx.compose.runtime.DisposableEffect
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import kotlinx.coroutines.delay
import java.util.UUID

// UUID estándar del perfil serie (SPP)
internal val SPP_UUID: UUID = UUID.fromString("00001101-0000-1000-8000-00805F9B34FB")

/**
 * MissingPermission lint is suppressed here for direct device reads such as dev.name, which are
 * only reached in the branch where permOk is true.
 */
@SuppressLint("MissingPermission")
@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun BluetoothSettingsScreen(onBack: () -> Unit) {
    val context = LocalContext.current

    // Servicios BT
    val bm = remember { context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager }
    // The adapter can be null on hardware without Bluetooth; both helpers take it as nullable and
    // then report off or an empty list.
    val adapter = remember { bm.adapter }

    // Estados de UI
    var permOk by rememberSaveable { mutableStateOf(false) }
    var btOn by rememberSaveable { mutableStateOf(false) }
    var paired by remember { mutableStateOf<List<BluetoothDevice>>(emptyList()) }
    // The holder object is kept as a value and also delegated by name, so the same MutableState
    // can be handed to connectAndUpdateState while this function reads and writes it as a plain
    // variable.
    val connectionStateRef = remember { mutableStateOf(ConnectionState.Idle) }
    var connectionState by connectionStateRef
    var targetDevice by remember { mutableStateOf<BluetoothDevice?>(null) }
    val lastErrorRef = remember { mutableStateOf("") }
    var lastError by lastErrorRef

    val snackbarHostState = remember { SnackbarHostState() }

    // Launchers (activity result API)
    val requestEnableLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) {
        // The result code is ignored and the adapter is re-read instead, so cancelling the enable
        // dialog just leaves btOn false.
        btOn = isBtEnabled(adapter, context)
        paired = loadBondedDevices(adapter, context)
    }

    // Below API 31 granted is forced true, since BLUETOOTH_CONNECT is only a runtime permission
    // from API 31.
    val requestPermissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        permOk = granted || Build.VERSION.SDK_INT < Build.VERSION_CODES.S
        btOn = isBtEnabled(adapter, context)
        paired = loadBondedDevices(adapter, context)
        if (permOk && !btOn) {
            // After the permission is granted, the user is immediately asked to turn Bluetooth on
            // if it is off.
            requestEnableLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
        }
    }

    // Inicialización (una vez)
    LaunchedEffect(Unit) {
        // On API 31+ without permission the request launches and the bonded list waits for its
        // callback; otherwise the list loads immediately. Below API 31 hasConnectPermission
        // returns true, so the else branch is taken.
        permOk = hasConnectPermission(context)
        btOn = isBtEnabled(adapter, context)
        if (!permOk && Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            requestPermissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT)
        } else {
            paired = loadBondedDevices(adapter, context)
        }
    }

    // Poll ligero para reflejar cambios manuales (si el usuario enciende/apaga BT desde la barra del sistema)
    LaunchedEffect(Unit) {
        // The loop ends only when the effect's coroutine is cancelled as the screen leaves
        // composition; writing an unchanged Boolean does not trigger recomposition.
        while (true) {
            btOn = isBtEnabled(adapter, context)
            delay(1_000)
        }
    }

    // Recarga periódica de emparejados cuando BT está ON y hay permiso
    LaunchedEffect(permOk, btOn) {
        // Keyed on permOk and btOn, so the effect restarts whenever either changes; if either is
        // false it returns at once and paired keeps its last value.
        if (!permOk || !btOn) return@LaunchedEffect
        while (true) {
            paired = loadBondedDevices(adapter, context)
            delay(5_000)
        }
    }

    // BroadcastReceiver: refresca emparejados cuando cambia el estado del adaptador
    DisposableEffect(Unit) {
        // The intent is used only as a trigger; both values are re-queried through the helpers,
        // which also apply the permission check.
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                if (intent.action == BluetoothAdapter.ACTION_STATE_CHANGED) {
                    btOn = isBtEnabled(adapter, context)
                    paired = loadBondedDevices(adapter, context)
                }
            }
        }
        // Registration and unregistration use the same context and receiver object, so the
        // receiver lives exactly as long as this effect.
        context.registerReceiver(receiver, IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED))
        onDispose { context.unregisterReceiver(receiver) }
    }

    // UI
    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Bluetooth") },
                navigationIcon = { IconButton(onClick = onBack) { Icon(Icons.Default.ArrowBack, null) } }
            )
        },
        snackbarHost = { SnackbarHost(hostState = snackbarHostState) }

    ) { inner ->
        Column(
            Modifier
                .fillMaxSize()
                .padding(inner)
                .verticalScroll(rememberScrollState())
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(16.dp)
        ) {
            // Estado BT
            Text("Estado de Bluetooth:", style = MaterialTheme.typography.titleMedium)
            // On API 31+ isBtEnabled returns false without BLUETOOTH_CONNECT, so while that
            // permission is missing the permission branch shows instead of this one.
            if (permOk && !btOn) {
                Text("❌ Desactivado")
                Button(onClick = {
                    requestEnableLauncher.launch(Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE))
                }) { Text("Encender Bluetooth") }
            } else if (!permOk) {
                Text("❗ Se requiere permiso BLUETOOTH_CONNECT")
                // Below API 31 there is no runtime request to launch, so only the message is
                // shown.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                    Button(onClick = {
                        requestPermissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT)
                    }) { Text("Conceder permiso") }
                }
            } else {
                // Dispositivos emparejados
                Text("Toca un dispositivo emparejado para conectarlo (SPP).", modifier = Modifier.fillMaxWidth(), textAlign = TextAlign.Center, style = MaterialTheme.typography.bodySmall)
                Text("Dispositivos emparejados:", style = MaterialTheme.typography.titleMedium)
                // This is also what shows when the adapter is null, because loadBondedDevices then
                // returns an empty list.
                if (paired.isEmpty()) {
                    Text("No hay dispositivos emparejados")
                } else {
                    paired.forEach { dev ->
                        Card(
                            modifier = Modifier
                                .fillMaxWidth()
                                .clickable(enabled = connectionState == ConnectionState.Idle) {
                                    // Cards accept taps only while Idle, so further taps during
                                    // Connecting are ignored; these two writes are what mount the
                                    // connection effect below.
                                    targetDevice = dev
                                    connectionState = ConnectionState.Connecting
                                }
                        ) {
                            Column(Modifier.padding(12.dp)) {
                                Text(dev.name ?: "Dispositivo sin nombre", style = MaterialTheme.typography.titleSmall)
                                Text(dev.address, style = MaterialTheme.typography.bodySmall)
                                // Only the tapped card shows the progress text, since targetDevice
                                // is compared with each listed device.
                                if (connectionState == ConnectionState.Connecting && targetDevice == dev) {
                                    Text("Conectando…")
                                }
                            }
                        }
                    }
                }
            }
        }

        // Efecto: lanzar conexión cuando targetDevice cambia y estamos en Connecting
        if (connectionState == ConnectionState.Connecting && targetDevice != null) {
            // The effect is removed once connectionState leaves Connecting and is started afresh
            // on the next tap, even when the same device is tapped again.
            LaunchedEffect(targetDevice) {
                val device = targetDevice ?: return@LaunchedEffect
                // The adapter is checked again because it may have been turned off since the tap;
                // lastError is set before Error so the feedback effect can read it.
                if (!isBtEnabled(adapter, context)) {
                    lastError = "Bluetooth no disponible"
                    connectionState = ConnectionState.Error
                    return@LaunchedEffect
                }
                // connect() blocks, so connectAndUpdateState runs it on the IO dispatcher. The
                // connected socket stays open in BluetoothConnectionManager for the OBD tools.
                connectAndUpdateState(adapter, context, mutableStateOf(device), connectionStateRef, lastErrorRef)
            }
        }

        // Feedback de conexión
        LaunchedEffect(connectionState) {
            // showSnackbar suspends until the message is dismissed or times out, so the reset to
            // Idle, which re-enables the cards, waits for it.
            when (connectionState) {
                ConnectionState.Connected -> {
                    snackbarHostState.showSnackbar("Conexión SPP establecida")
                    connectionState = ConnectionState.Idle
                }
                ConnectionState.Error -> {
                    // Example: tapping a device with the adapter off sets lastError to "Bluetooth
                    // no disponible" and this branch shows it in the message.
                    snackbarHostState.showSnackbar("Error al conectar: $lastError")
                    connectionState = ConnectionState.Idle
                }
                else -> Unit
            }
        }
    }
}

/* ----------------------- Helpers de permisos y listado emparejado ----------------------- */
internal fun hasConnectPermission(context: Context): Boolean =
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
        // Below API 31 this returns true without any check.
        ActivityCompat.checkSelfPermission(context, Manifest.permission.BLUETOOTH_CONNECT) == PackageManager.PERMISSION_GRANTED
    } else true

/**
 * Gives true only for a non-null, enabled adapter with the permission held on API 31+; a missing
 * permission, a null adapter or a SecurityException all give false.
 */
private fun isBtEnabled(adapter: BluetoothAdapter?, context: Context): Boolean {
    return try {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !hasConnectPermission(context)) return false
        adapter?.isEnabled == true
    } catch (_: SecurityException) { false }
}

/**
 * Suppression is needed because lint cannot see the guard on the next line.
 */
@SuppressLint("MissingPermission")
private fun loadBondedDevices(adapter: BluetoothAdapter?, context: Context): List<BluetoothDevice> {
    // The same permission guard as isBtEnabled; a null adapter or null bondedDevices both end as
    // an empty list through orEmpty, and toList copies the set into a new list.
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !hasConnectPermission(context)) return emptyList()
    return try { adapter?.bondedDevices?.toList().orEmpty() } catch (_: SecurityException) { emptyList() }
}
