/*
 * Shows a modal hint dialog with a bold title, a list of four hint strings and a single confirm
 * button. The whole content is built in the constructor, so a caller only creates the dialog,
 * optionally sets a ConfirmListener and shows it. Pressing the button runs the listener first and
 * then dismisses the dialog.
 */
package com.briritor.x9.ui.activity;

import android.app.Dialog;
import android.content.Context;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.briritor.kernel.utils.FontUtils;
import com.briritor.x9.R;
import com.briritor.x9.adapter.TipListAdapter;

import java.util.ArrayList;
import java.util.List;

public class GraphicHintDialog extends Dialog {
    private Button confirmButton;
    private TextView titleView;
    private ConfirmListener confirmListener;
    TipListAdapter hintAdapter;
    List<String> hintItems = new ArrayList<>(5);
    ListView hintList;

    public GraphicHintDialog(@NonNull final Context context, int themeResId) {
        super(context, R.style.fimisdk_custom_dialog);
        LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View inflate = layoutInflater.inflate(R.layout.x9_graphic_hint, null);
        setContentView(inflate);
        titleView = inflate.findViewById(R.id.tv_title);
        titleView.getPaint().setFakeBoldText(true);
        confirmButton = inflate.findViewById(R.id.btn_single);
        // The order of these adds is the display order, one row per string, once handed to
        // TipListAdapter below.
        hintItems.add(context.getResources().getString(R.string.x9_graphic_start_hint_one));
        hintItems.add(context.getResources().getString(R.string.x9_graphic_start_hint_two));
        hintItems.add(context.getResources().getString(R.string.x9_graphic_start_hint_three));
        hintItems.add(context.getResources().getString(R.string.x9_graphic_start_hint_four));
        hintAdapter = new TipListAdapter(context, hintItems);
        // The dialog's own findViewById finds the list only because setContentView has already run
        // above; looking it up earlier would return null.
        hintList = (ListView) findViewById(R.id.boocky_tip_message);
        hintList.setAdapter(hintAdapter);
        confirmButton.setText(R.string.ensure);
        titleView.setText(R.string.x9_calibration_exit_tip_title);
        FontUtils.applyFont(getContext().getAssets(), titleView, confirmButton);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is optional and may be set or replaced at any time before the
                // click; with none set the button only dismisses.
                if (confirmListener != null) {
                    confirmListener.onClick();
                }
                dismiss();
            }
        });

    }

    public void setConfirmListener(ConfirmListener confirmListener) {
        this.confirmListener = confirmListener;
    }

    public interface ConfirmListener {
        void onClick();
    }
}
