/*
 * Exercises Input on its own. Android key codes arrive through onKeyDown and onKeyUp and map onto
 * masks such as keyLeft. Touches arrive as onPointer(action, pointer id, x, y), with 0 for down, 1
 * for move and 2 for up. endFrame closes a frame: one-frame presses and releases end while held
 * keys stay down. setUp re-initialises and enables input because its state is static.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class InputTest {
	private static final int DPAD_LEFT = 21;
	private static final int BACK = 4;

	@Before
	public void setUp() {
		Input.init();
		Input.setEnabled(true);
	}

	@Test
	public void aTapBetweenTwoFramesIsStillAPressAndNumberKeysShareTheMasks() {
		// 11 is Android's KEYCODE_4, which feeds the same keyLeft mask as the d-pad. Down and up
		// within one frame still count as a press but leave nothing held.
		Input.onKeyDown(11); // 4
		Input.onKeyUp(11);
		assertTrue(Input.isPressed(Input.keyLeft));
		assertFalse(Input.isHeld(Input.keyLeft));
		Input.endFrame();
		// A down of a key already held makes no new press
		Input.onKeyDown(DPAD_LEFT);
		Input.endFrame();
		// The second down stands for a repeat of a key already held: it stays held but makes no
		// new press.
		Input.onKeyDown(DPAD_LEFT);
		assertFalse(Input.isPressed(Input.keyLeft));
		assertTrue(Input.isHeld(Input.keyLeft));
	}

	@Test
	public void consumeAndDisablingHidePresses() {
		Input.onKeyDown(23); // centre
		// consume returns a press once and clears it, while the key stays held; 23 is
		// KEYCODE_DPAD_CENTER.
		assertTrue(Input.consume(Input.keyAction));
		assertFalse(Input.consume(Input.keyAction));
		assertTrue(Input.isHeld(Input.keyAction));
		Input.setEnabled(false);
		// Disabling hides the held key without dropping it, so enabling again shows it held.
		assertFalse(Input.isHeld(Input.keyAction));
		Input.setEnabled(true);
		assertTrue(Input.isHeld(Input.keyAction));
	}

	@Test
	public void aButtonClicksOnAReleaseInsideOnly() {
		Input.layoutDialogButtons();
		int x = Drawer.centerX - 37;
		int y = Drawer.centerY + (Screen.lineHeight >> 1);
		Input.onPointer(0, 0, x, y);
		assertTrue(Input.yesButton.isPressed());
		assertFalse(Input.noButton.isPressed());
		Input.endFrame();
		// While the finger stays down the button stays pressed across endFrame. A lift on it
		// reports a release that lasts until the next endFrame.
		assertTrue(Input.yesButton.isPressed());
		Input.onPointer(2, 0, x, y);
		assertFalse(Input.yesButton.isPressed());
		assertTrue(Input.yesButton.isReleased());
		Input.endFrame();
		assertFalse(Input.yesButton.isReleased());

		// Dragged out: no click
		Input.onPointer(0, 0, x, y);
		// A move off the button drops the press, so the later lift is no click.
		Input.onPointer(1, 0, x, y + 40);
		assertFalse(Input.yesButton.isPressed());
		Input.onPointer(2, 0, x, y + 40);
		assertFalse(Input.yesButton.isReleased());
		// Released outside with no move in between: no click
		Input.onPointer(0, 0, x, y);
		// The lift's own position is checked, so lifting far away ends without a click even with
		// no move first.
		Input.onPointer(2, 0, 0, 0);
		assertFalse(Input.yesButton.isReleased());
	}

	@Test
	public void aConfirmDialogTakesAKeyOrAReleaseOnTheHighlightedButton() {
		ResourceLoader.init(RuntimeEnvironment.getApplication());
		Drawer dialog = new GameFlow();
		GameFlow.state = 0;
		// Action 0 highlights Yes; handleInput returns -1 while nothing is confirmed.
		dialog.action = 0;
		Input.onKeyDown(22); // DPAD_RIGHT
		assertEquals(-1, dialog.handleInput());
		assertEquals(1, dialog.action);
		Input.endFrame();
		Input.onKeyUp(22);

		int x = Drawer.centerX - 37;
		int y = Drawer.centerY + (Screen.lineHeight >> 1);
		Input.onPointer(0, 0, x, y);
		// A touch on Yes moves the highlight back to 0 without confirming; the lift on it returns
		// 0 and uses up the release.
		assertEquals(-1, dialog.handleInput());
		assertEquals(0, dialog.action);
		Input.endFrame();
		Input.onPointer(2, 0, x, y);
		assertEquals(0, dialog.handleInput());
		assertFalse(Input.yesButton.isReleased());
	}

	@Test
	public void anotherFingerDoesNotReleaseAButtonAndHiddenButtonsTakeNoPress() {
		Input.layoutGameButtons();
		int x = Screen.width - 50;
		Input.onPointer(0, 1, x, 190);
		assertTrue(Input.actionButton.isPressed());
		// A press of the action button also shows through the key masks, as keyJump together with
		// 0x1000000.
		assertTrue(Input.isPressed(Input.keyJump | 0x1000000));
		Input.onPointer(0, 2, 200, 120);
		// Pointer 2 going down and up elsewhere leaves pointer 1's press alone; only pointer 1's
		// own lift releases the button.
		Input.onPointer(2, 2, 200, 120);
		assertTrue(Input.actionButton.isPressed());
		Input.onPointer(2, 1, x, 190);
		assertTrue(Input.actionButton.isReleased());
		assertFalse(Input.isHeld(0x1000000));

		// Once the game buttons are released and hidden, the same touch presses nothing.
		Input.releaseGameButtons();
		Input.endFrame();
		Input.onPointer(0, 1, x, 190);
		assertFalse(Input.actionButton.isPressed());
		assertFalse(Input.isPressed(0x1000000));
	}

	@Test
	public void theStickHoldsTheKeysOfItsDirection() {
		Input.layoutGameButtons();
		// The stick measures from (x - 10, y) to its centre (55, 181).
		Input.onPointer(0, 0, 65, 181);
		assertTrue(TouchStick.isTouched());
		assertFalse(Input.isHeld(Input.keyLeft | Input.keyRight | Input.keyDown | 0x2000000));
		// 30 px right of the centre gives angle 0 and a keyRight press.
		Input.onPointer(1, 0, 95, 181);
		assertTrue(TouchStick.isDragging());
		assertEquals(0, Input.stick.getAngle());
		assertTrue(Input.isPressed(Input.keyRight));
		Input.endFrame();
		assertTrue(TouchStick.isHolding());
		// 30 px below the centre gives angle 90, with y growing downward; the key switches from
		// right to down.
		Input.onPointer(1, 0, 65, 211);
		assertEquals(90, Input.stick.getAngle());
		assertTrue(Input.isHeld(Input.keyDown));
		assertFalse(Input.isHeld(Input.keyRight));
		// (-20, -30) from the centre holds keyLeft together with the bit 0x2000000 and lets go of
		// down.
		Input.onPointer(1, 0, 45, 151);
		assertTrue(Input.isHeld(Input.keyLeft));
		assertTrue(Input.isHeld(0x2000000));
		assertFalse(Input.isHeld(Input.keyDown));
		Input.onPointer(2, 0, 45, 151);
		assertFalse(Input.isHeld(Input.keyLeft | 0x2000000));
		assertFalse(TouchStick.isHolding());

		// Outside gameplay the stick is off.
		Input.hideGameControls();
		Input.onPointer(0, 0, 95, 181);
		assertFalse(Input.isHeld(Input.keyRight));
	}

	@Test
	public void theResetsClearWhatTheyName() {
		Input.layoutDialogButtons();
		Input.onKeyDown(DPAD_LEFT);
		Input.onKeyDown(BACK);
		Input.onPointer(0, 0, Drawer.centerX + 37, Drawer.centerY + (Screen.lineHeight >> 1));
		assertTrue(Input.noButton.isPressed());
		assertTrue(Input.anyKeyPressed());

		// flushKeys drops only pending presses: the held key, lastKey from BACK and the pressed No
		// button remain.
		Input.flushKeys();
		assertFalse(Input.isPressed(Input.keyLeft));
		assertTrue(Input.isHeld(Input.keyLeft));
		assertEquals(Input.backKey, Input.lastKey);
		assertTrue(Input.noButton.isPressed());

		// clear also drops held keys and button presses but keeps lastKey; only reset sets it to
		// -1.
		Input.clear();
		assertFalse(Input.isHeld(Input.keyLeft));
		assertFalse(Input.noButton.isPressed());
		assertEquals(Input.backKey, Input.lastKey);

		Input.reset();
		assertEquals(-1, Input.lastKey);
	}
}
