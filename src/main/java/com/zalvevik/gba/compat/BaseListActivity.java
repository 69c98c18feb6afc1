/*
 * Adds a lazily created list view to a fragment activity, which subclasses fill through
 * setAdapter. Calling setAdapter or getListView before any layout is set loads a default layout
 * through setContentView. That triggers onContentChanged, which looks up the list and empty views
 * by their platform ids and wires item clicks to onListItemClick. It also posts a focus request on
 * the handler, which onDestroy cancels. The contentShown flag lets a later content change reattach
 * the current adapter to the new list.
 */
package com.zalvevik.gba.compat;

import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.veltavia.asgodcns.R;

public abstract class BaseListActivity extends FragmentActivity {
    private Handler handler = new Handler();

    protected ListAdapter adapter;
    protected ListView listView;

    /**
     * Stays false until the first onContentChanged finishes, so the first layout does not reattach
     * an adapter that was never set.
     */
    private boolean contentShown = false;

    private Runnable focusRunnable = new FocusRunnable(this);
    private AdapterView.OnItemClickListener itemClickListener = new ItemClickListener(this);

    /**
     * setContentView calls back into onContentChanged, which assigns listView, so the field is set
     * when this returns.
     */
    private void ensureListView() {
        if (listView == null) {
            setContentView(R.layout.list_content_simple);
        }
    }

    public void setAdapter (ListAdapter adapter) {
        synchronized (this) {
            ensureListView();

            this.adapter = adapter;
            listView.setAdapter(adapter);
        }
    }

    protected void onListItemClick(ListView l, View v, int position, long id) {
    }

    public ListView getListView() {
        ensureListView();
        return listView;
    }

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        View emptyView = findViewById(android.R.id.empty);
        listView = (ListView)findViewById(android.R.id.list);

        if (emptyView != null) {
            listView.setEmptyView(emptyView);
        }

        listView.setOnItemClickListener(itemClickListener);

        // A replaced layout brings a new ListView, so the adapter held from before is attached to
        // it again. On the first pass the flag is still false and this step is skipped.
        if (contentShown) {
            setAdapter(adapter);
        }

        // The focus request is deferred through the handler, so it runs after the current layout
        // pass.
        handler.post(focusRunnable);
        contentShown = true;
    }

    @Override
    protected void onDestroy() {
        handler.removeCallbacks(focusRunnable);
        super.onDestroy();
    }
}
