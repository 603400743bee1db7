import javax.microedition.lcdui.Graphics;

/**
 * A number on the screen, centred on x with its bottom at y, in a white box width px wide. score
 * is the total and count the shown value, which tick rolls up to it.
 */
public class Counter implements Collidable, GroupListener {
    public final PinballCanvas table;
    public int x;
    public int y;
    public int start;
    public int width;
    public int count;
    public int score;

    public Counter(PinballCanvas table, int x, int y, int start, int width) {
        this.table = table;
        this.x = x;
        this.y = y;
        this.start = start;
        this.width = width;
        reset();
        table.addDrawable(this);
        table.addUpdatable(this);
    }

    public final void add(int points) {
        score += points;
    }

    /** Rolls the shown value an eighth of the way up to the total, at least 1. */
    public final void tick() {
        if (count < score) {
            count += Math.max(1, (score - count) / 8);
            table.addToDrawQueue(this);
        }
    }

    public final int decrement() {
        count = --score;
        table.addToDrawQueue(this);
        return count;
    }

    public final void reset() {
        count = start;
        score = start;
        table.addToDrawQueue(this);
    }

    public final void draw(Graphics g) {
        int height = g.getFont().getHeight();
        g.setColor(0xffffff);
        g.fillRect(x - width / 2, y - height, width, height);
        g.setColor(0);
        g.drawString(String.valueOf(count), x, y, Graphics.BOTTOM | Graphics.HCENTER);
    }
}
