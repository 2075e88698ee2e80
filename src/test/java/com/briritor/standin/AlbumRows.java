package com.briritor.standin;

import android.support.v7.widget.RecyclerView;

import com.briritor.album.entity.MediaModel;

import java.util.List;

/**
 * Counts the rows that an album list adapter's notices add up to, and notes where each insert
 * began; also makes photos by name and day and reads rows back as text.
 */
public class AlbumRows extends RecyclerView.AdapterDataObserver {
    private final RecyclerView.Adapter<?> adapter;
    /** The adapter's row count as its notices tell it. */
    public int count;
    /** The first position of each insert notice, in order. */
    public final StringBuilder inserts = new StringBuilder();

    public AlbumRows(RecyclerView.Adapter<?> adapter) {
        this.adapter = adapter;
        count = adapter.getItemCount();
        adapter.registerAdapterDataObserver(this);
    }

    @Override
    public void onChanged() {
        count = adapter.getItemCount();
    }

    @Override
    public void onItemRangeInserted(int start, int rows) {
        count += rows;
        inserts.append(start).append(' ');
    }

    @Override
    public void onItemRangeRemoved(int start, int rows) {
        count -= rows;
    }

    /** A photo of the given day whose file is gone. */
    public static MediaModel photo(String name, String day) {
        MediaModel media = new MediaModel();
        media.setName(name);
        media.setFileLocalPath("/gone/" + name);
        media.setFormatDate(day + " 10:00:00");
        return media;
    }

    /** The head row as "head", a day row by its day, a photo by its name. */
    public static String names(List<? extends MediaModel> rows) {
        StringBuilder text = new StringBuilder();
        for (MediaModel media : rows) {
            text.append(media.isHeadView() ? "head" : media.isCategory() ? media.getFormatDate().split(" ")[0]
                    : media.getName()).append(' ');
        }
        return text.toString().trim();
    }
}
