/*
 * Shows a settings screen with one card that opens the Bluetooth device screen, but only once the
 * connect permission is held and the adapter is on. A click sets pendingNavigate and then does one
 * of three things: it requests the permission, asks the user to turn the adapter on, or navigates
 * at once. Both launcher callbacks re-read the adapter state and finish the navigation while
 * pendingNavigate is still set. This lets the chain of permission, then enable, then navigate span
 * two system dialogs.
 */
package com.brarafen.aptoolspro.ui.screens

import android.Manifest
import android.annotation.SuppressLint
import android.bluetooth.BluetoothAdapter
import android.bluetooth.BluetoothManager
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.activity.compose.rememberLauncherForActivityResult
import androidx.activity.result.contract.ActivityResultContracts
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.Card
import androidx.compose.material3.ExperimentalMaterial3Api
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.material3.TopAppBar
import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.unit.dp
import androidx.core.app.ActivityCompat
import androidx.compose.foundation.layout.Column

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun SettingsMenuScreen(
    onBack: () -> Unit,
    onNavigateToBluetooth: () -> Unit
) {
    val context = LocalContext.current
    // The service is looked up once and kept across recompositions. Its adapter may be null on
    // devices without Bluetooth, and isBtEnabled turns a null adapter into false.
    val bluetoothManager = remember { context.getSystemService(Context.BLUETOOTH_SERVICE) as BluetoothManager }
    val bluetoothAdapter: BluetoothAdapter? = remember { bluetoothManager.adapter }

    // These flags are saveable, so they survive recreation while a system dialog is open.
    // pendingNavigate records that the user clicked, so a callback that arrives later knows to
    // navigate.
    var permissionGranted by rememberSaveable { mutableStateOf(false) }
    var bluetoothEnabled by rememberSaveable { mutableStateOf(false) }
    var pendingNavigate by rememberSaveable { mutableStateOf(false) }

    val enableBtLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.StartActivityForResult()
    ) { _ ->
        bluetoothEnabled = isBtEnabled(bluetoothAdapter, context)
        // Navigation happens only for a click that is still pending. The flag is cleared first so
        // that a later callback cannot navigate a second time.
        if (permissionGranted && bluetoothEnabled && pendingNavigate) {
            pendingNavigate = false
            onNavigateToBluetooth()
        }
    }

    val permissionLauncher = rememberLauncherForActivityResult(
        contract = ActivityResultContracts.RequestPermission()
    ) { granted ->
        permissionGranted = granted || Build.VERSION.SDK_INT < Build.VERSION_CODES.S
        bluetoothEnabled = isBtEnabled(bluetoothAdapter, context)
        // If the permission was granted and the adapter is off, the enable request is chained here.
        // Navigation then waits for the enableBtLauncher callback, which checks pendingNavigate.
        if (permissionGranted && !bluetoothEnabled) {
            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
            enableBtLauncher.launch(intent)
        } else if (permissionGranted && pendingNavigate) {
            pendingNavigate = false
            onNavigateToBluetooth()
        }
    }

    // Runs once when the screen enters composition to seed both flags. After that, the flags
    // change only through clicks and launcher callbacks.
    LaunchedEffect(Unit) {
        permissionGranted = hasConnectPermission(context)
        bluetoothEnabled = isBtEnabled(bluetoothAdapter, context)
    }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Ayarlar") },
                navigationIcon = {
                    IconButton(onClick = onBack) { Icon(Icons.Filled.ArrowBack, contentDescription = "Geri") }
                }
            )
        }
    ) { innerPadding ->
        Column(
            modifier = Modifier
                .padding(innerPadding)
                .fillMaxSize()
                .padding(16.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp)
        ) {
            Card(
                modifier = Modifier
                    .fillMaxWidth()
                    .clickable {
                        // Set before any branch so that whichever callback ends the chain can see
                        // the request.
                        pendingNavigate = true
                        if (!hasConnectPermission(context)) {
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                                permissionLauncher.launch(Manifest.permission.BLUETOOTH_CONNECT)
                            }
                            // Stops here and leaves the permission callback to continue the flow,
                            // either by chaining the enable request or by navigating.
                            return@clickable
                        }
                        // Reaching this line means hasConnectPermission returned true, so the flag
                        // is set directly without a launcher round trip.
                        permissionGranted = true
                        bluetoothEnabled = isBtEnabled(bluetoothAdapter, context)
                        if (!bluetoothEnabled) {
                            val intent = Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE)
                            enableBtLauncher.launch(intent)
                        } else {
                            pendingNavigate = false
                            onNavigateToBluetooth()
                        }
                    },
                shape = RoundedCornerShape(16.dp),
                colors = CardDefaults.cardColors(containerColor = MaterialTheme.colorScheme.surfaceVariant)
            ) { Text("Bluetooth Cihazları", modifier = Modifier.padding(16.dp)) }
        }
    }
}

@SuppressLint("MissingPermission")
private fun isBtEnabled(adapter: BluetoothAdapter?, context: Context): Boolean =
    try {
        // On S and later, isEnabled is only read when hasConnectPermission passes. A null adapter
        // gives false through the comparison: null == true is false.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !hasConnectPermission(context)) false else adapter?.isEnabled == true
    } catch (_: SecurityException) {
        // A SecurityException from reading the adapter state is reported as a disabled adapter
        // rather than being thrown into the click handler or a callback.
        false
    }
