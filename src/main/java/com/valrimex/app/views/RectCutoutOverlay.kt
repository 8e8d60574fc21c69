package com.valrimex.app.views

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View

import androidx.core.content.ContextCompat

import com.valrimex.app.R

/**
 * Dims the camera preview except for a clear square in its centre, where the QR code is framed.
 * The square is CUTOUT_SIZE_DP wide, the size of the layout's centred qrFrameRect image.
 */
class RectCutoutOverlay @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : View(context, attrs) {

    companion object {
        private const val CUTOUT_SIZE_DP = 240f
        private const val CORNER_RADIUS_DP = 12f
    }

    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = ContextCompat.getColor(context, R.color.transparentDarkBlue)
        style = Paint.Style.FILL
    }
    private val overlayPath = Path().apply { fillType = Path.FillType.EVEN_ODD }
    private val cutout = RectF()

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        val side = CUTOUT_SIZE_DP * resources.displayMetrics.density
        val left = (w - side) / 2f
        val top = (h - side) / 2f
        cutout.set(left, top, left + side, top + side)

        // With the even-odd rule the inner square is a hole in the filled outer rectangle.
        val radius = CORNER_RADIUS_DP * resources.displayMetrics.density
        overlayPath.reset()
        overlayPath.addRect(0f, 0f, w.toFloat(), h.toFloat(), Path.Direction.CW)
        overlayPath.addRoundRect(cutout, radius, radius, Path.Direction.CW)
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        canvas.drawPath(overlayPath, paint)
    }
}
