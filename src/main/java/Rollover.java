/**
 * A rollover switch (screen position): the ball rolls over it without a bounce, and it counts
 * once each pass.
 */
public class Rollover extends Bumper {
    public boolean covered;

    public Rollover(PinballCanvas table, int x, int y) {
        super(table, table.toFixedX(x), table.toFixedY(y), table.toFixed(6));
        table.addCollidable(this);
    }

    public final int collide() {
        boolean over = PinballCanvas.getActiveBall(table).overlaps(this);
        if (over == covered) {
            return 0;
        }
        covered = over;
        return over ? 10 : 0;
    }
}
