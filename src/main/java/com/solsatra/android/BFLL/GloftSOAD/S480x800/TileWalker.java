/*
 * Moves a host object through a tile map in one of two modes: walking along a surface with a
 * signed speed and a heading angle, or flying with a velocity that gravity bends. Each update
 * applies gravity, turns speed or velocity into a displacement budget in moveX/moveY, then spends
 * that budget in the walk loop. Ground steps cross at most one 512-unit tile per pass, and air
 * sweeps advance in tile-sized steps that test walls, ceilings and landings. Running off a ledge
 * or meeting too sharp a bend switches to air, and finding ground during a sweep switches back.
 * The anchor and body width come from the host bounds in attachTo, and the static probes are
 * scratch buffers shared by every instance.
 */
package com.solsatra.android.BFLL.GloftSOAD.S480x800;

public final class TileWalker extends GameObject {

    // Physics state constants
    private static final int STATE_GROUND = 0;
    private static final int STATE_AIR    = 1;

    // Probe maps
    private static TileProbe scanMap = new TileProbe();
    /**
     * scanMap holds the tile the ground walk is on, and groundMap holds the landing tile and the
     * tile over the head. Both are static and shared by every walker, so a probe into one keeps
     * its contents only until the next TileMap.probe into the same object.
     */
    private static TileProbe groundMap = new TileProbe();

    // Probe maps used by probeLeftWall/probeRightWall and groundY
    private static TileProbe hereTile  = new TileProbe();
    /**
     * groundY leaves hereTile holding the tile of the surface it returns. Each wall probe
     * overwrites both objects, so neither carries data from one call to the next.
     */
    private static TileProbe sideTile = new TileProbe();

    // Components
    private GameObject host;
    private IntCallback listener;

    /**
     * STATE_GROUND or STATE_AIR. It decides whether speed/heading or velocityX/velocityY produce
     * the next displacement.
     */
    private int state;

    // Ground mode
    private int speed;
    private int heading;

    // Aerial mode
    private int velocityX;
    private int velocityY;

    // Physics position
    private int anchorX;
    private int anchorY;

    // Mesh bounds
    private int halfWidth;
    private int leftEdge;

    // Collision state and anchor offsets
    private int crashesLeft;
    /**
     * Set when an air sweep hits a wall and by stopMovement. It is cleared at the start of each
     * air sweep and again once the sweep acts on it.
     */
    private boolean interrupted;
    private int leftWallReach;
    /**
     * Anchor minus host position at attach time, so getOriginX/getOriginY can recover the position
     * from the moving anchor.
     */
    private int anchorOffsetX;
    private int rightWallReach;
    private int anchorOffsetY;

    // Reusable movement deltas
    private int moveX;
    private int moveY;

    /**
     * This constructor leaves anchor, offsets and halfWidth at zero until attachTo is called.
     */
    public TileWalker(GameObject host, int layer) {
        // Both reaches start one tile (512) above the anchor. Right walls are probed at rightWallReach
        // and left walls at leftWallReach.
        this.rightWallReach = -512;
        this.leftWallReach = this.rightWallReach;
        // crashesLeft is decremented by every wall, ceiling or landing contact. Starting at 1,
        // isDead becomes true at the first contact unless resetCrashes set it to 2.
        this.crashesLeft = 1;
        this.host = host;
        this.layer = layer;
    }

    public TileWalker(int posX, int posY, int launchX, int launchY, GameObject host, int layer) {
        this.rightWallReach = -512;
        this.leftWallReach = this.rightWallReach;
        this.crashesLeft = 1;
        // attachTo puts the walker in the air at posX/posY with the launch velocity and reads the
        // host bounds for the anchor and width.
        attachTo(posX, posY, launchX, launchY, host);
        this.layer = layer;
    }

    public final void resetCrashes(int dummy) {
        // Lets the walker survive one more contact before isDead turns true. The argument is not
        // read.
        this.crashesLeft = 2;
    }

    // ===== PUBLIC API =====

    public final int getOriginX() {
        // With anchorX 200 and anchorOffsetX 50 this gives 150, the posX that attachTo stored.
        return this.anchorX - this.anchorOffsetX;
    }

    public final int getOriginY() {
        return this.anchorY - this.anchorOffsetY;
    }

    public final void launch(int velX, int velY) {
        // Launching works only from the ground; in the air the call changes nothing. The next
        // update recomputes moveX/moveY from the new velocity.
        if (this.state == STATE_GROUND) {
            this.state = STATE_AIR;
            this.velocityX = velX;
            this.velocityY = velY;
            this.moveX = 0;
            this.moveY = 0;
        }
    }

    public final boolean isDead() {
        return this.crashesLeft <= 0;
    }

    public final void setListener(IntCallback callback) {
        this.listener = callback;
    }

    public final void stopMovement() {
        // Clears both modes' motion and the budget, so a call during a frame leaves nothing for
        // the walk loop to spend.
        this.speed = 0;
        this.velocityX = 0;
        this.velocityY = 0;
        this.moveX = 0;
        this.moveY = 0;
        this.interrupted = true;
    }

    // ===== UPDATE =====

