/*
 * Shows the title and content of one item passed in the "stubItem" extra. The add action returns
 * that same item to the caller with a result code, while back simply closes the screen.
 */
package com.cydatra.activity.fm;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.cydatra.R;
import com.cydatra.bean.fm.FMSearchStubItem;
import com.cydatra.common.Constants;
import com.cydatra.common.FontManager;

public class MyFmStubContentActivity extends Activity implements
		View.OnClickListener {

	private ImageButton btn_actionbar_fm_addsub_back;
	private TextView tv_action_addsub, tv_stubshow_content,tv_stubshow_title;

	FMSearchStubItem stubItem;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.fm_addsub_home);
		
	
		 ViewGroup root = (ViewGroup)findViewById(R.id.root);
		 if(root!=null){
		 FontManager.changeFonts(root);
		 }

		tv_stubshow_title = (TextView) findViewById(R.id.tv_stubshow_title);
		tv_stubshow_content = (TextView) findViewById(R.id.tv_stubshow_content);
		tv_action_addsub = (TextView) findViewById(R.id.tv_action_addsub);
		btn_actionbar_fm_addsub_back = (ImageButton) findViewById(R.id.btn_actionbar_fm_addsub_back);

		// The item must be in the intent, since its getters are called at once with no null check.
		stubItem = (FMSearchStubItem) getIntent().getSerializableExtra(
				"stubItem");
		
		String title = stubItem.getTitle();
		String content = stubItem.getContent();

		tv_stubshow_title.setText(title);
		tv_stubshow_content.setText(content);

		tv_action_addsub.setOnClickListener(this);
		btn_actionbar_fm_addsub_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_actionbar_fm_addsub_back:
			finish();
			break;
		case R.id.tv_action_addsub:
			Intent intent = new Intent();
			intent.putExtra("stubItem", stubItem);
			// This result code is the one the list screen checks for before passing the item on to
			// its own caller.
			setResult(Constants.RESULT_ADD_MYFM_RECORDER_TO_CONTENT_LRC, intent);
			finish();
			break;

		}
	}

}
