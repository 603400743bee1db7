/**
 * An object the ball can hit. collide() returns the hit result that handleBallCollisions scores.
 */
public interface Collidable2 {
    int collide();

    /** Puts the given collidable into every grid cell this object covers. */
    void addToGrid(Collidable2 collidable);
}
