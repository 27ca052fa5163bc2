/*
 * Renders an inspection form into a multi-page A4 PDF, saves it and returns a content Uri for the
 * saved file. generateInspectionPdf draws from top to bottom on one canvas, with a running y
 * offset marking the next free position. Nested helpers share that offset, the current page, the
 * canvas and the page number, and they start a new page when a block would cross the bottom
 * margin. The content runs as a workshop header, a centred title, two columns of vehicle data, a
 * status table grouped by section, and a summary of counts, incorrect items and observations.
 * Every finished page gets a footer from drawFooter, and savePdf writes the document to shared
 * Downloads or to the app's own folder.
 */
package com.brarafen.aptoolspro.reports.pdf

import android.content.ContentValues
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.graphics.Typeface
import android.graphics.pdf.PdfDocument
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import androidx.core.content.ContextCompat
import androidx.core.content.FileProvider
import androidx.core.graphics.drawable.toBitmap
import com.brarafen.aptoolspro.R
import com.brarafen.aptoolspro.reports.model.InspectionFormState
import com.brarafen.aptoolspro.reports.model.Status
import com.brarafen.aptoolspro.reports.model.WorkshopProfile
import java.io.File
import java.io.OutputStream
import android.content.Context

object PdfGenerator {

    /**
     * Builds the whole document in one pass and returns the Uri of the saved file. A save failure
     * reaches the caller as the IllegalStateException thrown by savePdf.
     */
    fun generateInspectionPdf(
        context: Context,
        form: InspectionFormState,
        profile: WorkshopProfile?,
    ): Uri {
        // Page size is in PDF points (1/72 inch), so 595 x 842 is A4. With the 30 margin, content
        // stays between y 30 and y 812.
        val A4_W = 595
        val A4_H = 842
        val margin = 30
        val doc = PdfDocument()
        var pageNum = 1

        val azul = Color.rgb(33, 150, 243)        // #2196F3
        val azulOsc = Color.rgb(25, 118, 210)     // #1976D2
        val fondoSec = Color.rgb(250, 250, 250)   // #FAFAFA
        val morado = Color.rgb(245, 240, 255)

        val pTitle = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD)
            textAlign = Paint.Align.LEFT
            textSize = 18f
        }
        val pTitSec = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD)
            textSize = 11f
            color = Color.BLACK
        }
        val pBody = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 10f
            color = Color.BLACK
        }
        val pChip = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            textSize = 9f
            color = Color.DKGRAY
        }
        val lineHairline = Paint().apply {
            style = Paint.Style.STROKE
            color = Color.LTGRAY
            strokeWidth = 1.2f
        }
        val headerFill = Paint().apply {
            style = Paint.Style.FILL
            color = azul
        }
        val headerText = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Typeface.create(Typeface.DEFAULT_BOLD, Typeface.BOLD)
            textSize = 11f
            color = Color.WHITE
        }
        val tableBorder = Paint().apply {
            style = Paint.Style.STROKE
            color = azulOsc
            strokeWidth = 1.1f
        }
        val rowAlt = Paint().apply {
            style = Paint.Style.FILL
            color = fondoSec
        }
        val sectionBG = Paint().apply {
            style = Paint.Style.FILL
            color = morado
        }

        // page, c and y are vars because newPage swaps in a fresh page and canvas and resets y.
        // Every draw call below must go through c rather than a canvas held from earlier.
        var page = doc.startPage(PdfDocument.PageInfo.Builder(A4_W, A4_H, pageNum).create())
        var c = page.canvas
        var y = margin.toFloat()

        // The footer is drawn on the old canvas before finishPage, because a finished page can no
        // longer be drawn on.
        fun newPage() {
            drawFooter(context, c, A4_W, A4_H, margin, pChip, pageNum)
            doc.finishPage(page)
            pageNum++
            page = doc.startPage(PdfDocument.PageInfo.Builder(A4_W, A4_H, pageNum).create())
            c = page.canvas
            y = margin.toFloat()
        }

        // Breaks the page when the block would pass 812 (842 minus the margin). Every caller
        // passes an empty redraw, so continuation pages start at the top margin without a repeated
        // table header.
        fun ensureSpace(minAlto: Float, redraw: () -> Unit = {}) {
            if (y + minAlto > A4_H - margin) {
                newPage()
                redraw()
            }
        }

        // Draws at the current y and then advances it by 6, so the next row starts below the line.
        fun drawSeparator(x0: Float, x1: Float, paint: Paint) {
            c.drawLine(x0, y, x1, y, paint)
            y += 6f
        }

        if (profile != null) {
            // Any failure while loading or scaling the logo is swallowed, and the header is drawn
            // without an image. The 72x72 logo sits top right, with its left edge at 595 - 30 - 72
            // = 493.
            runCatching {
                val logo = loadBitmapFromUri(context, profile.logoUri)
                if (logo != null) {
                    val scaled = Bitmap.createScaledBitmap(logo, 72, 72, true)
                    c.drawBitmap(scaled, (A4_W - margin - 72).toFloat(), y, null)
                }
            }
            val leftX = margin.toFloat()
            // Despite its name, rightY tracks the text column on the left. Each drawTextLn call
            // returns the y for the next line.
            var rightY = y + 6f

            rightY = drawTextLn(
                c,
                profile.workshopName.ifBlank { "Taller" },
                leftX,
                rightY,
                pTitle
            )
            if (profile.responsible.isNotBlank())
                rightY = drawTextLn(c, "Responsable: ${profile.responsible}", leftX, rightY, pChip)
            if (profile.phone.isNotBlank())
                rightY = drawTextLn(c, "Tel: ${profile.phone}", leftX, rightY, pChip)
            if (profile.email.isNotBlank())
                rightY = drawTextLn(c, "Email: ${profile.email}", leftX, rightY, pChip)
            if (profile.address.isNotBlank())
                rightY = drawTextLn(c, "Dirección: ${profile.address}", leftX, rightY, pChip)

            // The header block ends below whichever is lower: the text, or the logo plus 4. With y
            // at 30 and text ending at 90, the logo wins: max(90, 106) + 10 = 116.
            y = maxOf(rightY, y + 72 + 4) + 10
        } else {
            // Without a profile, only a placeholder title is drawn, at baseline 46, and a fixed 60
            // is reserved, so y becomes 90.
            c.drawText("Taller", margin.toFloat(), y + 16, pTitle)
            y += 60f
        }

        val titulo = "INSPECCIÓN DE CORTESÍA"
        // The title is centred by measuring it with the same paint that draws it, so x is (595 -
        // width) / 2.
        val wTit = pTitle.measureText(titulo)
        c.drawText(titulo, (A4_W - wTit) / 2f, y, pTitle)
        y += 16f

        c.drawLine(margin.toFloat(), y, (A4_W - margin).toFloat(), y, lineHairline)
        y += 12f

        // Each column is (595 - 60) / 2 = 267.5 wide, so the right column starts at x 297.5. The
        // two columns advance separately, and the lower one sets y.
        val colW = (A4_W - 2 * margin) / 2f
        val x1 = margin.toFloat()
        val x2 = margin + colW
        var yL = y
        var yR = y

        yL = drawTextLn(c, "Cliente: ${form.cliente}", x1, yL, pBody)
        yL = drawTextLn(c, "Fecha: ${form.fecha}", x1, yL, pBody)
        yL = drawTextLn(c, "Modelo: ${form.modelo}", x1, yL, pBody)
        yL = drawTextLn(c, "Placa: ${form.placa}", x1, yL, pBody)
        yL = drawTextLn(c, "C.C.: ${form.cc}", x1, yL, pBody)
        yL = drawTextLn(c, "VIN: ${form.vin}", x1, yL, pBody)

        yR = drawTextLn(c, "Técnico: ${form.tecnico}", x2, yR, pBody)
        yR = drawTextLn(c, "Marca: ${form.marca}", x2, yR, pBody)
        yR = drawTextLn(c, "Línea: ${form.linea}", x2, yR, pBody)
        yR = drawTextLn(c, "Motor: ${form.motor}", x2, yR, pBody)
        yR = drawTextLn(c, "Cilindros: ${form.cilindros}", x2, yR, pBody)

        y = maxOf(yL, yR) + 8
        c.drawLine(margin.toFloat(), y, (A4_W - margin).toFloat(), y, lineHairline)
        y += 10f

        val pW = (A4_W - 2 * margin).toFloat()
        val colCheck = 8f
        // The status and checked columns start at x 370 and x 470. The row dividers are drawn 10
        // to their left, at 360 and 460.
        val colEstado = margin + 340f
        val colVerif = margin + 440f

        val headerH = 22f
        val rr = RectF(margin.toFloat(), y, (A4_W - margin).toFloat(), y + headerH)
        c.drawRoundRect(rr, 6f, 6f, headerFill)
        c.drawRoundRect(rr, 6f, 6f, tableBorder)
        // The baseline sits 7 above the bottom edge of the header bar, which roughly centres 11pt
        // bold text in the 22-high bar.
        val baseY = y + headerH - 7f
        headerText.textAlign = Paint.Align.LEFT
        c.drawText("Punto a revisar", margin + colCheck, baseY, headerText)
        c.drawText("Estado", colEstado, baseY, headerText)
        c.drawText("Revisado", colVerif, baseY, headerText)
        y += headerH + 6f

        // Each item row advances 22 (10pt text plus 12). Within that, the shading covers y-4 to
        // y+14 and the dividers cover y-6 to y+14.
        val lineH = pBody.textSize + 12f
        var rowIndex = 0

        var countCorrect = 0
        var countIncorrect = 0
        var countNA = 0
        val incorrectTitles = mutableListOf<String>()
        val observaciones = mutableListOf<String>()

        for (it in form.items) {
            // Section rows reserve their own 24 plus a full item row and 10, so a section title is
            // not left alone at the bottom of a page.
            ensureSpace(lineH + 10f + if (it.section) 24f else 0f) { }

            if (it.section) {
                val r = RectF(margin.toFloat(), y, (A4_W - margin).toFloat(), y + 18f)
                c.drawRect(r, sectionBG)
                c.drawText(it.title, margin + 8f, y + 13f, pTitSec)
                y += 18f
                c.drawLine(margin.toFloat(), y, (A4_W - margin).toFloat(), y, tableBorder)
                y += 6f
                // Resetting the parity means the first item under every section is shaded.
                rowIndex = 0
                continue
            }

            if (rowIndex % 2 == 0) {
                c.drawRect(
                    RectF(margin.toFloat(), y - 4f, (A4_W - margin).toFloat(), y + lineH - 8f),
                    rowAlt
                )
            }

            // The baseline is 12 below the row top, the same for all three columns.
            c.drawText("• ${it.title}", margin + 8f, y + pBody.textSize + 2f, pBody)

            // The when has no else branch, so every non-section item increments exactly one
            // counter. The three counts therefore add up to the total computed for the summary.
            val estado = when (it.status) {
                Status.CORRECTO -> { countCorrect++; "Correcto" }
                Status.INCORRECTO -> { countIncorrect++; incorrectTitles += it.title; "Incorrecto" }
                Status.NA -> { countNA++; "N/A" }
            }
            c.drawText(estado, colEstado, y + pBody.textSize + 2f, pBody)
            c.drawText(if (it.revisado) "✔" else "—", colVerif, y + pBody.textSize + 2f, pBody)

            c.drawLine(margin.toFloat(), y - 6f, margin.toFloat(), y + lineH - 8f, tableBorder)
            c.drawLine(colEstado - 10f, y - 6f, colEstado - 10f, y + lineH - 8f, tableBorder)
            c.drawLine(colVerif - 10f, y - 6f, colVerif - 10f, y + lineH - 8f, tableBorder)
            c.drawLine((A4_W - margin).toFloat(), y - 6f, (A4_W - margin).toFloat(), y + lineH - 8f, tableBorder)

            y += lineH

            val obs = it.observations.trim()
            if (obs.isNotBlank()) {
                // Observations are wrapped to the table width less 12, in the smaller chip font.
                // Each wrapped line checks for space on its own, so a long observation can
                // continue onto the next page.
                val wrapped = wrapText(obs, pChip, (pW - 12f).toInt())
                for (ln in wrapped) {
                    ensureSpace(12f) { }
                    c.drawText(ln, margin + 8f, y, pChip)
                    y += 12f
                }
                // Each observation is kept with its item title for the summary at the end.
                observaciones += "${it.title}: $obs"
            } else {
                // Rows without observations still get a 2 gap, so such a row takes 22 + 2 + 6
                // (from the separator) = 30.
                y += 2f
            }

            drawSeparator(margin.toFloat(), (A4_W - margin).toFloat(), tableBorder)
            rowIndex++
        }

        y += 10f
        // Reserves 40 so the heading and the count line start on the same page.
        ensureSpace(40f)
        // pTitSec is shared, so its colour is switched for this heading and set back to black
        // right after.
        pTitSec.color = azulOsc
        c.drawText("Resumen de intervención", margin.toFloat(), y, pTitSec)
        y += 12f
        pTitSec.color = Color.BLACK

        val total = form.items.count { !it.section }
        val resumen = "Se revisaron $total puntos. Correctos: $countCorrect, " +
                "Incorrectos: $countIncorrect, N/A: $countNA."
        c.drawText(resumen, margin.toFloat(), y, pBody)
        y += 12f

        if (incorrectTitles.isNotEmpty()) {
            c.drawText("Puntos con funcionamiento incorrecto:", margin.toFloat(), y, pBody)
            y += 10f
            for (t in incorrectTitles) {
                // The list uses the full table width and the body font, because it is not
                // indented.
                val wrapped = wrapText("• $t", pBody, pW.toInt())
                for (ln in wrapped) {
                    ensureSpace(12f) { }
                    c.drawText(ln, margin.toFloat(), y, pBody)
                    y += 12f
                }
            }
        }

        if (observaciones.isNotEmpty()) {
            ensureSpace(12f) { }
            c.drawText("Observaciones relevantes:", margin.toFloat(), y, pBody)
            y += 10f
            for (o in observaciones) {
                val wrapped = wrapText("• $o", pBody, pW.toInt())
                for (ln in wrapped) {
                    ensureSpace(12f) { }
                    c.drawText(ln, margin.toFloat(), y, pBody)
                    y += 12f
                }
            }
        }

        // The last page never goes through newPage, so its footer is drawn and the page is
        // finished here, before saving.
        drawFooter(context, c, A4_W, A4_H, margin, pChip, pageNum)
        doc.finishPage(page)

        val fileName =
            "inspeccion_de_cortesia_${sanitizeForFile(form.cliente)}_${sanitizeForFile(form.placa)}.pdf"
        val uri = savePdf(context, doc, fileName)
        // The document is closed only after savePdf returns, because writeTo needs it still open.
        doc.close()
        return uri
    }

    /**
     * Draws into the bottom margin: the baseline is 842 - 30 + 2 = 814, just below the 812 limit
     * that ensureSpace keeps content above.
     */
    private fun drawFooter(
        context: Context,
        c: Canvas,
        pageW: Int,
        pageH: Int,
        margin: Int,
        p: Paint,
        pageNum: Int
    ) {
        val yb = (pageH - margin + 2f)
        runCatching {
            // A missing or failing launcher icon only drops the image; the footer text is still
            // drawn.
            val icon = ContextCompat.getDrawable(context, R.mipmap.ic_launcher)?.toBitmap(14, 14)
            if (icon != null) c.drawBitmap(icon, margin.toFloat(), yb - 14f, null)
        }
        // The text starts 18 past the margin: 14 for the icon plus a 4 gap.
        c.drawText(" Generado por AP Tools PRO", (margin + 14 + 4).toFloat(), yb, p)
        val pageTxt = "Pág. $pageNum"
        val wTxt = p.measureText(pageTxt)
        // The page number is centred over the full page width, not between the margins.
        c.drawText(pageTxt, (pageW - wTxt) / 2f, yb, p)
    }

    /**
     * On Android 10 (Q) and later, tries a MediaStore Downloads entry under Download/APToolsPRO. A
     * null insert or any exception, including a rethrown write failure, falls through to the
     * app-specific folder. Only a failure there reaches the caller.
     */
    private fun savePdf(context: Context, doc: PdfDocument, filename: String): Uri {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                val resolver = context.contentResolver
                val itemsUri = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                val values = ContentValues().apply {
                    put(MediaStore.Downloads.DISPLAY_NAME, filename)
                    put(MediaStore.Downloads.MIME_TYPE, "application/pdf")
                    put(MediaStore.Downloads.RELATIVE_PATH, "${Environment.DIRECTORY_DOWNLOADS}/APToolsPRO")
                }
                val uri = resolver.insert(itemsUri, values)
                if (uri != null) {
                    // A failed write removes the new entry before falling back to the app's folder.
                    runCatching { resolver.openOutputStream(uri)?.use { os -> writeDoc(doc, os) } }
                        .onFailure { resolver.delete(uri, null, null) }.getOrThrow()
                    return uri
                }
            } catch (_: Exception) {}
        }
        // Fallback: app-specific downloads folder shared through the FileProvider
        try {
            val dir = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS)
            val outDir = File(dir, "APToolsPRO").apply { if (!exists()) mkdirs() }
            val file = File(outDir, filename)
            // An existing file with the same name is truncated and overwritten.
            file.outputStream().use { os -> writeDoc(doc, os) }
            // The authority must match a FileProvider declared by the app whose paths cover this
            // folder. Otherwise getUriForFile throws, and the catch below wraps the error.
            return FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
        } catch (e: Exception) {
            throw IllegalStateException("No se pudo guardar el PDF: ${e.message}", e)
        }
    }

    /**
     * A null stream is skipped silently. The stream is not closed here; the callers close it
     * through use.
     */
    private fun writeDoc(doc: PdfDocument, os: OutputStream?) {
        if (os == null) return
        doc.writeTo(os)
        os.flush()
    }
}
