public final class Unit {

    /** The shadow image drawn under every unit that casts one. */
    public static GameEngine shadow;
    /**
     * Shared by every unit: a clock that counts up from 0; advanceAlongPath measures progress
     * against it.
     */
    public static int clock;

    public SequencePlayer sprite;

    // Current pixel-space position (updated each frame during movement)
    int posX, posY;
    // Logical target coordinates for current move
    private int targetX, targetY;

    // Movement state
    int transform;
    int depth;
    int id;          // matched against the level's per-layer unit lists
    int state;       // current behaviour, one of the STATE_ constants
    private static final int STATE_MOVE_TO_TARGET = 1;
    private static final int STATE_FOLLOW_PATH = 2;
    private static final int STATE_GUARD = 0;
    public int[] directionSequences;
    public int[] directionRotations;

    // Pathfinding data (Bresenham path)
    private int[] pathTileX, pathTileY;     // waypoints in tile coords
    private int[] pathPixelX, pathPixelY;   // waypoints in pixel coords
    int pathLength;

    // Row and column of the active entry in the level's per-layer unit tables
    int targetRow, targetColumn;
    private static final boolean ANIM_LOOP = true;

    int stepCounter;
    int moveDuration;

    public boolean enabled;
    public int overrideFrame;
    public boolean castsShadow;
    public boolean guarding;
    public boolean finished;

    // --- Velocity-based path traversal ---

    /**
     * Advance this unit's position along the precomputed pixel-interpolated path.
     *
     * <p>Given {@code startTime} and {@code duration}, compute a linearly
     * interpolated position between the discrete path points. This function
     * returns {@code true} when this movement finishes.</p>
     */
    final boolean advanceAlongPath(int startTime, int duration) {
        // Single-segment path (no movement needed)
        if (this.pathLength == 1) {
            this.posX = this.pathPixelX[0];
            this.posY = this.pathPixelY[0];
            return true;
        }

        // A move that has not begun yet leaves the position unchanged
        int elapsed = clock - startTime;
        if (elapsed < 0) return false;

        int segmentTime = duration / (this.pathLength - 1);
        int segIdx = elapsed / segmentTime;

        // Past last waypoint → snap to end position
        if (segIdx >= this.pathLength - 1) {
            this.posX = this.pathPixelX[this.pathLength - 1];
            this.posY = this.pathPixelY[this.pathLength - 1];
            return true;
        } else {
            int startX = this.pathPixelX[segIdx];
            int startY = this.pathPixelY[segIdx];
            int endX = this.pathPixelX[segIdx + 1];
            int endY = this.pathPixelY[segIdx + 1];

            // Linear interpolation between segment endpoints
            this.posX = startX + (endX - startX) * (elapsed - segIdx * segmentTime) / segmentTime;
            this.posY = startY + (endY - startY) * (elapsed - segIdx * segmentTime) / segmentTime;
            return false;
        }
    }

    // --- Pathfinding ---

