package com.brarafen.aptoolspro.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brarafen.aptoolspro.ui.screens.SpeedConversionScreen

/**
 * Implements the composable destination function type; a route's content calls an instance
 * directly, with its own scope and back-stack entry.
 */
class SpeedConversionRoute(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        SpeedConversionScreen(
            onBack = { navController.popBackStack() }
        )
    }
}
