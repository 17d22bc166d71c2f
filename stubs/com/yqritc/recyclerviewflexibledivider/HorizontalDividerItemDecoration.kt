// Stand-in for recyclerview-flexibledivider (not served by Maven Central): a line of the given colour
// and thickness between the rows of a list.
package com.yqritc.recyclerviewflexibledivider

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Rect
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

class HorizontalDividerItemDecoration private constructor(color: Int, private val size: Int) :
    RecyclerView.ItemDecoration() {

    private val paint = Paint().apply { this.color = color }

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        // Every row here, the last one too, gets the offset and the line. The library leaves out
        // the divider after the last row unless `showLastDivider` is set.
        outRect.set(0, 0, 0, size)
    }

    override fun onDraw(c: Canvas, parent: RecyclerView, state: RecyclerView.State) {
        for (i in 0 until parent.childCount) {
            val child = parent.getChildAt(i)
            val top = child.bottom + child.translationY
            c.drawRect(parent.paddingLeft.toFloat(), top, (parent.width - parent.paddingRight).toFloat(), top + size, paint)
        }
    }

    class Builder(private val context: Context?) {
        private var colorResId = android.R.color.darker_gray
        private var sizeResId = 0

        fun colorResId(id: Int): Builder = apply { colorResId = id }

        fun sizeResId(id: Int): Builder = apply { sizeResId = id }

        fun build(): HorizontalDividerItemDecoration {
            val context = this.context!!
            val size = if (sizeResId == 0) 1 else context.resources.getDimensionPixelSize(sizeResId)
            return HorizontalDividerItemDecoration(ContextCompat.getColor(context, colorResId), size)
        }
    }
}
