package com.welvelix.common.ui.mvp.cache;

import com.welvelix.common.ui.mvp.presenter.Presenter;

/**
 * An annotation based factory implementation using reflection
 *
 * @param <P>  a Presenter class to be created
 */
public final class AnnotationPresenterFactory<P extends Presenter> implements PresenterFactory<P> {

    /**
     * A class with a public no-arg constructor is required by create().
     */
    private Class<P> presenterClass;

    /**
     * Creates a factory from annotations presented in the class
     *
     * @param viewClass view class
     * @param <P>       a Presenter class to be created
     * @return  a factory instance or null if there's no annotation
     */
    public static <P extends Presenter> AnnotationPresenterFactory<P> forClass(Class<?> viewClass) {
        // The annotation is @Inherited, so a subclass of a bound view also gets its superclass's
        // binding.
        PresenterBinding annotation = viewClass.getAnnotation(PresenterBinding.class);
        Class<P> presenterClass = annotation == null ? null : (Class<P>) annotation.presenterClass();
        if (presenterClass == null) {
            return null;
        }
        // Returns null for unannotated views. PresenterHolder then never creates a presenter.
        return new AnnotationPresenterFactory<>(presenterClass);
    }

    private AnnotationPresenterFactory(Class<P> presenterClass) {
        this.presenterClass = presenterClass;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public final P create() {
        try {
            // Any reflective failure, such as no accessible no-arg constructor, is rethrown
            // unchecked.
            return presenterClass.newInstance();
        } catch (Exception e) {
            throw new RuntimeException(e);
        }
    }
}
