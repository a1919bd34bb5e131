/*
 * Implements the storage interface on top of the app's Context: File objects in the private files
 * and cache directories, a write probe for document directories, and concatenation of files. The
 * create methods only build File objects and write nothing to disk; appendToFile writes, and
 * dirExists creates and then deletes a probe file.
 */
package quanovex.biz.vmsoftlib.utils.storage;

import android.content.Context;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.documentfile.provider.DocumentFile;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;

import quanovex.biz.vmsoftlib.utils.FileTools;

public class StorageProvider implements IStorageProvider
{
    private static final String TEST_FILE_NAME = "test";
    private static final String TEST_FILE_MIME_TYPE = "text/plain";

    private final Context mContext;

    public StorageProvider(@NonNull Context context)
    {
        mContext = context;
    }

    @Override
    public boolean dirExists(Uri aDirUri)
    {
        // A null URI counts as a missing directory instead of throwing.
        if (aDirUri == null) {
            return false;
        }

        try
        {
            DocumentFile docFile = FileTools.getDocumentFile(mContext, aDirUri);
            if (docFile == null)
            {
                return false;
            }

            // If I am not able to create file at location, it does not exists
            docFile = docFile.createFile(TEST_FILE_MIME_TYPE, TEST_FILE_NAME);
            // createFile returns null when the provider refuses to write there; the probe is
            // deleted at once, and the result of that delete does not change the answer.
            if (docFile != null)
            {
                docFile.delete();
                return true;
            }
            else return false;
        }
        catch (Exception ignored)
        {
            // Any exception, such as a SecurityException for a revoked permission, is treated as a
            // missing directory.
            return false;
        }
    }

    @Override
    public String getAppFilesDirPath() {
        return mContext.getFilesDir().getPath();
    }

    @Override
    public File createAppFilesDirFile(@NonNull String aFilePath) {
        return new File(mContext.getFilesDir(), aFilePath);
    }

    @Override
    public boolean deleteAppFilesDirFile(@NonNull String aFileName) {
        // An empty name is refused because new File(dir, "") would point at the files directory
        // itself.
        if (aFileName.isEmpty()) return false;
        File f = new File(mContext.getFilesDir(), aFileName);
        return f.delete();
    }

    @Override
    public File createTemporaryFile(@NonNull String aFileName) {
        return new File(mContext.getCacheDir(), aFileName);
    }

    @Override
    public int appendToFile(File aOutFile, File... aFilesToAppend)
    {
        // The true flag opens in append mode, so existing bytes of aOutFile stay and new ones
        // follow them; the file is created if absent.
        try (FileOutputStream fileOutputStream = new FileOutputStream(aOutFile, true))
        {
            int appended = 0;
            for (File file : aFilesToAppend) {
                long fileSize = file.length();
                // Each source is read whole into one array, so its size must fit an int; a larger
                // file returns -1, and any earlier files stay appended.
                if (fileSize >= Integer.MAX_VALUE) {
                    return -1;
                }

                // The total comes from sizes taken before reading, e.g. sources of 10 and 20 bytes
                // return 30.
                appended += (int) fileSize;

                try (FileInputStream fileInputStream = new FileInputStream(file)) {
                    byte[] fileBytes = new byte[(int) fileSize];

                    // A single read may return fewer bytes than requested, so reads go on until the
                    // buffer is full; a file that ends early aborts the append.
                    int read = 0;
                    while (read < fileBytes.length) {
                        int count = fileInputStream.read(fileBytes, read, fileBytes.length - read);
                        if (count == -1) {
                            return -1;
                        }
                        read += count;
                    }

                    fileOutputStream.write(fileBytes);
                }
            }

            return appended;
        } catch (IOException e) {
            return -1;
        }
    }
}
