/*
 * Lists Wi-Fi scan results by SSID and highlights the network chosen through setSelectedSsid,
 * showing its password row. Each bind hides the row's input area and clears its password, then
 * shows the input only for the selected SSID. lastHolder points at the holder from the latest
 * getView call, which clearInputs and the clean icon act on. getPasswordInput reads the typed
 * password from a row view the caller supplies.
 */
package com.briritor.x9.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.briritor.x9.R;
import com.briritor.x9.core.RunMode;

import java.util.concurrent.CopyOnWriteArrayList;

public class WifiListAdapter extends BaseAdapter {
    private Context context;
    private CopyOnWriteArrayList<ScanResult> scanResults;
    private String selectedSsid;
    WifiItemHolder lastHolder;

    public WifiListAdapter(Context context, CopyOnWriteArrayList<ScanResult> scanResults) {
        this.context = context;
        this.scanResults = scanResults;
    }

    public void clearInputs() {
        if (lastHolder != null && lastHolder.ssidText != null) {
            lastHolder.ssidText.setText("");
        }
        notifyDataSetChanged();

    }

    /**
     * Looks up the password field inside the given row and returns its text with surrounding
     * whitespace trimmed.
     */
    public String getPasswordInput(View view) {
        EditText passwordInput = (EditText) view.findViewById(R.id.et_ssdid);
        return passwordInput.getText().toString().trim();
    }

    public void setSelectedSsid(String selectedSsid) {
        this.selectedSsid = selectedSsid;
        notifyDataSetChanged();
    }

    /**
     * A null list is ignored. Otherwise a shallow copy is kept, so later changes to the caller's
     * list do not alter the rows until it is set again.
     */
    public void setScanResults(CopyOnWriteArrayList<ScanResult> scanResults) {
        if (scanResults == null) return;
        this.scanResults = (CopyOnWriteArrayList<ScanResult>) scanResults.clone();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return scanResults != null ? scanResults.size() : 0;
    }

    @Override
    public Object getItem(int position) {
        return scanResults != null ? scanResults.get(position) : null;
    }

    @Override
    public long getItemId(int position) {
        // Every item reports id 0.
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View resultView = convertView;
        // A new view gets a holder stored in its tag. A reused view reads its holder back.
        if (resultView == null) {
            resultView = LinearLayout.inflate(context, R.layout.wifi_item_layout, null);
            lastHolder = new WifiItemHolder();
            lastHolder.ssidText = (TextView) resultView.findViewById(R.id.tv_ssid_name);
            lastHolder.passwordInput = (EditText) resultView.findViewById(R.id.et_ssdid);
            lastHolder.signalIcon = (ImageView) resultView.findViewById(R.id.iv_signal);
            lastHolder.inputLayout = (LinearLayout) resultView.findViewById(R.id.input_layout);
            lastHolder.cleanIcon = (ImageView) resultView.findViewById(R.id.iv_clean);
            resultView.setTag(lastHolder);
        } else {
            lastHolder = (WifiItemHolder) resultView.getTag();
        }
        lastHolder.ssidText.setText(scanResults.get(position).SSID);
        // Hiding the input and clearing the password on every bind keeps recycled rows from
        // showing another network's state.
        lastHolder.inputLayout.setVisibility(View.GONE);
        String ssid = scanResults.get(position).SSID;
        lastHolder.passwordInput.setText("");
        // Only the row whose SSID equals selectedSsid shows the input area and uses the highlight
        // color. A null selection highlights none.
        if (selectedSsid != null && ssid.equals(selectedSsid)) {
            lastHolder.inputLayout.setVisibility(View.VISIBLE);
            lastHolder.ssidText.setTextColor(context.getResources().getColor(R.color.wifi_item_new));
        } else {
            lastHolder.ssidText.setTextColor(context.getResources().getColor(R.color.wifi_default));
        }
        // In factory run mode the password field is disabled.
        if (RunMode.isFactory()) {
            lastHolder.passwordInput.setEnabled(false);
        }
        // The listener clears the SSID label of lastHolder, the holder from the latest getView
        // call, and redraws the list.
        lastHolder.cleanIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lastHolder.ssidText.setText("");
                notifyDataSetChanged();
            }
        });

        return resultView;
    }

    public void setActionListener(WifiListener listener) {

    }

    public interface WifiListener {

    }

    class WifiItemHolder {
        TextView ssidText;
        ImageView signalIcon;
        EditText passwordInput;
        LinearLayout inputLayout;
        ImageView cleanIcon;
    }
}
