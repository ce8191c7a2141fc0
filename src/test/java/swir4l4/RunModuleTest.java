/*
 * Runs external commands through RunModule and checks that each one finishes with true.
 */
package swir4l4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

class RunModuleTest {

    @TempDir
    File dir;

    @Test
    void runsTheCommand() throws Exception {
        File made = new File(dir, "made");
        // The command is given as an argument list; touch creates the file that is checked
        // afterwards.
        RunModule module = new RunModule(new ArrayList<String>(Arrays.asList("touch", made.getPath())));
        module.execute();
        assertEquals(true, module.get());
        assertTrue(made.exists());
    }

    @Test
    void aCommandWithMuchErrorOutputEnds() throws Exception {
        // More than a pipe holds, written to the error output before the command ends.
        RunModule module = new RunModule(new ArrayList<String>(Arrays.asList("sh", "-c", "head -c 1000000 /dev/zero >&2")));
        module.execute();
        // The timed get makes a hang fail with a TimeoutException after 30 s instead of stalling
        // the run.
        assertEquals(true, module.get(30, TimeUnit.SECONDS));
    }
}
