/*
 * Callback interface that passes a view together with an integer position.
 */
package com.fentavo.zjsxwremotevideo.adapter;

import android.view.View;

public interface OnCustomListener {
    void onCustomerListener(View v, int position);

}
