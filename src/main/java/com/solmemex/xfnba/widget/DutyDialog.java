/*
 * Title-less dialog with two buttons; the caller supplies their labels and click actions through
 * the two setters. A click only calls the given listener, so that listener must dismiss the dialog
 * itself.
 */
package com.solmemex.xfnba.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.view.Window;
import android.widget.Button;

import com.solmemex.xfnba.R;

public class DutyDialog extends Dialog {

    public DutyDialog(Context context) {
        super(context);
        // requestWindowFeature must come before setContentView, or Android throws once content is
        // set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_duty);
    }

    public void setYesOnclickListener(String text, final onYesOnclickListener listener) {
        // Each call replaces both the button's text and its previous click listener.
        Button yes = findViewById(R.id.yes);
        yes.setText(text);
        yes.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onYesClick();
            }
        });
    }

    public void setNoOnclickListener(String text, final onNoOnclickListener listener) {
        Button no = findViewById(R.id.no);
        no.setText(text);
        no.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onNoClick();
            }
        });
    }

    public interface onYesOnclickListener {
        void onYesClick();
    }

    public interface onNoOnclickListener {
        void onNoClick();
    }
}
