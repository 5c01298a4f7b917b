package com.norrorix.album.store.view.dragGridView;

/**
 * Implemented by the adapter of a DragGridView.
 */
public interface DragGridListener {
	/** Moves the item at oldPosition to newPosition. */
	void reorderItems(int oldPosition, int newPosition);

	/** Hides the cell being dragged; -1 shows all cells. */
	void setHideItem(int hidePosition);
}
