/*
 * Checks RegressionConstantsDerivation4DifferentSegmentsOfDataset on a raster split into two
 * segments with different exact relations: it looks at each segment's fit and at the combined
 * constants. It then checks that it and RegressionConstantsDerivationUsingSampledGridPoints both
 * recover one relation on small Byte, UInt16 and Float64 rasters.
 */
package swir4l4;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
import java.nio.ShortBuffer;
import java.util.Random;

import org.gdal.gdalconst.gdalconst;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegressionConstantsDerivation4DifferentSegmentsOfDatasetTest {

    @TempDir
    File dir;

    @Test
    void eachConstantIsTheSmallestInSizeOverTheSegments() throws Exception {
        // Two 1024 x 1024 segments side by side, each with its own exact linear relation.
        double[][] constants = {{0.5, 0.3, -0.2, 10}, {0.4, 0.6, 0.1, -5}};
        // The fixed seed makes the fits see the same values on every run.
        Random random = new Random(5);
        int[][] bands = new int[3][2048 * 1024];
        for (int[] band : bands) {
            for (int i = 0; i < band.length; i++) {
                // Values from 50 to 999 for each pixel of each of the three bands.
                band[i] = 50 + random.nextInt(950);
            }
        }
        File raster = Fixtures.tiff(dir, "raster.tif", 4, gdalconst.GDT_Float32, 2048, 1024,
                new double[] {500000, 24, 0, 2000000, 0, -24}, Fixtures.UTM_44N, (b, x, y) -> {
                    int i = y * 2048 + x;
                    if (b < 3) {
                        return bands[b][i];
                    }
                    // Integer division picks the segment: x from 0 to 1023 takes constants[0], and
                    // x from 1024 to 2047 takes constants[1].
                    double[] c = constants[x / 1024];
                    return c[0] * bands[0][i] + c[1] * bands[1][i] + c[2] * bands[2][i] + c[3];
                });
        FileDetails file = new FileDetails(raster.getPath());
        double[] regConsts = new double[4];
        // The same file serves both sides, with bands 1 to 3 on the left and band 4 on the right.
        RegressionConstantsDerivation4DifferentSegmentsOfDataset worker =
                new RegressionConstantsDerivation4DifferentSegmentsOfDataset(regConsts, file, "123", file, "4", null);
        worker.execute();
        assertEquals(true, worker.get());
        // SegmentRegConsts[0][k] must hold the fit of segment k.
        assertArrayEquals(constants[0], worker.SegmentRegConsts[0][0], 1e-3);
        assertArrayEquals(constants[1], worker.SegmentRegConsts[0][1], 1e-3);
        // Each combined constant is the one of smaller magnitude: 0.5 or 0.4 gives 0.4, 0.3 or 0.6
        // gives 0.3, -0.2 or 0.1 gives 0.1, and 10 or -5 gives -5.
        assertArrayEquals(new double[] {0.4, 0.3, 0.1, -5}, regConsts, 1e-3);

        // The run's band statistics drive the histogram match; one file on both sides maps a
        // value to itself.
        ShortBuffer value = ShortBuffer.wrap(new short[] {150});
        // The same buffer is both source and reference, and the value may move by at most 1.
        worker.ApplyHistogramMatch(new ShortBuffer[] {value}, new ShortBuffer[] {value}, 1, 1);
        assertEquals(150, value.get(0), 1);
    }

    @Test
    void bothRegressionsFitByteUInt16AndFloat64RastersWithAOneBandRHS() throws Exception {
        // Byte values from 128 and UInt16 values from 40000 are read without a sign.
        int[][] cases = {{gdalconst.GDT_Byte, 128}, {gdalconst.GDT_UInt16, 40000}, {gdalconst.GDT_Float64, 128}};
        // Each case is a data type and the low value of its bands.
        for (int[] c : cases) {
            FileDetails lhs = new FileDetails(Fixtures.linear(dir, "lhs" + c[0] + ".tif", 4, c[0], c[1]).getPath());
            // The right-hand file holds one band of c[1] + x, giving 16 distinct values along each
            // row; the expected constants are the ones built into linear's fourth band.
            FileDetails rhs = new FileDetails(Fixtures.tiff(dir, "rhs" + c[0] + ".tif", 1, c[0], 16, 500000, 2000000, 24,
                    (b, x, y) -> c[1] + x).getPath());
            // One array per derivation, so neither result overwrites the other.
            double[] bySegments = new double[4], bySamples = new double[4];
            RegressionConstantsDerivation4DifferentSegmentsOfDataset segments =
                    new RegressionConstantsDerivation4DifferentSegmentsOfDataset(bySegments, lhs, "123", rhs, "4", null);
            segments.execute();
            assertEquals(true, segments.get());
            RegressionConstantsDerivationUsingSampledGridPoints samples =
                    new RegressionConstantsDerivationUsingSampledGridPoints(bySamples, lhs, "123", rhs, "4", null);
            samples.execute();
            assertEquals(true, samples.get());
            // Both derivations must recover 0.25, 0.25, 0.25 and 10 within 1e-6.
            assertArrayEquals(new double[] {0.25, 0.25, 0.25, 10}, bySegments, 1e-6, "segments, type " + c[0]);
            assertArrayEquals(new double[] {0.25, 0.25, 0.25, 10}, bySamples, 1e-6, "samples, type " + c[0]);
        }
    }
}
