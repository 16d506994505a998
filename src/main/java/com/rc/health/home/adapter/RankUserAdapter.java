/*
 * Displays a points ranking in a RecyclerView and lets the viewer follow or unfollow the listed
 * users. Every row inflates one layout holding two alternative blocks: rl_fans_normal, filled by
 * initView for other users, and rl_fans_normal2, filled inline for the row whose userid equals the
 * signed-in id from DataManager. initEvent wires the follow icon of other users' rows to a request
 * through ServiceEngine, and setRelation maps the relation code kept in each RankUser to one of
 * three icons. Row taps reach the registered listener with the RankUser stored as the view tag.
 */
package com.rc.health.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rc.health.R;
import com.rc.health.data.DataManager;
import com.rc.health.helper.utils.ImageLoadProxy;
import com.rc.health.helper.utils.ViewUtil;
import com.rc.health.home.bean.RankUser;
import com.rc.health.lib.utils.LogUtils;
import com.rc.health.service.ErrorCode;
import com.rc.health.service.ResponseHandler;
import com.rc.health.service.ServiceEngine;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class RankUserAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Package-private list shared by binding, the follow callbacks and getItemCount; setData swaps
     * it without notifying.
     */
    List<RankUser> mDatas;
    private Context mContext;
    private String myPosition;
    private String type;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;

    public RankUserAdapter(List<RankUser> mDatas, Context mContext,String type) {
        this.mDatas = mDatas;
        this.mContext = mContext;
        this.type = type;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder( ViewGroup parent, int viewType) {
        // The adapter itself is each row's click listener; onClick later reads the tag set in
        // onBindViewHolder.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_intergral, parent, false);
        //将创建的View注册点击事件
        view.setOnClickListener(this);
        return new RankListHolder(view);
    }

    @Override
    public void onBindViewHolder( RecyclerView.ViewHolder holder, int position) {
        // The tag is set before the type check so every row's tap reports its current RankUser.
        holder.itemView.setTag(mDatas.get(position));
        // A non-recyclable holder is not reused for another position, so its visibility choices
        // and the follow listener, which captures this position, stay with the row they were made
        // for.
        holder.setIsRecyclable(false);
        if (holder instanceof RankListHolder) {
            // Rows of other users get the first block and a follow button; the signed-in user's
            // own row gets the second block and no click handler on its follow icon.
            if (!DataManager.getUserId().equals(mDatas.get(position).userid)) {//不是自己
                initView((RankListHolder) holder, position);

                initEvent((RankListHolder) holder, position);
            } else {//是自己的时候显示自己下在第二个布局
                ((RankListHolder) holder).rl_fans_normal2.setVisibility(View.VISIBLE);
                ((RankListHolder) holder).rl_fans_normal.setVisibility(View.GONE);
                // Without a username the label is the fixed prefix directly followed by userid
                // with no separator, so userid 1024 ends in "1024".
                if (TextUtils.isEmpty(mDatas.get(position).username))
                    ((RankListHolder) holder).name2.setText("樱桃客" + mDatas.get(position).userid);
                else
                    ((RankListHolder) holder).name2.setText(mDatas.get(position).username);
                //显示头像
                if (TextUtils.isEmpty(mDatas.get(position).usericon)) {
                    // With no icon address, a non-empty sex picks a default avatar: exactly "male"
                    // gives the male one and any other non-empty value the female one; an empty
                    // sex leaves the image as the layout sets it.
                    if (!TextUtils.isEmpty(mDatas.get(position).sex)) {
                        if (mDatas.get(position).sex.equals("male")) {
                            ((RankListHolder) holder).focus_head_image2.setImageDrawable(ViewUtil.getDrawable(R.mipmap.icon_defaultmale));
                        } else {
                            ((RankListHolder) holder).focus_head_image2.setImageDrawable(ViewUtil.getDrawable(R.mipmap.icon_defaultfemale));
                        }
                    }
                } else {
                    ImageLoadProxy.displayImage(mDatas.get(position).usericon, ((RankListHolder) holder).focus_head_image2);
                }
                //显示饼干
                ((RankListHolder) holder).tv_number_integral2.setText(mDatas.get(position).integral);
                ((RankListHolder) holder).tv_rank2.setText(mDatas.get(position).rank);
                //级别
                if (mDatas.get(position).userlevel.equals("expert")) {
                    ((RankListHolder) holder).iv_level2.setVisibility(View.VISIBLE);
                    ((RankListHolder) holder).iv_level2.setImageDrawable(ViewUtil.getDrawable(R.mipmap.ic_zhuanjia));
                } else if (mDatas.get(position).userlevel.equals("lover")) {
                    ((RankListHolder) holder).iv_level2.setVisibility(View.VISIBLE);
                    ((RankListHolder) holder).iv_level2.setImageDrawable(ViewUtil.getDrawable(R.mipmap.intelligent));
                } else {
                    ((RankListHolder) holder).iv_level2.setVisibility(View.GONE);
                }
                //如果后台回复来的性别为空，就直接隐藏性别
                if (TextUtils.isEmpty(mDatas.get(position).sex)) {
                    ((RankListHolder) holder).iv_sex2.setVisibility(View.GONE);
                } else {
                    //显示性别和关注
                    if (!TextUtils.isEmpty(mDatas.get(position).relation)) {
                        // In the own row the relation icon is set only inside the non-empty sex
                        // branch, so a row with no sex keeps the layout's default follow icon.
                        setRelation(((RankListHolder) holder).iv_focus2, mDatas.get(position).relation);//关注
                    }
                    // Only "male" and "female" show a sex icon; other values hide it.
                    if (mDatas.get(position).sex.equals("male")) {
                        ((RankListHolder) holder).iv_sex2.setVisibility(View.VISIBLE);
                        ((RankListHolder) holder).iv_sex2.setImageDrawable(ViewUtil.getDrawable(R.mipmap.male));
                    } else if (mDatas.get(position).sex.equals("female")) {
                        ((RankListHolder) holder).iv_sex2.setVisibility(View.VISIBLE);
                        ((RankListHolder) holder).iv_sex2.setImageDrawable(ViewUtil.getDrawable(R.mipmap.female));
                    } else {
                        ((RankListHolder) holder).iv_sex2.setVisibility(View.GONE);
                    }
                }
            }
        }
    }

    /**
     * Each tap sends a one-user follow request; the position is captured when the row is bound,
     * and the item at that position is read again when the reply arrives.
     */
    private void initEvent( final RankListHolder holder, final int position) {
        holder.iv_focus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The relation is read once at tap time, and both the request type and the reply
                // handling use this snapshot rather than any later value.
                final String relation = mDatas.get(position).relation;
                LogUtils.debug("HealthApp","点击关注");
                JSONArray jsonArray = new JSONArray();
                // userid is sent as a number inside a one-element JSON array, so "57" becomes
                // [57].
                jsonArray.put(Integer.parseInt(mDatas.get(position).userid));
                String type;
                // Only relation "1", shown with the focus_on icon, sends add; every other value
                // sends remove.
                if (relation.equals("1")){
                    type = "add";
                }else {
                    type = "remove";
                }
                ServiceEngine.getInstance().getApiShare().doConcern(DataManager.getUserId(), jsonArray, type, new ResponseHandler() {
                    @Override
                    public void onResponse(int statusCode, String message, JSONObject response) {
                        try {
                            // Both HTTP status 200 and a code field equal to ErrorCode.SUCCESS are
                            // needed; any other reply leaves the item and icon unchanged, and
                            // exceptions from reading the JSON are logged and dropped.
                            if (statusCode == 200 && response.getInt("code") == ErrorCode.SUCCESS) {

                                // After removing a relation of "2" or "3" the state is set locally
                                // to "1"; nothing is read from the reply.
                                if (relation.equals("2") || relation.equals("3")) {//取消关注
                                    mDatas.get(position).relation="1";
                                    //取消关注成功后的图标变化
                                    setRelation(holder.iv_focus, "1");
                                } else {//添加关注
                                    // For add, the new relation comes from the first element of
                                    // the reply's data array, so data [{"relation":"2"}] switches
                                    // the icon to has_been_focused_on and stores "2".
                                    JSONArray data = response.getJSONArray("data");
                                    String newRelation = data.getJSONObject(0).getString("relation");
                                    setRelation(holder.iv_focus, newRelation);
                                    // Storing the relation in the item makes the next tap and the
                                    // next bind use the updated value.
                                    mDatas.get(position).relation=newRelation;
                                }
                            }
                        } catch (Exception e) {
                            LogUtils.error("HealthApp", e);
                        }
                    }
                });
            }
        });
    }

    /**
     * Fills the first block for another user's row and hides the own-row block; since both blocks
     * live in one layout, both visibilities are set on every bind.
     */
    private void initView(RankListHolder holder, int position) {
        holder.rl_fans_normal.setVisibility(View.VISIBLE);
        holder.rl_fans_normal2.setVisibility(View.GONE);
        //用户名称
        if (TextUtils.isEmpty(mDatas.get(position).username))
            holder.name.setText("樱桃客" + mDatas.get(position).userid);
        else
            holder.name.setText(mDatas.get(position).username);
        //排名
        holder.tv_rank.setText(mDatas.get(position).rank);
        //头像
        if (TextUtils.isEmpty(mDatas.get(position).usericon)) {
            if (!TextUtils.isEmpty(mDatas.get(position).sex)) {
                if (mDatas.get(position).sex.equals("male")) {
                    holder.focus_head_image.setImageDrawable(ViewUtil.getDrawable(R.mipmap.icon_defaultmale));
                } else {
                    holder.focus_head_image.setImageDrawable(ViewUtil.getDrawable(R.mipmap.icon_defaultfemale));
                }
            }
        } else {
            ImageLoadProxy.displayImage(mDatas.get(position).usericon, holder.focus_head_image);
        }
        //饼干数量
        holder.tv_number_integral.setText(mDatas.get(position).integral);
        // Same badge rule as the own row: "expert" and "lover" each show their icon, and every
        // other value hides it.
        if (mDatas.get(position).userlevel.equals("expert")) {
            holder.iv_level.setVisibility(View.VISIBLE);
            holder.iv_level.setImageDrawable(ViewUtil.getDrawable(R.mipmap.ic_zhuanjia));
        } else if (mDatas.get(position).userlevel.equals("lover")) {
            holder.iv_level.setVisibility(View.VISIBLE);
            holder.iv_level.setImageDrawable(ViewUtil.getDrawable(R.mipmap.intelligent));
        } else {
            holder.iv_level.setVisibility(View.GONE);
        }
        // An empty or null relation leaves the follow icon as the layout sets it.
        if (!TextUtils.isEmpty(mDatas.get(position).relation)) {
            setRelation(holder.iv_focus, mDatas.get(position).relation);//关注
        }
        //如果后台回复来的性别为空，就直接隐藏性别
        if (TextUtils.isEmpty(mDatas.get(position).sex)) {
            holder.iv_sex.setVisibility(View.GONE);
        } else {
            //显示性别
            if (mDatas.get(position).sex.equals("male")) {
                holder.iv_sex.setVisibility(View.VISIBLE);
                holder.iv_sex.setImageDrawable(ViewUtil.getDrawable(R.mipmap.male));
            } else if (mDatas.get(position).sex.equals("female")) {
                holder.iv_sex.setVisibility(View.VISIBLE);
                holder.iv_sex.setImageDrawable(ViewUtil.getDrawable(R.mipmap.female));
            } else {
                holder.iv_sex.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Maps relation codes to icons: "2" gives has_been_focused_on, "3" focus_on_each_other, and
     * any other value, including "1", focus_on; relation must be non-null because equals is called
     * on it.
     */
    final void setRelation(ImageView im, String relation) {
        if (relation.equals("2")) {
            im.setImageDrawable(ViewUtil.getDrawable(R.mipmap.has_been_focused_on));
        } else if (relation.equals("3")) {
            im.setImageDrawable(ViewUtil.getDrawable(R.mipmap.focus_on_each_other));
        } else {
            im.setImageDrawable(ViewUtil.getDrawable(R.mipmap.focus_on));
        }
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * Replaces the list reference only; the adapter has to be notified for the rows to refresh.
     */
    public void setData(ArrayList<RankUser> list) {
        this.mDatas = list;
    }

    @Override
    public void onClick(View view) {
        // Taps before a listener is set are ignored.
        if (mOnItemClickListener != null) {
            //注意这里使用getTag方法获取数据
            mOnItemClickListener.onItemClick(view, (RankUser) view.getTag());
        }
    }
    public void setOnItemClickListener( OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view , RankUser data);
    }

    /**
     * Holds the views of both blocks; fields ending in 2 belong to rl_fans_normal2, the signed-in
     * user's own row.
     */
    class RankListHolder extends RecyclerView.ViewHolder {
        private ImageView focus_head_image;
        private TextView name;
        private TextView tv_number_integral;
        ImageView iv_focus;
        private ImageView iv_level;
        private ImageView iv_sex;
        private TextView tv_rank;

        private ImageView focus_head_image2;
        private TextView name2;
        private TextView tv_number_integral2;
        private ImageView iv_focus2;
        private ImageView iv_level2;
        private ImageView iv_sex2;
        private TextView tv_rank2;

        private RelativeLayout rl_fans_normal;
        private RelativeLayout rl_fans_normal2;


        public RankListHolder( View itemView) {
            super(itemView);
            focus_head_image = (ImageView) itemView.findViewById(R.id.focus_head_image);
            name = (TextView) itemView.findViewById(R.id.name);
            tv_number_integral = (TextView) itemView.findViewById(R.id.tv_number_integral);
            iv_focus = (ImageView) itemView.findViewById(R.id.iv_focus);
            iv_level = (ImageView) itemView.findViewById(R.id.iv_level);
            iv_sex = (ImageView) itemView.findViewById(R.id.iv_sex);
            tv_rank = (TextView) itemView.findViewById(R.id.tv_rank);

            focus_head_image2 = (ImageView) itemView.findViewById(R.id.focus_head_image2);
            name2 = (TextView) itemView.findViewById(R.id.name2);
            tv_number_integral2 = (TextView) itemView.findViewById(R.id.tv_number_integral2);
            iv_focus2 = (ImageView) itemView.findViewById(R.id.iv_focus2);
            iv_level2 = (ImageView) itemView.findViewById(R.id.iv_level2);
            iv_sex2 = (ImageView) itemView.findViewById(R.id.iv_sex2);
            tv_rank2 = (TextView) itemView.findViewById(R.id.tv_rank2);

            rl_fans_normal = (RelativeLayout) itemView.findViewById(R.id.rl_fans_normal);
            rl_fans_normal2 = (RelativeLayout) itemView.findViewById(R.id.rl_fans_normal2);

        }
    }
}
