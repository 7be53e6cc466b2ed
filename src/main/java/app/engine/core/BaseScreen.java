/*
 * Hosts the game in one activity. onCreate builds the frame bitmap, the Graphics that draws into
 * it and the view that shows it, then starts GloftSOAD and its scene. onResume starts a frame loop
 * posted to the main looper, and onPause or onDestroy stop it. Input handlers, frames and drawing
 * all run on the main thread, so they never overlap. The static current lets quitGame reach the
 * live instance from game code.
 */
package app.engine.core;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import app.engine.ui.DisplayConfig;

import com.solsatra.android.BFLL.GloftSOAD.S480x800.AppListener;
import com.solsatra.android.BFLL.GloftSOAD.S480x800.GloftSOAD;
import com.solsatra.android.BFLL.GloftSOAD.S480x800.Graphics;
import com.solsatra.android.BFLL.GloftSOAD.S480x800.Input;
import com.solsatra.android.BFLL.GloftSOAD.S480x800.ResourceLoader;
import com.solsatra.android.BFLL.GloftSOAD.S480x800.Screen;
import com.solsatra.android.BFLL.GloftSOAD.S480x800.Sprite;
import com.solsatra.android.wrapper.WrapperUtils;

import java.util.Locale;

/**
 * The game's host activity, started by Start through DisplayLayout. It runs GloftSOAD's scene on
 * the main looper: each frame the scene updates and then draws an 800x480 frame, which a view
 * shows scaled to fit. Keys and touches go to Input. The statics are the options Start sets.
 */
public class BaseScreen extends Activity implements Runnable {
	public static boolean SKIP_LOGO_SCREEN;
	public static int OPTIONS_LOGO_TIME;
	public static int OPTIONS_LOGO_WAIT_TIME;
	public static int FREEZE_EXCEPTIONS_LIMIT;
	public static boolean useMediaPlayerPerSound;
	public static boolean useSoundStateDelay;
	public static boolean useMultiInstanceSound;
	public static boolean enableMidiSupport;
	public static boolean enableStereoPanning;
	public static boolean enableSoundChangeListeners;
	public static boolean soundLegacyMode;
	public static boolean soundEnabledByDefault;
	public static boolean soundLowLatency;
	public static boolean overrideMovieOrientation;
	public static boolean allowFullSizeMovies;
	public static boolean waitAfterMovieRequest;
	public static boolean showTouchPad;
	public static boolean amazonAdsLandscape;
	public static boolean amazonAdsOnTop;
	public static boolean enableIgp;
	public static String gameIgpCode;
	public static String VERSION = "10100";
	public static String versionName = "1.0.1";
	public static boolean lowStorage;
	public static boolean loggingEnabled;

	/** Frame period in ms: Player.tickTimer counts 59 ms of play per frame. */
	public static final int FRAME_TIME = 59;
	/**
	 * The bitmap is always this logical size; FrameView alone scales it to the screen.
	 */
	public static final int FRAME_WIDTH = 800;
	public static final int FRAME_HEIGHT = 480;

	/**
	 * Set in onCreate. onDestroy clears it only while it still names that instance, so a newer
	 * host that already replaced it keeps its reference.
	 */
	private static BaseScreen current;

	private GloftSOAD app;
	private AppListener scene;
	private Bitmap frame;
	private Graphics graphics;
	private FrameView view;
	private Handler handler;
	/**
	 * run tests this both before and after the frame's work, so a frame that stops the loop posts
	 * no successor.
	 */
	private boolean running;
	/**
	 * Set by the first onResume. That first resume is the start and must not call scene.onResume.
	 */
	private boolean started;

