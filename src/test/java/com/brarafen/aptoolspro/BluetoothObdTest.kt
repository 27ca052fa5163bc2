package com.brarafen.aptoolspro

import android.Manifest
import android.app.Application
import android.bluetooth.BluetoothDevice
import android.bluetooth.BluetoothManager
import android.bluetooth.BluetoothSocket
import androidx.activity.compose.setContent
import androidx.compose.material3.MaterialTheme
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onAllNodesWithContentDescription
import androidx.compose.ui.test.onNodeWithContentDescription
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performScrollTo
import androidx.test.core.app.ApplicationProvider
import androidx.test.ext.junit.runners.AndroidJUnit4
import com.brarafen.aptoolspro.stubs.CompressionTester
import com.brarafen.aptoolspro.stubs.Elm327
import com.brarafen.aptoolspro.stubs.SimulatedVehicle
import com.brarafen.aptoolspro.ui.screens.BluetoothConnectionManager
import com.brarafen.aptoolspro.ui.screens.BluetoothSettingsScreen
import com.brarafen.aptoolspro.ui.screens.CompressionGraphScreen
import com.brarafen.aptoolspro.ui.screens.LiveDataScreen
import com.brarafen.aptoolspro.ui.screens.ObdScannerScreen
import com.brarafen.aptoolspro.ui.screens.SPP_UUID
import com.brarafen.aptoolspro.ui.screens.parseDtc
import com.brarafen.aptoolspro.ui.screens.parseVin
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Rule
import org.junit.Test
import org.junit.rules.RuleChain
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.io.Closeable

@RunWith(AndroidJUnit4::class)
class BluetoothObdTest {
    private val composeRule = createAndroidComposeRule<MainActivity>()

    @get:Rule
    val chain: RuleChain = RuleChain.outerRule(StubServerRule()).around(composeRule)

    private val devices = mutableListOf<Closeable>()
    private lateinit var adapterDevice: BluetoothDevice

    @Before
    fun bondedAdapterWithPermission() {
        val app = ApplicationProvider.getApplicationContext<Application>()
        shadowOf(app).grantPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        val adapter = app.getSystemService(BluetoothManager::class.java).adapter
        shadowOf(adapter).setEnabled(true)
        adapterDevice = adapter.getRemoteDevice("00:1D:A5:00:00:01")
        shadowOf(adapterDevice).setName("OBDII")
        shadowOf(adapterDevice).setBondState(BluetoothDevice.BOND_BONDED)
        shadowOf(adapter).setBondedDevices(setOf(adapterDevice))
    }

    @After
    fun disconnect() {
        devices.forEach { it.close() }
        BluetoothConnectionManager.socket = null
    }

    private fun car() = SimulatedVehicle(rpm = 850, speedKmh = 0, storedCodes = listOf("P0133", "U0101", "C1234", "B0001"), vin = "1HGCM82633A004352")

    /** A socket already connected to the bonded device, as the Bluetooth screen leaves it. */
    private fun connectedSocket(): BluetoothSocket =
        adapterDevice.createRfcommSocketToServiceRecord(SPP_UUID).apply { connect() }
            .also { BluetoothConnectionManager.socket = it }

    private fun tap(text: String) = composeRule.onNodeWithText(text).performScrollTo().performClick()

    @Test
    fun settingsListPairedDeviceAndConnectLeavesSocketForObdTools() {
        composeRule.passStartToHome()
        composeRule.onNodeWithContentDescription("Ajustes").performClick()
        composeRule.onNodeWithText("Bluetooth Cihazları").performClick()
        composeRule.waitForText("Dispositivos emparejados:")
        composeRule.onNodeWithText("00:1D:A5:00:00:01").assertExists()

        composeRule.onNodeWithText("OBDII").performClick()
        composeRule.waitForText("Conexión SPP establecida")
        val socket = BluetoothConnectionManager.socket!!
        assertTrue(socket.isConnected)
    }

    @Test
    fun scannerDetectsProtocolReadsAndClearsCodesAndReadsVinRpmAndSpeed() {
        val vehicle = car()
        devices += Elm327(vehicle).attach(connectedSocket())
        composeRule.activity.setContent { MaterialTheme { ObdScannerScreen(onBack = {}, onNavigateToLiveData = {}) } }

        tap("Detectar Protocolo")
        composeRule.waitForText("Protocolo detectado: AUTO, ISO 9141-2")

        tap("Leer Códigos DTC")
        // Four codes take two ISO 9141-2 lines, each led by 43.
        composeRule.waitForText("Códigos detectados: [P0133, U0101, C1234, B0001]")
        tap("Borrar Códigos DTC")
        composeRule.waitUntil(10_000) { vehicle.storedCodes.isEmpty() }
        tap("Leer Códigos DTC")
        composeRule.waitForText("Sin códigos DTC")

        tap("Leer VIN")
        composeRule.waitForText("1HGCM82633A004352")
        tap("Leer RPM")
        composeRule.waitForText("850 RPM")
        vehicle.speedKmh = 88
        tap("Leer Velocidad")
        composeRule.waitForText("88 km/h")

        tap("Mostrar Consola de Comunicación")
        composeRule.onNodeWithText(">> ATSP0").assertExists()
    }

