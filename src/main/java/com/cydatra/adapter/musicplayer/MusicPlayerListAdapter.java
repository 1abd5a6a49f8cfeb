/*
 * Fills the music player's track list, where each row shows a cover image, a main title and a
 * subtitle. The list is kept by reference, can be replaced with setMusicList, and counts as empty
 * when null. getView either reuses a recycled row's ViewHolder tag or inflates and font-adjusts a
 * new row. It then logs the item's file address, title and image, and loads the cover through
 * NetComTools. If the title contains a hyphen or a long dash, it is split across the two lines;
 * otherwise the separate subtitle field is used.
 */
package com.cydatra.adapter.musicplayer;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cydatra.R;
import com.cydatra.bean.homepage.secpage.MusicPlayerListViewItem;
import com.cydatra.common.FontManager;
import com.cydatra.common.jsondemo.NetComTools;

import java.util.ArrayList;

/**
 * 音乐播放器列表适配器
 */
public class MusicPlayerListAdapter extends BaseAdapter {

    Context mContext;

    ArrayList<MusicPlayerListViewItem> musicPlayerListItemList;

    /**
     * @param context                context
     * @param playerListItemList 数据
     */
    public MusicPlayerListAdapter(Context context,
                                  ArrayList<MusicPlayerListViewItem> playerListItemList) {
        mContext = context;
        musicPlayerListItemList = playerListItemList;
    }

    /**
     * 设置数据列表
     *
     * @param list 数据
     */
    public void setMusicList(ArrayList<MusicPlayerListViewItem> list) {
        // Like the constructor, this keeps the given list itself rather than a copy, and the list
        // view shows the change only after notifyDataSetChanged is called.
        musicPlayerListItemList = list;
    }

    @Override
    public int getCount() {
        // A null list reports 0 rows.
        return (musicPlayerListItemList == null) ? 0 : musicPlayerListItemList
                .size();
    }

    @Override
    public MusicPlayerListViewItem getItem(int position) {
        return musicPlayerListItemList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View covertView, ViewGroup parent) {

        ViewHolder holder = null;
        if (covertView == null) {
            covertView = LayoutInflater.from(mContext).inflate(
                    R.layout.item_musicplayer_list_fragment_listview, null);
            FontManager.changeFonts((ViewGroup) covertView);

            holder = new ViewHolder();
            holder.mIcon = (ImageView) covertView
                    .findViewById(R.id.iv_musicplayer_list_icon);
            holder.mTitle = (TextView) covertView
                    .findViewById(R.id.tv_musicplayer_list_title);
            holder.mFTitle = (TextView) covertView
                    .findViewById(R.id.tv_musicplayer_list_ftitle);

            holder.iv_resource_sort_item_state = (ImageView) covertView
                    .findViewById(R.id.iv_resource_sort_item_state);

            covertView.setTag(holder);
            // The log text tells whether the row was newly inflated (setTag) or recycled (getTag).
            Log.v("music", "----fileurl--adapter---setTag-");
        } else {
            holder = (ViewHolder) covertView.getTag();
            Log.v("music", "----fileurl--adapter---getTag-");
        }

        MusicPlayerListViewItem musicPlayerListItem = getItem(position);
        Log.v("music", "----fileurl--adapter---"
                + musicPlayerListItem.getFile_url() + "------");
        Log.v("music", "----title---adapter--" + musicPlayerListItem.getTitle()
                + "------");
        Log.v("music", "----file_img---adapter--"
                + musicPlayerListItem.getFile_img() + "------");

        NetComTools.getInstance(mContext).loadNetImage(holder.mIcon,
                musicPlayerListItem.getFile_img(),
                R.drawable.ic_little_player_default, 0, 0);

        // 标题中含有分隔符时拆分为主标题和副标题
        String title = musicPlayerListItem.getTitle();
        // The ASCII hyphen is checked first, so a title that holds both marks is split on the
        // hyphen; for example, "A—B-C" gives "A—B" and "C".
        int hyphenIndex = title.indexOf("-");
        int dashIndex = title.indexOf("—");

        if (hyphenIndex != -1) {
            // Only the first two pieces are shown; "A-B-C" puts "A" in the title and "B" in the
            // subtitle, and "A-" an empty subtitle (the limit -1 keeps trailing empty pieces).
            // split takes a regular expression, but a lone "-" or "—" matches literally.
            String ftitle[] = title.split("-", -1);
            holder.mTitle.setText(ftitle[0]);
            holder.mFTitle.setText(ftitle[1]);
        } else if (dashIndex != -1) {
            // This branch is reached only for titles that have the long dash and no hyphen; for
            // example, "A—B" gives "A" and "B".
            String ftitle[] = title.split("—", -1);
            holder.mTitle.setText(ftitle[0]);
            holder.mFTitle.setText(ftitle[1]);
        } else {
            // Without a separator the title is shown whole. The subtitle field is wrapped in 《》,
            // so "B" shows as "《B》", or "--" is shown when the field is null.
            holder.mTitle.setText(musicPlayerListItem.getTitle());
            if (musicPlayerListItem.getFtitle() != null) {
                holder.mFTitle.setText("《" + musicPlayerListItem.getFtitle()
                        + "》");
            } else {
                holder.mFTitle.setText("--");
            }

        }

        return covertView;
    }

    class ViewHolder {
        ImageView iv_resource_sort_item_state;
        ImageView mIcon;
        TextView mTitle;
        TextView mFTitle;
    }
}
