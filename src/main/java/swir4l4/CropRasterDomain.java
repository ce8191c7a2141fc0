package swir4l4;

import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.ExecutionException;

import javax.swing.JProgressBar;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

import org.gdal.gdal.Dataset;
import org.gdal.gdal.ProgressCallback;
import org.gdal.gdal.TranslateOptions;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;

/**
 * Cuts the input raster down to the extent of the reference raster and writes the cut to a
 * GeoTIFF named after the input, e.g. "scene.tif" gives "scene-CROP.tif". The input's pixel size,
 * bands, data type and projection are kept.
 */
public class CropRasterDomain extends SwingWorker<Boolean, Integer> {

	/* File Objects */
	FileDetails		outputCropFile;
	FileDetails		inputFile;
	FileDetails		referenceFile;

	/* GUI Objects */
	JProgressBar	ProgressBar = null;

	boolean debug_flag = false;

	public CropRasterDomain(FileDetails OutputCropFile, FileDetails InputFile,
					FileDetails ReferenceFile, JProgressBar progressBar) {

		this.outputCropFile = OutputCropFile;
		this.inputFile = InputFile;
		this.referenceFile = ReferenceFile;
		this.ProgressBar = progressBar;
	}

	@Override
	public Boolean doInBackground() {

		System.out.println("Running Crop Raster Domain Thread");

		// The file name must contain a dot, otherwise substring(-1) throws.
		String fileExtension = inputFile.getFileName().substring(inputFile.getFileName().lastIndexOf("."));
		outputCropFile.setFileName(new String(inputFile.getAbsoluteFileName().replace(fileExtension, "-CROP.tif")));
		if(debug_flag)
			System.out.println("output Crop Filename : "+outputCropFile.getAbsoluteFileName());
		try {
			Files.deleteIfExists(Paths.get(outputCropFile.getAbsoluteFileName()));
		} catch (Exception e) { e.printStackTrace(); }

		gdal.AllRegister();
		Dataset inputDataset = gdal.Open(inputFile.getAbsoluteFileName(), gdalconstConstants.GA_ReadOnly);
		Dataset referenceDataset = gdal.Open(referenceFile.getAbsoluteFileName(), gdalconstConstants.GA_ReadOnly);

		// Corners of the reference extent: index 1 holds X and index 0 holds Y.
		double[] ulCorner = SWIR4L4JFrame.GetCornerWithGDALDataset(referenceDataset, 0.0d, 0.0d);
		double[] lrCorner = SWIR4L4JFrame.GetCornerWithGDALDataset(referenceDataset,
				referenceDataset.GetRasterXSize(), referenceDataset.GetRasterYSize());
		referenceDataset.delete();
		if(debug_flag)
			System.out.println("Crop Window (ulX, ulY, lrX, lrY) = ("+ulCorner[1]+", "+ulCorner[0]+", "+lrCorner[1]+", "+lrCorner[0]+")");

		// As gdal_translate -projwin: the input's own grid is cut, nothing is resampled.
		Vector<String> options = new Vector<String>();
		options.add("-of");
		options.add("GTiff");
		options.add("-projwin");
		options.add(Double.toString(ulCorner[1]));
		options.add(Double.toString(ulCorner[0]));
		options.add(Double.toString(lrCorner[1]));
		options.add(Double.toString(lrCorner[0]));

		Dataset cropDataset = gdal.Translate(outputCropFile.getAbsoluteFileName(), inputDataset,
				new TranslateOptions(options), new ProgressCallback() {
			@Override
			public int run(double dfComplete, String pszMessage) {
				publish((int)(dfComplete*100));
				// Returning 0 makes GDAL stop the copy once the worker is cancelled.
				return isCancelled() ? 0 : 1;
			}
		});
		inputDataset.delete();
		if(cropDataset == null) {
			System.err.println(gdal.GetLastErrorMsg());
			return false;
		}
		cropDataset.delete();

		publish(100);
		System.out.println("Exiting Crop Raster Domain Thread .....");
		return true;
	}

	@Override
	protected void process(List<Integer> Values) {
		// Only the latest of the coalesced percentages is shown.
		int mostRecentValue = Values.get(Values.size()-1);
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
		// A cancelled run removes whatever part of the output was written.
		if (this.isCancelled()) {
			if(debug_flag)
				System.out.println("Crop - Experiment session cancelled by user. Closing Session...");
			try {
				Files.deleteIfExists(outputCropFile.getFileObject().toPath());
			} catch (Exception e) { e.printStackTrace(); }
		}
		else {
			try {
				Boolean status = get();
				if(debug_flag)
					System.out.println("Crop - Completed with status: " + status);
			} catch (InterruptedException e) {
				e.printStackTrace();
				if(debug_flag)
					System.out.println("Crop - FAILED - InterruptedException");
			} catch (ExecutionException e) {
				e.printStackTrace();
				if(debug_flag)
					System.out.println("Crop - FAILED - ExecutionException");
			}
			if(debug_flag)
				System.out.println("Crop - Experiment session ended.");
		}
	}
}
