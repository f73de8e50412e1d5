/*
 * Sets up an OpenGL ES 2.0 surface with an RGBA8888 config, a 16-bit depth buffer and an 8-bit
 * stencil buffer, which renders only when asked. It starts a GameThread that about every 16 ms
 * dispatches queued touches and requests a frame. onPause and onResume forward to the
 * ViewRenderer, and the last constructed view is reachable through GetInstance.
 */
package com.GalroRen.NDKRender;

import android.content.Context;
import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

import com.GalroRen.Dialog.DialogDraw;
import com.GalroRen.InputEvent.touchEvent;

public class ViewGLSurface extends GLSurfaceView {

	static ViewGLSurface m_ViewGLSurface = null;
	public static boolean isWait = false;
	public static boolean isRun = false;
	public static GameThread mGameThread;

	public ViewGLSurface(Context context) {
		super(context);
		// 与渲染相关的代码集中在实现Renderer interface 接口的类中
		setEGLContextClientVersion(2); // 设置使用OPENGL ES 2.0
		m_GLSurfaceRenderer = new ViewRenderer();
		setEGLConfigChooser(8, 8, 8, 8, 16, 8);
		getHolder().setFormat(PixelFormat.RGBA_8888);
		setRenderer(m_GLSurfaceRenderer); // 设置Renderer来处理实际的绘制。
		setRenderMode(GLSurfaceView.RENDERMODE_WHEN_DIRTY);
		// This is assigned before the thread starts because run calls requestRender through this
		// static field.
		m_ViewGLSurface = this;
		mGameThread = new GameThread(context);
		mGameThread.start();
		setFocusable(true);
		setFocusableInTouchMode(true);		
	}

	static public ViewGLSurface GetInstance() {
		return m_ViewGLSurface;
	}

	private ViewRenderer m_GLSurfaceRenderer;

	public void onPause() {
		super.onPause();
		m_GLSurfaceRenderer.onPause();
	}

	public void onResume() {
		super.onResume();
		// while the pause prompt is up, its OK resumes the renderer
		if (!DialogDraw.GetInstance().isDialogPause())
			m_GLSurfaceRenderer.onResume();
	}
	

	public class GameThread extends Thread {
		public GameThread(Context context) {
			isRun = true;
			isWait = false;
		}

		/**
		 * Sets isWait and then notifies; the loop checks the flag after its current frame and
		 * waits on this thread's monitor until resumeThread notifies it.
		 */
		public void pauseThread() {
			isWait = true;
			synchronized (this) {
				this.notify();
			}
		}

		public void resumeThread() {
			isWait = false;
			synchronized (this) {
				this.notify();
			}
		}

		@Override
		public void run() {
			while (isRun) {
				try { 
					long startTime = System.currentTimeMillis();
					touchEvent.processTouches();
					m_ViewGLSurface.requestRender();
					// Sleeps for whatever is left of a 16 ms frame: work taking 5 ms gives an 11
					// ms sleep, and work over 16 ms skips the sleep.
					long delay = 16 - (System.currentTimeMillis() - startTime);
					if (delay > 0)
					{
						sleep(delay);
					}
					
				}
				catch (InterruptedException e) {
					e.printStackTrace();
				}
				synchronized (this) {
					if (isWait) {
						try {
							this.wait();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
		}
	}
}
