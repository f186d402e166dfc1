/*
 * Keeps a static, process-wide list of activities that callers register. getActivities returns
 * that live list itself, not a copy.
 */
package com.cydarex.qkmovie.base;

import android.app.Activity;
import android.app.Application;

import java.util.ArrayList;
import java.util.List;

/**
 * 记录打开过的页面
 */
public class BaseApplication extends Application {
    private static final List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static List<Activity> getActivities() {
        return activities;
    }
}
