package com.cydatra.activity.mycenter.aboutus;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.cydatra.R;
import com.cydatra.common.FontManager;
import com.cydatra.common.jsondemo.JsonDataListener;
import com.cydatra.common.jsondemo.NetComTools;
import com.cydatra.widget.SmallDialog;

import org.json.JSONException;
import org.json.JSONObject;

public class CopyRigthActivity extends Activity {
	/**
	 * The config name the server looks up; it is appended as the name query parameter.
	 */
	private static final String VALUE = "copyright_statement";
	private ImageButton btn_actionbar_mycenter_aboutus_copyright_back;
	private TextView tv_contents;
	private SmallDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycenter_aboutus_copyright);
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.root);
		if (viewGroup != null) {
			FontManager.changeFonts(viewGroup);
		}
		// The dialog is created before getCopyRight, which shows it immediately. Outside touches
		// cannot close it.
		dialog = new SmallDialog(this, "");
		dialog.setCanceledOnTouchOutside(false);
		
		btn_actionbar_mycenter_aboutus_copyright_back = (ImageButton) findViewById(R.id.btn_actionbar_mycenter_aboutus_copyright_back);
		btn_actionbar_mycenter_aboutus_copyright_back.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		tv_contents = (TextView) findViewById(R.id.tv_contents);
		getCopyRight();
	}

	private void getCopyRight() {
		dialog.setContent("加载中...");
		dialog.show();
		
		String urlString = "http://www.app-host.example/index.php?"+"app=api&mod=ElseConfig&act=getByName&name="+VALUE;
		NetComTools.getInstance(this).getNetJson(urlString, new JsonDataListener() {
			
			@Override
			public void OnReceive(JSONObject data) {
				int state;
				try {
					state = data.getInt("state");
					if (1 == state) {
						JSONObject dataObject = data.getJSONObject("data");
						String result = dataObject.getString("config");
						// The Spanned is joined into a String, so only its plain text is shown,
						// after a tab, space, tab indent.
						tv_contents.setText("\t \t   "+Html.fromHtml(result));
					} else {
						String message = data.getString("message");
						Toast.makeText(CopyRigthActivity.this, message, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// The dialog is dismissed in finally, so a JSONException or a non-1 state also
					// closes it.
					dialog.dismiss();
				}
			}
			
			@Override
			public void OnError(String error) {
				// Transport errors close the dialog and show the error text that NetComTools
				// passes in.
				dialog.dismiss();
				Toast.makeText(CopyRigthActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		});
	}

}
