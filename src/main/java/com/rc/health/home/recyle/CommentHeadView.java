/*
 * FrameLayout that inflates view_comment_head into itself on construction.
 */
package com.rc.health.home.recyle;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.FrameLayout;

import com.rc.health.R;

/**
 * The header of the comment list: the share's author, time, reads, rating, like and its article page.
 */
public class CommentHeadView extends FrameLayout {

    public CommentHeadView(Context context) {
        super(context);
        // attachToRoot true adds the inflated layout as this view's child.
        LayoutInflater.from(context).inflate(R.layout.view_comment_head, this, true);
    }
}
