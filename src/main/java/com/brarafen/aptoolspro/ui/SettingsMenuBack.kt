/*
 * Back callback for the settings menu; invoking it pops the menu off the navigation back stack.
 */
package com.brarafen.aptoolspro.ui

import androidx.navigation.NavHostController

internal class SettingsMenuBack(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
