/*
 * Holds one storage volume's path, description and removable and emulated flags, plus a File built
 * from the path, and carries them across Parcels. writeToParcel and the Parcel constructor must
 * keep the same order: path, description, two flag bytes, then the File as a Serializable.
 */
package quanovex.biz.vmsoftlib.utils.storage;

import android.os.Parcel;
import android.os.Parcelable;

import androidx.annotation.Nullable;

import java.io.File;

public class StorageVolumeInfo implements Parcelable
{
    private final String m_path;
    private final String m_description;
    private final boolean m_isRemovable;
    private final boolean m_isEmulated;
    private File m_file;

    /**
     * Wraps any directory as a volume with no description and both flags false, so those flags do
     * not describe the real device.
     */
    public static StorageVolumeInfo fromFile(File aPath)
    {
        return new StorageVolumeInfo(aPath.getAbsolutePath(), null, false, false);
    }

    @Nullable
    public String getDescription() { return m_description; }

    @Nullable
    public File getFile() { return m_file; }

    @Nullable
    public String getPath() { return m_path; }

    public boolean isEmulated() { return m_isEmulated; }

    public boolean isRemovable() { return m_isRemovable; }

    StorageVolumeInfo(String aPath, String aDescription, boolean aIsRemovable, boolean aIsEmulated)
    {
        m_path          = aPath;
        m_description   = aDescription;
        m_isRemovable   = aIsRemovable;
        m_isEmulated    = aIsEmulated;

        // m_file stays null when no path is given, which is why getFile is nullable.
        if (m_path != null)
            m_file = new File(m_path);
    }

    private StorageVolumeInfo(Parcel in)
    {
        m_path = in.readString();
        m_description = in.readString();
        // Each flag travels as a single byte, 1 for true and 0 for false; any nonzero byte reads
        // back as true.
        m_isRemovable = (in.readByte() != 0);
        m_isEmulated  = (in.readByte() != 0);
        m_file = (java.io.File)in.readSerializable();
    }

    @Override
    public int describeContents() { return 0; }

    @Override
    public void writeToParcel(Parcel dest, int flags)
    {
        dest.writeString(m_path);
        dest.writeString(m_description);
        dest.writeByte((byte) (m_isRemovable ? 1 : 0));
        dest.writeByte((byte) (m_isEmulated ? 1 : 0));
        // writeSerializable accepts null, so a volume without a File comes back with m_file null.
        dest.writeSerializable(m_file);
    }

    public static final Creator<StorageVolumeInfo> CREATOR = new Creator<StorageVolumeInfo>()
    {
        @Override
        public StorageVolumeInfo createFromParcel(Parcel in)
        {
            return new StorageVolumeInfo(in);
        }

        @Override
        public StorageVolumeInfo[] newArray(int size)
        {
            return new StorageVolumeInfo[size];
        }
    };
}
