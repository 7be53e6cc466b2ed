/*
 * Creates players on top of android.media.MediaPlayer. createPlayer copies the stream to a
 * temporary file, gives its descriptor to a new MediaPlayer and wraps that in AndroidPlayer.
 * AndroidPlayer is both the Player and its only control. It keeps its own state as one of Player's
 * ordered values, so a test such as state >= PREFETCHED covers both prefetched and started. Calls
 * that do not fit the current state are skipped rather than failing; for example, start before
 * prefetch does nothing.
 */
package a.a.c;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import a.a.c.a.VolumeControl;

/**
 * Media API: the player factory, over android.media.MediaPlayer.
 */
public final class Manager {
	private Manager() {
	}

	/**
	 * A realized player over the whole stream (any format MediaPlayer decodes). The bytes go
	 * through a temporary file, which MediaPlayer reads from its descriptor on every API level.
	 */
	public static Player createPlayer(InputStream in) throws IOException {
		// The finally block deletes the file whether creation succeeds or fails.
		File file = File.createTempFile("media", null);
		MediaPlayer player = null;
		try {
			try (FileOutputStream out = new FileOutputStream(file)) {
				byte[] buffer = new byte[4096];
				int n;
				while ((n = in.read(buffer)) > 0) {
					out.write(buffer, 0, n);
				}
			}
			player = new MediaPlayer();
			try (FileInputStream data = new FileInputStream(file)) {
				player.setDataSource(data.getFD());
			}
			return new AndroidPlayer(player);
		} catch (IOException | RuntimeException ex) {
			// A MediaPlayer made before the failure is released, and the same exception is then
			// rethrown.
			if (player != null) {
				player.release();
			}
			throw ex;
		} finally {
			file.delete();
		}
	}

	private static final class AndroidPlayer implements Player, VolumeControl {
		private final MediaPlayer player;
		/**
		 * A new player is realized: its data source is set, but prepare has not run.
		 */
		private int state = REALIZED;

		AndroidPlayer(MediaPlayer player) {
			this.player = player;
		}

		@Override
		public Control getControl(String name) {
			// Only the exact name "VolumeControl" gives a control, and that control is the player
			// itself. Any other name, null included, gives null.
			return "VolumeControl".equals(name) ? this : null;
		}

		@Override
		public void setLevel(int level) {
			if (this.state != CLOSED) {
				// The level is clamped as an integer before scaling. For example, 40 gives 0.4f,
				// 150 gives 1.0f and -5 gives 0f. The same gain goes to both channels.
				float gain = Math.max(0, Math.min(100, level)) / 100f;
				this.player.setVolume(gain, gain);
			}
		}

		@Override
		public void prefetch() throws IOException {
			if (this.state == REALIZED) {
				// A player deallocated mid-way starts again from the beginning.
				this.player.prepare();
				this.player.seekTo(0);
				this.state = PREFETCHED;
			}
		}

		@Override
		public void deallocate() {
			// MediaPlayer.stop leaves the player needing prepare, so the state drops to REALIZED
			// and the next prefetch prepares again.
			if (this.state >= PREFETCHED) {
				this.player.stop();
				this.state = REALIZED;
			}
		}

		@Override
		public void setLoopCount(int count) {
			// Any negative count loops; zero and every positive count play once, because
			// MediaPlayer has only a looping flag.
			this.player.setLooping(count < 0);
		}

		@Override
		public int getState() {
			// A track that played to its end is prefetched again.
			if (this.state == STARTED && !this.player.isPlaying()) {
				this.state = PREFETCHED;
			}
			return this.state;
		}

		@Override
		public void start() {
			// This works from PREFETCHED or STARTED. After stop, which pauses, it resumes from the
			// paused position.
			if (this.state >= PREFETCHED) {
				this.player.start();
				this.state = STARTED;
			}
		}

		@Override
		public void stop() {
			if (this.state == STARTED) {
				// Pausing keeps the player prepared, so only PREFETCHED is lost and start can
				// follow directly.
				this.player.pause();
				this.state = PREFETCHED;
			}
		}

		@Override
		public void close() {
			// This check keeps a second close from releasing again.
			if (this.state != CLOSED) {
				this.player.release();
				this.state = CLOSED;
			}
		}
	}
}
