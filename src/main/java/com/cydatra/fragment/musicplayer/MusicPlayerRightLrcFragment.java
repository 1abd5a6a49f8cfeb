/*
 * Shows one line of subtitle text for the music player. The text comes first from the
 * "title_union" argument, then from any "com.cydatra.interface.UPDATE" broadcast that carries an
 * "mp3word" extra. It is kept in a static field, so all instances share it and it outlives a
 * recreated view. onResume and the receiver both show the placeholder when the value is null or
 * empty. The receiver is registered on the host activity in onCreateView and removed from it in
 * onDestroy.
 */
package com.cydatra.fragment.musicplayer;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydatra.R;
import com.cydatra.common.FontManager;

public class MusicPlayerRightLrcFragment extends Fragment{

	private TextView tv_frag_musicplayer_lrc;

	/**
	 * Static, so a value set by any instance's arguments or broadcast is what every instance shows
	 * on its next onResume.
	 */
	private static String mp3word;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_musicplayer_right_lrc, container, false);
		ViewGroup mViewGroup = (ViewGroup) view.findViewById(R.id.LinearLayout1);
		FontManager.changeFonts(mViewGroup);
		tv_frag_musicplayer_lrc = (TextView) view.findViewById(R.id.tv_frag_musicplayer_lrc);


		/**
		 * 注册字幕更新广播
		 */
		IntentFilter filter_state = new IntentFilter();
		filter_state.addAction("com.cydatra.interface.UPDATE");
		// Registered on the activity rather than the fragment; onDestroy unregisters it from the
		// same activity.
		getActivity().registerReceiver( musicReceiver, filter_state );

		// 获取启动参数
		Bundle bundle = getArguments();
		if(bundle!=null){
			// A bundle without the key gives null here, which later shows the placeholder. With no
			// arguments at all, the field keeps whatever value it held before.
			mp3word = bundle.getString("title_union");
		}
		return view;
	}

	
	@Override
	public void onResume() {
		super.onResume();
		// 进入界面更新UI
		if (mp3word != null && !mp3word.equals("")) {
			tv_frag_musicplayer_lrc.setText(mp3word);
		}else{
			tv_frag_musicplayer_lrc.setText("暂时没有字幕喔！！");
		}
	}
	
	
	
	@Override
	public void onDestroy() {
		getActivity().unregisterReceiver( musicReceiver );
		super.onDestroy();
	}


	/**
	 * 广播接收
	 */
	protected BroadcastReceiver musicReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive( Context context, Intent intent ) {
			String action = intent.getAction();

			// 字幕更新
			if( action.equals( "com.cydatra.interface.UPDATE" ) ){

				// A broadcast without the extra sets the shared field to null, so the placeholder
				// replaces any earlier text.
				mp3word = intent.getStringExtra("mp3word");
				Log.v("mp3word", "-----get----mp3word-----------------"+mp3word);
				if (mp3word != null && !mp3word.equals("")) {
					tv_frag_musicplayer_lrc.setText(mp3word);
				}else{
					tv_frag_musicplayer_lrc.setText("暂时没有字幕喔！！");
				}
			}

		}

	};

}
