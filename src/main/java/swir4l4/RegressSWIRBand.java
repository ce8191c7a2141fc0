/*
 * Builds a copy of a multiband GeoTIFF with one extra band whose pixels are a linear combination
 * of the input bands plus an intercept, taken from the regression constants. The outer worker
 * opens the input with GDAL, creates the output and splits the image into row segments based on
 * the input file's size in bytes. It reads every band of a segment into shared direct buffers,
 * then starts four inner workers that fill disjoint row ranges of the extra band's buffer. It
 * polls until all four are done, then writes every band of the segment to the output. Progress
 * goes to an optional Swing progress bar, and a cancelled run deletes the output file.
 */
package swir4l4;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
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
 * Runs the whole conversion off the event thread. doInBackground returns true once all segments
 * are written and false if one of its waits is interrupted, and the integers it publishes are
 * progress percentages.
 */
public class RegressSWIRBand extends SwingWorker<Boolean, Integer>
{

/**
 * One-element arrays serve as holders that GDAL's Java calls fill in, as GetNoDataValue does
 * below. In this code only NoDataValue is ever filled, so the other fields stay 0.0.
 */
class BandStaticstics {
                Double[] NoDataValue;
                double[] min;
                double[] max;
                double[] mean;
                double[] stddev;
                    BandStaticstics(){
                   NoDataValue = new Double[1];
                   min         = new double[1];
                   max         = new double[1];
                   mean        = new double[1];
                   stddev      = new double[1];
                }
                
            }
        /*************************************************
            *  Component References
            **************************************************/
           FileDetails inputLISS4GeoTiff;
           /**
            * doInBackground sets this file name from the input's path before the output is
            * created, so the name passed to the constructor does not decide where the output goes.
            */
           FileDetails outputL4RegressedSWIRBandGeoTiff;
           /**
            * Holds one coefficient per input band, in band order, followed by the intercept at
            * index l4rasterCount, so it needs at least bandCount+1 entries.
            */
           double[] RegConsts;
           /**
            * May be null; both process methods check for that before updating it.
            */
           JProgressBar ProgressBar;
           /**
            * Taken from the input dataset. The data type is read from band 1 and is used for every
            * band.
            */
           int l4rasterCount, l4rasterXSize, l4rasterYSize, l4rasterDataType;
           
           /**
            * Holds one direct buffer per input band plus a last one for the synthesised band. Each
            * is sized for the tallest segment and reused for every segment.
            */
           ByteBuffer[] l4ByteBuf;
           /**
            * Typed views over l4ByteBuf, rebuilt for each segment; the inner workers read and
            * write through them using absolute indices, so buffer positions never move.
            */
           ShortBuffer[] l4ShortBuf;
           FloatBuffer[] l4FloatBuf;
           
           BandStaticstics[] l3BandStaticstics, l4BandStaticstics;

         /**
          * When true, the guarded println calls trace file names, sizes, the segment split and
          * timings; the start and exit messages print regardless.
          */
         boolean debug_flag = false;
      

        /**
         * Only stores references; no file or GDAL work happens until execute runs doInBackground.
         */
        public RegressSWIRBand(FileDetails OutputSWIRBandGeoTiff, FileDetails inputLISS4GeoTiffFile, double[] RegressionConstants, JProgressBar progressBar) {
            outputL4RegressedSWIRBandGeoTiff = OutputSWIRBandGeoTiff;
       inputLISS4GeoTiff    =  inputLISS4GeoTiffFile;
       RegConsts = RegressionConstants;
       ProgressBar      = progressBar;
	}

