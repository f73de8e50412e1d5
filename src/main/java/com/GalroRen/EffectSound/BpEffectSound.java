/*
 * A process-wide singleton that maps each sound path to the stream ID of its latest playback and
 * forwards load, play, pause, resume, stop, unload and volume requests to a BpEffectSoundCore.
 * Initialize must run before loading or playing, because those calls use the core without a null
 * check. When the core cannot start a stream yet, it returns 0 and records the request through
 * PutEffectSoundDelayed. Its load-complete listener later calls SoundPlayDelayed, which starts the
 * stream and registers it here. The query and seek methods only log and return fixed values.
 */
package com.GalroRen.EffectSound;

import android.content.Context;
import android.media.SoundPool;
import android.util.SparseArray;

import com.BPApp.MainActivity.MainActivity;

import java.io.File;
import java.util.HashMap;

public class BpEffectSound 
{
	public static final int e_LoadSound = 0;
	public static final int e_LoadExtraPathSound = 1;
	public static final int e_UnLoadSound = 2;
	public static final int e_PlaySound = 3;
	public static final int e_StopSound = 4;
	public static final int e_PauseSound = 5;
	public static final int e_ResumeSound = 6;
	public static final int e_VolumeSet = 7;
	public static final int e_ReleaseAllSound = 8;
	public static final int e_DeviceSuspendSound = 9;
	public static final int e_DeviceResume = 10;
	
	private String m_SDCardPath;
	public class BpEffectSoundInfoForLoadDelayed
	{
		public String path;
		public boolean isLoop;
		public float volume;
		
		public BpEffectSoundInfoForLoadDelayed(String p, boolean isL, float vol)
		{
			path = p;
			isLoop = isL;
			volume = vol;
		}
	}
	
	static public SoundPool m_MediaPlayer;
    private static BpEffectSound m_BpAudioTrack = null;
    
    /**
     * Status codes the core passes with a unit ID to the native load callback; LoadComplete is
     * also sent at once when a preload finds the sample already loaded.
     */
    public static int BpOpenAL_Event_LoadComplete = 0;
    public static int BpOpenAL_Event_LoadFail = 1;
    public static int BpOpenAL_Event_AlreadyLoaded = 2;
    
    /**
     * Holds one stream ID per path, the most recent play; PlaySound, PauseSound, ResumeSound,
     * StopSound and UnloadSound act only on paths present here.
     */
    private volatile HashMap<String, Integer> m_EffectStreamMap = new HashMap<String, Integer>();    	
    
    /**
     * Keyed by SoundPool sample ID; the core fills it when a sample is not ready, and
     * SoundPlayDelayed consumes it.
     */
    private final SparseArray<BpEffectSoundInfoForLoadDelayed> mEffectSoundInfoForLoadDelayed = new SparseArray<BpEffectSoundInfoForLoadDelayed>();
    
    /**
     * Replaces the old ID without stopping it: if "a.ogg" maps to 5 and 9 is put, the map holds 9,
     * while stream 5 stays in the core's list and is still reached by resumeAllEffects and
     * setEffectsVolume.
     */
    private void PutEffectSound(String str, int streamID)
    {
    	if(m_EffectStreamMap.containsKey(str))
    	{
    		MainActivity.JAVALOG("BpEffectSound", "PutEffectSound 스트림맵에 파일명에 해당하는 값이 존재함."+str);
    		m_EffectStreamMap.remove(str);
    	}
    	else
    	{
    		MainActivity.JAVALOG("BpEffectSound", "PutEffectSound 스트림맵에 파일명에 해당하는 값이 존재하지 않으므로 추가함." + str);
    	}
    	m_EffectStreamMap.put(str, streamID);
    	
    }
    
    private void RemoveEffectSound(String str)
    {
    	if(m_EffectStreamMap.containsKey(str))
    	{
    		m_EffectStreamMap.remove(str);
    		MainActivity.JAVALOG("BpEffectSound", "RemoveEffectSound 스트림맵에서 제거함." + str);
    	}
    }

	BpEffectSound()
	{
		m_BpEffectSoundCore = null;
		m_SDCardPath = null;
	}
	
	/**
	 * The core and its listener reach this same instance to queue and replay deferred plays.
	 */
	public static BpEffectSound GetInstance()
	{
		if(m_BpAudioTrack == null)
		{
			m_BpAudioTrack = new BpEffectSound();
		}
		
		return m_BpAudioTrack;
	}
	
	private final String TAG = "BpEffectSound";
	
	private BpEffectSoundCore m_BpEffectSoundCore = null;
	
