/*
 * Back callback for the torque conversion screen; invoking it pops that screen off the back stack.
 */
package com.brarafen.aptoolspro.ui

import androidx.navigation.NavHostController

internal class TorqueConversionBack(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
