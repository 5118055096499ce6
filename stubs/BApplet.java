// Stand-in for the base class of the missing applet framework, written from what SBXCATS calls.
// It draws with Java2D into an offscreen image and, in main, plays the host: it opens a window,
// feeds the mouse and keyboard into the fields and calls loop() at the frame rate.
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Shape;
import java.awt.event.KeyAdapter;
import java.awt.event.KeyEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.UncheckedIOException;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import javax.imageio.ImageIO;
import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.LineUnavailableException;
import javax.sound.sampled.UnsupportedAudioFileException;
import javax.swing.JFrame;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

public class BApplet {
    public static final float PI = (float) Math.PI;
    public static final float TWO_PI = PI * 2;
    public static final float HALF_PI = PI / 2;

    public int width, height;
    public int mouseX, mouseY;
    public boolean mousePressed;
    public char key;
    public boolean keyPressed;

    private final long start = System.currentTimeMillis();
    private int fps = 30;
    private BufferedImage surface;
    private Graphics2D g;
    private final Deque<AffineTransform> matrices = new ArrayDeque<>();
    private Color fillColor = Color.WHITE;
    private Color strokeColor = Color.BLACK;
    private Font font = new Font(Font.DIALOG, Font.BOLD, 1);
    private float textSize = 12;
    private int ellipseMode;
    private int shapeKind;
    private final List<float[]> vertices = new ArrayList<>();

    void setup() {
    }

    void loop() {
    }

    // ---- setup ----

    public void size(int w, int h) {
        width = w;
        height = h;
        surface = new BufferedImage(w, h, BufferedImage.TYPE_INT_RGB);
        g = surface.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
        g.setStroke(new BasicStroke(0)); // the thinnest line, one pixel at any scale
    }

    public void framerate(float rate) {
        fps = (int) rate;
    }

    public BFont loadFont(String name) {
        int dot = name.indexOf('.');
        return new BFont(new Font(dot < 0 ? name : name.substring(0, dot), Font.BOLD, 1));
    }

    public void textFont(BFont f, float size) {
        font = f.font;
        textSize = size;
    }

