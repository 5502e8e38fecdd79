/*
 * Shows a pending checkout order and pays it with the payment method the user picks. Each server
 * reply comes back through processData, where the request type decides the branch. Type 0 is the
 * confirm reply: it loads the order, shows the total and fills the method list. Type 2 is the
 * WeChat prepare reply: it builds the WeChat payment request. Type 1 is the submit reply: it opens
 * the order detail screen and finishes. The Alipay callback, the web payment result and the WeChat
 * success flag checked in onResume all lead to sendRequest, so submitting always comes after the
 * chosen payment step.
 */
package com.lz.beauty.compare.shop.support.ui.activity.privilege;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.Contants;
import com.lz.beauty.compare.shop.support.adapter.privilege.PayMethodAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.interfaces.PayCallBackInterface;
import com.lz.beauty.compare.shop.support.model.order.PayBillModel;
import com.lz.beauty.compare.shop.support.model.privilege.CreatePayOrderModel;
import com.lz.beauty.compare.shop.support.model.privilege.SubmitPayOrderModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.order.WebPayActivity;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.alipay.AliPay;
import com.tencent.mm.sdk.modelpay.PayReq;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;

public class ConfirmPayOrderActivity extends BaseActivity {
    private ListView lvPayMotheds;
    private TextView tvAmount;
    private Button btnPay;
    private List<PayBillModel.PaymentMethod> list;
    private PayMethodAdapter adapter;
    private String orderId;
    /**
     * Payment method id as a decimal string. It stays null until the confirm reply or setPayType
     * sets it, and onClick relies on that null to refuse payment.
     */
    private String methodId;
    /**
     * Order parsed from the confirm reply. sendRequest and the pay branches read its order id and
     * total, so none of them can run before type 0 has been handled.
     */
    private CreatePayOrderModel model;
    /**
     * notifyUrl goes to AliPay and request_url goes to WebPayActivity. Both are kept in step with
     * methodId.
     */
    private String notifyUrl = "";
    private String request_url = "";
    /**
     * Set only after a WeChat request has been sent from this screen, so onResume looks at the
     * shared success flag only for payments started here.
     */
    private boolean isWeChatPay = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_confirm_pay_order);
        initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.privilege_order);
        // The order id from the launching Intent is the only input to the confirm request.
        orderId = getIntent().getStringExtra("order_id");
        init();
        // Runs after init so the list and adapter exist when the type 0 reply fills them.
        getPayMotheds();
    }

    private void init() {
        lvPayMotheds = (ListView) findViewById(R.id.lvPayMotheds);
        tvAmount = (TextView) findViewById(R.id.tvAmount);
        btnPay = (Button) findViewById(R.id.btnPay);
        btnPay.setOnClickListener(this);
        list = new ArrayList<>();
        adapter = new PayMethodAdapter(this, list);
        lvPayMotheds.setAdapter(adapter);
    }

    private void getPayMotheds() {
        Map<String, Object> map = new HashMap<>();
        map.put("order_id", orderId);
        // The trailing 0 is the request type that routes the reply to processData case 0.
        HttpRequestClient.doPost(this, "https://www.shop.example/merchants/api/front/1.9/customers/manual-checkout-orders/confirm", map, this, 0);
    }

    private void sendRequest() {
        Map<String, Object> params = new HashMap<String, Object>();
        params.put("order_id", model.getOrder_id());
        params.put("payment_method_id", methodId);
        // Request type 1, whose reply is handled as the payment result in processData.
        HttpRequestClient.doPost(this, "https://www.shop.example/merchants/api/front/1.9/customers/manual-checkout-orders/submit", params, this, 1);
    }

    /**
     * Sets the id and both URLs together, so all three always describe the same method.
     */
    public void setPayType(String paymentMethodId, String url, String request_url) {
        methodId = paymentMethodId;
        notifyUrl = url;
        this.request_url = request_url;
    }

    @Override
    public void onClick(View v) {
        super.onClick(v);
        switch (v.getId()) {
            case R.id.btnPay:
                // methodId is still null when the confirm reply had no usable method or has not
                // arrived yet.
                if (methodId == null) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "暂无可用的支付方式");
                } else if (methodId.equals("1")) {
                    AliPay pay = new AliPay(this, model.getTotal(), "优惠买单", model.getOrder_id(), notifyUrl, new PayCallBackInterface() {

                        @Override
                        public void payCallBack(boolean success, String msg) {
                            // The order is submitted when the callback reports success, and also
                            // when it reports failure with a non-empty message. It is skipped only
                            // for a failure with an empty message.
                            if (success || !StringUtils.isEmpty(msg))
                                sendRequest();
                        }
                    });
                    pay.aliPay();
                } else if (methodId.equals("2")) {
                    Map<String, Object> params = new HashMap<String, Object>();
                    params.put("order_id", model.getOrder_id());
                    HttpRequestClient.doPost(this, "https://www.shop.example/merchants/api/front/1.9/customers/manual-checkout-orders/payment/wechat-prepare", params, this, 2);

                } else if (methodId.equals("9") || methodId.equals("10")) {
                    // For "9" or "10" the id is parsed to an int, so "9" becomes payType 9.
                    // Request code 110 brings the result back to onActivityResult.
                    startActivityForResult(new Intent(this, WebPayActivity.class).
                            putExtra("payType", Integer.parseInt(methodId)).
                            putExtra("payUrl", request_url), 110);
                } else
                    sendRequest();
                break;

            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only request code 110 is handled: RESULT_OK submits the order, and any other result
        // shows a retry toast.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 110:
                    sendRequest();
                    break;
            }
        } else {
            switch (requestCode) {
                case 110:
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "支付失败，请重试！");
                    break;
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (isWeChatPay) {
            if (Contants.wechatPaySuccess) {
                // The shared flag is cleared before submitting, so a later onResume cannot submit
                // the same payment twice.
                Contants.wechatPaySuccess = false;
                sendRequest();
            }
        }
    }

    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }

    @Override
    public <T> void processData(T object, boolean flag, int type) {
        // Every branch checks data for null before using it, so a reply that yields no JSON does
        // nothing or shows a toast.
        JSONObject data = Utils.toJson(object);
        switch (type) {
            case 0:
                try {
                    if (data != null) {
                        this.model = new Gson().fromJson(data.toString(), CreatePayOrderModel.class);
                        tvAmount.setText(model.getTotal());
                        if (model.getPayment_methods() != null && model.getPayment_methods().size() > 0) {
                            List<PayBillModel.PaymentMethod> list = new ArrayList<PayBillModel.PaymentMethod>();
                            for (PayBillModel.PaymentMethod m : model.getPayment_methods()) {
                                // Entries with id 1 or 2 that pass the StringUtils check are
                                // collected into a local list. That list shadows the adapter's
                                // field of the same name.
                                if (m.payment_method_id == 1 && StringUtils.isEmpty(""))
                                    list.add(m);
                                if (m.payment_method_id == 2 && StringUtils.isEmpty(""))
                                    list.add(m);
                            }
                            // The collected entries are removed from the model's own list before a
                            // default is picked. For example, [2, 9] with 2 removed leaves 9 as
                            // the default.
                            model.getPayment_methods().removeAll(list);
                            try {
                                // If the removal left the list empty, get(0) throws. The catch
                                // then shows the no-method toast and methodId stays unset.
                                methodId = model.getPayment_methods().get(0).payment_method_id + "";
                                notifyUrl = model.getPayment_methods().get(0).notify_url;
                                request_url = model.getPayment_methods().get(0).request_url;
                                // The adapter's backing list is refilled in place, because the
                                // adapter was built around this same list instance.
                                this.list.clear();
                                this.list.addAll(model.getPayment_methods());
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "暂无可用的支付方式");
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case 1://支付结果
                try {
                    if (data != null) {
                        // The reply's order is passed on as the "order" extra to
                        // PayOrderDetailActivity.
                        SubmitPayOrderModel model = new Gson().fromJson(data.toString(), SubmitPayOrderModel.class);
                        startActivity(new Intent(this, PayOrderDetailActivity.class).putExtra("order", model.getOrder()));
                        // RESULT_OK tells the caller that payment went through before this screen
                        // closes.
                        setResult(RESULT_OK);
                        finish();
                    } else
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "支付失败！");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "支付失败！");
                }
                break;
            case 2://微信支付
                try {
                    if (data != null) {
                        // Set before sendReq so that returning to this screen triggers the success
                        // check in onResume.
                        isWeChatPay = true;
                        PayReq req = new PayReq();
                        // Each getString throws if its key is missing, and the catch turns that
                        // into the WeChat-unavailable toast.
                        req.appId = data.getString("appid");
                        req.partnerId = data.getString("partnerid");
                        req.prepayId = data.getString("prepayid");
                        req.packageValue = data.getString("package");
                        req.nonceStr = data.getString("noncestr");
                        req.timeStamp = data.getString("timestamp");
                        req.sign = data.getString("sign");
                        BeautyApplication.getIWXAPI().sendReq(req);
                    } else
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "暂时无法使用微信支付");
                } catch (Exception e) {
                    e.printStackTrace();
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "暂时无法使用微信支付");
                }
                break;
        }
    }

    @Override
    public void onFinish(int type) {
        super.onFinish(type);
    }

    @Override
    public void onFailed(int type) {
        super.onFailed(type);
    }

}
