/*
 * Runs the player character and also keeps the per-run tallies and draws them. Score, coins,
 * lives, the stage timer, delayed power-ups, the HUD, the results screen and the pause menu all
 * live in static fields and static methods. Each frame, update() applies queued power-ups and
 * then, by priority, runs the death fall, carrying, spin charge, rail, scripted, wave or moveMode
 * physics (0 on a surface, 1 airborne, 2 riding a platform, 3 a one-frame hover), ending in
 * applyMovement. applyMovement calls walkMove or sweepMove until the displacement in moveX/moveY
 * is spent or moveBlocked is set. Both movers read tile shapes through shared static TileProbe
 * scratch objects, and after each step they call refreshView, where GameObject.checkCollisions may
 * call back into handleEvent to push the player, change moveMode or block. Positions use fine
 * units: 512 make one tile, and >>6 gives the coordinates drawn against the camera.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

import java.lang.reflect.Array;
import java.util.Vector;

public final class Player extends GameObject {
    /**
     * Top y of the results bar in screen coordinates; initScroll puts it 60 below the screen
     * centre and stepScrollList raises it to 40 above the centre.
     */
    private static int resultY;
    /**
     * Menu row backgrounds, created together on first use in drawMenu; rowSelectedAnim is drawn
     * for a row whose matching Input item button is pressed, rowAnim otherwise.
     */
    public static Sprite rowAnim;
    public static Sprite rowSelectedAnim;
    /**
     * Stage time in milliseconds, as the drawing code splits it (60000 per minute, 1000 per
     * second); tickTimer raises it and caps it at 599999.
     */
    public static int timer;
    /**
     * Shield and invincibility sprites are static, loaded by the first Player constructor that
     * finds them null, and shared by later instances until releaseAnimations clears them.
     */
    private static Sprite barrierAnim;
    private static Sprite goldBarrierAnim;
    private static Animation mutekiAnim;
    private static Sprite mutekiEffect;
    /**
     * Coins held in the current stage; hurt() scatters all of them at once, and updateBonus turns
     * them into coinBonus at 100 each.
     */
    private static int coins;
    /**
     * Frames of invincibility left, 320 when power-up kind 3 is applied; while above 0 the player
     * cannot be hurt, counts as attacking and shows the sparkle effect.
     */
    public static int mutekiTimer;
    /**
     * Set once the mode 1 results show a time under the stage's stored time and the reveal is
     * done; from then drawResults stores the timer as the stage time on every frame it draws.
     */
    public static boolean recordBeaten;
    /**
     * Index of the highlighted menu item; drawMenu only reads it to keep menuScroll in range.
     */
    public static int menuSelection;
    public static int menuHover;
    /**
     * First menu item drawn; resetMenu sets it to 0 and drawMenu forces 0 when the list has seven
     * items or fewer.
     */
    public static int menuScroll;
    /**
     * Item lists are arrays of text ids passed to Drawer.drawTextCentered; menuItems is the list
     * picked for the current game mode on each drawMenu call.
     */
    private static int[] baseMenuItems;
    /**
     * Rows drawn by drawMenu: 5 in mode 0, 7 otherwise.
     */
    public static int visibleRows;
    private static int[] menuItems;
    /**
     * Frames of doubled movement constants left, 320 when power-up kind 4 is applied; update
     * counts it down and runs the same music fade pattern as invincibility.
     */
    public static int turboTimer;
    /**
     * Shield level: 0 none, 1 draws barrierAnim, 2 draws goldBarrierAnim and makes refreshView set
     * the large attractBox. A hit while shielded drops this to 0 and costs nothing else.
     */
    private static int powerupState;
    /**
     * Created in the constructor from Drawer.headerAnim when still null, and played at the top of
     * drawHud.
     */
    private static Sprite hudFont;
    /**
     * Run total shown in the HUD outside mode 1; each addScore method raises it and stageScore by
     * the same amount.
     */
    private static int score;
    /**
     * Points since resetStageStats; mode 1 shows this in the HUD and counts it toward targetScore
     * on the results screen instead of score.
     */
    private static int stageScore;
    /**
     * Score and lives as they were when resetStageStats ran; restoreScore puts them back.
     */
    private static int savedScore;
    private static int savedLives;
    private static Sprite numberFont;
    /**
     * Left shift of the settled result bar tiles; drawResultBar advances it by one per call and
     * wraps it to the tile spacing.
     */
    private static int scrollPhase;
    /**
     * Left edge of the sliding result bar; stepScrollList moves it from Screen.width down to 0.
     */
    private static int resultBarX;
    /**
     * Horizontal reveal clip for the bonus numbers: clipRoll limits drawing to rollWidth from
     * rollX, and stepRoll widens rollWidth toward rollTarget by rollStep per call.
     */
    private static int rollX;
    private static int rollWidth;
    private static int rollTarget;
    /**
     * Value the score (stageScore in mode 1) counts toward on the results screen: time bonus plus
     * coin bonus plus score, set by updateBonus and again during the reveal.
     */
    private static int targetScore;
    /**
     * Raised by drawResults once the tally or the time reveal is over; the results screen is
     * finished from this class's point of view.
     */
    public static boolean tallyDone;
    /**
     * Two frame indices per animState, with the row picked by animState and the column by
     * laneIndex(); the second column is used on diagonal surfaces. There are 44 rows, one for each
     * animState from 0 to 43 used in this class.
     */
    private static int[][] framePairs = {{0, 0}, {1, 4}, {2, 5}, {3, 6}, {7, 7}, {11, 11}, {24, 24}, {25, 25}, {19, 19},
            {12, 12}, {13, 13}, {28, 29}, {14, 14}, {38, 38}, {22, 22}, {26, 26}, {27, 27}, {31, 31}, {15, 15},
            {16, 16}, {17, 17}, {41, 41}, {35, 35}, {49, 49}, {50, 50}, {34, 34}, {48, 48}, {39, 39}, {40, 40},
            {37, 37}, {14, 14}, {33, 33}, {44, 44}, {45, 45}, {46, 46}, {42, 42}, {43, 43}, {47, 47}, {8, 8}, {9, 9},
            {10, 10}, {30, 30}, {20, 20}, {21, 21}};
    /**
     * Flip flag per animState, passed to the player animation's play call; it has one entry per
     * framePairs row, and both tables must stay the same length.
     */
    private static boolean[] flipTable = {true, true, true, true, true, false, true, false, true, false, true, true, true,
            false, true, false, true, true, true, false, true, true, false, false, true, false, false, false, true,
            true, false, false, true, true, true, false, true, false, false, true, false, false, true, true};
    private static int[][] frameTable;
    private static boolean[] flipTableRef;
    private static boolean[] effectFlip;
    /**
     * Base movement constants set in the static block; update copies them (or twice their value
     * while turboTimer runs) into the instance fields accel, airAccel, brake, rollBrake and
     * topSpeed every frame.
     */
    private static int baseAccel;
    private static int baseAirAccel;
    private static int baseTopSpeed;
    private static int baseBrake;
    private static int baseRollBrake;
    /**
     * Slope pull per frame in updateGround is slopeFactor times sin(angle) / 100, or
     * rollSlopeFactor while rolling in animState 4.
     */
    private static int slopeFactor;
    private static int rollSlopeFactor;
    /**
     * Impulse jump() adds along the surface normal, scaled by cos and sin of the current angle.
     */
    private static int jumpImpulse;
    /**
     * jump() clamps velY to at most this, so every jump leaves with at least two gravity steps of
     * upward speed even when the surface normal points sideways.
     */
    private static int maxJumpVelY;
    /**
     * Launch speeds when the spin charge is released: chargedReleaseSpeed while dashCharge is
     * still above 0, spinReleaseSpeed otherwise, negated when facing left.
     */
    private static int spinReleaseSpeed;
    private static int chargedReleaseSpeed;
    /**
     * Knockback velocity used by hurt() and doubled by knockBack(); the x part is signed away from
     * the facing direction.
     */
    private static int hurtVelX;
    private static int hurtVelY;
    /**
     * Speed added to velX by the double-tap air dash in updateAir.
     */
    private static int airDashSpeed;
    /**
     * updateAir takes velX / dampDiv off velX each frame unless rising faster than 759.
     */
    private static int dampDiv;
    /**
     * Ascending angle limits in degrees; laneIndex and spriteTransform both use the index of the
     * first limit the current angle is below.
     */
    private static int[] laneThresholds;
    /**
     * Transform codes for the four angle bands, indexed in spriteTransform as (band + 1) / 2 % 4.
     */
    private static int[] transformLookup;
    /**
     * Largest camera look shift for getViewPixelY: a quarter of the camera view height, fixed when
     * the class loads.
     */
    private static int quarterHeight;
    /**
     * Scratch probes shared by every Player and overwritten by each TileMap.probe call on them.
     * Several methods read a probe right after another method filled it, so moving a probe call
     * changes which tile later code reads.
     */
    private static TileProbe walkProbe;
    private static TileProbe footProbe;
    private static TileProbe landProbe;
    private static TileProbe centerProbe;
    private static TileProbe sideProbe;
    /**
     * Cap on the upward speed reflectVelocity can produce.
     */
    private static int maxReflectUpSpeed;
    /**
     * Coin amounts for power-up kind 5; update picks one at random with GameUtils.nextInt.
     */
    private static int[] coinRewards;
    /**
     * Five slots of {kind, delay in frames}; kind -1 marks a free slot. queuePowerup fills one
     * with a 20-frame delay, and update applies the kind when the delay reaches 0 and frees the
     * slot.
     */
    private static int[][] powerupTable;
    /**
     * Spare lives: a fall with 0 left ends the game outside mode 1, and each time the coin total
     * enters a new hundred one is added.
     */
    public static int lives;
    /**
     * While true, tickTimer does not advance; die, startBoost and startAutoRun set it, and only
     * resetStageStats clears it.
     */
    private static boolean timerStopped;
    private static int hudState;
    private static int scoreX;
    private static int fontSize;
    /**
     * digitSpacing is the same array as digitWidths: for each digit style, the x step between
     * digits in drawDigits and the unit of the time layouts.
     */
    private static int[] digitWidths;
    private static int[] digitSpacing;
    /**
     * Frame of digit 0 in numberFont for each style; digit d is drawn with frame digitFrame[style]
     * + d.
     */
    private static int[] digitFrame;
    /**
     * Units per call by which the result bar slides and the reveal clip widens.
     */
    private static int scrollStep;
    private static int rollStep;
    /**
     * Bonuses shown on the results screen; updateBonus recomputes both, and drawResults counts
     * them down to 0 while the score counts up.
     */
    private static int timeBonus;
    private static int coinBonus;
    private static int fadeAlpha;
    /**
     * Pause panel width; menuX is derived from the last value set in the static block, 144.
     */
    public static int panelWidth;
    /**
     * Panel height and its top-left offsets from the screen centre, fixed once in the static
     * block.
     */
    public static final int menuHeight;
    public static final int menuX;
    public static final int menuY;
    /**
     * Text ids for the mode 0 menu (5 items) and the mode 1 menu (7 items).
     */
    private static int[] storyMenuItems;
    private static int[] timeAttackMenuItems;
    /**
     * Set by collision handlers and placement calls to stop the current movement loop;
     * applyMovement, travelTo, sweepTo and the movers test it after each step.
     */
    public boolean moveBlocked;
    /**
     * x the player is held at while setMovable(false) is in force.
     */
    private int frozenX;
    /**
     * Ground combo state: comboStep counts action presses in the chain (1 to 3), comboTimer counts
     * down the frames of the current hit.
     */
    private int comboStep;
    private int comboTimer;
    public int trickCount;
    /**
     * Current vertical camera look shift, kept within plus or minus quarterHeight.
     */
    private int lookOffset;
    /**
     * True when the air move needs more tile steps in x than in y, so sweepMove steps along x;
     * wall hits clear it so the rest of the sweep steps along y.
     */
    private boolean horizontalDominant;
    /**
     * Displacement of the current walkMove step; handleEvent zeroes it after a side push so the
     * step does not subtract a move the push undid.
     */
    private int stepX;
    private int stepY;
    /**
     * Remaining displacement along the surface during walkMove; its sign is kept from step to
     * step.
     */
    private int surfaceSpeed;
    /**
     * animState as it was after the last combo update; the combo state machine branches on it the
     * next frame.
     */
    private int prevAnimState;
    /**
     * Body centre, half the body height above the feet along the surface normal, refreshed by
     * updateBodyBox and updateHitbox.
     */
    private int bodyX;
    private int bodyY;
    /**
     * Double-tap air dash: a press opens a 10-frame window, tapReleased records a release within
     * it, and holding again while the window is open dashes.
     */
    private boolean tapReleased;
    private int leftTapTimer;
    private int rightTapTimer;
    /**
     * Scripted movement: phase 0 moves 250 per axis per frame to the target, phase 1 flies at the
     * stored velocity, phase 2 moves at the current velocity until a new target is reached.
     */
    public boolean autoMoving;
    private byte autoPhase;
    private int autoTargetX;
    private int autoTargetY;
    private int autoExitVelX;
    private int autoExitVelY;
    /**
     * Set for one frame by startWaterPush: updateGround triples the slope pull and makes it at
     * least 50, and update clears the flag after the physics.
     */
    private boolean waterPush;
    public boolean showSplash;
    public boolean onWave;
    /**
     * Set by startBoost: counts as holding right and locks input; boostTimer runs 10 frames before
     * the boost animation starts.
     */
    public boolean boosting;
    private int boostTimer;
    /**
     * Set by startAutoRun: steering follows facingRight instead of input, and input stays locked.
     */
    private boolean autoRun;
    /**
     * Feet position while walkMove steps; applyMovement reads the slope at this point to build the
     * next frame's ground move.
     */
    private int walkX;
    private int walkY;
    private int detachAngle;
    /**
     * Object ridden in moveMode 2; applyMovement clears onPlatform and platformKept before each
     * platform sweep, and handleEvent side 1 sets them again.
     */
    private GameObject platform;
    private boolean onPlatform;
    private boolean platformKept;
    private boolean touchJump;
    /**
     * Set in moveMode 3 once velY turns positive; while set, steering runs at half acceleration
     * and velY is held at 100.
     */
    private boolean hovering;
    /**
     * Frames after a jump during which a released jump key adds about three quarters of gravity
     * more, shortening the jump.
     */
    private int jumpHoldTimer;
    /**
     * Frames before a held charge key may refresh the dash charge.
     */
    private int dashCooldown;
    private boolean showWaterfall;
    /**
     * Frames during which the slow-on-steep-slope check in update waits before running again.
     */
    private int slipTimer;
    /**
     * Rail segment being ridden, or null while onRail but between segments; railJump marks a jump
     * off the rail that update turns into plain air motion once falling.
     */
    private Rail rail;
    public boolean onRail;
    private boolean railJump;
    /**
     * Surface angle in degrees, 0 to 359, and 0 while airborne; the movers and the sprite code
     * rotate offsets by it.
     */
    private int angle = 0;
    public boolean facingRight = true;
    private boolean spinLocked = false;
    /**
     * Frames of extra charge left in a spin charge; above 9 the charge shows animState 7, and any
     * charge left at release gives chargedReleaseSpeed.
     */
    private int dashCharge = 0;
    /**
     * Per-frame working copies of the movement constants, set in update from the base values or
     * their doubles.
     */
    private int accel = Player.baseAccel;
    private int airAccel = Player.baseAirAccel;
    private int brake = Player.baseBrake;
    private int rollBrake = Player.baseRollBrake;
    private int topSpeed = Player.baseTopSpeed;
    /**
     * Effect frame to play: -1 none, 0 spin attack (refreshView adds spinBox to attackBoxes), 1
     * and 2 charge effects chosen by dashCharge.
     */
    private int effectIndex = -1;
    private boolean spinCharging = false;
    /**
     * Frames of post-hit invulnerability; render draws only on even values, so the player blinks
     * while it counts down.
     */
    private int hurtTimer = 0;
    /**
     * Set by a hit and cleared by update once animState leaves 12; while set, updateAir ignores
     * steering and tap input.
     */
    public boolean knockedBack = false;
    private boolean visible = true;
    /**
     * While carried, update only runs the carrier's update; carrierUpdated tells isCarriedBy that
     * this happened in the current frame.
     */
    public boolean carried = false;
    private boolean carrierUpdated = false;
    public GameObject carrier = null;
    /**
     * Extra hitboxes that count as attacks; refreshView empties and refills it on every movement
     * step.
     */
    public Vector attackBoxes = new Vector<>();
    private Rect spinBox = new Rect();
    /**
     * 9600-unit pickup box set by refreshView while the gold shield is on.
     */
    public Rect attractBox = new Rect();
    /**
     * Set by setMovable(false); update then pins posX to frozenX.
     */
    private boolean frozen;
    /**
     * Wall contact flags: update clears them each frame, and the movers and handleEvent set them.
     */
    public boolean hitLeftWall;
    public boolean hitRightWall;
    /**
     * 0 none, 1 look up, 2 look down; update resets it to 0 every frame before input sets it
     * again.
     */
    private int lookDirection;
    private int lookDelay;
    public int moveX;
    public int moveY;
    /**
     * Which foot the ground search settled on: -384 left, 384 right, 0 centre; added to walkX when
     * probing the support tile.
     */
    private int footOffset;
    /**
     * Set when the player leaves a slope; detachTimer keeps it for two applyMovement calls, during
     * which sweepMove does not snap to ground.
     */
    public boolean detached;
    private int detachTimer;
    /**
     * One air action per jump: a double-tap dash or a jump press while rolling in the air uses it
     * up; jump() grants it and updateGround clears it.
     */
    private boolean canAirDash;
    /**
     * Body box rebuilt after each collision pass, sized by the same states as heightForState.
     */
    public Rect bodyBox;
    /**
     * Set by combo hits and by the spin release; while set, canDamage reports isDamaging without
     * needing force.
     */
    private boolean attacking;
    /**
     * In a tube the player uses layer 0, rolls right at 640 or more, and is put back on layer 1 by
     * jumping, dying, being hit or exitTube.
     */
    private boolean inTube;
    private Sprite waterfallAnim;
    private Sprite splashAnim;
    /**
     * Set by railLaunch: the next level attachToRail places the player 512 lower than a normal
     * attach and clears it.
     */
    private boolean railBoost;
    /**
     * dying makes update run only the fall; deathHandled makes the retry or game-over call happen
     * once per death.
     */
    public boolean dying;
    private boolean deathHandled;
    /**
     * Disables Input for the physics of the current frame; update re-enables input after the
     * physics and clears this.
     */
    private boolean inputLocked;
    /**
     * Set by teleport: airborne velocity is held at 0 until the camera reports it has snapped.
     */
    private boolean cameraLock;
    /**
     * Forced roll keeps animState 4 and, once per start, adds 640 to a speed under 640 while
     * rollBoostPending holds.
     */
    private boolean forcedRoll;
    private boolean rollBoostPending;
    /**
     * Whether a ceiling hit while riding a platform kills; setCanBeCrushed changes it.
     */
    private boolean canBeCrushed;
    private Sprite effectAnim;
    /**
     * Animation state, used as the row in frameTable and flipTable; states 4 to 7 use the short
     * 1024-unit body.
     */
    private int animState;
    /**
     * 0 walking on a surface (walkMove), 1 airborne (sweepMove), 2 riding a platform, 3 hovering,
     * which update resets to 1 at the end of the same frame.
     */
    public byte moveMode;

    static {
        // frameTable and flipTableRef alias the tables declared above; changing one changes the
        // other.
        frameTable = framePairs;
        flipTableRef = flipTable;
        // Flip flags for the three effect frames effectIndex can select.
        effectFlip = new boolean[]{false, true, true};
        baseAccel = 44;
        baseAirAccel = 88;
        baseTopSpeed = 1280;
        baseBrake = 388;
        baseRollBrake = 92;
        slopeFactor = 102;
        rollSlopeFactor = 224;
        // With gravity g, a jump on flat ground adds -(1200 + g) to velY.
        jumpImpulse = -1200 - GameObject.gravity;
        maxJumpVelY = -GameObject.gravity - GameObject.gravity;
        spinReleaseSpeed = 1438;
        chargedReleaseSpeed = 2056;
        hurtVelX = 384;
        hurtVelY = -992;
        airDashSpeed = 480;
        dampDiv = 16;
        laneThresholds = new int[]{44, 75, 105, 136, 224, 255, 285, 316, 360};
        transformLookup = new int[]{0, 5, 3, 6};
        quarterHeight = Camera.viewHeight >> 2;
        walkProbe = new TileProbe();
        footProbe = new TileProbe();
        landProbe = new TileProbe();
        centerProbe = new TileProbe();
        sideProbe = new TileProbe();
        // Reflected upward speed is capped at 774 + gravity.
        maxReflectUpSpeed = GameObject.gravity + 774;
        coinRewards = new int[]{1, 5, 5, 5, 5, 10, 20, 30, 40};
        // Builds a 5 by 2 int array; resetStageStats marks its five slots free.
        int[] tableSize = {5, 2};
        powerupTable = (int[][]) Array.newInstance(int.class, tableSize);
        // A run starts with 2 spare lives, the same value resetScore sets.
        lives = 2;
        timerStopped = false;
        hudState = 0;
        scoreX = 90 - MathUtil.halfRoundUp(0);
        fontSize = MathUtil.halfRoundUpFlag(5, true);
        digitWidths = new int[]{8, 8, 16, 8, 8};
        digitSpacing = digitWidths;
        digitFrame = new int[]{27, 37, 67, 125, 37};
        scrollStep = 5;
        rollStep = 5;
        timeBonus = 49700;
        coinBonus = 12700;
        MathUtil.halfRoundUp(Graphics.getStringWidth(0, "???????1"));
        fadeAlpha = 256;
        panelWidth = 140;
        panelWidth = 140;
        panelWidth = 144;
        // Five rows of lineHeight + 8, plus 55.
        menuHeight = (Screen.lineHeight + 8) * 5 + 20 + 35;
        // Negative halves put the panel's top-left so the panel is centred on the screen centre.
        menuX = -panelWidth >> 1;
        menuY = -menuHeight >> 1;
        storyMenuItems = new int[]{12, 5, 6, 81, 8};
        timeAttackMenuItems = new int[]{12, 82, 11, 5, 6, 81, 8};
    }

    /**
     * Starts the player at x 512, airborne (moveMode 1) on layer 1, and makes it the camera
     * target. Shared sprites are loaded only while still null, so they carry over into later
     * Player instances until releaseAnimations.
     */
    public Player() {
        frozen = false;
        hitLeftWall = false;
        hitRightWall = false;
        lookDirection = 0;
        lookDelay = 10;
        moveX = 0;
        moveY = 0;
        footOffset = 0;
        detached = false;
        detachTimer = 2;
        canAirDash = false;
        bodyBox = new Rect();
        attacking = false;
        inTube = false;
        waterfallAnim = null;
        splashAnim = null;
        railBoost = false;
        dying = false;
        deathHandled = false;
        inputLocked = false;
        cameraLock = false;
        forcedRoll = false;
        rollBoostPending = false;
        canBeCrushed = true;
        posX = 512;
        posY = 0;
        Camera.setTarget(this);
        Camera.reset();
        effectAnim = new Animation("/animation/effect").newSprite();
        animState = 1;
        moveMode = 1;
        layer = 1;
        if (barrierAnim == null) {
            barrierAnim = new Animation("/animation/baria").createSprite(0, true, 0);
        }
        if (goldBarrierAnim == null) {
            goldBarrierAnim = new Animation("/animation/g_baria").createSprite(0, true, 0);
        }
        if (mutekiAnim == null) {
            mutekiAnim = new Animation("/animation/muteki");
        }
        if (mutekiEffect == null) {
            mutekiEffect = mutekiAnim.createSprite(0, true, 0);
        }
        if (hudFont == null) {
            hudFont = Drawer.headerAnim.newSprite();
        }
    }

    // Returns the x of a wall blocking movement to the left at (x, y), or -1.
    private int findWallLeft(int x, int y) {
        // Width used in the second case when the side tile's solid width reads 0.
        int fallbackWidth = 7;
        // sideProbe is the tile to the right of x and centerProbe the tile containing x, both in
        // the row containing y.
        TileMap.probe(toTile(x, 512) + 1, toTile(y, 512), layer, sideProbe);
        TileMap.probe(toTile(x, 512), toTile(y, 512), layer, centerProbe);
        // surfaceX gives the solid width of the tile at row y >> 6; the code treats a negative
        // result as an empty row.
        int sideWidth = sideProbe.surfaceX(y >> 6);
        int centerWidth = centerProbe.surfaceX(y >> 6);
        int wallX;
        // First case: only the centre tile is solid in this row, or the side tile is pass-through.
        if ((sideWidth < 0 || sideProbe.passThrough) && centerWidth >= 0) {
            int centerAngle = centerProbe.slopeAngle(angle);
            int diff = Math.abs(angle - centerAngle);
            // Angle differences wrap to 0..180; angle 350 against a 10-degree tile gives 20.
            int angleDiff = diff > 180 ? 360 - diff : diff;
            int sideHeight = sideProbe.surfaceY(0);
            int heightDiff = Math.abs(sideHeight - centerProbe.surfaceY(7));
            // The centre tile blocks when its slope is 50 or more off the current angle, when
            // walking flat onto a flat tile whose side neighbour is empty or 4 or more rows
            // different, or when only the side tile is pass-through.
            if (angleDiff >= 50 || angle == 0 && (sideHeight < 0 || heightDiff >= 4) && centerAngle == 0 || sideProbe.passThrough && !centerProbe.passThrough) {
                // A width of 0 is taken as 7. The wall then lands at tileLeft + 7*64 + 64 = tileLeft
                // + 512, the next tile's left edge.
                if (centerWidth == 0) {
                    centerWidth = 7;
                }
                wallX = GameObject.tileLeft(toTile(x, 512)) + (centerWidth << 6) + 64;
                // The wall counts only while x has not passed it.
                if (x <= wallX) {
                    return wallX;
                }
            }
        }
        // A fully solid side row next to a centre row that is not fully solid reports no wall.
        if (sideProbe.rowSolidCount(y >> 6) == 8 && centerProbe.rowSolidCount(y >> 6) != 8) {
            wallX = -1;
        } else {
            // Second case: the centre row reads width 0 while the side tile is solid and sloped 50
            // or more off the current angle, so the wall is measured from the side tile.
            if (centerWidth == 0 && sideWidth >= 0) {
                int diff = Math.abs(angle - sideProbe.slopeAngle(angle));
                if ((diff > 180 ? 360 - diff : diff) >= 50) {
                    int width = sideWidth != 0 ? sideWidth : fallbackWidth;
                    wallX = GameObject.tileLeft(toTile(x, 512) + 1) + (width << 6) + 64;
                    if (x <= wallX) {
                        return wallX;
                    }
                }
            }
            wallX = -1;
        }
        return wallX;
    }

    // Returns the y of the ceiling/ground found under the probe feet around (x, y), or -1.
    private int findLanding(int x, int y) {
        int extraRows = 0;
        int side = 0;
        int landY;
        // Tries the left foot (-384), the right foot (+384), then the centre; the first foot over
        // a surface decides the result, and later feet are not tried.
        while (side < 3) {
            int offset;
            switch (side) {
                case 0:
                    offset = -384;
                    break;
                case 1:
                    offset = 384;
                    break;
                default:
                    offset = 0;
                    break;
            }
            int row = y / 512;
            TileMap.probe((x + offset) / 512, row, layer, landProbe);
            int height = landProbe.surfaceY(x + offset >> 6);
            if (height < 0) {
                side++;
                continue;
            }
            // A height of 0 counts as 8, the tile's bottom edge. Example: row 9, height 3 gives 9
            // * 512 + 3 * 64 = 4800.
            landY = ((height == 0 ? 8 : height) << 6) + (row << 9);
            // A pass-through surface ends the search with -1.
            if (!landProbe.passThrough) {
                // Follows the solid rows downward, at most 3 more, so landY ends on the lowest
                // surface of a stacked block; sweepMove uses this as the underside of a ceiling.
                while (true) {
                    row++;
                    if (landProbe.passThrough || extraRows >= 3) {
                        break;
                    }
                    TileMap.probe((x + offset) / 512, row, layer, landProbe);
                    int below = landProbe.surfaceY(x + offset >> 6);
                    if (below < 0) {
                        break;
                    }
                    landY = ((below == 0 ? 8 : below) << 6) + (row << 9);
                    extraRows++;
                }
                int lastRow = row - 1;
                // Leaves landProbe on the last solid row. Callers read its slopeAngle right
                // after findLanding, so this probe must stay last.
                TileMap.probe((offset + x) / 512, lastRow, layer, landProbe);
                return landY;
            }
            landY = -1;
            return landY;
        }
        landY = -1;
        return landY;
    }

    /**
     * Runs once per movement step: rebuilds bounds and attack boxes at (x, y), then lets
     * GameObject.checkCollisions call back into handleEvent, which may move the player and set
     * moveBlocked.
     */
    private void refreshView(int x, int y) {
        // Cleared first so only collisions from this step can block.
        moveBlocked = false;
        int savedAngle = this.angle;
        updateHitbox();
        this.angle = savedAngle;
        attackBoxes.removeAllElements();
        if (effectIndex == 0) {
            // Spin attack box: a 1920 square centred on x with its bottom 256 below y.
            spinBox.set(x - 960, y - 1920 + 256, 1920, 1920);
            attackBoxes.addElement(spinBox);
        }
        if (isShielded()) {
            // A 9600 square centred 768 above the feet.
            attractBox.set(x - 4800, y - 4800 - 768, 9600, 9600);
        }
        GameObject.checkCollisions(this);
        // Done after the collision pass so bodyBox reflects any push from handleEvent.
        updateBodyBox();
    }

    /**
     * Splits groundSpeed into velX and velY along direction in degrees; the division by 100
     * matches how this class reads MathUtil.sin and cos, as hundredths. Example: speed 1000 at
     * angle 0 gives velX 1000 if cos(0) reads 100.
     */
    private void setVelFromSpeed(int direction) {
        velX = groundSpeed * MathUtil.cos(direction) / 100;
        velY = groundSpeed * MathUtil.sin(direction) / 100;
    }

    /**
     * Projects velX, velY onto the direction; it undoes setVelFromSpeed for a velocity along the
     * surface and drops any part across it.
     */
    private void setSpeedFromVel(int direction) {
        groundSpeed = (velX * MathUtil.cos(direction) + velY * MathUtil.sin(direction)) / 100;
    }

    /**
     * Draws the bar while it slides in: the background at resultY, then tiles 62 and 63
     * (alternating by frame parity) every spacing units from resultBarX + 40. Width 800 with
     * spacing 256 gives 4 + 2 = 6 tiles, enough to cover the screen.
     */
    private static void drawResultBarScroll(Graphics g, int spacing) {
        int index = 0;
        Drawer.drawTiledBackground(g, 2, 0, resultY);
        int count = (Screen.width + spacing - 1) / spacing + 2;
        for (; index < count; index++) {
            int x = resultBarX + 40 + index * spacing;
            Drawer.drawTileAt(g, StageProgress.frameCounter() % 2 + 62, x, resultY);
        }
    }

    /**
     * Counts decimal digits (0 counts as one, 1234 as four) and hands the count to drawDigits.
     */
    public static void drawNumber(Graphics g, int value, int x, int y, int align, int style) {
        int digits = 1;
        for (int divisor = 10; value / divisor != 0; divisor *= 10) {
            digits++;
        }
        drawDigits(g, value, x, y, align, style, digits);
    }

    /**
     * Draws exactly digits digits of value, most significant first, so a shorter value gets
     * leading zeros; drawTime passes 3 for milliseconds, so 45 shows as 045.
     */
    private static void drawDigits(Graphics g, int value, int x, int y, int align, int style, int digits) {
        int i = 1;
        if (numberFont == null) {
            // Created on first use and kept for later calls.
            numberFont = Drawer.headerAnim.createSprite(0, false, 0);
        }
        int divisor = 1;
        for (; i < digits; i++) {
            divisor *= 10;
        }
        // align 0 centres on x, 1 starts at x, 2 ends at x; any other value draws from 0. Example:
        // align 2, style 0 (spacing 8), three digits at x 90 are drawn at 74, 82 and 90.
        switch (align) {
            case 0:
                x -= digitSpacing[style] * (digits - 1) >> 1;
                break;
            case 1:
                break;
            case 2:
                x -= digitSpacing[style] * (digits - 1);
                break;
            default:
                x = 0;
                break;
        }
        // Beyond three digits x moves by (3 - spacing) per full group of three, one group less
        // when the count divides by 3. Style 0 with 5 digits: 1 * (3 - 8) = -5; with 6 digits also
        // -5.
        if (digits > 3) {
            int groupShift = 3 - digitSpacing[style];
            int groups = digits / 3;
            x = ((digits % 3 == 0 ? -1 : 0) + groups) * groupShift + x;
        }
        int column = 0;
        int drawn = 0;
        while (drawn < digits) {
            int digit = Math.abs(value / divisor) % 10;
            divisor /= 10;
            // Style 3 draws every zero with frame 26 instead of the style's zero.
            if (style == 3 && digit == 0) {
                numberFont.setFrame(26);
            } else {
                numberFont.setFrame(digit + digitFrame[style]);
            }
            // In GameFlow states 10 and 17 the column ignores x and is laid out from 231.
            if (GameFlow.state != 10 && GameFlow.state != 17) {
                numberFont.draw(g, digitSpacing[style] * column + x, y);
            } else {
                numberFont.draw(g, digitSpacing[style] * column + 231, y);
            }
            drawn++;
            column++;
        }
    }

    /**
     * Takes the first free slot with a 20-frame delay; with all five slots busy the request is
     * dropped.
     */
    public static void queuePowerup(int kind) {
        for (int i = 0; i < 5; i++) {
            if (powerupTable[i][0] == -1) {
                powerupTable[i][0] = kind;
                powerupTable[i][1] = 20;
                break;
            }
        }
    }

    /**
     * Grants one life when the total moves into a new hundred, as 95 + 10 = 105 does; one life
     * only even if amount spans several hundreds. Mode 1 never grants lives here.
     */
    public static void addCoins(int amount) {
        int before = Player.coins;
        Player.coins += amount;
        if (GameObject.gameMode != 1 && before / 100 != Player.coins / 100) {
            lives++;
            SoundManager.getInstance().playJingle(10, StageProgress.getStageLevel());
        }
    }

    public static void setScore(int score) {
        Player.score = score;
    }

    /**
     * Lays out M:SS.mmm right to left from right = x + 7 spacings of style 4. Example: 83456 ms
     * gives minutes 1, seconds 23 and millis 456. One minute digit suffices because tickTimer
     * keeps the timer under ten minutes.
     */
    public static void drawTime(Graphics g, int time, int x, int y) {
        int minutes = time / 60000;
        int seconds = time % 60000 / 1000;
        int millis = time % 60000 % 1000;
        int right = x + digitSpacing[4] * 7;
        drawDigits(g, millis, right + digitSpacing[4], y, 2, 4, 3);
        // The first separator tile is drawn through a small clip box; the clip is then reset to
        // the full 800 by 480 area.
        g.setClip(MathUtil.scaleUp(right - (digitSpacing[4] << 1) - 2), MathUtil.scaleUp(y), 10, 10);
        Drawer.drawTileAt(g, 47, right - (digitSpacing[4] << 1), y);
        g.setClip(0, 0, 800, 480);
        drawDigits(g, seconds, right - digitSpacing[4] * 3, y, 2, 4, 2);
        Drawer.drawTileAt(g, 47, right - digitSpacing[4] * 5, y);
        drawDigits(g, minutes, right - digitSpacing[4] * 6, y, 2, 4, 1);
        MathUtil.setFont(0);
    }

    /**
     * Draws the settled bar at y, shifting its tiles left by one unit per call as scrollPhase
     * cycles from 0 to spacing - 1.
     */
    private static void drawResultBar(Graphics g, int y, int step, int spacing) {
        int index = 0;
        Drawer.drawTile(g, 2, y);
        scrollPhase = ++scrollPhase % spacing;
        int start;
        for (start = 0; start - scrollPhase > 0; start -= spacing) {}
        int count = (Screen.width + spacing - 1) / spacing + 2;
        for (; index < count; index++) {
            Drawer.drawTileAt(g, StageProgress.frameCounter() % 2 + 62, index * spacing + start - scrollPhase, y);
        }
    }

    /**
     * The same test as hasGoldShield: powerupState 2.
     */
    public static boolean isShielded() {
        return powerupState == 2;
    }

    /**
     * Each addScore method raises the run total and the stage total together.
     */
    public static void addScore100() {
        score += 100;
        stageScore += 100;
    }

    public static void addScore1000() {
        score += 1000;
        stageScore += 1000;
    }

    public static void addScore10() {
        score += 10;
        stageScore += 10;
    }

    /**
     * Turns this frame's motion into moveX/moveY and calls the mode's mover until that
     * displacement is spent or a collision blocks; each mover subtracts what it used.
     */
    private void applyMovement() {
        switch (moveMode) {
            case 0:
                {
                    // On the ground the move follows the slope under walkX/walkY, where the last
                    // walkMove left the feet.
                    TileMap.probe(walkX / 512, walkY / 512, layer, walkProbe);
                    int surfaceAngle = walkProbe.slopeAngle(angle);
                    moveX = this.groundSpeed * MathUtil.cos(surfaceAngle) / 100;
                    moveY = MathUtil.sin(surfaceAngle) * this.groundSpeed / 100;
                    break;
                }
            case 1:
            case 2:
            case 3:
                moveX = velX;
                moveY = velY;
                break;
            default:
                break;
        }
        moveBlocked = false;
        // detached only lasts while detachTimer counts down. Example: set with timer 2, it
        // survives this call (timer 1) and clears on the next.
        if (!detached) {
            detachTimer = 0;
        }
        if (detachTimer > 0) {
            detachTimer--;
        }
        if (detachTimer == 0) {
            detached = false;
        }
        do {
            switch (moveMode) {
                case 0:
                    walkMove();
                    break;
                case 1:
                case 3:
                    sweepMove();
                    break;
                // Platform riding moves once per frame: moveX/moveY are zeroed right after the
                // sweep.
                case 2:
                    onPlatform = false;
                    platformKept = false;
                    sweepMove();
                    moveX = 0;
                    moveY = 0;
                    // When handleEvent did not confirm the platform during this sweep, a box
                    // narrowed by 192 on each side is tested against it; an overlap keeps the
                    // ride.
                    if (!platformKept && this.platform != null) {
                        Rect ownBounds = getBounds();
                        Rect platformBounds = this.platform.getBounds();
                        GameObject.probeRectA.set(ownBounds.left, ownBounds.top + 192, ownBounds.getWidth(), ownBounds.getHeight() - 384);
                        GameObject.probeRectB.set(ownBounds.left + 192, ownBounds.top, ownBounds.getWidth() - 384, ownBounds.getHeight());
                        if (platformBounds.intersects(GameObject.probeRectB)) {
                            this.platform.attachRider(this);
                            onPlatform = true;
                        }
                    }
                    // Lost the platform: the player keeps moving airborne, with groundSpeed
                    // derived from the velocity.
                    if (!onPlatform) {
                        this.platform = null;
                        syncSpeedFromVel();
                        if (moveMode == 2) {
                            moveMode = 1;
                        }
                        break;
                    }
                    // Still riding: vertical motion is left to the platform.
                    if (moveMode == 2) {
                        velY = 0;
                        moveY = 0;
                    }
                    break;
                default:
                    break;
            }
        } while ((moveX != 0 || moveY != 0) && !moveBlocked);
        // drawX/drawY is the top-left of a 1024 by 1536 box whose bottom centre is the feet point
        // posX, posY.
        drawX = posX - 512;
        drawY = posY - 1536;
    }

    /**
     * 0 or 1 by the parity of the first limit the angle is below: 1 for 44..74, 105..135, 224..254
     * and 285..315, so diagonal surfaces use frameTable's second column. Example: angle 60 is
     * below 75 (index 1), giving 1.
     */
    private int laneIndex() {
        int lane = 0;
        for (int i = 0; i < laneThresholds.length; i++) {
            if (angle < laneThresholds[i]) {
                lane = i % 2;
                break;
            }
        }
        return lane;
    }

    private int spriteTransform() {
        // Maps the angle band to a transform code. Angle 0 and 300..359 give transformLookup[0] = 0,
        // 44..104 give 5, 105..223 give 3, and 224..299 give 6.
        int i;
        for (i = 0; i < laneThresholds.length; i++) {
            if (angle < laneThresholds[i]) {
                i %= 8;
                break;
            }
        }
        i++;
        int transform = transformLookup[i / 2 % 4];
        int lane = laneIndex();
        // Facing left, lane 0 flips bit 2 of the code (0 to 2, 3 to 1, 5 to 7, 6 to 4) and lane 1
        // maps through the fixed table below.
        if (!facingRight) {
            if (lane == 0) {
                switch (transform) {
                    case 0:
                    case 3:
                    case 5:
                    case 6:
                        transform ^= 2;
                        break;
                    default:
                        break;
                }
            } else {
                switch (transform) {
                    case 0:
                        transform = 4;
                        break;
                    case 3:
                        transform = 7;
                        break;
                    case 5:
                        transform = 2;
                        break;
                    case 6:
                        transform = 1;
                        break;
                    default:
                        break;
                }
            }
        }
        return transform;
    }

    // Moves through the air in tile-sized steps, handling walls, ceilings and landing.
    private void sweepMove() {
        // Air moves are made upright; a landing below sets the angle from the ground tile.
        angle = 0;
        int dx = this.moveX;
        int dy = this.moveY;
        // Tile-sized steps per axis, rounded up: dx 1300 needs 3.
        int stepsX = (Math.abs(dx) + 512 - 1) / 512;
        int stepsY = (Math.abs(dy) + 512 - 1) / 512;
        horizontalDominant = stepsX > stepsY;
        int prevX = this.posX;
        int prevY = this.posY;
        int originX = this.posX;
        int originY = this.posY;
        int landedOnSlope = 0;
        // Three cases follow: falling (dy > 0), rising (dy < 0) and purely sideways.
        if (dy > 0) {
            // Steps run from 0 to the step count inclusive; each probe point is interpolated along
            // the longer axis and clamped to the end point, so the last probe is the origin plus
            // the full displacement.
            for (int step = 0; step <= (horizontalDominant ? stepsX : stepsY); step++) {
                int probeX;
                int probeY;
                if (horizontalDominant) {
                    probeX = originX + ((dx >= 0 ? 1 : -1) << 9) * step;
                    // Example: origin y 1000, dy 600 over 3 x steps: step 1 gives y = (3000 + 600)
                    // / 3 = 1200.
                    probeY = (originY * stepsX + dy * step) / stepsX;
                    if (dx > 0) {
                        if (probeX > originX + dx) {
                            probeX = originX + dx;
                            probeY = originY + dy;
                        }
                    } else if (dx < 0) {
                        if (probeX < originX + dx) {
                            probeX = originX + dx;
                            probeY = originY + dy;
                        }
                    } else {
                        probeX = originX;
                    }
                } else {
                    probeY = ((dy >= 0 ? 1 : -1) << 9) * step + originY;
                    probeX = (originX * stepsY + dx * step) / stepsY;
                    if (probeY > originY + dy) {
                        probeX = originX + dx;
                        probeY = originY + dy;
                    }
                }
                // Probes half a body width to the right and 512 above the feet, rotated by the
                // angle, which is 0 here, so a plain offset.
                int rightY = rotateY(probeY, 512, -512, angle);
                int rightWall = findWallRight(rotateX(probeX, 512, -512, angle), rightY);
                if (rightWall >= 0) {
                    hitRightWall = true;
                    // Puts the feet half a width left of the wall's x.
                    probeX = rotateX(rightWall, -512, 512, angle);
                    this.posX = probeX;
                    if (dx > 0) {
                        this.moveX = 0;
                        dx = 0;
                        this.velX = 0;
                        // A wall hit stops horizontal motion for the rest of this sweep and marks
                        // the sweep as blocked.
                        horizontalDominant = false;
                        this.moveBlocked = true;
                        // Pushing into a wall while riding a platform shows animState 8.
                        if (moveMode == 2 && Input.isHeld(Input.keyRight)) {
                            animState = 8;
                        }
                    }
                    // Later probes interpolate from the corrected x.
                    originX = probeX;
                }
                int leftY = rotateY(probeY, -512, -512, angle);
                int leftWall = findWallLeft(rotateX(probeX, -512, -512, angle), leftY);
                if (leftWall >= 0) {
                    hitLeftWall = true;
                    probeX = rotateX(leftWall, 512, 512, angle);
                    this.posX = probeX;
                    if (dx < 0) {
                        this.moveX = 0;
                        dx = 0;
                        this.velX = 0;
                        horizontalDominant = false;
                        this.moveBlocked = true;
                        if (moveMode == 2 && Input.isHeld(Input.keyLeft)) {
                            animState = 8;
                        }
                    }
                    originX = probeX;
                }
                // Checks at head height, 1536 above the feet. findLanding leaves landProbe on
                // the tile it found, and the slope read below depends on that.
                int landY = findLanding(probeX, probeY - 1536);
                // A surface above the head counts only when moving into it (normal velocity below
                // 0) and within 50 degrees of the current angle; the move and velocity are then
                // turned along the surface and the sweep ends as blocked.
                if (landY >= 0) {
                    int surfaceAngle = Player.landProbe.slopeAngle(angle);
                    int invAngle = 360 - surfaceAngle;
                    // Components along the surface (tangent) and across it (normal), using the
                    // inverse of the surface angle.
                    int tangentMove = (this.moveX * MathUtil.cos(invAngle) + this.moveY * MathUtil.sin(invAngle)) / 100;
                    int tangentVel = (this.velX * MathUtil.cos(invAngle) + this.velY * MathUtil.sin(invAngle)) / 100;
                    int normalVel = (this.velX * MathUtil.sin(invAngle) + this.velY * MathUtil.cos(invAngle)) / 100;
                    int angleDiff = Math.abs(angle - surfaceAngle);
                    if (angleDiff > 180) {
                        angleDiff = 360 - angleDiff;
                    }
                    if (normalVel < 0 && angleDiff < 50) {
                        probeY = landY + 1536;
                        this.posY = probeY;
                        this.posX = probeX;
                        this.moveX = MathUtil.cos(surfaceAngle) * tangentMove / 100;
                        this.moveY = MathUtil.sin(surfaceAngle) * tangentMove / 100;
                        this.velX = MathUtil.cos(surfaceAngle) * tangentVel / 100;
                        this.velY = MathUtil.sin(surfaceAngle) * tangentVel / 100;
                        this.moveBlocked = true;
                        landedOnSlope = 1;
                    }
                }
                int lastX;
                int lastY;
                // Unless detached, tries three feet for ground at this probe: the left and right
                // feet need a flat tile, and the centre foot accepts any slope.
                if (!detached) {
                    int snapped = 0;
                    int attempt = 0;
                    while (true) {
                        if (attempt >= 3) {
                            lastX = prevX;
                            lastY = prevY;
                            prevY = probeY;
                            break;
                        }
                        switch (attempt) {
                            case 0:
                                footOffset = -384;
                                break;
                            case 1:
                                footOffset = 384;
                                break;
                            case 2:
                                footOffset = 0;
                                break;
                            default:
                                break;
                        }
                        lastY = groundY(footOffset + probeX, probeY);
                        if (lastY >= 0) {
                            // Leaves landProbe on the ground tile whose slope is tested next.
                            TileMap.probe(toTile(footOffset + probeX, 512), toTile(lastY, 512), layer, Player.landProbe);
                            if (Player.landProbe.slopeAngle(angle) == 0 || attempt >= 2) {
                                // Landed: switches to walking, keeps the remaining displacement
                                // projected onto the slope, and rederives groundSpeed and the run
                                // animation from the velocity.
                                moveMode = 0;
                                this.posY = lastY;
                                this.posX = probeX;
                                this.moveBlocked = false;
                                moveDelta.x = (probeX >> 6) - (prevX >> 6);
                                moveDelta.y = (lastY >> 6) - (prevY >> 6);
                                int remainX = originX + dx - probeX;
                                int remainY = originY + dy - lastY;
                                if (moveMode == 2) {
                                    this.moveX = remainX;
                                    this.moveY = remainY;
                                } else if (moveMode != 1 && moveMode == 0) {
                                    TileMap.probe((footOffset + probeX) / 512, lastY / 512, layer, Player.landProbe);
                                    angle = Player.landProbe.slopeAngle(angle);
                                    // Length of the leftover move along the slope; moveX/moveY are
                                    // then rebuilt along it.
                                    int projected = (MathUtil.cos(angle) * remainX + MathUtil.sin(angle) * remainY) / 100;
                                    this.moveX = remainX;
                                    this.moveY = remainY;
                                    this.moveX = MathUtil.cos(angle) * projected / 100;
                                    this.moveY = MathUtil.sin(angle) * projected / 100;
                                    moveMode = 0;
                                    syncSpeedFromVel();
                                    refreshSpeedState();
                                }
                                snapped = 1;
                                lastX = probeX;
                                prevY = lastY;
                                break;
                            }
                        }
                        attempt++;
                    }
                    // After a landing the collision pass runs at the landing point and the sweep
                    // ends; applyMovement continues with walkMove if displacement is left.
                    if (snapped != 0) {
                        refreshView(probeX, prevY);
                        return;
                    }
                } else {
                    lastX = prevX;
                    lastY = prevY;
                    prevY = probeY;
                }
                // Walls are tested again at the committed y before x is accepted.
                if (dx > 0) {
                    int wallY = rotateY(prevY, 512, -512, angle);
                    int wallX = findWallRight(rotateX(probeX, 512, -512, angle), wallY);
                    if (wallX >= 0) {
                        hitRightWall = true;
                        prevX = rotateX(wallX, -512, 512, angle);
                        this.posX = prevX;
                        this.moveX = 0;
                        dx = 0;
                        this.velX = 0;
                        horizontalDominant = false;
                        this.moveBlocked = true;
                        originX = prevX;
                    } else {
                        prevX = probeX;
                    }
                } else if (dx < 0) {
                    int wallY = rotateY(prevY, -512, -512, angle);
                    int wallX = findWallLeft(rotateX(probeX, -512, -512, angle), wallY);
                    if (wallX >= 0) {
                        hitLeftWall = true;
                        prevX = rotateX(wallX, 512, 512, angle);
                        this.posX = prevX;
                        this.moveX = 0;
                        dx = 0;
                        this.velX = 0;
                        horizontalDominant = false;
                        this.moveBlocked = true;
                        originX = prevX;
                    } else {
                        prevX = probeX;
                    }
                } else {
                    prevX = probeX;
                }
                // Without a slide along a head surface, the step is committed and moveX/moveY keep
                // only what is still to travel.
                if (landedOnSlope == 0) {
                    this.posX = prevX;
                    this.posY = prevY;
                    this.moveX = dx - (this.posX - originX);
                    this.moveY = dy - (this.posY - originY);
                }
                // moveDelta records this step's change in >>6 units.
                moveDelta.x = (prevX >> 6) - (lastX >> 6);
                moveDelta.y = (prevY >> 6) - (lastY >> 6);
                // A block found before the collision pass stays in force even if the pass leaves
                // moveBlocked false.
                boolean wasBlocked = this.moveBlocked;
                refreshView(prevX, prevY);
                this.moveBlocked = wasBlocked | this.moveBlocked;
                // Clearing the flag before returning lets applyMovement call sweepMove again with
                // what remains, now from the corrected position.
                if (this.moveBlocked) {
                    this.moveBlocked = false;
                    return;
                }
            }
            return;
        }
        // Rising: the same stepping, with a ceiling test at the head in place of the slide.
        if (dy < 0) {
            for (int step = 0; step <= (horizontalDominant ? stepsX : stepsY); step++) {
                int probeX;
                int probeY;
                if (horizontalDominant) {
                    probeX = originX + ((dx >= 0 ? 1 : -1) << 9) * step;
                    probeY = (originY * stepsX + dy * step) / stepsX;
                    if (dx > 0) {
                        if (probeX > originX + dx) {
                            probeX = originX + dx;
                            probeY = originY + dy;
                        }
                    } else if (dx < 0 && probeX < originX + dx) {
                        probeX = originX + dx;
                        probeY = originY + dy;
                    }
                } else {
                    probeY = ((dy >= 0 ? 1 : -1) << 9) * step + originY;
                    probeX = (originX * stepsY + dx * step) / stepsY;
                    if (probeY < originY + dy) {
                        probeX = originX + dx;
                        probeY = originY + dy;
                    }
                }
                int rightY = rotateY(probeY, 512, -512, angle);
                int rightWall = findWallRight(rotateX(probeX, 512, -512, angle), rightY);
                if (rightWall >= 0) {
                    hitRightWall = true;
                    probeX = rotateX(rightWall, -512, 512, angle);
                    this.posX = probeX;
                    if (dx > 0) {
                        this.moveX = 0;
                        dx = 0;
                        this.velX = 0;
                        horizontalDominant = false;
                        this.moveBlocked = true;
                    }
                    originX = probeX;
                }
                int leftY = rotateY(probeY, -512, -512, angle);
                int leftWall = findWallLeft(rotateX(probeX, -512, -512, angle), leftY);
                if (leftWall >= 0) {
                    hitLeftWall = true;
                    probeX = rotateX(leftWall, 512, 512, angle);
                    this.posX = probeX;
                    if (dx < 0) {
                        this.moveX = 0;
                        dx = 0;
                        this.velX = 0;
                        horizontalDominant = false;
                        this.moveBlocked = true;
                    }
                    originX = probeX;
                }
                // Moves the probe up to the head, 1536 above the feet, and back after the test.
                probeY -= 1536;
                int ceilingY = findLanding(probeX, probeY);
                // Ceiling: vertical motion stops and the head is put just under it; riding a
                // platform into it kills unless setCanBeCrushed(false) was called.
                if (ceilingY >= 0) {
                    this.velY = 0;
                    this.moveY = 0;
                    this.posY = ceilingY + 1536;
                    this.posX = probeX;
                    refreshView(probeX, this.posY);
                    if (canBeCrushed && moveMode == 2) {
                        die();
                    }
                    return;
                }
                probeY += 1536;
                int lastY;
                int lastX;
                if (!detached) {
                    int snapped = 0;
                    int attempt = 0;
                    while (true) {
                        if (attempt >= 3) {
                            lastY = prevY;
                            prevY = probeY;
                            break;
                        }
                        switch (attempt) {
                            case 0:
                                footOffset = -384;
                                break;
                            case 1:
                                footOffset = 384;
                                break;
                            case 2:
                                footOffset = 0;
                                break;
                            default:
                                break;
                        }
                        lastY = groundY(footOffset + probeX, probeY);
                        if (lastY >= 0) {
                            TileMap.probe(toTile(footOffset + probeX, 512), toTile(lastY, 512), layer, Player.landProbe);
                            if (Player.landProbe.slopeAngle(angle) == 0 || attempt >= 2) {
                                int surfaceAngle = Player.landProbe.slopeAngle(angle);
                                int invAngle = 360 - surfaceAngle;
                                int normalPart = this.velX * MathUtil.sin(invAngle);
                                int normalVel = (MathUtil.cos(invAngle) * this.velY + normalPart) / 100;
                                int angleDiff = Math.abs(angle - surfaceAngle);
                                if (angleDiff > 180) {
                                    angleDiff = 360 - angleDiff;
                                }
                                // While rising, only ground the move is heading into (normal
                                // velocity above 0) and within 50 degrees of the current angle
                                // lands the player.
                                if (normalVel > 0 && angleDiff < 50) {
                                    moveMode = 0;
                                    this.posY = lastY;
                                    this.posX = probeX;
                                    this.moveBlocked = false;
                                    moveDelta.x = (probeX >> 6) - (prevX >> 6);
                                    moveDelta.y = (lastY >> 6) - (prevY >> 6);
                                    int remainX = originX + dx - probeX;
                                    int remainY = originY + dy - lastY;
                                    if (moveMode == 2) {
                                        this.moveX = remainX;
                                        this.moveY = remainY;
                                    } else if (moveMode != 1 && moveMode == 0) {
                                        TileMap.probe((footOffset + probeX) / 512, lastY / 512, layer, Player.landProbe);
                                        angle = Player.landProbe.slopeAngle(angle);
                                        int projected = (MathUtil.cos(angle) * remainX + MathUtil.sin(angle) * remainY) / 100;
                                        this.moveX = remainX;
                                        this.moveY = remainY;
                                        this.moveX = MathUtil.cos(angle) * projected / 100;
                                        this.moveY = MathUtil.sin(angle) * projected / 100;
                                        moveMode = 0;
                                        syncSpeedFromVel();
                                        refreshSpeedState();
                                    }
                                    snapped = 1;
                                    prevY = lastY;
                                    prevX = probeX;
                                    break;
                                }
                            }
                        }
                        attempt++;
                    }
                    if (snapped != 0) {
                        refreshView(probeX, prevY);
                        return;
                    }
                    lastX = prevX;
                } else {
                    lastX = prevX;
                    lastY = prevY;
                    prevY = probeY;
                }
                if (dx > 0) {
                    int wallY = rotateY(prevY, 512, -512, angle);
                    int wallX = findWallRight(rotateX(probeX, 512, -512, angle), wallY);
                    if (wallX >= 0) {
                        hitRightWall = true;
                        prevX = rotateX(wallX, -512, 512, angle);
                        this.posX = prevX;
                        this.moveX = 0;
                        dx = 0;
                        this.velX = 0;
                        horizontalDominant = false;
                        this.moveBlocked = true;
                        originX = prevX;
                    } else {
                        prevX = probeX;
                    }
                } else if (dx < 0) {
                    int wallY = rotateY(prevY, -512, -512, angle);
                    int wallX = findWallLeft(rotateX(probeX, -512, -512, angle), wallY);
                    if (wallX >= 0) {
                        hitLeftWall = true;
                        prevX = rotateX(wallX, 512, 512, angle);
                        this.posX = prevX;
                        this.moveX = 0;
                        dx = 0;
                        this.velX = 0;
                        horizontalDominant = false;
                        this.moveBlocked = true;
                        originX = prevX;
                    } else {
                        prevX = probeX;
                    }
                } else {
                    prevX = probeX;
                }
                this.posX = prevX;
                this.posY = prevY;
                this.moveX = dx - (this.posX - originX);
                this.moveY = dy - (this.posY - originY);
                moveDelta.x = (prevX >> 6) - (lastX >> 6);
                moveDelta.y = (prevY >> 6) - (lastY >> 6);
                boolean wasBlocked = this.moveBlocked;
                refreshView(prevX, prevY);
                this.moveBlocked = wasBlocked | this.moveBlocked;
                if (this.moveBlocked) {
                    this.moveBlocked = false;
                    return;
                }
            }
            return;
        }
        // Sideways only: the step count comes from dx alone, and walls are tested at the feet row
        // and 512 higher, the nearer hit winning.
        int steps = (Math.abs(dx) + 512 - 1) / 512;
        int hitWall;
        wallScan: {
            if (dx > 0) {
                int startY = rotateY(this.posY, 512, -512, angle);
                int startX = rotateX(this.posX, 512, -512, angle);
                int step = 0;
                int lastStepY = startY;
                int lastStepX = startX;
                while (step <= steps) {
                    int probeX = startX + step * 512;
                    int probeY = (startY * steps + dy * step) / steps;
                    if (probeX > startX + dx) {
                        probeX = startX + dx;
                        probeY = startY + dy;
                    }
                    int wallX = findWallRight(probeX, probeY);
                    int upperWallX = findWallRight(probeX, probeY - 512);
                    if (wallX >= 0) {
                        if (upperWallX >= 0) {
                            // Moving right, the nearer wall is the smaller x.
                            upperWallX = Math.min(wallX, upperWallX);
                        } else {
                            upperWallX = wallX;
                        }
                    }
                    if (upperWallX >= 0) {
                        hitRightWall = true;
                        this.moveX = 0;
                        this.posX = rotateX(upperWallX, -512, 512, angle);
                        hitWall = 1;
                        // Leaves the labelled block with hitWall 1, so the hitWall = 0 below is
                        // skipped.
                        break wallScan;
                    }
                    moveDelta.x = (probeX >> 6) - (lastStepX >> 6);
                    moveDelta.y = (probeY >> 6) - (lastStepY >> 6);
                    this.posX = rotateX(probeX, -512, 512, angle);
                    this.posY = rotateY(probeY, -512, 512, angle);
                    // A surface at head height while stepping sideways turns the move along it
                    // when moving into it within 50 degrees, and ends the scan.
                    int landY = findLanding(probeX, probeY - 1536);
                    if (landY >= 0) {
                        int surfaceAngle = Player.landProbe.slopeAngle(angle);
                        int invAngle = 360 - surfaceAngle;
                        int tangentMove = (this.moveX * MathUtil.cos(invAngle) + this.moveY * MathUtil.sin(invAngle)) / 100;
                        int tangentVel = (this.velX * MathUtil.cos(invAngle) + this.velY * MathUtil.sin(invAngle)) / 100;
                        int normalPart = this.moveX * MathUtil.sin(invAngle);
                        int normalMove = (MathUtil.cos(invAngle) * this.moveY + normalPart) / 100;
                        int angleDiff = Math.abs(angle - surfaceAngle);
                        if (angleDiff > 180) {
                            angleDiff = 360 - angleDiff;
                        }
                        if (normalMove < 0 && angleDiff < 50) {
                            this.posY = landY + 1536;
                            this.moveX = MathUtil.cos(surfaceAngle) * tangentMove / 100;
                            this.moveY = MathUtil.sin(surfaceAngle) * tangentMove / 100;
                            this.velX = MathUtil.cos(surfaceAngle) * tangentVel / 100;
                            this.velY = MathUtil.sin(surfaceAngle) * tangentVel / 100;
                            refreshView(this.posX, this.posY);
                            break;
                        }
                    }
                    this.moveX = dx - (probeX - startX);
                    this.moveY = dy - (probeY - startY);
                    refreshView(this.posX, this.posY);
                    step++;
                    lastStepY = probeY;
                    lastStepX = probeX;
                }
            } else if (dx < 0) {
                int startY = rotateY(this.posY, -512, -512, angle);
                int startX = rotateX(this.posX, -512, -512, angle);
                int step = 0;
                int lastStepY = startY;
                int lastStepX = startX;
                while (step <= steps) {
                    int probeX = startX - step * 512;
                    int probeY = (startY * steps + dy * step) / steps;
                    if (probeX < startX + dx) {
                        probeX = startX + dx;
                        probeY = startY + dy;
                    }
                    int wallX = findWallLeft(probeX, probeY);
                    int upperWallX = findWallLeft(probeX, probeY - 512);
                    if (wallX >= 0) {
                        if (upperWallX >= 0) {
                            // Moving left, the nearer wall is the larger x.
                            upperWallX = Math.max(wallX, upperWallX);
                        } else {
                            upperWallX = wallX;
                        }
                    }
                    if (upperWallX >= 0) {
                        hitLeftWall = true;
                        this.moveX = 0;
                        this.posX = rotateX(upperWallX, 512, 512, angle);
                        hitWall = 1;
                        break wallScan;
                    }
                    moveDelta.x = probeX - lastStepX >> 6;
                    moveDelta.y = probeY - lastStepY >> 6;
                    this.posX = rotateX(probeX, 512, 512, angle);
                    this.posY = rotateY(probeY, 512, 512, angle);
                    int landY = findLanding(probeX, probeY - 1536);
                    if (landY >= 0) {
                        int surfaceAngle = Player.landProbe.slopeAngle(angle);
                        int invAngle = 360 - surfaceAngle;
                        int tangentMove = (this.moveX * MathUtil.cos(invAngle) + this.moveY * MathUtil.sin(invAngle)) / 100;
                        int tangentVel = (this.velX * MathUtil.cos(invAngle) + this.velY * MathUtil.sin(invAngle)) / 100;
                        int normalPart = this.moveX * MathUtil.sin(invAngle);
                        int normalMove = (MathUtil.cos(invAngle) * this.moveY + normalPart) / 100;
                        int angleDiff = Math.abs(angle - surfaceAngle);
                        if (angleDiff > 180) {
                            angleDiff = 360 - angleDiff;
                        }
                        if (normalMove < 0 && angleDiff < 50) {
                            this.posY = landY + 1536;
                            this.moveX = MathUtil.cos(surfaceAngle) * tangentMove / 100;
                            this.moveY = MathUtil.sin(surfaceAngle) * tangentMove / 100;
                            this.velX = MathUtil.cos(surfaceAngle) * tangentVel / 100;
                            this.velY = MathUtil.sin(surfaceAngle) * tangentVel / 100;
                            refreshView(this.posX, this.posY);
                            break;
                        }
                    }
                    this.moveX = dx - (probeX - startX);
                    this.moveY = dy - (probeY - startY);
                    refreshView(this.posX, this.posY);
                    step++;
                    lastStepY = probeY;
                    lastStepX = probeX;
                }
            }
            hitWall = 0;
        }
        // A wall hit zeroes both the leftover and the stored horizontal speed.
        if (hitWall != 0) {
            this.moveX = 0;
            this.velX = 0;
        }
    }

    // Moves along the ground surface, following slopes and walls tile by tile.
    private void walkMove() {
        int startX = this.posX;
        int startY = this.posY;
        this.walkX = startX;
        this.walkY = startY;
        int tileX = toTile(this.walkX + footOffset, 512);
        int tileY = toTile(this.walkY, 512);
        int hitWall = 0;
        // surfaceSpeed tracks the displacement still to go along the surface; its sign is kept
        // between steps.
        this.surfaceSpeed = this.groundSpeed;
        TileMap.probe((this.walkX + footOffset) / 512, this.walkY / 512, layer, walkProbe);
        int prevAngle = walkProbe.slopeAngle(this.angle);
        int firstPass;
        // Starting on flat ground, the first loop pass does not advance x and only runs the wall
        // and ground checks at the current position.
        if (prevAngle == 0) {
            firstPass = 1;
        } else {
            firstPass = 0;
        }
        moveBlocked = false;
        int surfaceAngle;
        // Each pass advances at most to the next tile boundary, reads the surface there and
        // repeats until the move is spent, a block happens or the player leaves the surface.
        while (true) {
            int stepStartX = this.walkX;
            int stepStartY = this.walkY;
            int verticalDone = 0;
            stepX = 0;
            stepY = 0;
            surfaceAngle = walkProbe.slopeAngle(prevAngle);
            int angleDiff = Math.abs(prevAngle - surfaceAngle);
            if (angleDiff > 180) {
                angleDiff = 360 - angleDiff;
            }
            // A change of 45 degrees or more between tiles launches the player along the previous
            // slope. Example: from 0 onto a 60-degree tile the difference is 60, so velocity
            // follows angle 0, moveMode becomes 1 and detached is set for 2 frames.
            if (angleDiff >= 45) {
                this.posX = this.walkX;
                this.posY = this.walkY;
                detached = true;
                detachTimer = 2;
                int speed = this.groundSpeed;
                velX = MathUtil.cos(prevAngle) * speed / 100;
                velY = speed * MathUtil.sin(prevAngle) / 100;
                moveMode = 1;
                this.angle = 0;
                return;
            }
            int finished;
            // Angles within 45 degrees of 0 or 180 are walked along x (floors and ceilings); the
            // rest are walked along y (walls) in the else branch.
            if ((surfaceAngle > 45 && surfaceAngle <= 135 || surfaceAngle > 225 && surfaceAngle <= 315 ? 0 : 1) != 0) {
                // upsideDown makes the ground search below step down a row instead of up.
                boolean upsideDown = walkProbe.facesDown(this.walkX >> 6, walkProbe.slopeAngle(this.angle));
                wallCheck: {
                    if (moveX == 0) {
                        finished = 1;
                    } else {
                        if (moveX > 0) {
                            if (firstPass == 0) {
                                // If the move would cross into the next tile, x stops on that
                                // tile's left edge (less footOffset) and another pass follows;
                                // otherwise the whole rest is applied and this pass finishes.
                                if (this.walkX + footOffset + moveX >> 6 >= GameObject.tileLeft(tileX + 1) >> 6) {
                                    tileX++;
                                    this.walkX = GameObject.tileLeft(tileX) - footOffset;
                                    finished = 0;
                                } else {
                                    this.walkX += moveX;
                                    finished = 1;
                                }
                            } else {
                                finished = 0;
                            }
                        } else if (firstPass == 0) {
                            if (this.walkX + footOffset + moveX >> 6 <= GameObject.tileRight(tileX - 1) >> 6) {
                                tileX--;
                                this.walkX = GameObject.tileRight(tileX) - footOffset;
                                finished = 0;
                            } else {
                                this.walkX += moveX;
                                finished = 1;
                            }
                        } else {
                            finished = 0;
                        }
                        if (moveX > 0) {
                            int probeX = this.walkX;
                            int probeY = this.walkY;
                            // Wall probes reach 512 toward the motion, reversed when the surface
                            // is upside down (angle between 90 and 270).
                            int reach = 512;
                            int curAngle = this.angle;
                            if (curAngle > 90 && curAngle < 270) {
                                reach = -512;
                            }
                            int attempt = 0;
                            while (true) {
                                int wallX;
                                // Two probe heights, 512 and 1024 from the feet across the
                                // surface, rotated by the current angle; the first height that
                                // hits wins.
                                if (attempt < Math.abs(-2)) {
                                    int wallY = rotateY(probeY, reach, (-16 / Math.abs(-2) << 6) * attempt - 512, curAngle);
                                    int hit = findWallRight(rotateX(probeX, reach, (-16 / Math.abs(-2) << 6) * attempt - 512, curAngle), wallY);
                                    if (hit < 0) {
                                        attempt++;
                                        continue;
                                    }
                                    wallX = rotateX(hit, -reach, -(attempt * (-16 / Math.abs(-2) << 6) - 512), curAngle);
                                } else {
                                    wallX = -1;
                                }
                                if (wallX >= 0) {
                                    // Removes the horizontal part of groundSpeed: velocity is
                                    // rebuilt, velX zeroed, and groundSpeed projected back; on
                                    // flat ground this leaves 0.
                                    setVelFromSpeed(surfaceAngle);
                                    velX = 0;
                                    setSpeedFromVel(surfaceAngle);
                                    this.walkX = wallX;
                                    moveX = 0;
                                    tileX = toTile(this.walkX + footOffset, 512);
                                    // animState 8 while pressing into a wall.
                                    animState = 8;
                                    hitWall = 1;
                                    break wallCheck;
                                }
                                break;
                            }
                        } else if (moveX < 0) {
                            int probeX = this.walkX;
                            int probeY = this.walkY;
                            int reach = -512;
                            int curAngle = this.angle;
                            if (curAngle > 90 && curAngle < 270) {
                                reach = 512;
                            }
                            int attempt = 0;
                            while (true) {
                                int wallX;
                                if (attempt < Math.abs(-2)) {
                                    int wallY = rotateY(probeY, reach, (-16 / Math.abs(-2) << 6) * attempt - 512, curAngle);
                                    int hit = findWallLeft(rotateX(probeX, reach, (-16 / Math.abs(-2) << 6) * attempt - 512, curAngle), wallY);
                                    if (hit < 0) {
                                        attempt++;
                                        continue;
                                    }
                                    wallX = rotateX(hit, -reach, -(attempt * (-16 / Math.abs(-2) << 6) - 512), curAngle);
                                } else {
                                    wallX = -1;
                                }
                                if (wallX >= 0) {
                                    setVelFromSpeed(surfaceAngle);
                                    velX = 0;
                                    setSpeedFromVel(surfaceAngle);
                                    this.walkX = wallX;
                                    moveX = 0;
                                    tileX = toTile(this.walkX + footOffset, 512);
                                    animState = 8;
                                    hitWall = 1;
                                    break wallCheck;
                                }
                                break;
                            }
                        }
                        hitWall = 0;
                    }
                }
                TileMap.probe(tileX, tileY, layer, walkProbe);
                int footX = this.walkX + footOffset;
                int footHeight = walkProbe.surfaceY(footX >> 6);
                int foundHeight;
                int foundTile;
                footScan: {
                    // On flat ground, or while a side foot is in use, a side foot whose tile is
                    // solid to its top (height 0) and flat is adopted as the support.
                    if (surfaceAngle == 0 || footOffset != 0) {
                        for (int side = 0; side < 2; side++) {
                            int offset = 0;
                            switch (side) {
                                case 0:
                                    offset = -384;
                                    break;
                                case 1:
                                    offset = 384;
                                    break;
                                case 2:
                                    offset = 0;
                                    break;
                                default:
                                    break;
                            }
                            int sideX = this.walkX + offset;
                            int sideTile = toTile(sideX, 512);
                            TileMap.probe(sideTile, tileY, layer, footProbe);
                            int sideHeight = footProbe.surfaceY(sideX >> 6);
                            int sideAngle = footProbe.slopeAngle(surfaceAngle);
                            if (sideHeight == 0 && (side == 2 || sideAngle == 0)) {
                                footOffset = offset;
                                foundHeight = sideHeight;
                                foundTile = sideTile;
                                break footScan;
                            }
                        }
                    }
                    foundTile = tileX;
                    foundHeight = footHeight;
                }
                int row = tileY;
                int climbCount = 0;
                int column = foundTile;
                int height = foundHeight;
                int searchedUp = 0;
                int upFlag;
                int rowHeight;
                int rowColumn;
                // While the found height is 0 the surface may go on in the row above (below when
                // upside down); up to 3 more rows are followed and the next read is taken as it
                // is.
                while (true) {
                    if (height != 0) {
                        upFlag = searchedUp;
                        rowHeight = height;
                        rowColumn = column;
                        break;
                    }
                    int nextRow;
                    if (upsideDown) {
                        nextRow = row + 1;
                    } else {
                        nextRow = row - 1;
                        searchedUp = 1;
                    }
                    TileMap.probe(column, nextRow, layer, walkProbe);
                    int nextHeight = walkProbe.surfaceY(footX >> 6);
                    int scannedHeight;
                    rowScan: {
                        if (surfaceAngle == 0 || footOffset != 0) {
                            for (int side = 0; side < 2; side++) {
                                int offset = 0;
                                switch (side) {
                                    case 0:
                                        offset = -384;
                                        break;
                                    case 1:
                                        offset = 384;
                                        break;
                                    case 2:
                                        offset = 0;
                                        break;
                                    default:
                                        break;
                                }
                                int sideX = this.walkX + offset;
                                int sideTile = toTile(sideX, 512);
                                TileMap.probe(sideTile, nextRow, layer, footProbe);
                                int sideHeight = footProbe.surfaceY(sideX >> 6);
                                int sideAngle = footProbe.slopeAngle(surfaceAngle);
                                if (sideHeight == 0 && (side == 2 || sideAngle == 0)) {
                                    footOffset = offset;
                                    scannedHeight = sideHeight;
                                    column = sideTile;
                                    break rowScan;
                                }
                            }
                        }
                        scannedHeight = nextHeight;
                    }
                    int nextCount = climbCount + 1;
                    if (nextCount <= 3) {
                        row = nextRow;
                        climbCount = nextCount;
                        height = scannedHeight;
                        continue;
                    }
                    upFlag = searchedUp;
                    row = nextRow;
                    rowHeight = scannedHeight;
                    rowColumn = column;
                    break;
                }
                int bestY = Integer.MAX_VALUE;
                int resultAngle;
                int resultTile;
                // Of the three feet, the one whose surface is highest (smallest y) wins and its
                // probe is copied into walkProbe. Any foot on a sloped tile cancels the choice and
                // pins the centre foot with footOffset 0.
                if (surfaceAngle == 0 || footOffset != 0) {
                    int candHeight = rowHeight;
                    int candTile = rowColumn;
                    int side = 0;
                    int bestSide = 0;
                    int foundBest = 0;
                    int hadGap = 0;
                    int candAngle = surfaceAngle;
                    bestScan: while (true) {
                        int gapFlag;
                        int scanTile;
                        sideLoop: {
                            if (side < 3) {
                                int offset = 0;
                                switch (side) {
                                    case 0:
                                        offset = -384;
                                        break;
                                    case 1:
                                        offset = 384;
                                        break;
                                    case 2:
                                        offset = 0;
                                        break;
                                    default:
                                        break;
                                }
                                int sideX = this.walkX + offset;
                                int sideTile = toTile(sideX, 512);
                                TileMap.probe(sideTile, row, layer, footProbe);
                                int sideHeight = footProbe.surfaceY(sideX >> 6);
                                int nextFound;
                                int nextGap;
                                int nextAngle;
                                int nextBestY;
                                int nextSide;
                                int nextHeight;
                                int nextTile;
                                if (sideHeight != -1) {
                                    int sideAngle = footProbe.slopeAngle(surfaceAngle);
                                    if (sideAngle != 0) {
                                        footOffset = 0;
                                        int walkTile = toTile(this.walkX, 512);
                                        TileMap.probe(walkTile, row, layer, walkProbe);
                                        rowHeight = walkProbe.surfaceY(this.walkX >> 6);
                                        resultAngle = walkProbe.slopeAngle(surfaceAngle);
                                        gapFlag = 0;
                                        scanTile = walkTile;
                                        break sideLoop;
                                    }
                                    int candidateY = GameObject.tileTop(row) + (sideHeight << 6);
                                    if (candidateY < bestY) {
                                        footOffset = offset;
                                        walkProbe.copyFrom(footProbe);
                                        nextFound = 1;
                                        nextGap = hadGap;
                                        nextAngle = sideAngle;
                                        nextBestY = candidateY;
                                        nextSide = side;
                                        nextHeight = sideHeight;
                                        nextTile = sideTile;
                                    } else {
                                        nextSide = bestSide;
                                        nextHeight = candHeight;
                                        nextTile = candTile;
                                        nextFound = foundBest;
                                        nextGap = hadGap;
                                        nextBestY = bestY;
                                        nextAngle = sideAngle;
                                    }
                                } else if (side == 2) {
                                    nextBestY = bestY;
                                    nextTile = candTile;
                                    nextAngle = candAngle;
                                    nextHeight = candHeight;
                                    nextFound = foundBest;
                                    nextGap = 1;
                                    nextSide = bestSide;
                                } else {
                                    nextSide = bestSide;
                                    nextTile = candTile;
                                    nextFound = foundBest;
                                    nextGap = hadGap;
                                    nextBestY = bestY;
                                    nextAngle = candAngle;
                                    nextHeight = candHeight;
                                }
                                side++;
                                candHeight = nextHeight;
                                candTile = nextTile;
                                candAngle = nextAngle;
                                bestY = nextBestY;
                                hadGap = nextGap;
                                foundBest = nextFound;
                                bestSide = nextSide;
                                continue;
                            }
                            rowHeight = candHeight;
                            resultAngle = candAngle;
                            gapFlag = hadGap;
                            scanTile = candTile;
                        }
                        // Standing still on flat ground with the centre foot over a gap and a side
                        // foot on ground: animState 42 when facing the supporting foot's side, 43
                        // otherwise.
                        if (gapFlag != 0 && foundBest != 0 && animState == 0 && this.groundSpeed == 0 && resultAngle == 0) {
                            switch (bestSide) {
                                case 0:
                                    if (!facingRight) {
                                        animState = 42;
                                        resultTile = scanTile;
                                        break bestScan;
                                    }
                                    animState = 43;
                                    break;
                                case 1:
                                    if (facingRight) {
                                        animState = 42;
                                        resultTile = scanTile;
                                        break bestScan;
                                    }
                                    animState = 43;
                                    break;
                                default:
                                    break;
                            }
                        }
                        resultTile = scanTile;
                        break;
                    }
                } else {
                    resultTile = rowColumn;
                    resultAngle = surfaceAngle;
                }
                int dropBestY = bestY;
                int dropCount = 0;
                int curTile = resultTile;
                int curAngle = resultAngle;
                int curHeight = rowHeight;
                int curRow = row;
                int finalTile;
                int finalHeight;
                int finalAngle;
                int finalRow;
                // No surface in this row (-1): look one row further (down, or up when upside
                // down), at most twice.
                while (true) {
                    if (curHeight == -1) {
                        if (upsideDown) {
                            curRow--;
                        } else {
                            // If the search moved up earlier and the tile is sloped, the surface
                            // is taken as that tile's bottom (height 8) instead of dropping
                            // further.
                            if (upFlag != 0 && walkProbe.slopeAngle(surfaceAngle) != 0) {
                                finalTile = curTile;
                                finalHeight = 8;
                                finalAngle = curAngle;
                                finalRow = curRow;
                                break;
                            }
                            curRow++;
                        }
                        TileMap.probe(curTile, curRow, layer, walkProbe);
                        curHeight = walkProbe.surfaceY(footX >> 6);
                        // Upside down, a fully solid column with height 0 counts as 7.
                        if (curHeight == 0 && upsideDown && walkProbe.columnSolidCount(footX >> 6) == 8) {
                            curHeight = 7;
                        }
                        if (surfaceAngle == 0 || footOffset != 0) {
                            int candHeight = curHeight;
                            int candTile = curTile;
                            int bestSide = 0;
                            int hadGap = 0;
                            int foundBest = 0;
                            int candAngle = curAngle;
                            int side = 0;
                            dropScan: while (true) {
                                int gapFlag;
                                int scanTile;
                                dropSideLoop: {
                                    if (side < 3) {
                                        int offset = 0;
                                        switch (side) {
                                            case 0:
                                                offset = -384;
                                                break;
                                            case 1:
                                                offset = 384;
                                                break;
                                            case 2:
                                                offset = 0;
                                                break;
                                            default:
                                                break;
                                        }
                                        int sideX = this.walkX + offset;
                                        int sideTile = toTile(sideX, 512);
                                        TileMap.probe(sideTile, curRow, layer, footProbe);
                                        int sideHeight = footProbe.surfaceY(sideX >> 6);
                                        int nextFound;
                                        int nextGap;
                                        int nextAngle;
                                        int nextBestY;
                                        int nextSide;
                                        int nextHeight;
                                        int nextTile;
                                        if (sideHeight != -1) {
                                            int sideAngle = footProbe.slopeAngle(surfaceAngle);
                                            if (sideAngle != 0) {
                                                footOffset = 0;
                                                int walkTile = toTile(this.walkX, 512);
                                                TileMap.probe(walkTile, curRow, layer, walkProbe);
                                                curHeight = walkProbe.surfaceY(this.walkX >> 6);
                                                curAngle = walkProbe.slopeAngle(surfaceAngle);
                                                gapFlag = 0;
                                                scanTile = walkTile;
                                                break dropSideLoop;
                                            }
                                            int candidateY = GameObject.tileTop(curRow) + (sideHeight << 6);
                                            if (candidateY < dropBestY) {
                                                footOffset = offset;
                                                walkProbe.copyFrom(footProbe);
                                                nextFound = 1;
                                                nextGap = hadGap;
                                                nextAngle = sideAngle;
                                                nextBestY = candidateY;
                                                nextSide = side;
                                                nextHeight = sideHeight;
                                                nextTile = sideTile;
                                            } else {
                                                nextSide = bestSide;
                                                nextHeight = candHeight;
                                                nextTile = candTile;
                                                nextFound = foundBest;
                                                nextGap = hadGap;
                                                nextBestY = dropBestY;
                                                nextAngle = sideAngle;
                                            }
                                        } else if (side == 2) {
                                            nextBestY = dropBestY;
                                            nextTile = candTile;
                                            nextAngle = candAngle;
                                            nextHeight = candHeight;
                                            nextFound = foundBest;
                                            nextGap = 1;
                                            nextSide = bestSide;
                                        } else {
                                            nextSide = bestSide;
                                            nextTile = candTile;
                                            nextFound = foundBest;
                                            nextGap = hadGap;
                                            nextBestY = dropBestY;
                                            nextAngle = candAngle;
                                            nextHeight = candHeight;
                                        }
                                        side++;
                                        candHeight = nextHeight;
                                        candTile = nextTile;
                                        candAngle = nextAngle;
                                        dropBestY = nextBestY;
                                        hadGap = nextGap;
                                        foundBest = nextFound;
                                        bestSide = nextSide;
                                        continue;
                                    }
                                    curHeight = candHeight;
                                    curAngle = candAngle;
                                    gapFlag = hadGap;
                                    scanTile = candTile;
                                }
                                if (gapFlag != 0 && foundBest != 0 && curAngle == 0 && animState == 0 && this.groundSpeed == 0) {
                                    switch (bestSide) {
                                        case 0:
                                            if (!facingRight) {
                                                animState = 42;
                                                curTile = scanTile;
                                                break dropScan;
                                            }
                                            animState = 43;
                                            break;
                                        case 1:
                                            if (facingRight) {
                                                animState = 42;
                                                curTile = scanTile;
                                                break dropScan;
                                            }
                                            animState = 43;
                                            break;
                                        default:
                                            break;
                                    }
                                }
                                curTile = scanTile;
                                break;
                            }
                        }
                        int nextDrop = dropCount + 1;
                        if (nextDrop <= 1) {
                            dropCount = nextDrop;
                            continue;
                        }
                    }
                    finalTile = curTile;
                    finalHeight = curHeight;
                    finalAngle = curAngle;
                    finalRow = curRow;
                    break;
                }
                int angleGap;
                int newAngle;
                int angleDelta;
                // With the centre foot, the final slope is read from walkProbe, and the change
                // from the current slope is wrapped to 0..180.
                if (finalHeight != -1 && footOffset == 0) {
                    finalAngle = walkProbe.slopeAngle(surfaceAngle);
                    angleGap = Math.abs(surfaceAngle - finalAngle);
                    if (angleGap > 180) {
                        newAngle = finalAngle;
                        angleDelta = 360 - angleGap;
                    } else {
                        newAngle = finalAngle;
                        angleDelta = angleGap;
                    }
                } else {
                    angleGap = Math.abs(surfaceAngle - finalAngle);
                    if (angleGap > 180) {
                        newAngle = finalAngle;
                        angleDelta = 360 - angleGap;
                    } else {
                        newAngle = finalAngle;
                        angleDelta = angleGap;
                    }
                }
                // No ground found: the player leaves the surface and flies on with velocity along
                // the slope, after the body is turned upright.
                if (finalHeight == -1 || angleDelta > 45 && tileY != tileY) {
                    TileMap.probe(finalTile, upsideDown ? finalRow + 1 : finalRow - 1, layer, walkProbe);
                    stepX = this.walkX - stepStartX;
                    stepY = this.walkY - stepStartY;
                    moveDelta.x = (this.walkX >> 6) - (stepStartX >> 6);
                    moveDelta.y = (this.walkY >> 6) - (stepStartY >> 6);
                    int speed = this.groundSpeed;
                    // Leaving a slope sets detached for 2 frames so sweepMove does not snap
                    // straight back onto it.
                    if (surfaceAngle != 0) {
                        detached = true;
                        this.detachAngle = surfaceAngle;
                        detachTimer = 2;
                    } else if (detached) {
                        detached = false;
                    } else if (newAngle != 0 && angleDelta <= 45) {
                        surfaceAngle = newAngle;
                    }
                    velX = MathUtil.cos(surfaceAngle) * speed / 100;
                    velY = speed * MathUtil.sin(surfaceAngle) / 100;
                    this.posX = this.walkX;
                    this.posY = this.walkY;
                    // Straightens about the body centre so it stays put. At angle 90 with a
                    // 1536-tall bounds, posX and posY each grow by 768.
                    int rotatedX = rotateX(this.posX, 0, -bounds.getHeight() >> 1, this.angle);
                    int rotatedY = rotateY(this.posY, 0, -bounds.getHeight() >> 1, this.angle);
                    this.angle = 0;
                    this.posX = rotateX(rotatedX, 0, bounds.getHeight() >> 1, this.angle);
                    this.posY = rotateY(rotatedY, 0, bounds.getHeight() >> 1, this.angle);
                    this.angle = 0;
                    refreshView(this.walkX, this.walkY);
                    // The rest of the move is re-projected, keeping its direction if the
                    // projection flipped sign.
                    moveX -= stepX;
                    moveY -= stepY;
                    int prevSurfaceSpeed = this.surfaceSpeed;
                    this.surfaceSpeed = (moveX * MathUtil.cos(surfaceAngle) + moveY * MathUtil.sin(surfaceAngle)) / 100;
                    if (prevSurfaceSpeed * this.surfaceSpeed < 0) {
                        this.surfaceSpeed = -this.surfaceSpeed;
                    }
                    moveX = this.surfaceSpeed * MathUtil.cos(surfaceAngle) / 100;
                    moveY = this.surfaceSpeed * MathUtil.sin(surfaceAngle) / 100;
                    moveMode = 1;
                    return;
                }
                // Feet snap to the surface: tile top plus height rows of 64.
                this.walkY = GameObject.tileTop(finalRow) + (finalHeight << 6);
            } else {
                // Wall walking: mirrored selects whether the solid side is to the right; y
                // advances to the next tile boundary the way x does on floors.
                boolean mirrored = walkProbe.facesRight(this.walkY >> 6, walkProbe.slopeAngle(this.angle));
                if (moveY == 0) {
                    verticalDone = 1;
                } else if (moveY > 0) {
                    if (this.walkY + moveY >> 6 >= GameObject.tileTop(tileY + 1) >> 6) {
                        tileY++;
                        this.walkY = GameObject.tileTop(tileY);
                    } else {
                        this.walkY += moveY;
                        verticalDone = 1;
                    }
                } else if (this.walkY + moveY >> 6 <= GameObject.tileBottom(tileY - 1) >> 6) {
                    tileY--;
                    this.walkY = GameObject.tileBottom(tileY);
                } else {
                    this.walkY += moveY;
                    verticalDone = 1;
                }
                TileMap.probe(tileX, tileY, layer, walkProbe);
                int wallWidth = walkProbe.surfaceX(this.walkY >> 6);
                int column = tileX;
                int width = wallWidth;
                int stepsIn = 0;
                // Width 0 means the wall may go on into the next column inward; up to 4 columns
                // are tried.
                while (width == 0) {
                    if (mirrored) {
                        column++;
                    } else {
                        column--;
                    }
                    TileMap.probe(column, tileY, layer, walkProbe);
                    width = walkProbe.surfaceX(this.walkY >> 6);
                    if (++stepsIn > 3) {
                        break;
                    }
                }
                int stepsOut = 0;
                // Width -1 means no wall in this column; up to 2 columns back the other way are
                // tried.
                while (width == -1) {
                    if (mirrored) {
                        column--;
                    } else {
                        column++;
                    }
                    TileMap.probe(column, tileY, layer, walkProbe);
                    width = walkProbe.surfaceX(this.walkY >> 6);
                    if (++stepsOut > 1) {
                        break;
                    }
                }
                int wallColumn = column;
                int wallHeight = width;
                int wallAngle;
                int wallGap;
                if (wallHeight != -1 && footOffset == 0) {
                    wallAngle = walkProbe.slopeAngle(surfaceAngle);
                    wallGap = Math.abs(surfaceAngle - wallAngle);
                    if (wallGap > 180) {
                        wallGap = 360 - wallGap;
                    }
                } else {
                    wallGap = angleDiff;
                    wallAngle = surfaceAngle;
                }
                // Leaves the wall when none is found, or when a vertical surface meets one 30 or
                // more degrees off; the body is turned upright and moveMode becomes 1.
                if (wallHeight == -1 || (surfaceAngle == 90 || surfaceAngle == 270 || wallAngle == 90 || wallAngle == 270) && wallGap >= 30) {
                    TileMap.probe(mirrored ? wallColumn + 1 : wallColumn - 1, tileY, layer, walkProbe);
                    stepX = this.walkX - stepStartX;
                    stepY = this.walkY - stepStartY;
                    moveDelta.x = (this.walkX >> 6) - (stepStartX >> 6);
                    moveDelta.y = (this.walkY >> 6) - (stepStartY >> 6);
                    this.posX = this.walkX;
                    this.posY = this.walkY;
                    int speed = this.groundSpeed;
                    velX = MathUtil.cos(this.angle) * speed / 100;
                    velY = speed * MathUtil.sin(this.angle) / 100;
                    refreshView(this.walkX, this.walkY);
                    moveX -= stepX;
                    moveY -= stepY;
                    int rotatedX = rotateX(this.posX, 0, -512, this.angle);
                    int rotatedY = rotateY(this.posY, 0, -512, this.angle);
                    this.angle = 0;
                    this.posX = rotateX(rotatedX, 0, bounds.getHeight() >> 1, this.angle);
                    this.posY = rotateY(rotatedY, 0, bounds.getHeight() >> 1, this.angle);
                    moveMode = 1;
                    return;
                }
                if (wallHeight == 0 && mirrored && walkProbe.rowSolidCount(this.walkY >> 6) == 8) {
                    wallHeight = 7;
                }
                // Feet snap to the wall's face: tile left plus width columns of 64.
                this.walkX = (wallHeight << 6) + GameObject.tileLeft(wallColumn);
                finished = verticalDone;
            }
            stepX = this.walkX - stepStartX;
            stepY = this.walkY - stepStartY;
            moveDelta.x = (this.walkX >> 6) - (stepStartX >> 6);
            moveDelta.y = (this.walkY >> 6) - (stepStartY >> 6);
            moveX -= stepX;
            moveY -= stepY;
            // Keeps the rest of the move in whole >>6 units, rounding toward negative: 100 becomes
            // 64 and -100 becomes -128.
            moveX = moveX >> 6 << 6;
            moveY = moveY >> 6 << 6;
            if (hitWall != 0) {
                moveX = 0;
            }
            tileX = toTile(this.walkX + footOffset, 512);
            tileY = toTile(this.walkY, 512);
            // Angle, position and collisions update after every step, so a push from handleEvent
            // during refreshView can end the loop through moveBlocked.
            this.angle = walkProbe.slopeAngle(surfaceAngle);
            this.posX = this.walkX;
            this.posY = this.walkY;
            refreshView(this.walkX, this.walkY);
            int prevSurfaceSpeed = this.surfaceSpeed;
            this.surfaceSpeed = (moveX * MathUtil.cos(this.angle) + moveY * MathUtil.sin(this.angle)) / 100;
            // If the projection flipped sign on the new slope it is negated to keep the direction:
            // 500 followed by -300 gives 300.
            if (prevSurfaceSpeed * this.surfaceSpeed < 0) {
                this.surfaceSpeed = -this.surfaceSpeed;
            }
            moveX = this.surfaceSpeed * MathUtil.cos(this.angle) / 100;
            moveY = this.surfaceSpeed * MathUtil.sin(this.angle) / 100;
            if (finished != 0) {
                moveX = 0;
                moveY = 0;
            }
            if (finished != 0 || moveBlocked) {
                break;
            }
            firstPass = 0;
            prevAngle = surfaceAngle;
        }
        // The final angle comes from whichever tile walkProbe was last set to.
        this.angle = walkProbe.slopeAngle(surfaceAngle);
        moveBlocked = false;
    }

    private void syncVelFromAngle() {
        setVelFromSpeed(angle);
    }

    private void syncSpeedFromVel() {
        setSpeedFromVel(angle);
    }

    // Ground physics: slope pull, running input, braking and ground actions.
    private void updateGround() {
        canAirDash = false;
        // Slope pull: 102 * sin(angle) / 100 per frame, or 224 while rolling; with waterPush it is
        // tripled and at least 50 either way.
        if (waterPush || groundSpeed != 0) {
            int slope;
            if (animState != 4) {
                slope = Player.slopeFactor;
            } else {
                slope = rollSlopeFactor;
            }
            int pull = (waterPush ? slope * 3 : slope) * MathUtil.sin(angle) / 100;
            if (waterPush && Math.abs(pull) < 50) {
                if (pull < 0) {
                    pull = -50;
                } else {
                    pull = 50;
                }
            }
            // Rolling uphill (pull against the motion) gets a quarter of the pull: groundSpeed 800
            // with a pull of -100 adds only -25.
            if (animState == 4) {
                if (groundSpeed >= 0) {
                    if (pull < 0) {
                        pull >>= 2;
                    }
                } else if (pull > 0) {
                    pull >>= 2;
                }
            }
            groundSpeed = pull + groundSpeed;
        }
        // Steering runs only when not slipping and not inside a combo.
        if (slipTimer == 0 && comboStep == 0) {
            if (Input.isHeld(Input.keyLeft)) {
                facingRight = false;
                if (groundSpeed <= 0) {
                    if (animState != 4) {
                        groundSpeed -= this.accel;
                        // Past topSpeed the step is undone rather than clamped, so a speed already
                        // beyond the cap from a slope or boost is kept. Example: -1300 - 44 =
                        // -1344, put back to -1300.
                        if (groundSpeed < -topSpeed) {
                            groundSpeed += this.accel;
                            if (groundSpeed > -topSpeed) {
                                groundSpeed = -topSpeed;
                            }
                        }
                    }
                } else {
                    int decel;
                    if (animState == 4) {
                        decel = this.rollBrake;
                    } else {
                        decel = brake;
                    }
                    // Braking against the motion: crossing zero gives a small push the other way,
                    // (0 - 388) >> 2 = -97 with the normal brake, or a dead stop on a wave.
                    groundSpeed -= decel;
                    if (groundSpeed < 0) {
                        if (onWave) {
                            groundSpeed = 0;
                            onWave = false;
                        } else {
                            groundSpeed = 0 - decel >> 2;
                        }
                    } else {
                        // Still moving right while holding left: facing stays on the motion side,
                        // which the skid check below reads.
                        facingRight = true;
                    }
                    // Brake sound above 1100 unless rolling or already skidding.
                    if (Math.abs(groundSpeed) > 1100 && animState != 4 && animState != 17) {
                        SoundManager.getInstance().playSound(2);
                    }
                }
            } else if (Input.isHeld(Input.keyRight) || boosting) {
                facingRight = true;
                if (groundSpeed >= 0) {
                    if (animState != 4) {
                        groundSpeed += this.accel;
                        if (groundSpeed > topSpeed) {
                            groundSpeed -= this.accel;
                            if (groundSpeed < topSpeed) {
                                groundSpeed = topSpeed;
                            }
                        }
                    }
                } else {
                    int decel;
                    if (animState == 4) {
                        decel = this.rollBrake;
                    } else {
                        decel = brake;
                    }
                    groundSpeed += decel;
                    if (groundSpeed >= 0) {
                        if (onWave) {
                            groundSpeed = 0;
                            onWave = false;
                        } else {
                            groundSpeed = decel >> 2;
                        }
                    } else {
                        facingRight = false;
                    }
                    if (Math.abs(groundSpeed) > 1100 && animState != 4 && animState != 17) {
                        SoundManager.getInstance().playSound(2);
                    }
                }
            }
        }
        // Idle at speed 0 unless in the look-up states 38 to 40; otherwise walk, jog or run by
        // speed under 160, under 1040, or above.
        if (Math.abs(groundSpeed) <= 0) {
            if (animState != 38 && animState != 39 && animState != 40) {
                animState = 0;
            }
        } else if (animState != 4 && animState != 35 && animState != 36) {
            if (Math.abs(groundSpeed) < 160) {
                animState = 1;
            } else if (Math.abs(groundSpeed) < 1040) {
                animState = 2;
            } else {
                animState = 3;
            }
        }
        if (comboTimer > 0) {
            comboTimer--;
        }
        // Combo state machine keyed by last frame's state: 18 runs for comboTimer frames, then
        // becomes 19 if a second action press came; 19 runs until its animation ends, then 20 if a
        // third press came; 20 lasts 6 frames before its push stops.
        switch (prevAnimState) {
            case 18:
                if (comboTimer == 0) {
                    if (comboStep >= 2) {
                        animState = 19;
                        attacking = true;
                        setVelX(facingRight ? 700 : -700);
                    } else {
                        comboStep = 0;
                    }
                } else {
                    animState = 18;
                    attacking = true;
                }
                if (Input.isPressed(Input.keyAction)) {
                    comboStep = 2;
                }
                break;
            case 19:
                if (GameObject.playerAnim.isFinished()) {
                    if (comboStep >= 3) {
                        animState = 20;
                        attacking = true;
                        setVelX(facingRight ? 900 : -900);
                        comboTimer = 6;
                    } else {
                        comboStep = 0;
                    }
                } else {
                    animState = 19;
                    attacking = true;
                }
                if (Input.isPressed(Input.keyAction)) {
                    comboStep = 3;
                    SoundManager.getInstance().playSound(2);
                }
                break;
            case 20:
                if (comboTimer == 0) {
                    comboStep = 0;
                    setVelX(0);
                    break;
                }
                animState = 20;
                attacking = true;
                break;
            default:
                // A first action press starts hit 18 with a 500 push in the facing direction and a
                // 6-frame timer.
                if (animState != 4 && !Input.isHeld(Input.keyDown) && Input.isPressed(Input.keyAction)) {
                    comboStep = 1;
                    comboTimer = 6;
                    animState = 18;
                    setVelX(facingRight ? 500 : -500);
                    attacking = true;
                }
                break;
        }
        prevAnimState = animState;
        // Skid (17) when one direction is held against the facing, which the braking code above
        // leaves on the motion side.
        if (comboStep == 0 && animState != 4 && (!Input.isHeld(Input.keyLeft) || !Input.isHeld(Input.keyRight)) && (Input.isHeld(Input.keyLeft) && facingRight || Input.isHeld(Input.keyRight) && !facingRight)) {
            animState = 17;
        }
        // In a tube the player always rolls right at 640 or more.
        if (inTube) {
            if (groundSpeed < 640) {
                groundSpeed = 640;
            }
            animState = 11;
            facingRight = true;
        }
        // Forced roll: once per startForcedRoll, a speed under 640 gains 640 in its own direction.
        if (forcedRoll && Math.abs(groundSpeed) < 640) {
            if (groundSpeed > 0 && rollBoostPending) {
                groundSpeed += 640;
                rollBoostPending = false;
            }
            if (groundSpeed < 0 && rollBoostPending) {
                groundSpeed -= 640;
                rollBoostPending = false;
            }
        }
        // Down alone: nearly stopped on near-flat ground crouches (5) and an action press starts
        // the spin charge; moving rolls (4).
        if (!Input.isHeld(Input.keyLeft) && !Input.isHeld(Input.keyRight) && !inTube && Input.isHeld(Input.keyDown) && !boosting) {
            if (Math.abs(groundSpeed) <= 64 && (angle < 45 || angle > 315)) {
                animState = 5;
                if (Input.isPressed(Input.keyAction)) {
                    spinCharging = true;
                    SoundManager.getInstance().playSound(2);
                }
                if (!spinCharging) {
                    lookDirection = 2;
                }
            } else {
                animState = 4;
            }
        }
        // Standing on near-flat ground, these input bits also start a spin charge; three of them
        // preload dashCharge 12 with a 20-frame cooldown, and two of those also set the facing.
        if (animState == 0 && (angle < 45 || angle > 315)) {
            if (Input.isPressed(1048576)) {
                spinCharging = true;
                SoundManager.getInstance().playSound(2);
            } else if (Input.isPressed(2097152)) {
                spinCharging = true;
                SoundManager.getInstance().playSound(2);
                dashCharge = 12;
                dashCooldown = 20;
            } else if (Input.isPressed(8192)) {
                facingRight = false;
                spinCharging = true;
                dashCooldown = 20;
                SoundManager.getInstance().playSound(2);
                dashCharge = 12;
            } else if (Input.isPressed(32768)) {
                facingRight = true;
                spinCharging = true;
                dashCooldown = 20;
                SoundManager.getInstance().playSound(2);
                dashCharge = 12;
            }
        }
        // touchJump records that the touch bit started this jump.
        // updateAir then skips the early-release cut for it.
        if (Input.isPressed(Input.keyJump | Input.touchJump)) {
            if (Input.isPressed(Input.touchJump)) {
                touchJump = true;
            }
            jump();
        } else if (Input.isHeld(Input.keyJump | Input.stickUp)) {
            if (animState == 38 && GameObject.playerAnim.isFinished()) {
                animState = 39;
            }
            if (animState != 38 && animState != 39 && animState == 0) {
                animState = 38;
            }
            if (animState == 39) {
                lookDirection = 1;
            }
        } else {
            if (animState == 40 && GameObject.playerAnim.isFinished()) {
                animState = 0;
            }
            if (animState == 38 || animState == 39) {
                animState = 40;
            }
        }
        // On walls and ceilings (90 to 270) the player falls off when the slope pull's cosine part
        // is at least speed squared over 4864. Taking cos(180) as -100, upside down this is 102 >=
        // v * v / 4864, so speeds under about 705 fall.
        if (angle >= 90 && angle <= 270 && Math.abs(Player.slopeFactor * MathUtil.cos(angle) / 100) >= groundSpeed * groundSpeed / 4864 && !forcedRoll) {
            syncVelFromAngle();
            // The body is turned upright about its centre, half its height above the feet, before
            // going airborne.
            int rotatedX = rotateX(posX, 0, -bounds.getHeight() >> 1, angle);
            int rotatedY = rotateY(posY, 0, -bounds.getHeight() >> 1, angle);
            angle = 0;
            posX = rotateX(rotatedX, 0, bounds.getHeight() >> 1, angle);
            posY = rotateY(rotatedY, 0, bounds.getHeight() >> 1, angle);
            moveMode = 1;
        } else if (!forcedRoll) {
            // Friction when no direction is held, while rolling, or in water: accel per frame
            // (half while rolling), stopping at 0.
            if (!Input.isHeld(Input.keyLeft | Input.keyRight) && !boosting || animState == 4 || waterPush) {
                int friction;
                if (animState != 4) {
                    friction = this.accel;
                } else {
                    friction = this.accel >> 1;
                }
                if (groundSpeed > 0) {
                    groundSpeed -= friction;
                    if (groundSpeed < 0) {
                        onWave = false;
                        groundSpeed = 0;
                    }
                } else if (groundSpeed < 0) {
                    groundSpeed = friction + groundSpeed;
                    if (groundSpeed > 0) {
                        onWave = false;
                        groundSpeed = 0;
                    }
                }
            }
            // Reached after a jump in this frame. This is the gravity that jumpImpulse already
            // offsets.
            if (moveMode == 1) {
                velY += GameObject.gravity;
            }
        }
    }

    // Air physics: steering, air dash, damping and gravity.
    private void updateAir() {
        if (animState == 8) {
            updateRunAnim();
        }
        if (!knockedBack) {
            // Air steering clamps hard at plus or minus topSpeed, unlike the ground code.
            if (!inTube && (Input.isHeld(Input.keyLeft) || autoRun && !facingRight)) {
                velX -= airAccel;
                if (velX < -topSpeed) {
                    velX = -topSpeed;
                }
                facingRight = false;
            } else if (Input.isHeld(Input.keyRight) || boosting || autoRun && facingRight) {
                velX += airAccel;
                if (velX > topSpeed) {
                    velX = topSpeed;
                }
                facingRight = true;
            }
            // A press opens a 10-frame dash window unless a release already happened.
            if (!inTube && Input.isPressed(Input.keyLeft)) {
                if (!tapReleased) {
                    leftTapTimer = 10;
                }
                rightTapTimer = 0;
            }
            if (Input.isPressed(Input.keyRight)) {
                leftTapTimer = 0;
                if (!tapReleased) {
                    rightTapTimer = 10;
                }
            }
        }
        // The air dash and spin attack need the roll started by jump(), which grants canAirDash.
        if (animState == 4 && canAirDash) {
            if (leftTapTimer > 0) {
                leftTapTimer--;
                if (!Input.isHeld(Input.keyLeft)) {
                    tapReleased = true;
                }
                // Holding again after a release within the window dashes by airDashSpeed in level
                // flight with animState 15.
                if (tapReleased && Input.isHeld(Input.keyLeft)) {
                    animState = 15;
                    leftTapTimer = 0;
                    velY = 0;
                    velX -= airDashSpeed;
                    SoundManager.getInstance().playSound(2);
                    canAirDash = false;
                }
            }
            if (rightTapTimer > 0) {
                rightTapTimer--;
                if (!Input.isHeld(Input.keyRight)) {
                    tapReleased = true;
                }
                if (tapReleased && Input.isHeld(Input.keyRight)) {
                    animState = 15;
                    rightTapTimer = 0;
                    velY = 0;
                    velX += airDashSpeed;
                    SoundManager.getInstance().playSound(2);
                    canAirDash = false;
                }
            }
            // A jump press while rolling in the air triggers the spin attack effect 0.
            if (canAirDash && Input.isPressed(Input.keyJump | Input.touchJump)) {
                effectIndex = 0;
                canAirDash = false;
                SoundManager.getInstance().playSound(2);
            }
        }
        // Air drag while not rising faster than 759: velX loses velX / 16 (truncating, so speeds
        // under 16 keep their value); 800 becomes 750.
        if (velY >= -759) {
            int damping = velX / dampDiv;
            if (velX > 0) {
                velX -= damping;
                if (velX < 0) {
                    velX = 0;
                }
            } else if (velX < 0) {
                velX -= damping;
                if (velX > 0) {
                    velX = 0;
                }
            }
        }
        // For the first 4 frames after a jump, a released jump key adds about three quarters of
        // gravity on top of normal gravity.
        if (jumpHoldTimer > 0) {
            jumpHoldTimer--;
            if (!touchJump && !Input.isHeld(Input.keyJump)) {
                velY += GameObject.gravity >> 1;
                velY += GameObject.gravity >> 2;
            }
        }
        velY += GameObject.gravity;
        // The bounce (9), launch (14, once falling) and dash (15) animations hand over to their
        // follow-up states.
        if (animState == 9 && GameObject.playerAnim.isFinished()) {
            animState = 10;
        }
        if (animState == 14 && velY > 0) {
            animState = 10;
        }
        if (GameObject.playerAnim.isFinished()) {
            switch (animState) {
                case 9:
                    animState = 10;
                    break;
                case 15:
                    animState = 16;
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Recomputes groundSpeed from velocity at the current angle, picks idle, walk, jog or run from
     * it, and applies a pending forced-roll boost.
     */
    private void refreshSpeedState() {
        syncSpeedFromVel();
        if (Math.abs(groundSpeed) == 0) {
            animState = 0;
        } else if (Math.abs(groundSpeed) < 160) {
            animState = 1;
        } else if (Math.abs(groundSpeed) < 1040) {
            animState = 2;
        } else {
            animState = 3;
        }
        if (forcedRoll) {
            if (groundSpeed > 0 && groundSpeed < 640 && rollBoostPending) {
                groundSpeed += 640;
                rollBoostPending = false;
            }
            if (groundSpeed < 0 && groundSpeed > -640 && rollBoostPending) {
                groundSpeed -= 640;
                rollBoostPending = false;
            }
        }
    }

    /**
     * Body height: 1024 in states 4 to 7, 1536 otherwise.
     */
    private int heightForState() {
        return animState == 4 || animState == 5 || animState == 6 || animState == 7 ? 1024 : 1536;
    }

    /**
     * bodyBox is 1024 wide and centred half the body height above the feet along the surface
     * normal.
     */
    private void updateBodyBox() {
        int height = 1536;
        if (animState == 4 || animState == 5 || animState == 6 || animState == 7) {
            height = 1024;
        }
        bodyX = rotateX(posX, 0, -height >> 1, angle);
        bodyY = rotateY(posY, 0, -height >> 1, angle);
        int left = bodyX - 512;
        int top = bodyY - (height >> 1);
        int right = bodyX + 512;
        int bottom = (height >> 1) + bodyY;
        bodyBox.setEdges(left, top, right, bottom);
    }

    /**
     * Restarts the reveal clip at x 0 with width 20 and sets the width it grows to.
     */
    public static void startRoll(int x, int y, int width, int targetWidth, int height) {
        rollX = 0;
        rollWidth = 20;
        Player.rollTarget = targetWidth;
    }

    public static int getScore() {
        return score;
    }

    /**
     * New run: score 0 and 2 lives.
     */
    public static void resetScore() {
        score = 0;
        lives = 2;
    }

    /**
     * Stage start: clears the stage counters and power-ups, frees every power-up slot, and
     * snapshots score and lives for restoreScore.
     */
    public static void resetStageStats() {
        coins = 0;
        mutekiTimer = 0;
        turboTimer = 0;
        powerupState = 0;
        timer = 0;
        timerStopped = false;
        stageScore = 0;
        savedScore = score;
        savedLives = lives;
        for (int i = 0; i < 5; i++) {
            powerupTable[i][0] = -1;
        }
    }

    public static void restoreScore() {
        score = savedScore;
        lives = savedLives;
    }

    public static void tickTimer() {
        if (!timerStopped) {
            // Adds 59 per call, capped at 599999 ms (9:59.999). At the cap the player dies if the
            // time limit is on or in GameFlow state 7. die() stops the timer, so this fires
            // once.
            if ((timer += 59) > 599999) {
                timer = 599999;
            }
            if ((SaveData.isTimeLimitOn() && timer == 599999 || GameFlow.state == 7 && timer == 599999) && GameObject.player != null) {
                GameObject.player.die();
                StageProgress.idleCounter = 0;
            }
        }
    }

    public static int getTimer() {
        return timer;
    }

    /**
     * Puts the result bar just off the right edge, 60 below the screen centre.
     */
    public static void initScroll() {
        resultBarX = Screen.width;
        resultY = (Screen.height >> 1) + 60;
    }

    /**
     * Compared against the stage time stored in StageProgress.
     */
    private static boolean isUnderTime() {
        return timer < StageProgress.getCurrentStageTime();
    }

    /**
     * One step of the bar slide: x moves left by scrollStep to 0, then y moves up by scrollStep to
     * 40 above centre. The first x step starts the results music, 7 in mode 1 under the stored
     * time, 5 otherwise. Returns true once both are in place.
     */
    private static boolean stepScrollList() {
        boolean done = true;
        if (resultBarX <= 0) {
            resultBarX = 0;
        } else if ((resultBarX -= scrollStep) == Screen.width - scrollStep) {
            if (GameObject.gameMode == 1 && isUnderTime()) {
                SoundManager.getInstance().playMusic(7, false);
            } else {
                SoundManager.getInstance().playMusic(5, false);
            }
        }
        if (resultBarX == 0) {
            if (resultY <= (Screen.height >> 1) - 40) {
                resultY = (Screen.height >> 1) - 40;
            } else {
                resultY -= scrollStep;
                done = false;
            }
        } else {
            done = false;
        }
        return done;
    }

    /**
     * Widens the reveal clip by rollStep; true once it has reached rollTarget.
     */
    private static boolean stepRoll() {
        boolean done;
        if (rollWidth < rollTarget) {
            rollWidth += rollStep;
            done = false;
        } else {
            rollWidth = rollTarget;
            done = true;
        }
        return done;
    }

    /**
     * Time tiers in ms: under 50000 gives 50000, then 10000, 5000, 4000, 3000, 2000, 1000 and 500,
     * and 0 from 360000. Example: 75000 gives 5000, and 37 coins give 3700.
     */
    public static void updateBonus() {
        if (timer < 50000) {
            timeBonus = 50000;
        } else if (timer >= 50000 && timer < 60000) {
            timeBonus = 10000;
        } else if (timer >= 60000 && timer < 90000) {
            timeBonus = 5000;
        } else if (timer >= 90000 && timer < 120000) {
            timeBonus = 4000;
        } else if (timer >= 120000 && timer < 180000) {
            timeBonus = 3000;
        } else if (timer >= 180000 && timer < 240000) {
            timeBonus = 2000;
        } else if (timer >= 240000 && timer < 300000) {
            timeBonus = 1000;
        } else if (timer >= 300000 && timer < 360000) {
            timeBonus = 500;
        } else {
            timeBonus = 0;
        }
        coinBonus = coins * 100;
        // The tally's target: the reveal may be over before the bars have scrolled in.
        targetScore = timeBonus + coinBonus + score;
    }

    /**
     * Back to the first item, with pending input cleared.
     */
    public static void resetMenu() {
        menuSelection = 0;
        menuScroll = 0;
        Input.clear();
    }

    /**
     * Frees the shared shield and invincibility sprites; the next Player constructor loads them
     * again.
     */
    public static void releaseAnimations() {
        barrierAnim = null;
        goldBarrierAnim = null;
        mutekiAnim = null;
        mutekiEffect = null;
    }

    public static boolean isInvincible() {
        return mutekiTimer > 0;
    }

    public static boolean hasGoldShield() {
        return powerupState == 2;
    }

    public static boolean hasSpeedShoes() {
        return turboTimer > 0;
    }

    // Offsets (x, y) by (along, across) rotated by the given angle; x part.
    private static int rotateX(int x, int along, int across, int angle) {
        // At angle 0 this is x + along and rotateY gives y + across; at 90 (cos 0, sin 100) this
        // is x - across and rotateY gives y + along. So across -768 is 768 up at angle 0 and 768
        // toward +x at 90.
        return MathUtil.cos(angle) * along / 100 + x - MathUtil.sin(angle) * across / 100;
    }

    // Offsets (x, y) by (along, across) rotated by the given angle; y part.
    private static int rotateY(int y, int along, int across, int angle) {
        return MathUtil.sin(angle) * along / 100 + y + MathUtil.cos(angle) * across / 100;
    }

    public static void drawHud(Graphics g) {
        hudFont.play(g, 90, 0, 0, false, 0);
        // The coin count blinks in style 3 (zeros drawn with frame 26) while it is 0, switching
        // every 240 timer units.
        drawNumber(g, coins, 12, 15, 0, coins == 0 && timer / 240 % 2 == 0 ? 3 : 0);
        // Time attack (gameMode 1) shows stageScore instead of score.
        drawNumber(g, GameObject.gameMode == 1 ? stageScore : score, Player.scoreX, 8, 2, 0);
        int x = Player.scoreX;
        int minutes = timer / 60000;
        int seconds = timer % 60000 / 1000;
        int millis = timer % 60000 % 1000;
        int style = 0;
        // With the time limit on, the clock blinks in style 3 after 540000, the last minute before
        // the cap.
        if (SaveData.isTimeLimitOn() && timer > 540000 && timer / 240 % 2 == 0) {
            style = 3;
        }
        // The same M:SS.mmm layout as drawTime, right-aligned on scoreX, with separator tile 135
        // in style 3 and 47 otherwise.
        drawDigits(g, millis, x, 25, 2, style, 3);
        g.setClip(MathUtil.scaleUp(x - digitSpacing[style] * 3 - 2), MathUtil.scaleUp(25), 10, 12);
        Drawer.drawTileAt(g, style == 3 ? 135 : 47, x - digitSpacing[style] * 3, 25);
        g.setClip(0, 0, 800, 480);
        drawDigits(g, seconds, x - (digitSpacing[style] << 2), 25, 2, style, 2);
        Drawer.drawTileAt(g, style == 3 ? 135 : 47, x - digitSpacing[style] * 6, 25);
        drawDigits(g, minutes, x - digitSpacing[style] * 7, 25, 2, style, 1);
        // Lives are shown only outside mode 1.
        if (GameObject.gameMode != 1) {
            Drawer.drawTileAt(g, 91, Screen.width - 63, 0);
            drawNumber(g, lives, Screen.width - 10 - 63 + 5, 15, 0, 0);
        }
    }

    private static void clipRoll(Graphics g) {
        MathUtil.clip(g, rollX, 0, rollWidth, Screen.height);
    }

    /**
     * Mode 0 slides the bar in, reveals the two bonus lines inside the widening clip, then moves
     * the score up and the bonuses down through MathUtil.approach and sets tallyDone when score
     * reaches targetScore. Mode 1 slides in, reveals the final time and marks a record.
     */
    public static void drawResults(Graphics g) {
        switch (GameObject.gameMode) {
            case 0:
                if (!stepScrollList()) {
                    drawResultBarScroll(g, 256);
                } else {
                    drawResultBar(g, (Screen.height >> 1) - 40, 1, 256);
                    // stepRoll is also called below each frame, so rollWidth can advance twice in one
                    // frame.
                    if (!stepRoll()) {
                        MathUtil.setFont(1);
                        Drawer.drawTextCentered(g, 64, (Screen.width >> 1) - 48, Screen.height >> 1);
                        MathUtil.setFont(1);
                        Drawer.drawTextCentered(g, 65, (Screen.width >> 1) - 48, (Screen.height >> 1) + Screen.lineHeight);
                        clipRoll(g);
                        // Bonus values are right-aligned 120 right of centre, the second one a
                        // lineHeight lower.
                        drawNumber(g, timeBonus, (Screen.width >> 1) + 120, Screen.height >> 1, 2, 0);
                        int x = (Screen.width >> 1) + 120;
                        int y = Screen.height >> 1;
                        drawNumber(g, Player.coinBonus, x, Screen.lineHeight + y, 2, 0);
                        MathUtil.clip(g, 0, 0, Screen.width, Screen.height);
                        targetScore = timeBonus + Player.coinBonus + score;
                    }
                }
                if (stepRoll()) {
                    MathUtil.setFont(1);
                    Drawer.drawTextCentered(g, 64, (Screen.width >> 1) - 48, Screen.height >> 1);
                    MathUtil.setFont(1);
                    Drawer.drawTextCentered(g, 65, (Screen.width >> 1) - 48, (Screen.height >> 1) + Screen.lineHeight);
                    if (GameObject.gameMode == 1) {
                        stageScore = MathUtil.approach(stageScore, targetScore, 1, 5);
                    } else {
                        score = MathUtil.approach(score, targetScore, 1, 5);
                    }
                    timeBonus = MathUtil.approach(timeBonus, 0, 1, 5);
                    Player.coinBonus = MathUtil.approach(Player.coinBonus, 0, 1, 5);
                    drawNumber(g, timeBonus, (Screen.width >> 1) + 120, Screen.height >> 1, 2, 0);
                    int x = (Screen.width >> 1) + 120;
                    int y = Screen.height >> 1;
                    drawNumber(g, Player.coinBonus, x, Screen.lineHeight + y, 2, 0);
                    if (score == targetScore) {
                        tallyDone = true;
                    }
                }
                break;
            case 1:
                {
                    // Mode 1 shows the final time. A time under StageProgress.getCurrentStageTime()
                    // marks a beaten record once the reveal is done.
                    if (!stepScrollList()) {
                        drawResultBarScroll(g, 256);
                        break;
                    }
                    drawResultBar(g, (Screen.height >> 1) - 40, 1, 256);
                    Drawer.drawTextCentered(g, 66, (Screen.width >> 1) - 64, Screen.height >> 1);
                    if (stepRoll()) {
                        tallyDone = true;
                    }
                    clipRoll(g);
                    // Time drawn in style 2 with separator tile 125, in the same right-to-left
                    // layout as drawTime.
                    int time = Player.timer;
                    int x = (Screen.width >> 1) + 72;
                    int y = Screen.height >> 1;
                    int minutes = time / 60000;
                    int seconds = time % 60000 / 1000;
                    drawDigits(g, time % 60000 % 1000, x + digitSpacing[2], y, 2, 2, 3);
                    g.setClip(x - (digitSpacing[2] << 1) - 6, y, 20, 20);
                    Drawer.drawTileAt(g, 125, x - (digitSpacing[2] << 1), y);
                    g.setClip(0, 0, 800, 480);
                    drawDigits(g, seconds, x - digitSpacing[2] * 3, y, 2, 2, 2);
                    Drawer.drawTileAt(g, 125, x - digitSpacing[2] * 5, y);
                    drawDigits(g, minutes, x - digitSpacing[2] * 6, y, 2, 2, 1);
                    MathUtil.clip(g, 0, 0, Screen.width, Screen.height);
                    if (isUnderTime() && tallyDone) {
                        recordBeaten = true;
                    }
                    if (recordBeaten) {
                        MathUtil.setFont(1);
                        Drawer.drawTextCentered(g, 77, Screen.width >> 1, (Screen.height >> 1) + Screen.lineHeight + 10);
                        StageProgress.setStageTime(Player.timer);
                    }
                    break;
                }
            default:
                break;
        }
    }

    /**
     * Draws the pause panel, title, row backgrounds and item labels for the current mode, around
     * the screen centre shifted by TitleScreen.menuAnchor (25 in mode 0, -4 in mode 1).
     */
    public static void drawMenu(Graphics g) {
        int padding = 25;
        // Row sprites are created on first use.
        if (Player.rowAnim == null || Player.rowSelectedAnim == null) {
            Player.rowAnim = Drawer.headerAnim.createSprite(6, false, 0);
            Player.rowSelectedAnim = Drawer.headerAnim.createSprite(7, false, 0);
        }
        baseMenuItems = storyMenuItems;
        if (GameObject.gameMode == 0) {
            TitleScreen.menuAnchor = 25;
        } else if (GameObject.gameMode == 1) {
            TitleScreen.menuAnchor = -4;
        }
        if (GameObject.gameMode == 0) {
            int x = (Screen.width >> 1) + menuX;
            int y = (Screen.height >> 1) + (menuY + TitleScreen.menuAnchor);
            int width = Player.panelWidth;
            int height = menuHeight - 50;
            // Mode 0 panel height is menuHeight - 50 + 5; mode 1 uses menuHeight - 10 + 17.
            Drawer.drawPanel(g, x, y, width, (GameObject.gameMode == 0 ? 5 : padding) + height);
        } else {
            int centerX = Screen.width >> 1;
            int x = menuX + centerX;
            int centerY = Screen.height >> 1;
            int y = menuY + TitleScreen.menuAnchor + centerY;
            int width = Player.panelWidth;
            int height = menuHeight - 10;
            Drawer.drawPanel(g, x, y, width, (GameObject.gameMode == 0 ? 10 : 17) + height);
        }
        Drawer.drawTextCentered(g, 80, Screen.width >> 1, (Screen.height >> 1) + (menuY + TitleScreen.menuAnchor) + (Screen.itemHeight >> 1) + 8);
        if (GameObject.gameMode == 0) {
            menuItems = baseMenuItems;
        } else {
            menuItems = timeAttackMenuItems;
        }
        // A list longer than 7 scrolls so menuSelection stays inside the 7-row window; shorter
        // lists start at 0.
        if (menuItems.length > 7) {
            if (Player.menuScroll > menuSelection) {
                Player.menuScroll = menuSelection;
            } else if (Player.menuScroll + 7 - 1 < menuSelection) {
                Player.menuScroll = menuSelection - 7 + 1;
            }
        } else {
            Player.menuScroll = 0;
        }
        if (Input.firstItemButton != null && Input.firstItemButton.isPressed()) {
            int x = Screen.width >> 1;
            // Row n is centred at centre y + menuY + anchor + 8 + itemHeight / 2 + itemHeight + n
            // * (itemHeight + 8); rows 5 and 6 are drawn only outside mode 0.
            int y = (Screen.height >> 1) + (menuY + TitleScreen.menuAnchor) + 8 + (Screen.itemHeight >> 1) + Screen.itemHeight;
            Player.rowSelectedAnim.draw(g, x, y + 0);
        } else {
            int x = Screen.width >> 1;
            int y = (Screen.height >> 1) + (menuY + TitleScreen.menuAnchor) + 8 + (Screen.itemHeight >> 1) + Screen.itemHeight;
            Player.rowAnim.draw(g, x, y + 0);
        }
        if (Input.secondItemButton != null && Input.secondItemButton.isPressed()) {
            Player.rowSelectedAnim.draw(g, Screen.width >> 1, (Screen.height >> 1) + (menuY + TitleScreen.menuAnchor) + 8 + (Screen.itemHeight >> 1) + Screen.itemHeight + (Screen.itemHeight + 8));
        } else {
            Player.rowAnim.draw(g, Screen.width >> 1, (Screen.height >> 1) + (menuY + TitleScreen.menuAnchor) + 8 + (Screen.itemHeight >> 1) + Screen.itemHeight + (Screen.itemHeight + 8));
        }
        if (Input.thirdItemButton != null && Input.thirdItemButton.isPressed()) {
            Player.rowSelectedAnim.draw(g, Screen.width >> 1, (Screen.height >> 1) + (menuY + TitleScreen.menuAnchor) + 8 + (Screen.itemHeight >> 1) + Screen.itemHeight + (Screen.itemHeight + 8 << 1));
        } else {
            Player.rowAnim.draw(g, Screen.width >> 1, (Screen.height >> 1) + (menuY + TitleScreen.menuAnchor) + 8 + (Screen.itemHeight >> 1) + Screen.itemHeight + (Screen.itemHeight + 8 << 1));
        }
        if (Input.fourthItemButton != null && Input.fourthItemButton.isPressed()) {
            Player.rowSelectedAnim.draw(g, Screen.width >> 1, (Screen.height >> 1) + (menuY + TitleScreen.menuAnchor) + 8 + (Screen.itemHeight >> 1) + Screen.itemHeight + (Screen.itemHeight + 8) * 3);
        } else {
            Player.rowAnim.draw(g, Screen.width >> 1, (Screen.height >> 1) + (menuY + TitleScreen.menuAnchor) + 8 + (Screen.itemHeight >> 1) + Screen.itemHeight + (Screen.itemHeight + 8) * 3);
        }
        if (Input.fifthItemButton != null && Input.fifthItemButton.isPressed()) {
            Player.rowSelectedAnim.draw(g, Screen.width >> 1, (Screen.height >> 1) + (menuY + TitleScreen.menuAnchor) + 8 + (Screen.itemHeight >> 1) + Screen.itemHeight + (Screen.itemHeight + 8 << 2));
        } else {
            Player.rowAnim.draw(g, Screen.width >> 1, (Screen.height >> 1) + (menuY + TitleScreen.menuAnchor) + 8 + (Screen.itemHeight >> 1) + Screen.itemHeight + (Screen.itemHeight + 8 << 2));
        }
        if (GameObject.gameMode != 0) {
            if (Input.sixthItemButton != null && Input.sixthItemButton.isPressed()) {
                Player.rowSelectedAnim.draw(g, Screen.width >> 1, (Screen.height >> 1) + (menuY + TitleScreen.menuAnchor) + 8 + (Screen.itemHeight >> 1) + Screen.itemHeight + (Screen.itemHeight + 8) * 5);
            } else {
                Player.rowAnim.draw(g, Screen.width >> 1, (Screen.height >> 1) + (menuY + TitleScreen.menuAnchor) + 8 + (Screen.itemHeight >> 1) + Screen.itemHeight + (Screen.itemHeight + 8) * 5);
            }
        }
        if (GameObject.gameMode != 0) {
            if (Input.seventhItemButton != null && Input.seventhItemButton.isPressed()) {
                Player.rowSelectedAnim.draw(g, Screen.width >> 1, (Screen.height >> 1) + (menuY + TitleScreen.menuAnchor) + 8 + (Screen.itemHeight >> 1) + Screen.itemHeight + (Screen.itemHeight + 8) * 6);
            } else {
                Player.rowAnim.draw(g, Screen.width >> 1, (Screen.height >> 1) + (menuY + TitleScreen.menuAnchor) + 8 + (Screen.itemHeight >> 1) + Screen.itemHeight + (Screen.itemHeight + 8) * 6);
            }
        }
        if (GameObject.gameMode == 0) {
            visibleRows = 5;
        } else {
            visibleRows = 7;
        }
        // One label per visible row, on the same row pitch as the backgrounds.
        for (int row = Player.menuScroll; row < Player.menuScroll + visibleRows; row++) {
            Drawer.drawTextCentered(g, menuItems[row], Screen.width >> 1,
                    (Screen.height >> 1) + (menuY + TitleScreen.menuAnchor) + 8 + (Screen.itemHeight >> 1) + Screen.itemHeight + (Screen.itemHeight + 8) * (row - Player.menuScroll));
        }
        if (menuItems.length > 7) {
            if (Player.menuScroll == 0) {
                // Up and down arrows show only for lists longer than 7. The flags tell TitleScreen
                // which ways can scroll.
                Drawer.drawTileAt(g, 96, Screen.width >> 1, (Screen.height >> 1) - (menuY + TitleScreen.menuAnchor) + Screen.itemHeight * 3 / 4);
                TitleScreen.moveLeftLatched = false;
                TitleScreen.moveRightLatched = true;
            } else if (Player.menuScroll == menuItems.length - 7) {
                Drawer.drawTileAt(g, 95, Screen.width >> 1, (Screen.height >> 1) - (menuY + TitleScreen.menuAnchor) + Screen.itemHeight * 3 / 4);
                TitleScreen.moveLeftLatched = true;
                TitleScreen.moveRightLatched = false;
            } else {
                Drawer.drawTileAt(g, 95, (Screen.width >> 1) - 23, (Screen.height >> 1) - (menuY + TitleScreen.menuAnchor) + Screen.itemHeight * 3 / 4);
                Drawer.drawTileAt(g, 96, (Screen.width >> 1) + 22, (Screen.height >> 1) - (menuY + TitleScreen.menuAnchor) + Screen.itemHeight * 3 / 4);
                TitleScreen.moveLeftLatched = false;
                TitleScreen.moveRightLatched = false;
            }
        }
        Drawer.onShow(g, true, true);
    }

    // Returns the x of a wall blocking movement to the right at (x, y), or -1.
    private int findWallRight(int x, int y) {
        // Mirror of findWallLeft: probes x's tile and the tile to its left. The wall is tileLeft +
        // width << 6 with no extra pixel, returned while x >= wallX. In the flat-ground case, the
        // centre slope must also be flat or 50 degrees or more off.
        TileMap.probe(toTile(x, 512) - 1, toTile(y, 512), layer, sideProbe);
        TileMap.probe(toTile(x, 512), toTile(y, 512), layer, centerProbe);
        int sideWidth = sideProbe.surfaceX(y >> 6);
        int centerWidth = centerProbe.surfaceX(y >> 6);
        int wallX;
        if ((sideWidth < 0 || sideProbe.passThrough) && centerWidth >= 0) {
            int angleDiff = Math.abs(angle - centerProbe.slopeAngle(angle));
            if (angleDiff > 180) {
                angleDiff = 360 - angleDiff;
            }
            int sideHeight = sideProbe.surfaceY(7);
            int heightDiff = Math.abs(sideHeight - centerProbe.surfaceY(0));
            if (angleDiff >= 50 || angle == 0 && (sideHeight < 0 || heightDiff >= 4) && (centerProbe.slopeAngle(angle) == 0 || angleDiff >= 50) || sideProbe.passThrough && !centerProbe.passThrough) {
                wallX = GameObject.tileLeft(toTile(x, 512)) + (centerWidth << 6);
                if (x >= wallX) {
                    return wallX;
                }
            }
        }
        if (sideProbe.rowSolidCount(y >> 6) == 8 && centerProbe.rowSolidCount(y >> 6) != 8) {
            wallX = -1;
        } else {
            if (centerWidth == 0 && sideWidth >= 0) {
                int diff = Math.abs(angle - sideProbe.slopeAngle(angle));
                if ((diff > 180 ? 360 - diff : diff) >= 50) {
                    wallX = GameObject.tileLeft(toTile(x, 512) - 1) + (sideWidth << 6);
                    if (x >= wallX) {
                        return wallX;
                    }
                }
            }
            wallX = -1;
        }
        return wallX;
    }

    /**
     * Travels to (x, y), running sweepMove first in each pass.
     */
    public final void moveTo(int x, int y) {
        travelTo(x, y, false);
    }

    /**
     * Sets one velocity axis by direction (0 down, 1 up, 2 right, 3 left) and zeroes that axis of
     * the pending move. On the ground the change goes through velocity and back into groundSpeed.
     * An upward bounce goes airborne with animState 9 and stops the current movement loop.
     */
    public final void bounce(int speed, int direction) {
        if (moveMode == 0) {
            syncVelFromAngle();
        }
        switch (direction) {
            case 0:
                this.velY = speed;
                moveY = 0;
                break;
            case 1:
                this.velY = -speed;
                moveY = 0;
                break;
            case 2:
                velX = speed;
                moveX = 0;
                break;
            case 3:
                velX = -speed;
                moveX = 0;
                break;
            default:
                break;
        }
        if (moveMode == 0) {
            syncSpeedFromVel();
        }
        if (direction == 1) {
            animState = 9;
            moveMode = 1;
            moveBlocked = true;
            GameObject.playerAnim.restart();
        }
        SoundManager.getInstance().playSound(2);
    }

    /**
     * Like bounce, but an upward launch uses animState 14, which updateAir turns into 10 once
     * falling.
     */
    public final void launchBounce(int speed, int direction) {
        bounce(speed, direction);
        if (direction == 1) {
            animState = 14;
            moveMode = 1;
        }
    }

    /**
     * Hangs the player: feet 2048 below y, shifted 256 against the facing, motion stopped.
     */
    public final void hangAt(int posX, int y) {
        animState = 24;
        this.posX = posX;
        posY = y + 2048;
        velX = 0;
        velY = 0;
        if (facingRight) {
            this.posX -= 256;
        } else {
            this.posX += 256;
        }
    }

    /**
     * Only while on a rail: sets an upward 1200 and railJump; update ends onRail once velY turns
     * positive.
     */
    public final void jumpOffRail(int posX, int posY) {
        if (onRail) {
            railJump = true;
            rail = null;
            velY = -1200;
            velX = 0;
            setVelX(0);
            this.posX = posX;
            this.posY = posY;
            moveBlocked = true;
        }
    }

    /**
     * Places the player (feet at y + 768) as an airborne roll, snaps the camera, and holds
     * velocity at 0 until the camera reports it has snapped.
     */
    public final void teleport(int x, int y) {
        animState = 4;
        moveMode = 1;
        cameraLock = true;
        placeX(x);
        placeY(y);
        Camera.snap();
        updateBodyBox();
    }

    /**
     * On the ground, replaces the horizontal part of the surface speed and keeps the vertical
     * part: groundSpeed = (normal * sin + value * cos) / 100. At angle 0 this sets groundSpeed to
     * value; at 90 it leaves groundSpeed as it was.
     */
    @Override
    public final void setVelX(int value) {
        if (moveMode == 0) {
            int normal = this.groundSpeed * MathUtil.sin(angle) / 100;
            int tangent = MathUtil.cos(angle) * value;
            this.groundSpeed = (normal * MathUtil.sin(angle) + tangent) / 100;
        } else {
            super.setVelX(value);
        }
    }

    @Override
    public final int getCenterX() {
        return bounds.left + bounds.right >> 1;
    }

    /**
     * On the ground, keeps the horizontal part and replaces the vertical one; at angle 0
     * groundSpeed is left as it was.
     */
    @Override
    public final void setVelY(int value) {
        if (moveMode == 0) {
            int tangent = this.groundSpeed * MathUtil.cos(angle) / 100;
            this.groundSpeed = (tangent * MathUtil.cos(angle) + MathUtil.sin(angle) * value) / 100;
        } else {
            super.setVelY(value);
        }
    }

    @Override
    public final int getCenterY() {
        return bounds.top + bounds.bottom >> 1;
    }

    @Override
    public final void updateBounds(int x, int y) {}

    // Reacts to touching a solid object on the given side (0 top, 1 bottom, 2 right, 3 left).
    public final void handleEvent(int side, GameObject platform) {
        switch (side) {
            case 0:
                // Hit from below an object: upward motion stops and the head is put at its bottom
                // edge; pushed there while walking flat or riding, the player dies.
                if (moveY < 0) {
                    setVelY(0);
                    moveY = 0;
                }
                posY = platform.getBounds().bottom + bounds.getHeight();
                if (moveMode != 0 && moveMode != 2 || angle != 0) {
                    break;
                }
                die();
                break;
            case 1:
                // Landing on an object: speed is converted to velocity form, the feet go to its
                // top, and the player becomes its rider in moveMode 2, blocking the rest of this
                // movement loop. platformKept tells applyMovement the same ride goes on.
                if (moveMode == 0) {
                    syncVelFromAngle();
                }
                if (moveMode != 2) {
                    refreshSpeedState();
                }
                setVelY(0);
                moveY = 0;
                posY = platform.getBounds().top;
                if (isRidingOn(platform)) {
                    platformKept = true;
                }
                if (moveMode != 2 || !isRidingOn(platform)) {
                    this.platform = platform;
                    moveMode = 2;
                    moveBlocked = true;
                }
                onPlatform = true;
                break;
            case 2:
            case 3:
                // Side 3 puts the player against the object's left edge and sets hitRightWall;
                // side 2 puts it against the right edge with hitLeftWall. Motion into the object
                // stops either way.
                if (side == 3) {
                    posX = platform.getBounds().left - (bounds.getWidth() >> 1) + 64;
                    posX = rotateX(posX, 0, heightForState() >> 1, angle);
                    if (Input.isHeld(Input.keyRight) && moveMode != 1) {
                        animState = 8;
                    }
                    if (getVelX() > 0) {
                        setVelX(0);
                        moveX = 0;
                    }
                    hitRightWall = true;
                } else {
                    posX = platform.getBounds().right + (bounds.getWidth() >> 1);
                    posX = rotateX(platform.getBounds().right + (bounds.getWidth() >> 1), 0, heightForState() >> 1, angle);
                    if (Input.isHeld(Input.keyLeft) && moveMode != 1) {
                        animState = 8;
                    }
                    if (getVelX() < 0) {
                        setVelX(0);
                        moveX = 0;
                    }
                    hitLeftWall = true;
                }
                // While walking, walkX follows the push so walkMove continues from there; in the
                // air the sweep falls back to stepping along y.
                switch (moveMode) {
                    case 0:
                        walkX = posX;
                        stepX = 0;
                        if (moveX == 0) {
                            moveY = 0;
                            stepY = 0;
                        }
                        return;
                    case 1:
                        horizontalDominant = false;
                        return;
                    default:
                        return;
                }
            default:
                break;
        }
    }

    @Override
    public final void paint(Graphics g) {
        if (visible) {
            render(g);
        }
    }

    @Override
    public final void onCollision(Player other, int side) {}

    /**
     * Attaches when the object's bounds contain the feet, onRail is set and the player is not
     * rising; a first attach zeroes groundSpeed. On a level rail (abs(slope) <= 1), velX becomes
     * speed << 6 and the feet are placed from the rail's surfaceY, 512 higher unless railBoost.
     * groundSpeed is then derived from velocity and the step is blocked.
     */
    public final boolean attachToRail(Rail rail, int speed, int slope, GameObject object) {
        boolean attached = false;
        if (object.getBounds().contains(posX, posY) && onRail && velY >= 0) {
            if (this.rail == null) {
                groundSpeed = 0;
            }
            this.rail = rail;
            syncVelFromAngle();
            if (Math.abs(slope) <= 1) {
                velX = speed << 6;
                velY = 0;
                if (!railBoost) {
                    posY = this.rail.surfaceY(posX) - 512 + 768;
                } else {
                    railBoost = false;
                    posY = this.rail.surfaceY(posX) + 768;
                }
            } else {
                posY = this.rail.surfaceY(posX) + 768;
            }
            syncSpeedFromVel();
            moveBlocked = true;
            attached = true;
        }
        return attached;
    }

    /**
     * Bounds are 1024 wide (1536 in state 21) and 1536 tall (1152 in states 4 to 7 and 18 to 20),
     * centred half the height above the feet along the angle. State 11 stays upright with the box
     * lifted 960 in lane 1 and 320 otherwise.
     */
    @Override
    public final void updateHitbox() {
        int width = 1536;
        int boxAngle = this.angle;
        int height;
        if (animState != 4 && animState != 5 && animState != 6 && animState != 7 && animState != 18 && animState != 19 && animState != 20) {
            height = 1536;
        } else {
            height = 1152;
        }
        int yShift;
        if (animState == 11) {
            yShift = laneIndex() == 1 ? -960 : -320;
            boxAngle = 0;
        } else {
            yShift = 0;
        }
        if (animState != 21) {
            width = 1024;
        }
        bodyX = rotateX(posX, 0, -height >> 1, boxAngle);
        bodyY = yShift + rotateY(posY, 0, -height >> 1, boxAngle);
        int left = bodyX - (width >> 1);
        int top = bodyY - (height >> 1);
        int right = (width >> 1) + bodyX;
        int bottom = (height >> 1) + bodyY;
        bounds.setEdges(left, top, right, bottom);
    }

    /**
     * Places the feet so that the head, 1536 up along the angle, is at y.
     */
    public final void setHeadY(int y) {
        posY = rotateY(y, 0, 1536, angle);
    }

    /**
     * Only layers 0 and 1 are accepted; other values are ignored.
     */
    public final void setLayer(int layer) {
        if (layer >= 0 && layer <= 1) {
            this.layer = layer;
        }
    }

    public final void setX(int posX) {
        this.posX = posX;
    }

    public final void setY(int posY) {
        this.posY = posY;
    }

    public final void placeX(int posX) {
        this.posX = posX;
    }

    public final void placeY(int y) {
        posY = y + 768;
    }

    /**
     * Sets groundSpeed on the ground or velX on a platform; in the air it changes nothing and
     * returns false.
     */
    public final boolean setSpeed(int speed) {
        boolean applied = true;
        if (moveMode == 0) {
            this.groundSpeed = speed;
        } else if (moveMode == 2) {
            velX = speed;
        } else {
            applied = false;
        }
        return applied;
    }

    /**
     * Puts the player in climb state 27: feet 2304 below y, motion stopped.
     */
    public final void climbAt(int y) {
        animState = 27;
        posY = y + 2304;
        velX = 0;
        velY = 0;
    }

    public final void setAnimState(int animState) {
        this.animState = animState;
    }

    /**
     * Catches a swing: onRail with no segment yet, animState 21 (the wide hitbox), input locked
     * for this frame, and the movement loop blocked.
     */
    public final void grabSwing(int posX) {
        rail = null;
        velY = 0;
        velX = 0;
        moveX = 0;
        this.posX = posX;
        moveBlocked = true;
        onRail = true;
        railJump = false;
        animState = 21;
        inputLocked = true;
    }

    /**
     * Starts rail riding with no segment; attachToRail supplies one later.
     */
    public final void mountRail(int posX) {
        onRail = true;
        this.posX = posX;
        velX = 0;
        velY = 0;
        rail = null;
        moveBlocked = true;
    }

    /**
     * Kind 1 reverses the vertical speed with at least 500 upward (300 becomes -500, 900 becomes
     * -900), leaves any platform, and rolls in the air. Other kinds do nothing.
     */
    public final void react(int kind) {
        int minUpSpeed = -500;
        switch (kind) {
            case 1:
                {
                    int upSpeed = -getVelY();
                    setVelY(upSpeed <= -500 ? upSpeed : minUpSpeed);
                    break;
                }
            default:
                break;
        }
        switch (kind) {
            case 1:
                dismount(this);
                moveMode = 1;
                animState = 4;
                break;
            default:
                break;
        }
    }

    /**
     * Goes airborne upright, with the ground speed turned into velocity.
     */
    public final void launch(byte kind) {
        if (moveMode == 0) {
            syncVelFromAngle();
        }
        angle = 0;
        moveMode = 1;
    }

    /**
     * Moves by (x, y) minus the position, in passes until done or blocked. With sweepInAir false,
     * sweepMove runs first in each pass, followed by walkMove on the ground or a second sweepMove
     * on a platform; with it true, only the mode's own mover runs.
     */
    public final void travelTo(int x, int y, boolean sweepInAir) {
        moveX = x - posX;
        moveY = y - posY;
        moveBlocked = false;
        while ((moveX != 0 || moveY != 0) && !moveBlocked) {
            if (!sweepInAir) {
                sweepMove();
            }
            switch (moveMode) {
                case 0:
                    walkMove();
                    continue;
                case 1:
                    if (sweepInAir) {
                        sweepMove();
                    }
                    continue;
                case 2:
                    sweepMove();
                    continue;
                default:
                    continue;
            }
        }
        drawX = posX - 512;
        drawY = posY - 1536;
    }

    /**
     * True only while riding this object in moveMode 2 and not carried.
     */
    public final boolean isRidingOn(GameObject object) {
        return !carried && moveMode == 2 && platform == object;
    }

    /**
     * On the ground the velocity is derived from groundSpeed and the angle.
     */
    @Override
    public final int getVelX() {
        return moveMode == 0 ? groundSpeed * MathUtil.cos(angle) / 100 : velX;
    }

    @Override
    public final int getVelY() {
        return moveMode == 0 ? groundSpeed * MathUtil.sin(angle) / 100 : velY;
    }

    /**
     * Only the rider of this object leaves it, dropping to the air.
     */
    public final void dismount(GameObject object) {
        if (moveMode == 2 && isRidingOn(object)) {
            GameObject.player.moveMode = 1;
            GameObject.player.platform = null;
            onPlatform = false;
        }
    }

    /**
     * Starts a hop from the ground or the air: animState 13, facing set, feet 2048 below y, motion
     * stopped. Returns false in other modes, such as on a platform.
     */
    public final boolean startHop(int posX, int y, boolean faceLeft) {
        boolean started = true;
        if (moveMode == 0) {
            moveMode = 1;
        }
        if (moveMode == 1) {
            animState = 13;
            facingRight = !faceLeft;
            this.posX = posX;
            posY = y + 2048;
            velX = 0;
            velY = 0;
        } else {
            started = false;
        }
        return started;
    }

    /**
     * Needs ground motion of 300 or more toward the given side; then locks input, places the
     * player 1024 behind x and sets groundSpeed to 300 against the new facing. Returns false
     * otherwise.
     */
    public final boolean enterLoop(int x, boolean toRight) {
        boolean entered = true;
        if (moveMode == 0 && (this.facingRight && toRight && groundSpeed >= 300 || !this.facingRight && !toRight && groundSpeed <= -300)) {
            animState = 31;
            this.facingRight = toRight;
            posX = ((this.facingRight ? -1 : 1) << 10) + x;
            inputLocked = true;
            groundSpeed = (!this.facingRight ? 1 : -1) * 300;
            moveX = 0;
        } else {
            entered = false;
        }
        return entered;
    }

    /**
     * Not while blinking after a hit, invincible or dying.
     */
    public final boolean canBeHurt() {
        return hurtTimer <= 0 && mutekiTimer <= 0 && !dying;
    }

    public final int getX() {
        return posX;
    }

    /**
     * 768 above the feet, without rotation.
     */
    public final int getBodyMidY() {
        return posY - 768;
    }

    /**
     * Called while under a waterfall: adds a tenth of gravity and asks render to draw the stream
     * this frame.
     */
    public final void applyWaterfall() {
        showWaterfall = true;
        loadWaterfall();
        velY += GameObject.gravity / 10;
    }

    /**
     * Loaded once per Player; stage 5 uses its own image when that image loads.
     */
    public final void loadWaterfall() {
        if (waterfallAnim == null) {
            Image zoneImage = null;
            if (StageProgress.getStageNumber() == 5) {
                zoneImage = Image.createImage(ResourceLoader.getResourceAsStream("/animation/water_fall_5.png"));
            }
            if (zoneImage == null) {
                waterfallAnim = new Animation("/animation/water_fall").createSprite(0, true, 0);
            } else {
                waterfallAnim = new Animation(zoneImage, "/animation/water_fall").createSprite(0, true, 0);
            }
        }
    }

    public final boolean isOnGround() {
        return moveMode == 0;
    }

    /**
     * Airborne only: picks 1, 2 or 3 from abs(velX) with the ground thresholds 160 and 1040.
     */
    public final void updateRunAnim() {
        if (moveMode == 1) {
            if (Math.abs(velX) < 160) {
                animState = 1;
            } else if (Math.abs(velX) < 1040) {
                animState = 2;
            } else {
                animState = 3;
            }
        }
    }

    public final int getAnimState() {
        return animState;
    }

    /**
     * Ends a scripted move and leaves the player airborne.
     */
    public final void stopAutoMove() {
        if (autoMoving) {
            autoMoving = false;
            moveMode = 1;
        }
    }

    /**
     * Shoots the player up at 3140 off the rail; railBoost changes where the next attachToRail
     * puts it.
     */
    public final void railLaunch() {
        velX = 0;
        velY = -3140;
        rail = null;
        moveBlocked = true;
        railBoost = true;
    }

    public final void releasePlatform() {
        if (moveMode == 2) {
            GameObject.player.platform = null;
            onPlatform = false;
        }
    }

    public final void reflectVelocity() {
        if (moveMode == 1) {
            setVelX(-velX);
            // Reverses both axes. A reflected upward speed is capped at maxReflectUpSpeed.
            if (-velY < -maxReflectUpSpeed) {
                setVelY(-maxReflectUpSpeed);
            } else {
                setVelY(-velY);
            }
        }
    }

    public final boolean isRailActive() {
        return onRail || railJump;
    }

    /**
     * Starts the death fall: 800 upward, camera follow off, timer stopped, combo and charge
     * cleared. update then applies only gravity and, once below the view, starts a retry or game
     * over one time.
     */
    public final void die() {
        velX = 0;
        velY = -800;
        moveMode = 1;
        Camera.setTarget(null);
        dying = true;
        deathHandled = false;
        animState = 41;
        timerStopped = true;
        moveX = 0;
        moveY = 0;
        moveBlocked = true;
        hurtTimer = 0;
        prevAnimState = 0;
        comboTimer = 0;
        comboStep = 0;
        spinCharging = false;
        if (inTube) {
            layer = 1;
            inTube = false;
        }
        if (effectIndex == 1 || effectIndex == 2) {
            effectIndex = -1;
        }
    }

    /**
     * Locks input for this frame; update re-enables it after the physics.
     */
    public final void lockInput() {
        inputLocked = true;
    }

    /**
     * Only on the ground: one frame of strong slope pull with animState 30 and input locked.
     */
    public final void startWaterPush() {
        if (moveMode == 0) {
            waterPush = true;
            showSplash = true;
            animState = 30;
            inputLocked = true;
        }
    }

    /**
     * Above 500 ground speed: bounces up at 2200, then sets velX to 2200 in the direction of
     * motion.
     */
    public final void trip() {
        if (moveMode == 0 && Math.abs(groundSpeed) > 500) {
            bounce(2200, 1);
            if (groundSpeed > 0) {
                bounce(2200, 2);
            } else {
                bounce(2200, 3);
            }
        }
    }

    /**
     * Switches wave riding; starting it on the ground turns speed into velocity.
     */
    public final void toggleWave() {
        onWave = !onWave;
        if (onWave && moveMode == 0) {
            syncVelFromAngle();
        }
    }

    /**
     * Starts a boost with 10 frames before its animation, stops the timer, and caps ground speed
     * at baseTopSpeed; a roll is turned into a run state.
     */
    public final void startBoost() {
        boostTimer = 10;
        boosting = true;
        timerStopped = true;
        if (moveMode == 0) {
            if (animState == 4) {
                refreshSpeedState();
            }
            if (groundSpeed > baseTopSpeed) {
                groundSpeed = baseTopSpeed;
            }
        }
    }

    /**
     * Stops the timer and limits the camera's x range to the current view.
     */
    public final void startAutoRun() {
        timerStopped = true;
        autoRun = true;
        Camera.setMinX(Camera.getPosition().x);
        Camera.setMaxX(Camera.getPosition().x + Camera.viewWidth);
    }

    public final void startForcedRoll() {
        forcedRoll = true;
        rollBoostPending = true;
    }

    public final void stopForcedRoll() {
        forcedRoll = false;
        rollBoostPending = false;
    }

    /**
     * Body centre x, 768 above the feet along the angle, in >>6 units.
     */
    public final int getBodyPixelX() {
        return rotateX(posX, 0, -768, angle) >> 6;
    }

    // Vertical view position, shifted while looking up or down.
    public final int getViewPixelY() {
        // The look shift works only when quarterHeight exceeds 10. It starts after 10 frames of
        // looking (lookDelay), moves 15 per call up to plus or minus quarterHeight, and otherwise
        // eases back to 0 by 15 per call.
        if (quarterHeight > 10) {
            if (lookDirection == 0) {
                lookDelay = 10;
            }
            if (lookDelay == 0) {
                switch (lookDirection) {
                    case 1:
                        if (lookOffset < quarterHeight) {
                            lookOffset += 15;
                            if (lookOffset > quarterHeight) {
                                lookOffset = quarterHeight;
                            }
                        }
                        break;
                    case 2:
                        if (lookOffset > -quarterHeight) {
                            lookOffset -= 15;
                            if (lookOffset < -quarterHeight) {
                                lookOffset = -quarterHeight;
                            }
                        }
                        break;
                    default:
                        break;
                }
            } else {
                lookDelay--;
                if (lookOffset > 0) {
                    lookOffset -= 15;
                    if (lookOffset < 0) {
                        lookOffset = 0;
                    }
                }
                if (lookOffset < 0) {
                    lookOffset += 15;
                    if (lookOffset > 0) {
                        lookOffset = 0;
                    }
                }
            }
        }
        return (rotateY(posY, 0, -768, angle) >> 6) - lookOffset;
    }

    /**
     * Drops this Player's own sprites; the static shield sprites stay until releaseAnimations.
     */
    @Override
    public final void close() {
        waterfallAnim = null;
        splashAnim = null;
        effectAnim = null;
    }

    public final void jump() {
        // In a tube, a ceiling above the head on layer 1 cancels the jump.
        if (inTube) {
            layer = 1;
            int blocked = findLanding(posX, posY - 1536) >= 0 ? 1 : 0;
            layer = 0;
            if (blocked != 0) {
                return;
            }
        }
        if (moveMode == 0) {
            syncVelFromAngle();
        }
        moveMode = 1;
        // Launches along the surface normal. At angle 0 velY gains jumpImpulse; at 90 degrees velX
        // gains 1200 + gravity.
        velY += jumpImpulse * MathUtil.cos(angle) / 100;
        velX += jumpImpulse * -MathUtil.sin(angle) / 100;
        velY = Math.min(velY, maxJumpVelY);
        // Turns the body upright about the point 768 above the feet, so the body centre stays put
        // when angle becomes 0.
        int rotatedX = rotateX(posX, 0, -768, angle);
        int rotatedY = rotateY(posY, 0, -768, angle);
        angle = 0;
        posX = rotateX(rotatedX, 0, 768, angle);
        posY = rotateY(rotatedY, 0, 768, angle);
        animState = 4;
        // Resets the dash taps, allows one air action, and opens the 4-frame short-jump window.
        leftTapTimer = 0;
        rightTapTimer = 0;
        tapReleased = false;
        if (inTube) {
            layer = 1;
            inTube = false;
        }
        canAirDash = true;
        SoundManager.getInstance().playSound(2);
        jumpHoldTimer = 4;
        onWave = false;
        prevAnimState = 0;
        comboTimer = 0;
        comboStep = 0;
    }

    public final int getPosX() {
        return posX;
    }

    public final int getPosY() {
        return posY;
    }

    /**
     * Head point, 1536 above the feet along the angle.
     */
    public final int getHeadY() {
        return rotateY(posY, 0, -1536, angle);
    }

    /**
     * Rolls, charges, combo hits, invincibility or an active attack box count as attacking;
     * isDamaging leaves out the charge states 6 and 7 and invincibility.
     */
    public final boolean isAttacking() {
        return animState == 18 || animState == 19 || animState == 20 || animState == 4 || animState == 6 || animState == 7 || mutekiTimer > 0 || attackBoxes.size() > 0;
    }

    public final boolean isDamaging() {
        return animState == 18 || animState == 19 || animState == 20 || animState == 4 || attackBoxes.size() > 0;
    }

    /**
     * Tube travel uses layer 0 and forces a rightward roll in updateGround.
     */
    public final void enterTube() {
        layer = 0;
        inTube = true;
    }

    /**
     * Leaving a tube pops the player up at 1540 with animState 9 on layer 1.
     */
    public final void exitTube() {
        if (inTube) {
            layer = 1;
            inTube = false;
            syncVelFromAngle();
            moveMode = 1;
            velY = -1540;
            animState = 9;
            moveBlocked = true;
            moveX = 0;
            moveY = 0;
        }
    }

    /**
     * A hit knocks the player back away from the facing (facing right gives velX -384, velY -992)
     * and upright. It costs the shield if there is one; otherwise all coins scatter, and with no
     * coins the player dies.
     */
    public final void hurt() {
        if (GameObject.player.canBeHurt()) {
            animState = 12;
            if (moveMode == 2) {
                // When riding, the player is lifted 128 units (2 px) before the bounds refresh.
                posY -= 128;
                updateHitbox();
            }
            if (carried && carrier != null && carrier.canRelease()) {
                carried = false;
                carrier = null;
            }
            hurtTimer = 32;
            velX = (facingRight ? -1 : 1) * hurtVelX;
            velY = hurtVelY;
            int rotatedX = rotateX(posX, 0, -768, angle);
            int rotatedY = rotateY(posY, 0, -768, angle);
            angle = 0;
            posX = rotateX(rotatedX, 0, 768, angle);
            posY = rotateY(rotatedY, 0, 768, angle);
            moveMode = 1;
            moveBlocked = true;
            moveX = 0;
            moveY = 0;
            onPlatform = false;
            platform = null;
            if (powerupState == 0) {
                if (coins > 0) {
                    Rings.scatter(coins, posX, getBodyMidY(), layer);
                    coins = 0;
                } else {
                    die();
                }
            } else {
                powerupState = 0;
            }
            knockedBack = true;
            prevAnimState = 0;
            comboTimer = 0;
            comboStep = 0;
            spinCharging = false;
            if (inTube) {
                layer = 1;
                inTube = false;
            }
        }
    }

    /**
     * The same knockback as hurt at twice the speed, without costing shield, coins or life.
     */
    public final void knockBack() {
        animState = 12;
        if (moveMode == 2) {
            posY -= 128;
            updateHitbox();
        }
        hurtTimer = 32;
        velX = (facingRight ? -1 : 1) * hurtVelX << 1;
        velY = hurtVelY << 1;
        moveMode = 1;
        moveBlocked = true;
        moveX = 0;
        moveY = 0;
        onPlatform = false;
        platform = null;
        knockedBack = true;
        prevAnimState = 0;
        comboTimer = 0;
        comboStep = 0;
        spinCharging = false;
        if (inTube) {
            layer = 1;
            inTube = false;
        }
    }

    /**
     * While carried, update runs only the carrier.
     */
    public final void startCarry(GameObject carrier) {
        carried = true;
        this.carrier = carrier;
        autoMoving = false;
    }

    /**
     * True only once the carrier has been updated this frame.
     */
    public final boolean isCarriedBy(GameObject object) {
        return carrierUpdated && object == carrier;
    }

    /**
     * Surface y for a point inside ground: if (x, y) is at or below the surface in its tile (at or
     * above it for downward-facing surfaces), climbs rows while they still have a surface and
     * returns the topmost; otherwise -1. Height 0 on a downward-facing surface counts as 8.
     * centerProbe is left on the result's tile.
     */
    @Override
    public final int groundY(int x, int y) {
        TileMap.probe(toTile(x, 512), toTile(y, 512), layer, centerProbe);
        int height = centerProbe.surfaceY(x >> 6);
        boolean inverted = centerProbe.facesDown(x >> 6, centerProbe.slopeAngle(angle));
        if (height >= 0) {
            if (inverted && height == 0) {
                height = 8;
            }
            int groundY = (height << 6) + GameObject.tileTop(toTile(y, 512));
            int row = toTile(y, 512);
            if (y >= groundY && !inverted || y <= groundY && inverted) {
                for (; height >= 0; height = centerProbe.surfaceY(x >> 6)) {
                    groundY = (height << 6) + GameObject.tileTop(row);
                    row--;
                    TileMap.probe(toTile(x, 512), row, layer, centerProbe);
                }
                TileMap.probe(toTile(x, 512), toTile(groundY, 512), layer, centerProbe);
                return groundY;
            }
        }
        return -1;
    }

    /**
     * One frame of the player: applies due power-ups, ticks timers and music fades, then by
     * priority runs the death fall, carrying, spin charge, rail riding, scripted movement, wave
     * riding or moveMode physics, then applyMovement and the camera limit checks.
     */
    @Override
    public final void update() {
        // Queued power-ups count down their 20-frame delay and apply at 0: kind 0 a life, 1 and 2
        // shields, 3 invincibility, 4 turbo, 5 to 7 coins; the slot is then freed.
        for (int i = 0; i < 5; i++) {
            if (powerupTable[i][0] >= 0) {
                if (powerupTable[i][1] > 0) {
                    powerupTable[i][1]--;
                }
                if (powerupTable[i][1] == 0) {
                    switch (powerupTable[i][0]) {
                        case 0:
                            lives++;
                            break;
                        case 1:
                            powerupState = 1;
                            break;
                        case 2:
                            powerupState = 2;
                            break;
                        case 3:
                            mutekiTimer = 320;
                            break;
                        case 4:
                            turboTimer = 320;
                            break;
                        case 5:
                            addCoins(coinRewards[GameUtils.nextInt(coinRewards.length)]);
                            break;
                        case 6:
                            addCoins(5);
                            break;
                        case 7:
                            addCoins(10);
                            break;
                        default:
                            break;
                    }
                    powerupTable[i][0] = -1;
                }
            }
        }
        hitLeftWall = false;
        this.hitRightWall = false;
        if (hurtTimer > 0) {
            hurtTimer--;
        }
        // During the first 20 frames of invincibility the volume drops by 1 every 3 frames, then
        // the music fades to track 16; in the last 27 frames on track 16 the volume follows the
        // timer down, and at 0 the stage music (or the turbo track) returns.
        if (mutekiTimer > 0) {
            if (--mutekiTimer > 300) {
                if ((mutekiTimer - 300) % 3 == 0) {
                    SoundManager.volume--;
                    SoundManager.getInstance().setVolume(SoundManager.volume == 0 ? 1 : SoundManager.volume);
                }
            } else if (mutekiTimer == 300) {
                SoundManager.getInstance().fadeTo(16);
            }
            if (SoundManager.currentTrack == 16 && mutekiTimer < 28) {
                int fadeVolume;
                if (mutekiTimer / 3 < SaveData.volume) {
                    fadeVolume = mutekiTimer / 3;
                } else {
                    fadeVolume = SaveData.volume;
                }
                SoundManager.volume = fadeVolume;
                if (fadeVolume < SaveData.volume && mutekiTimer % 3 == 0) {
                    SoundManager.getInstance().setVolume(SoundManager.volume == 0 ? 1 : SoundManager.volume);
                }
            }
            if (mutekiTimer == 0 && TitleScreen.playState == 0 && !GameObject.bossActive && SoundManager.currentTrack == 16) {
                if (turboTimer > 0) {
                    SoundManager.getInstance().playMusic(StageProgress.getWinMusic(), true);
                } else {
                    SoundManager.getInstance().playMusic(StageProgress.getStageLevel(), true);
                }
            }
        }
        // Frozen: on the ground the player is held in place and the frame ends; in the air x is
        // pinned and input locked.
        if (frozen) {
            if (moveMode == 0) {
                this.posX = frozenX;
                setVelX(0);
                setVelY(0);
                animState = 0;
                return;
            }
            if (moveMode == 1) {
                this.posX = frozenX;
                this.velX = 0;
                inputLocked = true;
            }
        }
        // Death fall: gravity only, no collisions. At 3072 below the view the player is held there
        // and, once, a retry (mode 1, or a life spent) or game over starts.
        if (dying) {
            velY += GameObject.gravity;
            this.posX += this.velX;
            this.posY += velY;
            if (this.posY > (Camera.getPosition().y + Camera.viewHeight << 6) + 3072) {
                this.posY = (Camera.getPosition().y + Camera.viewHeight << 6) + 3072;
                if (!deathHandled) {
                    if (GameObject.gameMode == 1) {
                        StageProgress.startRetry();
                    } else if (lives > 0) {
                        lives--;
                        StageProgress.startRetry();
                    } else {
                        StageProgress.startGameOver();
                    }
                    deathHandled = true;
                }
            }
        } else {
            lookDirection = 0;
            carrierUpdated = false;
            if (carried) {
                if (carrier != null) {
                    carrier.update();
                    carrierUpdated = true;
                }
            } else {
                attacking = false;
                // Spin charge: speed is held at 0; a press, or a charge key held once the cooldown
                // is over, refreshes dashCharge to 12. dashCharge counts down and selects effect 2
                // while positive, effect 1 after.
                if (spinCharging) {
                    animState = 6;
                    if (dashCharge > 9) {
                        animState = 7;
                    } else {
                        if (Input.isPressed(Input.keyAction) || Input.isHeld(2138112) && dashCooldown == 0) {
                            dashCharge = 12;
                            animState = 7;
                            dashCooldown = 20;
                            GameObject.playerAnim.restart();
                            SoundManager.getInstance().playSound(2);
                        }
                        if (dashCharge == 0 && dashCooldown > 0) {
                            dashCooldown--;
                        }
                    }
                    if (dashCharge > 0) {
                        dashCharge--;
                        effectIndex = 2;
                    } else {
                        effectIndex = 1;
                    }
                    switch (moveMode) {
                        case 0:
                            groundSpeed = 0;
                            break;
                        default:
                            this.velX = 0;
                            break;
                    }
                    // Releasing every charge key launches at spinReleaseSpeed 1438, or chargedReleaseSpeed 2056
                    // while charge remains.
                    if (!Input.isHeld(Input.keyDown | 0x2000 | 0x8000 | 0x100000 | 0x200000)) {
                        effectIndex = -1;
                        switch (moveMode) {
                            case 0:
                                groundSpeed = spinReleaseSpeed;
                                if (dashCharge > 0) {
                                    groundSpeed = chargedReleaseSpeed;
                                }
                                if (!facingRight) {
                                    groundSpeed = -groundSpeed;
                                }
                                break;
                            default:
                                this.velX = spinReleaseSpeed;
                                if (dashCharge > 0) {
                                    this.velX = chargedReleaseSpeed;
                                }
                                if (!facingRight) {
                                    this.velX = -this.velX;
                                }
                                break;
                        }
                        dashCharge = 0;
                        animState = 4;
                        spinCharging = false;
                        attacking = true;
                        SoundManager.getInstance().playSound(2);
                    }
                    switch (moveMode) {
                        case 0:
                            break;
                        default:
                            velY += GameObject.gravity;
                            break;
                    }
                    // While still charging, the frame ends after moving.
                    if (spinCharging) {
                        applyMovement();
                        return;
                    }
                } else if (effectIndex == 1 || effectIndex == 2) {
                    effectIndex = -1;
                }
                // Rail riding: without a segment the player falls with gravity; on a segment, a
                // nonzero gravity part along the rail feeds groundSpeed and the move follows the
                // rail's direction, otherwise it steps by groundSpeed along the rail.
                if (onRail) {
                    inputLocked = true;
                    if (rail == null) {
                        velY += GameObject.gravity;
                        sweepTo(this.posX, this.posY, this.posX + this.velX, this.posY + velY);
                    } else {
                        int slide = rail.stepY(GameObject.gravity);
                        if (!rail.isForward()) {
                            slide = -slide;
                        }
                        if (slide != 0) {
                            Direction direction = rail.direction();
                            groundSpeed = slide + groundSpeed;
                            int fromX = this.posX;
                            int fromY = this.posY;
                            int stepAlongX = rail.stepX(groundSpeed);
                            int toX = fromX + Math.abs(stepAlongX) * direction.dx;
                            int stepAlongY = rail.stepY(groundSpeed);
                            sweepTo(fromX, fromY, toX, direction.dy * Math.abs(stepAlongY) + fromY);
                        } else {
                            int fromX = this.posX;
                            int fromY = this.posY;
                            int toX = this.posX + (groundSpeed < 0 ? -1 : 1) * rail.stepX(groundSpeed);
                            sweepTo(fromX, fromY, toX, (groundSpeed < 0 ? -1 : 1) * rail.stepY(groundSpeed) + fromY);
                        }
                    }
                    if (railJump && velY > 0) {
                        railJump = false;
                        onRail = false;
                        moveMode = 1;
                    }
                } else if (autoMoving) {
                    int fromX = this.posX;
                    int fromY = this.posY;
                    // Phase 0 moves each axis 250 per frame toward the target, then switches to
                    // the exit velocity.
                    switch (autoPhase) {
                        case 0:
                            if (this.posX < autoTargetX) {
                                this.posX += 250;
                                if (this.posX >= autoTargetX) {
                                    this.posX = autoTargetX;
                                }
                            } else if (this.posX > autoTargetX) {
                                this.posX -= 250;
                                if (this.posX <= autoTargetX) {
                                    this.posX = autoTargetX;
                                }
                            }
                            if (this.posY < autoTargetY) {
                                this.posY += 250;
                                if (this.posY >= autoTargetY) {
                                    this.posY = autoTargetY;
                                }
                            } else if (this.posY > autoTargetY) {
                                this.posY -= 250;
                                if (this.posY <= autoTargetY) {
                                    this.posY = autoTargetY;
                                }
                            }
                            if (this.posX == autoTargetX && this.posY == autoTargetY) {
                                autoPhase = 1;
                                this.velX = autoExitVelX;
                                velY = autoExitVelY;
                            }
                            break;
                        case 1:
                            this.posX += this.velX;
                            this.posY += velY;
                            break;
                        // Phase 2 moves by velocity, stopping at the target on each moving axis;
                        // it stays in phase 2 while a moving axis with no exit speed has not
                        // reached its target, then switches to the exit velocity.
                        case 2:
                            this.posX += this.velX;
                            this.posY += velY;
                            if (this.velX != 0) {
                                if (this.velX > 0 && this.posX > autoTargetX) {
                                    this.posX = autoTargetX;
                                } else if (this.velX < 0 && this.posX < autoTargetX) {
                                    this.posX = autoTargetX;
                                }
                            }
                            if (velY != 0) {
                                if (velY > 0 && this.posY > autoTargetY) {
                                    this.posY = autoTargetY;
                                } else if (velY < 0 && this.posY < autoTargetY) {
                                    this.posY = autoTargetY;
                                }
                            }
                            if (this.velX != 0 && this.posX != autoTargetX && autoExitVelX == 0 || velY != 0 && this.posY != autoTargetY && autoExitVelY == 0) {
                                break;
                            }
                            this.velX = autoExitVelX;
                            velY = autoExitVelY;
                            autoPhase = 1;
                            break;
                        default:
                            break;
                    }
                    sweepTo(fromX, fromY, this.posX, this.posY);
                    // Scripted movement always shows the roll.
                    animState = 4;
                } else {
                    // Wave riding: ground physics run flat; above 500 speed the feet rise by 400
                    // per 500 of speed, up to the wave line waveTop, and slower they sink 200 per
                    // frame, the ride ending at 63488. Height picks animState 34, 33, 32 or a run
                    // state.
                    if (onWave) {
                        angle = 0;
                        updateGround();
                        if (onWave) {
                            syncVelFromAngle();
                            velY = 0;
                            int fromX = GameObject.player.posX;
                            int fromY = GameObject.player.posY;
                            this.posX += this.velX;
                            int waveTop = 63488 - (MathUtil.cos((this.posX - 660480) * 5760 / 11264 >> 6) * 3072 / 100 + 3072);
                            int playerVelX = GameObject.player.getVelX();
                            if (Math.abs(playerVelX) > 500) {
                                GameObject.player.posY = Math.max(waveTop, GameObject.player.posY - Math.abs(playerVelX) * 400 / 500);
                            } else {
                                GameObject.player.posY = Math.min(63488, GameObject.player.posY + 200);
                                if (this.posY >= 63488) {
                                    onWave = false;
                                    moveMode = 1;
                                }
                            }
                            if (animState != 4) {
                                if (this.posY < 61184) {
                                    animState = 34;
                                } else if (this.posY < 61952) {
                                    animState = 33;
                                } else if (this.posY < 62720) {
                                    animState = 32;
                                } else {
                                    updateRunAnim();
                                }
                            }
                            sweepTo(fromX, fromY, this.posX, this.posY);
                        }
                    }
                    if (!onWave) {
                        // Boost, auto run and forced roll each lock input for this frame's
                        // physics.
                        if (boosting) {
                            if (boostTimer > 0) {
                                boostTimer--;
                            }
                            inputLocked = true;
                        }
                        if (autoRun) {
                            if (facingRight) {
                                if (moveMode == 0) {
                                    setVelX(0);
                                }
                            } else if (moveMode == 0) {
                                setVelX(0);
                            }
                            inputLocked = true;
                        }
                        if (forcedRoll) {
                            inputLocked = true;
                            animState = 4;
                            prevAnimState = animState;
                            comboTimer = 0;
                            comboStep = 0;
                        }
                        if (inputLocked) {
                            Input.setEnabled(false);
                        }
                        if (knockedBack && animState != 12) {
                            knockedBack = false;
                        }
                        // Turbo doubles all five movement constants, with the same volume fade in
                        // and out as invincibility, on the win music track.
                        if (turboTimer > 0) {
                            turboTimer--;
                            this.accel = baseAccel << 1;
                            airAccel = baseAirAccel << 1;
                            brake = baseBrake << 1;
                            this.rollBrake = baseRollBrake << 1;
                            this.topSpeed = baseTopSpeed << 1;
                            if (turboTimer > 300) {
                                if ((turboTimer - 300) % 3 == 0) {
                                    SoundManager.volume--;
                                    SoundManager.getInstance().setVolume(SoundManager.volume == 0 ? 1 : SoundManager.volume);
                                }
                            } else if (turboTimer == 300) {
                                SoundManager.getInstance().fadeTo(StageProgress.getWinMusic());
                            }
                            if (SoundManager.currentTrack == StageProgress.getWinMusic() && turboTimer < 28) {
                                int fadeVolume;
                                if (turboTimer / 3 < SaveData.volume) {
                                    fadeVolume = turboTimer / 3;
                                } else {
                                    fadeVolume = SaveData.volume;
                                }
                                SoundManager.volume = fadeVolume;
                                if (fadeVolume < SaveData.volume && turboTimer % 3 == 0) {
                                    SoundManager.getInstance().setVolume(SoundManager.volume == 0 ? 1 : SoundManager.volume);
                                }
                            }
                            if (turboTimer == 0 && TitleScreen.playState == 0) {
                                if (GameObject.bossActive) {
                                    if (SoundManager.currentTrack != 9) {
                                        SoundManager.getInstance().playMusic(9, true);
                                    }
                                } else if (SoundManager.currentTrack == StageProgress.getWinMusic()) {
                                    if (mutekiTimer > 0) {
                                        SoundManager.getInstance().playMusic(16, true);
                                    } else {
                                        SoundManager.getInstance().playMusic(StageProgress.getStageLevel(), true);
                                    }
                                }
                            }
                        } else {
                            this.accel = baseAccel;
                            airAccel = baseAirAccel;
                            brake = baseBrake;
                            this.rollBrake = baseRollBrake;
                            this.topSpeed = baseTopSpeed;
                        }
                        switch (moveMode) {
                            case 0:
                                updateGround();
                                break;
                            case 1:
                                updateAir();
                                if (cameraLock) {
                                    this.velX = 0;
                                    velY = 0;
                                    if (Camera.isSnapped()) {
                                        cameraLock = false;
                                    }
                                }
                                break;
                            case 2:
                                {
                                    // Platform walking repeats the ground controls on velX instead
                                    // of groundSpeed, without slope pull, and gravity is still
                                    // added each frame.
                                    canAirDash = false;
                                    int platformAccel = this.accel;
                                    int platformMax = this.topSpeed;
                                    if (!Input.isHeld(Input.keyLeft) && (!autoRun || facingRight)) {
                                        if (Input.isHeld(Input.keyRight) || autoRun && facingRight) {
                                            facingRight = true;
                                            if (this.velX >= 0) {
                                                if (animState != 4) {
                                                    this.velX += platformAccel;
                                                    if (this.velX > platformMax) {
                                                        this.velX -= platformAccel;
                                                        if (this.velX < platformMax) {
                                                            this.velX = platformMax;
                                                        }
                                                    }
                                                }
                                            } else {
                                                int decel;
                                                if (animState == 4) {
                                                    decel = this.rollBrake;
                                                } else {
                                                    decel = brake;
                                                }
                                                this.velX += decel;
                                                if (this.velX >= 0) {
                                                    this.velX = decel >> 2;
                                                } else {
                                                    facingRight = false;
                                                }
                                            }
                                        }
                                    } else {
                                        facingRight = false;
                                        if (this.velX <= 0) {
                                            if (animState != 4) {
                                                this.velX -= platformAccel;
                                                if (this.velX < -platformMax) {
                                                    this.velX = platformAccel + this.velX;
                                                    if (this.velX > -platformMax) {
                                                        this.velX = -platformMax;
                                                    }
                                                }
                                            }
                                        } else {
                                            int decel;
                                            if (animState == 4) {
                                                decel = this.rollBrake;
                                            } else {
                                                decel = brake;
                                            }
                                            this.velX -= decel;
                                            if (this.velX < 0) {
                                                this.velX = 0 - decel >> 2;
                                            } else {
                                                facingRight = true;
                                            }
                                        }
                                    }
                                    if (Math.abs(this.velX) <= 64) {
                                        if (animState != 38 && animState != 39 && animState != 40) {
                                            animState = 0;
                                        }
                                    } else if (animState != 4) {
                                        if (Math.abs(this.velX) < 160) {
                                            animState = 1;
                                        } else if (Math.abs(this.velX) < 1040) {
                                            animState = 2;
                                        } else {
                                            animState = 3;
                                        }
                                    }
                                    if (comboTimer > 0) {
                                        comboTimer--;
                                    }
                                    switch (prevAnimState) {
                                        case 18:
                                            if (comboTimer == 0) {
                                                if (comboStep >= 2) {
                                                    animState = 19;
                                                    setVelX(facingRight ? 700 : -700);
                                                    attacking = true;
                                                } else {
                                                    comboStep = 0;
                                                }
                                            } else {
                                                animState = 18;
                                                attacking = true;
                                            }
                                            if (Input.isPressed(Input.keyAction)) {
                                                comboStep = 2;
                                            }
                                            break;
                                        case 19:
                                            if (GameObject.playerAnim.isFinished()) {
                                                if (comboStep >= 3) {
                                                    animState = 20;
                                                    setVelX(facingRight ? 900 : -900);
                                                    comboTimer = 6;
                                                    attacking = true;
                                                } else {
                                                    comboStep = 0;
                                                }
                                            } else {
                                                animState = 19;
                                                attacking = true;
                                            }
                                            if (Input.isPressed(Input.keyAction)) {
                                                comboStep = 3;
                                                SoundManager.getInstance().playSound(2);
                                            }
                                            break;
                                        case 20:
                                            if (comboTimer == 0) {
                                                comboStep = 0;
                                                setVelX(0);
                                                break;
                                            }
                                            animState = 20;
                                            attacking = true;
                                            break;
                                        default:
                                            if (animState != 4 && !Input.isHeld(Input.keyDown) && Input.isPressed(Input.keyAction)) {
                                                comboStep = 1;
                                                comboTimer = 6;
                                                animState = 18;
                                                setVelX(facingRight ? 500 : -500);
                                                attacking = true;
                                            }
                                            break;
                                    }
                                    prevAnimState = animState;
                                    if (Input.isHeld(Input.keyDown)) {
                                        if (Math.abs(this.velX) <= 64) {
                                            animState = 5;
                                            if (Input.isPressed(Input.keyAction)) {
                                                spinCharging = true;
                                                SoundManager.getInstance().playSound(2);
                                            }
                                            if (!spinCharging) {
                                                lookDirection = 2;
                                            }
                                        } else {
                                            animState = 4;
                                        }
                                    }
                                    if (animState == 0) {
                                        if (Input.isPressed(1048576)) {
                                            spinCharging = true;
                                            SoundManager.getInstance().playSound(2);
                                        } else if (Input.isPressed(2097152)) {
                                            spinCharging = true;
                                            SoundManager.getInstance().playSound(2);
                                            dashCharge = 12;
                                            dashCooldown = 20;
                                        } else if (Input.isPressed(8192)) {
                                            facingRight = false;
                                            spinCharging = true;
                                            dashCooldown = 20;
                                            SoundManager.getInstance().playSound(2);
                                            dashCharge = 12;
                                        } else if (Input.isPressed(32768)) {
                                            facingRight = true;
                                            spinCharging = true;
                                            dashCooldown = 20;
                                            SoundManager.getInstance().playSound(2);
                                            dashCharge = 12;
                                        }
                                    }
                                    if (Input.isPressed(Input.keyJump | Input.touchJump)) {
                                        if (Input.isPressed(Input.touchJump)) {
                                            touchJump = true;
                                        }
                                        jump();
                                    } else if (Input.isHeld(Input.keyJump | Input.stickUp)) {
                                        if (animState == 38 && GameObject.playerAnim.isFinished()) {
                                            animState = 39;
                                        }
                                        if (animState != 38 && animState != 39 && animState == 0) {
                                            animState = 38;
                                        }
                                        if (animState == 39) {
                                            lookDirection = 1;
                                        }
                                    } else {
                                        if (animState == 40 && GameObject.playerAnim.isFinished()) {
                                            animState = 0;
                                        }
                                        if (animState == 38 || animState == 39) {
                                            animState = 40;
                                        }
                                    }
                                    if (!Input.isHeld(Input.keyLeft | Input.keyRight) && !autoRun) {
                                        int friction;
                                        if (animState != 4) {
                                            friction = this.accel;
                                        } else {
                                            friction = this.accel >> 1;
                                        }
                                        if (this.velX > 0) {
                                            this.velX -= friction;
                                            if (this.velX < 0) {
                                                this.velX = 0;
                                            }
                                        } else if (this.velX < 0) {
                                            this.velX = friction + this.velX;
                                            if (this.velX > 0) {
                                                this.velX = 0;
                                            }
                                        }
                                    }
                                    velY += GameObject.gravity;
                                    break;
                                }
                            // moveMode 3 lasts one frame and is set back to 1 at the end of this
                            // case. Once velY is positive, hovering steers at half acceleration
                            // and top speed, holds velY at 100, and a jump press leaves the hover.
                            case 3:
                                if (velY > 0 && !hovering) {
                                    hovering = true;
                                }
                                if (hovering) {
                                    int halfAccel = this.accel >> 1;
                                    int halfMax = this.topSpeed >> 1;
                                    if (Input.isHeld(Input.keyLeft)) {
                                        facingRight = false;
                                        if (this.velX <= 0) {
                                            if (animState != 4) {
                                                this.velX -= halfAccel;
                                                if (this.velX < -halfMax) {
                                                    this.velX += halfAccel;
                                                    if (this.velX > -halfMax) {
                                                        this.velX = -halfMax;
                                                    }
                                                }
                                            }
                                        } else {
                                            int decel;
                                            if (animState == 4) {
                                                decel = this.rollBrake;
                                            } else {
                                                decel = brake;
                                            }
                                            this.velX -= decel;
                                            if (this.velX < 0) {
                                                this.velX = 0 - decel >> 2;
                                            } else {
                                                facingRight = true;
                                            }
                                        }
                                    } else if (Input.isHeld(Input.keyRight)) {
                                        facingRight = true;
                                        if (this.velX >= 0) {
                                            if (animState != 4) {
                                                this.velX += halfAccel;
                                                if (this.velX > halfMax) {
                                                    this.velX -= halfAccel;
                                                    if (this.velX < halfMax) {
                                                        this.velX = halfMax;
                                                    }
                                                }
                                            }
                                        } else {
                                            int decel;
                                            if (animState == 4) {
                                                decel = this.rollBrake;
                                            } else {
                                                decel = brake;
                                            }
                                            this.velX += decel;
                                            if (this.velX >= 0) {
                                                this.velX = decel >> 2;
                                            } else {
                                                facingRight = false;
                                            }
                                        }
                                    }
                                    if (Math.abs(this.velX) <= 64) {
                                        if (animState != 38 && animState != 39 && animState != 40) {
                                            animState = 0;
                                        }
                                    } else if (Math.abs(this.velX) < 160) {
                                        animState = 1;
                                    } else if (Math.abs(this.velX) < 1040) {
                                        animState = 2;
                                    } else {
                                        animState = 3;
                                    }
                                    if (Input.isHeld(Input.keyDown)) {
                                        if (Math.abs(this.velX) <= 64) {
                                            animState = 5;
                                        } else {
                                            animState = 4;
                                        }
                                    }
                                    if (!Input.isHeld(Input.keyLeft | Input.keyRight)) {
                                        if (animState == 4) {
                                            halfAccel >>= 1;
                                        }
                                        if (this.velX > 0) {
                                            this.velX -= halfAccel;
                                            if (this.velX < 0) {
                                                this.velX = 0;
                                            }
                                        } else if (this.velX < 0) {
                                            this.velX = halfAccel + this.velX;
                                            if (this.velX > 0) {
                                                this.velX = 0;
                                            }
                                        }
                                    }
                                    velY = 100;
                                    if (Input.isPressed(Input.keyJump | Input.touchJump)) {
                                        jump();
                                        velY -= GameObject.gravity;
                                        hovering = false;
                                    }
                                } else {
                                    updateAir();
                                }
                                moveMode = 1;
                                break;
                            default:
                                break;
                        }
                        // Input is re-enabled after the physics, so the lock covers only this
                        // frame's input reads.
                        if (inputLocked) {
                            Input.setEnabled(true);
                            inputLocked = false;
                        }
                        if (waterPush) {
                            if (moveMode == 0) {
                                animState = 30;
                            }
                            waterPush = false;
                        }
                        // bodyBox first, then the move; applyMovement rebuilds the boxes again on
                        // every step.
                        updateBodyBox();
                        applyMovement();
                        switch (moveMode) {
                            case 0:
                                // Slip: on slopes from 45 to 315 degrees below speed 474, a
                                // stopped player gets one gravity step along the slope, and the
                                // check then waits 7 frames.
                                if (slipTimer > 0) {
                                    slipTimer--;
                                } else if (angle >= 45 && angle <= 315 && Math.abs(groundSpeed) < 474) {
                                    if (groundSpeed == 0) {
                                        syncVelFromAngle();
                                        velY += GameObject.gravity;
                                        syncSpeedFromVel();
                                    }
                                    slipTimer = 7;
                                }
                                if (boosting) {
                                    Camera.setFocusY((drawY >> 6) + 100);
                                }
                                // After the 10 boost frames at full speed, plays 35 and then 36.
                                if (boosting && boostTimer == 0 && groundSpeed >= baseTopSpeed) {
                                    if (animState == 35 && GameObject.playerAnim.isFinished()) {
                                        animState = 36;
                                    }
                                    if (animState != 4 && animState != 35 && animState != 36) {
                                        animState = 35;
                                    }
                                }
                                if (autoRun) {
                                    animState = 37;
                                }
                                break;
                            default:
                                break;
                        }
                        // Clamps to the camera limits (kept in >>6 units, hence << 6) using the
                        // half width 512 and the body height 1536; falling past the bottom limit
                        // kills.
                        if (this.posX - 512 < Camera.leftLimit << 6) {
                            this.posX = (Camera.leftLimit << 6) + 512;
                            if (getVelX() < 0) {
                                setVelX(0);
                            }
                        }
                        if (Camera.rightLimit != Camera.defaultRightLimit() && this.posX + 512 > Camera.rightLimit << 6) {
                            this.posX = (Camera.rightLimit << 6) - 512;
                            if (getVelX() > 0) {
                                setVelX(0);
                            }
                        }
                        if (this.posY - 1536 < Camera.topLimit << 6) {
                            this.posY = (Camera.topLimit << 6) + 1536;
                            if (getVelY() < 0) {
                                setVelY(0);
                            }
                        }
                        if (!dying && this.posY > Camera.bottomLimit << 6) {
                            this.posY = Camera.bottomLimit << 6;
                            die();
                        }
                    }
                }
            }
        }
    }

    /**
     * Freezing records the x to pin to and blocks the current move.
     */
    public final void setMovable(boolean movable) {
        frozen = !movable;
        frozenX = posX;
        moveX = 0;
        moveBlocked = true;
    }

    /**
     * Starts scripted movement toward (x, y + 768); exit velocities are given in >>6 units and
     * shifted to fine units.
     */
    public final void startAutoMove(int autoTargetX, int y, int exitVelX, int exitVelY) {
        autoMoving = true;
        autoPhase = 0;
        this.autoTargetX = autoTargetX;
        autoTargetY = y + 768;
        velX = 250;
        velY = 250;
        autoExitVelX = exitVelX << 6;
        autoExitVelY = exitVelY << 6;
        moveBlocked = true;
    }

    public final void drawOverlay(Graphics g) {}

    /**
     * Reports isDamaging only while attacking or when forced.
     */
    public final boolean canDamage(boolean force) {
        return !attacking && !force ? false : isDamaging();
    }

    /**
     * While already auto-moving, retargets in phase 2 and clamps a position already past the new
     * target; otherwise jumps straight to the target and starts flying at the exit velocity in
     * phase 1.
     */
    public final void setAutoTarget(int autoTargetX, int y, int exitVelX, int exitVelY) {
        if (autoMoving) {
            this.autoTargetX = autoTargetX;
            autoTargetY = y + 768;
            autoExitVelX = exitVelX << 6;
            autoExitVelY = exitVelY << 6;
            autoPhase = 2;
            if (velX > 0 && posX > this.autoTargetX) {
                posX = this.autoTargetX;
            }
            if (velX < 0 && posX < this.autoTargetX) {
                posX = this.autoTargetX;
            }
            if (velY > 0 && posY > autoTargetY) {
                posY = autoTargetY;
            }
            if (velY < 0 && posY < autoTargetY) {
                posY = autoTargetY;
            }
            moveBlocked = true;
        } else {
            posX = autoTargetX;
            posY = y + 768;
            velX = exitVelX << 6;
            velY = exitVelY << 6;
            autoPhase = 1;
            autoMoving = true;
            moveBlocked = true;
            moveX = 0;
            moveY = 0;
        }
    }

    /**
     * Draws the sprite, its effect, the shield or invincibility sparkle, the waterfall and the
     * splash, then advances looping states. On odd hurtTimer values nothing is drawn but the
     * animation still advances, which makes the blink.
     */
    public final void render(Graphics g) {
        Position camera = Camera.getPosition();
        if (hurtTimer % 2 == 0) {
            // The roll is drawn unrotated about the point 512 above the feet.
            if (animState == 4) {
                int centerX = rotateX(posX, 0, -512, this.angle);
                int centerY = rotateY(posY, 0, -512, this.angle);
                int uprightX = rotateX(centerX, 0, 512, 0);
                int uprightY = rotateY(centerY, 0, 512, 0);
                GameObject.playerAnim.play(g, frameTable[animState][0], (uprightX >> 6) - camera.x, (uprightY >> 6) - camera.y, flipTableRef[animState], 0);
            } else if (animState != 6 && animState != 7) {
                GameObject.playerAnim.play(g, frameTable[animState][laneIndex()], (posX >> 6) - camera.x, (posY >> 6) - camera.y, flipTableRef[animState], spriteTransform());
            } else {
                // Charge states are drawn upright and mirrored only by facing.
                GameObject.playerAnim.play(g, frameTable[animState][laneIndex()], (posX >> 6) - camera.x, (posY >> 6) - camera.y, flipTableRef[animState], facingRight ? 0 : 2);
            }
        } else {
            GameObject.playerAnim.update();
        }
        // An effect plays once and clears effectIndex when it finishes.
        if (effectIndex >= 0) {
            effectAnim.play(g, effectIndex, (posX >> 6) - camera.x, (posY >> 6) - camera.y, effectFlip[effectIndex], spriteTransform());
            if (effectAnim.isFinished()) {
                effectAnim.restart();
                effectIndex = -1;
            }
        }
        // Shield and sparkle centre: 960 above the feet, 640 in the short states, at the feet in
        // 25 and 26, and 1408 upright in state 11 lane 1.
        int drawAngle = this.angle;
        int effectOffset = -960;
        if (animState == 11 && laneIndex() == 1) {
            drawAngle = 0;
            effectOffset = -1408;
        } else if (animState != 4 && animState != 5 && animState != 6 && animState != 7 && animState != 18 && animState != 19 && animState != 20) {
            if (animState == 25 || animState == 26) {
                effectOffset = 0;
            }
        } else {
            effectOffset = -640;
        }
        int effectX = rotateX(posX, 0, effectOffset, drawAngle);
        int effectY = rotateY(posY, 0, effectOffset, drawAngle);
        if (mutekiTimer > 0) {
            if (mutekiEffect != null) {
                GameObject.drawSprite(g, mutekiEffect, effectX, effectY);
            }
            // Sparkle particles spawn every other frame within 3 units of that centre.
            if (GameObject.frameCount % 2L == 0L) {
                Effects.spawn(mutekiAnim, 1, (effectX >> 6) + GameUtils.range(-3, 3), (effectY >> 6) + GameUtils.range(-3, 3), 0);
            }
        } else if (powerupState > 0) {
            if (powerupState == 1) {
                GameObject.drawSprite(g, barrierAnim, effectX, effectY);
            } else if (isShielded()) {
                GameObject.drawSprite(g, goldBarrierAnim, effectX, effectY);
            }
        }
        // Waterfall and splash are one-frame flags that other calls set each frame they apply.
        if (showWaterfall) {
            GameObject.drawSprite(g, waterfallAnim, bounds.left + bounds.right >> 1, bounds.top - 320);
            showWaterfall = false;
        }
        if (showSplash) {
            if (splashAnim == null) {
                Image zoneImage = null;
                if (StageProgress.getStageNumber() == 5) {
                    zoneImage = Image.createImage(ResourceLoader.getResourceAsStream("/animation/water_flush_5.png"));
                }
                if (zoneImage == null) {
                    splashAnim = new Animation("/animation/water_flush").createSprite(0, true, 0);
                } else {
                    splashAnim = new Animation(zoneImage, "/animation/water_flush").createSprite(0, true, 0);
                }
            }
            GameObject.drawSprite(g, splashAnim, posX, bounds.bottom);
            showSplash = false;
        }
        // States 22/23 and 25/26 loop into each other. 35 and 37 report their end to StageProgress.
        if (GameObject.playerAnim.isFinished()) {
            switch (animState) {
                case 22:
                    animState = 23;
                    break;
                case 23:
                    animState = 22;
                    break;
                case 25:
                    animState = 26;
                    break;
                case 26:
                    animState = 25;
                    break;
                case 35:
                case 37:
                    StageProgress.onBoostAnimEnd();
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Making the player visible again ends rail riding.
     */
    public final void setVisible(boolean visible) {
        this.visible = visible;
        if (this.visible) {
            onRail = false;
        }
    }

    // Moves from one point to another in steps of at most one tile, stopping on collision.
    public final void sweepTo(int fromX, int fromY, int toX, int toY) {
        int travelled = 0;
        int dx = toX - fromX;
        int dy = toY - fromY;
        if (dx != 0 || dy != 0) {
            int length;
            // Steps are measured along the longer axis in 512-unit steps: dx 1300, dy 200 stops at
            // 512, 1024 and 1300.
            if ((Math.abs(dx) >= Math.abs(dy) ? 1 : 0) != 0) {
                length = Math.abs(dx);
            } else {
                length = Math.abs(dy);
            }
            int lastY = fromY;
            int lastX = fromX;
            while (travelled <= length && travelled < length) {
                travelled += 512;
                if (travelled >= length) {
                    travelled = length;
                }
                int stepX = fromX + dx * travelled / length;
                int stepY = dy * travelled / length + fromY;
                GameObject.player.moveDelta.x = (stepX >> 6) - (lastX >> 6);
                GameObject.player.moveDelta.y = (stepY >> 6) - (lastY >> 6);
                this.posX = stepX;
                this.posY = stepY;
                refreshView(stepX, stepY);
                // A collision in refreshView that blocks ends the sweep at that step.
                if (moveBlocked) {
                    return;
                }
                lastY = stepY;
                lastX = stepX;
            }
            return;
        }
        // With no displacement the position is set without a collision pass.
        this.posX = toX;
        this.posY = toY;
    }

    /**
     * Whether a ceiling hit while riding a platform kills; the rising case of sweepMove reads it.
     */
    public final void setCanBeCrushed(boolean canBeCrushed) {
        this.canBeCrushed = canBeCrushed;
    }
}
