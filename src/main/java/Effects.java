import javax.microedition.lcdui.Graphics;

/**
 * The nine chapters of the Book of the Dead, table.targets[0..8]. Once the ball is in play a red
 * arrow shows at the current chapter's target; hitting that target moves it on to the next, and
 * the ninth earns an extra ball: its message shows on the next tick, and the run loop awards the
 * ball once it has scrolled.
 */
public class Effects implements Collidable, GroupListener, Drawable {
    public final PinballCanvas table;
    public int chapter;
    public boolean shown;

    public Effects(PinballCanvas table) {
        this.table = table;
        table.addDrawable(this);
        table.addUpdatable(this);
    }

    /** The ball has entered play: the arrow shows. */
    public final void start() {
        shown = true;
        table.addToDrawQueue(this);
    }

    /** A ball is served: the arrow hides. */
    public final void clear() {
        shown = false;
        table.redrawNeeded = true;
    }

    /** A new game starts again at the first chapter. */
    public final void reset() {
        chapter = 0;
        clear();
    }

    /** After a scoring hit: collects the chapter when hit is its target with the result it asks for (0 any). */
    public final void trigger(Collidable2 hit) {
        if (!shown || chapter >= table.targets.length) {
            return;
        }
        CollisionEntry target = table.targets[chapter];
        if (hit == target.listener && (target.points == 0 || target.points == table.hitResult)) {
            chapter++;
            table.redrawNeeded = true;
            if (chapter == table.targets.length) {
                // The hit's own message comes right after this, so the award's waits for the next tick.
                table.addTicker(this);
            }
        }
    }

    public final void tick() {
        table.removeTicker(this);
        PinballCanvas.showMessageOn(table, "NECRONOMICON! The Book of the Dead has awarded you an EXTRA BALL.");
    }

    public final void draw(Graphics g) {
        if (shown && chapter < table.targets.length) {
            CollisionEntry target = table.targets[chapter];
            // Kind 0 to 3 points the arrow up, right, down or left, from its base at posX, posY.
            int[] d = PinballCanvas.directions[target.kind * 2];
            g.setColor(0xc10e12);
            g.fillTriangle(target.posX + d[0], target.posY + d[1], target.posX - d[1] / 2, target.posY + d[0] / 2,
                    target.posX + d[1] / 2, target.posY - d[0] / 2);
        }
    }
}
