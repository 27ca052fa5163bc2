// Stand-in for MPAndroidChart's chart components (not served by the registries here): only the settings CompressionGraphScreen touches.
package com.github.mikephil.charting.components

open class ComponentBase {
    var isEnabled = true
}

class Description : ComponentBase()

class Legend : ComponentBase()

class XAxis : ComponentBase()

/** A vertical axis; axisMinimum, when set, is the bottom of the drawn range. */
class YAxis : ComponentBase() {
    var axisMinimum = Float.NaN
}
