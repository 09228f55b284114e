package start;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Looper;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import com.weltelor.x.network.EnvironmentConfig;

import stubs.backend.StandInBackend;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Set;

/**
 * The README's start command ({@code mvn -B test -Pstart}): starts the stand-in servers, launches the
 * activity that the manifest declares for MAIN/LAUNCHER as a phone's launcher would, lets the main looper
 * run, follows the activities it starts, then prints the activity shown with its visible texts and saves
 * a screenshot of its window. Not part of {@code mvn -B test} (surefire's default names skip it).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    /** How long (simulated seconds) the main looper runs after each launch: splash timers, posted work. */
    private static final long RUN_SECONDS = Long.getLong("start.seconds", 5);
    /** At most this many activities started one by another are followed. */
    private static final int MAX_HOPS = 5;
    private static final File SCREENSHOT =
            new File(System.getProperty("start.screenshot", "target/start/screenshot.png"));

    /** The activities opened, bottom to top, and those of them that are stopped (covered). */
    private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
    private final Set<ActivityController<? extends Activity>> stopped =
            Collections.newSetFromMap(new IdentityHashMap<>());

    /** The stand-in servers started by {@link #startServers()}, stopped after the run. */
    private static final List<AutoCloseable> SERVERS = new ArrayList<>();

    /** The stand-in backend, started before the app and pointed at by the app's own setting. */
    private static StandInBackend backend;

    /**
     * Starts the stand-in servers the app needs. It runs before the app's Application is created;
     * {@link #pointAppAtServers()} sets the app's own settings once it is. The host names the app builds
     * resolve to this machine through the hosts file of the start profile (pom.xml).
     */
    private static void startServers() throws Exception {
        backend = StandInBackend.start();
        SERVERS.add(backend);
        // push's referee setting (TestXApp gives it to the app before XApp starts push): the backend's push servers
        System.setProperty("push.referee", backend.push().refereeAddress());
    }

    /** The app's own setting for its backend: the custom domain of EnvironmentConfig. */
    private static void pointAppAtServers() {
        EnvironmentConfig.INSTANCE.persistEnv(backend.domain());
    }

    @BeforeClass
    public static void setUpServers() throws Exception {
        startServers();
    }

    @AfterClass
    public static void stopServers() throws Exception {
        Collections.reverse(SERVERS);
        for (AutoCloseable server : SERVERS) {
            server.close();
        }
        SERVERS.clear();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        pointAppAtServers();
        Intent launch = launcherIntent(app);
        if (launch == null) {
            String message = "No launcher activity: " + app.getPackageName() + "'s manifest declares no activity"
                    + " with an intent filter for " + Intent.ACTION_MAIN + " + " + Intent.CATEGORY_LAUNCHER;
            System.out.println(message);
            fail(message);
        }
        System.out.println("Launcher: " + launch.getComponent().getClassName());

        stack.add(launch(launch));
        for (int hop = 0; ; hop++) {
            runMainLooper();
            if (hop == MAX_HOPS) {
                break;
            }
            Intent next = shadowOf(app).getNextStartedActivity();
            if (next != null) {
                ActivityInfo target = resolve(app, next);
                if (target == null) {
                    System.out.println("Started " + next + ": no activity of the app's manifest takes it");
                } else {
                    System.out.println("Started by the app: " + target.name);
                    open(new Intent(next).setClassName(app, target.name));
                }
                continue;
            }
            ActivityController<? extends Activity> uncovered = top();
            if (uncovered != null && stopped.remove(uncovered)) {
                // the activity above it finished: it comes back to the front
                uncovered.restart().resume();
                continue;
            }
            break;
        }

        ActivityController<? extends Activity> shown = top();
        if (shown == null) {
            String message = "The app finished all its activities: nothing is shown";
            System.out.println(message);
            fail(message);
        }
        Activity activity = shown.get();
        List<View> windows = windowsOf(activity);
        StringBuilder out = new StringBuilder("Shown: ").append(activity.getClass().getName()).append('\n');
        for (View window : windows) {
            String name = windowName(window, activity);
            if (name != null) {
                out.append(name).append(":\n");
            }
            appendTexts(window, out);
        }
        System.out.print(out);

        Bitmap screenshot = screenshot(activity, windows);
        File parent = SCREENSHOT.getAbsoluteFile().getParentFile();
        if (!parent.isDirectory() && !parent.mkdirs()) {
            throw new IllegalStateException("cannot create " + parent);
        }
        try (OutputStream file = new FileOutputStream(SCREENSHOT)) {
            screenshot.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("Screenshot: " + SCREENSHOT.getAbsolutePath()
                + " (" + screenshot.getWidth() + "x" + screenshot.getHeight() + ")");
    }

    /** What a phone's launcher starts: the MAIN/LAUNCHER activity of the app's package, or null. */
    private static Intent launcherIntent(Application app) {
        Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(main, 0);
        if (found.isEmpty()) {
            return null;
        }
        ActivityInfo info = found.get(0).activityInfo;
        return new Intent(main).setPackage(null)
                .setComponent(new ComponentName(info.packageName, info.name))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    }

    /** The app's activity that an intent opens (an alias resolved to its target), or null. */
    private static ActivityInfo resolve(Application app, Intent intent) {
        Intent query = new Intent(intent);
        if (query.getComponent() == null) {
            query.setPackage(app.getPackageName());
        }
        ResolveInfo info = app.getPackageManager().resolveActivity(query, PackageManager.MATCH_DEFAULT_ONLY);
        if (info == null || info.activityInfo == null
                || !app.getPackageName().equals(info.activityInfo.packageName)) {
            return null;
        }
        ActivityInfo activity = new ActivityInfo(info.activityInfo);
        if (activity.targetActivity != null) {
            activity.name = activity.targetActivity;
        }
        return activity;
    }

    private static ActivityController<? extends Activity> launch(Intent intent) throws ClassNotFoundException {
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(type, intent).setup();
    }

    /** Runs the main looper for RUN_SECONDS of simulated time, giving background threads real time as well. */
    private static void runMainLooper() throws InterruptedException {
        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        for (long ms = 0; ms < RUN_SECONDS * 1000; ms += 100) {
            looper.idleFor(Duration.ofMillis(100));
            Thread.sleep(20);
        }
        looper.idle();
    }

    /** Opens an activity over the one on top, as a phone does: the one below pauses, then stops. */
    private void open(Intent intent) throws ClassNotFoundException {
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0) {
            for (ActivityController<? extends Activity> controller : stack) {
                controller.get().finish();
            }
        }
        ActivityController<? extends Activity> previous = top();
        if (previous != null && !stopped.contains(previous)) {
            previous.pause();
        }
        stack.add(launch(intent));
        if (previous != null && stopped.add(previous)) {
            previous.stop();
        }
    }

    /** The activity on top, once the finished ones are destroyed and dropped; null when none is left. */
    private ActivityController<? extends Activity> top() {
        for (int i = stack.size() - 1; i >= 0; i--) {
            ActivityController<? extends Activity> controller = stack.get(i);
            if (controller.get().isFinishing() || controller.get().isDestroyed()) {
                if (!controller.get().isDestroyed()) {
                    if (!stopped.contains(controller)) {
                        controller.pause().stop();
                    }
                    controller.destroy();
                }
                stack.remove(i);
                stopped.remove(controller);
            }
        }
        return stack.isEmpty() ? null : stack.get(stack.size() - 1);
    }

    /**
     * The activity's window and the windows above it that belong to it (its dialogs and popups, added with
     * its token or with the token of one of its windows), bottom to top.
     */
    private static List<View> windowsOf(Activity activity) {
        Object global = ReflectionHelpers.callStaticMethod(
                ReflectionHelpers.loadClass(StartApp.class.getClassLoader(), "android.view.WindowManagerGlobal"),
                "getInstance");
        List<View> roots = ReflectionHelpers.getField(global, "mViews");
        View decor = activity.getWindow().getDecorView();
        List<View> windows = new ArrayList<>();
        windows.add(decor);
        List<Object> tokens = new ArrayList<>();
        tokens.add(activity.getWindow().getAttributes().token);
        tokens.add(decor.getWindowToken());
        for (boolean added = true; added; ) {
            added = false;
            for (View root : roots) {
                Object token = ((WindowManager.LayoutParams) root.getLayoutParams()).token;
                if (!windows.contains(root) && token != null && tokens.contains(token)
                        && root.getVisibility() == View.VISIBLE && root.isAttachedToWindow()) {
                    windows.add(root);
                    tokens.add(root.getWindowToken());
                    added = true;
                }
            }
        }
        return windows;
    }

    /** A header for a window above the activity's own (null for the activity's window). */
    private static String windowName(View window, Activity activity) {
        if (window == activity.getWindow().getDecorView()) {
            return null;
        }
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.getWindow() != null && dialog.getWindow().getDecorView() == window) {
                return "Dialog " + dialog.getClass().getName();
            }
        }
        CharSequence title = ((WindowManager.LayoutParams) window.getLayoutParams()).getTitle();
        return "Window " + (TextUtils.isEmpty(title) ? window.getClass().getName() : title);
    }

    /** The texts of the visible TextViews (and so buttons) under a view, one a line. */
    private static void appendTexts(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView) {
            TextView text = (TextView) view;
            String shown = text.getText().toString().trim();
            if (shown.isEmpty() && !TextUtils.isEmpty(text.getHint())) {
                shown = "(hint) " + text.getHint().toString().trim();
            }
            if (!shown.isEmpty()) {
                out.append("  [").append(view.getClass().getSimpleName()).append("] ")
                        .append(shown.replace('\n', ' ')).append('\n');
            }
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                appendTexts(group.getChildAt(i), out);
            }
        }
    }

    /** The activity's window with its dialogs drawn over it where they stand on the screen. */
    private static Bitmap screenshot(Activity activity, List<View> windows) {
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(Math.max(decor.getWidth(), 1), Math.max(decor.getHeight(), 1),
                Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        canvas.drawColor(Color.BLACK);
        Rect screen = new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight());
        Rect frame = new Rect(screen);
        for (View window : windows) {
            if (window != decor) {
                // placed by its gravity and offsets as the window manager does (Robolectric leaves it at the top)
                WindowManager.LayoutParams params = (WindowManager.LayoutParams) window.getLayoutParams();
                if ((params.flags & WindowManager.LayoutParams.FLAG_DIM_BEHIND) != 0) {
                    canvas.drawColor(Color.argb(Math.round(params.dimAmount * 255), 0, 0, 0));
                }
                Gravity.apply(params.gravity, window.getWidth(), window.getHeight(), screen, params.x, params.y, frame);
            }
            canvas.save();
            canvas.translate(frame.left, frame.top);
            window.draw(canvas);
            canvas.restore();
        }
        return bitmap;
    }
}
