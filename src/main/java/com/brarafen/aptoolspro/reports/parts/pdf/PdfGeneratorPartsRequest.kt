/*
 * Draws a parts request as an A4 PDF (595 by 842 points), fills it from the workshop profile and
 * the form, saves it, and returns its Uri. generate keeps one running baseline y and a current
 * page and canvas, which its local helpers read and change: newPage, finishPage and ensureSpace
 * handle page breaks, and drawRow draws table rows. The content goes top to bottom: company block
 * and logo, title, a two-column vehicle block, the item table, totals and observations. The last
 * page is then finished, and savePdf writes the document to shared Downloads on Android Q and
 * later, or to the app's external files folder. Every started page must be finished before the
 * document is written.
 */
package com.brarafen.aptoolspro.reports.parts.pdf

import android.content.ContentValues
import android.content.Context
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
import com.brarafen.aptoolspro.reports.model.WorkshopProfile
import com.brarafen.aptoolspro.reports.parts.model.PartsRequestFormState
import com.brarafen.aptoolspro.reports.pdf.drawTextLn
import com.brarafen.aptoolspro.reports.pdf.loadBitmapFromUri
import com.brarafen.aptoolspro.reports.pdf.sanitizeForFile
import java.io.File
import java.io.FileOutputStream

/**
 * Holds no state; each call to generate builds and closes its own PdfDocument.
 */
object PdfGeneratorPartsRequest {

