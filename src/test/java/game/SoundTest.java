/*
 * Effect sounds go through a SoundPool inside BpEffectSound, whose load results the tests trigger
 * by hand with the shadow's notifyPathLoaded. Music goes through one MediaPlayer per name, held in
 * BpAudioTrack's clip map. Files are written under the activity's external files folder, while
 * music/theme.ogg is loaded from the assets. Load results reach the engine through
 * nativeBpEffectSoundLoadCompleteCallback with a status and the unit passed in, and playback is
 * read from the pool's recorded playbacks and the players' shadows.
 */
package game;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.media.MediaPlayer;
import android.media.SoundPool;

import com.GalroRen.EffectSound.BpEffectSound;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowSoundPool;

public class SoundTest extends GameTestBase {
	/**
	 * Writes a small file at that relative path under the external files folder, creating its
	 * folders, so a lookup by that name finds it.
	 */
	private File external(String name) throws Exception {
		File file = new File(activity.getExternalFilesDir(null), name);
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write("OggS-test".getBytes());
		out.close();
		return file;
	}

	/**
	 * Reaches the SoundPool through two private fields so the test can drive its load
	 * notifications.
	 */
	private ShadowSoundPool soundPool() throws Exception {
		Object core = field(BpEffectSound.GetInstance(), "m_BpEffectSoundCore");
		return shadowOf((SoundPool) field(core, "mSoundPool"));
	}

	@Test
	public void effectSoundsLoadReportTheirUnitAndPlay() throws Exception {
		File hit = external("sfx/hit.ogg");
		external("pack/boom.ogg");
		engine("EffectSound_Load", "sfx/hit.ogg", 0, 1.0f, 7);
		engine("EffectSound_LoadWithExtraPath", "boom.ogg", "pack", false, 1.0f, 8, 0);
		engine("EffectSound_Load", "sfx/none.ogg", 0, 1.0f, 9);
		idle();
		// a file that is in neither place fails at once; the others report when the pool has them
		assertEquals("[nativeBpEffectSoundLoadCompleteCallback[1, 9]]", sent("nativeBpEffectSoundLoadCompleteCallback").toString());
		// Status 0 goes with a successful load and 1 with a failed one, each paired with its unit:
		// hit loads as unit 7 and boom fails as unit 8.
		soundPool().notifyPathLoaded(hit.getPath(), true);
		// the extra path's key is relative to the external folder, with its own leading separator
		soundPool().notifyPathLoaded(activity.getExternalFilesDir(null) + "//pack/boom.ogg", false);
		assertEquals("[nativeBpEffectSoundLoadCompleteCallback[1, 9], nativeBpEffectSoundLoadCompleteCallback[0, 7], "
				+ "nativeBpEffectSoundLoadCompleteCallback[1, 8]]", sent("nativeBpEffectSoundLoadCompleteCallback").toString());

		engine("EffectSound_Play", "sfx/hit.ogg", false, 1.5f, 0);
		idle();
		assertEquals(1, soundPool().getPathPlaybacks(hit.getPath()).size());
		// paused, a resume continues that stream; stopped, a resume plays it anew
		engine("EffectSound_Pause", "sfx/hit.ogg");
		engine("EffectSound_Resume", "sfx/hit.ogg", false, 1.0f, 0);
		engine("EffectSound_VolumeSet", "sfx/hit.ogg", 0.5f);
		idle();
		// Still one playback: the resume continued the paused stream.
		assertEquals(1, soundPool().getPathPlaybacks(hit.getPath()).size());
		engine("EffectSound_Stop", "sfx/hit.ogg");
		engine("EffectSound_Resume", "sfx/hit.ogg", false, 1.0f, 0);
		idle();
		// The stop dropped the stream, so this resume started a second playback.
		assertEquals(2, soundPool().getPathPlaybacks(hit.getPath()).size());
		engine("EffectSound_Unload", "sfx/hit.ogg");
		idle();
		// After the unload the sound no longer reports playing.
		assertFalse(BpEffectSound.GetInstance().IsPlaying("sfx/hit.ogg"));
	}

	@Test
	public void anEffectPlayedBeforeItsLoadCompletesStartsWhenItDoes() throws Exception {
		File late = external("sfx/late.ogg");
		File next = external("sfx/next.ogg");
		// Played with unit 3 before any load, the sound is loaded first and starts only when the
		// pool reports it loaded.
		engine("EffectSound_Play", "sfx/late.ogg", false, 1.0f, 3);
		// loaded again by another unit while it still loads: both hear when it has loaded
		engine("EffectSound_Load", "sfx/late.ogg", 0, 1.0f, 4);
		idle();
		assertFalse(soundPool().wasPathPlayed(late.getPath()));
		assertTrue(sent("nativeBpEffectSoundLoadCompleteCallback").isEmpty());
		// One notification starts it once and answers both units, in the order they asked.
		soundPool().notifyPathLoaded(late.getPath(), true);
		assertEquals(1, soundPool().getPathPlaybacks(late.getPath()).size());
		assertEquals("[nativeBpEffectSoundLoadCompleteCallback[0, 3], nativeBpEffectSoundLoadCompleteCallback[0, 4]]",
				sent("nativeBpEffectSoundLoadCompleteCallback").toString());

		// a second one waits for its own stream, not the first one's
		engine("EffectSound_Play", "sfx/next.ogg", false, 1.0f, 5);
		idle();
		// The map gains an entry only once the sound has started, so next.ogg is absent until its
		// own load is reported.
		assertFalse(((java.util.Map<?, ?>) field(BpEffectSound.GetInstance(), "m_EffectStreamMap")).containsKey("sfx/next.ogg"));
		soundPool().notifyPathLoaded(next.getPath(), true);
		assertEquals(1, soundPool().getPathPlaybacks(next.getPath()).size());
		assertTrue(((java.util.Map<?, ?>) field(BpEffectSound.GetInstance(), "m_EffectStreamMap")).containsKey("sfx/next.ogg"));
	}

