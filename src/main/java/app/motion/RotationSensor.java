/*
 * Wraps the rotation-vector sensor as a lazily created singleton that keeps the latest compass
 * azimuth in degrees. start() registers for updates delivered through the given Handler,
 * onSensorChanged turns each event into an azimuth, and getAzimuth reads it under the same lock.
 * stop() unregisters and resets the value to NaN. When there is no SensorManager or no
 * rotation-vector sensor, nothing registers and getAzimuth keeps returning NaN.
 */
package app.motion;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Handler;

final class RotationSensor implements SensorEventListener {
	private static volatile RotationSensor instance;
	private final SensorManager sensorManager;
	private final boolean available;
	private boolean registered;
	private double azimuth = Double.NaN;

	private RotationSensor(Context context) {
		this.sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		this.available = this.sensorManager != null;
		
	}
	
	public static RotationSensor getInstance(Context context) {
		if (instance == null)
			instance = new RotationSensor(context);
		
		return instance;
	}
    
    public final void stop() {
    	if (!available) return;
    	
        if (registered) {
        	registered = false;
        	this.azimuth = Double.NaN;
        	this.sensorManager.unregisterListener(this);
        }
    }
    
    public final void start(Handler handler) {
        if (!available) return;
        
        if (!registered) {
        	try {
        		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);
        		if (sensor != null) {
        			// registered is set only after registerListener returns, so a thrown
        			// registration leaves the sensor stopped and a later start() tries again.
        			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_NORMAL, handler);
        			registered = true;
        		}
        	} catch (Exception e) {
        	} catch (Error e) {
        	}
        }
    }
    
    public final double getAzimuth() {
    	if (!registered)
    		return Double.NaN;
    	
    	synchronized (this) {
    		return this.azimuth;
    	}
    }
    
    @Override
    public final void onSensorChanged(SensorEvent event) {
    	try {
    		if (event.sensor.getType() != Sensor.TYPE_ROTATION_VECTOR)
    			return;
    		
    		float[] rotationMatrix = new float[16];
    		float[] angle = new float[3];    		
    		SensorManager.getRotationMatrixFromVector(rotationMatrix, event.values);
    		SensorManager.getOrientation(rotationMatrix, angle);

    		synchronized (this) {
    			// getOrientation gives the azimuth in radians from -π to π, so this yields roughly
    			// -180 to 180 degrees; 1.5708 becomes about 90.0.
    			this.azimuth = angle[0] * 180.0 / 3.1415926;
    		}
    	} catch (Exception e) {
    	} catch (Error e) {
    	}
    }
    
    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
