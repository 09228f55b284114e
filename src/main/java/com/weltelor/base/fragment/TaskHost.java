package com.weltelor.base.fragment;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.app.AppCompatActivity;

import com.garvolia.common.android.animation.BaseApplication;
import com.garvolia.common.android.animation.MaterialDialog;
import com.garvolia.common.android.rx.RxUtils;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Action;

/**
 * The activity base that hosts dialogs and delayed tasks: it builds the app's dialogs, runs work
 * on the main thread after a delay (dropped when the activity is destroyed), hides the soft
 * keyboard, and counts the child pages (fragments) that show themselves.
 */
public abstract class TaskHost extends AppCompatActivity {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final CompositeDisposable delayedTasks = new CompositeDisposable();
    private int shownChildPages;

    /** A dialog builder on this activity. */
    public MaterialDialog.Builder dialogBuilder() {
        return new MaterialDialog.Builder(this);
    }

    /**
     * Runs action on the main thread after delayMillis, unless the activity is destroyed first.
     * A failure of the action is reported, not thrown.
     */
    public void postDelayed(final Action action, long delayMillis) {
        handler.postDelayed(() -> {
            if (isDestroyed()) return;
            try {
                action.run();
            } catch (Exception e) {
                BaseApplication.instance.reportError(e);
            }
        }, delayMillis);
    }

    /**
     * Runs action on the main thread after delayMillis; the returned Disposable cancels it, and
     * destroying the activity cancels it too.
     */
    public Disposable runDelayed(Action action, long delayMillis) {
        Disposable d = RxUtils.runAfterDelay(delayMillis, action);
        delayedTasks.add(d);
        return d;
    }

    /** Hides the soft keyboard that the view's window shows. */
    public void hideSoftInput(View view) {
        if (view == null) return;
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Hides the soft keyboard of this activity's window. */
    public void hideKeyboard() {
        View focus = getCurrentFocus();
        hideSoftInput(focus != null ? focus : getWindow().getDecorView());
    }

    /**
     * Called a moment after an input dialog of this activity closed: the keyboard it opened goes
     * away with it.
     */
    public void onInputDialogClosed() {
        hideKeyboard();
    }

    /** A child page (fragment) of this activity became visible. */
    public void onChildPageShown() {
        shownChildPages++;
    }

    /** A child page that had shown itself became invisible. */
    public void onChildPageHidden() {
        if (shownChildPages > 0) {
            shownChildPages--;
        }
    }

    /** How many child pages are shown now. */
    public int getShownChildPages() {
        return shownChildPages;
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacksAndMessages(null);
        delayedTasks.clear();
        super.onDestroy();
    }
}
