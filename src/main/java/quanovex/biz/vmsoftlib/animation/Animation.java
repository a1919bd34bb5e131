/*
 * Frame counter advanced by repeated calls: each call to play or playFrame while running adds a
 * tick, and once ticks exceed the frame delay the frame moves by the direction and ticks restart.
 * With a delay of 2, ticks go 1, 2, 3, so the frame changes on every third call. Frames run from 0
 * to m_totalFrames inclusive. play loops past either end, while playFrame stops at the end and
 * returns false. start keeps the current position, while reset rewinds to frame 0 and runs.
 */
package quanovex.biz.vmsoftlib.animation;

public class Animation {

	public static final int DIRECTION_FORWARD = 1;
	public static final int DIRECTION_BACKWARD = -1;
	protected final int m_totalFrames;
	protected final int m_frameDelay;
	protected int m_currentFrameTicks;
	protected int m_currentFrame;
	protected int m_direction;
	protected boolean m_running;

	public Animation(int frameDelay, int totalFrames) {
		m_totalFrames = totalFrames;
		m_frameDelay = frameDelay;
		m_currentFrameTicks = 0;
		m_currentFrame = 0;
		m_direction = DIRECTION_FORWARD;
		m_running = false;
	}

	/** Copy constructor */
	public Animation(Animation source) {
		m_totalFrames = source.m_totalFrames;
		m_frameDelay = source.m_frameDelay;
		m_currentFrameTicks = source.m_currentFrameTicks;
		m_currentFrame = source.m_currentFrame;
		m_direction = source.m_direction;
		m_running = source.m_running;
	}

	public boolean isRunning() {
		return m_running;
	}

	public void play() {
		if (m_running
			&& (++m_currentFrameTicks > m_frameDelay)) {
			m_currentFrameTicks = 0;
			m_currentFrame += m_direction;

			// With 3 total frames, playing forward shows 0, 1, 2, 3, and the step to 4 wraps back
			// to 0.
			if (m_currentFrame > m_totalFrames) {
				m_currentFrame = 0;
			} else
				if (m_currentFrame < 0) {
					m_currentFrame = m_totalFrames;
				}
		}
	}

	public boolean playFrame() {
		if (!m_running) {
			return false;
		}

		if (++m_currentFrameTicks > m_frameDelay) {
			m_currentFrameTicks = 0;
			m_currentFrame += m_direction;

			// A single pass ends here: forward stops back on frame 0 and backward stops on the
			// last frame, and both return false.
			if (m_currentFrame > m_totalFrames) {
				m_currentFrame = 0;
				m_running = false;
				return false;
			} else
				if (m_currentFrame < 0) {
					m_currentFrame = m_totalFrames;
					m_running = false;
					return false;
				}
		}
		return true;
	}

	public void reset() {
		// Unlike start, this also rewinds to frame 0 and clears the ticks.
		m_running = true;
		m_currentFrame = 0;
		m_currentFrameTicks = 0;
	}

	public void setDirection(int direction) {
		m_direction = direction;
	}

	public void start() {
		if (m_running) {
			return;
		}

		m_running = true;
	}

	public void stop() {
		m_running = false;
	}
}
