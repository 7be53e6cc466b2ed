/*
 * Runs a boss fight as a state machine whose positions use a fine unit that >>6 converts to the
 * unit the entity constructors take. update() waits for the player to pass triggerX, slides eight
 * pipes into the arena and lowers the boss. The fight then sends the boss and a second part out of
 * two random pipes; the second part is drawn here with shadowSprite and gets its contact from a
 * BossBody moved every frame. onCollision() counts attacks down from hitsLeft, and the last one
 * starts the fall of both parts and the pipe retraction. Once the BoatEffect reports done, the pod
 * exit runs and starts the player's auto-run.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

final class Boss3 extends GameObject {

  /**
   * Arena centre X. At the last hit, each part is sent toward it from whichever side it is on.
   */
  private int centerX;
  /**
   * Counts the 16 pipe steps: up during the intro slide-in, and up again from 0 while the pipes
   * retract in state 3.
   */
  private int stepCounter;
  private int triggerX;
  private int restY;
  /**
   * Fine x and y of each pipe: 0 and 1 on the right, 2 and 3 on the left, 4 and 5 at the top, 6
   * and 7 at the bottom. A part leaving a pipe moves toward the opposite side.
   */
  private int[][] pipePositions;
  private int[] arenaBounds;
  /**
   * Per-frame velocity of the boss: the straight pass speed in state 2, then the sideways drift
   * and falling speed in state 3.
   */
  private int moveX;
  private int moveY;
  /**
   * Same velocities for the second part, whose position is secondX and secondY.
   */
  private int secondMoveX;
  private int secondMoveY;
  /**
   * Chosen from hitsLeft at the start of each pass, for horizontal and vertical passes.
   */
  private int passSpeedX;
  private int passSpeedY;
  /**
   * Ground landings taken while falling in state 3; the third one stops that part.
   */
  private int bounces;
  private int secondBounces;
  /**
   * Position and velocity of the pod thrown off at the boss's third landing; it only moves in
   * state 4.
   */
  private int podX;
  private int podY;
  private int podDX;
  private int podDY;
  /**
   * The face is drawn at this offset from the body: 576 when the body is unmirrored and -448 when
   * it is mirrored with transform 2.
   */
  private int faceOffsetX = 576;
  private int faceOffsetY = -768;
  /**
   * Per-step pipe travel. Sixteen steps move the side pipes 4096 and the top and bottom pipes
   * 8192.
   */
  private int pipeStepY = 512;
  private int pipeStepX = 256;
  private int climbSpeed = 320;
  /**
   * Attacks still needed; the eighth hit ends the fight.
   */
  private int hitsLeft = 8;
  /**
   * Pod exit: frames to wait after landing, then the per-frame speed and the distance used both
   * for the rise and for the run to the right.
   */
  private int riseDelay = 10;
  private int riseSpeed = 512;
  private int riseDistance = 4096;
  /**
   * Counts to 19 before the pipes move; the pipes are shown only once it equals 19.
   */
  private int introTimer = 0;
  private int headTimer;
  /**
   * Sub-step of the intro (state 1): 0 pipes slide in, 1 boss climbs, 2 face reveal, 3 climb to
   * the top row.
   */
  private int phase;
  /**
   * 0 waiting, 1 intro, 2 fight, 3 falling after the last hit, 4 pod exit.
   */
  private int state;
  /**
   * In state 2: 0 idles 25 frames and then picks the next pass, 1 moves both parts along it.
   */
  private int attackState;
  private int idleTimer = 0;
  /**
   * Second part's position: drawn with shadowSprite and copied to bodyEnemy on every fight frame.
   */
  private int secondX;
  private int secondY;
  /**
   * Set while the boss is near a side limit; onCollision() then ignores all contact.
   */
  private boolean stunned = false;
  private Sprite bodySprite;
  private Sprite shadowSprite;
  private Sprite pipeSprite;
  private Sprite faceSprite;
  private Sprite podSprite;
  private Sprite podBoatSprite;
  private Sprite podFaceSprite;
  private PipeSegment pipes[];
  private BossBody bodyEnemy;
  private BoatPart boatPart;
  /**
   * Made at the last hit. It follows the boss in state 3, and its done flag starts state 4.
   */
  private BoatEffect boat;
  /**
   * Face action: 0 normal, 1 after hurting the player, 2 after being hit. hitTimer holds it for
   * about 9 frames.
   */
  private int faceState;
  private int hitTimer;
  /**
   * Body action. It is 1 for about 9 frames after a hit, and the boss cannot hurt the player while
   * it is.
   */
  private int hitFrame;
  private int hitFrameTimer;
  private boolean podLanded;
  /**
   * riseStep: 0 rising, 1 and 2 playing the boat animation once unmirrored and then once mirrored,
   * 3 looping while moving right, 4 after the explosion.
   */
  private int riseTimer;
  private int riseBaseY;
  private int riseStartX;
  private int riseStep;
  /**
   * True only while a pass is moving; both dealing a hit and hurting the player need it.
   */
  private boolean canAttack = false;
  /**
   * Set when the pipes have fully retracted; paint() then hides them.
   */
  private boolean finished = false;
  public static Animation realAnim;
  public static Animation shadowAnim;
  public static Animation pipeAnim;
  public static Animation faceAnim;
  public static Animation partAnim;
  public static Animation podBoatAnim;
  public static Animation podFaceAnim;

  protected Boss3(int type, int x, int y, int width, int height, int flags, int extra) {
    super(type, x, y, width, height, flags, extra);
    posX -= offsetX << 3;
    posY -= offsetY << 3;
    triggerX = 475136;
    centerX = 481536;
    // The start positions lie one slide-in beyond where the intro leaves the pipes. For example,
    // pipe 0 starts at 494592 and ends at 494592 - 16 * 256 = 490496.
    pipePositions = new int[8][2];
    pipePositions[0][0] = 494592;
    pipePositions[0][1] = 136384;
    pipePositions[1][0] = 494592;
    pipePositions[1][1] = 141632;
    pipePositions[2][0] = 468480;
    pipePositions[2][1] = 136384;
    pipePositions[3][0] = 468480;
    pipePositions[3][1] = 141632;
    pipePositions[4][0] = 478016;
    pipePositions[4][1] = 124544;
    pipePositions[5][0] = 485056;
    pipePositions[5][1] = 124544;
    pipePositions[6][0] = 478016;
    pipePositions[6][1] = 153600;
    pipePositions[7][0] = 485056;
    pipePositions[7][1] = 153600;
    // Height the boss climbs to from pipe 7 before the face reveal.
    restY = 139264;
    // Right, left, top and bottom limits of the arena
    arenaBounds = new int[4];
    arenaBounds[0] = 491264;
    arenaBounds[1] = 471808;
    arenaBounds[2] = 131200;
    arenaBounds[3] = 148224;
    // Bounds take fine coordinates, like the player's.
    updateBounds(posX, posY);
    if (realAnim == null) {
      realAnim = new Animation("/animation/boss3_real");
    }
    bodySprite = realAnim.createSprite(0, true, 0);
    if (shadowAnim == null) {
      shadowAnim = new Animation("/animation/boss3_shadow");
    }
    shadowSprite = shadowAnim.createSprite(0, true, 0);
    if (pipeAnim == null) {
      pipeAnim = new Animation("/animation/boss3_pipe");
    }
    pipeSprite = pipeAnim.newSprite();
    pipeSprite.setFrozen(true);
    if (faceAnim == null) {
      faceAnim = new Animation("/animation/boss3_face");
    }
    faceSprite = faceAnim.createSprite(0, true, 0);
    state = 0;
    pipes = new PipeSegment[8];
    // Each pipe is built at its position >>6 and is then moved every update() with setPosition in
    // fine units. Only the two bottom pipes, flagged true, block the player.
    pipes[0] = new PipeSegment(24, pipePositions[0][0] >> 6, pipePositions[0][1] >> 6, false, 3, 0);
    pipes[1] = new PipeSegment(24, pipePositions[1][0] >> 6, pipePositions[1][1] >> 6, false, 3, 0);
    pipes[2] = new PipeSegment(24, pipePositions[2][0] >> 6, pipePositions[2][1] >> 6, false, 2, 0);
    pipes[3] = new PipeSegment(24, pipePositions[3][0] >> 6, pipePositions[3][1] >> 6, false, 2, 0);
    pipes[4] = new PipeSegment(24, pipePositions[4][0] >> 6, pipePositions[4][1] >> 6, false, 0, 1);
    pipes[5] = new PipeSegment(24, pipePositions[5][0] >> 6, pipePositions[5][1] >> 6, false, 0, 1);
    pipes[6] = new PipeSegment(24, pipePositions[6][0] >> 6, pipePositions[6][1] >> 6, true, 1, 0);
    pipes[7] = new PipeSegment(24, pipePositions[7][0] >> 6, pipePositions[7][1] >> 6, true, 1, 0);
    for (int i = 0; i < pipes.length; i++) {
      GameObject.addEntity(pipes[i]);
      pipes[i].visible = false;
    }
    // This BoatPart is switched off at the last hit.
    boatPart = new BoatPart(21, 481792, 138752, 5312, -960, 0, 0);
    GameObject.addEntity(boatPart);
    canAttack = false;
    finished = false;
    stunned = false;
  }

  @Override
  public final void paint(Graphics g) {
    // shadowSprite is the second part's graphic, since BossBody paints nothing.
    if (state >= 2) {
      GameObject.drawSprite(g, shadowSprite, secondX, secondY);
    }
    // Body and face show from intro phase 1 until the pod lands. After landing, the pod sprites
    // are drawn at the boss position, so the rise in state 4 moves them.
    if (state > 0 && phase > 0 && !podLanded) {
      drawSprite(g, bodySprite);
      GameObject.drawSprite(g, faceSprite, posX + faceOffsetX, posY + faceOffsetY);
    }
    if (podLanded) {
      GameObject.drawSprite(g, podBoatSprite, posX, posY + 640);
      GameObject.drawSprite(g, podFaceSprite, posX, posY - 1024);
    }
    if (boat != null) {
      boat.paint(g);
    }
    if (podSprite != null && state == 4 && !podLanded) {
      GameObject.drawSprite(g, podSprite, podX, podY);
    }
    // Pipes are shown from the end of the intro countdown until they finish retracting or state 4
    // begins.
    if (state == 4 || introTimer != 19 || finished) {
      for (int i = 0; i < pipes.length; i++)
        pipes[i].visible = false;

    } else {
      for (int j = 0; j < pipes.length; j++)
        pipes[j].visible = true;

    }
  }

  @Override
  public final void update() {
    if (inactive) {
      return;
    }
    // oldX and oldY give onMoved() the position this frame started from.
    int oldX = posX;
    int oldY = posY;
    switch (state) {
      // Waiting for the player to reach the arena
      case 0:
        if (GameObject.player.getPosX() >= triggerX) {
          state = 1;
          phase = 0;
          stepCounter = 0;
          // The camera is confined to the arena. With a viewHeight of 800, the Y range is
          // min(1648, 2062) = 1648 to 2248 + 200 = 2448.
          Camera.setMinX(7304);
          Camera.setMaxX(7744);
          Camera.setMinY(Math.min(2248 - (Camera.viewHeight * 3) / 4, 2062));
          Camera.setMaxY(2248 + Camera.viewHeight / 4);
          // activated makes the boss music start only once. While the turbo runs, track 15 plays
          // instead of 9.
          if (!activated) {
            GameObject.bossActive = true;
            if (Player.turboTimer > 0)
              SoundManager.getInstance().playMusic(15, true);
            else
              SoundManager.getInstance().playMusic(9, true);
            activated = true;
          }
        }
        break;

      // Intro: pipes extend, the boss drops in and shows its face
      case 1:
        switch (phase) {
          case 0:
            // Wait 19 frames, then slide the pipes inward for 16 steps, then snap them to their
            // final spots and put the boss at pipe 7.
            if (introTimer < 19) {
              introTimer += 1;
            } else if (stepCounter < 16) {
              stepCounter += 1;
              pipePositions[0][0] -= pipeStepX;
              pipePositions[1][0] -= pipeStepX;
              pipePositions[2][0] += pipeStepX;
              pipePositions[3][0] += pipeStepX;
              pipePositions[4][1] += pipeStepY;
              pipePositions[5][1] += pipeStepY;
              pipePositions[6][1] -= pipeStepY;
              pipePositions[7][1] -= pipeStepY;
            } else {
              phase = 1;
              // These are exactly where the 16 steps leave the pipes; for example, 124544 + 16 *
              // 512 = 132736 for pipes 4 and 5.
              pipePositions[0][0] = 490496;
              pipePositions[0][1] = 136384;
              pipePositions[1][0] = 490496;
              pipePositions[1][1] = 141632;
              pipePositions[2][0] = 472576;
              pipePositions[2][1] = 136384;
              pipePositions[3][0] = 472576;
              pipePositions[3][1] = 141632;
              pipePositions[4][0] = 478016;
              pipePositions[4][1] = 132736;
              pipePositions[5][0] = 485056;
              pipePositions[5][1] = 132736;
              pipePositions[6][0] = 478016;
              pipePositions[6][1] = 145408;
              pipePositions[7][0] = 485056;
              pipePositions[7][1] = 145408;
              posX = pipePositions[7][0];
              posY = pipePositions[7][1];
            }
            break;

          case 1:
            // The climb is 6144 at 320 per frame. After 19 frames posY is 139328, the 20th frame
            // takes it to 139008, and the 21st snaps it to restY.
            if (posY > restY) {
              posY -= climbSpeed;
            } else {
              posY = restY;
              phase = 2;
            }
            break;

          case 2:
            // The face plays action 1 from frame 16 to 26, then action 0 until frame 42, when the
            // boss climbs on.
            if (headTimer < 16) {
              headTimer += 1;
            } else if (headTimer == 16) {
              headTimer++;
              faceSprite.setAction(1);
              faceSprite.setLooping(true);
            } else if (headTimer > 16 && headTimer < 26) {
              headTimer++;
            } else if (headTimer == 26) {
              headTimer++;
              faceSprite.setAction(0);
              faceSprite.setLooping(true);
            } else if (headTimer > 26 && headTimer < 42) {
              headTimer++;
            } else if (headTimer == 42) {
              phase = 3;
            }
            break;

          case 3:
            // The boss climbs to the top pipe row, and then the fight starts with the body entity
            // placed at the boss. bodyEnemy is created only here, and states 2 and 3 use it.
            if (posY > pipePositions[5][1]) {
              posY -= climbSpeed;
            } else {
              posY = pipePositions[5][1];
              state = 2;
              attackState = 0;
              bodyEnemy = new BossBody(34, posX, posY, 0, 0, 0, 0);
              GameObject.addEntity(bodyEnemy);
              bounces = 0;
            }
            break;

          default:
            break;
        }
        break;

      // Defeated: the pod falls, lands and leaves the screen
      case 4:
        // The pod flies with podDX and gravity until its next step would pass the ground, and is
        // then snapped onto it.
        if (podY + podDY > groundY(podX, podY)) {
          podY = groundY(podX, podY);
          podLanded = true;
        } else {
          podX += podDX;
          podDY += GameObject.gravity;
          podY += podDY;
        }
        if (podLanded) {
          // From the 10th landed frame, the boss position (where the pod is now drawn) rises 512
          // per frame to 3072 + 4096 = 7168 above where state 3 left it, which takes 14 frames.
          riseTimer++;
          if (riseTimer >= riseDelay) {
            if (posY >= riseBaseY - riseDistance) {
              posY -= riseSpeed;
            }
          }
          // Snap to the top, then play the boat animation once as it is (step 1) and once mirrored
          // (step 2).
          if (posY <= riseBaseY - riseDistance && riseStep == 0) {
            posY = riseBaseY - riseDistance;
            podFaceSprite.setAction(0);
            podBoatSprite.setAction(1);
            podBoatSprite.setLooping(false);
            riseStep = 1;
          }
          if (riseStep == 1 && podBoatSprite.isFinished()) {
            podFaceSprite.setAction(0);
            podFaceSprite.setTransform(2);
            podFaceSprite.setLooping(true);
            podBoatSprite.setAction(1);
            podBoatSprite.setTransform(2);
            podBoatSprite.setLooping(false);
            riseStep = 2;
          }
          if (riseStep == 2 && podBoatSprite.isFinished()) {
            podBoatSprite.setAction(0);
            podBoatSprite.setTransform(2);
            podBoatSprite.setLooping(true);
            riseStep = 3;
          }
          // From step 3 the pod moves right 512 per frame. The 9th frame passes 4096 (it reaches
          // 4608), which fires the explosion at the top centre of the view, shifted by 6 into fine
          // units, and locks the camera.
          if (riseStep == 3 || riseStep == 4) {
            posX += riseSpeed;
          }
          if (posX - riseStartX > riseDistance && riseStep == 3) {
            GameObject.addEntity(new Explosion((Camera.getPosition().x + (Camera.viewWidth >> 1)) << 6, Camera.getPosition().y << 6));
            Camera.setLocked(true);
            // The pod is gone: the player runs out, which ends the stage.
            GameObject.player.startAutoRun();
            riseStep = 4;
          }
        }
        break;

      // Fight: the boss and its body slide out of two random pipes
      case 2:
        // A hurt from the second part shows on the boss face, because bodyEnemy.faceState is
        // copied while the face is normal.
        if (faceState == 0) {
          faceState = bodyEnemy.faceState;
        }
        // Any face state is held for 8 counted frames and cleared on the 9th, in both objects.
        // While it is 2, no further hit counts. hitFrame below follows the same timing.
        if (faceState != 0) {
          if (hitTimer < 8) {
            hitTimer++;
          } else {
            faceState = 0;
            bodyEnemy.faceState = 0;
            hitTimer = 0;
          }
        }
        if (hitFrame == 1) {
          if (hitFrameTimer < 8) {
            hitFrameTimer++;
          } else {
            hitFrame = 0;
            hitFrameTimer = 0;
          }
        }
        switch (attackState) {
          case 0:
            canAttack = false;
            // Between passes both parts wait 25 frames where the last pass left them, and they
            // cannot hit or be hit while canAttack is false.
            if (idleTimer < 25) {
              idleTimer++;
              break;
            }
            // Faster movement the fewer hits are left
            if (hitsLeft >= 6) {
              passSpeedX = 458;
              passSpeedY = 330;
            } else if (hitsLeft == 5) {
              passSpeedX = 549;
              passSpeedY = 396;
            } else if (hitsLeft == 4) {
              passSpeedX = 549;
              passSpeedY = 400;
            } else if (hitsLeft == 3 || hitsLeft == 2) {
              passSpeedX = 640;
              passSpeedY = 462;
            } else if (hitsLeft == 1) {
              passSpeedX = 733;
              passSpeedY = 528;
            }
            int firstPipe = GameUtils.nextInt(0, 7);
            int secondPipe = GameUtils.nextInt(0, 7);
            // If the second pipe shares a line with the first, or is the first itself, it is
            // rerolled from a range that excludes both pipes of that pair. This keeps the two parts
            // from sliding along the same line.
            switch (firstPipe) {
              case 0:
              case 2:
                if (secondPipe == 0 || secondPipe == 2) {
                  secondPipe = GameUtils.nextInt(3, 7);
                }
                break;

              case 1:
              case 3:
                if (secondPipe == 1 || secondPipe == 3) {
                  secondPipe = GameUtils.nextInt(4, 7);
                }
                break;

              case 4:
              case 6:
                if (secondPipe == 4 || secondPipe == 6) {
                  secondPipe = GameUtils.nextInt(0, 3);
                }
                break;

              case 5:
              case 7:
                if (secondPipe == 5 || secondPipe == 7) {
                  secondPipe = GameUtils.nextInt(0, 4);
                }
                break;
            }
            // Each part starts at its pipe's mouth and moves away from it: right pipes go left,
            // left pipes go right, top pipes go down and bottom pipes go up.
            posX = pipePositions[firstPipe][0];
            posY = pipePositions[firstPipe][1];
            secondX = pipePositions[secondPipe][0];
            secondY = pipePositions[secondPipe][1];
            // The boss faces its travel. It is mirrored with the face at -448 when moving right or
            // when leaving the left column (pipes 4 and 6); otherwise it is unmirrored with the
            // face at 576.
            switch (firstPipe) {
              case 0:
              case 1:
                moveX = -Math.abs(passSpeedX);
                moveY = 0;
                bodySprite.setTransform(0);
                faceSprite.setTransform(0);
                faceOffsetX = 576;
                break;

              case 2:
              case 3:
                moveX = Math.abs(passSpeedX);
                moveY = 0;
                bodySprite.setTransform(2);
                faceSprite.setTransform(2);
                faceOffsetX = -448;
                break;

              case 4:
              case 5:
                moveX = 0;
                moveY = Math.abs(passSpeedY);
                if (firstPipe == 4) {
                  bodySprite.setTransform(2);
                  faceSprite.setTransform(2);
                  faceOffsetX = -448;
                } else {
                  bodySprite.setTransform(0);
                  faceSprite.setTransform(0);
                  faceOffsetX = 576;
                }
                break;

              case 6:
              case 7:
                moveX = 0;
                moveY = -Math.abs(passSpeedY);
                if (firstPipe == 6) {
                  bodySprite.setTransform(2);
                  faceSprite.setTransform(2);
                  faceOffsetX = -448;
                } else {
                  bodySprite.setTransform(0);
                  faceSprite.setTransform(0);
                  faceOffsetX = 576;
                }
                break;
            }
            // Same choice for the second part's sprite, which has no face.
            switch (secondPipe) {
              case 0:
              case 1:
                secondMoveX = -Math.abs(passSpeedX);
                secondMoveY = 0;
                shadowSprite.setTransform(0);
                break;

              case 2:
              case 3:
                secondMoveX = Math.abs(passSpeedX);
                secondMoveY = 0;
                shadowSprite.setTransform(2);
                break;

              case 4:
              case 5:
                secondMoveX = 0;
                secondMoveY = Math.abs(passSpeedY);
                if (secondPipe == 4) {
                  shadowSprite.setTransform(2);
                } else {
                  shadowSprite.setTransform(0);
                }
                break;

              case 6:
              case 7:
                secondMoveX = 0;
                secondMoveY = -Math.abs(passSpeedY);
                if (secondPipe == 6) {
                  shadowSprite.setTransform(2);
                } else {
                  shadowSprite.setTransform(0);
                }
                break;
            }
            attackState = 1;
            idleTimer = 0;
            break;

          case 1:
            canAttack = true;
            // Within 1280 of a side limit a part is stunned. onCollision() then ignores the boss, and
            // the body ignores contact.
            if (posX + moveX < arenaBounds[1] + 1280 || posX + moveX > arenaBounds[0] - 1280) {
              stunned = true;
            } else {
              stunned = false;
            }
            if (secondX + secondMoveX < arenaBounds[1] + 1280 || secondX + secondMoveX > arenaBounds[0] - 1280) {
              bodyEnemy.stunned = true;
            } else {
              bodyEnemy.stunned = false;
            }
            // When either part's next step would leave the arena, both stop where they are, and a
            // new pass follows the idle wait.
            if (posX + moveX < arenaBounds[1] || posX + moveX > arenaBounds[0] || secondX + secondMoveX < arenaBounds[1] || secondX + secondMoveX > arenaBounds[0] || posY + moveY < arenaBounds[2] || posY + moveY > arenaBounds[3] || secondY + secondMoveY < arenaBounds[2] || secondY + secondMoveY > arenaBounds[3]) {
              attackState = 0;
              break;
            }
            posX += moveX;
            posY += moveY;
            secondX += secondMoveX;
            secondY += secondMoveY;
            break;

          default:
            break;
        }
        // The collision body follows the second part on every fight frame, including between
        // passes.
        bodyEnemy.setPosition(secondX, secondY);
        faceSprite.setAction(faceState);
        bodySprite.setAction(hitFrame);
        break;

      // Last hit: pipes retract, both parts fall and bounce twice
      case 3:
        // From here neither part can hurt the player: bodyEnemy.defeated blocks its contact, and
        // onCollision() only acts in state 2.
        boatPart.setActive(false);
        bodyEnemy.defeated = true;
        // The boat follows the falling boss every frame.
        boat.moveTo(posX, posY);
        // The pipes retract by the exact reverse of the intro steps; onCollision() resets stepCounter
        // to 0 for this.
        if (stepCounter < 16) {
          stepCounter += 1;
          pipePositions[0][0] += pipeStepX;
          pipePositions[1][0] += pipeStepX;
          pipePositions[2][0] -= pipeStepX;
          pipePositions[3][0] -= pipeStepX;
          pipePositions[4][1] -= pipeStepY;
          pipePositions[5][1] -= pipeStepY;
          pipePositions[6][1] += pipeStepY;
          pipePositions[7][1] += pipeStepY;
        } else {
          // paint() hides the pipes from now on.
          finished = true;
        }
        // A landing is when the next step would put the bottom of the bounds (posY + 1600) past
        // the ground. The first landing bounces up at 1280, the second at 640, and the third stops
        // the boss.
        if (posY + moveY + 1600 > groundY(posX, posY) && bounces == 0) {
          posY = groundY(posX, posY) - 1600;
          moveY = -1280;
          bounces = 1;
        } else if (posY + moveY + 1600 > groundY(posX, posY) && bounces == 1) {
          posY = groundY(posX, posY) - 1600;
          moveY = -640;
          bounces = 2;
        } else if (posY + moveY + 1600 > groundY(posX, posY) && bounces == 2) {
          // At rest moveY keeps its last value, so this branch repeats every frame until state 4.
          // Each time, it makes the pod sprites again and places the pod at the boss; state 4 uses
          // these sprites.
          posY = groundY(posX, posY) - 1600;
          if (partAnim == null) {
            partAnim = new Animation("/animation/boss3_part");
          }
          podSprite = partAnim.createSprite(0, true, 0);
          if (podBoatAnim == null) {
            podBoatAnim = new Animation("/animation/pod_boat");
          }
          podBoatSprite = podBoatAnim.createSprite(0, true, 0);
          if (podFaceAnim == null) {
            podFaceAnim = new Animation("/animation/pod_face");
          }
          podFaceSprite = podFaceAnim.createSprite(4, true, 0);
          podX = posX;
          podY = posY;
          // The pod is thrown left and slightly upward.
          podDX = -1600;
          podDY = -320;
        } else {
          posX += moveX;
          moveY += GameObject.gravity;
          posY += moveY;
        }
        // The second part takes the same three landings and then stays where it is.
        if (secondY + secondMoveY + 1600 > groundY(secondX, secondY) && secondBounces == 0) {
          secondY = groundY(secondX, secondY) - 1600;
          secondMoveY = -1280;
          secondBounces = 1;
        } else if (secondY + secondMoveY + 1600 > groundY(secondX, secondY) && secondBounces == 1) {
          secondY = groundY(secondX, secondY) - 1600;
          secondMoveY = -640;
          secondBounces = 2;
        } else if (secondY + secondMoveY + 1600 > groundY(secondX, secondY) && secondBounces == 2) {
          secondY = groundY(secondX, secondY) - 1600;
        } else {
          // The second part drifts sideways at its own speed, set at the last hit.
          secondX += secondMoveX;
          secondMoveY += GameObject.gravity;
          secondY += secondMoveY;
        }
        // The BoatEffect's done flag ends the fall. The pod exit measures its rise and its run
        // from the boss position at this moment.
        if (boat.done) {
          state = 4;
          podLanded = false;
          riseStep = 0;
          riseTimer = 0;
          riseBaseY = posY - 3072;
          riseStartX = posX;
          GameObject.bossActive = false;
          Player.addScore1000();
          SoundManager.getInstance().playMusic(StageProgress.getStageLevel(), true);
        }
        break;
    }
    // Pipes are moved every frame once past the inactive check, which also keeps their bounds
    // current.
    for (int k = 0; k < pipes.length; k++)
      pipes[k].setPosition(pipePositions[k][0], pipePositions[k][1]);

    updateBounds(posX, posY);
    onMoved(oldX, oldY, posX, posY);
  }

  @Override
  public final void close() {
    bodySprite = null;
    shadowSprite = null;
    faceSprite = null;
    pipeSprite = null;
    podSprite = null;
    podBoatSprite = null;
    podFaceSprite = null;
    bodyEnemy = null;
    boat = null;
  }

  @Override
  public final void updateBounds(int x, int y) {
    // A 3200 square centred on the boss. Its bottom edge, posY + 1600, is the point the state 3
    // landings test.
    bounds.set(x - 1600, y - 1600, 3200, 3200);
  }

  @Override
  public final void onCollision(Player runner, int side) {
    // Contact counts only from the fight on, and never while the boss is stunned near a side
    // limit.
    if (inactive || state <= 1 || stunned || runner != GameObject.player) {
      return;
    }
    // An attacking player only deals hits. Without an attack, contact hurts the player only during
    // a moving pass and not in the frames just after a hit.
    if (GameObject.player.isAttacking()) {
      // faceState stays 2 for about 9 frames after a hit, so one attack is counted only once.
      if (canAttack && hitsLeft > 0 && state == 2 && attackState == 1 && faceState != 2) {
        hitsLeft--;
        GameObject.player.reflectVelocity();
        faceState = 2;
        hitFrame = 1;
        // Last hit: the camera is pinned to the current view. Each part is sent toward the arena
        // centre from its own side, the second part faster and upward.
        if (hitsLeft == 0) {
          state = 3;
          int viewLeft = Camera.getPosition().x;
          int viewRight = Camera.viewWidth + viewLeft;
          Camera.setMinX(viewLeft);
          Camera.setMaxX(viewRight);
          // The BoatEffect is built at the position >>6, like the pipes.
          boat = new BoatEffect(24, posX >> 6, posY >> 6, 0, 0, 0, 0);
          GameObject.addEntityAt(boat, posX >> 6, posY >> 6);
          stepCounter = 0;
          // For example, a boss right of 481536 drifts left at 256, while the second part moves
          // 1024 sideways toward the centre and starts upward at 512.
          if (centerX < posX) {
            moveX = -256;
          } else {
            moveX = 256;
          }
          moveY = 0;
          if (centerX < secondX) {
            secondMoveX = -1024;
          } else {
            secondMoveX = 1024;
          }
          secondMoveY = -512;
          bounces = 0;
          secondBounces = 0;
          faceSprite.setAction(0);
          SoundManager.getInstance().playSound(2);
          return;
        } else {
          SoundManager.getInstance().playSound(2);
          return;
        }
      }
    } else if (state == 2 && attackState == 1 && hitFrame != 1 && canAttack) {
      // faceState 1 shows the face reaction; BossBody sets the same value for its own contact.
      GameObject.player.hurt();
      faceState = 1;
    }
  }

  @Override
  public final int type() {
    return 3;
  }
}
