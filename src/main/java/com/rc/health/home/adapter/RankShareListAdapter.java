/*
 * Binds a ranked list of shared posts to RecyclerView rows for the read, collect and agree
 * rankings, chosen by the type string. Each bind tags its row with the RankShareItem, so the one
 * row click handler, this adapter's onClick, can hand that item to the registered
 * OnRecyclerViewItemClickListener. Rank badges come from list position, not from a field of the
 * item. Tapping an avatar opens that user's profile, and tapping the image grid opens the post's
 * comment screen.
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
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.helper.view.CircleImageView;
import com.rc.health.home.activity.ShareCommentActivity;
import com.rc.health.home.bean.RankShareItem;
import com.rc.health.home.recyle.RecyclerItemClickListener;
import com.rc.health.home.utils.FillContent;
import com.rc.health.lib.utils.LogUtils;

import java.util.ArrayList;
import java.util.List;

public class RankShareListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener{
    List<RankShareItem> mDatas;
    Context mContext;
    /**
     * Ranking category that onBindViewHolder compares with "read", "collect" and "agree"; it must
     * be non-null.
     */
    private String type;

    private OnRecyclerViewItemClickListener mOnItemClickListener = null;


    public RankShareListAdapter(List<RankShareItem> mDatas, Context mContext, String type) {
        this.mDatas = mDatas;
        this.mContext = mContext;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.iten_rank_share, parent, false);
        // Every row shares this adapter as its click listener; onClick gets the item back from the
        // tag set during binding.
        v.setOnClickListener(this);
        return new RankListHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {

        // A non-recyclable holder is not returned to the recycled pool, so its views are not
        // handed over to another position.
        holder.setIsRecyclable(false);

        LogUtils.log("RedCherry", "" + position);
        // This tag is what onClick later passes to the listener.
        holder.itemView.setTag(mDatas.get(position));


        // Positions 0, 1 and 2 get a badge image as background. From position 3 on, the rank is
        // text, e.g. position 3 shows "4". An empty or null username falls back to userid turned
        // into a string.
        if (holder instanceof RankListHolder) {
            ((RankListHolder) holder).tv_content.setVisibility(View.VISIBLE);
            //排名
            if (position == 0) {
                ((RankListHolder) holder).tv_rank.setBackgroundResource(R.mipmap.ic_frist_share);
            } else if (position == 1) {
                ((RankListHolder) holder).tv_rank.setBackgroundResource(R.mipmap.ic_sencond_share);
            }else if (position == 2) {
                ((RankListHolder) holder).tv_rank.setBackgroundResource(R.mipmap.ic_third_share);
            }else {
                ((RankListHolder) holder).tv_rank.setText(String.valueOf(position + 1));
                ((RankListHolder) holder).tv_rank.setTextColor(ViewUtil.getColor(R.color.red_main));
            }


            ((RankListHolder) holder).tv_title.getPaint().setFakeBoldText(true);
            ((RankListHolder) holder).tv_title.setText("话题:" + mDatas.get(position).sharetitle);


            //用户名
            if (TextUtils.isEmpty(mDatas.get(position).username)) {
                ((RankListHolder) holder).tv_name.setText("" + mDatas.get(position).userid);
            } else {
                ((RankListHolder) holder).tv_name.setText(mDatas.get(position).username);
            }


            //用户图标
            ImageLoadProxy.displayImage(mDatas.get(position).usericon, ((RankListHolder) holder).ci_icon);

            ((RankListHolder) holder).ci_icon.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads mDatas when tapped, not when bound, so it indexes whatever list
                    // setData last installed, using the bound position.
                    Intent intent = new Intent(mContext, UserInformationActivity.class);
                    intent.putExtra("userid", mDatas.get(position).userid);
                    mContext.startActivity(intent);
                }
            });

            //内容
            ((RankListHolder) holder).tv_content.setText(mDatas.get(position).sharesubject);

            // Any other type leaves tv_action as inflated. type must be non-null, or equals throws
            // NullPointerException.
            if (type.equals("read")) {
                ((RankListHolder) holder).tv_action.setText("浏览数:" + mDatas.get(position).value);
            } else if (type.equals("collect")){
                ((RankListHolder) holder).tv_action.setText("收藏数:" + mDatas.get(position).value);
            } else if (type.equals("agree")){
                ((RankListHolder) holder).tv_action.setText("点赞数:" + mDatas.get(position).value);
            }

            // A post with no subject text and exactly one image shows that image in iv_one and
            // hides the grid. Every other case, including zero images, goes to the grid. imageurls
            // must be non-null, since size() is called on it.
            if (TextUtils.isEmpty(mDatas.get(position).sharesubject) && mDatas.get(position).imageurls.size() == 1) {
                ((RankListHolder) holder).share_image.setVisibility(View.GONE);
                ImageLoadProxy.displayImage(mDatas.get(position).imageurls.get(0).url, ((RankListHolder) holder).iv_one);
            } else {
                // Turns the image objects into their URL strings, in order, for FillContent to lay
                // out in the grid.
                ArrayList<String> list = new ArrayList<>();
                for (int i = 0; i < mDatas.get(position).imageurls.size(); i++) {
                    list.add(mDatas.get(position).imageurls.get(i).url);
                }
                //设置图片
                FillContent.fillWeiBoImgList(list, mContext, ((RankListHolder) holder).share_image);

                ((RankListHolder) holder).share_image.addOnItemTouchListener(new RecyclerItemClickListener(mContext) {
                    // index is the tapped cell, but every cell opens the same post's comments,
                    // keyed by shareid.
                    @Override
                    protected void onItemClick(View view, int index) {
                        Intent intent = new Intent(mContext, ShareCommentActivity.class);
                        intent.putExtra("shareId", mDatas.get(position).shareid);
                        mContext.startActivity(intent);
                    }
                });
            }
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty, so nothing is bound until setData supplies one.
        return mDatas == null ? 0 : mDatas.size();
    }

    /**
     * Swaps the list reference only; callers must notify the adapter for the rows to refresh.
     */
    public void setData(ArrayList<RankShareItem> datas) {
        mDatas = datas;
    }

    @Override
    public void onClick(View view) {
        // With no listener registered, row taps do nothing.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(view, (RankShareItem) view.getTag());
        }
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, RankShareItem data);
    }

    private class RankListHolder extends RecyclerView.ViewHolder {
        private TextView tv_rank, tv_name, tv_title,tv_action;
        private CircleImageView ci_icon;
        private TextView tv_content;
        private RecyclerView share_image;
        private ImageView iv_one;

        public RankListHolder(View itemView) {
            super(itemView);
            //排名
            tv_rank = (TextView) itemView.findViewById(R.id.tv_ranking);

            //用户图标
            ci_icon = (CircleImageView) itemView.findViewById(R.id.cv_con);
            //用户名
            tv_name = (TextView) itemView.findViewById(R.id.tv_name);
            //动作类型
            tv_action = (TextView) itemView.findViewById(R.id.tv_action);
            //标题
            tv_title = (TextView)itemView.findViewById(R.id.tv_title);
            //内容
            tv_content = (TextView) itemView.findViewById(R.id.tv_content);
            // Grid of post images; hidden when the single-image view iv_one is used instead.
            share_image = (RecyclerView)itemView.findViewById(R.id.share_image);

            iv_one = (ImageView)itemView.findViewById(R.id.iv_one);


        }
    }
}
