/*
 * Stand-in for the step-counter library's StepService (outside code that cannot be had). Counts
 * today's steps from the platform's step sensors: TYPE_STEP_COUNTER (steps since boot; the first
 * value seen, and the first after midnight, is the day's base) or, without it, TYPE_STEP_DETECTOR
 * (one event per step). Under Robolectric a test adds the sensor with ShadowSensorManager.addSensor
 * before the service starts and feeds it with sendSensorEventToListeners. Each change goes to the
 * registered StepChangeHandler on the main thread.
 */
package cn.bluemobi.dylan.step.step.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import cn.bluemobi.dylan.step.step.StepChangeHandler;

public class StepService extends Service implements SensorEventListener {
    private static final int NOTIFICATION_ID = 100;
    private static final String CHANNEL_ID = "step";

    private final StepBinder binder = new StepBinder();
    private StepChangeHandler stepChangeHandler;
    private SensorManager sensorManager;
    private Sensor sensor;
    private String day;
    private float counterBase = -1;
    private int todaySteps;

    public class StepBinder extends Binder {
        public StepService getService() {
            return StepService.this;
        }
    }

    @Override
    public void onCreate() {
        super.onCreate();
        sensorManager = (SensorManager) getSystemService(Context.SENSOR_SERVICE);
        listenToSensor();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationManager nm = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            nm.createNotificationChannel(new NotificationChannel(CHANNEL_ID, "step", NotificationManager.IMPORTANCE_LOW));
            startForeground(NOTIFICATION_ID, new Notification.Builder(this, CHANNEL_ID)
                    .setSmallIcon(getApplicationInfo().icon != 0 ? getApplicationInfo().icon : android.R.drawable.ic_menu_compass)
                    .setContentText("steps today: " + todaySteps).build());
        }
        listenToSensor();
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        listenToSensor();
        return binder;
    }

    public void registerStepChangeHandler(StepChangeHandler handler) {
        this.stepChangeHandler = handler;
    }

    private void listenToSensor() {
        if (sensor != null || sensorManager == null) {
            return;
        }
        sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_COUNTER);
        if (sensor == null) {
            sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
        }
        if (sensor != null) {
            sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        if (!today.equals(day)) {
            day = today;
            todaySteps = 0;
            counterBase = -1;
        }
        if (event.sensor.getType() == Sensor.TYPE_STEP_COUNTER) {
            float total = event.values[0];
            if (counterBase < 0 || total < counterBase) {
                // first value of the day, or the counter restarted with a reboot
                counterBase = total - todaySteps;
            }
            todaySteps = (int) (total - counterBase);
        } else if (event.values.length == 0 || event.values[0] == 1.0f) {
            todaySteps++;
        }
        if (stepChangeHandler != null) {
            stepChangeHandler.onStepChange(todaySteps);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onDestroy() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
        }
        super.onDestroy();
    }
}
