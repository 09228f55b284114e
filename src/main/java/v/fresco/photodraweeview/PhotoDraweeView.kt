/*
 * Both detectors share zoom: pinching multiplies it, a double tap resets it, and dragging pans
 * only while it is above 1. onTouchEvent feeds each event to both and, while zoomed, stops the
 * parent from taking over the drag.
 */
package v.fresco.photodraweeview

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.ScaleGestureDetector
import com.facebook.drawee.view.SimpleDraweeView

/**
 * A Fresco image view for full-screen photos: pinch to zoom (1x to 3x), drag a zoomed photo, and
 * double tap to go back to 1x. Taps still reach the click listener.
 */
class PhotoDraweeView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) :
        SimpleDraweeView(context, attrs) {

    private var zoom = 1f

    private val scaleDetector = ScaleGestureDetector(context, object : ScaleGestureDetector.SimpleOnScaleGestureListener() {
        override fun onScale(detector: ScaleGestureDetector): Boolean {
            // Clamped at each step: at 2.8, a factor of 1.2 gives 3, not 3.36.
            zoom = (zoom * detector.scaleFactor).coerceIn(1f, 3f)
            scaleX = zoom
            scaleY = zoom
            // Back at 1x the pan is cleared, so the photo sits unshifted.
            if (zoom == 1f) {
                translationX = 0f
                translationY = 0f
            }
            return true
        }
    })

    private val gestureDetector = GestureDetector(context, object : GestureDetector.SimpleOnGestureListener() {
        override fun onSingleTapConfirmed(e: MotionEvent): Boolean = performClick()

        override fun onDoubleTap(e: MotionEvent): Boolean {
            zoom = 1f
            animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f).start()
            return true
        }

        override fun onScroll(e1: MotionEvent?, e2: MotionEvent, distanceX: Float, distanceY: Float): Boolean {
            if (zoom <= 1f) return false
            // Scaling about the centre pushes each edge out by width*(zoom-1)/2. At width 1000 and
            // zoom 2 the pan stays within ±500, so no edge moves inside the view's frame.
            val maxX = width * (zoom - 1) / 2
            val maxY = height * (zoom - 1) / 2
            translationX = (translationX - distanceX).coerceIn(-maxX, maxX)
            translationY = (translationY - distanceY).coerceIn(-maxY, maxY)
            return true
        }
    })

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent): Boolean {
        scaleDetector.onTouchEvent(event)
        gestureDetector.onTouchEvent(event)
        parent?.requestDisallowInterceptTouchEvent(zoom > 1f)
        // Always true, so the rest of the gesture keeps coming here.
        return true
    }
}
