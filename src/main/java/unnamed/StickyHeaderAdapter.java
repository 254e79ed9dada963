package unnamed;

import se.emilsjolander.stickylistheaders.StickyListHeadersAdapter;

/**
 * The adapter type that ExpandableStickyListHeadersListView takes: rows plus a header per letter.
 */
public interface StickyHeaderAdapter extends StickyListHeadersAdapter {
}
