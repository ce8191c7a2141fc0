package swir4l4;

import java.awt.Component;
import java.nio.file.CopyOption;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.JOptionPane;
import javax.swing.JProgressBar;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

/**
 * this SWIR worker thread processes L3 and L4 input data files and outputs an
 * L4 data file combined with a synthetic SWIR band regressed from L3 reflectance
 */
public class GenerateL4SWIR extends SwingWorker<Boolean, Integer>
{

    // Variables for inputs
    FileDetails L3DatasetFile; // L3 dataset
    FileDetails L3MetaFile; // file containing metadata for L3
    FileDetails L4DatasetFile; // L4 dataset
    FileDetails L4MetaFile; // file containing metadata for L4

    // Variables for output
    FileDetails L4SWIRDatasetFile; // L4 SWIR Synthetic Band Output Name

    // Auxiliary File Variables 
    FileDetails L3DatasetCropFile;
    FileDetails L3DatasetReflectanceNormalizedFile;
    FileDetails L4DatasetReflectanceFile;
    FileDetails L3DatasetReflectanceFile;
    FileDetails L4DatasetWithSWIR;

    JProgressBar ProgressBar;
    Component[] ButtonsArray; // disable/enable array used in this thread
    JTextField[] TextFieldsArray; // text fields to be cleared
    ArrayList<SwingWorker> SwingWorkerArrayList; // container for holding swing worker handles to be cancelled during work

    boolean debug_flag = false;

    /**
     * Constructor
     * @param outputSWIRFile : output L4 file with the synthetic SWIR band
     * @param InputFiles : L3 dataset, L3 metadata, L4 dataset and L4 metadata, in that order
     * @param progresBar : progress bar to update
     * @param buttonsArray : components disabled while working
     * @param textfieldsArray : text fields cleared when finished
     * @param swingWorkerArray : container for registered workers
    */
    public GenerateL4SWIR(FileDetails outputSWIRFile, FileDetails[] InputFiles, JProgressBar progresBar,
            Component[] buttonsArray, JTextField[] textfieldsArray, ArrayList<SwingWorker> swingWorkerArray)
    {
        L4SWIRDatasetFile = outputSWIRFile;
        // InputFiles needs at least four entries in this fixed order; fewer throws
        // ArrayIndexOutOfBoundsException.
        L3DatasetFile = InputFiles[0];
        L3MetaFile = InputFiles[1];
        L4DatasetFile = InputFiles[2];
        L4MetaFile = InputFiles[3];
        ProgressBar = progresBar;
        ButtonsArray = buttonsArray;
        TextFieldsArray = textfieldsArray;
        SwingWorkerArrayList = swingWorkerArray;
        // Intermediate files start without a file object, so DeleteIntermediateFiles skips any
        // stage that never set one.
        L3DatasetCropFile = new FileDetails();
        L3DatasetReflectanceNormalizedFile = new FileDetails();
        L4DatasetReflectanceFile = new FileDetails();
        L3DatasetReflectanceFile = new FileDetails();
        L4DatasetWithSWIR = new FileDetails();
    }

