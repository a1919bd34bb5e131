/*
 * Holds a float width and height, set only by the constructor; toString prints them as two
 * bracketed values, e.g. [1.5][2.0].
 */
package quanovex.biz.vmsoftlib.utils;

public class ScaledSize
{
    private float m_width;
    private float m_height;

    public ScaledSize(float width, float height)
    {
        m_width = width;
        m_height = height;
    }

    public float getHeight() {
        return m_height;
    }

    public float getWidth() {
        return m_width;
    }

    @Override
    public String toString()
    {
        return "[" +m_width +"]" +"[" +m_height +"]";
    }
}
