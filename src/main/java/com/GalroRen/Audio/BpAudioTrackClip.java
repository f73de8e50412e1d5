/*
 * Plays one sound through an Android MediaPlayer, reading the file from the app's external files
 * directory when it exists there and from the bundled assets otherwise. LoadSound must succeed
 * before any other call, because several methods use the player without checking it. Volume and
 * loop settings are kept in fields and pushed to the player once the prepared listener has run and
 * set m_isLoadComplete. Before that, most controls just return, and Play only records a request
 * that the listener later carries out. SuspendToBackground and ResumeFromBackground share
 * m_bMustPlayAtResume, so only a sound that was playing restarts.
 */
package com.GalroRen.Audio;

import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.BPApp.MainActivity.MainActivity;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

public class BpAudioTrackClip
{
	private String m_SoundName = null;
	private String m_ExtraPath = null;
	private double m_Volume = 1;
	private boolean m_Loop = false;
	private MediaPlayer	m_MediaPlayer = null;
	/**
	 * Set when Play is called before preparation finishes; the prepared listener starts playback
	 * and clears it.
	 */
	private boolean m_bReservePlayInLoading = false;
	/**
	 * Set only by SuspendToBackground for a playing sound, then consumed and cleared by
	 * ResumeFromBackground.
	 */
	private boolean m_bMustPlayAtResume = false;
	/**
	 * Becomes true only in the prepared listener and false again in UnloadSound; it guards the
	 * methods that must not touch an unprepared player.
	 */
	private boolean m_isLoadComplete = false;
	private String m_SDCardPath = null;
	/**
	 * PrintLog writes nothing while this stays false.
	 */
	private boolean m_bLogActive = false;
	/**
	 * Holds the external file's stream between opening it and handing its descriptor to the player
	 * in LoadSound.
	 */
	FileInputStream fis;
	
	BpAudioTrackClip( String strFileName )
	{
		PrintLog( "KDM BpAudioTrackClip", "BpAudioTrackClip() 1 Start -----" );
		PrintLog( "KDM BpAudioTrackClip", "BpAudioTrackClip() FileName : " + "" + strFileName );
		
		m_SoundName = strFileName;
		m_Volume = 1;
		m_Loop = false;
		m_isLoadComplete = false;
		m_bReservePlayInLoading = false;
		m_bMustPlayAtResume = false;
		
		// Ends with a separator so LoadSound can append the file name directly: the name a.ogg
		// gives <external path>/a.ogg.
		m_SDCardPath = MainActivity.GetInstance().getExternalFilePath()+File.separator;
		
		PrintLog( "KDM BpAudioTrackClip", "BpAudioTrackClip() 1 End -----" );
	}
	
	/**
	 * Unlike the one-argument constructor, this starts the stored volume at 0. That value, or
	 * the one set before loading finishes, is applied once the player is prepared.
	 */
	BpAudioTrackClip( String strFileName, String strExtra )
	{
		PrintLog( "KDM BpAudioTrackClip", "BpAudioTrackClip() Start -----" );
		PrintLog( "KDM BpAudioTrackClip", "BpAudioTrackClip() FileName : " + "" + strFileName );

		m_SoundName = strFileName;
		m_ExtraPath = strExtra;
		m_Volume = 0;
		m_Loop = false;
		m_bReservePlayInLoading = false;
		m_bMustPlayAtResume = false;
		
		// No separator is added after strExtra, so it needs its own trailing one. With strExtra
		// sound/ and the name a.ogg the path is <external path>/sound/a.ogg, while sound alone
		// gives sounda.ogg.
		m_SDCardPath = MainActivity.GetInstance().getExternalFilePath()+File.separator + m_ExtraPath;
		
		PrintLog( "KDM BpAudioTrackClip", "BpAudioTrackClip() End -----" );
	}
	
	private void PrintLog( String strTag, String strLogMessage )
	{
		if( m_bLogActive )
		{
			Log.i( strTag, "KDM " + strLogMessage );
		}
	}
	
	public boolean IsPaused()
	{
		PrintLog( "KDM BpAudioTrackClip", "IsPaused() Call -----" );
		// True in every state except playing, including a prepared sound that was never started.
		// There is no load check here, so this must follow a successful LoadSound.
		return !m_MediaPlayer.isPlaying();
	}

