/*
 * Draws a settings list from ObservableState entries, and each entry's SettingType mode picks how
 * its row looks. setItems installs the list and triggers a redraw. For each row, getView takes a
 * cached view holder, returns it to defaults through resetItemView, and then applies the branch
 * for that row's type. Several rows read their subtitle or enabled flag from the list entry whose
 * index equals the type's ordinal, so the list is expected to follow the enum's order. Some rows
 * are dimmed while the session is disconnected, and bindItemText refreshes one visible row's
 * subtitle without a full rebind.
 */
package com.briritor.gh2.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.gh2.R;
import com.briritor.gh2.base.AppConstants;
import com.briritor.gh2.model.ObservableState;
import com.briritor.gh2.widget.SwitchButton;
import com.briritor.kernel.KernelConfig;
import com.briritor.kernel.dispatch.SessionManager;
import com.briritor.kernel.utils.FontUtils;

import java.util.List;

public class SettingListAdapter extends BaseAdapter implements SwitchButton.OnSwitchListener {
    /**
     * Holds one entry per row and stays null until setItems is called. Until then getCount gives 0
     * and getView returns the bare row view.
     */
    private List<ObservableState> items;

    private Context context;

    /**
     * Set once when the class loads and shared by every instance. It holds only ENUM_M_KEY_CUSTOM
     * when KernelConfig reports the M key enabled, and is empty otherwise.
     */
    public static SettingType[] enabledTypes;

    static {
        if (KernelConfig.isMKeyEnabled()) {
            enabledTypes = new SettingType[]{SettingType.ENUM_M_KEY_CUSTOM};
        } else {
            enabledTypes = new SettingType[]{};
        }
    }

    /**
     * Scans for the first row whose mode equals type and returns its index. It also returns 0 when
     * nothing matches, so a result of 0 can mean either case. Example: with modes [SETTING_TITLE,
     * USAGE_SCENARIO, CLOUD_SPEED] and type CLOUD_SPEED, it returns 2. It needs setItems to have
     * been called first, since items is dereferenced.
     */
    public int indexOfType(SettingType type) {
        int ret = 0;
        for (int i = 0; i < items.size(); i++) {
            if (type == items.get(i).getMode()) {
                ret = i;
                break;
            }
        }
        return ret;
    }


    /**
     * Besides naming a row's kind, each constant's ordinal serves as a list index in getView.
     * Reordering the constants therefore changes which entry those rows read.
     */
    public enum SettingType {
        ENUM_CLOUD_DECK_SETTING_TITLE,
        ENUM_USAGE_SCENARIO,
        ENUM_M_KEY_CUSTOM,
        ENUM_CLOUD_SPEED,
        ENUM_CLOUD_DECK_CALIBRATION,
        ENUM_CLOUD_DECK_HOR_CALIBRATION,
        ENUM_FIRMWARE_UPGRADE,
        ENUM_RESET_CLOUD_DECK_PARAMETER,
        CAMERA_SETTING_BAR,
        ENUM_CAMERA_SETTING_TITLE,
        ENUM_VIDEO_RESOLUTION,
        ENUM_GRID_LINE,
        ENUM_SILENT_FILM,
        ENUM_RESET_CAMERA_PARAMETERS,
    }

    public SettingListAdapter(Context context) {
        super();
        this.context = context;
    }

    /**
     * Returns a row, possibly recycled, to the default look: selector background, full opacity,
     * standard height, bottom line shown, and the title, icons, switch and texts hidden. getView
     * calls it before the per-type branch, so each branch only turns on what its row needs.
     * Without it, a row would keep the title, switch, dimming or height of the row it showed
     * before.
     */
    private void resetItemView(SettingViewHolder holder, ViewGroup.LayoutParams layoutParams) {
        holder.rootLayout.setBackgroundResource(R.drawable.setting_list_selector);
        holder.title.setVisibility(View.INVISIBLE);
        holder.moreIcon.setVisibility(View.INVISIBLE);
        holder.icon.setVisibility(View.INVISIBLE);
        holder.switchButton.setVisibility(View.INVISIBLE);
        holder.pointIcon.setVisibility(View.GONE);
        holder.declareText.setVisibility(View.INVISIBLE);
        holder.switchText.setVisibility(View.INVISIBLE);
        holder.switchChildText.setVisibility(View.INVISIBLE);
        holder.content.setVisibility(View.GONE);
        holder.content.setTextColor(context.getResources().getColor(R.color.setting_item_font));
        holder.switchText.setTextColor(context.getResources().getColor(R.color.setting_content));
        holder.switchChildText.setTextColor(context.getResources().getColor(R.color.setting_content_child));
        holder.bottomLine.setVisibility(View.VISIBLE);
        holder.bottomBarLine.setVisibility(View.GONE);
        holder.icon.setAlpha(1.0f);
        holder.switchButton.setAlpha(1.0f);
        holder.rootLayout.setAlpha(1.0f);
        holder.moreIcon.setAlpha(1.0f);
        // Height must be reset here because the title and bar rows change these same layout
        // params, and the value would otherwise stay on the recycled view.
        layoutParams.height = (int) context.getResources().getDimension(R.dimen.setting_adapt_height);
        holder.rootLayout.setLayoutParams(layoutParams);
    }

