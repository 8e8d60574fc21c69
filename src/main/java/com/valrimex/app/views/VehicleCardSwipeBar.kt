/*
 * Turns a SeekBar into a swipe-to-confirm control that changes its look with a RentState and
 * reports a completed swipe to a VehicleSwipeListener. During construction it inflates the layout
 * and reads the title, thumb colour and background colour from XML attributes; configure() then
 * restyles it for one of three states. During a drag, the touch listener records where the gesture
 * started and how fast it moves, and the change listener recolours the thumb layers as progress
 * moves. On release the bar animates to 100 or back to 0, and reaching 100 fires onFullSwipe. The
 * isRented, thumbColor, isSwiftSwipe and touchEventOffsetX fields carry state between these steps,
 * so isRented must be set before the thumb is styled.
 */
package com.valrimex.app.views

import android.animation.Animator
import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.Handler
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.VelocityTracker
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.SeekBar
import android.widget.TextSwitcher
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat

import com.valrimex.app.R
import com.valrimex.app.extensions.priceToString
import com.valrimex.app.fragments.map.RentState

/**
 * The only constructor takes a non-null AttributeSet, so the bar is built from XML, where the
 * styled attributes below are read.
 */
class VehicleCardSwipeBar(context: Context, attrs: AttributeSet) : ConstraintLayout(context, attrs) {

    companion object {
        /**
         * Release counts as complete only when progress is above this value, so 94 to 100.
         */
        const val LOWER_BOUNDARY_OF_FULL_SWIPE = 93

        const val MAX_SWIPE = 100
        const val MIN_SWIPE = 0

        /**
         * At or below this progress, the thumb's left shape and the startingProgress overlay stay
         * transparent.
         */
        const val MIN_PROGRESS_FOR_DRAWABLE_CHANGE = 5
        /**
         * Above this progress, the thumb's right part is cleared.
         */
        const val MAX_PROGRESS_FOR_DRAWABLE_CHANGE = 25

        /**
         * Pixels per second, because measureVelocity asks the VelocityTracker for units of 1000
         * ms.
         */
        const val MIN_VELOCITY_FOR_SWIFT_SWIPE = 2000
        const val MIN_PROGRESS_FOR_SWIFT_SWIPE = 50
    }

    private var view: View? = null
    private lateinit var swipeBar: SeekBar
    private lateinit var swipeTitle: TextSwitcher
    /**
     * Colour last passed to setThumbColor, which setShapeForProgressChange reuses while the user
     * drags.
     */
    private var thumbColor: Int = 0

    /**
     * Thumb offset read at init minus 2, which drawSwipeBarThumb uses to tell whether the offset
     * has been realigned yet.
     */
    private var initialThumbOffset: Int = 0
    /**
     * Set during ACTION_MOVE, read in onStopTrackingTouch and reset only when the settle animation
     * ends.
     */
    private var isSwiftSwipe = false

    private var listener: VehicleSwipeListener? = null

    private var touchEventOffsetX: Float = 0f

    /**
     * Chooses the rented or not-rented thumb drawable and whether the title is forced white.
     */
    private var isRented: Boolean = false

    // region Init

    init {
        // With this layout as root, the inflated children are attached here and the returned view
        // is this layout itself.
        view = View.inflate(context, R.layout.swipe_bar, this)

        // initUI must come first, because initSwipeBar reads swipeBar and initialThumbOffset.
        initUI(attrs)
        initSwipeBar()
    }

    // endregion

    // region Delegates

    override fun setBackgroundColor(color: Int) {
        // Doesn't call super, so this layout's own background stays unchanged. The colour goes
        // into the swipeBackground layer of a swipe_background drawable, which is set on the
        // swipeBarBackground child.
        val swipeBg =
            ResourcesCompat.getDrawable(resources, R.drawable.swipe_background, null) as? LayerDrawable
        val swipeBgShape =
            swipeBg?.findDrawableByLayerId(R.id.swipeBackground) as? GradientDrawable
        swipeBgShape?.setColor(color)

        val swipeBgView = findViewById<View>(R.id.swipeBarBackground)
        swipeBgView.background = swipeBg
    }