	@Test
	public void musicPlaysFromTheAssetsAndTheExternalFolder() throws Exception {
		// Every source reports a 3000 ms duration, which Sound_PlayTime_Get returns below.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		external("own.ogg");
		assertEquals(true, engine("Sound_Load", "music/theme.ogg"));
		assertEquals(true, engine("Sound_Load", "own.ogg"));
		// A name found neither in the assets nor in the external folder loads as false.
		assertEquals(false, engine("Sound_Load", "music/none.ogg"));
		idle();

		engine("Sound_Play", "music/theme.ogg");
		assertEquals(true, engine("Sound_IsPlaying", "music/theme.ogg"));
		engine("Sound_Pause", "music/theme.ogg");
		assertEquals(true, engine("Sound_IsPaused", "music/theme.ogg"));
		engine("Sound_Resume", "music/theme.ogg");
		assertEquals(true, engine("Sound_IsPlaying", "music/theme.ogg"));
		engine("Sound_LoopSet", "music/theme.ogg", true);
		engine("Sound_VolumeSet", "music/theme.ogg", 0.25);
		MediaPlayer player = (MediaPlayer) field(((java.util.Map<?, ?>) field(com.GalroRen.Audio.BpAudioTrack.GetInstance(), "m_AudioTrackClips")).get("music/theme.ogg"), "m_MediaPlayer");
		assertTrue(player.isLooping());
		assertEquals(0.25f, shadowOf(player).getLeftVolume(), 0.001);
		// The offset is in seconds: 1.5 puts the player at 1500 ms.
		engine("Sound_PlayOffset_Set", "music/theme.ogg", 1.5);
		idle();
		assertEquals(1500, player.getCurrentPosition());
		engine("Sound_PlayOffset_Move", "music/theme.ogg", -0.5);
		idle();
		assertEquals(2500, player.getCurrentPosition());
		assertEquals(3000, engine("Sound_PlayTime_Get", "music/theme.ogg"));
		engine("Sound_Stop", "music/theme.ogg");
		assertEquals(false, engine("Sound_IsPlaying", "music/theme.ogg"));

		// names never loaded
		assertEquals(false, engine("Sound_IsPlaying", "music/none.ogg"));
		assertEquals(false, engine("Sound_IsPaused", "music/none.ogg"));
		assertEquals(-1, engine("Sound_PlayTime_Get", "music/none.ogg"));
		// Pausing a name never loaded returns without error.
		engine("Sound_Pause", "music/none.ogg");

		engine("Sound_Unload", "own.ogg");
		// Unloading frees the name, so its play time is -1, as for one never loaded.
		assertEquals(-1, engine("Sound_PlayTime_Get", "own.ogg"));

		// music from an extra folder, played as it loads, plays at the volume it was loaded with
		external("pack/extra.ogg");
		// This extra folder ends with its separator; the play is queued before idle(), while the
		// load may still be in progress.
		engine("Sound_LoadWithExtraPath", "extra.ogg", "pack/", false, 0.25f);
		engine("Sound_Play", "extra.ogg");
		idle();
		MediaPlayer extra = (MediaPlayer) field(((java.util.Map<?, ?>) field(com.GalroRen.Audio.BpAudioTrack.GetInstance(), "m_AudioTrackClips")).get("extra.ogg"), "m_MediaPlayer");
		assertTrue(extra.isPlaying());
		assertEquals(0.25f, shadowOf(extra).getLeftVolume(), 0.001);
		// and so does one played after it has loaded
		external("pack/later.ogg");
		engine("Sound_LoadWithExtraPath", "later.ogg", "pack/", false, 0.5f);
		idle();
		engine("Sound_Play", "later.ogg");
		MediaPlayer later = (MediaPlayer) field(((java.util.Map<?, ?>) field(com.GalroRen.Audio.BpAudioTrack.GetInstance(), "m_AudioTrackClips")).get("later.ogg"), "m_MediaPlayer");
		assertTrue(later.isPlaying());
		assertEquals(0.5f, shadowOf(later).getLeftVolume(), 0.001);
	}

	@Test
	public void onlyMusicThatWasPlayingResumesWithTheActivity() throws Exception {
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
		external("a.ogg");
		external("b.ogg");
		// Both sounds play, and b is paused before the activity goes to the background.
		engine("Sound_Play", "a.ogg");
		engine("Sound_Play", "b.ogg");
		idle();
		engine("Sound_Pause", "b.ogg");
		// Pausing the activity stops a; resuming restarts only music that was playing, so b stays
		// paused.
		game.pause();
		assertEquals(false, engine("Sound_IsPlaying", "a.ogg"));
		game.resume();
		assertEquals(true, engine("Sound_IsPlaying", "a.ogg"));
		assertEquals(false, engine("Sound_IsPlaying", "b.ogg"));
	}
}
