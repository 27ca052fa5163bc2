/*
 * Exposes the live data screen as a navigation destination. Its back callback pops the
 * controller's back stack.
 */
package com.brarafen.aptoolspro.ui

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.brarafen.aptoolspro.ui.screens.LiveDataScreen

class LiveDataRoute(private val navController: NavHostController) : @Composable (AnimatedContentScope, NavBackStackEntry) -> Unit {
    /**
     * The destination function type requires the scope and the back-stack entry, but this
     * destination uses neither.
     */
    @Composable
    override fun invoke(
        scope: AnimatedContentScope,
        it: NavBackStackEntry
    ) {
        LiveDataScreen(onBack = { navController.popBackStack() })
    }
}
