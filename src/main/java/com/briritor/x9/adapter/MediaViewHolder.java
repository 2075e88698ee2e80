/*
 * Caches the views of one media cell, looked up once when MediaGridAdapter creates the holder so
 * binding code can set them directly. These are the thumbnail, selected icon, select mask, video
 * flag, duration, download mask, state view and text, and downloaded icon.
 */
package com.briritor.x9.adapter;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briritor.album.widget.DownloadStateView;
import com.briritor.album.widget.MediaStrokeTextView;
import com.briritor.x9.R;

/**
 * 主体照片组件
 */
public class MediaViewHolder extends RecyclerView.ViewHolder{
    public SimpleDraweeView thumbnail;

    // 选中的按钮
    public ImageView selectedIcon;

    // 视频时长
    public MediaStrokeTextView durationText;

    // 下载遮罩
    public ImageView downloadMask;

    // 选择遮罩
    public ImageView selectMask;

    // 视频标志
    public ImageView videoFlag;

    // 已下载标志
    public ImageView downloadedIcon;
    /**
     * Fields are public and assigned only in the constructor. An id missing from the layout leaves
     * its field null.
     */
    public DownloadStateView downloadStateView;

    public TextView downloadStateText;

    public MediaViewHolder(View itemView) {
        super(itemView);
        thumbnail = itemView.findViewById(R.id.simpledraweeview);
        selectedIcon = itemView.findViewById(R.id.selected_iv);
        // Only the duration view is cast explicitly. The others rely on findViewById's generic
        // return type to match the field.
        durationText = (MediaStrokeTextView) itemView.findViewById(R.id.duringdate_tv);

        downloadMask = itemView.findViewById(R.id.iv_download_mask);
        selectMask = itemView.findViewById(R.id.iv_select_mask);
        videoFlag = itemView.findViewById(R.id.iv_video_flag);
        downloadedIcon = itemView.findViewById(R.id.iv_downloaded);
        downloadStateView = itemView.findViewById(R.id.download_state_view);
        downloadStateText = itemView.findViewById(R.id.tv_download_state);
    }
}
