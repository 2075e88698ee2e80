/*
 * Holds one media cell's thumbnail, selection icon and date label, and sizes and places them in
 * code when the holder is built. The thumbnail width is a quarter of the screen's longer side
 * after gaps are taken off, with a 16:9 height. The icon and label are placed by top margins
 * measured from the cell's unconstrained height.
 */
package app.album.ui;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.example.album.R;
import com.facebook.drawee.view.SimpleDraweeView;
import com.briritor.kernel.utils.DensityUtils;
import com.briritor.kernel.utils.FontUtils;

public class MediaViewHolder extends RecyclerView.ViewHolder {

	public SimpleDraweeView image;
    public ImageView selectedIcon;
    public TextView dateText;

	public MediaViewHolder(View view) {
		super(view);
        image = (SimpleDraweeView) view.findViewById(R.id.simpledraweeview);
        // The image is sized before the two measure calls below, so the measured cell height
        // already reflects the new thumbnail height.
        sizeImage(view.getContext(),image);

        selectedIcon = (ImageView) view.findViewById(R.id.selected_iv);
        layoutSelectIcon(view.getContext(),view,selectedIcon);

        dateText = (TextView) view.findViewById(R.id.duringdate_tv);
        layoutDateText(view.getContext(),view,dateText);
        FontUtils.applyFont(view.getContext().getAssets(), dateText);
	}

	private void layoutSelectIcon(Context context, View parent, View view)
	{
		// measure(0, 0) passes UNSPECIFIED specs, so the height read is the layout's natural
		// height, not the height it gets in the grid.
		parent.measure(0, 0);
		int parentHeight  = parent.getMeasuredHeight();

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
		params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		params.rightMargin  = DensityUtils.dip2px(context, 12.0F);
		// Places the icon 25dp above the measured bottom; layoutDateText does the same with 24dp.
		params.topMargin = parentHeight - DensityUtils.dip2px(context, 25.0F);
		view.setLayoutParams(params);
	}

    private void sizeImage(Context context, View imageView)
    {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)imageView.getLayoutParams();

		// Using the longer side gives the same thumbnail size in either orientation.
		final int longerSide = (dm.heightPixels > dm.widthPixels) ? dm.heightPixels:dm.widthPixels;
		// If dip2px gives 15 and 12 pixels, a 1920-pixel side gives (1920 - 3*15 - 2*18)/4 =
		// 1839/4 = 459 by integer division, and the height 459*9/16 = 258.
		int size = (longerSide - 3*DensityUtils.dip2px(context, 5.0F) - 2*DensityUtils.dip2px(context, 6.0F))/4;
		params.width = size;
		params.height = params.width*9/16;
		imageView.setLayoutParams(params);
    }

    private void layoutDateText(Context context, View parent, View view) {
		parent.measure(0, 0);
		int pheight = parent.getMeasuredHeight();

		RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams)view.getLayoutParams();
		params.leftMargin  = DensityUtils.dip2px(context, 10.0F);
		params.topMargin = pheight - DensityUtils.dip2px(context, 24.0F);
		view.setLayoutParams(params);

	}
}
