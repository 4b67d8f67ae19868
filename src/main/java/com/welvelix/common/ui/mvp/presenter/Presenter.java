package com.welvelix.common.ui.mvp.presenter;

import com.welvelix.common.ui.mvp.view.MvpView;

/**
 * Presenter interface
 *
 * Presenters are responsible to maintain the View logic and separate it from the View implementation.
 * Views, such as activities or fragments, must notify presenters about the lifecycle. The View also has
 * access to the presenter in order to pass user interaction events.
 */
public interface Presenter {

    /**
     * Listeners run from onDestroy. PresenterHolder uses one to remove the presenter from the
     * cache.
     */
    void addDestroyListener(OnDestroyListener onDestroyListener);

    // Lifecycle and view binding callbacks

    /**
     * Executed when the presenter is destroyed.
     */
    void onDestroy();

    /**
     * Executed when a view is attached to the presenter.
     *
     * @param view attaching view
     */
    void attachView(MvpView view);

    /**
     * Executed when the presenter is detached from the view.
     */
    void detachView();

    /**
     * Callback fired once for each onDestroy call. Nothing stops repeated calls
     * from firing it again.
     */
    interface OnDestroyListener {
        void onDestroy();
    }

}
