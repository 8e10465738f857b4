/*
 * Settings screen: after the base view setup it loads activity_set, sets the action bar title and
 * shows the up arrow, which acts like the back button.
 */
package com.solmemex.xfnba.view;

import android.view.View;

import com.solmemex.xfnba.R;

public class SetActivity extends BasicActivity {

    @Override
    protected void initViews() {
        super.initViews();
        setContentView(R.layout.activity_set);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("使用设置");

        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

}
