/*
 * Packages a fixed start URL as a function that loads it into any WebView passed in.
 */
package com.brarafen.aptoolspro.ui.learning

import android.webkit.WebView

internal class LoadStartUrl(
    private val startUrl: String,
) : (WebView) -> Unit {
    override fun invoke(view: WebView) {
        view.loadUrl(startUrl)
    }
}
