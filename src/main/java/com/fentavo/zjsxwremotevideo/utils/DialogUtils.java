package com.fentavo.zjsxwremotevideo.utils;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

/**
 * Builds the confirm dialogs of the room and booking screens.
 */
public class DialogUtils {

    /** A dialog with title and message; a button is only added when its text is given. */
    public static AlertDialog getAlertDialog(Context context, String title, String message,
                                             String positive, String negative,
                                             DialogInterface.OnClickListener onPositive,
                                             DialogInterface.OnClickListener onNegative) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context)
                .setTitle(title)
                .setMessage(message);
        if (positive != null) builder.setPositiveButton(positive, onPositive);
        if (negative != null) builder.setNegativeButton(negative, onNegative);
        return builder.create();
    }
}
