/*
 * Tracks open activities on one shared stack, with the most recent push on top, so screens can be
 * finished one at a time, by class or all at once. The single instance is created on first request
 * and owns the stack. getActivityStack returns that same Stack, so callers' changes act on it
 * directly. Activities enter only through pushActivity. The popActivity variants call finish and
 * drop the entry, while clear finishes every entry before emptying the stack.
 */
package com.galneto.newbenelife.task;

import android.app.Activity;

import java.util.Stack;

public class MyActivityManager {

    private static final String TAG = MyActivityManager.class.getCanonicalName();
    private Stack<Activity> activityStack = new Stack<>();
    private static MyActivityManager instance;

    private MyActivityManager() {

    }

    public static Stack<Activity> getActivityStack() {
        return getScreenManager().activityStack;
    }

    public static MyActivityManager getScreenManager() {
        if (instance == null) {
            instance = new MyActivityManager();
        }
        return instance;
    }

    private void popAllActivity() {
        if (activityStack != null) {
            // Finishes each entry without removing it; clear empties the stack afterwards.
            for (int i = 0; i < activityStack.size(); ++i) {
                activityStack.get(i).finish();
            }
        }
    }

    private void popAllActivityExceptOne() {
        while (true) {
            Activity activity = currentActivity();
            if (activity == null) {
                break;
            }
            popActivity(activity);
        }
    }

    public boolean IsEmpty() {
        // True only when the stack has no entries.
        return activityStack != null && activityStack.size() == 0;
    }

    public void clear() {
        popAllActivity();
        activityStack.clear();
    }

    public Activity currentActivity() {
        Activity activity = null;
        if (!activityStack.empty()) {
            activity = activityStack.lastElement();
        }
        return activity;
    }

    /**
     * 当前是否存在某个Activity
     */
    public boolean getActivity(Class<?> cls) {
        for (int i = 0; i < activityStack.size(); ++i) {
            // Needs an exact class match; an instance of a subclass does not count.
            if (cls.equals(activityStack.get(i).getClass())) {
                return true;
            }
        }
        return false;
    }

    public Activity getCurrentActivity() {
        Activity activity = null;
        if (activityStack != null && activityStack.size() > 0) {
            // Same result as currentActivity: the top entry, or null when the stack is empty.
            activity = activityStack.get(activityStack.size() - 1);
        }
        return activity;
    }

    public void popActivity() {
        if (activityStack.size() > 0) {
            // Removes the top entry and finishes it. Nothing happens on an empty stack.
            Activity activity = activityStack.pop();
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public void popActivity(Activity activity) {
        if (activity != null) {
            activity.finish();
            // Finishes the activity, then removes it. remove drops only the first equal entry from
            // the bottom, so an activity pushed twice stays in the stack once.
            activityStack.remove(activity);
        }
    }

    public void popActivity(Class<?> cls) {
        int size = activityStack.size();
        // Searches from the top, so only the most recent instance of cls is finished. The scan
        // stops at a null entry.
        for (int i = size - 1; i >= 0; --i) {
            Activity activity = activityStack.get(i);
            if (activity == null) {
                break;
            }
            if (activity.getClass().equals(cls)) {
                popActivity(activity);
                break;
            }

        }

    }

    public void popAllActivityExceptOne(Class<?> cls) {
        Activity activity = null;
        while (true) {
            Activity ac = currentActivity();
            if (ac == null) {
                break;
            }
            // Matching activities are removed without being finished, and the last one seen, the
            // deepest, is remembered. Any other instance of cls leaves the stack unfinished, while
            // all other activities are finished.
            if (ac.getClass().equals(cls)) {
                activity = ac;
                activityStack.remove(ac);
            } else {
                popActivity(ac);
            }

        }

        if (activity != null) {
            // The kept activity goes back in at the bottom and is then the only entry.
            activityStack.add(0, activity);
        }
    }

    public void pushActivity(Activity activity) {
        activityStack.add(activity);
    }
}
