/*
 * Builds the page view for one position of a pager, inside the given container.
 */
package app.media.listener;

import android.view.ViewGroup;

public interface PagerItemFactory {

	Object createItemView(ViewGroup container, int position);
}