    @Override
    public Boolean doInBackground() {
        System.out.println("Running SWIRRegress Thread");
        long stTime = System.currentTimeMillis();
       
          /****************************************
           ********* OUTPUT SWIR BAND File **********
           ****************************************/
          if(debug_flag)
          System.out.println("Input LISS4 Filename = "+inputLISS4GeoTiff.getAbsoluteFileName());
          // Takes the text from the last dot of the name, such as ".tif", and the next step
          // replaces that text in the absolute path with "-SWIR.tif", so scene.tif becomes
          // scene-SWIR.tif beside the input. A name without a dot makes lastIndexOf return -1, and
          // substring then throws.
          String fileExtension = inputLISS4GeoTiff.getFileName().substring(inputLISS4GeoTiff.getFileName().lastIndexOf("."));
          if(debug_flag)
          System.out.println("LISS4 File Extension = "+fileExtension);
          outputL4RegressedSWIRBandGeoTiff.setFileName(new String(inputLISS4GeoTiff.getAbsoluteFileName().replace(fileExtension, "-SWIR.tif")));
          if(debug_flag)
          System.out.println("Output LISS4 SWIR BAND Filename = "+outputL4RegressedSWIRBandGeoTiff.getAbsoluteFileName());
          
          /****************************************
           ********* GDAL Driver Registration ***
           ****************************************/
          if(outputL4RegressedSWIRBandGeoTiff.getFileObject().exists()) {
              // An older output at the same path is removed first so that Create below starts from
              // an empty file. A failed delete is only printed, and the run goes on.
              if(debug_flag)
            System.out.println("Existing Status = "+inputLISS4GeoTiff.getFileObject().exists());
            try {
                Files.deleteIfExists(Paths.get(outputL4RegressedSWIRBandGeoTiff.getAbsoluteFileName()));
            } catch(Exception e) {
                e.printStackTrace();
            }
          }
          // Drivers must be registered before gdal.Open and GetDriverByName can find the GeoTIFF
          // driver.
          gdal.AllRegister();
          
          /******************************************
         *--------------------------------------------
         * LISS4 Dataset reading and
         * setting up all the required variables.
         * Details are : no of bands, width, height, datatype,******************************************/
        Dataset l4Dataset = gdal.Open( inputLISS4GeoTiff.getAbsoluteFileName(), gdalconstConstants.GA_ReadOnly );
        Driver l4Driver = l4Dataset.GetDriver();
     
        if(debug_flag)
        System.out.println( "Driver: " + l4Driver.getShortName() + "/" + l4Driver.getLongName());
        double l4GeoTransform[] = l4Dataset.GetGeoTransform();
        if(debug_flag)
        System.out.println("Pixel Size = "+l4GeoTransform[1]+" , "+l4GeoTransform[5]);
        if(debug_flag)
        System.out.println("Origin = "+l4GeoTransform[0]+" , "+l4GeoTransform[3]);
         
        l4rasterCount   = l4Dataset.getRasterCount();
        l4rasterXSize   = l4Dataset.getRasterXSize();
        l4rasterYSize   = l4Dataset.getRasterYSize();
        // Band 1 sets the type for the whole run: buffer sizes, the typed views and the output
        // bands all follow it.
        l4rasterDataType = l4Dataset.GetRasterBand(1).GetRasterDataType();
        // Float64 pixels are read and written through GDAL as Float32, the type the Float views
        // hold; every other type is moved as it is stored.
        int l4BufferDataType = (l4rasterDataType == gdalconst.GDT_Float64) ? gdalconst.GDT_Float32 : l4rasterDataType;
          if(debug_flag)
          System.out.println("l4Dataset DataType = "+l4rasterDataType+"\tDataTypeName = "+gdal.GetDataTypeName(l4rasterDataType)+"\tDataTypeSize = "+gdal.GetDataTypeSize(l4rasterDataType));
        Band l4Band[] = new Band[l4rasterCount];
        for(int bandNo=0;bandNo<l4rasterCount;bandNo++) {
            l4Band[bandNo] = l4Dataset.GetRasterBand(bandNo+1);
        }
          l4BandStaticstics = new BandStaticstics[l4rasterCount];
          for(int bandNo=0;bandNo<l4rasterCount;bandNo++) {
             // Marks 0 as no-data on each input band, matching the rule in the inner workers that
             // a 0 in any band makes the output pixel 0.
             l4Band[bandNo].SetNoDataValue(0) ;
          
                    l4BandStaticstics[bandNo] = new BandStaticstics();
          }
        /*******************************************************
             * Printing details of the LISS4 Dataset
             ******************************************************/
          if(debug_flag)
            System.out.println("l4Dataset details for : "+l4Dataset.GetFileList());
            for(int bandNo=0;bandNo<l4rasterCount;bandNo++) {
                    // Reads the band's no-data value back into its holder; the value is used only
                    // in the debug listing.
                    l4Band[bandNo].GetNoDataValue(l4BandStaticstics[bandNo].NoDataValue);
                    if(debug_flag)
                    System.out.println("l4Dataset Details : BAND["+(bandNo+1)+"] -> "+
                    " WIDTH="     + l4rasterXSize         +
                    " HEIGHT="    + l4rasterYSize         +
                    " DataType = "    + gdal.GetDataTypeName(l4rasterDataType) +
                    " NoDataValue = " + l4BandStaticstics[bandNo].NoDataValue[0]           +
                    " Min = "     + l4BandStaticstics[bandNo].min[0]                +
                    " Max = "     + l4BandStaticstics[bandNo].max[0]                +
                    " Mean = "    + l4BandStaticstics[bandNo].mean[0]               +
                    " StdDev = "  + l4BandStaticstics[bandNo].stddev[0]             );
            }
         // Requests a garbage collection, then pauses five seconds before the large buffers are
         // allocated. An interrupt during the pause, as from cancel(true), ends the run before any
         // output is created.
         Runtime.getRuntime().gc();
         System.gc();
         try {
         Thread.sleep(5000);
         } catch(InterruptedException ie) {
             ie.printStackTrace();
             // Cancelled: nothing is written
             l4Dataset.delete();
             return false;
         }
        /**********************************************************
         * Setting up the output GeoTIFF with all the LISS4 bands
         * plus one additional band holding the synthesised SWIR values.
         **********************************************************/
        Driver targetDriver = gdal.GetDriverByName("GTiff");
         // These creation options give 512 by 512 tiles, pixel-interleaved bands, and BigTIFF so
         // that outputs above 4 GB can be written.
         String[] params = {"TILED=YES","BLOCKXSIZE=512","BLOCKYSIZE=512","PHOTOMETRIC=RGB","INTERLEAVE=PIXEL","PROFILE=GDALGeoTIFF","BIGTIFF=YES"};
         // The output has one band more than the input and uses the input's own data type; band
         // l4rasterCount+1 receives the synthesised values. For Float64 input the output stays
         // Float64, while pixels are passed as Float32 and converted by GDAL on write.
         Dataset targetDataset = targetDriver.Create(outputL4RegressedSWIRBandGeoTiff.getAbsoluteFileName(),l4rasterXSize,l4rasterYSize,l4rasterCount+1,l4rasterDataType,params);
         
         // Copying the projection and geotransform keeps the output on the same grid and
         // coordinates as the input.
         targetDataset.SetProjection(l4Dataset.GetProjectionRef());
        targetDataset.SetGeoTransform(l4Dataset.GetGeoTransform());
        // Setup counts as the first 30 percent; the first inner worker reports the remaining 70.
        publish(30);
        int MegaBytes = 1024 * 1024;
        if(debug_flag)
        System.out.println("Maximum available Memory in JVM(MB) = "+Runtime.getRuntime().maxMemory()/MegaBytes);
        if(debug_flag)
        System.out.println("Total Memory(MB) = "+Runtime.getRuntime().totalMemory()/MegaBytes);
        if(debug_flag)
        System.out.println("Free Memory(MB) = "+Runtime.getRuntime().freeMemory()/MegaBytes);
         if(debug_flag)
        System.out.println("Used Memory(MB) = "+(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())/MegaBytes);
        if(debug_flag)
        System.out.println("Proceeding in Segment By Segment Mode of Regress SWIR. LISS4 File Size(>3GB) : "+inputLISS4GeoTiff.getFileObject().length());
        // The segment count comes from the input file size in bytes, not from the raster
        // dimensions: a file of 2,500,000,000 bytes gives 2+1 = 3 segments.
        long FILE_SIZE_LIMIT = 1024000000;
        int totalFileSegments=0, totalScansInEachSegment=0, totalScansInLastSegment=0;
         if(inputLISS4GeoTiff.getFileObject().length() > FILE_SIZE_LIMIT) {
             totalFileSegments = (int) (inputLISS4GeoTiff.getFileObject().length()/FILE_SIZE_LIMIT)+1; 
            
             // Rows are divided evenly and the remainder goes to the last segment. With 10000 rows
             // and 3 segments, each gets 3333; since 10000 % 3333 is 1, the last gets 3333 + 10000
             // - 9999 = 3334.
             totalScansInEachSegment = l4rasterYSize/totalFileSegments; 
             totalScansInLastSegment = totalScansInEachSegment;
             if((l4rasterYSize % totalScansInEachSegment)>0)
             totalScansInLastSegment += l4rasterYSize-(totalFileSegments*totalScansInEachSegment);
         } else{
             // At or below the limit, the whole image is one segment holding every row.
             totalFileSegments       =  1;
             totalScansInEachSegment =  (l4rasterYSize)/totalFileSegments;
             totalScansInLastSegment =  totalScansInEachSegment;		
         }
        if(debug_flag)
        System.out.println("L4 File : "+inputLISS4GeoTiff.getFileObject().getName()+"details\n"
                + "Total Scans in the File   = "+l4rasterYSize+"\t"
                + "Total File Segments   = "+totalFileSegments+"\t"
                + "Total Scans Per each File Segment = "+totalScansInEachSegment+"\t"
                + "Total Scans in Last File Segment = "+totalScansInLastSegment);
            l4ByteBuf = new ByteBuffer[l4rasterCount+1];
            int L4SegmentMaxScans;
            // Buffers are sized for the larger of the two segment heights so that a taller last
            // segment also fits.
            L4SegmentMaxScans = (totalScansInEachSegment>totalScansInLastSegment) ? totalScansInEachSegment : totalScansInLastSegment;
            for(int bandNo=0;bandNo<l4rasterCount+1;bandNo++) {
                // Capacity in bytes is width times rows times bytes per sample of the buffer type;
                // for a 4000-wide, 3334-row Int16 segment that is 4000*3334*2 = 26,672,000.
                l4ByteBuf[bandNo] = ByteBuffer.allocateDirect(l4rasterXSize*L4SegmentMaxScans*(gdal.GetDataTypeSize(l4BufferDataType)/8));
                // The typed views take their byte order from this buffer, so they decode samples
                // in native order.
                l4ByteBuf[bandNo].order(ByteOrder.nativeOrder());
                if(debug_flag)
                    System.out.println("l4ByteBuf["+bandNo+"] capcity = "+l4ByteBuf[bandNo].capacity()+"\t"+"Byte Order = "+l4ByteBuf[bandNo].order().toString());
            }
            l4ShortBuf = new ShortBuffer[l4rasterCount+1];
            l4FloatBuf = new FloatBuffer[l4rasterCount+1];
            for(int bNo=0; bNo < (l4rasterCount+1); bNo++) {
                // Type is chosen by name substring: "Int16" also matches UInt16 (read unsigned
                // through a mask), and Byte data is read from l4ByteBuf itself. For Byte data the
                // typed arrays stay null.
                if(gdal.GetDataTypeName(l4rasterDataType).contains("Float")) {
                    l4FloatBuf[bNo]    =   l4ByteBuf[bNo].asFloatBuffer();				
                }
                else if (gdal.GetDataTypeName(l4rasterDataType).contains("Int16")) {
                    l4ShortBuf[bNo]    =   l4ByteBuf[bNo].asShortBuffer();	
                }
                else if (gdal.GetDataTypeName(l4rasterDataType).contains("Byte")) {
                
                }
             
            }
        
        // Each pass reads one block of rows from every input band, computes the extra band for
        // those rows and writes all bands before the next pass reuses the buffers.
        for(int segNo=0;segNo < totalFileSegments;segNo++) {
            int SegmentStartScanNo = segNo*totalScansInEachSegment;
            int SegmentEndScanNo   = ((segNo+1)*totalScansInEachSegment);
            // The last segment takes the remainder height, capped at the raster height.
            // Overwriting totalScansInEachSegment makes that segment's worker split and its write
            // use that height.
            if(segNo == totalFileSegments-1) {
                SegmentEndScanNo = SegmentStartScanNo + totalScansInLastSegment;
                if(SegmentEndScanNo > l4rasterYSize)
                         SegmentEndScanNo = l4rasterYSize;
                totalScansInEachSegment = totalScansInLastSegment; 
            }
            if(debug_flag)
             System.out.println("segmentNo = "+segNo+"\ttotalScans in current L4 segment = "+totalScansInEachSegment+"\t SegmentStartScanNo = "+SegmentStartScanNo+"\tendSacanNoL4 = "+SegmentEndScanNo);
            for(int bandNo=0;bandNo<l4rasterCount;bandNo++) {
                l4ByteBuf[bandNo].clear(); 
                // ReadRaster_Direct hands back the segment's pixels in a buffer, and put copies
                // them into the reused buffer starting at position 0.
                l4ByteBuf[bandNo].put(l4Band[bandNo].ReadRaster_Direct(0, SegmentStartScanNo, l4rasterXSize, totalScansInEachSegment, l4BufferDataType));
                // Flip sets the limit to the bytes just read and the position to 0, so views made
                // from this buffer next cover exactly this segment's pixels.
                l4ByteBuf[bandNo].flip();
                
            }
          
            // The synthesised band's buffer is only cleared, so its views span the full capacity
            // and the workers can put at any index of the segment.
            l4ByteBuf[l4rasterCount].clear();
            // The views are rebuilt here because a view fixes its capacity from the buffer's
            // remaining bytes when it is made. The inner workers use the band-0 view's capacity as
            // this segment's pixel count.
            for(int bNo=0; bNo < l4rasterCount+1; bNo++) {
                if(gdal.GetDataTypeName(l4rasterDataType).contains("Float")) {
                    l4FloatBuf[bNo]    =   l4ByteBuf[bNo].asFloatBuffer();				
                }
                else if (gdal.GetDataTypeName(l4rasterDataType).contains("Int16")) {
                    l4ShortBuf[bNo]    =   l4ByteBuf[bNo].asShortBuffer();	
                }
                    else if (gdal.GetDataTypeName(l4rasterDataType).contains("Byte")) {
                
                    }
            }
             
            /*
             * Lets divide the Current Segment into 
             *totalThreads horizontal sub segments each of size 
             *(wide x current_segment_height/totalThreads).
             */
            int totalThreads = 4;
            boolean threadComletedFlag = false;
            // Rows are split over four workers, with the remainder on the last. For 3334 rows,
            // each gets 833 and the last runs from 2499 to 3334, which is 835 rows. Row numbers
            // are relative to the segment, since the buffers hold only its rows.
            int totalScansInEachThread = totalScansInEachSegment/totalThreads;
            int totalScansInLastThread = totalScansInEachThread;
            if((totalScansInEachSegment % totalScansInEachThread)>0)
                totalScansInLastThread += totalScansInEachSegment-(totalThreads*totalScansInEachThread); 
            
            if(debug_flag)
            System.out.println("Total Scans in the current Segment["+segNo+"] = "+totalScansInEachSegment);
            if(debug_flag)
            System.out.println("Total Threads   = "+totalThreads);
            if(debug_flag)
            System.out.println("Total Scans in each Thread = "+totalScansInEachThread);
            if(debug_flag)
             System.out.println("Total Scans in Last Thread = "+totalScansInLastThread);
            // The workers share the outer object's buffers; each reads all input views and writes
            // only its own row range of the last view.
            SwingWorker[] regressImageSubSegmentLineByLine = new RegressImageSubSegmentLineByLine[totalThreads];
            
            for(int ThreadNo=0; ThreadNo < totalThreads;ThreadNo++) {
                int ThreadStartScan = ThreadNo * totalScansInEachThread;
                int ThreadEndScan   = (ThreadNo+1) * totalScansInEachThread;
                // The last worker ends at the segment height, so rows left over by the integer
                // division are covered.
                if(ThreadNo == totalThreads-1)
                    ThreadEndScan = totalScansInEachSegment;
                /*
                 * Set off the totalThreads
                 * regression threads with respective start 
                 *and end scan numbers. Only the first one reports progress.
                */
                if(ThreadNo == 0) {
                    regressImageSubSegmentLineByLine[ThreadNo]   =  new RegressImageSubSegmentLineByLine(ThreadStartScan,ThreadEndScan,true);
                    regressImageSubSegmentLineByLine[ThreadNo].execute(); 
                }
                else {
                    regressImageSubSegmentLineByLine[ThreadNo]   =  new RegressImageSubSegmentLineByLine(ThreadStartScan,ThreadEndScan,false);
                    regressImageSubSegmentLineByLine[ThreadNo].execute(); 
                }
            }
            // Polls every 20 seconds until all four workers report done, so the buffers are
            // neither written nor refilled while a worker still uses them. isDone also turns true
            // when a worker ends by throwing.
            do {
                threadComletedFlag = regressImageSubSegmentLineByLine[0].isDone();
                for(int ThreadNo=1; ThreadNo < totalThreads;ThreadNo++) {
                    threadComletedFlag = threadComletedFlag&&regressImageSubSegmentLineByLine[ThreadNo].isDone(); 
                }
                try {
                    Thread.sleep(20000);
                } catch(InterruptedException ie) {
                    ie.printStackTrace();
                    // Cancelled: the segment is not written, and the output is closed unfinished
                    l4Dataset.delete();
                    targetDataset.delete();
                    return false;
                }
                    
            }while (!threadComletedFlag);
                    
            if(debug_flag)
                System.out.println("Came inside writing current segment of l4Datasetto disk. segNo = "+segNo);

            // Writes every band's segment rows at the segment's row offset: the input bands
            // unchanged and the extra band computed. asReadOnlyBuffer hands GDAL a view without
            // moving the shared buffer's position.
            for(int bandNo=0;bandNo < l4rasterCount + 1;bandNo++) {
                targetDataset.GetRasterBand(bandNo+1).WriteRaster_Direct(0, SegmentStartScanNo, l4rasterXSize, totalScansInEachSegment, l4BufferDataType, l4ByteBuf[bandNo].asReadOnlyBuffer());
                targetDataset.FlushCache();
                l4Dataset.FlushCache();
            }
        }
        // delete closes each GDAL dataset, which finishes writing the output; neither dataset is
        // used after this.
        l4Dataset.delete();
        targetDataset.delete();
        long stopTime = System.currentTimeMillis();
        if(debug_flag)
         
        System.out.println("Total Time Taken for SWIRRegress = "+((stopTime-stTime)/1000)+"\t seconds");
        System.out.println("Exiting SWIRRegress Thread .....");
     
        return true;
    }
    
