/*
 * Fits a linear regression on each tile of a GDAL raster in a background SwingWorker, then reduces
 * the tile results to one set of constants. doInBackground opens the LHS and RHS datasets, sets
 * nodata to 0 and computes exact statistics for every band. It then reads both images in
 * horizontal strips of YSamples scan lines and cuts each strip into XSamples-wide tiles. For each
 * tile, every LHS band except the last becomes a predictor column, a bias column is added, and the
 * last LHS band is the target; JAMA's solve and QR fit it, with getCoefficientMatrix as a
 * pseudo-inverse fallback. Each tile's first four constants go to SegmentRegConsts and progress
 * goes to process; at the end RegConsts takes, for each coefficient, the tile value with the
 * smallest magnitude.
 */
package swir4l4;

import Jama.Matrix;
import Jama.QRDecomposition;
import Jama.SingularValueDecomposition;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.Driver;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconst;
import org.gdal.gdalconst.gdalconstConstants;

/**
 * The Boolean result is true once all tiles are solved and reduced, and false when both solvers
 * fail on a tile; the Integer chunks are progress percentages.
 */
public class RegressionConstantsDerivation4DifferentSegmentsOfDataset extends SwingWorker<Boolean, Integer>
{
    FileDetails LHSFile;
    FileDetails RHSFile;
    /**
     * Only its length() is read here; it sets the design matrix width and the solution length to
     * length()+1.
     */
    String LHSBands;
    String RHSBands;
    /**
     * The caller owns this array and it is written in place. Each solved tile overwrites its
     * leading entries, and at the end it holds the minimum-magnitude values, so it needs at least
     * LHSBands.length()+1 and at least 4 elements.
     */
    double[] RegConsts; // This is Array containing, GlobalRegression Constants
    /**
     * Indexed [tile row][tile column][coefficient]; doInBackground allocates it with four
     * coefficients per tile.
     */
    double[][][] SegmentRegConsts; // This Array contains Segment Regression Constants
    /**
     * May be null; process then skips the update.
     */
    JProgressBar ProgressBar;
    /**
     * Single-precision machine epsilon widened to double; getCoefficientMatrix treats singular
     * values at or below it as zero.
     */
    double FLT_EPSILON = 1.192092896e-07f;
    /**
     * Holds one band's GDAL statistics; each field is a one-element array because the GDAL
     * bindings return values through array arguments.
     */
    class BandStaticstics 
    {
        /**
         * Boxed so GetNoDataValue can fill it; it is read right after the band's nodata has been
         * set to 0.
         */
        Double[] NoDataValue = new Double[1];
        double[] min = new double[1];
        double[] max = new double[1];
        double[] mean = new double[1];
        double[] stddev = new double[1];
    }
    /**
     * Filled by doInBackground with one entry per band; ApplyHistogramMatch reads these, so it
     * must run after that.
     */
    BandStaticstics[] LHSBandStaticstics;
    BandStaticstics[] RHSBandStaticstics;   
    
    /**
     * Keeps references only; no dataset is opened until doInBackground runs on the worker thread.
     */
    public RegressionConstantsDerivation4DifferentSegmentsOfDataset(double[] regConsts, 
            FileDetails LHSfile, String LHSbands, FileDetails RHSfile, String RHSbands, JProgressBar progressBar) 
    {
        this.LHSFile = LHSfile;
        this.LHSBands = LHSbands;
        this.RHSFile = RHSfile;
        this.RHSBands = RHSbands;
        this.RegConsts = regConsts;
        this.ProgressBar=progressBar;
    }

    /**
     * Tile width in pixels; doInBackground clips this field to the LHS raster width.
     */
    int XSamples = 1024; // No of Samples along X direction
    int YSamples = 1024; //No of Samples along Y direction

