package com.brarafen.aptoolspro.ui

/**
 * Route strings of the navigation graph.
 */
sealed class NavRoute(val route: String) {
    object Home : NavRoute("home")
    object FunctionsMenu : NavRoute("functions_menu")
    object SettingsMenu : NavRoute("settings_menu")
    object BluetoothSettings : NavRoute("bluetooth_settings")
    object ConversionsMenu : NavRoute("conversions_menu")
    object Pressure : NavRoute("pressure")
    object Torque : NavRoute("torque")
    object Temperature : NavRoute("temperature")
    object Length : NavRoute("length")
    object Volume : NavRoute("volume")
    object Speed : NavRoute("speed")
    object ChatIA : NavRoute("chat_ia")
    object DiagnosticsMenu : NavRoute("diagnostics_menu")
    object ObdScanner : NavRoute("obd_scanner")
    object CompressionGraph : NavRoute("compression_graph")
    object DtcDatabase : NavRoute("dtc_database")
    object ReportsMenu : NavRoute("reports_menu")
    object WorkshopProfile : NavRoute("workshop_profile")
    object InspectionReport : NavRoute("inspection_report")
}