	/**
	 * Each call builds a new core with its own SoundPool; the trailing separator lets
	 * LoadSoundExtra join names, e.g. "/sd" becomes "/sd/".
	 */
	public boolean Initialize(Context context, String strSDCardPath)
	{
		m_BpEffectSoundCore = new BpEffectSoundCore(context);
		
		m_SDCardPath = strSDCardPath + File.separator;
		
		return true;
	}
	
    public boolean 		IsPaused(String soundFileName)
    {
    	MainActivity.JAVALOG("BpEffectSound", "IsPaused Not Support this Method in android!");
    	
    	return false;
    }
    
    public boolean 		IsPlaying(String soundFileName)
    {
    	MainActivity.JAVALOG("BpEffectSound", "IsPlaying Not Support this Method in android!");
    	
    	return false;
    }
    
    /**
     * A tracked path is unloaded first so that preloadEffect loads a new sample and the unit waits
     * for a fresh completion; streamType and volume are not used.
     */
    public void 		LoadSound(String filePath, int streamType, float volume, int unitID)
    {
    	if(m_EffectStreamMap.containsKey(filePath))
    	{
    		UnloadSound(filePath);
    		MainActivity.JAVALOG("BpEffectSound", "LoadSound SoundFile is already in map "+filePath+":"+m_EffectStreamMap.get(filePath));
    		m_BpEffectSoundCore.preloadEffect(filePath, unitID);
    	}
    	else
    	{
    		MainActivity.JAVALOG("BpEffectSound", "LoadSound SoundFile preload effect. FileName : " + filePath );
    		m_BpEffectSoundCore.preloadEffect(filePath, unitID);
    	}    	
    }
    
    public void 		LoadSoundExtra(String filePath, String strPath, boolean isLoop, float fVolume, int streamType, int unitID)
    {
    	// For "/sd/" plus "sfx" and "hit.ogg" the result is "/sd/sfx/hit.ogg"; the core still
    	// prefixes its external directory and falls back to the asset of that name when no such
    	// file exists.
    	String path = m_SDCardPath + strPath;
    	
    	if(!path.endsWith("/"))
    	{
    		path = path.concat("/");
    	}

    	path = path + filePath;
    	if(m_EffectStreamMap.containsKey(path))
    	{
    		UnloadSound(path);
    		MainActivity.JAVALOG("BpEffectSound", "LoadSoundExtra SoundFile is already in map "+ path +":"+m_EffectStreamMap.get(path));
    		m_BpEffectSoundCore.preloadEffect(path, unitID);
    	}
    	else
    	{
    		MainActivity.JAVALOG("BpEffectSound", "LoadSoundExtra SoundFile preload effect. FileName : " + path );
    		m_BpEffectSoundCore.preloadEffect(path, unitID);
    	}
    }
    
    public void			LoopSet(String soundFileName, boolean isLoop)
    {

    }
    
    /**
     * Pauses only the latest tracked stream for the name; unknown names are ignored.
     */
    public void 		PauseSound(String soundFileName)
    {
    	if(m_EffectStreamMap.containsKey(soundFileName))
    	{
    		m_BpEffectSoundCore.pauseEffect(m_EffectStreamMap.get(soundFileName));
    	}
    }
    
    public void 		PlayOffset_Move(String soundFileName, double offsetSec)
    {
    	MainActivity.JAVALOG("BpEffectSound", "PlayOffset_Move Not Support this Method in android!");   	
    }
    
    public void 		PlayOffset_Set(String soundFileName, double offsetSec)
    {
    	MainActivity.JAVALOG("BpEffectSound", "PlayOffset_Set Not Support this Method in android!");
    }
    
    /**
     * Stopping first keeps at most one tracked stream per name; the volume is clamped by the core
     * to 0..1, so 1.5 becomes 1.0, and is applied to every stream it lists for the path.
     */
    public void 		PlaySound(String soundFileName, boolean isLoop, float volume, int unitID)
    {
    	int streamID;
    	
    	if(m_EffectStreamMap.containsKey(soundFileName) || isLoop)
    	{
    		StopSound(soundFileName);
    	}
    	
    	streamID = m_BpEffectSoundCore.playEffect(soundFileName, isLoop, volume, unitID);
    	
    	// A result of 0 means the core deferred the play, and SoundPlayDelayed registers the
    	// stream once the sample has loaded.
    	if( streamID != 0)
    	{
    		m_BpEffectSoundCore.setEffectsVolume(soundFileName, volume);
    		
    		PutEffectSound(soundFileName, streamID);
    	}
    }
    
    public int     		PlayTime_Get(String soundFileName)
    {
    	MainActivity.JAVALOG("BpEffectSound", "PlayTime_Get Not Support this Method in android!");
    	
    	return 0;
    }

