// Stand-in for TextDrawable (not served by Maven Central): a round badge of one colour with a text.
package com.amulyakhare.textdrawable

import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Typeface
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.shapes.OvalShape

import java.util.Locale

class TextDrawable private constructor(builder: Builder, val text: String, color: Int) : ShapeDrawable(OvalShape()) {

    private val textPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        this.color = builder.textColor
        typeface = Typeface.create(builder.font, if (builder.bold) Typeface.BOLD else Typeface.NORMAL)
        textSize = builder.fontSize.toFloat()
        textAlign = Paint.Align.CENTER
    }

    init {
        paint.color = color
    }

    // No size of its own (a ShapeDrawable's is 0, which an ImageView does not draw): it fills the view.
    override fun getIntrinsicWidth() = -1

    override fun getIntrinsicHeight() = -1

    override fun draw(canvas: Canvas) {
        super.draw(canvas)
        val bounds = bounds
        canvas.drawText(text, bounds.exactCenterX(), bounds.exactCenterY() - (textPaint.descent() + textPaint.ascent()) / 2, textPaint)
    }

    class Builder internal constructor() {
        internal var textColor = Color.WHITE
        internal var font: Typeface = Typeface.DEFAULT
        /**
         * Without a `fontSize` call the text is 12 pixels here. The library's builder leaves the
         * size unset and then draws it at half the badge's smaller side.
         */
        internal var fontSize = 12
        internal var bold = false
        private var upperCase = false

        fun beginConfig(): Builder = this

        fun textColor(color: Int): Builder = apply { textColor = color }

        fun useFont(font: Typeface): Builder = apply { this.font = font }

        fun fontSize(size: Int): Builder = apply { fontSize = size }

        fun bold(): Builder = apply { bold = true }

        fun toUpperCase(): Builder = apply { upperCase = true }

        fun endConfig(): Builder = this

        fun buildRound(text: String, color: Int): TextDrawable =
            TextDrawable(this, if (upperCase) text.toUpperCase(Locale.getDefault()) else text, color)
    }

    companion object {
        fun builder(): Builder = Builder()
    }
}
