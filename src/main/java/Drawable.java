/**
 * An object called every 500 ms once it is added with addTicker.
 */
public interface Drawable {
    void tick();
}
