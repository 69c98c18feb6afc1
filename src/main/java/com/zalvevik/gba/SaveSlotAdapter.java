/*
 * List adapter for the save-slot screen, backed by two parallel lists of slot files and slot
 * indices at the same positions. Each row shows the slot name or a new-game label, plus a
 * placeholder icon, an empty-slot message, or the file's modification date, time and screenshot.
 * Removal deletes the file and, unless slots are fixed, drops the row from both lists.
 */
package com.zalvevik.gba;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.veltavia.asgodcns.R;

import java.io.File;
import java.text.DateFormat;
import java.util.Date;
import java.util.List;

class SaveSlotAdapter extends BaseAdapter {
    final SaveSlotsActivity activity;
    private final DateFormat dateFormat;
    private final LayoutInflater inflater;
    private final java.text.DateFormat timeFormat;
    private final List files;
    /**
     * Parallel to files; a negative index marks the new-game row.
     */
    private final List slotIndices;

    public SaveSlotAdapter(SaveSlotsActivity activity, List files, List slotIndices) {
        this.activity = activity;
        this.files = files;
        this.slotIndices = slotIndices;
        this.inflater = (LayoutInflater) this.activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.dateFormat = android.text.format.DateFormat.getMediumDateFormat(this.activity);
        this.timeFormat = android.text.format.DateFormat.getTimeFormat(this.activity);
    }

    public int getCount() {
        return files.size();
    }

    public Object getItem(int position) {
        return files.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(int position, View view, ViewGroup viewGroup) {
        ImageView imageView;
        TextView dateView;
        TextView timeView;
        View slot;
        // Reuses the row view passed in when there is one, inflating a new row only otherwise.
        if (view == null)
            slot = inflater.inflate(R.layout.save_slot_item, null);
        else
            slot = view;
        TextView nameView = (TextView) slot.findViewById(R.id.name);
        imageView = (ImageView) slot.findViewById(R.id.screenshot);
        dateView = (TextView) slot.findViewById(R.id.date);
        timeView = (TextView) slot.findViewById(R.id.time);
        int slotIndex = ((Integer) slotIndices.get(position)).intValue();
        if (slotIndex >= 0)
            nameView.setText(activity.getSlotName(slotIndex));
        else
            nameView.setText(R.string.new_game);
        File slotFile = (File) files.get(position);
        // Every branch sets date, time and image, because a recycled row may still show another
        // slot's values.
        if (slotFile == null) {
            dateView.setText(null);
            timeView.setText(null);
            imageView.setImageResource(R.drawable.video);
        } else if (!slotFile.exists()) {
            dateView.setText(activity.getString(R.string.slot_empty));
            timeView.setText(null);
            imageView.setImageBitmap(null);
        } else {
            Date date = new Date(slotFile.lastModified());
            dateView.setText(dateFormat.format(date));
            timeView.setText(timeFormat.format(date));
            File screenshotFile = SaveSlotsActivity.getScreenshotFile(slotFile);
            // decodeFile returns null when the screenshot cannot be read, which clears the image.
            imageView.setImageBitmap(BitmapFactory.decodeFile(screenshotFile.getAbsolutePath()));
        }
        return slot;
    }

    public void removeSlot(int position) {
        // Nothing changes if the delete reports failure; with fixed slots the row stays and
        // redraws as empty, otherwise both lists lose the entry together so positions stay
        // aligned.
        if (SaveSlotsActivity.deleteSlotFile((File) files.get(position))) {
            if (!activity.fixedSlots) {
                files.remove(position);
                slotIndices.remove(position);
            }
            notifyDataSetChanged();
        }
    }
}
