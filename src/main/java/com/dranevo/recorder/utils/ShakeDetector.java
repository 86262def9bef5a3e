/*
 * Detects a shake of the device from accelerometer events and reports it to a single listener.
 * Each event counts as shaking if its acceleration magnitude exceeds 13. The sample then joins a
 * window of recent samples. Once that window spans at least a quarter second and about three
 * quarters of its samples are shaking, the window is emptied and the listener is called. Window
 * nodes are reused through a pooled free list. stop unregisters the detector and clears the
 * sensor, so the next start looks it up again.
 */
package com.dranevo.recorder.utils;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

public class ShakeDetector implements SensorEventListener {
	// accelerometer
	private SensorManager sensorManager;
	private Sensor accelerometer;
	private static ShakeDetector instance = null;

	private OnShakeListener listener;
	private ShakeWindow window = new ShakeWindow();
	
	private ShakeDetector() { }

	private static synchronized void ensureInstance() {
		if (null == instance) {
			instance = new ShakeDetector();
		}
	}
	
	public static ShakeDetector getInstance() {
		if (null == instance) {
			ensureInstance();
		}
		
		return instance;
	}

	private boolean isShake(SensorEvent event) {
		float gx = event.values[SensorManager.DATA_X];
		float gy = event.values[SensorManager.DATA_Y];
		float gz = event.values[SensorManager.DATA_Z];
		
		float force_square = gx * gx + gy * gy + gz * gz;
		// Comparing squares avoids a square root: readings of (9.8, 9, 0) give 177.04, which
		// exceeds 169, so the sample counts as a shake.
		return force_square > 13.0f * 13.0f;
	}
	
	public boolean start(Context context, OnShakeListener listener) {
		// Only the first listener passed in is kept, and later start calls leave it unchanged.
		if (null == this.listener) {
            this.listener = listener;
        }
		// init accelerometer
		if (null == sensorManager) {
			sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
        }
		if (null == accelerometer) {
			accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        }
		
		if (accelerometer != null) {
			// register sensor
		    sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
		    return true;
        }
		
		return false;
	}
	
	public void stop() {
		if (accelerometer != null) {
			// unregister sensor
			sensorManager.unregisterListener(this, accelerometer);
			sensorManager = null;
			accelerometer = null;
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		boolean shake = isShake(event);
		long timestamp = event.timestamp;
		window.add(timestamp, shake);
		if (window.isShakeWindow()) {
			// Emptying the window restarts detection, so one shake does not fire again on every
			// following event.
			window.clear();
			listener.onShake();
		}
	}
	
	// pooled sample node of a linked list
	static class SampleNode {
		long timestamp;
		boolean isShaking;
		SampleNode next;
	}
	
	static class EventPool {
		private SampleNode head;
		
		EventPool() {
			head = null;
		}
		
		/**
		 * Reuses a recycled node when one is available and allocates a new one otherwise.
		 */
		SampleNode obtain() {
			SampleNode n = head;
			if (null == n) {
				n = new SampleNode();
			} else {
				head = n.next;
			}
			
			return n;
		}
		
		void recycle(SampleNode n) {
			n.next = head;
			head = n;
		}
	}
	
	static class ShakeWindow {
		private final EventPool pool = new EventPool();
		private SampleNode head;
		private SampleNode tail;
		private int size;
		private int shakeCount;
		
		void add(long timestamp, boolean isShake) {
			// only keep window <= 0.5s
			long threshold = timestamp - 500000000L;
			trim(threshold);
			
			SampleNode n = pool.obtain();
			n.timestamp = timestamp;
			n.isShaking = isShake;
			n.next = null;
			
			if (null != tail) {
				tail.next = n;
			}
			tail = n;
			
			if (null == head) {
				head = n;
			}
			
			++size;
			if (isShake) {
				++shakeCount;
			}
		}
		
		void clear() {
			while (null != head) {
				SampleNode n = head;
				head = n.next;
				pool.recycle(n);
			}
			
			tail = null;
			size = 0;
			shakeCount = 0;
		}
		
		boolean isShakeWindow() {
			if (null == tail || null == head) {
				return false;
			}
			
			// Requires at least 0.25 s of history, so a brief burst does not count.
			if (tail.timestamp - head.timestamp < 250000000L) {
				return false;
			}
			
			// The shifts give about three quarters of size: a size of 10 needs 5+2=7 shaking
			// samples, and a size of 4 needs 3.
			if (shakeCount < (size >> 1) + (size >> 2)) {
				return false;
			}
			
			return true;
		}
		
		void trim(long threshold) {
			// Old samples are dropped only while 4 or more remain, so up to 3 samples older than
			// 0.5 s can survive.
			while (size >= 4) {
				if (null == head) {
					return;
				}

				// Comparing by subtraction keeps working even if the nanosecond timestamps wrap
				// around.
				if (threshold - head.timestamp <= 0) {
					return;
				}

				SampleNode n = head;
				if (n.isShaking) {
					--shakeCount;
				}

				--size;

				head = n.next;
				if (null == head) {
					tail = null;
				}
				pool.recycle(n);
			}
		}
	}
	
	public interface OnShakeListener {
		void onShake();
	}
}
