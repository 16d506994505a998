/*
 * Inflates the view_rank_share_head layout into this FrameLayout when it is built, so the view
 * needs no further setup.
 */
package com.rc.health.home.recyle;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.rc.health.R;

/**
 * The header of a share ranking: the rules link.
 */
public class RankShareHeadView extends FrameLayout {

    public RankShareHeadView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_rank_share_head, this, true);
    }
}