    /**
     * Runs on the worker thread. For each dataset, nodata is set on all bands before any
     * statistics are computed. Both return statements close the datasets. Exceptions thrown by
     * GDAL or by buffer access reach done through get().
     */
    @Override
    public Boolean doInBackground() 
    {
        System.out.println("Running getRegressionConstantsForFullImage Thread");
        long stTime = System.currentTimeMillis();

    // Drivers must be registered before gdal.Open can read any format.
    gdal.AllRegister();
        // Opened read-only; delete() on both datasets releases them before each return statement.
        Dataset LHSDataset = gdal.Open(this.LHSFile.getAbsoluteFileName(), gdalconstConstants.GA_ReadOnly);
        
        //Getting Drivers
        Driver LHSDriver = LHSDataset.GetDriver();
        System.out.println("Driver:" + LHSDriver.getShortName() + "/" + LHSDriver.getLongName());
        
        //Getting no. of Bands  
        int LHSrasterCount = LHSDataset.getRasterCount();
        int LHSrasterXSize = LHSDataset.getRasterXSize();
        int LHSrasterYSize = LHSDataset.getRasterYSize();
        
        // Band 1's type stands for every band and decides the buffer size, the view type and the
        // branch taken per pixel.
        int LHSrasterDataType = LHSDataset.GetRasterBand(1).GetRasterDataType();
        // Float64 pixels are read through GDAL as Float32, the type the Float views hold.
        int LHSBufferDataType = (LHSrasterDataType == gdalconst.GDT_Float64) ? gdalconst.GDT_Float32 : LHSrasterDataType;

        // Band
        Band[] LHSBand = new Band[LHSrasterCount];
        // GDAL band numbers start at 1 and array slots at 0.
        for(int bandNo=0; bandNo< LHSrasterCount; bandNo++)
            LHSBand[bandNo] = LHSDataset.GetRasterBand(bandNo+1);
        
        LHSBandStaticstics = new BandStaticstics[LHSrasterCount];
        for(int bandNo=0; bandNo< LHSrasterCount; bandNo++)
        {
            // Marking 0 as nodata makes ComputeStatistics leave zero pixels out of min, max, mean
            // and stddev.
            LHSBand[bandNo].SetNoDataValue(0);
            LHSBandStaticstics[bandNo] = new BandStaticstics();
        }
        
        System.out.println("LHSDataset details for : " + LHSDataset.GetFileList());    
        for(int bandNo=0; bandNo < LHSrasterCount; bandNo++)
        {
            LHSBand[bandNo].GetNoDataValue(LHSBandStaticstics[bandNo].NoDataValue);
            // approx_ok false asks GDAL for exact statistics over all pixels rather than an
            // overview or a sample.
            LHSBand[bandNo].ComputeStatistics(false, LHSBandStaticstics[bandNo].min, LHSBandStaticstics[bandNo].max,
                    LHSBandStaticstics[bandNo].mean, LHSBandStaticstics[bandNo].stddev);
            System.out.println("LHSDataset Details : " 
                    +"BAND[" + (bandNo+1) + "] -> " 
                    + " WIDTH=" + LHSrasterXSize + " HEIGHT="+LHSrasterYSize
                    + " DataType = " + gdal.GetDataTypeName(LHSrasterDataType)
                    + " NoDataValue = " + LHSBandStaticstics[bandNo].NoDataValue[0]
                    + " Min = " + LHSBandStaticstics[bandNo].min[0]
                    + " Max = " + LHSBandStaticstics[bandNo].max[0]
                    + " Mean = " + LHSBandStaticstics[bandNo].mean[0]
                    + " StdDev = " + LHSBandStaticstics[bandNo].stddev[0]);
        }
        
        gdal.AllRegister();
        
        Dataset RHSDataset = gdal.Open(this.RHSFile.getAbsoluteFileName(), gdalconstConstants.GA_ReadOnly);
        
        //Getting Drivers
        Driver RHSDriver = RHSDataset.GetDriver();
        System.out.println("Driver: "+ RHSDriver.getShortName() + "/" + RHSDriver.getLongName());
    
        //Getting Dataset Info
        double[] RHSGeoTransform = RHSDataset.GetGeoTransform();
        // GeoTransform entries 1 and 5 are the pixel width and height, and entries 0 and 3 are the
        // top-left origin.
        System.out.println("Pixel Size = " + RHSGeoTransform[1] + " , " + RHSGeoTransform[5]);
        System.out.println("Origin = " + RHSGeoTransform[0] + " , " + RHSGeoTransform[3]);
        
        //Getting no. of Bands  
        int RHSrasterCount = RHSDataset.getRasterCount();
        int RHSrasterXSize = RHSDataset.getRasterXSize();
        int RHSrasterYSize = RHSDataset.getRasterYSize();
        
        int RHSrasterDataType = RHSDataset.GetRasterBand(1).GetRasterDataType();
        int RHSBufferDataType = (RHSrasterDataType == gdalconst.GDT_Float64) ? gdalconst.GDT_Float32 : RHSrasterDataType;
        
        // Band
        Band[] RHSBand = new Band[RHSrasterCount];
        for(int bandNo=0; bandNo< RHSrasterCount; bandNo++)
            RHSBand[bandNo] = RHSDataset.GetRasterBand(bandNo+1);
        
        //Band StaticStics
        RHSBandStaticstics = new BandStaticstics[RHSrasterCount];
        for(int bandNo=0; bandNo< RHSrasterCount; bandNo++)
        {
            RHSBand[bandNo].SetNoDataValue(0);
            RHSBandStaticstics[bandNo] = new BandStaticstics();
        }
        System.out.println("RHSDataset details for : " + RHSDataset.GetFileList());    
        for(int bandNo=0; bandNo < RHSrasterCount; bandNo++)
        {
            RHSBand[bandNo].GetNoDataValue(RHSBandStaticstics[bandNo].NoDataValue);
            RHSBand[bandNo].ComputeStatistics(false, RHSBandStaticstics[bandNo].min, RHSBandStaticstics[bandNo].max,
                    RHSBandStaticstics[bandNo].mean, RHSBandStaticstics[bandNo].stddev);
            System.out.println("RHSDataset Details : " 
                    +"BAND[" + (bandNo+1) + "] -> " 
                    + " WIDTH=" + RHSrasterXSize + " HEIGHT="+RHSrasterYSize
                    + " DataType = " + gdal.GetDataTypeName(RHSrasterDataType)
                    + " NoDataValue = " + RHSBandStaticstics[bandNo].NoDataValue[0]
                    + " Min = " + RHSBandStaticstics[bandNo].min[0]
                    + " Max = " + RHSBandStaticstics[bandNo].max[0]
                    + " Mean = " + RHSBandStaticstics[bandNo].mean[0]
                    + " StdDev = " + RHSBandStaticstics[bandNo].stddev[0]);
        }

        
        // Do calculation For Regression
        //Source Data
       if(XSamples > LHSrasterXSize)
            XSamples = LHSrasterXSize;
       
       // Tiles never exceed the image: a 600 x 800 LHS raster gives 600 x 800 samples and so a
       // single tile.
       if(YSamples > LHSrasterYSize)
            YSamples = LHSrasterYSize;
       System.out.println("Xsamples & YSamples = " + XSamples + ", " + YSamples);
        
       
       // One row per tile pixel, which is 1024*1024 = 1,048,576 rows at the default size. The fill
       // writes predictors to columns 0..LHSrasterCount-2 and the bias to column LHSrasterCount-1.
       Matrix LHSMatrix = new Matrix(XSamples*YSamples, this.LHSBands.length()+1);
       Matrix RHSMatrix = new Matrix(XSamples*YSamples, 1);       
       Matrix RegressionConstantsMatrix = new Matrix(this.LHSBands.length()+1, 1);;

       // Replaced by each solution's backing array.
       double[][] RegressionConstantsArray = new double[this.LHSBands.length()+1][1];

       int NegativePixelCount = 0;
       int PositivePixelCount = 0;
       int reg2Count = 0;
       
       ByteBuffer[] LHSByteBuf = new ByteBuffer[LHSrasterCount];
       
       ByteBuffer[] RHSByteBuf = new ByteBuffer[RHSrasterCount];        
       
        //Allocating LHS Buffers
        for(int bandNo = 0; bandNo < LHSrasterCount; bandNo++)
        {
            // GetDataTypeSize gives bits, hence the /8. An Int16 raster 2500 pixels wide needs
            // 1024*2500*2 = 5,120,000 bytes per band. The buffer spans the full raster width so
            // that one read serves every tile in the strip.
            LHSByteBuf[bandNo] = ByteBuffer.allocateDirect(YSamples*LHSrasterXSize*(gdal.GetDataTypeSize(LHSBufferDataType)/8)); // One strip of YSamples scan lines
            // Native order lets the float and short views decode the samples in the machine's byte
            // order, which is the order GDAL's raw read writes.
            LHSByteBuf[bandNo].order(ByteOrder.nativeOrder());
            System.out.println("LHSByteBuf capcity = " + LHSByteBuf[bandNo].capacity() + "\tByte Order = " + LHSByteBuf[bandNo].order().toString());
        }
        
        //Allocating RHS Buffers
        for(int bandNo = 0; bandNo < RHSrasterCount; bandNo++)
        {
            RHSByteBuf[bandNo] = ByteBuffer.allocateDirect(YSamples*RHSrasterXSize*(gdal.GetDataTypeSize(RHSBufferDataType)/8)); // One strip of YSamples scan lines
            RHSByteBuf[bandNo].order(ByteOrder.nativeOrder());
            System.out.println("RHSByteBuf capcity = " + RHSByteBuf[bandNo].capacity() + "\tByte Order = " + RHSByteBuf[bandNo].order().toString());
        }
        
        
        // Typed views per band over the byte buffers; only the array matching the LHS type name
        // gets filled.
        ShortBuffer[] LHSShortBuf = new ShortBuffer[LHSrasterCount];
        ShortBuffer[] RHSShortBuf = new ShortBuffer[RHSrasterCount+1];
        FloatBuffer[] LHSFloatBuf = new FloatBuffer[LHSrasterCount];
        FloatBuffer[] RHSFloatBuf = new FloatBuffer[RHSrasterCount+1];
        
        // Types are matched by name, so "Float" matches every float type name and "Int16" also
        // matches UInt16. RHS views are indexed by LHS band number and made for the RHS bands
        // that exist.
        for(int bNo = 0; bNo < LHSrasterCount; bNo++)
        {
            // These views are rebuilt after every strip read below.
            if(gdal.GetDataTypeName(LHSrasterDataType).contains("Float"))
            {
                LHSFloatBuf[bNo] = LHSByteBuf[bNo].asFloatBuffer();
                if(bNo < RHSByteBuf.length) RHSFloatBuf[bNo] = RHSByteBuf[bNo].asFloatBuffer();
            }
            else if (gdal.GetDataTypeName(LHSrasterDataType).contains("Int16"))
            {
                LHSShortBuf[bNo] = LHSByteBuf[bNo].asShortBuffer();
                if(bNo < RHSByteBuf.length) RHSShortBuf[bNo] = RHSByteBuf[bNo].asShortBuffer();
            }
            else if (gdal.GetDataTypeName(LHSrasterDataType).contains("Byte"))
            {
                //Do Nothing for time being
            }
        }
        
        // Integer division, so pixels beyond whole tiles are never sampled. A 2500 x 3000 raster
        // gives 2 x 2 tiles, and columns and rows from 2048 on are skipped.
        int rasterYSegmentsCount = LHSrasterYSize/YSamples;
        int rasterXSegmentsCount = LHSrasterXSize/XSamples;
        
        System.out.println("Segmnet in Y & X direction =  " + rasterYSegmentsCount + ", " + rasterXSegmentsCount + "\t total segments = " + (rasterXSegmentsCount*rasterYSegmentsCount));
        // Four slots per tile, whatever the length of the solution.
        SegmentRegConsts = new double[rasterYSegmentsCount][rasterXSegmentsCount][4];
        
        int MatrixCurrentRowNo = 0;
        boolean BackGround_Pixel_Flag = false;
        // UInt16 samples are read through the short views without their sign; Byte pixels are
        // unsigned too.
        int LHSShortMask = gdal.GetDataTypeName(LHSrasterDataType).equals("UInt16") ? 0xFFFF : -1;
        
        int SegmentStartScan = 0;
        int SegmentStartPixel = 0;
        
        int SegmentHeight = YSamples;
        int SegmentWidth  = XSamples;
        
        for(int YSegmentNo = 0; YSegmentNo < rasterYSegmentsCount; YSegmentNo++)
        {
            System.out.println("Reading Segment No = " + (YSegmentNo*(rasterXSegmentsCount)));
            
            SegmentStartScan = YSegmentNo * SegmentHeight;
            
            for(int bandNo=0; bandNo < LHSrasterCount;bandNo++)
            {
                // clear, put and flip leave position 0 and the limit at the bytes just copied,
                // which the views built next depend on.
                LHSByteBuf[bandNo].clear();
                // ReadRaster_Direct returns a direct buffer holding the whole strip in the buffer
                // type; put copies it into the preallocated buffer, which is exactly that size.
                LHSByteBuf[bandNo].put(LHSBand[bandNo].ReadRaster_Direct(0, SegmentStartScan, LHSrasterXSize, SegmentHeight, LHSBufferDataType));
                LHSByteBuf[bandNo].flip();
            }
            
            for(int bandNo=0; bandNo < RHSrasterCount;bandNo++)
            {
                RHSByteBuf[bandNo].clear();
                RHSByteBuf[bandNo].put(RHSBand[bandNo].ReadRaster_Direct(0, SegmentStartScan, RHSrasterXSize, SegmentHeight, RHSBufferDataType));
                RHSByteBuf[bandNo].flip();
            }
    
            for(int bNo = 0; bNo < LHSrasterCount; bNo++)
            {
                if(gdal.GetDataTypeName(LHSrasterDataType).contains("Float"))
                {
                    // asFloatBuffer and asShortBuffer start at the byte buffer's current position,
                    // so rebuilding them after flip makes view index i the i-th sample of this
                    // strip.
                    LHSFloatBuf[bNo] = LHSByteBuf[bNo].asFloatBuffer();
                    if(bNo < RHSByteBuf.length) RHSFloatBuf[bNo] = RHSByteBuf[bNo].asFloatBuffer();
                }
                else if (gdal.GetDataTypeName(LHSrasterDataType).contains("Int16"))
                {
                    LHSShortBuf[bNo] = LHSByteBuf[bNo].asShortBuffer();
                    if(bNo < RHSByteBuf.length) RHSShortBuf[bNo] = RHSByteBuf[bNo].asShortBuffer();
                }
                else if (gdal.GetDataTypeName(LHSrasterDataType).contains("Byte"))
                {
                    //Do Nothing for time being
                }
            }

            // All tiles of a strip come from buffers that are already filled, so GDAL is read once
            // per strip rather than once per tile.
            for(int XSegmentNo = 0; XSegmentNo < rasterXSegmentsCount; XSegmentNo++)
            {
                System.out.println("Processing Segment(Y, X) = (" + YSegmentNo + ", " + XSegmentNo + ")" + "\tSegment No = " + ((XSegmentNo+1) * (YSegmentNo+1)));
                // Row numbering restarts for each tile, so the previous tile's rows are
                // overwritten.
                MatrixCurrentRowNo = 0;
                for(int scanNo = 0; scanNo < SegmentHeight; scanNo++)
                {
                    // Offset of the tile's first pixel in this scan line, within the row-major
                    // strip. Scan 3 of tile column 1 in a 2500-wide raster is 3*2500 + 1024 =
                    // 8524.
                    SegmentStartPixel = ((scanNo * LHSrasterXSize) + (XSegmentNo * SegmentWidth));
                    
                    // Each scan adds SegmentWidth rows, so after SegmentHeight scans the row count
                    // equals the matrix's row dimension; this guard only stops an overrun.
                    if(MatrixCurrentRowNo >= (SegmentWidth * SegmentHeight))
                    break;
                    
                    BackGround_Pixel_Flag = false;
                    // The matrix row for scan s and tile column c is s*SegmentWidth + c.
                    for(int pixelNo = SegmentStartPixel; 
                            pixelNo < (SegmentStartPixel+SegmentWidth) && MatrixCurrentRowNo < (SegmentWidth*SegmentHeight);
                            MatrixCurrentRowNo++,pixelNo++)
                    {
                        //Filling LHSmatrix Row
                         for(int bandNo=0; bandNo < LHSrasterCount-1; bandNo++)
                         {
                            // Bands 0..LHSrasterCount-2 are predictors: with four LHS bands, bands
                            // 0, 1 and 2 fill columns 0, 1 and 2. The type name is tested for each
                            // sample, and Float32 and Float64 both take the float branch.
                            if(gdal.GetDataTypeName(LHSrasterDataType).contains("Float"))
                            {
                                LHSMatrix.set(MatrixCurrentRowNo, bandNo, LHSFloatBuf[bandNo].get(pixelNo));
                                // A zero in any predictor band marks the pixel as background.
                                // Float.compare ranks -0.0 below 0, so only +0.0 sets the flag.
                                if(Float.compare(LHSFloatBuf[bandNo].get(pixelNo), 0) == 0)
                                    BackGround_Pixel_Flag = true;
                            }
                            else if(gdal.GetDataTypeName(LHSrasterDataType).contains("Int16"))
                            {
                                // The mask keeps Int16 signed (x & -1 = x) and widens UInt16, so a
                                // stored short of -1 becomes 65535.
                                LHSMatrix.set(MatrixCurrentRowNo, bandNo, LHSShortBuf[bandNo].get(pixelNo) & LHSShortMask);
                                // Testing the raw short for zero works for signed and unsigned
                                // data alike.
                                if(LHSShortBuf[bandNo].get(pixelNo) == 0)
                                    BackGround_Pixel_Flag = true;
                            }
                            else if(gdal.GetDataTypeName(LHSrasterDataType).contains("Byte"))
                            {
                                // & 0xFF reads Byte samples as 0..255 instead of Java's signed
                                // -128..127.
                                LHSMatrix.set(MatrixCurrentRowNo, bandNo, LHSByteBuf[bandNo].get(pixelNo) & 0xFF);
                                if (LHSByteBuf[bandNo].get(pixelNo) == 0)
                                    BackGround_Pixel_Flag = true;
                            }
                         }

                        // Background pixels keep their band values and their target but get bias
                        // 0, so they add nothing to the constant term; all other pixels get bias
                        // 1.
                        if(BackGround_Pixel_Flag)  // Background Pixels
                            LHSMatrix.set(MatrixCurrentRowNo, LHSrasterCount-1, 0);
                        else
                            LHSMatrix.set(MatrixCurrentRowNo, LHSrasterCount-1, 1); //Writing Bias - 1 to set bias as only addition, i.e. constant term in equation
                        // Reset so that the next pixel's background test starts fresh.
                        BackGround_Pixel_Flag = false;
                        
                        //Filling RHS Matrix Row
                        if(gdal.GetDataTypeName(LHSrasterDataType).contains("Float"))
                        {
                            // The target is the last LHS band at the same pixel.
                            RHSMatrix.set(MatrixCurrentRowNo, 0, LHSFloatBuf[LHSrasterCount-1].get(pixelNo));
                        }
                        else if(gdal.GetDataTypeName(LHSrasterDataType).contains("Int16"))
                        {
                            RHSMatrix.set(MatrixCurrentRowNo, 0, LHSShortBuf[LHSrasterCount-1].get(pixelNo) & LHSShortMask);
                        }                                        
                        else if(gdal.GetDataTypeName(LHSrasterDataType).contains("Byte"))
                        {
                            RHSMatrix.set(MatrixCurrentRowNo, 0, LHSByteBuf[LHSrasterCount-1].get(pixelNo) & 0xFF);
                        }                
                    } // pixelNo loop

                } //ScanNo Loop
                
                System.out.println("Solution for Segment No ( Y, X) = ("+ YSegmentNo +", " + XSegmentNo +")" );
                System.out.println("\n----------------------------------------------");
               
                // JAMA's solve uses LU for a square matrix and a QR least-squares fit otherwise,
                // and throws a RuntimeException on a singular or rank-deficient matrix. The
                // explicit QR solve that follows overwrites RegConsts, so its result is the one
                // stored.
                try {
                    RegressionConstantsMatrix = LHSMatrix.solve(RHSMatrix);
                    System.out.println("JAMA Constants = " + Arrays.toString(RegressionConstantsMatrix.getRowPackedCopy()));
                    RegressionConstantsArray = RegressionConstantsMatrix.getArray();
                    for(int i=0; i<RegressionConstantsArray.length; i++) {
                       // Copies as many constants as the solution has rows, so RegConsts must be
                       // at least that long.
                       this.RegConsts[i] = RegressionConstantsArray[i][0];
                    }
                    
                    QRDecomposition qr = new QRDecomposition(LHSMatrix);
                    RegressionConstantsMatrix = qr.solve(RHSMatrix);
                    System.out.println("QR-decomposition Constants = " + Arrays.toString(RegressionConstantsMatrix.getRowPackedCopy()));
                    RegressionConstantsArray = RegressionConstantsMatrix.getArray();
                    for(int i=0; i<RegressionConstantsArray.length; i++) {
                       this.RegConsts[i] = RegressionConstantsArray[i][0];
                    }
                }
                catch(Exception e1) 
                {
                    // On failure the pseudo-inverse route is tried; the run is abandoned only if
                    // that throws as well.
                    e1.printStackTrace();
                    try
                    {
                        RegressionConstantsMatrix = getCoefficientMatrix(LHSMatrix, RHSMatrix);
                        RegressionConstantsArray = RegressionConstantsMatrix.getArray();
                        for(int i=0; i<RegressionConstantsArray.length; i++) {
                          this.RegConsts[i] = RegressionConstantsArray[i][0];
                        }
                        System.out.println("SVD Regression Constants Values = " + Arrays.toString(this.RegConsts));
                    }
                    catch(Exception e2)
                    {
                        System.out.println("Matrix Solution Failed 2nd time even after using SVD");
                        // The datasets are closed before the early return; RegConsts keeps
                        // whatever the last successful solve wrote.
                        LHSDataset.delete();
                        RHSDataset.delete();
                        return false;
                    }
                }

                //Store this Segment regression Constants to  SegmentRegConst array
                for(int i=0; i<4; i++)
                    SegmentRegConsts[YSegmentNo][XSegmentNo][i] = RegConsts[i];
                
                // M - M yields a freshly allocated zero matrix of the same shape for the next
                // tile.
                LHSMatrix = LHSMatrix.minus(LHSMatrix);
                // The same for the target vector. The publish call below reports completed tiles
                // as a percentage: tile (0, 1) of a 2 x 2 grid gives (0*2+1+1)*100/4 = 50.
                RHSMatrix = RHSMatrix.minus(RHSMatrix);
                
                //Setting Progress Bar
                publish((int)(((double)(YSegmentNo*rasterXSegmentsCount+XSegmentNo+1)*100)/(rasterYSegmentsCount*rasterXSegmentsCount)));
            }
        }
        //Setting Progress Bar - 100%
        publish(100);

        // Reached only after every tile is solved.
        LHSDataset.delete();
        RHSDataset.delete();
    
        long stopTime = System.currentTimeMillis();
        System.out.println("Total Time Taken for getRegressionConstantsForFullImage Thread = " + ((stopTime-stTime)/1000) + "\t seconds");
        System.out.println("Exiting getRegressionConstantsForFullImage Thread .....");
        
        System.out.println("Segment Wise Regression Constants");
        for(int y=0; y < rasterYSegmentsCount; y++)
        {
            for(int x=0; x<rasterXSegmentsCount;x++)
               System.out.println("Segment[" + y + "][" + x + "] = " + Arrays.toString(SegmentRegConsts[y][x])); 
        }
       
    // Now Calculating Regression Constants with Minimum absolute value Of Coefficients
       int trivial_sol_count = 0;
       
       // Initializing RegConsts with First Segment's Reg Constant
       for(int i=0; i<4; i++)
          RegConsts[i] = SegmentRegConsts[0][0][i];
       
    // Tiles are scanned row by row, after tile [0][0] has seeded RegConsts.
    for(int y=0; y < rasterYSegmentsCount; y++)
    {
      for(int x=0; x<rasterXSegmentsCount;x++)
      {
            if(Double.compare(SegmentRegConsts[y][x][0], 0) == 0 
                    &&
                    Double.compare(SegmentRegConsts[y][x][1], 0) == 0
                    &&
                    Double.compare(SegmentRegConsts[y][x][2], 0) == 0
                    &&
                    Double.compare(SegmentRegConsts[y][x][3], 0) == 0 )
                     trivial_sol_count++;
                  
            // Each coefficient is chosen on its own, so the result can mix constants from
            // different tiles. Values 0.8, -0.3 and 0.5 for one coefficient give -0.3 with its
            // sign kept. Because the comparison is strict, a tie keeps the earlier tile.
            for(int i=0; i<4; i++) 
            {
                // For Minimum reg consts value
                if(Double.compare(Math.abs(SegmentRegConsts[y][x][i]), Math.abs(RegConsts[i])) < 0)
                    RegConsts[i] = SegmentRegConsts[y][x][i];
            }
      }
   }          
    System.out.println("Min Regression Constants Values = " + Arrays.toString(this.RegConsts));
    // done reads this result through get().
    return true;
    }
    
