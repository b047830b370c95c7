/*
 * Looks up the footer's spinner and text once in the constructor and exposes them as public
 * fields, so whoever binds the footer can change them without calling findViewById again.
 */
package com.meizu.media.video.plugin.player.browser;

import android.view.View;
import android.widget.TextView;

import com.meizu.media.video.plugin.player.R;

import flyme.support.v7.widget.RecyclerView;

/**
 * The list's "loading more" footer.
 */
public class LoadingViewHolder extends RecyclerView.v {
    public View mProgress;
    public TextView mProgressText;

    public LoadingViewHolder(View itemView) {
        super(itemView);
        mProgress = itemView.findViewById(R.id.footer_progress);
        mProgressText = (TextView) itemView.findViewById(R.id.footer_text);
    }
}
