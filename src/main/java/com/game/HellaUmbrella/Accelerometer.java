package com.game.HellaUmbrella;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Holds the latest accelerometer reading and, when countSteps is on, counts steps from the tilt
 * angle.
 */
public class Accelerometer implements SensorEventListener {
	
	private float x, y, z;
	private long steps;
	private boolean step; /* True = next step count. False = previous step count*/
	private int orientation; //Which way the phone is held. Portrait/landscape, etc
	private boolean countSteps;
	private double angle;
	
	public Accelerometer() {
		super();
		orientation = 0; //Holding phone vertically
		countSteps = false;
		step = true; //Start in waiting for the next step phase, all values > 70
	}
	
	public Accelerometer(int orient, boolean counting) {
		super();
		orientation = orient;
		countSteps = counting;
		step = true; //Start in waiting for the next step phase, all values > 70
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {
		//Necessary to implement these functions because the Accelerometer *is* a SensorListener
		
	}

	/**
	 * Step counting reads angle, which only getAngle or calcAngle refresh, so one of them must run
	 * between events for a step to register.
	 */
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			x = event.values[0];
			y = event.values[1];
			z = event.values[2];
			
			if (countSteps) {
				// Entering the low band and entering the high band each add a step, so one
				// low-high swing adds 2.
				if (step) {
					switch (orientation) {
						//If the value is less than a given threshold, then we are ready to check for another step
						case 0: if (angle < 70) {
							step = false;
							steps++;
						};
						break;
						case 1: if (angle < 160) {
							step = false;
							steps++;
						};
						break;
						case 2: if (angle < 250) {
							step = false;
							steps++;
						};
						break;
						// Orientation 3 uses a band instead of one threshold because its range
						// sits near the 0/360 wrap.
						case 3: if ((angle < 340) && (angle > 300)) {
							step = false;
							steps++;
						};
					}
				} else {
					//If it gets above a given threshold, then we have stepped and it is waiting for a low value
					switch (orientation) {
					
						case 0: if (angle > 110) {
							step = true;
							steps++;
						}
						break;
						case 1: if (angle > 200) {
							step = true;
							steps++;
						}
						break;
						case 2: if (angle > 290) {
							step = true;
							steps++;
						}
						break;
						case 3: if ((angle > 20) && (angle < 80)) {
							step = true;
							steps++;
						}
					}
				}
			}
			
		}
	}
	
	public long getSteps() {
		return steps;
	}
	
	/**
	 * Returns degrees in [0, 360) from the positive x axis, since atan2(0, 1) is 0. Example: x =
	 * 0, y = -1 gives -90, stored as 270. Also refreshes angle for the step counter.
	 */
	public double getAngle() {
		//Can't just do atan2f because of angle wrapping
		angle = Math.atan2(y, x) - Math.atan2(0, 1);
		
		if (Math.toDegrees(angle) < 0)
			angle = Math.toDegrees(angle) + 360;
		else
			angle = Math.toDegrees(angle);
		
		return angle;
	}
	
	public double returnAngle() {
		return angle;
	}
	
	/**
	 * Same as getAngle without returning the value.
	 */
	public void calcAngle() {
		//Can't just do atan2f because of angle wrapping
		angle = Math.atan2(y, x) - Math.atan2(0, 1);
		
		if (Math.toDegrees(angle) < 0)
			angle = Math.toDegrees(angle) + 360;
		else
			angle = Math.toDegrees(angle);
	}
	
	/**
	 * Up = 0, Right = 2, Down = 4, Left = 6. Exactly 45 gives 2 and exactly 315 gives 6. Only NaN
	 * reaches the fallback.
	 */
	public int getCardinal() {
		double temp = getAngle();
		if((temp > 315)||(temp < 45)){
           return 0;
		}
		else if ((temp >= 45.0)&(temp < 135.0)){
           return 2;
		}
		else if ((temp >= 135.0)&(temp < 225.0)){
           return 4;
		}
		else if ((temp >= 225.0)&(temp <= 315.0)){
           return 6;
		}
		//Don't know the cardinal. Return for left
		return 6;
	}
	
	public int getCardinalOld() {
		double temp = getAngle();
		
		//KEY
		//Left = 6; Up = 0; Right = 2; Down = 4
		//Down-Left = 5; Down-Right = 3; Up-Left = 7; Up-Right = 1
		
		if((temp > 337.5)||(temp < 22.5)){
           return 0;
		}
		else if ((temp > 22.5)&(temp < 67.5)){
           return 1;
		}
		else if ((temp > 67.5)&(temp < 112.5)){
           return 2;
		}
		else if ((temp > 112.5)&(temp < 157.5)){
           return 3;
		}
		else if ((temp > 157.5)&(temp < 202.5)){
           return 4;
		}
		else if ((temp > 202.5)&(temp < 247.5)){
           return 5;
		}
		else if ((temp > 247.5)&(temp < 292.5)){
           return 6;
		}
		else if ((temp > 292.5)&(temp < 337.5)){
           return 7;
		}
		//Boundary angles fall back to up-left
		return 7;
	}
	
	public void countSteps(boolean set) {
		countSteps = set;
	}
	
	
	public float getX() {
		return x;
	}
	
	public float getY() {
		return y;
	}
	
	public float getZ() {
		return z;
	}
	
	
	
}
