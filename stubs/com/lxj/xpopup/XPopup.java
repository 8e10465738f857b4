// Stand-in for XPopup: its attach and bottom lists become a plain selectable AlertDialog list.
package com.lxj.xpopup;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.view.WindowManager;

import com.lxj.xpopup.enums.PopupAnimation;
import com.lxj.xpopup.interfaces.OnSelectListener;

public class XPopup {

    public static class Builder {

        private final Context context;
        private boolean hasShadowBg = true;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder hasShadowBg(boolean hasShadowBg) {
            this.hasShadowBg = hasShadowBg;
            return this;
        }

        /**
         * Ignored here, as are isCenterHorizontal and atView, so nothing is anchored or animated.
         */
        public Builder popupAnimation(PopupAnimation popupAnimation) {
            return this;
        }

        public Builder isCenterHorizontal(boolean isCenterHorizontal) {
            return this;
        }

        public Builder atView(View view) {
            return this;
        }

        /**
         * iconIds are ignored.
         */
        public AlertDialog asAttachList(String[] data, int[] iconIds, OnSelectListener listener) {
            return list(null, data, listener);
        }

        public AlertDialog asBottomList(String title, String[] data, OnSelectListener listener) {
            return list(title, data, listener);
        }

        private AlertDialog list(String title, final String[] data, final OnSelectListener listener) {
            AlertDialog dialog = new AlertDialog.Builder(context)
                    .setTitle(title)
                    .setItems(data, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                            listener.onSelect(which, data[which]);
                        }
                    })
                    .create();
            if (!hasShadowBg) {
                dialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
            }
            return dialog;
        }
    }
}
