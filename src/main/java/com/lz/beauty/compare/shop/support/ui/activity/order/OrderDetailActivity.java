/*
 * Shows one product's detail page in either takeaway or dine-in mode, lets the user change its
 * quantity or pick specification options, and keeps the stored cart in step with the screen.
 * Product details, description rows, specs, SKU lookups and order submission all go through
 * HttpRequestClient.doPost with this activity as the callback, and processData routes each
 * response by its integer tag. tagOrder is the item being edited: init may swap it for the
 * matching cart entry, the click handlers change its chooseNum, and notifyOrder or the spec
 * dialog's add button write the cart back before initNum recomputes the totals bar. Ordering runs
 * through check and sendRequest, which may first need a login, a shop choice or a table scan, each
 * of which comes back through onActivityResult. Share results from the Tencent SDK arrive through
 * the IUiListener methods at the end.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.order.OrderPicTextDetailAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.GlobalModel;
import com.lz.beauty.compare.shop.support.model.UnpaidMealModel;
import com.lz.beauty.compare.shop.support.model.order.OrderDetailModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.OrderPicTextDetailModel;
import com.lz.beauty.compare.shop.support.model.order.SpecificationModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.ArithUtil;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.WXShare;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.LineBreakLayout;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.lz.beauty.compare.shop.support.utils.widget.scan.IntentIntegrator;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.UiError;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Calls initActionBar, startAnimForView and the HTTP hooks (onHttpStart, processData, onFinish)
 * and uses actionRight, none of which are declared here, so they come from BaseActivity;
 * IUiListener receives QQ and Qzone share results.
 */
public class OrderDetailActivity extends BaseActivity implements IUiListener{

