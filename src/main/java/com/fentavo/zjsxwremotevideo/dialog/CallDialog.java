package com.fentavo.zjsxwremotevideo.dialog;

import android.app.Dialog;
import android.content.Context;

/**
 * The calling dialog of the call-booking screen (declared there, not shown).
 */
public class CallDialog extends Dialog {

    public CallDialog(Context context) {
        super(context);
    }
}
