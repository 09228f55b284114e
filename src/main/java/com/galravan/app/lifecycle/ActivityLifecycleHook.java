/*
 * Intercepts activity lifecycle steps across the process by swapping the main thread's
 * Instrumentation for a subclass that wraps each create, start, resume, pause, stop and destroy
 * step with before and after callbacks. The swap happens once, in the static initializer, so it
 * runs when the class is first initialized, for example by the first register call; steps that ran
 * earlier get no callbacks. Listeners live in one shared copy-on-write set that register and
 * unregister edit and the proxy iterates. If the reflective swap throws, the error is swallowed
 * and no callback ever fires.
 */
package com.galravan.app.lifecycle;

import android.app.Activity;
import android.app.Instrumentation;
import android.os.Bundle;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.concurrent.CopyOnWriteArraySet;
import java.util.Set;

/**
 * 响应 Activity 的切换
 */
public class ActivityLifecycleHook {

    static {
        // Static initializers run in textual order, so this runs before the callbacks field below
        // is assigned; installHook must therefore not read callbacks.
        installHook();
    }


    /**
     * Gets the ActivityThread instance through its static currentActivityThread method, then
     * replaces that instance's mInstrumentation field with a proxy that keeps the previous object
     * as base.
     */
    private static void installHook(){

        try {
            // 获取主线程对象
            Class<?> clz_ActivityThread = Class.forName("android.app.ActivityThread");
            // These ActivityThread members are not public API, so they are looked up as declared
            // members and made accessible; if one is absent, the exception lands in the catch
            // below.
            Method declaredMethod = clz_ActivityThread.getDeclaredMethod("currentActivityThread");
            declaredMethod.setAccessible(true);

            Object activityThread = declaredMethod.invoke(null);

            // 获取mInstrumentation字段
            Field declaredField = clz_ActivityThread.getDeclaredField("mInstrumentation");
            declaredField.setAccessible(true);

            // ActivityThread里面  "原来的" Instrumentation mInstrumentation对象
            Instrumentation instrumentation = (Instrumentation) declaredField.get(activityThread);

            // 偷梁换柱已经替换
            declaredField.set(activityThread, new InstrumentationProxy(instrumentation));
        }catch (Throwable e) {
        }
    }

    /**
     * 页面状态的回调
     */
    public interface ActivityCallback {

        /**
         * Each pair brackets one Instrumentation step: the before-method runs ahead of the
         * platform call and the after-method once it returns; savedInstanceState is null on a
         * first creation.
         */
        void beforeActivityCreate(Activity activity, Bundle savedInstanceState);
        void  afterActivityCreate(Activity activity, Bundle savedInstanceState);

        void beforeActivityStart(Activity activity);
        void  afterActivityStart(Activity activity);

        void beforeActivityResume(Activity activity);
        void  afterActivityResume(Activity activity);

        void beforeActivityPause(Activity activity);
        void  afterActivityPause(Activity activity);

        void beforeActivityStop(Activity activity);
        void  afterActivityStop(Activity activity);

        void beforeActivityDestroy(Activity activity);
        void  afterActivityDestroy(Activity activity);
    }

    // 当前所有的 监听者
    private static Set<ActivityCallback> callbacks = new CopyOnWriteArraySet<>();

    /**
     * 给页面便签一个生命周期的钩子
     */
    private static class InstrumentationProxy extends android.app.Instrumentation {
        /**
         * The instrumentation that was installed before the swap; only finish delegates to it.
         */
        Instrumentation base;

        public InstrumentationProxy(Instrumentation base) {
            this.base = base;
        }

        @Override
        public void finish(int resultCode, Bundle results) {
            // The proxy was never attached to the thread; the end of the instrumentation belongs
            // to the one it replaced.
            base.finish(resultCode, results);
        }

        @Override
        public void callActivityOnCreate(Activity activity, Bundle bundle) {
            // Before-callbacks run ahead of the real step and after-callbacks after it. Callbacks
            // run in registration order. FragmentLifecycleRegistry relies on
            // beforeActivityCreate to attach its fragment listeners before onCreate.
            for (ActivityCallback callback : callbacks) {
                callback.beforeActivityCreate(activity, bundle);
            }
            // The step itself runs through the inherited Instrumentation implementation, which
            // invokes the activity's onCreate; if a before-callback throws, this step and the
            // after-callbacks do not run.
            super.callActivityOnCreate(activity, bundle);
            for (ActivityCallback callback : callbacks) {
                callback.afterActivityCreate(activity, bundle);
            }
        }

        /**
         * Same before, super, after shape as create; with no listeners registered, both loops are
         * empty and only the inherited step runs.
         */
        @Override
        public void callActivityOnResume(Activity activity) {
            for (ActivityCallback callback : callbacks) {
                callback.beforeActivityResume(activity);
            }
            super.callActivityOnResume(activity);
            for (ActivityCallback callback : callbacks) {
                callback.afterActivityResume(activity);
            }
        }

        @Override
        public void callActivityOnDestroy(Activity activity) {
            for (ActivityCallback callback : callbacks) {
                callback.beforeActivityDestroy(activity);
            }
            super.callActivityOnDestroy(activity);
            for (ActivityCallback callback : callbacks) {
                callback.afterActivityDestroy(activity);
            }
        }

        @Override
        public void callActivityOnStop(Activity activity) {
            for (ActivityCallback callback : callbacks) {
                callback.beforeActivityStop(activity);
            }
            super.callActivityOnStop(activity);
            for (ActivityCallback callback : callbacks) {
                callback.afterActivityStop(activity);
            }
        }

        @Override
        public void callActivityOnStart(Activity activity) {
            for (ActivityCallback callback : callbacks) {
                callback.beforeActivityStart(activity);
            }
            super.callActivityOnStart(activity);
            for (ActivityCallback callback : callbacks) {
                callback.afterActivityStart(activity);
            }
        }

        @Override
        public void callActivityOnPause(Activity activity) {
            for (ActivityCallback callback : callbacks) {
                callback.beforeActivityPause(activity);
            }
            super.callActivityOnPause(activity);
            for (ActivityCallback callback : callbacks) {
                callback.afterActivityPause(activity);
            }
        }
    }


    /**
     * 注册监听
     * @param callback callback
     */
    public static void register(ActivityCallback callback){
        // A null callback is ignored rather than stored, so the dispatch loops never meet null.
        if (callback == null) {
            return;
        }
        // The set compares entries with equals, so registering the same callback twice keeps one
        // entry, and it still fires once per event.
        callbacks.add(callback);
    }

    /**
     * 移除监听
     * @param callback callback
     */
    public static void unregister(ActivityCallback callback){
        if (callback == null) {
            return;
        }
        // Removing a callback that was never registered leaves the set unchanged.
        callbacks.remove(callback);
    }
}
