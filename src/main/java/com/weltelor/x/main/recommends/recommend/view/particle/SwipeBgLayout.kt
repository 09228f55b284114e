/*
 * Animates four images from the swipe_bg layout along random curves, each kept to its own region
 * of the view. Once the layout has a size, either at construction or on its first layout pass, a
 * cubic path is built for each image, starting inset from its corner. An ObjectAnimator then
 * drives that path through the matching setFab setter, which moves the image by translation. The
 * animators start on attach or when the view becomes visible and are cancelled on detach or when
 * hidden. Until the first size is known they are null, so those calls do nothing.
 */
package com.weltelor.x.main.recommends.recommend.view.particle

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.Context
import android.text.format.DateUtils
import android.util.AttributeSet
import android.view.View
import android.view.animation.DecelerateInterpolator
import android.widget.FrameLayout
import androidx.core.view.ViewCompat
import com.weltelor.app.R
import java.util.Random

class SwipeBgLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Seeded with the current time, so each instance draws different paths.
     */
    private val random = Random(System.currentTimeMillis())
    private var fab1Animator: ObjectAnimator? = null
    private var fab2Animator: ObjectAnimator? = null
    private var fab3Animator: ObjectAnimator? = null
    private var fab4Animator: ObjectAnimator? = null

    /**
     * Resumes a paused animator or starts one not yet started; a running animator is left alone,
     * so repeated calls from attach, visibility and layout never restart motion. After
     * stopAnimators cancels them, isStarted is false again and this starts them from the
     * beginning.
     */
    private fun startAnimators() {
        fab1Animator?.apply {
            if (isPaused) resume()
            else {
                if (!isStarted) {
                    start()
                }
            }
        }
        fab2Animator?.apply {
            if (isPaused) resume()
            else {
                if (!isStarted) {
                    start()
                }
            }
        }
        fab3Animator?.apply {
            if (isPaused) resume()
            else {
                if (!isStarted) {
                    start()
                }
            }
        }
        fab4Animator?.apply {
            if (isPaused) resume()
            else {
                if (!isStarted) {
                    start()
                }
            }
        }
    }

    init {
        inflate(context, R.layout.swipe_bg, this)
        // Both branches build the same four paths; this one runs only when the view already has a
        // valid layout, otherwise the work waits for the first layout change.
        if (ViewCompat.isLaidOut(this) && !isLayoutRequested) {
            val width = width
            val height = height
            val hh = height / 2
            val fhh = height / 4
            val fohh = height / 8
            val wh = width / 2
            val fwh = width / 4
            val fowh = width / 8
            // Half the width of image 4 serves as the margin from every edge for all four images.
            val imageWidth4 = findViewById<View>(R.id.swipeCardBgImage4).width / 2
            // rx1 and ry1 are the right and bottom limits after that margin.
            val rx1 = width - imageWidth4
            val ry1 = height - imageWidth4
            // fab1 starts at the top-left inset and moves with x from the margin to half the width
            // and y from the margin to half the height.
            fab1Animator =
                createFabAnimator("fab1", createRandomPath(
                    imageWidth4,
                    imageWidth4,
                    imageWidth4,
                    width / 2,
                    imageWidth4,
                    height / 2
                ))
            // fab2 starts at the top-right inset, with x between half the width and rx1 and y in
            // the upper half.
            fab2Animator =
                createFabAnimator("fab2", createRandomPath(
                    rx1,
                    imageWidth4,
                    width / 2,
                    rx1,
                    imageWidth4,
                    height / 2
                ))
            // fab3 starts at the bottom-left inset, with x in the left half and y anywhere from
            // the margin to the height minus the margin.
            fab3Animator =
                createFabAnimator("fab3", createRandomPath(
                    imageWidth4,
                    ry1,
                    imageWidth4,
                    width / 2,
                    imageWidth4,
                    height - imageWidth4
                ))
            // fab4 starts at the bottom-right inset, with x in the right half and y in the lower
            // half.
            fab4Animator =
                createFabAnimator("fab4", createRandomPath(
                    rx1,
                    ry1,
                    width / 2,
                    rx1,
                    height / 2,
                    height - imageWidth4
                ))
            this.startAnimators()
        } else {
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View,
                    left: Int,
                    top: Int,
                    right: Int,
                    bottom: Int,
                    oldLeft: Int,
                    oldTop: Int,
                    oldRight: Int,
                    oldBottom: Int
                ) {
                    // Removing the listener first makes this run once, so later layouts keep the
                    // animators already built instead of making new ones.
                    v.removeOnLayoutChangeListener(this)
                    val width = width
                    val height = height
                    val hh = height / 2
                    val fhh = height / 4
                    val fohh = height / 8
                    val wh = width / 2
                    val fwh = width / 4
                    val fowh = width / 8
                    val imageWidth4 = findViewById<View>(R.id.swipeCardBgImage4).width / 2
                    val rx1 = width - imageWidth4
                    val ry1 = height - imageWidth4
                    fab1Animator =
                        createFabAnimator("fab1", createRandomPath(
                            imageWidth4,
                            imageWidth4,
                            imageWidth4,
                            this@SwipeBgLayout.width / 2,
                            imageWidth4,
                            this@SwipeBgLayout.height / 2
                        ))
                    fab2Animator =
                        createFabAnimator("fab2", createRandomPath(
                            rx1,
                            imageWidth4,
                            this@SwipeBgLayout.width / 2,
                            rx1,
                            imageWidth4,
                            this@SwipeBgLayout.height / 2
                        ))
                    fab3Animator =
                        createFabAnimator("fab3", createRandomPath(
                            imageWidth4,
                            ry1,
                            imageWidth4,
                            this@SwipeBgLayout.width / 2,
                            imageWidth4,
                            this@SwipeBgLayout.height - imageWidth4
                        ))
                    fab4Animator =
                        createFabAnimator("fab4", createRandomPath(
                            rx1,
                            ry1,
                            this@SwipeBgLayout.width / 2,
                            rx1,
                            this@SwipeBgLayout.height / 2,
                            this@SwipeBgLayout.height - imageWidth4
                        ))
                    this@SwipeBgLayout.startAnimators()
                }
            })
        }
    }

    private fun createRandomPath(
        startX: Int,
        startY: Int,
        x1: Int,
        x2: Int,
        y1: Int,
        y2: Int
    ): PathSegments {
        // The first control point equals the start; the second control point and the end point are
        // drawn from the inclusive box [x1, x2] × [y1, y2]. Example: x1 = 50, x2 = 540 gives
        // nextInt(491) + 50. nextInt throws if x2 < x1, so each range needs x2 ≥ x1.
        val path = PathSegments()
        path.moveTo(startX.toFloat(), startY.toFloat())
        path.cubicTo(
            startX.toFloat(), startY.toFloat(),
            (random.nextInt(x2 - x1 + 1) + x1).toFloat(), (random.nextInt(y2 - y1 + 1) + y1).toFloat(),
            (random.nextInt(x2 - x1 + 1) + x1).toFloat(), (random.nextInt(y2 - y1 + 1) + y1).toFloat()
        )
        return path
    }

    private fun createFabAnimator(name: String, path: PathSegments): ObjectAnimator {
        // The property name picks the setter by convention, so "fab1" calls setFab1 with each
        // value BezierEvaluator produces from the path's segments.
        val animator = ObjectAnimator.ofObject(
            this,
            name,
            BezierEvaluator(),
            *path.segments.toTypedArray()
        )
        animator.interpolator = DecelerateInterpolator()
        animator.repeatMode = ValueAnimator.REVERSE
        animator.repeatCount = ValueAnimator.INFINITE
        // A third of a minute, 20 000 ms per pass; with REVERSE and INFINITE the image runs along
        // the path and back endlessly, decelerating in each direction.
        animator.duration = DateUtils.MINUTE_IN_MILLIS / 3
        return animator
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        this.startAnimators()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        this.stopAnimators()
    }

    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        // Motion runs only when both the changed view and this layout are VISIBLE; any other
        // combination cancels it.
        if (visibility == View.VISIBLE && getVisibility() == View.VISIBLE) {
            this.startAnimators()
        } else {
            this.stopAnimators()
        }
    }

    fun stopAnimators() {
        fab1Animator?.cancel()
        fab2Animator?.cancel()
        fab3Animator?.cancel()
        fab4Animator?.cancel()
    }

    fun setFab1(newLoc: PathPoint) {
        // The translation is the path point minus half the image size, and the half size uses
        // integer division; for example x 300 with width 101 gives 300 − 50 = 250.
        findViewById<View>(R.id.swipeCardBgImage1).translationX = newLoc.x - findViewById<View>(R.id.swipeCardBgImage1).width / 2
        findViewById<View>(R.id.swipeCardBgImage1).translationY = newLoc.y - findViewById<View>(R.id.swipeCardBgImage1).height / 2
    }

    fun setFab2(newLoc: PathPoint) {
        findViewById<View>(R.id.swipeCardBgImage2).translationX = newLoc.x - findViewById<View>(R.id.swipeCardBgImage2).width / 2
        findViewById<View>(R.id.swipeCardBgImage2).translationY = newLoc.y - findViewById<View>(R.id.swipeCardBgImage2).height / 2
    }

    fun setFab3(newLoc: PathPoint) {
        findViewById<View>(R.id.swipeCardBgImage3).translationX = newLoc.x - findViewById<View>(R.id.swipeCardBgImage3).width / 2
        findViewById<View>(R.id.swipeCardBgImage3).translationY = newLoc.y - findViewById<View>(R.id.swipeCardBgImage3).height / 2
    }

    fun setFab4(newLoc: PathPoint) {
        findViewById<View>(R.id.swipeCardBgImage4).translationX = newLoc.x - findViewById<View>(R.id.swipeCardBgImage4).width / 2
        findViewById<View>(R.id.swipeCardBgImage4).translationY = newLoc.y - findViewById<View>(R.id.swipeCardBgImage4).height / 2
    }
}
