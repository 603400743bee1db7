/*
 * Moves one pinball in fixed-point table coordinates: update caps the speed, adds velocity and 5
 * of gravity each frame, then updateCells derives screen pixels and the 8-pixel grid cells the
 * ball covers. bounce rescales velocity after a hit, and saveState and restoreState hold one
 * snapshot of motion. reset, tick and stopBlinking use the canvas ticker so that draw can blink
 * the ball while the bonus flashes.
 */
import javax.microedition.lcdui.Graphics;

public class Ball extends Bumper
    implements Collidable, GameConstants, Drawable
{

    public Ball(PinballCanvas canvas)
        throws Exception
    {
        super(canvas, 0, 0, 0);
        this.canvas = canvas;
        minCell = new Point(canvas);
        maxCell = new Point(canvas);
    }

    public final void restoreState()
    {
        // Radius and live are not saved, so only motion is restored.
        velocityX = savedVelocityX;
        velocityY = savedVelocityY;
        posX = savedX;
        posY = savedY;
    }

    public final void saveState()
    {
        savedVelocityX = velocityX;
        savedVelocityY = velocityY;
        savedX = posX;
        savedY = posY;
    }

    public final void copyFrom(Ball other)
    {
        velocityX = other.velocityX;
        velocityY = other.velocityY;
        posX = other.posX;
        posY = other.posY;
        radius = other.radius;
        live = true;
    }

    public final void reset()
    {
        posX = canvas.toFixedX(166);
        posY = canvas.toFixedY(45);
        velocityX = 0;
        velocityY = 0;
        radius = canvas.toFixed(canvas.ballImage.getWidth()) / 2;
        updateCells();
        blinkHidden = true;
        // tick flips blinkHidden on each ticker call until stopBlinking unregisters the ball and
        // leaves it shown.
        canvas.addTicker(this);
    }

    public final void draw(Graphics g)
    {
        if(live && (!canvas.bonus.flashing || !blinkHidden))
            canvas.drawBall(g, screenX, screenY);
    }

    public final void tick()
    {
        blinkHidden = !blinkHidden;
    }

    public final void stopBlinking()
    {
        canvas.removeTicker(this);
        blinkHidden = false;
    }

    public final void update()
    {
        int i = Math.abs(velocityX);
        int j = Math.abs(velocityY);
        // The cap applies in play when either component exceeds 400, unless velocityY is negative
        // and the ball is inside the screen rectangle at 43,59 sized 73 by 133. The larger
        // component becomes ±400 and the other keeps the ratio: 800 and 200 become 400 and 100.
        if(canvas.ballInPlay && Math.max(i, j) > 400 && (velocityY >= 0 || !isInside(43, 59, 73, 133)))
            if(i > j)
            {
                velocityY = (velocityY * 400) / i;
                velocityX = velocityX <= 0 ? -400 : 400;
            } else
            {
                velocityX = (velocityX * 400) / j;
                velocityY = velocityY <= 0 ? -400 : 400;
            }
        posX += velocityX;
        posY += velocityY;
        velocityY += 5;
        updateCells();
    }

    public final void updateCells()
    {
        screenX = canvas.toScreenX(posX);
        screenY = canvas.toScreenY(posY);
        // Shifting by 3 gives 8-pixel cells; the clamps below keep both corners on the grid when
        // the ball is partly off it.
        minCell.posX = canvas.toScreenX(posX - radius) >> 3;
        minCell.posY = canvas.toScreenY(posY - radius) >> 3;
        maxCell.posX = canvas.toScreenX(posX + radius) >> 3;
        maxCell.posY = canvas.toScreenY(posY + radius) >> 3;
        if(minCell.posX < 0)
            minCell.posX = 0;
        if(minCell.posY < 0)
            minCell.posY = 0;
        if(maxCell.posX < 0)
            maxCell.posX = 0;
        if(maxCell.posY < 0)
            maxCell.posY = 0;
        if(minCell.posX >= canvas.gridWidth)
            minCell.posX = canvas.gridWidth - 1;
        if(minCell.posY >= canvas.gridHeight)
            minCell.posY = canvas.gridHeight - 1;
        if(maxCell.posX >= canvas.gridWidth)
            maxCell.posX = canvas.gridWidth - 1;
        if(maxCell.posY >= canvas.gridHeight)
            maxCell.posY = canvas.gridHeight - 1;
    }

    // random deviation of about +/-3% of the given velocity
    private final int jitter(int i)
    {
        // The result lies between (j>>1)-(j-1) and j>>1: a velocity of 400 gives j 24 and a change
        // from -11 to 12, while magnitudes below 17 give no change.
        int j = Math.abs(i) * 6 / 100;
        if(j == 0)
            return 0;
        else
            return (j >> 1) - Math.abs(canvas.random.nextInt() % j);
    }

    /**
     * A nonzero i is a fixed-point factor applied through fromFixed, with jitter added, returning
     * 2. Zero instead raises a slow ball's dominant component to ±400, scales the other to match
     * and returns 3.
     */
    public final int bounce(int i)
    {

        if(i != 0)
        {
            velocityX = canvas.fromFixed(velocityX * i);
            velocityY = canvas.fromFixed(velocityY * i);
            velocityX += jitter(velocityX);
            velocityY += jitter(velocityY);
            return 2;
        }

        {
            int j = velocityX;
            int k = velocityY;

            // Both tests use the original j and k and exclude each other, and equal magnitudes
            // leave velocity as it is. Example: 100 and -200 become 200 and -400.
            if(Math.abs(k) > Math.abs(j) && Math.abs(k) < 400)
            {

                if(k > 0)
                    velocityY = 400;
                else
                    velocityY = -400;

                velocityX = velocityY * velocityX / k;
            }
            if(Math.abs(j) > Math.abs(k) && Math.abs(j) < 400)
            {

                if(j > 0)
                    velocityX = 400;
                else
                    velocityX = -400;

                velocityY = velocityX * k / j;
            }
            return 3;
        }

    }

    public final boolean isInside(int i, int j, int k, int l)
    {
        // Bounds are inclusive screen pixels, from i to i+k and from j to j+l.
        return screenX >= i && screenX <= i + k && screenY >= j && screenY <= j + l;
    }

    /** The ball's blink, while the bonus box flashes and the ball is served: hidden every other tick. */
    public boolean blinkHidden;
    public int velocityX;
    public int velocityY;
    public Point minCell;
    public Point maxCell;
    /** In play: moved, hit and drawn each frame. Multiball has all three live. */
    public boolean live;
    public int screenX;
    public int screenY;
    public int savedX;
    public int savedY;
    public int savedVelocityX;
    public int savedVelocityY;
    public final PinballCanvas canvas;
}
