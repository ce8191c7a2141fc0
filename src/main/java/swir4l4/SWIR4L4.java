/*
 * Starts the application on the Swing event thread by setting the Metal look and feel, then
 * building, centring and showing the main frame.
 */
package swir4l4;

import java.awt.Dimension;
import java.awt.Toolkit;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.WindowConstants;

public class SWIR4L4 {

    public static void main(String[] args) {

        /* Use an appropriate Look and Feel */
        
        SwingUtilities.invokeLater(new Runnable() 
        {
            @Override
            public void run() {

                // If the look and feel cannot be set, the exception is ignored and the default
                // stays.
                try {
                    UIManager.setLookAndFeel("javax.swing.plaf.metal.MetalLookAndFeel");
                } 
                catch (Exception ex) 
                {
                  
                }
		SWIR4L4JFrame swirJFrame = new SWIR4L4JFrame();
		swirJFrame.setDefaultCloseOperation(WindowConstants.EXIT_ON_CLOSE);
				
		Dimension dim = Toolkit.getDefaultToolkit().getScreenSize();
		int fw = swirJFrame.getWidth();
		int fh = swirJFrame.getHeight();
				
		int fx = (dim.width-fw)/2;
		int fy = (dim.height-fh)/2;
				
		swirJFrame.setSize(fw, fh);
		swirJFrame.setLocation(fx, fy);		          
		// This centres the frame on the screen again, replacing the location computed above, such
		// as (1920 − 800) / 2 = 560.
		swirJFrame.setLocationRelativeTo(null);
		swirJFrame.setVisible(true);
            }
        });

    }
}
