// Stand-in for SwipeRevealLayout (not served by Maven Central): its last child is the row, the first
// the actions behind it; a swipe to the left slides the row open to show them.
package com.chauthai.swipereveallayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.ViewConfiguration
import android.widget.FrameLayout

/**
 * This stub reads nothing from attrs, unlike the library's SwipeRevealLayout, which takes its drag
 * edge and mode from them; here only a left swipe of the last child opens it.
 */
class SwipeRevealLayout @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
    FrameLayout(context, attrs) {

    private var lockDrag = false
    private var downX = 0f
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop

    private val row get() = getChildAt(childCount - 1)
    private val actionsWidth get() = getChildAt(0).width.toFloat()

    fun setLockDrag(lock: Boolean) {
        lockDrag = lock
    }

    fun close(animation: Boolean) {
        if (animation) row.animate().translationX(0f) else row.translationX = 0f
    }

    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        if (lockDrag) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = event.x
            MotionEvent.ACTION_MOVE -> return Math.abs(event.x - downX) > touchSlop
        }
        return false
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        if (lockDrag) return false
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> downX = event.x
            MotionEvent.ACTION_MOVE -> row.translationX = (event.x - downX).coerceIn(-actionsWidth, 0f)
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL ->
                row.translationX = if (row.translationX < -actionsWidth / 2) -actionsWidth else 0f
        }
        return true
    }
}