        /**
         * Maps each value in place by matching mean and standard deviation: (x - LHS mean) * (RHS
         * stddev / LHS stddev) + RHS mean. With x=120, means 100 and 50, and stddevs 10 and 20,
         * the result is 20*2 + 50 = 90. Only the first rasterXSize values of each band change.
         * This needs the statistics that doInBackground computes. The cast to short drops
         * the fraction toward zero. If the LHS stddev is 0 the ratio is infinite or NaN, and NaN
         * casts to 0.
         */
        public boolean ApplyHistogramMatch(ShortBuffer[] LHS, ShortBuffer[] RHS, int rasterXSize, int rasterCount)
    {
        
        // y = mx + c
        double HistogramMatchPixel = 0;
        long NegativePixels = 0;
        // Bands are paired by index, so both statistics arrays need at least rasterCount entries.
        for (int bandNo=0; bandNo<rasterCount; bandNo++)
        {
            for(int PixelNo = 0; PixelNo < rasterXSize; PixelNo++)
            {
                // Absolute get and put leave the buffers' positions unchanged.
                HistogramMatchPixel = (LHS[bandNo].get(PixelNo)-LHSBandStaticstics[bandNo].mean[0])*
                                    (RHSBandStaticstics[bandNo].stddev[0]/LHSBandStaticstics[bandNo].stddev[0]) +
                                     RHSBandStaticstics[bandNo].mean[0];
                if(HistogramMatchPixel < 0)
                    NegativePixels++;
                LHS[bandNo].put(PixelNo, (short)HistogramMatchPixel);
            }
        }

        // The only return, so the result is true whatever the data.
        return true;
    }
    
