package masterpiece.classic.book;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.recyclerview.widget.RecyclerView;

import com.welvelix.common.ThinkAsyncTaskExecutor;
import com.welvelix.common.ad.AdManager;
import com.welvelix.common.ad.InterstitialAdController;
import com.welvelix.common.ad.config.AdPreferences;
import com.welvelix.common.remoteconfig.ConfigManager;
import com.welvelix.common.remoteconfig.RemoteConfig;
import com.welvelix.common.ui.UiResources;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import masterpiece.classic.book.application.MainApplication;
import masterpiece.classic.book.database.BookDatabaseManager;
import masterpiece.classic.book.display.DisplaySettings;

import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: starts screens the way the app starts them and runs the main loop and the
 * background tasks the way the device would.
 */
public final class AppTests {
    /**
     * Every activity created since newProcess, oldest first. current() searches it from the end.
     */
    private static final List<Activity> created = new ArrayList<>();

    /**
     * Robolectric keeps static state between tests; each test is a new process of the app, so the
     * app's lazily made singletons are dropped (they are made again for the new Application).
     */
    public static void newProcess() throws Exception {
        created.clear();
        // Records activities the app creates by itself, such as recreated screens, not only those
        // built through start().
        RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            public void onActivityCreated(Activity activity, Bundle state) { created.add(activity); }
            public void onActivityStarted(Activity activity) { }
            public void onActivityResumed(Activity activity) { }
            public void onActivityPaused(Activity activity) { }
            public void onActivityStopped(Activity activity) { }
            public void onActivitySaveInstanceState(Activity activity, Bundle state) { }
            public void onActivityDestroyed(Activity activity) { }
        });
        // Once set to null, these singletons are made again on first use, for the current
        // Application.
        reset(BookDatabaseManager.class, "sInstance");
        reset(DisplaySettings.class, "instance");
        // The screens of earlier tests are left alive; a display change (EventBus) or a day/night
        // switch must not recreate them.
        reset(EventBus.class, "defaultInstance");
        // This is a private AppCompat field. If it is renamed, getDeclaredField throws
        // NoSuchFieldException.
        Field delegates = AppCompatDelegate.class.getDeclaredField("sActivityDelegates");
        delegates.setAccessible(true);
        ((Collection<?>) delegates.get(null)).clear();
        // Remote config and ads: a test that ran before may have loaded its own config and started
        // the ad framework its own way. This process has neither, so the start's remote config
        // step is run again on a clean slate; its ready callback starts the ads.
        reset(RemoteConfig.class, "config");
        ConfigManager.getInstance().clearCache();
        reset(AdManager.class, "instance");
        reset(InterstitialAdController.class, "sInstance");
        reset(AdPreferences.class, "disabledVendors");
        // initRemoteConfig is private, hence the reflection. It runs after the resets, so it sees
        // no config and no ad state.
        Method initRemoteConfig = MainApplication.class.getDeclaredMethod("initRemoteConfig");
        initRemoteConfig.setAccessible(true);
        initRemoteConfig.invoke(RuntimeEnvironment.getApplication());
    }

    /**
     * Only for static, non-primitive fields: set(null, null) ignores the receiver only for
     * statics, and a primitive field cannot take null.
     */
    private static void reset(Class<?> owner, String field) throws Exception {
        Field f = owner.getDeclaredField(field);
        f.setAccessible(true);
        f.set(null, null);
    }

    /** Measures and lays out a list as on a 480 x 4000 px screen, so its rows exist. */
    public static RecyclerView laidOut(RecyclerView list) {
        // EXACTLY specs force 480 x 4000 px whatever the content asks for. That is tall enough
        // that getChildAt finds every row of the short lists used here.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    /** The launcher activity of the manifest, as the launcher starts it. */
    public static Activity launch() throws Exception {
        String packageName = RuntimeEnvironment.getApplication().getPackageName();
        return start(RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(packageName));
    }

    public static Activity start(Intent intent) throws Exception {
        Activity activity = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().get();
        settle();
        return activity;
    }

    /** Starts the activity that the given one started last. */
    public static Activity next(Activity from) throws Exception {
        // getNextStartedActivity returns null if nothing was started since the last call, and
        // start then throws NullPointerException.
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Runs the main loop until the background tasks are done and their results delivered. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThinkAsyncTaskExecutor.THREAD_POOL_EXECUTOR;
        // At most 200 rounds with 10 ms sleeps, about 2 s plus the idle time. After that it
        // returns without failing.
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            // All three checks are needed: a task can be queued without being active, and a
            // finished task posts its result to the main looper.
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(10);
        }
    }

    /** The live screen of that class, also after the app has recreated it. */
    public static <T extends Activity> T current(Class<T> screen) {
        // Newest first, skipping destroyed ones, so after a recreation the new instance is
        // returned. Returns null if none matches.
        for (int i = created.size() - 1; i >= 0; i--) {
            Activity activity = created.get(i);
            if (screen.isInstance(activity) && !activity.isDestroyed()) {
                return screen.cast(activity);
            }
        }
        return null;
    }

    /** The title bar's right buttons, in order. */
    public static List<View> titleButtons(Activity activity) {
        List<View> buttons = new ArrayList<>();
        collect(activity.findViewById(R.id.title_bar), buttons);
        return buttons;
    }

    /** Taps the entry of that name in the title bar's overflow menu (its last button). */
    public static void tapTitleItem(Activity activity, String name) {
        List<View> buttons = titleButtons(activity);
        // The overflow menu is taken to be the last right button. Its popup is what
        // getLatestPopupWindow returns.
        buttons.get(buttons.size() - 1).performClick();
        View item = find(shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView(), name);
        // The matching text view often has no click listener itself, so climb to the nearest
        // ancestor that has one. If no text matches, item is null and this throws.
        while (!item.hasOnClickListeners()) {
            item = (View) item.getParent();
        }
        item.performClick();
    }

    private static View find(View view, String text) {
        // contentEquals compares against any CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static void collect(View view, List<View> buttons) {
        // The walk is depth-first, so the list follows the order of the view tree.
        if (view.getId() == UiResources.IdRes.ib_right_button) {
            buttons.add(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), buttons);
            }
        }
    }

    private AppTests() {
    }
}
