package com.brarafen.aptoolspro.ui.screens

/**
 * Bluetooth connection states: Idle, Connecting, Connected, Error.
 */
enum class ConnectionState { Idle, Connecting, Connected, Error }
