/*
 * Supplies the album grid's rows on top of BaseMediaAdapter: it inflates a date panel row for view
 * type 16 and a media cell for any other type, and hands every bind to the ItemBindListener given
 * to setBinder. Until setBinder is called, rows are created but left unbound.
 */
package app.album.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.example.album.R;
import com.briritor.album.entity.MediaModel;

import app.media.listener.EditModeListener;
import app.media.listener.ItemBindListener;

public class AlbumAdapter<T extends MediaModel> extends BaseMediaAdapter {

    private ItemBindListener binder;

    public AlbumAdapter(Context context, EditModeListener emptyListener) {
        super(context, emptyListener);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (binder != null) {
            binder.onBindItem(holder, position);
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // 16 is the type getItemViewType returns for a category entry; every other type, 32
        // included, gets a media cell.
        if (viewType == 16) {
            View panelView = LayoutInflater.from(context).inflate(R.layout.album_panel_view_holder,
                    parent, false);
            return new PanelViewHolder(panelView);
        } else {
            View bodyView = LayoutInflater.from(context).inflate(R.layout.album_body_view_holder,
                    parent, false);
            return new MediaViewHolder(bodyView);
        }
    }

    public void setBinder(ItemBindListener binder) {
        this.binder = binder;
    }
}
