package swir4l4;

/**
 * Holds one file system root's name, kind and space figures, as they were when they were read.
 */
public class DriveDetails
{

    String name; // root name, e.g. "/" or "C:\"
    String type; // system display name
    boolean drive; // whether the root is a drive
    boolean floppy; // whether the root is a floppy drive
    boolean readable;
    boolean writable;
    long totalSpace; // in bytes
    long freeSpace; // in bytes
    long usableSpace; // in bytes available to this JVM

    void setName(String Name)
    {
        name = Name;
    }

    String getName()
    {
        return name;
    }

    void setType(String Type)
    {
        type = Type;
    }

    void setDrive(boolean Drive)
    {
        drive = Drive;
    }

    void setFloppy(boolean Floppy)
    {
        floppy = Floppy;
    }

    void setReadable(boolean Readable)
    {
        readable = Readable;
    }

    void setWritable(boolean Writable)
    {
        writable = Writable;
    }

    void setTotalSpace(long TotalSpace)
    {
        totalSpace = TotalSpace;
    }

    void setFreeSpace(long FreeSpace)
    {
        freeSpace = FreeSpace;
    }

    void setUsableSpace(long UsableSpace)
    {
        usableSpace = UsableSpace;
    }

    long getUsableSpace()
    {
        return usableSpace;
    }

}