    @Override
    public final void update() {
        // 1. Gravity / friction
        switch (this.state) {
            case STATE_GROUND:
                // Only a moving walker feels the slope. At speed 0 no gravity is added, so a
                // resting walker stays put even on an incline. When sin(heading) has the same sign
                // as speed, the walker speeds up.
                if (this.speed != 0) {
                    this.speed += (GameObject.gravity * MathUtil.sin(this.heading)) / 100;
                }
                break;
            case STATE_AIR:
                // In the air gravity acts on velocityY alone; velocityX is changed only by wall
                // hits.
                this.velocityY += GameObject.gravity;
                break;
        }

        // 2. Displacement
        switch (this.state) {
            case STATE_GROUND:
                // The speed is projected onto heading. The division by 100 rescales the MathUtil
                // products, the same way every projection in this class does.
                this.moveX = (this.speed * MathUtil.cos(this.heading)) / 100;
                this.moveY = (this.speed * MathUtil.sin(this.heading)) / 100;
                break;
            case STATE_AIR:
                this.moveX = this.velocityX;
                this.moveY = this.velocityY;
                break;
        }

        // Each pass spends part of the budget in the current mode. A mode switch continues here
        // with the leftover budget, so a single update can walk, fall and land.
        walk:
        while (this.moveX != 0 || this.moveY != 0) {
            switch (this.state) {
                case STATE_GROUND: {
                    // ===== TRAVERSE MODE =====

                    int nearCellX = toTile(this.anchorX, 512);
                    int nearCellY = toTile(this.anchorY, 512);
                    TileMap.probe(this.anchorX / 512, this.anchorY / 512, this.layer, scanMap);

                    // The slope of the tile under the anchor, given the current heading, becomes
                    // the first direction to compare against.
                    int moveAngle = scanMap.slopeAngle(this.heading);

                    boolean blocked = false;
                    int prevMoveSpeed = this.speed;

                    // One pass moves at most to the next tile edge. This loop never ends on its
                    // own: every exit is a continue walk, either on a mode switch or once blocked
                    // marks the budget spent.
                    while (true) {
                        int preStepX = this.anchorX;
                        int preStepY = this.anchorY;
                        int checkAngle = scanMap.slopeAngle(moveAngle);

                        // The difference is folded to the shorter way round. For example,
                        // moveAngle 350 and checkAngle 10 give 340, which folds to 20, so the
                        // walker stays on the surface.
                        int angleDiff = Math.abs(moveAngle - checkAngle);
                        if (angleDiff > 180) angleDiff = 360 - angleDiff;

                        // The bail keeps moveX/moveY unchanged, so the rest of this update's
                        // budget is spent in the air sweep.
                        if (angleDiff >= 40) {
                            // Too steep — bail to air
                            this.velocityX = (this.speed * MathUtil.cos(moveAngle)) / 100;
                            this.velocityY = (this.speed * MathUtil.sin(moveAngle)) / 100;
                            this.state = STATE_AIR;
                            this.heading = 0;
                            continue walk;
                        }

                        // --- Classify surface as floor vs wall ---
                        // Wall if 45° < angle <= 135° or 225° < angle <= 315°, floor otherwise
                        boolean onFloor = !((checkAngle > 45 && checkAngle <= 135) || (checkAngle > 225 && checkAngle <= 315));

                        if (onFloor) {
                            // Read before the walker moves. It flips the vertical search below to
                            // go down instead of up.
                            boolean invertVertical = scanMap.facesDown(this.anchorX >> 6, scanMap.slopeAngle(this.heading));

                            // With no horizontal budget there is nothing to cross, so this step
                            // only re-snaps to the floor and then ends the walk.
                            if (this.moveX == 0) {
                                blocked = true;
                            } else if (this.moveX > 0) {
                                // walking right
                                if ((this.anchorX + this.moveX) >> 6 >= tileLeft(nearCellX + 1) >> 6) {
                                    nearCellX++;
                                    this.anchorX = tileLeft(nearCellX);
                                } else {
                                    this.anchorX += this.moveX;
                                    blocked = true;
                                }
                            } else {
                                // walking left
                                if ((this.anchorX + this.moveX) >> 6 <= tileRight(nearCellX - 1) >> 6) {
                                    nearCellX--;
                                    this.anchorX = tileRight(nearCellX);
                                } else {
                                    this.anchorX += this.moveX;
                                    blocked = true;
                                }
                            }

                            if (this.moveX > 0) {
                                // walk right wall collision
                                int wallX = -1;
                                // With step 1 the loop runs once, at i = 0, so probeY is anchorY -
                                // 512, one tile above the anchor at the body's right edge.
                                int wallHalfW = this.halfWidth;
                                int step = 1;
                                for (int i = 0; i < step; i++) {
                                    int probeY = ((-8 / step) << 6) * i - 512 + this.anchorY;
                                    wallX = probeRightWall(this.anchorX + wallHalfW, probeY);
                                    if (wallX >= 0) {
                                        wallX -= wallHalfW;
                                        break;
                                    }
                                }
                                if (wallX >= 0) {
                                    // speed is split along checkAngle, the horizontal part is
                                    // dropped, and the vertical part is projected back, so only
                                    // the share of speed that runs along the wall survives.
                                    splitSpeed(checkAngle);
                                    this.velocityX = 0;
                                    mergeSpeed(checkAngle);
                                    this.anchorX = wallX;
                                    this.moveX = 0;
                                    // The hit ends the step, as a step that stays in its tile.
                                    blocked = true;
                                    nearCellX = toTile(this.anchorX, 512);
                                    // Each wall contact costs one of the crashes counted by
                                    // isDead.
                                    this.crashesLeft--;
                                }
                            } else if (this.moveX < 0) {
                                // walk left wall collision
                                int wallX = -1;
                                int wallLeftEdge = this.leftEdge;
                                int step = 1;
                                for (int i = 0; i < step; i++) {
                                    int probeY = ((-8 / step) << 6) * i - 512 + this.anchorY;
                                    wallX = probeLeftWall(this.anchorX + wallLeftEdge, probeY);
                                    if (wallX >= 0) {
                                        wallX -= wallLeftEdge;
                                        break;
                                    }
                                }
                                if (wallX >= 0) {
                                    splitSpeed(checkAngle);
                                    this.velocityX = 0;
                                    mergeSpeed(checkAngle);
                                    this.anchorX = wallX;
                                    this.moveX = 0;
                                    blocked = true;
                                    nearCellX = toTile(this.anchorX, 512);
                                    this.crashesLeft--;
                                }
                            }

                            // Vertical search after horizontal wall probe
                            TileMap.probe(nearCellX, nearCellY, this.layer, scanMap);

                            int surfaceY = scanMap.surfaceY(this.anchorX >> 6);
                            boolean steppedUp = false;
                            int climbCount = 0;
                            // While the floor reads 0, retry one row up, or down when the tile is
                            // vertically flipped. This gives up after four extra loads.
                            // steppedUp records that an upward step happened.
                            while (surfaceY == 0) {
                                if (invertVertical) {
                                    nearCellY++;
                                } else {
                                    nearCellY--;
                                    steppedUp = true;
                                }
                                TileMap.probe(nearCellX, nearCellY, this.layer, scanMap);
                                surfaceY = scanMap.surfaceY(this.anchorX >> 6);
                                climbCount++;
                                if (climbCount > 3) break;
                            }

                            // -1 means this column of the tile has no floor. The search steps one
                            // row down (up when flipped) for at most two loads. Right after a step
                            // up on a sloped tile, it instead takes 8, the bottom of the row it
                            // climbed into.
                            int gapCount = 0;
                            while (surfaceY == -1) {
                                if (invertVertical) {
                                    nearCellY--;
                                } else if (steppedUp && scanMap.slopeAngle(this.heading) != 0) {
                                    surfaceY = 8;
                                    break;
                                } else {
                                    nearCellY++;
                                }
                                TileMap.probe(nearCellX, nearCellY, this.layer, scanMap);
                                surfaceY = scanMap.surfaceY(this.anchorX >> 6);
                                gapCount++;
                                if (gapCount > 1) break;
                            }

                            if (surfaceY != -1) {
                                // The floor height is in 64-unit rows inside the tile, so surfaceY
                                // 3 puts the anchor 192 below the tile top.
                                this.anchorY = tileTop(nearCellY) + (surfaceY << 6);
                            } else {
                                // Cliff — go airborne
                                TileMap.probe(nearCellX, invertVertical ? (nearCellY + 1) : (nearCellY - 1), this.layer, scanMap);

                                // Subtracting what this step already moved leaves the air sweep
                                // only the unspent budget, and the velocity keeps the walking
                                // speed and heading.
                                int moveDeltaX = this.anchorX - preStepX;
                                int moveDeltaY = this.anchorY - preStepY;

                                int currentSpeed = this.speed;

                                this.velocityX = (MathUtil.cos(this.heading) * currentSpeed) / 100;
                                this.velocityY = (currentSpeed * MathUtil.sin(this.heading)) / 100;

                                this.moveX -= moveDeltaX;
                                this.moveY -= moveDeltaY;

                                this.state = STATE_AIR;
                                continue walk;
                            }
                        } else {
                            // ===== WALL SURFACE at checkAngle =====
                            boolean invertHorizontal = scanMap.facesRight(this.anchorY >> 6, scanMap.slopeAngle(this.heading));

                            if (this.moveY == 0) {
                                blocked = true;
                            } else if (this.moveY > 0) {
                                // Same edge stepping as on the floor, on rows: crossing snaps to
                                // the next tile's top or the previous tile's bottom, and otherwise
                                // the step is final.
                                if ((this.anchorY + this.moveY) >> 6 >= tileTop(nearCellY + 1) >> 6) {
                                    nearCellY++;
                                    this.anchorY = tileTop(nearCellY);
                                } else {
                                    this.anchorY += this.moveY;
                                    blocked = true;
                                }
                            } else {
                                if ((this.anchorY + this.moveY) >> 6 <= tileBottom(nearCellY - 1) >> 6) {
                                    nearCellY--;
                                    this.anchorY = tileBottom(nearCellY);
                                } else {
                                    this.anchorY += this.moveY;
                                    blocked = true;
                                }
                            }

                            TileMap.probe(nearCellX, nearCellY, this.layer, scanMap);

                            // surfaceX 0 steps the tile one column toward the wall, up to four
                            // extra loads; -1 steps away from it, at most two loads. This mirrors
                            // the floor search.
                            int wallX = scanMap.surfaceX(this.anchorY >> 6);
                            int wallDrift = 0;
                            while (wallX == 0) {
                                if (invertHorizontal) {
                                    nearCellX++;
                                } else {
                                    nearCellX--;
                                }
                                TileMap.probe(nearCellX, nearCellY, this.layer, scanMap);
                                wallX = scanMap.surfaceX(this.anchorY >> 6);
                                wallDrift++;
                                if (wallDrift > 3) break;
                            }

                            int cornerDrift = 0;
                            while (wallX == -1) {
                                if (invertHorizontal) {
                                    nearCellX--;
                                } else {
                                    nearCellX++;
                                }
                                TileMap.probe(nearCellX, nearCellY, this.layer, scanMap);
                                wallX = scanMap.surfaceX(this.anchorY >> 6);
                                cornerDrift++;
                                if (cornerDrift > 1) break;
                            }

                            if (wallX != -1) {
                                // In a fully solid row of a right-facing tile, a reading of 0 is
                                // moved to column 7, the far side of the tile.
                                if (wallX == 0 && invertHorizontal && scanMap.rowSolidCount(this.anchorY >> 6) == 8) {
                                    wallX = 7;
                                }
                                this.anchorX = (wallX << 6) + tileLeft(nearCellX);
                            } else {
                                // Drifted past wall — cliff launch
                                TileMap.probe(invertHorizontal ? (nearCellX + 1) : (nearCellX - 1), nearCellY, this.layer, scanMap);

                                int moveDeltaX = this.anchorX - preStepX;
                                int moveDeltaY = this.anchorY - preStepY;

                                int currentSpeed = this.speed;

                                this.velocityX = (MathUtil.cos(this.heading) * currentSpeed) / 100;
                                this.velocityY = (currentSpeed * MathUtil.sin(this.heading)) / 100;

                                this.moveX -= moveDeltaX;
                                this.moveY -= moveDeltaY;

                                this.state = STATE_AIR;
                                continue walk;
                            }
                        }

                        // Displacement budget accounting
                        int walkDeltaX = this.anchorX - preStepX;
                        int walkDeltaY = this.anchorY - preStepY;
                        this.moveX -= walkDeltaX;
                        this.moveY -= walkDeltaY;

                        // The arithmetic shift floors to a multiple of 64: 100 becomes 64 and -100
                        // becomes -128. This stops the loop from chasing a remainder below one
                        // sub-cell.
                        this.moveX = (this.moveX >> 6) << 6;
                        this.moveY = (this.moveY >> 6) << 6;

                        // Sync tile indices for next scan
                        nearCellX = toTile(this.anchorX, 512);
                        nearCellY = toTile(this.anchorY, 512);

                        // The leftover budget is re-projected onto the new slope. If that
                        // projection points against the previous speed, its sign is flipped so the
                        // walker keeps its direction of travel over the crest.
                        this.heading = scanMap.slopeAngle(checkAngle);
                        int newSpeed = (this.moveX * MathUtil.cos(this.heading) + this.moveY * MathUtil.sin(this.heading)) / 100;
                        if (newSpeed * prevMoveSpeed < 0) {
                            newSpeed = -newSpeed;
                        }
                        this.moveX = (MathUtil.cos(this.heading) * newSpeed) / 100;
                        this.moveY = (MathUtil.sin(this.heading) * newSpeed) / 100;

                        // A blocked step ends the walk for this update: the budget is zeroed, so
                        // the continue below exits the walk loop.
                        if (blocked) {
                            this.moveX = 0;
                            this.moveY = 0;
                        }

                        if (blocked) {
                            this.heading = scanMap.slopeAngle(checkAngle);
                            continue walk;
                        }

                        // Not blocked: the next pass measures the bend against the surface just
                        // left.
                        prevMoveSpeed = newSpeed;
                        moveAngle = checkAngle;
                    }
                }

                case STATE_AIR: {
                    // Sweep the remaining displacement in tile-sized steps
                    int travelX = this.moveX;
                    int travelY = this.moveY;
                    int numTilesX = (Math.abs(travelX) + 512 - 1) / 512;
                    int numTilesY = (Math.abs(travelY) + 512 - 1) / 512;
                    // Steps follow the longer axis, one tile per step, and the other axis is
                    // interpolated. A tie goes to the vertical axis.
                    boolean stepHorizontally = numTilesX > numTilesY;
                    int startX = this.anchorX;
                    int startY = this.anchorY;
                    // A wall hit sets interrupted. The sweep then commits the position and stops,
                    // and the walk loop resumes with horizontal travel zeroed.
                    this.interrupted = false;

                    if (travelY > 0) {
                        // The steps run from 0 to n inclusive, and the last step is clamped to the
                        // exact end, so an unhindered sweep leaves a zero budget. n is at least 1
                        // on the chosen axis because the loop is entered only with a non-zero
                        // travel on it, so the divisions never see zero.
                        for (int step = 0; step <= (stepHorizontally ? numTilesX : numTilesY); step++) {
                            int sweepX;
                            int sweepY;
                            if (stepHorizontally) {
                                sweepX = startX + ((travelX >= 0 ? 1 : -1) << 9) * step;
                                // Linear interpolation on Y. For example, startY 1000, travelY
                                // 600, three tiles and step 1 give (3000 + 600) / 3 = 1200.
                                sweepY = (startY * numTilesX + travelY * step) / numTilesX;
                                if (travelX > 0) {
                                    if (sweepX > startX + travelX) {
                                        sweepX = startX + travelX;
                                        sweepY = startY + travelY;
                                    }
                                } else if (travelX < 0) {
                                    if (sweepX < startX + travelX) {
                                        sweepX = startX + travelX;
                                        sweepY = startY + travelY;
                                    }
                                } else {
                                    sweepX = startX;
                                }
                            } else {
                                sweepY = ((travelY >= 0 ? 1 : -1) << 9) * step + startY;
                                sweepX = (startX * numTilesY + travelX * step) / numTilesY;
                                if (sweepY > startY + travelY) {
                                    sweepX = startX + travelX;
                                    sweepY = startY + travelY;
                                }
                            }

                            // Wall collision is skipped while a listener is attached
                            if (this.listener == null) {
                                if (travelX > 0) {
                                    // walk right wall collision
                                    int wallX = probeRightWall(this.halfWidth + sweepX, this.rightWallReach + sweepY);
                                    if (wallX >= 0) {
                                        // The edge is moved back to the wall, and the anchor
                                        // follows by halfWidth. With travelX 0 and startX at the
                                        // wall, any later step stays at the wall and only drops.
                                        sweepX = -this.halfWidth + wallX;
                                        this.anchorX = sweepX;
                                        this.moveX = 0;
                                        this.velocityX = 0;
                                        this.interrupted = true;
                                        this.crashesLeft--;
                                        travelX = 0;
                                        stepHorizontally = false;
                                        startX = sweepX;
                                    }
                                } else if (travelX < 0) {
                                    // walk left wall collision
                                    int wallX = probeLeftWall(this.leftEdge + sweepX, this.leftWallReach + sweepY);
                                    if (wallX >= 0) {
                                        sweepX = -this.leftEdge + wallX;
                                        this.anchorX = sweepX;
                                        this.moveX = 0;
                                        this.velocityX = 0;
                                        this.interrupted = true;
                                        this.crashesLeft--;
                                        travelX = 0;
                                        stepHorizontally = false;
                                        startX = sweepX;
                                    }
                                }
                            }

                            // groundY only reports ground the swept point has reached, so a
                            // fall lands on the first tile step whose surface is at or above the
                            // body.
                            int groundY = groundY(sweepX, sweepY);
                            // A non-negative result is the surface the swept point has reached, so
                            // the walker switches to ground at that height.
                            if (groundY >= 0) {
                                this.state = STATE_GROUND;
                                this.anchorY = groundY;
                                this.anchorX = sweepX;
                                this.interrupted = false;
                                // Negative leftovers mean the sweep went past the landing point,
                                // and they are dropped rather than spent backwards.
                                int restX = startX + travelX - sweepX;
                                int restY = startY + travelY - groundY;
                                if (restX < 0) {
                                    restX = 0;
                                }
                                if (restY < 0) {
                                    restY = 0;
                                }
                                TileMap.probe(sweepX / 512, groundY / 512, this.layer, groundMap);
                                // slopeAngle(0) gives the landing tile's slope without a heading
                                // preference, and the leftover budget is projected onto it as the
                                // new walking budget.
                                this.heading = groundMap.slopeAngle(0);
                                int cosPart = MathUtil.cos(this.heading) * restX;
                                int landSpeed = (restY * MathUtil.sin(this.heading) + cosPart) / 100;
                                this.moveX = (MathUtil.cos(this.heading) * landSpeed) / 100;
                                this.moveY = (landSpeed * MathUtil.sin(this.heading)) / 100;
                                this.state = STATE_GROUND;
                                // Ground speed comes from the air velocity projected onto the
                                // landing slope. velocityY still holds the fall speed when it is
                                // passed to onChange.
                                mergeSpeed(this.heading);
                                // A landing counts as a contact like a wall hit.
                                this.crashesLeft--;
                                if (this.listener != null) {
                                    this.listener.onChange(this.velocityY);
                                }
                                break;
                            }

                            if (this.listener == null) {
                                if (travelX > 0) {
                                    // walk right wall collision
                                    int wallX = probeRightWall(this.halfWidth + sweepX, this.rightWallReach + sweepY);
                                    if (wallX >= 0) {
                                        sweepX = -this.halfWidth + wallX;
                                        this.anchorX = sweepX;
                                        this.moveX = 0;
                                        travelX = 0;
                                        this.velocityX = 0;
                                        stepHorizontally = false;
                                        this.interrupted = true;
                                        this.crashesLeft--;
                                        startX = sweepX;
                                    }
                                } else if (travelX < 0) {
                                    // walk left wall collision
                                    int wallX = probeLeftWall(this.leftEdge + sweepX, this.leftWallReach + sweepY);
                                    if (wallX >= 0) {
                                        sweepX = -this.leftEdge + wallX;
                                        this.anchorX = sweepX;
                                        this.moveX = 0;
                                        travelX = 0;
                                        this.velocityX = 0;
                                        stepHorizontally = false;
                                        this.interrupted = true;
                                        this.crashesLeft--;
                                        startX = sweepX;
                                    }
                                }
                            }

                            // Commits this step and recomputes the budget from the travel minus
                            // what was covered, so a break below leaves the walk loop the correct
                            // remainder.
                            this.anchorX = sweepX;
                            this.anchorY = sweepY;
                            this.moveX = travelX - (this.anchorX - startX);
                            this.moveY = travelY - (this.anchorY - startY);

                            // After a wall hit the sweep stops here, and the walk loop starts a
                            // new sweep with only the vertical remainder.
                            if (this.interrupted) {
                                this.interrupted = false;
                                break;
                            }
                        }
                    } else if (travelY < 0) {
                        for (int step = 0; step <= (stepHorizontally ? numTilesX : numTilesY); step++) {
                            int sweepX, sweepY;
                            if (stepHorizontally) {
                                sweepX = startX + ((travelX >= 0 ? 1 : -1) << 9) * step;
                                sweepY = (startY * numTilesX + travelY * step) / numTilesX;
                                if (travelX > 0) {
                                    if (sweepX > startX + travelX) {
                                        sweepX = startX + travelX;
                                        sweepY = startY + travelY;
                                    }
                                } else if (travelX < 0 && sweepX < startX + travelX) {
                                    sweepX = startX + travelX;
                                    sweepY = startY + travelY;
                                }
                            } else {
                                sweepY = ((travelY >= 0 ? 1 : -1) << 9) * step + startY;
                                sweepX = (startX * numTilesY + travelX * step) / numTilesY;
                                if (sweepY < startY + travelY) {
                                    sweepX = startX + travelX;
                                    sweepY = startY + travelY;
                                }
                            }

                            if (this.listener == null) {
                                if (travelX > 0) {
                                    // walk right wall collision
                                    int wallX = probeRightWall(this.halfWidth + sweepX, this.rightWallReach + sweepY);
                                    if (wallX >= 0) {
                                        sweepX = -this.halfWidth + wallX;
                                        this.anchorX = sweepX;
                                        this.moveX = 0;
                                        this.velocityX = 0;
                                        this.interrupted = true;
                                        this.crashesLeft--;
                                        travelX = 0;
                                        stepHorizontally = false;
                                        startX = sweepX;
                                    }
                                } else if (travelX < 0) {
                                    // walk left wall collision
                                    int wallX = probeLeftWall(this.leftEdge + sweepX, this.leftWallReach + sweepY);
                                    if (wallX >= 0) {
                                        sweepX = -this.leftEdge + wallX;
                                        this.anchorX = sweepX;
                                        this.moveX = 0;
                                        this.velocityX = 0;
                                        this.interrupted = true;
                                        this.crashesLeft--;
                                        travelX = 0;
                                        stepHorizontally = false;
                                        startX = sweepX;
                                    }
                                }
                            }

                            // Apex collision probe
                            int apexHeight = this.host.getBounds().getHeight();
                            // The head is the anchor minus the host's bounds height.
                            int apexProbeY = sweepY - apexHeight;
                            TileMap.probe(sweepX / 512, apexProbeY / 512, this.layer, groundMap);
                            int ceilingLocal = groundMap.surfaceY(sweepX >> 6);
                            if (ceilingLocal >= 0) {
                                // A reading of 0 is moved to 8, the bottom of the tile, so a
                                // ceiling tile that reads 0 blocks up to its lower edge.
                                if (ceilingLocal == 0) {
                                    ceilingLocal = 8;
                                }
                                // Example: apexProbeY 1300 lies in tile row 2 (top 1024), and
                                // ceilingLocal 3 gives a surface at 1024 + 192 = 1216. 1300 is
                                // below that, so there is no hit yet.
                                int surfaceY = (ceilingLocal << 6) + (apexProbeY / 512 << 9);
                                // Tiles flagged passThrough, and walkers with a listener, rise
                                // through ceilings. A hit stops vertical motion and puts the head
                                // just under the surface.
                                if (apexProbeY <= surfaceY && !groundMap.passThrough && this.listener == null) {
                                    this.velocityY = 0;
                                    this.moveY = 0;
                                    this.anchorY = surfaceY + apexHeight;
                                    this.anchorX = sweepX;
                                    this.moveX = travelX - (this.anchorX - startX);
                                    this.crashesLeft--;
                                    break;
                                }
                            }
                            sweepY = apexProbeY + apexHeight;

                            if (this.listener == null) {
                                if (travelX > 0) {
                                    // walk right wall collision
                                    int wallX = probeRightWall(this.halfWidth + sweepX, this.rightWallReach + sweepY);
                                    if (wallX >= 0) {
                                        sweepX = -this.halfWidth + wallX;
                                        this.anchorX = sweepX;
                                        this.moveX = 0;
                                        travelX = 0;
                                        this.velocityX = 0;
                                        stepHorizontally = false;
                                        this.interrupted = true;
                                        this.crashesLeft--;
                                        startX = sweepX;
                                    }
                                } else if (travelX < 0) {
                                    // walk left wall collision
                                    int wallX = probeLeftWall(this.leftEdge + sweepX, this.leftWallReach + sweepY);
                                    if (wallX >= 0) {
                                        sweepX = -this.leftEdge + wallX;
                                        this.anchorX = sweepX;
                                        this.moveX = 0;
                                        travelX = 0;
                                        this.velocityX = 0;
                                        stepHorizontally = false;
                                        this.interrupted = true;
                                        this.crashesLeft--;
                                        startX = sweepX;
                                    }
                                }
                            }

                            this.anchorX = sweepX;
                            this.anchorY = sweepY;
                            this.moveX = travelX - (this.anchorX - startX);
                            this.moveY = travelY - (this.anchorY - startY);
                            if (this.interrupted) {
                                this.interrupted = false;
                                break;
                            }
                        }
                    } else {
                        // With travelY 0 the loop only entered because travelX is non-zero, so
                        // stepCount is at least 1.
                        int stepCount = (Math.abs(travelX) + 512 - 1) / 512;
                        boolean wallHit = false;
                        if (travelX > 0) {
                            int probeStartY = this.anchorY + this.rightWallReach;
                            int probeStartX = this.anchorX + this.halfWidth;

                            for (int index = 0; index <= stepCount; index++) {
                                int probeX = probeStartX + index * 512;
                                // travelY is 0 here, so the interpolation leaves probeY at the
                                // start height; it only keeps the form of the other sweeps.
                                int probeY = (probeStartY * stepCount + travelY * index) / stepCount;
                                if (probeX > probeStartX + travelX) {
                                    probeX = probeStartX + travelX;
                                    probeY = probeStartY + travelY;
                                }

                                int wallX = probeRightWall(probeX, probeY);
                                if (wallX >= 0) {
                                    this.moveX = 0;
                                    // wallHit is set whenever a wall stops this horizontal
                                    // sweep.
                                    this.anchorX = -this.halfWidth + wallX;
                                    wallHit = true;
                                    break;
                                }
                                // The probe point sits at the body's edge and one reach above the
                                // anchor, so both offsets are taken off to get the anchor back.
                                this.anchorX = -this.halfWidth + probeX;
                                this.anchorY = -this.rightWallReach + probeY;
                                this.moveX = travelX - (probeX - probeStartX);
                                this.moveY = travelY - (probeY - probeStartY);
                            }
                        } else if (travelX < 0) {
                            int probeStartY = this.anchorY + this.leftWallReach;
                            int probeStartX = this.anchorX + this.leftEdge;

                            for (int index = 0; index <= stepCount; index++) {
                                int probeX = probeStartX - index * 512;
                                int probeY = (probeStartY * stepCount + travelY * index) / stepCount;
                                if (probeX < probeStartX + travelX) {
                                    probeX = probeStartX + travelX;
                                    probeY = probeStartY + travelY;
                                }

                                int wallX = probeLeftWall(probeX, probeY);
                                if (wallX >= 0) {
                                    this.moveX = 0;
                                    this.anchorX = -this.leftEdge + wallX;
                                    wallHit = true;
                                    break;
                                }
                                this.anchorX = -this.leftEdge + probeX;
                                this.anchorY = -this.leftWallReach + probeY;
                                this.moveX = travelX - (probeX - probeStartX);
                                this.moveY = travelY - (probeY - probeStartY);
                            }
                        }

                        // A hit leaves moveY at its last value, which is zero in this branch, so
                        // the walk loop ends.
                        if (wallHit) {
                            this.moveX = 0;
                            this.velocityX = 0;
                        }
                    }
                    // Leaves the switch, and the walk loop checks whether any budget remains.
                    break;
                }
            }
        }
    }

