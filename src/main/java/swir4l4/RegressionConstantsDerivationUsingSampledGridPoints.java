/*
 * Fits linear regression coefficients from raster pixels in a background SwingWorker, reading
 * images through GDAL and solving with JAMA. doInBackground opens both datasets and stores
 * per-band statistics in the shared BandStaticstics arrays. It then reads the left-hand raster one
 * scanline at a time into a design matrix and a target column. The design matrix holds every band
 * but the last, plus a 0/1 non-background column, and the last band is the target. The system is
 * solved by least squares, then by QR, and if either throws, by the SVD pseudo-inverse in
 * getCoefficientMatrix, with results going into the caller's RegConsts array. Progress percentages
 * flow through publish and process to the progress bar, and ApplyHistogramMatch reads the
 * statistics, so it needs doInBackground to have run first.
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

public class RegressionConstantsDerivationUsingSampledGridPoints extends SwingWorker<Boolean, Integer> {

    FileDetails LHSFile;
    FileDetails RHSFile;
    /**
     * Only the length of this string is used here, as the number of predictor columns; it fixes
     * the design matrix width at that length plus one.
     */
    String LHSBands;
    String RHSBands;
    /**
     * Caller-owned output array, written in place; it must have at least LHSBands.length()+1
     * entries, one per design-matrix column.
     */
    double[] RegConsts;
    JProgressBar ProgressBar;
    /**
     * Cutoff below which a singular value in getCoefficientMatrix is zeroed instead of inverted;
     * it holds the float machine epsilon, 2^-23, widened to double.
     */
    double FLT_EPSILON = 1.19209289550781250000E-07F;

    /**
     * Each statistic is a one-element array so a GDAL call can fill it as an out-parameter.
     * doInBackground fills them for every band; ApplyHistogramMatch reads them.
     */
    class BandStaticstics {

        Double[] NoDataValue = new Double[1];
        double [] min = new double[1];
        double [] max = new double[1];
        double [] mean = new double[1];
        double [] stddev = new double[1];
    }
    BandStaticstics []LHSBandStaticstics ;
    BandStaticstics []RHSBandStaticstics ;
    /**
     * Size of the sample grid; doInBackground sets it to the full left-hand raster size, so the
     * matrices get one row per pixel.
     */
    int XSamples ;
    int YSamples ;
    boolean debug_flag = false;

    /**
     * Only stores references; nothing is opened or read until the worker is executed and
     * doInBackground runs.
     */
    public RegressionConstantsDerivationUsingSampledGridPoints(double[] regConsts, FileDetails LHSfile, String LHSbands, FileDetails RHSfile, String RHSbands,JProgressBar progressBar) {

        this.LHSFile = LHSfile;
        this.LHSBands = LHSbands;
        this.RHSFile = RHSfile;
        this.RHSBands = RHSbands;
        this.RegConsts = regConsts;
        this.ProgressBar =  progressBar;
      
    }

    /**
     * Returns false only when every solver attempt fails; exceptions thrown outside the solver
     * block propagate and reach done as an ExecutionException.
     */
    @Override
    public Boolean doInBackground() {

        System.out.println("Running getRegressionConstantsForFullImage Thread");
        long stTime = System.currentTimeMillis();
        gdal.AllRegister();

        Dataset LHSDataset = gdal.Open(LHSFile.getAbsoluteFileName(), gdalconstConstants.GA_ReadOnly);

        Driver LHSDriver = LHSDataset.GetDriver();

        if (debug_flag) {
            System.out.println("Driver:" + LHSDriver.getShortName() + "/" + LHSDriver.getLongName());
        }

        int rasterCount = LHSDataset.getRasterCount();
        int LHSrasterXSize = LHSDataset.getRasterXSize();
        int LHSrasterYSize = LHSDataset.getRasterYSize();
        // The data type of band 1 decides the buffer and view type used for every band, so all
        // bands are assumed to share it.
        int LHSrasterDataType = LHSDataset.GetRasterBand(1).GetRasterDataType();
        // Float64 pixels are read through GDAL as Float32, the type the Float views hold.
        int LHSBufferDataType = (LHSrasterDataType == gdalconst.GDT_Float64) ? gdalconst.GDT_Float32 : LHSrasterDataType;

        // GDAL band numbers start at 1, so array index bandNo holds band bandNo+1.
        Band [] LHSBand = new Band[rasterCount];
        for (int bandNo = 0; bandNo < rasterCount; bandNo++) {
            LHSBand[bandNo] = LHSDataset.GetRasterBand(bandNo+1);
        }

        LHSBandStaticstics = new BandStaticstics[rasterCount];
        for (int bandNo = 0; bandNo < rasterCount; bandNo++) {
            // Sets 0 as the no-data value before ComputeStatistics runs below, and the next loop
            // reads it back into NoDataValue.
            LHSBand[bandNo].SetNoDataValue(0.0);  
            LHSBandStaticstics[bandNo] = new BandStaticstics();
        }

        if (debug_flag) {
            System.out.println("LHSDataset details for : " + LHSDataset.GetFileList());
        }
        for (int bandNo = 0; bandNo < rasterCount; bandNo++) {
            LHSBand[bandNo].GetNoDataValue(LHSBandStaticstics[bandNo].NoDataValue);
            // approx_ok is false, so statistics are computed from the full-resolution data rather
            // than an approximation, which can take a full pass over each band.
            LHSBand[bandNo].ComputeStatistics(false, LHSBandStaticstics[bandNo].min, LHSBandStaticstics[bandNo].max,
                    LHSBandStaticstics[bandNo].mean, LHSBandStaticstics[bandNo].stddev);
            if (debug_flag) {
                System.out.println("LHSDataset Details : BAND[" + (bandNo + 1) + "] -> "
                        + " WIDTH=" + LHSrasterXSize + " HEIGHT=" + LHSrasterYSize + " DataType = " + gdal.GetDataTypeName(LHSrasterDataType)
                        + " NoDataValue = " + LHSBandStaticstics[bandNo].NoDataValue[0] + " Min = "+ LHSBandStaticstics[bandNo].min[0] + " Max = "+LHSBandStaticstics[bandNo].max[0] 
                        +" Mean = " + LHSBandStaticstics[bandNo].mean[0] + " StdDev = "+ LHSBandStaticstics[bandNo].stddev[0]);
            }
        }

        gdal.AllRegister();

        Dataset RHSDataset = gdal.Open(RHSFile.getAbsoluteFileName(), gdalconstConstants.GA_ReadOnly);

        Driver RHSDriver = RHSDataset.GetDriver();

        if (debug_flag) {
            System.out.println("Driver: " + RHSDriver.getShortName() + "/" + RHSDriver.getLongName());
        }

        // The geotransform is only printed in debug mode; indices 1 and 5 are pixel width and
        // height, 0 and 3 the origin.
        double[] RHSGeoTransform = RHSDataset.GetGeoTransform();

        if (debug_flag) {
            System.out.println("Pixel Size = " + RHSGeoTransform[1] + " , " + RHSGeoTransform[5]);
        }
        if (debug_flag) {
            System.out.println("Origin = " + RHSGeoTransform[0] + " , " + RHSGeoTransform[3]);
        }

        int RHSrasterCount = RHSDataset.getRasterCount();
        int RHSrasterXSize = RHSDataset.getRasterXSize();
        int RHSrasterYSize = RHSDataset.getRasterYSize();
        int RHSrasterDataType = RHSDataset.GetRasterBand(1).GetRasterDataType();
        int RHSBufferDataType = (RHSrasterDataType == gdalconst.GDT_Float64) ? gdalconst.GDT_Float32 : RHSrasterDataType;

        Band [] RHSBand = new Band[RHSrasterCount];
        for (int bandNo = 0; bandNo < RHSrasterCount; bandNo++) {
            RHSBand[bandNo] = RHSDataset.GetRasterBand(bandNo+1);
        }

        RHSBandStaticstics = new BandStaticstics[RHSrasterCount];
        for (int bandNo = 0; bandNo < RHSrasterCount; bandNo++) {
            RHSBand[bandNo].SetNoDataValue(0.0);  
            RHSBandStaticstics[bandNo] = new BandStaticstics();
        }

        if (debug_flag) {
            System.out.println("RHSDataset details for : " + RHSDataset.GetFileList());
        }

        for (int bandNo = 0; bandNo < RHSrasterCount; bandNo++) {
            RHSBand[bandNo].GetNoDataValue(RHSBandStaticstics[bandNo].NoDataValue);
            RHSBand[bandNo].ComputeStatistics(false, RHSBandStaticstics[bandNo].min, RHSBandStaticstics[bandNo].max,
                    RHSBandStaticstics[bandNo].mean, RHSBandStaticstics[bandNo].stddev);
            if (debug_flag) {
                System.out.println("RHSDataset Details : BAND[" + (bandNo + 1) + "] -> "
                        + " WIDTH=" + RHSrasterXSize + " HEIGHT=" + RHSrasterYSize + " DataType = " + gdal.GetDataTypeName(RHSrasterDataType)
                        + " NoDataValue = " + RHSBandStaticstics[bandNo].NoDataValue[0] + " Min = " + RHSBandStaticstics[bandNo].min[0] + " Max = "+ RHSBandStaticstics[bandNo].max[0]
                        +" Mean = " + RHSBandStaticstics[bandNo].mean[0] + " StdDev = "+ RHSBandStaticstics[bandNo].stddev[0]);
            }
        }

        // Both sample counts equal the raster size, so the clamps below never change them and
        // every pixel becomes a matrix row.
        XSamples = LHSrasterXSize;
        YSamples = LHSrasterYSize;
        
        if(XSamples>LHSrasterXSize){
         XSamples = LHSrasterXSize;   
        }
        if(YSamples>LHSrasterYSize){
         YSamples =LHSrasterYSize;   
        }
        
        if (debug_flag) {
             System.out.println("Xsamples & YSamples = "+XSamples+", " + YSamples);
        }

       // Each of the width×height rows holds LHSBands.length()+1 doubles, e.g. a 4000×4000 image
       // with a four-character band string needs 16,000,000×5×8 = 640,000,000 bytes for this
       // matrix. Columns 0 to rasterCount-2 get band values and column rasterCount-1 the flag, so
       // LHSBands.length()+1 must be at least rasterCount; any columns beyond that stay zero.
       Matrix LHSMatrix = new Matrix(XSamples*YSamples, LHSBands.length()+1);
       Matrix RHSMatrix = new Matrix(XSamples*YSamples, 1);
       Matrix RegressionConstantsMatrix = new Matrix(LHSBands.length() + 1, 1);
       double[][] RegressionConstantsArray = new double[LHSBands.length()+1][1];

        int NegativePixelCount = 0;
        int PositivePixelCount =0;
        int reg2Count = 0;
        
        ByteBuffer [] LHSByteBuf = new ByteBuffer[rasterCount];
        ByteBuffer [] RHSByteBuf = new ByteBuffer[RHSrasterCount+1];

        for (int bandNo = 0; bandNo < rasterCount; bandNo++) {
            LHSByteBuf[bandNo] = ByteBuffer.allocateDirect(LHSrasterXSize * 1 * (gdal.GetDataTypeSize(LHSBufferDataType) / 8));
            // Native order must be set before the typed views are made, because each view takes
            // the byte order its buffer has at the moment of creation.
            LHSByteBuf[bandNo].order(ByteOrder.nativeOrder());
            if (debug_flag) {
                System.out.println("LHSByteBuf capcity = " + LHSByteBuf[bandNo].capacity() + "\t" + "Byte Order = " + (LHSByteBuf[bandNo].order().toString()));
            }
        }

        for (int bandNo = 0; bandNo < RHSrasterCount+1; bandNo++) {
            RHSByteBuf[bandNo] = ByteBuffer.allocateDirect(RHSrasterXSize * 1 * (gdal.GetDataTypeSize(RHSBufferDataType) / 8));
            RHSByteBuf[bandNo].order(ByteOrder.nativeOrder());
            if (debug_flag) {
                System.out.println("RHSByteBuf capcity = " + RHSByteBuf[bandNo].capacity() + "\t" + "Byte Order = " + (RHSByteBuf[bandNo].order().toString()));
            }
        }
   
    
        ShortBuffer [] LHSShortBuf = new ShortBuffer[rasterCount];
        ShortBuffer [] RHSShortBuf = new ShortBuffer[RHSrasterCount+1];
        
        FloatBuffer [] LHSFloatBuf = new FloatBuffer[rasterCount];
        FloatBuffer [] RHSFloatBuf = new FloatBuffer[RHSrasterCount+1];
        

        for (int bNo = 0; bNo < rasterCount; bNo++) {
            
            // "Float" matches Float32 and Float64, "Int16" matches Int16 and UInt16, and Byte
            // pixels are read straight from the ByteBuffer with no view; any other type gets no
            // view at all.
            if (gdal.GetDataTypeName(LHSrasterDataType).contains("Float")) {
                LHSFloatBuf[bNo] = LHSByteBuf[bNo].asFloatBuffer();
                // The bound check keeps the index inside the RHS arrays, which have
                // RHSrasterCount+1 entries and may be shorter than the left-hand band list.
                if (bNo < RHSByteBuf.length) RHSFloatBuf[bNo] = RHSByteBuf[bNo].asFloatBuffer();
            } 
            else if(gdal.GetDataTypeName(LHSrasterDataType).contains("Int16")) {
                LHSShortBuf[bNo] = LHSByteBuf[bNo].asShortBuffer();
                if (bNo < RHSByteBuf.length) RHSShortBuf[bNo] = RHSByteBuf[bNo].asShortBuffer();
            }
            else if(gdal.GetDataTypeName(LHSrasterDataType).contains("Byte")) {
            }
        }
   
       // Integer division happens before 0.9 is added, so 1000 rows over 300 samples gives 3 + 0.9
       // = 3.9, cast to 3; with YSamples equal to the height the result is 1.
       int YSamplingIntervel = (int) (LHSrasterYSize / (YSamples) + 0.9);
       int XSamplingIntervel = (int) (LHSrasterXSize / (XSamples) + 0.9);
       
       if (debug_flag) {
            System.out.println("Sampling Intervels X, Y =  " + XSamplingIntervel + ", "+YSamplingIntervel);
        }
       
       // Forcing both intervals to 1 reads every scanline and every pixel, matching the row count
       // of the matrices.
       XSamplingIntervel = 1;
       YSamplingIntervel = 1;
       
        if (debug_flag) {
            System.out.println("Sampling Intervels X, Y (NEW) =  " + XSamplingIntervel + ", "+YSamplingIntervel);
        }
       
       int MatrixCurrentRowNo = 0;
       // UInt16 samples are read through the short views without their sign; Byte pixels are
       // unsigned too.
       int LHSShortMask = gdal.GetDataTypeName(LHSrasterDataType).equals("UInt16") ? 0xFFFF : -1;
       
       // Stops at whichever comes first: the end of the left raster, the end of the right raster
       // or a full matrix; rows never reached stay zero.
       for (int scanNo = 0; (scanNo < LHSrasterYSize) && (MatrixCurrentRowNo < (XSamples*YSamples)) && (scanNo < RHSrasterYSize); scanNo+=YSamplingIntervel) {

            if (scanNo % 100 == 0) {

                if (debug_flag) {
                    System.out.println("scanNo = "+scanNo+"\t"+"MatrixCurrentRowNo = "+MatrixCurrentRowNo);
                }
                // Progress is published every 100 scanlines as a percentage of the left height,
                // e.g. scanline 500 of 2000 gives 25.
                publish((int) ((scanNo * 100.0) / (LHSrasterYSize)));
            }

            for (int bandNo = 0; bandNo < rasterCount; bandNo++) {
                LHSByteBuf[bandNo].clear();
                // Each read fetches one full-width row at scanNo, converted by GDAL to the buffer
                // type; clear lets put write from byte 0, and flip sets the limit to the bytes
                // written with position 0, so the views made below cover exactly this row.
                LHSByteBuf[bandNo].put(LHSBand[bandNo].ReadRaster_Direct(0, scanNo, LHSrasterXSize, 1, LHSBufferDataType));
                LHSByteBuf[bandNo].flip();
            }

            // The right-hand rows are read into their buffers, but matrix values all come from the
            // left-hand bands; the right raster's height and width only bound the loops.
            for (int bandNo = 0; bandNo < RHSrasterCount; bandNo++) {
                RHSByteBuf[bandNo].clear();
                RHSByteBuf[bandNo].put(RHSBand[bandNo].ReadRaster_Direct(0, scanNo, RHSrasterXSize, 1, RHSBufferDataType));
                RHSByteBuf[bandNo].flip();
            }

            
            for (int bNo = 0; bNo < rasterCount; bNo++) {
                if (gdal.GetDataTypeName(LHSrasterDataType).contains("Float")) {
                    // Views are rebuilt after each read so they span the bytes between the
                    // buffer's new position and limit.
                    LHSFloatBuf[bNo] = LHSByteBuf[bNo].asFloatBuffer();
                    if (bNo < RHSByteBuf.length) RHSFloatBuf[bNo] = RHSByteBuf[bNo].asFloatBuffer();
                }
                else if(gdal.GetDataTypeName(LHSrasterDataType).contains("Int16")) {
                    LHSShortBuf[bNo] = LHSByteBuf[bNo].asShortBuffer();
                    if (bNo < RHSByteBuf.length) RHSShortBuf[bNo] = RHSByteBuf[bNo].asShortBuffer();
                }
                else if(gdal.GetDataTypeName(LHSrasterDataType).contains("Byte")) {
                }
            }

            int pixelNo = 0;
            boolean BackGround_Pixel_Flag = false;
            
             
            //Collect data from Bands and store in a matrix
            while((pixelNo < LHSrasterXSize) && (pixelNo < RHSrasterXSize) && (MatrixCurrentRowNo < (XSamples*YSamples)) )
            {
                // Every band except the last is a predictor, and a zero in any of them marks the
                // pixel as background.
                for (int bandNo = 0; bandNo < rasterCount-1; bandNo++) {
                    // For a type that matches none of these branches, no band or target value is
                    // stored and the row keeps only the flag.
                    if (gdal.GetDataTypeName(LHSrasterDataType).contains("Float")) {
                        LHSMatrix.set(MatrixCurrentRowNo,  bandNo,  LHSFloatBuf[bandNo].get(pixelNo));
                        // Float.compare treats only +0.0 as equal to 0, so -0.0 and NaN do not
                        // mark a pixel as background.
                        if(Float.compare(LHSFloatBuf[bandNo].get(pixelNo), 0) == 0){
                          BackGround_Pixel_Flag = true;
                        }
                    }
                    else if(gdal.GetDataTypeName(LHSrasterDataType).contains("Int16")) {
                         // The mask turns a UInt16 sample stored as short -1 into 65535, while for
                         // Int16 the all-ones mask keeps -5 as -5; the zero test uses the raw
                         // value, which is zero in both cases alike.
                         LHSMatrix.set(MatrixCurrentRowNo,  bandNo,  LHSShortBuf[bandNo].get(pixelNo) & LHSShortMask);
                         if(LHSShortBuf[bandNo].get(pixelNo) ==0){
                          BackGround_Pixel_Flag = true;
                        }
                    }
                    else if(gdal.GetDataTypeName(LHSrasterDataType).contains("Byte")) {
                         // Masking with 0xFF reads bytes as unsigned, so a stored -56 becomes 200.
                         LHSMatrix.set(MatrixCurrentRowNo,  bandNo,  LHSByteBuf[bandNo].get(pixelNo) & 0xFF);
                         if(LHSByteBuf[bandNo].get(pixelNo) ==0){
                          BackGround_Pixel_Flag = true;
                        }
                    }
                    
                }
                // The flag column is 1 for pixels whose predictor bands are all nonzero and 0
                // otherwise, so its coefficient acts as an offset applied only to foreground
                // pixels.
                if(BackGround_Pixel_Flag){
                  LHSMatrix.set(MatrixCurrentRowNo, (rasterCount - 1), 0);  
                }
                else
                {
                    LHSMatrix.set(MatrixCurrentRowNo, (rasterCount - 1), 1);
                }
                // The flag is reset for each pixel; without this, one background pixel would mark
                // every later pixel on the row as background.
                BackGround_Pixel_Flag = false;

                // The target value is the last left-hand band at this pixel, converted the same
                // way as the predictors.
                if (gdal.GetDataTypeName(LHSrasterDataType).contains("Float")) {
                  RHSMatrix.set(MatrixCurrentRowNo, 0, LHSFloatBuf[(rasterCount - 1)].get(pixelNo));
                }
                 else  if(gdal.GetDataTypeName(LHSrasterDataType).contains("Int16")) {
                  RHSMatrix.set(MatrixCurrentRowNo, 0, LHSShortBuf[(rasterCount - 1)].get(pixelNo) & LHSShortMask);
                 }
                 else  if(gdal.GetDataTypeName(LHSrasterDataType).contains("Byte")) {
                     RHSMatrix.set(MatrixCurrentRowNo, 0, LHSByteBuf[(rasterCount - 1)].get(pixelNo) & 0xFF);
                 }
                

                MatrixCurrentRowNo++;
                pixelNo+=XSamplingIntervel;
            }
        }
      
            //Close DataSets
            LHSDataset.delete();
            // All pixel values are in the matrices by now, so both datasets are released before
            // solving, and the Band objects taken from them must not be used after this point.
            RHSDataset.delete();
        // solve 
          try{
           	// For a non-square matrix JAMA's solve returns the least-squares solution through QR;
           	// it throws when the matrix is rank deficient, for example when a column is all zero,
           	// which sends control to the SVD fallback.
           	RegressionConstantsMatrix = LHSMatrix.solve(RHSMatrix);
         //#############   JAMA Solution #######################   
           
            if (debug_flag) {
                System.out.println("JAMA Constants = " + Arrays.toString(RegressionConstantsMatrix.getRowPackedCopy()));
            } 
            
           RegressionConstantsArray = RegressionConstantsMatrix.getArray();
           
           for(int i=0;i<RegressionConstantsArray.length;i++)
           {
             // Entry i is the coefficient of column i: the predictor bands in order, then the flag
             // column, then any zero columns.
             RegConsts[i] = RegressionConstantsArray[i][0];
           }
           
           //#############  QR Decomposition ##################### 
           
         QRDecomposition qr = new QRDecomposition(LHSMatrix);
         
         // The QR result overwrites the values just copied, so when both solves succeed RegConsts
         // holds the QR coefficients.
         RegressionConstantsMatrix = qr.solve(RHSMatrix);
         
         if (debug_flag) {
                System.out.println("QR-decomposition Constants = " + Arrays.toString(RegressionConstantsMatrix.getRowPackedCopy()));
            }
         
         RegressionConstantsArray = RegressionConstantsMatrix.getArray();
           
           for(int i=0;i<RegressionConstantsArray.length;i++)
           {
             RegConsts[i] = RegressionConstantsArray[i][0];
           }
        }
        catch(Exception e)
        {
          e.printStackTrace();
          //If Matrix msolve is failed 2nd chance by SVD (Singular Value Decomposition)
          try
          {
           // Reached when either solve above or the copy into RegConsts throws, for example on a
           // rank-deficient matrix or a RegConsts array too short for the column count.
           RegressionConstantsMatrix = getCoefficientMatrix(LHSMatrix, RHSMatrix);
           
            RegressionConstantsArray = RegressionConstantsMatrix.getArray();
           
           for(int i=0;i<RegressionConstantsArray.length;i++)
           {
             RegConsts[i] = RegressionConstantsArray[i][0];
           }
           if (debug_flag) {
                System.out.println("SVD Regression Constants Values = " + Arrays.toString(RegConsts) );
            }
          }
          catch(Exception e1)
          {
            System.out.println("Matrix Solution Failed 2nd time even after using SVD");
            // RegConsts keeps whatever values were written before the failure, so the returned
            // false is the only sign of it.
            return false;
          }
          
        }
        // Only the successful paths report 100 percent.
        publish(100);
        
        long stopTime = System.currentTimeMillis();

        if (debug_flag) {
            // Integer division truncates the seconds, so 2500 ms prints as 2.
            System.out.println("Total Time Taken for getRegressionConstantsForFullImage Thread = " + (stopTime - stTime) / 1000 + "\t seconds");
        }

        System.out.println("Exiting getRegressionConstantsForFullImage Thread .....");
        return true;
    }
    
    //apply Histogram Matching
    public boolean ApplyHistogramMatch(ShortBuffer [] LHS, ShortBuffer [] RHS, int rasterXSize, int rasterCount)
    {
        // Rewrites each LHS sample in place as (x − meanLHS) × (sdRHS ÷ sdLHS) + meanRHS, using
        // the statistics from doInBackground, so both statistic arrays must be filled and hold at
        // least rasterCount entries. For x = 100, meanLHS = 80, sdLHS = 10, sdRHS = 20 and meanRHS
        // = 50 the result is 20 × 2 + 50 = 90. Samples are read with the signed get, without the
        // UInt16 mask, and the method always returns true.
        double HistogramMatchPixel = 0;
        long NegativePixels = 0;

        //LHSBand - LISS-3, RHS - SWIR
        for (int bandNo = 0; bandNo < rasterCount; bandNo++) {
            for (int PixelNo = 0; PixelNo < rasterXSize; PixelNo++) {
                
                HistogramMatchPixel = ((((LHS[bandNo].get(PixelNo)) - LHSBandStaticstics[bandNo].mean[0])
                        * (RHSBandStaticstics[bandNo].stddev[0] / LHSBandStaticstics[bandNo].stddev[0])) + RHSBandStaticstics[bandNo].mean[0]);

                if(HistogramMatchPixel<0)
                {
                  NegativePixels++;   
                }
                 // The cast truncates toward zero and narrows through int, so 90.7 becomes 90 and
                 // 40000.0 wraps to -25536.
                 LHS[bandNo].put(PixelNo, (short) HistogramMatchPixel);
            }
           
        }
 
      return true;
    }
    /**
     * Returns least-squares coefficients by applying the pseudo-inverse of MᵀM, built from its
     * SVD, to MᵀF; the result has one row per column of M.
     */
    public Matrix getCoefficientMatrix(Matrix LISS3Matrix,Matrix SWIRBandMatrix)
    {
        Matrix M = LISS3Matrix;
        Matrix F = SWIRBandMatrix;
        
        Matrix MT = M.transpose();
        Matrix TEMP = MT.times(M);
        
        // MᵀM is square with one row per column of M, e.g. 5×5, so it meets JAMA's SVD requirement
        // of at least as many rows as columns and stays small whatever the pixel count.
        SingularValueDecomposition svd = TEMP.svd(); 
        Matrix U = svd.getU();
        Matrix V = svd.getV();
        
        Matrix D = svd.getS();
        double diag_value = 0;
        
        // Inverts each singular value above FLT_EPSILON and zeroes the rest, so 4 becomes 0.25
        // while 1e-9 becomes 0 rather than 1e9; near-singular directions, such as one from an
        // all-zero column, are dropped instead of blown up.
        for(int i=0;i<D.getColumnDimension();i++)
        {
            diag_value = D.get(i, i);
            if(diag_value > FLT_EPSILON)
            {  
                D.set(i, i, 1/diag_value);
            }
            else
            {
               D.set(i, i, 0);
            }
        }
        
        // With MᵀM = U·S·Vᵀ, the product V·D·Uᵀ, where D now holds the inverted values, is its
        // pseudo-inverse.
        Matrix IM = (V.times(D)).times(U.transpose());         
        Matrix C = IM.times(MT).times(F);
       
        return C;
    }
    /**
     * publish calls may be merged into one batch, so only the last value in it is shown; a null
     * progress bar is skipped.
     */
    @Override
    protected void process(List<Integer> Values) {
      final int mostRecentValue = Values.get(Values.size() - 1);
       
        SwingUtilities.invokeLater(new Runnable() {
          @Override
          public void run() 
          {
             //Do your update here
            if(ProgressBar!=null)
            {
                ProgressBar.setValue(mostRecentValue);
            }
          }
        });
    }

    /**
     * get rethrows any exception from doInBackground wrapped in ExecutionException; a false status
     * is only reported in debug mode.
     */
    @Override
    protected void done() {

        if (isCancelled()) {

            if (debug_flag) {
                System.out.println("getRegressionConstantsForFullImage Experiment session cancelled by user. Closing Session...");
            }
        } else {
            try {
                Boolean status = get();
                if (debug_flag) {
                    System.out.println("getRegressionConstantsForFullImage Completed with status: " + status);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                if (debug_flag) {
                    System.out.println("getRegressionConstantsForFullImage FAILED - InterruptedException");
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
                if (debug_flag) {
                    System.out.println("getRegressionConstantsForFullImage FAILED - ExecutionException");
                }
            }
            if (debug_flag) {
                System.out.println("getRegressionConstantsForFullImage Experiment session ended.");
            }
        }
    }
}
