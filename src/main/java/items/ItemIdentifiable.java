package items;

/**
 * The identifier decides whether two list entries are the same item during a diff.
 */
public interface ItemIdentifiable {

    /**
     * Method returning the identifier of the viewed item. Called during item diff calculation.
     * @return The item Id
     */
    String getItemId();

}
