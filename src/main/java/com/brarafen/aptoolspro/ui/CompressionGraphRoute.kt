/*
 * Provides the compression graph screen as a navigation destination. An instance is invoked with
 * the animation scope and the back-stack entry, and reads neither.
 */
package com.brarafen.aptoolspro.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brarafen.aptoolspro.ui.screens.CompressionGraphScreen

class CompressionGraphRoute(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        // Back removes the current entry from the controller's stack.
        CompressionGraphScreen(onBack = { navController.popBackStack() })
    }
}
