/*
 * Renders a list of comments in a RecyclerView, one item_comment row per ShareCommentItem, and
 * reports row taps to a registered listener. Each row view gets the adapter itself as its click
 * handler; binding stores the row's item as the view tag, and onClick reads that tag back to hand
 * the item to OnRecyclerViewItemClickListener. addItem inserts into the same list the constructor
 * received and tells the RecyclerView which slot changed.
 */
package com.rc.health.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.helper.utils.ImageLoadProxy;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.home.bean.ShareCommentItem;

import java.util.List;

public class CommentShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    private List<ShareCommentItem> mDatas;
    private Context mContext;
    /**
     * Null until setOnItemClickListener is called; taps before that are ignored by onClick.
     */
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public CommentShareAdapter(List<ShareCommentItem> mDatas, Context mContext) {
        this.mDatas = mDatas;
        this.mContext = mContext;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Inflated with attachToRoot false because the RecyclerView attaches the row itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_comment, parent, false);
        //将创建的View注册点击事件
        view.setOnClickListener(this);
        return new CommentHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof CommentHolder) {
            ImageLoadProxy.displayImage(mDatas.get(position).usericon, ((CommentHolder) holder).profile_img);
            // With no username the row shows the fixed label and its colon followed by userid, so
            // userid 1024 ends in ":1024".
            if (TextUtils.isEmpty(mDatas.get(position).username))
                ((CommentHolder) holder).profile_name.setText("樱桃客:" + mDatas.get(position).userid);
            else
                ((CommentHolder) holder).profile_name.setText(mDatas.get(position).username);
            // Only the exact values "expert" and "lover" show a badge, each with its own icon; any
            // other level hides the badge so a reused row does not keep the previous item's icon.
            if (mDatas.get(position).userlevel.equals("expert")) {
                ((CommentHolder) holder).ic_level.setVisibility(View.VISIBLE);
                ((CommentHolder) holder).ic_level.setImageDrawable(ViewUtil.getDrawable(R.mipmap.ic_zhuanjia));
            } else if (mDatas.get(position).userlevel.equals("lover")) {
                ((CommentHolder) holder).ic_level.setVisibility(View.VISIBLE);
                ((CommentHolder) holder).ic_level.setImageDrawable(ViewUtil.getDrawable(R.mipmap.intelligent));
            } else {
                ((CommentHolder) holder).ic_level.setVisibility(View.GONE);
            }
            ((CommentHolder) holder).tv_time.setText(mDatas.get(position).commenttime);
            ((CommentHolder) holder).weibo_Content.setText(mDatas.get(position).commentbody);
            // The tag is what onClick hands to the listener, so it is set on every bind to match
            // the row's current item.
            holder.itemView.setTag(mDatas.get(position));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDatas != null ? mDatas.size() : 0;
    }
    @Override
    public void onClick(View v) {
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(v, (ShareCommentItem) v.getTag());
        }
    }
    //添加数据
    public void addItem(ShareCommentItem item, int location) {
        //添加数据到指定位置
        mDatas.add(location, item);
        // notifyItemInserted lets the RecyclerView shift later rows by one instead of rebinding
        // everything; location must lie between 0 and the list size or List.add throws.
        notifyItemInserted(location);
    }
    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View v, ShareCommentItem item);
    }

    /**
     * Looks up the row's views once per inflated layout so binding does not search the view tree
     * again; the badge comes from the iv_level id.
     */
    private class CommentHolder extends RecyclerView.ViewHolder {
        private ImageView profile_img;
        private TextView profile_name;
        private TextView tv_time;
        private TextView weibo_Content;
        private ImageView ic_level;

        public CommentHolder(View itemView) {
            super(itemView);
            profile_img = (ImageView) itemView.findViewById(R.id.profile_img);
            profile_name = (TextView) itemView.findViewById(R.id.profile_name);
            tv_time = (TextView) itemView.findViewById(R.id.tv_time);
            weibo_Content = (TextView) itemView.findViewById(R.id.weibo_Content);
            ic_level = (ImageView) itemView.findViewById(R.id.iv_level);
        }
    }
}
