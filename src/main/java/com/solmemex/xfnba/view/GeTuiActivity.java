/*
 * Settings screen with one switch for personalized recommendations. The switch starts from the
 * stored "geTui" flag, and each toggle writes the new value back and shows a matching toast. The
 * toolbar's up arrow acts like the back key.
 */
package com.solmemex.xfnba.view;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.Toast;

import com.solmemex.xfnba.R;
import com.solmemex.xfnba.util.Pref;
import com.solmemex.xfnba.util.TTAdManagerHolder;
import com.qq.e.comm.managers.setting.GlobalSetting;

public class GeTuiActivity extends BasicActivity {
	public Switch open;

	private boolean geTui;
	@Override
	protected void initVars() {
		super.initVars();
	}

	@Override
	protected void initViews() {
		super.initViews();
		setContentView(R.layout.activity_getui);
		open = findViewById(R.id.open);

		// The stored value set two lines below overrides this. The listener is attached only
		// afterwards, so neither call writes preferences or shows a toast.
		open.setChecked(true);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle("个推设置");
		// A missing key reads as true, so a fresh install shows the switch on.
		geTui = Pref.getBooleanDefTrue("geTui", this);
		open.setChecked(geTui);

		// The toolbar field comes from BasicActivity.
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		open.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
				if (b) {
					Toast.makeText(GeTuiActivity.this, "个性化推荐已打开", Toast.LENGTH_SHORT).show();
					Pref.saveBoolean("geTui", true, GeTuiActivity.this);
				} else {
					Pref.saveBoolean("geTui", false, GeTuiActivity.this);
					Toast.makeText(GeTuiActivity.this, "个性化推荐已关闭", Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	@Override
	protected void loadDatas() {
		super.loadDatas();
	}

	private void closeGeTui() {
		GlobalSetting.setPersonalizedState(1);
		TTAdManagerHolder.updateData("0");
	}

	private void openGeTui() {
		GlobalSetting.setPersonalizedState(0);
		TTAdManagerHolder.updateData("1");
	}
}
