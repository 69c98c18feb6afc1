package com.zalvevik.gba;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.veltavia.asgodcns.R;
import com.zalvevik.gba.compat.BaseListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Lists a ROM's save state slots and returns the picked slot's file.
 */
public class SaveSlotsActivity extends BaseListActivity
		implements AdapterView.OnItemLongClickListener {
	private static final int QUICK_SLOT = 0;
	private static final int AUTO_SLOT = 10;

	boolean fixedSlots;
	private SaveSlotAdapter slotAdapter;

	public static File getStateFile(String romName, int slot) {
		return new File(StoragePaths.getSaveDir(), romName + ".ss" + slot);
	}

	public static boolean hasStates(String romName) {
		for (int slot = QUICK_SLOT; slot <= AUTO_SLOT; slot++) {
			if (getStateFile(romName, slot).exists()) {
				return true;
			}
		}
		return false;
	}

	public static File getScreenshotFile(File slotFile) {
		return new File(slotFile.getPath() + ".png");
	}

	public static boolean deleteSlotFile(File slotFile) {
		getScreenshotFile(slotFile).delete();
		return slotFile.delete();
	}

	public String getSlotName(int slot) {
		if (slot == QUICK_SLOT) {
			return getString(R.string.slot_quick);
		}
		if (slot == AUTO_SLOT) {
			return getString(R.string.slot_auto);
		}
		return getString(R.string.slot_name, slot);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String romName = getIntent().getStringExtra("romName");
		fixedSlots = getIntent().getBooleanExtra("saveMode", false);
		setTitle(fixedSlots ? R.string.save_state : R.string.load_state);

		// Saving offers the numbered slots; loading lists every state that exists.
		List<File> files = new ArrayList<File>();
		List<Integer> slots = new ArrayList<Integer>();
		int first = fixedSlots ? QUICK_SLOT + 1 : QUICK_SLOT;
		int last = fixedSlots ? AUTO_SLOT - 1 : AUTO_SLOT;
		for (int slot = first; slot <= last; slot++) {
			File file = getStateFile(romName, slot);
			if (fixedSlots || file.exists()) {
				files.add(file);
				slots.add(slot);
			}
		}
		slotAdapter = new SaveSlotAdapter(this, files, slots);
		setAdapter(slotAdapter);
		getListView().setOnItemLongClickListener(this);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = (File) slotAdapter.getItem(position);
		setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
		finish();
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		if (!((File) slotAdapter.getItem(position)).exists()) {
			return false;
		}
		new AlertDialog.Builder(this)
				.setMessage(R.string.delete_state_confirm)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						slotAdapter.removeSlot(position);
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
		return true;
	}
}
