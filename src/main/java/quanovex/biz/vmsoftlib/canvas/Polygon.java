package quanovex.biz.vmsoftlib.canvas;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;

/*
 * Finds vertex coordinates of a regular polygon for drawing.
 */
public class Polygon
{

	/**
	 * Scratch path reused by create, so each call overwrites the previous result; callers must
	 * copy it out before the next call.
	 */
	private final Path m_tempPath;

	private int m_numberOfSides;

	private final Path m_path;
	private final Paint m_paint;

	public Polygon( final Paint paint, final Path path )
	{
		m_paint = paint;
		m_path = path;
		m_tempPath = new Path();
	}

	/**
	 * Returns a path to a polygon around the given center.
	 */
	private Path create( final float centerX, final float centerY, final float radius, final float gon )
	{
		Path path = m_tempPath;
		path.reset();

		double r = radius;
		double x = centerX;
		double y = centerY;

		// First vertex is at angle zero, on the positive x axis from the center.
		path.moveTo( (float) ( x + r * Math.cos( 0 ) ), (float) ( y + r * Math.sin( 0 ) ) );
		// Vertex i sits at angle gon * i radians; the path closes back to the first vertex after
		// m_numberOfSides segments, so zero sides gives a single point.
		for ( int i = 0; i < m_numberOfSides; ++i )
		{
			path.lineTo( (float) ( x + r * Math.cos( gon * i ) ), (float) ( y + r * Math.sin( gon * i ) ) );
		}
		path.close();
		return path;
	}

	public void draw( final Canvas canvas )
	{
		canvas.drawPath( m_path, m_paint );
	}

	/**
	 * Only for regular polygons.
	 * 
	 * @param left
	 *            Left coordinate
	 * @param top
	 *            Top coordinate
	 * @param width
	 *            Width of a side
	 */
	public void set( final float left, final float top, final float width )
	{
		// Height is the side times the square root of three, about 1.732; a width of 10 gives
		// about 17.32.
		float height = width * (float) Math.sqrt( 3 );

		m_path.reset();
		// The path is cleared first so each call replaces the shape instead of adding to it.
		// The angle step is a full turn divided by the number of sides.
		m_path.addPath( create( left + width * 2 / 2, top + height / 2, width, (float) ( 2 * Math.PI / m_numberOfSides ) ) );
	}

	public void setNumberOfSides( final int numberOfSides )
	{
		m_numberOfSides = numberOfSides;
	}
}
