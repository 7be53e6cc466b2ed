/*
 * A lazily made singleton owns at most one looping music player, one play-once music player and
 * one cached player per effect. playMusic always stops both music players first, then keeps the
 * new player in musicPlayer or oncePlayer according to its loop flag. Each frame, update() checks
 * oncePlayer and, when isReady() turns false, clears it and loops the stored resume track. The
 * static volume and currentTrack are shared with other classes, and stopMusic sets both
 * resumeTrack and currentTrack back to -1.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

/**
 * The game's music and sound effects, played through MediaPlayerWrapper. One looping music
 * plays at a time (musicPlayer); music played once goes to a player of its own, after which
 * update() resumes the track playJingle was given.
 */
public final class SoundManager {
	/**
	 * Music id -> file: 0 ending, 2 stage clear, 5 results, 6 failure, 7 results under the target
	 * time, 8 turbo power-up, 9 boss, 10 extra life, 11-14 stages, 15 boss after a retry,
	 * 16 invincibility. Ids the game never plays are null.
	 */
	private static final String[] MUSIC = {
		"/sound/music_00.wav", null, "/sound/music_02.wav", null, null, "/sound/music_05.wav",
		"/sound/music_06.wav", "/sound/music_07.wav", "/sound/music_08.wav", "/sound/music_09.wav",
		"/sound/music_10.wav", "/sound/music_11.wav", "/sound/music_12.wav", "/sound/music_13.wav",
		"/sound/music_14.wav", "/sound/music_15.wav", "/sound/music_16.wav"
	};
	/** Effect id -> file: 0 confirm, 1 cancel, 2 action (jump, spin, skid, dash, boss hit). */
	private static final String[] SOUNDS = {
		"/sound/sfx_0.wav", "/sound/sfx_1.wav", "/sound/sfx_2.wav"
	};

	/** Current music level, 0..10; Player fades it, the music starts restore the user level. */
	public static int volume = SaveData.volume;
	/**
	 * The id last given to playMusic, kept even when that id has no file; -1 after stopMusic.
	 */
	public static int currentTrack = -1;
	/** Player of the looping music, or null. */
	public static MediaPlayerWrapper musicPlayer;
	private static SoundManager instance;

	/**
	 * Music started with loop false, so that update() can tell when it ends.
	 */
	private MediaPlayerWrapper oncePlayer;
	/**
	 * Track that update() loops after oncePlayer ends; -1 for none.
	 */
	private int resumeTrack = -1;
	private final MediaPlayerWrapper[] effects = new MediaPlayerWrapper[SOUNDS.length];
	/**
	 * Copied from SaveData once, when the singleton is made; later changes come only through
	 * setSoundMode.
	 */
	private int soundMode = SaveData.soundMode;

	private SoundManager() {
	}

	public static SoundManager getInstance() {
		if (instance == null) {
			instance = new SoundManager();
		}
		return instance;
	}

	/** Stops all sound (before a stage loads). */
	public static void stop() {
		getInstance().stopMusic();
		getInstance().stopEffects();
	}

	/** Readies the effects for the stage; true when done. */
	public static boolean load(String stageName) {
		// Each effect() call opens the player on first use and then loads and prefetches it, so
		// the first playSound of the stage does not open a file; stageName is not read.
		SoundManager sound = getInstance();
		for (int i = 0; i < SOUNDS.length; ++i) {
			sound.effect(i);
		}
		return true;
	}

	/** Releases every player. */
	public final void flush() {
		// Effect players are closed and nulled, so effect() opens them again on next use.
		this.stopMusic();
		for (int i = 0; i < this.effects.length; ++i) {
			if (this.effects[i] != null) {
				this.effects[i].close();
				this.effects[i] = null;
			}
		}
	}

	/** Starts the music of a stage group (tracks 11-14). */
	public final void openStage(int group, boolean loop) {
		// Group 0 gives track 11 and group 3 gives track 14; groups 4 and 5 reach 15 and 16, and
		// any id past the table plays nothing.
		this.playMusic(group + 11, loop);
	}

