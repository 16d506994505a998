/*
 * Shows a list of image addresses as a RecyclerView of item_share_fragment_imagelist cells.
 * Binding hands the whole list, the position and the cell's ImageView to
 * FillContent.fillImageList, which fills the cell; the adapter itself only creates cells and
 * reports the list size.
 */
package com.rc.health.home.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.rc.health.R;
import com.rc.health.home.utils.FillContent;

import java.util.List;

public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {
    private List<String> mDatas;
    private Context mContext;
    private DisplayImageOptions options;

    public ImageAdapter(List<String> mDatas, Context mContext) {
        this.mDatas = mDatas;
        this.mContext = mContext;
        options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.mipmap.message_image_default) //设置图片在下载期间显示的图片
                .showImageForEmptyUri(R.mipmap.message_image_default)//设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.mipmap.message_image_default)  //设置图片加载/解码过程中错误时候显示的图片
                .cacheInMemory(true)//设置下载的图片是否缓存在内存中
                .considerExifParams(true)//是否考虑JPEG图像EXIF参数（旋转，翻转）
                .build();
    }

    @Override
    public ImageAdapter.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflates with the constructor's Context rather than the parent's, with attachToRoot
        // false since the RecyclerView attaches the cell.
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_share_fragment_imagelist, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ImageAdapter.ViewHolder holder, int position) {

        if (holder instanceof ViewHolder) {
            FillContent.fillImageList(mContext,mDatas,position,holder.imageItem);
        }
    }

    /**
     * Only replaces the list reference; nothing is notified here, so the shown cells change when
     * the caller notifies the adapter or the RecyclerView rebinds.
     */
    public void setData(List<String> data) {
        this.mDatas = data;
    }

    @Override
    public int getItemCount() {
        // A null list, for example after setData(null), counts as empty.
        return mDatas != null ? mDatas.size() : 0;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView imageItem;

        public ViewHolder(View itemView) {
            super(itemView);
            imageItem = (ImageView) itemView.findViewById(R.id.imageItem);

        }
    }
}
