package masterpiece.classic.book;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

import com.welvelix.common.ThinkAsyncTaskExecutor;
import com.welvelix.common.ui.UiResources;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadPoolExecutor;

import masterpiece.classic.book.database.BookDatabaseManager;
import masterpiece.classic.book.display.DisplaySettings;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * Test helper: starts screens the way the app starts them and runs the main loop and the
 * background tasks the way the device would.
 */
public final class AppTests {

    /**
     * Robolectric keeps static state between tests; each test is a new process of the app, so the
     * app's lazily made singletons are dropped (they are made again for the new Application).
     */
    public static void newProcess() throws Exception {
        Field db = BookDatabaseManager.class.getDeclaredField("sInstance");
        db.setAccessible(true);
        db.set(null, null);
        Field display = DisplaySettings.class.getDeclaredField("instance");
        display.setAccessible(true);
        display.set(null, null);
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
        return start(shadowOf(from).getNextStartedActivity());
    }

    /** Runs the main loop until the background tasks are done and their results delivered. */
    public static void settle() throws InterruptedException {
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThinkAsyncTaskExecutor.THREAD_POOL_EXECUTOR;
        for (int i = 0; i < 200; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (pool.getActiveCount() == 0 && pool.getQueue().isEmpty() && shadowOf(Looper.getMainLooper()).isIdle()) {
                return;
            }
            Thread.sleep(10);
        }
    }

    /** The title bar's right buttons, in order. */
    public static List<View> titleButtons(Activity activity) {
        List<View> buttons = new ArrayList<>();
        collect(activity.findViewById(R.id.title_bar), buttons);
        return buttons;
    }

    private static void collect(View view, List<View> buttons) {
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
