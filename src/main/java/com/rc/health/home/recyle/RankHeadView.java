/*
 * Inflates the view_rank_head layout into this FrameLayout when it is built, so the view needs no
 * further setup.
 */
package com.rc.health.home.recyle;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.rc.health.R;

/**
 * The header of a user ranking that shows the top user on its own panel.
 */
public class RankHeadView extends FrameLayout {

    public RankHeadView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_rank_head, this, true);
    }
}
