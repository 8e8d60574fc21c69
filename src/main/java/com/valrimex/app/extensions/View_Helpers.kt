/*
 * View extension animations, each running over a default duration after a default delay on an
 * accelerate-decelerate curve and starting from the view's current value. Scale and alpha are
 * animated directly. The guideline percent and top margin are changed by editing the
 * ConstraintLayout params on each frame and assigning them back. None of the helpers return their
 * animator, so callers cannot cancel or chain them.
 */
package com.valrimex.app.extensions

import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.TimeInterpolator
import android.animation.ValueAnimator
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.constraintlayout.widget.Guideline

/**
 * Defaults in milliseconds: each animation lasts 1000 ms and begins 200 ms after start().
 */
const val ANIMATION_DURATION: Long = 1000
const val ANIMATION_DELAY: Long = 200

fun View.animateScale(scaleX: Float = 7f, scaleY: Float = 7f, duration: Long = ANIMATION_DURATION, startDelay: Long = ANIMATION_DELAY) {
  // Given one value, ObjectAnimator animates from the current scale to that target, so with the
  // defaults a view at scale 1 grows to 7 times its size.
  val scaleXAnimation = ObjectAnimator.ofFloat(this, "scaleX", scaleX)
  val scaleYAnimation = ObjectAnimator.ofFloat(this, "scaleY", scaleY)

  val animatorSet = AnimatorSet()
  // with() makes both axes run together under the set's duration, delay and interpolator.
  animatorSet.play(scaleXAnimation)?.with(scaleYAnimation)
  animatorSet.duration = duration
  animatorSet.startDelay = startDelay
  animatorSet.interpolator = AccelerateDecelerateInterpolator()

  animatorSet.start()
}

fun View.animateGuidePercentage(
  toValue: Float = 0f,
  duration: Long = ANIMATION_DURATION,
  startDelay: Long = ANIMATION_DELAY,
  completion: () -> Unit
) {
  // A view that is not a Guideline gets no animation, and completion is never called.
  if (this is Guideline) {
    val guide = this.layoutParams as? ConstraintLayout.LayoutParams
    // Starts from the current guide percent, or from 0 when the params are not ConstraintLayout
    // params. For example, 0.5 animated to the default 0 moves the guideline to the start edge.
    val animation = ValueAnimator.ofFloat(guide?.guidePercent ?: 0f, toValue)
    animation.duration = duration
    animation.startDelay = startDelay
    animation.interpolator = AccelerateDecelerateInterpolator()
    animation.addUpdateListener { updatedAnimation ->
      guide?.let { it.guidePercent = (updatedAnimation.animatedValue as? Float) ?: 0f }
      // Assigning the params back makes the view request a new layout, so the guideline moves on
      // every frame.
      this.layoutParams = guide
    }
    animation.addListener(object : Animator.AnimatorListener {
      override fun onAnimationRepeat(animation: Animator?) {

      }

      // ValueAnimator also calls onAnimationEnd after a cancel, so completion runs in that case
      // too.
      override fun onAnimationEnd(animation: Animator?) {
        completion()
      }

      override fun onAnimationCancel(animation: Animator?) {
      }

      override fun onAnimationStart(animation: Animator?) {
      }
    })
    animation.start()
  }
}

fun View.animateAlpha(fromValue: Float, toValue: Float, duration: Long = ANIMATION_DURATION, startDelay: Long = ANIMATION_DELAY) {
  // Keyframes run from the current alpha to fromValue to toValue, applied on every frame, and the
  // view ends at toValue.
  val animator = ValueAnimator.ofFloat(this.alpha, fromValue, toValue)
  animator.addUpdateListener { this.alpha = it.animatedValue as Float }
  animator.duration = duration
  animator.startDelay = startDelay
  animator.interpolator = AccelerateDecelerateInterpolator()
  animator.addListener(object : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) {

    }

    override fun onAnimationEnd(animation: Animator?) {
      alpha = toValue
    }

    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
    }
  })
  animator.start()
}

fun View.animateTopMargin(
  toValue: Int = 0,
  duration: Long = ANIMATION_DURATION,
  startDelay: Long = ANIMATION_DELAY,
  completion: () -> Unit
) {
  val layout = this.layoutParams as? ConstraintLayout.LayoutParams
  // Whole ints are interpolated, so the margin moves in pixel steps from its current value (0
  // without ConstraintLayout params) to toValue.
  val animation = ValueAnimator.ofInt(layout?.topMargin ?: 0, toValue)
  animation.duration = duration
  animation.startDelay = startDelay
  animation.interpolator = AccelerateDecelerateInterpolator()
  animation.addUpdateListener { updatedAnimation ->
    // Without ConstraintLayout params there is no margin to move, and the params stay as they are.
    layout?.let {
      it.topMargin = (updatedAnimation.animatedValue as? Int) ?: 0
      this.layoutParams = it
    }
  }
  animation.addListener(object : Animator.AnimatorListener {
    override fun onAnimationRepeat(animation: Animator?) {

    }

    // Runs after the last frame, and also after a cancel.
    override fun onAnimationEnd(animation: Animator?) {
      completion()
    }

    override fun onAnimationCancel(animation: Animator?) {
    }

    override fun onAnimationStart(animation: Animator?) {
    }
  })
  animation.start()
}