     /**
      * Least-squares coefficients through the normal equations, C = pinv(M'M) * M' * F, where M
      * has one row per pixel and F holds the targets. The SVD runs on the small square M'M rather
      * than on the tall M. When some singular values are dropped, this gives the minimum-norm fit.
      */
     public Matrix getCoefficientMatrix(Matrix LISS3Matrix, Matrix SWIRBandMatrix)
    {
        Matrix  C;
        
        //Compute for Singular Value Decomposition
        Matrix M = LISS3Matrix;
        Matrix F = SWIRBandMatrix;
        
        // T = M' * M ---> Symmetric Matrix
        Matrix MT = M.transpose();
        // M'M is columns x columns, for example 5 x 5 for five columns, whatever the tile size.
        Matrix TEMP  = MT.times(M);
        // For this symmetric matrix TEMP = U*S*V', so V*S+*U' is its pseudo-inverse.
        SingularValueDecomposition svd = TEMP.svd();
        Matrix U = svd.getU();
        Matrix V = svd.getV();
        Matrix D = svd.getS();
        
        // Using Pseudo-Inverse MD(+)
           //getting Inverse Diag(D(+))
        double diag_value = 0;
        for(int i=0; i < D.getColumnDimension(); i++)    
        {
          diag_value = D.get(i, i);
          // Singular values above FLT_EPSILON are inverted and the rest set to zero: 4 and 1e-9
          // become 0.25 and 0, so the near-null direction is dropped rather than divided by.
          if( diag_value > FLT_EPSILON)
             D.set(i, i, (1/diag_value));
          else
            D.set(i, i, 0);
        }  
        
        // Pseudo-inverse of M'M.
        Matrix IM = V.times(D).times(U.transpose());
        
        C = (IM.times(MT)).times(F);
        return C;
    }

