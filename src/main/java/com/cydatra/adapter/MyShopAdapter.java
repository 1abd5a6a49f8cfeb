/*
 * Fills a grid of ShopDataBean items, each cell showing an image loaded by URI through Universal
 * Image Loader plus a name and a hot value. Cells are inflated once, have their fonts replaced by
 * FontManager, and keep a ViewHolder in their tag for reuse. The constructor's list is held by
 * reference, so changes to it appear after notifyDataSetChanged.
 */
package com.cydatra.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.cydatra.R;
import com.cydatra.bean.shop.ShopDataBean;
import com.cydatra.common.FontManager;

import java.util.ArrayList;

public class MyShopAdapter extends BaseAdapter {

    Context mContext;
    ArrayList<ShopDataBean> shopItemList = new ArrayList<ShopDataBean>();

    public MyShopAdapter(Context mContext, ArrayList<ShopDataBean> shopItemList) {
        this.mContext = mContext;
        this.shopItemList =shopItemList;
    }

    @Override
    public int getCount() {
        return shopItemList.size();
    }

    @Override
    public ShopDataBean getItem(int item) {
        return shopItemList.get(item);
    }

    @Override
    public long getItemId(int position) {
        // Ids are plain positions, so they are not stable when items are inserted or removed.
        return position;
    }

    @Override
    public View getView(int position, View covertView, ViewGroup viewGroup) {
        ViewHolder holder;
        if (covertView == null) {
            covertView = LayoutInflater.from(mContext).inflate(R.layout.item_budingshop_gridview, null);
            //更换此view里的字体
            FontManager.changeFonts((ViewGroup) covertView);
            holder = new ViewHolder();
            // The three views are looked up once per inflated cell and cached in the holder, which
            // saves the lookups on every later bind of that cell.
            holder.mIcon = (ImageView) covertView.findViewById(R.id.iv_myshop_icon);
            holder.mName = (TextView) covertView.findViewById(R.id.tv_myshop_name);
            holder.mHot = (TextView) covertView.findViewById(R.id.tv_myshop_hot);
            covertView.setTag(holder);
        } else {
            holder = (ViewHolder) covertView.getTag();
        }

        ShopDataBean shopItem = getItem(position);
        // These options are rebuilt on every bind. They show ic_launcher while loading, cache in
        // memory and on disk, and decode as RGB_565, which uses two bytes per pixel and has no
        // alpha channel.
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.ic_launcher)
                .cacheInMemory(true).cacheOnDisc(true)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .build();
        // getImages supplies the image URI, and the placeholder from the options stays in the cell
        // until that load finishes.
        ImageLoader.getInstance().displayImage(shopItem.getImages(), holder.mIcon, options);
        holder.mName.setText(shopItem.getName());
        // The name and hot value are set on every bind, so a recycled cell never keeps the
        // previous item's text.
        holder.mHot.setText(shopItem.getHot());

        return covertView;
    }


    class ViewHolder {
        ImageView mIcon;
        TextView mName;
        TextView mHot;
    }

}
