/*
 * Shows a share panel where only the back and cancel buttons act, and both call refresh on an
 * ActivityHolder built around this fragment. The Facebook button is disabled and drawn faded, and
 * the root view consumes every touch it gets. initListeners reads backButton and presenter, which
 * initViews fills, so initViews must run first. A ShareCallback can be stored and read back
 * through its setter and getter.
 */
package com.briritor.x9.settings;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;
import com.briritor.x9.presenter.ActivityHolder;

/**
 * The Class MediaShareFragment. 分享界面
 */
public class MediaShareFragment extends BaseFragment implements View.OnTouchListener, View.OnClickListener {

    private ImageButton facebookButton;
    private ImageButton backButton;
    private TextView shareNameView;
    private ActivityHolder presenter;
    private Button cancelButton;

    public ShareCallback getListener() {
        return listener;
    }

    public void setListener(ShareCallback listener) {
        this.listener = listener;
    }

    private ShareCallback listener;


    @Override
    protected void initListeners() {
        // Back and cancel share one effect: both call presenter.refresh().
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.refresh();
            }
        });
    }

    @Override
    public int getLayoutId() {
        return R.layout.x9_fragment_media_share;
    }

    @Override
    protected void initViews(View view) {
        backButton = (ImageButton) view.findViewById(R.id.share_media_back_btn);
        shareNameView = (TextView) view.findViewById(R.id.tv_share_name);
        ImageButton sinaButton = (ImageButton) view.findViewById(R.id.btn_sina);
        ImageButton wxButton = (ImageButton) view.findViewById(R.id.btn_wx);
        ImageButton wxfriendButton = (ImageButton) view.findViewById(R.id.btn_wxFriend);
        ImageButton qqButton = (ImageButton) view.findViewById(R.id.btn_qq);
        ImageButton instgramButton = (ImageButton) view.findViewById(R.id.btn_instagram);
        ImageButton twitterButton = (ImageButton) view.findViewById(R.id.btn_twitter);
        ImageButton youtuButton = (ImageButton) view.findViewById(R.id.btn_youtube);
        facebookButton = (ImageButton) view.findViewById(R.id.btn_facebook);
        facebookButton.setEnabled(false);
        // Drawable alpha runs from 0 to 255, so 100 draws the background at about 40 percent
        // opacity to match the disabled state.
        facebookButton.getBackground().setAlpha(100);
        LinearLayout twoButton = (LinearLayout) view.findViewById(R.id.secone_row_ly);
        cancelButton = (Button) view.findViewById(R.id.btn_cancel);
        FontUtils.applyFont(context.getAssets(), shareNameView);
        view.setOnTouchListener(this);
        // Created after the views are found; both click handlers use it, so a click before
        // initViews would hit a null presenter.
        presenter = new ActivityHolder<>(this);
        cancelButton.setOnClickListener(this);
    }


    @Override
    public void onClick(View view) {
        // only the cancel button has an action, the share buttons do nothing
        if (view.getId() == R.id.btn_cancel) {
            presenter.refresh();
        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Returning true marks every touch on the root as handled, so touches on empty areas of
        // the panel do not pass to views behind it.
        return true;
    }

    /**
     * 分享界面的回调
     */
    public interface ShareCallback {
        void onClosed();
    }
}
