package com.welvelix.common.ui.mvp.view;

import android.os.Bundle;

import com.welvelix.common.ui.activity.DialogHostActivity;
import com.welvelix.common.ui.mvp.cache.AnnotationPresenterFactory;
import com.welvelix.common.ui.mvp.presenter.Presenter;

public abstract class MvpActivity<P extends Presenter> extends DialogHostActivity implements MvpView {

    private static final String KEY_PRESENTER_STATE = "presenter_state";
    public PresenterHolder<P> presenterHolder = new PresenterHolder<>(AnnotationPresenterFactory.forClass(getClass()));

    /**
     * Called when the activity is starting.
     * Holder restores its state here.
     *
     * @param state   saved bundle state
     */
    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);
        if (state != null) {
            presenterHolder.restoreState(state.getBundle(KEY_PRESENTER_STATE));
        }
        presenterHolder.attachView(this);
    }

    /**
     * Called when the activity is destroyed.
     * Holder determines if we leave the presenter in cache or destroy it.
     */
    @Override
    public void onDestroy() {
        // When a presenter is destroyed because the activity is finishing, it will not be recreated, so it must not stay in cache.
        // The presenter should stay in cache if its activity was destroyed not because it was finishing, but for example
        // because the phone is being rotated. In this case, when the activity is recreated, the presenter should be reused (and not recreated).
        boolean destroyPresenter = isFinishing();
        // The presenter is detached before super.onDestroy, while the activity is still valid.
        presenterHolder.detachView(destroyPresenter);
        super.onDestroy();
    }

    /**
     * Save current holder's state.
     *
     * @param b   saved bundle state
     */
    @Override
    public void onSaveInstanceState(Bundle b) {
        super.onSaveInstanceState(b);
        // Stores the presenter id, so that onCreate of the recreated activity can find the cached
        // presenter.
        b.putBundle(KEY_PRESENTER_STATE, presenterHolder.saveState());
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }
}
