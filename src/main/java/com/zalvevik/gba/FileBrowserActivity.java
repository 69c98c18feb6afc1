package com.zalvevik.gba;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.zalvevik.gba.compat.BaseListActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists folders and the files that match the given filters, and returns the picked file.
 */
public class FileBrowserActivity extends BaseListActivity
		implements AdapterView.OnItemLongClickListener {
	private final List<File> files = new ArrayList<File>();
	private ArrayAdapter<String> names;
	private String[] filters;
	private File currentDir;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(getIntent().getStringExtra("title"));
		filters = getIntent().getStringArrayExtra("filters");

		// The data may name a file, or a path that no longer exists: the nearest folder above it
		// is shown.
		Uri data = getIntent().getData();
		File start = data != null && data.getPath() != null ? new File(data.getPath()) : null;
		while (start != null && !start.isDirectory()) {
			start = start.getParentFile();
		}
		if (start == null) {
			start = Environment.getExternalStorageDirectory();
		}

		names = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1);
		setAdapter(names);
		getListView().setOnItemLongClickListener(this);
		showDir(start);
	}

	private void showDir(File dir) {
		currentDir = dir;
		files.clear();
		names.clear();
		if (dir.getParentFile() != null) {
			files.add(dir.getParentFile());
			names.add("..");
		}
		File[] list = dir.listFiles();
		if (list == null) {
			list = new File[0];
		}
		Arrays.sort(list);
		for (File file : list) {
			if (file.isDirectory()) {
				files.add(file);
				names.add(file.getName() + "/");
			}
		}
		for (File file : list) {
			if (file.isFile() && matches(file.getName())) {
				files.add(file);
				names.add(file.getName());
			}
		}
	}

	private boolean matches(String name) {
		if (filters == null) {
			return true;
		}
		name = name.toLowerCase();
		for (String filter : filters) {
			if (name.endsWith(filter.toLowerCase())) {
				return true;
			}
		}
		return false;
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		File file = files.get(position);
		if (file.isDirectory()) {
			showDir(file);
		} else {
			setResult(RESULT_OK, new Intent().setData(Uri.fromFile(file)));
			finish();
		}
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
		File file = files.get(position);
		if (file.isDirectory()) {
			return false;
		}
		DeleteRomDialog.newInstance(file).show(getSupportFragmentManager(), null);
		return true;
	}

	/**
	 * Deletes a ROM and, when asked, its save states and battery save.
	 */
	void deleteRom(File rom, boolean deleteSaves) {
		if (rom.delete() && deleteSaves) {
			String romName = rom.getName();
			int dot = romName.lastIndexOf('.');
			if (dot > 0) {
				romName = romName.substring(0, dot);
			}
			for (int slot = 0; slot <= 10; slot++) {
				SaveSlotsActivity.deleteSlotFile(SaveSlotsActivity.getStateFile(romName, slot));
			}
			new File(StoragePaths.getSaveDir(), romName + ".sav").delete();
		}
		showDir(currentDir);
	}
}
