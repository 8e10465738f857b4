/*
 * Title-less payment prompt that is created only through createDialog. One listener serves both
 * buttons, so it must tell them apart by view id and dismiss the dialog itself.
 */
package com.solmemex.xfnba.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.view.Window;

import com.solmemex.xfnba.R;

public class PayDialog extends Dialog {

    private PayDialog(Activity activity) {
        super(activity);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_pay);
    }

    public static PayDialog createDialog(Activity activity) {
        return new PayDialog(activity);
    }

    public void setOnClickListener(View.OnClickListener listener) {
        findViewById(R.id.ok_pay_btn).setOnClickListener(listener);
        findViewById(R.id.ok_hao_btn).setOnClickListener(listener);
    }
}
