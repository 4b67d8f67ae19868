/*
 * Process-wide registry mapping presenter ids to presenters and back, created lazily behind a
 * double-checked lock; PresenterHolder keeps both maps in step when it adds and removes entries.
 */
package com.welvelix.common.ui.mvp.cache;

import com.welvelix.common.ui.mvp.presenter.Presenter;

import java.util.HashMap;

public class PresenterCache {

    private static PresenterCache instance;
    public HashMap<String, Presenter> presentersById;
    public HashMap<Presenter, String> idsByPresenter;

    private PresenterCache() {
        presentersById = new HashMap<>();
        idsByPresenter = new HashMap<>();
    }

    public static PresenterCache getInstance() {
        if (instance == null) {
            synchronized (PresenterCache.class) {
                if (instance == null) {
                    instance = new PresenterCache();
                }
            }
        }
        return instance;
    }

    public final String getPresenterId(Presenter presenter) {
        // Returns null for a presenter that was never registered or was already removed.
        return this.idsByPresenter.get(presenter);
    }
}
