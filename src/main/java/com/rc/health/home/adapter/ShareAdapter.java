/*
 * Feeds a RecyclerView with rows built from a list of ShareListItem objects. onCreateViewHolder
 * inflates share_layout_item, makes the adapter itself the row's click listener, and wraps the row
 * in OriginViewHolder, which looks up its child views once. onBindViewHolder stores the item as
 * the row's tag and fills in the title, relative time, counters, name, avatar, first image and the
 * level and sex badges. onClick reads that tag back and passes it to the listener given through
 * setOnItemClickListener.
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
import com.rc.health.home.bean.ShareListItem;
import com.rc.health.lib.utils.DateUtils;
import com.rc.health.lib.utils.TimeUtils;

import java.util.Date;
import java.util.List;

public class ShareAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
    /**
     * Held by reference, not copied, so changes to the caller's list show up on the next notify.
     * It may be null, which getItemCount reports as zero rows.
     */
    private List<ShareListItem> mDatas;
    private OnRecyclerViewItemClickListener mOnItemClickListener = null;
    private Context mContext;

    /**
     * The context may be null; onBindViewHolder then falls back to ViewUtil.getContext() on the
     * first bind.
     */
    public ShareAdapter(List<ShareListItem> datas,Context context) {
        mDatas = datas;
        mContext=context;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.share_layout_item, parent, false);
        // One listener, the adapter, serves every row; which item was clicked is known only from
        // the tag set during binding.
        v.setOnClickListener(this);
        return new OriginViewHolder(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The tag is rewritten on every bind because rows are recycled, and onClick casts it back
        // to ShareListItem, so nothing else may use this view's tag.
        holder.itemView.setTag(mDatas.get(position));
        // onCreateViewHolder only ever creates OriginViewHolder, so this check passes for every
        // holder this adapter made.
        if (holder instanceof OriginViewHolder) {
            // Filled lazily here so TimeUtils.getInstance gets a context. Below, the title falls
            // back to sharesubject and the name to a fixed prefix plus userid when they are empty.
            if(mContext==null){
                mContext=ViewUtil.getContext();
            }
            //标题
            if(TextUtils.isEmpty(mDatas.get(position).sharetitle)){
                ((OriginViewHolder) holder).weibo_Content.setText(mDatas.get(position).sharesubject);
            }else
            ((OriginViewHolder) holder).weibo_Content.setText(mDatas.get(position).sharetitle);
            //时间
            TimeUtils timeUtils = TimeUtils.getInstance(mContext);
            //比较当前时间
            Date myDate = DateUtils.parseDate(mDatas.get(position).sharetime, "yyyy-MM-dd HH:mm:ss");
            ((OriginViewHolder) holder).time.setText(""+timeUtils.formatTime(myDate.getTime()));
            //阅读
            ((OriginViewHolder) holder).scan.setText("阅读~"+mDatas.get(position).read);
            //赞（喜欢）
            ((OriginViewHolder) holder).star.setText("喜欢~"+mDatas.get(position).agree);
            //评论
            ((OriginViewHolder) holder).comment.setText("评论~"+mDatas.get(position).comment);
            //用户名
            if(TextUtils.isEmpty(mDatas.get(position).username)){
                ((OriginViewHolder) holder).profile_name.setText("樱桃客"+mDatas.get(position).userid);
            }else
            ((OriginViewHolder) holder).profile_name.setText(mDatas.get(position).username);
            // 用户图像
            if(TextUtils.isEmpty(mDatas.get(position).usericon)){
                // With no icon URL the avatar depends on sex: exactly "male" picks the male
                // default, any other non-empty value picks the female one, and an empty value sets
                // no image at all.
                if(!TextUtils.isEmpty(mDatas.get(position).sex)){
                    if(mDatas.get(position).sex.equals("male")){
                        ((OriginViewHolder) holder).iv_icon.setImageDrawable(ViewUtil.getDrawable(R.mipmap.icon_defaultmale));
                    }else ((OriginViewHolder) holder).iv_icon.setImageDrawable(ViewUtil.getDrawable(R.mipmap.icon_defaultfemale));
                }
            }else{
                // A non-empty URL takes precedence over the sex-based defaults.
                ImageLoadProxy.displayImage(mDatas.get(position).usericon,  ((OriginViewHolder) holder).iv_icon);
            }
            // 首图
            if(mDatas.get(position).imageurls.size()!=0){
                // Only the first image is shown; an empty list still calls the loader, with a null
                // URL and the same placeholder resource.
                ImageLoadProxy.displayImage(mDatas.get(position).imageurls.get(0).url, ((OriginViewHolder) holder).recommend,R.mipmap.message_image_default);
            }else ImageLoadProxy.displayImage(null, ((OriginViewHolder) holder).recommend,R.mipmap.message_image_default);
            //用户级别
            if ("expert".equals(mDatas.get(position).userlevel)){
                ((OriginViewHolder) holder).ic_level.setVisibility(View.VISIBLE);
                ((OriginViewHolder) holder).ic_level.setImageDrawable(ViewUtil.getDrawable(R.mipmap.ic_zhuanjia));
            }
            else if ("lover".equals(mDatas.get(position).userlevel)){
                ((OriginViewHolder) holder).ic_level.setVisibility(View.VISIBLE);
                ((OriginViewHolder) holder).ic_level.setImageDrawable(ViewUtil.getDrawable(R.mipmap.intelligent));
            }else{
                ((OriginViewHolder) holder).ic_level.setVisibility(View.GONE);
            }
            //用户性别
            if(TextUtils.isEmpty(mDatas.get(position).sex)){
                ((OriginViewHolder) holder).sex.setVisibility(View.GONE);
            }else if(mDatas.get(position).sex.equals("male")){
                ((OriginViewHolder) holder).sex.setVisibility(View.VISIBLE);
                ((OriginViewHolder) holder).sex.setImageDrawable(ViewUtil.getDrawable(R.mipmap.male));
            }else if(mDatas.get(position).sex.equals("female")){
                ((OriginViewHolder) holder).sex.setVisibility(View.VISIBLE);
                ((OriginViewHolder) holder).sex.setImageDrawable(ViewUtil.getDrawable(R.mipmap.female));
            }else ((OriginViewHolder) holder).sex.setVisibility(View.GONE);
        }
    }

    @Override
    public int getItemCount() {
        return mDatas != null ? mDatas.size() : 0;
    }

    /**
     * Swaps the list reference only; nothing here tells the RecyclerView to redraw, so the caller
     * must notify it after calling this.
     */
    public void setData(List<ShareListItem> mDatas) {
        this.mDatas = mDatas;
    }

    @Override
    public void onClick(View v) {
        // Clicks that arrive before a listener is set are ignored.
        if (mOnItemClickListener != null) {
            mOnItemClickListener.onItemClick(v, (ShareListItem) v.getTag());
        }
    }

    /**
     * Receives the clicked row view and the ShareListItem bound to it at that moment.
     */
    public interface OnRecyclerViewItemClickListener {
        void onItemClick(View view, ShareListItem data);
    }

    public void setOnItemClickListener(OnRecyclerViewItemClickListener listener) {
        this.mOnItemClickListener = listener;
    }

    /**
     * Caches the row's child views once, so each bind only sets values instead of searching the
     * view tree.
     */
    public class OriginViewHolder extends RecyclerView.ViewHolder {
        //用户头像
        private ImageView iv_icon;
        //用户级别贴纸
        private ImageView ic_level;
        //用户名称
        private TextView profile_name;
        //用户性别贴纸
        private ImageView sex;
        //推荐首图
        private ImageView recommend;
        //文章标题
        private TextView weibo_Content;
        //文章阅读量
        private TextView scan;
        //文章评论数
        private TextView comment;
        //文章喜欢量
        private TextView star;
        //文章时间
        private TextView time;

        /**
         * Every id must exist in share_layout_item; findViewById returns null for a missing one,
         * and the later bind would fail on that field.
         */
        public OriginViewHolder(View itemView) {
            super(itemView);
            iv_icon = (ImageView) itemView.findViewById(R.id.profile_img);
            profile_name = (TextView) itemView.findViewById(R.id.profile_name);
            sex = (ImageView) itemView.findViewById(R.id.iv_sex);
            recommend = (ImageView) itemView.findViewById(R.id.iv_recommend);
            scan = (TextView) itemView.findViewById(R.id.tv_scan);
            comment = (TextView) itemView.findViewById(R.id.tv_comment);
            star = (TextView) itemView.findViewById(R.id.star);
            weibo_Content = (TextView) itemView.findViewById(R.id.weibo_Content);
            time = (TextView) itemView.findViewById(R.id.time);
            ic_level = (ImageView) itemView.findViewById(R.id.iv_level);
        }
    }
}
