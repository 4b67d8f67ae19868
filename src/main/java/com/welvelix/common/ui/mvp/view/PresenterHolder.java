package com.welvelix.common.ui.mvp.view;

import android.os.Bundle;

import com.welvelix.common.ui.mvp.cache.PresenterCache;
import com.welvelix.common.ui.mvp.cache.PresenterFactory;
import com.welvelix.common.ui.mvp.presenter.Presenter;

/**
 * This is a presenter holder with state maintaing support
 *
 * @param <P> presenter type
 */
public final class PresenterHolder<P extends Presenter> {
    private PresenterFactory<P> factory;
    private P presenter;
    private Bundle savedState;

    /**
     * Creates a new presenter holder.
     *
     * @param presenterFactory factory
     */
    public PresenterHolder(PresenterFactory<P> presenterFactory) {
        this.factory = presenterFactory;
    }

    /**
     * Returns the presenter instance.
     */
    public final P getPresenter() {
        // With a null factory (an unannotated view) no presenter is ever created, and this returns
        // null.
        if (factory != null) {
            // After a restore, the presenter that outlived the old view instance is reused through
            // its cached id.
            if (presenter == null && savedState != null) {
                // try retrieving from the cache using the stored id.
                PresenterCache cache = PresenterCache.getInstance();
                String presenterId = savedState.getString("presenter_id");
                presenter = (P) cache.presentersById.get(presenterId);
            }
            if (presenter == null) {
                // There could be no saved state, no cache entry or no presenter in cache,
                // create a new one
                presenter = factory.create();
                PresenterCache cache = PresenterCache.getInstance();
                P instance = presenter;

                // The id has the form "SimpleName/nanoTime/random", for example
                // "MainPresenter/123456789/42". The time and random parts make collisions between
                // instances unlikely.
                StringBuilder builder = new StringBuilder()
                        .append(instance.getClass().getSimpleName())
                        .append("/")
                        .append(System.nanoTime())
                        .append("/")
                        .append((int) (Math.random() * Integer.MAX_VALUE));
                String id = builder.toString();
                // Both maps are filled together, so getPresenterId works for saveState.
                cache.presentersById.put(id, instance);
                cache.idsByPresenter.put(instance, id);
                // Destroying the presenter removes both map entries, so a finished screen does not
                // keep it alive.
                instance.addDestroyListener(new Presenter.OnDestroyListener() {
                    @Override
                    public void onDestroy() {
                        String id = cache.idsByPresenter.remove(instance);
                        cache.presentersById.remove(id);
                    }
                });

                if (presenter != null && savedState != null) {
                    // The returned bundle is discarded, so the presenter state is not applied.
                    savedState.getBundle("presenter");
                }
            }
            // Saved state is used at most once. Later calls return the held presenter.
            savedState = null;
        }
        return presenter;
    }

    /**
     * Saves current state and cache entry.
     */
    public final Bundle saveState() {
        Bundle b = new Bundle();
        // Calling this may create and register a presenter if none exists yet.
        P p = getPresenter();
        if (p != null) {
            Bundle presenterState = new Bundle();
            b.putBundle("presenter", presenterState);
            b.putString("presenter_id", PresenterCache.getInstance().getPresenterId(presenter));
        }
        return b;
    }

    /**
     * Stores the state for the next presenter retrieval.
     *
     * @param savedInstanceState state
     */
    public final void restoreState(Bundle savedInstanceState) {
        if (presenter != null) {
            throw new IllegalArgumentException("onRestoreInstanceState() should be called before onResume()");
        }
        // Keep a deep copy of the saved state made through a parcel.
        savedState = ParcelUtils.unmarshall(ParcelUtils.marshall(savedInstanceState));
    }

    /**
     * Attaches the view to the presenter, creating the presenter if needed.
     *
     * @param mvpView   a view to attach
     * @param <V>       view type
     */
    public final <V extends MvpView> void attachView(V mvpView) {
        getPresenter();
        if (presenter != null) {
            presenter.attachView(mvpView);
        }
    }

    /**
     * Called when the view is destroyed.
     *
     * @param destroyPresenter true if the presenter should be destroyed and removed from cache
     */
    public final void detachView(boolean destroyPresenter) {
        if (presenter != null) {
            presenter.detachView();
            if (destroyPresenter) {
                presenter.onDestroy();
                presenter = null;
            }
        }
    }
}
