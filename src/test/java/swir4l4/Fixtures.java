/*
 * Builds small GeoTIFFs through GDAL from a per-pixel function, reads their bands back as floats
 * with a mean and population deviation, and writes meta text files for the tests. The rest drives
 * the Swing window from the test thread: field reads private members by reflection, onEdt and
 * flush run work on the event thread, and dialog, find, choose and answer poll for a titled dialog
 * and close it. select chains these in order (click, then choose, then flush), so a button's file
 * chooser is answered before the test goes on.
 */
package swir4l4;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Random;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import javax.swing.JButton;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.gdal.gdal.Band;
import org.gdal.gdal.Dataset;
import org.gdal.gdal.gdal;
import org.gdal.gdalconst.gdalconstConstants;
import org.gdal.osr.SpatialReference;

/**
 * Small rasters and meta files made by the tests, and the hands that answer the window's dialogs.
 */
final class Fixtures {

    /**
     * Gives the value of one pixel, with band counted from 0 and x, y as column and row from the
     * top-left; tiff calls it once for each pixel of each band.
     */
    interface Pixel {
        double at(int band, int x, int y);
    }

    /**
     * EPSG codes handed to ImportFromEPSG; the square tiff overload writes every raster in
     * UTM_44N.
     */
    static final int UTM_44N = 32644;
    static final int WEB_MERCATOR = 3857;

