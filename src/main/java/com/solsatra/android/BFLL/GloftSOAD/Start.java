/*
 * Launcher activity that assigns static engine and wrapper settings, then checks free storage.
 * With no free space it shows a localized dialog whose button or back key ends the process, sets
 * lowStorage and returns right after super.onCreate. Otherwise it measures the screen, turns on
 * config-change handling when the screen size, model or SDK level appears in a list, enables
 * logging, builds and launches DisplayLayout for this package, and finishes itself.
 */
package com.solsatra.android.BFLL.GloftSOAD;

import app.engine.core.BaseScreen;
import app.engine.ui.DeviceQuirks;
import app.engine.ui.DisplayConfig;

import com.solsatra.android.wrapper.DisplayLayout;
import com.solsatra.android.wrapper.WrapperConfig;
import com.solsatra.android.wrapper.WrapperUtils;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.Toast;

import java.util.Locale;

public class Start extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {

		Toast toastInfo = Toast.makeText(this, "Игру купил Acme", Toast.LENGTH_LONG);
		toastInfo.show();

		// Every static setting is assigned before super.onCreate is called.
		BaseScreen.SKIP_LOGO_SCREEN = false;
		BaseScreen.OPTIONS_LOGO_TIME = 250;
		BaseScreen.OPTIONS_LOGO_WAIT_TIME = 175;
		BaseScreen.FREEZE_EXCEPTIONS_LIMIT = 10;

		WrapperConfig.orientation = "portrait";

		DisplayConfig.setScale(1F, 1F);
		WrapperConfig.singleAxisAutoAlign = "".compareTo("Single_axis_auto_align")==0;
		WrapperConfig.multipleAxisAutoAlign = "".compareTo("Multiple_axis_auto_align")==0;
		DisplayConfig.setWaitForSoundsOnExit(false);
		DisplayConfig.setInhibitDefaultDisplaySetup(false);
		// Android key codes for BACK (4) and MENU (82)
		DisplayConfig.setBackKeyCode(KeyEvent.KEYCODE_BACK);

		DisplayConfig.setMenuKeyCode(KeyEvent.KEYCODE_MENU);

		DeviceQuirks.setConfigChanges(false, false);

		BaseScreen.useMediaPlayerPerSound = false;
		BaseScreen.useSoundStateDelay = true;
		BaseScreen.useMultiInstanceSound = true;
		BaseScreen.enableMidiSupport = false;
		BaseScreen.enableStereoPanning = false;

		BaseScreen.enableSoundChangeListeners = true;

		BaseScreen.soundLegacyMode = false;

		BaseScreen.soundEnabledByDefault = true;

		BaseScreen.soundLowLatency = false;

		BaseScreen.overrideMovieOrientation = false;
		WrapperConfig.moviesPath = "";
		WrapperConfig.movieAspectRatioCorrection = false;
		WrapperConfig.movieLegacyMode = false;
		BaseScreen.allowFullSizeMovies = false;
		BaseScreen.waitAfterMovieRequest = false;

		BaseScreen.showTouchPad = true;

		WrapperConfig.PACKAGE_NAME = "BFLL";
		WrapperConfig.showLanguageSelection = false;
		WrapperConfig.enablePrivacyPolicy = false;
		WrapperConfig.ggcGameCode = "%GGC_GAME_CODE%";
		WrapperConfig.appCode = "BFLL";
		WrapperConfig.lvmGameCode = "BFL4";
		WrapperConfig.callCaRunOnStart = false;
		BaseScreen.amazonAdsLandscape = false;
		BaseScreen.amazonAdsOnTop = false;

		BaseScreen.enableIgp = true;

		BaseScreen.gameIgpCode = BaseScreen.readMetaData(this, "GAME-IGP-CODE");
		BaseScreen.VERSION = "10100";
		BaseScreen.versionName = "1.0.1";

		WrapperConfig.exceptionLimit = 0;
		WrapperConfig.showSplash = true;

