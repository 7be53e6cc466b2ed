/*
 * Checks that the game's settings and stage progress survive a save and a later load under
 * Robolectric. The settings case loads with no record present, saves new values, overwrites the
 * fields and loads again; each load also pushes the saved volume into SoundManager.volume. The
 * progress case looks at the single file saveProgress writes, reloads it, then replaces it with a
 * three-byte record. The short record makes loadProgress fall back to defaults and write a
 * full-size record again.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlatformRecordTest {
	@Before
	public void setUp() {
		ResourceLoader.init(RuntimeEnvironment.getApplication());
	}

	/**
	 * ByteArrayInputStream.available() is exactly the count of unread bytes, so this one read
	 * returns the whole record.
	 */
	private static byte[] bytes(ByteArrayInputStream in) {
		byte[] all = new byte[in.available()];
		in.read(all, 0, all.length);
		return all;
	}

	@Test
	public void settingsRoundTripAndReachTheSoundAtStart() {
		// No record yet: the defaults stay.
		SaveData.language = 0;
		SaveData.volume = 10;
		SaveData.soundMode = 1;
		SaveData.load();
		assertEquals(0, SaveData.language);
		assertEquals(10, SaveData.volume);
		// The load also sets SoundManager.volume from SaveData.volume, here 10 to 10.
		assertEquals(10, SoundManager.volume);

		SaveData.language = 3;
		SaveData.volume = 4;
		SaveData.soundMode = 1;
		SaveData.save();

		SaveData.language = 0;
		SaveData.volume = 10;
		// Mode and volumes are set to other values so the asserts below can only pass if load
		// restored them from the record.
		SaveData.soundMode = 0;
		// Reset to 10 so that the 4 checked below shows load copied SaveData.volume into the sound
		// manager.
		SoundManager.volume = 10;
		SaveData.load();
		assertEquals(3, SaveData.language);
		assertEquals(4, SaveData.volume);
		assertEquals(1, SaveData.soundMode);
		assertEquals(4, SoundManager.volume);
	}

	@Test
	public void theStageRecordSurvivesAndAShortOneFallsBackToTheDefaults() throws Exception {
		StageProgress.setCurrentStage(3);
		StageProgress.setStageTime(123456);
		StageProgress.saveProgress();
		String[] files = RuntimeEnvironment.getApplication().getFilesDir().list();
		// Progress is written as one 60-byte file in the app's files directory.
		assertEquals(1, files.length);
		assertEquals(60, bytes(RecordStore.openRecord(files[0])).length);

		StageProgress.setStageTime(1);
		// Changed before the load, so the 3 and 123456 read back must come from the file.
		StageProgress.setCurrentStage(0);
		StageProgress.loadProgress();
		assertEquals(3, StageProgress.getCurrentStage());
		assertEquals(123456, StageProgress.getStageTime(3));

		ByteArrayOutputStream shortRecord = new ByteArrayOutputStream();
		// At three bytes the record is shorter than the 60 expected, so loadProgress uses the
		// defaults (stage 0, time 599999) and rewrites a full 60-byte record.
		shortRecord.write(new byte[] {2, 0, 0});
		RecordStore.writeRecord(files[0], shortRecord);
		StageProgress.loadProgress();
		assertEquals(0, StageProgress.getCurrentStage());
		assertEquals(599999, StageProgress.getStageTime(3));
		assertEquals(60, bytes(RecordStore.openRecord(files[0])).length);
	}
}
