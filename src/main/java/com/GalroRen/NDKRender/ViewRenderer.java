/*
 * Drives the native engine from the GL thread. When the surface is created it passes the engine
 * the package name and version code and starts it. Each size change passes the size and the
 * activity's GL offset, and each frame passes the latest accelerometer reading, then the elapsed
 * milliseconds for the update, then renders.
 */
package com.GalroRen.NDKRender;

import android.content.pm.PackageManager;
import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;
import com.GalroRen.Sensor.BpAccelerometer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * Runs on the GL thread: starts the engine when the surface exists, tells it the surface size,
 * and drives one update and render per frame.
 */
public class ViewRenderer implements GLSurfaceView.Renderer
{
	/**
	 * Set by the constructor, so GetInstance returns the most recently built renderer.
	 */
	private static ViewRenderer m_ViewRenderer = null;
	/** The GL of the current surface, read by the screen capture. */
	public static GL10 m_gl10 = null;

	/**
	 * True only until the first onSurfaceChanged, which lets the engine tell the first size from
	 * later ones.
	 */
	private boolean m_IsFirstResize = true;
	private long m_LastFrameTime = 0;

	public ViewRenderer()
	{
		m_ViewRenderer = this;
	}

	public static ViewRenderer GetInstance()
	{
		return m_ViewRenderer;
	}

	public void onPause()
	{
		Natives.nativePause();
	}

	public void onResume()
	{
		Natives.nativeResume();
	}

	public void onSurfaceCreated(GL10 gl, EGLConfig config)
	{
		m_gl10 = gl;
		MainActivity activity = MainActivity.GetInstance();
		int version = 0;
		try
		{
			// The app's versionCode; 0 if the package lookup fails.
			version = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionCode;
		}
		catch (PackageManager.NameNotFoundException e)
		{
			version = 0;
		}
		// This runs on every surface creation, so a lost and recreated GL context calls nativeInit
		// and nativeStart again.
		Natives.nativeInit(activity.getPackageName(), version);
		Natives.nativeStart();
		// The frame clock restarts here, so the first frame's delta counts from surface creation.
		m_LastFrameTime = SystemClock.uptimeMillis();
	}

	public void onSurfaceChanged(GL10 gl, int width, int height)
	{
		m_gl10 = gl;
		MainActivity activity = MainActivity.GetInstance();
		// The offset comes from MainActivity.GLSurface_ScreenSize_Set and is shifted the same way
		// touches are.
		Natives.nativeResize(activity.getWindowRePosX(), activity.getWindowRePosY(), width, height, m_IsFirstResize);
		m_IsFirstResize = false;
	}

	public void onDrawFrame(GL10 gl)
	{
		BpAccelerometer accelerometer = BpAccelerometer.GetInstance();
		// The reading is passed only while the accelerometer is active.
		if (accelerometer.IsActive())
		{
			float[] acc = accelerometer.currentAccelerometerGet();
			Natives.nativeAccelerometerUpdate(acc[0], acc[1], acc[2]);
		}
		long now = SystemClock.uptimeMillis();
		// For example, last frame at 10000 ms and now at 10016 ms gives 16; uptimeMillis doesn't
		// count deep sleep.
		Natives.nativeUpdate((int)(now - m_LastFrameTime), now);
		m_LastFrameTime = now;
		Natives.nativeRender();
	}
}
