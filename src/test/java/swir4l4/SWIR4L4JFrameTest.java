package swir4l4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;

import javax.swing.JOptionPane;

import org.gdal.gdalconst.gdalconst;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class SWIR4L4JFrameTest {

    @TempDir
    File dir;

    SWIR4L4JFrame frame;

    @BeforeEach
    void openWindow() throws Exception {
        frame = Fixtures.onEdt(SWIR4L4JFrame::new);
    }

    @AfterEach
    void closeWindow() {
        frame.dispose();
    }

    File l3() {
        return Fixtures.tiff(dir, "L3.tif", 4, gdalconst.GDT_Int16, 30, 500000, 2000000, 24, (b, x, y) -> 100 + x + y);
    }

    File l4(String name, int epsg, double ulX) {
        return Fixtures.tiff(dir, name, 3, gdalconst.GDT_Int16, 40, 40,
                new double[] {ulX, 6, 0, 1999880, 0, -6}, epsg, (b, x, y) -> 100 + x + y);
    }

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
        Fixtures.flush();
        Fixtures.click(frame, "GenerateSWIR4L4Button");
        Fixtures.answer(title);
        Fixtures.flush();
        assertTrue(frame.SwingWorkerArrayList.isEmpty());
    }

    @Test
    void generateRefusesUnselectedInputsOtherProjectionsAndL4OutsideL3() throws Exception {
        generateRefuses("L3Dataset File is null");

        File l3 = l3(), l3Meta = Fixtures.meta(dir, "L3.txt", "L3"), l4Meta = Fixtures.meta(dir, "L4.txt", "L4");
        selectAll(l3, l3Meta, l4("mercator.tif", Fixtures.WEB_MERCATOR, 500120), l4Meta, new File(dir, "a.tif"));
        generateRefuses("L3 & L4 Dataset Map Projections are Different");

        selectAll(l3, l3Meta, l4("outside.tif", Fixtures.UTM_44N, 600000), l4Meta, new File(dir, "b.tif"));
        generateRefuses("L4 Datasets Doesn't fall inside L3 Dataset");
    }

    @Test
    void generateRefusesOneFileChosenTwice() throws Exception {
        File l3 = l3(), l4 = l4("L4.tif", Fixtures.UTM_44N, 500120);
        File both = Fixtures.text(dir, "both.txt", "Sensor=L3-L4\n");
        selectAll(l3, both, l4, both, new File(dir, "out.tif"));
        generateRefuses("L3 & L4 Meta File names are same");

        Fixtures.select(frame, "L4MetaFileButton", "Select L4 Meta File", Fixtures.meta(dir, "L4.txt", "L4"));
        Fixtures.click(frame, "SWIR4L4DatasetButton");
        Fixtures.choose("Select Output L4 File", l4);
        Fixtures.answer("Confirm Save As", JOptionPane.YES_OPTION, 30);
        generateRefuses("L4 & output SWIR File names are same");
    }
}
