package com.welvelix.common.ui.mvp.cache;

import com.welvelix.common.ui.mvp.presenter.BasePresenter;

import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Annotation for mapping presenter to the view (e.g., Activity, Fragment)
 */
@Inherited
@Retention(RetentionPolicy.RUNTIME)
@Target({ElementType.TYPE})
public @interface PresenterBinding {
    // The presenter class that is instantiated reflectively for the annotated view. It needs a
    // public no-arg constructor.
    Class<? extends BasePresenter> presenterClass();
}
