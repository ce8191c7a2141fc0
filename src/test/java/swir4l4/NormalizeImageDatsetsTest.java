package swir4l4;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.Random;

import org.gdal.gdalconst.gdalconst;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class NormalizeImageDatsetsTest {

    @TempDir
    File dir;

    /** Normalises a 3-band source of that type to a reference and gives back the output file. */
    File normalize(int type) throws Exception {
        Random random = new Random(3);
        File source = Fixtures.tiff(dir, "source.tif", 3, type, 20, 500000, 2000000, 24,
                (b, x, y) -> 100 + random.nextInt(50));
        File reference = Fixtures.tiff(dir, "reference.tif", 3, type, 20, 500000, 2000000, 24,
                (b, x, y) -> 500 + random.nextInt(200) * (b + 1));
        FileDetails output = new FileDetails();
        NormalizeImageDatsets worker = new NormalizeImageDatsets(output, new FileDetails(source.getPath()),
                new FileDetails(reference.getPath()), null);
        worker.execute();
        assertEquals(true, worker.get());
        assertEquals(new File(dir, "source-NORM.tif").getPath(), output.getAbsoluteFileName());
        return output.getFileObject();
    }

    @Test
    void bandsTakeTheReferenceMeanAndSpreadAndTheLastBandStays() throws Exception {
        File output = normalize(gdalconst.GDT_Float32);
        File reference = new File(dir, "reference.tif");
        for (int band = 1; band <= 2; band++) {
            float[] normalized = Fixtures.band(output, band), wanted = Fixtures.band(reference, band);
            assertEquals(Fixtures.mean(wanted), Fixtures.mean(normalized), 1e-3);
            assertEquals(Fixtures.stddev(wanted), Fixtures.stddev(normalized), 1e-3);
        }
        assertArrayEquals(Fixtures.band(new File(dir, "source.tif"), 3), Fixtures.band(output, 3));
    }

    @Test
    void int16RastersAreNormalizedToo() throws Exception {
        File output = normalize(gdalconst.GDT_Int16);
        assertTrue(Math.abs(Fixtures.mean(Fixtures.band(output, 1))
                - Fixtures.mean(Fixtures.band(new File(dir, "reference.tif"), 1))) < 1);
    }
}
