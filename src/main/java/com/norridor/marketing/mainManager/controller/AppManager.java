package com.norridor.marketing.mainManager.controller;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

/**
 * @描述： Activity 栈管理
 * BaseActivity adds every activity in onCreate and removes it in onDestroy.
 */
public class AppManager {

    private final List<Activity> activityStack = new ArrayList<>();

    public void addActivity(Activity activity) {
        activityStack.add(activity);
    }

    public void removeActivity(Activity activity) {
        activityStack.remove(activity);
    }

    /**
     * @return the most recently added activity of this class, or null
     */
    public Activity getActivity(Class<?> cls) {
        for (int i = activityStack.size() - 1; i >= 0; i--) {
            Activity activity = activityStack.get(i);
            if (activity.getClass().equals(cls)) {
                return activity;
            }
        }
        return null;
    }

    /**
     * Finishes every activity of this class that is not finishing yet.
     */
    public void finishActivity(Class<?> cls) {
        for (Activity activity : new ArrayList<>(activityStack)) {
            if (activity.getClass().equals(cls) && !activity.isFinishing()) {
                activity.finish();
            }
        }
    }
}
