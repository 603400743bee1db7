/*
 * Bounces the active ball off a round bumper and registers the bumper in the table's collision
 * grid. collide() runs isHit(), which does a cheap square overlap check and then the exact circle
 * test in touches(). touches() caches the ball's squared offsets in dxSq, dySq and dxy, and
 * bounceOff() then reads them to mirror the ball's velocity. addToGrid() and addToCells() mark
 * every 8-pixel grid cell covered by the bumper's box.
 */
import java.util.Vector;

/**
 * Bumper class - a round collidable that flings the ball away.
 */
public class Bumper extends Point implements Collidable2 {
    public final PinballCanvas table;
    /**
     * Squared and cross offsets from the last touches() call; bounceOff() relies on them, so a
     * touch test must run before it.
     */
    public int dxSq;
    public int dySq;
    public int dxy;
    public int force;
    public int radius;

    public Bumper(PinballCanvas table, int x, int y, int diameter, int force) {
        super(table, x, y);
        this.table = table;
        radius = diameter / 2;
        this.force = force;
    }

    public Bumper(PinballCanvas table, int x, int y, int diameter) {
        super(table, x, y);
        this.table = table;
        radius = diameter / 2;
        // Without an explicit force, the bumper uses 200.
        this.force = 200;
    }

    /** Reflects the ball's velocity about the contact normal and applies this bumper's force. */
    public final int bounceOff() {
        // These act as cosine and sine of twice the contact angle. With them, the matrix below
        // flips the velocity component along the line between the centres and keeps the tangential
        // one. For example, with the ball straight to the right (dy = 0), normalY is 0 and normalX
        // is negative, so velX changes sign and velY keeps its sign.
        int normalX = (dySq - dxSq) / table.fromFixed(dxSq + dySq);
        int normalY = (-2 * dxy) / table.fromFixed(dxSq + dySq);
        int velX = PinballCanvas.getActiveBall(table).velocityX;
        int velY = PinballCanvas.getActiveBall(table).velocityY;
        // Both new components are built from velX and velY saved above, so writing velocityX first
        // cannot corrupt the velocityY result.
        PinballCanvas.getActiveBall(table).velocityX = table.fromFixed((velX * normalX) + (velY * normalY));
        PinballCanvas.getActiveBall(table).velocityY = table.fromFixed((velX * normalY) - (velY * normalX));
        return PinballCanvas.getActiveBall(table).bounce(force);
    }

    public final boolean overlaps(Bumper bumper) {
        return overlaps(bumper.posX, bumper.posY, bumper.radius);
    }

    public final boolean overlaps(int x, int y, int radius) {
        // A square (max of the axis distances) test. Centres 5 apart in x and 9 in y with radii 4
        // and 6 give 9 <= 10, a hit, even if the circles themselves might not touch.
        return Math.max(Math.abs(posX - x), Math.abs(posY - y)) <= this.radius + radius;
    }

    public final boolean touches(Point point) {
        return touches(point.posX, point.posY);
    }

    public final boolean touches(int x, int y) {
        int dx = PinballCanvas.getActiveBall(table).posX - x;
        int dy = PinballCanvas.getActiveBall(table).posY - y;
        // if ball is in exactly the same position, correct that
        if (dx == 0 && dy == 0) {
            dx = dy = table.toFixed(1);
            // A random sign makes the push direction vary. A zero offset would leave the cached
            // squares at 0, and bounceOff() would divide by fromFixed(0).
            if (table.random.nextInt() % 2 != 0) {
                dx = -dx;
            }
            if (table.random.nextInt() % 2 != 0) {
                dy = -dy;
            }
        }
        dxSq = (dx) * (dx);
        dySq = (dy) * (dy);
        dxy = dx * dy;
        int sumRadius = PinballCanvas.getActiveBall(table).radius + radius;
        // A hit needs the ball to be moving toward the centre (a negative dot product of offset
        // and velocity) and to be within the summed radii. A ball already moving away is left
        // alone, so it cannot be bounced twice.
        return (dx * PinballCanvas.getActiveBall(table).velocityX + dy * PinballCanvas.getActiveBall(table).velocityY < 0) && dxSq + dySq <= sumRadius * sumRadius;
    }

    /** If ball touches this bumper, adjust velocity. */
    public final boolean isHit() {
        // Because && short-circuits, touches() and its cached squares are only refreshed when the
        // cheaper box test passes.
        if (PinballCanvas.getActiveBall(table).overlaps(this) && touches(this)) {
            return true;
        }
        return false;
    }

    /**
     * Returns the ball's bounce result on a hit and 0 otherwise.
     */
    public int collide() {
        if (isHit()) {
            return bounceOff();
        } else {
            return 0;
        }
    }

    public void addToGrid(Collidable2 collidable) {
        // The box is this bumper's own extent in fixed point, but the collidable stored may be
        // another object.
        addToCells(collidable, posX - radius, posY - radius, posX + radius, posY + radius);
    }

    /** Puts the collidable into every grid cell of the fixed-point box, clamped to the grid. */
    public final void addToCells(Collidable2 collidable, int left, int top, int right, int bottom) {
        // Corners go to screen pixels, and >>3 gives 8-pixel cells. Screen x 17 to 40 covers cells
        // 2 to 5, then is clamped to 0 to gridWidth - 1.
        int[] gridX = { Math.max(0, table.toScreenX(left) >> 3), Math.min(table.gridWidth - 1, table.toScreenX(right) >> 3) };
        int[] gridY = { Math.max(0, table.toScreenY(top) >> 3), Math.min(table.gridHeight - 1, table.toScreenY(bottom) >> 3) };
        for (int x = gridX[0]; x <= gridX[1]; x++) {
            for (int y = gridY[0]; y <= gridY[1]; y++) {
                Vector cell = table.cells[x][y];
                // This keeps a cell from holding the same collidable twice when repeated calls
                // cover it again.
                if (!cell.contains(collidable)) {
                    cell.addElement(collidable);
                }
            }
        }
    }
}
