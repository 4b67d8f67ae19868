package com.welvelix.common.ui.mvp.presenter;

import com.welvelix.common.ui.mvp.view.MvpView;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Base presenter implementation
 *
 * @param <V>  a View interface
 */
public class BasePresenter<V extends MvpView> implements Presenter {

    /**
     * Copy-on-write, so a listener may add listeners during iteration without a
     * ConcurrentModificationException.
     */
    private CopyOnWriteArrayList<OnDestroyListener> destroyListeners = new CopyOnWriteArrayList<>();
    /**
     * Holds the view only between attachView and detachView; it is null otherwise.
     */
    public V view;

    @Override
    public final void addDestroyListener(OnDestroyListener onDestroyListener) {
        destroyListeners.add(onDestroyListener);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void onDestroy() {
        for (OnDestroyListener onDestroyListener : destroyListeners) {
            onDestroyListener.onDestroy();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void attachView(final MvpView view) {
        // Unchecked cast. A view of the wrong type fails later, when it is used as V.
        this.view = (V) view;
        onViewAttached(this.view);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final void detachView() {
        // The hook runs while the view is still set, and it is cleared afterwards.
        onViewDetached();
        view = null;
    }

    /**
     * Executed when a view is attached to the presenter.
     *
     * @param view attaching view
     */
    protected void onViewAttached(V view) {
    }

    /**
     * Executed when the presenter is detached from the view.
     */
    protected void onViewDetached() {
    }
}