	/** Value of a meta-data entry of the application in the manifest, or null. */
	public static String readMetaData(Context context, String key) {
		// Missing meta-data, a missing key or an unknown package all end in null.
		try {
			Bundle data = context.getPackageManager().getApplicationInfo(context.getPackageName(),
					PackageManager.GET_META_DATA).metaData;
			// A numeric value is stored as a number, so it is turned into text here.
			if (data != null && data.get(key) != null)
				return String.valueOf(data.get(key));
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	/** Leaves the game: the app's onExit, then the host activity finishes. */
	public static void quitGame() {
		// The loop stops before onExit, so no frame runs after it. finish then leads to onDestroy,
		// whose second stopLoop changes nothing. With no live host, this does nothing.
		BaseScreen screen = current;
		if (screen != null) {
			screen.stopLoop();
			screen.app.onExit();
			screen.finish();
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		current = this;
		WrapperUtils.setActivity(this);
		// When inhibited, the title bar, full-screen flag and orientation are left as they are.
		if (!DisplayConfig.inhibitDefaultDisplaySetup) {
			// requestWindowFeature has to run before setContentView, which is called further down.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
					WindowManager.LayoutParams.FLAG_FULLSCREEN);
			setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		}
		// Drawer.loadResources picks the language from these MIDP properties, e.g. "fr-FR" and "FR".
		Locale locale = Locale.getDefault();
		String country = locale.getCountry();
		// Without a country the property is only the language, for example "en", and the country
		// property is empty.
		System.setProperty("microedition.locale",
				country.length() > 0 ? locale.getLanguage() + "-" + country : locale.getLanguage());
		System.setProperty("microedition.locale.country", country);
		// Animation and BmfFont read their data through ResourceLoader, so it is set up before the
		// game starts.
		ResourceLoader.init(this);

		frame = Bitmap.createBitmap(FRAME_WIDTH, FRAME_HEIGHT, Bitmap.Config.ARGB_8888);
		graphics = new Graphics(new Canvas(frame));
		view = new FrameView(this);
		setContentView(view);
		handler = new Handler(Looper.getMainLooper());

		// The app starts, then its scene is created and started, all before the first onResume
		// posts a frame.
		app = new GloftSOAD();
		app.onStart();
		scene = app.createScene();
		scene.onStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Back from the promotion page, the game is the running activity again.
		WrapperUtils.setActivity(this);
		// The first resume is the start; later ones come back from a pause.
		if (started)
			scene.onResume();
		started = true;
		running = true;
		// Removing first keeps at most one frame pending, so two resumes without a pause between
		// them do not double the frame rate.
		handler.removeCallbacks(this);
		handler.post(this);
	}

	@Override
	protected void onPause() {
		// The loop stops before the scene hears of the pause, so no frame runs on a paused scene.
		stopLoop();
		scene.onPause();
		super.onPause();
	}

	@Override
	protected void onDestroy() {
		stopLoop();
		if (current == this)
			current = null;
		super.onDestroy();
	}

	private void stopLoop() {
		running = false;
		handler.removeCallbacks(this);
	}

	/** One frame; the next is posted one frame time after this one began. */
	@Override
	public void run() {
		if (!running)
			return;
		// next is taken before the work. A frame that takes 20 ms therefore waits only 39 ms more.
		// One that runs past 59 ms has a due time already passed, so the next frame runs as soon
		// as the looper is free.
		long next = SystemClock.uptimeMillis() + FRAME_TIME;
		Sprite.nextTick();
		// render resets Input.lastKey, so the update that reads it comes first.
		scene.onUpdate();
		scene.render(graphics);
		Input.endFrame();
		// This only schedules onDraw, which later copies the finished bitmap to the screen.
		view.invalidate();
		// The update may have called quitGame, so running is tested again.
		if (running)
			handler.postAtTime(this, next);
	}

	/** The frame as last drawn (the runner saves it as a screenshot). */
	public Bitmap getFrame() {
		return frame;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Volume keys get the activity's default handling, so the system volume still changes. All
		// other keys are consumed.
		if (isVolumeKey(keyCode))
			return super.onKeyDown(keyCode, event);
		// Held keys repeat their down event; only the first one is a press.
		if (event.getRepeatCount() == 0)
			Input.onKeyDown(gameKey(keyCode));
		return true;
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (isVolumeKey(keyCode))
			return super.onKeyUp(keyCode, event);
		// Key ups are not filtered for repeats; every one is passed on.
		Input.onKeyUp(gameKey(keyCode));
		return true;
	}

	private static boolean isVolumeKey(int keyCode) {
		return keyCode == KeyEvent.KEYCODE_VOLUME_UP || keyCode == KeyEvent.KEYCODE_VOLUME_DOWN
				|| keyCode == KeyEvent.KEYCODE_VOLUME_MUTE;
	}

	/** The keys Start names as back and menu reach the game as Android's BACK and MENU. */
	private static int gameKey(int keyCode) {
		// A custom back code becomes BACK. The real BACK key also passes through unchanged, so
		// both act as back.
		if (keyCode == DisplayConfig.backKeyCode)
			return KeyEvent.KEYCODE_BACK;
		if (keyCode == DisplayConfig.menuKeyCode)
			return KeyEvent.KEYCODE_MENU;
		return keyCode;
	}

	/** Shows the frame scaled to fit and hands its touches to Input in logical coordinates. */
	private final class FrameView extends View {
		private final Rect area = new Rect();
		private final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);

		FrameView(Context context) {
			super(context);
			setBackgroundColor(0xFF000000);
		}

		@Override
		protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
			int width = right - left;
			int height = bottom - top;
			// For example, a 1280x720 view gives fit = min(1.6, 1.5) = 1.5, so w = 1200 and h =
			// 720 with scale 1. The area is then (40, 0, 1240, 720).
			float fit = Math.min(width / (float) FRAME_WIDTH, height / (float) FRAME_HEIGHT);
			// scaleX and scaleY stretch the fitted size, and the area stays centred either way.
			int w = Math.round(FRAME_WIDTH * fit * DisplayConfig.scaleX);
			int h = Math.round(FRAME_HEIGHT * fit * DisplayConfig.scaleY);
			area.set((width - w) / 2, (height - h) / 2, (width + w) / 2, (height + h) / 2);
		}

		@Override
		protected void onDraw(Canvas canvas) {
			// A null source rectangle draws the whole bitmap into area, filtered by the paint.
			canvas.drawBitmap(frame, null, area, paint);
		}

		@Override
		public boolean onTouchEvent(MotionEvent event) {
			// Input.onPointer gets 0 for a press, 1 for a move and 2 for a release.
			switch (event.getActionMasked()) {
			case MotionEvent.ACTION_DOWN:
			case MotionEvent.ACTION_POINTER_DOWN:
				// getActionIndex picks the pointer that changed. A move, by contrast, reports
				// every pointer.
				pointer(0, event, event.getActionIndex());
				break;
			case MotionEvent.ACTION_MOVE:
				for (int i = 0; i < event.getPointerCount(); i++)
					pointer(1, event, i);
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_POINTER_UP:
				pointer(2, event, event.getActionIndex());
				break;
			case MotionEvent.ACTION_CANCEL:
				Input.releaseAll();
				break;
			}
			return true;
		}

		private void pointer(int action, MotionEvent event, int index) {
			// This maps view pixels into Screen.width by Screen.height. With the area from 40 to
			// 1240, a touch at x 640 lands at half of Screen.width. Touches in the black border
			// give values outside the screen and are passed on as they are.
			int x = (int) ((event.getX(index) - area.left) * Screen.width / area.width());
			int y = (int) ((event.getY(index) - area.top) * Screen.height / area.height());
			Input.onPointer(action, event.getPointerId(index), x, y);
		}
	}
}
