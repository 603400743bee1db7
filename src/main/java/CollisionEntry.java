/**
 * Record holding a table position together with a collidable and its associated values.
 */
public class CollisionEntry {
    public int posX;
    public int posY;
    public int kind;
    public Collidable2 listener;
    public int points;

    /**
     * Position, kind, listener and points are kept exactly as passed, with no conversion.
     */
    public CollisionEntry(PinballCanvas table, int posX, int posY, int kind, Collidable2 listener, int points, int scoreValue) {
        this.posX = posX;
        this.posY = posY;
        this.kind = kind;
        this.listener = listener;
        this.points = points;
    }
}
