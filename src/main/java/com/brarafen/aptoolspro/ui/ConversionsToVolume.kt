/*
 * Navigation callback that pushes the volume conversion route onto the back stack when invoked.
 */
package com.brarafen.aptoolspro.ui

import androidx.navigation.NavHostController

internal class ConversionsToVolume(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigate(NavRoute.Volume.route)
    }
}
