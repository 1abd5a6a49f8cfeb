/*
 * A feedback form that sends the user's name, contact number and message to a server as an HTTP
 * GET query. The launching intent's "feedback" extra selects the screen title and the type tag
 * sent with the form. The submit button calls commit, which checks that the required fields are
 * filled, URL-encodes them, adds the user id when one exists, and shows a blocking dialog until
 * the JSON reply or an error arrives. A reply whose state is 1 closes the screen. Any other state
 * shows the server's message, an error shows the error text, and the form stays open in both
 * cases.
 */
package com.cydatra.activity.mycenter;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cydatra.R;
import com.cydatra.common.FontManager;
import com.cydatra.common.Utils;
import com.cydatra.common.jsondemo.JsonDataListener;
import com.cydatra.common.jsondemo.NetComTools;
import com.cydatra.widget.SmallDialog;

import java.net.URLEncoder;

import org.json.JSONException;
import org.json.JSONObject;

public class AdviceActivity extends Activity implements View.OnClickListener{
	private static final String TAG = AdviceActivity.class.getSimpleName();
	private Button btn_product_submitadvice;
	private ImageButton btn_actionbar_mycenter_advice_product_back;
	private TextView tv_action_mycenter_advice_product;

	private EditText et_name;
	private EditText et_qq;
	private EditText et_phone;
	private EditText et_qa;
	private EditText et_addr;
	private EditText et_email;
	
	private SmallDialog dialog;
	
	
	private int feedback_type=0;
	/**
	 * Static, so the value from the most recently created instance is the one that commit sends.
	 */
	private static String type="";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycenter_home_advice_product);
		//设置字体
		ViewGroup root = (ViewGroup) findViewById(R.id.root);
		if(root!=null){
			 FontManager.changeFonts(root);
		}
		dialog = new SmallDialog(AdviceActivity.this, "");
		dialog.setCanceledOnTouchOutside(false);
		
		tv_action_mycenter_advice_product=(TextView)findViewById(R.id.tv_action_mycenter_advice_product);
		
		btn_actionbar_mycenter_advice_product_back=(ImageButton)findViewById(R.id.btn_actionbar_mycenter_advice_product_back);
		
        btn_actionbar_mycenter_advice_product_back.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				finish();
			}
        	
        });
		
		et_name=(EditText)findViewById(R.id.et_mycenter_advice_product_yourname);
		et_phone=(EditText)findViewById(R.id.et_mycenter_advice_product_phone);
		et_qa=(EditText)findViewById(R.id.et_mycenter_advice_product_feedback);
		
		
		btn_product_submitadvice=(Button)findViewById(R.id.btn_product_submitadvice);
		btn_product_submitadvice.setOnClickListener(this);
		 //从意见反馈的择项 传 递过来的参数 
        feedback_type = getIntent().getIntExtra("feedback", 1);
        if (feedback_type == 0) {
        	type = "userhome";
        	tv_action_mycenter_advice_product.setText("软件意见反馈");
		}
        else {
        	type = "xbdhome";
        	tv_action_mycenter_advice_product.setText("产品意见反馈");
		}

	}
	/**
	 * Returns early with a toast when name or phone is blank after trimming, so no request is
	 * sent. The message text itself may be empty.
	 */
	public void commit(View v) {
		String name = et_name.getText().toString().trim();
		if (name.isEmpty()) {
			Toast.makeText(this, "请填写您的姓名", Toast.LENGTH_SHORT).show();
			return;
		}
		// Encoded before being placed in the query string, so spaces, '&' and non-ASCII characters
		// do not break the parameters.
		name = URLEncoder.encode(name);

		String phone = et_phone.getText().toString().trim();
		if (phone.isEmpty()) {
			Toast.makeText(this, "请填写您的联系方式", Toast.LENGTH_SHORT).show();
			return;
		}
		phone = URLEncoder.encode(phone);
		
		String qa = et_qa.getText().toString().trim();
		qa = URLEncoder.encode(qa);
        String url = "https://www.appserver.example/index.php?app=api&mod=Feedback&act=send";
        
        url +="&name="+name;

        url +="&tel="+phone+"&content="+qa; //这里是意见反馈的内容 用户输入的。。。
        url +="&type="+type; //什么地方提交的
        // The uid parameter is added only when Utils returns a non-null id, so the request is also
        // sent without a user id.
        if (Utils.getUid(AdviceActivity.this) != null)
            url +="&uid="+Utils.getUid(AdviceActivity.this);
        dialog.setContent("请稍后...");
        // Shown before the request starts; every callback path below dismisses it.
        dialog.show();
        NetComTools.getInstance(this).getNetJson(url, new JsonDataListener() {

            @Override
            public void OnReceive(JSONObject jsonObject) {
                try {
                    int state = jsonObject.getInt("state");
                    String message = jsonObject.getString("message");
                    // Only state 1 counts as success and closes the screen. Any other state shows
                    // the server's message and leaves the form filled in for another try.
                    if (state == 1) {
                        Toast.makeText(AdviceActivity.this, "感谢您的意见反馈", Toast.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Toast.makeText(AdviceActivity.this, message, Toast.LENGTH_SHORT).show();
                    }
                    dialog.dismiss();
                } catch (JSONException e) {
                    e.printStackTrace();
                    dialog.dismiss();
                }

            }

            @Override
            public void OnError(String error) {
                dialog.dismiss();
                Toast.makeText(AdviceActivity.this, error, Toast.LENGTH_SHORT).show();
            }
        });

	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_product_submitadvice:
			commit(v);
			break;
		default:
			break;
		}

	}
}
