package swir4l4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Random;

import javax.swing.JButton;
import javax.swing.JOptionPane;
import javax.swing.JTextField;
import javax.swing.SwingWorker;

import org.gdal.gdalconst.gdalconst;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class GenerateL4SWIRTest {

    @TempDir
    File dir;

    /** Multiples of 8, so that L3's SWIR below is a whole DN. */
    static int dn(Random random) {
        return 8 * (10 + random.nextInt(100));
    }

    /** Selects the L3 scene with its SWIR band and the L4 scene inside it, with their meta files. */
    SWIR4L4JFrame selectInputs(Random random) throws Exception {
        // L3: 30 x 30 pixels of 24 m, SWIR = 0.5 B2 + 0.25 B3 + 0.125 B4 + 40 in DN; the meta
        // files give every band the same DN-to-reflectance factor, so it holds for reflectance
        // with the constant 40 times that factor.
        int[][] l3 = new int[3][900];
        for (int b = 0; b < 3; b++) {
            for (int i = 0; i < 900; i++) {
                l3[b][i] = dn(random);
            }
        }
        File l3File = Fixtures.tiff(dir, "L3.tif", 4, gdalconst.GDT_Int16, 30, 500000, 2000000, 24,
                (b, x, y) -> b < 3 ? l3[b][y * 30 + x]
                        : 0.5 * l3[0][y * 30 + x] + 0.25 * l3[1][y * 30 + x] + 0.125 * l3[2][y * 30 + x] + 40);
        // L4: 40 x 40 pixels of 6 m, inside L3
        File l4File = Fixtures.tiff(dir, "L4.tif", 3, gdalconst.GDT_Int16, 40, 500120, 1999880, 6,
                (b, x, y) -> dn(random));

        SWIR4L4JFrame frame = Fixtures.onEdt(SWIR4L4JFrame::new);
        Fixtures.select(frame, "L3DatasetButton", "Select L3 Dataset File", l3File);
        Fixtures.select(frame, "L3MetaFileButton", "Select L3 Meta File", Fixtures.meta(dir, "L3.txt", "L3"));
        Fixtures.select(frame, "L4DatasetButton", "Select L4 Dataset File", l4File);
        Fixtures.select(frame, "L4MetaFileButton", "Select L4 Meta File", Fixtures.meta(dir, "L4.txt", "L4"));
        return frame;
    }

    @Test
    void generateWritesL4WithTheSynthesisedSWIRBand() throws Exception {
        Random random = new Random(7);
        SWIR4L4JFrame frame = selectInputs(random);
        File l4File = new File(dir, "L4.tif");
        // The output on another file store than the inputs where there is one
        File shm = new File("/dev/shm");
        File outDir = shm.isDirectory() ? Files.createTempDirectory(shm.toPath(), "swir").toFile() : dir;
        File output = new File(outDir, "out.tif");
        Fixtures.select(frame, "SWIR4L4DatasetButton", "Select Output L4 File", output);
        Fixtures.click(frame, "GenerateSWIR4L4Button");
        Fixtures.flush();
        ArrayList<SwingWorker> workers = frame.SwingWorkerArrayList;
        SwingWorker generate = workers.get(0);

        String message = (String) Fixtures.answer("L4 SWIR Creation Over", JOptionPane.OK_OPTION, 300);
        assertTrue(message.contains("out.tif") && message.contains("Creation Over"), message);
        assertEquals(true, generate.get());
        Fixtures.flush();
        assertEquals("", Fixtures.<JTextField>field(frame, "L4SWIRDatasetFileTextField").getText());
        assertTrue(workers.isEmpty());

        assertEquals(4, Fixtures.bandCount(output));
        float[] dn1 = Fixtures.band(l4File, 1), dn2 = Fixtures.band(l4File, 2), dn3 = Fixtures.band(l4File, 3);
        float[] r1 = Fixtures.band(output, 1), r2 = Fixtures.band(output, 2), r3 = Fixtures.band(output, 3);
        float[] swir = Fixtures.band(output, 4);
        Files.delete(output.toPath());
        Files.deleteIfExists(Paths.get(outDir.getPath(), "out.tif.aux.xml"));
        if (outDir != dir) {
            Files.delete(outDir.toPath());
        }
        double factor = r1[0] / dn1[0];
        assertTrue(factor > 0);
        for (int i = 0; i < swir.length; i++) {
            assertEquals(factor * dn1[i], r1[i], 1e-5);
            assertEquals(factor * dn2[i], r2[i], 1e-5);
            assertEquals(factor * dn3[i], r3[i], 1e-5);
            assertEquals(0.5 * r1[i] + 0.25 * r2[i] + 0.125 * r3[i] + 40 * factor, swir[i], 1e-4);
        }
        // done() removes the intermediate files.
        File crop = new File(dir, "L3-CROP.tif");
        assertTrue(Fixtures.waitUntil(() -> !crop.exists(), 10));
        frame.dispose();
    }

    @Test
    void aFailedStageEndsTheJobWithAMessage() throws Exception {
        SWIR4L4JFrame frame = selectInputs(new Random(7));
        File output = new File(dir, "out.tif");
        Fixtures.select(frame, "SWIR4L4DatasetButton", "Select Output L4 File", output);
        // The L3 meta file is gone by the time its reflectance is computed
        Files.delete(new File(dir, "L3.txt").toPath());
        Fixtures.click(frame, "GenerateSWIR4L4Button");
        Fixtures.flush();
        SwingWorker generate = frame.SwingWorkerArrayList.get(0);

        String message = (String) Fixtures.answer("L4 SWIR Creation Failed", JOptionPane.OK_OPTION, 120);
        assertTrue(message.endsWith("L3 Reflectance"), message);
        assertEquals(false, generate.get());
        Fixtures.flush();
        assertTrue(Fixtures.<JButton>field(frame, "GenerateSWIR4L4Button").isEnabled());
        assertFalse(output.exists());
        frame.dispose();
    }

    @Test
    void closingTheWindowStopsTheJob() throws Exception {
        SWIR4L4JFrame frame = selectInputs(new Random(7));
        Fixtures.select(frame, "SWIR4L4DatasetButton", "Select Output L4 File", new File(dir, "out.tif"));
        Fixtures.click(frame, "GenerateSWIR4L4Button");
        JButton generateButton = Fixtures.field(frame, "GenerateSWIR4L4Button");
        // The job has started once it disabled the buttons
        assertTrue(Fixtures.waitUntil(() -> !generateButton.isEnabled(), 30));
        Fixtures.onEdt(() -> {
            for (WindowListener listener : frame.getWindowListeners()) {
                listener.windowClosing(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }
            return null;
        });
        // Its L4 reflectance stage, which needs no earlier one, would have run 10 s on
        Thread.sleep(15000);
        assertFalse(new File(dir, "L4_REFLECTANCE.tif").exists());
    }
}
