/*
 * Plays a video in a full-screen VideoView laid over MainActivity's content and reports each
 * playback state change to native code. Callers run Initialize, wait for onPrepared to mark the
 * video ready, then use Start, Pause, Resume and Stop, and finish with Release; the control
 * methods only log an error until the prepare callback has run. Each report is queued on
 * ViewGLSurface's render thread as one of the BpMoviePlayerEvent codes passed to
 * Natives.nativeBpVideoPlayerSystemCallback. SetMoviePlaying is set true in Initialize and back to
 * false on Release or error.
 */
package com.GalroRen.Video;

import android.media.MediaPlayer;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;
import com.GalroRen.NDKRender.ViewGLSurface;

import java.io.File;

public class BpVideoPlayer implements MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnPreparedListener
{
	public static final int e_BpVideoPlayer_Initialize = 0;
	public static final int e_BpVideoPlayer_Start = 1;
	public static final int e_BpVideoPlayer_Stop = 2;
	public static final int e_BpVideoPlayer_Pause = 3;
	public static final int e_BpVideoPlayer_Resume = 4;
	public static final int e_BpVideoPlayer_Release = 5;	
				
	public static final int e_BpVideoPlayer_Location_URL 	= 0;
	public static final int e_BpVideoPlayer_Location_File = 1;	

	
	/**
	 * Event codes passed as the first argument to the native callback; native code must use the
	 * same numbering.
	 */
	public static final int BpMoviePlayerEvent_InitSuccess  = 0;
	public static final int BpMoviePlayerEvent_InitCancel     = 1;
	public static final int BpMoviePlayerEvent_InitFail         = 2;
	public static final int BpMoviePlayerEvent_Play             = 3;
	public static final int BpMoviePlayerEvent_Pause            = 4;
	public static final int BpMoviePlayerEvent_Stop           = 5;
	public static final int BpMoviePlayerEvent_Resume        = 6;
	public static final int BpMoviePlayerEvent_Finish               = 7;
	public static final int BpMoviePlayerEvent_Touch            = 8;
	
	private static BpVideoPlayer m_BpVideoPlayer  = null;
	private VideoView m_VideoView 					= null;
	
	private MediaController m_mediaController 	= null;
	RelativeLayout m_RelativeLayout							= null;
	
	/**
	 * m_bIsPrepared is set by onPrepared and gates Start, Pause, Resume and Stop; m_bLoadFinish is
	 * set by Initialize and gates Release.
	 */
	private boolean m_bControllerSetFlag 	= false;
	private boolean m_bIsPrepared 			= false;
	private boolean m_bLoadFinish 			= false;
	
	
	public static BpVideoPlayer getInstance()
	{
		if(m_BpVideoPlayer == null)
		{
			m_BpVideoPlayer =  new BpVideoPlayer();
		}
		return m_BpVideoPlayer;
	}	
	
	public BpVideoPlayer()
	{
	}

