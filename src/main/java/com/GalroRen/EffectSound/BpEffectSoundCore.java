package com.GalroRen.EffectSound;

import android.content.Context;
import android.content.res.AssetFileDescriptor;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.SparseArray;

import com.BPApp.MainActivity.MainActivity;
import com.GalroRen.JNI.Natives;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public class BpEffectSoundCore 
{
	/**
	 * A play request waiting for its sample to finish loading.
	 */
	public class SoundInfoForLoadedCompleted
	{
		public String path;
		public int soundID;
		public boolean isLoop;
		
		public SoundInfoForLoadedCompleted(String p, int sID, boolean bLoop )
		{
			path = p;
			soundID = sID;
			isLoop = bLoop;
		}
	}
	
	private static final String TAG = "BpEffectSoundCore";
	
	private static final int MAX_SIMULTANEOUS_STREAMS_DEFAULT = 10; // 동시에 스트림을 재생하는 것 허용.
	private static final float SOUND_RATE = 1.0f; // 사운드를 재생하는 비율.
	private static final int SOUND_PRIORITY = 1; // 사운드풀에 우선순위가 존재함.
	private static final int INVALID_SOUND_ID = -1; // 올바르지 않는 sound id
	private static final int INVALID_STREAM_ID = -1; // 올바르지 않은 사운드풀 스트림아이디.
	private static final int SOUND_QUALITY = 0;
	
	private float mLeftVolume; // 왼쪽 Volume 크기.
	private float mRightVolume; // 오른쪽 Volume 크기.
	
	private final Context mContext;
	
	/**
	 * Stream ID last started by the load-complete listener, or -1 after a failed load; 0 until
	 * then.
	 */
	private int mStreamIdSyn;
	
	private SoundPool mSoundPool;
	
	/**
	 * Sound ID to the unit IDs waiting for its native load callback.
	 */
	private final SparseArray<ArrayList<Integer>> mSoundIDUnitIDArray = new SparseArray<ArrayList<Integer>>();
	
	// 아래는 각 해당 경로와 스트림아이디 목록이 매칭되는 테이블. 스톱 시나 언로드시에 응용할 수 있음.
	private final HashMap<String, ArrayList<Integer>>mPathStreamIDsMap = new HashMap<String, ArrayList<Integer>>();	
	private final HashMap<String, Integer> mPathSoundIDMap = new HashMap<String, Integer>();
	
	private final ArrayList<SoundInfoForLoadedCompleted> mEffecToPlayWhenLoadedArray = new ArrayList<SoundInfoForLoadedCompleted>();

	private String mExternalPath;
	
	public BpEffectSoundCore(Context context)
	{
		mContext = context;
		
		initData();
	}
	
	private int doPlayEffect(String path, int soundId, boolean isLoop)
	{
		// SoundPool treats -1 as loop forever and 0 as play once.
		final int loop = isLoop ? -1 : 0;
		// Streams start at mLeftVolume and mRightVolume, 0.5 here; callers apply the requested
		// volume afterwards with setEffectsVolume.
		final int streamId = mSoundPool.play(soundId, mLeftVolume, mRightVolume, SOUND_PRIORITY, loop, SOUND_RATE);
		
		ArrayList<Integer> streamIdArray = null;
		streamIdArray = mPathStreamIDsMap.get(path);
		if (streamIdArray == null)
		{
			streamIdArray = new ArrayList<Integer>();
			mPathStreamIDsMap.put(path, streamIdArray);
		}
		// Every stream ID is kept per path so that stop, resume, volume and unload can reach all
		// streams of a file.
		streamIdArray.add(streamId);
		
		return streamId;
	}

	/**
	 * 소리를 재생하고 로드시에 쓰일 데이터들을 초기화한다.
	 */
	@SuppressWarnings("deprecation")
	private void initData() {
		// 사운드풀을 생성함.
		
		mSoundPool = new SoundPool(MAX_SIMULTANEOUS_STREAMS_DEFAULT, AudioManager.STREAM_MUSIC, SOUND_QUALITY);
		// The listener is set before any load so that no completion is missed.
		mSoundPool.setOnLoadCompleteListener(new OnLoadCompletedListener());
		
		mLeftVolume = 0.5f;
		mRightVolume = 0.5f;
		
		mExternalPath = MainActivity.GetInstance().getExternalFilePath();
	}
	
	/**
	 * 외부 경로에 파일이 있으면 그것을, 없으면 asset경로에서 사운드를 로드하여 사운드 아이디를 반환함.
	 * @param path: asset 경로를 포함한 파일명.
	 * @return sound id.
	 */
	public int createSoundIDFromAsset(String path) {
		int soundID = INVALID_SOUND_ID;
		
		try
		{
			// A file under the external folder wins over the bundled asset, so "sfx/a.ogg" is
			// first tried as mExternalPath + "/sfx/a.ogg".
			String fullpath = mExternalPath + File.separator + path;
			File file = new File(fullpath);
			if ( file.exists() )
			{
				soundID = mSoundPool.load(fullpath, 0);
			}
			else
			{
				final AssetFileDescriptor afd = mContext.getAssets().openFd(path);
				soundID = mSoundPool.load(afd, 0);
				// the pool keeps its own copy of the descriptor
				afd.close();
			}
			
		} catch (Exception e) {
			MainActivity.JAVALOG(TAG, "createSoundIDFromAsset 잘못된 SoundID 리턴됨.");
			soundID = INVALID_SOUND_ID;
			MainActivity.JAVALOG(TAG, "error: " + e);
		}
		
		// A sound ID of 0 from load is treated as a failure, the same as an exception.
		if(soundID == 0)
		{
			MainActivity.JAVALOG(TAG, "createSoundIDFromAsset 잘못된 SoundID 리턴됨.");
			soundID = INVALID_SOUND_ID;
		}

		return soundID;
	}

	/**
	 * Releasing the pool invalidates every sound and stream ID, so the tables are cleared and a
	 * new pool is built to keep the object usable.
	 */
	public void end() {
		mSoundPool.release();
		
		// 메모리 클리어.
		mPathStreamIDsMap.clear();
		mPathSoundIDMap.clear();
		mEffecToPlayWhenLoadedArray.clear();

		mLeftVolume = 0.5f;
		mRightVolume = 0.5f;
		
		initData();
	}

	/**
	 * 전체 Volume 크기를 반환한다.
	 * @return Volume크기.
	 */
	public float getEffectsVolume() {
		// Average of both channels, e.g. 0.4 and 0.6 give 0.5.
		return (mLeftVolume + mRightVolume) / 2f;
	}

	/**
	 * 모든 효과음을 일시정지한다.
	 */
	public void pauseAllEffects() {
		// autoPause pauses every active stream in the pool, tracked or not.
		mSoundPool.autoPause();
	}

	/**
	 * 지정한 스트림아이디에 맞는 효과음을 일시정지한다.
	 */
	public void pauseEffect(int streamId) {
		mSoundPool.pause(streamId);
	}

	/**
	 * 특정 경로에서 불러온 효과음을 재생한다.
	 * @param path : asset 폴더내에 생성된, 불러올 파일의 경로.
	 */
	public int playEffect(String path, boolean isLoop, float volume, int unitID) {
		int streamId = INVALID_STREAM_ID;
		
		Object objSoundID = mPathSoundIDMap.get(path);
		int soundId = 0;
		if (objSoundID != null )
		{
			soundId = (Integer)objSoundID;
			streamId = doPlayEffect(path, soundId, isLoop);
		}
		else
		{
			soundId = preloadEffect(path, unitID);
			if (soundId == INVALID_SOUND_ID)
			{
				MainActivity.JAVALOG(TAG, "playEffect Error! 이펙트 프리로드 불가능");
				return streamId;
			}
			else
			{
				MainActivity.JAVALOG(TAG, "playEffect 로드되지 않은 사운드 플레이. 세마포어!" + path);
				// No stream yet: BpEffectSound keeps the request and plays it once, when the sample
				// has loaded.
				streamId = 0;
			}
		}
		
		// Zero means no stream is playing yet. BpEffectSound keeps the request by sound ID and
		// retries it when the sample finishes loading.
		if (streamId == 0)
		{
			MainActivity.JAVALOG(TAG, "playEffect Delayed!!!!!!");
			BpEffectSound.GetInstance().PutEffectSoundDelayed(soundId, path, isLoop, volume);
		}
			
		return streamId;
	}

	/**
	 * 특정 경로에서 불러온 효과음음 메모리에 로드한다.
	 * @param path : asset 폴더내에 생성된, 불러올 파일의 경로.
	 */
	public int preloadEffect(final String path, int unitID) {
		int soundId = -1;
		
		// For a new path, an immediate load failure reports LoadFail now. A successful load waits
		// for the listener to report LoadComplete.
		Object objSoundID = mPathSoundIDMap.get(path);
		if (objSoundID == null)
		{
			soundId = createSoundIDFromAsset(path);
			
			if (soundId == INVALID_SOUND_ID)
			{
				Natives.nativeBpEffectSoundLoadCompleteCallback(BpEffectSound.BpOpenAL_Event_LoadFail, unitID);
				return soundId;
			}

			mPathSoundIDMap.put(path, soundId);
			MainActivity.JAVALOG(TAG, "preloadEffect put soundID : "+soundId + " UnitID : " + unitID);
			mSoundIDUnitIDArray.put(soundId, new ArrayList<Integer>());
			mSoundIDUnitIDArray.get(soundId).add(unitID);
		}
		else
		{
			// Still loading, this unit hears with the first when the load completes; already
			// loaded, no new completion will arrive, so LoadComplete is reported here.
			soundId = (Integer)objSoundID;
			ArrayList<Integer> waiting = mSoundIDUnitIDArray.get(soundId);
			if (waiting != null && !waiting.isEmpty())
				waiting.add(unitID);
			else
				Natives.nativeBpEffectSoundLoadCompleteCallback(BpEffectSound.BpOpenAL_Event_LoadComplete, unitID);
		}
		
		return soundId;
	}

	/**
	 * 모든 효과음을 다시 재생한다.
	 */
	public void resumeAllEffects() {
		// Resumes by tracked stream ID, so streams already removed from the table stay silent.
		if ( mPathStreamIDsMap.isEmpty() == false )
		{
			Set<Map.Entry<String, ArrayList<Integer>>> set = mPathStreamIDsMap.entrySet();
			for (Map.Entry<String, ArrayList<Integer>> val : set)
			{
				ArrayList<Integer> array = val.getValue();
				for (int stramID : array)
				{
					mSoundPool.resume(stramID);
				}
			}
			
			return;
		}
	}

	/**
	 * 지정한 스트림아이디에 해당하는 효과음을 다시 재생한다.
	 */
	public void resumeEffect(int streamId) {
		mSoundPool.resume(streamId);
	}

	/**
	 * 해당하는 경로에서 생성된 모든 효과음의 Volume크기를 설정한다.
	 */
	public void setEffectsVolume(String path, float volume) {
		// 왼쪽 Volume과 오른쪽 Volume 둘다 적용함.
		if ( volume < 0.0f )
		{
			// SoundPool volume runs from 0.0 to 1.0, so -0.2 becomes 0.0 and 1.5 becomes 1.0.
			volume = 0.0f;
		}
		
		if ( volume > 1.0f )
		{
			volume = 1.0f;
		}
		
		// Only streams already started for this path change; mLeftVolume and mRightVolume stay as
		// they are.
		if (mPathStreamIDsMap.isEmpty() == false && path != null)
		{
			ArrayList<Integer> array = mPathStreamIDsMap.get(path);
			if (array != null)
			{
				for (int stramID : array)
				{
					mSoundPool.setVolume(stramID, volume, volume);
				}			
			}
		}

	}

	/**
	 * 현재 재생하고 있는 모든 효과음들을 중지한다.
	 */
	public void stopAllEffects() {
		if ( mPathStreamIDsMap.isEmpty() == false )
		{
			Set<Map.Entry<String, ArrayList<Integer>>> set = mPathStreamIDsMap.entrySet();
			for (Map.Entry<String, ArrayList<Integer>> val : set)
			{
				ArrayList<Integer> array = val.getValue();
				for (int stramID : array)
				{
					mSoundPool.stop(stramID);
				}
			}
		}
		
		// Sound IDs stay loaded, so a later play needs no reload.
		mPathStreamIDsMap.clear();
	}

	/**
	 * 지정한 스트림아이디에 해당하는 효과음을 중지한다.
	 */
	public void stopEffect(int streamId) {
		mSoundPool.stop(streamId);
		
		// Only the first path holding this stream ID loses it.
		for (String p : mPathStreamIDsMap.keySet())
		{
			if ( mPathStreamIDsMap.get(p).contains(streamId) == false )
			{
				continue;
			}
			
			// indexOf is needed because ArrayList.remove(int) takes a position; passing the stream
			// ID directly would remove the wrong element or throw.
			mPathStreamIDsMap.get(p).remove(mPathStreamIDsMap.get(p).indexOf(streamId));
			break;
		}
	}

	/**
	 * 경로명을 키로 이전에 불러온 효과음을 모두 메모리에서 삭제한다.
	 * @param path : key값.
	 */
	public void unloadEffect(String path) {
		// 아래의 메모리에 로드된 정보를 삭제한다.
		// 해당 경로로 들어온 모든 스트림아이디를 삭제해야함.
		// mPathStreamIDsMap, mPathSoundIDMap 둘다 지워야함.
		
		ArrayList<Integer> array = mPathStreamIDsMap.get(path);
		if ( array != null )
		{
			for (int i : array)
			{
				// 해당 스트림 중지.
				mSoundPool.stop(i);
			}
		}
		
		mPathStreamIDsMap.remove(path);
		
		// The path must be loaded: a missing entry unboxes null to int and throws
		// NullPointerException.
		int soundID = mPathSoundIDMap.get(path);
		mSoundPool.unload(soundID);
		mPathSoundIDMap.remove(path);
		
		mSoundIDUnitIDArray.delete(soundID);
	}

	public class OnLoadCompletedListener implements
			SoundPool.OnLoadCompleteListener {

		@Override
		public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
			// Status 0 is a successful load. Only the first queued request for this sample is
			// started here.
			if ( status == 0 )
			{
				for (SoundInfoForLoadedCompleted info : mEffecToPlayWhenLoadedArray)
				{
					if ( sampleId == info.soundID )
					{
						mStreamIdSyn = doPlayEffect(info.path, info.soundID, info.isLoop);
						// 목록에서 정보를 삭제함.
						mEffecToPlayWhenLoadedArray.remove(info);
						break;
					}
				}
				
				ArrayList<Integer> unitIDs = mSoundIDUnitIDArray.get(sampleId);
				for (int i = 0; unitIDs != null && i < unitIDs.size(); i++)
				{
					int unitID = unitIDs.get(i);
					MainActivity.JAVALOG(TAG, "onLoadComplete UnitID : " + unitID);
					Natives.nativeBpEffectSoundLoadCompleteCallback(BpEffectSound.BpOpenAL_Event_LoadComplete, unitID);
					
					// Also starts a request that BpEffectSound kept after playEffect returned zero
					// for this sample.
					BpEffectSound.GetInstance().SoundPlayDelayed(sampleId, unitID);
				}
				if (unitIDs != null)
					unitIDs.clear();
				
			}
			else
			{
				MainActivity.JAVALOG(TAG, "onLoadComplete 잘못된 SoundID 리턴됨.");
				mStreamIdSyn = INVALID_STREAM_ID;
				
				ArrayList<Integer> unitIDs = mSoundIDUnitIDArray.get(sampleId);
				for (int i = 0; unitIDs != null && i < unitIDs.size(); i++)
				{
					Natives.nativeBpEffectSoundLoadCompleteCallback(BpEffectSound.BpOpenAL_Event_LoadFail, unitIDs.get(i));
				}
				if (unitIDs != null)
					unitIDs.clear();
			}
		}
	}

}
