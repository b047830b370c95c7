/*
 * Binds feature models to rows of the feature item layout, one model per position. setData
 * replaces the adapter's own list and clear empties it, each followed by a change notification.
 * Click and long-click listeners are set separately and receive the row's model when it is tapped.
 */
package com.meizu.flymelab.app.adapter;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.meizu.flymelab.R;
import com.meizu.flymelab.app.adapter.listener.OnFeatureClickListener;
import com.meizu.flymelab.app.adapter.listener.OnFeatureLongClickListener;
import com.meizu.flymelab.data.model.AppFeatureListModel;

import flyme.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * One row per feature: its name, its tips and its label in the label's colour.
 */
public class FeatureListAdapter extends RecyclerView.a<FeatureListAdapter.FeatureHolder> {
    /**
     * setData copies the references into this list, so later edits to the caller's list show only
     * after the next setData.
     */
    private final List<AppFeatureListModel> features = new ArrayList<>();
    private OnFeatureClickListener<AppFeatureListModel> clickListener;
    private OnFeatureLongClickListener<AppFeatureListModel> longClickListener;

    public void setOnItemClickListener(OnFeatureClickListener<AppFeatureListModel> listener) {
        clickListener = listener;
    }

    public void setOnItemLongClickListener(OnFeatureLongClickListener<AppFeatureListModel> listener) {
        longClickListener = listener;
    }

    /**
     * data must be non-null, since addAll throws on null; an empty list leaves no rows.
     */
    public void setData(List<AppFeatureListModel> data) {
        features.clear();
        features.addAll(data);
        notifyDataSetChanged();
    }

    public void clear() {
        features.clear();
        notifyDataSetChanged();
    }

    @Override
    public FeatureHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new FeatureHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.item_feature, parent, false));
    }

    @Override
    public void onBindViewHolder(FeatureHolder holder, int position) {
        final AppFeatureListModel feature = features.get(position);
        holder.name.setText(feature.getName());
        holder.tips.setText(feature.getTips());
        holder.label.setText(feature.getFeatureLabel());
        // Color.parseColor throws for a missing or unknown colour string; any RuntimeException
        // falls back to the tips' current colour, so a bad label colour never stops the bind.
        try {
            holder.label.setTextColor(Color.parseColor(feature.getLabelColor()));
        } catch (RuntimeException e) {
            holder.label.setTextColor(holder.tips.getCurrentTextColor());
        }
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field is read at tap time, so a listener set after binding still gets taps
                // on rows already shown.
                if (clickListener != null) {
                    clickListener.onItemClick(v, feature);
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Without a listener this returns false and leaves the long press unconsumed;
                // otherwise the listener's answer decides.
                return longClickListener != null && longClickListener.onItemLongClick(v, feature);
            }
        });
    }

    @Override
    public int getItemCount() {
        return features.size();
    }

    static class FeatureHolder extends RecyclerView.v {
        final TextView name;
        final TextView tips;
        final TextView label;

        FeatureHolder(View itemView) {
            super(itemView);
            // Found once per holder, so each bind only sets text.
            name = (TextView) itemView.findViewById(R.id.feature_name);
            tips = (TextView) itemView.findViewById(R.id.feature_tips);
            label = (TextView) itemView.findViewById(R.id.feature_label);
        }
    }
}