    // endregion

    // region Configuration

    fun configure(rentState: RentState,
                  cost: Double?,
                  currency: String?) {

        // Each state restyles the thumb, background, title and progress.
        when(rentState) {
            RentState.NOT_RENTED -> this.styleSwipeForNotRentedState()
            RentState.RENTED -> this.styleSwipeForRentedState()
            RentState.ENDED_RENT -> this.styleSwipeForEndedRentState(cost, currency)
        }

    }

    /**
     * Holds one listener; a later call replaces the earlier one.
     */
    fun setVehicleCardSwipeListener(listener: VehicleSwipeListener) {
        this.listener = listener
    }

    // endregion

    // region Init ui

    private fun initUI(attrs: AttributeSet) {

        this.view?.let {
            this.swipeBar = it.findViewById(R.id.seekBar)
            this.swipeTitle = it.findViewById(R.id.swipeTitle)

            this.initialThumbOffset = this.swipeBar.thumbOffset - 2
        }

        // The incoming title starts only after the outgoing one's 500 ms, so a title change takes
        // about one second in all.
        swipeTitle.outAnimation.duration = 500
        swipeTitle.inAnimation.startOffset = swipeTitle.outAnimation.duration
        swipeTitle.inAnimation.duration = 500

        val typedArray = context.theme.obtainStyledAttributes(
            attrs, R.styleable.VehicleCardSwipeBar,
            0, 0
        )

        // Missing attributes fall back to an empty title and transparent colours. At this point
        // isRented is false, so the not-rented thumb is used.
        try {
            this.setTitle(typedArray.getString(R.styleable.VehicleCardSwipeBar_swipeTitle) ?: "")
            this.setThumbColor(typedArray.getColor(R.styleable.VehicleCardSwipeBar_swipeThumbColor, Color.TRANSPARENT))
            this.setBackgroundColor(typedArray.getColor(R.styleable.VehicleCardSwipeBar_swipeBackgroundColor, Color.TRANSPARENT))
        } finally {
            typedArray.recycle()
        }

    }
    // endregion

    // region Initialize SeekBar

    private fun initSwipeBar() {
        this.setOnSeekBarChangeListener()
        this.setOnTouchListenerForSeekBar()

        // Example: offset read as 20 gives initialThumbOffset 18; with a 30 px wide thumb the new
        // offset is 18 + 15 = 33.
        this.swipeBar.thumbOffset = (
                this.initialThumbOffset + (this.swipeBar.thumb.bounds.width() / 2)
                )
    }

