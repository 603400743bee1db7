/**
 * A table part that is hit, drawn and reset: the flippers and the plunger.
 */
public interface Renderable extends Collidable2, Collidable, GroupListener {
}
