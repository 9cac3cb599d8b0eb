/*
 * Logs the user out after the app has stayed in the background for a set time. Activities report
 * lifecycle changes through EventBus, and the singleton, registered on construction, keeps one
 * ActivityWrap per activity holding its latest state. When a STOP or DESTORY leaves every tracked
 * activity in a background state, a one-shot task is scheduled to post LogoutEvent after
 * timeoutDuration. Any other event, or a stop while some activity is still in front, cancels the
 * pending task. closeApp finishes the tracked activities and kills the process.
 */
package com.telvanex.webview.app;

import android.app.Activity;
import android.os.Process;
import android.util.Log;

import com.telvanex.webview.app.event.ActivityStateChangeEvent;
import com.telvanex.webview.app.event.LogoutEvent;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 应用退出管理器，控制一定间隔内logout
 * 使用方法：
 * <pre>
 * <code>
 *      ScheduledCloser.start();
 *      EventBus.getDefault().register(this);
 *
 *      @Override
 *      protected void onCreate(Bundle savedInstanceState) {
 *          super.onCreate(savedInstanceState);
 *          EventBus.getDefault().post(new ActivityStateChangeEvent(this, JcActivityState.CREATE));
 *      }
 *      ......
 *      @Override
 *      protected void onDestroy() {
 *          super.onDestroy();
 *          EventBus.getDefault().post(new ActivityStateChangeEvent(this, JcActivityState.DESTORY));
 *      }
 *
 *      @Subscribe(threadMode = ThreadMode.MAIN)
 *      public void onEvent(LogoutEvent event) {
 *          LoadLogInfo.clearUserInfo();
 *          if (LoadLogInfo.loadLogInfo(this)) {
 *              finish();
 *              startActivity(new Intent(this, LoadLogActivity.class));
 *          } else {
 *              finish();
 *              ScheduledCloser.getInstance().closeApp();
 *          }
 *      }
 * </code>
 * </pre>
 */
public class ScheduledCloser {
    private static final String TAG = "ScheduledCloser";
    private static ScheduledCloser scheduledCloser;
    /**
     * Default delay: 10 * 60 * 1000 = 600000 ms, that is ten minutes.
     */
    private static long DEFATULT_TIMEOUT_DURATION = 10 * 60 * 1000;
    private long timeoutDuration = DEFATULT_TIMEOUT_DURATION;
    private List<ActivityWrap> activities = new ArrayList<ActivityWrap>();
    private ScheduledExecutorService executorService;
    /**
     * At most one pending logout task is kept here; scheduling a new one cancels the previous, so
     * the countdown restarts from the latest STOP or DESTORY.
     */
    private ScheduledFuture curFuture;

    /**
     * Registering with EventBus here is what makes onEvent receive activity events, so the
     * instance must exist before activities start posting them.
     */
    private ScheduledCloser() {
        executorService = Executors.newSingleThreadScheduledExecutor();
        EventBus.getDefault().register(this);
    }

    public static ScheduledCloser getInstance() {
        if (scheduledCloser == null) {
            scheduledCloser = new ScheduledCloser();
        }
        return scheduledCloser;
    }

    public static void start() {
        getInstance();
    }

    /**
     * Creates the instance if needed and sets the delay; the change applies only to tasks
     * scheduled afterwards, because closeAppDelay reads timeoutDuration when it schedules.
     */
    public static void start(long timeoutDuration) {
        getInstance().setTimeoutDuration(timeoutDuration);
    }

    /**
     * 接受activity状态变化消息
     * @param event
     */
    @Subscribe(threadMode = ThreadMode.POSTING)
    public void onEvent(ActivityStateChangeEvent event) {
        // POSTING mode runs this handler on the thread that posted the event.
        Log.i(TAG, "" + event.getState().name());
        if (event.getState() == JcActivityState.CREATE) {
            add(event);
        } else if (event.getState() == JcActivityState.DESTORY) {
            remove(event);
        } else {
            update(event);
        }

        // This check comes after the list update, so a DESTORY that removes the last activity
        // leaves an empty list, which counts as background. Example: A stopped while B is resumed
        // means B is not background, so the timer is cancelled instead.
        if (event.getState() == JcActivityState.STOP || event.getState() == JcActivityState.DESTORY) {
            // 切换到后台
            if (isAppBackground()) {
                closeAppDelay();
                return;
            }
        }

        // 前台，则取消定时
        if (curFuture != null && !curFuture.isCancelled()) {
            // cancel(true) also interrupts the task if it is already running.
            curFuture.cancel(true);
            Log.i(TAG, "thread shutdown");
        }
    }

    private void add(ActivityStateChangeEvent event) {
        activities.add(new ActivityWrap(event));
    }

    private void remove(ActivityStateChangeEvent event) {
        ActivityWrap a = find(event);
        if (a != null) {
            activities.remove(a);
        }
    }

    private void update(ActivityStateChangeEvent event) {
        ActivityWrap a = find(event);
        if (a != null) {
            a.setState(event.getState());
        }
    }

    /**
     * Matching is by object identity, so an activity that never posted CREATE is not found, and
     * its later events leave the list unchanged.
     */
    private ActivityWrap find(ActivityStateChangeEvent event) {
        for (ActivityWrap a : activities) {
            if (a.getActivity() == event.getActivity()) {
                return a;
            }
        }
        return null;
    }

    private void closeAppDelay() {
        Log.i(TAG, "start closeAppDelay");
        if (curFuture != null && !curFuture.isCancelled()) {
            curFuture.cancel(true);
        }
        // The task runs on the single scheduler thread, so LogoutEvent is posted from that thread;
        // subscribers that touch the UI need MAIN mode, as in the class example.
        curFuture = executorService.schedule(new Runnable() {
            @Override
            public void run() {
                Log.i(TAG, "start logout");
                logout();
                Log.i(TAG, "start applogout");
            }
        }, timeoutDuration, TimeUnit.MILLISECONDS);
    }

    private void logout() {
        EventBus.getDefault().post(new LogoutEvent());
    }

    /**
     * 退出应用
     */
    public void closeApp() {
        // Every tracked activity is finished and this object unregisters so no further events
        // arrive; then the process kills itself.
        for (ActivityWrap a : activities) {
            a.getActivity().finish();
        }

        EventBus.getDefault().unregister(this);
        Process.killProcess(Process.myPid());
    }

    /**
     * Also true for an empty list.
     */
    private boolean isAppBackground() {
        for (ActivityWrap a : activities) {
            if (!a.isBackground()) {
                return false;
            }
        }
        return true;
    }

    private class ActivityWrap {
        private Activity activity;
        private JcActivityState state;

        public ActivityWrap(ActivityStateChangeEvent event) {
            this.activity = event.getActivity();
            this.state = event.getState();
        }

        /**
         * PAUSE counts as background here, but the timer is only armed on STOP or DESTORY.
         */
        public boolean isBackground() {
            return this.state == JcActivityState.PAUSE || this.state == JcActivityState.STOP || this.state == JcActivityState.DESTORY;
        }

        public Activity getActivity() {
            return activity;
        }

        public void setActivity(Activity activity) {
            this.activity = activity;
        }

        public JcActivityState getState() {
            return state;
        }

        public void setState(JcActivityState state) {
            this.state = state;
        }

    }

    /**
     * 设置多久后退出应用，单位毫秒
     * @param timeoutDuration
     */
    public void setTimeoutDuration(long timeoutDuration) {
        this.timeoutDuration = timeoutDuration;
    }

    public List<ActivityWrap> getActivities() {
        return activities;
    }

}
