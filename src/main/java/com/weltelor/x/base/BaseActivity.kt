/*
 * Provides a base screen for activities: a view model created in onCreate drives a progress
 * dialog, toasts, results and navigation through LiveData. Page statistics and the analytics agent
 * follow onCreate, onResume, onPause and onDestroy. Screens can run custom enter and exit
 * transitions between two BaseActivity instances. The launching screen queues a PendingTransition
 * in a static list, and the launched screen polls it in onCreate and animates on its first
 * pre-draw after onPostCreate. Its overridden finish then plays the exit animator before the real
 * finish. It also measures keyboard height from layout changes, delivers media-picker results and
 * checks the clipboard for a share code on each resume.
 */
package com.weltelor.x.base

import android.animation.Animator
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.util.Base64
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver
import android.widget.LinearLayout
import androidx.annotation.NonNull
import androidx.core.app.NavUtils
import androidx.fragment.app.Fragment
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProviders
import rx.functions.Action2
import com.weltelor.base.fragment.TaskHost
import com.weltelor.app.R
import com.weltelor.x.app.transition.ScreenTransition
import com.weltelor.x.base.vm.ViewModelFactory
import com.weltelor.x.common.config.repository.ConfigRepository
import com.weltelor.x.db.user.User
import com.weltelor.x.feedback.report.ReportGuideAct
import com.weltelor.x.login.account.login.oneclick.WelcomeAct
import com.weltelor.mediapicker.picker.MediaPickerAct
import com.weltelor.x.network.adapter.ApiResponse
import com.weltelor.x.network.api.body.LinkResp
import com.weltelor.x.network.error.ApiException
import com.weltelor.x.profile.other.ProfileAct
import com.weltelor.x.repository.AccountRepository
import com.weltelor.x.repository.UserRepository
import com.weltelor.x.ui.SplashAct
import com.weltelor.x.ui.ToastUtil
import com.weltelor.app.utils.ClipboardHelper
import com.weltelor.x.utils.image.observeComplete
import com.weltelor.x.utils.image.observeError
import com.weltelor.x.utils.image.observeSuccess
import com.weltelor.app.utils.parseShareCode
import com.weltelor.x.wallet.repository.WalletRepository
import com.garvolia.common.android.animation.AnimationHelper
import com.garvolia.common.android.animation.BaseApplication
import com.garvolia.common.android.animation.MaterialDialog
import com.garvolia.common.android.rx.RxUtils
import com.garvolia.common.android.j.prefs.IntPreference
import com.garvolia.foxstatistics.pageinfo.IStatisticsCallBack
import com.garvolia.foxstatistics.pageinfo.StatisticsPageHelper
import com.umeng.analytics.MobclickAgent
import io.reactivex.disposables.CompositeDisposable
import io.reactivex.disposables.Disposable
import io.reactivex.functions.Action
import io.reactivex.functions.Consumer
import android.view.inputmethod.InputMethodManager
import app.ui.viewutil.DisplayUtil
import app.ui.viewutil.ViewUtils
import java.lang.ref.WeakReference
import java.nio.charset.StandardCharsets
import java.util.LinkedList

abstract class BaseActivity : TaskHost(), IStatisticsCallBack {

    companion object {
        private const val TAG = "XAct"
        const val EXTRA_FROM = "FROM"
        const val EXTRA_SOURCE = "SOURCE"
        const val REQUEST_CODE_MEDIA_PICKER = 10000

        /**
         * The default is 240dp converted to pixels. The keyboard detector overwrites it with each
         * measured keyboard height.
         */
        val keyboardHeightPref = IntPreference("keyboard_height", DisplayUtil.dpToPx(240f))

        /**
         * A static FIFO shared by every instance. The start*WithTransition methods add to it, and
         * loadPendingTransition removes one entry per onCreate.
         */
        private val pendingTransitions = LinkedList<PendingTransition>()

        /** The navigation bar height in px, by default the system's own (0 without one). */
        private val navigationBarHeightPref = IntPreference(
            "navigation_bar_height",
            android.content.res.Resources.getSystem().let { res ->
                val id = res.getIdentifier("navigation_bar_height", "dimen", "android")
                // getIdentifier returns 0 when the resource is absent, so a device without that
                // dimen falls back to a height of 0.
                if (id > 0) res.getDimensionPixelSize(id) else 0
            }
        )

        /**
         * JvmStatic lets Java callers reach it as a static method on BaseActivity.
         */
        @JvmStatic
        fun getNavigationBarHeight(): IntPreference = navigationBarHeightPref
    }

