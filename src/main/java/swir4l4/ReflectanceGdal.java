/*
 * Converts a multiband GeoTIFF of raw pixel counts into a Float32 reflectance GeoTIFF, running as
 * a SwingWorker so the work stays off the event thread. doInBackground reads a properties meta
 * file for the sensor, subscene, pass date, sun elevation and per-band saturation radiance. From
 * these it derives a day-of-year index and a CCD index, then one multiplier per band. It then
 * streams each band through direct buffers, scales every pixel except background, and writes the
 * result into a new tiled GeoTIFF that carries the input's projection. Progress is published as
 * percentages shown on the JProgressBar by process, and done removes the output file when the run
 * was cancelled.
 */
package swir4l4;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.ShortBuffer;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.List;
import java.util.Properties;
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

public class ReflectanceGdal extends SwingWorker<Boolean, Integer>{

	/* Class Members */
	String 			DateOfPass;
	String 			SatID;
	String 			Sensor;
	String 			SubScene;
	String			BandNumbers;
	/**
	 * Filled from the meta file's NoOfBands key; it sets how many characters of BandNumbers are
	 * read.
	 */
	int 			NoOfBands;
	
	/* File Objects */
	FileDetails		outputReflectanceFile;
	FileDetails		inputGeoTiffFile;
	FileDetails		inputMetaFile;
	
	/**
	 * Index 0 is the input pixel value that marks background; index 1 is the float written to the
	 * output for those pixels, so the array needs at least two entries.
	 */
	double[]		InputOutputBackGroundValue;
	int 			JulianDay;
	int 			CCDNo;
	double 			SunElevationAtCenter;
	double[]		ReflectanceConstant;
	
	/* Thread cntrl Flags */
	boolean 		suspendFlag;
	
	/* GUI Objects */
	JProgressBar				ProgressBar = null;

