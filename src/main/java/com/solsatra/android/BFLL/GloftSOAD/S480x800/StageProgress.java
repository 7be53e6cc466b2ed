/*
 * Keeps the progress of a run: which of the eight stages is current, a staged loader that brings a
 * stage up over many calls, short countdowns for stage end, retry and game over, and a saved
 * record of scores, best times and unlocks. advanceStep is called repeatedly, runs one step per
 * call and returns true only when its last step finishes. The retry flag set by startRetry changes
 * steps 0, 2 and 5 and is cleared in step 9. loadProgress and saveProgress read and write one
 * record in the same field order. drawScores draws the high-score table and moves its slide-in
 * animation on by one tick per call.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public final class StageProgress implements Screen {

	/**
	 * startStageEnd sets this to 0, so the stage end counts as done at once, while retry and game
	 * over wait 10 ticks.
	 */
	private static int stageEndTicks;

	private static boolean stageEndStarted;

	private static int retryTicks;

	public static boolean retryStarted;

	private static int gameOverTicks;

	private static boolean gameOverStarted;

	private static boolean loadRequested;

	public static boolean loadFlag;

	/** Set while a stage runs; the results screen clears it when it sets up its tally. */
	public static boolean endPending;

	public static int idleCounter;

	/**
	 * Checkpoint position in units of 64 map pixels, as setPlayerPosition receives it in step 5.
	 */
	private static int checkpointX;

	private static int checkpointY;

	private static final String stageName_shortTerm[] = {
			"1_1", "1_2", "2_1", "2_2", "5_1", "5_2"
	};

	private static boolean hasCheckpoint;

	private static final String stageName_longTerm[] = new String[] {
			"1_1", "1_2", "2_1", "2_2", "5_1", "5_2", "3_1", "3_2"
	};

	/**
	 * The player timer taken with the checkpoint; it is put back only when a retry reuses that
	 * checkpoint.
	 */
	public static int checkpointTimer;

	private static int currentStage = 0;

	/**
	 * The stage last entered by load step 5; it is -1 until then, so the first load never counts
	 * as a reload.
	 */
	private static int lastStage = -1;
	
	private static final String stageNames[] = stageName_longTerm;
	
	// x, y
	private static final int CHECKPOINTS[][] = {
			{ 96, 448 }, 
			{ 96, 672 },
			{ 96, 146 },
			{ 96, 1600 },
			{ 96, 832 },
			{ 96, 928 },
			{ 96, 160 },
			{ 96, 640 }
	};
	
	/**
	 * stageGroup, stageLevel, stageNumberIndex and CHECKPOINTS are indexed by currentStage and
	 * must keep the same order and length as stageNames (8 entries). Stages come in pairs of
	 * halves.
	 */
	private static final int stageGroup[] = {
			0, 0, 1, 1, 3, 3, 2, 2,
	};
	
	private static final int stageLevel[] = {
			11, 11, 12, 12, 14, 14, 13, 13
	};
	
	/**
	 * Zero-based stage number; getStageNumber adds 1.
	 */
	static final int stageNumberIndex[] = {
			0, 0, 1, 1, 4, 4, 2, 2
	};
	
	// 86 -> 89
	private static final int helpStringIDs[] = {
		86, 87, 88, 89
	};

	/**
	 * Eight entries, sizing stageTimes and bounding maxUnlockedStage.
	 */
	public static final int stageCount = stageNames.length;

	/**
	 * The next load step for advanceStep; it returns to 0 after step 13.
	 */
	private static int stepState;

	// high scores
	private static final int MAX_SCORES = 5;

	/**
	 * Kept in descending order by insertScore.
	 */
	private static int[] bestScores = new int[MAX_SCORES];

	// unlocked stage of player
	public static int maxUnlockedStage;

	private static int[] stageTimes = new int[stageCount];

	/**
	 * Row of the latest record, or -1 for none; drawScores makes that row blink.
	 */
	private static int newRecordIndex = -1;

	/**
	 * Horizontal offset of each row for the slide-in; resetScoreAnim sets every entry to
	 * Screen.width.
	 */
	private static int[] scoreOffsets = new int[MAX_SCORES];

	private static int movingRows;

	private static int animTicks;

	private static String[] rankLabels;

	private static int listY;

	/**
	 * While true, saveProgress writes savedStage instead of following currentStage.
	 */
	private static boolean hasSavedStage;

	private static int savedStage;
	
	public StageProgress() {}

	static {
		// Score rows start 40 px below Screen.listTop; drawScores adds lineHeight per row plus 20.
		listY = Screen.listTop + 40;
		rankLabels = new String[MAX_SCORES];
		hasSavedStage = false;
	}

	public static void saveMapPosition(int mapX, int mapY) {
		// The shift divides by 64, e.g. mapX 6400 is stored as 100.
		checkpointX = mapX >> 6;
		checkpointY = mapY >> 6;
		hasCheckpoint = true;
		checkpointTimer = Player.timer;
	}
	
	public static void drawStageList(Graphics g) {
		g.setColor(0xffffff);
		MathUtil.fillRectScaled(g, 0, 0, Screen.width, Screen.height);
		// Each name is drawn as "stage" plus its name, 20 px apart, with the current stage in red.
		for (int i = 0; i < stageNames.length; i++) {
			g.setColor(0x00);
			if (i == currentStage) {
				g.setColor(0xff0000);
			}
			MathUtil.drawTextAligned(g, new StringBuffer("stage")
					.append(stageNames[i]).toString(),
					Screen.width >> 1, i * 20 + 20,
					17);
		}
	}

	public static void setStageTime(int stageTime) {
		stageTimes[currentStage] = stageTime;
	}

	public static int getStageTime(int stage) {
		return stageTimes[stage];
	}
	
	/**
	 * Places score by shifting lower entries down. For example, inserting 1000 into 12345, 2345,
	 * 345, 45, 5 stops at index 2 and gives 12345, 2345, 1000, 345, 45, with 5 dropped and
	 * newRecordIndex 2.
	 */
	public static void insertScore(int score) {

		int shifted = 0;
		boolean inserted = false;
		for (int i = 0; i < MAX_SCORES; i++) {
			if (!inserted) {
				// The test is strict, so a tied score goes below the existing one; a score beating
				// none leaves newRecordIndex as it was.
				if (score > bestScores[i]) {
					inserted = true;
					shifted = bestScores[i];
					bestScores[i] = score;
					newRecordIndex = i;
				}
			} else {
				int next = bestScores[i];
				bestScores[i] = shifted;
				shifted = next;
			}
		}

	}

	public static int getStageHelpId(int i) {
		// Stages share help texts in pairs: stages 0 and 1 give 86, and stages 6 and 7 give 89.
		return helpStringIDs[i / 2];
	}

	public static void setCurrentStage(int stage) {
		currentStage = stage;
	}
	
	public static int getStageGroup() {
		return stageGroup[currentStage];
	}
	
	public static int getStageLevel() {
		return stageLevel[currentStage];
	}
	
	public static int getStageNumber() {
		// For example, stage 4 ("5_1") gives 5.
		return stageNumberIndex[currentStage] + 1;
	}
	
	/**
	 * Each call runs the step in stepState and moves to the next step only if that step reports
	 * ready; a false result repeats the same step on the next call. It returns false until step
	 * 13, which returns true and starts the cycle again at 0.
	 */
	public static boolean advanceStep() {

		boolean ready = true;
		switch (stepState) {
		case 0:
			SoundManager.getInstance().flush();

			// On a retry the tile map is not reset.
			if (!retryStarted)
				TileMap.reset();

			SoundManager.stop();
			Input.reset();

			break;
		case 1:
			// This tells checkReady whether the load is a reload of the stage entered last.
			ready = (lastStage == currentStage);
			ready = GameObject.checkReady(ready);
			break;
		case 2:
			// A checkpoint restart takes back the score won since the stage began; the life it
			// cost stays lost.
			if (retryStarted) {
				// restoreScore may change lives, so the count is kept and written back to keep the
				// lost life.
				int lives = Player.lives;
				Player.restoreScore();
				Player.lives = lives;
			}
			Player.resetStageStats();
			// Any loader here returning false makes the whole step run again on the next call.
			ready = TileMap.loadStage(stageNames[currentStage]);
			break;
		case 3:
			ready = SoundManager.load(stageNames[currentStage]);
			break;
		case 4:
			Network.init(currentStage);
			break;
		case 5:
			// The last argument is true when the same stage is being entered again.
			GameObject.enter(TileMap.getCameraX(), TileMap.getCameraY(),
					lastStage == currentStage);

			lastStage = currentStage;
			// The saved checkpoint depends on retryStarted, which step 9 clears, so this step must stay
			// before step 9.
			if (retryStarted && hasCheckpoint) {
				GameObject.setPlayerPosition(checkpointX, checkpointY);
				Player.timer = checkpointTimer;
			} else {
				GameObject.setPlayerPosition(
						CHECKPOINTS[currentStage][0],
						CHECKPOINTS[currentStage][1]);
			}
			// A saved checkpoint is used for at most one load.
			hasCheckpoint = false;
			break;
		case 6:
			// Steps 6 to 9 load the stage's four map files as kinds 0 to 3, e.g. "/map/2_1.gi" for
			// stage 2.
			ready = GameObject.loadMap((new StringBuffer()).append("/map/")
					.append(stageNames[currentStage]).append(".gi").toString(), 0);
			break;
		case 7:
			ready = GameObject.loadMap((new StringBuffer()).append("/map/")
					.append(stageNames[currentStage]).append(".ri").toString(), 1);
			break;
		case 8:
			ready = GameObject.loadMap((new StringBuffer()).append("/map/")
					.append(stageNames[currentStage]).append(".en").toString(), 2);
			break;
		case 9:
			ready = GameObject.loadMap((new StringBuffer()).append("/map/")
					.append(stageNames[currentStage]).append(".it").toString(), 3);

			Input.clear();
			stageEndStarted = false;
			retryStarted = false;
			gameOverStarted = false;
			loadRequested = false;
			break;
		case 10:
			Camera.update();
			TileMap.clearView();
			break;
		case 11:
			Input.clear();
			GameObject.tick();
			// Step 11 repeats, ticking objects, until the loader has nothing pending.
			if (GameObject.loader.getPending() != 0) {
				ready = false;
			}
			break;
		// Step 12 has no case, so it passes with ready still true; here ready is also true, which
		// makes this the only step that returns true.
		case 13:
			SoundManager.getInstance().openStage(stageGroup[currentStage], true);
			stepState = 0;
			return ready;
		}
		if (ready) {
			stepState++;
		}

		return false;
	}

	public static void startStageEnd() {
		if (!stageEndStarted) {
			stageEndStarted = true;
			stageEndTicks = 0;
		}
	}

	public static void startRetry() {
		if (!retryStarted) {
			retryStarted = true;
			retryTicks = 10;
		}
	}

	public static void startGameOver() {
		if (!gameOverStarted) {
			gameOverStarted = true;
			gameOverTicks = 10;
		}
	}

	/**
	 * Each countdown runs only after its start call and stops at 0.
	 */
	public static void tickTimers() {
		if (stageEndStarted && stageEndTicks > 0) {
			stageEndTicks--;
		}
		if (retryStarted && retryTicks > 0) {
			retryTicks--;
		}
		if (gameOverStarted && gameOverTicks > 0) {
			gameOverTicks--;
		}
	}

	public static boolean isStageEndStarted() {
		return stageEndStarted;
	}

	public static boolean isStageEndDone() {
		return stageEndStarted && stageEndTicks == 0;
	}

	public static boolean isRetryDone() {
		return retryStarted && retryTicks == 0;
	}

	public static boolean isGameOverDone() {
		return gameOverStarted && gameOverTicks == 0;
	}

	/** A reload of the stage was asked for; load step 9 clears it. */
	public static boolean isLoadRequested() {
		return loadRequested;
	}

	/**
	 * Called when the boost (35) or auto-run (37) animation ends. The auto-run after the goal
	 * starts the stage-end sequence.
	 */
	public static void onBoostAnimEnd() {
		if (GameObject.player != null && GameObject.player.getAnimState() == 37) {
			startStageEnd();
		}
	}

	public static int frameCounter() {
		return GameObject.frameCount;
	}

	/** Music id of the turbo power-up. */
	public static int getWinMusic() {
		return 8;
	}

	/** Frame of the stage-title strip for stage number 1..5. */
	public static int getTileFrame(int stageNumber) {
		return 104 + stageNumber;
	}

	/** 1 once every stage is cleared, 0 for a run ended by a game over. */
	public static int getEndingType() {
		// currentStage equals stageCount only after nextStage has moved past the last stage.
		return isAllStagesDone() ? 1 : 0;
	}

	// getEndingType works the type out when asked; nothing is kept.
	public static void setEndingType(int type) {
	}

	/** The run is over (game over or the ending): its progress is saved. */
	public static void saveEnding() {
		saveProgress();
	}

	// State 26 (the item list) is never opened, so no item can be used.
	public static boolean canFireFirst() {
		return false;
	}

	public static boolean canFireSecond() {
		return false;
	}

	public static boolean canFireThird() {
		return false;
	}

	public static boolean isBonusAvailable() {
		return false;
	}

	public static int getCurrentStage() {
		return currentStage;
	}

	public static void nextStage() {
		currentStage++;
	}

	public static boolean isAllStagesDone() {
		return currentStage == stageNames.length;
	}

	public static int getCurrentStageTime() {
		return stageTimes[currentStage];
	}

	public static void loadProgress() {
		// The record is read in this field order: stage byte, score int, unlock byte, five
		// best-score ints, one time int per stage, lives byte, then the saved stage byte.
		ByteArrayInputStream bin = RecordStore.openRecord("SONIC_STAGE_RECORD");

		try {
			DataInputStream in = new DataInputStream(bin);
			currentStage = in.readByte();
			Player.setScore(in.readInt());
			
			maxUnlockedStage = in.readByte();
			// Clamps the unlock to the last index, 7.
			if (maxUnlockedStage >= stageCount) {
				maxUnlockedStage = stageCount - 1;
			}
			for (int i = 0; i < MAX_SCORES; i++) {
				bestScores[i] = in.readInt();
			}
			for (int i = 0; i < stageCount; i++) {
				stageTimes[i] = in.readInt();
			}
			Player.lives = in.readByte();
			savedStage = in.readByte();
			// The saved stage decides where play resumes, overriding the first byte.
			if (savedStage != currentStage) {
				currentStage = savedStage; 
			}
		} catch (Exception e) {
			// Any failure while reading resets the record to defaults and saves it. Player.lives
			// keeps its old value if the read failed before that field.
			currentStage = 0;
			savedStage = 0;
			Player.setScore(0);
			maxUnlockedStage = 0;
			bestScores[0] = 12345;
			bestScores[1] = 2345;
			bestScores[2] = 345;
			bestScores[3] = 45;
			bestScores[4] = 5;
			Player.resetScore();
			for (int i = 0; i < stageCount; i++) {
				stageTimes[i] = 0x927bf;
			}
			saveProgress();
		} finally {
			if (null != bin)
				try {
					bin.close();
				} catch (IOException ioexception) {
				}
		}
	}

	public static void saveProgress() {
		// Writes the same field order that loadProgress reads; any exception while writing is
		// swallowed.
		ByteArrayOutputStream bout = new ByteArrayOutputStream(); 
		DataOutputStream out = new DataOutputStream(bout);

		try {
			out.writeByte(currentStage);
			out.writeInt(Player.getScore());
			
			// The unlock is raised to the current stage and then clamped. After the last stage,
			// currentStage is 8 and the unlock is saved as 7.
			if (maxUnlockedStage < currentStage) {
				maxUnlockedStage = currentStage;
			}
			if (maxUnlockedStage >= stageCount) {
				maxUnlockedStage = stageCount - 1;
			}
			out.writeByte(maxUnlockedStage);
			
			for (int i = 0; i < MAX_SCORES; i++) {
				out.writeInt(bestScores[i]);
			}
			for (int i = 0; i < stageCount; i++) {
				out.writeInt(stageTimes[i]);
			}
			out.writeByte(Player.lives);
			// With no backup held, savedStage follows currentStage; while a backup is held, the
			// backed-up stage is written instead.
			if (!hasSavedStage && savedStage != currentStage) {
				savedStage = currentStage;
			}
			out.writeByte(savedStage);
			RecordStore.writeRecord("SONIC_STAGE_RECORD", bout);
		} catch (Exception e) {
		} finally {
			try {
				out.close();
			} catch (IOException e) {
				// ignored
			}
		}
	}
	
	public static void resetScoreAnim() {
		movingRows = 0;
		animTicks = 0;
		for (int i = 0; i < scoreOffsets.length; i++) {
			scoreOffsets[i] = Screen.width;
		}
	}

	public static void clearNewRecord() {
		newRecordIndex = -1;
	}

	public static int getMaxUnlockedStage() {
		return maxUnlockedStage;
	}

	public static void unlockAndReset() {
		// Keeps the furthest stage reached as unlocked, then saves a fresh start at stage 0.
		if (maxUnlockedStage < currentStage) {
			maxUnlockedStage = currentStage;
		}
		currentStage = 0;
		savedStage = 0;
		saveProgress();
	}

	public static void resetProgress() {
		int[] defaults = {
			12345, 2345, 345, 45, 5
		};
		// These are the same defaults loadProgress writes when reading fails.
		System.arraycopy(defaults, 0, bestScores, 0, MAX_SCORES);
		for (int i = 0; i < stageCount; i++) {
			stageTimes[i] = 0x927bf;
		}
		maxUnlockedStage = 0;
		currentStage = 0;
		savedStage = 0;
		saveProgress();
	}

	public static void backupStage() {
		// Only the first backup is kept until restoreStage releases it.
		if (!hasSavedStage) {
			savedStage = currentStage;
			hasSavedStage = true;
		}
	}

	public static void restoreStage() {
		if (hasSavedStage) {
			currentStage = savedStage;
			hasSavedStage = false;
		}
	}

	public static void drawScores(Graphics g) {
		String labels = Drawer.strings[48];
		
		// Splits strings[48] at spaces: the first four words become rank labels 0 to 3, and the
		// rest becomes label 4.
		for (int i = 0; i < 4; i++) {
			int space = labels.indexOf(" ");
			rankLabels[i] = labels.substring(0, space);
			labels = labels.substring(space + 1, labels.length());
		}

		rankLabels[4] = labels;
		for (int i = 0; i < MAX_SCORES; i++) {
			// The record row switches style every 300 ms, drawn with font 1 and other anchors on
			// even intervals.
			if (newRecordIndex == i && (System.currentTimeMillis() / 300L) % 2L == 0L) {
				MathUtil.setFont(1);
				Drawer.drawCenteredText(g, rankLabels[i],
						(Screen.width >> 1) - 45 + scoreOffsets[i] - 8,
						listY + Screen.lineHeight * i + 20,
						17);
				Player.drawNumber(g, bestScores[i],
						(Screen.width >> 1) + 20 + 48 + scoreOffsets[i] - 8,
						listY + Screen.lineHeight * i + 20,
						2, 4);
			} else {
				Drawer.drawCenteredText(g, rankLabels[i],
						(Screen.width >> 1) - 45 + scoreOffsets[i] - 8,
						listY + Screen.lineHeight * i + 20,
						20);
				Player.drawNumber(g, bestScores[i],
						(Screen.width >> 1) + 20 + 48 + scoreOffsets[i] - 8,
						listY + Screen.lineHeight * i + 20,
						2, 0);
			}
		}

		// Rows start sliding one at a time: row k starts on the (2k+1)th call after
		// resetScoreAnim.
		if (movingRows < scoreOffsets.length && animTicks % 2 == 0) {
			movingRows++;
		}
		animTicks++;
		for (int i = 0; i < movingRows; i++) {
			// Each started row is moved toward offset 0 by MathUtil.approach.
			scoreOffsets[i] = MathUtil.approach(scoreOffsets[i], 0, 1, 3);
		}

	}

}
