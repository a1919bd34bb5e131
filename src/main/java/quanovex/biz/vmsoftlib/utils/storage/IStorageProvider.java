package quanovex.biz.vmsoftlib.utils.storage;

import android.net.Uri;

import androidx.annotation.NonNull;

import java.io.File;

/**
 * Abstraction over app-private storage and directory access checks.
 */
public interface IStorageProvider
{
    /**
     * Check if given directory is accessible by the app
     * @param aDirUri - directory to be check
     * @return result
     */
    boolean dirExists(Uri aDirUri);

    /**
     * Get location on the storage device to store files owned by this application (files are private by default)
     * @return absolute path
     */
    String getAppFilesDirPath();

    /**
     * Creates java.io.File object of file stored at app files dir
     * @param aFilePath is file name (including extension)
     * @return java.io.File object
     */
    File createAppFilesDirFile(@NonNull String aFilePath);

    /**
     * Deletes file stored at app files dir
     * @param aFilePath is file name (including extension)
     * @return result
     */
    boolean deleteAppFilesDirFile(@NonNull String aFilePath);

    /**
     * Creates file in cache directory private only for the application (deleted on removal of application)
     * @param aFileName is file name (including extension)
     * @return File object of the new file
     */
    File createTemporaryFile(@NonNull String aFileName);

    /**
     * Append multiple files to a single file. The append is done in sequence defined by the aFilesToAppend array
     * @param aOutFile - file to be modified
     * @param aFilesToAppend - the files to be inserted to aOutFile file
     * @return total number of appended bytes, or -1 on error
     */
    int appendToFile(File aOutFile, File... aFilesToAppend);
}
