import javax.microedition.lcdui.Graphics;

final public class SequencePlayer {

	private int sequence;
	private int flags;
	private int offsetX, offsetY;

	private int [] frameDurations;
	private boolean looping;
	private int direction;
	private int elapsed;

	private int lastPosition;
	private int position;
	private int frameCount;
	private int frameIndex;
	private int totalDuration;

	private static Graphics graphics;
	private static short[][] scratch;
	int animation = 0;

	static {
		// One reusable entry holding a tile index and an x and y shift, so paint creates no
		// arrays.
		scratch = new short[1][3];
	}

	/**
	 * Constructs a new {@code SequencePlayer}.
	 */
	public SequencePlayer() {
		this(0, 0);
	}

	/**
	 * Constructs a new {@code SequencePlayer}.
	 */
	private SequencePlayer(int animation, int sequence) {
	}

	/**
	 * Changes the animation defining the sequence or frame to use.
	 */
	final public void setAnimation(int animation) {
		this.animation = animation;
	}

	/**
	 * Sets the drawing position.
	 */
	final public void setOffset(int x, int y) {
		this.offsetX = x;
		this.offsetY = y;
	}

	/**
	 * Changes the sequence to use.
	 */
	final public void setSequence(int sequence) {
		initSequence(sequence, looping, flags);
	}

	/**
	 * Plays the specified sequence over and over.
	 */
	final public void playLooped(int sequence) {
		initSequence(sequence, true, flags);
	}

	/**
	 * Sets up the specified sequence and starts it from its first frame.
	 */
	private void initSequence(int sequence, boolean looping, int flags) {
		// Set the sequence.
		this.sequence = sequence;

		// Set up the playback information.
		this.frameDurations = GameEngine.sequenceFrameTimes[animation][this.sequence];
		// An empty duration array makes seek fail on index 0, so every sequence needs at least one
		// frame.
		this.frameCount = frameDurations.length;
		this.totalDuration = 0;
		for (int i = 0; i < frameCount; ++i)
			totalDuration += frameDurations[i];

		// Set the looping mode.
		this.looping = looping;

		// Start the sequence.
		start(1);
		// Flags are assigned after start, which changes neither flags nor looping, so the order
		// has no effect.
		this.flags = flags;
	}

	/**
	 * Specifies the horizontal and vertical flipping to be applied.
	 */
	final public void setFlags(int flags) {
		this.flags = flags;
	}

	/**
	 * Moves the sequence ahead or behind a number of time slices.
	 */
	final public boolean advance(int elapsed) {
		// False if done (if we're not looping) or if no time passed.
		if (!looping && frameIndex == (direction > 0 ? frameCount - 1 : 0) && this.elapsed == position || elapsed == 0) {
			return false;
		}

		// Update the elapsed counter.
		this.elapsed += direction * elapsed;
		// Keeps stepping until the elapsed count is back inside the current frame, so one large
		// step can pass several frames. For example, with durations {2,3} going forward, a step of
		// 6 from 0 passes both frames and wraps when looping.
		while (direction > 0 && this.elapsed >= position || direction < 0 && this.elapsed <= position) {

			// If we're done ...
			if (frameIndex == (direction > 0 ? frameCount - 1 : 0)) {
				if (looping) {
					// Wrapping is a must here.
					this.elapsed -= direction * totalDuration;
					seek(direction);
				} else {
					// True!
					this.elapsed = (direction > 0 ? totalDuration : 0);
					return true;
				}
			} else {
				// Update the frame index and position markers.
				frameIndex += direction;
				lastPosition = position;
				position += direction * frameDurations[frameIndex];
			}
		}

		// Now for the reply.
		return false;
	}

	/**
	 * Draws a sprite.
	 */
	final public void paint(Graphics g) {
		// Ready to paint.
		int x, y;
		graphics = g;

		// Get the data we need.
		short frameId = GameEngine.sequenceFrames[animation][sequence][frameIndex];
		short[] part;
		for (int partIndex = GameEngine.framePartCounts[animation][frameId] - 1; partIndex >= 0; --partIndex) {
			// Get the assembly information.
			part = scratch[0];
			part[0] = GameEngine.framePartTiles[animation][frameId][partIndex];
			part[1] = 0;
			part[2] = 0;
			short tile;

			// Go through each tile.
			for (int entry = 0; entry < scratch.length; ++entry) {
				// Get this tile's information.
				tile = scratch[entry][0];

				// Get the tile position (high and low halves of the packed reference).
				x = GameEngine.framePartOffsets[animation][frameId][partIndex] >> 16;
				// The cast sign-extends the low 16 bits, so negative y offsets survive. The
				// shift does the same for the high half.
				y = (short) GameEngine.framePartOffsets[animation][frameId][partIndex];

				// Align correctly.
				x += scratch[entry][1];
				y += scratch[entry][2];

				// Get the maximum width and height.
				int size = GameEngine.packedTileSize(tile);
				int width = size >>> 16;
				int height = size & 0xffff;

				// Check horizontal flipping.
				if ((flags & 2) != 0)
					x = -(x + width);

				// Check vertical flipping.
				if ((flags & 1) != 0)
					y = -(y + height);

				// Transpose as needed.
				if ((flags & 4) != 0) {
					// Transposing comes after both flips, so changing this order changes where
					// flipped tiles land.
					int t = x;
					x = y;
					y = t;
				}

				// Check for camera offset.
				x += offsetX;
				y += offsetY;

				// Finally draw the tile.
				GameEngine.getTile(tile, false).draw(graphics, x, y, GameEngine.combineTransforms(flags, GameEngine.getTileFlag(tile)));
			}
		}

		// Drops the static reference so the Graphics is not held once painting ends.
		graphics = null;
	}

	/**
	 * Draws a sprite at the specified position.
	 */
	final public void paintAt(Graphics g, int x, int y) {
		// The offset is raised only for this draw and then put back, so the stored offset stays as
		// it was.
		offsetX += x;
		offsetY += y;
		paint(g);
		offsetX -= x;
		offsetY -= y;
	}

	/**
	 * Sets whether the sequence loops.
	 */
	final public void setLooping(boolean loop) {
		looping = loop;
	}

	/**
	 * Restarts the sequence in the current direction.
	 */
	final public void restart() {
		start(direction);
	}

	/**
	 * Finds out the number of time slices for this sequence.
	 */
	final public int getDuration() {
		return totalDuration;
	}

	/**
	 * Starts playback in the given direction from its first frame.
	 */
	private void start(int dir) {
		// Now get the first frame.
		seek(dir);
		// Play starts at the boundary of the first frame: zero going forward, or totalDuration
		// going backward.
		elapsed = lastPosition;
		direction = dir;
	}

	/**
	 * Moves to the first frame for the given direction.
	 */
	private void seek(int dir) {
		if (dir == 1) {
			frameIndex = 0;
			lastPosition = 0;
			// Position marks where the current frame ends in the direction of play. Going backward
			// it counts down from totalDuration.
			position = frameDurations[0];
		} else {
			frameIndex = frameCount - 1;
			lastPosition = totalDuration;
			position = totalDuration - frameDurations[frameCount - 1];
		}
	}
}
