import javax.microedition.lcdui.Graphics;

/**
 * The score multiplier, shown as "xN" in a box at x, y (screen), width px wide. The special
 * targets and figures raise it, and each new ball starts again at 1. While the extra-ball message
 * scrolls the box flashes, and once it has scrolled the extra ball is awarded.
 */
public class Bonus implements Collidable, GroupListener {
    public final PinballCanvas table;
    public int x;
    public int y;
    public int width;
    public int multiplier;
    public boolean visible;
    /** Set while the box flashes for the extra ball. */
    public boolean flashing;

    public Bonus(PinballCanvas table, int x, int y, int width) {
        this.table = table;
        this.x = x;
        this.y = y;
        this.width = width;
        clear();
        table.addDrawable(this);
        table.addUpdatable(this);
    }

    public final void activate() {
        multiplier++;
        visible = true;
        table.addToDrawQueue(this);
    }

    /** Each new ball and each round: back to the base multiplier, shown. */
    public final void reset() {
        multiplier = 1;
        visible = true;
        table.addToDrawQueue(this);
    }

    /** Each new game. */
    public final void clear() {
        flashing = false;
        reset();
    }

    public final void flash() {
        flashing = true;
        // Blinks every 8 px of the message's scroll.
        visible = (table.messageScroll & 8) == 0;
        table.addToDrawQueue(this);
    }

    /** The extra ball. */
    public final void award() {
        flashing = false;
        visible = true;
        table.ballCounter.add(1);
        table.ballCounter.tick();
        table.addToDrawQueue(this);
    }

    public final void draw(Graphics g) {
        int height = g.getFont().getHeight();
        table.drawOverDesk(g, null, x, y, 0, width, height);
        if (visible) {
            g.setColor(0xffffff);
            g.fillRect(x, y, width, height);
            g.setColor(0xc10e12);
            g.drawString("x" + multiplier, x + width / 2, y, Graphics.TOP | Graphics.HCENTER);
        }
    }
}
