/*
 * Shows the sponsorship page and runs its purchase flow. A click picks a tier, which sets the
 * Alipay amount, the WeChat amount string and waresid. It then starts payment through the selected
 * channel, or first shows the disclaimer dialog if the user has not agreed. Alipay results arrive
 * on the handler as message 1, and WeChat success arrives through onPaySuccess, which posts
 * WX_PAY_SUCCESS_FLAG to the same handler. Both paths mark the user as VIP, set an expiry from
 * Utility.getLastDate(12) for the higher tier or getLastDate(1) otherwise, report the payment with
 * the location text gathered by onSuccess, and redraw the header.
 */
package com.solmemex.xfnba.view;

import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.request.target.Target;
import com.solmemex.xfnba.MyApplication;
import com.solmemex.xfnba.R;
import com.solmemex.xfnba.alipay.AliPayUtils;
import com.solmemex.xfnba.alipay.PayResult;
import com.solmemex.xfnba.db.SettingParameter;
import com.solmemex.xfnba.model.HtmlSenderCallback;
import com.solmemex.xfnba.util.ADFilterTool;
import com.solmemex.xfnba.util.BlurTransformation;
import com.solmemex.xfnba.util.HttpUtil;
import com.solmemex.xfnba.util.TagUtil;
import com.solmemex.xfnba.util.Utility;
import com.solmemex.xfnba.widget.DutyDialog;
import com.solmemex.xfnba.widget.ItemView;
import com.solmemex.xfnba.wxapi.PayListenerUtils;
import com.solmemex.xfnba.wxapi.WXPay;
import com.solmemex.xfnba.wxapi.WXPayUtils;

import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import jp.wasabeef.glide.transformations.CropCircleTransformation;

