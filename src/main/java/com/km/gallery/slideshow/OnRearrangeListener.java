package com.km.gallery.slideshow;

/**
 * 
 * Hears that a child of the DraggableGridView moved from one place to another
 *
 */
public interface OnRearrangeListener {

	/**
	 * Called after the child has moved; both indices are positions among the children.
	 */
	public void onRearrange(int oldIndex, int newIndex);
}
