/*
 * Sets a ListView's layout height to the summed measured heights of all adapter rows plus the
 * dividers between them.
 */
package com.briritor.gh2.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * ListView工具类
 */
public class ListViewUtil {

    /**设置ListView的高度为内容的高度*/
    public static void setListViewHeightToContent(ListView listView) {
        if (listView == null) return;

        ListAdapter listAdapter = listView.getAdapter();
        if (listAdapter == null) {
            return;
        }

        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            // Each row is created without a convertView and measured unspecified, so it reports
            // its natural height rather than one fitted to the list's width.
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);  //计算子项View 的宽高
            totalHeight += listItem.getMeasuredHeight();  //统计所有子项的总高度
        }

        ViewGroup.LayoutParams params = listView.getLayoutParams();
        // Dividers sit only between rows: 5 rows of 100 px with 2 px dividers give 500 + 2 * 4 =
        // 508; with no rows the result is minus one divider height.
        params.height = totalHeight + (listView.getDividerHeight() * (listView.getCount() - 1));
        listView.setLayoutParams(params);
    }
}
