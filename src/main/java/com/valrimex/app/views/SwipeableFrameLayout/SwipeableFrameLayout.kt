package com.valrimex.app.views.SwipeableFrameLayout

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.ViewConfiguration
import android.widget.FrameLayout

/**
 * The direction in which a SwipeableFrameLayout is dragged to dismiss it.
 */
enum class SwipeableDirection {
    SWIPE_UP,
    SWIPE_DOWN
}

/**
 * A frame the user drags away in its direction. Released past a third of its height, or flung, it
 * slides out and reports onDismissed; otherwise it slides back into place.
 */
class SwipeableFrameLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : FrameLayout(context, attrs) {

    companion object {
        private const val DISMISS_FRACTION = 1f / 3f
        private const val ANIMATION_DURATION: Long = 200
    }

    private var listener: SwipeableFrameLayoutListener? = null
    private var direction: SwipeableDirection = SwipeableDirection.SWIPE_DOWN

    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop
    private val minFlingVelocity = ViewConfiguration.get(context).scaledMinimumFlingVelocity * 4

    private var velocityTracker: VelocityTracker? = null
    private var downX = 0f
    private var downY = 0f
    private var isDragging = false

    fun setListener(listener: SwipeableFrameLayoutListener?) {
        this.listener = listener
    }

    fun setDirection(direction: SwipeableDirection) {
        this.direction = direction
    }

    /**
     * Takes over a gesture once it moves vertically past the touch slop in the swipe direction,
     * if the listener allows it. Horizontal gestures stay with the children.
     */
    override fun onInterceptTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            MotionEvent.ACTION_DOWN -> startGesture(event)
            MotionEvent.ACTION_MOVE -> {
                val dx = event.rawX - downX
                val dy = event.rawY - downY
                if (!isDragging && Math.abs(dy) > touchSlop && Math.abs(dy) > Math.abs(dx) &&
                    directedOffset(dy) > 0 && listener?.onShouldInterceptTouchEvent() == true) {
                    isDragging = true
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> isDragging = false
        }
        trackVelocity(event)
        return isDragging
    }

    override fun onTouchEvent(event: MotionEvent): Boolean {
        when (event.actionMasked) {
            // No child took the touch, so this layout follows the whole gesture.
            MotionEvent.ACTION_DOWN -> {
                startGesture(event)
                trackVelocity(event)
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                trackVelocity(event)
                val dy = event.rawY - downY
                if (!isDragging && Math.abs(dy) > touchSlop && listener?.onShouldInterceptTouchEvent() == true) {
                    isDragging = true
                }
                if (isDragging) {
                    // Only the swipe direction moves the layout; dragging back stops at its place.
                    translationY = if (direction == SwipeableDirection.SWIPE_DOWN) Math.max(0f, dy) else Math.min(0f, dy)
                    listener?.onLayoutPositionChange()
                }
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                trackVelocity(event)
                velocityTracker?.computeCurrentVelocity(1000)
                val velocity = directedOffset(velocityTracker?.yVelocity ?: 0f)
                velocityTracker?.recycle()
                velocityTracker = null
                if (isDragging) {
                    isDragging = false
                    val offset = directedOffset(translationY)
                    if (event.actionMasked == MotionEvent.ACTION_UP &&
                        (offset > height * DISMISS_FRACTION || velocity > minFlingVelocity)) {
                        dismiss()
                    } else {
                        animate().translationY(0f).setDuration(ANIMATION_DURATION).start()
                    }
                }
            }
        }
        return true
    }

    /**
     * Tracks in screen coordinates, since the layout's own moves shift the event's local ones.
     */
    private fun trackVelocity(event: MotionEvent) {
        val screenEvent = MotionEvent.obtain(event)
        screenEvent.setLocation(event.rawX, event.rawY)
        velocityTracker?.addMovement(screenEvent)
        screenEvent.recycle()
    }

    private fun startGesture(event: MotionEvent) {
        downX = event.rawX
        downY = event.rawY
        isDragging = false
        animate().cancel()
        velocityTracker?.recycle()
        velocityTracker = VelocityTracker.obtain()
    }

    /**
     * A distance or speed along the swipe direction: positive when it points the way of dismissal.
     */
    private fun directedOffset(value: Float): Float =
        if (direction == SwipeableDirection.SWIPE_DOWN) value else -value

    private fun dismiss() {
        val target = if (direction == SwipeableDirection.SWIPE_DOWN) height.toFloat() else -height.toFloat()
        animate().translationY(target).setDuration(ANIMATION_DURATION)
            .withEndAction { listener?.onDismissed() }
            .start()
    }

    /**
     * Told of a finished dismissal, asked whether a drag may start, and told of each move.
     */
    interface SwipeableFrameLayoutListener {
        fun onDismissed()
        fun onShouldInterceptTouchEvent(): Boolean
        fun onLayoutPositionChange()
    }
}
