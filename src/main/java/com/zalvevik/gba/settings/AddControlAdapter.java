/*
 * Builds the list of controls that can still be added to the layout being edited. At construction
 * it gathers the string tags of the items already on the editor's canvas, and keeps the indices
 * into LayoutEditor.controlNames whose names are not among them. Each row shows the cached bitmap
 * for that name as a left icon, with the title at the same index. The list is fixed when the
 * adapter is built, so items placed or removed later do not show up in it.
 */
package com.zalvevik.gba.settings;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.veltavia.asgodcns.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

final class AddControlAdapter extends BaseAdapter {
    /**
     * Ascending indices into LayoutEditor.controlNames of controls not yet placed; an adapter
     * position is an index into this list.
     */
    private final ArrayList availableIndices = new ArrayList();
    final LayoutEditor editor;
    private final LayoutInflater inflater;
    private final Resources resources;

    public AddControlAdapter(LayoutEditor editor) {
        this.editor = editor;
        this.resources = editor.getResources();
        this.inflater = (LayoutInflater) editor.getSystemService("layout_inflater");
        HashSet placedNames = new HashSet();
        // Each item tag is matched by its string form against controlNames, so every item must
        // carry a non-null tag.
        for (LayoutItem layoutItem : (List<LayoutItem>) editor.canvas.getAllItems()) {
            placedNames.add(layoutItem.getTag().toString());
        }
        for (int i = 0; i < LayoutEditor.controlNames.length; i++) {
            // A placed name is skipped: with three names and only the second placed,
            // availableIndices becomes [0, 2] and getCount returns 2.
            if (!placedNames.contains(LayoutEditor.controlNames[i])) {
                this.availableIndices.add(Integer.valueOf(i));
            }
        }
    }

    @Override
    public int getCount() {
        return this.availableIndices.size();
    }

    @Override
    public Object getItem(int position) {
        return LayoutEditor.controlNames[((Integer) this.availableIndices.get(position)).intValue()];
    }

    @Override
    public long getItemId(int position) {
        // The id is the index into controlNames, which stays the same whatever controls are already
        // placed.
        return ((Integer) this.availableIndices.get(position)).intValue();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView viewToUse;
        if (convertView == null) {
            // The layout is inflated without a parent, and its root must be a TextView for the
            // cast to hold.
            viewToUse = (TextView) this.inflater.inflate(R.layout.add_control_item, null);
        } else {
            viewToUse = (TextView) convertView;
        }
        int i = ((Integer) this.availableIndices.get(position)).intValue();
        // The icon is looked up in bitmapCache by control name and drawn at its intrinsic size.
        // The title is read from controlTitles at the same index i, so that array must be at least
        // as long as controlNames.
        viewToUse.setCompoundDrawablesWithIntrinsicBounds(new BitmapDrawable(this.resources, (Bitmap) LayoutEditor.bitmapCache.get(LayoutEditor.controlNames[i])), null, null, null);
        viewToUse.setText(LayoutEditor.controlTitles[i]);
        return viewToUse;
    }
}
