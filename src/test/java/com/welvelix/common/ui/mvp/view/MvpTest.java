/*
 * Robolectric tests of presenter lifetimes for MVP screens. ScreenActivity and PageFragment each
 * name their presenter class through @PresenterBinding and reach the instance through
 * presenterHolder. The tests check that the same presenters survive an activity recreation and
 * point at the new views. They also check that finishing the activity, or removing the fragment,
 * clears the presenter's view and drops it from PresenterCache's idsByPresenter map.
 */
package com.welvelix.common.ui.mvp.view;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;

import android.os.Bundle;
import android.widget.FrameLayout;

import com.welvelix.common.ui.activity.ThemedMvpActivity;
import com.welvelix.common.ui.mvp.cache.PresenterBinding;
import com.welvelix.common.ui.mvp.cache.PresenterCache;
import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class MvpTest {
    public static class ScreenPresenter extends BasePresenter<MvpView> {
    }

    public static class PagePresenter extends BasePresenter<MvpView> {
    }

    @PresenterBinding(presenterClass = PagePresenter.class)
    public static class PageFragment extends MvpFragment<PagePresenter> {
    }

    @PresenterBinding(presenterClass = ScreenPresenter.class)
    public static class ScreenActivity extends ThemedMvpActivity<ScreenPresenter> {
        @Override
        public void onCreate(Bundle state) {
            super.onCreate(state);
            FrameLayout content = new FrameLayout(this);
            // The fixed id 1 is the container the fragment is added to, and the restored
            // fragment's view goes back into it after recreate.
            content.setId(1);
            setContentView(content);
            // Adding only on a fresh start keeps recreate from producing a second PageFragment
            // beside the one the fragment manager restores, which would make page() ambiguous.
            if (state == null) {
                // commitNow makes the fragment exist before onCreate returns, so page() works
                // right after setup.
                getSupportFragmentManager().beginTransaction().add(1, new PageFragment(), "page").commitNow();
            }
        }

        PageFragment page() {
            return (PageFragment) getSupportFragmentManager().findFragmentByTag("page");
        }
    }

    @Test
    public void presentersSurviveRecreationAndDieWithTheFinishingActivity() {
        ActivityController<ScreenActivity> controller = Robolectric.buildActivity(ScreenActivity.class).setup();
        ScreenActivity first = controller.get();
        ScreenPresenter screen = first.presenterHolder.getPresenter();
        PagePresenter page = first.page().presenterHolder.getPresenter();
        // A presenter's view field points at the live activity or fragment it is attached to.
        assertSame(first, screen.view);
        assertSame(first.page(), page.view);

        // recreate destroys first without finishing it and builds second; the presenters must be
        // the same objects, now pointing at the new views.
        controller.recreate();
        ScreenActivity second = controller.get();
        assertNotSame(first, second);
        assertSame(screen, second.presenterHolder.getPresenter());
        assertSame(second, screen.view);
        assertSame(page, second.page().presenterHolder.getPresenter());
        assertSame(second.page(), page.view);

        // Calling finish before destroy marks a real exit, unlike recreate, so both view
        // references are cleared and both presenters leave the cache.
        second.finish();
        controller.pause().stop().destroy();
        assertNull(screen.view);
        assertNull(page.view);
        PresenterCache cache = PresenterCache.getInstance();
        assertFalse(cache.idsByPresenter.containsKey(screen));
        assertFalse(cache.idsByPresenter.containsKey(page));
    }

    @Test
    public void removedFragmentDropsItsPresenter() {
        ScreenActivity activity = Robolectric.buildActivity(ScreenActivity.class).setup().get();
        PagePresenter page = activity.page().presenterHolder.getPresenter();
        // The activity stays alive here, yet removing the fragment is enough to drop the
        // fragment's presenter.
        activity.getSupportFragmentManager().beginTransaction().remove(activity.page()).commitNow();
        assertNull(page.view);
        assertFalse(PresenterCache.getInstance().idsByPresenter.containsKey(page));
    }
}
