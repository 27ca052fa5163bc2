/*
 * Builds the app's single navigation graph: AppNavGraph remembers one NavController, and every
 * destination registered in the NavHost uses it, either in inline lambdas that call navigate or
 * popBackStack or by passing it to destination helpers and route factories. Home is the start
 * destination and branches to the functions menu, the DTC database, settings and the learning
 * list, while most leaf screens only pop back. Learning routes carry arguments: a category id in
 * the path and a post link as a query argument shown in an embedded WebView. Every route string
 * passed to navigate must match a pattern registered here, or navigation throws at runtime.
 */
package com.brarafen.aptoolspro.ui

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.brarafen.aptoolspro.reports.ui.ReportFormScreen
import com.brarafen.aptoolspro.ui.learning.LoadStartUrl
import com.brarafen.aptoolspro.ui.screens.LengthConversionScreen
import com.brarafen.aptoolspro.ui.screens.TemperatureConversionScreen
import com.brarafen.aptoolspro.ui.screens.VolumeConversionScreen

/**
 * Kept as one top-level lambda, so the DTC database destination reuses the same content object; it
 * ignores the back stack entry and passes no navigation callbacks to DtcDatabaseScreen.
 */
private val dtcDatabaseContent: @Composable AnimatedContentScope.(NavBackStackEntry) -> Unit = {
    DtcDatabaseScreen()
}

/**
 * Grafo de navegación centralizado.
 */
@Composable
fun AppNavGraph() {
    // rememberNavController keeps one controller across recompositions, and every callback below
    // closes over it, so they all act on the same back stack.
    val navController = rememberNavController()

    // startDestination must equal one of the routes registered below, otherwise the host has
    // nothing to show first.
    NavHost(
        navController = navController,
        startDestination = NavRoute.Home.route
    ) {
        // Home
        composable(route = NavRoute.Home.route) {
            // The learning center opens with category 66 written into the path, which is also the
            // fallback the learning_list destination uses when the argument is missing or not
            // numeric.
            HomeScreen(
                onNavigateToMenu = { navController.navigate(NavRoute.FunctionsMenu.route) },
                onNavigateToDtcDatabase = { navController.navigate(NavRoute.DtcDatabase.route) },
                onSettingsClick = { navController.navigate(NavRoute.SettingsMenu.route) },
                onOpenLearningCenter = { navController.navigate("learning_list/66") },
                feedbackDestination = FEEDBACK_URL
            )
        }

        // Menú general de funciones
        composable(route = NavRoute.FunctionsMenu.route) {
            // Whatever route string the menu emits goes straight to navigate, so each one must
            // match a pattern registered in this graph.
            FunctionsMenuScreen(onNavigate = { navController.navigate(it) })
        }

        // Ajustes
        composable(route = NavRoute.SettingsMenu.route) { SettingsMenuDestination(navController, it) }

        composable(route = NavRoute.BluetoothSettings.route) { BluetoothSettingsDestination(navController, it) }

        // Conversiones
        composable(route = NavRoute.ConversionsMenu.route) { ConversionsMenuDestination(navController, it) }
        composable(route = NavRoute.Pressure.route) { PressureConversionDestination(navController, it) }
        composable(route = NavRoute.Torque.route) { TorqueConversionDestination(navController, it) }
        composable(route = NavRoute.Temperature.route) {
            // These conversion screens only get a back callback; popBackStack removes this entry
            // and shows whatever entry lies below it.
            TemperatureConversionScreen(onBack = { navController.popBackStack() })
        }
        composable(route = NavRoute.Length.route) {
            LengthConversionScreen(onBack = { navController.popBackStack() })
        }
        composable(route = NavRoute.Volume.route) {
            VolumeConversionScreen(onBack = { navController.popBackStack() })
        }
        // SpeedConversionRoute(navController) returns a content lambda, which is invoked at once
        // with this AnimatedContentScope and the current entry.
        composable(route = NavRoute.Speed.route) { SpeedConversionRoute(navController)(this, it) }

        // Chat IA
        composable(route = NavRoute.ChatIA.route) { ChatAiRoute(navController)(this, it) }

        // Diagnóstico
        composable(route = NavRoute.DiagnosticsMenu.route) { DiagnosticsMenuRoute(navController)(this, it) }
        composable(route = NavRoute.ObdScanner.route) { ObdScannerRoute(navController)(this, it) }
        // This route is a bare literal and must stay identical to the string passed to navigate in
        // ObdScannerRoute.
        composable(route = "live_data") { LiveDataRoute(navController)(this, it) }
        composable(route = NavRoute.CompressionGraph.route) { CompressionGraphRoute(navController)(this, it) }
        // Passes the prebuilt top-level lambda as content instead of a trailing lambda.
        composable(route = NavRoute.DtcDatabase.route, content = dtcDatabaseContent)

        // Centro de aprendizaje
        composable(route = "learning_list/{categoryId}") { backStackEntry ->
            // Sin tipo declarado, el argumento llega como texto
            val categoryId = backStackEntry.arguments?.getString("categoryId")?.toIntOrNull() ?: 66
            // Post links contain ':', '/' and '?', so LearningDetailNav encodes them before they go
            // into the route. Navigation decodes the argument before it reaches getString.
            WordPressPostListScreen(
                categoryId = categoryId,
                onBack = LearningBack(navController),
                onPostClick = LearningDetailNav(navController)
            )
        }
        composable(
            route = "learning_detail?link={link}",
            arguments = listOf(navArgument("link") { type = NavType.StringType })
        ) { backStackEntry ->
            val link = backStackEntry.arguments?.getString("link")
            // getString can still return null here, and LearningDetailWebView then opens its
            // fallback URL instead of a blank view.
            LearningDetailWebView(
                link = link,
                onBack = { navController.popBackStack() }
            )
        }

        // Reportes
        composable(route = NavRoute.ReportsMenu.route) {
            // Both report actions push a new entry, so going back from either returns to this
            // menu.
            ReportsMenuScreen(
                onBack = { navController.popBackStack() },
                onCreateInspection = { navController.navigate(NavRoute.InspectionReport.route) },
                onWorkshopProfile = { navController.navigate(NavRoute.WorkshopProfile.route) }
            )
        }
        composable(route = NavRoute.WorkshopProfile.route) {
            WorkshopProfileScreen(onBack = { navController.popBackStack() })
        }
        composable(route = NavRoute.InspectionReport.route) {
            ReportFormScreen(onBack = { navController.popBackStack() })
        }

        // Partes
        composable(route = "parts_request") { PartsRequestFormDestination(navController, it) }
    }
}

/**
 * Embeds a platform WebView for one learning post; factory creates the view and performs the first
 * load once, while update receives LoadStartUrl(url) after creation and on later recompositions.
 */
@Composable
private fun LearningDetailWebView(link: String?, onBack: () -> Unit) {
    val url = link ?: "https://workshop.example/"
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                // A plain WebViewClient keeps link taps loading inside this WebView instead of
                // handing them to an external browser.
                webViewClient = WebViewClient()
                settings.javaScriptEnabled = true
                // LOAD_DEFAULT uses cached content while it is still valid and otherwise fetches
                // from the network.
                settings.cacheMode = android.webkit.WebSettings.LOAD_DEFAULT
                loadUrl(url)
            }
        },
        update = LoadStartUrl(url)
    )
}

/**
 * Handed to HomeScreen as feedbackDestination; it is a web address, not a route in this graph, so
 * it cannot be passed to navigate.
 */
private const val FEEDBACK_URL = "https://workshop.example/feedback-app/"
