/*
 * An adapter's owner implements this, and the adapter calls onItemClick for the tapped row.
 */
package unnamed;

/**
 * Row callback of the three list adapters: the position of the row whose icon was tapped.
 */
public interface ContactActionListener {
    void onItemClick(int position);
}