    /**
     * Compute a Bresenham line-of-sight path from the unit's current position to
     * the logical target coordinates (targetX, targetY).
     *
     * @return true if the unit already stands on the target
     */
    public final boolean computePath(int targetX, int targetY) {
        this.targetX = targetX;
        this.targetY = targetY;

        int startX = this.posX, startY = this.posY;
        int endX = this.targetX, endY = this.targetY;

        // convert to tile indices
        int TILE = LevelMap.tileSize;
        int startIdx = startX / TILE;
        int startIdy = startY / TILE;
        int endIdx   = endX / TILE;
        int endIdy   = endY / TILE;
        this.pathLength = 0;

        int absDx = Math.abs(startIdx - endIdx);
        int absDy = Math.abs(startIdy - endIdy);
        // These are twice the tile deltas, the Bresenham error increments. From tile (0,0) to
        // (4,2) the path is (0,0),(1,0),(2,1),(3,1),(4,2).
        int twiceDx = absDx << 1;
        int twiceDy = absDy << 1;
        int stepX = endIdx > startIdx ? 1 : (endIdx == startIdx ? 0 : -1);
        int stepY = endIdy > startIdy ? 1 : (endIdy == startIdy ? 0 : -1);
        int bias;

        // Bresenham line-of-sight algorithm
        addPathPoint(startIdx, startIdy);
        if (absDx >= absDy) {
            // absDy is reused as the step counter here, and absDx is reused the same way in the
            // other branch and in the conversion loop below.
            for (bias = twiceDy - absDx, absDy = absDx; absDy-- != 0; ) {
                if (bias <= 0) {
                    bias = bias + twiceDy;
                } else {
                    bias = bias + (twiceDy - twiceDx);
                    startIdy = startIdy + stepY;
                }
                startIdx = startIdx + stepX;
                addPathPoint(startIdx, startIdy);
            }
        } else {
            for (bias = twiceDx - absDy, absDx = absDy; absDx-- != 0;) {
                if (bias <= 0) {
                    bias = bias + twiceDx;
                } else {
                    bias = bias + (twiceDx - twiceDy);
                    startIdx = startIdx + stepX;
                }
                startIdy = startIdy + stepY;
                addPathPoint(startIdx, startIdy);
            }
        }

        // Convert tile waypoints to pixel coords and patch endpoints
        for (absDx = 0; absDx < this.pathLength; absDx++) {
            this.pathPixelX[absDx] = this.pathTileX[absDx] * TILE;
            this.pathPixelY[absDx] = this.pathTileY[absDx] * TILE;
        }
        // The ends are replaced by exact pixel positions, so a move starts and stops off the tile
        // grid.
        this.pathPixelX[0] = startX;
        this.pathPixelY[0] = startY;
        this.pathPixelX[this.pathLength - 1] = endX;
        this.pathPixelY[this.pathLength - 1] = endY;

        // Compares pixel positions, not tiles.
        return this.posX == targetX && this.posY == targetY;
    }

    /**
     * The animation group is loaded before the player that uses it is created.
     */
    public Unit(int id, int animation, int depth) {
        this.id = id;
        this.depth = depth;

        // Load the animation resources for this unit type
        GameEngine.loadGroup(animation, 0);
        this.sprite = new SequencePlayer();
        this.sprite.setLooping(true);
        this.sprite.setAnimation(animation);
        this.enabled = true;
        this.overrideFrame = -1;

        // Preallocate path buffers
        this.pathTileX = new int[25];
        this.pathTileY = new int[25];
        this.pathPixelX = new int[25];
        this.pathPixelY = new int[25];
    }

    /**
     * Only consecutive repeats are dropped. A start and end on the same tile give a one-point
     * path, which advanceAlongPath snaps to.
     */
    private void addPathPoint(int tileX, int tileY) {
        // Avoid duplicate points
        if (this.pathLength == 0 ||
            (this.pathTileX[this.pathLength - 1] != tileX ||
             this.pathTileY[this.pathLength - 1] != tileY)) {
            this.pathTileX[this.pathLength] = tileX;
            this.pathTileY[this.pathLength] = tileY;
            this.pathLength++;
        }
    }