    /*
     * Executed in event dispatching thread
     */
    @Override
    protected void process(List<Integer> Values) {
        // Several published values may arrive in one batch; only the newest is shown.
        int mostRecentValue = Values.get(Values.size()-1);
        // process already runs on the event thread, so invokeLater only queues the update behind
        // pending events.
        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run()
            {
                if(ProgressBar != null) {
                    ProgressBar.setValue(mostRecentValue);
                }
            }
        });
    }
    
    /*
     * Executed in event dispatching thread
     */
    @Override
    protected void done() {
        // On cancellation the partly written output file is deleted; otherwise the result is
        // fetched only for logging, and any error is printed.
        if (isCancelled()) {	
            if(debug_flag)
            System.out.println("SWIRRegress Experiment session cancelled by user. Closing Session...");
            try {
                if(debug_flag)
                System.out.println("leftoutFileObject = "+outputL4RegressedSWIRBandGeoTiff.getFileObject().getAbsolutePath()+"\t"+"File existing Status = "+outputL4RegressedSWIRBandGeoTiff.getFileObject().exists());
                Files.deleteIfExists(outputL4RegressedSWIRBandGeoTiff.getFileObject().toPath());
            } catch(Exception e) {
                e.printStackTrace();
            }
                    
        }
        else {
            try {
                // get rethrows an exception from doInBackground wrapped in an ExecutionException,
                // which is printed here rather than passed on.
                Boolean status = get();
                if(debug_flag)
                System.out.println("SWIRRegress Completed with status: " + status);        
            } catch (InterruptedException e) {
                e.printStackTrace();
                if(debug_flag)
                System.out.println("SWIRRegress FAILED - InterruptedException");
            } catch (ExecutionException e) {
                e.printStackTrace();
                if(debug_flag)
                System.out.println("SWIRRegress FAILED - ExecutionException");
            }
                    if(debug_flag)
                    System.out.println("SWIRRegress Experiment session ended.");
                }
    }
            
           
                /**
                 * Computes the synthesised band for rows StartScanLine up to EndScanLine of the
                 * current segment, reading the outer class's typed views and writing into the last
                 * one.
                 */
                public class RegressImageSubSegmentLineByLine extends SwingWorker<Boolean, Integer> {
                    int StartScanLine, EndScanLine;
                    boolean ProgressFlag = false;
                /**
                 * Row numbers are relative to the segment buffer, and the end row is exclusive;
                 * progressFlag says whether this worker publishes progress.
                 */
                public RegressImageSubSegmentLineByLine(int startScanNumber,int endScanNumber,boolean progressFlag) {
                    StartScanLine = startScanNumber;
                    EndScanLine = endScanNumber;
                    ProgressFlag = progressFlag;
                }
            @Override
            public Boolean doInBackground() {
                System.out.println("Running RegressImageSubSegment Thread");
                long stTime = System.currentTimeMillis();
               
                // NegativePixelCount counts the pixels clamped to 0 and is only printed in debug
                // mode.
                int NegativePixelCount=0, PositivePixelCount = 0;
                int reg2Count = 0;
            
                double SWIRBandSynthPixelValue=0.0;
                // Set when a zero sample ends the band loop early so that the intercept is not
                // added for that pixel; it is reset after every pixel.
                boolean BackGround_Pixel_Flag = false;
                // UInt16 samples are read through the short views without their sign; Byte
                // pixels are unsigned too.
                int l4ShortMask = gdal.GetDataTypeName(l4rasterDataType).equals("UInt16") ? 0xFFFF : -1;
                /* Number of pixels held in the segment buffer of the current data type */
                int bufferPixelCapacity = (l4FloatBuf[0] != null) ? l4FloatBuf[0].capacity()
                        : ((l4ShortBuf[0] != null) ? l4ShortBuf[0].capacity() : l4ByteBuf[0].capacity());
                // Every 100th row, the flagged worker publishes 30 plus 70 times the row over the
                // full raster height; row 500 of a 10000-row image gives 30 + 3.5, cast to 33.
                for(int scanNo=StartScanLine;scanNo<EndScanLine;scanNo++) {
                if(scanNo % 100 == 0 ) {
                      if(debug_flag)
                         System.out.println("scanNo = "+scanNo);
                      if(ProgressFlag) {
                      int progress = (int) (30+(70.0*scanNo)/l4rasterYSize);
                            publish(progress);
                        }
                    }
                 // Pixels are stored row after row, so column c of row r sits at index r*width+c;
                 // with width 4000, row 2 starts at 8000.
                 int startPixelNo = scanNo*l4rasterXSize; 
                 int endPixelNo =  startPixelNo+l4rasterXSize;
                 
                    // The capacity bound keeps indexing within the samples the segment holds.
                    for(int pixelNo = startPixelNo;(pixelNo < endPixelNo&&pixelNo < bufferPixelCapacity);pixelNo++) {
                        SWIRBandSynthPixelValue = 0.0;
                        // With 3 bands holding samples 100, 200 and 300 and constants {0.5, 0.2,
                        // 0.1, -10}, the sum is 50+40+30 = 120, and the intercept brings it to
                        // 110.
                        for(int bandNo=0;bandNo<l4rasterCount;bandNo++) {
                            if(gdal.GetDataTypeName(l4rasterDataType).contains("Float")) {
                                // A 0 in any band marks a background pixel: the result becomes 0
                                // and the remaining bands are skipped.
                                if(Float.compare(l4FloatBuf[bandNo].get(pixelNo),0.0f) == 0) {
                                    SWIRBandSynthPixelValue = 0.00;
                                    BackGround_Pixel_Flag = true;
                                    break;
                                }
                                else
                                    SWIRBandSynthPixelValue += RegConsts[bandNo]*l4FloatBuf[bandNo].get(pixelNo);
                            }
                            else if(gdal.GetDataTypeName(l4rasterDataType).contains("Int16")) {
                                if(l4ShortBuf[bandNo].get(pixelNo) == 0) {
                                    SWIRBandSynthPixelValue = 0.00;
                                    BackGround_Pixel_Flag = true;
                                    break;
                                }
                                else
                                    SWIRBandSynthPixelValue += RegConsts[bandNo]*(l4ShortBuf[bandNo].get(pixelNo) & l4ShortMask);
                            }
                            else if(gdal.GetDataTypeName(l4rasterDataType).contains("Byte")) {
                                // The & 0xFF below reads the byte as unsigned, so a stored -56
                                // counts as 200.
                                if(l4ByteBuf[bandNo].get(pixelNo) == 0) {
                                    SWIRBandSynthPixelValue = 0.00;
                                    BackGround_Pixel_Flag = true;
                                    break;
                                }
                                else
                                    SWIRBandSynthPixelValue += RegConsts[bandNo]*(l4ByteBuf[bandNo].get(pixelNo) & 0xFF);
                            }
                        }
                        /* The intercept follows the per-band coefficients */
                        if(!BackGround_Pixel_Flag) {
                                    SWIRBandSynthPixelValue += RegConsts[l4rasterCount];
                        }
                        BackGround_Pixel_Flag = false;
                        // Negative results are clamped to 0 and counted.
                        if (SWIRBandSynthPixelValue < 0.0)  {
                            NegativePixelCount++;
                            SWIRBandSynthPixelValue = 0.00;
                        }
                        
                               // The result goes to the same index of the extra band, converted to
                               // the storage type.
                               if(gdal.GetDataTypeName(l4rasterDataType).contains("Float")) {
                                    l4FloatBuf[l4rasterCount].put(pixelNo,(float)SWIRBandSynthPixelValue);
                                }
                                else if(gdal.GetDataTypeName(l4rasterDataType).contains("Int16")) {
                                    // The cast drops the fraction and keeps the low 16 bits, so
                                    // 110.9 is stored as 110, and 40000 keeps the bit pattern that
                                    // UInt16 reads back as 40000.
                                    l4ShortBuf[l4rasterCount].put(pixelNo,(short)SWIRBandSynthPixelValue);
                                }
                                else if(gdal.GetDataTypeName(l4rasterDataType).contains("Byte")) {
                                    // The byte cast likewise drops the fraction and keeps the low
                                    // 8 bits, so 200.4 is stored as the byte that reads back as
                                    // 200 unsigned.
                                    l4ByteBuf[l4rasterCount].put(pixelNo,(byte)SWIRBandSynthPixelValue);
                                }
                        }
                }
                  if(debug_flag)
                    System.out.println("L4 SWIRBand Negative, Positive Pixel Counts = "+NegativePixelCount+", "+PositivePixelCount);
                long stopTime = System.currentTimeMillis();
                if(debug_flag)
                System.out.println("Total Time Taken for RegressImageSubSegmentLineByLine Thread = "+((stopTime-stTime)/1000)+"\t seconds");
                System.out.println("Exiting RegressImageSubSegment Thread .....");
                // Returns true whenever the loop finishes; the outer worker checks only isDone,
                // not this value.
                return true;
            }
            
            /*
             * Executed in event dispatching thread
             */
            @Override
            protected void process(List<Integer> Values) {
                // As in the outer worker, only the newest of the batched values is shown.
                int mostRecentValue = Values.get(Values.size()-1);
                SwingUtilities.invokeLater(new Runnable() {
                    @Override
                    public void run()
                    {
                        if(ProgressBar != null) {
                            ProgressBar.setValue(mostRecentValue);
                        }
                    }
                });
            }
            
            /*
             * Executed in event dispatching thread
             */
            @Override
            protected void done() {
                // Only logs; deleting the output on cancellation is done by the outer worker's
                // done.
                if (isCancelled()) {	
                    if(debug_flag)
                    System.out.println("RegressImageSubSegmentLineByLine Experiment session cancelled by user. Closing Session...");
                    
                }
                else {
                    try {
                        Boolean status = get();
                        if(debug_flag)
                        System.out.println("RegressImageSubSegmentLineByLine Completed with status: " + status);        
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                        if(debug_flag)
                        System.out.println("RegressImageSubSegmentLineByLine FAILED - InterruptedException");
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                        if(debug_flag)
                        System.out.println("RegressImageSubSegmentLineByLine FAILED - ExecutionException");
                    }
                    if(debug_flag)
                    System.out.println("RegressImageSubSegmentLineByLine Experiment session ended.");
                }
            }
        }
    
}