	/**
	 * Indexed by JulianDay-1, so day 1 reads the first entry; the chosen value is squared in the
	 * reflectance multiplier.
	 */
	double[] 		EarthSunDistance = {
			.98331, .98330, .98330,
			.98330, .98330, .98332, .98333, .98335, .98338,
			.98341, .98345, .98349, .98354, .98359, .98365, .98371,
			.98378, .98385, .98393, .98401, .98410, .98419, .98428,
			.98439, .98449, .98460, .98472, .98484, .98496, .98509,
			.98523, .98536, .98551, .98565, .98580, .98596, .98612,
			.98628, .98645, .98662, .98680, .98698, .98717, .98735,
			.98755, .98774, .98794, .98814, .98835, .98856, .98877,
			.98899, .98921, .98944, .98966, .98989, .99012, .99036,
			.99060, .99084, .99108, .99133, .99158, .99183, .99208,
			.99234, .99260, .99286, .99312, .99339, .99365, .99392,
			.99419, .99446, .99474, .99501, .99529, .99556, .99584,
			.99612, .99640, .99669, .99697, .99725, .99754, .99782,
			.99811, .99840, .99868, .99897, .99926, .99954, .99983, 1.00012, 1.00041,
			1.00069, 1.00098, 1.00127, 1.00155, 1.00184, 1.00212, 1.00240,
			1.00269, 1.00297, 1.00325, 1.00353, 1.00381, 1.00409, 1.00437,
			1.00464, 1.00492, 1.00519, 1.00546, 1.00573, 1.00600, 1.00626,
			1.00653, 1.00679, 1.00705, 1.00731, 1.00756, 1.00781, 1.00806,
			1.00831, 1.00856, 1.00880, 1.00904, 1.00928, 1.00952, 1.00975,
			1.00998, 1.01020, 1.01043, 1.01065, 1.01087, 1.01108, 1.01129,
			1.01150, 1.01170, 1.01191, 1.01210, 1.01230, 1.01249, 1.01267,
			1.01286, 1.01304, 1.01321, 1.01338, 1.01355, 1.01371, 1.01387,
			1.01403, 1.01418, 1.01433, 1.01447, 1.01461, 1.01475, 1.01488,
			1.01500, 1.01513, 1.01524, 1.01536, 1.01547, 1.01557, 1.01567,
			1.01577, 1.01586, 1.01595, 1.01603, 1.01610, 1.01618, 1.01625,
			1.01631, 1.01637, 1.01642, 1.01647, 1.01652, 1.01656, 1.01659,
			1.01662, 1.01665, 1.01667, 1.01668, 1.01670, 1.01670, 1.01670,
			1.01670, 1.01669, 1.01668, 1.01666, 1.01664, 1.01661, 1.01658,
			1.01655, 1.01650, 1.01646, 1.01641, 1.01635, 1.01629, 1.01623,
			1.01616, 1.01609, 1.01601, 1.01592, 1.01584, 1.01575, 1.01565,
			1.01555, 1.01544, 1.01533, 1.01522, 1.01510, 1.01497, 1.01485,
			1.01471, 1.01458, 1.01444, 1.01429, 1.01414, 1.01399, 1.01383,
			1.01367, 1.01351, 1.01334, 1.01317, 1.01299, 1.01281, 1.01263,
			1.01244, 1.01225, 1.01205, 1.01186, 1.01165, 1.01145, 1.01124,
			1.01103, 1.01081, 1.01060, 1.01037, 1.01015, 1.00992, 1.00969,
			1.00946, 1.00922, 1.00898, 1.00874, 1.00850, 1.00825, 1.00800,
			1.00775, 1.00750, 1.00724, 1.00698, 1.00672, 1.00646, 1.00620,
			1.00593, 1.00566, 1.00539, 1.00512, 1.00485, 1.00457, 1.00430,
			1.00402, 1.00374, 1.00346, 1.00318, 1.00290, 1.00262, 1.00234,
			1.00205, 1.00177, 1.00148, 1.00119, 1.00091, 1.00062, 1.00033,
			1.00005, 0.99976, 0.99947, 0.99918, 0.99890, 0.99861, 0.99832,
			0.99804, 0.99775, 0.99747, 0.99718, 0.99690, 0.99662, 0.99634,
			0.99605, 0.99577, 0.99550, 0.99522, 0.99494, 0.99467, 0.99440,
			0.99412, 0.99385, 0.99359, 0.99332, 0.99306, 0.99279, 0.99253,
			0.99228, 0.99202, 0.99177, 0.99152, 0.99127, 0.99102, 0.99078,
			0.99054, 0.99030, 0.99007, 0.98983, 0.98961, 0.98938, 0.98916,
			0.98894, 0.98872, 0.98851, 0.98830, 0.98809, 0.98789, 0.98769,
			0.98750, 0.98731, 0.98712, 0.98694, 0.98676, 0.98658, 0.98641,
			0.98624, 0.98608, 0.98592, 0.98577, 0.98562, 0.98547, 0.98533,
			0.98519, 0.98506, 0.98493, 0.98481, 0.98469, 0.98457, 0.98446,
			0.98436, 0.98426, 0.98416, 0.98407, 0.98399, 0.98391, 0.98383,
			0.98376, 0.98370, 0.98363, 0.98358, 0.98353, 0.98348, 0.98344,
			0.98340, 0.98337, 0.98335, 0.98333, 0.98331
	};

	// Indexed by CCDNo
	double[][] ExoAtmosphericIrradienceAW = {
			{185.421, 156.86, 109.364, 23.923},
			{185.44, 157.09, 109.208, 23.873}
	};
	
	/**
	 * Indexed by band position; only consulted when Sensor contains "L3" and not "AW".
	 */
	double[] ExoAtmosphericIrradienceL3 = {
			184.86, 156.902, 110.423, 24.33
	};
	/**
	 * Has three entries, so an L4 input with more than three rasters would index past its end.
	 */
	double[] ExoAtmosphericIrradienceL4 = {
			185.33, 157.77, 111.36
	};
	
	boolean debug_flag = false;