		long freeSpace = 0;
		// Free space for the app's internal files directory; a value below 1 takes the low-storage
		// path.
		freeSpace = WrapperUtils.getFreeSpace( getFilesDir().getPath(), this );
		int canPlay = 1;

	
		// The order must match the rows of LOW_MEMORY_MESSAGES, because the index found here
		// selects the row.
		final String[] languageCodes = new String[] {"EN", "FR", "DE", "IT", "ES", "JA", "KO", "ZH", "BR", "PT", "RU", "PL", "TR", "AR", "TH", "ID", "VI", "ZT"}; 
		// message for warning in case of low memory space; rows are for languages
		// column 0 is for message and column 1 is for OK button
		final int[][] LOW_MEMORY_MESSAGES = { 
			{ R.string.LOW_MEMORY_EN, R.string.LOW_MEMORY_OK_EN },
			{ R.string.LOW_MEMORY_FR, R.string.LOW_MEMORY_OK_FR },
			{ R.string.LOW_MEMORY_DE, R.string.LOW_MEMORY_OK_DE },
			{ R.string.LOW_MEMORY_IT, R.string.LOW_MEMORY_OK_IT },
			{ R.string.LOW_MEMORY_SP, R.string.LOW_MEMORY_OK_SP },
			{ R.string.LOW_MEMORY_JP, R.string.LOW_MEMORY_OK_JP },
			{ R.string.LOW_MEMORY_KR, R.string.LOW_MEMORY_OK_KR },
			{ R.string.LOW_MEMORY_CN, R.string.LOW_MEMORY_OK_CN },
			{ R.string.LOW_MEMORY_BR, R.string.LOW_MEMORY_OK_BR },
			{ R.string.LOW_MEMORY_PT, R.string.LOW_MEMORY_OK_PT },
			{ R.string.LOW_MEMORY_RU, R.string.LOW_MEMORY_OK_RU },
			{ R.string.LOW_MEMORY_PL, R.string.LOW_MEMORY_OK_PL },
			{ R.string.LOW_MEMORY_TR, R.string.LOW_MEMORY_OK_TR },
			{ R.string.LOW_MEMORY_AR, R.string.LOW_MEMORY_OK_AR },
			{ R.string.LOW_MEMORY_TH, R.string.LOW_MEMORY_OK_TH },
			{ R.string.LOW_MEMORY_ID, R.string.LOW_MEMORY_OK_ID },
			{ R.string.LOW_MEMORY_VI, R.string.LOW_MEMORY_OK_VI },
			{ R.string.LOW_MEMORY_ZT, R.string.LOW_MEMORY_OK_ZT }
		};
		if (freeSpace < 1 )
		{
			canPlay = 0;
			Locale currentLocale = Locale.getDefault();
			String sdefLanguageCode="EN";
			try {
				// The locale's language code is upper-cased to match the table; for example de
				// becomes DE, which is index 2.
				sdefLanguageCode = java.net.URLEncoder.encode(currentLocale.getLanguage(), "UTF-8");
				sdefLanguageCode = sdefLanguageCode.toUpperCase();
			} catch (Exception e) {

			}
			int defLanguageIndex = -1;
			// find language index
			for (int j = 0; j < languageCodes.length; j++) {
				if (sdefLanguageCode.equals(languageCodes[j])) {
					defLanguageIndex = j;
					break;
				}
			}

			// Unmatched languages, including a failed lookup that leaves EN unchanged, use the
			// English row at index 0.
			if (defLanguageIndex == -1){
				defLanguageIndex = 0;
			}

			try {
				AlertDialog lowMemoryAlert = new AlertDialog.Builder( this  )
					.setPositiveButton(getString(LOW_MEMORY_MESSAGES[defLanguageIndex][1]), new ExitOnClickListener(this))
					.setMessage(getString(LOW_MEMORY_MESSAGES[defLanguageIndex][0]))
					.create();
				// With cancel disabled and the key listener installed, the only ways out of this
				// dialog end the process.
				lowMemoryAlert.setCancelable(false);
				lowMemoryAlert.setCanceledOnTouchOutside(false);
			
				lowMemoryAlert.setOnKeyListener(new ExitOnKeyListener(this));
				lowMemoryAlert.show();
			} catch (Exception ex) {

			}
		}
	
		// super.onCreate still runs here because an Activity must call it; the early return skips
		// the display setup, so this activity stays open behind the dialog.
		if (canPlay == 0)
		{
			BaseScreen.lowStorage = true;
			super.onCreate(savedInstanceState);
			return;
		}
		else
		{
			super.onCreate(savedInstanceState);
		}
	
		Display display = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();		
		int width = display.getWidth();
		int height = display.getHeight();
		// On API 19 and up, the real display size replaces the earlier width and height, using
		// reflection to call getRealSize; if that call fails, the Point stays at 0 by 0 and those
		// values are used.
		if (Build.VERSION.SDK_INT >= 19) // KitKat
		{
			WrapperConfig.useRealScreenSize = true;
			Point realSize = new Point();
			try 
			{
				Class.forName("android.view.Display").getDeclaredMethod("getRealSize", Point.class).invoke(display, realSize);
			} 
			catch (Exception e){}
			width = realSize.x;
			height = realSize.y;
		}
    
		// Each check below turns on config-change handling when the screen size in either
		// orientation, the device model or the SDK level appears in this list.
		String[] configChanges = "".split(",");
		
		if( containsString( width + "x" + height , configChanges ) )
		    DeviceQuirks.setConfigChanges( true, false );

		if( containsString( height + "x" + width, configChanges ) )
		    DeviceQuirks.setConfigChanges( true, false );
		
		if( containsString( Build.MODEL, configChanges ) )
		    DeviceQuirks.setConfigChanges( true, false );
		
		if( containsString( ""+Build.VERSION.SDK_INT , configChanges ) )
		    DeviceQuirks.setConfigChanges( true, false );

		
		BaseScreen.loggingEnabled = true;

		DisplayLayout.enabled = true;
		// The layout helper receives this activity, the float 0.01, seventeen values from 0 to 400
		// in steps of 25, two further lists and this package name before it is launched.
		new DisplayLayout(this, 0.01f,
			"0,25,50,75,100,125,150,175,200,225,250,275,300,325,350,375,400".split(","),
			"".split(","),
			"".split(","), "com.solsatra.android.BFLL.GloftSOAD");
		DisplayLayout.launch(getPackageManager(), ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay());
		// The launcher finishes itself once DisplayLayout has been launched, then clears
		// launcherActive.
		finish();
		WrapperConfig.launcherActive = false;
	}
	
	/**
	 * Exact, case-sensitive match against each entry; the loop stops at the first hit and returns
	 * false for an empty array.
	 */
	private static boolean containsString( String text, String[] strings )
	{
	    boolean result = false;
		
		for( int i = 0; i < strings.length; i++ )
	    {
	        if( text.compareTo( strings[i] ) == 0 ) 
	        {
	            result = true;
				break;
	        }
	    }
	    return result;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
	}	
	
	@Override
	protected void onResume() {
		super.onResume();

		try {
			// Each resume blocks the UI thread for one second, and an interruption is ignored.
			Thread.sleep(1000);
		} catch (Exception e) {
		}
	}
	
	
	@Override
	protected void onDestroy() {

		super.onDestroy();
	}

}
