// Stand-in for MPAndroidChart's data classes (not served by the registries here): only what CompressionGraphScreen calls.
package com.github.mikephil.charting.data

/** One point of a data set: x along the horizontal axis, y the value. */
class Entry(val x: Float, val y: Float)

/** A labelled series of entries drawn as one line; the entries list is kept, not copied. */
class LineDataSet(val entries: List<Entry>, val label: String) {
    val yMin: Float = entries.minOfOrNull { it.y } ?: 0f
    val yMax: Float = entries.maxOfOrNull { it.y } ?: 0f
    val xMin: Float = entries.minOfOrNull { it.x } ?: 0f
    val xMax: Float = entries.maxOfOrNull { it.x } ?: 0f

    var isDrawCirclesEnabled = true
        private set
    /** Line width in dp, as the library takes it. */
    var lineWidth = 1f
        private set

    fun setDrawCircles(enabled: Boolean) { isDrawCirclesEnabled = enabled }
    fun setLineWidth(width: Float) { lineWidth = width }
}

/** The data a LineChart draws: its data sets. */
class LineData(vararg sets: LineDataSet) {
    val dataSets: List<LineDataSet> = sets.toList()
}
