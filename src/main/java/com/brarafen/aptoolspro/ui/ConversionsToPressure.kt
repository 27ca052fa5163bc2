/*
 * Navigation callback that pushes the pressure conversion route onto the back stack when the menu
 * invokes it.
 */
package com.brarafen.aptoolspro.ui

import androidx.navigation.NavHostController

internal class ConversionsToPressure(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigate(NavRoute.Pressure.route)
    }
}