    private fun setOnSeekBarChangeListener() {

        this.swipeBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {

            override fun onStopTrackingTouch(seekBar: SeekBar) {
                // Example: release at 94 animates to 100; release at 70 with a swift swipe also
                // goes to 100; at 70 without one it returns to 0.
                if (isSwiftSwipe || swipeBar.progress > LOWER_BOUNDARY_OF_FULL_SWIPE) {
                    animateProgression(swipeBar.progress, MAX_SWIPE)
                    return
                }

                animateProgression(swipeBar.progress, MIN_SWIPE)
            }

            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Runs for programmatic and animated changes as well as drags, so every progress
                // change rebuilds the thumb.
                setShapeForProgressChange()
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {  }

        })
    }

    private fun setOnTouchListenerForSeekBar() {
        swipeBar.setOnTouchListener { v, event ->
            when (event.action) {
                MotionEvent.ACTION_DOWN -> {

                    val thumb = (v as SeekBar).thumb
                    defineInitialParameters(event, thumb)

                }

                MotionEvent.ACTION_MOVE -> {

                    offsetTouchLocation(event)
                    measureVelocity(event)

                }
            }

            // Returning true consumes the event, so a gesture that starts at or right of the
            // thumb's right edge never reaches the SeekBar and cannot drag it.
            return@setOnTouchListener startsPastThumb
        }
    }

    //endregion

    // region Styling

        // region Theming

    private fun setThumbColor(color: Int) {
        // Relies on isRented already holding the new state, which is why the style methods set it
        // before calling here.
        val newThumb = if (isRented) {
            ResourcesCompat.getDrawable(resources, R.drawable.swipe_thumb_rented, null)
        } else {
            ResourcesCompat.getDrawable(resources, R.drawable.swipe_thumb_not_rented, null)
        }

        val thumb = newThumb as? LayerDrawable

        val rightPart =
            thumb?.findDrawableByLayerId(R.id.thumb_rightPart) as? GradientDrawable
        val leftPart =
            thumb?.findDrawableByLayerId(R.id.thumb_backgroundShape) as? GradientDrawable

        if (isRented) {
            rightPart?.setColor(ResourcesCompat.getColor(resources, R.color.flash_orange, null))
        } else {
            rightPart?.setColor(ResourcesCompat.getColor(resources, R.color.lightGrey, null))
        }

        // The left part is cleared only at progress 0; while dragging, setShapeForProgressChange
        // keeps it transparent up to MIN_PROGRESS_FOR_DRAWABLE_CHANGE.
        if (this.swipeBar.progress == MIN_SWIPE) {
            leftPart?.setColor(Color.TRANSPARENT)
        }

        // SRC_ATOP tints the progress track and the startingProgress overlay with the thumb colour
        // while keeping their shapes.
        this.swipeBar.progressDrawable.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)

        val startingProgressBackground = this.view?.findViewById<View>(R.id.startingProgress)

        startingProgressBackground?.background?.setColorFilter(color, PorterDuff.Mode.SRC_ATOP)

        // Stored so the drag feedback colours the left shape to match.
        thumbColor = color

        drawSwipeBarThumb(thumb)
    }

    private fun setTitle(title: String) {
        // setCurrentText switches without the TextSwitcher animation. Only in the rented state is
        // the shown TextView made white and fully opaque.
        this.swipeTitle.setCurrentText(title)

        if (isRented) {
            val titleView = this.swipeTitle.currentView as? TextView

            titleView?.setTextColor(Color.WHITE)
            titleView?.alpha = 1f
        }
    }

    private fun styleSwipeForNotRentedState() {
        // Undoes what an earlier rented or ended configuration of this bar set.
        this.isRented = false
        swipeBar.isEnabled = true
        this.view?.findViewById<View>(R.id.startingProgress)?.visibility = View.VISIBLE

        val color = ResourcesCompat.getColor(resources, R.color.flash_orange, null)
        val background = ResourcesCompat.getColor(resources, R.color.lightGrey, null)

        this.setThumbColor(color)

        this.setBackgroundColor(background)

        val title = resources.getString(R.string.start_rent_swipe_title)
        this.setTitle(title)

        this.swipeBar.progress = MIN_SWIPE
    }

    private fun styleSwipeForRentedState() {
        // Must be set before setThumbColor so the rented drawable and orange right part are
        // chosen.
        this.isRented = true

        val newThumbColor = ResourcesCompat.getColor(
            resources, R.color.dark_blue, null
        )

        val newBackgroundColor = ResourcesCompat.getColor(
            resources, R.color.flash_orange, null
        )

        this.setThumbColor(newThumbColor)
        this.setBackgroundColor(newBackgroundColor)


        val thumb =
            ContextCompat.getDrawable(context, R.drawable.swipe_thumb_rented) as? LayerDrawable
        drawSwipeBarThumb(thumb)

        val title = resources.getString(R.string.end_rent_swipe_title)


        this.setTitle(title)

        // Resetting progress to 0 can fire onProgressChanged, which rebuilds the thumb for the
        // rented state.
        this.swipeBar.progress = MIN_SWIPE
    }

    private fun styleSwipeForEndedRentState(cost: Double?, currency: String?) {
        // isRented is left as it was, so the transparent-thumb styling uses whichever drawable the
        // previous state chose.
        this.setThumbColor(Color.TRANSPARENT)

        val newBackgroundColor = ResourcesCompat.getColor(
            resources, R.color.flash_orange, null
        )

        this.setBackgroundColor(newBackgroundColor)
        // Setting progress to 100 can run setShapeForProgressChange, which installs a swipe thumb.
        // The end-rent icon is therefore set afterwards so that it is not overwritten.
        this.swipeBar.progress = MAX_SWIPE

        this.swipeBar.thumb = ContextCompat.getDrawable(context, R.drawable.thumb_end_rent_icon)

        val startingProgressBackground = this.view?.findViewById<View>(R.id.startingProgress)
        startingProgressBackground?.visibility = View.GONE

        this.swipeTitle.bringToFront()
        this.swipeTitle.setCurrentText(resources.getString(R.string.rent_ended_title))

        // Disabled so the finished bar no longer responds to drags.
        swipeBar.isEnabled = false

        // Passing null only rechecks the thumb offset against the icon's width.
        this.drawSwipeBarThumb(null)

        // A null cost shows "?" and a null currency adds nothing.
        val costText: String = cost?.priceToString ?: "?"
        val currencyText: String = currency ?: ""

        // Posted on the current thread's looper. After one second, setText animates the ended
        // title out and the cost in.
        Handler().postDelayed({
            swipeTitle.setText(costText + currencyText)
        }, 1000)
    }

        // endregion

    // endregion

    // region Touchscreen analysis

    private var velocityTracker: VelocityTracker? = null
    private var initialX: Int = 0
    private var startsPastThumb: Boolean = false


    private fun defineInitialParameters(event: MotionEvent, thumb: Drawable) {

        // Set initial parameters for measuring swipe speed and for comparing start point
        // of swipe with thumb position (which set initial swipe eligibility)

        this.velocityTracker?.recycle()
        // A fresh tracker per gesture; the previous one is recycled first.
        this.velocityTracker = VelocityTracker.obtain()
        this.initialX = event.x.toInt()
        // Example: thumb right edge at 120 and touch at 80 give an offset of 40, so the SeekBar
        // sees the finger at the thumb's edge.
        this.touchEventOffsetX = thumb.bounds.right.toFloat() - initialX
        // Example: a touch at 130 with the edge at 120 sets this to true, and the gesture is
        // consumed.
        this.startsPastThumb = thumb.bounds.right <= event.x.toInt()
    }


    private fun offsetTouchLocation(event: MotionEvent) {

        // Get almost readjusted location
        event.offsetLocation(touchEventOffsetX, 0F)
        // The shift shrinks by 1.2 px per move (40, 38.8, 37.6 ...) but is never undone once it is
        // zero or below.
        if (touchEventOffsetX > 0) {
            // Pixel correction
            touchEventOffsetX -= 1.2f
        }
    }


    /**
     * Velocity is computed before the current event is added, so each check reflects movement up
     * to the previous event.
     */
    private fun measureVelocity(event: MotionEvent) {

        // Compute the velocity; this will start a new re-calculation of velocity
        velocityTracker?.computeCurrentVelocity(1000)

        // Add the touchEvent to the velocityTracker; this will continue measuring swipe velocity
        velocityTracker?.addMovement(event)

        // Evaluate if measured x velocity is already indicative enough to trigger action
        // (SwipeBar.progress corrects effect of swipe velocity)
        velocityTracker?.let { tracker ->
            isSwiftSwipe = tracker.xVelocity > MIN_VELOCITY_FOR_SWIFT_SWIPE &&
                    this.swipeBar.progress > MIN_PROGRESS_FOR_SWIFT_SWIPE
        }
    }

    // endregion

    // region Provide shape change effects for clearer additional feedback

    private fun setShapeForProgressChange() {
        // Fresh thumb drawable for the current rent state
        val newThumb =
            if (isRented) {
                ResourcesCompat.getDrawable(resources, R.drawable.swipe_thumb_rented, null)
            } else {
                ResourcesCompat.getDrawable(resources, R.drawable.swipe_thumb_not_rented, null)
            }

        val thumbDrawable = newThumb as? LayerDrawable

        val swipeBarShape =
            thumbDrawable?.findDrawableByLayerId(R.id.thumb_backgroundShape) as? GradientDrawable
        val swipeRightPart =
            thumbDrawable?.findDrawableByLayerId(R.id.thumb_rightPart) as? GradientDrawable

        // Get current shape
        val startingProgress = this.view?.findViewById<View>(R.id.startingProgress)

        val startingProgressDrawable =
            (startingProgress?.background as? LayerDrawable)

        val startingProgressShapeAfterChanges =
            startingProgressDrawable
                ?.findDrawableByLayerId(R.id.startingProgress_shape_after_changes) as? GradientDrawable

        // Change color depending on swipe position
        if (swipeBar.progress > MIN_PROGRESS_FOR_DRAWABLE_CHANGE) {
            // Example: at progress 10 the left shape and overlay take thumbColor, and at 5 or
            // below they are transparent.
            swipeBarShape?.setColor(this.thumbColor)
            startingProgressShapeAfterChanges?.setColor(this.thumbColor)
        } else {
            swipeBarShape?.setColor(Color.TRANSPARENT)
            startingProgressShapeAfterChanges?.setColor(Color.TRANSPARENT)
        }

        // Example: at progress 30 the right part disappears, and at 25 or below it shows grey, or
        // orange when rented.
        if (swipeBar.progress > MAX_PROGRESS_FOR_DRAWABLE_CHANGE) {
            swipeRightPart?.setColor(Color.TRANSPARENT)
        } else {
            swipeRightPart?.setColor(
                ContextCompat.getColor(
                    context, if (!isRented) R.color.lightGrey else R.color.flash_orange
                )
            )
        }

        // Update current shape
        this.drawSwipeBarThumb(thumbDrawable)
    }

    /***
     * Apply provided LayerDrawable or simply refresh the thumb drawable.
     *
     * While the thumbOffset still matches its initial value, it is recalculated from the
     * current thumb width.
     */
    private fun drawSwipeBarThumb(thumb: LayerDrawable? = null) {
        thumb?.let { newThumb -> swipeBar.thumb = newThumb }

        // Recalculates only while the offset still equals the value read at init. Example: 18 + 2
        // = 20 matches, so a 30 px thumb yields 33, and later calls then skip while the offset
        // stays 33.
        if ((this.swipeBar.thumbOffset - 2) == this.initialThumbOffset) {
            this.swipeBar.thumbOffset =
                (this.initialThumbOffset + (this.swipeBar.thumb.bounds.width() / 2))
            // Realign thumbOffset with half of the current thumb width
        }
    }

    // endregion

    // region : Responsiveness smooth animation

    private fun animateProgression(
        from: Int, to: Int
    ) {
        val animator =
            ObjectAnimator.ofInt(this.swipeBar, "progress", from, to)
        // Three milliseconds per progress step: 94 to 100 takes 18 ms, and 70 to 0 takes 210 ms.
        animator.duration = (Math.abs(from - to) * 3).toLong()
        animator.interpolator = DecelerateInterpolator()
        animator.start()
        animator.addListener(object : Animator.AnimatorListener {
            override fun onAnimationStart(animation: Animator) {}
            override fun onAnimationEnd(animation: Animator) {
                // Only a settle that finishes at 100 notifies the listener; returning to 0 just
                // clears the swift flag.
                if (swipeBar.progress == MAX_SWIPE) {
                    listener?.onFullSwipe()
                }

                isSwiftSwipe = false
                drawSwipeBarThumb()
            }

            override fun onAnimationCancel(animation: Animator) {

            }

            override fun onAnimationRepeat(animation: Animator) {}
        })

        swipeBar.clearAnimation()
    }

    // endregion

    interface VehicleSwipeListener {
        /**
         * Called once the settle animation ends at full progress, whether the release was above 93
         * or a swift swipe.
         */
        fun onFullSwipe()
    }

}
