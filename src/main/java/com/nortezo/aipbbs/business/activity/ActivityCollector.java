/*
 * Keeps one static list of live activities, which each screen adds itself to in onCreate and
 * removes itself from in onDestroy.
 */
package com.nortezo.aipbbs.business.activity;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * 活动管理器
 */
public class ActivityCollector {

    /**
     * Shared by all screens on the main thread; holds strong references until removeActivity runs.
     */
    public static List<Activity> activities = new ArrayList<>();

    public static void addActivity(Activity activity) {
        activities.add(activity);
    }

    public static void removeActivity(Activity activity) {
        activities.remove(activity);
    }
}
