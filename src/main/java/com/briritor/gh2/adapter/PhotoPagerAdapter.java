/*
 * Shows LabelInfo entries as zoomable photo pages. Each page is inflated on demand and its image
 * is loaded from the entry's label, with a spinner until loading ends or fails. Entries whose
 * count is 0 then get a play button. Photo taps and play clicks go to an optional
 * PhotoPagerListener.
 */
package com.briritor.gh2.adapter;

import android.content.Context;
import android.graphics.drawable.Animatable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ProgressBar;

import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.imagepipeline.image.ImageInfo;
import com.briritor.gh2.R;
import com.briritor.gh2.model.LabelInfo;
import com.briritor.kernel.utils.DraweeLoader;
import com.briritor.kernel.utils.DrawableUtils;

import java.util.List;

import me.relex.photodraweeview.OnPhotoTapListener;
import me.relex.photodraweeview.PhotoDraweeView;

public class PhotoPagerAdapter extends PagerAdapter implements OnPhotoTapListener, View.OnClickListener {

    private List<LabelInfo> items;
    private Context context;
    private LayoutInflater inflater;
    /**
     * Last container given to instantiateItem; its tag is replaced with each new page's holder.
     */
    private ViewGroup container;
    private PhotoPagerListener listener;

    public PhotoPagerAdapter(Context context, List<LabelInfo> items) {
        this.context = context;
        this.items = items;
        this.inflater = LayoutInflater.from(context);
        DrawableUtils.preload(context, R.drawable.media_iocn_empty);
    }

    @Override
    public void onPhotoTap(View view, float x, float y) {
        if(null!=listener){
            listener.onPhotoTap(view,x,y);
        }
    }

    public void setListener(PhotoPagerListener l){
        this.listener=l;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        this.container = container;
        View view = inflater.inflate(R.layout.adapt_image_pager, container, false);
        final PhotoPageHolder holder = new PhotoPageHolder(view);
        // The adapter listens for every page, so callbacks carry the view but not the page
        // position.
        holder.photoView.setOnPhotoTapListener(this);
        holder.progress.setVisibility(View.VISIBLE);
        holder.playButton.setVisibility(View.GONE);
        holder.playButton.setOnClickListener(this);
        // Both callbacks hide the spinner and show play for count 0. Success also resizes the
        // zoomable view to the image's width and height.
        DraweeLoader.loadImage(holder.photoView, items.get(position).getLabel(), new BaseControllerListener<ImageInfo>() {
            @Override
            public void onFinalImageSet(String id, ImageInfo imageInfo, Animatable animatable) {
                super.onFinalImageSet(id, imageInfo, animatable);
                holder.progress.setVisibility(View.GONE);
                if(items.get(position).getCount()==0){
                    holder.playButton.setVisibility(View.VISIBLE);
                }
                // A null ImageInfo leaves the view's size unchanged.
                if (imageInfo == null) {
                    return;
                }
                holder.photoView.update(imageInfo.getWidth(), imageInfo.getHeight());
            }

            @Override
            public void onFailure(String id, Throwable throwable) {
                super.onFailure(id, throwable);
                holder.progress.setVisibility(View.GONE);
                if(items.get(position).getCount()==0){
                    holder.playButton.setVisibility(View.VISIBLE);
                }
            }
        });
        // The view is added and returned, since isViewFromObject matches pages by identity.
        container.addView(view);
        // The pager builds neighbouring pages ahead of time, so the tag holds the newest page's
        // holder, which may not be the visible one.
        this.container.setTag(holder);
        return view;
    }

    @Override
    public void onClick(View v) {
        if(listener!=null){
            listener.onPlayClick(v);
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    class PhotoPageHolder {

        private PhotoDraweeView photoView;
        private ProgressBar progress;
        private Button playButton;

        public PhotoPageHolder(View view) {
            photoView = (PhotoDraweeView) view.findViewById(R.id.photo_drawee_view);
            progress = (ProgressBar) view.findViewById(R.id.loading);
            playButton = (Button) view.findViewById(R.id.play_btn);
        }
    }

    public interface PhotoPagerListener {
        void onPhotoTap(View v, float x, float y);

        void onPlayClick(View v);
    }
}