    /**
     * Start a behavior for this unit.
     *
     * @param newState         one of {@link #STATE_MOVE_TO_TARGET} / {@link #STATE_FOLLOW_PATH} / {@link #STATE_GUARD}
     * @param xOrLayer         target x for a move, layer row for follow-path,
     *                         non-zero to snap to the layer start position for guard
     * @param y                target y for a move
     */
    public final void changeState(int newState, int xOrLayer, int y) {
        switch (newState) {
            case STATE_MOVE_TO_TARGET:
                // If the unit already stands on the target, state and animation are left
                // unchanged.
                if (!computePath(xOrLayer, y)) {
                    this.moveDuration = 1000;
                    this.state = STATE_MOVE_TO_TARGET;

                    // Determine dominant movement axis (X vs Y)
                    int direction = this.directionSequences == null ? -1 : (Math.abs(this.posX - xOrLayer) > Math.abs(this.posY - y) ? (
                    this.posX < xOrLayer ? 3 : 2 ) : (this.posY < y ? 1 : 0 ));
                    if (direction != -1 && this.directionSequences[direction] != -1) {
                        this.sprite.playLooped(this.directionSequences[direction]);
                        this.sprite.setFlags(LevelMap.rotationOrder[this.directionRotations[direction]]);
                        this.sprite.setLooping(ANIM_LOOP);
                    }
                }
                break;

            case STATE_FOLLOW_PATH:
                int idx = 0;
                // The unit is looked up by id in the given layer row. If it is not found,
                // nothing changes, including state.
                while (idx < GameState.world.layerUnitIds[xOrLayer].length
                        && GameState.world.layerUnitIds[xOrLayer][idx] != this.id) {
                    idx++;
                }
                if (idx != GameState.world.layerUnitIds[xOrLayer].length) {
                    targetRow = xOrLayer;
                    targetColumn = idx;

                    // enabled at once when the entry starts at time zero
                    if (GameState.world.frameStarts[targetRow][targetColumn][0] == 0) {
                        this.enabled = true;
                    }

                    this.sprite.setSequence(GameState.world.frameSequences[targetRow][targetColumn][0]);
                    if (GameState.world.frameSequences[targetRow][targetColumn][0] == 38) {
                        SoundBase.playSound(184549738);
                    }

                    this.transform = LevelMap.rotationOrder[GameState.world.frameDirections[targetRow][targetColumn][0]];
                    this.sprite.setFlags(this.transform);
                    this.stepCounter = 0;
                    this.state = newState;
                    this.sprite.setLooping(GameState.world.frameLooping[targetRow][targetColumn][0]);
                    // The unit is placed on the entry's first waypoint and heads for its first
                    // stop.
                    this.posX = GameState.world.waypointX[targetRow][targetColumn][this.stepCounter];
                    this.posY = GameState.world.waypointY[targetRow][targetColumn][this.stepCounter];
                    computePath(GameState.world.stopX[targetRow][targetColumn][this.stepCounter], GameState.world.stopY[targetRow][targetColumn][this.stepCounter]);
                    this.guarding = GameState.world.frameHalted[targetRow][targetColumn][0];
                }
                break;

            case STATE_GUARD:
                // Guarding and the new state are set even when the unit has no entry in layer 0.
                this.guarding = true;
                idx = GameState.world.findLayerIndex(this.id);
                if (idx != -1) {
                    // A set overrideFrame takes priority over the layer's frame data.
                    if (this.overrideFrame != -1) {
                        this.sprite.setSequence(this.overrideFrame);
                        this.sprite.setLooping(this.finished);
                        this.stepCounter = 0;
                    } else if (GameState.world.layerFrameCounts[0][idx] == 0) {
                        if (this.overrideFrame != -1) {
                            this.sprite.setSequence(this.overrideFrame);
                            this.sprite.setLooping(this.finished);
                            this.stepCounter = 0;
                        } else {
                            this.enabled = false;
                        }
                    } else {
                        this.sprite.setSequence(GameState.world.frameSequences[0][idx][0]);
                        this.sprite.setLooping(GameState.world.frameLooping[0][idx][0]);
                        this.stepCounter = 0;
                        this.transform = LevelMap.rotationOrder[GameState.world.frameDirections[0][idx][0]];
                        this.sprite.setFlags(this.transform);
                        // A non-zero xOrLayer puts the unit on the entry's first waypoint.
                        if (xOrLayer != 0) {
                            computePath(GameState.world.waypointX[0][idx][0], GameState.world.waypointY[0][idx][0]);
                            this.posX = GameState.world.waypointX[0][idx][0];
                            this.posY = GameState.world.waypointY[0][idx][0];
                        }
                    }
                }
                this.state = newState;
                break;
        }
    }
}
