/*
 * Single callback that fills the view holder at a given adapter position.
 */
package app.media.listener;

import android.support.v7.widget.RecyclerView;

public interface ItemBindListener {
	void onBindItem(RecyclerView.ViewHolder holder, int position);
}
