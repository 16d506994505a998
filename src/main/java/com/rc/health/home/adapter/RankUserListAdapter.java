/*
 * Binds ranked users to RecyclerView rows for the integral, exchange, share, write and concern
 * rankings, chosen by the type string. Unlike the shared-post list, the medal or number shown
 * comes from each RankUser's rank string, not from list position. Each row is tagged with its
 * RankUser, so this adapter's onClick can pass it to the registered
 * OnRecyclerViewItemClickListener. Tapping an avatar opens that user's profile. type decides which
 * counter goes into tv_info and whether tv_induce shows earned points.
 */
package com.rc.health.home.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.account.activity.UserInformationActivity;
import com.rc.health.helper.utils.ImageLoadProxy;
import com.rc.health.helper.view.CircleImageView;
import com.rc.health.home.bean.RankUser;
import com.rc.health.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RankUserListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    List<RankUser> mDatas;
    Context mContext;
    /**
     * Ranking category compared in onBindViewHolder; it must be non-null.
     */
    private String type;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public RankUserListAdapter(List<RankUser> mDatas, Context mContext, String type) {
        this.mDatas = mDatas;
        this.mContext = mContext;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank, parent, false);
        // All rows share this click handler; the item is recovered from the tag set during
        // binding.
        v.setOnClickListener(this);
        return new RankListHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // Kept out of the recycled pool, so this holder's views are not handed to another
        // position.
        holder.setIsRecyclable(false);

        LogUtils.log("RedCherry", "" + position);
        // Tag read back by onClick and passed to the listener.
        holder.itemView.setTag(mDatas.get(position));

        // Rank strings "1", "2" and "3" get a medal image. Any other value, e.g. "12", is shown as
        // text with the image hidden. The match is on strings, so rank must be non-null and "01"
        // does not match "1". For "3" only tv_rank is hidden; iv_rank keeps its layout visibility.
        // An empty or null username falls back to userid.
        if (holder instanceof RankListHolder) {
            //排名
            if (mDatas.get(position).rank.equals("1")) {
                ((RankListHolder) holder).iv_rank.setVisibility(View.VISIBLE);
                ((RankListHolder) holder).tv_rank.setVisibility(View.GONE);
                //设置最大图片
                ((RankListHolder) holder).iv_rank.setImageResource(R.mipmap.ic_silver_glod);
            } else if (mDatas.get(position).rank.equals("2" )) {
                ((RankListHolder) holder).iv_rank.setVisibility(View.VISIBLE);
                ((RankListHolder) holder).tv_rank.setVisibility(View.GONE);
                ((RankListHolder) holder).iv_rank.setImageResource(R.mipmap.ic_silver_medal);
            }else if (mDatas.get(position).rank.equals("3")){
                ((RankListHolder) holder).tv_rank.setVisibility(View.GONE);
                ((RankListHolder) holder).iv_rank.setImageResource(R.mipmap.ic_copper_medal);
            } else {
                ((RankListHolder) holder).tv_rank.setVisibility(View.VISIBLE);
                ((RankListHolder) holder).tv_rank.setText(mDatas.get(position).rank);
                ((RankListHolder) holder).iv_rank.setVisibility(View.GONE);
            }

            //用户名
            if (TextUtils.isEmpty(mDatas.get(position).username)) {
                ((RankListHolder) holder).tv_title.setText(mDatas.get(position).userid);
            } else {
                ((RankListHolder) holder).tv_title.setText(mDatas.get(position).username);
            }

            //用户图标
            ImageLoadProxy.displayImage(mDatas.get(position).usericon, ((RankListHolder) holder).ci_icon);

            ((RankListHolder) holder).ci_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Looks up the item when tapped, so it uses whatever list setData last
                    // installed.
                    Intent intent = new Intent(mContext, UserInformationActivity.class);
                    intent.putExtra("userid", mDatas.get(position).userid);
                    mContext.startActivity(intent);
                }
            });

            // For integral, only points show and tv_induce is hidden. For exchange, share and
            // write, tv_info shows a count and tv_induce shows earned points. For concern, tv_info
            // shows the follower count and tv_induce is hidden. Any other type leaves both views
            // as inflated.
            if (type.equals("integral")) {
                ((RankListHolder)holder).tv_induce.setVisibility(View.GONE);
                ((RankListHolder) holder).tv_info.setText(" 积分:" + mDatas.get(position).integral);
            }else if (type.equals("exchange")){
                ((RankListHolder)holder).tv_induce.setVisibility(View.VISIBLE);
                ((RankListHolder) holder).tv_info.setText("兑换数:" + mDatas.get(position).count);

                ((RankListHolder) holder).tv_induce.setText("获得积分" + mDatas.get(position).integral);
            } else if (type.equals("share")){
                ((RankListHolder)holder).tv_induce.setVisibility(View.VISIBLE);
                ((RankListHolder) holder).tv_info.setText("分享数:" + mDatas.get(position).count);
                ((RankListHolder) holder).tv_induce.setText("获得积分" + mDatas.get(position).integral);
            } else if (type.equals("write")){
                ((RankListHolder)holder).tv_induce.setVisibility(View.VISIBLE);
                ((RankListHolder)holder).tv_induce.setVisibility(View.VISIBLE);
                ((RankListHolder) holder).tv_info.setText("贡献话题:" +mDatas.get(position).count);
                ((RankListHolder) holder).tv_induce.setText("获得积分" + mDatas.get(position).integral);
            } else if (type.equals("concern")) {
                ((RankListHolder) holder).tv_info.setText("粉丝数:" + mDatas.get(position).count);
                ((RankListHolder)holder).tv_induce.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so no rows are bound until setData supplies one.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Replaces the list reference without notifying; callers must refresh the adapter themselves.
     */
    public void setData(ArrayList<RankUser> datas) {
        mDatas = datas;
    }

    @Override
    public void onClick(View view) {
        // Row taps are ignored until a listener is set.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(view, (RankUser) view.getTag());
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, RankUser data);
    }

    private class RankListHolder extends RecyclerView.ViewHolder {
        private TextView tv_rank, tv_title;
        private ImageView iv_rank;
        /** 内容*/
        private TextView tv_content;
        /** 详细信息*/
        private TextView tv_info;

        private CircleImageView ci_icon;

        private TextView tv_induce;

        public RankListHolder(View itemView) {
            super(itemView);

            // Rank number text, hidden for ranks "1", "2" and "3".
            tv_rank = (TextView)itemView.findViewById(R.id.tv_rank);

            // Medal image for the top three rank strings.
            iv_rank = (ImageView)itemView.findViewById(R.id.iv_rank);
            ci_icon = (CircleImageView) itemView.findViewById(R.id.ci_icon);

            tv_title = (TextView)itemView.findViewById(R.id.tv_title);

            tv_content = (TextView) itemView.findViewById(R.id.tv_content);

            tv_info = (TextView)itemView.findViewById(R.id.tv_info);

            // Earned-points line, shown only for the exchange, share and write types.
            tv_induce = (TextView)itemView.findViewById(R.id.tv_induce);
        }
    }
}
