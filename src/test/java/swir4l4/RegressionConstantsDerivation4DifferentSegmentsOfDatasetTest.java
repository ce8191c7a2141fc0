package swir4l4;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;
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
        Random random = new Random(5);
        int[][] bands = new int[3][2048 * 1024];
        for (int[] band : bands) {
            for (int i = 0; i < band.length; i++) {
                band[i] = 50 + random.nextInt(950);
            }
        }
        File raster = Fixtures.tiff(dir, "raster.tif", 4, gdalconst.GDT_Float32, 2048, 1024,
                new double[] {500000, 24, 0, 2000000, 0, -24}, Fixtures.UTM_44N, (b, x, y) -> {
                    int i = y * 2048 + x;
                    if (b < 3) {
                        return bands[b][i];
                    }
                    double[] c = constants[x / 1024];
                    return c[0] * bands[0][i] + c[1] * bands[1][i] + c[2] * bands[2][i] + c[3];
                });
        FileDetails file = new FileDetails(raster.getPath());
        double[] regConsts = new double[4];
        RegressionConstantsDerivation4DifferentSegmentsOfDataset worker =
                new RegressionConstantsDerivation4DifferentSegmentsOfDataset(regConsts, file, "123", file, "4", null);
        worker.execute();
        assertEquals(true, worker.get());
        assertArrayEquals(constants[0], worker.SegmentRegConsts[0][0], 1e-3);
        assertArrayEquals(constants[1], worker.SegmentRegConsts[0][1], 1e-3);
        assertArrayEquals(new double[] {0.4, 0.3, 0.1, -5}, regConsts, 1e-3);
    }
}
