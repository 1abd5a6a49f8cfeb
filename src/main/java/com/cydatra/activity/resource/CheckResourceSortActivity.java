/*
 * Shows one category's collections as a list, with a horizontal row of hot collections and an age
 * picker that reloads the list for a chosen age. onCreate binds the views and reads the category
 * id from the launching intent. It then starts three network requests: the category list, the hot
 * row and the age list. Each reply fills its own field and adapter in its callback. onItemClick
 * reads those same fields by position, so a row can only be tapped once its reply has arrived. The
 * picker panel rl_age is shown by the toggle text, and hidden by an age tap or by a touch that
 * ends outside pop_layout's bounds.
 */
package com.cydatra.activity.resource;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.cydatra.R;
import com.cydatra.adapter.homepage.checkresourcesort.BabyAgeListAdapter;
import com.cydatra.adapter.homepage.checkresourcesort.CheckResourceSortAdapter;
import com.cydatra.adapter.resource.SecHotSortHoritalAdapter;
import com.cydatra.bean.homepage.secpage.HotSortListViewItem;
import com.cydatra.bean.resource.AgeInfo;
import com.cydatra.bean.resource.SecHotSortGridViewItem;
import com.cydatra.common.FontManager;
import com.cydatra.common.jsondemo.JsonDataListener;
import com.cydatra.common.jsondemo.NetComTools;
import com.cydatra.widget.HorizontalListView;
import com.cydatra.widget.LoadingView;
import com.cydatra.widget.SmallDialog;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the click, item-click and touch listener for all its views, and tells
 * them apart by view id.
 */
public class CheckResourceSortActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener,View.OnTouchListener {
	
