package com.galrovex.fitness.utils

import android.graphics.Canvas
import com.github.mikephil.charting.components.XAxis
import com.github.mikephil.charting.renderer.XAxisRenderer
import com.github.mikephil.charting.utils.Transformer
import com.github.mikephil.charting.utils.ViewPortHandler

/** Draws x labels that contain "\n" as one line per part, the later lines below the first. */
class CustomXAxisRenderer(viewPortHandler: ViewPortHandler, xAxis: XAxis, trans: Transformer) :
    XAxisRenderer(viewPortHandler, xAxis, trans) {

    override fun drawLabel(c: Canvas, formattedLabel: String, x: Float, y: Float) {
        formattedLabel.split("\n").forEachIndexed { i, line ->
            super.drawLabel(c, line, x, y + i * mAxisLabelPaint.fontSpacing)
        }
    }
}