public class VipActivity extends BasicActivity implements
		android.view.View.OnClickListener, HtmlSenderCallback,
		PayListenerUtils.PayResultListener {

	private Button vipBtn, highVipBtn;
	private ImageView ivAliSelect, ivWxSelect;// 选择支付宝图标、选择微信图标
	private LinearLayout ll_pay_ali, ll_pay_weichat;// 选择支付宝、选择微信

	private ItemView it_duty_vip, it_service_qq;
	private ImageButton back_btn;
	private TextView user_name;
	/**
	 * Alipay amount for the basic tier; onClick resets it to 9.92 or 29.92 before every payment
	 * start.
	 */
	private double price = 9.92;
	/**
	 * Set to 1 for the basic tier and 2 for the higher tier in onClick.
	 */
	private int waresid = 1;
	/**
	 * Raw response text of the location request; stays empty until onSuccess receives a non-empty
	 * body, and is passed to every savePayData call.
	 */
	private String address = "";
	private String ip = "";
	/**
	 * WeChat amount as text, "999" or "2999", kept in step with price; the handler compares it
	 * with "2999" to choose the longer expiry.
	 */
	private String wxPrice = "999";

	public static final int WX_PAY_SUCCESS_FLAG = 999;

	private ImageView blurImageView, avatarImageView;
	private SharedPreferences sp;
	private SharedPreferences.Editor editor;
	private boolean hasDuty;
	public static final String HAS_DUTY = "has_duty";

	/**
	 * 0 selects Alipay and 1 WeChat; being static, the choice is shared by all instances of this
	 * activity and defaults to Alipay.
	 */
	public static int payWay = 0;
	private String orderid;
	private ViewGroup container_bottom;
	/**
	 * Called through PayListenerUtils; the VIP update is posted to handler so it runs inside
	 * handleMessage rather than in this callback.
	 */
	@Override
	public void onPaySuccess() {
		TagUtil.showToast("支付成功!");

		// 更新UI
		Message msg = new Message();
		msg.what = WX_PAY_SUCCESS_FLAG;
		handler.sendMessage(msg);
	}

	@Override
	public void onPayError() {
		TagUtil.showToast("支付异常!");
	}

	@Override
	public void onPayCancel() {
		TagUtil.showToast("取消支付");
	}

	/**
	 * Built with the no-argument constructor, so it uses the looper of the thread that creates the
	 * activity.
	 */
	private Handler handler = new Handler() {

		public void handleMessage(android.os.Message msg) {

			super.handleMessage(msg);

			switch (msg.what) {

			// Alipay result: msg.obj carries the result map and the data bundle carries the paid
			// amount as text under "price".
			case 1:

				// 解析得到支付宝的订单信息
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String price = msg.getData().getString("price");
				payResult.getResult();

				String resultStatus = payResult.getResultStatus();

				// Status "9000" is the only status treated as success; "6001" goes to the cancel
				// listeners and any other status to the error listeners.
				if (TextUtils.equals(resultStatus, "9000")) {
					TagUtil.showToast("支付宝支付成功!");
					new SettingParameter().setIsVip(true);
					// Compared as text, so only an exact "29.92" from the bundle selects the
					// longer expiry.
					if (price.equals("29.92")) {
						new SettingParameter().setExpiredate(Utility
								.getLastDate(12));
					} else {
						new SettingParameter().setExpiredate(Utility
								.getLastDate(1));
					}
					// This local orderid holds the device IMEI and hides the field of the same
					// name.
					String orderid = HttpUtil.getIMEI(VipActivity.this);

					// The Alipay path reports with 401, the WeChat path below with 403.
					HttpUtil.savePayData(VipActivity.this, 401, price,
							address, orderid, 9.9, handler);

					reflashView();

				} else if (TextUtils.equals(resultStatus, "6001")) {

					PayListenerUtils.getInstance(VipActivity.this).addCancel();

				} else {
					PayListenerUtils.getInstance(VipActivity.this).addError();
				}
				break;
			// Shows a thank-you toast only; VIP state is not changed here.
			case 19:
				TagUtil.showToast("开通成功,谢谢赞助");
				break;
			case WX_PAY_SUCCESS_FLAG:
				// Uses the wxPrice field as it stands when the message is handled, so the tier is
				// whatever the last click selected.
				new SettingParameter().setIsVip(true);
				if (wxPrice.equals("2999")) {
					new SettingParameter().setExpiredate(Utility.getLastDate(12));
				} else {
					new SettingParameter().setExpiredate(Utility.getLastDate(1));
				}
				HttpUtil.savePayData(VipActivity.this, 403, wxPrice, address,
						HttpUtil.getIMEI(VipActivity.this), 9.9,
						handler);
				reflashView();
				break;
			default:
				break;
			}
		}

		;
	};

	@Override
	protected void initVars() {
		super.initVars();
	}

	@Override
	protected void initViews() {
		super.initViews();
		// The layout must be set before any findViewById below, or every lookup would return null.
		setContentView(R.layout.activity_vip);
		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSupportActionBar().setTitle(R.string.vip);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		vipBtn = findViewById(R.id.open_vip);
		highVipBtn = findViewById(R.id.high_vip);
		user_name = findViewById(R.id.user_name);
		blurImageView = findViewById(R.id.iv_blur);
		avatarImageView = findViewById(R.id.iv_avatar);
		it_service_qq = findViewById(R.id.it_service_qq);
		container_bottom = findViewById(R.id.container_bottom);
		it_duty_vip = findViewById(R.id.it_duty_vip);
		ivAliSelect = findViewById(R.id.iv_buy_alipay_select);// 选择支付宝图标
		ivWxSelect = findViewById(R.id.iv_buy_weichat_select);// 选择微信图标
		ll_pay_ali = findViewById(R.id.ll_pay_ali);// 选择支付宝
		ll_pay_weichat = findViewById(R.id.ll_pay_weichat);// 选择微信
		Glide.with(this).load(R.mipmap.hadenhuojian).apply(RequestOptions.bitmapTransform(new BlurTransformation(10, 8))).into(blurImageView);
		Glide.with(this).load(R.mipmap.head_3).apply(new RequestOptions()
				.placeholder(R.mipmap.ic_launcher_round)
				.override(Target.SIZE_ORIGINAL)
				.transform(new CropCircleTransformation(this))).into(avatarImageView);

		// The editor is kept in a field so the disclaimer dialog callbacks can write HAS_DUTY.
		sp = getSharedPreferences("config", MODE_PRIVATE);
		editor = sp.edit();

		// setDutyIsSelect already reads HAS_DUTY into hasDuty, so the next line reads the same
		// value again.
		setDutyIsSelect();
		hasDuty = sp.getBoolean(HAS_DUTY, false);
		setTTBannerADView(container_bottom);
	}

	@Override
	protected void loadDatas() {
		super.loadDatas();
		// Registers for WeChat results; onDestroy removes the same listener.
		PayListenerUtils.getInstance(this).addListener(this);
		MyApplication.getInstance();
		if (ADFilterTool.isTagEnable(MyApplication.getAppContext(),
				"is_show_wxpay")) {
			ll_pay_weichat.setVisibility(View.VISIBLE);
		} else {
			ll_pay_weichat.setVisibility(View.GONE);
		}

		if (ADFilterTool.isTagEnable(MyApplication.getAppContext(),
				"is_change_qq")) {
			it_service_qq.setTextView("赞助客服 QQ:10000001");
		} else {
			it_service_qq.setTextView("赞助客服 QQ:10000002");
		}

		ll_pay_ali.setOnClickListener(this);
		ll_pay_weichat.setOnClickListener(this);
		vipBtn.setOnClickListener(this);
		highVipBtn.setOnClickListener(this);
		blurImageView.setOnClickListener(this);
		avatarImageView.setOnClickListener(this);
		user_name.setOnClickListener(this);
		findViewById(R.id.it_nocount).setOnClickListener(this);
		findViewById(R.id.it_service_qq).setOnClickListener(this);
		findViewById(R.id.it_noad).setOnClickListener(this);
		findViewById(R.id.it_duty_vip).setOnClickListener(this);

		// The response goes to onSuccess or OnFailed, since this activity is passed as the
		// callback.
		basicOkhttp.excuteConnect(this, "http://pv.sohu.com/cityjson?ie=utf-8", this);

		reflashView();
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Redraws the header from the stored VIP flag and expiry text; an expiry longer than 10
	 * characters is cut to its first 10, so a 19-character value shows only its first 10
	 * characters.
	 */
	private void reflashView() {

		String expDate = new SettingParameter().getExpiredate();

		// 判断是否包月用户
		if (new SettingParameter().getIsVip()) {

			vipBtn.setText("感谢赞助支持,好用还可以赞赏哦");
			highVipBtn.setVisibility(View.GONE);

			// A "forever" expiry is checked first, so it never gets truncated or shown as a date.
			if (!TextUtils.isEmpty(expDate) && expDate.contains("forever")) {
				user_name.setText("尊贵的赞助用户，欢迎您");
			} else if (!TextUtils.isEmpty(expDate) && expDate.length() > 10) {
				expDate = expDate.substring(0, 10);
				user_name.setText("欢迎尊敬的赞助用户 " + expDate);
			} else {
				user_name.setText("欢迎尊敬的赞助用户 ");
			}

			Drawable rightDrawable = getResources().getDrawable(
					R.mipmap.person);
			// setCompoundDrawables draws with the drawable's own bounds, so they must be set or
			// nothing appears.
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
					rightDrawable.getMinimumHeight());
			user_name.setCompoundDrawables(rightDrawable, null, null, null);

		} else {
			vipBtn.setVisibility(View.VISIBLE);
			if (!TextUtils.isEmpty(expDate) && expDate.length() > 10) {
				expDate = expDate.substring(0, 10);
				user_name.setText("您的赞助已经到期，点击续费" + expDate);
			} else {
				user_name.setText("点击开通赞助用户,享更多优质服务");
			}

			Drawable rightDrawable = getResources().getDrawable(
					R.mipmap.person);
			rightDrawable.setBounds(0, 0, rightDrawable.getMinimumWidth(),
					rightDrawable.getMinimumHeight());
			user_name.setCompoundDrawables(rightDrawable, null, null, null);
		}

	}

	@Override
	public void onClick(View v) {

		// Four views start the basic tier and two start the higher tier; the last group only opens
		// the disclaimer.
		switch (v.getId()) {
		case R.id.ll_pay_ali:// 选择支付宝
			checkChanges(0);
			break;
		case R.id.ll_pay_weichat:// 选择微信
			checkChanges(1);
			break;
		case R.id.open_vip:
		case R.id.iv_avatar:
		case R.id.user_name:
		case R.id.it_service_qq:
			price = 9.92;
			wxPrice = "999";
			waresid = 1;
			// Payment starts only after the disclaimer has been accepted; otherwise the dialog's
			// agree button starts it.
			if (hasDuty) {
				startAppPay(payWay);
			} else {
				showDutyDialog();
			}
			break;

		case R.id.high_vip:
		case R.id.iv_blur:
			price = 29.92;
			wxPrice = "2999";
			waresid = 2;
			if (hasDuty) {
				startAppPay(payWay);
			} else {
				showDutyDialog();
			}
			break;

		case R.id.it_nocount:
		case R.id.it_noad:
		case R.id.it_duty_vip:
			showDutyDialog();
			break;
		}

	}

	/**
	 * 
	 * @param payway
	 *            0-支付宝,1-微信.
	 */
	private void startAppPay(int payway) {

		// Any value other than 0 is handled as WeChat.
		if (payway == 0) {
			AliPayUtils aliPay = new AliPayUtils(this);
			aliPay.pay(this, price, handler);
		} else {
			WXPay wxPay = new WXPay(this);
			// The WeChat outcome does not come back through handler directly but through the
			// PayListenerUtils callbacks above.
			wxPay.init(WXPayUtils.getOutTradeNo(this), "赞助中心", wxPrice);
		}
	}

	@Override
	public void onSuccess(String html) {

		if (!TextUtils.isEmpty(html)) {
			address = html;// 获取地址

			TagUtil.TagDebug("---address---" + address);

			// 获取ip
			Pattern pattern = Pattern
					.compile("((?:(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d)))\\.){3}(?:25[0-5]|2[0-4]\\d|((1\\d{2})|([1-9]?\\d))))");

			Matcher matcher = pattern.matcher(address);

			if (matcher.find()) {
				ip = matcher.group();
			}

			TagUtil.TagDebug("---ip---" + ip);

		}

	}

	/**
	 * On failure address stays as it was, empty unless an earlier request succeeded.
	 */
	@Override
	public void OnFailed() {

	}

	private void showDutyDialog() {

		// Agreeing stores true, refreshes hasDuty and starts payment with the current payWay and
		// tier fields; declining stores false and starts nothing.
		final DutyDialog dutyDialog = new DutyDialog(this);
		dutyDialog.setYesOnclickListener("同意", new DutyDialog.onYesOnclickListener() {
			@Override
			public void onYesClick() {
				dutyDialog.dismiss();
				editor.putBoolean(HAS_DUTY, true);
				// commit writes synchronously, so the following read sees the new value.
				editor.commit();
				hasDuty = sp.getBoolean(HAS_DUTY, false);
				startAppPay(payWay);
				setDutyIsSelect();
			}
		});
		dutyDialog.setNoOnclickListener("不同意", new DutyDialog.onNoOnclickListener() {

			@Override
			public void onNoClick() {
				dutyDialog.dismiss();
				editor.putBoolean(HAS_DUTY, false);
				editor.commit();
				hasDuty = sp.getBoolean(HAS_DUTY, false);
				setDutyIsSelect();
			}
		});
		dutyDialog.show();
	}

	/**
	 * 改变免责声明checkbox的状态
	 */
	private void setDutyIsSelect() {
		// Reloads hasDuty from preferences, so the flag and the checkbox icon always match the
		// stored value.
		hasDuty = sp.getBoolean(HAS_DUTY, false);
		if (hasDuty) {
			it_duty_vip.setLeftImage(R.mipmap.paytype_select);
		} else {
			it_duty_vip.setLeftImage(R.mipmap.paytype_unselect);
		}
	}

	/**
	 * 切换支付方式
	 * 
	 * @param flag
	 *            0-支付宝；1-微信
	 */
	private void checkChanges(int flag) {
		// Stores the choice for the next startAppPay and shows the tick on exactly one of the two
		// options.
		payWay = flag;
		if (payWay == 0) {
			ivAliSelect.setVisibility(View.VISIBLE);// 选择支付宝
			ivWxSelect.setVisibility(View.GONE);// 取消选择微信
		} else {
			ivAliSelect.setVisibility(View.GONE);// 取消选择支付宝
			ivWxSelect.setVisibility(View.VISIBLE);// 选择微信

		}
	}
	

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters so PayListenerUtils no longer calls back into this destroyed activity.
		PayListenerUtils.getInstance(this).removeListener(this);

	}
	
}
