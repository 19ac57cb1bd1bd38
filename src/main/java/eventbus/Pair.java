package eventbus;

/**
 * Pair is a very simple class holding two objects.
 */
public class Pair {
    /**
     * Both references are stored as given and may be null.
     */
    public final Object first;
    public final Object second;

    public Pair(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
