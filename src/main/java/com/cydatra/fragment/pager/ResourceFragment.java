/*
 * Fetches resource categories from the backend into a grid. Tapping a cell opens that category's
 * screen, and a button opens search. A list cached on disk under "cache_sort" is read in
 * onCreateView and put into the grid by onResume. The request started in onCreateView replaces it
 * with a freshly parsed list on success. Empty, unparsable, non-200 or failed responses queue
 * another request through handler_sort after 3 s, and handler_sort drops it once the fragment is
 * no longer added. The list lives in static fields and is written back to the cache in
 * onDestroyView.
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
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cydatra.AppApplication;
import com.cydatra.R;
import com.cydatra.activity.MainActivity;
import com.cydatra.activity.resource.CheckResourceSortActivity;
import com.cydatra.activity.resource.SearchResourceActivity;
import com.cydatra.adapter.homepage.HomeHotSortAdapter;
import com.cydatra.bean.homepage.HomeHotSortGridViewItem;
import com.cydatra.common.ACache;
import com.cydatra.common.FontManager;
import com.cydatra.widget.LoadingView;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * activity is set by the one-argument constructor and again in onCreate, so a fragment the system
 * recreates has it too; it is used for the search intent, adapter, toast and item intent.
 */
@SuppressLint("ValidFragment")
public class ResourceFragment extends Fragment implements View.OnClickListener,AdapterView.OnItemClickListener{

	private MainActivity activity;

	private GridView gv_resource_home;
	private static ArrayList<HomeHotSortGridViewItem> hotSort_list;
	/**
	 * Static, and a non-null value makes every onResume, not only the first, put this list into
	 * the grid. That replaces any list the response handler has set since.
	 */
	private static ArrayList<HomeHotSortGridViewItem> hotSort_list_cache;
	private RelativeLayout btn_resource_home_serachresource;
	private LoadingView loading_music;
	private ACache cache_resourceFrag_sort = null;

	public ResourceFragment(){}
	public ResourceFragment(MainActivity activity){
		this.activity = activity;
	}

	@Override

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The host is cast to MainActivity, so a host of another class makes this line throw
		// ClassCastException.
		activity = (MainActivity) getActivity();
		cache_resourceFrag_sort = ACache.get(getActivity(), "ResourceFragList");


	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		ViewGroup view = (ViewGroup) inflater.inflate(R.layout.main_resource, null);
		FontManager.changeFonts(view);

		// Read before the request starts; onResume shows it when present.
		hotSort_list_cache = (ArrayList<HomeHotSortGridViewItem>) cache_resourceFrag_sort.getAsObject("cache_sort");

		gv_resource_home = (GridView) view.findViewById(R.id.gv_resource_home);
		btn_resource_home_serachresource = (RelativeLayout) view.findViewById(R.id.btn_resource_home_serachresource);
		btn_resource_home_serachresource.setOnClickListener(this);
		gv_resource_home.setOnItemClickListener(this);


