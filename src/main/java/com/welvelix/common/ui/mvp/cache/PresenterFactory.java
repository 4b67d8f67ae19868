package com.welvelix.common.ui.mvp.cache;

import com.welvelix.common.ui.mvp.presenter.Presenter;

/**
 * A factory interface for the presenter creation
 *
 * @param <P> a Presenter class to be created
 */
public interface PresenterFactory<P extends Presenter> {

    /**
     * Create an instance
     *
     * @return presenter instance
     */
    P create();
}
