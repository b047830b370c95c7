/*
 * Resolves every view of the row once, in the constructor. Any id the row's layout lacks gives
 * null, so callers must check before using views that belong to the other type. setActive and
 * deactivate keep the active flag and the alpha in step. The two geometry helpers read the row's
 * position inside its parent to say how much of it is on screen.
 */
package com.meizu.media.video.plugin.player.browser;

import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.meizu.media.video.plugin.player.R;

import flyme.support.v7.widget.RecyclerView;

/**
 * One video row (type 0 the normal list, 1 the oversea list; views a type lacks stay null). The
 * active row is the one the player sits in: it shows at full strength, the others dimmed with
 * their thumbnail.
 */
public class VideoItemHolder extends RecyclerView.v {
    /**
     * Alpha of a type-0 row that is not active; type-1 rows always stay at full alpha.
     */
    private static final float IDLE_ALPHA = 0.5f;

    public final View root;
    public final RelativeLayout playerRoot;
    public final ImageView thumb;
    public final View playBtn;
    public final TextView videoTitleTv;
    public final TextView durationTv;
    public final TextView videoFromTv;
    public final TextView playCountTv;
    public final TextView commentUserTv;
    public final TextView commentCount;
    public final TextView commentContextTv;
    public final TextView moreTv;
    public final TextView likeCount;
    public final View hotImg;
    public final View shareBtn;
    public final View commentLayout;
    public final View likeBtn;
    public final View commentBtnLayout;
    public final View shareBtnLayout;
    public final View likeBtnLayout;
    private final int type;
    private boolean active;

    public VideoItemHolder(View itemView, int type) {
        super(itemView);
        root = itemView;
        playerRoot = (RelativeLayout) itemView.findViewById(R.id.video_player_root);
        thumb = (ImageView) itemView.findViewById(R.id.video_thumb);
        playBtn = itemView.findViewById(R.id.video_play_btn);
        videoTitleTv = (TextView) itemView.findViewById(R.id.video_title);
        durationTv = (TextView) itemView.findViewById(R.id.video_duration);
        videoFromTv = (TextView) itemView.findViewById(R.id.video_from);
        playCountTv = (TextView) itemView.findViewById(R.id.video_play_count);
        commentUserTv = (TextView) itemView.findViewById(R.id.comment_user);
        commentCount = (TextView) itemView.findViewById(R.id.comment_count);
        commentContextTv = (TextView) itemView.findViewById(R.id.comment_content);
        moreTv = (TextView) itemView.findViewById(R.id.comment_more);
        likeCount = (TextView) itemView.findViewById(R.id.like_count);
        hotImg = itemView.findViewById(R.id.video_hot);
        shareBtn = itemView.findViewById(R.id.video_share_btn);
        commentLayout = itemView.findViewById(R.id.comment_layout);
        likeBtn = itemView.findViewById(R.id.like_btn);
        commentBtnLayout = itemView.findViewById(R.id.comment_btn_layout);
        shareBtnLayout = itemView.findViewById(R.id.share_btn_layout);
        likeBtnLayout = itemView.findViewById(R.id.like_btn_layout);
        this.type = type;
        // Rows start inactive: dimmed in the normal list and at full strength in the oversea list.
        root.setAlpha(type == 0 ? IDLE_ALPHA : 1f);
    }

    public void setActive() {
        active = true;
        // Leaves the thumbnail alone; only deactivate changes its visibility.
        root.setAlpha(1f);
    }

    public void deactivate() {
        active = false;
        // Shows the thumbnail again for either type, while only type 0 is dimmed.
        thumb.setVisibility(View.VISIBLE);
        if (type == 0) {
            root.setAlpha(IDLE_ALPHA);
        }
    }

    public boolean isActive() {
        return active;
    }

    /**
     * How much of the row shows inside its list, 0 to 100.
     */
    public int getVisibilityPercents() {
        // The parent is the list. A detached row or one not yet measured reports 0, which also
        // keeps the division below from dividing by zero.
        View list = (View) root.getParent();
        int height = root.getHeight();
        if (list == null || height == 0) {
            return 0;
        }
        // Clips the row to the list's band from 0 to its height. For example, a 400 px row with
        // top −100 and bottom 300 in a 1000 px list gives min(300, 1000) − max(−100, 0) = 300.
        int visible = Math.min(root.getBottom(), list.getHeight()) - Math.max(root.getTop(), 0);
        // A row fully outside the list gives a negative span, which is clamped to 0. Integer
        // division rounds down, so the example above gives 300 × 100 / 400 = 75.
        return Math.max(0, visible) * 100 / height;
    }

    /**
     * Whether the row's top has scrolled above the list's top.
     */
    public boolean viewIsPartiallyHiddenTop() {
        // Top is measured from the parent, so a negative value means the row is cut off above
        // while its bottom may still show.
        return root.getTop() < 0;
    }
}