	private ImageView ivDetailPic, ivAddToCar, ivRemoveToCar, ivCarIcon,ivPic,ivClose,ivAddToCarOrder,ivRemoveToCarOrder;
	/**
	 * Views whose names end in "Order" sit in llOrderSel, the sticky bar shown once the list
	 * scrolls past its first header; their twins without the suffix live in the second list
	 * header, and the click handlers always update both.
	 */
	private TextView tvDishName, tvMoney, tvOriginalPrice, tvDiscount, tvAddNum,tvDishNameOrder, 
						tvSoldOutOrder,tvChooseSpecsOrder,tvMoneyOrder,tvMoneyDecimalsOrder,
						tvTips, tvHint, tvSoldOut, tvCarNum,tvAmount,tvMinus,tvNum,tvPlus,tvAddNumOrder,
						tvChooseSpecs, tvCarAmount, tvNotEnough, tvDetailContent,tvGetOrder, tvCollect,
						tvConsult,tvMoneyDecimals;
	private LinearLayout llMandP, llPhone, llQQ,llHint,llGraphicDetails,llShare,llOrderDetail,
						llQQQ, llQZone, llWeChat, llWeChatMoments,llOrderCar, llOrderSel,llChoose;
	private ScrollView svChoose;
	/**
	 * Backing list for the adapter; it is cleared and refilled by each tag 1 response.
	 */
	private List<OrderPicTextDetailModel.Description> list;
	/**
	 * Set only by pull-to-refresh, so that onFinish stops the refresh animation for
	 * refresh-triggered requests and not for ordinary ones.
	 */
	private boolean onRefresh = false;
	private ListView lvOrderList;
	/**
	 * Launch extra, 0 when absent; when it is 1 every path to sendRequest first shows the
	 * confirmation dialog, which init creates only in that case.
	 */
	private int from;
	private OrderListModel.Order tagOrder;
	/**
	 * In-memory copy of the stored cart for the current mode: shopping car for takeaway, order car
	 * for dine-in; every load replaces null with an empty list.
	 */
	private List<OrderListModel.Order> saveOrders;
	private OrderPicTextDetailAdapter adapter;
	private OrderPicTextDetailModel model;
	private RefreshableView refreshableView;
	private Handler handler = new Handler();
	private boolean isWaimai = false;
	private OrderDetailModel orderDetailModel;
	/**
	 * tableId stays empty until a saved unpaid meal, the shop list or case 6 supplies one; the
	 * share fields are filled by initData and are null before details arrive.
	 */
	private String detailUrl = "",productId,tableId ="",shareTitle,shareDesc,shareImg,shareWeb;
	/**
	 * dialog exists only when from == 1, and each dialog.show() call is guarded by that same
	 * check.
	 */
	private Dialog dialog,shareDialog,selDialog,shopAlert;
	/**
	 * True when the spec dialog was opened from tvConsult; it makes the dialog's button go to
	 * check() instead of adding the item to the cart.
	 */
	private boolean isBuy = false;
	private Button btnAddOrderCar;
	/**
	 * Running totals written by initNum; notEnough is the part of amout coming from items that do
	 * not count toward the takeaway minimum.
	 */
	private double amout = 0,notEnough = 0;
	private int orderNum = 0;
	private GlobalModel globalModel;
	/**
	 * Maps a spec group's index to the chosen option id; a group with no choice has no key, and
	 * the add button requires keys 0 to specsSize-1 to be present.
	 */
	private Map<Integer,Integer> chooseSpecs;
	private UnpaidMealModel unpaidMeal;
	private RelativeLayout rlEmpty,rlToKf;
	private ImageView ivNewMsg;
	private View vLine;
	private SpecificationModel specificationModel;
	/**
	 * Number of spec groups in the last tag 2 response; tag 4 responses leave it unchanged.
	 */
	private int specsSize;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_detail);
		// Missing extras default to 0 and false, so a plain launch is a dine-in detail page with
		// no confirmation dialog.
		from = getIntent().getIntExtra("from",0);
		isWaimai = getIntent().getBooleanExtra("isWaimai", false);
		tagOrder = (OrderListModel.Order) getIntent().getSerializableExtra("order");
		// With no serialized order passed in, an empty one is built holding only the entityId
		// extra as product id, which is enough for getResponse to load the rest.
		if (tagOrder==null) {
			tagOrder = new OrderListModel().new Order();
			tagOrder.product_id = getIntent().getStringExtra("entityId");
		}
		// Picks the detail endpoint once for the mode; getResponse reuses it on every resume and
		// refresh.
		detailUrl = isWaimai?"https://www.shop-api.example/merchants/api/front/1.9/takeaways/products/details":"https://www.shop-api.example/merchants/api/front/1.9/meals/products/details";
		productId = tagOrder.product_id;
		// The right action-bar icon is shown only in takeaway mode; its click dials the merchant
		// in onClick.
		initActionBar(R.drawable.xt_ico44, true,isWaimai?R.drawable.xt_ico22b:0, isWaimai, 0, false, isWaimai ? R.string.take_out_detail : R.string.order_detail);
		actionRight.setOnClickListener(this);
		// Dine-in only: the unpaid meal is stored per shop, keyed by the default shop id. If
		// nothing is stored, the null dereference is caught and tableId stays empty, which later
		// makes check() start a table scan.
		if (!isWaimai) {
			try {
				unpaidMeal = (UnpaidMealModel) PrefController.loadObject("order_car","order_car"+PrefController.getShopLocation().getDefShop().shop_id);
				tableId = unpaidMeal.getTable_id();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		// init must run before initNum, because initNum reads saveOrders and the cart views that
		// init creates.
		init();
		initNum();
		// Refreshes shop settings from the server; the tag 10 response caches them and recomputes
		// the totals bar.
		getGlobal();
	}

	private void init() {
		rlEmpty = (RelativeLayout) findViewById(R.id.rlEmpty);
		refreshableView = (RefreshableView) findViewById(R.id.rvRefresh);
		// Pull-to-refresh re-requests details, descriptions and shop settings; the flag makes
		// onFinish end the refresh animation.
		refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
			@Override
			public void onRefresh() {
				onRefresh = true;
				// Posting through the handler, created with the activity, queues the three
				// requests on the main thread after the listener returns.
				handler.post(new Runnable() {
					@Override
					public void run() {
						getResponse();
						getComments();
						getGlobal();
					}
				});

			}
		});
		rlToKf = (RelativeLayout) findViewById(R.id.rlToKf);
		ivNewMsg = (ImageView) findViewById(R.id.ivNewMsg);
		rlToKf.setOnClickListener(OrderDetailActivity.this);
		llOrderSel = (LinearLayout) findViewById(R.id.llOrderSel);
		tvDishNameOrder = (TextView) findViewById(R.id.tvDishNameOrder);
		tvAddNumOrder = (TextView) findViewById(R.id.tvAddNumOrder);
		tvMoneyOrder = (TextView) findViewById(R.id.tvMoneyOrder);
		tvMoneyDecimalsOrder = (TextView) findViewById(R.id.tvMoneyDecimalsOrder);
		ivRemoveToCarOrder = (ImageView) findViewById(R.id.ivRemoveToCarOrder);
		ivAddToCarOrder = (ImageView) findViewById(R.id.ivAddToCarOrder);
		tvSoldOutOrder = (TextView) findViewById(R.id.tvSoldOutOrder);
		tvChooseSpecsOrder = (TextView) findViewById(R.id.tvChooseSpecsOrder);
		ivAddToCarOrder.setOnClickListener(OrderDetailActivity.this);
		ivRemoveToCarOrder.setOnClickListener(OrderDetailActivity.this);
		tvChooseSpecsOrder.setOnClickListener(OrderDetailActivity.this);
		
		// The share dialog is built once; its four entries are routed through this activity's
		// onClick.
		shareDialog = Utils.createShareDialog(OrderDetailActivity.this);
		llQQQ = (LinearLayout) shareDialog.findViewById(R.id.llQQQ);
		llQZone = (LinearLayout) shareDialog.findViewById(R.id.llQZone);
		llWeChat = (LinearLayout) shareDialog.findViewById(R.id.llWeChat);
		llWeChatMoments = (LinearLayout) shareDialog.findViewById(R.id.llWeChatMoments);
		llQQQ.setOnClickListener(this);
		llQZone.setOnClickListener(this);
		llWeChat.setOnClickListener(this);
		llWeChatMoments.setOnClickListener(this);
		// Only in from == 1 mode: the right button of this at-shop confirmation sends the order
		// and closes the dialog.
		if (from == 1) {
			dialog = Utils.createTwoBtnDiolog(OrderDetailActivity.this, "如你已到店，请点击确定，未到店，请取消，到店再下单。");
			dialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					sendRequest();
					dialog.dismiss();
				}
			});
		}
		llPhone = (LinearLayout) findViewById(R.id.llPhone);
		llQQ = (LinearLayout) findViewById(R.id.llQQ);
		tvCollect = (TextView) findViewById(R.id.tvCollect);
		tvConsult = (TextView) findViewById(R.id.tvConsult);
		llOrderCar = (LinearLayout) findViewById(R.id.llOrderCar);
		ivCarIcon = (ImageView) findViewById(R.id.ivCarIcon);
		tvCarNum = (TextView) findViewById(R.id.tvCarNum);
		tvCarAmount = (TextView) findViewById(R.id.tvCarAmount);
		try {
			if (isWaimai) {
				ivCarIcon.setImageResource(R.drawable.gwc);
			} else {
				ivCarIcon.setImageResource(R.drawable.dcc);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		tvNotEnough = (TextView) findViewById(R.id.tvNotEnough);
		tvDetailContent = (TextView) findViewById(R.id.tvDetailContent);
		tvGetOrder = (TextView) findViewById(R.id.tvGetOrder);
		llOrderCar.setOnClickListener(this);
		tvGetOrder.setOnClickListener(this);
		llPhone.setOnClickListener(this);
		llQQ.setOnClickListener(this);
		tvCollect.setOnClickListener(this);
		tvConsult.setOnClickListener(this);
		// The stored cart for this mode is loaded, and null becomes an empty list so later loops
		// and size checks need no null guard.
		saveOrders = isWaimai?PrefController.getShoppingCar():PrefController.getOrderCar();
		if (saveOrders == null) {
			saveOrders = new ArrayList<>();
		}
		// The count is reset first; if the cart holds the same product id, tagOrder then becomes
		// that cart object itself (the last match wins), so later chooseNum changes act on the
		// cart entry directly.
		tagOrder.chooseNum = 0;
		for (OrderListModel.Order o:saveOrders){
			if (o.product_id.equals(tagOrder.product_id)) {
				tagOrder = o;
			}
		}
		lvOrderList = (ListView) findViewById(R.id.lvOrderList);
		list = new ArrayList<>();
		adapter = new OrderPicTextDetailAdapter(this, list);
		// Two list headers come before the description rows: the first holds the product picture,
		// the second the name, price and quantity controls. Because of this, position 0 is the
		// picture header.
		View viewOne = LayoutInflater.from(this).inflate(R.layout.order_detail_list_header, null);
		ivDetailPic = (ImageView) viewOne.findViewById(R.id.ivDetailPic);
		lvOrderList.addHeaderView(viewOne);
		View viewTwo = LayoutInflater.from(this).inflate(R.layout.order_detail_list_header_two, null);
		llGraphicDetails = (LinearLayout)viewTwo.findViewById(R.id.llGraphicDetails);
		llMandP = (LinearLayout)viewTwo.findViewById(R.id.llMandP);
		llHint = (LinearLayout)viewTwo.findViewById(R.id.llHint);
		llOrderDetail = (LinearLayout)viewTwo.findViewById(R.id.llOrderDetail);
		llShare = (LinearLayout)viewTwo.findViewById(R.id.llShare);
		// Shows the share row when the cached settings report third-party login as ready,
		// otherwise the alternative row.
		if(Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id).isThird_party_login_ready()){
			llOrderDetail.setVisibility(View.GONE);
			llShare.setVisibility(View.VISIBLE);
		}else {
			llOrderDetail.setVisibility(View.VISIBLE);
			llShare.setVisibility(View.GONE);
		}
		tvSoldOut = (TextView)viewTwo.findViewById(R.id.tvSoldOut);
		tvChooseSpecs = (TextView)viewTwo.findViewById(R.id.tvChooseSpecs);
		tvDishName = (TextView)viewTwo.findViewById(R.id.tvDishName);
		tvMoney = (TextView)viewTwo.findViewById(R.id.tvMoney);
		tvMoneyDecimals = (TextView)viewTwo.findViewById(R.id.tvMoneyDecimals);
		tvOriginalPrice = (TextView)viewTwo.findViewById(R.id.tvOriginalPrice);
		tvDiscount = (TextView)viewTwo.findViewById(R.id.tvDiscount);
		tvTips= (TextView)viewTwo.findViewById(R.id.tvTips);
		tvHint= (TextView)viewTwo.findViewById(R.id.tvHint);
		ivAddToCar= (ImageView)viewTwo.findViewById(R.id.ivAddToCar);
		ivRemoveToCar= (ImageView)viewTwo.findViewById(R.id.ivRemoveToCar);
		tvAddNum= (TextView)viewTwo.findViewById(R.id.tvAddNum);
		// Draws the original price struck through, next to the current price.
		tvOriginalPrice.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG | Paint.ANTI_ALIAS_FLAG);
		tvChooseSpecs.setOnClickListener(this);
		// The stored count is shown only when it is positive; otherwise the layout's default text
		// stays.
		if (tagOrder.chooseNum>0) {
			tvAddNum.setText(""+ (tagOrder.chooseNum));
			tvAddNumOrder.setText(""+ (tagOrder.chooseNum));
		}
		// sold_out is compared as the text "true". Products with specs hide the plain +/- controls
		// and show the choose-spec buttons, because their quantity has to be set in the spec
		// dialog. A null sold_out throws here, and the catch leaves the layout's default
		// visibility.
		try {
			if (tagOrder.sold_out.equals("true")) {
				llMandP.setVisibility(View.GONE);
				tvSoldOut.setVisibility(View.VISIBLE);
				tvSoldOutOrder.setVisibility(View.VISIBLE);
			} else {
				if (null==tagOrder.specs||tagOrder.specs.size()==0) {
					llMandP.setVisibility(View.VISIBLE);
					tvSoldOut.setVisibility(View.GONE);
					tvSoldOutOrder.setVisibility(View.GONE);
					tvChooseSpecs.setVisibility(View.GONE);
					tvChooseSpecsOrder.setVisibility(View.GONE);
				} else {
					llMandP.setVisibility(View.GONE);
					tvChooseSpecs.setVisibility(View.VISIBLE);
					tvChooseSpecsOrder.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		ivAddToCar.setOnClickListener(this);
		ivRemoveToCar.setOnClickListener(this);
		ivDetailPic.getLayoutParams().height = (int)Utils.getDensity(this)[0];
		llGraphicDetails.setOnClickListener(this);
		llShare.setOnClickListener(this);
		lvOrderList.addHeaderView(viewTwo);
		lvOrderList.setAdapter(adapter);
		// The sticky bar llOrderSel is visible only while the picture header is scrolled off, that
		// is, when the first visible item is 1 or more.
		lvOrderList.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				if (firstVisibleItem>=1) {
					llOrderSel.setVisibility(View.VISIBLE);
				} else {
					llOrderSel.setVisibility(View.GONE);
				}
			}
		});
		// The spec dialog is built once and reused; tags 2 to 4 refill its picture, price and
		// option rows.
		selDialog = Utils.createChooseOrderDialog(OrderDetailActivity.this);
		ivPic = (ImageView) selDialog.findViewById(R.id.ivPic);
		ivClose = (ImageView) selDialog.findViewById(R.id.ivClose);
		tvAmount = (TextView) selDialog.findViewById(R.id.tvAmount);
		tvMinus = (TextView) selDialog.findViewById(R.id.tvMinus);
		tvNum = (TextView) selDialog.findViewById(R.id.tvNum);
		tvPlus = (TextView) selDialog.findViewById(R.id.tvPlus);
		vLine = selDialog.findViewById(R.id.vLine);
		svChoose = (ScrollView)selDialog.findViewById(R.id.svChoose);
		llChoose = (LinearLayout) selDialog.findViewById(R.id.llChoose);
		btnAddOrderCar = (Button) selDialog.findViewById(R.id.btnAddOrderCar);
		chooseSpecs = new HashMap<>();
		
		ivClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				selDialog.dismiss();
			}
		});
		// The dialog total is the count times tagOrder.app_price, the price that a tag 3 SKU
		// lookup overwrites, so the total follows the chosen SKU.
		tvPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				tagOrder.chooseNum = tagOrder.chooseNum + 1;
				tvAmount.setText(""+ArithUtil.mul(tagOrder.chooseNum, Double.parseDouble(tagOrder.app_price)));
				tvNum.setText(""+tagOrder.chooseNum);
			}
		});
		// The count never goes below zero; at zero the tap does nothing.
		tvMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (tagOrder.chooseNum>0) {
					tagOrder.chooseNum = tagOrder.chooseNum - 1;
					tvAmount.setText(""+ArithUtil.mul(tagOrder.chooseNum, Double.parseDouble(tagOrder.app_price)));
					tvNum.setText(""+tagOrder.chooseNum);
				}
			}
		});
		btnAddOrderCar.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Every spec group index must have a choice; the first missing group's name is
				// shown in a toast and nothing is added.
				for (int i=0;i<specsSize;i++) {
					if (chooseSpecs.get(i) == null) {
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请选择"+specificationModel.getSpecs().get(i).name);
						return;
					}
				}
				// Cart mode adds the item and animates; buy mode (isBuy) goes to check() for
				// login, shop or table checks and submission.
				if (!isBuy) {
					int[] start_location = new int[2];
					ivPic.getLocationInWindow(start_location);
					// isCheck marks the item as selected, so initNum counts it and sendRequest
					// submits it.
					tagOrder.isCheck = true;
					ImageView flyView = new ImageView(OrderDetailActivity.this);
					flyView.setLayoutParams(new RelativeLayout.LayoutParams(ivPic.getLayoutParams()));
					saveOrders = isWaimai?PrefController.getShoppingCar():PrefController.getOrderCar(); // tagOrder 可能就是车里的那一项，按存下的数量合并
					boolean has = false;
					// Items are matched by SKU id: an existing entry with the same product_sku_id
					// gets this count added and the cart is saved, otherwise tagOrder itself is
					// appended and saved.
					for (OrderListModel.Order saveOrder:saveOrders) {
						if (tagOrder.product_sku_id.equals(saveOrder.product_sku_id)) {
							has = true;
							saveOrder.chooseNum +=tagOrder.chooseNum;
							if (isWaimai) {
							PrefController.storageShoppingCar(saveOrders);
							}else {
								PrefController.storageOrderCar(saveOrders);
							}
							break;
						} 
					}
					if (!has) {
						saveOrders.add(tagOrder);
						if (isWaimai) {
							PrefController.storageShoppingCar(saveOrders);
						} else {
							PrefController.storageOrderCar(saveOrders);
						}
					}

					// The flying dot starts from the dialog picture's window position. The cart is
					// then reloaded from storage so saveOrders matches what was written, and the
					// totals bar is recomputed.
					startAnimForView(flyView, start_location, null);
					try {
						saveOrders = isWaimai?PrefController.getShoppingCar():PrefController.getOrderCar();
						if (saveOrders == null) {
							saveOrders = new ArrayList<>();
						}
						initNum();
					} catch (Exception e) {
						e.printStackTrace();
					}
					selDialog.dismiss();
				} else {
					check();
				}
			}
		});
		// Cached shop settings for the default shop; on any failure globalModel is null, and
		// initNum then falls into its caught exceptions.
		try {
			globalModel = Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id);
		} catch (Exception e1) {
			globalModel = null;
			e1.printStackTrace();
		}
	}

	/**
	 * Only runs when a user location is known; the response comes back as tag 10.
	 */
	private void getGlobal() {
		if (BeautyApplication.getUserLocation() != null) {
			HttpRequestClient.getGlobal(OrderDetailActivity.this, this, 10);
		}
	}
	@Override
	public synchronized void startAnimForView(View view, int[] start, View endView) {
		CircleImageView civCircle = (CircleImageView) LayoutInflater.from(this).inflate(R.layout.round_do, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dip2px(40), Utils.dip2px(40));
		params.leftMargin = start[0];
		params.topMargin = start[1] - Utils.px2dip(120);
		civCircle.setLayoutParams(params);
		civCircle.setImageResource(R.color.A1);
		rlEmpty.addView(civCircle);
		super.startAnimForView(civCircle, start,tvCarNum);
	}

	
	@Override
	public void showDialog(Object obj,Object objTwo) {
		if (obj instanceof int[]) {
			// Re-picking the option already chosen for a group sends no request; the Integer from
			// the map is compared by value because the int operand unboxes it.
			if ((chooseSpecs.get(((int[])obj)[0]) != null) && (chooseSpecs.get((((int[])obj)[0])) == ((int[])obj)[1])) {return;}
			// A deselect for a group with no choice does nothing; otherwise the group's key is
			// removed.
			if (((int[])obj)[1] == -1) {
				if (chooseSpecs.get(((int[])obj)[0]) == null) {return;}
				chooseSpecs.remove(((int[])obj)[0]);
			} else {
				chooseSpecs.put(((int[])obj)[0], ((int[])obj)[1]);
			}
			// Joins the chosen option ids and drops the trailing comma; for example, choices 5 and
			// 9 give "5,9", in HashMap iteration order.
			String optionIds = "";
			Iterator<Map.Entry<Integer, Integer>> it = chooseSpecs.entrySet().iterator();
			while (it.hasNext()) {
				Map.Entry<Integer, Integer> entry = it.next();
				optionIds+= entry.getValue()+",";
			}
			if (!StringUtils.isEmpty(optionIds)) {
				optionIds = optionIds.substring(0, optionIds.lastIndexOf(","));
			}
			
			// Once every choice is cleared, the map is reset and the full spec list is reloaded
			// (tag 2), which redraws the chips and shows the dialog.
			if (StringUtils.isEmpty(optionIds)) {
				chooseSpecs = new HashMap<>();
				Map<String,Object> params = new HashMap<>();
				params.put("product_id", tagOrder.product_id);
				params.put("product_sku_id", tagOrder.product_sku_id);
				HttpRequestClient.doPost(OrderDetailActivity.this, "https://www.shop-api.example/merchants/api/front/1.9/products/specs", params, this, 2);
			} else {
				Map<String,Object> params = new HashMap<>();
				params.put("product_id", tagOrder.product_id);
				params.put("product_sku_id", tagOrder.product_sku_id);
				params.put("option_ids", optionIds);
				HttpRequestClient.doPost(OrderDetailActivity.this, "https://www.shop-api.example/merchants/api/front/1.9/products/specs/available", params, this, 4);
			}
		}else if (obj instanceof String) {
			String pid = tagOrder.product_id;
			if (pid != null) {
				tagOrder.chooseNum = 1;
				tvNum.setText("1");
				Map<String,Object> params = new HashMap<>();
				params.put("product_id", pid);
				params.put("product_sku_id", tagOrder.product_sku_id);
				chooseSpecs = new HashMap<>();
				HttpRequestClient.doPost(OrderDetailActivity.this, "https://www.shop-api.example/merchants/api/front/1.9/products/specs", params, this, 2);
			}
		}
	}
	
	/**
	 * Submits every checked cart item. Without an account it opens login with request code 11011,
	 * whose result onActivityResult handles. The target is the takeaway checkout endpoint or the
	 * dine-in meal endpoint, and the response arrives as tag 5.
	 */
	private void sendRequest() {
		if (PrefController.getAccount() != null) {
			Map<String,Object> params = new HashMap<>();
			params.put("customer_id", PrefController.getAccount().getCustomer_id());
			params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
			// Dine-in sends the saved meal_id only when one exists, so a new meal is started
			// otherwise; takeaway sends the order_id that an earlier tag 5 success stored.
			if (!isWaimai) {
				String meal_id = "";
				try {
					meal_id = unpaidMeal.getMeal_id();
				} catch (Exception e) {
					e.printStackTrace();
				}
				if (!StringUtils.isEmpty(meal_id)) {
					params.put("meal_id", meal_id);
				}
			} else {
					params.put("order_id", PrefController.loadParam("Waimai", "order_id"));
			}
			String productArr = "";
			String quantityArr = "";
			// SKU ids and counts are joined in the same pass so that positions pair up; for
			// example, checked items a1 x2 and b7 x1 give product_sku_ids "a1,b7" and quantity
			// "2,1".
			for (int i=0;i<saveOrders.size();i++) {
				OrderListModel.Order commitOrder = saveOrders.get(i);
				if (commitOrder.isCheck) {
					productArr+= saveOrders.get(i).product_sku_id+",";
					quantityArr+= saveOrders.get(i).chooseNum+",";
				}
			}
			// Both strings grow together, so checking one for emptiness is enough to trim both;
			// with no checked items both are sent empty.
			if (!StringUtils.isEmpty(productArr)) {
				productArr = productArr.substring(0, productArr.lastIndexOf(","));
				quantityArr = quantityArr.substring(0, quantityArr.lastIndexOf(","));
			}
			params.put("product_sku_ids", productArr);
			params.put("quantity", quantityArr);
			HttpRequestClient.doPost(OrderDetailActivity.this, isWaimai?"https://www.shop-api.example/merchants/api/front/1.9/customers/takeaway-orders/checkout":"https://www.shop-api.example/merchants/api/front/1.9/meals/orders", params, OrderDetailActivity.this,5);
		} else {
			startActivityForResult(new Intent(this,LoginActivity.class), 11011);
		}
	}
	/**
	 * Recomputes the totals bar from the checked cart items: orderNum sums counts, amout sums
	 * count times price, and notEnough sums only items that do not count toward the takeaway
	 * minimum. For example, A 2 x 10.0 counting and B 1 x 5.0 not counting give amout 25.0 and
	 * notEnough 5.0.
	 */
	private void initNum() {
		orderNum = 0;
		amout = notEnough = 0;
		if (saveOrders.size()!=0) {
			for (OrderListModel.Order order:saveOrders) {
				if (order.isCheck) {
					amout = ArithUtil.add(amout, ArithUtil.mul(order.chooseNum, Double.parseDouble(order.app_price)));
					orderNum+= order.chooseNum;
					if (!order.attend_shipping_start_amount) {
						notEnough = ArithUtil.add(notEnough, ArithUtil.mul(order.chooseNum, Double.parseDouble(order.app_price)));
					}
				}
			}
		}
		tvCarNum.setText(""+ (orderNum));
		tvCarAmount.setText(""+amout);
		// The minimum order amount comes from the cached settings; on any failure it stays 0, so
		// the minimum check below passes.
		double startAmount = 0;
		try {
			startAmount = Double.parseDouble(Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id).getShipping_start_amount());
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		// Takeaway below the minimum disables checkout and shows the shortfall, start minus amout
		// plus notEnough; with a start of 30 and the totals above, 20 counts toward it and the
		// shortfall shown is 10.
		if (isWaimai&&(amout-notEnough)<startAmount) {
			tvDetailContent.setText("还差￥"+ArithUtil.add(ArithUtil.sub(startAmount, amout), notEnough)+"起送");
			tvGetOrder.setBackgroundResource(R.color.B2);
			tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
			tvGetOrder.setEnabled(false);
			try {
				// A shop that is closed and not orderable relabels the disabled button; a null
				// globalModel is caught here.
				if (globalModel.getIs_closed().equals("true")&&globalModel.getIs_orderable().equals("false")) {
					tvGetOrder.setText("商家休息");
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} else {
			tvDetailContent.setText("");
			if (isWaimai) {
				tvGetOrder.setText(getString(R.string.jiesuan));
			} else {
				tvGetOrder.setText(getString(R.string.get_order_));
			}
			try {
				// Checkout is enabled only when the shop is open, or closed but still orderable,
				// and the cart is not empty; a null globalModel throws and the button keeps its
				// earlier state.
				if((globalModel.getIs_closed().equals("false")||(globalModel.getIs_closed().equals("true")&&globalModel.getIs_orderable().equals("true")))&&saveOrders.size()!=0){
					tvGetOrder.setBackgroundResource(R.color.A2);
					tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
					tvGetOrder.setEnabled(true);
				} else {
					tvGetOrder.setBackgroundResource(R.color.B2);
					tvGetOrder.setTextColor(ResLoader.getColor(R.color.E));
					tvGetOrder.setEnabled(false);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			// Scan result routing: the fixed code "000" opens the shop list (10001), text under
			// the expected API prefix is either posted as tag 0 or rejected with a toast, and
			// anything else gets a different toast.
			if (requestCode == IntentIntegrator.REQUEST_CODE) {
				String urlData = data.getStringExtra("result");
				if (urlData.equals("000")) {
					startActivityForResult(new Intent(this,ShopListActivity.class).putExtra("isWaimai", isWaimai), 10001);
				} else if (urlData.startsWith("http://www.shop-api.example/merchants/api/front/1.9/")) {
					if (urlData.startsWith("http://apiv1.tables-api.example/v1/shops/tables")) {
						HttpRequestClient.doPost(OrderDetailActivity.this, urlData, null, this, 0);
					} else {
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "您扫描的二维码有误 :(");
					}
				}else {
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "不知道您扫描的是神马呀 :(");
				}
			} else if (requestCode == 10001) {
					tableId = data.getStringExtra("table_id");
					sendRequest();
			} else if (requestCode == 11011) {
				if (from==1) {
					dialog.show();
				}
			}else if(requestCode == 123){
				setResult(RESULT_OK);
				finish();
			}
		}else if (requestCode == 11011) {
			finish();
		}
	}

	/**
	 * Decides what must happen before submitting. Without an account it opens login without a
	 * result request. Takeaway needs a default shop id, otherwise the shop list opens. Dine-in
	 * needs a table or an unpaid meal, otherwise a QR scan starts and returns through
	 * IntentIntegrator.REQUEST_CODE.
	 */
	private void check() {
		if (PrefController.getAccount() == null) {
			ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请先登录！");
			startActivity(new Intent(this,LoginActivity.class));
		} else {
			selDialog.dismiss();
			if (isWaimai) {
				if (StringUtils.isEmpty(PrefController.getShopLocation().getDefShop().shop_id)) {
					startActivityForResult(new Intent(this,ShopListActivity.class).putExtra("isWaimai", isWaimai), 10001);
				} else {
					if (from==1) {
						dialog.show();
					} else {
						sendRequest();
					}
				}
			} else {
				// A null unpaidMeal is caught, leaving meal_id empty so that only tableId decides
				// whether to scan.
				String meal_id = "";
				try {
					meal_id = unpaidMeal.getMeal_id();
				} catch (Exception e) {
					e.printStackTrace();
				}
					if (StringUtils.isEmpty(tableId)&&StringUtils.isEmpty(meal_id)) {
						IntentIntegrator integrator = new IntentIntegrator(OrderDetailActivity.this);
						integrator.initiateScan();
					} else {
						if (from==1) {
							dialog.show();
						} else {
							sendRequest();
						}
					}
			}
		}
	}
	/**
	 * Records the table id chosen in case 6, then either asks for confirmation (from == 1) or
	 * submits directly; tableName is not read.
	 */
	private void sendOrder(String tableId,String tableName){
		this.tableId = tableId;
		if (from==1) {
			dialog.show();
		} else {
			sendRequest();
		}
	}
	private void initData() {
		// Copies the server's product fields into tagOrder, so cart entries and later requests use
		// server prices and flags; the SKU is reset to the product's default SKU.
		OrderDetailModel.Product product = orderDetailModel.getProduct();
		tagOrder.app_price = product.app_price;
		tagOrder.image_url = product.image_url;
		tagOrder.sold_out = product.sold_out;
		tagOrder.product_id = product.product_id;
		tagOrder.product_sku_id = product.default_product_sku_id;
		tagOrder.default_product_sku_id = product.default_product_sku_id;
		tagOrder.attend_credit = product.attend_credit;
		tagOrder.attend_discount = product.is_discount;
		tagOrder.attend_full_cut = product.is_full_cut;
		tagOrder.attend_shipping_start_amount = product.attend_shipping_start_amount;
		tagOrder.discount_num = product.discount_num;
		tagOrder.is_discount = product.is_discount;
		tagOrder.original_price = product.original_price;
		
		try {
			// Same visibility rule as in init, now applied to fresh server data.
			if (product.sold_out.equals("true")) {
				llMandP.setVisibility(View.GONE);
				tvSoldOut.setVisibility(View.VISIBLE);
				tvSoldOutOrder.setVisibility(View.VISIBLE);
			} else {
				if (null==product.specs||product.specs.size()==0) {
					llMandP.setVisibility(View.VISIBLE);
					tvSoldOut.setVisibility(View.GONE);
					tvSoldOutOrder.setVisibility(View.GONE);
					tvChooseSpecs.setVisibility(View.GONE);
					tvChooseSpecsOrder.setVisibility(View.GONE);
				} else {
					llMandP.setVisibility(View.GONE);
					tvChooseSpecs.setVisibility(View.VISIBLE);
					tvChooseSpecsOrder.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Share text is the product name, plus a description made of a fixed string followed by
		// the app price.
		shareTitle = product.name;
		shareDesc = getString(R.string.app_bill) + product.app_price;
		shareImg = product.image_url;
		shareWeb = product.share_url;
		ImageLoader.getInstance().displayImage(product.image_url, ivDetailPic, Utils.getImageOptions(R.drawable.default300));
		tvDishName.setText(product.name);
		tvDishNameOrder.setText(product.name);
		// The price is split at the first dot, keeping the dot with the integer part: "18.50"
		// shows "18." and "50"; "18" shows "18" with empty decimals.
		if (product.app_price.indexOf(".")!=-1) {
			tvMoney.setText(product.app_price.substring(0, product.app_price.indexOf(".")+1));
			tvMoneyDecimals.setText(product.app_price.substring(product.app_price.indexOf(".")+1));
			tvMoneyOrder.setText(product.app_price.substring(0, product.app_price.indexOf(".")+1));
			tvMoneyDecimalsOrder.setText(product.app_price.substring(product.app_price.indexOf(".")+1));
		} else {
			tvMoney.setText(product.app_price);
			tvMoneyDecimals.setText("");
			tvMoneyOrder.setText(product.app_price);
			tvMoneyDecimalsOrder.setText("");
		}
		tvOriginalPrice.setText(ResLoader.getString(R.string.rmb) + product.original_price);
		// The discount suffix appears only for discounted products with a non-empty discount_num
		// other than "10"; for example "8.5" shows "/8.5折".
		if (product.is_discount&&!StringUtils.isEmpty(product.discount_num)&&!product.discount_num.equals("10")) {
			tvDiscount.setText("/"+product.discount_num+"折");
		} else {
			tvDiscount.setText(null);
		}
		// Takeaway only: exclusion clauses are appended with the separator, and a leading
		// separator is dropped when the first clause is absent; for example, only attend_credit
		// false turns "、红包不可使用" into "红包不可使用". With no clauses the text is set but visibility is
		// left unchanged.
		try {
			if (isWaimai) {
				tvTips.setText("该商品");
				String tips = "";
				if (!product.attend_shipping_start_amount) {
					tips+= "不计入起送金额";
				}
				if(!product.attend_credit) {
					tips+= "、红包不可使用";
				}
				if (!product.is_full_cut) {
					tips+= "、不参与满减";
				}
				if (tips.length()>0) {
					if (tips.indexOf("、")==0) {
						tips = tips.substring(1);
					}
					tvTips.append(tips);
					tvTips.setVisibility(View.VISIBLE);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The hint row is shown when tips are present and is never hidden again here.
		if (!StringUtils.isEmpty(product.tips)) {
			llHint.setVisibility(View.VISIBLE);
			tvHint.setText(product.tips);
		}
	}

	/**
	 * Uses the product id fixed in onCreate, with tagOrder's current SKU; the response is handled
	 * as tag 0.
	 */
	private void getResponse() {
		Map<String,Object> params = new HashMap<>();
		params.put("product_id", productId);
		params.put("product_sku_id", tagOrder.product_sku_id);
		params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
		
		HttpRequestClient.doPost(OrderDetailActivity.this, detailUrl, params, this,0);
	}

	/**
	 * Requests the description rows for the list under the headers; the response is handled as tag
	 * 1.
	 */
	private void getComments() {
		Map<String,Object> params = new HashMap<>();
		params.put("product_id", tagOrder.product_id);
		params.put("product_sku_id", tagOrder.product_sku_id);
		params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
		HttpRequestClient.doPost(OrderDetailActivity.this, isWaimai?"https://www.shop-api.example/merchants/api/front/1.9/takeaways/products/descriptions":"https://www.shop-api.example/merchants/api/front/1.9/meals/products/descriptions", params, this, 1);
	}
	@Override
	protected void onResume() {
		super.onResume();
		getResponse();
		getComments();
		saveOrders = isWaimai?PrefController.getShoppingCar():PrefController.getOrderCar();
		if (saveOrders == null) {
			saveOrders = new ArrayList<>();
		}
		boolean hasOrder = false;
		try {
			// The count is copied from the first cart entry with the same product id, or set to 0
			// when none exists; tagOrder itself is not replaced here. A null product id in the
			// cart throws, and the catch skips the label update.
			for (OrderListModel.Order order:saveOrders){
				if (order.product_id.equals(tagOrder.product_id)) {
					tagOrder.chooseNum = order.chooseNum;
					hasOrder = true;
					break;
				}
			}
			if (!hasOrder) {
				tagOrder.chooseNum = 0;
			}
			tvAddNum.setText(""+ (tagOrder.chooseNum));
			tvAddNumOrder.setText(""+ (tagOrder.chooseNum));
		} catch (Exception e) {
			e.printStackTrace();
		}
		initNum();
	}
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Dialing needs loaded details; before tag 0 arrives orderDetailModel is null and the
		// catch makes the tap do nothing.
		case R.id.actionRight :
			try {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+orderDetailModel.getProduct().merchant_phone));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.llShare :
			shareDialog.show();
			break;
		case R.id.llOrderCar:
			startActivity(new Intent(this, OrderCarActivity.class).putExtra("isWaimai", isWaimai));
			break;
		// A closed shop first shows a notice that cannot be cancelled, and its button still
		// submits; an open shop submits at once.
		case R.id.tvGetOrder :
			if (globalModel.getIs_closed().equals("true")) {
				shopAlert = Utils.createShopCloseDialog(OrderDetailActivity.this, globalModel.getClose_notice());
				shopAlert.findViewById(R.id.btnIKnow).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						sendRequest();
						shopAlert.dismiss();
					}
				});
				shopAlert.setCancelable(false);
				shopAlert.show();
			} else {
				sendRequest();
			}
			break;
		case R.id.llPhone :
			try {
				Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+orderDetailModel.getProduct().merchant_phone));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.llQQ :
			try {
				// Opens a chat with the merchant's QQ number; if nothing can handle the intent,
				// the exception is caught.
				String urlQQ="mqqwpa://im/chat?chat_type=wpa&uin="+orderDetailModel.getProduct().merchant_qq+"&version=1";
				startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(urlQQ)));
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// tvCollect opens the spec dialog in add-to-cart mode and tvConsult in buy mode; both
		// refuse sold-out products with a toast.
		case R.id.tvCollect :
			if (tagOrder.sold_out.equals("true")) {
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"当前商品已售完！");
				return;
			}
			isBuy = false;
			showDialog("1", null);
			break;
		case R.id.tvConsult :
			if (tagOrder.sold_out.equals("true")) {
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"当前商品已售完！");
				return;
			}
			isBuy = true;
			showDialog("1", null);
			break;
		// The header and sticky-bar +/- pairs behave the same way: both labels are mirrored, and
		// notifyOrder stores the change and recomputes the totals.
		case R.id.ivRemoveToCar :
			if (tagOrder.chooseNum>0) {
				tagOrder.chooseNum = tagOrder.chooseNum - 1;
				tvAddNum.setText(""+ (tagOrder.chooseNum));
				tvAddNumOrder.setText(""+ (tagOrder.chooseNum));
				notifyOrder();
			}
			break;
		case R.id.ivAddToCar :
			tagOrder.chooseNum = tagOrder.chooseNum + 1;
			tvAddNum.setText(""+ (tagOrder.chooseNum));
			tvAddNumOrder.setText(""+ (tagOrder.chooseNum));
			notifyOrder();
			break;
		case R.id.ivRemoveToCarOrder :
			if (tagOrder.chooseNum>0) {
				tagOrder.chooseNum = tagOrder.chooseNum - 1;
				tvAddNum.setText(""+ (tagOrder.chooseNum));
				tvAddNumOrder.setText(""+ (tagOrder.chooseNum));
				notifyOrder();
			}
			break;
		case R.id.ivAddToCarOrder :
			tagOrder.chooseNum = tagOrder.chooseNum + 1;
			tvAddNum.setText(""+ (tagOrder.chooseNum));
			tvAddNumOrder.setText(""+ (tagOrder.chooseNum));
			notifyOrder();
			break;
		case R.id.tvChooseSpecsOrder :
			if (tagOrder.sold_out.equals("true")) {
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"当前商品已售完！");
				return;
			}
			isBuy = false;
			showDialog("1", null);
			break;
		// Passes mode, the current order and the from flag on to the comments/details screen.
		case R.id.llGraphicDetails :
			Intent intent = new Intent(OrderDetailActivity.this, SaleCommentsActivity.class);
			intent.putExtra("isWaimai", isWaimai);
			intent.putExtra("order", tagOrder);
			intent.putExtra("from", from);
			startActivity(intent);
			break;
		case R.id.tvChooseSpecs :
			if (tagOrder.sold_out.equals("true")) {
				ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,"当前商品已售完！");
				return;
			}
			isBuy = false;
			showDialog("1", null);
			break;
		case R.id.llQQQ :
			shareToQQ();
			shareDialog.dismiss();
			break;
		case R.id.llQZone :
			shareToQzone();
			shareDialog.dismiss();
			break;
		// WeChat and WeChat Moments sharing differ only in the first argument passed to
		// WXShare.wechatShare.
		case R.id.llWeChat :
			WXShare.wechatShare(0, shareWeb, shareTitle, shareDesc, shareImg);
			shareDialog.dismiss();
			break;
		case R.id.llWeChatMoments :
			WXShare.wechatShare(1, shareWeb, shareTitle, shareDesc, shareImg);
			shareDialog.dismiss();
			break;
		}
	}
	/**
	 * Replaces the cart entry with the same product id by tagOrder, dropping it when the count is
	 * 0, then stores the cart and recomputes the totals. Going from 1 to 0 removes the product;
	 * only the first match is removed.
	 */
	private void notifyOrder(){
		boolean hasOrder = false;
		OrderListModel.Order orderHas = null;
		for (OrderListModel.Order order:saveOrders){
			if (order.product_id.equals(tagOrder.product_id)) {
				hasOrder = true;
				orderHas = order;
				break;
			}
		}
		if (hasOrder) {
			saveOrders.remove(orderHas);
		}
		if (tagOrder.chooseNum>0) {
			saveOrders.add(tagOrder);
		}
		if (isWaimai) {
			PrefController.storageShoppingCar(saveOrders);
		} else {
			PrefController.storageOrderCar(saveOrders);
		}
		initNum();
	}
	/**
	 * Passing this activity as the listener sends the outcome to onComplete, onError or onCancel
	 * below.
	 */
	private void shareToQQ() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareTitle);
		params.putString("summary", shareDesc);
		params.putString("targetUrl", shareWeb);
		params.putString("imageUrl", shareImg);
		params.putString("appName", ResLoader.getString(R.string.app_n));
		BeautyApplication.geTencent().shareToQQ(this, params, this);
	}
	private void shareToQzone() {
		Bundle params = new Bundle();
		params.putInt("req_type", 1);
		params.putString("title", shareTitle);
		params.putString("summary", shareDesc);
		params.putString("targetUrl", shareWeb);
		// The Qzone variant takes the image as a one-item list under the same key.
		ArrayList<String> imageUrls = new ArrayList<>();
		imageUrls.add(shareImg);
		params.putStringArrayList("imageUrl", imageUrls);
		BeautyApplication.geTencent().shareToQzone(this, params, this);
	}
	@Override
	public void upDateNum() {

	}

	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@Override
	public <T> void processData(T data, boolean flag, int tag) {
		// Each tag's case ignores a null object, and exceptions are caught, so a malformed
		// response leaves the screen as it was.
		JSONObject object = Utils.toJson(data);
		switch (tag) {
		case 0:
			if ((object != null)) {
				try {
					orderDetailModel = new Gson().fromJson(object.toString(), OrderDetailModel.class);
					// Flash-sale products leave for SaleDetailActivity with the same order and
					// mode, and this screen closes; others fill the page through initData.
					if (orderDetailModel.getProduct().is_flash_sale.equals("true")) {
						startActivity(new Intent(OrderDetailActivity.this,SaleDetailActivity.class).putExtra("order",tagOrder).putExtra("isWaimai", isWaimai));
						finish();
					} else {
						initData();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 1:
			if ((object != null)) {
				try {
					// Replaces the description rows wholesale and refreshes the adapter.
					model = new Gson().fromJson(object.toString(), OrderPicTextDetailModel.class);
					list.clear();
					list.addAll(model.getDescriptions());
					adapter.notifyDataSetChanged();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			if (object != null) {
				try {
					// Builds one titled row per spec group with one chip per option. Selected
					// chips are highlighted, and unavailable chips are disabled so they cannot be
					// tapped. It then shows the dialog and queries the SKU that matches the
					// current choices (tag 3).
					specificationModel = new Gson().fromJson(object.toString(), SpecificationModel.class);
					
					ImageLoader.getInstance().displayImage(specificationModel.getProduct_sku().image_url, ivPic, Utils.getImageOptions(R.drawable.empty));
					tvAmount.setText(""+ArithUtil.mul(tagOrder.chooseNum, Double.parseDouble(specificationModel.getProduct_sku().price)));
					llChoose.removeAllViews();
					for (int i=0;i<specificationModel.getSpecs().size();i++) {
						SpecificationModel.Specs specs = specificationModel.getSpecs().get(i);
						View view = LayoutInflater.from(this).inflate(R.layout.choose_specification_tag, null);
						((TextView)view.findViewById(R.id.tvChooseTitle)).setText(specs.name);
						
						LineBreakLayout lblChoose =(LineBreakLayout)view.findViewById(R.id.lblChoose);
						LayoutInflater inflater = LayoutInflater.from(this);
						// k is an effectively final copy of the group index, captured by the chip
						// listener to report which group was tapped.
						int k = i;
						for (SpecificationModel.Specs.Option opt:specs.options){
							LinearLayout lLayout = (LinearLayout) inflater.inflate(R.layout.specs_item, null);
							TextView tView = (TextView)lLayout.findViewById(R.id.tvSpecsName);
							// Names longer than 12 characters are cut; a 15-character name shows
							// its first 12 characters followed by "...".
							tView.setText(opt.name.length()>12?opt.name.substring(0,12)+"...":opt.name);
							tView.setBackgroundResource(opt.selected?R.drawable.radiobutton_bg:R.drawable.edit_gray);
							tView.setTextColor(opt.selected?ResLoader.getColor(R.color.E):opt.available?ResLoader.getColor(R.color.B4):ResLoader.getColor(R.color.B2));
							lLayout.setTag(opt);
							if (!opt.available) {
								lLayout.setEnabled(false);
							} else {
								lLayout.setEnabled(true);
							}
							lLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									// The listener reads the option from the view tag, so each tap
									// reports that chip's own selected state and id.
									SpecificationModel.Specs.Option opt = (SpecificationModel.Specs.Option) v.getTag();
									if (opt.selected) {
										showDialog(new int[]{k,-1},null);
									} else {
										showDialog(new int[]{k,opt.option_id},null);
									}
								}
							});
							lblChoose.addView(lLayout);
						}
						llChoose.addView(view);
					}
					// The dialog's add button checks choices against this count.
					specsSize = specificationModel.getSpecs().size();
					selDialog.show();
					Map<String,Object> params = new HashMap<>();
					params.put("product_id", tagOrder.product_id);
					params.put("product_sku_id", tagOrder.product_sku_id);
					String optionIds = "";
					Iterator<Map.Entry<Integer, Integer>> it = chooseSpecs.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<Integer, Integer> entry = it.next();
						if (!StringUtils.isEmpty(""+entry.getValue())) {
							optionIds+= entry.getValue()+",";
						}
					}
					if (!StringUtils.isEmpty(optionIds)) {
						optionIds = optionIds.substring(0, optionIds.lastIndexOf(","));
					}
					params.put("option_ids", optionIds);
					params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
					HttpRequestClient.doPost(OrderDetailActivity.this, "https://www.shop-api.example/merchants/api/front/1.9/products/skus/query", params, this, 3);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 3:
			if (object != null) {
				try {
					// The matched SKU replaces the picture, total, price and SKU id on tagOrder,
					// so adding to the cart and checkout use the chosen SKU.
					JSONObject obj = new JSONObject(object.toString());
					ImageLoader.getInstance().displayImage(obj.getString("image_url"), ivPic, Utils.getImageOptions(R.drawable.empty));
					tvAmount.setText(""+ArithUtil.mul(tagOrder.chooseNum, Double.parseDouble(obj.getString("price"))));
					tagOrder.app_price = obj.getString("price");
					tagOrder.product_sku_id = obj.getString("product_sku_id");
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 4:
			if (object != null) {
				try {
					// Parses the available-options reply by hand from its addObj array into Specs
					// objects, then rebuilds the chips exactly as in case 2 and queries the SKU
					// again; specsSize is left as case 2 set it.
					JSONArray array = object.getJSONArray("addObj");
					List<SpecificationModel.Specs> specsList = new ArrayList<>();
					for (int i=0;i<array.length();i++) {
						SpecificationModel.Specs specs = new SpecificationModel().new Specs();
						specs.name = array.getJSONObject(i).getString("name");
						
						List<SpecificationModel.Specs.Option> options = new ArrayList<>();
						JSONArray ar = array.getJSONObject(i).getJSONArray("options");
						for (int j=0;j<ar.length();j++) {
							SpecificationModel.Specs.Option opt = new SpecificationModel().new Specs().new Option();
							JSONObject obj = ar.getJSONObject(j);
							opt.available = obj.getBoolean("available");
							opt.name = obj.getString("name");
							opt.option_id = obj.getInt("option_id");
							opt.selected = obj.getBoolean("selected");
							options.add(opt);
						}
						specs.options = options;
						specsList.add(specs);
					}
					
					llChoose.removeAllViews();
					for (int i=0;i<specsList.size();i++) {
						final SpecificationModel.Specs specs = specsList.get(i);
						View view = LayoutInflater.from(this).inflate(R.layout.choose_specification_tag, null);
						((TextView)view.findViewById(R.id.tvChooseTitle)).setText(specs.name);
						
						LineBreakLayout lblChoose =(LineBreakLayout)view.findViewById(R.id.lblChoose);
						LayoutInflater inflater = LayoutInflater.from(this);
						
						int k=i;
						for (SpecificationModel.Specs.Option opt:specs.options){
							LinearLayout lLayout = (LinearLayout) inflater.inflate(R.layout.specs_item, null);
							TextView tView = (TextView)lLayout.findViewById(R.id.tvSpecsName);
							tView.setText(opt.name.length()>12?opt.name.substring(0,12)+"...":opt.name);
							tView.setBackgroundResource(opt.selected?R.drawable.radiobutton_bg:R.drawable.edit_gray);
							tView.setTextColor(opt.selected?ResLoader.getColor(R.color.E):opt.available?ResLoader.getColor(R.color.B4):ResLoader.getColor(R.color.B2));
							lLayout.setTag(opt);
							if (!opt.available) {
								lLayout.setEnabled(false);
							} else {
								lLayout.setEnabled(true);
							}
							lLayout.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									SpecificationModel.Specs.Option opt = (SpecificationModel.Specs.Option) v.getTag();
									if (opt.selected) {
										showDialog(new int[]{k,-1},null);
									} else {
										showDialog(new int[]{k,opt.option_id},null);
									}
								}
							});
							lblChoose.addView(lLayout);
						}
						llChoose.addView(view);
					}
					Map<String,Object> params = new HashMap<>();
					params.put("product_id", tagOrder.product_id);
					params.put("product_sku_id", tagOrder.product_sku_id);
					String optionIds = "";
					Iterator<Map.Entry<Integer, Integer>> it = chooseSpecs.entrySet().iterator();
					while (it.hasNext()) {
						Map.Entry<Integer, Integer> entry = it.next();
						optionIds+= entry.getValue()+",";
					}
					if (!StringUtils.isEmpty(optionIds)) {
						optionIds = optionIds.substring(0, optionIds.lastIndexOf(","));
					}
					params.put("option_ids", optionIds);
					params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
					HttpRequestClient.doPost(OrderDetailActivity.this, "https://www.shop-api.example/merchants/api/front/1.9/products/skus/query", params, this, 3);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 5:
			if (object != null) {
				try {
					// On success, takeaway stores the returned order_id, which later sendRequest
					// calls send back, and opens the checkout page with request code 123. Dine-in
					// saves the meal with the current tableId for this shop, clears the order
					// cart, opens the order alert and closes this screen.
					if (object.getBoolean("success")) {
						Intent intent = new Intent();
						intent.putExtra("from", from);
						intent.putExtra("isBuy", isBuy);
						if (isWaimai) {
							PrefController.sharedPref("Waimai").edit().putString("order_id", object.getString("order_id")).commit();
							intent.putExtra("order_id", object.getString("order_id"));
							Jump2Page.startActivity("7-6-2", this, intent,true,123);
						} else {
							UnpaidMealModel model = new UnpaidMealModel();
							model.setMeal_id(object.getString("meal_id"));
							model.setShop_name(object.getString("shop_name"));
							model.setTable_name(object.getString("table_name"));
							model.setTable_id(tableId);
							PrefController.storageObject(model, "order_car", "order_car"+PrefController.getShopLocation().getDefShop().shop_id);
							unpaidMeal = (UnpaidMealModel) PrefController.loadObject("order_car","order_car"+PrefController.getShopLocation().getDefShop().shop_id);
							PrefController.clearOrderCar();
							intent.setClass(this, OrderAlertActivity.class);
							intent.putExtra("order_id", object.getString("meal_id"));
							startActivity(intent);
							finish();
						}
					} else {
						// For an already-paid meal, the toast says the next submit will create a
						// new order: the table and the stored meal are cleared, so the next
						// check() scans again and no meal_id is sent. Other failures show nothing.
						if (object.getString("error_code").equals("MEAL_ALREADY_PAID")) {
							ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, object.getString("error_message")+"\n再次点击下单将生成新的订单！");
							tableId = "";
							PrefController.sharedPref("order_car").edit().remove("order_car"+PrefController.getShopLocation().getDefShop().shop_id).commit();
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 6:
			if (object != null) {
				try {
					// When the table already has an unpaid meal, the user may join it, which
					// stores its meal id and submits, or decline, which clears tableId; with no
					// unpaid meal the order is submitted at once.
					if (object.getBoolean("has_unpaid_meals")) {
						final Dialog dialog = Utils.createTwoBtnDiolog(OrderDetailActivity.this, object.getString("table_name")+"有人在点单啦，是否加入点餐？如果不是你的朋友，请联系服务员。");
						dialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								try {
									unpaidMeal.setMeal_id(object.getString("meal_id"));
									PrefController.storageObject(unpaidMeal, "order_car", "order_car"+PrefController.getShopLocation().getDefShop().shop_id);
									sendOrder(object.getString("table_id"),object.getString("table_name"));
								} catch (Exception e) {
									e.printStackTrace();
								}
								dialog.dismiss();
							}
						});
						dialog.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								tableId = "";
								dialog.dismiss();
							}
						});
						dialog.show();
					}else{
						sendOrder(object.getString("table_id"),object.getString("table_name"));
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 7:
			if (object != null) {
				try {
					// An open shop continues into check(); a closed one opens ShopClosedActivity
					// and closes this screen.
					if (object.getBoolean("is_open")) {
						check();
					} else {
						startActivity(new Intent(this, ShopClosedActivity.class));
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 10:
			if (object != null) {
				try {
					// The raw settings are cached per shop for later reads, then parsed into
					// globalModel before the totals bar is recomputed.
					Utils.globalDBManager.add(object.toString(),PrefController.getShopLocation().getDefShop().shop_id);
					globalModel = new Gson().fromJson(object.toString(), GlobalModel.class);
					initNum();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		}
	}

	@Override
	public void onFinish(int type) {
		super.onFinish(type);
		try {
			// The flag is cleared on the first request to finish, so a refresh's animation ends as
			// soon as any one of its three requests completes.
			if (onRefresh) {
				onRefresh = false;
				refreshableView.finishRefreshing();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * These three callbacks only report the share outcome in a toast.
	 */
	@Override
	public void onError(UiError error) {
		ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "分享失败");
	}

	@Override
	public void onComplete(Object response) {
		ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "分享成功");
	}

	@Override
	public void onCancel() {
		ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "分享已取消");
	}
}
