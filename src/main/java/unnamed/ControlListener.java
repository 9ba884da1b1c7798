/*
 * Forwards accelerometer readings at game rate to a HubListener while enabled, passing the x and y
 * axes, and unregisters from the sensor service when disabled.
 */
package unnamed;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Accelerometer helper for gravity control: while enabled, each reading goes to the listener as
 * the x and y acceleration in m/s².
 */
public class ControlListener implements SensorEventListener {

    public interface HubListener {
        void onAccelerate(float x, float y);
    }

    public HubListener listener = null;
    public final SensorManager sensorManager;
    public boolean enabled = false;

    public ControlListener(Context context) {
        sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
    }

    public void setGyroEnabled(boolean enable) {
        // A call with the current state does nothing, so the listener is never registered twice;
        // without a sensor service nothing changes, enabled included.
        if (sensorManager == null || enabled == enable) {
            return;
        }
        enabled = enable;
        if (enable) {
            Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
            // On a device with no accelerometer, enabled still turns true but no readings ever
            // arrive.
            if (sensor != null) {
                sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
            }
        } else {
            sensorManager.unregisterListener(this);
        }
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // The listener is read once into a local, so clearing it on another thread between the
        // check and the call cannot cause a null dereference.
        HubListener l = listener;
        if (l != null && event.values.length >= 2) {
            l.onAccelerate(event.values[0], event.values[1]);
        }
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
