/*
 * Saves progress at the last stage and loads it back, checking that score and lives round-trip
 * through the record and that moving past the last stage leaves that stage as the highest
 * unlocked.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import static org.junit.Assert.assertEquals;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class IngameProgressTest {

	@Before
	public void setUp() {
		ResourceLoader.init(RuntimeEnvironment.getApplication());
	}

	@Test
	public void theRecordKeepsScoreAndLivesAndTheLastStageStaysTheLastUnlocked() {
		StageProgress.resetProgress();
		StageProgress.setCurrentStage(StageProgress.stageCount - 1);
		Player.setScore(4321);
		Player.lives = 5;
		// There is no stage after stageCount - 1, so the unlocked stage must not run past it.
		StageProgress.nextStage();
		StageProgress.saveProgress();
		assertEquals(StageProgress.stageCount - 1, StageProgress.getMaxUnlockedStage());

		// Zeroed before the load, so the asserted values can only come from the record.
		Player.setScore(0);
		Player.lives = 0;
		StageProgress.loadProgress();
		assertEquals(4321, Player.getScore());
		assertEquals(5, Player.lives);
		assertEquals(StageProgress.stageCount - 1, StageProgress.getMaxUnlockedStage());
	}
}
