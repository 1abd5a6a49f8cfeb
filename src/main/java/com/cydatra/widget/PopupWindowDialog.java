/*
 * Wraps an AlertDialog around a common two-button layout with optional title and tips text, and
 * reports which button was pressed to a TaskListener. The constructor inflates the layout, applies
 * FontManager fonts to it, fills or hides the texts, wires the buttons and creates the dialog;
 * show displays it. Either button dismisses the dialog before calling the listener, which may be
 * set or replaced at any time before the click.
 */
package com.cydatra.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.cydatra.R;
import com.cydatra.common.FontManager;

public class PopupWindowDialog {

    /**
     * Assigned at the end of the constructor; the click handlers read it only when a button is
     * pressed, by which time it is set.
     */
    AlertDialog dialog = null;
    TextView tv_ok;
    TextView tv_cancle;
    TextView tv_title;
    TextView tv_tips;
    AlertDialog.Builder builder;
    LayoutInflater inflater;
    View view;
    Context context;
    /**
     * May stay null, in which case a click only dismisses the dialog.
     */
    TaskListener listener;


    public PopupWindowDialog(Context context, String title, String tips, String str_cancel, String str_ok) {

        this.context = context;
        inflater = LayoutInflater.from(this.context);

        view = inflater.inflate(R.layout.componeng_popupdialog_common, null);
        FontManager.changeFonts((ViewGroup) view);
        builder = new AlertDialog.Builder(context);
        builder.setView(view);

        tv_ok = (TextView) view.findViewById(R.id.tv_ok);
        tv_cancle = (TextView) view.findViewById(R.id.tv_cancle);
        tv_title = (TextView) view.findViewById(R.id.tv_title);
        tv_tips = (TextView) view.findViewById(R.id.tv_tips);

        // A blank or whitespace-only title hides the title view; a null title throws
        // NullPointerException, and so do null tips, cancel or ok strings below.
        if (title.trim().equals("")) {
            tv_title.setVisibility(View.GONE);
        } else {
            tv_title.setVisibility(View.VISIBLE);
            tv_title.setText(title);
        }

        if (tips.trim().equals("")) {
            tv_tips.setVisibility(View.GONE);
        } else {
            tv_tips.setVisibility(View.VISIBLE);
            tv_tips.setText(tips);
        }

        // A blank label keeps the button text from the layout.
        if (!str_ok.trim().equals("")) {tv_ok.setText(str_ok);}
        if (!str_cancel.trim().equals("")) {tv_cancle.setText(str_cancel);}

        // The handlers are attached before dialog exists, but they read the field when clicked,
        // not now.
        setOnClickListener();

        dialog = builder.create();
    }

    public TaskListener getTaskListener() {
        return listener;
    }

    public void setTaskListener(TaskListener listener) {
        this.listener = listener;
    }

    private void setOnClickListener() {

        tv_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is dismissed first, so the listener runs after the dialog has begun
                // to close.
                dialog.dismiss();
                if (listener != null) {
                    listener.onSuccess();
                }
            }

        });

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onCancel();
                }
            }
        });
    }

    /**
     * 显示对话框
     */
    public void show() {
        if (dialog != null) {
            dialog.show();
        }
    }
}
