/*
 * Stores and loads one serialized object of type T per file in the app's private files directory,
 * using Java object streams. readFile checks that the file exists first and returns null when it
 * is missing, and both read and write swallow I/O errors after a debug log, so writeFile gives the
 * caller no sign of failure. No method checks the context, so a null context with a valid name
 * throws NullPointerException.
 */
package quanovex.biz.vmsoftlib.utils;

import android.content.Context;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

public class IntStorageManager<T>
{
    /**
     * A null or empty name returns false without touching storage; otherwise returns the result of
     * Context.deleteFile, true only when a file was removed.
     */
    public static boolean deleteFile(Context context, String fileName)
    {
        if(null == fileName || fileName.length() <= 0) return false;

        return context.deleteFile(fileName);
    }

    public static boolean fileExists(Context context, String fileName)
    {
        if(null == fileName || fileName.length() <= 0) return false;

        File data = context.getFileStreamPath(fileName);

        return data.exists();
    }

    public T readFile(Context context, String fileName)
    {
        T readObject = null;

        if(!fileExists(context, fileName)) return readObject;

        // Errors are only logged at debug level and the caller receives null.
        try(FileInputStream fis = context.openFileInput(fileName);
            ObjectInputStream ois = new ObjectInputStream(fis))
        {
            // The unchecked cast means a stored object of another type surfaces as
            // ClassCastException only where the caller uses the result.
            readObject = (T)ois.readObject();
        }
        catch(IOException | ClassNotFoundException ex)
        {
            Log.d("SyleVelLib", "IntStorageManager<T>:readFile(): exception: " +  ex.getMessage());
        }

        return readObject;
    }

    /**
     * Replaces any earlier content of the file; a null or empty name or a null object is a silent
     * no-op.
     */
    public void writeFile(Context context, String fileName, T object)
    {
        if(null == fileName || fileName.length() <= 0 || null == object) return;

        try(FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos))
        {
            oos.writeObject(object);
        }
        catch(IOException ex)
        {
            Log.d("SyleVelLib", "IntStorageManager<T>:writeFile(): exception: " +  ex.getMessage());
        }
    }
}
