package com.zalvevik.gba.settings;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Xml;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;

import com.zalvevik.gba.compat.BaseListActivity;
import com.veltavia.asgodcns.R;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlSerializer;

/**
 * The list of named profiles kept in one list file: a click selects a profile, the options menu
 * adds one and the context menu edits or deletes one.
 */
public abstract class ProfileListActivity extends BaseListActivity {
	private final File listFile;
	private final ArrayList<String> profiles = new ArrayList<String>();
	private ArrayAdapter<String> profileAdapter;

	protected ProfileListActivity(File listFile) {
		this.listFile = listFile;
	}

	protected abstract void setCurrentProfile(String profileId);

	protected abstract void onProfileDeleted(String profileId);

	protected abstract void editProfile(String profileId);

	/**
	 * Returns the name of the selected profile.
	 */
	protected abstract String getCurrentProfile();

	/**
	 * Reads the names of the &lt;profile name="..."/&gt; entries; a missing or broken file gives the
	 * names read so far.
	 */
	static List<String> readProfiles(File file) {
		List<String> result = new ArrayList<String>();
		BufferedInputStream in = null;
		try {
			in = new BufferedInputStream(new FileInputStream(file));
			XmlPullParser parser = Xml.newPullParser();
			parser.setInput(in, "UTF-8");
			for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
				if (event == XmlPullParser.START_TAG && parser.getName().equals("profile")) {
					String name = parser.getAttributeValue(null, "name");
					if (name != null && !result.contains(name)) {
						result.add(name);
					}
				}
			}
		} catch (Exception e) {
			// A missing or unreadable file leaves what was read
		} finally {
			try {
				if (in != null) {
					in.close();
				}
			} catch (Exception e) {
				// ignore
			}
		}
		return result;
	}

	static void writeProfiles(File file, List<String> names) {
		BufferedOutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			XmlSerializer serializer = Xml.newSerializer();
			serializer.setOutput(out, "UTF-8");
			serializer.startDocument(null, null);
			serializer.startTag(null, "profiles");
			for (String name : names) {
				serializer.startTag(null, "profile");
				serializer.attribute(null, "name", name);
				serializer.endTag(null, "profile");
			}
			serializer.endTag(null, "profiles");
			serializer.endDocument();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null) {
					out.close();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void showSelection() {
		getListView().setItemChecked(profiles.indexOf(getCurrentProfile()), true);
	}

	void addProfile(String name) {
		name = name.trim();
		if (name.length() == 0 || profiles.contains(name)) {
			return;
		}
		profiles.add(name);
		writeProfiles(listFile, profiles);
		profileAdapter.notifyDataSetChanged();
	}

	/**
	 * When the selected profile goes, the first one left is selected; an emptied list gets the
	 * "Default" profile back.
	 */
	void deleteProfile(String name) {
		boolean selected = name.equals(getCurrentProfile());
		profiles.remove(name);
		onProfileDeleted(name);
		if (profiles.isEmpty()) {
			profiles.add("Default");
		}
		if (selected) {
			setCurrentProfile(profiles.get(0));
		}
		writeProfiles(listFile, profiles);
		profileAdapter.notifyDataSetChanged();
		showSelection();
	}

	private void showAddDialog() {
		final EditText nameText = new EditText(this);
		nameText.setSingleLine();
		new AlertDialog.Builder(this)
				.setTitle(R.string.add_profile)
				.setView(nameText)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						addProfile(nameText.getText().toString());
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		profiles.addAll(readProfiles(listFile));
		String selected = getCurrentProfile();
		if (!profiles.contains(selected)) {
			profiles.add(0, selected);
		}

		profileAdapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_single_choice, profiles);
		setAdapter(profileAdapter);
		getListView().setChoiceMode(ListView.CHOICE_MODE_SINGLE);
		registerForContextMenu(getListView());
		showSelection();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		setCurrentProfile(profiles.get(position));
		showSelection();
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
		menu.setHeaderTitle(profiles.get(((AdapterView.AdapterContextMenuInfo) menuInfo).position));
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.edit_profile);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.delete_profile);
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		String name = profiles.get(((AdapterView.AdapterContextMenuInfo) item.getMenuInfo()).position);
		switch (item.getItemId()) {
			case 1:
				editProfile(name);
				return true;
			case 2:
				deleteProfile(name);
				return true;
		}
		return super.onContextItemSelected(item);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.add_profile);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == 1) {
			showAddDialog();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
}
