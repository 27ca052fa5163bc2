/*
 * The private lambda creates a new Compose Boolean state, starting false, on each call.
 */
package com.brarafen.aptoolspro.ui.screens

import androidx.compose.runtime.mutableStateOf

private val IsBluetoothEnabledState    = { mutableStateOf(false) }
