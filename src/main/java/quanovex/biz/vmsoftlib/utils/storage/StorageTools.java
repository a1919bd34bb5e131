/*
 * Lists storage volumes by looking up StorageManager methods by name and calling them through
 * reflection. getStoragePaths returns the raw path strings; getStorageVolumes builds one
 * StorageVolumeInfo per volume from its path, description and removable and emulated flags. Both
 * return null when the service is missing, a method cannot be found or any reflective call throws,
 * so callers must tell null apart from an empty list.
 */
package quanovex.biz.vmsoftlib.utils.storage;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.storage.StorageManager;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import java.lang.reflect.Array;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;

public final class StorageTools
{
    /**
     * Get paths of mounted storage volumes
     * @param aContext - context
     * @return Paths of mounted storage volumes or null on error
     */
    @TargetApi(15)
    @Nullable
    public static ArrayList<String> getStoragePaths(@NonNull Context aContext)
    {
        StorageManager storageManager = (StorageManager)aContext.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) return null;

        try
        {
            // getMethod finds only public methods; if this one is absent, NoSuchMethodException is
            // caught below and null is returned.
            Method vpMet = storageManager.getClass().getMethod("getVolumePaths");
            Object vpObj = vpMet.invoke(storageManager);
            if (vpObj == null) return null;

            int length = Array.getLength(vpObj);
            // The cast needs a String array, or a ClassCastException leads to null; subList(0,
            // length) covers the whole array, and wrapping it in ArrayList gives a resizable copy
            // instead of the fixed-size Arrays.asList view.
            return new ArrayList<>(Arrays.asList((String [])vpObj).subList(0, length));
        }
        catch (Exception ignored)
        {
            return null;
        }
    }

    /**
     * Get information (path, description, isRemovable, isEmulated) about the storage volumes
     * @param aContext - context
     * @return Info about mounted storage volumes or null on error
     */
    @TargetApi(15)
    @Nullable
    public static ArrayList<StorageVolumeInfo> getStorageVolumes(@NonNull Context aContext)
    {
        StorageManager storageManager = (StorageManager)aContext.getSystemService(Context.STORAGE_SERVICE);
        if (storageManager == null) return null;

        try
        {
            ArrayList<StorageVolumeInfo> storageVolumes = new ArrayList<>();

            // Volume storage class
            Class<?> volumeClass = Class.forName("android.os.storage.StorageVolume");

            // Method's for getting the required volume information
            Method listStorageMet = storageManager.getClass().getMethod("getVolumeList");
            Method getPathMet = volumeClass.getMethod("getPath");
            // This getDescription takes a Context, which is why aContext is passed on every call
            // in the loop.
            Method getDescMet = volumeClass.getMethod("getDescription", Context.class);
            Method isRemovableMet = volumeClass.getMethod("isRemovable");
            Method isEmulatedMet = volumeClass.getMethod("isEmulated");

            Object listVolume = listStorageMet.invoke(storageManager);
            if (listVolume == null) return null;

            int length = Array.getLength(listVolume);

            for (int i = 0; i < length; i++)
            {
                Object storage = Array.get(listVolume, i);

                String path = (String)getPathMet.invoke(storage);
                String desc = (String)getDescMet.invoke(storage, aContext);
                // The Boolean results are unboxed, so a null from either call throws; the catch
                // then discards the whole list, not just that volume.
                boolean isRemovable = (Boolean)isRemovableMet.invoke(storage);
                boolean isEmulated = (Boolean)isEmulatedMet.invoke(storage);

                storageVolumes.add(new StorageVolumeInfo(path, desc, isRemovable, isEmulated));
            }

            return storageVolumes;
        }
        catch (Exception ignored)
        {
            return null;
        }
    }
}
