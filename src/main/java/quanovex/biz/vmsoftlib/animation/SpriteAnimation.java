/*
 * Pairs Animation's frame counter with one bitmap per frame and draws the current frame onto a
 * Canvas at a point, stretched into a Rect or RectF, or through a Matrix.
 */
package quanovex.biz.vmsoftlib.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

public class SpriteAnimation extends Animation {

	private final Bitmap[] m_arrFrames;

	public SpriteAnimation(Bitmap[] arrFrames, int frameDelay) {
		// Animation treats totalFrames as the highest valid index, so 8 bitmaps give frames 0 to
		// 7.
		super(frameDelay, arrFrames.length - 1);
		m_arrFrames = arrFrames;
	}

	public void draw(@NonNull Canvas canvas, int x, int y) {
		// Draws at the bitmap's own size with its top-left corner at x, y.
		canvas.drawBitmap(m_arrFrames[m_currentFrame], x, y, null);
	}

	public void draw(@NonNull Canvas canvas, Rect dest) {
		// A null source rectangle draws the whole bitmap scaled to fill dest.
		canvas.drawBitmap(m_arrFrames[m_currentFrame], null, dest, null);
	}

	public void draw(@NonNull Canvas canvas, RectF dest) {
		canvas.drawBitmap(m_arrFrames[m_currentFrame], null, dest, null);
	}

	/** Copy constructor; shares the frames of the source and starts from the first frame */
	public SpriteAnimation(SpriteAnimation source) {
		// Unlike Animation's copy constructor, this one does not carry over position or running
		// state. Because both instances use the same bitmaps, recycling either one recycles the
		// other's frames.
		super(source.m_frameDelay, source.m_arrFrames.length - 1);
		m_arrFrames = source.m_arrFrames;
	}

	public int getFrameHeight(int frameNo) {
		return m_arrFrames[frameNo].getHeight();
	}

	public int getFrameWidth(int frameNo) {
		return m_arrFrames[frameNo].getWidth();
	}

	@Nullable
	public Bitmap[] getFrames() {
		return m_arrFrames;
	}

	/**
	 * After this runs, draw must not be called, since Android cannot draw recycled bitmaps.
	 */
	public void recycle() {
		for (Bitmap bitmap : m_arrFrames) {
			if (bitmap == null) {
				continue;
			}
			bitmap.recycle();
		}
	}

	public void draw(@NonNull Canvas canvas, Matrix matrix) {
		canvas.drawBitmap(m_arrFrames[m_currentFrame], matrix, null);
	}
}
