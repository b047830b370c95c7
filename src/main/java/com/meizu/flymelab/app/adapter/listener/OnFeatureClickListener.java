/*
 * Receives a tapped row's view and the model bound to it.
 */
package com.meizu.flymelab.app.adapter.listener;

import android.view.View;

public interface OnFeatureClickListener<T> {
    void onItemClick(View view, T item);
}
