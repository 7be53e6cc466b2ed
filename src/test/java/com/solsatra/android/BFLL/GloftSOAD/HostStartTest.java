/*
 * Checks Start's storage gate under Robolectric, with storage stubbed through
 * HostPlay.setFreeStorage. Enough space makes Start launch BaseScreen and finish. No space leaves
 * Start up with an alert in the device language, using the English strings for a language without
 * its own.
 */
package com.solsatra.android.BFLL.GloftSOAD;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;

import app.engine.core.BaseScreen;

import java.util.Locale;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class HostStartTest {
	private final Locale locale = Locale.getDefault();

	@After
	public void restoreLocale() {
		Locale.setDefault(locale);
	}

	@Test
	public void withFreeStorageStartsTheGameHostAndFinishes() {
		// 50000000 bytes is enough for Start to hand off.
		HostPlay.setFreeStorage(50000000);
		Start start = HostPlay.launch();

		Intent next = shadowOf(start).getNextStartedActivity();
		assertEquals(BaseScreen.class.getName(), next.getComponent().getClassName());
		assertTrue(start.isFinishing());
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void withNoStorageShowsTheDialogInTheDeviceLanguageAndStaysUp() {
		HostPlay.setFreeStorage(0);
		Locale.setDefault(Locale.FRANCE);
		Start start = HostPlay.launch();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		// Both the message and the OK button come from the _FR resources when the default locale
		// is France.
		assertEquals(start.getString(R.string.LOW_MEMORY_FR), shadowOf(dialog).getMessage().toString());
		assertEquals(start.getString(R.string.LOW_MEMORY_OK_FR),
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertFalse(start.isFinishing());
		assertNull(shadowOf(start).getNextStartedActivity());
		// The low-storage case is also recorded in BaseScreen.lowStorage.
		assertTrue(BaseScreen.lowStorage);
	}

	@Test
	public void aLanguageWithNoRowGetsTheEnglishDialog() {
		HostPlay.setFreeStorage(0);
		// Swedish has no strings of its own for the dialog, so the English ones are expected.
		Locale.setDefault(new Locale("sv", "SE"));
		Start start = HostPlay.launch();

		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(start.getString(R.string.LOW_MEMORY_EN), shadowOf(dialog).getMessage().toString());
		assertEquals(start.getString(R.string.LOW_MEMORY_OK_EN),
				dialog.getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
		assertFalse(start.isFinishing());
	}
}
