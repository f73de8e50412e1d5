/*
 * Keeps the latest accelerometer reading, converted to units of gravity, in a shared three-element
 * array that game code polls through currentAccelerometerGet. The singleton takes the sensor
 * service from MainActivity when first requested; onResume_registerListener and
 * onPause_unregisterListener must be paired with the activity lifecycle, and IsActive reports
 * which of them ran last. The highest raw value seen on each axis is also tracked.
 */
package com.GalroRen.Sensor;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import com.BPApp.MainActivity.MainActivity;

public class BpAccelerometer implements SensorEventListener
{
	private static BpAccelerometer m_BpAccelerometer = null;
	private SensorManager m_SensorManager;
	private Sensor m_AccelerometerSensor;
	
	/**
	 * Returned directly by currentAccelerometerGet, so callers see it change on each sensor event
	 * rather than getting a copy.
	 */
	float[] m_currentAccXYZ = new float[3];
	
	//////////////////////////////////////////////////////////////////////
	//DEBUG 용......
	float m_maxAccX, m_maxAccY, m_maxAccZ;		//최대 벡터값
	//////////////////////////////////////////////////////////////////////
	
	
	boolean m_IsTablet = false;		//디바이스가 테블릿면 True
	
	/**
	 * Set by the register call and cleared by the unregister call; nothing else changes it.
	 */
	boolean m_IsActive = false;		// listener registered
	
	public BpAccelerometer()
	{
		this.m_SensorManager =  (SensorManager)MainActivity.GetInstance().getSystemService(Context.SENSOR_SERVICE);
		this.m_AccelerometerSensor = m_SensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		
		m_currentAccXYZ[0] = 0.0f;
		m_currentAccXYZ[1] = 0.0f;
		m_currentAccXYZ[2] = 0.0f;
		
		// Starting at -10 lets the first reading on each axis above -10 replace it.
		m_maxAccX = -10.0f;
		m_maxAccY = -10.0f;
		m_maxAccZ = -10.0f;

		if(isTablet(MainActivity.GetInstance())){
			m_IsTablet = true;
		}
	}
	
	public boolean isTablet(Context context) {
		return false;
	}
	
	public static BpAccelerometer GetInstance()
	{
		if (m_BpAccelerometer == null)
		{
			m_BpAccelerometer =  new BpAccelerometer();
		}
		return m_BpAccelerometer;
	}
	
	public float[] currentAccelerometerGet()
	{
		return m_currentAccXYZ;
	}
	
	// 액티비티가 visible이 될때 불러준다. 
	public void onResume_registerListener() 
	{
		this.m_SensorManager.registerListener(this, this.m_AccelerometerSensor, SensorManager.SENSOR_DELAY_GAME);
		m_IsActive = true;
	}
	
	// 액티비티가 invisible이 될때 불러준다. 
	public void onPause_unregisterListener() 
	{
		this.m_SensorManager.unregisterListener(this);
		m_IsActive = false;
	}
	
	public boolean IsActive()
	{
		return m_IsActive;
	}

	public void onSensorChanged(SensorEvent event) 
	{
		synchronized(this)
		{			
			float ax = event.values[0];
			float ay = event.values[1];
			float az = event.values[2];
			
			switch(event.sensor.getType())
			{
				case Sensor.TYPE_ACCELEROMETER:
					
					//만에하나 동작되는 값을 확인하기 위해 추가..
					if(m_maxAccX < ax ) m_maxAccX = ax;
					if(m_maxAccY < ay ) m_maxAccY = ay;
					if(m_maxAccZ < az ) m_maxAccZ = az;

					break;
					
				case Sensor.TYPE_GYROSCOPE:
					break;	
			}

			
			if(!m_IsTablet){
				// Dividing by 9.8 turns m/s² into g, and X is negated; a device lying flat reads
				// about 9.8 on Z, stored as 1.0.
				m_currentAccXYZ[0] = (-1.0f*ax)/9.8f;
				m_currentAccXYZ[1] = ay/9.8f;
				m_currentAccXYZ[2] = az/9.8f;
			}else {
				m_currentAccXYZ[1] = (-1.0f*ax)/9.8f;
				m_currentAccXYZ[0] = (-1.0f*ay)/9.8f;
				m_currentAccXYZ[2] = az/9.8f;
			}

		}
		
	}

	public void onAccuracyChanged(Sensor sensor, int accuracy) {}
	
}
