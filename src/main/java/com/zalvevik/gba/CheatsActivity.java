package com.zalvevik.gba;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.Toast;

import com.veltavia.asgodcns.R;
import com.zalvevik.gba.compat.BaseListActivity;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists the current console's cheats: add, edit, enable and remove them.
 */
public class CheatsActivity extends BaseListActivity
		implements AdapterView.OnItemLongClickListener {
	private static final int MENU_ADD = 1;

	private CheatManager cheats;
	private ArrayAdapter<Cheat> cheatAdapter;

	@Override
	@SuppressWarnings("unchecked")
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setTitle(R.string.cheats);
		cheats = Link.getInstance().current.getCheats();

		// The adapter shows the manager's own list, so it follows every change made through it.
		cheatAdapter = new ArrayAdapter<Cheat>(this,
				android.R.layout.simple_list_item_multiple_choice, cheats.getCheats());
		setAdapter(cheatAdapter);
		getListView().setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		getListView().setOnItemLongClickListener(this);
		refresh();

		if (savedInstanceState == null && !PreferenceManager.getDefaultSharedPreferences(this)
				.getBoolean("enableCheats", true)) {
			new CheatsDisabledDialog().show(getSupportFragmentManager(), null);
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		cheats.save();
	}

	private void refresh() {
		cheatAdapter.notifyDataSetChanged();
		ListView list = getListView();
		list.clearChoices();
		for (int i = 0; i < cheatAdapter.getCount(); i++) {
			list.setItemChecked(i, cheatAdapter.getItem(i).enabled);
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		cheats.setCheatEnabled(position, l.isItemChecked(position));
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		menu.add(Menu.NONE, MENU_ADD, Menu.NONE, R.string.add_cheat);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == MENU_ADD) {
			editCheat(-1);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
		String[] actions = { getString(R.string.edit_cheat), getString(R.string.remove_cheat) };
		new AlertDialog.Builder(this)
				.setTitle(cheatAdapter.getItem(position).toString())
				.setItems(actions, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							editCheat(position);
						} else {
							cheats.removeCheat(position);
							refresh();
						}
					}
				})
				.show();
		return true;
	}

	/**
	 * Shows the edit dialog for the cheat at index, or for a new cheat when index is -1.
	 */
	private void editCheat(final int index) {
		final View view = getLayoutInflater().inflate(R.layout.cheat_edit, null);
		final EditText name = (EditText) view.findViewById(R.id.cheat_name);
		final EditText codes = (EditText) view.findViewById(R.id.cheat_codes);
		final Spinner type = (Spinner) view.findViewById(R.id.cheat_type);
		final List<String> types = Arrays.asList(
				getResources().getStringArray(R.array.cheat_types));
		if (index >= 0) {
			Cheat cheat = cheatAdapter.getItem(index);
			name.setText(cheat.name);
			codes.setText(TextUtils.join("\n", cheat.codes));
			type.setSelection(Math.max(types.indexOf(cheat.type), 0));
		}
		new AlertDialog.Builder(this)
				.setTitle(index >= 0 ? R.string.edit_cheat : R.string.add_cheat)
				.setView(view)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						List<String> lines = new ArrayList<String>();
						for (String line : codes.getText().toString().split("\n")) {
							if (line.trim().length() > 0) {
								lines.add(line.trim());
							}
						}
						if (lines.isEmpty()) {
							return;
						}
						Cheat cheat = new Cheat();
						cheat.name = name.getText().toString().trim();
						cheat.codes = lines.toArray(new String[lines.size()]);
						cheat.type = types.get(type.getSelectedItemPosition());
						cheat.enabled = true;
						if (index >= 0) {
							cheats.updateCheat(index, cheat);
						} else if (cheats.addCheat(cheat) != 0) {
							Toast.makeText(CheatsActivity.this, R.string.cheat_invalid,
									Toast.LENGTH_SHORT).show();
						}
						refresh();
					}
				})
				.setNegativeButton(android.R.string.cancel, null)
				.show();
	}
}
