/*
 * Keeps one shared registry that maps each sound file name to its own clip player and forwards
 * play, pause, stop, seek, loop and volume requests to the clip for that name. Every per-name
 * method looks the name up first. A name not in the map is ignored or answered with false or -1,
 * except in PlaySound and ResumeSound, which load, start and register a new clip. A clip is stored
 * only after its load succeeds, so a failed load leaves no entry and can be tried again. The
 * background pair walks every registered clip, so only clips that were playing at suspension
 * restart on resume.
 */
package com.GalroRen.Audio;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;

public class BpAudioTrack
{
	public static final int e_LoadSound			= 0;
	public static final int e_UnLoadSound		= 1;
	public static final int e_PlaySound			= 2;
	public static final int e_ResumeSound		= 3;
	public static final int e_PauseSound		= 4;
	public static final int e_StopSound			= 5;
	public static final int e_LoopSet			= 6;

	private static BpAudioTrack m_BpAudioTrack = null;
	
	/**
	 * Keyed by the file name passed in, which is also the name each clip loads its sound from.
	 */
	private volatile HashMap<String, BpAudioTrackClip>	m_AudioTrackClips = new HashMap<String, BpAudioTrackClip>();
	/**
	 * Names are added only when PlaySound or ResumeSound create a new clip, and dropped on pause
	 * or stop.
	 */
	private volatile List<String> m_PlayList = new ArrayList<String>();

	BpAudioTrack()
	{
	}

	/**
	 * Creates the shared instance on the first call and returns that same instance afterwards.
	 */
	public static BpAudioTrack GetInstance()
	{
		if( null == m_BpAudioTrack )
		{
			m_BpAudioTrack = new BpAudioTrack();
		}
		return m_BpAudioTrack;
	}

	/**
	 * A registered clip that is loaded but not playing, such as one just loaded or stopped, also
	 * counts as paused here.
	 */
	public boolean IsPaused( String strFileName )
	{
		if( m_AudioTrackClips.containsKey( strFileName ) )
		{
			return m_AudioTrackClips.get( strFileName ).IsPaused();
		}
		
		return false;
	}

	public boolean IsPlaying( String strFileName )
	{
		if( m_AudioTrackClips.containsKey( strFileName ) )
		{
			return m_AudioTrackClips.get( strFileName ).IsPlaying() ;
		}
		return false;
	}

	/**
	 * A name already registered returns true without reloading, so repeated calls keep the
	 * existing clip and its state.
	 */
	public boolean LoadSound( String strFileName )
	{
		if( !m_AudioTrackClips.containsKey( strFileName ) )
		{
			BpAudioTrackClip bpAudioTrackClip = new BpAudioTrackClip( strFileName );
			
			if( !bpAudioTrackClip.LoadSound( strFileName ) )
			{
				return false;
			}
			
			m_AudioTrackClips.put( strFileName, bpAudioTrackClip );
		}
		
		return true;
	}
	
	/**
	 * The two-argument clip starts at volume 0, so fVolume (a negative value becomes 0) is stored
	 * before registration and reaches the player once it is prepared.
	 */
	public boolean LoadSoundExtra( String strFileName, String strExtra, boolean nLoop, float fVolume )
	{
		if( !m_AudioTrackClips.containsKey( strFileName ) )
		{
			BpAudioTrackClip bpAudioTrackClip = new BpAudioTrackClip( strFileName, strExtra );
			
			if( !bpAudioTrackClip.LoadSound( strFileName ) )
			{
				return false;
			}
			bpAudioTrackClip.Volume_Set( fVolume );
			
			m_AudioTrackClips.put( strFileName, bpAudioTrackClip );
		}
		
		return true;
	}

	public void LoopSet( String strFileName, boolean nLoop )
	{
		if( m_AudioTrackClips.containsKey( strFileName ) )
		{
			m_AudioTrackClips.get( strFileName ).LoopSet( nLoop );
		}
	}

	public void PauseSound( String strFileName )
	{
		if( m_AudioTrackClips.containsKey( strFileName ) )
		{
			m_AudioTrackClips.get( strFileName ).Pause();
			m_PlayList.remove( strFileName );
		}
	}

	public void PlayOffset_Move( String strFileName, double fNewOffset )
	{
		if( m_AudioTrackClips.containsKey( strFileName ) )
		{
			m_AudioTrackClips.get( strFileName ).PlayOffset_Move( fNewOffset );
		}
	}

