/*
 * Runs RegressSWIRBand with known constants on Byte and Float64 inputs and checks that the written
 * fourth band follows from the output's own first three bands.
 */
package swir4l4;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.File;

import org.gdal.gdalconst.gdalconst;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RegressSWIRBandTest {

    @TempDir
    File dir;

    @Test
    void byteAndFloat64RastersGetTheirSWIRBand() throws Exception {
        // Byte values from 128 are read without a sign; both run at once, as each takes 45 s.
        int[] types = {gdalconst.GDT_Byte, gdalconst.GDT_Float64};
        FileDetails[] outputs = new FileDetails[types.length];
        RegressSWIRBand[] workers = new RegressSWIRBand[types.length];
        for (int i = 0; i < types.length; i++) {
            // Three 16 x 16 bands of whole values from 128 to 204.
            File input = Fixtures.linear(dir, "l4" + types[i] + ".tif", 3, types[i], 128);
            outputs[i] = new FileDetails();
            // The test reads the constants as three band weights and an offset, the order in which
            // the check below applies them.
            workers[i] = new RegressSWIRBand(outputs[i], new FileDetails(input.getPath()),
                    new double[] {0.25, 0.25, 0.25, 10}, null);
            workers[i].execute();
        }
        for (int i = 0; i < types.length; i++) {
            assertEquals(true, workers[i].get());
            File output = outputs[i].getFileObject();
            float[] b1 = Fixtures.band(output, 1), b2 = Fixtures.band(output, 2), b3 = Fixtures.band(output, 3);
            float[] swir = Fixtures.band(output, 4);
            for (int p = 0; p < swir.length; p++) {
                // The tolerance of 1e-6 applies to values read back as float.
                assertEquals(0.25 * (b1[p] + b2[p] + b3[p]) + 10, swir[p], 1e-6, "type " + types[i]);
            }
        }
    }
}
