/*
 * Runs one scripted play session as a JUnit test and shares its launch, frame, storage and touch
 * helpers with the other tests. play reads the system properties, stubs storage and launches
 * Start, stopping early if Start stayed up. Otherwise it hosts the started activity, and for each
 * frame after the first it runs the actions queued in later, then that frame's script steps, then
 * advances the looper by one frame time. Deferred key-ups and lifts wait in later, so they fire
 * just before the following frame.
 */
package com.solsatra.android.BFLL.GloftSOAD;

/*
 * Plays the game under Robolectric the way Android starts it: Start, then the activity it starts,
 * for a number of frames at the game's pace (each frame moves the game's clock on 59 ms), with
 * scripted keys and touches, writing PNG screenshots of the 800x480 frame. From the project folder:
 *
 *   mvn -q test -Dtest=HostPlay -Dplay.frames=85 -Dplay.shots=20,50,85 -Dplay.out=target/play \
 *       -Dplay.locale=en-US -Dplay.storage=1000000000 -Dplay.script="30:key:BACK 40:tap:400,300"
 *
 * play.frames  frames to run (default 85, about five seconds)
 * play.shots   frames after which a screenshot shot-<frame>.png is written (default: the last frame)
 * play.out     folder for the screenshots (default target/play)
 * play.locale  device language, e.g. fr-FR (default en-US)
 * play.storage free storage in bytes (default 1000000000; 0 shows the low-storage dialog)
 * play.script  space-separated <frame>:<action>:<argument>, done just before that frame runs:
 *              key:K (press, released a frame later), down:K, up:K with K a KEYCODE_ name
 *              without the prefix (BACK, MENU, DPAD_LEFT, ENTER...) or a number;
 *              tap:X,Y (touch, lifted a frame later), touch:X,Y, drag:X,Y, release:X,Y with
 *              X,Y in pixels of the 800x480 frame (as in the screenshots).
 * It prints each activity the game opens, such as the promotion page.
 */

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import app.engine.core.BaseScreen;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
// The game's classes are instrumented so that their clock is the looper's.
@Config(qualifiers = "w800dp-h480dp-land-mdpi", instrumentedPackages = "com.solsatra.android.BFLL.GloftSOAD.S480x800")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HostPlay {
	private BaseScreen screen;
	/**
	 * Actions due before the next frame; act fills this list and play drains it.
	 */
	private final List<Runnable> later = new ArrayList<>();

	@Test
	public void play() throws Exception {
		int frames = Integer.parseInt(System.getProperty("play.frames", "85"));
		// By default only the last frame is shot. Items are compared as strings, so spaces around
		// the commas would not match.
		List<String> shots = Arrays.asList(System.getProperty("play.shots", "" + frames).split(","));
		File out = new File(System.getProperty("play.out", "target/play"));
		// An empty script yields one empty step, which matches no frame prefix.
		String[] script = System.getProperty("play.script", "").trim().split("\\s+");
		Locale.setDefault(Locale.forLanguageTag(System.getProperty("play.locale", "en-US")));
		setFreeStorage(Long.parseLong(System.getProperty("play.storage", "1000000000")));

		Start start = launch();
		// A Start that has not finished is showing the low-storage dialog, as HostStartTest
		// checks, so there is no game to play.
		if (!start.isFinishing()) {
			System.out.println("Start stayed up: "
					+ shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
			return;
		}
		out.mkdirs();
		screen = host(start).get();
		// setup() ran frame 1
		for (int frame = 1; frame <= frames && !screen.isFinishing(); frame++) {
			if (frame > 1) {
				// Copying and then clearing means anything queued while these actions run waits
				// for the following frame.
				List<Runnable> due = new ArrayList<>(later);
				later.clear();
				due.forEach(Runnable::run);
				// Each step whose prefix is this frame number runs. Steps for frame 1 never run,
				// because frame 1 skips this block, and the colon in the prefix keeps "10:" from
				// matching frame 1.
				for (String step : script)
					if (step.startsWith(frame + ":"))
						act(step.substring(step.indexOf(':') + 1));
				frames(1);
			}
			// Taking the next started activity removes it from Robolectric's queue, so each opened
			// page is printed once.
			Intent started = shadowOf(screen).getNextStartedActivity();
			if (started != null)
				System.out.println("frame " + frame + ": the game opened " + started.getComponent().getClassName());
			if (shots.contains("" + frame)) {
				File file = new File(out, "shot-" + frame + ".png");
				try (FileOutputStream stream = new FileOutputStream(file)) {
					// Quality 100 does not matter for PNG, which is lossless.
					screen.getFrame().compress(Bitmap.CompressFormat.PNG, 100, stream);
				}
				System.out.println("wrote " + file);
			}
		}
		System.out.println(screen.isFinishing() ? "The game ended." : "Played " + frames + " frames.");
	}

	/** Creates Start; like Android, an activity that finishes in onCreate is not resumed. */
	static Start launch() {
		ActivityController<Start> controller = Robolectric.buildActivity(Start.class).create();
		if (!controller.get().isFinishing())
			controller.start().postCreate(null).resume().visible();
		return controller.get();
	}

	/** The activity Start started, created and resumed; its first frame is drawn. */
	static ActivityController<BaseScreen> host(Start start) {
		// The intent comes from Start's queue of started activities, so each Start can be hosted
		// once.
		return Robolectric.buildActivity(BaseScreen.class, shadowOf(start).getNextStartedActivity()).setup();
	}

	/** Runs n frames: the main looper's clock, which the game reads too, moves on n frame times. */
	static void frames(int n) {
		for (int i = 0; i < n; i++)
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(BaseScreen.FRAME_TIME));
	}

	static void setFreeStorage(long bytes) {
		String path = RuntimeEnvironment.getApplication().getFilesDir().getPath();
		// Bytes round down to whole blocks, so less than one block counts as none. The count is
		// capped at Integer.MAX_VALUE to fit registerStats' int arguments, and 0 bytes gives 0
		// free and 0 available blocks, which Start treats as low storage.
		int blocks = (int) Math.min(Integer.MAX_VALUE, bytes / ShadowStatFs.BLOCK_SIZE);
		ShadowStatFs.registerStats(path, blocks + 1, blocks, blocks);
	}

	private void act(String step) {
		String action = step.substring(0, step.indexOf(':'));
		String arg = step.substring(step.indexOf(':') + 1);
		if (action.equals("key") || action.equals("down") || action.equals("up")) {
			// An all-digit argument is taken as the key code itself; otherwise the name is looked
			// up with the prefix added, e.g. DPAD_LEFT becomes KEYCODE_DPAD_LEFT.
			int code = arg.matches("\\d+") ? Integer.parseInt(arg) : KeyEvent.keyCodeFromString("KEYCODE_" + arg);
			// key and down send a down now, and up sends only an up; key also queues its up for
			// the next frame.
			if (!action.equals("up"))
				screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code));
			if (action.equals("up"))
				screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code));
			if (action.equals("key"))
				later.add(() -> screen.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code)));
			return;
		}
		// Anything else is a touch action with X,Y; an unknown action name falls through to
		// ACTION_DOWN, just as touch does.
		String[] xy = arg.split(",");
		float x = Float.parseFloat(xy[0]), y = Float.parseFloat(xy[1]);
		int type = action.equals("drag") ? MotionEvent.ACTION_MOVE
				: action.equals("release") ? MotionEvent.ACTION_UP : MotionEvent.ACTION_DOWN;
		touch(screen, type, x, y);
		// tap queues the lift, so it reaches the game a frame after the touch.
		if (action.equals("tap"))
			later.add(() -> touch(screen, MotionEvent.ACTION_UP, x, y));
	}

	/** One pointer event at a point of the 800x480 frame, through the activity's window. */
	static void touch(BaseScreen screen, int type, float x, float y) {
		View view = screen.getWindow().getDecorView();
		// Maps frame pixels as an aspect-kept, centred fit of 800x480 into the decor view. For
		// example, a 1600x1000 view gives fit = min(2, 2.083) = 2, left 0 and top (1000 - 960) / 2
		// = 20, so (400, 150) lands at (800, 320).
		float fit = Math.min(view.getWidth() / 800f, view.getHeight() / 480f);
		float left = (view.getWidth() - 800 * fit) / 2, top = (view.getHeight() - 480 * fit) / 2;
		long now = SystemClock.uptimeMillis();
		MotionEvent event = MotionEvent.obtain(now, now, type, left + x * fit, top + y * fit, 0);
		screen.dispatchTouchEvent(event);
		// The event is recycled after dispatch, since it is not used again.
		event.recycle();
	}
}