    @Test
    fun canRepliesDecodeAcrossFrames() {
        // Mode 03 with its count byte, in one frame and over two numbered frames after the byte count.
        assertEquals(listOf("P0133", "C0101"), parseDtc("430201334101"))
        assertEquals(listOf("P0133", "C0101", "B0123", "U0101"), parseDtc("00A0:4304013341011:8123C101000000"))
        assertEquals("1D4GP00R55B123456", parseVin("0140:4902013144341:475030305235352:42313233343536"))
    }

    @Test
    fun bluetoothScreenWithoutPermissionAsksForIt() {
        shadowOf(ApplicationProvider.getApplicationContext<Application>()).denyPermissions(Manifest.permission.BLUETOOTH_CONNECT)
        composeRule.activity.setContent { MaterialTheme { BluetoothSettingsScreen(onBack = {}) } }
        composeRule.waitForText("Se requiere permiso BLUETOOTH_CONNECT")
        composeRule.onNodeWithText("Encender Bluetooth").assertDoesNotExist()
        tap("Conceder permiso")
        assertEquals(Manifest.permission.BLUETOOTH_CONNECT, shadowOf(composeRule.activity).lastRequestedPermission.requestedPermissions.single())
    }

    @Test
    fun scannerWithoutConnectionFindsNoProtocol() {
        composeRule.activity.setContent { MaterialTheme { ObdScannerScreen(onBack = {}, onNavigateToLiveData = {}) } }
        tap("Detectar Protocolo")
        composeRule.waitForText("No se pudo detectar el protocolo")
        composeRule.onNodeWithText("Leer VIN").assertDoesNotExist()
    }

    @Test
    fun liveDataOpenedFromScannerFollowsTheEngine() {
        val vehicle = car()
        devices += Elm327(vehicle).attach(connectedSocket())
        composeRule.activity.setContent {
            var liveData by remember { mutableStateOf(false) }
            MaterialTheme {
                if (liveData) LiveDataScreen(onBack = {})
                else ObdScannerScreen(onBack = {}, onNavigateToLiveData = { liveData = true })
            }
        }
        tap("Detectar Protocolo")
        composeRule.waitForText("Protocolo detectado: AUTO, ISO 9141-2")
        tap("Leer Datos OBD")
        composeRule.waitForText("850 RPM")
        composeRule.waitForText("0 km/h")

        vehicle.rpm = 2400
        vehicle.speedKmh = 45
        composeRule.waitForText("2400 RPM")
        composeRule.waitForText("45 km/h")
    }

    @Test
    fun compressionGraphShowsMeanAndMaxOfStreamedReadings() {
        devices += CompressionTester(listOf(95f, 120f, 135f, 140f)).attach(connectedSocket())
        composeRule.activity.setContent { MaterialTheme { CompressionGraphScreen(onBack = {}) } }
        composeRule.onNodeWithText("START").performClick()
        composeRule.waitForText("Máxima: 140.0 PSI")
        composeRule.waitForText("Media: 122.5 PSI")
        composeRule.onNodeWithContentDescription("En Play").assertExists()

        composeRule.onNodeWithText("STOP").performClick()
        composeRule.onNodeWithContentDescription("En Stop").assertExists()
    }

    @Test
    fun compressionGraphStopsWhenTheLinkDrops() {
        val tester = CompressionTester(listOf(95f, 120f)).attach(connectedSocket())
        devices += tester
        composeRule.activity.setContent { MaterialTheme { CompressionGraphScreen(onBack = {}) } }
        composeRule.onNodeWithText("START").performClick()
        composeRule.waitForText("Máxima: 120.0 PSI")
        tester.drop()
        composeRule.waitUntil(10_000) { composeRule.onAllNodesWithContentDescription("En Stop").fetchSemanticsNodes().isNotEmpty() }
    }

    @Test
    fun compressionGraphRestartedBeforeTheNextReadingReadsOnFromTheSameStream() {
        val socket = connectedSocket()
        composeRule.activity.setContent { MaterialTheme { CompressionGraphScreen(onBack = {}) } }
        for (button in listOf("START", "STOP", "START")) composeRule.onNodeWithText(button).performClick()
        shadowOf(socket).inputStreamFeeder.apply { write("P:95.0\r\nP:120.0\r\nP:140.0\r\n".toByteArray()); flush() }
        composeRule.waitForText("Máxima: 140.0 PSI")
    }

    @Test
    fun compressionGraphWithoutConnectionShowsSnackbar() {
        composeRule.activity.setContent { MaterialTheme { CompressionGraphScreen(onBack = {}) } }
        composeRule.onNodeWithText("START").performClick()
        composeRule.waitForText("Error: no conectado por Bluetooth")
        composeRule.onNodeWithContentDescription("En Stop").assertExists()
    }
}
