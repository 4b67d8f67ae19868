package com.welvelix.common.ui.mvp.view;

import android.os.Bundle;

import androidx.fragment.app.Fragment;

import com.welvelix.common.ui.mvp.cache.AnnotationPresenterFactory;
import com.welvelix.common.ui.mvp.presenter.Presenter;

public abstract class MvpFragment<P extends Presenter> extends Fragment implements MvpView {

    private static final String KEY_PRESENTER_STATE = "presenter_state";
    /**
     * Same presenter binding as MvpActivity, resolved from the runtime fragment class.
     */
    protected PresenterHolder<P> presenterHolder = new PresenterHolder<>(AnnotationPresenterFactory.forClass(getClass()));

    @Override
    public void a(Bundle bundle) {
        super.a(bundle);
        if (bundle != null) {
            // Restore comes before attach, for the same ordering rule as MvpActivity.onCreate.
            presenterHolder.restoreState(bundle.getBundle(KEY_PRESENTER_STATE));
        }
        presenterHolder.attachView(this);
    }

    @Override
    public final void w() {
        // The presenter is dropped only when the host activity is finishing. Fragment removal
        // alone keeps it cached.
        boolean destroyPresenter = o().isFinishing();
        presenterHolder.detachView(destroyPresenter);
        super.w();
    }

    @Override
    public final void d(Bundle bundle) {
        super.d(bundle);
        bundle.putBundle(KEY_PRESENTER_STATE, presenterHolder.saveState());
    }

    @Override
    public final void g() {
        super.g();
    }

    @Override
    public final void h() {
        super.h();
    }
}
