/*
 * Binds QueryFragment's three view fields to views in its inflated layout by id, and nulls them
 * again on unbind.
 */
package com.fentavo.zjsxwremotevideo.ui.fragment;

import android.view.View;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.fentavo.zjsxwremotevideo.R;

public class QueryFragment_ViewBinding implements Unbinder {
    private QueryFragment target;

    @UiThread
    public QueryFragment_ViewBinding(QueryFragment target, View source) {
        this.target = target;

        // Each lookup throws, naming the field in its message, if the id is absent or the view has
        // another type, so the layout must contain all three.
        target.recycler = Utils.findRequiredViewAsType(source, R.id.recycler_query, "field 'recycler'", RecyclerView.class);
        target.progressContainer = Utils.findRequiredViewAsType(source, R.id.progressContainer, "field 'progressContainer'", ConstraintLayout.class);
        target.srl = Utils.findRequiredViewAsType(source, R.id.swipe_refresh_layout, "field 'srl'", SwipeRefreshLayout.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        QueryFragment target = this.target;
        // A second unbind throws instead of silently doing nothing, because target is cleared
        // before the fields.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // The fragment's null checks after onDestroyView rely on these fields being nulled.
        target.recycler = null;
        target.progressContainer = null;
        target.srl = null;
    }
}