	public void PlayOffset_Set( String strFileName, double fNewOffset )
	{
		if( m_AudioTrackClips.containsKey( strFileName ) )
		{
			m_AudioTrackClips.get( strFileName ).PlayOffset_Set( fNewOffset );
		}
	}

	/**
	 * For a registered name Play restarts from the beginning. For a new name the clip loads and
	 * either starts or holds its start until preparation ends; a failed load is dropped without
	 * notice.
	 */
	public void PlaySound( String strFileName )
	{
		if( m_AudioTrackClips.containsKey( strFileName ) )
		{
			m_AudioTrackClips.get( strFileName ).Play();
		}
		else
		{
			BpAudioTrackClip bpAudioTrackClip = new BpAudioTrackClip( strFileName );
			
			if( bpAudioTrackClip.LoadSound( strFileName ) )
			{
				bpAudioTrackClip.Play();
				m_AudioTrackClips.put( strFileName, bpAudioTrackClip );
				m_PlayList.add( strFileName );
			}
		}
	}

	/**
	 * Returns the clip's total duration in milliseconds, not the current position, or -1 for an
	 * unknown name.
	 */
	public int PlayTime_Get( String strFileName)
	{
		if( m_AudioTrackClips.containsKey( strFileName ) )
		{
			return m_AudioTrackClips.get( strFileName ).PlayTime_Get();
		}

		return -1;
	}

	public void ReleaseAllSound()
	{
	}

	public void Resume()
	{
	}

	/**
	 * Clips flagged by SuspendToBackground continue from where they paused; all others stay as
	 * they are.
	 */
	public void ResumeFromBackground()
	{
		Iterator<Entry<String, BpAudioTrackClip>> it = m_AudioTrackClips.entrySet().iterator();
		while( it.hasNext() )
		{
	        Map.Entry<String, BpAudioTrackClip> pairs = it.next();
	        pairs.getValue().ResumeFromBackground();
	    }
	}
	
	/**
	 * A registered clip continues from its paused position. An unknown name is loaded and started
	 * from the beginning, exactly as in PlaySound.
	 */
	public void ResumeSound( String strFileName )
	{
		if( m_AudioTrackClips.containsKey( strFileName ) )
		{
			m_AudioTrackClips.get( strFileName ).Resume();
		}
		else
		{
			BpAudioTrackClip bpAudioTrackClip = new BpAudioTrackClip( strFileName );
			
			if( bpAudioTrackClip.LoadSound( strFileName ) )
			{
				bpAudioTrackClip.Play();
				m_AudioTrackClips.put( strFileName, bpAudioTrackClip );
				m_PlayList.add( strFileName );
			}
		}
	}

	public void StopSound( String strFileName )
	{
		if( m_AudioTrackClips.containsKey( strFileName ) )
		{
			m_AudioTrackClips.get( strFileName ).Stop();
			m_PlayList.remove( strFileName );
		}
	}

	public void Suspend()
	{
	}

	/**
	 * Only clips playing at this moment are paused and marked to restart in ResumeFromBackground.
	 */
	public void SuspendToBackground()
	{
		Iterator<Entry<String, BpAudioTrackClip>> it = m_AudioTrackClips.entrySet().iterator();
		while( it.hasNext() )
		{
	        Map.Entry<String, BpAudioTrackClip> pairs = it.next();
	        pairs.getValue().SuspendToBackground();
	    }
	}

	/**
	 * Releases the clip's player before dropping the entry, so a later PlaySound or LoadSound for
	 * the same name builds a fresh clip.
	 */
	public void UnloadSound( String strFileName )
	{
		if( m_AudioTrackClips.containsKey( strFileName ) )
		{
			m_AudioTrackClips.get( strFileName ).UnloadSound();
			m_AudioTrackClips.remove( strFileName );
		}
	}

	/**
	 * _ratio is passed to the player as both channel volumes; values below 0 become 0.
	 */
	public void VolumeSet( String _audioclip_filename, double _ratio )
	{
		if( m_AudioTrackClips.containsKey( _audioclip_filename ) )
		{
			m_AudioTrackClips.get( _audioclip_filename ).Volume_Set( _ratio );
		}
	}
}
