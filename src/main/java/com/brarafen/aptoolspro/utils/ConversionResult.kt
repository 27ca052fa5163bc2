package com.brarafen.aptoolspro.utils

/**
 * A converted value and a curiosity about its unit; the screens read them as value and info.
 */
data class ConversionResult(val result: String, val curiosity: String) {
    val value: String get() = result
    val info: String get() = curiosity
}
