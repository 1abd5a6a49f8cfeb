/*
 * An overlay that trades places with a content view: show and error(text, view) hide the given
 * view and reveal this one, hide does the reverse, and error(text) only toasts and hides the
 * overlay. Each method posts its change to this view's queue, so it may be called off the UI
 * thread, and the changes apply in call order. Every constructor inflates the layout, and the view
 * starts out GONE.
 */
package com.cydatra.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.cydatra.R;

public class LoadingView extends RelativeLayout {
    private View loading;
    private ProgressBar progress_bar;
    private TextView tv_msg;

    public LoadingView(Context context) {
        super(context);
        initOtherComponent(context);
    }

    public LoadingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initOtherComponent(context);
    }

    public LoadingView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initOtherComponent(context);
    }
    /**
     * When view is null nothing changes, so the overlay keeps its current visibility.
     */
    public void show(final View view){

        post(new Runnable() {
            @Override
            public void run() {
                if (view != null) {
                    view.setVisibility(View.GONE);
                    setVisibility(View.VISIBLE);
                }
            }
        });

    }
    /**
     * Puts text in the overlay's message field, unlike error(String), which toasts and hides the
     * overlay; a null view throws inside the posted runnable.
     */
    public void error(final String text, final View view){

        post(new Runnable() {
            @Override
            public void run() {
                tv_msg.setText(text);
                view.setVisibility(View.GONE);
                setVisibility(View.VISIBLE);
            }
        });

    }

    public void error(final String text){
        post(new Runnable() {
            @Override
            public void run() {

                Toast.makeText(getContext(), text, Toast.LENGTH_SHORT).show();
                setVisibility(View.GONE);
            }
        });

    }

    /**
     * Reverse of show, but without the null check, so a null view throws when the runnable runs.
     */
    public void hide(final View view){


        post(new Runnable() {
            @Override
            public void run() {
                view.setVisibility(View.VISIBLE);
                setVisibility(View.GONE);
            }
        });



    }
    private void initOtherComponent(Context context){
        // Inflating with this as root attaches the loading layout as children, so the lookups
        // below search inside it.
        inflate(context, R.layout.loading, this);
        loading = findViewById(R.id.loading);
        progress_bar = (ProgressBar) findViewById(R.id.progressbar);
        tv_msg=(TextView) findViewById(R.id.tv_msg);
        // Stays hidden until show or error(text, view) is called.
        this.setVisibility(View.GONE);

    }

    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Clicks are forwarded to the inner loading view instead of this layout, and a null
        // listener is ignored rather than clearing the current one.
        if (l != null)
            loading.setOnClickListener(l);
    }



}
