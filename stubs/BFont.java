// Stand-in for the font type of the missing applet framework: it holds the AWT font that
// BApplet.loadFont named after the font file; no font file is read.
import java.awt.Font;

public class BFont {
    final Font font;

    BFont(Font font) {
        this.font = font;
    }
}
