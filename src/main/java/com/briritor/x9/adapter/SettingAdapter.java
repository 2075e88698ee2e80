/*
 * Backs a settings list: setItems hands in SettingModel rows, and getCount and getView draw one
 * row per model, choosing its title, icon and optional detail text from the model's SettingItem.
 * Rows are recycled through a ViewHolder kept as the view's tag, so getView first resets every
 * property it may later change. Detail text usually comes from the model's name. For Wi-Fi it can
 * also come from saved preferences and the handshake state, and the reset row's opacity follows
 * the connection state. positionOf maps an item back to its list index for these lookups.
 */
package com.briritor.x9.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.briritor.kernel.store.preference.AppPreferences;
import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;
import com.briritor.x9.core.HandshakeContext;
import com.briritor.x9.core.RunMode;
import com.briritor.x9.message.ConnectionConstants;
import com.briritor.x9.model.PreferenceKeys;
import com.briritor.x9.model.SettingModel;

import java.util.List;

public class SettingAdapter extends BaseAdapter {

    /**
     * Set once when the class loads. It is an empty array when RunMode.isFactory() is true, and
     * otherwise holds CUSTOM_OPERATION, CALIBRATIONSIXDIRECTIONS and WIFIFREQUENCY. It is public,
     * static and not final, so any code can replace it.
     */
    public static SettingItem[] hiddenItems;

    static {
        if (RunMode.isFactory()) {
            hiddenItems = new SettingItem[]{};
        } else {
            hiddenItems = new SettingItem[]{SettingItem.CUSTOM_OPERATION, SettingItem.CALIBRATIONSIXDIRECTIONS,SettingItem.WIFIFREQUENCY};
        }
    }

    private Context context;
    /**
     * Holds the list passed to setItems by reference. It stays null until then, and getView and
     * getCount both check for that.
     */
    private List<SettingModel> items;

