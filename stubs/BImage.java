// Stand-in for the image type of the missing applet framework: it holds the picture that
// BApplet.loadImage read, for image() to draw.
import java.awt.image.BufferedImage;

public class BImage {
    final BufferedImage image;

    BImage(BufferedImage image) {
        this.image = image;
    }
}
