package com.cydatra.activity.mycenter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.umeng.update.UmengUpdateAgent;
import com.umeng.update.UmengUpdateListener;
import com.umeng.update.UpdateResponse;
import com.cydatra.R;
import com.cydatra.activity.mycenter.aboutus.BrandIntroductionActivity;
import com.cydatra.activity.mycenter.aboutus.CopyRigthActivity;
import com.cydatra.activity.mycenter.aboutus.UserAgreementActivity;
import com.cydatra.common.FontManager;

public class AboutUsActivity extends Activity implements View.OnClickListener{
	
	private ImageButton btn_actionbar_mycenter_aboutus_back;

	private RelativeLayout layout_mycenter_aboutus_brand;
	private RelativeLayout layout_mycenter_aboutus_agreement;
	private RelativeLayout layout_mycenter_aboutus_copyright;
	private RelativeLayout layout_mycenter_aboutus_check;
	private RelativeLayout layout_mycenter_aboutus_score;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycenter_home_aboutus);
		//1,字体
		ViewGroup root = (ViewGroup) findViewById(R.id.root);
		if(root!=null){
			 FontManager.changeFonts(root);
		}
		layout_mycenter_aboutus_brand =(RelativeLayout)findViewById(R.id.layout_mycenter_aboutus_brand);
		layout_mycenter_aboutus_agreement =(RelativeLayout)findViewById(R.id.layout_mycenter_aboutus_agreement);
		layout_mycenter_aboutus_copyright =(RelativeLayout)findViewById(R.id.layout_mycenter_aboutus_copyright);
		layout_mycenter_aboutus_check =(RelativeLayout)findViewById(R.id.layout_mycenter_aboutus_check);
		layout_mycenter_aboutus_score =(RelativeLayout)findViewById(R.id.layout_mycenter_aboutus_score);
		
		btn_actionbar_mycenter_aboutus_back=(ImageButton)findViewById(R.id.btn_actionbar_mycenter_aboutus_back);
		
		layout_mycenter_aboutus_brand.setOnClickListener(this);
		layout_mycenter_aboutus_agreement.setOnClickListener(this);
		layout_mycenter_aboutus_copyright.setOnClickListener(this);
		layout_mycenter_aboutus_check.setOnClickListener(this);
		layout_mycenter_aboutus_score.setOnClickListener(this);

		
		btn_actionbar_mycenter_aboutus_back.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_actionbar_mycenter_aboutus_back:
			finish();
			break;
		//品牌介绍
		case R.id.layout_mycenter_aboutus_brand:
			Intent intent = new Intent(AboutUsActivity.this,BrandIntroductionActivity.class);
			startActivity(intent);
			break;
		//用户协议
		case R.id.layout_mycenter_aboutus_agreement:
			Intent intent_agreement = new Intent(AboutUsActivity.this,UserAgreementActivity.class);
			startActivity(intent_agreement);
			break;
		//授权版权
		case R.id.layout_mycenter_aboutus_copyright:
			Intent intent_copyright = new Intent(AboutUsActivity.this,CopyRigthActivity.class);
			startActivity(intent_copyright);
			break;
		//版本检测
		case R.id.layout_mycenter_aboutus_check:
			// Turns off the agent's own popup, so the listener below decides what to show for
			// every result.
			UmengUpdateAgent.setUpdateAutoPopup(false); 
			// Registered on the agent on each click, so the newest listener receives the result of
			// the check started just below. Status values other than 0 to 3 fall through the
			// switch and show nothing.
			UmengUpdateAgent.setUpdateListener(new UmengUpdateListener() { 
			@Override 
			public void onUpdateReturned(int updateStatus, UpdateResponse updateInfo) { 
			switch (updateStatus) { 
			case 0: // has update 
			 UmengUpdateAgent.showUpdateDialog(AboutUsActivity.this, updateInfo); 
			break;
			case 1: // has no update 
			Toast.makeText(AboutUsActivity.this, "已是最新版本", Toast.LENGTH_SHORT).show(); 
			break; 
			case 2: // none wifi 
			Toast.makeText(AboutUsActivity.this, "只允许在WIFI下更新", Toast.LENGTH_SHORT).show(); 
			break; 
			case 3: // time out 
			Toast.makeText(AboutUsActivity.this, "网络超时", Toast.LENGTH_SHORT).show(); 
			break; 
			} 
			} 
			});
			// Starts the check; the outcome arrives later in onUpdateReturned, not as a return
			// value here.
			UmengUpdateAgent.update(this);
			break;
			
			//去评分
		case R.id.layout_mycenter_aboutus_score:
			Uri uri;
			try {
				// Builds the market URI from this app's own package name, so the store opens this
				// app's details page.
				uri = Uri.parse("market://details?id=" + this.getPackageName());
				Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
				// Starts the market activity in its own task instead of on top of this screen's
				// back stack.
				intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				this.startActivity(intent1);
			} catch (ActivityNotFoundException e) {
				// no market app on the device
				Toast.makeText(this, "不能加载此应用商店!", Toast.LENGTH_SHORT).show();
			}
			break;
		default:
			break;
		}
		
	}

}
