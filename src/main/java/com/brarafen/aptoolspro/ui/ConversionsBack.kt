/*
 * Back callback for the conversions menu; invoking it pops the menu entry off the navigation back
 * stack.
 */
package com.brarafen.aptoolspro.ui

import androidx.navigation.NavHostController

internal class ConversionsBack(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
