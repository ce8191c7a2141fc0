/*
 * Rescales every band of a source raster except the last so its mean and standard deviation match
 * the reference band at the same index, and writes the result as a GeoTIFF beside the source. It
 * runs as a SwingWorker so the work stays off the Swing event thread. doInBackground opens both
 * files through GDAL and computes exact per-band statistics with zero treated as nodata. It then
 * derives a gain and offset per band and creates the output with the source's size, type,
 * projection and geotransform. Rows are read, rescaled in place and written in one or more
 * horizontal segments, while published percentages flow through process to the progress bar and
 * done reports the outcome.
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
 * All work happens in doInBackground on a worker thread; the Boolean result is read back in done,
 * and each Integer published is a percentage for the progress bar.
 */
public class NormalizeImageDatsets extends SwingWorker<Boolean,Integer> {

	FileDetails 	inputSourceGeoTiffFile;	
	FileDetails 	inputReferenceGeoTiffFile;
	/**
	 * doInBackground replaces its file name with one derived from the source path, so the name the
	 * caller set is not the one written.
	 */
	FileDetails 	outputSourceNormalizedGeoTiffFile;
	/**
	 * May be null; process checks before updating it.
	 */
	JProgressBar 	ProgressBar;
	/**
	 * One entry per band of each dataset, filled in doInBackground before gains and offsets are
	 * derived from them.
	 */
	BandStaticstics[] SourceDatasetBandStaticstics;
	BandStaticstics[] ReferenceDatasetBandStaticstics;

	/**
	 * Holds one band's statistics; each value sits in a one-element array because GDAL's Java
	 * bindings return results by filling arrays passed in.
	 */
	class BandStaticstics {
		/**
		 * Boxed so GetNoDataValue can leave null in element 0 when a band has no nodata value.
		 */
		Double[] NoDataValue = new Double[1];
		double[] min   = new double[1];
		double[] max   = new double[1];
		double[] mean  = new double[1];
		double[] stddev = new double[1];
	}
	/**
	 * Only stores references; nothing is opened or read until the worker is executed.
	 */
	public NormalizeImageDatsets ( FileDetails 	OutputSourceNormalizedGeoTiffFile,
			    				   FileDetails 	SourceGeoTiffFile,
					               FileDetails 	ReferenceGeoTiffFile,
					               JProgressBar progressBar) {		
		outputSourceNormalizedGeoTiffFile 	  = OutputSourceNormalizedGeoTiffFile;
		inputSourceGeoTiffFile 				  = SourceGeoTiffFile;
		inputReferenceGeoTiffFile			  = ReferenceGeoTiffFile;
		ProgressBar                           = progressBar;
	}

