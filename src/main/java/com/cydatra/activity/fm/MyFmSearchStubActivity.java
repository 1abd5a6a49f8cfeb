/*
 * Loads a list of suggested items from a web service and shows them, then lets the user pick one
 * to view. While the request runs a dialog that cannot be dismissed by touching outside it is
 * shown, and every result path closes it. A tapped item opens a detail screen for a result. When
 * that screen returns the item, this activity hands it back to its own caller under a different
 * result code and closes, so the item passes back through both screens.
 */
package com.cydatra.activity.fm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.cydatra.R;
import com.cydatra.adapter.fmplayer.MyFmRecommendStoryAdapter;
import com.cydatra.bean.fm.FMSearchStubItem;
import com.cydatra.common.Constants;
import com.cydatra.common.FontManager;
import com.cydatra.common.UniCodeToUTF8;
import com.cydatra.widget.SmallDialog;

import java.util.ArrayList;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFmSearchStubActivity extends Activity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private ListView lv_recommend_story;
	private ImageButton btn_actionbar_recommend_story_back;

	/**
	 * Filled only by a successful response; item clicks depend on it because the adapter is built
	 * from this same list.
	 */
	private ArrayList<FMSearchStubItem> searchStub_list;
	private SmallDialog dialog;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_home_recommend_story);
		ViewGroup root = (ViewGroup) findViewById(R.id.root);
		if (root != null) {
			FontManager.changeFonts(root);
		}

		dialog = new SmallDialog(MyFmSearchStubActivity.this, "");
		dialog.setCanceledOnTouchOutside(false);

		lv_recommend_story = (ListView) findViewById(R.id.lv_recommend_story);
		btn_actionbar_recommend_story_back = (ImageButton) findViewById(R.id.btn_actionbar_recommend_story_back);

		lv_recommend_story.setOnItemClickListener(this);
		btn_actionbar_recommend_story_back.setOnClickListener(this);

		getStubAsyncHttpClientPost();

	}

	/**
	 * The request runs asynchronously, so this returns at once and the callbacks below fill the
	 * list later.
	 */
	public void getStubAsyncHttpClientPost() {
		dialog.setContent("加载中...");
		dialog.show();

		AsyncHttpClient client = new AsyncHttpClient();
		String url = "http://www.service.example/index.php?app=api&mod=Source&act=getTopSource";

		client.post(url, new AsyncHttpResponseHandler() {

			@Override
			public void onSuccess(int statusCode, Header[] arg1, byte[] result) {

				// A new list is made for each response, so a reload replaces the old entries
				// instead of adding to them.
				searchStub_list = new ArrayList<FMSearchStubItem>();

				if (statusCode == 200) {
					// The bytes are turned into a string with the platform default charset before
					// the escape decoding runs.
					String response = new String(result);
					response = UniCodeToUTF8.decodeUnicode(response);
					Log.v("result", "------------sort-----" + response);

					try {
						JSONObject object = new JSONObject(response);
						JSONArray array = object.getJSONArray("data");

						// Each object in "data" becomes one item, with "name" as the title and
						// "word" as the content; an entry missing either key throws and lands in
						// the catch block.
						for (int i = 0; i < array.length(); i++) {
							JSONObject object2 = array.getJSONObject(i);

							FMSearchStubItem item = new FMSearchStubItem();

							item.setTitle(object2.getString("name"));
							item.setContent(object2.getString("word"));

							searchStub_list.add(item);
						}

						Log.v("result", "------------sort list-----"
								+ searchStub_list.size());
						lv_recommend_story
								.setAdapter(new MyFmRecommendStoryAdapter(
										MyFmSearchStubActivity.this,
										searchStub_list));
						dialog.dismiss();

					} catch (JSONException e) {
						e.printStackTrace();
						Toast.makeText(MyFmSearchStubActivity.this, "加载失败1",
								Toast.LENGTH_SHORT).show();
						dialog.dismiss();
					}
				} else {
					Toast.makeText(MyFmSearchStubActivity.this, "网络异常",
							Toast.LENGTH_SHORT).show();
					dialog.dismiss();
				}
			}

			// Called for network errors and for non-success HTTP statuses, so the status check in
			// onSuccess covers only the remaining responses.
			@Override
			public void onFailure(int arg0, Header[] arg1, byte[] arg2,
					Throwable error) {
				error.printStackTrace();

				Log.v("failure", "------------sort-----");
				Toast.makeText(MyFmSearchStubActivity.this, "加载失败2",
						Toast.LENGTH_SHORT).show();
				dialog.dismiss();
			}
		});

	}

	/**
	 * Only the back button is given this listener, so every click here closes the screen.
	 */
	@Override
	public void onClick(View v) {
		finish();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FMSearchStubItem stubItem = searchStub_list.get(position);
		Intent intent = new Intent(MyFmSearchStubActivity.this,MyFmStubContentActivity.class);
		intent.putExtra("stubItem", stubItem);
		startActivityForResult(intent, Constants.REQUEST_ADD_MYFM_RECORDER_TO_CONTENT_LRC);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// All three checks must pass; a detail screen closed with its back button sends no result
		// data, so this activity stays open and the list remains usable.
		if (requestCode == Constants.REQUEST_ADD_MYFM_RECORDER_TO_CONTENT_LRC
				&& resultCode == Constants.RESULT_ADD_MYFM_RECORDER_TO_CONTENT_LRC
				&& data != null) {
			FMSearchStubItem stubItemBean = (FMSearchStubItem) data.getSerializableExtra("stubItem");
			
			Intent intent = new Intent();
			intent.putExtra("stubItem", stubItemBean);
			setResult(Constants.RESULT_ADD_MYFM_RECORDER_TO_LISTVIEW_LRC, intent);
			finish();
		}
	}

}
