/*
 * Loads the list of radio stations from the backend into a grid. Tapping a station opens the
 * player, and a header link opens the user's own station screen. onCreateView reads any list
 * cached on disk under "cache_fm_frag", shows the loading view and posts the request. onSuccess
 * parses a JSON array into items, builds a new adapter and hides the loader. An empty array, a
 * parse error, a non-200 code or a failure queues another request through handler_fm 3 s later.
 * The list sits in static fields, and onDestroyView writes it back to the cache.
 */
package com.cydatra.fragment.pager;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cydatra.AppApplication;
import com.cydatra.R;
import com.cydatra.activity.MainActivity;
import com.cydatra.activity.fm.MyFmActivity;
import com.cydatra.activity.fm.MyFmPlayerActivity;
import com.cydatra.adapter.homepage.HomeHotFMAdapter;
import com.cydatra.bean.homepage.HomeHotFMGridViewItem;
import com.cydatra.common.ACache;
import com.cydatra.common.Constants;
import com.cydatra.common.FontManager;
import com.cydatra.widget.LoadingView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

@SuppressLint("ValidFragment")
public class FMFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{

	private MainActivity activity;

	private GridView gv_fm_home;
	/**
	 * Static list that the grid's adapter and onItemClick both read. Each successful response
	 * replaces it; onResume sets it from the cache only while it is still null.
	 */
	private static ArrayList<HomeHotFMGridViewItem> hotFM_list;
	/**
	 * Whatever the disk cache returned in onCreateView, or null when nothing was stored under the
	 * key.
	 */
	private static ArrayList<HomeHotFMGridViewItem> hotFm_list_cache;
	private LinearLayout layout_fm_home_skiptomyfm;
	private ACache cache_fm_frag_list = null;
	private LoadingView loading_fm;
	
	public FMFragment(){}
	public FMFragment(MainActivity activity){
		this.activity = activity;
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The disk cache named "FmFragList" needs the activity, so it is created here, before
		// onCreateView reads from it.
		cache_fm_frag_list = ACache.get(getActivity(), "FmFragList");
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.main_fm, null);
		FontManager.changeFonts(view);

		hotFm_list_cache = (ArrayList<HomeHotFMGridViewItem>) cache_fm_frag_list.getAsObject("cache_fm_frag");

		gv_fm_home = (GridView) view.findViewById(R.id.gv_fm_home);

		layout_fm_home_skiptomyfm = (LinearLayout) view.findViewById(R.id.layout_fm_home_skiptomyfm);

