package com.brarafen.aptoolspro.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry

/**
 * Ignores the NavBackStackEntry, so DtcDatabaseScreen receives no route arguments.
 */
private val lambda1: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    DtcDatabaseScreen()
}
