/*
 * Collects static helpers for Android storage: byte unit conversion, turning Uris into
 * DocumentFiles, display names and storage locations, free-space queries, FileProvider Uris and
 * bitmap saving, plus instance methods that serialize objects of type T with Java object streams
 * into app-private files or byte arrays. Uri handling splits on the scheme: "file" Uris become
 * File-backed DocumentFiles, and on API 29 and above other Uris are treated as document trees.
 * getDisplayNameFromUri, getStorageLocation and getFreeSpaceBytes(Context, Uri) all start from
 * getDocumentFile. Serialization failures are logged and reported as null or false, not thrown.
 */
package quanovex.biz.vmsoftlib.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.ParcelFileDescriptor;
import android.os.StatFs;
import android.system.Os;
import android.system.StructStatVfs;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.documentfile.provider.DocumentFile;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

import quanovex.biz.vmsoftandrolibrary.R;

public class FileTools<T>
{
    /**
     * Sentinel returned by getFreeSpaceBytes(Context, Uri) when the free space cannot be
     * determined.
     */
    public static final long FREE_SPACE_ERROR = -1L;

    private static final String LOG_TAG = "SyleVelLib:FileTools";

    /**
     * Divides by 1024 once per unit step with integer division, so results are truncated:
     * 1,572,864 bytes gives 1 for Megabytes and 0 for Gigabytes. A null unit makes the switch
     * throw NullPointerException.
     */
    public static long bytesTo(long bytes, BytesTo convertTo)
    {
        long result = 0;

        switch(convertTo)
        {
            case Kilobytes: result = bytes / 1024; break;
            case Megabytes: result = bytes / 1024 / 1024; break;
            case Gigabytes: result = bytes / 1024 / 1024 / 1024; break;
        }

        return result;
    }

    /**
     * Reports whether any installed activity handles the document-tree picker intent, so callers
     * can check before launching it.
     */
    public static boolean canOpenDocumentTree(@NonNull Context context)
    {
        Intent intent = new Intent(Intent.ACTION_OPEN_DOCUMENT_TREE);

        return null != intent.resolveActivity(context.getPackageManager());
    }

    /**
     * Looks in the app's private files directory, the one openFileInput reads; a null context,
     * null name or empty name gives false instead of throwing.
     */
    public static boolean fileExists(Context context, String fileName)
    {
        if(null == context || null == fileName || fileName.length() <= 0) return false;

        File data = context.getFileStreamPath(fileName);

        return data.exists();
    }

    /**
     * Picks the name in this order: the path of a "file" Uri, then the localized name of a
     * recognized storage root, then the DocumentFile's name, falling back to the Uri's last path
     * segment when that name is null or empty. A non-file Uri below API 29 yields no DocumentFile
     * and so returns null.
     */
    @Nullable
    public static String getDisplayNameFromUri(@NonNull Context context, @NonNull Uri uri)
    {
        if(uriIsFile(uri))
        {
            return getFilePathFromUri(uri);
        }
        else
        {
            FileTools.StorageLocation storLocation = getStorageLocation(context, uri);

            // Unknown has its own string resource but is skipped here, so the document's own name
            // is tried instead.
            if(FileTools.StorageLocation.Unknown != storLocation) return context.getString(storLocation.getNameResId());
            else
            {
                DocumentFile documentFile = getDocumentFile(context, uri);

                if(null != documentFile)
                {
                    String displayName = documentFile.getName();

                    if(null == displayName || displayName.isEmpty()) displayName = uri.getLastPathSegment();

                    return displayName;
                }
            }
        }

        return null;
    }

    /**
     * Below API 29 only "file" Uris produce a result; on API 29 and above any non-file Uri goes to
     * fromTreeUri, which expects a tree Uri such as one from the document-tree picker.
     */
    @Nullable
    public static DocumentFile getDocumentFile(Context context, Uri uri)
    {
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q && !uriIsFile(uri)) return DocumentFile.fromTreeUri(context, uri);
        else
        {
            String scheme = uri.getScheme();
            String sourcePath = uri.getPath();

            if(null != sourcePath && null != scheme && scheme.equals("file")) return DocumentFile.fromFile(new File(sourcePath));
        }

