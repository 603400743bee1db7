import javax.microedition.lcdui.Image;

/**
 * A drop target (screen position). A hit knocks it down for a while and scores as a target; a
 * fallen target lets the ball pass. Its body is the sprite that shows it standing or down.
 */
public class Mover extends Bumper {
    /** Ticks a hit target stays down. */
    public static final int DOWN_TICKS = 16;
    public Sprite body;

    public Mover(PinballCanvas table, int x, int y) {
        super(table, table.toFixedX(x), table.toFixedY(y), table.toFixed(8), 200);
        // Image 1 holds two frames: standing, then down.
        Image image = table.bumperImages[1];
        body = new Sprite(table, image, x - image.getWidth() / 4, y - image.getHeight() / 2, 2);
    }

    public final int collide() {
        if (body.hits == 0 && isHit()) {
            bounceOff();
            body.light(DOWN_TICKS);
            return 4;
        }
        return 0;
    }
}
