/**
 * A bumper or slingshot wall (inner) with a sprite that lights when inner kicks the ball. A hit
 * while the sprite is still lit counts more: the second 7, any later one 8.
 */
public class Capture implements Collidable2 {
    /** Ticks the sprite stays lit after a hit. */
    public static final int LIT_TICKS = 2;
    public final PinballCanvas table;
    public Sprite sprite;
    public Collidable2 inner;

    public Capture(PinballCanvas table, Sprite sprite, Collidable2 inner) {
        this.table = table;
        this.sprite = sprite;
        this.inner = inner;
    }

    public final int collide() {
        int result = inner.collide();
        if (result > 0) {
            sprite.light(LIT_TICKS);
            if (sprite.hits == 2) {
                return 7;
            }
            if (sprite.hits > 2) {
                return 8;
            }
        }
        return result;
    }

    /** Registers the collidable in the cells inner covers. */
    public final void addToGrid(Collidable2 collidable) {
        inner.addToGrid(collidable);
    }
}
