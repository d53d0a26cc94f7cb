package com.yf.qinkeshi.util;

import android.app.Activity;
import android.view.View;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;
import java.lang.reflect.Field;

/**
 * Marks a view field to be bound by id: {@code @FindView(R.id.tv_title) TextView tv_title;}.
 * BaseActivity runs ActivityProcessor after setContentView and BaseFragment runs
 * FragmentProcessor on the fragment's view.
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
public @interface FindView {

    /**
     * The view id.
     */
    int value();

    class ActivityProcessor {
        /**
         * Sets every @FindView field of the activity's class and its superclasses to
         * activity.findViewById(id).
         */
        public static void process(Activity activity) throws IllegalAccessException {
            for (Class<?> c = activity.getClass(); c != null && c != Activity.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    FindView findView = field.getAnnotation(FindView.class);
                    if (findView != null) {
                        field.setAccessible(true);
                        field.set(activity, activity.findViewById(findView.value()));
                    }
                }
            }
        }
    }

    class FragmentProcessor {
        /**
         * Sets every @FindView field of the fragment's class and its superclasses to
         * view.findViewById(id).
         */
        public static void process(Object fragment, View view) throws IllegalAccessException {
            for (Class<?> c = fragment.getClass(); c != null && c != Object.class; c = c.getSuperclass()) {
                for (Field field : c.getDeclaredFields()) {
                    FindView findView = field.getAnnotation(FindView.class);
                    if (findView != null) {
                        field.setAccessible(true);
                        field.set(fragment, view.findViewById(findView.value()));
                    }
                }
            }
        }
    }
}