    public SettingAdapter(Context context) {
        this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder vh;
        // A new row gets its holder built and stored as the tag. A recycled row gets its holder
        // back from that tag, which skips the findViewById calls.
        if (convertView == null) {
            vh = new ViewHolder();
            view = vh.inflate2(parent);
            view.setTag(vh);
        } else {
            view = convertView;
            vh = (ViewHolder) convertView.getTag();
        }
        // Without items, getCount is 0, so this path only returns the bare inflated row.
        if (items == null) return view;
        ViewGroup.LayoutParams lp = view.getLayoutParams();
        // A recycled row keeps the visibility, text, colour and alpha of whatever row used it
        // before. These lines restore the defaults so that branches which set nothing (for example
        // GALLERY) show no leftover detail text or red dot.
        vh.icon.setVisibility(View.VISIBLE);
        vh.redDot.setVisibility(View.GONE);
        vh.title.setTextColor(context.getResources().getColor(R.color.setting_content));
        vh.content.setTextColor(context.getResources().getColor(R.color.setting_declare));
        vh.content.setText("");
        vh.icon.setAlpha(1.0f);
        vh.title.setAlpha(1.0f);
        // The height is read from a dimension resource in pixels and written into the row's own
        // LayoutParams, which are then set on the container.
        lp.height = (int) context.getResources().getDimension(R.dimen.setting_height);
        vh.container.setLayoutParams(lp);
        vh.container.setBackgroundResource(R.drawable.x9_setting_list_selector);
        SettingItem item = items.get(position).getMode();
        if (item == SettingItem.GALLERY) {
            vh.title.setText(R.string.x9_setting_gallery);
            vh.icon.setBackgroundResource(R.drawable.x9_setting_gallery_icon);
        } else if (item == SettingItem.WIFI_MANAGE) {
            vh.title.setText(R.string.x9_setting_wifi_manage);
            vh.content.setVisibility(View.VISIBLE);
            String wifiName;
            // positionOf returns the first WIFI_MANAGE row, which is this row unless the list
            // holds the item twice. A model name, when present, takes priority over the saved
            // SSID.
            if (items.get(positionOf(SettingItem.WIFI_MANAGE)).getName() == null) {
                // When no SSID is saved, the fallback text depends on whether the handshake has
                // finished. A saved SSID under PreferenceKeys.ssidName is shown in either case.
                if (HandshakeContext.isHandshakeFinished()) {
                    wifiName = AppPreferences.getInstance(PreferenceKeys.shareName)
                            .getString(PreferenceKeys.ssidName, context.getResources().getString(R.string.x9_ssid_null));

                } else {
                    wifiName = AppPreferences.getInstance(PreferenceKeys.shareName)
                            .getString(PreferenceKeys.ssidName, context.getResources().getString(R.string.wifi_setting_tip));
                }
                vh.content.setText(wifiName);
            } else {
                vh.content.setText(items.get(positionOf(SettingItem.WIFI_MANAGE)).getName());
            }


            vh.icon.setBackgroundResource(R.drawable.x9_setting_wifi_manage_icon);
        } else if (item == SettingItem.FIRMWARE_UPDATE) {
            // The red dot follows the model's enabled flag, which is a Boolean unboxed here. The
            // detail text is the model's name.
            if (items.get(positionOf(SettingItem.FIRMWARE_UPDATE)).getEnabled()) {
                vh.redDot.setVisibility(View.VISIBLE);
            } else {
                vh.redDot.setVisibility(View.GONE);
            }
            vh.content.setVisibility(View.VISIBLE);

            vh.content.setText(items.get(positionOf(SettingItem.FIRMWARE_UPDATE)).getName());
            vh.title.setText(R.string.x9_setting_fimware_update);
            vh.icon.setBackgroundResource(R.drawable.x9_setting_fimware_update_icon);
        } else if (item == SettingItem.REMOTE_SENSING_SENSITIVITY) {
            vh.title.setText(R.string.x9_setting_remote_sensing_sensitivity);
            vh.icon.setBackgroundResource(R.drawable.x9_setting_remote_sensing_sensitivity_icon);
            vh.content.setVisibility(View.VISIBLE);
            vh.content.setText(items.get(positionOf(SettingItem.REMOTE_SENSING_SENSITIVITY)).getName());
        } else if (item == SettingItem.SWITCH_REMOTE_MODE) {
            vh.title.setText(R.string.x9_setting_switch_remote_mode);
            vh.icon.setBackgroundResource(R.drawable.x9_setting_switch_remote_mode_icon);
            vh.content.setVisibility(View.VISIBLE);
            vh.content.setText(items.get(positionOf(SettingItem.SWITCH_REMOTE_MODE)).getName());
        } else if (item == SettingItem.HEIGHT_LIMIT) {
            vh.title.setText(R.string.x9_setting_hight_limit);
            vh.icon.setBackgroundResource(R.drawable.x9_setting_hight_limit_icon);
            vh.content.setVisibility(View.VISIBLE);

            vh.content.setText(items.get(positionOf(SettingItem.HEIGHT_LIMIT)).getName());
        } else if (item == SettingItem.CUSTOM_OPERATION) {
            vh.title.setText(R.string.x9_setting_custom_operation);
            vh.icon.setBackgroundResource(R.drawable.x9_setting_custom_operation_icon);
        } else if (item == SettingItem.CALIBRATION) {
            vh.title.setText(R.string.x9_setting_calibration);
            vh.icon.setBackgroundResource(R.drawable.x9_setting_calibration_icon);
        } else if (item == SettingItem.CAMERASETTING) {
            vh.title.setText(R.string.x9_setting_camer);
            vh.icon.setBackgroundResource(R.drawable.x9_setting_camera_setting_icon);
        } else if (item == SettingItem.CALIBRATIONSIXDIRECTIONS) {
            vh.title.setText(R.string.x9_setting_calibration_six_directions);
            vh.icon.setBackgroundResource(R.drawable.x9_setting_calibration_six_diretions_icon);
        }else if (item == SettingItem.WIFIFREQUENCY) {
            vh.title.setText(R.string.x9_setting_wifi_frequency);
            vh.icon.setBackgroundResource(R.drawable.x9_setting_calibration_six_diretions_icon);
        } else if (item == SettingItem.BEGINNER_GUIDE) {
            vh.title.setText(R.string.x9_setting_beginner_guide);
            vh.icon.setBackgroundResource(R.drawable.x9_setting_begineer_guide_icon);
        } else if (item == SettingItem.RESET_PLANE) {
            vh.title.setText(R.string.x9_plane_reset_title);
            vh.icon.setBackgroundResource(R.drawable.x9_reset_icon);
            // The reset entry stays at full opacity only when the connection state equals the
            // ready state and the handshake has finished. In every other case its icon and title
            // are drawn at half alpha.
            if (ConnectionConstants.currentState == ConnectionConstants.readyState && HandshakeContext.isHandshakeFinished()) {
                vh.icon.setAlpha(1.0f);
                vh.title.setAlpha(1.0f);
            } else {
                vh.icon.setAlpha(0.5f);
                vh.title.setAlpha(0.5f);
            }
        } else if (item == SettingItem.FAQ) {
            vh.title.setText(R.string.x9_setting_fqa);
            vh.icon.setBackgroundResource(R.drawable.x9_setting_fqa);
        }


        return view;
    }

