/*
 * Registers for accelerometer events on construction and reports the display's full size once
 * through the callback. Each sensor event is used only as a trigger to read the display rotation,
 * which is mapped to degrees and reported only when it differs from the last report. unregister
 * must be called to stop the events.
 */
package com.draritix.net.link.mirror.service;

import android.content.Context;
import android.graphics.Point;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.Surface;
import android.view.WindowManager;

import com.draritix.net.link.mirror.intertfaces.SensorCallBack;
import com.draritix.net.link.util.LogUtil;

public class ScreenSensor implements SensorEventListener {

    private Context context;
    private WindowManager windowManager;
    private SensorCallBack sensorCallBack;
    private int lastRotation = -1;
    private int sensorOrientation = 0;
    public ScreenSensor(Context context,SensorCallBack sensorCallBack){
        this.context = context;
        this.sensorCallBack = sensorCallBack;
        // Runs before the listener is registered, so windowManager is already set when
        // onSensorChanged first reads it.
        getScreenData();
        SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        sensorManager.registerListener(this,sensor,SensorManager.SENSOR_DELAY_NORMAL);
    }

    /**
     * Removes this listener from every sensor it was registered for; without it the registration
     * from the constructor keeps delivering events.
     */
    public void unregister() {
        SensorManager sensorManager = (SensorManager)context.getSystemService(Context.SENSOR_SERVICE);
        sensorManager.unregisterListener(this);
    }

    public void getScreenData() {
        windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Point point = new Point();
        // getRealSize includes system decoration areas, giving the full resolution in the current
        // orientation.
        windowManager.getDefaultDisplay().getRealSize(point);
        int PhoneWidth = point.x;
        int PhoneHeight = point.y;
        LogUtil.i("PhoneWidth: "+PhoneWidth+"  PhoneHeight: "+PhoneHeight);
        if(sensorCallBack != null){
            sensorCallBack.screenSize(PhoneWidth, PhoneHeight);
        }
    }


    @Override
    public void onSensorChanged(SensorEvent event) {
        // Accelerometer values are never read. lastRotation starts at -1, so the first event
        // always reports; after that only changes are reported. Turning to ROTATION_90 sends 90
        // once, and further events at 90 send nothing.
        if (windowManager != null && (windowManager.getDefaultDisplay() != null)) {
            switch (windowManager.getDefaultDisplay().getRotation()) {
                case Surface.ROTATION_0: // 手机默认是竖着的
                    sensorOrientation = 0;
                    break;
                case Surface.ROTATION_90:
                    sensorOrientation = 90;
                    break;
                case Surface.ROTATION_180:
                    sensorOrientation = 180;
                    break;
                case Surface.ROTATION_270:
                    sensorOrientation = 270;
                    break;
            }
            if(sensorCallBack != null && (sensorOrientation!=lastRotation)){
                lastRotation = sensorOrientation;
                sensorCallBack.rotation(sensorOrientation);
            }
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
        LogUtil.i("sensor: "+sensor);
        LogUtil.i("accuracy: "+accuracy);
    }
}