	/**
	 * Only stores the references; the output FileDetails gets its name, size and pixel format
	 * later in doInBackground.
	 */
	ReflectanceGdal(FileDetails ReflectanceFile, FileDetails GeoTiffFile,
					FileDetails MetaFile, double[] backGroundValues, JProgressBar progressBar){
		
		this.outputReflectanceFile = ReflectanceFile;
		this.inputGeoTiffFile = GeoTiffFile;
		this.inputMetaFile = MetaFile;
		this.InputOutputBackGroundValue = backGroundValues;
		this.ProgressBar = progressBar;
	}
	
	@Override
	public Boolean doInBackground() {

		System.out.println("Running Ortho to Reflectance Thread");
		
		synchronized (this) {

			try {
				
				// Interruption is checked only here; after this point a cancel stops the band loop.
				if(Thread.interrupted()) { throw new InterruptedException(); }
				
		/* Reading META file */
		Properties props = new Properties();
		// Try-with-resources closes the stream even when load throws; that IOException reaches the
		// catch below and makes the method return false.
		try (FileInputStream fis = new FileInputStream(inputMetaFile.getAbsoluteFileName())) {
			props.load(fis);
		}
					
		this.SatID = props.getProperty(new String("SatID"));
		this.Sensor = props.getProperty(new String("Sensor"));
		this.SubScene = props.getProperty(new String("SubScene"));
		this.DateOfPass = props.getProperty(new String("DateOfPass"));
		// A missing key gives null and parseDouble then throws, which escapes the catch and
		// reaches done as an ExecutionException from get().
		this.SunElevationAtCenter = Double.parseDouble(props.getProperty(new String("SunElevationAtCenter")));
		this.NoOfBands = Integer.parseInt(props.getProperty(new String("NoOfBands")));
		this.BandNumbers = props.getProperty(new String("BandNumbers"));
				
		double[] SaturationRadience = new double[NoOfBands];
		for(int bandNo=0; bandNo<NoOfBands;bandNo++){
			// Each character of BandNumbers is one band's digit, so "2345" with band 0 looks up
			// the key "B2SaturationRadiance".
			SaturationRadience[bandNo] = Double.parseDouble(props.getProperty(new String("B"+BandNumbers.substring(bandNo, bandNo+1)+"SaturationRadiance")));
			if(debug_flag)
				System.out.println(new String("B"+BandNumbers.substring(bandNo, bandNo+1)+"SaturationRadiance")+" = "+SaturationRadience[bandNo]);
		}
		props.clear();
				
		if(debug_flag){
			System.out.println("SatID = "+SatID);
			System.out.println("Sensor = "+Sensor);
			System.out.println("SubScene = "+SubScene);
			System.out.println("DateOfPass = "+DateOfPass);
			System.out.println("SunElevationAtCenter = "+SunElevationAtCenter);
			System.out.println("Total Bnads = "+NoOfBands);
			System.out.println("BandNumbers = "+BandNumbers);
		}
		
		// For "15-Mar-2020" this yields 75 (31 + 29 + 15 in a leap year).
		this.JulianDay = getJulianDay(DateOfPass); 		
		// Checking JulianDay generated from DateOfPass
		if(JulianDay <= 0 || JulianDay > 366) {
			if(debug_flag)
				System.out.println("DateOfPass entered in METAFILE is wrong. Exitining....");
			// A day outside 1..366 ends the whole JVM with status 0, not just this worker, so done
			// never runs.
			System.exit(0);
		}else if(debug_flag)
			System.out.println("JulianDay = "+JulianDay);
		
		// Setting CCDNo for AWIFS
		if(SubScene.equalsIgnoreCase("A") || SubScene.equalsIgnoreCase("C"))
			CCDNo = 0;
		else if(SubScene.equalsIgnoreCase("B") || SubScene.equalsIgnoreCase("D"))
			CCDNo = 1;
		else
			CCDNo = 0;
		
		if(debug_flag)
			System.out.println("input Ortho GeoTiff Filename : "+inputGeoTiffFile.getAbsoluteFileName());
		
		// Loading GDAL
		gdal.AllRegister();
		// Read-only open; a null result means GDAL could not open the file, and its last error
		// message is printed before returning false.
		Dataset DnDataset = gdal.Open(inputGeoTiffFile.getAbsoluteFileName(), gdalconstConstants.GA_ReadOnly);
		if(DnDataset == null) {
			System.err.println(gdal.GetLastErrorMsg());
			return false;
		}
		Driver DnDriver = DnDataset.GetDriver();
		if(debug_flag)
			System.out.println("Driver: "+DnDriver.getShortName()+"/"+DnDriver.getLongName());
		
        // Header Info.
        int DnRasterCount = DnDataset.getRasterCount();
        int DnRasterXSize = DnDataset.GetRasterXSize();
        int DnRasterYSize = DnDataset.GetRasterYSize();
		// The data type of band 1 is taken for every band, both for buffer sizing and for
		// ReadRaster_Direct.
		int DnRasterDataType = DnDataset.GetRasterBand(1).getDataType();
		
		Band[] DnRasterBand = new Band[DnRasterCount];		 
		for(int bandNo=0; bandNo<DnRasterCount; bandNo++)
			DnRasterBand[bandNo] = DnDataset.GetRasterBand(bandNo+1);

		/* DN to Reflectance Conversion */
		this.ReflectanceConstant = new double[DnRasterCount];
		// One multiplier per raster band, so SaturationRadience and the chosen irradiance table
		// need at least DnRasterCount entries; if Sensor matches none of the three tests the
		// multiplier stays 0.0 and every non-background pixel becomes 0.
		for(int bandNo=0; bandNo<ReflectanceConstant.length; bandNo++) {
			// Tests run in order AW, L3, L4 and the first match wins; the cosine term uses 90
			// minus the sun elevation in radians. Example: saturation 10, day 1 (0.98331 squared
			// is 0.96690), CCD 0 band 0 (185.421), elevation 60 (cos 30 degrees is 0.86603) gives
			// 30.376 / 657572, about 4.62e-5, so a pixel of 1000 becomes about 0.0462.
			if(Sensor.contains("AW"))
				this.ReflectanceConstant[bandNo] = (SaturationRadience[bandNo]*Math.PI*Math.pow(EarthSunDistance[JulianDay-1], 2))/(4095.0*ExoAtmosphericIrradienceAW[CCDNo][bandNo]*Math.cos(((90 - SunElevationAtCenter)*(Math.PI/180.0))));
			else if(Sensor.contains("L3"))
				this.ReflectanceConstant[bandNo] = (SaturationRadience[bandNo]*Math.PI*Math.pow(EarthSunDistance[JulianDay-1], 2))/(1023.0*ExoAtmosphericIrradienceL3[bandNo]*Math.cos(((90 - SunElevationAtCenter)*(Math.PI/180.0))));
			else if(Sensor.contains("L4"))
				this.ReflectanceConstant[bandNo] = (SaturationRadience[bandNo]*Math.PI*Math.pow(EarthSunDistance[JulianDay-1], 2))/(1023.0*ExoAtmosphericIrradienceL4[bandNo]*Math.cos(((90 - SunElevationAtCenter)*(Math.PI/180.0))));
		
			if(debug_flag)
				System.out.println("ReflectanceConstant["+bandNo+"] = "+this.ReflectanceConstant[bandNo]);
		}
		
		// Keeps the text from the last dot on, such as ".tif"; a name with no dot makes
		// lastIndexOf return -1 and substring throw.
		String fileExtension = inputGeoTiffFile.getFileName().substring(inputGeoTiffFile.getFileName().lastIndexOf("."));
		if(debug_flag)
			System.out.println("File Extension = "+fileExtension);
		// String.replace swaps every occurrence of the extension, so "scene.tif" becomes
		// "scene_REFLECTANCE.tif".
		outputReflectanceFile.setFileName(new String(inputGeoTiffFile.filename.replace(fileExtension, "_REFLECTANCE.tif")));
		if(debug_flag)
			System.out.println("output Reflectance Filename : "+outputReflectanceFile.getAbsoluteFileName());
				
		File toaFileObject = new File(outputReflectanceFile.getAbsoluteFileName());
		// Any earlier output under the same name is removed first so Create starts from a fresh
		// file; a failed delete is only printed.
		if(toaFileObject.exists()){				
			try {
				System.out.println(toaFileObject.getName()+"Delete status (using java8) : "+Files.deleteIfExists(Paths.get(toaFileObject.getAbsolutePath())));
			} catch (Exception e) { e.printStackTrace();	}
		}
		outputReflectanceFile.setWidth(DnRasterXSize);
		outputReflectanceFile.setHeight(DnRasterYSize);
		// 32 bits per sample matches the GDT_Float32 bands created below, with one sample per
		// input band.
		outputReflectanceFile.setBPP(32);
		outputReflectanceFile.setSPP(DnRasterCount);
		outputReflectanceFile.setByteOrder(ByteOrder.nativeOrder());
		outputReflectanceFile.setMinPixelValue(0);
		outputReflectanceFile.setMaxPixelValue(1);
		
		if(debug_flag)
			System.out.println("inputGeoTiffFile File (width, height, bpp, ByteOrder, Bands) = "
							+"("+DnRasterXSize+", "+DnRasterYSize+", "+DnRasterDataType+", "+ByteOrder.nativeOrder()+", "+DnRasterCount+")");
		if(debug_flag)
			System.out.println("Reflectance File (width, height, bpp, ByteOrder, Bands) = "
				+"("+outputReflectanceFile.getWidth()+", "+outputReflectanceFile.getHeight()+", "+outputReflectanceFile.getBPP()+", "+outputReflectanceFile.getByteOrder()+", "+outputReflectanceFile.getSPP()+")");

		// Create Target GeoTIFF
		Driver targetDriver = gdal.GetDriverByName("GTiff");
		// Tiled 128x128 blocks, pixel-interleaved bands and BigTIFF, so outputs over 4 GB can
		// still be written.
		String[] params = {"TILED=YES", "BLOCKXSIZE=128", "BLOCKYSIZE=128", "PHOTOMETRIC=RGB", "INTERLEAVE=PIXEL", "PROFILE=GDALGeoTIFF", "BIGTIFF=YES"};
		Dataset targetDataset = targetDriver.Create(outputReflectanceFile.getAbsoluteFileName(), DnRasterXSize, DnRasterYSize, DnRasterCount, gdalconst.GDT_Float32, params);
		// Copying the projection and geotransform gives the output the same georeferencing as the
		// input, pixel for pixel.
		targetDataset.SetProjection(DnDataset.GetProjectionRef());
		targetDataset.SetGeoTransform(DnDataset.GetGeoTransform());

		// One array is reused for every publish; each call hands over the Integer element it holds
		// at that moment.
		Integer[] Values = {20};
		publish(Values);
		
		// The capacity is width times height times the bytes of one pixel of the data type.
		ByteBuffer	DnByteBuf = ByteBuffer.allocateDirect(DnRasterXSize*DnRasterYSize*(gdal.GetDataTypeSize(DnRasterDataType)/8));
		// Native order makes the short view below read pixels in the byte order GDAL uses for them
		// in memory.
		DnByteBuf.order(ByteOrder.nativeOrder());
		if(debug_flag)
			System.out.println("DnByteBuf - cpacity = "+DnByteBuf.capacity()+"\tEndian = "+DnByteBuf.order());
		
		// Holds one full output band; the float view writes into it by absolute index.
		ByteBuffer	ToaByteBuf = ByteBuffer.allocateDirect(DnRasterXSize*DnRasterYSize*4);	// 4 bytes is size of a float
		ToaByteBuf.order(ByteOrder.nativeOrder());
		if(debug_flag)
			System.out.println("ToaByteBuf - cpacity = "+ToaByteBuf.capacity()+"\tEndian = "+ToaByteBuf.order());

		ShortBuffer DnShortBuf = DnByteBuf.asShortBuffer();
		FloatBuffer ToaFloatBuf = ToaByteBuf.asFloatBuffer();
		Values[0] = 25;
		publish(Values);
		// A cancelled run stops at the next band, and its output is removed once closed.
		for(int bandNo=0; bandNo<DnRasterCount && !isCancelled(); bandNo++) {
			DnByteBuf.clear();
			// The whole band is copied into DnByteBuf, and flip then sets the limit to the bytes
			// read so the short view covers just this band.
			DnByteBuf.put(DnRasterBand[bandNo].ReadRaster_Direct(0, 0, DnRasterXSize, DnRasterYSize, DnRasterDataType));
			DnByteBuf.flip();

			ToaFloatBuf.clear();
			// Views are rebuilt per band because a view is fixed to the parent's position and
			// limit when created.
			DnShortBuf = DnByteBuf.asShortBuffer();				
			ToaFloatBuf = ToaByteBuf.asFloatBuffer();
		
			for(int scanNo = 0; scanNo < DnRasterYSize; scanNo++) {
				int startPixel = scanNo * DnRasterXSize;
				int endPixel = startPixel + DnRasterXSize;

				for(int pixNo=startPixel; pixNo<endPixel; pixNo++) {
					// Pixels are read as signed 16-bit values whatever the input type; a pixel
					// equal to the background marker becomes the output background value, and
					// every other pixel is scaled by this band's multiplier.
					if(DnShortBuf.get(pixNo) == InputOutputBackGroundValue[0])
						ToaFloatBuf.put(pixNo, (float)InputOutputBackGroundValue[1]);
					else
						ToaFloatBuf.put(pixNo, (float)(DnShortBuf.get(pixNo)*ReflectanceConstant[bandNo]));
				}

				/* Update progress bar */
				if((scanNo % 500) == 0) {
					// Progress maps 25..100 over all rows of all bands. Example: 2 bands of 1000
					// rows, band 0 row 500 gives 25 + 501/2000*75, which is 43.
					Values[0] = 25 + (int)((scanNo+1+(bandNo*DnRasterYSize))/((double)(DnRasterYSize*DnRasterCount))*75);
					publish(Values);
				}
			} // END of for loop &scanNo
				
			ToaFloatBuf.flip();
			// The write takes a read-only view of the whole byte buffer, which the absolute puts
			// filled; FlushCache then pushes the band into the file before the next one.
			targetDataset.GetRasterBand(bandNo+1).WriteRaster_Direct(0, 0, DnRasterXSize, DnRasterYSize, gdalconst.GDT_Float32, ToaByteBuf.asReadOnlyBuffer());
			targetDataset.FlushCache();
			// Example: after band 0 of 2 this publishes 25 + 37.5, cut to 62.
			Values[0] = 25 + (int)((bandNo+1)*75.0/(DnRasterCount));
			publish(Values);
		} // END of for loop &bandNo
		
		// Closing both datasets releases GDAL's handles; the output is closed first so that a
		// cancelled run can delete a finished, closed file.
		targetDataset.delete();
		DnDataset.delete();
		if(isCancelled())
			Files.deleteIfExists(outputReflectanceFile.getFileObject().toPath());
		
     		} catch (IOException | InterruptedException e)  {
			e.printStackTrace();
			return false;
		}
		} // END of synchronized

		// Published only when the try block ends normally; error returns skip the final 100%.
		Integer[] Values = {100};
		publish(Values);
		System.out.println("Exiting Ortho to Reflectance Thread");	

		return true;
	}	
	