	/**
	 * Any exception thrown here reaches done wrapped in the ExecutionException that get() throws.
	 */
	@Override
	public Boolean doInBackground(){
		System.out.println("Running Normalization Thread");
		long stTime = System.currentTimeMillis();
		System.out.println("Input Reference Filename = "+inputReferenceGeoTiffFile.getAbsoluteFileName());
		System.out.println("Input Source Filename = "+inputSourceGeoTiffFile.getAbsoluteFileName());
		// Takes the text from the last dot onward, e.g. ".tif" for "scene.tif"; a name without a
		// dot makes lastIndexOf return -1 and substring throw.
		String fileExtension = inputSourceGeoTiffFile.
				getFileName().substring(inputSourceGeoTiffFile.getFileName().lastIndexOf("."));
		System.out.println("Source File Extension = "+fileExtension);
		// Example: a source at /data/scene.img gives /data/scene-NORM.tif, placing the output in
		// the source's folder.
		outputSourceNormalizedGeoTiffFile.setFileName(
				new String(
						inputSourceGeoTiffFile.getAbsoluteFileName().
							   replace(fileExtension, "-NORM.tif")));
		System.out.println("Output Source Normalized GeoTiff Filename = "
				+outputSourceNormalizedGeoTiffFile.getAbsoluteFileName());
		try{
			// Any earlier output at that path is removed before Create below writes a new file
			// there; a failure here is printed and processing continues.
			System.out.println("Deletion Status = "
					+Files.deleteIfExists(Paths.get(outputSourceNormalizedGeoTiffFile.getAbsoluteFileName())));			
		} catch(Exception e) {
			e.printStackTrace();
		}
		//----------------------------------------------------------------------------------------------------------------------
		//Open and interrogate the SourceGeoTiffFile
		//----------------------------------------------------------------------------------------------------------------------
		gdal.AllRegister();		
		// gdal.Open returns null for a path it cannot read, which would make the next line throw.
		Dataset SourceDataset = gdal.Open(inputSourceGeoTiffFile.getAbsoluteFileName(), 
				                          gdalconstConstants.GA_ReadOnly);
		Driver SourceDriver = SourceDataset.GetDriver();
		System.out.println("Driver:" + SourceDriver.getShortName() + "/" + SourceDriver.getLongName());
		
		//Get Geo Transfromation values
		double[] SourceGeoTransform = SourceDataset.GetGeoTransform();
		// GeoTransform elements 1 and 5 are pixel width and height, and 0 and 3 are the top-left
		// corner coordinates.
		System.out.println("Pixel Size = " + SourceGeoTransform[1] + " , " + SourceGeoTransform[5]);
		System.out.println("Origin = " + SourceGeoTransform[0] + " , " + SourceGeoTransform[3]);
		
		//Read RasterDataType,rasterCount,rasterXSize,rasterYSize,dataTypeName 
		int SourceRasterCount = SourceDataset.getRasterCount();
		int SourceRasterXSize = SourceDataset.getRasterXSize();
		int SourceRasterYSize = SourceDataset.getRasterYSize();		
		// The type of band 1 is taken as the type of every band.
		int SourceRasterDataType= SourceDataset.GetRasterBand(1).GetRasterDataType();
		// Float64 pixels are read and written through GDAL as Float32, the type the Float views
		// hold; every other type is moved as it is stored.
		int SourceBufferDataType = (SourceRasterDataType == gdalconst.GDT_Float64) ? gdalconst.GDT_Float32 : SourceRasterDataType;
	
		//Create Raster Band Objects for the entire Source Image Raster
		Band[] SourceBand = new Band[SourceRasterCount];
		for (int bandNo = 0; bandNo < SourceRasterCount; bandNo++){
			SourceBand[bandNo] = SourceDataset.GetRasterBand(bandNo+1); //Band indexing starts with 1				
		}
		
		//Declare
		SourceDatasetBandStaticstics = new BandStaticstics[SourceRasterCount];
		//Initialize
		for (int bandNo = 0; bandNo < SourceRasterCount; bandNo++){				
			// Setting 0 as nodata before ComputeStatistics below means zero-valued pixels are left
			// out of min, max, mean and stddev.
			SourceBand[bandNo].SetNoDataValue(0);
			SourceDatasetBandStaticstics[bandNo] = new BandStaticstics();
		}
				
		
		System.out.println("SourceDataset details for : "+SourceDataset.GetFileList());
		for (int bandNo = 0; bandNo < SourceRasterCount; bandNo++){			
			// Reads back the nodata value just set, for logging only.
			SourceBand[bandNo].GetNoDataValue(SourceDatasetBandStaticstics[bandNo].NoDataValue);
			// approx_ok false asks GDAL for exact statistics over every pixel, so this pass reads
			// the whole band.
			SourceBand[bandNo].ComputeStatistics(false,
					                             SourceDatasetBandStaticstics[bandNo].min, 
					                             SourceDatasetBandStaticstics[bandNo].max,
					                             SourceDatasetBandStaticstics[bandNo].mean,
					                             SourceDatasetBandStaticstics[bandNo].stddev);
			System.out.println("SourceDataset Details : BAND["
					+(bandNo+1)+"] -> "
					+" WIDTH="+SourceRasterXSize+" HEIGHT="+SourceRasterYSize
					+" DataType = "+ gdal.GetDataTypeName(SourceRasterDataType)
					+" NoDataValue = "+SourceDatasetBandStaticstics[bandNo].NoDataValue[0]
					+" Min = "+SourceDatasetBandStaticstics[bandNo].min[0]
					+" Max = "+SourceDatasetBandStaticstics[bandNo].max[0]
					+" Mean = "+SourceDatasetBandStaticstics[bandNo].mean[0]
					+" StdDev = "+ SourceDatasetBandStaticstics[bandNo].stddev[0]);
			// Source bands report 5, 10, 15 and so on; with four bands this reaches 20, where the
			// reference range starts.
			publish((bandNo+1)*5);
		}		
			
		//----------------------------------------------------------------------------------------------------------------------
		//Open and interrogate the ReferenceFile 
		//----------------------------------------------------------------------------------------------------------------------
		gdal.AllRegister();		
		// Opened and interrogated the same way as the source; only its statistics are used later.
		Dataset ReferenceDataset = gdal.Open(inputReferenceGeoTiffFile.getAbsoluteFileName(), 
				                             gdalconstConstants.GA_ReadOnly);
		Driver ReferenceDriver = ReferenceDataset.GetDriver();
		System.out.println("Driver: " + ReferenceDriver.getShortName() + "/" + ReferenceDriver.getLongName());
		
		//Get Geo Transfromation values
		double[] ReferenceGeoTransform = ReferenceDataset.GetGeoTransform();
		System.out.println("Pixel Size = " + ReferenceGeoTransform[1] + " , " + ReferenceGeoTransform[5]);
		System.out.println("Origin = " + ReferenceGeoTransform[0] + " , " + ReferenceGeoTransform[3]);
		
		
		//Read RasterDataType,rasterCount,rasterXSize,rasterYSize,dataTypeName 
		int ReferenceRasterCount = ReferenceDataset.getRasterCount();
		int ReferenceRasterXSize = ReferenceDataset.getRasterXSize();
		int ReferenceRasterYSize = ReferenceDataset.getRasterYSize();
		//Assume all bands within the Reference have same the Raster Data Type..Hence checking only Band-1
		int ReferenceRasterDataType = ReferenceDataset.GetRasterBand(1).GetRasterDataType(); 
		System.out.println("ReferenceDataset DataType = "+ReferenceRasterDataType+"\t"
				+"DataTypeName = "+ gdal.GetDataTypeName(ReferenceRasterDataType)+"\t"
				+"DataTypeSize = "+gdal.GetDataTypeSize(ReferenceRasterDataType));
		
		//Create Raster Band Objects for the entire Reference Image Raster
		Band[] ReferenceBand = new Band[ReferenceRasterCount];
		for (int bandNo = 0; bandNo < ReferenceRasterCount; bandNo++){
			ReferenceBand[bandNo] = ReferenceDataset.GetRasterBand(bandNo+1); //Band Indexing starts with 1	
		}
		
		//Declare
		ReferenceDatasetBandStaticstics = new BandStaticstics[ReferenceRasterCount];
		//Initialize
		for (int bandNo = 0; bandNo < ReferenceRasterCount; bandNo++){				
			// Same zero nodata rule as the source, so both sides' statistics leave out zero
			// pixels.
			ReferenceBand[bandNo].SetNoDataValue(0);
			ReferenceDatasetBandStaticstics[bandNo] = new BandStaticstics();
		}
				
		System.out.println("ReferenceDataset details for : "+ReferenceDataset.GetFileList());		
		for (int bandNo = 0; bandNo < ReferenceRasterCount; bandNo++){			
			ReferenceBand[bandNo].GetNoDataValue(ReferenceDatasetBandStaticstics[bandNo].NoDataValue);
			ReferenceBand[bandNo].ComputeStatistics(false,
					                                ReferenceDatasetBandStaticstics[bandNo].min,
					                                ReferenceDatasetBandStaticstics[bandNo].max,
					                                ReferenceDatasetBandStaticstics[bandNo].mean,
					                                ReferenceDatasetBandStaticstics[bandNo].stddev);
			System.out.println("ReferenceDataset Details : BAND["
					+(bandNo+1)+"] -> "
					+" WIDTH="+ReferenceRasterXSize+" HEIGHT="+ReferenceRasterYSize 
					+" DataType = "+ gdal.GetDataTypeName(ReferenceRasterDataType)
					+" NoDataValue = "+ReferenceDatasetBandStaticstics[bandNo].NoDataValue[0]
					+" Min = "+ReferenceDatasetBandStaticstics[bandNo].min[0]
					+" Max = "+ReferenceDatasetBandStaticstics[bandNo].max[0]
					+" Mean = "+ReferenceDatasetBandStaticstics[bandNo].mean[0]
					+" StdDev = "+ReferenceDatasetBandStaticstics[bandNo].stddev[0]);		
			// Reference bands report from 25 upward, e.g. 25 to 40 for four bands.
			publish(20 + ((bandNo+1)*5));
		}
		
		//------------------------------------------------------------------------------------------
		//Computing Gain and Offset for each band of the source image
		//------------------------------------------------------------------------------------------
		double [] Gain   = new double[SourceRasterCount-1];
		double [] Offset = new double[SourceRasterCount-1];
		for (int bandNo=0; bandNo < SourceRasterCount-1; bandNo++){
			// Example: reference stddev 20 and source stddev 10 give gain 2. A source stddev of
			// 0 gives an infinite gain, not an exception.
			Gain[bandNo] = 
					ReferenceDatasetBandStaticstics[bandNo].stddev[0]
					/
					SourceDatasetBandStaticstics[bandNo].stddev[0];
	        						
			// The offset places the source mean on the reference mean: with reference mean 100,
			// gain 2 and source mean 30, the offset is 40, and a source pixel of 30 maps to
			// 30*2+40 = 100.
			Offset[bandNo] = 
					ReferenceDatasetBandStaticstics[bandNo].mean[0]
			        -
					Gain[bandNo]*SourceDatasetBandStaticstics[bandNo].mean[0];
			
			System.out.println("Gain & Offset of band["+(bandNo+1)+"] = "
								+Gain[bandNo]+", "
								+ Offset[bandNo]);
		}	
		// Gains and offsets are ready; 40 percent.
		publish(40);
		//----------------------------------------------------------------------------------------------------------------------
		//Create output NORMALIZED Source GeoTiff Dataset with same attributes like Source GeoTiff  
		//----------------------------------------------------------------------------------------------------------------------
		Driver targetDriver = gdal.GetDriverByName("GTiff");
		// 128 by 128 tiles with pixel interleave. The output type is the source's stored type even
		// when the buffers hold Float32.
		String[] params = {"TILED=YES","BLOCKXSIZE=128","BLOCKYSIZE=128","PHOTOMETRIC=RGB","INTERLEAVE=PIXEL","PROFILE=GeoTIFF"};
		Dataset targetDataset = targetDriver.Create(outputSourceNormalizedGeoTiffFile.getAbsoluteFileName(), 
                                                    SourceRasterXSize,
                                                    SourceRasterYSize,
                                                    SourceRasterCount,
                                                    SourceRasterDataType,
                                                    params);
		// Copies projection and geotransform so the output overlays the source exactly.
		targetDataset.SetProjection(SourceDataset.GetProjectionRef());
		targetDataset.SetGeoTransform(SourceDataset.GetGeoTransform());
		publish(60);
		//-----------------------------------------------------------------------------------------------------------------------------------
		//Go Segment-by-Segment and normalize each segment
		//-----------------------------------------------------------------------------------------------------------------------------------
		int MegaBytes = 1024*1024;
		System.out.println("Maximum available Memory in JVM(MB) = "
		               +Runtime.getRuntime().maxMemory()/MegaBytes);
        System.out.println("Total Memory(MB) = "+Runtime.getRuntime().totalMemory()/MegaBytes);
        System.out.println("Free Memory(MB) = "+Runtime.getRuntime().freeMemory()/MegaBytes);
        System.out.println("Used Memory(MB) = "+(Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory())/MegaBytes);
        System.out.println("Starting Normalization Process");
        
        // The threshold is compared with the source file's size on disk, not with the raster's
        // pixel bytes.
        long FILE_SIZE_LIMIT = 1024000000L;            //1GB
        if (inputSourceGeoTiffFile.getFileObject().length() > FILE_SIZE_LIMIT)
        	System.out.println("Proceeding in Segment by Segment Mode. Source File Size(>1GB) : " 
                          +inputSourceGeoTiffFile.getFileObject().length());
        else
        	System.out.println("Proceeding in Full Raster Mode. Source File Size(<1GB) : " 
                    + inputSourceGeoTiffFile.getFileObject().length());
        
        int  totalFileSegments = 0;
        int  totalScansInEachSegment = 0;
        int  totalScansInLastSegment = 0;
        
        if (inputSourceGeoTiffFile.getFileObject().length() > FILE_SIZE_LIMIT){
        	// Example: a 2,500,000,000-byte file gives 2500000000/1024000000 = 2, plus 1, so 3
        	// segments.
        	totalFileSegments = (int)(inputSourceGeoTiffFile.getFileObject().length()/FILE_SIZE_LIMIT)+1;
        	// Integer division; with 10000 rows and 3 segments, each segment gets 3333 rows.
        	totalScansInEachSegment = SourceRasterYSize/totalFileSegments;
        	totalScansInLastSegment = totalScansInEachSegment;
        	if (SourceRasterYSize%totalFileSegments > 0){
        		// The remainder goes to the last segment: 10000 % 3 = 1, so it holds 3334 rows,
        		// and the three segments start at rows 0, 3333 and 6666.
        		totalScansInLastSegment = totalScansInEachSegment+SourceRasterYSize%totalFileSegments;
        	}
        } else{
        	totalFileSegments = 1;
        	totalScansInEachSegment = SourceRasterYSize/totalFileSegments;
        	totalScansInLastSegment = totalScansInEachSegment;        	
        }
        System.out.println("Total File Segments   = "+totalFileSegments);
        System.out.println("Total Scans Per each File Segment = "+totalScansInEachSegment);
        System.out.println("Total Scans in Last File Segment = "+totalScansInLastSegment);
       
        //Declare
        ByteBuffer[] SourceByteBuf = new ByteBuffer[SourceRasterCount];
        //Allocate and Initialize
        for (int bandNo = 0; bandNo < SourceRasterCount;bandNo++){   
            // Each band's direct buffer is sized for the last segment, the largest one, so it can
            // hold any segment. For example, 5000 columns by 3334 rows of 2-byte Int16 samples
            // need 33,340,000 bytes.
            SourceByteBuf[bandNo] = ByteBuffer.allocateDirect(
            				SourceRasterXSize*totalScansInLastSegment*(gdal.GetDataTypeSize(SourceBufferDataType)/8));            
        	// Native order matches the samples GDAL places in direct buffers. Views made later
        	// with asFloatBuffer or asShortBuffer take the order the byte buffer has when they are
        	// created.
        	SourceByteBuf[bandNo].order(ByteOrder.nativeOrder());
        	System.out.println("SourceByteBuf["+bandNo+"] capcity = "+ SourceByteBuf[bandNo].capacity() 
        			          +"\tByte Order = "+SourceByteBuf[bandNo].order().toString());
        }
        
        

        ShortBuffer[] SourceShortBuf = new ShortBuffer[SourceRasterCount];
        FloatBuffer[] SourceFloatBuf = new FloatBuffer[SourceRasterCount];

        for ( int bNo=0; bNo < SourceRasterCount; bNo++){
        	// The view type is chosen from the reference band's type name, and "Int16" matches
        	// both Int16 and UInt16.
        	if( gdal.GetDataTypeName(ReferenceRasterDataType).contains("Float")){  
            	//SourceFloatBuf is a View Buffer and shares the SourceByteBuf 
		        SourceFloatBuf[bNo] = SourceByteBuf[bNo].asFloatBuffer();
            } else if(gdal.GetDataTypeName(ReferenceRasterDataType).contains("Int16")){
            	//SourceShortBuf is a View Buffer and shares the SourceByteBuf 
		        SourceShortBuf [bNo] = SourceByteBuf[bNo].asShortBuffer();
            }else if(gdal.GetDataTypeName(ReferenceRasterDataType).contains("Byte")){	        	
            	//Default mode
            }
        }// End of for loop bNo
        
		double NormalizedPixelValue = 0;
        // UInt16 samples are read through the short views without their sign
        int ShortMask = gdal.GetDataTypeName(ReferenceRasterDataType).equals("UInt16") ? 0xFFFF : -1;
        // Counts samples whose rescaled value fell below 0 and were set to 0.
        int NegativePixelCount=0;    
        for (int segNo=0; segNo < totalFileSegments;segNo++){        	
        	//Determine the Source Raster block to be read for each band
        	int startScanNo = segNo * totalScansInEachSegment;
        	int endScanNo = (segNo+1)*totalScansInEachSegment;
        	if (segNo == totalFileSegments-1){
        		//Last Segment
        		endScanNo = startScanNo + totalScansInLastSegment;
        		// Overwrites the per-segment row count so the read and write calls below use the
        		// last segment's larger height. This is the final iteration, so no later segment
        		// sees the changed value.
        		totalScansInEachSegment = totalScansInLastSegment;
        	}
        	System.out.println("segmentNo = "+segNo
        						+"\ttotalScans in current segment = "+totalScansInEachSegment
        					    +"\t startScanNo = "+startScanNo
                                +"\tendSacanNo = "+endScanNo);
        	
        	//Needs to be done for every File Segment
        	for (int bandNo = 0; bandNo < SourceRasterCount; bandNo++){
        		//Needs to be done for every File Segment
        		SourceByteBuf[bandNo].clear();
        		// ReadRaster_Direct returns the segment's samples in a buffer of its own. After
        		// clear, put copies them in from position 0, and flip then sets the limit to the
        		// number of bytes copied.
        		SourceByteBuf[bandNo].put(SourceBand[bandNo].ReadRaster_Direct(0, 
                                                                               startScanNo, 
                                                                               SourceRasterXSize, 
                                                                               totalScansInEachSegment, 
                                                                               SourceBufferDataType
                                                                               )
                                                                               );
        		SourceByteBuf[bandNo].flip();
	        }
        	
        	//Needs to be done in every Segment  
        	for ( int bNo = 0; bNo < SourceRasterCount; bNo++){
               	// Views are rebuilt after each read because a view covers the byte buffer's
               	// remaining bytes when it is made. After flip, that span is exactly the current
               	// segment, so the views made before the loop are replaced.
               	if( gdal.GetDataTypeName(ReferenceRasterDataType).contains("Float")){  
                   	//SourceFloatBuf is a View Buffer and shares the SourceByteBuf 	
       		        SourceFloatBuf[bNo] = SourceByteBuf[bNo].asFloatBuffer();
        		} else if(gdal.GetDataTypeName(ReferenceRasterDataType).contains("Int16")){
 		        	//SourceShortBuf is a View Buffer and shares the SourceByteBuf 
       		        SourceShortBuf[bNo] = SourceByteBuf[bNo].asShortBuffer();
        		} else if(gdal.GetDataTypeName(ReferenceRasterDataType).contains("Byte")){ 	
        			//Default Mode
        			//Not needed as Source and Destination DataType is Same and WriteRaster works on SourceByteBuf
        		}
        	}
        	
        	// Number of pixels held in the segment buffer of the data type in use
        	int bufferPixelCapacity = (SourceFloatBuf[0] != null) ? SourceFloatBuf[0].capacity()
        			: ((SourceShortBuf[0] != null) ? SourceShortBuf[0].capacity() : SourceByteBuf[0].capacity());
        	// bufferPixelCapacity, computed above from the fresh view, is one band's pixel count
        	// for this segment and bounds the per-pixel loop below.
        	for (int scanNo=startScanNo; scanNo < endScanNo; scanNo++) {
        		if (scanNo%100 == 0){
        			System.out.println("scanNo = "+scanNo);
        			// Rows fill 60 to 100. Example: row 5000 of 10000 publishes 60 + 20 = 80.
        			publish(60 + (int)(scanNo*(double)40/SourceRasterYSize));
        		}
        		// Rows sit one after another in each band buffer, so a row starts at
        		// (scanNo-startScanNo)*width. With width 5000, row 3335 in a segment starting at
        		// 3333 starts at pixel 10000.
        		int startPixelNo = (scanNo-startScanNo)*SourceRasterXSize;
        		int endPixelNo   = startPixelNo+SourceRasterXSize;
        		// The capacity test stops at the end of the segment's data even if a row range
        		// would reach past it.
        		for (int pixelNo=startPixelNo; (pixelNo<endPixelNo)&&(pixelNo < bufferPixelCapacity); pixelNo++) {
        			//The last band is left unnormalized
        			for (int bandNo=0; bandNo < SourceRasterCount-1; bandNo++){
        				// Reset for every sample; if no type branch below matches, nothing is read
        				// or written back.
        				NormalizedPixelValue = 0 ;	
        				if( gdal.GetDataTypeName(ReferenceRasterDataType).contains("Float")){
        					// Absolute get and put leave the view's position alone, so reading and
        					// writing back in place needs no repositioning.
        					NormalizedPixelValue = SourceFloatBuf[bandNo].get(pixelNo);
                        } else if(gdal.GetDataTypeName(ReferenceRasterDataType).contains("Int16")){
                        	NormalizedPixelValue = SourceShortBuf[bandNo].get(pixelNo) & ShortMask;
                        }else if(gdal.GetDataTypeName(ReferenceRasterDataType).contains("Byte")){	
                        	//Default scenario; Byte pixels are unsigned
                        	NormalizedPixelValue = SourceByteBuf[bandNo].get(pixelNo) & 0xFF;
                        }
        				//Compute Normalized pixel value
        				NormalizedPixelValue = NormalizedPixelValue*Gain[bandNo]+Offset[bandNo];		        					        				
        				
        				// Negative results, e.g. 5*2-40 = -30, are set to 0, the value declared as
        				// nodata for the statistics.
        				if (NormalizedPixelValue < 0){
        					NegativePixelCount++;
        					NormalizedPixelValue = 0; //Default to 0 in case we encounter a result which is < 0
        				}   
        				
        				// Each sample is written into the same buffer it was read from, so the
        				// byte buffer sent to the output already holds the rescaled values.
        				if( gdal.GetDataTypeName(ReferenceRasterDataType).contains("Float")){
        					SourceFloatBuf[bandNo].put(pixelNo,(float)NormalizedPixelValue);
                        } else if(gdal.GetDataTypeName(ReferenceRasterDataType).contains("Int16")){
                        	// The (short) cast narrows through int, so 40000 keeps its 16 bits as
                        	// -25536, which the UInt16 mask reads back as 40000.
                        	SourceShortBuf[bandNo].put(pixelNo,(short)NormalizedPixelValue);
                        }else if(gdal.GetDataTypeName(ReferenceRasterDataType).contains("Byte")){
                        	//Default Mode
                        	SourceByteBuf[bandNo].put(pixelNo,(byte)NormalizedPixelValue);
                        }
        				
        			}//end of for loop for bands 1 through N-1
        			
        		}//end of for loop for pixels within each scanline
        		
             }//End of for loop for processing each line  
        	
        	// For Float and Int16, flip changes only the view's position and limit. The write
        	// below takes its bytes from the byte buffer through a read-only duplicate that shares
        	// its content.
        	for (int bandNo = 0; bandNo < SourceRasterCount-1; bandNo++){
        		if( gdal.GetDataTypeName(ReferenceRasterDataType).contains("Float")){
        			SourceFloatBuf[bandNo].flip();
                } else if(gdal.GetDataTypeName(ReferenceRasterDataType).contains("Int16")){
                	SourceShortBuf[bandNo].flip();
                }else if(gdal.GetDataTypeName(ReferenceRasterDataType).contains("Byte")){
                	SourceByteBuf[bandNo].flip();
                }
        	}
        	
        	//Needs to be done for every File Segment
        	for (int bandNo=0; bandNo < SourceRasterCount; bandNo++){ 
        		// Writes every band at the rows this segment covers, including the last band left
        		// as read. It uses the same buffer type as the read, so GDAL converts Float32 back
        		// to the output type where they differ.
        		targetDataset.GetRasterBand(bandNo+1).WriteRaster_Direct(0, 
                                                                         startScanNo,
                                                                         SourceRasterXSize, 
                                                                         totalScansInEachSegment, 
                                                                         SourceBufferDataType,
                                                                         SourceByteBuf[bandNo].asReadOnlyBuffer()
                                                                         );
				// Flushing after each band writes GDAL's cached blocks for the output to disk.
				targetDataset.FlushCache();
				SourceDataset.FlushCache();				
			}//end of bandNo loop T write Direct Bytebuffer to Target GeoTiff Dataset Band	
        		
        }//end of loop for each segment		
        publish(100);
		//End of Normalized target file creation and writing.
				
		//Close reference Dataset
		ReferenceDataset.delete();
		// delete closes each dataset; for the output this completes the GeoTIFF on disk, so the
		// file is not final until here.
		SourceDataset.delete();
		targetDataset.delete();
		
		long stopTime = System.currentTimeMillis();
		System.out.println("Total Time Taken for Normalization = "+(stopTime-stTime)/1000+"\t seconds");

		System.out.println("Exiting Normalization Thread .....");
		// The only return; any failure leaves the method by exception instead.
		return true; //If we reached here then the "Start Normalization" Task was successful
	}

