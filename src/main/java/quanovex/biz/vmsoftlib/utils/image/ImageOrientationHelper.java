/*
 * Reads the EXIF orientation of the image behind a content URI and returns a bitmap that is turned
 * upright and shrunk to fit a square bound. Rotation and scaling go into one Matrix, so at most
 * one new bitmap is made. If the stream cannot be opened or EXIF parsing throws an IOException,
 * the input bitmap comes back unchanged.
 */
package quanovex.biz.vmsoftlib.utils.image;

import android.content.ContentResolver;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.exifinterface.media.ExifInterface;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

public class ImageOrientationHelper
{
    public static Bitmap fixImageOrientation(@NonNull ContentResolver contentResolver, @NonNull Uri imageUri, @NonNull Bitmap aInputImage, int aMaxWidthHeight)
    {
        InputStream imstr;
        try
        {
            imstr = contentResolver.openInputStream(imageUri);
        }
        catch (FileNotFoundException e)
        {
            return aInputImage;
        }

        try (InputStream exifStream = imstr)
        {
            ExifInterface exif = new ExifInterface(exifStream);
            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_UNDEFINED);
            float degree;
            // Only the three plain rotation tags map to an angle; every other value, including
            // mirrored orientations and the undefined default for a missing tag, leaves the angle
            // at 0.
            switch (orientation)
            {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }

            int currentWidth = aInputImage.getWidth();
            int currentHeight = aInputImage.getHeight();
            if ((degree != 0) || (currentWidth > aMaxWidthHeight) || (currentHeight > aMaxWidthHeight))
            {
                Matrix matrix = new Matrix();
                // Scaling is added only when a side exceeds the bound, so smaller images are never
                // enlarged; CENTER keeps the aspect ratio, e.g. 4000x3000 into 1000 gives scale
                // min(0.25, 0.333) = 0.25, so 1000x750.
                if ((currentWidth > aMaxWidthHeight) || (currentHeight > aMaxWidthHeight))
                {
                    RectF rectIn = new RectF(0, 0, currentWidth, currentHeight);
                    RectF rectOut = new RectF(0, 0, aMaxWidthHeight, aMaxWidthHeight);
                    matrix.setRectToRect(rectIn, rectOut, Matrix.ScaleToFit.CENTER);
                }
                // Combine the rotation with the scaling instead of replacing it
                matrix.postRotate(degree, (float) currentWidth / 2, (float) currentHeight / 2);
                // createBitmap sizes the result from the transformed bounds and shifts it to the
                // origin, so a 90 degree turn of that 1000x750 result yields 750x1000; true
                // enables filtering for smoother scaling.
                aInputImage = Bitmap.createBitmap(aInputImage, 0, 0, currentWidth, currentHeight, matrix, true);
            }
        }
        catch (IOException ignore)
       {
       }

       return aInputImage;
    }
}
