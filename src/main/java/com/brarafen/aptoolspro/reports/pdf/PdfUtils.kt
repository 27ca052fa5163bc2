package com.brarafen.aptoolspro.reports.pdf

import android.content.ContentResolver
import android.content.Context
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.graphics.Canvas
import android.graphics.Paint
import android.net.Uri

/**
 * Draws one line at baseline y and returns the baseline of the next line (text size plus 4pt).
 */
fun drawTextLn(canvas: Canvas, text: String, x: Float, y: Float, paint: Paint): Float {
    canvas.drawText(text, x, y, paint)
    return y + paint.textSize + 4f
}

/**
 * Splits text into lines no wider than maxWidth, breaking between words; a single word wider than
 * maxWidth keeps a line of its own.
 */
fun wrapText(text: String, paint: Paint, maxWidth: Int): List<String> {
    val lines = mutableListOf<String>()
    for (paragraph in text.split('\n')) {
        var line = ""
        for (word in paragraph.split(' ')) {
            val candidate = if (line.isEmpty()) word else "$line $word"
            if (line.isNotEmpty() && paint.measureText(candidate) > maxWidth) {
                lines += line
                line = word
            } else {
                line = candidate
            }
        }
        lines += line
    }
    return lines
}

/**
 * Keeps letters, digits, '-' and '_' for a file name part; any other run of characters becomes '_'.
 */
fun sanitizeForFile(text: String): String =
    text.trim().replace(Regex("[^\\p{L}\\p{N}_-]+"), "_")

/**
 * A blank uri string gives null, as does content that does not decode as an image; an unreadable
 * uri throws.
 */
fun loadBitmapFromUri(context: Context, uriString: String): Bitmap? =
    if (uriString.isBlank()) null
    else context.contentResolver.openInputStream(Uri.parse(uriString))?.use { BitmapFactory.decodeStream(it) }

fun loadBitmapFromUri(contentResolver: ContentResolver, uri: Uri): Bitmap =
    contentResolver.openInputStream(uri).use { BitmapFactory.decodeStream(it) }
