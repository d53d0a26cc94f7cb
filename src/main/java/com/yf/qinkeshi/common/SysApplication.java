package com.yf.qinkeshi.common;

import android.app.Activity;

import java.lang.ref.WeakReference;
import java.util.LinkedList;
import java.util.List;

/**
 * Keeps the activities that register themselves, so that the app knows which of its screens are open.
 */
public class SysApplication {

    private static final SysApplication INSTANCE = new SysApplication();

    private final List<WeakReference<Activity>> _activities = new LinkedList<WeakReference<Activity>>();

    private SysApplication() {
    }

    public static SysApplication getInstance() {
        return INSTANCE;
    }

    public synchronized void addActivity(Activity activity) {
        _activities.add(new WeakReference<Activity>(activity));
    }
}
