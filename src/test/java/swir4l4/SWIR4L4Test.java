/*
 * Starts the application through its main method and checks the shown window's title, Generate
 * button label, initial progress value and icon. The window appears asynchronously, so the test
 * polls with a limit of 10 before inspecting it, then disposes it.
 */
package swir4l4;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.awt.Frame;

import javax.swing.JButton;
import javax.swing.JProgressBar;

import org.junit.jupiter.api.Test;

class SWIR4L4Test {

    /**
     * Returns the first showing SWIR4L4JFrame among all frames in the JVM, or null; the isShowing
     * check skips hidden or disposed windows.
     */
    static SWIR4L4JFrame shownFrame() {
        for (Frame frame : Frame.getFrames()) {
            if (frame instanceof SWIR4L4JFrame && frame.isShowing()) {
                return (SWIR4L4JFrame) frame;
            }
        }
        return null;
    }

    @Test
    void mainOpensTheWindow() throws Exception {
        SWIR4L4.main(new String[0]);
        assertTrue(Fixtures.waitUntil(() -> shownFrame() != null, 10), "the window is not shown");
        SWIR4L4JFrame frame = shownFrame();
        assertEquals("SWIR Band Synthesys (For ResourceSat-2 L4 using L3)", frame.getTitle());
        assertEquals("Generate L4 SWIR", Fixtures.<JButton>field(frame, "GenerateSWIR4L4Button").getText());
        assertEquals(0, Fixtures.<JProgressBar>field(frame, "ProgressBar").getValue());
        assertNotNull(frame.getIconImage());
        frame.dispose();
    }
}
