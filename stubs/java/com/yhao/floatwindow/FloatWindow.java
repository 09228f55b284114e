// A stand-in for FloatWindow (com.yhao.floatwindow), which no registry serves: one floating view
// added to the WindowManager as an overlay at a position, shown only when the app may draw over
// other apps (else the permission listener hears onFail) and never over the filtered activities'
// classes when filterShow is false.
package com.yhao.floatwindow;

import android.animation.TimeInterpolator;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;

import java.util.Arrays;
import java.util.List;

public class FloatWindow {
    /**
     * Only one window is kept, and building another destroys the last one. The library instead
     * keeps several windows apart by tag and looks them up with FloatWindow.get(tag).
     */
    private static FloatWindowImpl current;

    public static B with(Context context) {
        return new B(context);
    }

    /** The window built last, or null once destroyed. */
    public static IFloatWindow get() {
        return current;
    }

    public static void destroy() {
        if (current != null) {
            current.remove();
            current = null;
        }
    }

    public static class B {
        final Context context;
        View view;
        int width = WindowManager.LayoutParams.WRAP_CONTENT;
        int height = WindowManager.LayoutParams.WRAP_CONTENT;
        int x;
        int y;
        int moveType;
        int slideLeftMargin;
        int slideRightMargin;
        long duration;
        TimeInterpolator interpolator;
        boolean filterShow = true;
        List<Class<?>> filtered = Arrays.asList();
        ViewStateListener viewStateListener;
        PermissionListener permissionListener;
        boolean desktopShow;

        B(Context context) {
            this.context = context.getApplicationContext();
        }

        public B setView(View view) {
            this.view = view;
            return this;
        }

        public B setWidth(int width) {
            this.width = width;
            return this;
        }

        public B setHeight(int height) {
            this.height = height;
            return this;
        }

        public B setX(int x) {
            this.x = x;
            return this;
        }

        public B setY(int y) {
            this.y = y;
            return this;
        }

        /** Sets y to a ratio of the screen's width or height ({@link Screen}). */
        public B setY(int screenType, float ratio) {
            android.util.DisplayMetrics metrics = context.getResources().getDisplayMetrics();
            this.y = (int) ((screenType == Screen.width ? metrics.widthPixels : metrics.heightPixels) * ratio);
            return this;
        }

        /**
         * The move type, margins and move style are stored but never read. The view stays where it
         * was added, and onPositionUpdate, onMoveAnimStart and onMoveAnimEnd are never called. In
         * the library, the window can be dragged and slides according to these settings.
         */
        public B setMoveType(int moveType, int slideLeftMargin, int slideRightMargin) {
            this.moveType = moveType;
            this.slideLeftMargin = slideLeftMargin;
            this.slideRightMargin = slideRightMargin;
            return this;
        }

        public B setMoveStyle(long duration, TimeInterpolator interpolator) {
            this.duration = duration;
            this.interpolator = interpolator;
            return this;
        }

        public B setFilter(boolean show, Class<?>... activities) {
            this.filterShow = show;
            this.filtered = Arrays.asList(activities);
            return this;
        }

        public B setViewStateListener(ViewStateListener listener) {
            this.viewStateListener = listener;
            return this;
        }

        public B setPermissionListener(PermissionListener listener) {
            this.permissionListener = listener;
            return this;
        }

        /**
         * Stored but never read: the window is not hidden when the app goes to the background, and
         * onBackToDesktop is never called. The library hides the window there unless desktop
         * showing is set.
         */
        public B setDesktopShow(boolean desktopShow) {
            this.desktopShow = desktopShow;
            return this;
        }

        public void build() {
            if (view == null) {
                throw new IllegalArgumentException("the float window needs a view");
            }
            destroy();
            current = new FloatWindowImpl(this);
        }
    }

    static class FloatWindowImpl implements IFloatWindow {
        private final B builder;
        private final WindowManager windowManager;
        private boolean added;
        private boolean showing;

        private boolean wanted;

        FloatWindowImpl(B builder) {
            this.builder = builder;
            this.windowManager = (WindowManager) builder.context.getSystemService(Context.WINDOW_SERVICE);
            if (builder.context instanceof Application) {
                ((Application) builder.context).registerActivityLifecycleCallbacks(new FilterCallbacks());
            }
        }

        /** Hides the window over the filtered activities and shows it again over the others. */
        private class FilterCallbacks implements Application.ActivityLifecycleCallbacks {
            @Override
            public void onActivityResumed(Activity activity) {
                if (current != FloatWindowImpl.this) {
                    ((Application) builder.context).unregisterActivityLifecycleCallbacks(this);
                } else if (filtered(activity)) {
                    boolean keep = wanted;
                    hide();
                    wanted = keep;
                } else if (wanted && !showing) {
                    show();
                }
            }

            @Override public void onActivityCreated(Activity activity, Bundle state) { }
            @Override public void onActivityStarted(Activity activity) { }
            @Override public void onActivityPaused(Activity activity) { }
            @Override public void onActivityStopped(Activity activity) { }
            @Override public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            @Override public void onActivityDestroyed(Activity activity) { }
        }

        /** Whether the filter keeps the window off over this activity. */
        boolean filtered(Activity activity) {
            boolean listed = activity != null && builder.filtered.contains(activity.getClass());
            return builder.filterShow != listed;
        }

        @Override
        public void show() {
            wanted = true;
            if (!PermissionUtil.hasPermission(builder.context)) {
                if (builder.permissionListener != null) {
                    builder.permissionListener.onFail();
                }
                return;
            }
            if (!added) {
                WindowManager.LayoutParams params = new WindowManager.LayoutParams(builder.width, builder.height,
                        Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                                ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                                : WindowManager.LayoutParams.TYPE_PHONE,
                        WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE, PixelFormat.TRANSLUCENT);
                params.gravity = Gravity.START | Gravity.TOP;
                params.x = builder.x;
                params.y = builder.y;
                windowManager.addView(builder.view, params);
                added = true;
                if (builder.permissionListener != null) {
                    builder.permissionListener.onSuccess();
                }
            }
            builder.view.setVisibility(View.VISIBLE);
            showing = true;
            if (builder.viewStateListener != null) {
                builder.viewStateListener.onShow();
            }
        }

        @Override
        public void hide() {
            wanted = false;
            if (!added || !showing) {
                return;
            }
            builder.view.setVisibility(View.INVISIBLE);
            showing = false;
            if (builder.viewStateListener != null) {
                builder.viewStateListener.onHide();
            }
        }

        @Override
        public boolean isShowing() {
            return showing;
        }

        void remove() {
            if (added) {
                windowManager.removeView(builder.view);
                added = false;
            }
            showing = false;
            if (builder.viewStateListener != null) {
                builder.viewStateListener.onDismiss();
            }
        }
    }
}
