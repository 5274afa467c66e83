/*
 * Builds info dialogs on the activity it holds. Each has one layout with an icon, a title, a text
 * and one button, and it reports clicks and cancels to the caller's CallbackDialog together with
 * the dialog, so the caller decides when to close it.
 */
package com.dortetia.ponjeslycbse.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dortetia.ponjeslycbse.R;

public class DialogUtils {

    private Activity activity;

    public DialogUtils(Activity activity) {
        this.activity = activity;
    }

    /**
     * Builds (does not show) a dialog with an icon, a title, a text and one button. The button
     * calls onPositiveClick; cancelling the dialog (back key, tap outside) calls onNegativeClick.
     */
    public Dialog buildDialogInfo(String title, String content, String bt_text_pos, int icon, final CallbackDialog callback) {
        final Dialog dialog = new Dialog(activity);
        // The no-title feature has to be requested before setContentView, because Android throws
        // once content is set.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.dialog_info);
        // Cancelable lets the back key and an outside tap cancel the dialog, which is what
        // triggers onNegativeClick.
        dialog.setCancelable(true);

        ((ImageView) dialog.findViewById(R.id.info_icon)).setImageResource(icon);
        ((TextView) dialog.findViewById(R.id.info_title)).setText(title);
        ((TextView) dialog.findViewById(R.id.info_content)).setText(content);
        Button bt_positive = (Button) dialog.findViewById(R.id.bt_positive);
        bt_positive.setText(bt_text_pos);

        bt_positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing here dismisses the dialog; the callback has to, or the dialog stays
                // open.
                callback.onPositiveClick(dialog);
            }
        });
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface d) {
                // This fires only on a cancel, not when the callback dismisses the dialog, so a
                // positive click never also reports negative.
                callback.onNegativeClick(dialog);
            }
        });
        // The dialog is not shown yet; the caller must call show().
        return dialog;
    }
}