    @Override
    public Boolean doInBackground() 
    {

        System.out.println("Running GenerateL4SWIR Thread");

        long stTime = System.currentTimeMillis();

        // Initialize Progress bar
        SwingUtilities.invokeLater(new Runnable()
        {
            @Override
            public void run()
            {
                ProgressBar.setMinimum(0);
                ProgressBar.setMaximum(100);
                ProgressBar.setValue(0);
            }
        });

        // disable related buttons while working
        SwingUtilities.invokeLater(this::DisableRelatedSwingComponents);

        // Request garbage collection before starting
        // Only requests collection. The following 5 s sleep is a fixed delay added to every run.
        Runtime.getRuntime().gc();
        System.gc();
        try
        {
            Thread.sleep(5000);
        }
        catch (InterruptedException e)
        {
            e.printStackTrace();
            return false;
        }

        // 1 MB = 1024 * 1024 = 1048576 bytes; the memory figures below are truncated to whole
        // megabytes.
        int MegaBytes = 1024 * 1024;

        if (debug_flag)
        {
            System.out.println("Maximum available Memory in JVM(MB) = " + Runtime.getRuntime().maxMemory() / MegaBytes);
            System.out.println("Total Memory(MB) = " + Runtime.getRuntime().totalMemory() / MegaBytes);
            System.out.println("Free Memory(MB) = " + Runtime.getRuntime().freeMemory() / MegaBytes);
            System.out.println("Used Memory(MB) = "
                    + (Runtime.getRuntime().totalMemory() - Runtime.getRuntime().freeMemory()) / MegaBytes);
        }

        long MaxMemory = Runtime.getRuntime().maxMemory() / MegaBytes;

        // Crop L3 Raster Domain
        SwingWorker cropL3 = new CropRasterDomain(L3DatasetCropFile, L3DatasetFile, L4DatasetFile, null);
        // Each stage is registered so the owner of SwingWorkerArrayList can cancel it. The list
        // is cleared once the whole job ends.
        SwingWorkerArrayList.add(cropL3);
        cropL3.execute();

        // The stages run strictly one after another, because each reads the previous stage's
        // output file. Polling every 5 s adds up to 5 s of delay per stage. An interrupt (this
        // worker cancelled) cancels the running stage and ends the job; a stage that failed ends
        // it with a message.
        do
        {
            try
            {
                Thread.sleep(5000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                cropL3.cancel(true);
                return false;
            }
        } while (cropL3.isDone() != true);
        if (StageSucceeded(cropL3) == false)
            return ReportFailure("Crop L3 Dataset");

        publish(20);

        // Get L3 Reflectance Values
        double[] IOBackGroundValues = new double[2]; // I/O BackGround Values
        IOBackGroundValues[0] = 0;
        IOBackGroundValues[1] = 0;
        SwingWorker toaL3 = new ReflectanceGdal( L3DatasetReflectanceFile, L3DatasetCropFile, L3MetaFile,
                IOBackGroundValues, null);
        SwingWorkerArrayList.add(toaL3);
        toaL3.execute();
        do
        {
            try
            {
                Thread.sleep(5000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                toaL3.cancel(true);
                return false;
            }
        } while (toaL3.isDone() != true);
        if (StageSucceeded(toaL3) == false)
            return ReportFailure("L3 Reflectance");
        publish(40);

        // Get L4 Reflectance Values
        SwingWorker toaL4 = new ReflectanceGdal( L4DatasetReflectanceFile, L4DatasetFile, L4MetaFile,
                IOBackGroundValues, null);
        SwingWorkerArrayList.add(toaL4);
        toaL4.execute();
        do
        {
            try
            {
                Thread.sleep(5000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                toaL4.cancel(true);
                return false;
            }
        } while (toaL4.isDone() != true);
        if (StageSucceeded(toaL4) == false)
            return ReportFailure("L4 Reflectance");
        publish(60);

        // Get regression Constants
        double[] RegConsts = new double[4];
        // RegConsts starts as four zeros and is handed to RegressSWIRBand only after this worker
        // reports done. The same L3 reflectance file is passed for both inputs, with the strings
        // "123" and "4".
        SwingWorker getRegressionConstants = new RegressionConstantsDerivationUsingSampledGridPoints(RegConsts,
                L3DatasetReflectanceFile, "123", L3DatasetReflectanceFile, "4", null);
        SwingWorkerArrayList.add(getRegressionConstants);
        getRegressionConstants.execute();
        // Polls every 20 s, so this stage and the next may each finish up to 20 s before the
        // pipeline moves on.
        do
        {
            try
            {
                Thread.sleep(20000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                getRegressionConstants.cancel(true);
                return false;
            }
        } while (getRegressionConstants.isDone() != true);
        if (StageSucceeded(getRegressionConstants) == false)
            return ReportFailure("Regression Constants");
        publish(80);

        // Regress out SWIR band
        SwingWorker swirRegress = new RegressSWIRBand(L4DatasetWithSWIR, L4DatasetReflectanceFile, 
        RegConsts, null);

        SwingWorkerArrayList.add(swirRegress);
        swirRegress.execute();
        do
        {
            try
            {
                Thread.sleep(20000);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
                swirRegress.cancel(true);
                return false;
            }
        } while (swirRegress.isDone() != true);
        if (StageSucceeded(swirRegress) == false)
            return ReportFailure("SWIR Band Regression");


        // Move the result to the requested output file
        try 
        {
            // Not ATOMIC_MOVE: onto another file store the move is a copy and a delete.
            CopyOption[] options = new CopyOption[]
            { StandardCopyOption.REPLACE_EXISTING
            }; 

            // After a successful move the source path no longer exists, so the cleanup of
            // L4DatasetWithSWIR in done() finds nothing to delete.
            Files.move(L4DatasetWithSWIR.getFileObject().toPath(), 
            L4SWIRDatasetFile.getFileObject().toPath(), options);
        }
        catch(Exception ee)
        {
            ee.printStackTrace();
            return ReportFailure("Move to Output File");
        }
        
        // Set progress bar to 100
        publish(100);

        // Print time taken
        long stopTime = System.currentTimeMillis();

        if (debug_flag)
            System.out.println("Total Time Taken for SWIR = " + (stopTime - stTime) / 1000 + "\t" + "seconds");

        String message = new String("Output L4 SWIR  FileName : " + L4SWIRDatasetFile.getFileObject().getName()
                + "\n" + "Creation Over............");

        // Notify the user
        JOptionPane.showMessageDialog(null, message, "L4 SWIR Creation Over", JOptionPane.INFORMATION_MESSAGE);

        // Reset all progress bar value to 0
        publish(0);

        // Set your input/output member variables to null
        SetAllFileObjectsToNULL();

        // Clear Text Fields to show next job availability
        SwingUtilities.invokeLater(this::ClearRelatedTextFields);

        // Enable disabled buttons Now
        SwingUtilities.invokeLater(this::EnableRelatedSwingComponents);

        // Clear the registered workers at the end of the work
        SwingWorkerArrayList.clear();

        // Return
        System.out.println("Exiting GenerateL4SWIR Thread .....");
        return true;
    }

    /**
     * Whether a finished stage worker returned true. A stage that threw, returned false or was
     * cancelled did not succeed.
     */
    boolean StageSucceeded(SwingWorker stage)
    {
        try
        {
            return Boolean.TRUE.equals(stage.get());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Tells the user which stage failed and gives the window back for the next job; returns
     * false, the result of the failed job.
     */
    boolean ReportFailure(String stageName)
    {
        if (isCancelled() == false)
            JOptionPane.showMessageDialog(null, "L4 SWIR Creation Failed at : " + stageName,
                    "L4 SWIR Creation Failed", JOptionPane.ERROR_MESSAGE);
        publish(0);
        SwingUtilities.invokeLater(this::EnableRelatedSwingComponents);
        SwingWorkerArrayList.clear();
        return false;
    }

    public void SetAllFileObjectsToNULL()
    {

        L3DatasetFile.setFileObject(null);
        L3MetaFile.setFileObject(null);
        L4DatasetFile.setFileObject(null);
        L4MetaFile.setFileObject(null);
        L4SWIRDatasetFile.setFileObject(null);

    }

    public void DisableRelatedSwingComponents()
    {

        for (int i = 0; i < ButtonsArray.length; i++)
        {
            ButtonsArray[i].setEnabled(false);
        }
    }

    public void EnableRelatedSwingComponents()
    {

        for (int i = 0; i < ButtonsArray.length; i++)
        {
            ButtonsArray[i].setEnabled(true);
        }
    }

    public void ClearRelatedTextFields()
    {

        for (int i = 0; i < TextFieldsArray.length; i++)
        {
            TextFieldsArray[i].setText(null);
        }
    }

    /**
     * Delete the intermediate files created during processing
     */
    public boolean DeleteIntermediateFiles()
    {
        // A single try covers all five deletions, so an exception on one skips those after it.
        // Each file is first removed with Files.deleteIfExists, with File.delete tried if it still
        // exists. Always returns true.
        try
        {

            if (L3DatasetCropFile.getFileObject() != null)
            {
                if (debug_flag)
                    System.out.println("leftoutFileObject = " + L3DatasetCropFile.getFileObject().getAbsolutePath()
                            + "\tFile existing Status = " + L3DatasetCropFile.getFileObject().exists());

                Files.deleteIfExists(L3DatasetCropFile.getFileObject().toPath());
                if (L3DatasetCropFile.getFileObject().exists())
                    L3DatasetCropFile.getFileObject().delete();
            }

            if (L3DatasetReflectanceNormalizedFile.getFileObject() != null)
            {
                if (debug_flag)
                    System.out.println("leftoutFileObject = "
                            + L3DatasetReflectanceNormalizedFile.getFileObject().getAbsolutePath()
                            + "\tFile existing Status = "
                            + L3DatasetReflectanceNormalizedFile.getFileObject().exists());

                Files.deleteIfExists(L3DatasetReflectanceNormalizedFile.getFileObject().toPath());
                if (L3DatasetReflectanceNormalizedFile.getFileObject().exists())
                    L3DatasetReflectanceNormalizedFile.getFileObject().delete();
            }

            if (L4DatasetReflectanceFile.getFileObject() != null)
            {
                if (debug_flag)
                    System.out.println("leftoutFileObject = "
                            + L4DatasetReflectanceFile.getFileObject().getAbsolutePath()
                            + "\tFile existing Status = " + L4DatasetReflectanceFile.getFileObject().exists());

                Files.deleteIfExists(L4DatasetReflectanceFile.getFileObject().toPath());
                if (L4DatasetReflectanceFile.getFileObject().exists())
                    L4DatasetReflectanceFile.getFileObject().delete();
            }

            if (L3DatasetReflectanceFile.getFileObject() != null)
            {
                if (debug_flag)
                    System.out.println("leftoutFileObject = "
                            + L3DatasetReflectanceFile.getFileObject().getAbsolutePath()
                            + "\tFile existing Status = " + L3DatasetReflectanceFile.getFileObject().exists());

                Files.deleteIfExists(L3DatasetReflectanceFile.getFileObject().toPath());
                if (L3DatasetReflectanceFile.getFileObject().exists())
                    L3DatasetReflectanceFile.getFileObject().delete();
            }

            if (L4DatasetWithSWIR.getFileObject() != null)
            {
                if (debug_flag)
                    System.out.println("leftoutFileObject = "
                            + L4DatasetWithSWIR.getFileObject().getAbsolutePath()
                            + "\tFile existing Status = " + L4DatasetWithSWIR.getFileObject().exists());

                Files.deleteIfExists(L4DatasetWithSWIR.getFileObject().toPath());
                if (L4DatasetWithSWIR.getFileObject().exists())
                    L4DatasetWithSWIR.getFileObject().delete();
            }

        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        return true;
    }

    // For updating progress bar value
    /**
     *  SwingWorker also contains method process that operates in the Event Dispatching thread.
     *  Its signature is
     *      protected void process(List<V> chunks) // intermediate results
     *  where V corresponds to the same type used in publish statement.
     */
    @Override
    protected void process(List<Integer> Values)
    {
        // SwingWorker may merge several publish calls into one list, so intermediate values can be
        // skipped and only the last one is shown.
        int mostRecentValue = Values.get(Values.size() - 1);
        ProgressBar.setValue(mostRecentValue);
    }

    /*
     * Clean up once the worker has finished or was cancelled
     */
    @Override
    protected void done()
    {
        // Checked before get(), which throws CancellationException on a cancelled worker. Only
        // this branch deletes the output file, since a completed run has already nulled its file
        // object.
        if (isCancelled() == true)
        {

            if (debug_flag)
                System.out.println("GenerateL4SWIR - Experiment session cancelled by user. Closing Session...");

            // Delete Intermediate Files
            if (debug_flag)
                System.out.println("GenerateL4SWIR - Deleting Intermediate Files.");
            DeleteIntermediateFiles();

            try
            {
                // Delete the possibly incomplete output file
                if (L4SWIRDatasetFile.getFileObject() != null)
                {
                    if (debug_flag)
                        System.out.println("leftoutFileObject = " + L4SWIRDatasetFile.getFileObject().getAbsolutePath()
                                + "\tFile existing Status = " + L4SWIRDatasetFile.getFileObject().exists());

                    Files.deleteIfExists(L4SWIRDatasetFile.getFileObject().toPath());
                    if (L4SWIRDatasetFile.getFileObject().exists())
                        L4SWIRDatasetFile.getFileObject().delete();
                }

            }
            catch (Exception e)
            {
                e.printStackTrace();
            }

        }
        else
        {
            // Status Needs to printed finally
            // Could be true or false this case doesn't matter

            try
            {
                // get() does not block here because done() runs after doInBackground has returned.
                // An exception thrown in doInBackground surfaces as ExecutionException, and
                // cleanup below still runs.
                Boolean status = get();
                if (debug_flag)
                    System.out.println("GenerateL4SWIR - Completed with status: " + status);
            }
            catch (InterruptedException e)
            {
                e.printStackTrace();
            }
            catch (ExecutionException e)
            {
                e.printStackTrace();
            }

            // Delete Intermediate Files
            if (debug_flag)
                System.out.println("GenerateL4SWIR - Deleting Intermediate Files.");
            DeleteIntermediateFiles();

            if (debug_flag)
                System.out.println("GenerateL4SWIR - Experiment session ended.");
        }
    }
}
