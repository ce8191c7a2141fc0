/*
 * Drives the SWIR4L4JFrame window through its buttons, file choosers and dialogs to check which
 * inputs it accepts or refuses, and also checks worker cancellation on close, the free disk space
 * check and the logo dump. Each test gets a fresh window built before it and disposed after it,
 * and writes its GeoTIFF and meta fixtures into a per-test temporary directory. Helpers click a
 * button, pick a file in the chooser with the given title and answer the resulting dialog, so
 * steps run in the order a user would take them. generateRefuses checks that a refused Generate
 * leaves the worker list empty.
 */
package swir4l4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.CompletableFuture;

import javax.imageio.ImageIO;
import javax.swing.JOptionPane;
import javax.swing.JPanel;
import javax.swing.JTextArea;
import javax.swing.JTextField;

import org.gdal.gdalconst.gdalconst;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SWIR4L4JFrameTest {

    /**
     * JUnit creates a fresh directory for each test and deletes it afterwards, so fixture names
     * such as L4.tif can repeat across tests.
     */
    @TempDir
    File dir;

    SWIR4L4JFrame frame;

    @BeforeEach
    void openWindow() throws Exception {
        // Built on the event dispatch thread because Swing components must be created there.
        frame = Fixtures.onEdt(SWIR4L4JFrame::new);
    }

    @AfterEach
    void closeWindow() {
        frame.dispose();
    }

    File l3() {
        // Four Int16 bands whose pixel values are 100 plus column plus row; the band index is
        // ignored, so every band holds the same gradient.
        return Fixtures.tiff(dir, "L3.tif", 4, gdalconst.GDT_Int16, 30, 500000, 2000000, 24, (b, x, y) -> 100 + x + y);
    }

    File l4(String name, int epsg, double ulX) {
        // The array is a GDAL geotransform: the upper-left corner is at ulX and 1999880, with
        // 6-unit square pixels and no rotation, so 40 pixels span 240 units each way.
        return Fixtures.tiff(dir, name, 3, gdalconst.GDT_Int16, 40, 40,
                new double[] {ulX, 6, 0, 1999880, 0, -6}, epsg, (b, x, y) -> 100 + x + y);
    }

    /**
     * The output is picked with click and choose rather than select, so a Confirm Save As dialog
     * for an existing file is left to the caller.
     */
    void selectAll(File l3, File l3Meta, File l4, File l4Meta, File output) throws Exception {
        Fixtures.select(frame, "L3DatasetButton", "Select L3 Dataset File", l3);
        Fixtures.select(frame, "L3MetaFileButton", "Select L3 Meta File", l3Meta);
        Fixtures.select(frame, "L4DatasetButton", "Select L4 Dataset File", l4);
        Fixtures.select(frame, "L4MetaFileButton", "Select L4 Meta File", l4Meta);
        Fixtures.click(frame, "SWIR4L4DatasetButton");
        Fixtures.choose("Select Output L4 File", output);
    }

    /** Generate shows the dialog of that title and starts no worker. */
    void generateRefuses(String title) throws Exception {
        // Flushing first lets earlier events settle, so the dialog answered next is the one
        // Generate raises.
        Fixtures.flush();
        Fixtures.click(frame, "GenerateSWIR4L4Button");
        Fixtures.answer(title);
        // Flushed again so that any worker Generate had started would be registered before the
        // list is checked.
        Fixtures.flush();
        assertTrue(frame.SwingWorkerArrayList.isEmpty());
    }

    @Test
    void generateRefusesUnselectedInputsOtherProjectionsAndL4OutsideL3() throws Exception {
        // With nothing selected, the window stops at the first missing input, the L3 dataset.
        generateRefuses("L3Dataset File is null");

        File l3 = l3(), l3Meta = Fixtures.meta(dir, "L3.txt", "L3"), l4Meta = Fixtures.meta(dir, "L4.txt", "L4");
        // The L4 is in Web Mercator while the L3 is not, so the projections differ.
        selectAll(l3, l3Meta, l4("mercator.tif", Fixtures.WEB_MERCATOR, 500120), l4Meta, new File(dir, "a.tif"));
        generateRefuses("L3 & L4 Dataset Map Projections are Different");

        // The projection matches, but an L4 whose corner is at 600000 is the case the window
        // rejects as outside the L3 extent.
        selectAll(l3, l3Meta, l4("outside.tif", Fixtures.UTM_44N, 600000), l4Meta, new File(dir, "b.tif"));
        generateRefuses("L4 Datasets Doesn't fall inside L3 Dataset");

        // A geographic L3 has no projection name
        File geographic = Fixtures.tiff(dir, "geographic.tif", 4, gdalconst.GDT_Int16, 30, 30,
                new double[] {80, 0.0002, 0, 20, 0, -0.0002}, 4326, (b, x, y) -> 100);
        // This L4 matches the one used in the valid setup, so only the geographic L3 causes the
        // refusal.
        selectAll(geographic, l3Meta, l4("L4.tif", Fixtures.UTM_44N, 500120), l4Meta, new File(dir, "c.tif"));
        generateRefuses("L3 & L4 Dataset Map Projections are Different");
    }

    @Test
    void generateRefusesOneFileChosenTwice() throws Exception {
        File l3 = l3(), l4 = l4("L4.tif", Fixtures.UTM_44N, 500120);
        // Its Sensor value passes both meta selections, so the refusal comes from the
        // duplicate-name check.
        File both = Fixtures.text(dir, "both.txt", "Sensor=L3-L4\n");
        selectAll(l3, both, l4, both, new File(dir, "out.tif"));
        generateRefuses("L3 & L4 Meta File names are same");

        // Replacing the L4 meta clears the duplicate, so the next check reached is the output
        // name.
        Fixtures.select(frame, "L4MetaFileButton", "Select L4 Meta File", Fixtures.meta(dir, "L4.txt", "L4"));
        Fixtures.click(frame, "SWIR4L4DatasetButton");
        Fixtures.choose("Select Output L4 File", l4);
        // The L4 file already exists, so choosing it as output raises Confirm Save As; answering
        // yes keeps it selected.
        Fixtures.answer("Confirm Save As", JOptionPane.YES_OPTION, 30);
        generateRefuses("L4 & output SWIR File names are same");
    }

    String text(String textField) {
        return Fixtures.<JTextField>field(frame, textField).getText();
    }

    /** A file that the window refuses with the dialog of that title; gives back its message. */
    String refused(String button, String chooserTitle, File file, String dialogTitle) throws Exception {
        Fixtures.click(frame, button);
        Fixtures.choose(chooserTitle, file);
        // The dialog message is returned so callers can check which reason was given.
        Object message = Fixtures.answer(dialogTitle);
        Fixtures.flush();
        return (String) message;
    }

    @Test
    void datasetSelectionTakesInt16GeoTiffsWithTheirBandCountOnly() throws Exception {
        File l3 = l3(), l4 = l4("L4.tif", Fixtures.UTM_44N, 500120);
        Fixtures.select(frame, "L3DatasetButton", "Select L3 Dataset File", l3);
        assertEquals(l3.getAbsolutePath(), text("L3DatasetFileTextField"));
        Fixtures.select(frame, "L4DatasetButton", "Select L4 Dataset File", l4);
        assertEquals(l4.getAbsolutePath(), text("L4DatasetFileTextField"));

        // The L4 fixture has three bands, fewer than the L3 selection requires, so it is refused
        // and the field is cleared.
        refused("L3DatasetButton", "Select L3 Dataset File", l4, "Less No Bands in Source File");
        assertEquals("", text("L3DatasetFileTextField"));

        // Three bands like the accepted L4, so only the Float32 data type causes the refusal.
        File float32 = Fixtures.tiff(dir, "float.tif", 3, gdalconst.GDT_Float32, 10, 500000, 2000000, 6, (b, x, y) -> 1);
        refused("L4DatasetButton", "Select L4 Dataset File", float32, "Unsupported Data Type");
        assertEquals("", text("L4DatasetFileTextField"));
        // A refusal clears the stored file as well as the text field.
        assertNull(frame.L4DatasetFile.getFileObject());

        // A text file with a .tif name shows that the check reads the content, not the extension.
        refused("L3DatasetButton", "Select L3 Dataset File", Fixtures.text(dir, "text.tif", "not a raster"), "Not GeoTiff File");
        assertEquals("", text("L3DatasetFileTextField"));
        assertNull(frame.L3DatasetFile.getFileObject());
    }

    @Test
    void metaSelectionTakesTheMatchingSensorOnly() throws Exception {
        File l3Meta = Fixtures.meta(dir, "L3.txt", "L3"), l4Meta = Fixtures.meta(dir, "L4.txt", "L4");
        Fixtures.select(frame, "L3MetaFileButton", "Select L3 Meta File", l3Meta);
        assertEquals(l3Meta.getAbsolutePath(), text("L3MetaFileTextField"));
        Fixtures.select(frame, "L4MetaFileButton", "Select L4 Meta File", l4Meta);
        assertEquals(l4Meta.getAbsolutePath(), text("L4MetaFileTextField"));

        // An L4 meta offered as L3 is refused with a message naming the expected sensor.
        assertTrue(refused("L3MetaFileButton", "Select L3 Meta File", l4Meta, "Wrong META File Selection")
                .contains("belong to Sensor : L3"));
        assertEquals("", text("L3MetaFileTextField"));
        assertNull(frame.L3MetaFile.getFileObject());

        // Has a key-value line but no Sensor key.
        File noSensor = Fixtures.text(dir, "none.txt", "SatID=IRS-R2\n");
        assertTrue(refused("L4MetaFileButton", "Select L4 Meta File", noSensor, "Wrong META File Selection")
                .contains("contain Sensor Attribute"));
        assertEquals("", text("L4MetaFileTextField"));

        // The window cannot read this content as a meta file, so it gives the can't be read
        // message.
        File unreadable = Fixtures.text(dir, "bad.txt", "Sensor=L4\\u00zz\n");
        assertTrue(refused("L4MetaFileButton", "Select L4 Meta File", unreadable, "Wrong META File Selection")
                .contains("can't be read"));
        assertEquals("", text("L4MetaFileTextField"));
        assertNull(frame.L4MetaFile.getFileObject());
    }

    @Test
    void outputSelectionAddsTifAndAsksBeforeReplacing() throws Exception {
        // A name without an extension gets .tif appended before it is shown.
        Fixtures.select(frame, "SWIR4L4DatasetButton", "Select Output L4 File", new File(dir, "out"));
        assertEquals(new File(dir, "out.tif").getAbsolutePath(), text("L4SWIRDatasetFileTextField"));

        Fixtures.click(frame, "SWIR4L4DatasetButton");
        Fixtures.choose("Select Output L4 File", Fixtures.text(dir, "old.tif", "old"));
        // Declining the replacement clears both the field and the stored file.
        Fixtures.answer("Confirm Save As", JOptionPane.NO_OPTION, 30);
        Fixtures.flush();
        assertEquals("", text("L4SWIRDatasetFileTextField"));
        assertNull(frame.L4SWIRDatasetFile.getFileObject());
    }

    @Test
    void helpShowsTheHelpText() throws Exception {
        Fixtures.click(frame, "HelpNDisclaimerButton");
        // The dialog's message is a panel holding the help text area.
        JPanel help = (JPanel) Fixtures.answer("Help & Disclaimer");
        String text = Fixtures.find(help, JTextArea.class).getText();
        assertTrue(text.startsWith("Help") && text.contains("Disclaimer"), text);
    }

    @Test
    void closingTheWindowCancelsTheRegisteredWorkers() throws Exception {
        // A worker given the command sleep 10 is registered by hand so that the close handler
        // finds it still running.
        RunModule running = new RunModule(new ArrayList<String>(Arrays.asList("sleep", "10")));
        frame.SwingWorkerArrayList.add(running);
        running.execute();
        // The listeners are called directly on the event thread in place of a user closing the
        // window.
        Fixtures.onEdt(() -> {
            for (WindowListener listener : frame.getWindowListeners()) {
                listener.windowClosing(new WindowEvent(frame, WindowEvent.WINDOW_CLOSING));
            }
            return null;
        });
        // Closing the window both cancels the worker and disposes the window.
        assertTrue(running.isCancelled());
        assertFalse(frame.isDisplayable());
    }

    @Test
    void freeDiskSpaceIsCheckedOnTheOutputDrive() throws Exception {
        // The path is set so the check looks at the drive holding the temporary directory.
        frame.L4SWIRDatasetFile.setFileName(new File(dir, "out.tif").getAbsolutePath());
        assertTrue(frame.checkAvailabilityOfFreeDiskSpaceToCreateOutputFile(1000));

        // Runs off the test thread because the failing check blocks on its dialog until that is
        // answered; 1L << 50 is 1125899906842624 bytes.
        CompletableFuture<Boolean> huge = CompletableFuture.supplyAsync(
                () -> frame.checkAvailabilityOfFreeDiskSpaceToCreateOutputFile(1L << 50));
        Fixtures.answer("Drive(Partition) has not enough Free Disk Space");
        assertFalse(huge.get());
    }

    @Test
    void dumpIConImageFilePrintsTheLogoPixels() throws Exception {
        // The dump reads this fixed path, so the test writes a small image there and deletes it
        // afterwards.
        File jpeg = new File("C:\\Users\\user\\Desktop\\nrsclogo.jpg");
        BufferedImage white = new BufferedImage(3, 2, BufferedImage.TYPE_INT_RGB);
        white.getGraphics().fillRect(0, 0, 3, 2);
        ByteArrayOutputStream printed = new ByteArrayOutputStream();
        PrintStream out = System.out;
        try {
            ImageIO.write(white, "jpg", jpeg);
            // Standard output is captured here and restored in finally even if the dump throws.
            System.setOut(new PrintStream(printed, true));
            frame.dumpIConImageFile();
        } finally {
            System.setOut(out);
            jpeg.delete();
        }
        // One line per pixel row, each with three comma-separated RGB ints: the 3 by 2 image gives
        // two lines, where -1 is 0xFFFFFFFF, opaque white.
        assertEquals("-1, -1, -1, \n-1, -1, -1, \n", printed.toString());
    }
}