	public void Initialize(String _Drectory, String _fileName, int _fileLocation, Boolean _controllerFlag, int _touchMode)
	{
		
		// Marked before the view is built, so a later Release tears down even if preparation never
		// finished.
		m_bLoadFinish = true;
		// A fresh VideoView on each call; the layout is reused and emptied below.
		m_VideoView = new VideoView(MainActivity.GetInstance());
		
		if(m_RelativeLayout == null)
		{	
			m_RelativeLayout = new RelativeLayout(MainActivity.GetInstance());
		}
		
		m_bControllerSetFlag = _controllerFlag;
		
		m_VideoView.setOnPreparedListener(this);		
		m_VideoView.setOnCompletionListener(this);
		m_VideoView.setOnErrorListener(this);
		// Places the video surface above the window, so it shows over the GL view.
		m_VideoView.setZOrderOnTop(true);
		
		String _filePos;
		
		// The URL case uses the name as given; the file case and any other code join directory and
		// name, so dir and a.mp4 give dir/a.mp4 on Android.
		switch(_fileLocation)
		{			
			case e_BpVideoPlayer_Location_URL:
			{
				_filePos = _fileName;
			}
			break;
			
			case e_BpVideoPlayer_Location_File:
			{				
				_filePos = _Drectory + File.separator + _fileName;
			}
			break;
			
			default:
			{
				_filePos = _Drectory + File.separator + _fileName;
			}
			break;				
		}
		
		m_VideoView.setVideoPath(_filePos);
				
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams( WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);								 
		params.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);								
		params.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);								
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);								
						
		m_VideoView.setLayoutParams(params);
		
		m_RelativeLayout.removeAllViewsInLayout();	
		m_RelativeLayout.setLayoutParams(new RelativeLayout.LayoutParams( WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT));

		m_RelativeLayout.addView(m_VideoView);
		
		m_RelativeLayout.setGravity(Gravity.CENTER_HORIZONTAL|Gravity.CENTER_VERTICAL);
		
		
		if (true == m_bControllerSetFlag)
		{
			m_mediaController = new MediaController(MainActivity.GetInstance());
			m_VideoView.setMediaController(m_mediaController);
			
	    	// show(0) keeps the controller visible until hidden; it is posted 100 ms later on the
	    	// view's queue rather than shown at once.
	    	m_VideoView.postDelayed( new Runnable() 
	    	{
	            public void run() 
	            {         		
	            	m_mediaController.show(0);
	            }
	        }, 100);
		}	

		MainActivity.GetInstance().SetMoviePlaying(true);	
		// The layout is added on top of the existing content rather than replacing it; a second
		// Initialize takes it off first.
		if(m_RelativeLayout.getParent() != null)
			((ViewGroup)m_RelativeLayout.getParent()).removeView(m_RelativeLayout);
		MainActivity.GetInstance().addContentView(m_RelativeLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
			
	}
	
	public void Pause()
	{
		if(m_bIsPrepared == false)
		{
			Log.e("BpMoviePlayer", "BpMoviePlayer::Pause() Cannot Pause Movie before Initialize Complete.");
		}
		else
		{
			// Native code is told about the pause only when the video was actually playing;
			// otherwise nothing happens.
			if(m_VideoView.isPlaying())
			{				
				ViewGLSurface.GetInstance().queueEvent(new Runnable() 
				{
					public void run() 
					{
						Natives.nativeBpVideoPlayerSystemCallback(BpMoviePlayerEvent_Pause, false);
					}
				});
				m_VideoView.pause();
				
			}
		}
	}
	
	public void Release()
	{
		// Does nothing unless Initialize ran since the last Release; after an error the layout is
		// already null, so only the view and flags are reset.
		if(m_bLoadFinish == true)
		{
			if(m_RelativeLayout != null)
			{
				m_RelativeLayout.removeAllViewsInLayout();
				((ViewGroup)m_RelativeLayout.getParent()).removeView(m_RelativeLayout);
				m_RelativeLayout = null;
			}
			MainActivity.GetInstance().SetMoviePlaying(false);
			if(m_VideoView != null)
			{
				if(m_VideoView.isPlaying())
				{
					m_VideoView.stopPlayback();
				}
			}

			m_VideoView = null;
			// Clearing both flags makes the control methods log errors until the next Initialize
			// and prepare.
			m_bIsPrepared = false;
			m_bLoadFinish = false;
		}
	}
	
	public void Resume()
	{
		if(m_bIsPrepared == false)
		{
			Log.e("BpMoviePlayer", "BpMoviePlayer::Resume() Cannot Resume Movie before Initialize Complete.");
		}
		else
		{	
			// Only a paused or stopped video is restarted; the Resume event is queued before start
			// is called.
			if(m_VideoView.isPlaying() == false)
			{
				ViewGLSurface.GetInstance().queueEvent(new Runnable() 
				{
					public void run() 
					{
						Natives.nativeBpVideoPlayerSystemCallback(BpMoviePlayerEvent_Resume, false);
					}
				});
				
				m_VideoView.start();
			}
			
			
		}
	}
	
	public void Start()
	{
		if(m_bIsPrepared == false)
		{
			Log.e("BpMoviePlayer", "BpMoviePlayer::Start() Cannot Play Movie before Initialize Complete.");
		}
		else
		{
			// Unlike Resume there is no playing check, so each call sends a Play event.
			m_VideoView.start();
			ViewGLSurface.GetInstance().queueEvent(new Runnable() 
			{
				public void run() 
				{
					Natives.nativeBpVideoPlayerSystemCallback(BpMoviePlayerEvent_Play, false);
				}
			});
		}
		
	}
	
	public void Stop()
	{

		if(m_bIsPrepared == false)
		{
			Log.e("BpMoviePlayer", "BpMoviePlayer::Stop() Cannot Stop Movie before Initialize Complete.");
		}
		else
		{
			if(m_VideoView.isPlaying())
			{		
				ViewGLSurface.GetInstance().queueEvent(new Runnable() 
				{
					public void run() 
					{
						Natives.nativeBpVideoPlayerSystemCallback(BpMoviePlayerEvent_Stop, false);
					}
				});
				m_VideoView.stopPlayback();
				
			}
		}
	}
	
	public void onCompletion(MediaPlayer m_movP) 
	{
		// 동영상 play가 끝났을때 불린다. 
		ViewGLSurface.GetInstance().queueEvent(new Runnable() 
		{
			public void run() 
			{
				Natives.nativeBpVideoPlayerSystemCallback(BpMoviePlayerEvent_Finish, false);
			}
		});
		
	}

	public boolean onError(MediaPlayer mp, int what, int extra) 
	{
		ViewGLSurface.GetInstance().queueEvent(new Runnable() 
		{
			public void run() 
			{
				Natives.nativeBpVideoPlayerSystemCallback(BpMoviePlayerEvent_InitFail, false);
			}
		});
		
		// The layout and view are dropped but m_bLoadFinish stays true, so a later Release still
		// clears the flags and resets SetMoviePlaying.
		m_RelativeLayout.removeAllViewsInLayout();	
		((ViewGroup)m_RelativeLayout.getParent()).removeView(m_RelativeLayout);
		m_RelativeLayout = null;
		m_VideoView = null;
		m_bIsPrepared = false;

		MainActivity.GetInstance().SetMoviePlaying(false);

		// Returning false reports the error as not handled by this listener.
		return false;
	}


	public void onPrepared(MediaPlayer mp) 
	{
		// Rewind to the start and report that the video is ready.
		m_VideoView.seekTo(0);
		
		// Set before the InitSuccess event is queued, so native code reacting to it can call
		// Start.
		m_bIsPrepared = true;

		ViewGLSurface.GetInstance().queueEvent(new Runnable() 
		{
			public void run() 
			{
				Natives.nativeBpVideoPlayerSystemCallback(BpMoviePlayerEvent_InitSuccess, false);
			}
		});
		

	}

	 /**
	  * Returns true only for ACTION_UP, which is reported to native code as a Touch event, and
	  * false for every other action so the caller can pass it on.
	  */
	 public boolean onTouchEvent( MotionEvent event )
	 {

		// 이벤트가 발생하면 발생한 시점별로 취할 액션을 작성한다.
		// 마지막에 true를 리턴하는 이유는 이벤트를 이곳에서 콘트롤 할 것이므로 다른 게 필요 없기 때문이다.
		// 만일 최상위 녀석이 아닌 경우에는 여기서 false를 리턴하는 게 맞다.

	  	boolean processed = true;
	  	switch ( event.getAction() )
	  	{
	  		case MotionEvent.ACTION_UP:
	  		{
	  			MainActivity.JAVALOG("ACTION_UP");
				ViewGLSurface.GetInstance().queueEvent(new Runnable()
				{
					public void run()
					{
						Natives.nativeBpVideoPlayerSystemCallback(BpMoviePlayerEvent_Touch, false);
					}
				});

	  		}
	  		break;

	  		default:
	  			processed = false;
	  			break;
	  	}

	  	return processed;
	 }


}
