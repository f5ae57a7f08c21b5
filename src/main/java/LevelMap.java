/*
 * Loads a tile map and a set of scripted units from a binary level resource, plus a separate node
 * graph resource, then scrolls a clamped camera over the map and draws the visible tiles and
 * units. Loading runs in order: loadSelectedLevel parses both resources through a static read
 * cursor, loadUnitBatch is then called repeatedly to build Unit objects over five steps, and
 * initLevel places the units and the camera. During play, switchLayer sends the units of one layer
 * to their first waypoint and updateUnits moves them. Once every unit is idle, updateUnits
 * switches them to that layer's timed script, while updateCameraTarget pans toward a unit or a
 * fixed point chosen by applyTrigger. Map size and tile size are static, so every instance shares
 * them.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.game.Sprite;

public final class LevelMap {

	/**
	 * Maps the 0..3 rotation codes stored in the level file, for tiles and for script frames, to
	 * Sprite transforms. A code outside 0..3 throws ArrayIndexOutOfBoundsException when it is
	 * looked up.
	 */
	public static final int[] rotationOrder = { Sprite.TRANS_NONE, Sprite.TRANS_MIRROR, Sprite.TRANS_MIRROR_ROT180,
			Sprite.TRANS_ROT180 };

	/**
	 * Number of tiles across one row of the tile sheet, which is the sheet width divided by
	 * tileSize. paint uses it to split a tile index into a sheet column and row. Example: a 128 px
	 * sheet with 16 px tiles gives 8, so tile 19 comes from column 3, row 2.
	 */
	private int tilesPerRow;
	private GameEngine tileSheet;
	/**
	 * Tile index per map cell, indexed [row][col]. tileRotations uses the same indexing and holds
	 * rotationOrder codes.
	 */
	private short[][] tileIds;
	private byte[][] tileRotations;
	private int cameraX;
	public int cameraY;
	/**
	 * Read from the file as a signed byte, so there are at most 127 units. Zero makes
	 * loadUnitBatch do nothing.
	 */
	private int unitCount;
	/**
	 * unitGroups through unitRotations, plus unitShadows, are parallel arrays indexed by a unit's
	 * position in the file. loadUnitBatch copies them into Unit objects; updateUnits later
	 * reorders units but not these arrays.
	 */
	private short[] unitGroups;
	private int[] unitIds;
	private int layerCount;
	private int[] unitDepths;
	private boolean[] unitShadows;
	private int[][] unitSequences;
	private byte[][] unitRotations;
	/**
	 * Unit id the camera centres on at level start. centerCamera and scrollToFocus need a unit
	 * with this id to exist.
	 */
	private int focusUnitId;
	private byte[] layerSizes;
	/**
	 * layerUnitIds[layer][slot] names the unit that a slot drives. Every frame array below is
	 * indexed [layer][slot][frame], with layerFrameCounts[layer][slot] frames per slot.
	 */
	public int[][] layerUnitIds;
	public byte[][] layerFrameCounts;
	public short[][][] frameStarts;
	private short[][][] frameDurations;
	public short[][][] frameSequences;
	public short[][][] waypointX;
	public short[][][] waypointY;
	public short[][][] stopX;
	public short[][][] stopY;
	public byte[][][] frameDirections;
	private int[][][] frameTargets;
	private byte[][][] frameFlags;
	public boolean[][][] frameLooping;
	public boolean[][][] frameHalted;
	/**
	 * Per-layer trigger data for applyTrigger: bit 0 of triggerFlags turns the trigger on and bit
	 * 1 picks the fixed-point focus. Otherwise triggerFocus is the unit id to follow. triggerSpeed
	 * is the pan step in pixels.
	 */
	private byte[] triggerFlags;
	private int[] triggerFocus;
	private byte[] triggerSpeed;
	private Unit[] units;
	/**
	 * Layer whose units are walking to their first waypoint, or -1 when there is none. updateUnits
	 * resets it to -1 once all units are idle.
	 */
	public int activeLayer;
	public int nodeCount;
	/**
	 * Graph data from loadGraph: one name and one weight per node, and a nodeCount by nodeCount
	 * matrix of link bytes with one row per node.
	 */
	public String[] nodeNames;
	private short[] nodeWeights;
	public byte[][] nodeLinks;
	/**
	 * -1 leaves the camera alone, 0 follows the unit in focusTarget, and 1 pans to the centre of
	 * tile (0, 0).
	 */
	private int focusMode;
	private int focusTarget;
	private int scrollSpeed;
	/**
	 * Set once an axis reaches its target during a pan. From then on, updateCameraTarget snaps
	 * that axis to the target on each call, so a moving focus unit is tracked exactly.
	 */
	private boolean reachedX;
	private boolean reachedY;
	/**
	 * Static, so the last level loaded sets the map size and tile size for all instances. release
	 * does not clear them.
	 */
	private static int mapRows;
	private static int mapCols;
	public static int tileSize;
	/**
	 * Bookkeeping for loadUnitBatch: the units built in each of steps 1..3, the units left for
	 * step 4, and the next step to run.
	 */
	private int unitsPerStep;
	private int remainderUnits;
	private int stepIndex;
	/**
	 * Shared cursor into whichever byte array is being parsed. Every read helper advances it, so
	 * two parses must not interleave. Parsing starts at offset 2, which skips the first two bytes.
	 */
	private static int readPos;

	/**
	 * Each unit's sprite group is unloaded before the references are dropped. unitShadows,
	 * mapRows, mapCols and tileSize are not cleared here.
	 */
	public final void release() {
		// Every entry of units must be non-null here, so this runs only after loadUnitBatch has
		// built all units.
		if (units != null) {
			int i = 0;
			while (i < units.length) {
				GameEngine.unloadGroup(units[i].sprite.animation, 0);
				i++;
			}
		}

		tileSheet = null;
		tileIds = null;
		tileRotations = null;
		unitGroups = null;
		unitIds = null;
		unitDepths = null;
		unitSequences = null;
		unitRotations = null;
		layerSizes = null;
		layerUnitIds = null;
		layerFrameCounts = null;
		frameStarts = null;
		frameDurations = null;
		frameSequences = null;
		waypointX = null;
		waypointY = null;
		stopX = null;
		stopY = null;
		frameDirections = null;
		frameTargets = null;
		frameFlags = null;
		frameLooping = null;
		frameHalted = null;
		triggerFlags = null;
		triggerFocus = null;
		triggerSpeed = null;
		units = null;
		nodeNames = null;
		nodeWeights = null;
		nodeLinks = null;
	}

	/**
	 * Loads the level and graph resources for menu selection 0..5 into GameState.world; index 0
	 * also marks training and resets the stage first. Any other index loads nothing but still
	 * rewinds stepIndex, so the next loadUnitBatch calls work from the unitCount left by the
	 * previous load.
	 */
	public final void loadSelectedLevel() {
		GameState.inTraining = false;
		switch (GameState.scene.selectedIndex) {
			case 0:
				GameState.inTraining = true;
				GameState.resetStage();
				GameState.world.loadLevel(50332040);
				GameState.world.loadGraph(50332017);
				break;
			case 1:
				GameState.world.loadLevel(50331953);
				GameState.world.loadGraph(50332083);
				break;
			case 2:
				GameState.world.loadLevel(50331961);
				GameState.world.loadGraph(50332110);
				break;
			case 3:
				GameState.world.loadLevel(50332003);
				GameState.world.loadGraph(50331919);
				break;
			case 4:
				GameState.world.loadLevel(50331993);
				GameState.world.loadGraph(50331966);
				break;
			case 5:
				GameState.world.loadLevel(50332069);
				GameState.world.loadGraph(50331951);
				break;
		}

		stepIndex = 0;
	}

	public final void loadUnitBatch() {
		// Load steps:
		// 0 = allocate the units array
		// 1..3 = build one third of the units each
		// 4 = build the remaining units and signal that loading is done
		if (unitCount == 0) {
			// With no units, the step counter never advances and this method never sets loadState.
			return;
		}

		if (stepIndex == 0) {
			// Unit.clock is static and shared by all units.
			Unit.clock = 0;
			units = new Unit[unitCount];
			unitsPerStep = unitCount / 3;
			remainderUnits = unitCount % 3;
		} else {
			// Example: unitCount 7 gives unitsPerStep 2 and remainderUnits 1. Steps 1, 2 and 3
			// build indexes 0-1, 2-3 and 4-5, and step 4 starts at 3 * 2 and builds index 6. With
			// unitCount 2, unitsPerStep is 0 and step 4 builds both units.
			int from = (stepIndex - 1) * unitsPerStep;
			int to = from + ((stepIndex == 4) ? remainderUnits : unitsPerStep);
			int i = from;
			while (i < to) {
				// Each unit takes its id, sprite group and depth from the parallel load arrays at
				// the same index. changeState gets the same arguments that initLevel uses.
				units[i] = new Unit(unitIds[i], unitGroups[i], unitDepths[i]);
				units[i].changeState(0, 1, 0);
				// These are new arrays, so later changes to a unit's direction data leave the load
				// arrays untouched.
				units[i].directionSequences = new int[] { unitSequences[i][0], unitSequences[i][1], unitSequences[i][2], unitSequences[i][3] };
				units[i].directionRotations = new int[] { unitRotations[i][0], unitRotations[i][1], unitRotations[i][2],
						unitRotations[i][3] };
				units[i].castsShadow = unitShadows[i];
				i++;
			}
		}

		if (stepIndex == 4) {
			GameController.loadState = 60;
		}

		stepIndex++;
	}

	/**
	 * Call this only after loadUnitBatch has built all units. The camera is first set to the
	 * screen centre and clamped, then centerCamera moves it onto the focus unit. That unit must
	 * exist, because findUnit returns null otherwise and the call throws.
	 */
	public final void initLevel() {
		cameraX = GameEngine.screenWidth / 2;
		cameraY = GameEngine.screenHeight / 2;
		activeLayer = -1;
		clampCamera(0);
		clampCamera(1);
		clampCamera(2);
		clampCamera(3);

		int i = 0;
		while (i < units.length) {
			// Index 3 gives every unit the TRANS_ROT180 transform until a script frame sets its
			// own.
			units[i].transform = rotationOrder[3];
			units[i].pathLength = 0;
			Unit.clock = 0;
			units[i].enabled = true;
			units[i].overrideFrame = -1;
			units[i].changeState(0, 1, 0);
			i++;
		}

		Unit.clock = 0;
		centerCamera();
		// No pan happens until applyTrigger picks a focus. focusTarget defaults to the start unit
		// and the speed defaults to 5 px per update.
		focusMode = -1;
		focusTarget = focusUnitId;
		scrollSpeed = 5;
		reachedX = false;
		reachedY = false;
	}

	/**
	 * Linear search by unit id. It returns null when no unit has the id, and only
	 * updateCameraTarget checks for that.
	 */
	private Unit findUnit(int id) {
		int i = 0;
		while (i < units.length) {
			if (units[i].id == id) {
				return units[i];
			}

			i++;
		}

		return null;
	}

	/**
	 * Searches layer 0 only and returns the slot position within that layer, not an index into
	 * units.
	 */
	public final int findLayerIndex(int id) {
		int i = 0;
		while (i < layerSizes[0]) {
			if (layerUnitIds[0][i] == id) {
				return i;
			}

			i++;
		}

		return -1;
	}

	/**
	 * True when every unit is in state 0, the state that updateUnits leaves untouched. An empty
	 * units array gives true.
	 */
	public final boolean allUnitsDone() {
		int i = 0;
		while (i < units.length) {
			if (units[i].state != 0) {
				return false;
			}

			i++;
		}

		return true;
	}

	/**
	 * Starts a layer: each unit listed in it gets changeState 1 with the first waypoint of its own
	 * slot, and updateUnits then walks it there.
	 */
	public final void switchLayer(int layerIndex) {
		activeLayer = layerIndex;
		Unit.clock = 0;
		int i = 0;
		while (i < layerSizes[layerIndex]) {
			int targetUnitId = layerUnitIds[layerIndex][i];
			Unit target = findUnit(targetUnitId);
			// Every unit id listed in the layer must exist in units. findUnit returns null for an
			// unknown id, and changeState would then throw.
			target.changeState(1, waypointX[layerIndex][i][0], waypointY[layerIndex][i][0]);
			i++;
		}
	}

	/**
	 * Advances the shared clock by dt, reorders and steps every unit, then updates the camera.
	 * When a layer is active and all units are back in state 0, every unit is switched to state 2
	 * for that layer and the clock restarts at zero, so script start times count from that moment.
	 */
	public final void updateUnits(int dt) {
		Unit.clock += dt;
		if (units != null) {
			// Sort units by depth, then by y, so they are drawn back to front
			int a = 0;
			// Exchange sort that compares every pair on each update, n(n-1)/2 comparisons. It
			// changes unit indexes, so code must look units up by id, as findUnit does, never by
			// file position.
			while (a < units.length - 1) {
				int b = a + 1;
				while (b < units.length) {
					if (units[a].depth > units[b].depth) {
						Unit tmp = units[a];
						units[a] = units[b];
						units[b] = tmp;
					} else if (units[a].depth == units[b].depth && units[a].posY > units[b].posY) {
						Unit tmp = units[a];
						units[a] = units[b];
						units[b] = tmp;
					}

					b++;
				}

				a++;
			}

			int unitIndex = 0;
			while (unitIndex < units.length) {
				Unit unit = units[unitIndex];
				switch (unit.state) {
					case 0:
					default:
						break;
					case 1: {
						// State 1 walks toward the destination given to changeState. Once
						// advanceAlongPath reports the end, the unit returns to state 0, which
						// allUnitsDone waits for.
						if (unit.advanceAlongPath(0, unit.moveDuration)) {
							unit.changeState(0, 0, -1);
						}

						break;
					}
					case 2: {
						// Scripted movement, read from the active level map
						// frameStarts and frameDurations are in clock units (file value times
						// 100). Nothing runs until the clock reaches the first frame's start time.
						if (Unit.clock >= GameState.world.frameStarts[unit.targetRow][unit.targetColumn][0]) {
							// Finds the first frame whose window [start, start + duration)
							// contains the clock. Example: starts 0 and 500 with durations 300 and
							// 400 give windows 0-299 and 500-899. Clock 650 picks frame 1, while
							// clock 350 or 950 matches no frame.
							int segment = 0;
							while (segment < GameState.world.frameStarts[unit.targetRow][unit.targetColumn].length
									&& (Unit.clock < GameState.world.frameStarts[unit.targetRow][unit.targetColumn][segment]
											|| Unit.clock >= GameState.world.frameStarts[unit.targetRow][unit.targetColumn][segment]
													+ GameState.world.frameDurations[unit.targetRow][unit.targetColumn][segment])) {
								segment++;
							}

							// No window matched, so the unit takes the last frame's target as its
							// fixed frame, is enabled only if that frame's flag byte is 0, and is
							// placed at the last stop point. A clock that falls in a gap between
							// windows also lands here.
							if (segment == GameState.world.frameStarts[unit.targetRow][unit.targetColumn].length) {
								int last = GameState.world.frameTargets[unit.targetRow][unit.targetColumn].length - 1;
								unit.overrideFrame = GameState.world.frameTargets[unit.targetRow][unit.targetColumn][last];
								unit.finished = true;
								unit.enabled = 0 == GameState.world.frameFlags[unit.targetRow][unit.targetColumn][last];
								unit.changeState(0, 0, unit.overrideFrame);
								unit.posX = GameState.world.stopX[unit.targetRow][unit.targetColumn][last];
								unit.posY = GameState.world.stopY[unit.targetRow][unit.targetColumn][last];
							} else {
								if (!unit.enabled && Unit.clock >= GameState.world.frameStarts[unit.targetRow][unit.targetColumn][0]) {
									unit.enabled = true;
								}

								// stepCounter moves forward one frame per update until it equals
								// the matched segment, so each frame is set up for at least one
								// update even if the clock has already skipped past its window.
								// Each setup loads the sequence, transform, looping flag, start
								// position, path to the stop point, and the halted flag that paint
								// uses for shadows.
								if (segment != unit.stepCounter) {
									unit.stepCounter = unit.stepCounter + 1;
									unit.sprite.setSequence(GameState.world.frameSequences[unit.targetRow][unit.targetColumn][unit.stepCounter]);
									unit.transform = rotationOrder[GameState.world.frameDirections[unit.targetRow][unit.targetColumn][unit.stepCounter]];
									unit.sprite.setFlags(unit.transform);
									unit.sprite.setLooping(GameState.world.frameLooping[unit.targetRow][unit.targetColumn][unit.stepCounter]);
									unit.posX = GameState.world.waypointX[unit.targetRow][unit.targetColumn][unit.stepCounter];
									unit.posY = GameState.world.waypointY[unit.targetRow][unit.targetColumn][unit.stepCounter];
									unit.computePath(GameState.world.stopX[unit.targetRow][unit.targetColumn][unit.stepCounter],
											GameState.world.stopY[unit.targetRow][unit.targetColumn][unit.stepCounter]);
									unit.guarding = GameState.world.frameHalted[unit.targetRow][unit.targetColumn][unit.stepCounter];
								}

								// Progress along the current path is timed by this frame's start
								// and duration, both in clock units.
								unit.advanceAlongPath(GameState.world.frameStarts[unit.targetRow][unit.targetColumn][unit.stepCounter],
										GameState.world.frameDurations[unit.targetRow][unit.targetColumn][unit.stepCounter]);
							}
						}

						break;
					}
				}

				// A disabled unit keeps its sprite animation paused.
				if (unit.enabled) {
					unit.sprite.advance(dt);
				}

				unitIndex++;
			}
		}

		updateCameraTarget();
		// unitCount equals units.length once loading has finished.
		if (activeLayer != -1 && allUnitsDone()) {
			Unit.clock = 0;
			int i = 0;
			while (i < unitCount) {
				units[i].changeState(2, activeLayer, 0);
				i++;
			}

			activeLayer = -1;
		}
	}

	/**
	 * Clamps the left edge, then the right, so on a map narrower than the screen the right clamp
	 * wins. Example: a map 10 tiles of 16 px wide is 160 px; with halfScreenWidth 88 the left
	 * clamp gives 88, then the right clamp gives 160 - 88 = 72.
	 */
	private void setCameraX(int x) {
		cameraX = x;
		clampCamera(0);
		clampCamera(2);
	}

	private void setCameraY(int y) {
		cameraY = y;
		clampCamera(1);
		clampCamera(3);
	}

	/**
	 * The camera position maps to the screen centre. Example: halfScreenWidth 88, cameraX 200 and
	 * worldX 250 give screen x 138.
	 */
	private int toScreenX(int worldX) {
		return worldX - cameraX + GameEngine.halfScreenWidth;
	}

	private int toScreenY(int worldY) {
		return worldY - cameraY + GameEngine.halfScreenHeight;
	}

	/**
	 * Draws only the tiles that overlap the view, then the units in array order, each with its
	 * optional shadow, so every unit appears above all tiles.
	 */
	public final void paint(Graphics g) {
		int viewLeft = cameraX - GameEngine.halfScreenWidth;
		int viewTop = cameraY - GameEngine.halfScreenHeight;
		// Example: tileSize 16, halfScreenWidth 88, screenWidth 176 and cameraX 100 give viewLeft
		// 12, startCol 0, endCol 188 / 16 = 11 and originX -12. Column 0 is drawn 12 px left of
		// the screen edge, and column 11 covers the right edge.
		int startCol = viewLeft / tileSize;
		if (startCol < 0) {
			startCol = 0;
		}

		// endCol and endRow are clamped to the last column and row, so a view past the map edge
		// never indexes beyond tileIds.
		int endCol = (viewLeft + GameEngine.screenWidth) / tileSize;
		if (endCol >= mapCols) {
			endCol = mapCols - 1;
		}

		int startRow = viewTop / tileSize;
		if (startRow < 0) {
			startRow = 0;
		}

		int endRow = (viewTop + GameEngine.screenHeight) / tileSize;
		if (endRow >= mapRows) {
			endRow = mapRows - 1;
		}

		int originX = startCol * tileSize - viewLeft;
		int originY = startRow * tileSize - viewTop;

		int row = startRow;
		while (row <= endRow) {
			int col = startCol;
			while (col <= endCol) {
				// Tile indexes count across the sheet row by row, and the cell's rotation code
				// picks the Sprite transform.
				int tileIndex = tileIds[row][col];
				int srcCol = tileIndex % tilesPerRow;
				int srcRow = tileIndex / tilesPerRow;
				tileSheet.drawRegion(g, srcCol * tileSize, srcRow * tileSize, tileSize, tileSize,
						rotationOrder[tileRotations[row][col]], originX + (col - startCol) * tileSize,
						originY + (row - startRow) * tileSize);
				col++;
			}

			row++;
		}

		if (units != null) {
			int i = 0;
			while (i < unitCount) {
				// A shadow is drawn under a unit only if it casts one and is halted and enabled. The
				// shadow is drawn before the sprite, so it sits beneath it.
				if (units[i].castsShadow && units[i].guarding && units[i].enabled) {
					int screenX = toScreenX(units[i].posX);
					int screenY = toScreenY(units[i].posY);
					if (Unit.shadow != null) {
						Unit.shadow.drawAt(g, screenX - 22, screenY - 10);
					}
				}

				Unit u = units[i];
				if (u.enabled) {
					u.sprite.setOffset(GameState.world.toScreenX(u.posX), GameState.world.toScreenY(u.posY));
					u.sprite.paint(g);
				}

				i++;
			}
		}
	}

	/**
	 * Steps the camera 5 px in one direction (0 up, 1 down, 2 left, 3 right) and clamps only the
	 * edge it moves toward. Other values do nothing.
	 */
	public final void moveCamera(int direction) {
		switch (direction) {
			case 0:
				cameraY -= 5;
				clampCamera(1);
				break;
			case 1:
				cameraY += 5;
				clampCamera(3);
				break;
			case 2:
				cameraX -= 5;
				clampCamera(0);
				break;
			case 3:
				cameraX += 5;
				clampCamera(2);
				break;
		}
	}

	/**
	 * Left wins over right and up over down when both are held. One horizontal and one vertical
	 * key together move the camera diagonally, 5 px per axis per call.
	 */
	public final void handleInput() {
		if (GameEngine.isKeyDown(GameEngine.KEY_LEFT)) {
			moveCamera(2);
		} else if (GameEngine.isKeyDown(GameEngine.KEY_RIGHT)) {
			moveCamera(3);
		}

		if (GameEngine.isKeyDown(GameEngine.KEY_UP)) {
			moveCamera(0);
		} else if (GameEngine.isKeyDown(GameEngine.KEY_DOWN)) {
			moveCamera(1);
		}
	}

	/**
	 * Snaps the camera onto the focus unit, clamped to the map. The unit with focusUnitId must
	 * exist.
	 */
	public final void centerCamera() {
		Unit focus = findUnit(focusUnitId);
		setCameraX(focus.posX);
		setCameraY(focus.posY);
	}

	/**
	 * Moves the camera up to 10 px per axis per call toward the focus unit and snaps once a step
	 * reaches or passes it. Example: cameraX 95 with target 100 steps to 105, then snaps to 100.
	 * The Y axis returns early while still short of the target; otherwise it falls through to the
	 * final snap, which also covers the equal case.
	 */
	public final void scrollToFocus() {
		Unit focus = findUnit(focusUnitId);
		int toX = focus.posX;
		int toY = focus.posY;
		if (cameraX < toX) {
			setCameraX(cameraX + 10);
			if (cameraX >= toX) {
				setCameraX(toX);
			}
		} else if (cameraX > toX) {
			setCameraX(cameraX - 10);
			if (cameraX <= toX) {
				setCameraX(toX);
			}
		} else {
			setCameraX(toX);
		}

		if (cameraY < toY) {
			setCameraY(cameraY + 10);
			if (cameraY < toY) {
				return;
			}
		} else if (cameraY > toY) {
			setCameraY(cameraY - 10);
			if (cameraY > toY) {
				return;
			}
		}

		setCameraY(toY);
	}

	/**
	 * Reads one layer's trigger. Bit 0 must be set for anything to happen; bit 1 then chooses the
	 * fixed point, and otherwise the unit in triggerFocus is followed. Example: flags 1 follow
	 * triggerFocus, flags 3 pan to tile (0, 0), and flags 2 or 0 leave the camera as it is. Both
	 * reached flags are cleared so the new pan starts stepped, not snapped.
	 */
	public final void applyTrigger(int layerIndex) {
		if ((triggerFlags[layerIndex] & 1) == 1) {
			if ((triggerFlags[layerIndex] & 2) == 2) {
				focusMode = 1;
			} else {
				focusMode = 0;
				focusTarget = triggerFocus[layerIndex];
			}

			scrollSpeed = triggerSpeed[layerIndex];
			reachedX = false;
			reachedY = false;
		}
	}

	/**
	 * Runs only in MODE_MAP_PAN with a focus set. Each axis steps by scrollSpeed toward the target
	 * and, once reached, snaps to it on every later call. A scrollSpeed of 0 or less snaps at
	 * once. If the followed unit is missing, the target is the current camera position, so nothing
	 * moves.
	 */
	public final void updateCameraTarget() {
		switch (GameState.mode) {
			case GameState.MODE_MAP_PAN:
				if (-1 == focusMode) {
					return;
				}

				int toX = cameraX;
				int toY = cameraY;
				switch (focusMode) {
					case 0:
						Unit focus = findUnit(focusTarget);
						if (focus != null) {
							toX = focus.posX;
							toY = focus.posY;
						}
						break;
					case 1:
						// Centre of tile (0, 0). The clamps then hold the camera at the top-left
						// limit; for example, tileSize 16 gives 8, 8, which is raised to
						// halfScreenWidth, halfScreenHeight.
						toX = 0 * tileSize + tileSize / 2;
						toY = 0 * tileSize + tileSize / 2;
						break;
				}

				if (scrollSpeed > 0 && !reachedX) {
					if (cameraX < toX) {
						setCameraX(cameraX + scrollSpeed);
						if (cameraX >= toX) {
							setCameraX(toX);
							reachedX = true;
						}
					} else if (cameraX > toX) {
						setCameraX(cameraX - scrollSpeed);
						if (cameraX <= toX) {
							setCameraX(toX);
							reachedX = true;
						}
					} else {
						setCameraX(toX);
						reachedX = true;
					}
				} else {
					setCameraX(toX);
				}

				if (scrollSpeed > 0 && !reachedY) {
					if (cameraY < toY) {
						setCameraY(cameraY + scrollSpeed);
						if (cameraY >= toY) {
							setCameraY(toY);
							reachedY = true;
						}
					} else if (cameraY > toY) {
						setCameraY(cameraY - scrollSpeed);
						if (cameraY <= toY) {
							setCameraY(toY);
							reachedY = true;
						}
					} else {
						setCameraY(toY);
						reachedY = true;
					}
				} else {
					setCameraY(toY);
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Edge 0 is left, 1 top, 2 right and 3 bottom, and each case keeps the screen inside the map
	 * on that side only. Example: 20 columns of 16 px make 320 px, so with halfScreenWidth 88
	 * cameraX stays within 88..232. The bottom limit is one pixel less than the right-hand rule
	 * would give.
	 */
	private void clampCamera(int edge) {
		switch (edge) {
			default:
				break;
			case 0:
				if (cameraX < GameEngine.halfScreenWidth) {
					cameraX = GameEngine.halfScreenWidth;
				}
				break;
			case 1:
				if (cameraY < GameEngine.halfScreenHeight) {
					cameraY = GameEngine.halfScreenHeight;
				}
				break;
			case 2:
				if (cameraX > mapCols * tileSize - GameEngine.halfScreenWidth) {
					cameraX = mapCols * tileSize - GameEngine.halfScreenWidth;
				}
				break;
			case 3:
				if (cameraY > mapRows * tileSize - GameEngine.halfScreenHeight - 1) {
					cameraY = mapRows * tileSize - GameEngine.halfScreenHeight - 1;
				}
				break;
		}
	}

	/**
	 * Puts the shared cursor back at offset 2 so a new parse can start with the public read
	 * helpers.
	 */
	public static void resetReader() {
		readPos = 2;
	}

	/**
	 * readInt and readShort decode at the cursor through GameEngine and advance it by 4 and 2
	 * bytes. readByte throws ArrayIndexOutOfBoundsException past the end of data.
	 */
	private static int readInt(byte[] data) {
		int value = GameEngine.readInt32(data, readPos);
		readPos += 4;
		return value;
	}

	public static short readShort(byte[] data) {
		short value = GameEngine.readInt16(data, readPos);
		readPos += 2;
		return value;
	}

	public static byte readByte(byte[] data) {
		return data[readPos++];
	}

	/**
	 * Reads a 4-byte count followed by that many 16-bit characters. Each character rebuilds the
	 * whole string, so cost grows with the square of the length. A count of 0 or less returns an
	 * empty string.
	 */
	public static String readString(byte[] data) {
		int length = readInt(data);
		String text = "";
		int i = 0;
		while (i < length) {
			char c = (char) readShort(data);
			text = new StringBuffer().append(text).append(c).toString();
			i++;
		}

		return text;
	}

	/**
	 * Any exception ends parsing quietly, leaving arrays allocated but partly filled. A wrong
	 * header leaves all graph fields as they were.
	 */
	private void loadGraph(int id) {
		byte[] data = GameEngine.loadBytes(id);
		readPos = 2;
		try {
			// File header: the characters 'B', 'U', 'N' stored as shorts
			if (readShort(data) == 66 && readShort(data) == 85 && readShort(data) == 78) {
				nodeCount = readShort(data);
				nodeNames = new String[nodeCount];
				nodeWeights = new short[nodeCount];
				nodeLinks = new byte[nodeCount][nodeCount];

				int node = 0;
				while (node < nodeCount) {
					// Each node holds a skipped list of shorts, a name of 16-bit characters, a
					// second skipped list of shorts, a weight, one skipped byte, and then one link
					// byte for every node.
					int extraCount = readInt(data);
					int i = 0;
					while (i < extraCount) {
						readShort(data);
						i++;
					}

					int nameLen = readInt(data);
					nodeNames[node] = "";
					i = 0;
					while (i < nameLen) {
						nodeNames[node] = new StringBuffer().append(nodeNames[node])
								.append((char) readShort(data)).toString();
						i++;
					}

					int pairCount = readInt(data);
					i = 0;
					while (i < pairCount) {
						readShort(data);
						i++;
					}

					nodeWeights[node] = readShort(data);
					readByte(data);
					int j = 0;
					while (j < nodeCount) {
						nodeLinks[node][j] = readByte(data);
						j++;
					}

					node++;
				}

				return;
			}

			return;
		} catch (Exception exception) {
			return;
		}
	}

	/**
	 * Field order in the file must match these reads exactly. Note that unitDepths is read as a
	 * single signed byte and the sequence and rotation entries are read in the order 2, 3, 0, 1.
	 */
	private void loadLevel(int id) {
		// Any exception is printed and ends parsing, leaving fields partly set and Unit.shadow not
		// loaded.
		byte[] data = GameEngine.loadBytes(id);
		readPos = 2;
		try {
			String tileSheetName = "";
			// The tile sheet name uses one byte per character, unlike readString, and must be a
			// name that resourceIdFor knows.
			int nameLen = readInt(data);
			int i;
			for (i = 0; i < nameLen; i++) {
				char c = (char) readByte(data);
				tileSheetName = new StringBuffer().append(tileSheetName).append(c).toString();
			}

			tileSheet = new GameEngine(
					GameEngine.loadBytes(resourceIdFor(tileSheetName)), 15);
			int sheetWidth = tileSheet.width();
			// tileSize is a signed byte, so valid sizes are 1..127. Zero makes the division below
			// throw, and the catch prints the exception.
			tileSize = readByte(data);
			mapCols = readShort(data);
			mapRows = readShort(data);
			tilesPerRow = sheetWidth / tileSize;
			tileIds = new short[mapRows][mapCols];
			tileRotations = new byte[mapRows][mapCols];

			int row = 0;
			while (row < mapRows) {
				int col = 0;
				while (col < mapCols) {
					tileIds[row][col] = readShort(data);
					// Rotation codes are stored as shorts but kept as bytes. They must be 0..3 to
					// index rotationOrder in paint.
					tileRotations[row][col] = (byte) readShort(data);
					col++;
				}

				row++;
			}

			unitCount = readByte(data);
			focusUnitId = readInt(data);
			unitGroups = new short[unitCount];
			unitIds = new int[unitCount];
			unitDepths = new int[unitCount];
			unitSequences = new int[unitCount][4];
			unitRotations = new byte[unitCount][4];
			unitShadows = new boolean[unitCount];

			int unit = 0;
			while (unit < unitCount) {
				unitIds[unit] = readInt(data);
				unitGroups[unit] = readShort(data);
				unitDepths[unit] = readByte(data);
				unitSequences[unit][2] = readShort(data);
				unitRotations[unit][2] = readByte(data);
				unitSequences[unit][3] = readShort(data);
				unitRotations[unit][3] = readByte(data);
				unitSequences[unit][0] = readShort(data);
				unitRotations[unit][0] = readByte(data);
				unitSequences[unit][1] = readShort(data);
				unitRotations[unit][1] = readByte(data);
				unitShadows[unit] = 1 == readByte(data);
				unit++;
			}

			// The layer count and the slots per layer are signed bytes, and frame counts are
			// shorts narrowed to a byte, so each holds at most 127 entries.
			layerCount = readByte(data);
			layerSizes = new byte[layerCount];
			layerUnitIds = new int[layerCount][];
			layerFrameCounts = new byte[layerCount][];
			frameStarts = new short[layerCount][][];
			frameDurations = new short[layerCount][][];
			frameSequences = new short[layerCount][][];
			waypointX = new short[layerCount][][];
			waypointY = new short[layerCount][][];
			stopX = new short[layerCount][][];
			stopY = new short[layerCount][][];
			frameDirections = new byte[layerCount][][];
			frameTargets = new int[layerCount][][];
			frameFlags = new byte[layerCount][][];
			frameLooping = new boolean[layerCount][][];
			frameHalted = new boolean[layerCount][][];
			triggerFlags = new byte[layerCount];
			triggerFocus = new int[layerCount];
			triggerSpeed = new byte[layerCount];

			int layer = 0;
			while (layer < layerCount) {
				triggerFlags[layer] = readByte(data);
				triggerFocus[layer] = readInt(data);
				// Only the low 8 bits of the stored speed are kept.
				triggerSpeed[layer] = (byte) readInt(data);
				// two unused ints
				readInt(data);
				readInt(data);
				layerSizes[layer] = readByte(data);
				layerUnitIds[layer] = new int[layerSizes[layer]];
				layerFrameCounts[layer] = new byte[layerSizes[layer]];
				frameStarts[layer] = new short[layerSizes[layer]][];
				frameDurations[layer] = new short[layerSizes[layer]][];
				frameSequences[layer] = new short[layerSizes[layer]][];
				waypointX[layer] = new short[layerSizes[layer]][];
				waypointY[layer] = new short[layerSizes[layer]][];
				stopX[layer] = new short[layerSizes[layer]][];
				stopY[layer] = new short[layerSizes[layer]][];
				frameDirections[layer] = new byte[layerSizes[layer]][];
				frameTargets[layer] = new int[layerSizes[layer]][];
				frameFlags[layer] = new byte[layerSizes[layer]][];
				frameLooping[layer] = new boolean[layerSizes[layer]][];
				frameHalted[layer] = new boolean[layerSizes[layer]][];

				int slot = 0;
				while (slot < layerSizes[layer]) {
					layerUnitIds[layer][slot] = readInt(data);
					layerFrameCounts[layer][slot] = (byte) readShort(data);
					frameStarts[layer][slot] = new short[layerFrameCounts[layer][slot]];
					frameDurations[layer][slot] = new short[layerFrameCounts[layer][slot]];
					frameSequences[layer][slot] = new short[layerFrameCounts[layer][slot]];
					waypointX[layer][slot] = new short[layerFrameCounts[layer][slot]];
					waypointY[layer][slot] = new short[layerFrameCounts[layer][slot]];
					stopX[layer][slot] = new short[layerFrameCounts[layer][slot]];
					stopY[layer][slot] = new short[layerFrameCounts[layer][slot]];
					frameDirections[layer][slot] = new byte[layerFrameCounts[layer][slot]];
					frameTargets[layer][slot] = new int[layerFrameCounts[layer][slot]];
					frameFlags[layer][slot] = new byte[layerFrameCounts[layer][slot]];
					frameLooping[layer][slot] = new boolean[layerFrameCounts[layer][slot]];
					frameHalted[layer][slot] = new boolean[layerFrameCounts[layer][slot]];

					int frame = 0;
					while (frame < layerFrameCounts[layer][slot]) {
						// Times are multiplied by 100 and narrowed to short, so file values above
						// 327 wrap. Example: a file start of 12 becomes clock time 1200.
						frameStarts[layer][slot][frame] = (short) (readShort(data) * 100);
						frameDurations[layer][slot][frame] = (short) (readShort(data) * 100);
						frameSequences[layer][slot][frame] = readShort(data);
						frameTargets[layer][slot][frame] = readShort(data);
						frameFlags[layer][slot][frame] = readByte(data);
						// Bit 1 marks the frame as looping and bit 2 marks it as halted.
						byte loopAndHaltFlags = readByte(data);
						frameLooping[layer][slot][frame] = (loopAndHaltFlags & 1) != 0;
						frameHalted[layer][slot][frame] = (loopAndHaltFlags & 2) != 0;
						// Positions are stored as ints and keep only their low 16 bits.
						waypointX[layer][slot][frame] = (short) readInt(data);
						waypointY[layer][slot][frame] = (short) readInt(data);
						stopX[layer][slot][frame] = (short) readInt(data);
						stopY[layer][slot][frame] = (short) readInt(data);
						frameDirections[layer][slot][frame] = readByte(data);
						frame++;
					}

					slot++;
				}

				layer++;
			}

			// The shared shadow image is loaded only when the whole level has parsed without an
			// exception.
			Unit.shadow = new GameEngine(GameEngine.loadResource(33554702));
		} catch (Exception exception) {
			exception.printStackTrace();
		}
	}

	/**
	 * Matches an image file name exactly, case included, to a resource id. Any other name gives
	 * -1, which loadLevel passes straight to loadBytes.
	 */
	public static int resourceIdFor(String baseName) {
		if (baseName.equals("L0.png")) {
			return 33554797;
		}

		if (baseName.equals("L1.png")) {
			return 33554706;
		}

		if (baseName.equals("L2.png")) {
			return 33554795;
		}

		if (baseName.equals("L4.png")) {
			return 33554884;
		}

		if (baseName.equals("item_bone.png")) {
			return 33554705;
		}

		if (baseName.equals("item_gum.png")) {
			return 33554865;
		}

		if (baseName.equals("item_Clockwork.png")) {
			return 33554761;
		}

		if (baseName.equals("item_Helmet.png")) {
			return 33554727;
		}

		if (baseName.equals("item_bedsheeticon.png")) {
			return 33554732;
		}

		if (baseName.equals("item_chairicon.png")) {
			return 33554754;
		}

		if (baseName.equals("item_hammericon.png")) {
			return 33554782;
		}

		if (baseName.equals("item_scissorsicon.png")) {
			return 33554808;
		}

		if (baseName.equals("item_stick2icon.png")) {
			return 33554828;
		}

		if (baseName.equals("item_tonicicon.png")) {
			return 33554862;
		}

		if (baseName.equals("icon_seed.png")) {
			return 33554840;
		}

		if (baseName.equals("icon_birdegg.png")) {
			return 33554866;
		}

		if (baseName.equals("icon_camear.png")) {
			return 33554893;
		}

		if (baseName.equals("icon_carrot.png")) {
			return 33554719;
		}

		if (baseName.equals("icon_hammer.png")) {
			return 33554742;
		}

		if (baseName.equals("icon_jug.png")) {
			return 33554769;
		}

		if (baseName.equals("icon_chip.png")) {
			return 33554816;
		}

		if (baseName.equals("icon_shield.png")) {
			return 33554838;
		}

		if (baseName.equals("icon_gun.png")) {
			return 33554733;
		}

		if (baseName.equals("icon_nuclear.png")) {
			return 33554850;
		}

		if (baseName.equals("icon_stick.png")) {
			return 33554875;
		}

		if (baseName.equals("icon_fuel.png")) {
			return 33554895;
		}

		if (baseName.equals("icon_axe.png")) {
			return 33554869;
		}

		if (baseName.equals("icon_lighter.png")) {
			return 33554846;
		}

		if (baseName.equals("icon_bartender.png")) {
			return 33554771;
		}

		if (baseName.equals("icon_detonator.png")) {
			return 33554753;
		}

		if (baseName.equals("icon_hotsauce.png")) {
			return 33554716;
		}

		if (baseName.equals("icon_knife.png")) {
			return 33554793;
		}

		if (baseName.equals("icon_lasso.png")) {
			return 33554763;
		}

		if (baseName.equals("icon_phone.png")) {
			return 33554832;
		}

		if (baseName.equals("icon_piano.png")) {
			return 33554811;
		}

		return -1;
	}

}
