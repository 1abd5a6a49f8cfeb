/*
 * Shows the product feedback layout and routes clicks from its back button and its submit button
 * to a single handler, where only the back button has a branch, and it closes the screen.
 */
package com.cydatra.activity.shop;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;

import com.cydatra.R;
import com.cydatra.common.FontManager;

/**
 * 产品反馈
 * 
 */
public class ProductFeedBackActivity extends Activity implements View.OnClickListener {
    private ImageButton btn_actionbar_mycenter_advice_product_back;
    private Button      btn_product_submitadvice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.mycenter_home_advice_product);
        ViewGroup root = (ViewGroup) findViewById(R.id.root);
        if (root != null) {
            // Fonts are applied across the whole layout tree before the buttons are looked up.
            FontManager.changeFonts(root);
        }

        btn_actionbar_mycenter_advice_product_back = (ImageButton) findViewById(R.id.btn_actionbar_mycenter_advice_product_back);
        btn_product_submitadvice = (Button) findViewById(R.id.btn_product_submitadvice);

        btn_actionbar_mycenter_advice_product_back.setOnClickListener(this);
        btn_product_submitadvice.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A submit click reaches the default branch, which does nothing.
        switch (v.getId()) {
            case R.id.btn_actionbar_mycenter_advice_product_back:
                finish();
                break;
            default:
                break;
        }

    }

}
