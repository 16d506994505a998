/*
 * Inflates the view_rank_user_many_head layout into this FrameLayout when it is built, so the view
 * is complete without further setup calls.
 */
package com.rc.health.home.recyle;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.rc.health.R;

/**
 * The header of a user ranking whose top user is in the list itself: the viewer's rank and the rules
 * button.
 */
public class RankUserManyHeadView extends FrameLayout {

    public RankUserManyHeadView(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.view_rank_user_many_head, this, true);
    }
}
