/*
 * Builds a looping animator that moves a view around a circle from a random starting point, and
 * checks the user's verification state before party actions. createBobbingAnimator places 12
 * points at 30° steps on a circle of radius maxMoveDistance. The circle is centred at (0,
 * maxMoveDistance) and passes through the view's resting position. checkVerityAndRedirect returns
 * true when the caller should stop.
 */
package com.weltelor.x.main.recommends.maskedparty

import android.animation.Keyframe
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.view.View
import android.view.animation.LinearInterpolator
import com.weltelor.app.R
import com.weltelor.x.base.BaseActivity
import com.weltelor.x.db.user.profile.UserUtils
import com.weltelor.x.login.user.verity.idcard.alone.AloneIdCardVerityAct
import com.weltelor.x.network.api.body.needsFaceVerifyPending
import com.weltelor.x.repository.FaceVerifyRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.ui.ToastUtil
import com.garvolia.common.android.util2.Strings
import kotlin.math.sqrt
import kotlin.random.Random

/**
 * 小球沿圆形路径循环运动，起点随机
 */
fun createBobbingAnimator(view: View?, duration: Long, maxMoveDistance: Float, repeatTimes: Int): ObjectAnimator {
    val moveValueX = mutableListOf<Float>()
    val moveValueY = mutableListOf<Float>()
    // h is maxMoveDistance·sin 60°, the offset of the 30° and 60° points on the circle.
    val h = (sqrt(3.0) / 2f * maxMoveDistance).toFloat()
    moveValueX.add(maxMoveDistance / 2f)
    moveValueX.add(h)

    moveValueX.add(maxMoveDistance)
    moveValueX.add(h)

    moveValueX.add(maxMoveDistance / 2f)
    moveValueX.add(0f)

    moveValueX.add(-maxMoveDistance / 2f)
    moveValueX.add(-h)

    moveValueX.add(-maxMoveDistance)
    moveValueX.add(-h)

    moveValueX.add(-maxMoveDistance / 2f)
    moveValueX.add(0f)

    // The Y list pairs index by index with X; the pair (d/2, d−h) lies d/2 across and h below the
    // centre (0, d), so its distance from the centre is exactly d.
    moveValueY.add(maxMoveDistance - h)
    moveValueY.add(maxMoveDistance / 2f)

    moveValueY.add(maxMoveDistance)
    moveValueY.add(3 * maxMoveDistance / 2f)

    moveValueY.add(maxMoveDistance + h)
    moveValueY.add(2 * maxMoveDistance)

    moveValueY.add(maxMoveDistance + h)
    moveValueY.add(3 * maxMoveDistance / 2f)

    moveValueY.add(maxMoveDistance)
    moveValueY.add(maxMoveDistance / 2f)

    moveValueY.add(maxMoveDistance - h)
    moveValueY.add(0f)

    // Thirteen keyframes at steps of 1/12 read indices (i + startIndex) % 12, so the first and
    // last keyframes are the same point and repeats join seamlessly; with startIndex 3, both ends
    // sit at (h, 3d/2).
    val startIndex = Random.nextInt(moveValueX.size)
    return ObjectAnimator.ofPropertyValuesHolder(
        view,
        PropertyValuesHolder.ofKeyframe(View.TRANSLATION_X, *(Array(13) { i ->
            Keyframe.ofFloat(i / 12f, moveValueX[(i + startIndex) % moveValueX.size])
        })),
        PropertyValuesHolder.ofKeyframe(View.TRANSLATION_Y, *(Array(13) { i ->
            Keyframe.ofFloat(i / 12f, moveValueY[(i + startIndex) % moveValueY.size])
        }))
    ).setDuration(duration).apply {
        repeatCount = repeatTimes
        // A linear interpolator keeps the speed constant across the keyframe segments.
        interpolator = LinearInterpolator()
    }
}

/**
 * 检查身份校验状态，未校验时跳转身份证校验页
 */
fun checkVerityAndRedirect(act: BaseActivity): Boolean {
    // When verification is required, an unverified user gets a toast and true; a verified user
    // gets false.
    if (UserUtils.needsVerity(UserRepository.getCurrentUser())) {
        return if (!UserUtils.isVerified(UserRepository.getCurrentUser())) {
            ToastUtil.showShortToast(Strings.getString(R.string.verity_padding))
            true
        } else {
            false
        }
    }

    // In this path the function returns true after either a pending-verification toast or a launch
    // of the ID card screen tagged FROM_MASKED_PARTY.
    if (FaceVerifyRepository.getVerifyResultLiveData().value.needsFaceVerifyPending()) {
        ToastUtil.showShortToast(Strings.getString(R.string.verity_padding))
    } else {
        act.startActivity(AloneIdCardVerityAct.createIntent(act, "FROM_MASKED_PARTY"))
        act.overridePendingTransition(0, R.anim.fade_in)
    }

    return true
}
