package com.welvelix.common.ad.presenter;

import android.content.Context;

import com.welvelix.common.ad.presenter.callback.AdPresenterListener;

/**
 * The entrance to load and show a kind of ad.
 *
 * @param <PresenterCallback>
 */
public interface AdPresenter<PresenterCallback extends AdPresenterListener> {
    /**
     * Release all the resources it has created
     */
    void destroy(Context context);
}
