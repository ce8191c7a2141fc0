/*
 * Holds one file's name and File handle together with raster metadata that other code fills in
 * through plain setters: size, bits and samples per pixel, byte order, upper-left coordinates,
 * pixel scale, value range, band combination, sample format and data type. setFileName and
 * setFileObject keep the name and the handle in step. equals and hashCode use the name alone, so
 * instances work as keys in hash collections. Nothing here reads the file, and each metadata field
 * holds only what was last set.
 */
package swir4l4;

import java.io.File;
import java.nio.ByteOrder;
import java.util.Objects;

public class FileDetails
{

    String filename; // filename
    File fileObject; // on storage
    int width; // width of file if applicable
    int height; // height of file if applicable
    int bpp; // bitsPerPixel in TIFF format Raw Image data
    int spp; // SamplesPerPixel in TIFF format Raw Image data
    ByteOrder byteOrder; // ByteOrder of the data
    double ulX; // Upper Left Corner Longitude
    double ulY; // Upper Left Corner Latitude
    double PixelScaleX;
    double PixelScaleY;
    double min; // min value of data
    double max; // max value of data
    String displayBandCombination; // Display BandCombination
    int SampleFormat; // Sample Format - unsigned/signed/float
    String DataType; // DataType - uInt16/float32

    FileDetails()
    {
        fileObject = null;
        filename = null;
        width = 0;
        height = 0;
        bpp = 0;
        spp = 0;
        byteOrder = ByteOrder.LITTLE_ENDIAN;
        ulX = 0.0;
        ulY = 0.0;
        PixelScaleX = 0.0;
        PixelScaleY = 0.0;
        min = 0.0;
        max = 0.0;
        displayBandCombination = null;
        SampleFormat = 4;
        DataType = null;
    }

    /**
     * Fields not assigned here keep Java defaults, so SampleFormat starts at 0 rather than the 4
     * set by the no-argument constructor. A null name makes new File throw NullPointerException.
     */
    FileDetails(String FileName)
    {
        fileObject = new File(FileName);
        filename = FileName;
        width = 0;
        height = 0;
        bpp = 0;
        spp = 0;
        byteOrder = ByteOrder.LITTLE_ENDIAN;
        ulX = 0.0;
        ulY = 0.0;
        PixelScaleX = 0.0;
        PixelScaleY = 0.0;
    }

    /**
     * Stores the name as given, relative or not, and always reports true. A null name is stored
     * before new File throws NullPointerException, so the old handle stays.
     */
    boolean setFileName(String FileName)
    {
        filename = FileName;
        fileObject = new File(FileName);
        return true;
    }

    String getFileName()
    {
        return filename;
    }

    /**
     * Returns the stored name made absolute against the working directory; null when no name
     * is set.
     */
    String getAbsoluteFileName()
    {
        return (filename == null) ? null : new File(filename).getAbsolutePath();
    }

    /**
     * A non-null handle overwrites the name with its absolute path, so equals then compares that
     * absolute form. A null handle clears only the handle, and the old name stays for toString,
     * equals and hashCode.
     */
    boolean setFileObject(File fileObject)
    {
        this.fileObject = fileObject;
        if (this.fileObject != null)
        {
            filename = fileObject.getAbsolutePath();
        }
        return true;
    }

    File getFileObject()
    {
        return fileObject;
    }

    @Override
    public String toString()
    {
        return filename;
    }

    /**
     * Two objects are equal when they hold the same file name, so one file chosen twice is found
     * even through two objects.
     */
    @Override
    public boolean equals(Object obj)
    {
        // Also covers a null argument, since instanceof is false for null.
        if (!(obj instanceof FileDetails))
        {
            return false;
        }
        // Compares the stored strings exactly, so "a.tif" and its absolute path are not equal; two
        // objects with no name are equal.
        return Objects.equals(filename, ((FileDetails) obj).filename);
    }

    @Override
    public int hashCode()
    {
        return Objects.hashCode(filename);
    }

    int getWidth()
    {
        return width;
    }

    void setWidth(int Width)
    {
        width = Width;
    }

    int getHeight()
    {
        return height;
    }

    void setHeight(int Height)
    {
        height = Height;
    }

    int getBPP()
    {
        return bpp;
    }

    void setBPP(int BPP)
    {
        bpp = BPP;
    }

    int getSPP()
    {
        return spp;
    }

    void setSPP(int SPP)
    {
        spp = SPP;
    }

    ByteOrder getByteOrder()
    {
        return byteOrder;
    }

    void setByteOrder(ByteOrder byteorder)
    {
        byteOrder = byteorder;
    }

    void setUpperLeftCorner(double lon, double lat)
    {
        ulX = lon;
        ulY = lat;
    }

    double[] getUpperLeftCorner()
    {
        // Builds a fresh array on each call, with longitude at index 0 and latitude at 1, so
        // changing the array leaves this object unchanged.
        double[] longlat = new double[2];
        longlat[0] = ulX;
        longlat[1] = ulY;
        return longlat;
    }

    void setUpperLeftLongitude(double lon)
    {
        ulX = lon;
    }

    void setUpperLeftLatitude(double lat)
    {
        ulY = lat;
    }

    double getUpperLeftLongitude()
    {
        return ulX;
    }

    double getUpperLeftLatitude()
    {
        return ulY;
    }

    void setPixelScaleX(double scaleX)
    {
        PixelScaleX = scaleX;
    }

    double getPixelScaleX()
    {
        return PixelScaleX;
    }

    void setPixelScaleY(double scaleY)
    {
        PixelScaleY = scaleY;
    }

    double getPixelScaleY()
    {
        return PixelScaleY;
    }

    void setMinPixelValue(double val)
    {
        min = val;
    }

    double getMinPixelValue()
    {
        return min;
    }

    void setMaxPixelValue(double val)
    {
        max = val;
    }

    double getMaxPixelValue()
    {
        return max;
    }

    void setDisplayBandCombination(String BandCombo)
    {
        // Copies the argument; a null argument throws NullPointerException, so this setter cannot
        // reset the field to null.
        displayBandCombination = new String(BandCombo);
    }

    String getDisplayBandCombination()
    {
        return displayBandCombination;
    }

    int getSampleFormat()
    {
        return SampleFormat;
    }

    void setSampleFormat(int val)
    {
        SampleFormat=val;
    }

    void setDataType(String str)
    {
        // As with the band combination, a null argument throws NullPointerException.
        DataType = new String(str);
    }

    String getDataType()
    {
        return DataType;
    }

}