	/**
	 * Expects "day-month-year" split on "-", with the month matched by case-insensitive prefix
	 * against English names, so "Mar" gives 2 and "Ju" matches June before July; no match leaves
	 * month at -1.
	 */
	int getJulianDay(String dop) {
		final String[] MONTH_NAMES = {"January", "February", "March", "April", "May", "June",
                "July", "August", "September", "October", "November", "December"};
		int month = 0;
		int i;
		String dopstrings[] = dop.split("-");
		GregorianCalendar cal = new GregorianCalendar();
		// Not lenient, so an unknown month (-1) or day makes get() throw instead of rolling over.
		cal.setLenient(false);
		cal.set(Calendar.YEAR, Integer.parseInt(dopstrings[2]));
		// MONTH_NAME extraction
		for(i=0; i<12; i++) {
				if(MONTH_NAMES[i].toUpperCase().startsWith(dopstrings[1].toUpperCase())) {
					month = i;
					break;
				}
				// Reset on each miss, so month keeps a value only when a name matches and the loop
				// breaks.
				month = -1;
		}

		cal.set(Calendar.MONTH, month);
		cal.set(Calendar.DAY_OF_MONTH, Integer.parseInt(dopstrings[0]));
		
		if(debug_flag)
			System.out.println("Inside getJulianDay : (date, month, year) = "+Integer.parseInt(dopstrings[0])+", "+month+","+ Integer.parseInt(dopstrings[2]));
		if(debug_flag)
			System.out.println("Inside getJulianDay : cal (date, month, year) = "+cal.get(Calendar.DAY_OF_MONTH)+", "+cal.get(Calendar.MONTH)+","+ cal.get(Calendar.YEAR));
		
		// The non-lenient fields are checked only here, so an invalid day or month throws
		// IllegalArgumentException from this call.
		return cal.get(Calendar.DAY_OF_YEAR);
		
    }
	
