package com.dortetia.ponjeslycbse.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

import com.dortetia.ponjeslycbse.R;

public class AlertDialogManager {
	/**
	 * Function to display simple Alert Dialog
	 *
	 * @param context
	 *            - context the dialog is shown in
	 * @param title
	 *            - alert dialog title
	 * @param message
	 *            - alert message
	 * @param status
	 *            - success/failure (used to set icon)
	 *            - pass null if you don't want icon
	 * */
	public void showAlertDialog(Context context, String title, String message,
                                Boolean status) {
		AlertDialog dialog = new AlertDialog.Builder(context).create();

		// Setting Dialog Title
		dialog.setTitle(title);

		// Setting Dialog Message
		dialog.setMessage(message);
		
		if(status != null) 
		{			
		dialog.setIcon((!status) ? R.drawable.fail : R.drawable.success);
		}
		// Setting OK Button
		dialog.setButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				

			}
		});

		// Showing Alert Message
		dialog.show();
	}
}