	private ListView lv_sec_resource_sort;
	private CheckResourceSortAdapter resourceAdapter;
	/**
	 * Replaced with a new list on each category reply and handed to resourceAdapter, so a position
	 * in onItemClick indexes the list currently shown.
	 */
	private ArrayList<HotSortListViewItem> hotSortListViewItemList;
	private HorizontalListView horizontal_listview;
	private GridView gv_checksort_horital;
	private ImageButton btn_actionbar_mycenter_babyinfo_back;
	private TextView tv_action_mycenter_babyinfo;
	private Intent intent;
	/**
	 * Being static, the value is shared by all instances and keeps whatever the last read intent
	 * carried.
	 */
	private static int TAG=0;
	private String word;
	private TextView tv_toggle_age;
	private ListView age_listview;
	private BabyAgeListAdapter ageAdapter;
	private RelativeLayout rl_age;
	private LoadingView loading_union;
	/**
	 * Rebuilt on each hot-collection reply and read by position when a hot item is tapped, so it
	 * must stay the list given to the row's adapter.
	 */
	private ArrayList<SecHotSortGridViewItem> secHotUnion_list;
	/**
	 * This instance's category id, which its age reloads use.
	 */
	private String id;//合集的id
	/**
	 * One progress dialog shared by every request; it is created with empty text and gets the wait
	 * message before each show.
	 */
	private SmallDialog dialog;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.resource_home_checksort);
		
		//自定义界面字体
		ViewGroup rootView = (ViewGroup) this.findViewById(R.id.root);
		// The layout may lack a root view, so fonts are only changed when one is found.
		if (null != rootView) {
			FontManager.changeFonts(rootView);
		}
		
		dialog=new SmallDialog(this, "");
		// Touches outside the dialog do not close it, so only the request callbacks dismiss it.
		dialog.setCanceledOnTouchOutside(false);
		
		Log.v("skip", "-------CheckResourceSortActivity--------");
		//绑定控件
		btn_actionbar_mycenter_babyinfo_back = (ImageButton) findViewById(R.id.btn_actionbar_mycenter_babyinfo_back);
		tv_action_mycenter_babyinfo=(TextView) findViewById(R.id.tv_action_mycenter_babyinfo);
		lv_sec_resource_sort=(ListView) findViewById(R.id.lv_sec_resource_sort);
		horizontal_listview=(HorizontalListView) findViewById(R.id.horizontal_listview);
		horizontal_listview.setOnItemClickListener(this);
		//设置回调接口
		lv_sec_resource_sort.setOnItemClickListener(this);
		//设置返回监听器
		btn_actionbar_mycenter_babyinfo_back.setOnClickListener(this);
		//映射控件
		tv_toggle_age=(TextView) findViewById(R.id.tv_toggle_age);
		tv_toggle_age.setOnClickListener(this);
		age_listview=(ListView) findViewById(R.id.age_listview);
		age_listview.setOnItemClickListener(this);
		rl_age=(RelativeLayout) findViewById(R.id.rl_age);
		rl_age.setOnTouchListener(this);
		
		intent=getIntent();
		if(intent!=null){
			// TAG decides which extra holds the id. 1 reads "cid", while 0 and 2 read "id". Only 0
			// and 1 set the title. Any other value reads nothing, so id stays null.
			TAG=intent.getIntExtra("TAG", 0);
			if (TAG==1) {
				//获取合集id
				id=intent.getStringExtra("cid");
				Log.v("id", "-------id--------"+id);
				//从intent获取
				word=intent.getStringExtra("word");
				if (word!=null) {
					tv_action_mycenter_babyinfo.setText(word);
				}
			}else if (TAG==0) {
				//获取合集id
				id=intent.getStringExtra("id");
				Log.v("id", "-------id--------"+id);
				//从intent获取
				word=intent.getStringExtra("word");
				if (word!=null) {
					tv_action_mycenter_babyinfo.setText(word);
				}
			}else if (TAG==2) {
				word=intent.getStringExtra("word");
				id=intent.getStringExtra("id");
			}
		}
		
		
		// With no id the category list is never requested, but the hot row and the age list below
		// still load.
		if (id!=null) {
			//获取分类列表数据
			getHotSortListViewAsyncHttpClientPost(id, "");
		}else {
			Toast.makeText(CheckResourceSortActivity.this, "异常，请检查信息", Toast.LENGTH_SHORT).show();
		}
		
		
		
		//获取热门合集数据
		getHotUnionAsyncHttpClientPost(8);
		//获取年龄数据
		getBabyAgeInfo();		
	}
	
	/**
	 * 获取孩子年龄信息
	 */
	private void getBabyAgeInfo() {
		String url="http://www.app.example/index.php?app=api&mod=Age&act=getList";
		NetComTools.getInstance(CheckResourceSortActivity.this).getNetJson(url, new JsonDataListener() {
			@Override
			public void OnReceive(JSONObject obj) {
				// A missing or zero state leaves the age picker without a new adapter, so on first
				// load it stays empty.
				int state=obj.optInt("state",0);
				if (state!=0) {
					//获取数据的节点对象
					JSONArray array=obj.optJSONArray("data");
					//存放数据的节点
					ArrayList<AgeInfo> list=new ArrayList<AgeInfo>();
					for (int i = 0; i < array.length(); i++) {
						//获取数组里面的节点
						JSONObject object=array.optJSONObject(i);
						//获取年龄名称
						String name=object.optString("name");
						// This local id shadows the collection id field.
						int id=object.optInt("id");
						// The age id is kept as an int; onItemClick later sends it as text by
						// appending an empty string, so 3 becomes "3".
						AgeInfo age=new AgeInfo(id, name);
						list.add(age);
					}
					ageAdapter=new BabyAgeListAdapter(CheckResourceSortActivity.this, list);
					age_listview.setAdapter(ageAdapter);
				}
			}

			@Override
			public void OnError(String msg) {
				Toast.makeText(CheckResourceSortActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
			}
		});
	}

	/**
	 * 获取分类列表
	 * @param id 请求的id
	 * @param age 年龄id
	 */
	public void getHotSortListViewAsyncHttpClientPost(String id,String age) {
		// Both requests in onCreate show this same dialog. Each one dismisses it when its reply
		// has been handled, or has failed.
		dialog.setContent("请稍候...");
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
	    // 定义服务器端的url
	    String url = "http://www.app.example/index.php?app=api&mod=Source&act=getGroupByCate";
	    // 设置请求传递的参数
	    RequestParams params = new RequestParams();
	    // The first load from onCreate sends an empty age, while an age tap sends that age's id as
	    // text.
	    params.put("id",id);
	    params.put("age", age);
	    // 发送请求
	    client.post(url, params, new AsyncHttpResponseHandler() {
	        @Override
	        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
	            // 若请求成功
	            if (statusCode == 200) {
	            	// Decodes the body as UTF-8 before parsing it.
	            	String data=byteToString(response);
	                //在这里就是响应返回之后对数据进行操作了
	            	Log.v("check", "------------sort-----" + data);
	            	//解析json
	    			try {
	    				// This reply is an object whose "list" array holds the rows; without that
	    				// array the empty toast shows and the current rows stay as they are.
	    				JSONObject jsonObject=new JSONObject(data);
	    				JSONArray array_hot = jsonObject.optJSONArray("list");
	    				if (array_hot!=null) {
		    				hotSortListViewItemList=new ArrayList<HotSortListViewItem>();
		    				for (int i = 0; i < array_hot.length(); i++) {
								JSONObject object_hot = array_hot.getJSONObject(i);
								HotSortListViewItem item = new HotSortListViewItem();
								item.setId(object_hot.optString("id"));
								item.setName(object_hot.optString("name"));
								item.setIcon(object_hot.optString("icon"));
								item.setDescription(object_hot.optString("description"));
								item.setCount(object_hot.optString("count"));
								item.setBid(object_hot.optString("bid"));
								
								
								// Unlike the optString calls above, getString throws when "count"
								// is absent. That jumps to the catch and skips the adapter update.
								Log.v("count", "--------list count--------"+object_hot.getString("count"));
								hotSortListViewItemList.add(item);
		    				}
		    				
		    				// The adapter is made once, on the first reply. Later replies, such as
		    				// an age reload, swap its list and notify it, so the ListView keeps
		    				// the same adapter.
		    				if (resourceAdapter==null) {
		    					resourceAdapter = new CheckResourceSortAdapter(CheckResourceSortActivity.this, hotSortListViewItemList);
								lv_sec_resource_sort.setAdapter(resourceAdapter);
							}else {
								resourceAdapter.setListItem(hotSortListViewItemList);
								resourceAdapter.notifyDataSetChanged();
							}
						}else {
							Toast.makeText(CheckResourceSortActivity.this, "暂时没有合集哦~", Toast.LENGTH_SHORT).show();
						}
		    			
		    			// Dismiss is called on the parsed path, in the catch and in the non-200
		    			// branch, so the dialog closes whatever the parse result.
		    			dialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
						Log.v("check", "------------e-----" + e.getMessage());
						dialog.dismiss();
					}
	            }else {
	            	Toast.makeText(CheckResourceSortActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
	            	dialog.dismiss();
				}
	        }

	        @Override
	        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
	            // 请求失败
	        	e.printStackTrace();
	        	Log.v("check", "------------onFailure-----" + e);
	        	Toast.makeText(CheckResourceSortActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
	        	dialog.dismiss();
	        }
	    });
	}
	
	
	/**
	 * 获取热门合集数据的方法
	 */
	public void getHotUnionAsyncHttpClientPost( int num) {
		dialog.setContent("请稍候...");
		dialog.show();
		AsyncHttpClient client = new AsyncHttpClient();
	    // 定义服务器端的url

	    String url = "http://www.app.example/index.php?&app=api&mod=Source&act=getHotGroup";

	    // 设置请求传递的参数
	    RequestParams params = new RequestParams();
	    //  返回的数据数
	    params.put("num", "8");

	    // 发送请求
	    client.post(url, params, new AsyncHttpResponseHandler() {
	        @Override
	        public void onSuccess(int statusCode, Header[] headers, byte[] response) {
	        	
	        	// Reset at the start of each reply, before the status check, so from here on the
	        	// field holds only this reply's items.
	        	secHotUnion_list = new ArrayList<SecHotSortGridViewItem>();
	            // 若请求成功
	            if (statusCode == 200) {
	            	String data=byteToString(response);
	                //在这里就是响应返回之后对数据进行操作了
	            	Log.v("union", "------------union-----" + data);
	            	
	            	try {
						// Unlike the category reply, this one is a bare JSON array of collections.
						JSONArray array = new JSONArray(data);
						//获取数组节点
						for (int i = 0; i < array.length(); i++) {
							JSONObject object = array.getJSONObject(i);
							SecHotSortGridViewItem item = new SecHotSortGridViewItem();
							item.setId(object.optString("id"));
							//获取图片地址
							item.setPic(object.optString("icon"));
							//获取名字
							item.setName(object.optString("name"));
							item.setBid(object.optString("bid"));
							secHotUnion_list.add(item);
						}
						Log.v("union", "------------union list-----" + secHotUnion_list.size());
						// A new adapter is set on every reply. It is built on the same list that
						// the tap handler reads.
						horizontal_listview.setAdapter(new SecHotSortHoritalAdapter(CheckResourceSortActivity.this, secHotUnion_list));
						dialog.dismiss();
					} catch (JSONException e) {
						e.printStackTrace();
						dialog.dismiss();
					}
            }else {
            	Toast.makeText(CheckResourceSortActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
            	dialog.dismiss();
			}
	            
	        }

	        @Override
	        public void onFailure(int statusCode, Header[] headers, byte[] errorResponse, Throwable e) {
	            // 请求失败
	        	e.printStackTrace();
	        	Log.v("union", "----onFailure-------union-----");
	        	Toast.makeText(CheckResourceSortActivity.this, "网络异常", Toast.LENGTH_SHORT).show();
	        	dialog.dismiss();
	        }
	    });
	}

	/**
	 * listview的回调接口
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long index) {
		// One listener serves all three lists, so the parent's id picks the branch.
		switch (parent.getId()) {
		case R.id.lv_sec_resource_sort:
			
			Intent intent=new Intent(CheckResourceSortActivity.this, CheckResourceUnionActivity.class);
			// position indexes hotSortListViewItemList directly, which matches because the adapter
			// was given that same list.
			intent.putExtra("id", hotSortListViewItemList.get(position).getId());
			//图标的地址
			intent.putExtra("cover", hotSortListViewItemList.get(position).getIcon());
			intent.putExtra("bid", hotSortListViewItemList.get(position).getBid());
			intent.putExtra("albumName", hotSortListViewItemList.get(position).getName());
			Log.v("albumName", "--------sort--------send---------"+hotSortListViewItemList.get(position).getName());
			
			startActivity(intent);
			Log.v("click", "----------listview----------");
			break;
		case R.id.age_listview:
			// Hides the picker first, then retitles the toggle; an age named "3" gives 切换年龄(3岁).
			rl_age.setVisibility(View.GONE);
			//切换年龄按钮内容
			tv_toggle_age.setText("切换年龄("+ageAdapter.getItem(position).getName()+"岁)");
			
			// Reloads the list with the stored category id and the chosen age; with no id only the
			// toast shows.
			if (id!=null) {
				//获取分类列表数据
				getHotSortListViewAsyncHttpClientPost(id, ageAdapter.getItem(position).getId()+"");
			}else {
				Toast.makeText(CheckResourceSortActivity.this, "异常，请检查信息", Toast.LENGTH_SHORT).show();
			}
			
			break;
		case R.id.horizontal_listview:
			// Hot items send id, cover and bid but no albumName, unlike rows from the category
			// list.
			Intent i = new Intent(CheckResourceSortActivity.this, CheckResourceUnionActivity.class);
			i.putExtra("id", secHotUnion_list.get(position).getId());
			//获取图片地址
			i.putExtra("cover", secHotUnion_list.get(position).getPic());
			i.putExtra("bid", secHotUnion_list.get(position).getBid());
			
			Log.v("union_id", "-------id---------"+secHotUnion_list.get(position).getId());
			startActivity(i);
			break;
		default:
			break;
		}

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_actionbar_mycenter_babyinfo_back:
			//返回
			finish();
			break;
		case R.id.tv_toggle_age:
			// Only shows the picker; hiding is left to an age tap or to onTouch.
			rl_age.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}		
	}

	/**
	 * Sets a fixed size of 200 by 150 pixels and turns off the animation. The transparent
	 * background is what lets a back press or an outside touch dismiss the popup.
	 */
	private void initPopUpWindow(PopupWindow popUp) {
		popUp.setAnimationStyle(0);
		popUp.setWidth(200);
		popUp.setHeight(150);
		// 实例化一个ColorDrawable颜色为透明
		ColorDrawable dw = new ColorDrawable(0x00000000);
		// 点back键和其他地方使其消失,设置了这个才能触发OnDismisslistener ，设置其他控件变化等操作
		popUp.setBackgroundDrawable(dw);
	}
	
	/**
	 * Decodes the bytes as UTF-8. If the charset lookup throws, it prints the trace and returns
	 * null.
	 */
	public String byteToString(byte[] response) {
		String strRead = null;
		try {
			strRead = new String(response,"utf-8");
		} catch (UnsupportedEncodingException e1) {
			e1.printStackTrace();
		}
		
		return strRead;
	}

	/**
	 * 监听触摸事件得到外部层layout的左上右下坐标
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		// getTop and the other edges are in the coordinates of pop_layout's parent, while getX and
		// getY are relative to rl_age, the view this listener is on; the test lines up when rl_age
		// is that parent.
		View rl=findViewById(R.id.pop_layout);
		int top=rl.getTop();
		int bottom=rl.getBottom();		
		int left=rl.getLeft();
		int right=rl.getRight();
		//获取x,y坐标
		int x=(int)event.getX();
		int y=(int)event.getY();
		// Only a finger lift is tested. With pop_layout spanning top 100 to bottom 400, a lift at
		// y 450 hides the picker, while a lift at y 250 with x inside the left and right edges
		// keeps it open.
		if(event.getAction()==MotionEvent.ACTION_UP){
			if(y<top||y>bottom){
				//判断触摸有没有在范围内
				rl_age.setVisibility(View.GONE);
			}
			if (x<left||x>right) {
				rl_age.setVisibility(View.GONE);
			}
		}
		// Returning true claims the gesture, so the later move and up events keep arriving here
		// after the down.
		return true;
	}
	
}