    public BImage loadImage(String name) {
        try {
            return new BImage(ImageIO.read(resource(name)));
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public BSound loadSound(String name) {
        try (AudioInputStream in = AudioSystem.getAudioInputStream(resource(name))) {
            Clip clip;
            try {
                clip = AudioSystem.getClip();
                clip.open(in);
            } catch (LineUnavailableException | IllegalArgumentException e) {
                clip = null; // no audio line: the sound stays silent
            }
            return new BSound(clip);
        } catch (IOException | UnsupportedAudioFileException e) {
            throw new IllegalStateException("cannot read sound " + name, e);
        }
    }

    private static URL resource(String name) {
        URL url = BApplet.class.getClassLoader().getResource(name);
        if (url == null) throw new IllegalStateException("missing resource " + name);
        return url;
    }

    // ---- drawing ----

    public void background(float r, float gr, float b) {
        AffineTransform t = g.getTransform();
        g.setTransform(new AffineTransform());
        g.setColor(new Color((int) r, (int) gr, (int) b));
        g.fillRect(0, 0, width, height);
        g.setTransform(t);
    }

    public void push() {
        matrices.push(g.getTransform());
    }

    public void pop() {
        g.setTransform(matrices.pop());
    }

    public void translate(float x, float y) {
        g.translate(x, y);
    }

    public void scale(float x, float y) {
        g.scale(x, y);
    }

    /**
     * The z factor is dropped here, while the framework's three-argument scale also scales depth;
     * only x and y reach Java2D.
     */
    public void scale(float x, float y, float z) {
        g.scale(x, y);
    }

    public void fill(float r, float gr, float b) {
        fillColor = new Color((int) r, (int) gr, (int) b);
    }

    public void fill(int argb) {
        fillColor = new Color(argb, true);
    }

    public void stroke(float r, float gr, float b) {
        strokeColor = new Color((int) r, (int) gr, (int) b);
    }

    public void stroke(int argb) {
        strokeColor = new Color(argb, true);
    }

    public void noStroke() {
        strokeColor = null;
    }

    public void rect(float x, float y, float w, float h) {
        if (w < 0) { x += w; w = -w; }
        if (h < 0) { y += h; h = -h; }
        paint(new Rectangle2D.Float(x, y, w, h));
    }

    public void ellipseMode(int mode) {
        ellipseMode = mode;
    }

    public void ellipse(float x, float y, float w, float h) {
        if (ellipseMode == 3) { x -= w / 2; y -= h / 2; } // 3: x, y is the centre
        paint(new Ellipse2D.Float(x, y, w, h));
    }

    public void line(float x1, float y1, float x2, float y2) {
        outline(new Line2D.Float(x1, y1, x2, y2));
    }

    public void beginShape(int kind) {
        shapeKind = kind;
        vertices.clear();
    }

    public void vertex(float x, float y) {
        vertices.add(new float[] {x, y});
    }

    public void vertex(float x, float y, float u, float v) {
        vertex(x, y); // the art is blank, so a textured shape shows its fill colour
    }

    /**
     * The image is ignored here, whereas the framework maps it onto the following vertices by
     * their u and v.
     */
    public void texture(BImage img) {
    }

    public void endShape() {
        Path2D.Float path = new Path2D.Float();
        for (int i = 0; i < vertices.size(); i++) {
            float[] v = vertices.get(i);
            if (shapeKind != 65) {
                if (i == 0) path.moveTo(v[0], v[1]); else path.lineTo(v[0], v[1]);
            } else if (i >= 2) { // strip: each vertex with the two before it
                float[] a = vertices.get(i - 2), b = vertices.get(i - 1);
                path.moveTo(a[0], a[1]);
                path.lineTo(b[0], b[1]);
                path.lineTo(v[0], v[1]);
                path.closePath();
            }
        }
        if (shapeKind == 33) { // a line through the vertices
            outline(path);
            return;
        }
        if (shapeKind == 256) path.closePath();
        paint(path);
    }

    private void paint(Shape shape) {
        g.setColor(fillColor);
        g.fill(shape);
        outline(shape);
    }

    private void outline(Shape shape) {
        if (strokeColor == null) return;
        g.setColor(strokeColor);
        g.draw(shape);
    }

    public void textSize(float size) {
        textSize = size;
    }

    public void text(String s, float x, float y) {
        g.setFont(font.deriveFont(textSize));
        g.setColor(fillColor);
        g.drawString(s, x, y);
    }

    public void image(BImage img, float x, float y) {
        g.drawImage(img.image, Math.round(x), Math.round(y), null);
    }

    // ---- sound ----

    public void play(BSound snd) {
        if (snd.clip == null) return;
        snd.clip.setFramePosition(0);
        snd.clip.start();
    }

    public void stop(BSound snd) {
        if (snd.clip != null) snd.clip.stop();
    }

    // ---- other ----

    public int millis() {
        return (int) (System.currentTimeMillis() - start);
    }

    public void delay(int ms) {
        try {
            Thread.sleep(ms);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    public float random(float high) {
        return (float) (Math.random() * high);
    }

    public float random(float low, float high) {
        return low + (float) (Math.random() * (high - low));
    }

    public float sqrt(float a) {
        return (float) Math.sqrt(a);
    }

    public float abs(float a) {
        return Math.abs(a);
    }

    public float cos(float a) {
        return (float) Math.cos(a);
    }

    public float sin(float a) {
        return (float) Math.sin(a);
    }

    /** The numbers among the words of text, in order; words that are not numbers are skipped. */
    public float[] splitFloats(String text) {
        List<Float> found = new ArrayList<>();
        for (String word : text.trim().split("\\s+")) {
            try {
                found.add(Float.parseFloat(word));
            } catch (NumberFormatException e) {
                // not a number
            }
        }
        float[] out = new float[found.size()];
        for (int i = 0; i < out.length; i++) out[i] = found.get(i);
        return out;
    }

    // ---- the host: java -cp <classes> BApplet <sketch class> ----

    public static void main(String[] args) throws Exception {
        BApplet sketch = (BApplet) Class.forName(args[0]).getDeclaredConstructor().newInstance();
        sketch.setup();
        SwingUtilities.invokeLater(() -> sketch.open(args[0]));
    }

    private void open(String title) {
        JPanel panel = new JPanel() {
            @Override
            protected void paintComponent(Graphics gr) {
                gr.drawImage(surface, 0, 0, null);
            }
        };
        panel.setPreferredSize(new Dimension(width, height));
        panel.setFocusable(true);
        MouseAdapter mouse = new MouseAdapter() {
            @Override public void mouseMoved(MouseEvent e) { mouseX = e.getX(); mouseY = e.getY(); }
            @Override public void mouseDragged(MouseEvent e) { mouseMoved(e); }
            @Override public void mousePressed(MouseEvent e) { mouseMoved(e); mousePressed = true; }
            @Override public void mouseReleased(MouseEvent e) { mouseMoved(e); mousePressed = false; }
        };
        panel.addMouseListener(mouse);
        panel.addMouseMotionListener(mouse);
        Set<Integer> held = new HashSet<>();
        panel.addKeyListener(new KeyAdapter() {
            @Override public void keyPressed(KeyEvent e) { key = e.getKeyChar(); held.add(e.getKeyCode()); keyPressed = true; }
            @Override public void keyReleased(KeyEvent e) { held.remove(e.getKeyCode()); keyPressed = !held.isEmpty(); }
        });
        JFrame frame = new JFrame(title);
        frame.setDefaultCloseOperation(JFrame.EXIT_ON_CLOSE);
        frame.setResizable(false);
        frame.add(panel);
        frame.pack();
        frame.setVisible(true);
        panel.requestFocusInWindow();
        new Timer(1000 / fps, e -> {
            g.setTransform(new AffineTransform()); // each frame starts from the identity
            loop();
            panel.repaint();
        }).start();
    }
}