    /**
     * Runs on the Event Dispatch Thread with the values published since the last call; the list is
     * not empty, and only the newest percentage is shown.
     */
    @Override
    protected void process(List<Integer> Values) 
    {
        // process receives a list of published values, 
        // as the messages arrive may be delayed. 
        // So Display the last or most recent message
        final int mostRecentValue = Values.get(Values.size()-1);
        // Queues the update as a further task on the Event Dispatch Thread; a null bar is skipped.
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run() 
            {
                if(ProgressBar!=null)
                    ProgressBar.setValue(mostRecentValue);
            } 
        });
    }
    
    @Override
    protected void done() 
    {
        // get() on a cancelled worker throws CancellationException, so this branch does not call
        // it.
        if (isCancelled()) 
        {
            System.out.println("getRegressionConstantsForFullImage Experiment session cancelled by user. Closing Session...");
        } 
        else 
        {
           try 
           {
                // get() returns doInBackground's result, or wraps whatever it threw in an
                // ExecutionException.
                Boolean status = get();
                System.out.println("getRegressionConstantsForFullImage Completed with status: " + status);
            }
            catch (InterruptedException e) 
            {
                e.printStackTrace();
                System.out.println("getRegressionConstantsForFullImage FAILED - InterruptedException");      
            } 
            catch (ExecutionException e) 
            {
                e.printStackTrace();
                System.out.println("getRegressionConstantsForFullImage FAILED - ExecutionException");      
            }
            System.out.println("getRegressionConstantsForFullImage Experiment session ended.");
        }
    }
}
