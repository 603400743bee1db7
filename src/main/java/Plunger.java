/*
 * Plunger that charges while held and launches the ball when released. advance() adds 2 to pull on
 * each call once pull is positive and launches automatically past 26. launch() moves pull into
 * release, which collide() turns into an upward ball velocity. draw() repeats the plunger image
 * once per unit of pull.
 */
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Plunger - launches the ball when released.
 */
public class Plunger extends PhysicsBody implements Renderable {
    public final PinballCanvas table;
    public byte pull;
    public byte release;
    public int originX;
    public int originY;
    public Image image;

    public Plunger(PinballCanvas table, int x, int y) throws Exception {
        super(table, table.toFixedX(x), table.toFixedY(y), table.toFixedX(x + 13), table.toFixedY(y), table.toFixed(1), 100);
        this.table = table;
        pull = 0;
        originX = x;
        originY = y;
        image = table.game.loader.loadImage("/plunger.png");
    }

    public final void launch() {
        release = pull;
        pull = 0;
        table.redrawNeeded = true;
    }

    public final int collide() {
        if (release > 0) {
            if (PinballCanvas.getActiveBall(table).posY + PinballCanvas.getActiveBall(table).radius + radius >= posY) {
                // The launch speed scales with release. Release 28 gives -(11200 / 26) * 2 = -860,
                // and velocityX also drops by 56.
                PinballCanvas.getActiveBall(table).velocityY = (-(400 * (release) / 26) * 2);
                PinballCanvas.getActiveBall(table).velocityX -= (release) * 2;
                PinballCanvas.getActiveBall(table).stopBlinking();
                table.game.playSound(4, false);
                return 5;
            }
            // A charged plunger with the ball too high just clears its charge.
            reset();
        }
        return super.collide();
    }

    public final void advance() {
        if (pull > 0) {
            pull = (byte) (pull + 2);
            table.addToDrawQueue(this);
            if (pull > 26) {
                launch();
            }
        }
    }

    public final void draw(Graphics g) {
        for (int index = 1; index <= pull; index++) {
            g.drawImage(image, originX + 1, originY + index, Graphics.TOP | Graphics.LEFT);
        }
    }

    public final void reset() {
        pull = 0;
        release = 0;
        table.addToDrawQueue(this);
    }
}
