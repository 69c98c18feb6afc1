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
        return (new android.app.AlertDialog.Builder(getActivity())).setTitle(0x1040014).setMessage(R.string.cheats_disabled_warning)
                .setPositiveButton(0x1040013, this).setNegativeButton(0x1040009, null).create();
    }

    public void onClick(DialogInterface dialog, int which) {
        PreferenceManager.getDefaultSharedPreferences(getActivity()).edit().putBoolean("enableCheats", true).commit();
    }
}
