package com.brarafen.aptoolspro.ui

import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.compose.runtime.Composable
import androidx.compose.ui.viewinterop.AndroidView
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import com.brarafen.aptoolspro.ui.screens.VolumeConversionScreen

/**
 * Grafo de navegación centralizado.
 */
@Composable
fun AppNavGraph() {
    // rememberNavController keeps the same controller and back stack across recompositions.
    val navController = rememberNavController()

    NavHost(
        navController = navController,
        startDestination = NavRoute.Home.route
    ) {
        // Home
        composable(route = NavRoute.Home.route) {
            HomeScreen(
                onNavigateToMenu = { navController.navigate(NavRoute.FunctionsMenu.route) },
                onNavigateToDtcDatabase = { },
                onSettingsClick = { navController.navigate(NavRoute.SettingsMenu.route) },
                onOpenLearningCenter = { navController.navigate("learning_list/66") },
                feedbackDestination = FEEDBACK_URL
            )
        }

        // Menú general de funciones
        composable(route = NavRoute.FunctionsMenu.route) {
            // Menus pass raw route strings, and each one must be registered in this graph, since
            // navigating to an unknown route throws IllegalArgumentException.
            FunctionsMenuScreen(onNavigate = { navController.navigate(it) })
        }

        // Ajustes
        composable(route = NavRoute.SettingsMenu.route) {
            SettingsMenuScreen(
                onBack = { navController.popBackStack() },
                onOpenBluetooth = { navController.navigate(NavRoute.BluetoothSettings.route) }
            )
        }

        composable(route = NavRoute.BluetoothSettings.route) {
            BluetoothSettingsScreen(onBack = { navController.popBackStack() })
        }

        // Conversiones
        composable(route = NavRoute.ConversionsMenu.route) {
            ConversionsMenuScreen(onNavigate = { navController.navigate(it) })
        }
        composable(route = NavRoute.Pressure.route) {
            // Each factor is how many of that unit equal one of the first unit. For example, 2 BAR
            // is 2 × 14.5038 ≈ 29.01 PSI.
            ConversionsScreen(
                title = "PRESIÓN",
                units = listOf("BAR" to 1f, "PSI" to 14.5038f, "KPA" to 100f),
                onBack = { navController.popBackStack() }
            )
        }
        composable(route = NavRoute.Torque.route) {
            // Newton-metres are the base, so 10 N·m × 0.737562 ≈ 7.38 Lb·ft.
            ConversionsScreen(
                title = "TORQUE",
                units = listOf("N·m" to 1f, "Lb·ft" to 0.737562f, "Kg·m" to 0.101972f),
                onBack = { navController.popBackStack() }
            )
        }
        composable(route = NavRoute.Temperature.route) {
            TemperatureConversionScreen(onBack = { navController.popBackStack() })
        }
        composable(route = NavRoute.Length.route) {
            // Millimetres are the base here, so 25.4 MM × 0.0393701 ≈ 1.000 IN.
            ConversionsScreen(
                title = "LONGITUD",
                units = listOf(
                    "MM" to 1f,
                    "CM" to 0.1f,
                    "M" to 0.001f,
                    "IN" to 0.0393701f
                ),
                onBack = { navController.popBackStack() }
            )
        }
        composable(route = NavRoute.Volume.route) {
            VolumeConversionScreen(onBack = { navController.popBackStack() })
        }
        composable(route = NavRoute.Speed.route) {
            ConversionsScreen(
                title = "VELOCIDAD",
                units = listOf("KM/H" to 1f, "MPH" to 0.621371f, "M/S" to 3.6f),
                onBack = { navController.popBackStack() }
            )
        }

        // Chat IA
        composable(route = NavRoute.ChatIA.route) {
            ChatIAScreen(
                onBack = { navController.popBackStack() },
                onOpenWorkshop = { navController.navigate(NavRoute.WorkshopProfile.route) }
            )
        }

        // Diagnóstico
        composable(route = NavRoute.DiagnosticsMenu.route) {
            DiagnosticsMenuScreen(
                onNavigate = { navController.navigate(it) },
                onBack = { navController.popBackStack() }
            )
        }
        composable(route = NavRoute.ObdScanner.route) {
            ObdScannerScreen(
                onBack = { navController.popBackStack() },
                onViewLiveData = { navController.navigate("live_data") }
            )
        }
        // This route is a bare literal and must stay identical to the string passed to navigate in
        // the scanner entry above.
        composable(route = "live_data") {
            LiveDataScreen(onBack = { navController.popBackStack() })
        }
        composable(route = NavRoute.CompressionGraph.route) {
            CompressionGraphScreen(onBack = { navController.popBackStack() })
        }
        composable(route = NavRoute.DtcDatabase.route) {
            DtcDatabaseScreen()
        }

        // Centro de aprendizaje
        composable(route = "learning_list/{categoryId}") { backStackEntry ->
            // Sin tipo declarado, el argumento llega como texto
            val categoryId = backStackEntry.arguments?.getString("categoryId")?.toIntOrNull() ?: 66
            // Post links contain ':', '/' and '?', so they are URL-encoded before going into the
            // route, or the route parser would split them. Navigation decodes the argument before
            // it reaches getString.
            WordPressPostListScreen(
                categoryId = categoryId,
                onBack = { navController.popBackStack() },
                onPostClick = { link ->
                    val encodedLink = java.net.URLEncoder.encode(link, "UTF-8")
                    navController.navigate("learning_detail?link=$encodedLink")
                }
            )
        }
        // The link is a query argument, so the route still matches when it is absent. In that case
        // getString returns null and the WebView loads the fallback URL.
        composable(
            route = "learning_detail?link={link}",
            arguments = listOf(navArgument("link") { type = NavType.StringType })
        ) { backStackEntry ->
            val link = backStackEntry.arguments?.getString("link")
            LearningDetailWebView(
                link = link,
                onBack = { navController.popBackStack() }
            )
        }

        // Reportes
        composable(route = NavRoute.ReportsMenu.route) {
            ReportsMenuScreen(
                onBack = { navController.popBackStack() },
                onCreateInspection = { navController.navigate(NavRoute.InspectionReport.route) },
                onCreateWorkOrderLegacy = { navController.navigate(NavRoute.WorkshopProfile.route) }
            )
        }
        composable(route = NavRoute.WorkshopProfile.route) {
            WorkshopProfileScreen(onBack = { navController.popBackStack() })
        }
        composable(route = NavRoute.InspectionReport.route) {
            InspectionReportScreen(onBack = { navController.popBackStack() })
        }

        // Partes
        composable(route = "parts_request") {
            PartsRequestScreen(onBack = { navController.popBackStack() })
        }
    }
}

@Composable
private fun LearningDetailWebView(link: String?, onBack: () -> Unit) {
    // This is the fallback when the detail route was opened without a link.
    val url = link ?: "https://workshop.example/"
    AndroidView(
        factory = { context ->
            WebView(context).apply {
                // With a WebViewClient set, links followed inside the page load in this WebView
                // rather than being passed to an external browser.
                webViewClient = WebViewClient()
                settings.javaScriptEnabled = true
                settings.cacheMode = android.webkit.WebSettings.LOAD_DEFAULT
                loadUrl(url)
            }
        },
        update = { it.loadUrl(url) }
    )
}

private const val FEEDBACK_URL = "https://workshop.example/feedback-app/"
