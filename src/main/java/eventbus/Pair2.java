package eventbus;

/**
 * Pair2 is a very simple class holding two objects.
 */
public class Pair2 {
    /**
     * Both references are stored as given and may be null.
     */
    public final Object first;
    public final Object second;

    public Pair2(Object first, Object second) {
        this.first = first;
        this.second = second;
    }
}
