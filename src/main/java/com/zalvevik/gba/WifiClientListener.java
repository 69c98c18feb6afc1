package com.zalvevik.gba;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.View;
import android.widget.EditText;

import com.veltavia.asgodcns.R;

/** Asks for the host and port of a Wi-Fi link server, then connects to it. */
public class WifiClientListener extends DialogFragment implements DialogInterface.OnClickListener
{
	private EditText hostEdit;
	private EditText portEdit;

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		View view = getActivity().getLayoutInflater().inflate(R.layout.wifi_client_dialog, null);
		hostEdit = (EditText) view.findViewById(R.id.link_host);
		portEdit = (EditText) view.findViewById(R.id.link_port);
		return new AlertDialog.Builder(getActivity())
		.setTitle(R.string.wifi_client)
		.setView(view)
		.setPositiveButton(android.R.string.ok, this)
		.setNegativeButton(android.R.string.cancel, null)
		.create();
	}

	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		int port = 6374;
		try {
			port = Integer.parseInt(portEdit.getText().toString());
		} catch (NumberFormatException e) {
		}
		((EmulatorActivity) getActivity()).connectWifiClient(
				hostEdit.getText().toString().trim(), port);
	}
}