	public boolean IsPlaying()
	{
		PrintLog( "KDM BpAudioTrackClip", "IsPlaying() Call -----" );
		PrintLog( "KDM BpAudioTrackClip", "IsPlaying() FileName : " + "" + m_SoundName );
		// A play that is reserved but not yet started still reports false here.
		if( ! m_isLoadComplete )
		{
			return false;
		}
		
		return m_MediaPlayer.isPlaying();
	}

	/**
	 * Any open, data source or prepare failure returns false with m_isLoadComplete still false.
	 * strFileName is used both under the external path and as the asset name.
	 */
	public boolean LoadSound( String strFileName )
	{
		PrintLog( "KDM BpAudioTrackClip", "LoadSound() Start -----" );
		PrintLog( "KDM BpAudioTrackClip", "LoadSound() FilePath : " + "" + strFileName );

		boolean bInternal = false;
		AssetFileDescriptor afDescriptor = null;

		// A file in external storage takes precedence over the bundled asset
		String strFullPath = m_SDCardPath+strFileName;
		// isFile is false for a missing path or a directory, and both cases fall back to the
		// assets.
		File file = new File(strFullPath);
		boolean exists =  file.isFile();
        if(exists) {
			try {
				// The stream's descriptor is passed to the player below, and the stream is closed
				// after that.
				fis = new FileInputStream(file);
			} catch (FileNotFoundException e1) {
				e1.printStackTrace();
				return false;
			}
			bInternal = true;
        	
        }else{
        	
			try {
				// Asset descriptors carry an offset and a length because the asset lives inside
				// the package file; both are passed to setDataSource below.
				afDescriptor = MainActivity.GetInstance().getAssets().openFd(strFileName);
			} catch (IOException e1) {
				e1.printStackTrace();
				return false;
			}
			bInternal = false;
        }
		

		m_MediaPlayer = new MediaPlayer();
		m_MediaPlayer.setLooping( false );
		m_MediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer arg0) {

				// Set Volume: the stored volume is applied once prepared, whether or not a play waits
				m_MediaPlayer.setVolume( (float)m_Volume, (float)m_Volume );

				// Play was called before preparation finished, so the stored loop setting is
				// applied here and playback starts.
				if( m_bReservePlayInLoading )
				{
					m_MediaPlayer.setLooping( m_Loop );
					
					m_MediaPlayer.start();
					m_bReservePlayInLoading = false;
				}
				
				// Set last, so controls called from now on act on the player instead of returning
				// or reserving a play.
				m_isLoadComplete = true;
			}
		});
		
		m_MediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer arg0) {
			}
		});
		
		m_MediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra)
			{
				// Returning false makes MediaPlayer go on to call the completion listener, which
				// does nothing here.
				Log.e("BpAudioTrackClip", "BpAudioTrackClip onError!" + " what : " + what +" extra : " + extra);
				return false;
			}
		});
		
		// This command is to load new source and you can start from IDLE state or from Initialized state.

		m_MediaPlayer.reset();

		// After this command the player should move to Initialized state and then prepare() can be called.
		// After we call prepare() the object will move to Preparing State and then to Prepared State.
		if(bInternal){	
			try {
				m_MediaPlayer.setDataSource(fis.getFD());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				m_MediaPlayer.reset();
				return false;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				m_MediaPlayer.reset();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				m_MediaPlayer.reset();
				return false;
			}
		}else{
			try {
				m_MediaPlayer.setDataSource(afDescriptor.getFileDescriptor(), afDescriptor.getStartOffset(), afDescriptor.getLength());
			} catch (IllegalArgumentException e) {
				e.printStackTrace();
				m_MediaPlayer.reset();
				return false;
			} catch (IllegalStateException e) {
				e.printStackTrace();
				m_MediaPlayer.reset();
				return false;
			} catch (IOException e) {
				e.printStackTrace();
				m_MediaPlayer.reset();
				return false;
			}
		}

		// The player keeps its own copy of the descriptor.
		try {
			if(bInternal) fis.close(); else afDescriptor.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		m_MediaPlayer.setAudioStreamType( AudioManager.STREAM_MUSIC );
		// log10(100) is 2; the prepared listener later replaces this with m_Volume.
		m_MediaPlayer.setVolume( (float)Math.log10( 100 ), (float)Math.log10( 100 ) );

		try {
			// Blocking prepare. On failure the player is reset and false returned, so the prepared
			// listener never runs and the clip stays unplayable.
			m_MediaPlayer.prepare();
		} catch (IllegalStateException e) {
			 e.printStackTrace();
			 m_MediaPlayer.reset();
			 return false;
		} catch (IOException e) {
			m_MediaPlayer.reset();
			 e.printStackTrace();
			 return false;
		}
		m_MediaPlayer.setScreenOnWhilePlaying( false );
		// Looping starts off; the m_Loop setting is applied only when playback starts, in the
		// listener, Play or Resume.
		m_MediaPlayer.setLooping( false );
		
		PrintLog( "KDM BpAudioTrackClip", "LoadSound() End -----" );
		
		return true;
	}

	public void LoopSet( boolean nLoop )
	{
		PrintLog( "KDM BpAudioTrackClip", "LoopSet() Start -----" );
		PrintLog( "KDM BpAudioTrackClip", "LoopSet() FileName : " + "" + m_SoundName );

		m_Loop = nLoop;
		
		// Before preparation the value is only stored, and the early return skips the closing log.
		if( m_isLoadComplete )
		{
			m_MediaPlayer.setLooping( nLoop );
		}
		else
		{
			return;
		}

		PrintLog( "KDM BpAudioTrackClip", "LoopSet() End -----" );
	}
	
	public void Pause()
	{
		PrintLog( "KDM BpAudioTrackClip", "Pause() Start -----" );
		
		// Before preparation this does nothing and does not cancel a reserved play, so the sound
		// still starts once it is prepared.
		if( !m_isLoadComplete )
		{
			return;
		}
		else
		{
			if( m_MediaPlayer.isPlaying() )
			{
				m_MediaPlayer.pause();
			}
		}

		PrintLog( "KDM BpAudioTrackClip", "Pause() End -----" );
	}
	
	public void Play()
	{
		PrintLog( "KDM BpAudioTrackClip", "Play() Start -----" );
		PrintLog( "KDM BpAudioTrackClip", "Play() FileName : " + "" + m_SoundName );

		if( !m_isLoadComplete )
		{
			m_bReservePlayInLoading = true;
		}
		else
		{
			// A paused sound also lands here, so Play restarts it from 0; Resume is the call that
			// continues from the paused position.
			if( !m_MediaPlayer.isPlaying() )
			{
				m_MediaPlayer.setLooping( m_Loop );
				m_MediaPlayer.seekTo( 0 );
				m_MediaPlayer.start();
			}
			else
			{
				// When already playing, this jumps back to the start without interrupting
				// playback.
				m_MediaPlayer.seekTo( 0 );
			}

			PrintLog( "KDM BpAudioTrackClip", "Play() End -----" );
		}
		
		
	}
	
	public void PlayOffset_Move( double fNewOffset )
	{
		PrintLog( "KDM BpAudioTrackClip", "PlayOffset_Move() Start -----" );

		if( !m_isLoadComplete )
		{
			return;
		}
		else
		{
			// The offset is in seconds, counted from the end of the sound: with a duration of
			// 60000 ms, an offset of -5.0 seeks to 55000 ms.
			m_MediaPlayer.seekTo( m_MediaPlayer.getDuration() + (int)(fNewOffset * 1000) );
		}

		PrintLog( "KDM BpAudioTrackClip", "PlayOffset_Move() End -----" );
	}

	public void PlayOffset_Set( double fNewOffset )
	{
		PrintLog( "KDM BpAudioTrackClip", "PlayOffset_Set() Start -----" );
		
		if( !m_isLoadComplete )
		{
			return;
		}
		else
		{
			// Converts seconds to milliseconds and truncates: 2.5 seeks to 2500 ms, and 0.0004
			// seeks to 0.
			m_MediaPlayer.seekTo( (int)(fNewOffset * 1000) );
		}

		PrintLog( "KDM BpAudioTrackClip", "PlayOffset_Set() End -----" );
	}

	public int PlayTime_Get()
	{
		PrintLog( "KDM BpAudioTrackClip", "PlayTime_Get() Call -----" );
		
		// Total length in milliseconds, not the current position. There is no load check here, so
		// LoadSound must have succeeded.
		int nRet = m_MediaPlayer.getDuration();
		
		return nRet;
	}
	
	public void Resume()
	{
		PrintLog( "KDM BpAudioTrackClip", "Resume() Start -----" );
		PrintLog( "KDM BpAudioTrackClip", "Resume() FileName : " + "" + m_SoundName );

		if( !m_isLoadComplete )
		{
			return;
		}
		else
		{
			// The position is kept because the player was only paused; the loop setting is
			// reapplied since start follows.
			if( IsPaused() )
			{
				m_MediaPlayer.setLooping( m_Loop );
				m_MediaPlayer.start();
			}
		}

		PrintLog( "KDM BpAudioTrackClip", "Resume() End -----" );
	}
	
	public void ResumeFromBackground()
	{
		PrintLog( "KDM BpAudioTrackClip", "ResumeFromBackground() Start -----" );

		if(m_bMustPlayAtResume)
		{
			Resume();
			// Cleared even when Resume returns early for an unprepared player, so the restart is
			// not tried again.
			m_bMustPlayAtResume = false;
		}
		
		PrintLog( "KDM BpAudioTrackClip", "ResumeFromBackground() End -----" );
	}
	
	public String SoundName_Get()
	{
		PrintLog( "KDM BpAudioTrackClip", "SoundName_Get() Call -----" );
		
		return m_SoundName;		
	}
	
	public void Stop()
	{
		PrintLog( "KDM BpAudioTrackClip", "Stop() Start -----" );

		if( !m_isLoadComplete )
		{
			return;
		}
		else
		{
			// Paused, not stopped: a stopped player would need a new prepare before it seeks or
			// plays again.
			if( m_MediaPlayer.isPlaying() )
			{
				m_MediaPlayer.pause();
				m_MediaPlayer.seekTo( 0 );
			}
			else
			{
				m_MediaPlayer.seekTo( 0 );
			}
		}
		
		PrintLog( "KDM BpAudioTrackClip", "Stop() End -----" );
	}
	
	public void SuspendToBackground()
	{
		PrintLog( "KDM BpAudioTrackClip", "SuspendToBackground() Start -----" );

		// Reads the player without a load check. Only a sound playing now is flagged, so a paused
		// one stays paused on resume.
		if(m_MediaPlayer.isPlaying())
		{
			m_bMustPlayAtResume = true;
			Pause();
		}

		PrintLog( "KDM BpAudioTrackClip", "SuspendToBackground() End -----" );
	}
	
	public void UnloadSound()
	{
		PrintLog( "KDM BpAudioTrackClip", "UnloadSound() Start -----" );
		PrintLog( "KDM BpAudioTrackClip", "UnloadSound() FilePath : " + "" + m_SoundName );

		// Cleared first so guarded methods return early; after release the clip needs a new
		// LoadSound before any further use.
		m_isLoadComplete = false;
		
		m_MediaPlayer.reset();
		m_MediaPlayer.release();
		m_MediaPlayer = null;
		
		PrintLog( "KDM BpAudioTrackClip", "UnloadSound() End -----" );
	}
	
	public void Volume_Set( double fVolume )
	{
		PrintLog( "KDM BpAudioTrackClip", "Volume_Set() Start -----" );

		// Negative volumes become 0, so -0.3 becomes 0; no upper bound is applied here.
		if( fVolume < 0 )
		{
			fVolume = 0;
		}

		m_Volume = fVolume;
		
		// When this returns early, the prepared listener applies the stored value.
		if( !m_isLoadComplete )
		{
			return;
		}
		else
		{
			m_MediaPlayer.setVolume( (float)fVolume, (float)fVolume );
		}
		
		PrintLog( "KDM BpAudioTrackClip", "Volume_Set() End -----" );
	}
}
