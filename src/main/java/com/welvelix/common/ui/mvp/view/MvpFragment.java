/*
 * Fragment base that ties a presenter to the fragment through a PresenterHolder: it restores the
 * holder's state and attaches itself in onCreate, saves the holder's state with the fragment, and
 * detaches on destroy. The lifecycle methods are final, so subclasses cannot change this order.
 */
package com.welvelix.common.ui.mvp.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.welvelix.common.ui.mvp.cache.AnnotationPresenterFactory;
import com.welvelix.common.ui.mvp.presenter.Presenter;

public abstract class MvpFragment<P extends Presenter> extends Fragment implements MvpView {

    private static final String KEY_PRESENTER_STATE = "presenter_state";
    /**
     * Built at construction from the class's PresenterBinding; without the annotation the factory
     * is null and no presenter is ever created.
     */
    protected PresenterHolder<P> presenterHolder = new PresenterHolder<>(AnnotationPresenterFactory.forClass(getClass()));

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        if (bundle != null) {
            presenterHolder.restoreState(bundle.getBundle(KEY_PRESENTER_STATE));
        }
        presenterHolder.attachView(this);
    }

    @Override
    public final void onDestroy() {
        // The presenter is dropped when the host activity is finishing or the fragment is removed;
        // recreation keeps it cached.
        boolean destroyPresenter = getActivity().isFinishing() || isRemoving();
        presenterHolder.detachView(destroyPresenter);
        super.onDestroy();
    }

    @Override
    public final void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        bundle.putBundle(KEY_PRESENTER_STATE, presenterHolder.saveState());
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }
}