    // Falls back to the first position when the item is not in the list
    public int positionOf(SettingItem item) {
        int position = 0;
        for (int i = 0; i < items.size(); i++) {
            if (item == items.get(i).getMode()) {
                position = i;
                break;
            }
        }
        return position;
    }

    /**
     * Row order comes from the order of the items list, not from the order of these constants.
     */
    public enum SettingItem {
        GALLERY, CAMERASETTING, WIFI_MANAGE, FIRMWARE_UPDATE,
        HEIGHT_LIMIT, CUSTOM_OPERATION, CALIBRATION, CALIBRATIONSIXDIRECTIONS,WIFIFREQUENCY, REMOTE_SENSING_SENSITIVITY,
        SWITCH_REMOTE_MODE, BEGINNER_GUIDE, FAQ, RESET_PLANE
    }

    @Override
    public long getItemId(int position) {
        // The id is just the row index, so ids are not stable if the list is reordered.
        return position;
    }

    @Override
    public Object getItem(int position) {
        // Returns the boxed row index rather than the SettingModel. Callers must look the model up
        // in their own list.
        return position;
    }

    @Override
    public int getCount() {
        if (items == null) return 0;
        return items.size();
    }

    /**
     * Caches the child views of one inflated row. It is created once per new row and reached
     * afterwards through the view tag.
     */
    private class ViewHolder {

        RelativeLayout container;
        ImageView icon;
        TextView title;
        ImageView redDot;
        TextView content;

        public View inflate2(ViewGroup parent) {
            LayoutInflater mInflater = LayoutInflater.from(context);
            // attachToRoot is false, so the list view itself adds the row, while the parent still
            // supplies layout parameters.
            View view = mInflater.inflate(R.layout.x9_adapt_setting, parent, false);
            container = (RelativeLayout) view.findViewById(R.id.rl_bg);
            icon = (ImageView) view.findViewById(R.id.iv_icon);
            title = (TextView) view.findViewById(R.id.tv_item_title);
            ImageView arrow = (ImageView) view.findViewById(R.id.iv_arrow);
            redDot = (ImageView) view.findViewById(R.id.iv_red_point);
            content = (TextView) view.findViewById(R.id.tv_content);
            // The shared font is applied once at inflation, so recycled rows keep it.
            FontUtils.applyFont(context.getAssets(), content, title);
            return view;
        }

    }

    /**
     * The list is stored, not copied. Changes made to it later only show after another setItems
     * call or notifyDataSetChanged.
     */
    public void setItems(List<SettingModel> items) {
        this.items = items;
        notifyDataSetChanged();

    }
}
