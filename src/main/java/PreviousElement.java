/**
 * Holds the element found while walking the tree and the number of
 * elements passed to reach it.
 */

public class PreviousElement {
    public MenuTreeElement mte = null;

    /**
     * mouseClicked subtracts one from count to get the zero-based row.
     */
    public int count = 0;
}