    /**
     * Returns the Uri produced by savePdf and throws IllegalStateException when both save paths
     * fail; a missing or unreadable logo never stops generation.
     */
    fun generate(context: Context, profile: WorkshopProfile, form: PartsRequestFormState): Uri {
        val pdfDocument = PdfDocument()

        // Paleta
        val colorPrimary = Color.rgb(0x21, 0x96, 0xF3)
        val colorPrimaryDark = Color.rgb(0x19, 0x76, 0xD2)
        val colorGrayRow = Color.rgb(0xFA, 0xFA, 0xFA)

        val paintTitle = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
            textSize = 18f
            color = Color.BLACK
        }
        val paintSubtitle = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
            textSize = 12f
            color = Color.BLACK
        }
        val paintText = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
            textSize = 10f
            color = Color.BLACK
        }
        val paintSmall = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.NORMAL)
            textSize = 9f
            color = Color.DKGRAY
        }
        val paintLine = Paint().apply { color = Color.LTGRAY; strokeWidth = 1.2f }

        // Tabla
        val paintHeaderFill = Paint().apply { style = Paint.Style.FILL; color = colorPrimary }
        val paintHeaderText = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            typeface = Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD)
            textSize = 11f
            color = Color.WHITE
        }
        val paintHeaderStroke = Paint().apply { style = Paint.Style.STROKE; color = colorPrimaryDark; strokeWidth = 1.1f }
        val paintRowFill = Paint().apply { style = Paint.Style.FILL; color = colorGrayRow }

        // Dimensiones
        val pageW = 595
        val pageH = 842
        // The 32-point margin applies on all sides; the footer baseline at 842 - 32 + 2 = 812 sits
        // inside the bottom margin.
        val margin = 32
        val left = margin.toFloat()
        val right = (pageW - margin).toFloat()
        // y is the shared baseline cursor; every drawing step below reads it and moves it down.
        var y = margin.toFloat()
        // Page numbers start at 1 and only finishPage increments them, so the page that newPage
        // starts after a finishPage gets the next number.
        var pageNumber = 1

        // Resets y to the top margin but does not replace currentPage or canvas; the caller must
        // assign the returned pair.
        fun newPage(): Pair<PdfDocument.Page, Canvas> {
            val pageInfo = PdfDocument.PageInfo.Builder(pageW, pageH, pageNumber).create()
            val page = pdfDocument.startPage(pageInfo)
            val cnv = page.canvas
            y = margin.toFloat()
            return page to cnv
        }

        // Declared with var so ensureSpace can swap in the new page; drawFooter and drawRow read
        // these variables on each call and so always draw on the current page.
        var (currentPage, canvas) = newPage()

        fun drawFooter() {
            // Baseline 812; the 14-point launcher icon spans 798 to 812 and the text starts 18
            // points to its right.
            val fy = pageH - margin + 2f
            // A missing drawable (the !! throws) or a failed conversion gives null, and only the
            // text is drawn.
            val logoBmp = runCatching {
                val d = ContextCompat.getDrawable(context, R.mipmap.ic_launcher)!!
                d.toBitmap(14, 14)
            }.getOrNull()
            logoBmp?.let { canvas.drawBitmap(it, left, fy - 14, null) }
            canvas.drawText(" Generado por AP Tools PRO", left + 14 + 4f, fy, paintSmall)
            val pageTxt = "Pág. $pageNumber"
            val wTxt = paintSmall.measureText(pageTxt)
            // The page label is centred on the full page width.
            canvas.drawText(pageTxt, (pageW - wTxt) / 2f, fy, paintSmall)
        }

        fun finishPage() {
            // The footer must be drawn before pdfDocument.finishPage, because the page's canvas
            // cannot be drawn on after that; pageNumber advances afterwards so the footer shows
            // the current number.
            drawFooter()
            pdfDocument.finishPage(currentPage)
            pageNumber += 1
        }

        // Breaks the page when the next block would pass 730 (842 - 32 - 80). That leaves room
        // above the footer baseline at 812. Table rows, totals and observation lines call this.
        fun ensureSpace(heightNeeded: Float) {
            if (y + heightNeeded > pageH - margin - 80) {
                finishPage()
                val pair = newPage()
                currentPage = pair.first
                canvas = pair.second
                y = margin.toFloat()
            }
        }

        // EMPRESA + LOGO
        val logoSize = 72f
        // The logo is drawn only on the first page, in the top-right corner, stretched to 72 by 72
        // regardless of its aspect ratio; a parse or load error skips it silently.
        if (profile.logoUri.isNotBlank()) {
            runCatching {
                val uri = Uri.parse(profile.logoUri)
                val bmp = loadBitmapFromUri(context.contentResolver, uri)
                val scaled = Bitmap.createScaledBitmap(bmp, logoSize.toInt(), logoSize.toInt(), true)
                canvas.drawBitmap(scaled, right - logoSize, y, null)
            }
        }

        // The text column starts at the same top as the logo.
        val headerInfoTop = y
        var yLeft = headerInfoTop

        // Empresa (arriba a la izquierda)
        val empresa = if (profile.workshopName.isNotBlank()) profile.workshopName else "Taller"
        // Each drawTextLn result becomes the y of the next line; optional profile fields that are
        // blank are left out without leaving a gap.
        yLeft = drawTextLn(canvas, empresa, left, yLeft + 6f, paintTitle)
        if (profile.responsible.isNotBlank()) yLeft = drawTextLn(canvas, "Responsable: ${profile.responsible}", left, yLeft, paintSmall)
        if (profile.phone.isNotBlank()) yLeft = drawTextLn(canvas, "Tel: ${profile.phone}", left, yLeft, paintSmall)
        if (profile.email.isNotBlank()) yLeft = drawTextLn(canvas, "Email: ${profile.email}", left, yLeft, paintSmall)
        if (profile.address.isNotBlank()) yLeft = drawTextLn(canvas, "Dirección: ${profile.address}", left, yLeft, paintSmall)

        // The header ends at whichever is lower, the text column or the logo plus 4. With a top of
        // 32, the logo bound is 108; if the text ends at 90, y becomes 118.
        val yAfterHeader = maxOf(yLeft, headerInfoTop + logoSize + 4f)
        y = yAfterHeader + 10f

        // Título central
        val title = "SOLICITUD DE REPUESTOS"
        // Centres the title: x = (595 - width) / 2.
        val tWidth = paintTitle.measureText(title)
        canvas.drawText(title, (pageW - tWidth) / 2f, y, paintTitle)
        y += 16f
        canvas.drawLine(left, y, right, y, paintLine)
        y += 12f

        // BLOQUE 2 columnas
        val colX = left + (right - left) / 2f

        fun leftInfo() {
            y = drawTextLn(canvas, "Cliente: ${form.clientName}", left, y, paintText)
            y = drawTextLn(canvas, "Fecha: ${form.date}", left, y, paintText)
            y = drawTextLn(canvas, "Modelo: ${form.vehicle.year}", left, y, paintText)
            y = drawTextLn(canvas, "Placa: ${form.vehicle.plate}", left, y, paintText)
            y = drawTextLn(canvas, "C.C.: ${form.vehicle.cc}", left, y, paintText)
            y = drawTextLn(canvas, "VIN: ${form.vehicle.vin}", left, y, paintText)
        }
        // Works on a local copy of y and writes it back once, so both columns can start from the
        // same yStart.
        fun rightInfo() {
            var yr = y
            yr = drawTextLn(canvas, "Técnico: ${form.technician}", colX, yr, paintText)
            yr = drawTextLn(canvas, "Marca: ${form.vehicle.make}", colX, yr, paintText)
            yr = drawTextLn(canvas, "Línea: ${form.vehicle.model}", colX, yr, paintText)
            yr = drawTextLn(canvas, "Motor: ${form.vehicle.engine}", colX, yr, paintText)
            yr = drawTextLn(canvas, "Cilindros: ${form.vehicle.cylinders}", colX, yr, paintText)
            y = yr
        }
        // Both columns start at yStart; y is reset between them, and the block ends 8 points below
        // the taller column.
        val yStart = y
        leftInfo()
        val yLeftEnd = y
        y = yStart
        rightInfo()
        val yRightEnd = y
        y = maxOf(yLeftEnd, yRightEnd) + 8f
        canvas.drawLine(left, y, right, y, paintLine)
        y += 12f

        // ---------- TABLA (anchos como fracción del ancho útil) ----------
        val sym = if (profile.currencySymbol.isNotBlank()) profile.currencySymbol else "Q"

        // The usable width is 531. The fractions add up to 1.0, giving widths of 212.4, 63.72,
        // 79.65, 84.96 and 90.27.
        val availableW = right - left
        val cW = floatArrayOf(
            availableW * 0.4f,  // Repuesto / Material
            availableW * 0.12f, // Cantidad
            availableW * 0.15f, // Prioridad
            availableW * 0.16f, // Aprox
            availableW * 0.17f  // Final
        )

        // Posición X del texto de cada columna (con sangría de 8)
        val cX = FloatArray(cW.size)
        // Text x for each column is its left edge plus 8: 40, 252.4, 316.12, 395.77 and 480.73.
        run {
            var acc = left + 8f
            for (i in cW.indices) {
                cX[i] = acc
                acc += cW[i]
            }
        }

        // With 10-point text the row height is 22; the header is also 22.
        val rowH = paintText.textSize + 12f
        val headerH = 22f

        // Header
        val headerRect = RectF(left, y, right, y + headerH)
        // Fill and stroke use the same rounded rectangle with a 6-point radius, so the border
        // follows the fill exactly.
        canvas.drawRoundRect(headerRect, 6f, 6f, paintHeaderFill)
        canvas.drawRoundRect(headerRect, 6f, 6f, paintHeaderStroke)
        // Header labels sit on a baseline 7 points above the header's bottom edge, and the first
        // row's baseline lies 6 points below that edge.
        val hY = y + headerH - 7f
        paintHeaderText.textAlign = Paint.Align.LEFT
        canvas.drawText("Repuesto / Material", cX[0], hY, paintHeaderText)
        canvas.drawText("Cant.", cX[1], hY, paintHeaderText)
        canvas.drawText("Prioridad", cX[2], hY, paintHeaderText)
        canvas.drawText("Aprox ($sym)", cX[3], hY, paintHeaderText)
        canvas.drawText("Final ($sym)", cX[4], hY, paintHeaderText)
        y += 6f + headerH

        // Filas con zebra
        fun drawRow(
            cols: List<String>,
            isZebra: Boolean
        ) {
            // Asks for 28 points (rowH + 6), so a row can start a new page. The zebra band runs
            // from y - 4 to y + 14 and the text baseline is y + 12.
            ensureSpace(rowH + 6f)
            if (isZebra) {
                val r = RectF(left, y - 4f, right, y + rowH - 8f)
                canvas.drawRect(r, paintRowFill)
            }
            val tYrow = y + paintText.textSize + 2

            for (i in cols.indices) {
                canvas.drawText(cols[i], cX[i], tYrow, paintText)
            }

            // Grid vertical
            var xx = left
            // Draws one vertical line at each column's left edge, then one at the right margin:
            // six lines per row, from y - 6 to y + 14.
            for (w in cW) {
                canvas.drawLine(xx, y - 6f, xx, y + rowH - 8f, paintHeaderStroke); xx += w
            }
            canvas.drawLine(right, y - 6f, right, y + rowH - 8f, paintHeaderStroke)

            y += rowH
        }

        // Iterar ítems
        form.items.forEachIndexed { idx, item ->
            val zebra = idx % 2 == 0
            // Even indices are shaded, so the first row is banded. Blank names become "-" and are
            // cut to 60 characters, blank quantity becomes "1", and blank prices become "0"; a
            // priority named HIGH shows as "High". With no items, only the closing line below the
            // header is drawn.
            drawRow(
                listOf(
                    item.name.ifBlank { "-" }.take(60),
                    item.quantity.ifBlank { "1" },
                    item.priority.name.lowercase().replaceFirstChar { c -> c.titlecase() },
                    item.approxPrice.ifBlank { "0" },
                    item.finalPrice.ifBlank { "0" }
                ),
                isZebra = zebra
            )
        }

        // Línea inferior de la tabla
        canvas.drawLine(left, y - 6f, right, y - 6f, paintHeaderStroke)
        // Leaves 10 points between the table's bottom line and the first totals baseline.
        y += 10f

        // ---------- Totales alineados a la derecha (con etiquetas fijas a la izquierda del número) ----------
        // Calculamos los anchos máximos para etiquetas y montos
        val totalsPaint = paintSubtitle // encabezado resaltado
        // Both amounts start at the same x, so the wider one ends at the right margin; both labels
        // start at one x that ends 10 points before the amounts. With amounts 80 and 60 wide and
        // labels 100 and 70 wide, amounts start at 483 and labels at 373.
        val label1 = "Total aproximado:"
        val label2 = "Total final:"
        val amt1 = "$sym ${form.totals.approxTotal}"
        val amt2 = "$sym ${form.totals.finalTotal}"

        val wAmt1 = totalsPaint.measureText(amt1)
        val wAmt2 = totalsPaint.measureText(amt2)
        val wLbl1 = totalsPaint.measureText(label1)
        val wLbl2 = totalsPaint.measureText(label2)

        val maxAmtW = maxOf(wAmt1, wAmt2)
        val maxLblW = maxOf(wLbl1, wLbl2)

        // X de inicio del monto (alineado a la derecha de la página)
        val amountRight = right
        val amountStartX = amountRight - maxAmtW
        // X de inicio de la etiqueta, para que quede pegada a su izquierda
        val labelRight = amountStartX - 10f     // separación
        val labelStartX = labelRight - maxLblW

        // totalsPaint is the same object as paintSubtitle, so this colour change affects both
        // until the reset to black below.
        totalsPaint.color = colorPrimaryDark
        // Reserves 12 * 2 + 22 = 46 points, so both totals lines stay on the same page.
        ensureSpace(totalsPaint.textSize * 2 + 22)
        // Línea 1
        canvas.drawText(label1, labelStartX, y, totalsPaint)
        canvas.drawText(amt1, amountStartX, y, totalsPaint)
        y += totalsPaint.textSize + 8

        // Línea 2
        canvas.drawText(label2, labelStartX, y, totalsPaint)
        canvas.drawText(amt2, amountStartX, y, totalsPaint)
        // After the two totals, y has moved 20 and then 26 points.
        y += totalsPaint.textSize + 14

        totalsPaint.color = Color.BLACK

        // ---------- OBSERVACIONES ----------

        if (form.observations.isNotBlank()) {
            // Reserves 12 + 6 + 10 + 5 = 33 points so the heading and at least its first line
            // share a page.
            ensureSpace(totalsPaint.textSize + 6 + paintText.textSize + 5)
            canvas.drawText("Observaciones:", left, y, totalsPaint)
            y += totalsPaint.textSize + 6
            // The callback writes the proposed y into the shared cursor, lets ensureSpace break
            // the page, and then returns the canvas and y current after that, so wrapped lines
            // continue on a new page. The function's return value then replaces y.
            y = drawMultilineText(canvas, form.observations, left, right, y, paintText) { lineY ->
                y = lineY
                ensureSpace(paintText.textSize + 5)
                canvas to y
            }
            y += 4
        }

        // Cerrar página y guardar
        finishPage()
        // Client name and plate go through sanitizeForFile. In the fallback folder,
        // FileOutputStream overwrites a file with the same name.
        val filename = "solicitud_repuestos_${sanitizeForFile(form.clientName)}_${sanitizeForFile(form.vehicle.plate)}.pdf"
        // The document is closed only after it has been written, because writeTo needs the open
        // document, and also when saving fails.
        return try { savePdf(context, pdfDocument, filename) } finally { pdfDocument.close() }
    }

    // Salto de línea y word-wrap simple
    private fun drawMultilineText(
        canvas: Canvas,
        text: String,
        left: Float,
        right: Float,
        startY: Float,
        paint: Paint,
        nextLine: (Float) -> Pair<Canvas, Float> = { canvas to it }
    ): Float {
        // Wraps only at single spaces. Wrapped lines advance by textSize + 5 and the last line by
        // textSize + 2. Empty text draws nothing and returns startY. Before each line, nextLine
        // may move it to a new page and gives the canvas and y to draw it at.
        val maxW = (right - left)
        // Words are split on single spaces only, so two spaces in a row give an empty word, which
        // adds a space to the line.
        val words = text.split(" ")
        var line = StringBuilder()
        var y = startY
        var cnv = canvas
        for (w in words) {
            // A word that makes the line wider than maxW flushes the current line and starts the
            // next one. With maxW 100, "aa bb" at 90 plus "cc" at 120 draws "aa bb" and keeps
            // "cc".
            val candidate = if (line.isEmpty()) w else "$line $w"
            if (paint.measureText(candidate) > maxW) {
                // nextLine runs before every drawn line with the y proposed for it; the canvas and
                // y it returns are used for that line.
                nextLine(y).let { (c, ny) -> cnv = c; y = ny }
                cnv.drawText(line.toString(), left, y, paint)
                y += paint.textSize + 5
                line = StringBuilder(w)
            } else {
                line = StringBuilder(candidate)
            }
        }
        // Draws whatever text is left over as the last line.
        if (line.isNotEmpty()) {
            nextLine(y).let { (c, ny) -> cnv = c; y = ny }
            cnv.drawText(line.toString(), left, y, paint)
            y += paint.textSize + 2
        }
        return y
    }

    // === Guardado en Download/APToolsPRO (con respaldo en la carpeta de la app) ===
    private fun savePdf(context: Context, pdf: PdfDocument, filename: String): Uri {
        // On Android Q and later the file goes through MediaStore; any exception there is
        // swallowed and the app-folder path below is used instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            try {
                val cr = context.contentResolver
                val collection = MediaStore.Downloads.getContentUri(MediaStore.VOLUME_EXTERNAL_PRIMARY)
                val cv = ContentValues().apply {
                    put(MediaStore.MediaColumns.DISPLAY_NAME, filename)
                    put(MediaStore.MediaColumns.MIME_TYPE, "application/pdf")
                    // Places the file under Download/APToolsPRO in shared storage.
                    put(MediaStore.MediaColumns.RELATIVE_PATH, "${Environment.DIRECTORY_DOWNLOADS}/APToolsPRO")
                }
                // A null row from insert falls through to the app-folder path.
                val item = cr.insert(collection, cv)
                if (item != null) {
                    // A failed write removes the new entry before falling back to the app's folder.
                    runCatching {
                        val os = cr.openOutputStream(item) ?: throw IllegalArgumentException("OutputStream nulo")
                        // use closes the stream even when writeTo fails.
                        os.use { pdf.writeTo(it) }
                    }.onFailure { cr.delete(item, null, null) }.getOrThrow()
                    return item
                }
            } catch (_: Exception) {}
        }
        return try {
            // The app-specific external Downloads directory, in an APToolsPRO subfolder created on
            // demand.
            val folder = File(context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "APToolsPRO")
            if (!folder.exists()) folder.mkdirs()
            val out = File(folder, filename)
            FileOutputStream(out).use { pdf.writeTo(it) }
            // FileProvider throws unless a provider with this authority, and a path that covers
            // this folder, are configured.
            FileProvider.getUriForFile(context, context.packageName + ".provider", out)
        } catch (e: Exception) {
            // Any fallback failure is wrapped with its message, so callers see one exception type.
            throw IllegalStateException("No se pudo guardar el PDF: ${e.message}", e)
        }
    }
}
