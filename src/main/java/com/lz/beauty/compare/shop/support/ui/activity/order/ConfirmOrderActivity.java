/*
 * Runs checkout for an existing order: onCreate reads the group and isWaimai extras, init wires
 * the views, and getResponse posts a confirm or checkout request whose reply (type 0) draws the
 * price, the payment-method rows, the address and an itemised bill. The checkout button branches
 * on payType: method 1 runs AliPay and then submits, method 2 posts a WeChat prepare request whose
 * reply (type 2) hands a PayReq to the WeChat API, 9 or 10 open WebPayActivity, and any other id
 * submits at once through getOrder (type 1). The fields addressId, contact details, isCheck,
 * payType and transactionId carry state from the refreshes through to submission. llGetOrder is
 * disabled while payment runs and is enabled again on resume, on AliPay failure, and on finish or
 * failure of the submit request.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.interfaces.PayCallBackInterface;
import com.lz.beauty.compare.shop.support.model.order.MyAddressModel;
import com.lz.beauty.compare.shop.support.model.order.PayBillModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.ui.fragment.home.HomeGuoRanFunFragment;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.alipay.AliPay;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class ConfirmOrderActivity extends BaseActivity {
	private LinearLayout llChooseLocation, llLocation, llClearingList, llGetOrder;
	private TextView tvLocation, tvTabNumber, tvPhoneNum, tvLocationDetail, tvAmout, tvAmoutPoint, tvGetOrderNumber;
	private RadioGroup rgPaymentMethod;
	/**
	 * -1 means no method chosen yet; the first payment row drawn in processData claims it on the
	 * first load.
	 */
	private int payType = -1;
	/**
	 * request_url of the chosen method; only the web-pay branch (ids 9 and 10) reads it.
	 */
	private String payUrl = "";
	private EditText etLeaveMsg;
	private PayBillModel payModel;
	/**
	 * addressId comes from the server's default address or from the picker, and is sent with both
	 * the confirm and the submit request; an empty value blocks takeaway checkout.
	 */
	private String addressId, contactName, contactPhone;
	private MyAddressModel.MyAddress choosedAddress;
	/**
	 * Set only by the AliPay callback, so it stays null for the other payment paths.
	 */
	private String transactionId;
	/**
	 * Holds the last fee row added (the shipping row when both fees exist), so the self-take
	 * toggle hides or shows just that row.
	 */
	private View postage;
	private RelativeLayout rlChooseAddress;
	/**
	 * Set once a WeChat prepare reply is handled, so onResume submits only for this flow.
	 */
	private boolean isWeChatPay = false;
	private LinearLayout llDdzt;
	private ImageView ivCheck;
	/**
	 * Self-take toggle, sent to the server as is_self_take.
	 */
	private boolean isCheck = false;
	/**
	 * Defaults to true when the extra is missing; false hides address and self-take and switches
	 * both endpoints.
	 */
	private boolean isWaimai = true;

	/**
	 * A non-empty value marks a group-campaign order, which hides self-take and changes the pay
	 * title and the result page.
	 */
	private String group;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_confirm_order);
		initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.confirm_order);
		group = getIntent().getStringExtra("Group");
		isWaimai = getIntent().getBooleanExtra("isWaimai", true);
		init();
		// Called after init because the reply handler writes into the views found there.
		getResponse();
	}

	private void init() {
		llChooseLocation = (LinearLayout) findViewById(R.id.llChooseLocation);
		llLocation = (LinearLayout) findViewById(R.id.llLocation);
		llClearingList = (LinearLayout) findViewById(R.id.llClearingList);
		llGetOrder = (LinearLayout) findViewById(R.id.llGetOrder);
		tvLocation = (TextView) findViewById(R.id.tvLocation);
		tvTabNumber = (TextView) findViewById(R.id.tvTabNumber);
		tvPhoneNum = (TextView) findViewById(R.id.tvPhoneNum);
		tvLocationDetail = (TextView) findViewById(R.id.tvLocationDetail);
		tvAmout = (TextView) findViewById(R.id.tvAmout);
		tvAmoutPoint = (TextView) findViewById(R.id.tvAmoutPoint);
		tvGetOrderNumber = (TextView) findViewById(R.id.tvGetOrderNumber);
		rgPaymentMethod = (RadioGroup) findViewById(R.id.rgPaymentMethod);
		etLeaveMsg = (EditText) findViewById(R.id.etLeaveMsg);
		rlChooseAddress = (RelativeLayout) findViewById(R.id.rlChooseAddress);
		llDdzt = (LinearLayout) findViewById(R.id.llDdzt);
		ivCheck = (ImageView) findViewById(R.id.ivCheck);
		// The shop config lookup chains several calls; any exception is only printed and leaves
		// the self-take row visible.
		try {
			if (!StringUtils.isEmpty(group)){
				llDdzt.setVisibility(View.GONE);
				findViewById(R.id.vUp).setVisibility(View.GONE);
				findViewById(R.id.vBottom).setVisibility(View.GONE);
			}else{
				// Hides the self-take row and its dividers when the shop's global response says
				// self-take is not supported.
				if(!Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id).isSupport_self_take()){
					llDdzt.setVisibility(View.GONE);
					findViewById(R.id.vUp).setVisibility(View.GONE);
					findViewById(R.id.vBottom).setVisibility(View.GONE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Runs after the block above, so non-takeaway orders always hide address and self-take.
		if(!isWaimai){
			rlChooseAddress.setVisibility(View.GONE);
			llDdzt.setVisibility(View.GONE);
		}
		etLeaveMsg.setOnKeyListener(onKeyListener);
		llChooseLocation.setOnClickListener(this);
		llGetOrder.setOnClickListener(this);
		llDdzt.setOnClickListener(this);
	}

	private void getResponse() {
		// Without an account this opens LoginActivity with request code 11011; onActivityResult
		// calls getResponse again on RESULT_OK.
		if (PrefController.getAccount() == null) {
			ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请登录！");
			startActivityForResult(new Intent(this, LoginActivity.class), 11011);
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("customer_id", PrefController.getAccount().getCustomer_id());
			params.put("order_id", getIntent().getStringExtra("order_id"));
			params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
			// On the first call addressId is null, and the reply may then supply the default
			// address used below.
			if(isWaimai){
				params.put("address_id", addressId);
				params.put("is_self_take", isCheck);
			}
			// Type 0 routes the reply to case 0 of processData.
			HttpRequestClient.doPost(this, isWaimai ? "https://www.shop-api.example/merchants/api/front/1.9/customers/takeaway-orders/confirm" : "https://www.shop-api.example/merchants/api/front/1.9/meals/checkout", params, this, 0);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.actionLeft:
				setResult(RESULT_CANCELED);
				finish();
				break;
			case R.id.llChooseLocation:
				// Passes the current addressId to the picker; its result comes back under request
				// code 1010.
				Intent intent = new Intent();
				intent.putExtra("address_id", addressId);
				Jump2Page.startActivity("7-10-1", this, intent, true, 1010);
				break;
			case R.id.llDdzt:
				try {
					// Unchecking shows the total and the fee row again; checking shows the
					// subtotal and hides it. Example: total "25" shows "25." and "0", while "25.5"
					// shows "25." and "5". getResponse then sends the new is_self_take and redraws
					// from the reply. The catch covers a tap before payModel exists.
					if (isCheck) {
						isCheck = false;
						ivCheck.setImageResource(R.drawable.xt_ico33);
						if (postage != null) postage.setVisibility(View.VISIBLE);
						PayBillModel.Order order = payModel.getOrder();
						if(order.total.indexOf(".") == -1){
							tvAmout.setText(order.total+".");
							tvAmoutPoint.setText("0");
						}else{
							tvAmout.setText(order.total.substring(0, (order.total.indexOf(".")+1)));
							tvAmoutPoint.setText(order.total.substring((order.total.indexOf(".")+1)));
						}
						getResponse();
					} else {
						isCheck = true;
						ivCheck.setImageResource(R.drawable.xt_ico33a);
						if (postage != null) postage.setVisibility(View.GONE);
						PayBillModel.Order order = payModel.getOrder();
						if(order.subtotal.indexOf(".") == -1){
							tvAmout.setText(order.subtotal+".");
							tvAmoutPoint.setText("0");
						}else{
							tvAmout.setText(order.subtotal.substring(0, (order.subtotal.indexOf(".")+1)));
							tvAmoutPoint.setText(order.subtotal.substring((order.subtotal.indexOf(".")+1)));
						}
						getResponse();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.llGetOrder:
				// addressId is required even for self-take, where the message asks for contact
				// details instead of an address.
				if (isWaimai && StringUtils.isEmpty(addressId)) {
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, isCheck ? "请填写您的联系方式！" : "请选择您的配送地址！");
				} else {
					// Disabled to stop a second submit; it is enabled again in onResume, on AliPay
					// failure, or when the type 1 request finishes or fails.
					llGetOrder.setEnabled(false);
					if (payType == 1) {
						String notify_url = "";
						// Takes the notify_url of method id 1; it stays empty if that method is
						// not listed.
						for (PayBillModel.PaymentMethod payment : payModel.getPayment_methods()) {
							if(payment.payment_method_id == 1) {
								notify_url = payment.notify_url;
								break;
							}
						}
						String payTitle;
						// Group takes priority over takeaway, and anything else gets the dine-in
						// title.
						if (!StringUtils.isEmpty(group))
							payTitle = "拼团订单";
						else if (isWaimai)
							payTitle = "外卖订单";
						else
							payTitle = "点餐订单";
						new AliPay(this, payModel.getOrder().total, payTitle, payModel.getOrder().order_id, notify_url, new PayCallBackInterface() {
							@Override
							public void payCallBack(boolean isSuccess, String transaction) {
								// Only a failure without a transaction id re-enables the button; a
								// failure that still carries one goes on to submit.
								if (!isSuccess && StringUtils.isEmpty(transaction)) {
									llGetOrder.setEnabled(true);
								} else {
									transactionId = transaction;
									getOrder();
								}
							}
						}).aliPay();
					} else if (payType == 2) {
						// Type 2 routes the prepare reply to case 2 of processData.
						Map<String, Object> params = new HashMap<String, Object>();
						params.put("order_id", getIntent().getStringExtra("order_id"));
						HttpRequestClient.doPost(this, "https://www.shop-api.example/merchants/api/front/1.9/customers/takeaway-orders/payments/wechat/prepare", params, this, 2);
					} else if (payType == 9 || payType == 10) {
						// Request code 110; onActivityResult submits on RESULT_OK and shows a
						// toast otherwise.
						startActivityForResult(new Intent(this, WebPayActivity.class).putExtra("payType", payType).putExtra("payUrl", payUrl), 110);
					} else {
						// Methods that need no external payment submit directly, with
						// transactionId as it stands.
						getOrder();
					}
				}
				break;
		}
	}

	/**
	 * Posts the final submission as type 1. PrefController.getAccount() is used without a null
	 * check, so a logged-in account is needed here.
	 */
	private void getOrder() {
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("customer_id", PrefController.getAccount().getCustomer_id());
		params.put("order_id", getIntent().getStringExtra("order_id"));
		params.put("transaction_id", transactionId);
		params.put("payment_method_id", payType);
		// Self-take contact details come from whichever address last filled contactName and
		// contactPhone.
		if(isWaimai){
			params.put("address_id", addressId);
			params.put("is_self_take", isCheck);
			params.put("self_take_contact_name", contactName);
			params.put("self_take_phone", contactPhone);
		}
		params.put("comment", etLeaveMsg.getText().toString());
		params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
		HttpRequestClient.doPost(this, isWaimai ? "https://www.shop-api.example/merchants/api/front/1.9/customers/takeaway-orders/submit" : "https://www.shop-api.example/merchants/api/front/1.9/meals/checkout-complete", params, this, 1);
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Enabled again on every resume, which also covers coming back from a payment app.
		llGetOrder.setEnabled(true);
		// The static flag is cleared before submitting, so later resumes do not submit the order
		// again.
		if (isWeChatPay && Contants.wechatPaySuccess) {
			Contants.wechatPaySuccess = false;
			getOrder();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// 1010 returns from the address picker, 11011 from login, and 110 from web pay.
		if (resultCode == RESULT_OK) {
			if (requestCode == 1010) {
				choosedAddress = (MyAddressModel.MyAddress) data.getSerializableExtra("address");
				// A null address shows the placeholder but keeps the previous addressId and
				// contact fields.
				if (choosedAddress == null) {
					tvLocation.setVisibility(View.VISIBLE);
					llLocation.setVisibility(View.GONE);
				} else {
					tvLocation.setVisibility(View.GONE);
					llLocation.setVisibility(View.VISIBLE);
					addressId = choosedAddress.address_id;
					contactName = choosedAddress.contact_name;
					contactPhone = choosedAddress.phone;
					tvTabNumber.setText(choosedAddress.contact_name);
					tvPhoneNum.setText(choosedAddress.phone);
					tvLocationDetail.setText(choosedAddress.address_name + " - " + choosedAddress.address);
				}
				// Refreshes so the server prices the order again with the new address.
				getResponse();
			} else if (requestCode == 11011) {
				getResponse();
			} else if (requestCode == 110) {
				getOrder();
			}
		} else if (requestCode == 110) {
			ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "支付失败，请重试！");
		}
	}

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@Override
	public <T> void processData(T data, boolean flag, int type) {
		// A null JSON conversion skips each case, and case 2 shows its toast.
		JSONObject response = Utils.toJson(data);
		switch (type) {
			case 0:
				if (response != null) {
					try {
						// drop a customer_address that is not an object so Gson can parse the order
						try {
							response.getJSONObject("order").getJSONObject("customer_address");
						} catch (Exception e) {
							e.printStackTrace();
							response.getJSONObject("order").remove("customer_address");
						}
						// Rebuilds payModel on every refresh, so the toggle and the pay branches
						// always read the latest reply.
						payModel = new Gson().fromJson(response.toString(), PayBillModel.class);
						PayBillModel.Order order = payModel.getOrder();
						// Splits the total at its first point: "12.50" gives "12." and "50"; with
						// no point, "12" gives "12." and "0".
						if(order.total.indexOf(".") == -1){
							tvAmout.setText(order.total+".");
							tvAmoutPoint.setText("0");
						}else{
							tvAmout.setText(order.total.substring(0, (order.total.indexOf(".")+1)));
							tvAmoutPoint.setText(order.total.substring((order.total.indexOf(".")+1)));
						}
						tvGetOrderNumber.setText(order.line_items_count);

						// Cleared because each refresh rebuilds every row.
						rgPaymentMethod.removeAllViews();
						int i = 0;
						for (PayBillModel.PaymentMethod pMethod : payModel.getPayment_methods()) {
							if (pMethod.payment_method_id == 1 && StringUtils.isEmpty("") ||
									(pMethod.payment_method_id == 2 && StringUtils.isEmpty(""))) {
								continue;
							}
							View methodView = LayoutInflater.from(this).inflate(R.layout.payment_method, null);
							methodView.setTag(pMethod);
							TextView tView = (TextView) methodView.findViewById(R.id.tvPaymentName);
							tView.setText(pMethod.name);
							ImageView rbPaymentBtn = (ImageView) methodView.findViewById(R.id.rbPaymentBtn);
							// The icon's id is set to the method id so the click handler can find
							// it with rgPaymentMethod.findViewById(payType).
							rbPaymentBtn.setTag(i);
							rbPaymentBtn.setId(pMethod.payment_method_id);
							// Disabled so taps fall through to methodView, whose listener handles
							// the selection.
							rbPaymentBtn.setEnabled(false);
							// Only the first load picks a default; later refreshes keep the user's
							// choice and just mark it.
							if (payType == -1) {
								payType = pMethod.payment_method_id;
								payUrl = pMethod.request_url;
								rbPaymentBtn.setImageResource(R.drawable.xt_ico33a);
							} else {
								if (payType == pMethod.payment_method_id)
									rbPaymentBtn.setImageResource(R.drawable.xt_ico33a);
							}
							methodView.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// Reads the method from the row's tag, marks its icon, and
									// clears every other listed method; a method with no drawn row
									// gives a null view, and the catch absorbs that.
									payType = ((PayBillModel.PaymentMethod) v.getTag()).payment_method_id;
									payUrl = ((PayBillModel.PaymentMethod) v.getTag()).request_url;
									((ImageView) rgPaymentMethod.findViewById(payType)).setImageResource(R.drawable.xt_ico33a);
									for (PayBillModel.PaymentMethod pMethod : payModel.getPayment_methods()) {
										if(pMethod.payment_method_id != payType){
											try {
												((ImageView) rgPaymentMethod.findViewById(pMethod.payment_method_id)).setImageResource(R.drawable.xt_ico33);
											} catch (Exception e) {
												e.printStackTrace();
											}
										}
									}
								}
							});
							rgPaymentMethod.addView(methodView);
							i++;
							// Adds a 1px divider after every row until the count reaches the size
							// of the full method list.
							if (payModel.getPayment_methods().size() != i) {
								View line = new View(this);
								RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
								line.setLayoutParams(params);
								line.setBackgroundResource(R.color.B2);
								rgPaymentMethod.addView(line);
							}
						}

						// The server's address is used only while none was picked, and an address
						// outside the shop scope counts as none.
						if (choosedAddress == null) {
							PayBillModel.Order.CustomerAddress address = order.customer_address;
							if (address == null || !address.in_shop_scope) {
								tvLocation.setVisibility(View.VISIBLE);
								llLocation.setVisibility(View.GONE);
							} else {
								tvLocation.setVisibility(View.GONE);
								llLocation.setVisibility(View.VISIBLE);
								addressId = address.address_id;
								contactName = address.contact_name;
								contactPhone = address.phone;
								tvTabNumber.setText(address.contact_name);
								tvPhoneNum.setText(address.phone);
								tvLocationDetail.setText(address.address_name + " - " + address.address);
							}
						}

						// Cleared so repeated refreshes do not stack bill rows.
						llClearingList.removeAllViews();
						View view;
						TextView tvDishName, tvNum, tvUnitPrice;
						for (PayBillModel.Order.LineItem item : order.line_items) {
							view = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);
							tvDishName = (TextView) view.findViewById(R.id.tvDishName);
							tvNum = (TextView) view.findViewById(R.id.tvNum);
							tvUnitPrice = (TextView) view.findViewById(R.id.tvUnitPrice);
							String skuName = "";
							// The SKU name goes on a second line unless it is empty or equals the
							// literal default-spec label.
							if (StringUtils.isEmpty(item.product_sku_name) || item.product_sku_name.equals("默认规格"))
								skuName = "";
							else
								skuName = "\n" + item.product_sku_name;
							tvDishName.setText(item.product_name + skuName);
							tvNum.setText(item.quantity+"");
							tvUnitPrice.setText(item.price);
							llClearingList.addView(view);
						}

						// A 1px divider with a 12dp top margin separates the items from the
						// summary rows.
						View v = new View(this);
						LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1);
						lp.setMargins(0, Utils.dip2px(12), 0, 0);
						v.setLayoutParams(lp);
						v.setBackgroundColor(ResLoader.getColor(R.color.B2));
						llClearingList.addView(v);

						// Summary row showing the subtotal, with the number column hidden.
						view = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);
						tvDishName = (TextView) view.findViewById(R.id.tvDishName);
						tvNum = (TextView) view.findViewById(R.id.tvNum);
						tvUnitPrice = (TextView) view.findViewById(R.id.tvUnitPrice);
						view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);
						tvDishName.setText(getString(R.string.all_amount).replace("：￥", ""));
						tvNum.setText(null);
						tvUnitPrice.setText(getString(R.string.rmb)+order.subtotal);
						tvUnitPrice.setTextColor(ResLoader.getColor(R.color.B4));
						llClearingList.addView(view);

						// Packaging and shipping rows are added only for takeaway, and only when
						// the value is not empty, "0" or "0.0".
						if(isWaimai){
							if (!StringUtils.isEmpty(order.package_total) && !order.package_total.equals("0") && !order.package_total.equals("0.0")) {
								postage = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);
								tvDishName = (TextView) postage.findViewById(R.id.tvDishName);
								tvNum = (TextView) postage.findViewById(R.id.tvNum);
								tvUnitPrice = (TextView) postage.findViewById(R.id.tvUnitPrice);
								postage.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);
								tvDishName.setText(getString(R.string.canhe));
								tvDishName.setTextColor(ResLoader.getColor(R.color.green));
								tvNum.setText(null);
								tvUnitPrice.setText("+"+getString(R.string.rmb)+order.package_total);
								tvUnitPrice.setTextColor(ResLoader.getColor(R.color.green));
								llClearingList.addView(postage);
							}

							if(!StringUtils.isEmpty(order.shipping_fee) && !order.shipping_fee.equals("0") && !order.shipping_fee.equals("0.0")){
								postage = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);
								tvDishName = (TextView) postage.findViewById(R.id.tvDishName);
								tvNum = (TextView) postage.findViewById(R.id.tvNum);
								tvUnitPrice = (TextView) postage.findViewById(R.id.tvUnitPrice);
								postage.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);
								tvDishName.setText(getString(R.string.postage));
								tvDishName.setTextColor(ResLoader.getColor(R.color.green));
								tvNum.setText(null);
								tvUnitPrice.setText("+"+getString(R.string.rmb)+order.shipping_fee);
								tvUnitPrice.setTextColor(ResLoader.getColor(R.color.green));
								llClearingList.addView(postage);
							}
						}

						// The credit row shows a minus sign and is skipped under the same empty,
						// "0" or "0.0" rule.
						if (!StringUtils.isEmpty(order.credit_total) && !order.credit_total.equals("0") && !order.credit_total.equals("0.0")) {
							view = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);
							tvDishName = (TextView) view.findViewById(R.id.tvDishName);
							tvNum = (TextView) view.findViewById(R.id.tvNum);
							tvUnitPrice = (TextView) view.findViewById(R.id.tvUnitPrice);
							view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);
							tvDishName.setText(getString(R.string.red_packet).replace("：-", ""));
							tvDishName.setTextColor(ResLoader.getColor(R.color.A3));
							tvNum.setText(null);
							tvUnitPrice.setText("-"+getString(R.string.rmb)+order.credit_total);
							tvUnitPrice.setTextColor(ResLoader.getColor(R.color.A3));
							llClearingList.addView(view);
						}

						// Has its own try, so an error here still keeps the rows already added.
						try {
							if (!StringUtils.isEmpty(order.price_reduction_amount) && !order.price_reduction_amount.equals("0") && !order.price_reduction_amount.equals("0.0")) {
								view = LayoutInflater.from(this).inflate(R.layout.pay_bill_item, null);
								tvDishName = (TextView) view.findViewById(R.id.tvDishName);
								tvNum = (TextView) view.findViewById(R.id.tvNum);
								tvUnitPrice = (TextView) view.findViewById(R.id.tvUnitPrice);
								view.findViewById(R.id.tvNumber).setVisibility(View.INVISIBLE);
								tvDishName.setText(getString(R.string.manjian));
								tvDishName.setTextColor(ResLoader.getColor(R.color.A3));
								tvNum.setText(null);
								tvUnitPrice.setText("-"+getString(R.string.rmb)+order.price_reduction_amount);
								tvUnitPrice.setTextColor(ResLoader.getColor(R.color.A3));
								llClearingList.addView(view);
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
				break;
			case 1:
				if (response != null) {
					try {
						// success is compared as the string "true", whatever its JSON type.
						if (response.getString("success").equals("true")) {
							ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "提交成功！");
							// Takeaway opens a result page (its target depends on group) with the
							// group-campaign extras, clears the carts, sets the home fragment's
							// return-to-top flag and returns RESULT_OK. Dine-in clears the order
							// cart and this shop's order_car key.
							if (isWaimai) {
								Intent intent = new Intent();
								intent.putExtra("order_id", getIntent().getStringExtra("order_id"));
								intent.putExtra("group_campaign_team_id", response.getString("group_campaign_team_id"));
								intent.putExtra("group_campaign_team_pending_count", response.getString("group_campaign_team_pending_count"));
								intent.putExtra("group_campaign_status", response.getString("group_campaign_status"));
								intent.putExtra("type", 1);
								intent.putExtra("from", getIntent().getIntExtra("from", 0));
								intent.putExtra("Group", group);
								Jump2Page.startActivity(StringUtils.isEmpty(group) ? "7-6-3" : "100-1-1", this, intent, false, 0);
								PrefController.clearShoppingCar();
								PrefController.sharedPref("Waimai").edit().clear().commit();
								HomeGuoRanFunFragment.RETURN_TOP = true;
								setResult(RESULT_OK);
							} else {
								PrefController.clearOrderCar();
								PrefController.sharedPref("order_car").edit().remove("order_car"+PrefController.getShopLocation().getDefShop().shop_id).commit();
							}
							// Finishes on success on both paths; on failure the activity stays
							// open.
							finish();
						} else {
							ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "提交失败！");
						}
					} catch (Exception e) {
						e.printStackTrace();
					}

				}
				break;
			case 2:
				if (response != null) {
					try {
						// Set before parsing, so onResume waits for the success flag even when a
						// field below is missing.
						isWeChatPay = true;
						// Each PayReq field is copied from the matching key of the prepare reply;
						// any missing key shows a toast instead.
						PayReq request = new PayReq();
						request.appId = response.getString("appid");
						request.partnerId = response.getString("partnerid");
						request.prepayId = response.getString("prepayid");
						request.packageValue = response.getString("package");
						request.nonceStr = response.getString("noncestr");
						request.timeStamp = response.getString("timestamp");
						request.sign = response.getString("sign");
						BeautyApplication.getIWXAPI().sendReq(request);
					} catch (Exception e) {
						e.printStackTrace();
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "暂时无法使用微信支付");
					}
				} else {
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "暂时无法使用微信支付");
				}
				break;
		}
	}

	@Override
	public void onFinish(int type) {
		super.onFinish(type);
		// Only the submit request (type 1) re-enables checkout here; the prepare request leaves
		// that to onResume.
		if(type == 1){
			llGetOrder.setEnabled(true);
		}
	}

	@Override
	public void onFailed(int type) {
		super.onFailed(type);
		if(type == 1){
			llGetOrder.setEnabled(true);
		}
	}
}