    /**
     * A second request for the same sample ID replaces the first, so only the last pending request
     * plays.
     */
    public void PutEffectSoundDelayed(int soundID, String path, boolean isLoop, float volume) 
    {
    	BpEffectSoundInfoForLoadDelayed info = new BpEffectSoundInfoForLoadDelayed(path, isLoop, volume);
    	mEffectSoundInfoForLoadDelayed.put(soundID, info);
    }

    /**
     * The core releases its SoundPool, clears its path tables and builds a new pool.
     */
    public void 		ReleaseAllSound()
    {
    	if(m_BpEffectSoundCore != null)
    	{
    		m_BpEffectSoundCore.end();
    	}
    }
    
    /**
     * Resumes every stream ID the core has recorded for any path.
     */
    public void 		Resume()
    {
    	if(m_BpEffectSoundCore != null)
    	{
    		m_BpEffectSoundCore.resumeAllEffects();
    	}
    }
    
    public void 		ResumeFromBackground()
    {
    	if(m_BpEffectSoundCore != null)
    	{
    		m_BpEffectSoundCore.resumeAllEffects();
    	}
    }
    
    public void 		ResumeSound(String soundFileName, boolean isLoop, float volume, int unitID)
    {
    	if(m_EffectStreamMap.containsKey(soundFileName))
    	{
    		m_BpEffectSoundCore.resumeEffect(m_EffectStreamMap.get(soundFileName));
    	}
    	else
    	{
    		//ResumeSound를 호출했을때, 없을때에는 새로 만들어줘야함.
    		PlaySound(soundFileName, isLoop, volume, unitID);
    	}
    }

    /**
     * The listener calls this once per waiting unit: with units 3 and 7 waiting on sample 12, unit
     * 3 plays it and removes the request, so the call for unit 7 finds null; on a zero stream the
     * request stays in place.
     */
    public void SoundPlayDelayed(int soundID, int unitID) 
    {
    	BpEffectSoundInfoForLoadDelayed info = mEffectSoundInfoForLoadDelayed.get(soundID);
    	if (info != null) 
    	{
	    	int streamID = m_BpEffectSoundCore.playEffect(info.path, info.isLoop, info.volume, unitID);
	    	if (streamID == 0)
	    	{
	    		MainActivity.JAVALOG("BpEffectSound", "SoundPlayDelayed Unknown Error!!!!");
	    	} 
	    	else 
	    	{
	    		m_BpEffectSoundCore.setEffectsVolume(info.path, info.volume);
	    		PutEffectSound(info.path, streamID);
	    		mEffectSoundInfoForLoadDelayed.remove(soundID);
	    	}
    	}
    }

    /**
     * The core also drops the stream from its path list; the entry here is removed even when
     * nothing was tracked.
     */
    public void 		StopSound(String soundFileName)
    {
    	if(m_EffectStreamMap.containsKey(soundFileName))
    	{
    		m_BpEffectSoundCore.stopEffect(m_EffectStreamMap.get(soundFileName));  
    	}
    	RemoveEffectSound(soundFileName);
    }
    
    /**
     * Uses SoundPool.autoPause, which pauses all active streams.
     */
    public void 		Suspend()
    {
    	if(m_BpEffectSoundCore != null)
    	{
    		m_BpEffectSoundCore.pauseAllEffects();
    	}
    }
    
    public void 		SuspendToBackground()
    {
    	if(m_BpEffectSoundCore != null)
    	{
    		m_BpEffectSoundCore.pauseAllEffects();
    	}
    }
    
    /**
     * Only tracked paths reach the core, which stops every stream for the path and unloads the
     * sample; a path that was preloaded but never played keeps its sample.
     */
    public void 		UnloadSound(String soundFileName)
    {
    	if(m_EffectStreamMap.containsKey(soundFileName))
    	{
    		m_BpEffectSoundCore.unloadEffect(soundFileName);
    	} 
    	RemoveEffectSound(soundFileName);
    } 

    /**
     * The pending request's volume is updated first so that a deferred play starts at the new
     * level; only the first match is changed.
     */
    public void 		VolumeSet(String soundFileName, float volume)
    {
    	synchronized (mEffectSoundInfoForLoadDelayed) 
    	{
			int size = mEffectSoundInfoForLoadDelayed.size();
			if (size > 0) 
			{
				for (int i = 0; i < size; ++i) {
					int key = mEffectSoundInfoForLoadDelayed.keyAt(i);
					BpEffectSoundInfoForLoadDelayed obj = mEffectSoundInfoForLoadDelayed
							.get(key);
					if (obj == null)
						continue;
					if (obj.path.equals(soundFileName)) 
					{
						obj.volume = volume;
						break;
					}
				}
			}
    	}
    	
    	m_BpEffectSoundCore.setEffectsVolume(soundFileName, volume);
    }
}
