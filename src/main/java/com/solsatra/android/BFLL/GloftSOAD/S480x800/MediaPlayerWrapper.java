/*
 * Wraps a player in a life cycle tracked by state, whose codes match stateNames: 0 unrealized, 1
 * realized, 2 prefetched, 3 started, 4 closed. create picks a format from the path's extension;
 * load opens the resource stream and player, prefetch gets the volume control, start plays, and
 * stop, deallocate and close step back down. Each method acts only from the states its switch
 * handles and otherwise does nothing, and a failing player call leaves state where it stood before
 * that call.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import java.io.InputStream;

import a.a.c.Control;
import a.a.c.Manager;
import a.a.c.a.VolumeControl;

public final class MediaPlayerWrapper implements Control {
	private a.a.c.Player player;
	protected String source;
	private int type;
	private InputStream stream;
	private int state;
	private VolumeControl volumeControl;
	private boolean looping;
	private int gain;
	private int volume;
	private static String[] extensions = {".mid", ".wav", ".mp3", ".ogg"};
	private static int[] formatTypes = {0, 1, 2, 3};
	private static String[] stateNames = {"UNREALIZED", "REALIZED", "PREFETCHED", "STARTED", "CLOSED"};
	private static String[] mimeTypes = {"audio/midi", "audio/x-wav", "audio/mpeg", "audio/ogg"};
	protected int repeatCount;

	protected static void init() {
	}

	private MediaPlayerWrapper(String source, int type) {
		this.source = source;
		this.type = type;
		this.looping = false;
		this.state = 0;
		this.volume = 100;
		this.gain = 100;
	}

	/**
	 * The path must contain a dot, as the extension is taken from the last one; "/sfx/hit.wav"
	 * gives type 1.
	 */
	public static MediaPlayerWrapper create(String path) {
		// Matching is case-sensitive, so ".MP3" finds no type and create returns null.
		String extension = path.substring(path.lastIndexOf('.'));
		int type = -1;

		for (int i = 0; i < extensions.length; ++i) {
			if (extension.equals(extensions[i])) {
				type = formatTypes[i];
				break;
			}
		}

		return type != -1 ? new MediaPlayerWrapper(path, type) : null;
	}

	public final void setLooping(boolean looping) {
		this.looping = looping;
	}

	public final boolean isLooping() {
		return this.looping;
	}

	public final void load() {
		switch(this.state) {
		case 0:
		case 4:
			try {
				this.stream = ResourceLoader.getResourceAsStream(this.source);
				this.player = Manager.createPlayer(this.stream);
				this.state = 1;
				break;
			} catch (Exception e) {
				// No player owns the stream, and close() only releases it with one.
				try {
					this.stream.close();
				} catch (Exception ex) {
				}
				return;
			}
		case 1:
		case 2:
		case 3:
			break;
		default:
		}
	}

	public final void prefetch() {
		switch(this.state) {
		case 0:
		case 2:
		case 3:
		case 4:
			break;
		case 1:
			try {
				this.player.prefetch();
				this.volumeControl = (VolumeControl)this.player.getControl("VolumeControl");
				this.volumeControl.setLevel(this.gain);
				this.state = 2;
				break;
			} catch (Exception e) {
				return;
			}
		default:
		}
	}

	/**
	 * A started player is stopped first by falling through to case 2; success returns it to state
	 * 1, so prefetch can run again.
	 */
	public final void deallocate() {
		switch(this.state) {
		case 0:
		case 1:
		case 4:
			break;
		case 3:
			this.stop();
		case 2:
			try {
				this.player.deallocate();
				this.volumeControl = null;
				this.state = 1;
			} catch (Exception e) {
			}
			break;
		default:
		}
	}

	public final boolean isReady() {
		// Asks the player rather than the tracked state, so it is false before load and after
		// close.
		return this.player != null ? this.player.getState() == a.a.c.Player.STARTED : false;
	}

	/**
	 * Calls the player's start directly, skipping the state switch and leaving state unchanged.
	 */
	public final void restart() {
		try {
			if (this.player != null) {
				this.player.start();
			}
		} catch (Exception e) {
		}

	}

	/**
	 * Cases fall through, so a started player is stopped, deallocated, then closed along with its
	 * stream.
	 */
	public final void close() {
		switch(this.state) {
		case 3:
			this.stop();
		case 2:
			this.deallocate();
		case 0:
		case 1:
			if (this.player != null) {
				this.player.close();
				if (this.stream != null) {
					try {
						this.stream.close();
					} catch (Exception e) {
					}

					this.stream = null;
				}

				this.volumeControl = null;
			}

			this.player = null;
			this.state = 4;
			break;
		default:
		}
	}

	public final int getState() {
		return this.state;
	}

	/**
	 * clamp bounds to 0..100, so 150 stores 100; gain equals volume. Before prefetch there is no
	 * volume control, and prefetch applies the stored gain later.
	 */
	public final void setVolume(int value) {
		if (this.volume != value) {
			this.volume = GameUtils.clamp(value, 0, 100);
			this.gain = this.volume * 100 / 100;
			if (this.volumeControl != null) {
				this.volumeControl.setLevel(this.gain);
			}
		}

	}

	public final void start() {
		switch(this.state) {
		case 0:
		case 1:
		case 3:
		case 4:
			break;
		case 2:
			try {
				// -1 repeats without end and 1 plays once; the flag is read at each start.
				this.player.setLoopCount(this.looping ? -1 : 1);
				this.player.start();
				this.state = 3;
			} catch (Exception e) {
			}
			break;
		default:
		}

	}

	public final void stop() {
		switch(this.state) {
		case 0:
		case 1:
		case 4:
			break;
		case 3:
			try {
				this.player.stop();
				this.state = 2;
			} catch (Exception e) {
			}
			break;
		default:
		}
	}
}