	/** Stops the music and starts track id, looping or once, at the user's volume. */
	public final void playMusic(int id, boolean loop) {
		this.stopMusic();
		volume = SaveData.volume;
		currentTrack = id;
		MediaPlayerWrapper player = open(MUSIC, id);
		// A null or out-of-range entry leaves silence, yet currentTrack already holds id.
		if (player == null) {
			return;
		}
		player.setLooping(loop);
		// The 0..10 level is scaled to 0..100; level 7 becomes 70.
		player.setVolume(volume * 10);
		player.load();
		player.prefetch();
		player.start();
		// Only looping music goes in musicPlayer; a once-played track goes to oncePlayer so
		// update() can see it end.
		if (loop) {
			musicPlayer = player;
		} else {
			this.oncePlayer = player;
		}
	}

	/** Switches to looping track id once Player has faded the last one out. */
	public final void fadeTo(int id) {
		this.playMusic(id, true);
	}

	/** Plays track id once; nothing follows it. */
	public final void playJingle(int id) {
		this.playMusic(id, false);
	}

	/** Plays track id once, then loops track resumeId. */
	public final void playJingle(int id, int resumeId) {
		this.playMusic(id, false);
		// This has to follow playMusic, because the stopMusic inside it resets resumeTrack to -1.
		this.resumeTrack = resumeId;
	}

	public final void stopMusic() {
		if (musicPlayer != null) {
			musicPlayer.close();
			musicPlayer = null;
		}
		if (this.oncePlayer != null) {
			this.oncePlayer.close();
			this.oncePlayer = null;
		}
		this.resumeTrack = -1;
		currentTrack = -1;
	}

	/** Effect id, once; nothing when the sound mode is 0. */
	public final void playSound(int id) {
		if (this.soundMode == 0) {
			return;
		}
		MediaPlayerWrapper player = this.effect(id);
		if (player == null) {
			return;
		}
		// A playing or finished effect starts again from its beginning.
		if (player.getState() == 3) {
			player.deallocate();
			player.prefetch();
		}
		// Effects use the saved user level, not the static volume that may be faded.
		player.setVolume(SaveData.volume * 10);
		player.start();
	}

	/** Sets the music level, clamped to 0..10. */
	public final void setVolume(int level) {
		// For example, 12 becomes 10 and -3 becomes 0. SaveData.volume is not touched, so the next
		// playMusic goes back to the saved level.
		volume = level < 0 ? 0 : level > 10 ? 10 : level;
		if (musicPlayer != null) {
			musicPlayer.setVolume(volume * 10);
		}
		if (this.oncePlayer != null) {
			this.oncePlayer.setVolume(volume * 10);
		}
	}

	/** 0 silences the effects, 1 plays them. */
	public final void setSoundMode(int mode) {
		this.soundMode = mode;
		// Cached effect players are deallocated but stay in the array; effect() loads them again.
		if (mode == 0) {
			this.stopEffects();
		}
	}

	/** Each frame: when music played once has ended, the track it was given resumes. */
	public final void update() {
		// next is read before stopMusic clears resumeTrack.
		if (this.oncePlayer != null && !this.oncePlayer.isReady()) {
			int next = this.resumeTrack;
			this.stopMusic();
			// A jingle from playJingle(id) leaves resumeTrack at -1, so the music stays silent
			// afterwards.
			if (next >= 0) {
				this.playMusic(next, true);
			}
		}
	}

	/** The app is paused: everything stops where it is. */
	public final void pause() {
		// The players are stopped, not closed, and stay referenced.
		if (musicPlayer != null) {
			musicPlayer.stop();
		}
		if (this.oncePlayer != null) {
			this.oncePlayer.stop();
		}
		this.stopEffects();
	}

	private void stopEffects() {
		for (int i = 0; i < this.effects.length; ++i) {
			if (this.effects[i] != null) {
				this.effects[i].deallocate();
			}
		}
	}

	private MediaPlayerWrapper effect(int id) {
		// Ids outside 0..2 give null, and playSound then returns without playing.
		if (id < 0 || id >= this.effects.length) {
			return null;
		}
		if (this.effects[id] == null) {
			this.effects[id] = open(SOUNDS, id);
		}
		MediaPlayerWrapper player = this.effects[id];
		// Load and prefetch run on every call, including every playSound.
		player.load();
		player.prefetch();
		return player;
	}

	private static MediaPlayerWrapper open(String[] files, int id) {
		// Gives null for an id out of range or a null entry, such as music ids 1, 3 and 4.
		return id >= 0 && id < files.length && files[id] != null ? MediaPlayerWrapper.create(files[id]) : null;
	}
}
