/*
 * Shows a full-screen light blue splash with a centered logo and a credit line. After a fixed wait
 * it calls the supplied callback once. The wait runs in a LaunchedEffect keyed on Unit, so it
 * starts when the screen enters composition and recomposition does not restart it. If the screen
 * leaves composition before the wait ends, the effect is cancelled.
 */
package com.brarafen.aptoolspro.ui

import androidx.compose.foundation.background
import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.size
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.RectangleShape
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import com.brarafen.aptoolspro.R
import kotlinx.coroutines.delay

/**
 * onSplashFinished defaults to an empty lambda, so calling SplashScreen() with no argument just
 * shows the screen and nothing follows the wait.
 */
@Composable
fun SplashScreen(
    onSplashFinished: () -> Unit = {}
) {
    // Color de fondo 0xFF03A9F4
    val backgroundColor = Color(0xFF03A9F4)

    // Efecto para navegar automáticamente después de 3 segundos
    LaunchedEffect(Unit) {
        // delay takes milliseconds, so 3000 means three seconds; it suspends the coroutine without
        // blocking the UI thread.
        delay(3000)
        // Reached only if the effect was not cancelled during the delay.
        onSplashFinished()
    }

    // Contenedor principal
    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(backgroundColor),
        contentAlignment = Alignment.Center
    ) {
        // The Column wraps its content, so the outer Box's Center alignment places the whole
        // logo-and-text group in the middle of the screen.
        Column(
            modifier = Modifier,
            verticalArrangement = Arrangement.Top,
            horizontalAlignment = Alignment.CenterHorizontally
        ) {
            // Logo con color de fondo
            Box(
                modifier = Modifier
                    .size(200.dp)
                    .background(
                        color = backgroundColor,
                        shape = RectangleShape
                    ),
                contentAlignment = Alignment.Center
            ) {
                // A 180 dp image inside the 200 dp box leaves a 10 dp border on each side, filled
                // with the same background color.
                Image(
                    painter = painterResource(id = R.drawable.ap_electronics_logo_transparente_en_negro),
                    contentDescription = "Logo Example Labs",
                    modifier = Modifier.size(180.dp)
                )
            }

            // Adds a 16 dp gap between the logo box and the credit text.
            Spacer(modifier = Modifier.height(16.dp))

            // Texto "Created By"
            Text(
                text = "Created By Example Labs",
                color = Color.White,
                style = MaterialTheme.typography.bodyMedium,
                textAlign = TextAlign.Center
            )
        }
    }
}
