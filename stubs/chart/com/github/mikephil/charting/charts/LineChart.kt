// Stand-in for MPAndroidChart's LineChart (not served by the registries here): a View that draws its data sets as lines.
package com.github.mikephil.charting.charts

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.view.View
import com.github.mikephil.charting.components.Description
import com.github.mikephil.charting.components.Legend
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.components.YAxis
import com.github.mikephil.charting.data.LineData

class LineChart(context: Context) : View(context) {
    /**
     * This stub never draws the description. In MPAndroidChart, an enabled description draws its
     * text on the chart.
     */
    val description = Description()
    val legend = Legend()
    val xAxis = XAxis()
    val axisLeft = YAxis()
    val axisRight = YAxis()
    var data: LineData? = null

    private val density = context.resources.displayMetrics.density
    private val linePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.rgb(64, 89, 128) }
    private val axisPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.GRAY; strokeWidth = density }
    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { color = Color.DKGRAY; textSize = 10 * density }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val pad = 16 * density
        val left = pad
        val right = width - pad
        val top = pad
        val bottom = height - pad
        if (axisLeft.isEnabled) canvas.drawLine(left, top, left, bottom, axisPaint)
        if (axisRight.isEnabled) canvas.drawLine(right, top, right, bottom, axisPaint)
        if (xAxis.isEnabled) canvas.drawLine(left, bottom, right, bottom, axisPaint)

        val sets = data?.dataSets.orEmpty().filter { it.entries.isNotEmpty() }
        // With no non-empty data set, this stub draws only the axes. MPAndroidChart instead shows
        // its no-data text when data is null.
        if (sets.isEmpty()) return
        val xMin = sets.minOf { it.xMin }
        val xMax = sets.maxOf { it.xMax }
        val yMin = if (axisLeft.axisMinimum.isNaN()) sets.minOf { it.yMin } else axisLeft.axisMinimum
        val yMax = maxOf(sets.maxOf { it.yMax }, yMin + 1f)
        fun px(x: Float) = if (xMax == xMin) left else left + (x - xMin) / (xMax - xMin) * (right - left)
        fun py(y: Float) = bottom - (y - yMin) / (yMax - yMin) * (bottom - top)

        for (set in sets) {
            linePaint.strokeWidth = set.lineWidth * density
            val path = Path()
            set.entries.forEachIndexed { i, e ->
                if (i == 0) path.moveTo(px(e.x), py(e.y)) else path.lineTo(px(e.x), py(e.y))
            }
            canvas.drawPath(path, linePaint)
            if (set.isDrawCirclesEnabled) {
                set.entries.forEach { canvas.drawCircle(px(it.x), py(it.y), 3 * density, linePaint) }
            }
        }
        if (legend.isEnabled) canvas.drawText(sets.joinToString("  ") { it.label }, left, height - 2 * density, textPaint)
    }
}
