package com.brarafen.aptoolspro.reports.parts.ui

import android.content.Context
import android.content.Intent
import android.net.Uri
import com.brarafen.aptoolspro.reports.parts.model.PartsRequestFormState

internal object PartsEmailShare {

    // Opens an email draft with the request's subject and summary and the PDF attached; with no
    // email app startActivity throws, which the caller shows as a snackbar.
    fun openEmailDraft(context: Context, state: PartsRequestFormState, uri: Uri) {
        val v = state.vehicle
        val summary = buildString {
            appendLine("Cliente: ${state.clientName}")
            appendLine("Técnico: ${state.technician}")
            appendLine("Fecha: ${state.date}")
            appendLine("Vehículo: ${v.make} ${v.model} ${v.year} - Placa: ${v.plate}")
            appendLine()
            state.items.forEach { appendLine("- ${it.name} x${it.quantity} (${it.priority.name})") }
            appendLine()
            appendLine("Total aproximado: ${state.totals.approxTotal}")
            appendLine("Total final: ${state.totals.finalTotal}")
            if (state.observations.isNotBlank()) appendLine("Observaciones: ${state.observations}")
        }
        val email = Intent(Intent.ACTION_SEND).apply {
            type = "message/rfc822"
            putExtra(Intent.EXTRA_SUBJECT, "Solicitud de repuestos - ${state.clientName} ${v.plate}".trim())
            putExtra(Intent.EXTRA_TEXT, summary)
            putExtra(Intent.EXTRA_STREAM, uri)
            addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        }
        context.startActivity(email)
    }
}
