/*
 * Fetches one server-side text by config name and shows it on the screen. onCreate inflates the
 * layout, applies fonts, creates a progress dialog and wires the back button, then calls
 * getBrandIntroduction. The network callback either fills tv_contents or shows a toast, and every
 * path dismisses the dialog.
 */
package com.cydatra.activity.mycenter.aboutus;

import android.app.Activity;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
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

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class BrandIntroductionActivity extends Activity {
	/**
	 * Sent as the name query parameter. It selects which stored text the server returns in
	 * data.config.
	 */
	private static final String VALUE = "brand_introduction";
	private ImageButton btn_actionbar_mycenter_aboutus_brandintroduction_back;
	private TextView tv_contents;
	private SmallDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.mycenter_aboutus_brandintroduction);
		ViewGroup viewGroup = (ViewGroup) findViewById(R.id.root);
		if (viewGroup != null) {
			FontManager.changeFonts(viewGroup);
		}
		
		// The dialog must exist before getBrandIntroduction runs, because that method sets the
		// dialog's text and shows it straight away.
		dialog = new SmallDialog(this, "");
		// Touching outside the dialog cannot close it, so it stays up until a callback dismisses
		// it.
		dialog.setCanceledOnTouchOutside(false);

		btn_actionbar_mycenter_aboutus_brandintroduction_back = (ImageButton) findViewById(R.id.btn_actionbar_mycenter_aboutus_brandintroduction_back);
		btn_actionbar_mycenter_aboutus_brandintroduction_back.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				finish();		
			}
		});

		// This view has to be bound before the request starts, because OnReceive writes into it.
		tv_contents = (TextView) findViewById(R.id.tv_contents);
		
		getBrandIntroduction();
	}

	private void getBrandIntroduction() {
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
						// Html.fromHtml returns a Spanned, but joining it to a String keeps only
						// its plain text. The view therefore gets the rendered text with a
						// tab-and-space indent in front and no styling.
						tv_contents.setText("\t\t   "+Html.fromHtml(result));
						Log.v("brand", "----------------"+Html.fromHtml(result));
					} else {
						String message = data.getString("message");
						Toast.makeText(BrandIntroductionActivity.this, message, Toast.LENGTH_LONG).show();
					}
				} catch (JSONException e) {
					e.printStackTrace();
				} finally {
					// Runs on every path (success, a server message, or a JSON error), so the
					// dialog never stays open after a response.
					dialog.dismiss();
				}
			}
			
			@Override
			public void OnError(String error) {
				dialog.dismiss();
				Toast.makeText(BrandIntroductionActivity.this, error, Toast.LENGTH_SHORT).show();
			}
		});
	}
	
	/**
	 * Parses two fixed timestamps in the device's default time zone and prints their epoch
	 * milliseconds with no line break between them.
	 */
	private void test(){ 
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss"); 
        String date = "2015-04-21 00:00:00"; 
        try { 
            Date d = sdf.parse(date); 
            long l = d.getTime(); 
            System.out.print("Format To times:"+l); 
            
            date = "2015-05-10 08:00:00"; 
            l = sdf.parse(date).getTime(); 
            System.out.print("Format To times:"+l); 
            
        } catch (ParseException e) { 
            e.printStackTrace(); 
        } 
    }
}
