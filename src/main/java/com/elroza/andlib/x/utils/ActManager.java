/*
 * Keeps one process-wide stack of activities that callers push, remove and finish through static
 * methods, each reaching the single shared instance through getInstance. Pushes skip an activity
 * already on the stack, so addActivity and addActivities never add the same activity twice. The
 * top is the most recent push. The finishing methods call Activity.finish only on activities that
 * are not already finishing. resetActivities chains removal, finishing and re-adding so that only
 * the given activities stay on the stack.
 */
package com.elroza.andlib.x.utils;

import android.app.Activity;

import com.elroza.andlib.x.log.Logger;

import java.util.Arrays;
import java.util.List;
import java.util.Stack;

public final class ActManager {

    private final Stack<Activity> activityStack;
    /**
     * volatile together with the second null check in getInstance lets other threads see the
     * lazily created instance once it is published.
     */
    private static volatile ActManager instance;

    private ActManager() {
        activityStack = new Stack<>();
    }

    public static void addActivity(Activity activity) {
        if (activity == null) {
            return;
        }
        if (!getInstance().activityStack.contains(activity)) {
            Logger.debug("ActManager", "add " + activity.getClass().getName());
            getInstance().activityStack.push(activity);
        }
    }

    public static void finishActivity(Activity activity) {
        if (activity != null) {
            Logger.debug("ActManager", "finish " + activity.getClass().getName());
            removeActivity(activity);
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    public static void removeActivity(Activity activity) {
        if (getInstance().activityStack.empty()) {
            return;
        }
        if (activity != null) {
            getInstance().activityStack.remove(activity);
            Logger.debug("ActManager", "remove " + activity.getClass().getName());
        }
    }

    public static Activity getTopActivity() {
        if (getInstance().activityStack.empty()) {
            return null;
        }
        // peek returns the newest push; getLastActivity returns the same element through
        // lastElement.
        return getInstance().activityStack.peek();
    }

    public static boolean isStackEmpty() {
        return getInstance().activityStack.isEmpty();
    }

    public static void removeTopActivity() {
        if (getInstance().activityStack.empty()) {
            return;
        }
        getInstance().activityStack.pop();
    }

    private static ActManager getInstance() {
        if (instance == null) {
            synchronized (ActManager.class) {
                if (instance == null) {
                    instance = new ActManager();
                }
            }
        }
        return instance;
    }


    public static void addActivities(List<Activity> acts) {
        if (acts == null) {
            return;
        }
        if (!acts.isEmpty()) {
            for (Activity act : acts) {
                if (!getInstance().activityStack.contains(act)) {
                    Logger.debug("ActManager", "add " + act.getClass().getName());
                    getInstance().activityStack.push(act);
                }
            }
        }
    }

    public static Activity getLastActivity() {
        if (getInstance().activityStack.empty()) {
            return null;
        }
        // On a Stack, lastElement is the top, so this gives the same result as getTopActivity.
        return getInstance().activityStack.lastElement();
    }

    public static void removeActivities(List<Activity> acts) {
        if (getInstance().activityStack.empty()) {
            return;
        }
        if (acts == null || acts.isEmpty()) {
            return;
        }
        // removeAll drops every stack entry equal to any listed activity; listed activities that
        // are not on the stack are ignored.
        getInstance().activityStack.removeAll(acts);
        Logger.debug("ActManager", "remove All" + acts.toString());
    }

    public static void finishTopActivity() {
        if (getInstance().activityStack.empty()) {
            return;
        }
        // The top is popped even when it is already finishing; only the finish call is skipped
        // then.
        Activity act = getInstance().activityStack.pop();
        if (act != null && !act.isFinishing()) {
            Logger.debug("ActManager", "finish " + act.getClass().getName());
            act.finish();
        }
    }

    public static void finishAllActivities() {
        if (getInstance().activityStack.empty()) {
            return;
        }
        // Stack iterates from oldest to newest; clear runs after the loop because changing the
        // stack while iterating it throws ConcurrentModificationException.
        for (Activity act : getInstance().activityStack) {
            if (act != null && !act.isFinishing()) {
                act.finish();
            }
        }
        Logger.debug("ActManager", "finish all activities");
        getInstance().activityStack.clear();
    }


    /**
     * 重置，清空activities，并添加指定的activities,空返回则清空全部
     */
    public static void resetActivities(Activity... acts) {
        // With an empty stack the call returns at once, so the given activities are not added
        // either.
        if (getInstance().activityStack.empty()) {
            return;
        }
        List<Activity> list = null;
        if (acts != null && acts.length > 0) {
            list = Arrays.asList(acts);
        }

        if (list == null || list.isEmpty()) {
            finishAllActivities();
            return;
        }

        // Example: with [A, B, C] and reset(B), B is removed to give [A, C], A and C are finished
        // and cleared, then B is pushed back, leaving [B] with B still running.
        if (getInstance().activityStack.containsAll(list)) {
            removeActivities(list);
            finishAllActivities();
            addActivities(list);
        } else {
            // Example: reset(B, D) on [A, B, C] finishes A, B and C, because D is absent, and then
            // leaves [B, D] on the stack.
            finishAllActivities();
            addActivities(list);
        }

    }

}
