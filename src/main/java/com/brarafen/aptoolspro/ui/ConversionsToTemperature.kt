/*
 * Navigation callback that pushes the temperature conversion route onto the back stack when the
 * menu invokes it.
 */
package com.brarafen.aptoolspro.ui

import androidx.navigation.NavHostController

internal class ConversionsToTemperature(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.navigate(NavRoute.Temperature.route)
    }
}
