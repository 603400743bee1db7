import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * An image on the table (screen pixels) that a hit lights for a while. Its frames lie side by
 * side: the last one shows while lit, the first while dark. A one-frame sprite shows only while
 * lit, and the desk shows through while it is dark.
 */
public class Sprite implements Collidable, Drawable, GroupListener {
    public final PinballCanvas table;
    public Image image;
    public int x;
    public int y;
    public int frames;
    public int width;
    /** Hits since the sprite was last dark; 0 = not hit. */
    public int hits;
    /** Ticks left until it goes dark. */
    public int timer;

    public Sprite(PinballCanvas table, Image image, int x, int y) {
        this(table, image, x, y, 1);
    }

    public Sprite(PinballCanvas table, Image image, int x, int y, int frames) {
        this.table = table;
        this.image = image;
        this.x = x;
        this.y = y;
        this.frames = frames;
        width = image.getWidth() / frames;
        table.addDrawable(this);
        table.addUpdatable(this);
    }

    /** Lights the sprite for the given number of ticks, counting the hit. */
    public final void light(int ticks) {
        hits++;
        timer = ticks;
        if (!table.tickers.contains(this)) {
            table.addTicker(this);
        }
        table.addToDrawQueue(this);
    }

    public final void tick() {
        timer--;
        if (timer <= 0) {
            reset();
            table.removeTicker(this);
        }
    }

    public final void reset() {
        hits = 0;
        timer = 0;
        table.addToDrawQueue(this);
    }

    public final void draw(Graphics g) {
        table.drawOverDesk(g, hits > 0 || frames > 1 ? image : null, x, y, hits > 0 ? (frames - 1) * width : 0,
                width, image.getHeight());
    }
}
