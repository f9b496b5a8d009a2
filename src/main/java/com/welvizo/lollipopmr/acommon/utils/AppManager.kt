/*
 * Process-wide registry of open activities, used to find the top one and to finish some or all of
 * them. Activities sit on a stack held in the companion object and set when the instance is
 * constructed, while login activities go in a separate list. The finishing methods call finish and
 * also drop entries from the stack. Callers get the one shared instance through appManager or
 * appManagerSyn, both of which create it lazily.
 */
package com.welvizo.lollipopmr.acommon.utils

import android.app.Activity
import android.content.Context
import android.content.Intent
import java.util.LinkedList
import java.util.Stack

class AppManager private constructor() {

    private val loginList = LinkedList<Activity>()

    init {
        // The stack lives in the companion and is only assigned here, so it must not be touched
        // before an instance exists.
        activityStack = Stack()
    }

    fun appExit(context: Context) {
        // Any exception from finishing is swallowed.
        try {
            finishAllActivity()
        } catch (e: Exception) {
        }

    }

    fun addActivity(activity: Activity) {
        activityStack.add(activity)
    }

    /**
     * 添加loginActivity对象到列表
     */
    fun addLoginActivity(activity: Activity) {
        loginList.add(activity)
    }

    /**
     * 获取当前Activity（堆栈中最后一个压入的）
     */
    fun currentActivity(): Activity? {
        var activity: Activity? = null
        if (!activityStack.isEmpty()) {
            // lastElement is the activity added most recently.
            activity = activityStack.lastElement()
        }
        return activity
    }

    /**
     * 结束当前Activity（堆栈中最后一个压入的）
     */
    fun finishActivity() {
        if (activityStack.empty()) {
            return
        }
        val activity = activityStack.lastElement()
        finishActivity(activity)
    }

    /**
     * 结束所有Activity
     */
    fun finishAllActivity() {
        // Iterates a copy, so the stack can change while activities finish without disturbing the
        // loop, and the stack is then cleared either way.
        val activities = java.util.ArrayList(activityStack)
        for (i in activities.indices) {
            if (null != activities[i]) {
                activities[i].finish()
            }
        }
        activityStack.clear()
    }

    fun finishAllActivityExcludeMain() {
        val len = activityStack.size
        if (len < 1) {
            return
        }
        // Index 0, the first activity added, is kept: the stack [A, B, C] ends as [A], and with
        // one entry subList(1, 1) is empty.
        val subList = activityStack.subList(1, len)
        val activities = java.util.ArrayList(subList)
        for (i in activities.indices) {
            val activity = activities[i]
            if (null != activity) {
                activity.finish()
                activityStack.remove(activity)
            }
        }
    }

    /**
     * 关闭登录
     */
    fun finishLogin(loginActivity: Activity?) {
        if (loginActivity != null) {
            // Only loginList is updated; if the activity was also added to the stack, it stays
            // there.
            removeLoginActivity(loginActivity)
            loginActivity.finish()
        }
    }

    /**
     * 堆栈是否为空
     */
    fun isEmpty(): Boolean {
        return activityStack.isEmpty()
    }

    /**
     * 最后一个activity
     */
    fun lastActivity(): Activity? {
        var activity: Activity? = null
        // Returns the top element, as currentActivity does, but only when at least two entries
        // exist; with one entry it returns null.
        if (activityStack.size >= 2) {
            activity = activityStack[activityStack.size - 1]
        }
        return activity
    }

    /**
     * 移除指定的Activity
     */
    fun removeActivity(activity: Activity?) {
        if (activity != null) {
            activityStack.remove(activity)
        }
    }

    /**
     * 移除登录Activity对象
     */
    fun removeLoginActivity(activity: Activity?) {
        if (activity != null) {
            loginList.remove(activity)
        }
    }

    fun appExit(context: Context, intent: Intent) {
        try {
            // The service is stopped before the activities finish; an exception from either call
            // skips the rest without notice.
            context.stopService(intent)
            finishAllActivity()
        } catch (e: Exception) {
        }

    }

    /**
     * 结束指定的Activity
     */
    fun finishActivity(activity: Activity?) {
        if (activity != null) {

            // finish is called only when the activity was actually on the stack, so an activity
            // that was never registered is left open.
            if (activityStack.remove(activity)) {
                activity.finish()
            }
        }
    }

    /**
     * 结束指定类名的Activity
     */
    fun finishActivity(cls: Class<*>) {
        // 遍历副本，finishActivity会从堆栈中移除元素
        for (activity in java.util.ArrayList(activityStack)) {
            // An exact class match is required, so subclasses of cls are not finished.
            if (activity.javaClass == cls) {
                finishActivity(activity)
            }
        }
    }

    companion object {

        val appManager: AppManager
            get() {
                // Unlike appManagerSyn, this check takes no lock.
                if (instance == null) {
                    instance = AppManager()
                }
                return instance!!
            }

        val appManagerSyn: AppManager
            get() {
                if (instance == null) {
                    // Double-checked locking on the class object, so threads that find the
                    // instance already set skip the lock.
                    synchronized(AppManager::class.java) {
                        if (instance == null) {
                            instance = AppManager()
                        }
                    }
                }
                return instance!!
            }

        private var instance: AppManager? = null
        private lateinit var activityStack: Stack<Activity>

    }
}
