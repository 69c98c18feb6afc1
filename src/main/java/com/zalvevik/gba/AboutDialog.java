/*
 * Builds a one-button alert showing the app icon, name and intro text; OK has a null listener, so
 * pressing it only dismisses the dialog.
 */
package com.zalvevik.gba;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;

import com.veltavia.asgodcns.R;

public class AboutDialog extends DialogFragment {
    @Override
    public Dialog onCreateDialog(Bundle state) {
        return new AlertDialog.Builder(getActivity())
            .setIcon(R.drawable.app_icon)
            .setTitle(R.string.app_name)
            .setMessage(R.string.app_intro)
            .setPositiveButton(android.R.string.ok, null)
            .create();
    }
}
