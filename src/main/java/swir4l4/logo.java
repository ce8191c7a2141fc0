package swir4l4;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;

/**
 * Placeholder for the window's icon: the logo art is not part of this project, so
 * generateLogo() gives a blank white image of the icon's size.
 */
public class logo {

    static final int LOGO_SIZE = 64;

    public BufferedImage generateLogo() {
        BufferedImage logoImage = new BufferedImage(LOGO_SIZE, LOGO_SIZE, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = logoImage.createGraphics();
        g.setColor(Color.WHITE);
        g.fillRect(0, 0, LOGO_SIZE, LOGO_SIZE);
        g.dispose();
        return logoImage;
    }
}