        return null;
    }

    /**
     * Creates the public Documents directory when it is absent; the File is returned whether or
     * not mkdirs succeeds.
     */
    public static File getExternalStoragePublicDocumentsDirectory()
    {
        File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS);

        if (!path.exists()) path.mkdirs();

        return path;
    }

    /**
     * Returns a path only for a "file" Uri with a non-empty path; passing it through File
     * normalizes it, e.g. a path of /sdcard//a/ comes back as /sdcard/a. Any other scheme gives
     * null.
     */
    @Nullable
    public static String getFilePathFromUri(@NonNull Uri uri)
    {
        String scheme = uri.getScheme();
        String sourcePath = uri.getPath();

        if(null != scheme && !scheme.isEmpty() && scheme.equals("file") && null != sourcePath && !sourcePath.isEmpty()) return new File(sourcePath).getPath();

        return null;
    }

    /**
     * Bytes available to the app on the filesystem that holds the path; StatFs throws
     * IllegalArgumentException when the filesystem cannot be queried.
     */
    public static long getFreeSpaceBytes(@NonNull String filePath)
    {
        StatFs stats = new StatFs(filePath);

        return stats.getAvailableBytes();
    }

    /**
     * Unlike getDocumentFile, on API 29 and above every Uri, "file" ones included, goes to
     * fromSingleUri; below API 29 only "file" Uris give a File-backed result and others give null.
     */
    @SuppressWarnings("UnusedReturnValue")
    @Nullable
    public static DocumentFile getSingleDocumentFile(Context context, Uri uri)
    {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q)
        {
            String scheme = uri.getScheme();
            String sourcePath = uri.getPath();

            if(null != sourcePath && null != scheme && scheme.equals("file")) return DocumentFile.fromFile(new File(sourcePath));
        }
        else return DocumentFile.fromSingleUri(context, uri);

        return null;
    }

    /**
     * Classifies a tree Uri by the last segment of its document Uri: a segment ending in
     * "primary:" is internal shared storage, and a segment ending in "<volumeId>:" is external
     * when one of the app's external files directories has that id in its path. For example,
     * "ABCD-1234:" yields the id ABCD-1234 and matches a directory under /storage/ABCD-1234/.
     */
    public static FileTools.StorageLocation getStorageLocation(@NonNull Context context, @NonNull Uri uri)
    {
        DocumentFile documentFile = getDocumentFile(context, uri);

        if(null == documentFile) return FileTools.StorageLocation.Unknown;

        Uri documentUri = documentFile.getUri();
        String path = documentUri.getLastPathSegment();

        if(null != path)
        {
            // Only a volume root matches; a subfolder such as "primary:Download" fails both
            // endsWith tests and falls through to Unknown.
            if(path.endsWith("primary:")) return FileTools.StorageLocation.InternalStorage;
            else if(path.indexOf(":") != -1)
            {
                // A tree root of a removable volume ends with "<volumeId>:"
                String volumeId = path.substring(0, path.indexOf(":"));

                // A segment starting with ":" gives an empty id, which every path would contain,
                // so it is rejected here.
                if(!volumeId.isEmpty())
                {
                    if(path.endsWith(volumeId+":"))
                    {
                        File externalFilesDirs[] = ContextCompat.getExternalFilesDirs(context, null);

                        for(File externalFilesDir : externalFilesDirs)
                        {
                            // An unmounted volume's entry is null.
                            if(externalFilesDir != null && externalFilesDir.getPath().contains(volumeId))
                            {
                                return FileTools.StorageLocation.ExternalStorage;
                            }
                        }
                    }
                }
            }
        }

        return FileTools.StorageLocation.Unknown;
    }

    @Nullable
    public static String[] getStorageLocations(@NonNull Context context, @NonNull String splitter)
    {
        File[] externalFilesDirs = ContextCompat.getExternalFilesDirs(context, null);

        if(externalFilesDirs.length > 0)
        {
            ArrayList<String> strExtDirs = new ArrayList<>();

            for(File dir : externalFilesDirs) if(dir != null) strExtDirs.add(dir.getPath());

            for(String strExtDir : strExtDirs)
            {
                String test = strExtDir.substring(0, strExtDir.indexOf(splitter));
            }
        }

        return null;
    }

    /**
     * Builds a content Uri through the FileProvider whose authority is the package name plus
     * ".provider"; the manifest must declare a provider with that authority and a path covering
     * the file, or FileProvider throws IllegalArgumentException.
     */
    public static Uri getUriForFile(@NonNull Context context, @NonNull String filePath)
    {
        return FileProvider.getUriForFile(context, context.getPackageName()+".provider", new File(filePath));
    }

    /**
     * Computes the usable share of the cache directory's volume as a whole percentage with integer
     * division and reports low storage below 10 percent; e.g. 9.9 GB usable of 100 GB gives 9, so
     * true. A total space of 0 makes the division throw ArithmeticException.
     */
    @SuppressLint("UsableSpace")
    public static boolean isDeviceInLowStorageState(@NonNull Context context)
    {
        File path = context.getCacheDir();
        long freePortion = path.getUsableSpace() * 100 / path.getTotalSpace();

        return (freePortion < 10);
    }

    /**
     * Creates the file if it is missing and returns silently when creation reports false; the
     * stream then truncates any old content and the bitmap is written at the highest quality,
     * which lossless formats such as PNG ignore. IOExceptions from creating or writing the file
     * propagate to the caller.
     */
    public static void saveBitmap(@NonNull String filePath, @NonNull Bitmap bitmap, Bitmap.CompressFormat fmt) throws IOException
    {
        File pictureFile = new File(filePath);

        if(!pictureFile.exists() && !pictureFile.createNewFile()) return;

        int quality = 100;

        try(FileOutputStream fos = new FileOutputStream(filePath))
        {
            bitmap.compress(fmt, quality, fos);
        }
    }

    /**
     * The scheme comparison is case-sensitive, so only a lowercase "file" counts; a Uri with no
     * scheme gives false.
     */
    public static boolean uriIsFile(@NonNull Uri uri)
    {
        String scheme = uri.getScheme();

        return (null != scheme && scheme.equals("file"));
    }

    /**
     * Deserializes one object from an app-private file; null or empty arguments, a missing file,
     * an I/O error or an unknown class all yield null, and the last three are logged. The cast to
     * T is unchecked, so a stored object of another type only surfaces as a ClassCastException
     * where the caller uses the result.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    public T readFile(Context context, String fileName)
    {
        T readObject = null;

        if(null == context || null == fileName || fileName.length() <= 0) return null;

        try(FileInputStream fis = context.openFileInput(fileName);
            ObjectInputStream ois = new ObjectInputStream(fis))
        {
            readObject = (T)ois.readObject();
        }
        catch(IOException | ClassNotFoundException ex)
        {
            Log.e(LOG_TAG, "readFile() failed!");
            ex.printStackTrace();
        }

        return readObject;
    }

    /**
     * Same contract as readFile, but over an in-memory array; a null or empty array gives null.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    public T readFromByteArray(byte[] bytes)
    {
        if(null == bytes || bytes.length <= 0) return null;

        ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(bytes);
        ObjectInputStream ois = null;
        T readObject = null;

        try
        {
            // The constructor already reads the stream header, so bytes that were not written by
            // ObjectOutputStream fail here and leave ois null, which the finally block checks.
            ois = new ObjectInputStream(byteArrayInputStream);
            readObject = (T)ois.readObject();
        }
        catch(IOException | ClassNotFoundException ex)
        {
            Log.e(LOG_TAG, "readFromByteArray() failed!");
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                byteArrayInputStream.close();
                if(null != ois) ois.close();
            }
            catch(IOException ex)
            {
                Log.e(LOG_TAG, "readFromByteArray() failed!");
                ex.printStackTrace();
            }
        }

        return readObject;
    }

    /**
     * Serializes the object into an app-private file, replacing earlier content; returns false for
     * null or empty arguments or on an I/O error, including NotSerializableException when the
     * object cannot be serialized.
     */
    public boolean writeFile(Context context, String fileName, T object)
    {
        if(null == context || null == fileName || fileName.length() <= 0 || null == object) return false;

        try(FileOutputStream fos = context.openFileOutput(fileName, Context.MODE_PRIVATE);
            ObjectOutputStream oos = new ObjectOutputStream(fos))
        {
            oos.writeObject(object);
        }
        catch(IOException ex)
        {
            Log.e(LOG_TAG, "readFile() failed!");
            ex.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Returns the serialized bytes, or null for a null object or when serialization fails.
     */
    @SuppressWarnings("StatementWithEmptyBody")
    public byte[] writeToByteArray(T object)
    {
        if(null == object) return null;

        byte[] result = null;
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        ObjectOutputStream oos = null;

        try
        {
            oos = new ObjectOutputStream(byteArrayOutputStream);

            oos.writeObject(object);
            result = byteArrayOutputStream.toByteArray();
        }
        catch(IOException ex)
        {
            Log.e(LOG_TAG, "writeToByteArray() failed!");
            ex.printStackTrace();
        }
        finally
        {
            try
            {
                if(null != oos) oos.close();
                byteArrayOutputStream.close();
            }
            catch(IOException ex)
            {
                Log.e(LOG_TAG, "writeToByteArray() failed!");
                ex.printStackTrace();
            }
        }

        return result;
    }

    /**
     * A DocumentFile is required first, so a non-file Uri below API 29 gives FREE_SPACE_ERROR. A
     * "file" Uri is measured with StatFs on its path; on API 29 and above other Uris are opened
     * read-only through the content resolver and measured with fstatvfs on the descriptor, and any
     * exception on that route returns FREE_SPACE_ERROR.
     */
    public static long getFreeSpaceBytes(@NonNull Context context, @NonNull Uri uri)
    {
        DocumentFile df = FileTools.getDocumentFile(context, uri);

        if(null == df) return FileTools.FREE_SPACE_ERROR;

        String scheme = uri.getScheme();

        if(null == scheme) return FileTools.FREE_SPACE_ERROR;
        else if(scheme.equals("file"))
        {
            String filePath = uri.getPath();

            if(null != filePath)
            {
                File file = new File(filePath);

                return FileTools.getFreeSpaceBytes(file.getPath());
            }
        }
        else if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
        {
            try
            {
                ParcelFileDescriptor parcelFileDescriptor = context.getContentResolver().openFileDescriptor(df.getUri(),"r");

                if(null == parcelFileDescriptor) return FileTools.FREE_SPACE_ERROR;

                StructStatVfs stat = Os.fstatvfs(parcelFileDescriptor.getFileDescriptor());
                // Available blocks times block size, e.g. 1,000,000 blocks of 4096 bytes give
                // 4,096,000,000 bytes; f_bavail counts only blocks usable without privileges.
                long res = stat.f_bavail * stat.f_bsize;

                parcelFileDescriptor.close();

                return res;
            }
            catch (Exception ignored){ }
        }

        return FileTools.FREE_SPACE_ERROR;
    }

    /**
     * Units for bytesTo, each one 1024 times the previous.
     */
    public enum BytesTo
    {
        Kilobytes,
        Megabytes,
        Gigabytes
    }

    /**
     * Each constant carries the string resource that getDisplayNameFromUri shows for that
     * location.
     */
    public enum StorageLocation
    {
        Unknown(R.string.storage_name_unknown),
        InternalStorage(R.string.storage_name_internal),
        ExternalStorage(R.string.storage_name_sdcard);

        private int nameResId;

        StorageLocation(int nameResId) {
            this.nameResId = nameResId;
        }

        public int getNameResId() {
            return nameResId;
        }
    }
}
