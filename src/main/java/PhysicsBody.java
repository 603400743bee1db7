/**
 * A wall segment in fixed point, from (posX, posY) to endPoint, radius (= thickness) wide on each
 * side. The ball bounces off the point of the segment nearest to it, by force.
 */
public class PhysicsBody extends Bumper {
    /** Below this speed away from a wall a ball stays on it. */
    public static final int REST = 16;
    public Point endPoint;
    public int thickness;
    /** The point of the segment nearest to the ball, set by near(). */
    public int nearX;
    public int nearY;

    public PhysicsBody(PinballCanvas table, int x1, int y1, int x2, int y2, int width, int force) {
        super(table, x1, y1, width, force);
        endPoint = new Point(table, x2, y2);
        thickness = radius;
    }

    /** Finds the point of the segment nearest to the ball; true when the ball is within reach of it. */
    public final boolean near(Ball ball) {
        int dx = endPoint.posX - posX;
        int dy = endPoint.posY - posY;
        long length = (long) dx * dx + (long) dy * dy;
        // The ball's projection on the segment, clamped to its ends.
        long along = (long) (ball.posX - posX) * dx + (long) (ball.posY - posY) * dy;
        nearX = posX;
        nearY = posY;
        if (along >= length) {
            nearX = endPoint.posX;
            nearY = endPoint.posY;
        } else if (along > 0) {
            nearX += (int) (dx * along / length);
            nearY += (int) (dy * along / length);
        }
        return ball.overlaps(nearX, nearY, radius);
    }

    public int collide() {
        Ball ball = PinballCanvas.getActiveBall(table);
        if (near(ball) && touches(nearX, nearY)) {
            int result = bounceOff();
            // A ball that leaves the wall slower than REST comes to rest against it: its speed
            // across the wall is dropped, so it lies still on a floor and rolls down a steep slope.
            int dx = ball.posX - nearX;
            int dy = ball.posY - nearY;
            int length = table.distance(dx, dy);
            int across = length == 0 ? REST : (ball.velocityX * dx + ball.velocityY * dy) / length;
            if (across < REST) {
                ball.velocityX -= across * dx / length;
                ball.velocityY -= across * dy / length;
                // Rolling friction takes 1 off each part of the speed along the wall.
                ball.velocityX -= ball.velocityX > 0 ? 1 : ball.velocityX < 0 ? -1 : 0;
                ball.velocityY -= ball.velocityY > 0 ? 1 : ball.velocityY < 0 ? -1 : 0;
            }
            return result;
        }
        return 0;
    }

    /** The ceiling gate, which is in no grid cell: once the ball is in play it keeps it out of the lane. */
    public final void step() {
        collide();
    }

    public void addToGrid(Collidable2 collidable) {
        addToCells(collidable, Math.min(posX, endPoint.posX) - radius, Math.min(posY, endPoint.posY) - radius,
                Math.max(posX, endPoint.posX) + radius, Math.max(posY, endPoint.posY) + radius);
    }
}
