// Stand-in for the sound type of the missing applet framework: it holds the clip that
// BApplet.loadSound opened, or null where the machine has no audio line.
import javax.sound.sampled.Clip;

public class BSound {
    final Clip clip;

    BSound(Clip clip) {
        this.clip = clip;
    }
}
