/*
 * Receives a long-pressed row and its model; returning true consumes the press.
 */
package com.meizu.flymelab.app.adapter.listener;

import android.view.View;

public interface OnFeatureLongClickListener<T> {
    boolean onItemLongClick(View view, T item);
}
