/**
 * Mutable integer position; the table parameter is accepted but never stored.
 */
public class Point {
    public int posX;
    public int posY;

    public Point(PinballCanvas table, int x, int y) {
        posX = x;
        posY = y;
    }

    public Point(PinballCanvas table, Point source) {
        posX = source.posX;
        posY = source.posY;
    }

    public Point(PinballCanvas table) {}
}