    /**
     * Keeps the given list itself, not a copy, and calls notifyDataSetChanged so the visible rows
     * are rebuilt from it.
     */
    public void setItems(List<ObservableState> entity) {
        this.items = entity;
        this.notifyDataSetChanged();
    }

    public void setListener(SettingItemListener listener) {
    }

    @Override
    public int getCount() {
        return items == null ? 0 : items.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SettingViewHolder holder;
        // A new row is built by the holder, which caches its children. Recycled rows get their
        // holder back from the tag. bindItemText checks that same tag before it touches a row.
        if (convertView == null) {
            holder = new SettingViewHolder();
            convertView = holder.createView(parent);
            convertView.setTag(holder);
        } else {
            holder = (SettingViewHolder) convertView.getTag();
        }

        if (items == null) {
            return convertView;
        }
        // These params belong to this row's own view, so height changes made to them affect only
        // this row.
        ViewGroup.LayoutParams layoutParams = convertView.getLayoutParams();
        resetItemView(holder, layoutParams);
        SettingType type = items.get(position).getMode();
        if (type == SettingType.ENUM_CLOUD_DECK_SETTING_TITLE) {//标题
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(R.string.cloud_deck_setting_title);
            holder.moreIcon.setVisibility(View.INVISIBLE);
            holder.content.setVisibility(View.INVISIBLE);
            holder.icon.setVisibility(View.INVISIBLE);
            holder.modelButton.setVisibility(View.INVISIBLE);
            holder.rootLayout.setBackgroundResource(R.color.list_nomal);
            // Title rows use a flat color instead of the selector and the shorter title height.
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.setting_adapt_title);
            holder.rootLayout.setLayoutParams(layoutParams);
        } else if (type == SettingType.ENUM_USAGE_SCENARIO) {
            holder.modelButton.setVisibility(View.INVISIBLE);
            holder.moreIcon.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.INVISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setBackgroundResource(R.drawable.iocn_scenario);
            holder.content.setText(R.string.usage_scenario);
            holder.declareText.setVisibility(View.VISIBLE);
            // The subtitle comes from the entry at index ENUM_USAGE_SCENARIO.ordinal(), which is
            // 1, not from position. It is this row's own text only when the list follows the order
            // of SettingType.
            holder.declareText.setText(items.get(SettingType.ENUM_USAGE_SCENARIO.ordinal()).getText());
        } else if (type == SettingType.ENUM_M_KEY_CUSTOM) {
            holder.modelButton.setVisibility(View.INVISIBLE);
            holder.moreIcon.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.INVISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setBackgroundResource(R.drawable.gh2_icon_mkey);
            holder.content.setText(R.string.gh2_mkey_custom);
            holder.declareText.setVisibility(View.VISIBLE);
            // The subtitle is read from index 2, the ordinal of ENUM_M_KEY_CUSTOM, whatever
            // position this row is at.
            holder.declareText.setText(items.get(SettingType.ENUM_M_KEY_CUSTOM.ordinal()).getText());
        } else if (type == SettingType.ENUM_CLOUD_SPEED) {
            holder.modelButton.setVisibility(View.INVISIBLE);
            holder.moreIcon.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.INVISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setBackgroundResource(R.drawable.cloud_icon);
            holder.content.setText(R.string.cloud_speed_setting);
            holder.declareText.setVisibility(View.VISIBLE);
            // Example: ENUM_CLOUD_SPEED has ordinal 3, so this row's subtitle is
            // items.get(3).getText().
            holder.declareText.setText(items.get(SettingType.ENUM_CLOUD_SPEED.ordinal()).getText());
        } else if (type == SettingType.ENUM_RESET_CLOUD_DECK_PARAMETER) {
            // Without a connected session the row looks disabled: a flat background with no
            // selector feedback, at 40% opacity. When connected, it keeps the defaults from
            // resetItemView.
            if (!SessionManager.getInstance().isConnected()) {
                holder.rootLayout.setBackgroundResource(R.color.list_nomal);
                holder.rootLayout.setAlpha(0.4f);
            }
            holder.moreIcon.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.INVISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.modelButton.setVisibility(View.INVISIBLE);
            holder.icon.setBackgroundResource(R.drawable.icon_reset);
            holder.content.setText(R.string.reset_cloud_deck_parameter);
            // The bottom line is hidden for this row, as it is for the camera reset row and the
            // bar row.
            holder.bottomLine.setVisibility(View.GONE);
        } else if (type == SettingType.ENUM_CLOUD_DECK_CALIBRATION) {
            // The same disconnected dimming as the cloud-deck reset row also applies to both
            // calibration rows.
            if (!SessionManager.getInstance().isConnected()) {
                holder.rootLayout.setBackgroundResource(R.color.list_nomal);
                holder.rootLayout.setAlpha(0.4f);
            }
            holder.modelButton.setVisibility(View.INVISIBLE);
            holder.moreIcon.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.INVISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setBackgroundResource(R.drawable.icon_vertical_calibration);
            holder.content.setText(R.string.cloud_deck_calibration);
        } else if (type == SettingType.ENUM_CLOUD_DECK_HOR_CALIBRATION) {
            if (!SessionManager.getInstance().isConnected()) {
                holder.rootLayout.setBackgroundResource(R.color.list_nomal);
                holder.rootLayout.setAlpha(0.4f);
            }
            holder.modelButton.setVisibility(View.INVISIBLE);
            holder.moreIcon.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.INVISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setBackgroundResource(R.drawable.icon_calibration);
            holder.content.setText(R.string.cloud_deck_hor_calibration);
        } else if (type == SettingType.ENUM_FIRMWARE_UPGRADE) {
            // The new-firmware label and dot appear only when the entry at index 6, the ordinal of
            // ENUM_FIRMWARE_UPGRADE, is enabled and a session is connected. Otherwise both become
            // INVISIBLE, which keeps their space, while resetItemView had made the dot GONE.
            if (items.get(SettingType.ENUM_FIRMWARE_UPGRADE.ordinal()).isEnabled() && SessionManager.getInstance().isConnected()) {
                holder.declareText.setVisibility(View.VISIBLE);
                holder.declareText.setText(context.getResources().getString(R.string.new_firmware_upgrade));
                holder.pointIcon.setVisibility(View.VISIBLE);
            } else {
                holder.pointIcon.setVisibility(View.INVISIBLE);
                holder.declareText.setVisibility(View.INVISIBLE);
            }
            holder.modelButton.setVisibility(View.INVISIBLE);
            holder.moreIcon.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.INVISIBLE);
            holder.icon.setBackgroundResource(R.drawable.icon_firmware_update);
            holder.icon.setVisibility(View.VISIBLE);
            holder.content.setText(R.string.firmware_upgrade);
        } else if (type == SettingType.CAMERA_SETTING_BAR) {
            // The bar row is a spacer with only a bar color, no bottom line and the bar height.
            // All its children stay hidden from resetItemView.
            holder.rootLayout.setBackgroundResource(R.color.list_nomal_bar);
            holder.bottomLine.setVisibility(View.GONE);
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.setting_adapt_bottom);
            holder.rootLayout.setLayoutParams(layoutParams);
        } else if (type == SettingType.ENUM_CAMERA_SETTING_TITLE) {
            holder.modelButton.setVisibility(View.INVISIBLE);
            holder.title.setVisibility(View.VISIBLE);
            holder.title.setText(R.string.camera_setting_title);
            holder.moreIcon.setVisibility(View.INVISIBLE);
            holder.content.setVisibility(View.INVISIBLE);
            holder.icon.setVisibility(View.INVISIBLE);
            holder.rootLayout.setBackgroundResource(R.color.list_nomal);
            layoutParams.height = (int) context.getResources().getDimension(R.dimen.setting_adapt_title);
            holder.rootLayout.setLayoutParams(layoutParams);
        } else if (type == SettingType.ENUM_VIDEO_RESOLUTION) {
            holder.modelButton.setVisibility(View.INVISIBLE);
            holder.moreIcon.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.INVISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setBackgroundResource(R.drawable.icon_resolution);
            holder.content.setText(R.string.video_resolution);
            holder.declareText.setVisibility(View.VISIBLE);
            // The subtitle comes from index 10, the ordinal of ENUM_VIDEO_RESOLUTION.
            holder.declareText.setText(items.get(SettingType.ENUM_VIDEO_RESOLUTION.ordinal()).getText());
        } else if (type == SettingType.ENUM_GRID_LINE) {
            holder.modelButton.setVisibility(View.INVISIBLE);
            holder.moreIcon.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.INVISIBLE);
            holder.icon.setVisibility(View.VISIBLE);
            holder.icon.setBackgroundResource(R.drawable.icon_grid);
            holder.content.setText(R.string.grid_line);
            holder.declareText.setVisibility(View.VISIBLE);
            // The subtitle comes from index 11, the ordinal of ENUM_GRID_LINE.
            holder.declareText.setText(items.get(SettingType.ENUM_GRID_LINE.ordinal()).getText());
        } else if (type == SettingType.ENUM_RESET_CAMERA_PARAMETERS) {
            // This reset row is never dimmed by connection state, unlike the cloud-deck reset row.
            // It hides the switch with GONE rather than INVISIBLE.
            holder.content.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.INVISIBLE);
            holder.content.setText(R.string.reset_camera_parameters);
            holder.icon.setBackgroundResource(R.drawable.icon_reset);
            holder.icon.setVisibility(View.VISIBLE);
            holder.switchButton.setVisibility(View.GONE);
            holder.moreIcon.setVisibility(View.VISIBLE);
            holder.bottomLine.setVisibility(View.GONE);
        } else if (type == SettingType.ENUM_SILENT_FILM) {
            holder.modelButton.setVisibility(View.INVISIBLE);
            holder.moreIcon.setVisibility(View.VISIBLE);
            holder.content.setVisibility(View.VISIBLE);
            holder.title.setVisibility(View.INVISIBLE);
            holder.icon.setBackgroundResource(R.drawable.gh2_silent_film);
            holder.content.setText(R.string.gh2_setting_silent_film);
            holder.icon.setVisibility(View.VISIBLE);
            // The switch is shown only on this row, because resetItemView hides it on every
            // rebind.
            holder.switchButton.setVisibility(View.VISIBLE);
            // The switch cannot be clicked, so its state only changes through row clicks handled
            // elsewhere. It is redrawn each time from AppConstants.isSilentFilm.
            holder.switchButton.setClickable(false);
            boolean switchState = AppConstants.isSilentFilm;
            holder.switchButton.setSwitchState(switchState, false);
            holder.switchButton.setOnSwitchListener(this);
            // Marks the switch with ordinal 12, the ordinal of ENUM_SILENT_FILM, for any code that
            // reads the view's tag.
            holder.switchButton.setTag(SettingType.ENUM_SILENT_FILM.ordinal());
            // The more icon was made visible above. Hiding it last leaves the switch as the row's
            // only control on the trailing side.
            holder.moreIcon.setVisibility(View.INVISIBLE);
        }
        return convertView;
    }

    /**
     * Caches one row's child views so getView and bindItemText can update them without lookups. It
     * is an inner class because createView uses the adapter's context.
     */
    private class SettingViewHolder {
        public RelativeLayout rootLayout;
        public TextView title;
        public TextView content;
        public ImageView moreIcon;
        public ImageView icon;
        public TextView switchText;
        public TextView switchChildText;
        public TextView declareText;
        public ImageView pointIcon;
        public TextView bottomLine;
        public TextView bottomBarLine;
        public SwitchButton switchButton;
        public TextView modelButton;

        public View createView(ViewGroup parent) {
            // Passing the parent with attachToRoot false gives the root layout params from the
            // parent. getView later reads and edits those params to set the row height.
            View convertView = LayoutInflater.from(context).inflate(R.layout.adapt_setting, parent, false);
            rootLayout = convertView.findViewById(R.id.rl);
            title = convertView.findViewById(R.id.setting_title_tv);
            icon = convertView.findViewById(R.id.general_setting_iv);
            content = convertView.findViewById(R.id.settig_coontent_tv);
            moreIcon = convertView.findViewById(R.id.setting_more_iv);
            switchText = convertView.findViewById(R.id.switch_manul_tv);
            switchChildText = convertView.findViewById(R.id.switch_manul_child_tv);
            declareText = convertView.findViewById(R.id.setting_delcare);
            pointIcon = convertView.findViewById(R.id.setting_point);
            switchButton = convertView.findViewById(R.id.switch_btn);
            modelButton = convertView.findViewById(R.id.btn_set_model);
            bottomLine = convertView.findViewById(R.id.bottom_line_v);
            bottomBarLine = convertView.findViewById(R.id.bottom_bar_line_v);
            // The custom font is applied once when the row is created, not on each rebind.
            FontUtils.applyFont(context.getAssets(), title, content, declareText, switchText, switchChildText, modelButton);
            return convertView;
        }

    }


    /**
     * Refreshes only the subtitle of a row that is already shown, without rebuilding the list. It
     * returns quietly when the view is null or its tag is not a SettingViewHolder. Unlike getView,
     * it reads the text by itemPosition, so the caller must pass the row's index in the list, and
     * that index must be in range.
     */
    public void bindItemText(int itemPosition, View itemView) {
        if (itemView == null) return;
        if (!(itemView.getTag() instanceof SettingViewHolder)) return;
        ((SettingViewHolder) itemView.getTag()).declareText.setText(items.get(itemPosition).getText());

    }


    public interface SettingItemListener {

    }

    /**
     * The body is empty, so a switch event reaching this adapter changes no state.
     */
    @Override
    public void onSwitch(View v, boolean isOpen) {
    }
}