    // ===== RENDER / LIFECYCLE =====

    @Override
    public final void onCollision(Player player, int angle) { }

    /**
     * updateBounds, close and paint have empty bodies here, as does onCollision: the walker draws
     * nothing and holds nothing to release.
     */
    @Override
    public final void updateBounds(int ax, int ay) { }

    @Override
    public final void close() { }

    public final void attachTo(int posX, int posY, int velX, int velY, GameObject host) {
        // Example: bounds 100..300 wide with bottom 500, and posX 150, posY 400, give anchor (200,
        // 500) and offsets (50, 100).
        this.state = STATE_AIR;
        this.posX = posX;
        this.posY = posY;
        this.velocityX = velX;
        this.velocityY = velY;
        this.host = host;
        this.host.updateBounds(this.posX, this.posY);
        Rect bounds = this.host.getBounds();
        // + binds tighter than >>, so this is the midpoint (left + right) / 2.
        this.anchorX = bounds.left + bounds.right >> 1;
        this.anchorY = bounds.bottom;
        this.anchorOffsetX = this.anchorX - this.posX;
        this.anchorOffsetY = this.anchorY - this.posY;
        this.halfWidth = bounds.getWidth() >> 1;
        this.leftEdge = -this.halfWidth;
    }

    @Override
    public final void paint(Graphics g) { }

