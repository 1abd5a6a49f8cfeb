/*
 * Shows the host activity's music list in a ListView and switches playback when the user taps an
 * entry. The adapter is built from MusicPlayerActivity.musicList in onCreateView, but it is bound
 * to the list only in onResume, together with the click listener. A tap stops playback, calls
 * init, changes to the tapped position and then sends broadcasts describing that entry. The host
 * activity is stored in onAttach, which runs before onCreateView, so it is set by the time the
 * adapter and click handler use it.
 */
package com.cydatra.fragment.musicplayer;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.cydatra.R;
import com.cydatra.activity.musicplayer.MusicPlayerActivity;
import com.cydatra.adapter.musicplayer.MusicPlayerListAdapter;
import com.cydatra.common.FontManager;

/**
 * 左边列表的fragment
 */
public class MusicPlayerLeftListFragment extends Fragment {
	private MusicPlayerListAdapter adapter;
	private MusicPlayerActivity activity;
	private ListView lv_musicplayer_musiclist;

	public MusicPlayerListAdapter getAdapter() {
		return adapter;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The host must be a MusicPlayerActivity, otherwise this cast throws ClassCastException.
		// The reference is kept for the adapter and for the playback calls made on click.
		this.activity = (MusicPlayerActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(
				R.layout.fragment_musicplayer_left_musiclist, container, false);
		Log.v("left", "-----onCreateView-----");
		// Custom fonts are applied to the views inside the layout's LinearLayout1 container.
		ViewGroup layout = (ViewGroup) view.findViewById(R.id.LinearLayout1);
		FontManager.changeFonts(layout);
		// The adapter is created here, but it is only attached to the ListView in onResume.
		adapter = new MusicPlayerListAdapter(activity,
				MusicPlayerActivity.musicList);
		lv_musicplayer_musiclist = (ListView) view
				.findViewById(R.id.lv_musicplayer_musiclist);
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();
		Log.v("left", "--------onResume--------");
		// This runs on every resume, so each time the adapter and the click listener are set
		// again, replacing the earlier ones.
		lv_musicplayer_musiclist.setAdapter(adapter);
		lv_musicplayer_musiclist.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {// position是用户点击的节点
				// Playback is stopped and init is called before change, and this order is kept for
				// every tap.
				activity.stop();
				activity.init();
				/**
				 * 改变当前的音频文件
				 */
				activity.change(position, true);
				Log.v("position", "-------left--------position---------------"
						+ position);
				// Two broadcasts go out in order, pause first and then playing, before the entry's
				// details are sent.
				Intent pauseIntent = new Intent("com.cydatra.musicplayer.ISPAUSE");
				activity.sendBroadcast(pauseIntent);
				Intent playingIntent = new Intent("com.cydatra.musicplayer.ISPLAYING");
				activity.sendBroadcast(playingIntent);
				/**
				 * position,用户点击哪一条数据
				 */
				Intent intent = new Intent("com.cydatra.interface.UPDATE");
				// Each extra is read from musicList at the tapped ListView position, so the list
				// order must match the row order. For example, tapping the third row sends the
				// fields of musicList.get(2).
				intent.putExtra("title",
						MusicPlayerActivity.musicList.get(position).getTitle());
				intent.putExtra("ftitle",
						MusicPlayerActivity.musicList.get(position).getFtitle());
				intent.putExtra("file_url",
						MusicPlayerActivity.musicList.get(position)
								.getFile_url());
				intent.putExtra("file_img",
						MusicPlayerActivity.musicList.get(position)
								.getFile_img());
				intent.putExtra("mp3word",
						MusicPlayerActivity.musicList.get(position)
								.getMp3word());
				intent.putExtra("is_collection",
						MusicPlayerActivity.musicList.get(position)
								.isCollect());
				activity.sendBroadcast(intent);
				Log.v("position", "-------left--------file_url---------------"
						+ MusicPlayerActivity.musicList.get(position)
								.getFile_url());

			}
		});

	}
}
