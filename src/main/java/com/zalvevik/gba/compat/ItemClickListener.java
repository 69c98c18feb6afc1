/*
 * Forwards item clicks from the list to the activity's onListItemClick hook, casting the
 * AdapterView parent to ListView.
 */
package com.zalvevik.gba.compat;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

class ItemClickListener implements AdapterView.OnItemClickListener {
    final BaseListActivity activity;

    ItemClickListener(BaseListActivity activity) {
        this.activity = activity;
    }

    public void onItemClick(AdapterView parent, View v, int position, long id) {
        activity.onListItemClick((ListView)parent, v, position, id);
    }
}
