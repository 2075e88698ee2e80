/*
 * Looks up the views of one media cell once, so binding code can reach the photo, selection,
 * download and duration views through public fields. The duration view is given a typeface from
 * the lanting.TTF asset.
 */
package com.briritor.gh2.adapter;

import android.graphics.Typeface;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.briritor.album.widget.DownloadStateView;
import com.briritor.gh2.R;
import com.briritor.gh2.widget.MstrokeView;

public class MediaViewHolder extends RecyclerView.ViewHolder {

   public SimpleDraweeView photoView;
   public ImageView selectedIcon;
   public MstrokeView durationView;
   public ImageView downloadMask;
   public ImageView selectMask;
   public ImageView videoFlag;
   public DownloadStateView downloadStateView;

   public MediaViewHolder(View itemView) {
      super(itemView);
      photoView = itemView.findViewById(R.id.simpledraweeview);
      selectedIcon = itemView.findViewById(R.id.selected_iv);
      durationView = itemView.findViewById(R.id.duringdate_tv);
      downloadMask = itemView.findViewById(R.id.iv_download_mask);
      selectMask = itemView.findViewById(R.id.iv_select_mask);
      videoFlag = itemView.findViewById(R.id.iv_video_flag);
      ImageView iv_downloaded = itemView.findViewById(R.id.iv_downloaded);
      downloadStateView = itemView.findViewById(R.id.download_state_view);
      TextView tv_download_state = itemView.findViewById(R.id.tv_download_state);
      // A new Typeface is created for each holder, and createFromAsset throws if the asset is
      // missing.
      Typeface tf = Typeface.createFromAsset(itemView.getContext().getAssets(), "lanting.TTF");
      durationView.setTypeface(tf);
   }
}
