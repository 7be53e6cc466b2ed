/*
 * Drives the SoundManager singleton against Robolectric's shadow MediaPlayer, which is told each
 * track lasts one second and reports every player it creates. Each case calls the manager and then
 * checks its static fields (currentTrack, musicPlayer, volume) and the state, volume and position
 * of the shadow players. Time moves only when the main looper is idled, so track ends and playback
 * positions are controlled by the test. Because the manager is shared, setUp and tearDown flush it
 * and setUp sets volume 10 and sound mode 1 first.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class PlatformSoundTest {
	/**
	 * Shadows in creation order, filled by the create listener; last() gives the newest player.
	 */
	private final List<ShadowMediaPlayer> created = new ArrayList<>();
	private SoundManager sound;

	@Before
	public void setUp() {
		ResourceLoader.init(RuntimeEnvironment.getApplication());
		// Every track lasts one second.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(shadow));
		SaveData.volume = 10;
		SaveData.soundMode = 1;
		sound = SoundManager.getInstance();
		// Clears players left by an earlier case, since getInstance returns the same shared
		// manager.
		sound.flush();
		sound.setSoundMode(1);
	}

	@After
	public void tearDown() {
		sound.flush();
	}

	private ShadowMediaPlayer last() {
		return created.get(created.size() - 1);
	}

	@Test
	public void musicSwitchesAndOneLoopsAtATime() {
		sound.openStage(1, true);
		// Opening stage 1 selects track 12.
		assertEquals(12, SoundManager.currentTrack);
		MediaPlayerWrapper stage = SoundManager.musicPlayer;
		assertTrue(stage.isReady());
		assertEquals(ShadowMediaPlayer.State.STARTED, last().getState());

		sound.playMusic(9, true);
		assertEquals(9, SoundManager.currentTrack);
		// Switching tracks puts the old wrapper in state 4 and ends its player, which was the
		// first one created.
		assertEquals(4, stage.getState());
		assertEquals(ShadowMediaPlayer.State.END, created.get(0).getState());
		assertTrue(SoundManager.musicPlayer.isReady());

		sound.stopMusic();
		assertNull(SoundManager.musicPlayer);
		assertEquals(-1, SoundManager.currentTrack);
	}

	@Test
	public void aJingleEndsAndItsTrackResumes() {
		sound.playMusic(11, true);
		// Track 11 is remembered so that it can be resumed once jingle 10 ends.
		sound.playJingle(10, 11);
		assertEquals(10, SoundManager.currentTrack);
		// The jingle plays once and is not the field the title screen restarts.
		assertNull(SoundManager.musicPlayer);
		// The jingle is still playing here, so update leaves the track alone.
		sound.update();
		assertEquals(10, SoundManager.currentTrack);

		// 1500 ms passes the one-second track length, so the jingle completes and the next update
		// switches back to track 11 on a looping player.
		ShadowLooper.idleMainLooper(1500, TimeUnit.MILLISECONDS);
		sound.update();
		assertEquals(11, SoundManager.currentTrack);
		assertTrue(SoundManager.musicPlayer.isReady());
		assertTrue(SoundManager.musicPlayer.isLooping());
	}

	@Test
	public void volumeClampsAndTheNextTrackRestoresTheUserLevel() {
		SaveData.volume = 6;
		sound.playMusic(16, true);
		ShadowMediaPlayer music = last();
		assertEquals(6, SoundManager.volume);
		// Player volume is the manager's level over 10: 6 gives 0.6.
		assertEquals(0.6f, music.getLeftVolume(), 0.001f);

		// Out-of-range levels are clamped into 0..10: -2 gives 0 and 14 gives 10.
		SoundManager.volume = -2;
		sound.setVolume(SoundManager.volume);
		assertEquals(0, SoundManager.volume);
		assertEquals(0f, music.getLeftVolume(), 0.001f);
		sound.setVolume(14);
		assertEquals(10, SoundManager.volume);

		sound.setVolume(1);
		// fadeTo creates a new player and the level returns to SaveData.volume, 6, not the 1 set
		// just before it.
		sound.fadeTo(8);
		assertEquals(6, SoundManager.volume);
		assertEquals(0.6f, last().getLeftVolume(), 0.001f);
	}

	@Test
	public void soundModeZeroSilencesEffectsOnly() {
		sound.setSoundMode(0);
		sound.playSound(2);
		// In mode 0 an effect creates no player at all, while music still does.
		assertTrue(created.isEmpty());
		sound.playMusic(5, false);
		assertEquals(1, created.size());

		sound.setSoundMode(1);
		sound.playSound(2);
		ShadowMediaPlayer effect = last();
		assertEquals(ShadowMediaPlayer.State.STARTED, effect.getState());
		// Played again mid-way, the same player starts over.
		ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
		// 100 ms of looper time moves the effect 100 ms into its track.
		assertEquals(100, effect.getCurrentPositionRaw());
		sound.playSound(2);
		// Runs the work that the second playSound posted before the player is checked.
		ShadowLooper.idleMainLooper();
		assertSame(effect, last());
		assertEquals(ShadowMediaPlayer.State.STARTED, effect.getState());
		assertEquals(0, effect.getCurrentPositionRaw());
	}
}
