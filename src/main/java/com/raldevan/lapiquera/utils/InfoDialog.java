/*
 * Wraps a non-cancellable AlertDialog builder whose two buttons call the abstract handlers,
 * leaving both actions to the subclass.
 */
package com.raldevan.lapiquera.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * A non-cancellable message with two buttons. The subclass decides what each button does,
 * including dismissing the dialog.
 */
public abstract class InfoDialog {

    private final AlertDialog.Builder builder;

    public InfoDialog(Context context, int messageId, int positiveTextId, int negativeTextId) {
        // setCancelable(false) blocks the back key and outside taps, so a button is the only way
        // out; AlertDialog still dismisses itself after either handler returns.
        builder = new AlertDialog.Builder(context)
                .setMessage(messageId)
                .setCancelable(false)
                .setPositiveButton(positiveTextId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onPositiveClicked(dialog);
                    }
                })
                .setNegativeButton(negativeTextId, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        onNegativeClicked(dialog);
                    }
                });
    }

    public abstract void onPositiveClicked(DialogInterface dialog);

    public abstract void onNegativeClicked(DialogInterface dialog);

    public void show() {
        // Each call builds and shows a fresh dialog from the same builder, so calling it twice
        // shows two dialogs.
        builder.show();
    }
}
