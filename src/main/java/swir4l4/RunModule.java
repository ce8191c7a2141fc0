/*
 * Runs an external command, given as a list of arguments, in a SwingWorker thread and waits for it
 * to finish. doInBackground starts the program, reads its merged output to the end and then waits.
 * It returns false only when starting, reading or waiting throws, so a nonzero exit value still
 * yields true.
 */
package swir4l4;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.ExecutionException;

import javax.swing.SwingUtilities;
import javax.swing.SwingWorker;

public class RunModule extends SwingWorker<Boolean, Integer> {

    ArrayList<String> argumentsArray;
    boolean moduleDetails_Flag = false;
    boolean debug_flag = false;

    /**
     * The list is copied, so later changes by the caller do not alter the command; because the
     * type is raw, an element that is not a String makes the array copy in doInBackground throw,
     * which ends in a false result.
     */
    public RunModule(ArrayList argumentArray) {
        argumentsArray = new ArrayList<>(argumentArray);

    }

    @Override
    public Boolean doInBackground() {
        System.out.println("Runnung DatasetTranslation Thread .....");

        try {
            String[] cmdArray = new String[argumentsArray.size()];
            argumentsArray.toArray(cmdArray);

            if (debug_flag) {
                System.out.println("Command String : " + Arrays.deepToString(cmdArray));
            }

            // The array form starts the program directly without a shell. Each element becomes
            // exactly one argument, and the first element is the program. Its error output is
            // merged into its output, so that one drain below empties both pipes.
            Process proc = new ProcessBuilder(cmdArray).redirectErrorStream(true).start();
            BufferedReader in = new BufferedReader(new InputStreamReader(proc.getInputStream()));
            String line = null;
            // Drain the process output so it does not block
            while ((line = in.readLine()) != null) {
            }
            in.close();
            // waitFor comes after the output has been read to the end, so the process cannot stall
            // on a full pipe while this thread waits; its exit value is only printed in debug
            // mode.
            int exitVal = proc.waitFor();

            if (debug_flag) {
                System.out.println("ExitValue: " + exitVal);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        // moduleDetails_Flag starts false, so no progress is published unless it is set to true.
        if (moduleDetails_Flag) {
            publish(100);
        }

        System.out.println("Exiting DatasetTranslation Thread .....");
        return true;
    }

    /**
     * Takes the latest published value, but the scheduled update does nothing with it.
     */
    @Override
    protected void process(List<Integer> Values) {
        final int mostRecentValue = Values.get(Values.size() - 1);

        SwingUtilities.invokeLater(new Runnable() {
            @Override
            public void run() {
                //Do your update here
            }
        });
    }

    /**
     * get rethrows an exception from doInBackground as ExecutionException; since its try block
     * catches exceptions, most failures show up as a false status instead.
     */
    @Override
    protected void done() {

        if (isCancelled()) {

            if (debug_flag) {
                System.out.println("DatasetTranslation - Experiment session cancelled by user. Closing Session...");
            }
        } else {
            try {
                Boolean status = get();
                if (debug_flag) {
                    System.out.println("DatasetTranslation - Completed with status: " + status);
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
                if (debug_flag) {
                    System.out.println("DatasetTranslation - FAILED - InterruptedException");
                }
            } catch (ExecutionException e) {
                e.printStackTrace();
                if (debug_flag) {
                    System.out.println("DatasetTranslation - FAILED - ExecutionException");
                }
            }
            if (debug_flag) {
                System.out.println("DatasetTranslation - Experiment session ended.");
            }
        }
    }
}