		layout_fm_home_skiptomyfm.setOnClickListener(this);
		loading_fm = (LoadingView) view.findViewById(R.id.loading_fm);
		// The loader covers the grid until a response with at least one station arrives. Tapping
		// the loader posts the same request again.
		loading_fm.show(gv_fm_home);
		loading_fm.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getAllFMAsyncHttpClientPost();
				
			}
		});
		gv_fm_home.setOnItemClickListener(this);
		getAllFMAsyncHttpClientPost();
		return view;
	}

	/**
	 * 从缓存恢复电台列表
	 */
	@Override
	public void onResume() {
		super.onResume();

		if(hotFm_list_cache != null && hotFM_list == null){
			// Only while no list has been built yet: the response handler replaces this with a
			// freshly built list, which the grid's adapter then holds.
			hotFM_list = hotFm_list_cache;
			Log.v("cache_list", "-----get---cache_fm_frag_list-------------"+hotFm_list_cache.size());
		}
	}

	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.layout_fm_home_skiptomyfm:
			Log.v("clickFm", "--------fm----clickFm-----------");
			Intent intent_myfm = new Intent(getActivity(),MyFmActivity.class);
			startActivity(intent_myfm);
			break;
		}
	}
	




	/**
	 * 电台
	 */
	public void getAllFMAsyncHttpClientPost() {
		AsyncHttpClient mClient = new AsyncHttpClient();/* 其需要与loopj.android.JAR包配合使用 */
		String url = "http://www.backend.example/index.php?app=api&mod=FM&act=getList";
		mClient.post(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int httpCode, Header[] headers, byte[] result) {
				// An answer that arrives after the fragment has left its activity is dropped.
				if (!isAdded()) {
					return;
				}
				// The new list is created before the status check, so a non-200 reply leaves
				// hotFM_list empty instead of holding the previous stations.
				hotFM_list = new ArrayList<HomeHotFMGridViewItem>();
				// 成功响应时的回应
				if (httpCode == 200) {
					// 先来一个字符串接受响应内容
					String responseFMinfo = byteToString(result);
					Log.v("result", "------------fm-----"+responseFMinfo);
					JSONArray jfm = null;
					try {
						jfm = new JSONArray(responseFMinfo);
						// 取出每个单元
						for (int i = 0; i < jfm.length(); i++) {
							JSONObject fm_data = jfm.getJSONObject(i);
							HomeHotFMGridViewItem hotrecommentFMinfor = new HomeHotFMGridViewItem();
							// optString returns an empty string for a missing key, so an entry
							// lacking id, icon or name is still added and does not end the parse.
							hotrecommentFMinfor.setId(fm_data.optString("id"));
							hotrecommentFMinfor.setmPic(fm_data.optString("icon"));
							hotrecommentFMinfor.setmName(fm_data.optString("name"));

							hotFM_list.add(hotrecommentFMinfor);
						}

						Log.v("result", "------------fm list-----"+hotFM_list.size());
						if(hotFM_list.size()>0){
							loading_fm.hide(gv_fm_home);
							// 组装适配器
							HomeHotFMAdapter mFMAdapter = new HomeHotFMAdapter(getActivity(), hotFM_list);
							gv_fm_home.setAdapter(mFMAdapter);
							mFMAdapter.notifyDataSetChanged();

						}else{
							// An empty array shows this message and queues another request through
							// handler_fm, 3 s later.
							loading_fm.error("暂无电台节目喔~");
							// reLoad
							handler_fm.sendEmptyMessageDelayed(0, 3000);
						}
						

					} catch (JSONException e) {
						e.printStackTrace();
						// reLoad
						handler_fm.sendEmptyMessageDelayed(0, 3000);
					}

				} else {
					Toast.makeText(getActivity(), "网络异常", Toast.LENGTH_SHORT).show();
					// reLoad
					handler_fm.sendEmptyMessageDelayed(0, 3000);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
				if (!isAdded()) {
					return;
				}
				// reLoad
				handler_fm.sendEmptyMessageDelayed(0, 3000);
				Log.v("failure", "------------fm-----");
				Toast.makeText(AppApplication.mContext, "网络异常,获取电台节目失败", Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * 数据重加载
	 */
	private Handler handler_fm = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Each message re-posts the full station request; the message's fields are not read.
			getAllFMAsyncHttpClientPost();
			Log.v("handler_reload", "---handler_fm-----reLoad-----------");
		};
	};

	/**
	 * Decodes the response body as UTF-8. It returns null only if that charset is reported
	 * unsupported.
	 */
	public String byteToString(byte[] result){
		String strRead = null;
		try {
			// 如果编码错误的话乱码
			strRead = new String(result, "utf-8");
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
		return strRead;
	}


	/**
	 * 打开电台播放
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent_musicplayer = new Intent( getActivity(), MyFmPlayerActivity.class);
		// position indexes hotFM_list, the list the current adapter was built from.
		HomeHotFMGridViewItem mPosition_Item = hotFM_list.get(position);
		intent_musicplayer.putExtra("id",  mPosition_Item.getId());
		intent_musicplayer.putExtra("cover",  mPosition_Item.getmPic());
		intent_musicplayer.putExtra("name",  mPosition_Item.getmName());
		// TAG carries the constant that marks this fragment as the source of the playback request.
		intent_musicplayer.putExtra("TAG", Constants.MP3_FROM_FM_FRAGMENT_FM);

		startActivity(intent_musicplayer);
	}
	
	
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(hotFM_list != null){
			// Saving here lets the next onCreateView read the same list back from disk under
			// "cache_fm_frag".
			cache_fm_frag_list.put("cache_fm_frag", hotFM_list);
			Log.v("cache_list", "-----put---cache_fm_frag_list-------------"+hotFM_list.size());
		}
	}

}
