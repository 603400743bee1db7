/**
 * An object put back to its start state when a round begins.
 */
public interface GroupListener {
    void reset();
}
