package adstandin;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import java.util.function.Consumer;

/**
 * Stand-in shared by the ad SDK stand-ins in stubs/ (Google Mobile Ads, Facebook Audience Network,
 * MoPub); not the vendors' code. An ad loads without network: a non-empty unit id reports loaded on
 * the main thread, an empty one reports an error. A loaded ad shows a plain placeholder (a solid
 * shape with the word "Ad" and the unit id) that reports its impression when attached and its click
 * when tapped; a full-screen ad shows it in {@link StandInAdActivity} and reports close when that
 * screen goes away.
 */
public final class StandInAds {
    public static final String NO_FILL = "No fill: the ad unit id is empty";

    private static final Handler MAIN = new Handler(Looper.getMainLooper());
    private static final SparseArray<Runnable[]> FULL_SCREEN = new SparseArray<>();
    private static int nextId = 1;

    private StandInAds() {
    }

    /** Reports the load result on the main thread. */
    public static void load(String unitId, Runnable loaded, Consumer<String> failed) {
        MAIN.post(() -> {
            if (unitId == null || unitId.isEmpty()) {
                failed.accept(NO_FILL);
            } else {
                loaded.run();
            }
        });
    }

    public static void post(Runnable runnable) {
        MAIN.post(runnable);
    }

    /** The placeholder view; impression is reported once, on the first attach to a window. */
    public static View placeholder(Context context, String unitId, Runnable impression, Runnable click) {
        TextView view = new TextView(context);
        view.setText("Ad\n" + unitId);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.WHITE);
        view.setBackgroundColor(Color.rgb(0x3F, 0x51, 0xB5));
        view.setMinHeight((int) (50 * context.getResources().getDisplayMetrics().density));
        view.setOnClickListener(v -> click.run());
        reportImpressionOnAttach(view, impression);
        return view;
    }

    public static void reportImpressionOnAttach(View view, Runnable impression) {
        view.addOnAttachStateChangeListener(new View.OnAttachStateChangeListener() {
            @Override
            public void onViewAttachedToWindow(View v) {
                v.removeOnAttachStateChangeListener(this);
                impression.run();
            }

            @Override
            public void onViewDetachedFromWindow(View v) {
            }
        });
    }

    /** Shows the placeholder full screen: shown when it opens, closed when it goes away. */
    public static void showFullScreen(Context context, String unitId, Runnable shown, Runnable impression,
                                      Runnable click, Runnable closed) {
        int id;
        synchronized (FULL_SCREEN) {
            id = nextId++;
            FULL_SCREEN.put(id, new Runnable[]{shown, impression, click, closed});
        }
        context.startActivity(new Intent(context, StandInAdActivity.class)
                .putExtra(StandInAdActivity.EXTRA_ID, id)
                .putExtra(StandInAdActivity.EXTRA_UNIT_ID, unitId)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }

    static Runnable[] takeFullScreen(int id) {
        synchronized (FULL_SCREEN) {
            Runnable[] events = FULL_SCREEN.get(id);
            FULL_SCREEN.remove(id);
            return events;
        }
    }
}