	/**
	 * Receives published values in batches on the Swing event thread. Only the last value of a
	 * batch is shown, since earlier ones would be overwritten at once.
	 */
	@Override
	protected void process(List<Integer> Values)
	{
		final int mostRecentValue = Values.get(Values.size()-1);
		// invokeLater posts the update as a further event instead of setting the bar inside this
		// call.
		SwingUtilities.invokeLater(new Runnable(){
			@Override
	        public void run() {
				if (ProgressBar != null)
					ProgressBar.setValue(mostRecentValue);
	        }
		});
	}
	
	/**
	 * Runs on the event thread after doInBackground ends or the worker is cancelled; it only logs.
	 */
	@Override
	protected void done() {
		  if (isCancelled()) {
			  System.out.println("Normalization Experiment session cancelled by user. Closing Session...");
		  } else {
			  try {
				  // get() returns doInBackground's result, or wraps any exception it threw in the
				  // ExecutionException caught below.
				  Boolean status = get();
				  System.out.println("Normalization Completed with status: " + status);
			  } catch (InterruptedException e) {
				  e.printStackTrace();
				  System.out.println("Normalization FAILED - InterruptedException");    	  
			  } catch (ExecutionException e) {
				  e.printStackTrace();
				  System.out.println("Normalization FAILED - ExecutionException");    	  
			  }
		  // Printed only when the worker was not cancelled, after either the status or a failure
		  // message.
		  System.out.println("Normalization Experiment session ended.");
		 }	    
	}
}