		loading_music = (LoadingView) view.findViewById(R.id.loading_music);
		loading_music.show(gv_resource_home);
		loading_music.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				getResourceAsyncHttpClientPost();
			}
		});
		getResourceAsyncHttpClientPost();
		return view;
	}

	@Override
	public void onResume() {
		super.onResume();

		if(hotSort_list_cache!=null){
			// The grid shows the cached list; the response handler later replaces it with a
			// freshly built list.
			hotSort_list = hotSort_list_cache;
			loading_music.hide(gv_resource_home);
			// A new adapter is built on each resume. The loader is hidden first because cached
			// data is already available.
			gv_resource_home.setAdapter(new HomeHotSortAdapter(activity, hotSort_list));

			Log.v("cache_list", "-----get---cache_hotSort-------------"+hotSort_list_cache.size());
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(hotSort_list!=null){
			// Paired with the read in onCreateView, so what is saved here is what the next view
			// shows from onResume.
			cache_resourceFrag_sort.put("cache_sort", hotSort_list);
			Log.v("cache_list", "-----put---cache_resourceFrag_sort-------------"+hotSort_list.size());
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_resource_home_serachresource:
			Intent intent_search = new Intent(activity,SearchResourceActivity.class);
			startActivity(intent_search);
			break;

		}
	}




	/**
	 * 资源分类
	 */
	public void getResourceAsyncHttpClientPost() {
		AsyncHttpClient mClient = new AsyncHttpClient();/* 其需要与loopj.android.JAR包配合使用 */
		String url = "http://www.backend.example/index.php?app=api&mod=Source&act=cateAll";
		mClient.post(url, new AsyncHttpResponseHandler() {
			@Override
			public void onSuccess(int httpCode, Header[] headers, byte[] result) {
				// The new list is created before the status check, so a non-200 reply leaves this
				// static list empty, and onDestroyView then caches that empty list.
				hotSort_list = new ArrayList<HomeHotSortGridViewItem>();
				// 成功响应时的回应
				if (httpCode == 200) {
					// 先来一个字符串接受响应内容
					String responseSortinfo = byteToString(result);
					Log.v("result", "------------sort-----"+responseSortinfo);
					JSONArray jfm = null;
					try {
						jfm = new JSONArray(responseSortinfo);
						// 取出每个单元
						for (int i = 0; i < jfm.length(); i++) {
							JSONObject sort_data = jfm.getJSONObject(i);
							HomeHotSortGridViewItem hotrecommentSortinfor = new HomeHotSortGridViewItem();
							// getString throws JSONException when a key is missing. One incomplete
							// entry therefore abandons the whole parse and schedules a retry,
							// while items already added stay in the list.
							hotrecommentSortinfor.setFile_img(sort_data.getString("file_img"));
							hotrecommentSortinfor.setCat_name(sort_data.getString("cat_name"));
							hotrecommentSortinfor.setCat_id(sort_data.getString("cat_id"));

							hotSort_list.add(hotrecommentSortinfor);
						}
						Log.v("result", "------------sort list-----"+hotSort_list.size());
						if(hotSort_list.size()>0){
							loading_music.hide(gv_resource_home);
							// 组装适配器
							HomeHotSortAdapter mSortAdapter = new HomeHotSortAdapter(activity, hotSort_list);
							gv_resource_home.setAdapter(mSortAdapter);
							mSortAdapter.notifyDataSetChanged();

						}else{
							loading_music.error("暂无资源喔~");
							// reLoad
							handler_sort.sendEmptyMessageDelayed(0, 3000);
						}
						
					} catch (JSONException e) {
						e.printStackTrace();
						// reLoad
						handler_sort.sendEmptyMessageDelayed(0, 3000);
					}

				} else {
					// Uses the stored activity as the toast's context; the failure path below uses
					// the application context instead.
					Toast.makeText(activity, "网络异常", Toast.LENGTH_SHORT).show();
					// reLoad
					handler_sort.sendEmptyMessageDelayed(0, 3000);
				}
			}

			@Override
			public void onFailure(int statusCode, Header[] headers, byte[] responseBody,
					Throwable error) {
				error.printStackTrace();
				Log.v("failure", "------------sort-----");
				// reLoad
				handler_sort.sendEmptyMessageDelayed(0, 3000);
				Toast.makeText(AppApplication.mContext, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 数据重加载
	 */
	private Handler handler_sort = new Handler(){
		// The message content is not read; every message, 3 s after an empty or failed reply,
		// re-issues the same request while the fragment is in its activity.
		@Override
		public void handleMessage(Message msg) {
			if (isAdded()) {
				getResourceAsyncHttpClientPost();
			}
			Log.v("handler_reload", "---handler_sort-----reLoad-----------");
		};
	};
	
	/**
	 * Decodes the body as UTF-8. It returns null only if that charset is reported unsupported.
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
	 * 分类跳转
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent_sort = new Intent( activity, CheckResourceSortActivity.class);

		// position indexes the list the current adapter was built from, whether the cached list or
		// the fetched one.
		HomeHotSortGridViewItem mPosition_Item = hotSort_list.get(position);
		intent_sort.putExtra("id",  mPosition_Item.getCat_id());
		intent_sort.putExtra("word",  mPosition_Item.getCat_name());
		Log.v("word", "----------send-----id--------------"+hotSort_list.get(position).getCat_id());
		Log.v("word", "----------send-----word--------------"+hotSort_list.get(position).getCat_name());
		// The category screen receives the category id and name, with TAG set to the int 0.
		intent_sort.putExtra("TAG", 0);

		startActivity(intent_sort);
	}

}
