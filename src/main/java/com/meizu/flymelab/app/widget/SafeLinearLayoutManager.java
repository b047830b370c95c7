/*
 * Runs the parent layout pass but catches an IndexOutOfBoundsException raised there. It prints the
 * stack trace and returns instead of letting the exception propagate.
 */
package com.meizu.flymelab.app.widget;

import android.content.Context;

import flyme.support.v7.widget.LinearLayoutManager;
import flyme.support.v7.widget.RecyclerView;

public class SafeLinearLayoutManager extends LinearLayoutManager {

    public SafeLinearLayoutManager(Context context) {
        super(context);
    }

    @Override
    public void onLayoutChildren(RecyclerView.o recycler, RecyclerView.s state) {
        try {
            super.onLayoutChildren(recycler, state);
        } catch (IndexOutOfBoundsException e) {
            e.printStackTrace();
        } 

    }

}
