/*
 * Runs NormalizeImageDatsets on rasters written by Fixtures and checks the output's name. It also
 * checks that bands 1 and 2 take the reference's mean and deviation, that band 3 is copied
 * unchanged, and that other data types come near the reference mean.
 */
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

    /**
     * One seeded generator feeds every raster a test writes, so the values depend on the order of
     * the tiff calls as well as on the seed.
     */
    Random random = new Random(3);

    /**
     * Normalises a 3-band source of that type, of values from sourceLow, to a reference of values
     * from referenceLow, both named after the type, and gives back the output file.
     */
    File normalize(int type, int sourceLow, int referenceLow) throws Exception {
        File source = Fixtures.tiff(dir, "source" + type + ".tif", 3, type, 20, 500000, 2000000, 24,
                (b, x, y) -> sourceLow + random.nextInt(50));
        // Reference band b spreads (b + 1) times wider: band 1 runs from referenceLow to
        // referenceLow + 199, band 2 to + 398 and band 3 to + 597.
        File reference = Fixtures.tiff(dir, "reference" + type + ".tif", 3, type, 20, 500000, 2000000, 24,
                (b, x, y) -> referenceLow + random.nextInt(200) * (b + 1));
        FileDetails output = new FileDetails();
        // A null progress bar is passed.
        NormalizeImageDatsets worker = new NormalizeImageDatsets(output, new FileDetails(source.getPath()),
                new FileDetails(reference.getPath()), null);
        worker.execute();
        assertEquals(true, worker.get());
        // The output takes the source path with its extension replaced; for example,
        // source<type>.tif gives source<type>-NORM.tif.
        assertEquals(new File(dir, "source" + type + "-NORM.tif").getPath(), output.getAbsoluteFileName());
        return output.getFileObject();
    }

    @Test
    void bandsTakeTheReferenceMeanAndSpreadAndTheLastBandStays() throws Exception {
        int type = gdalconst.GDT_Float32;
        File output = normalize(type, 100, 500);
        File reference = new File(dir, "reference" + type + ".tif");
        for (int band = 1; band <= 2; band++) {
            float[] normalized = Fixtures.band(output, band), wanted = Fixtures.band(reference, band);
            assertEquals(Fixtures.mean(wanted), Fixtures.mean(normalized), 1e-3);
            assertEquals(Fixtures.stddev(wanted), Fixtures.stddev(normalized), 1e-3);
        }
        // Band 3 must match the source value for value.
        assertArrayEquals(Fixtures.band(new File(dir, "source" + type + ".tif"), 3), Fixtures.band(output, 3));
    }

    @Test
    void int16ByteUInt16AndFloat64RastersAreNormalizedToo() throws Exception {
        // Byte values from 150 and UInt16 values from 40000 are read without a sign.
        int[][] cases = {{gdalconst.GDT_Int16, 100, 500}, {gdalconst.GDT_Byte, 150, 20},
                {gdalconst.GDT_UInt16, 40000, 20000}, {gdalconst.GDT_Float64, 100, 500}};
        for (int[] c : cases) {
            // Only band 1 is checked here, within 1 of the reference mean.
            File output = normalize(c[0], c[1], c[2]);
            assertTrue(Math.abs(Fixtures.mean(Fixtures.band(output, 1))
                    - Fixtures.mean(Fixtures.band(new File(dir, "reference" + c[0] + ".tif"), 1))) < 1, "type " + c[0]);
        }
    }
}
