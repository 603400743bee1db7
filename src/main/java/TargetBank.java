/**
 * A bank of up to four targets; hitting all of them completes the bank.
 */
public class TargetBank implements Collidable2, GroupListener, Drawable {
    public final PinballCanvas table;
    public Mover[] targets;
    public byte count;
    public byte resetTimer;
    public boolean completed;

    /** Creates a new target bank on the table (no targets added yet). */
    public TargetBank(PinballCanvas table) {
        this.table = table;
        count = 0;
        // Fixed capacity of four; addTarget ignores extra targets.
        targets = new Mover[4];
        table.addCollidable(this);
        table.addUpdatable(this);
    }

    /** Adds a target at the given position. */
    public final void addTarget(int x, int y) {
        if (count < 4) {
            targets[count] = new Mover(table, x, y);
            targets[count].addToGrid(this);
            count++;
        }
    }

    /**
     * Targets register themselves in addTarget, so the bank adds nothing to the grid.
     */
    public final void addToGrid(Collidable2 collidable) {}

    /**
     * Checks every target for a hit and returns the highest result,
     * or 9 once all targets are down.
     */
    public final int collide() {
        int result = 0;
        // While completed, the targets are skipped and 0 is returned.
        if (!completed) {
            boolean allHit = true;
            for (int index = 0; index < count; index++) {
                int error = targets[index].collide();
                if (error > result) {
                    result = error;
                }
                // Any target without hits keeps the bank incomplete. With no targets added, the
                // first call completes the bank.
                if (targets[index].body.hits == 0) {
                    allHit = false;
                }
            }
            if (allHit) {
                completed = true;
                // The countdown runs 11 ticks, from 10 down to -1, before completed is cleared.
                resetTimer = 10;
                table.addTicker(this);
                result = 9;
            }
            return result;
        } else {
            return result;
        }
    }

    /** Ticks each target; ends the completed state when the timer runs out. */
    public final void tick() {
        for (int index = 0; index < count; index++) {
            targets[index].body.tick();
        }
        resetTimer--;
        if (resetTimer < 0) {
            completed = false;
            table.removeTicker(this);
        }
    }

    public final void reset() {
        for (int index = 0; index < count; index++) {
            targets[index].body.reset();
        }
        completed = false;
    }
}
