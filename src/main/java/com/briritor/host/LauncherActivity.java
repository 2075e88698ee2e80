package com.briritor.host;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import router.Router;

/**
 * The launcher: lists every registered screen route and opens the one tapped.
 */
public class LauncherActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1,
                Router.routes("activity://")));
        // The list items are the route strings themselves, so the tapped item is the address to
        // open.
        list.setOnItemClickListener((parent, view, position, id) ->
                Router.open(this, (String) parent.getItemAtPosition(position)));
        setContentView(list);
        setTitle(R.string.app_name);
    }
}
