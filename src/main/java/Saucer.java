import javax.microedition.lcdui.Image;

/**
 * A saucer (screen position of its image): it catches a ball that rolls into its middle, holds it
 * and kicks it out on a later tick.
 */
public class Saucer extends Bumper implements Drawable, GroupListener {
    /** Ticks a caught ball is held. */
    public static final int HOLD_TICKS = 3;
    public Sprite sprite;
    public Ball held;
    /** The ball last kicked out, not caught again until it has left. */
    public Ball leaving;
    public int holdTicks;

    public Saucer(PinballCanvas table, Image image, int x, int y) {
        super(table, table.toFixedX(x + image.getWidth() / 2), table.toFixedY(y + image.getHeight() / 2),
                table.toFixed(8));
        sprite = new Sprite(table, image, x, y);
        table.addCollidable(this);
        table.addUpdatable(this);
    }

    public final int collide() {
        Ball ball = PinballCanvas.getActiveBall(table);
        if (ball == held) {
            if (holdTicks > 0) {
                hold(ball);
                return 0;
            }
            // Kicks the ball out down to the right, below the round bumper beside it and away from
            // the rollover above, toward the flippers.
            held = null;
            leaving = ball;
            ball.velocityX = 160;
            ball.velocityY = 140;
            return 12;
        }
        boolean inside = overlaps(ball.posX, ball.posY, 0);
        if (ball == leaving) {
            if (!inside) {
                leaving = null;
            }
        } else if (held == null && inside) {
            held = ball;
            holdTicks = HOLD_TICKS;
            hold(ball);
            sprite.light(HOLD_TICKS);
            return 11;
        }
        return 0;
    }

    private final void hold(Ball ball) {
        ball.posX = posX;
        ball.posY = posY;
        ball.velocityX = 0;
        ball.velocityY = 0;
        ball.updateCells();
    }

    public final void tick() {
        if (holdTicks > 0) {
            holdTicks--;
        }
    }

    public final void reset() {
        held = null;
        leaving = null;
        holdTicks = 0;
    }
}
