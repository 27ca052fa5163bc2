/*
 * Records a live pressure run read over Bluetooth and plots it as a line chart with a running mean
 * and peak. START takes the socket from BluetoothConnectionManager and launches an IO coroutine
 * that reads text lines. It keeps only "P:<number>" lines and passes each value to the main
 * thread, which appends it to a snapshot list and refreshes the mean and peak. The chart's update
 * lambda reads that list, so each new point makes Compose rebuild the chart data. STOP and the
 * back arrow clear the running flag and cancel the job.
 */
package com.brarafen.aptoolspro.ui.screens

import android.bluetooth.BluetoothSocket
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.ArrowBack
import androidx.compose.material.icons.filled.PlayArrow
import androidx.compose.material.icons.filled.Stop
import androidx.compose.material3.Button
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
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.viewinterop.AndroidView
import com.github.mikephil.charting.charts.LineChart
import com.github.mikephil.charting.data.Entry
import com.github.mikephil.charting.data.LineData
import com.github.mikephil.charting.data.LineDataSet
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

@OptIn(ExperimentalMaterial3Api::class)
@Composable
fun CompressionGraphScreen(
    onBack: () -> Unit
) {
    // Points in arrival order: x is a counter that restarts at 0 for each job, and y is the
    // reading.
    val entries = remember { mutableStateListOf<Entry>() }
    // Mean over every point in entries. It is reset to 0 on each START press.
    val averagePsi = remember { mutableStateOf(0f) }
    // Highest reading seen, starting at 0, so a run of only negative readings leaves it at 0.
    val maxPsi = remember { mutableStateOf(0f) }
    val isRunning = remember { mutableStateOf(false) }
    // Handle that STOP and back use to cancel the reading job. Each new run replaces it, and
    // nothing clears it.
    val jobState = remember { mutableStateOf<Job?>(null) }
    // One reader per socket, so a restart reads on from the same buffer as the stopped job.
    val readerState = remember { mutableStateOf<Pair<BluetoothSocket, BufferedReader>?>(null) }

    val scope = rememberCoroutineScope()
    val snackbar = remember { SnackbarHostState() }

    Scaffold(
        topBar = {
            TopAppBar(
                title = { Text("Gráfica de Compresión") },
                navigationIcon = {
                    IconButton(onClick = {
                        isRunning.value = false
                        jobState.value?.cancel()
                        onBack()
                    }) {
                        Icon(Icons.Default.ArrowBack, contentDescription = "Volver")
                    }
                }
            )
        },
        bottomBar = {
            Column(
                modifier = Modifier
                    .fillMaxWidth()
                    .padding(16.dp),
                verticalArrangement = Arrangement.spacedBy(12.dp),
                horizontalAlignment = Alignment.CenterHorizontally
            ) {
                // Shows the current state rather than the action: the play arrow while reading and
                // the stop square otherwise.
                Icon(
                    imageVector = if (isRunning.value) Icons.Default.PlayArrow else Icons.Default.Stop,
                    contentDescription = if (isRunning.value) "En Play" else "En Stop",
                    modifier = Modifier.size(32.dp),
                    tint = if (isRunning.value) MaterialTheme.colorScheme.primary else MaterialTheme.colorScheme.error
                )

                Row(modifier = Modifier.fillMaxWidth(), horizontalArrangement = Arrangement.SpaceEvenly) {
                    // Clearing happens before the socket and running checks, so a press with no
                    // socket, or during a run, still empties the chart and both figures.
                    Button(onClick = {
                        entries.clear()
                        averagePsi.value = 0f
                        maxPsi.value = 0f

                        val socket = BluetoothConnectionManager.socket
                        if (socket == null) {
                            // showSnackbar suspends until the message is dismissed, so it runs in
                            // its own coroutine and the click handler returns at once.
                            scope.launch {
                                snackbar.showSnackbar("Error: no conectado por Bluetooth")
                            }
                            return@Button
                        }

                        if (!isRunning.value) {
                            // The flag is set on the main thread before the job starts. This lets
                            // the loop's first check pass and makes later presses skip this block
                            // until the flag clears.
                            isRunning.value = true
                            jobState.value = scope.launch(Dispatchers.IO) {
                                // The stored reader is reused only for the identical socket
                                // instance. A different socket gets a fresh reader, which replaces
                                // the stored pair.
                                val reader = readerState.value?.takeIf { it.first === socket }?.second
                                    ?: BufferedReader(InputStreamReader(socket.inputStream)).also { readerState.value = socket to it }
                                // A new job starts x again at 0, which matches the list being
                                // emptied by the same press.
                                var index = 0f
                                // The loop exits when the flag clears, the job is cancelled, or
                                // the stream ends or fails (readLine returns null or throws). Both
                                // checks run only between lines, so a stop lands after the next
                                // line arrives.
                                while (isRunning.value && isActive) {
                                    // Any read exception becomes null here and ends the loop
                                    // without a message to the user.
                                    val line = runCatching { reader.readLine() }.getOrNull() ?: break
                                    // Pressure readings arrive as "P:<value>"
                                    if (line.startsWith("P:")) {
                                        // A value that fails to parse, such as "P:abc", is skipped.
                                        val psi = line.substringAfter("P:").toFloatOrNull() ?: continue
                                        // The list the chart reads and both figures change
                                        // together on the main thread for each reading.
                                        withContext(Dispatchers.Main) {
                                            entries.add(Entry(index++, psi))
                                            // The mean is recomputed over the whole list every
                                            // time, so each reading costs time in proportion to
                                            // the point count. For example, readings 10, 20, 30
                                            // give 60 / 3 = 20.
                                            averagePsi.value = entries.map { it.y }.average().toFloat()
                                            // The peak only rises within a run: readings 10, 30,
                                            // 20 give 10, 30, 30.
                                            maxPsi.value = maxOf(maxPsi.value, psi)
                                        }
                                    }
                                }
                                // A stream that ended or failed stops the run; a stopped job
                                // leaves the flag to STOP or the next START.
                                if (isActive) isRunning.value = false
                            }
                        }
                    }) {
                        Text("START")
                    }

                    // readerState is left as is, so lines already buffered are read by the next
                    // START on the same socket.
                    Button(onClick = {
                        isRunning.value = false
                        jobState.value?.cancel()
                    }) {
                        Text("STOP")
                    }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) }
    ) { padding ->
        Column(
            modifier = Modifier
                .fillMaxSize()
                .padding(padding)
                .padding(16.dp),
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(24.dp)
        ) {
            // Both figures show one decimal place, such as 20.0 and 30.0 for the readings above.
            Text("Media: ${"%.1f".format(averagePsi.value)} PSI", style = MaterialTheme.typography.titleMedium)
            Text("Máxima: ${"%.1f".format(maxPsi.value)} PSI", style = MaterialTheme.typography.titleMedium)

            // factory builds and styles the chart once. update runs on first composition and again
            // whenever entries changes.
            AndroidView(
                modifier = Modifier
                    .fillMaxWidth()
                    .height(300.dp),
                factory = { context ->
                    LineChart(context).apply {
                        description.isEnabled = false
                        legend.isEnabled = false
                        xAxis.isEnabled = false
                        axisRight.isEnabled = false
                        // The left axis starts at zero pressure, and the right axis is hidden so
                        // only one scale shows.
                        axisLeft.axisMinimum = 0f
                    }
                },
                update = { chart ->
                    val dataSet = LineDataSet(entries, "PSI").apply {
                        // Each update wraps entries in a new data set, drawn as a 2-width line
                        // without point markers.
                        setDrawCircles(false)
                        setLineWidth(2f)
                    }
                    chart.data = LineData(dataSet)
                    chart.invalidate()
                }
            )
        }
    }
}