    // ===== INTERNALS =====

    private void splitSpeed(int angle) {
        // Splits the scalar speed into velocity components along angle. mergeSpeed reverses this.
        this.velocityX = (this.speed * MathUtil.cos(angle)) / 100;
        this.velocityY = (this.speed * MathUtil.sin(angle)) / 100;
    }

    private void mergeSpeed(int heading) {
        // Projects the velocity onto heading. Components across the heading are lost, which is how
        // a wall hit or a landing drops the perpendicular part.
        this.speed = (this.velocityX * MathUtil.cos(heading) + this.velocityY * MathUtil.sin(heading)) / 100;
    }

    /**
     * Returns the world X that blocks a body whose right edge is at x on row y, or -1 if nothing
     * does. sideTile holds the tile left of x, and hereTile the tile at x.
     */
    private int probeRightWall(int x, int y) {
        // Both tiles share the probe row. The wall column comes from surfaceX on the 64-unit row
        // of y.
        TileMap.probe(toTile(x, 512) - 1, toTile(y, 512), this.layer, sideTile);
        TileMap.probe(toTile(x, 512), toTile(y, 512), this.layer, hereTile);

        int leftLocalX = sideTile.surfaceX(y >> 6);
        int rightLocalX = hereTile.surfaceX(y >> 6);
        int wallX;

        // A surface in this tile with none in the row of the left neighbour means the body runs
        // into this tile's face.
        if (leftLocalX < 0 && rightLocalX >= 0) {
            // Wall in this tile, open neighbour to the left
            int slopeDiff = Math.abs(this.heading - hereTile.slopeAngle(this.heading));
            if (slopeDiff > 180) slopeDiff = 360 - slopeDiff;
            int leftHeight = sideTile.surfaceY(7);
            int junctionDrop = Math.abs(leftHeight - hereTile.surfaceY(0));
            // The face counts as a wall when its slope is 45 degrees or more off heading. On flat
            // heading it also counts when the left tile has no ground in its last column, or the
            // heights across the junction differ by four rows or more.
            if (slopeDiff >= 45 || this.heading == 0 && (leftHeight < 0 || junctionDrop >= 4)) {
                wallX = tileLeft(toTile(x, 512)) + (rightLocalX << 6) - 64;
                // The wall is reported only once the edge has reached it, one sub-cell short of
                // the surface column.
                if (x >= wallX) {
                    return wallX;
                }
            }
        }
        // A fully solid row on the left with an open row here means the body is coming out of
        // solid ground, which is not treated as a wall.
        if (sideTile.rowSolidCount(y >> 6) == 8 && hereTile.rowSolidCount(y >> 6) != 8) {
            wallX = -1;
        } else {
            // This tile reads 0 while the left tile has a surface, so the face belongs to the left
            // tile and is tested against that tile's slope.
            if (rightLocalX == 0 && leftLocalX >= 0) {
                // Wall sits in the neighbouring tile to the left
                int slopeDiff = Math.abs(this.heading - sideTile.slopeAngle(this.heading));
                if ((slopeDiff > 180 ? 360 - slopeDiff : slopeDiff) >= 45) {
                    wallX = tileLeft(toTile(x, 512) - 1) + (leftLocalX << 6) - 64;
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
     * Mirror of probeRightWall for a left edge at x. sideTile is the tile right of x, the result
     * sits 64 past the wall column, and it is reported only while x is at or left of it.
     */
    private int probeLeftWall(int x, int y) {
        // The neighbour is to the right, and the junction compares its first column with this
        // tile's last.
        TileMap.probe(toTile(x, 512) + 1, toTile(y, 512), this.layer, sideTile);
        TileMap.probe(toTile(x, 512), toTile(y, 512), this.layer, hereTile);

        int rightLocalX = sideTile.surfaceX(y >> 6);
        int leftLocalX = hereTile.surfaceX(y >> 6);
        int wallX;

        if (rightLocalX < 0 && leftLocalX >= 0) {
            // Wall in this tile, open neighbour to the right
            int slopeDiff = Math.abs(this.heading - hereTile.slopeAngle(this.heading));
            if (slopeDiff > 180) slopeDiff = 360 - slopeDiff;
            int rightHeight = sideTile.surfaceY(0);
            int junctionRise = Math.abs(rightHeight - hereTile.surfaceY(7));
            if (slopeDiff >= 45 || this.heading == 0 && (rightHeight < 0 || junctionRise >= 4)) {
                // A reading of 0 is moved to column 7, the far side, before the edge position is
                // computed.
                if (leftLocalX == 0) {
                    leftLocalX = 7;
                }
                wallX = tileLeft(toTile(x, 512)) + (leftLocalX << 6) + 64;
                if (x <= wallX) {
                    return wallX;
                }
            }
        }
        if (sideTile.rowSolidCount(y >> 6) == 8 && hereTile.rowSolidCount(y >> 6) != 8) {
            wallX = -1;
        } else {
            if (leftLocalX == 0 && rightLocalX >= 0) {
                // Wall sits in the neighbouring tile to the right
                int slopeDiff = Math.abs(this.heading - sideTile.slopeAngle(this.heading));
                if ((slopeDiff > 180 ? 360 - slopeDiff : slopeDiff) >= 45) {
                    // The same 0-to-7 substitution is applied to the right neighbour's column.
                    int localX = rightLocalX != 0 ? rightLocalX : 7;
                    wallX = tileLeft(toTile(x, 512) + 1) + (localX << 6) + 64;
                    if (x <= wallX) {
                        return wallX;
                    }
                }
            }
            wallX = -1;
        }
        return wallX;
    }

    @Override
    public final int toTile(int value, int size) {
        // The size argument is not read. Examples: 1000 gives 1, -1 gives (-512) / 512 = -1, and 0
        // gives (-511) / 512, which truncates to 0.
        return value > 0 ? value / 512 : ((value - 511)) / 512;
    }

    @Override
    public final int groundY(int x, int y) {
        // The tile is loaded at the point's own row. A result is returned only when the point is
        // at or below that tile's surface.
        TileMap.probe(toTile(x, 512), toTile(y, 512), this.layer, hereTile);
        int surfaceLocal = hereTile.surfaceY(x >> 6);
        // A downward-facing surface is a ceiling for this test and never yields ground.
        if (surfaceLocal >= 0 && !hereTile.facesDown(x >> 6, hereTile.slopeAngle(this.heading))) {
            int surfaceY = (surfaceLocal << 6) + tileTop(toTile(y, 512));
            int tileRow = toTile(y, 512);
            if (y >= surfaceY) {
                // Climb upward while the tile above still has ground in this column
                for (; surfaceLocal >= 0; surfaceLocal = hereTile.surfaceY(x >> 6)) {
                    surfaceY = (surfaceLocal << 6) + tileTop(tileRow);
                    tileRow--;
                    TileMap.probe(toTile(x, 512), tileRow, this.layer, hereTile);
                }
                // Reloads the tile that holds the returned surface, so hereTile matches the result
                // for later reads.
                TileMap.probe(toTile(x, 512), toTile(surfaceY, 512), this.layer, hereTile);
                return surfaceY;
            }
        }
        return -1;
    }
}
