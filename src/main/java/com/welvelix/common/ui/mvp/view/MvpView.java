package com.welvelix.common.ui.mvp.view;

/**
 * Base View interface. Views such as Activities and Fragments should implement this interface
 */
public interface MvpView {
}
