/*
 * Back callback for the parts request form; invoking it pops the form's entry off the back stack.
 */
package com.brarafen.aptoolspro.ui

import androidx.navigation.NavHostController

internal class PartsRequestFormBack(
    private val navController: NavHostController
) : () -> Unit {
    override fun invoke() {
        navController.popBackStack()
    }
}
