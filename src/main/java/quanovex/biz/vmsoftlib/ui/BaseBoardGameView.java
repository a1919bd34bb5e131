package quanovex.biz.vmsoftlib.ui;

import android.content.Context;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * Class for handling drawing of board games like reversi, draughts, etc..
 */
public class BaseBoardGameView extends View
{
	protected float m_xPadding = 0;
	protected float m_yPadding = 0;

	protected float m_viewWidth = 0;
	protected float m_viewHeight = 0;

	protected float m_textBaseline = 0;

	/**
	 * Default constructor to ensure that view creates correctly.
	 * 
	 * @param context
	 * @param attrs
	 */
	public BaseBoardGameView( Context context, AttributeSet attrs )
	{
		super( context, attrs );
	}

	/**
	 * @return the text size at which the text fills the given width
	 */
	static protected float getTextSizeForWidth( final Paint paint, final float width, final String text )
	{
		// Pick a reasonably large value for the test. Larger values produce
		// more accurate results, but may cause problems with hardware
		// acceleration.
		final float testTextSize = 48f;
		paint.setTextSize( testTextSize );
		Rect bounds = new Rect();
		// An empty text gives zero bounds width, and the division yields infinity.
		paint.getTextBounds( text, 0, text.length(), bounds );

		// Calculate the desired size as a proportion of our testTextSize.
		return testTextSize * width / bounds.width();
	}

	/**
	 * Sets the text size at which the text fills the given width
	 */
	static protected void setTextSizeForWidth( final Paint paint, final float width, final String text )
	{

		// Pick a reasonably large value for the test. Larger values produce
		// more accurate results, but may cause problems with hardware
		// acceleration.
		final float testTextSize = 48f;
		paint.setTextSize( testTextSize );
		Rect bounds = new Rect();
		paint.getTextBounds( text, 0, text.length(), bounds );

		// Calculate the desired size as a proportion of our testTextSize.
		float desiredTextSize = testTextSize * width / bounds.width();

		// Set the paint for that size.
		paint.setTextSize( desiredTextSize );
	}

	/**
	 * Adjusts the text scale of the paint TextX scale to make text fit exactly in the area
	 *
	 * @param area
	 * @param paint
	 * @param text
	 * @param leftDecrement
	 * @param rightDecrement
	 */
	protected void adjustTextScale( final RectF area, final Paint paint, final String text, final float leftDecrement,
			final float rightDecrement )
	{
		paint.setTextScaleX( 1.0f );

		// Get text size by bounds
		Rect bounds = new Rect();
		paint.getTextBounds( text, 0, text.length(), bounds );

		final int textWidth = ( bounds.right - bounds.left );
		final int textHeight = ( bounds.bottom - bounds.top );

		// Centers the text vertically; the baseline is offset by bounds.bottom, the descent below
		// it.
		m_textBaseline = bounds.bottom + ( area.height() - textHeight ) / 2;

		// Scale is the usable width over the measured width: 90px across 100px of text gives 0.9.
		paint.setTextScaleX( ( area.width() - leftDecrement - rightDecrement ) / textWidth );
	}

	/**
	 * The text will be adjusted only if its width is larger than the available area
	 * @param area
	 * @param paint
	 * @param text
	 * @param leftDecrement Padding from the left
	 * @param rightDecrement Padding from the right
	 */
	protected void adjustTextScaleIfNeeded( final RectF area, final Paint paint, final String text,
			final float leftDecrement, final float rightDecrement )
	{
		paint.setTextScaleX( 1.0f );

		// Get text size by bounds
		Rect bounds = new Rect();
		paint.getTextBounds( text, 0, text.length(), bounds );

		final int textWidth = ( bounds.right - bounds.left );
		final int textHeight = ( bounds.bottom - bounds.top );

		m_textBaseline = bounds.bottom + ( area.height() - textHeight ) / 2;

		// Computed always but applied only when the text is wider than the area less the paddings.
		final float delta = ( area.width() - leftDecrement - rightDecrement ) / textWidth;

		if ( textWidth > area.width() - leftDecrement - rightDecrement )
		{
			paint.setTextScaleX( delta );
		}
	}

	/**
	 * Adjusts the text size to take its the maximum size. Make it fit 65% of the height of the paint area.
	 *
	 * @param area
	 * @param paint
	 * @param text
	 */
	protected void adjustTextSize( final RectF area, final Paint paint, final String text )
	{
		// Empty text is skipped because its height would be zero.
		if ( text.length() <= 0 ) return;

		paint.setTextSize( 100 );
		paint.setTextScaleX( 1f );
		Rect bounds = new Rect();
		paint.getTextBounds( text, 0, text.length(), bounds );
		final int textHeight = ( bounds.bottom - bounds.top );
		// Size 100 is the reference: text 50px high in a 100px area gives 65 / 50 * 100 = 130.
		paint.setTextSize( ( ( area.height() * 0.65f ) / textHeight ) * 100 );
	}

	/**
	 * @param w
	 * @param h
	 * @param oldw
	 * @param oldh
	 */
	@Override
	protected void onSizeChanged( final int w, final int h, final int oldw, final int oldh )
	{
		super.onSizeChanged( w, h, oldw, oldh );

		// Padding is stored as the left plus right and top plus bottom sums.
		m_xPadding = getPaddingLeft() + getPaddingRight();
		m_yPadding = getPaddingTop() + getPaddingBottom();

		m_viewWidth = w - m_xPadding;
		m_viewHeight = h - m_yPadding;
	}

	/**
	 * Adjusts the text scale of the paint TextX scale to make text fit exactly in the available view area
	 *
	 * @param paint
	 * @param text
	 * @param leftDecrement
	 * @param rightDecrement
	 */
	protected void adjustTextScale( final Paint paint, final String text, final float leftDecrement,
			final float rightDecrement )
	{
		paint.setTextScaleX( 1.0f );

		// Get text size by bounds
		Rect bounds = new Rect();
		paint.getTextBounds( text, 0, text.length(), bounds );

		final int textWidth = ( bounds.right - bounds.left );
		final int textHeight = ( bounds.bottom - bounds.top );

		// Depends on onSizeChanged having run; before it the view size is zero.
		m_textBaseline = bounds.bottom + ( m_viewHeight - textHeight ) / 2;

		paint.setTextScaleX( ( m_viewWidth - leftDecrement - rightDecrement ) / textWidth );
	}

	/**
	 * Adjusts the text size to take its the maximum size. Make it fit 70% of the height of the view.
	 *
	 * @param paint
	 * @param text
	 */
	protected void adjustTextSize( final Paint paint, final String text )
	{
		if ( text.length() <= 0 ) return;

		paint.setTextSize( 100 );
		paint.setTextScaleX( 1f );
		Rect bounds = new Rect();
		paint.getTextBounds( text, 0, text.length(), bounds );
		final int textHeight = ( bounds.bottom - bounds.top );
		// Same as the area version, using 70% of the view's inner height.
		paint.setTextSize( ( ( m_viewHeight * 0.70f ) / textHeight ) * 100 );

	}

}
