package a.a.c;

import android.media.MediaPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Media API: the player factory, over android.media.MediaPlayer.
 */
public final class c {
	private c() {
	}

	/**
	 * A realized player over the whole stream (any format MediaPlayer decodes). The bytes go
	 * through a temporary file, which MediaPlayer reads from its descriptor on every API level.
	 */
	public static e h(InputStream in) throws IOException {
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
			return new Player(player);
		} catch (IOException | RuntimeException ex) {
			if (player != null) {
				player.release();
			}
			throw ex;
		} finally {
			file.delete();
		}
	}

	private static final class Player implements e, a.a.c.a.a_2 {
		private final MediaPlayer player;
		private int state = 200;

		Player(MediaPlayer player) {
			this.player = player;
		}

		@Override
		public a_2 w(String name) {
			return "VolumeControl".equals(name) ? this : null;
		}

		@Override
		public void aO(int level) {
			if (this.state != 0) {
				float gain = Math.max(0, Math.min(100, level)) / 100f;
				this.player.setVolume(gain, gain);
			}
		}

		@Override
		public void bG() throws IOException {
			if (this.state == 200) {
				// A player deallocated mid-way starts again from the beginning.
				this.player.prepare();
				this.player.seekTo(0);
				this.state = 300;
			}
		}

		@Override
		public void bH() {
			if (this.state >= 300) {
				this.player.stop();
				this.state = 200;
			}
		}

		@Override
		public void aN(int count) {
			this.player.setLooping(count < 0);
		}

		@Override
		public int getState() {
			// A track that played to its end is prefetched again.
			if (this.state == 400 && !this.player.isPlaying()) {
				this.state = 300;
			}
			return this.state;
		}

		@Override
		public void start() {
			if (this.state >= 300) {
				this.player.start();
				this.state = 400;
			}
		}

		@Override
		public void stop() {
			if (this.state == 400) {
				this.player.pause();
				this.state = 300;
			}
		}

		@Override
		public void close() {
			if (this.state != 0) {
				this.player.release();
				this.state = 0;
			}
		}
	}
}
