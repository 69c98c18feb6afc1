/*
 * Confirmation dialog warning that cheats are disabled; choosing yes turns on the enableCheats
 * preference in the default shared preferences, while no only closes the dialog.
 */
package com.zalvevik.gba;

import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.veltavia.asgodcns.R;

public class CheatsDisabledDialog extends android.support.v4.app.DialogFragment implements android.content.DialogInterface.OnClickListener {

    public CheatsDisabledDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        return (new android.app.AlertDialog.Builder(getActivity())).setTitle(android.R.string.dialog_alert_title).setMessage(R.string.cheats_disabled_warning)
                .setPositiveButton(android.R.string.yes, this).setNegativeButton(android.R.string.no, null).create();
    }

    public void onClick(DialogInterface dialog, int which) {
        // commit writes synchronously, so the setting is stored before the click handler returns,
        // and registered preference listeners are notified.
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("enableCheats", true).commit();
    }
}