    lateinit var pageHelper: StatisticsPageHelper
    /**
     * Non-null only when this screen was launched with a transition from a still-alive
     * BaseActivity. While set, finish runs the exit animation instead of finishing at once.
     */
    private var pendingTransition: PendingTransition? = null
    /**
     * Lazy, so the dialog is built on the first show or hide call. A hide call before any show
     * also creates it.
     */
    private val progressDialog by lazy {
        MaterialDialog.createProgressDialog(this, getString(R.string.GENERAL_PLEASE_WAIT_DOTS))
    }
    /**
     * Holds the running enter animator from start until it ends or is cancelled. finish waits on
     * it when the exit is not enabled.
     */
    private var currentAnimator: Animator? = null
    /**
     * Stops repeated finish calls from starting a second exit transition. It is never reset.
     */
    private var finishRequested = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // The page helper must exist before onResume calls startPage. loadPendingTransition must
        // run before onPostCreate reads pendingTransition.
        createPageHelper()
        loadPendingTransition()
        initViewModel()
        observeViewModel()
    }

    private lateinit var xvm: XVM
    private lateinit var xvmFactory: ViewModelFactory

    private fun initViewModel(){
        // The view model is scoped to this activity. The factory built from it backs every
        // getViewModel call.
        xvm = ViewModelProviders.of(this).get(XVM::class.java)
        xvmFactory = ViewModelFactory(xvm)
    }

    private fun observeViewModel(){
        // true shows the dialog and false dismisses it.
        xvm.loadingState.observe(this, Observer<Boolean> { b ->
            if (b) {
                showProgressDialog()
            } else {
                hideProgressDialog()
            }
        })
        xvm.messageData.observe(this, Observer<String> { ToastUtil.showShortToast(it) })
        // Sets a result only when a code is present, and attaches data only together with a code.
        // The screen finishes in every case, even for a null pair.
        xvm.activityResult.observe(this, Observer { pair ->
            if (pair != null) {
                val code = pair.first
                val data = pair.second
                if (code != null && data != null) {
                    setResult(code, data)
                } else if (code != null) {
                    setResult(code)
                }
            }
            finish()
        })
        // A null second element means a plain start. Otherwise the number is used as the request
        // code.
        xvm.startActivityResult.observe(this, Observer { pair ->
            startActivityFromPair(pair)
        })
        xvm.intentResult.observe(this, Observer { pair ->
            startActivityAndFinishSelf(pair.first, pair.second)
        })
    }
    private fun startActivityFromPair(pair: Pair<Intent, Int?>) {
        if (pair.second == null) {
            startActivity(pair.first)
        } else {
            startActivityForResult(pair.first, pair.second!!)
        }
    }
    /**
     * With clearTask true the new task replaces this one through the intent flags, so no explicit
     * finish is called. With false or null the screen starts the intent and then finishes itself.
     */
    fun startActivityAndFinishSelf(intent: Intent, clearTask: Boolean? = false) {
        if (clearTask == true) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
            startActivity(intent)
        } else {
            startActivity(intent)
            finish()
        }
    }
    fun showProgressDialog() {
        // The isShowing check keeps repeated true values from re-showing an already visible
        // dialog.
        if (!progressDialog.isShowing)
            progressDialog.show()
    }
    fun hideProgressDialog() {
        progressDialog.dismiss()
    }

    /**
     * Cleared in onDestroy, which disposes everything added through addDisposable.
     */
    private val disposables = CompositeDisposable()

    /** Keeps [disposable] until this screen is destroyed, then disposes it. */
    fun addDisposable(disposable: Disposable?) {
        disposable?.let { disposables.add(it) }
    }

    /** Focuses [view] and shows the soft keyboard for it. */
    fun showSoftKeyBoard(view: View) {
        view.requestFocus()
        // The cast is nullable, so a missing service skips showing the keyboard instead of
        // throwing.
        val imm = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager?
        imm?.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT)
    }

    private fun createPageHelper() {
        pageHelper = StatisticsPageHelper(this)
        pageHelper.createPage()
    }

    fun setHomeIndicator(res: Int) {
        val actionBar = supportActionBar
        if (null != actionBar) {
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.setHomeAsUpIndicator(res)
        }
    }

    /**
     * Must be called after super.onCreate of this class, because xvmFactory is lateinit and set in
     * initViewModel.
     */
    fun <T : ViewModel>getViewModel(@NonNull modelClass: Class<T>): T {
        return ViewModelProviders.of(this, xvmFactory).get(modelClass)
    }

    /**
     * These wrappers bind this activity as the lifecycle owner, so subclasses pass only the
     * callback.
     */
    fun <T> LiveData<ApiResponse<T>>.observeCompletion(action: Action): LiveData<ApiResponse<T>> = this.observeComplete(this@BaseActivity, action)
    fun <T> LiveData<ApiResponse<T>>.observeSuccess(onChange: Consumer<T>): LiveData<ApiResponse<T>> = this.observeSuccess(this@BaseActivity, onChange)
    fun <T> LiveData<ApiResponse<T>>.observeError(onError: Consumer<ApiException>): LiveData<ApiResponse<T>> = this.observeError(this@BaseActivity, onError)

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item != null) {
            val nID = item.itemId
            // navigateUpFromSameTask throws when no parent activity is declared. The fallback then
            // behaves like a back press. Either way the home item counts as handled.
            if (nID == android.R.id.home) {
                try {
                    NavUtils.navigateUpFromSameTask(this);
                } catch (e : Exception) {
                    try {
                        onBackPressed();
                    } catch (e : Exception) {
                        e.printStackTrace();
                    }
                }
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * 以新建的LinearLayout作为内容，为[topView]设置键盘高度检测
     */
    fun wrapWithKeyboardDetector(topView: View): View {
        // Passes no callback, so only the resizing of topView happens. The returned LinearLayout
        // still has to be placed in the layout by the caller.
        return setUpKeyboardDetectorLayout(topView, LinearLayout(this), null)
    }

    /**
     * 将[topView]放到decorView最底层，并根据[content]的布局变化检测键盘的显示与高度
     */
    fun setUpKeyboardDetectorLayout(
        topView: View,
        content: View,
        callback: Action2<Boolean, Int>?,
        withToolbarPadding: Boolean = false
    ): View {

        val container = window.decorView as ViewGroup

        if (withToolbarPadding) {
            // 56dp is added for the action bar only when one exists, plus the status bar height.
            val topPadding = if (null == supportActionBar) 0 else DisplayUtil.dpToPx(56f)
            topView.setPadding(0, topPadding + ViewUtils.getStatusBarHeight(), 0, 0)
        }

        // Index 0 places topView below the decor view's existing children, so it is drawn behind
        // the content.
        container.addView(topView, 0)
        content.addOnLayoutChangeListener(object : View.OnLayoutChangeListener {
            // Per-detector state kept across layout passes. lastHeight is the content height last
            // seen without the keyboard.
            var lastHeight: Int = 0
            var keyboardVisible: Boolean = false
            var keyboardHeight = 0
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
                val currentHeight = bottom - top
                val diffh = lastHeight - currentHeight
                // The keyboard counts as shown when the content shrank by more than 100dp against
                // the last keyboard-free height. For example, lastHeight 1800 and currentHeight
                // 1100 give diffh 700, which is over 300px at density 3, so it counts as shown.
                val keyboardChanged = (diffh > DisplayUtil.dpToPx(100f))
                if (!keyboardChanged) {
                    // lastHeight is updated only when no keyboard is detected. While the keyboard
                    // is open, diffh is therefore measured against the full height.
                    lastHeight = currentHeight
                    // Sums the top offsets of v and its ancestors up to the decor view, which
                    // gives the content's vertical position inside the decor.
                    var ancestor: Any = v
                    var extraOffset = 0
                    while (ancestor is View) {
                        if (ancestor === window.decorView) {
                            break
                        } else {
                            extraOffset += ancestor.top
                            ancestor = ancestor.parent
                        }
                    }

                    // Resizes topView to span from the decor top to the content bottom, using the
                    // offset as top padding. It relayouts only when the size or padding differs,
                    // so each change triggers one extra pass.
                    if (topView.measuredHeight - extraOffset != lastHeight || extraOffset != topView.paddingTop) {
                        topView.layoutParams.height = lastHeight + extraOffset
                        topView.setPadding(0, extraOffset, 0, 0)
                        topView.requestLayout()
                    }
                }

                // The callback fires when visibility flips or diffh differs from the stored
                // height. After the keyboard hides, the stored height is kept and reported with
                // false.
                if (keyboardChanged != keyboardVisible || diffh != keyboardHeight) {
                    keyboardVisible = keyboardChanged

                    if (keyboardVisible) {
                        keyboardHeight = diffh
                        // The measured height is persisted into the shared keyboardHeightPref.
                        keyboardHeightPref.set(keyboardHeight)
                    }

                    callback?.call(keyboardVisible, keyboardHeight)
                }
            }
        })

        // content is returned unchanged, with the listener attached.
        return content
    }

    override fun onResume() {
        val pendingTransition = this.pendingTransition
        if (null != pendingTransition) {
            val from = pendingTransition.from.get()
            if (null != from) {
                // Runs before super.onResume and only while the source screen is still alive.
                pendingTransition.transition.clearEnterAnimation(this)
            }
        }
        super.onResume()
        // Analytics resume, page start and the clipboard check all repeat on every resume, not
        // only the first.
        MobclickAgent.onResume(this)
        pageHelper.startPage()
        checkClipboardOnStart()
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
        pageHelper.endPage()
    }

    override fun onDestroy() {
        super.onDestroy()
        // clear disposes every held subscription when the screen is destroyed.
        disposables.clear()
        pageHelper.destroyPage()
    }

    fun setActionBarTitle(title: String) {
        val actionBar = supportActionBar
        if (null != actionBar) {
            actionBar.setDisplayShowTitleEnabled(true)
            actionBar.setDisplayHomeAsUpEnabled(true)
            actionBar.title = title
        }
    }

    fun startReportGuide(sourceId: Long) {
        this.startActivity(ReportGuideAct.newIntent(this, sourceId))
    }

    /**
     * 附件选择器
     */
    fun startMediaPicker(maxCount: Int = 1, hasImage: Boolean = true, hasVideo: Boolean = false, crop: Boolean = false) {
        // The result comes back through onActivityResult under REQUEST_CODE_MEDIA_PICKER.
        startActivityForResult(MediaPickerAct.createIntent(this, maxCount, hasImage, hasVideo, crop), REQUEST_CODE_MEDIA_PICKER)
    }

    /**
     * 附件选择的结果回调
     *
     */
    open fun onImagesSelected(uriList:ArrayList<Uri>){

    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick that carries data reaches onImagesSelected, with the Uri list
        // from the "selected_image" extra.
        if (requestCode == REQUEST_CODE_MEDIA_PICKER && resultCode == Activity.RESULT_OK && null != data) {
            val uris = data.getParcelableArrayListExtra<Uri>("selected_image")
            if (null != uris) {
                onImagesSelected(uris)
            }
        }
    }

    /**
     * 带动画切换方式
     */
    @JvmOverloads
    fun startActivityWithTransition(intent: Intent, transition: ScreenTransition<BaseActivity, BaseActivity>? = null) {
        // A request code of -1 makes startActivityForResult behave like a plain start, with no
        // result delivered.
        startActivityForResultWithTransition(intent, -1, transition)
    }

    /**
     * 带动画切换方式
     */
    fun startActivityForResultWithTransition(intent: Intent, code: Int, transition: ScreenTransition<BaseActivity, BaseActivity>?) {
        // A transition is queued under the target's class name, so the intent must name an
        // explicit component or the !! throws.
        if (null != transition) {
            val from = WeakReference<BaseActivity>(this)
            val className = intent.component!!.className
            pendingTransitions.add(PendingTransition(from, transition, className))
        }
        startActivityForResult(intent, code)
    }

    /**
     * 带动画切换方式, 从Fragment中启动
     */
    fun startFragmentForResultWithTransition(frag: Fragment, intent: Intent, code: Int, transition: ScreenTransition<BaseActivity, BaseActivity>?) {
        if (null != transition) {
            val from = WeakReference<BaseActivity>(this)
            val className = intent.component!!.className
            pendingTransitions.add(PendingTransition(from, transition, className))
        }
        startActivityFromFragment(frag, intent, code)
    }

    override fun onPostCreate(savedInstanceState: Bundle?) {
        super.onPostCreate(savedInstanceState)
        // Runs after subclasses have set their content in onCreate, so the decor view is ready to
        // observe.
        attachTransitionOnPreDraw()
    }

    fun hasPendingTransition(): Boolean {
        return null != pendingTransition
    }

    fun loadPendingTransition() {
        // The head entry is removed even when it belongs to another class or its source is gone,
        // and such an entry is dropped.
        val transition = pendingTransitions.poll()
        if (null != transition) {
            val className = transition.className
            val topClassName = getComponentName().className
            // Only an entry queued for this exact class is adopted. It is stored with a new weak
            // reference to the same source screen.
            if (className == topClassName) {
                val from = transition.from.get()
                if (null != from) {
                    this@BaseActivity.pendingTransition = PendingTransition(WeakReference<BaseActivity>(from), transition.transition, transition.className)
                }
            }
        }
    }

    private fun attachTransitionOnPreDraw() {

        val pendingTransition = this.pendingTransition
        if (null != pendingTransition) {
            val from = pendingTransition.from.get()
            if (null != from) {
                // The transition is prepared now, and the enter animator is built on the first
                // pre-draw, once layout has measured the views.
                pendingTransition.transition.onTransitionPrepare(from, this)
                val vto = window.decorView.viewTreeObserver
                vto.addOnPreDrawListener(object : ViewTreeObserver.OnPreDrawListener {
                    // The flag and the removal together make the listener act once. Later passes
                    // just return true.
                    var handled: Boolean = false
                    override fun onPreDraw(): Boolean {
                        if (!handled) {
                            handled = true
                            if (vto.isAlive()) {
                                vto.removeOnPreDrawListener(this)
                            }
                            // Returning false cancels this draw for a finishing screen or a
                            // transition cleared in the meantime.
                            if (this@BaseActivity.isFinishing) {
                                return false
                            }
                            this@BaseActivity.pendingTransition ?: return false
                            val toView = this@BaseActivity.pendingTransition!!.transition.getSharedView(this@BaseActivity)
                            val bgDrawable = toView?.background
                            // The shared view's background is taken off during the animation and
                            // restored when it ends, or right away when there is no animator.
                            toView?.setBackgroundDrawable(null)
                            val animator = this@BaseActivity.pendingTransition!!.transition.createEnterAnimator(from, this@BaseActivity)
                            if (null != animator) {
                                animator.addListener(object : Animator.AnimatorListener {

                                    override fun onAnimationStart(animation: Animator) {

                                    }

                                    override fun onAnimationEnd(animation: Animator) {
                                        currentAnimator = null
                                        if (this@BaseActivity.pendingTransition != null) {
                                            // For non-interactive transitions the source's first
                                            // decor child, or the decor itself, is hidden once the
                                            // enter animation ends. runExitTransition makes it
                                            // visible again.
                                            if (!this@BaseActivity.pendingTransition!!.transition.isInteractive()) {
                                                val decorView = from.window.decorView
                                                if (decorView is ViewGroup) {
                                                    decorView.getChildAt(0)?.visibility = View.INVISIBLE
                                                } else {
                                                    decorView.visibility = View.INVISIBLE
                                                }
                                            }
                                        }
                                        toView?.setBackgroundDrawable(bgDrawable)
                                    }

                                    override fun onAnimationCancel(animation: Animator) {
                                        currentAnimator = null
                                    }

                                    override fun onAnimationRepeat(animation: Animator) {

                                    }

                                })
                                animator.start()
                                // currentAnimator is assigned after start, so finish can wait for
                                // the enter animation.
                                currentAnimator = animator
                            } else {
                                toView?.setBackgroundDrawable(bgDrawable)
                            }
                        }
                        return true
                    }
                })
            }
        }
    }

    private fun runExitTransition() {
        // Without a live source there is nothing to animate back to, so the screen finishes
        // plainly.
        val from = this@BaseActivity.pendingTransition?.from?.get()
        if (null != from) {
            val toView = pendingTransition!!.transition.getSharedView(this)
            toView?.setBackgroundDrawable(null)
            val decorView = from.window.decorView
            val lastView = if (decorView is ViewGroup) {
                decorView.getChildAt(0)
            } else {
                decorView
            }
            if (null != lastView) {
                // The source's hidden view is made visible now and again through postDelayed with
                // 0L.
                lastView.visibility = View.VISIBLE
                postDelayed(Action { lastView.visibility = View.VISIBLE }, 0L)
            }
            // On end, and also on cancel through onAnimationEnd, the listener calls
            // onTransitionFinished.
            val animator = pendingTransition!!.transition.createExitAnimator(from, this)
            if (null != animator) {
                animator.addListener(object : Animator.AnimatorListener {

                    override fun onAnimationStart(animation: Animator) {

                    }

                    override fun onAnimationEnd(animation: Animator) {
                        onTransitionFinished()
                    }

                    override fun onAnimationCancel(animation: Animator) {
                        onAnimationEnd(animation)
                    }

                    override fun onAnimationRepeat(animation: Animator) {
                    }

                })
                animator.start()
            } else {
                // Clearing the transition first makes any later finish call go straight to
                // superFinish.
                pendingTransition = null
                superFinish()
            }
        } else {
            pendingTransition = null
            superFinish()
        }
    }

    fun onTransitionFinished() {

        // The transition is captured before clearing, because clearExitAnimation is called after
        // super.finish.
        val transition = pendingTransition?.transition

        pendingTransition = null

        superFinish()

        transition?.clearExitAnimation(this)
    }

    private fun superFinish() {
        // This bypasses the overridden finish, so it never loops back into the transition logic.
        super.finish()
    }

    override fun finish() {
        // Only the first call with a transition acts. If the enter animator is still running and
        // exit is not enabled, the exit waits until it ends. Otherwise it starts now.
        if (null != pendingTransition) {
            if (!finishRequested) {
                finishRequested = true
                if (null != currentAnimator && !pendingTransition!!.transition.isExitEnabled()) {
                    AnimationHelper.runOnEnd(currentAnimator!!, Runnable {
                        this@BaseActivity.currentAnimator = null
                        runExitTransition()
                    })
                } else {
                    runExitTransition()
                }
            }
        } else {
            superFinish()
        }
    }

    /**
     * The class name serves as the statistics page id, so each subclass is counted as its own
     * page.
     */
    override fun pageId(): String {
        return this.javaClass.name
    }

    override fun disableAutoPV(): Boolean {
        return false
    }

    /**
     * The source is held weakly, so a queued or stored transition does not keep a finished source
     * screen alive.
     */
    class PendingTransition(val from: WeakReference<BaseActivity>, val transition: ScreenTransition<BaseActivity, BaseActivity>, val className: String)

    @SuppressLint("CheckResult")
    private fun checkClipboardOnStart() {
        /**
         * Posted to the decor view, so the check runs after the current message, once the screen
         * has resumed.
         */
        window.decorView.post {
            val share = ClipboardHelper.getInstance(BaseApplication.me).clipText
            if (share.isNullOrEmpty()) {
                return@post
            }
            // Clipboard text is read as URL-safe Base64 decoded to UTF-8. Text that does not
            // decode aborts silently.
            val decoded = try {
                String(Base64.decode(share, Base64.URL_SAFE), StandardCharsets.UTF_8)
            } catch (e: Exception) {
                return@post
            }
            // parseShareCode yields a type, a sharing user id and a code, or null for text that is
            // not a share code.
            decoded.parseShareCode()?.let { (type, shareUserId, invitationCode) ->
                when (type) {
                    "appshare" -> {
                        // appshare proceeds only when both config switches are on, the sharer is
                        // another user, someone is logged in, and the screen is neither WelcomeAct
                        // nor SplashAct.
                        if (!ConfigRepository.getInstance().isCardShared())
                            return@post
                        if (shareUserId == AccountRepository.getUserId())
                            return@post
                        if (!ConfigRepository.getInstance().isFlower00Enabled())
                            return@post
                        if (!AccountRepository.checkLoginState())
                            return@post
                        if (this is WelcomeAct || this is SplashAct)
                            return@post
                        // After 1000L through runDelayed, the clipboard is cleared so later
                        // resumes skip it. The user is then loaded and their profile opens with
                        // from "H5_SHARE", with errors passed to IgnoreErrorConsumer.
                        runDelayed(
                            Action {
                                ClipboardHelper.getInstance(BaseApplication.me).clear()
                                addDisposable(UserRepository.loginWithToken(invitationCode, shareUserId)
                                    .compose(RxUtils.ioMainTransformer())
                                    .subscribe(Consumer<User> { user ->
                                        startActivity(ProfileAct.createIntent(this, user, from = "H5_SHARE"))
                                    }, IgnoreErrorConsumer))
                            },
                            1000L
                        )
                    }
                    "appinvite" -> {
                        if (!AccountRepository.checkLoginState())
                            return@post
                        // The link is submitted with errors turned into completion and the
                        // subscription kept nowhere. The clipboard is cleared at once, whatever
                        // the outcome.
                        WalletRepository.submitLink(LinkResp(shareUserId, invitationCode)).ignoreElements().onErrorComplete().subscribe()
                        ClipboardHelper.getInstance(BaseApplication.me).clear()
                    }
                }
            }
        }
    }


    /** A list dialog of labelled actions: tapping a label runs its action. */
    fun showList(list: List<Pair<String, Runnable>>) {
        // The clicked position indexes back into list, so labels and actions stay paired by order.
        dialogBuilder()
            .items(list.map { it.first })
            .itemsCallback(MaterialDialog.ListCallback { _, _, position, _ -> list[position].second.run() })
            .show()
    }

    /** The input method service, to show or hide the soft keyboard. */
    val inputMethodManager: InputMethodManager
        get() = getSystemService(INPUT_METHOD_SERVICE) as InputMethodManager

    /** The same service, in the call form other screens use. */
    fun inputMethodManager(): InputMethodManager = inputMethodManager

    /**
     * A single slot: a later setPermissionCallback replaces the earlier callback.
     */
    private var permissionCallback: (() -> Unit)? = null

    /** [callback] runs each time this screen receives the result of a permission request. */
    fun setPermissionCallback(callback: () -> Unit) {
        permissionCallback = callback
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Runs after super for every requestCode, whatever grantResults hold, so the callback must
        // check permissions itself.
        permissionCallback?.invoke()
    }
}
