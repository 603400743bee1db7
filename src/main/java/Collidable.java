import javax.microedition.lcdui.Graphics;

/**
 * An object drawn onto the table's back buffer.
 */
public interface Collidable {
    void draw(Graphics g);
}
