/**
 * Plain holder pairing a text label with an integer value.
 */
public final class Item {
    public String label;
    public int value;
}