    // Can safely update the GUI from this method.
	// INPUT ==> Integer Value of Percent Complete
	// Updated the Progress indicator
    @Override
    protected void process(List<Integer> Values) {

      // SwingWorker may merge several publish calls into one list, so only the last, newest
      // percentage is applied.
      int mostRecentValue = Values.get(Values.size()-1);
    	// The bar update is queued as a later task on the event thread; a null bar is simply
    	// skipped.
    	SwingUtilities.invokeLater(new Runnable() {
  	  		@Override
	  		public void run() {
  	  			if(ProgressBar != null)
  	  				ProgressBar.setValue(mostRecentValue);
  	  		}
    	});
    }    
    
    @Override
    protected void done() {
      // get() on a cancelled worker throws CancellationException, so a cancelled run only deletes
      // the output and never reads the result.
      if (this.isCancelled()) {
    	  if(debug_flag)
    		  System.out.println("Reflectance - Experiment session cancelled by user. Closing Session...");
    	  try {
    		  if(debug_flag)
    			  System.out.println("leftoutFileObject = "+outputReflectanceFile.getFileObject().getAbsolutePath()+"\tFile existing Status = "+outputReflectanceFile.getFileObject().exists());
    		  Files.deleteIfExists(outputReflectanceFile.getFileObject().toPath());
    	  } catch (Exception e) { e.printStackTrace(); }
      }
      else {
        try {
	        // Returns doInBackground's Boolean; any exception it threw arrives here wrapped in an
	        // ExecutionException.
	        Boolean status = get();
	        if(debug_flag)
	        	System.out.println("Reflectance - Completed with status: " + status);
       } catch (InterruptedException e) {
			e.printStackTrace();
			if(debug_flag)
				System.out.println("Reflectance - FAILED - InterruptedException");		
      } catch (ExecutionException e) {
			e.printStackTrace();
			if(debug_flag)
				System.out.println("Reflectance - FAILED - ExecutionException");
      }
      if(debug_flag)
    	  System.out.println("Reflectance - Experiment session ended.");
    }
  }

    
	/**
	 * Has an empty body and does nothing.
	 */
	void tsuspend(){
	}
	/**
	 * Synchronized because notify needs the monitor of this object; it wakes one thread waiting on
	 * that monitor.
	 */
	synchronized void tresume(){
		notify();
	}
	
}
