/*
 * Builds a static, scrolling home screen: a centered title and intro line, a tinted card listing
 * the app's features, a donation card, then a logo and credit line. All content is fixed text and
 * resources, so the only state is the scroll position kept by rememberScrollState. The caller's
 * paddingValues are applied inside the scroll area, followed by a further 16dp margin, and every
 * child of the outer column is separated by 16dp.
 */
package com.brarafen.aptoolspro.ui

import androidx.compose.foundation.Image
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Card
import androidx.compose.material3.CardDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.font.FontStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import com.brarafen.aptoolspro.R

@Composable
internal fun HomeContent(paddingValues: PaddingValues) {
    // Modifier order matters here. fillMaxSize sets the viewport and verticalScroll comes next, so
    // both paddings sit inside the scrolled content and scroll away with it. The two paddings add
    // up: a top inset of 64dp plus 16dp puts the title 80dp below the top.
    Column(
        modifier = Modifier
            .fillMaxSize()
            .verticalScroll(rememberScrollState())
            .padding(paddingValues)
            .padding(16.dp),
        verticalArrangement = Arrangement.spacedBy(16.dp),
        horizontalAlignment = Alignment.CenterHorizontally
    ) {
        // The title takes its color from the theme's primary color, so it follows whichever
        // MaterialTheme wraps this screen.
        Text(
            text = "Bienvenidos a AP Tools PRO",
            textAlign = TextAlign.Center,
            fontSize = 32.sp,
            fontWeight = FontWeight.ExtraBold,
            fontStyle = FontStyle.Italic,
            color = MaterialTheme.colorScheme.primary
        )

        Text(
            text = "Nuestro enfoque está en mejorar la productividad de tu trabajo y garantizar la precisión en cada diagnóstico, brindándote resultados rápidos y confiables.",
            style = MaterialTheme.typography.bodyMedium,
            textAlign = TextAlign.Center
        )

        // --- Características principales
        Card(
            modifier = Modifier.fillMaxWidth(),
            colors = CardDefaults.cardColors(
                containerColor = MaterialTheme.colorScheme.secondary.copy(alpha = 0.1f)
            ),
            shape = RoundedCornerShape(12.dp)
        ) {
            // The inner column uses Arrangement.Top rather than spacedBy, so the 8dp Spacer below
            // is the only gap between the heading and the list.
            Column(
                modifier = Modifier.padding(16.dp),
                verticalArrangement = Arrangement.Top,
                horizontalAlignment = Alignment.Start
            ) {
                Text(
                    text = "Funciones principales:",
                    style = MaterialTheme.typography.titleMedium,
                    fontWeight = FontWeight.SemiBold,
                    color = MaterialTheme.colorScheme.secondary
                )
                Spacer(modifier = Modifier.height(8.dp))
                // The list is one string joined with +. Its \n breaks and leading spaces create
                // the bullets and indented sub-items, so any edit must keep that layout by hand.
                Text(
                    text =
                        "• Conversores y utilidades: presión (psi/bar/kPa), torque (N·m/lb·ft), temperatura (°C/°F), longitud, volumen y velocidad.\n" +
                                "• Perfil del taller: logo, responsable, contacto y símbolo de moneda para usar en los informes.\n" +
                                "• Informes:\n" +
                                "    – Inspección de cortesía: checklist con observaciones y datos del vehículo.\n" +
                                "    – Solicitud de repuestos: listado de piezas con cantidades y notas.\n" +
                                "  Ambos generan PDF listo para compartir o imprimir.\n" +
                                "• Aprendizaje: artículos sincronizados desde el blog por categorías.",
                    style = MaterialTheme.typography.bodySmall,
                    textAlign = TextAlign.Start
                )
            }
        }
        // This receives a fixed address string and, like every outer child, is separated from the
        // feature card by a 16dp gap.
        DonationCard("https://paypal.me/example")

        Spacer(modifier = Modifier.weight(1f))
        // The logo is a fixed 90dp square, and its content description gives accessibility
        // services a label.
        Image(
            painter = painterResource(id = R.drawable.ap_electronics_logo_transparente_en_negro),
            contentDescription = "Logo Example Labs",
            modifier = Modifier.size(90.dp)
        )
        Text(
            text = "Created By Example Labs",
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.labelSmall
        )
        // Because spacedBy also spaces this Spacer, the gap below the credit text is 16dp of
        // arrangement plus 16dp of height. That makes 32dp before the column's own bottom padding.
        Spacer(modifier = Modifier.height(16.dp))
    }
}
