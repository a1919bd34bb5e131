/*
 * Cuts one cell out of a sprite sheet whose cell sizes were given for a design-time image size,
 * rescaling them to the actual bitmap size before cropping.
 */
package quanovex.biz.vmsoftlib.utils;

import android.graphics.Bitmap;

public class SpriteLoader
{
    /**
     * Scales the square cell by actual width over design width, e.g. design 1024, bitmap 512 and
     * size 64 give 32, so cell (2,1) is cropped at x 64, y 32; the size is capped at the bitmap
     * height.
     */
    public static Bitmap getSprite(Bitmap image, float designWidth, int cellCol, int cellRow, int size)
    {
        float scaledSize = size;

        if(designWidth > image.getWidth()) scaledSize /= (designWidth / image.getWidth());
        else if(designWidth < image.getWidth()) scaledSize *= (image.getWidth() / designWidth);

        if(scaledSize > image.getHeight()) scaledSize = image.getHeight();

        return Bitmap.createBitmap(image, (int)(cellCol * scaledSize), (int)(cellRow * scaledSize), (int)scaledSize, (int)scaledSize);
    }

    /**
     * Scales width and height separately by their own design-to-actual ratios, so non-uniform
     * resizing is handled; createBitmap throws IllegalArgumentException when the cell reaches past
     * the bitmap's edges.
     */
    public static Bitmap getSprite(Bitmap image, float designWidth, float designHeight, int cellCol, int cellRow, int cellWidth, int cellHeight)
    {
        float scaledWidth = cellWidth;

        if(designWidth > image.getWidth()) scaledWidth /= (designWidth / image.getWidth());
        else if(designWidth < image.getWidth()) scaledWidth *= (image.getWidth() / designWidth);

        float scaledHeight = cellHeight;

        if(designHeight > image.getHeight()) scaledHeight /= (designHeight / image.getHeight());
        else if(designHeight < image.getHeight()) scaledHeight *= (image.getHeight() / designHeight);

        return Bitmap.createBitmap(image, (int)(cellCol * scaledWidth), (int)(cellRow * scaledHeight), (int)scaledWidth, (int)scaledHeight);
    }
}