    static File tiff(File dir, String name, int bands, int type, int width, int height,
            double[] geoTransform, int epsg, Pixel pixel) {
        gdal.AllRegister();
        File file = new File(dir, name);
        Dataset dataset = gdal.GetDriverByName("GTiff").Create(file.getPath(), width, height, bands, type);
        dataset.SetGeoTransform(geoTransform);
        SpatialReference srs = new SpatialReference();
        srs.ImportFromEPSG(epsg);
        dataset.SetProjection(srs.ExportToWkt());
        // One row-major buffer, indexed y * width + x, serves every band; each band overwrites all
        // of it, so nothing carries over from one band to the next.
        double[] values = new double[width * height];
        for (int b = 0; b < bands; b++) {
            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    values[y * width + x] = pixel.at(b, x, y);
                }
            }
            // GDAL numbers bands from 1, hence b + 1; the double values are converted to the
            // raster's data type on write.
            dataset.GetRasterBand(b + 1).WriteRaster(0, 0, width, height, values);
        }
        // delete() closes the dataset and writes it out, which must happen before the file is
        // opened again for reading.
        dataset.delete();
        return file;
    }

    /** A small north-up UTM raster of the given size, origin and pixel size. */
    static File tiff(File dir, String name, int bands, int type, int size, double ulX, double ulY,
            double pixelSize, Pixel pixel) {
        // The negative pixel height makes rows run south from ulY: with ulY 2000000, size 16 and
        // pixelSize 24, the bottom edge lies at 2000000 - 384 = 1999616.
        return tiff(dir, name, bands, type, size, size,
                new double[] {ulX, pixelSize, 0, ulY, 0, -pixelSize}, UTM_44N, pixel);
    }

    /**
     * A 16 x 16 raster of that type: bands of whole values from low, multiples of 4 apart, and,
     * as a fourth band, 0.25 (B1 + B2 + B3) + 10.
     */
    static File linear(File dir, String name, int bands, int type, int low) {
        // The fixed seed gives the same three bands on every call, so rasters made with the same
        // low hold the same values.
        Random random = new Random(11);
        // Three bands of 256 values, one per pixel of the 16 x 16 grid.
        int[][] values = new int[3][256];
        for (int[] band : values) {
            for (int i = 0; i < band.length; i++) {
                // Each value is low plus 0 to 76 in steps of 4; with low 128 that is 128 to 204,
                // within Byte range.
                band[i] = low + 4 * random.nextInt(20);
            }
        }
        // Every band after the third takes the linear value, so the relation holds exactly; with
        // low 128 and three draws of 0 it is 0.25 * 384 + 10 = 106.
        return tiff(dir, name, bands, type, 16, 500000, 2000000, 24, (b, x, y) -> b < 3 ? values[b][y * 16 + x]
                : 0.25 * (values[0][y * 16 + x] + values[1][y * 16 + x] + values[2][y * 16 + x]) + 10);
    }

    static int bandCount(File file) {
        Dataset dataset = gdal.Open(file.getPath(), gdalconstConstants.GA_ReadOnly);
        int count = dataset.GetRasterCount();
        dataset.delete();
        return count;
    }

    /**
     * Reads the whole band, numbered from 1, as float whatever the stored type, so Float64 values
     * keep only float precision.
     */
    static float[] band(File file, int bandNo) {
        Dataset dataset = gdal.Open(file.getPath(), gdalconstConstants.GA_ReadOnly);
        Band band = dataset.GetRasterBand(bandNo);
        float[] values = new float[band.getXSize() * band.getYSize()];
        band.ReadRaster(0, 0, band.getXSize(), band.getYSize(), values);
        dataset.delete();
        return values;
    }

    /**
     * An empty array gives 0 / 0, which is NaN.
     */
    static double mean(float[] values) {
        double sum = 0;
        for (float v : values) {
            sum += v;
        }
        return sum / values.length;
    }

    /**
     * Population deviation: the squared distances are divided by the count, not by the count less
     * one.
     */
    static double stddev(float[] values) {
        double mean = mean(values), sum = 0;
        for (float v : values) {
            sum += (v - mean) * (v - mean);
        }
        return Math.sqrt(sum / values.length);
    }

    static File text(File dir, String name, String text) throws IOException {
        File file = new File(dir, name);
        // ISO-8859-1 writes each char below 256 as a single byte.
        Files.write(file.toPath(), text.getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    /**
     * A meta file whose saturation radiances equal the sensor's exo-atmospheric irradiances, so
     * that every band turns DN into reflectance by the same factor.
     */
    static File meta(File dir, String name, String sensor) throws IOException {
        // ReflectanceGdal is built here only so that its irradiance tables can be read; its
        // arguments are all null.
        ReflectanceGdal tables = new ReflectanceGdal(null, null, null, null, null);
        // Any sensor name containing L3 takes the L3 table and bands 2 to 5; every other name
        // takes L4 with bands 2 to 4.
        boolean l3 = sensor.contains("L3");
        double[] irradiance = l3 ? tables.ExoAtmosphericIrradienceL3 : tables.ExoAtmosphericIrradienceL4;
        String bandNumbers = l3 ? "2345" : "234";
        StringBuilder text = new StringBuilder("SatID=IRS-R2\nSensor=" + sensor + "\nSubScene=A\n"
                + "DateOfPass=15-MAR-2020\nSunElevationAtCenter=60\nNoOfBands=" + bandNumbers.length()
                + "\nBandNumbers=" + bandNumbers + "\n");
        // The i-th band digit pairs with the i-th irradiance; for example, L4 writes B2, B3 and B4
        // from entries 0, 1 and 2.
        for (int i = 0; i < bandNumbers.length(); i++) {
            text.append("B").append(bandNumbers.charAt(i)).append("SaturationRadiance=")
                    .append(irradiance[i]).append("\n");
        }
        return text(dir, name, text.toString());
    }

    /**
     * getDeclaredField looks only at the owner's own class, so an inherited field is not found and
     * the test fails with an AssertionError. The cast is unchecked, so a wrong T shows up as a
     * ClassCastException at the caller.
     */
    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    static <T> T onEdt(Callable<T> call) throws Exception {
        AtomicReference<T> result = new AtomicReference<T>();
        AtomicReference<Exception> failure = new AtomicReference<Exception>();
        // invokeAndWait blocks until the call has run on the event thread; its result and any
        // exception come back through the references, and the exception is rethrown on the calling
        // thread. Calling this from the event thread itself makes invokeAndWait throw an Error.
        SwingUtilities.invokeAndWait(() -> {
            try {
                result.set(call.call());
            } catch (Exception e) {
                failure.set(e);
            }
        });
        if (failure.get() != null) {
            throw failure.get();
        }
        return result.get();
    }

    /** Lets the event queue run all that is posted so far. */
    static void flush() throws Exception {
        // The empty call is queued behind every event posted so far; events that those events post
        // in turn are not waited for.
        onEdt(() -> null);
    }

    /** Waits until the condition holds; false when it still does not after that many seconds. */
    static boolean waitUntil(BooleanSupplier condition, int seconds) throws InterruptedException {
        // Polls every 50 ms; the condition is tested before the deadline, so one that holds at the
        // last poll still gives true.
        long end = System.currentTimeMillis() + seconds * 1000L;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            Thread.sleep(50);
        }
        return true;
    }

    /** Presses one of the frame's buttons, named by its field, without waiting for its dialogs. */
    static void click(Object frame, String buttonField) {
        JButton button = field(frame, buttonField);
        // invokeLater returns at once; if doClick opened a modal chooser while the test thread
        // waited on it, the test thread would block.
        SwingUtilities.invokeLater(button::doClick);
    }

    /** Waits for the showing dialog of that title. */
    static JDialog dialog(String title, int seconds) throws InterruptedException {
        long end = System.currentTimeMillis() + seconds * 1000L;
        // Scans all windows about every 50 ms and returns the first showing JDialog with exactly
        // that title; once the time runs out, the test fails with an AssertionError.
        while (System.currentTimeMillis() < end) {
            for (Window window : Window.getWindows()) {
                if (window instanceof JDialog && window.isShowing() && title.equals(((JDialog) window).getTitle())) {
                    return (JDialog) window;
                }
            }
            Thread.sleep(50);
        }
        throw new AssertionError("no dialog titled: " + title);
    }

    /**
     * Depth-first search through the container's descendants, returning the first component of
     * that type, or null when there is none.
     */
    static <T extends Component> T find(Container container, Class<T> type) {
        for (Component child : container.getComponents()) {
            if (type.isInstance(child)) {
                return type.cast(child);
            }
            if (child instanceof Container) {
                T found = find((Container) child, type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Answers the file chooser of that title with the file. */
    static void choose(String title, File file) throws Exception {
        // Waits up to 30 s for the chooser's dialog; setting the file and approving it on the
        // event thread closes the dialog and lets the button's handler carry on.
        JFileChooser chooser = find(dialog(title, 30), JFileChooser.class);
        onEdt(() -> {
            chooser.setSelectedFile(file);
            chooser.approveSelection();
            return null;
        });
    }

    /** Presses a button of the frame, answers its file chooser, and waits for the handler. */
    static void select(Object frame, String buttonField, String title, File file) throws Exception {
        // click must come first, because choose waits for the dialog that the click opens; flush
        // then lets the handler's work after the chooser run.
        click(frame, buttonField);
        choose(title, file);
        flush();
    }

    /** Closes the option dialog of that title with the option, and gives back its message. */
    static Object answer(String title, int option, int seconds) throws Exception {
        JOptionPane pane = find(dialog(title, seconds), JOptionPane.class);
        // The message is read while the dialog is still open, before the pane is answered.
        Object message = pane.getMessage();
        onEdt(() -> {
            // Setting the pane's value closes a dialog made from a JOptionPane; the option is
            // boxed as an Integer, as the standard buttons set it.
            pane.setValue(option);
            return null;
        });
        return message;
    }

    static Object answer(String title) throws Exception {
        // Defaults to OK with a 30 s wait.
        return answer(title, JOptionPane.OK_OPTION, 30);
    }

    /**
     * Only static helpers, so no instances are made.
     */
    private Fixtures() {
    }
}
