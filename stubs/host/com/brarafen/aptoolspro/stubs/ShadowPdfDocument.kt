// Stand-in for Android's PdfDocument (no Robolectric shadow, no PDF renderer on this host): pages draw on page-sized bitmaps, writeTo writes a real PDF with Apache PDFBox.
package com.brarafen.aptoolspro.stubs

import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.pdf.PdfDocument
import java.awt.image.BufferedImage
import java.io.ByteArrayOutputStream
import java.io.OutputStream
import org.apache.pdfbox.pdmodel.PDDocument
import org.apache.pdfbox.pdmodel.PDPage
import org.apache.pdfbox.pdmodel.PDPageContentStream
import org.apache.pdfbox.pdmodel.common.PDRectangle
import org.apache.pdfbox.pdmodel.font.PDType1Font
import org.apache.pdfbox.pdmodel.font.Standard14Fonts
import org.apache.pdfbox.pdmodel.graphics.image.LosslessFactory
import org.apache.pdfbox.pdmodel.graphics.state.RenderingMode
import org.apache.pdfbox.util.Matrix
import org.robolectric.annotation.Implementation
import org.robolectric.annotation.Implements
import org.robolectric.util.ReflectionHelpers
import org.robolectric.util.ReflectionHelpers.ClassParameter

/**
 * Each page becomes a PDF page holding its bitmap as an image, with the strings drawn by drawText
 * laid over it as invisible text at the same places, so PDF readers can extract them.
 */
@Implements(PdfDocument::class)
class ShadowPdfDocument {
    private class DrawnText(val text: String, val x: Float, val y: Float, val size: Float)

    private class PageCanvas(val bitmap: Bitmap, val texts: MutableList<DrawnText> = mutableListOf()) : Canvas(bitmap) {
        override fun drawText(text: String, x: Float, y: Float, paint: Paint) {
            super.drawText(text, x, y, paint)
            texts += DrawnText(text, x, y, paint.textSize)
        }
    }

    private val finished = mutableListOf<Pair<PdfDocument.PageInfo, PageCanvas>>()

    @Implementation
    protected fun startPage(pageInfo: PdfDocument.PageInfo): PdfDocument.Page {
        val bitmap = Bitmap.createBitmap(pageInfo.pageWidth, pageInfo.pageHeight, Bitmap.Config.ARGB_8888)
        bitmap.eraseColor(Color.WHITE)
        return ReflectionHelpers.callConstructor(
            PdfDocument.Page::class.java,
            ClassParameter.from(Canvas::class.java, PageCanvas(bitmap)),
            ClassParameter.from(PdfDocument.PageInfo::class.java, pageInfo)
        )
    }

    @Implementation
    protected fun finishPage(page: PdfDocument.Page) {
        finished += page.info to page.canvas as PageCanvas
    }

    @Implementation
    protected fun writeTo(out: OutputStream) {
        PDDocument().use { pdf ->
            val font = PDType1Font(Standard14Fonts.FontName.HELVETICA)
            for ((info, canvas) in finished) {
                val w = info.pageWidth.toFloat()
                val h = info.pageHeight.toFloat()
                val page = PDPage(PDRectangle(w, h)).also { pdf.addPage(it) }
                val pixels = IntArray(info.pageWidth * info.pageHeight)
                canvas.bitmap.getPixels(pixels, 0, info.pageWidth, 0, 0, info.pageWidth, info.pageHeight)
                val image = BufferedImage(info.pageWidth, info.pageHeight, BufferedImage.TYPE_INT_RGB)
                image.setRGB(0, 0, info.pageWidth, info.pageHeight, pixels, 0, info.pageWidth)
                PDPageContentStream(pdf, page).use { cs ->
                    cs.drawImage(LosslessFactory.createFromImage(pdf, image), 0f, 0f, w, h)
                    cs.beginText()
                    cs.setRenderingMode(RenderingMode.NEITHER)
                    for (t in canvas.texts) {
                        cs.setFont(font, t.size)
                        cs.setTextMatrix(Matrix.getTranslateInstance(t.x, h - t.y))
                        // Helvetica's WinAnsi encoding lacks some characters (e.g. ✔): they become '?'.
                        cs.showText(t.text.map { c -> if (runCatching { font.encode(c.toString()) }.isSuccess) c else '?' }.joinToString(""))
                    }
                    cs.endText()
                }
            }
            // Saved through a buffer: PDFBox closes the stream it saves to, PdfDocument.writeTo does not.
            out.write(ByteArrayOutputStream().also { pdf.save(it) }.toByteArray())
        }
    }

    @Implementation
    protected fun close() {
        finished.clear()
    }
}
