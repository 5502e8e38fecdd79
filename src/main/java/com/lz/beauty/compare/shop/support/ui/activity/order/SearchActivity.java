/*
 * Provides product search for dine-in meals or takeaway, plus a barcode mode. In takeaway mode a
 * second tab looks up group teams by code. Each non-empty text change saves the query to a history
 * in preferences and posts a search. processData handles every server reply by the integer type
 * passed to HttpRequestClient.doPost: 0 search, 2 specs, 3 SKU, 4 available specs, 5 checkout, 10
 * shop settings. Choosing a product fills a spec dialog whose choices drive requests 4 and 3, and
 * the add button then merges cacheOrder into saveOrders, the cart list persisted through
 * PrefController. upDateCar totals that list for the cart bar and, once the order button has set
 * reCheck and fresh shop settings arrive, starts checkout through sendRequest.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.order.SearchHistoryAdapter;
import com.lz.beauty.compare.shop.support.adapter.order.SearchOrderAdapter;
import com.lz.beauty.compare.shop.support.adapter.order.SpecsAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.GlobalModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel.Order;
import com.lz.beauty.compare.shop.support.model.order.SpecificationModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.ArithUtil;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Overrides BaseActivity hooks: server replies arrive in processData and onFinish, and option,
 * cart and row events arrive in showDialog, upDateCar, upDateData and upDateNum.
 */
public class SearchActivity extends BaseActivity {
	private EditText etSearch;
	private ImageView ivDel;
	private ListView lvSearch;
	private RelativeLayout rlEmpty;

	/**
	 * Search history shown while listType is 0; it is replaced by the set read from the "history"
	 * preferences under key "history" for the product tab or "pintuan" for the group tab.
	 */
	private Set<String> history;
	/**
	 * Result rows for the current query; page 1 replies clear it, later pages append, and
	 * orderAdapter wraps this same list.
	 */
	private List<Order> orders;
	private SearchOrderAdapter orderAdapter;

	/**
	 * True while a next-page request started by scrolling is pending; it blocks further page
	 * requests and tells onFinish whether to roll page back.
	 */
	private boolean onLoading = false;
	/**
	 * Set when a search reply has no items, which stops scroll paging until a reply with items
	 * clears it.
	 */
	private boolean noData = false;
	/**
	 * 1-based page sent with each search; reset to 1 by every text change and whenever history is
	 * shown again.
	 */
	private int page = 1;
	private boolean isWaimai = false;
	private String searchUrl = "";
	/**
	 * Lets onResume skip reloading the cart on the first resume, since onCreate has just loaded
	 * and totalled it.
	 */
	private boolean isFirst = true;
	private InputMethodManager imm;
	/**
	 * 0 while the list shows history (item clicks refill the box, scrolling loads nothing); set to
	 * 1 once search results are attached.
	 */
	private int listType = 0;
	/**
	 * Passed unchanged to the detail screens opened from a result.
	 */
	private int from = 0;
	/**
	 * Active takeaway tab: true searches products by keyword, false looks up group teams by
	 * team_code; it also picks the history key.
	 */
	private boolean searchProduct = true;
	private LinearLayout llLoading;
	private ProgressBar progress_bar;
	private TextView description;

	private View llOrderCar;// 点餐、购物车总布局
	private ImageView ivToCar, ivCarIcon;
	private TextView tvCarNum, tvAmountTwo, tvDetailContent, tvNotEnough;
	/**
	 * Cart for the current mode, kept in step with PrefController: each change made here is
	 * followed by storing the whole list.
	 */
	private List<Order> saveOrders;
	private Button btnAddOrderCar;
	/**
	 * Product being configured in the spec dialog; its chooseNum, app_price and product_sku_id are
	 * edited by the steppers and by reply 3 before it is added to the cart.
	 */
	private Order cacheOrder;
	private Dialog selDialog;
	private ImageView ivPic;
	private TextView tvAmount, tvMinus, tvNum, tvPlus;
	private SpecificationModel specificationModel;
	private LinearLayout llChoose;
	/**
	 * Maps a spec row index to the chosen option id; the add button needs an entry for every index
	 * below specsSize.
	 */
	private Map<Integer, Integer> chooseSpecs;
	/**
	 * specsSize is the number of spec rows in the open dialog; chooseNumber is the item count last
	 * totalled by upDateCar.
	 */
	private int specsSize, chooseNumber;

	/**
	 * Set by the order button so the upDateCar run after shop settings return decides whether to
	 * check out; cleared once acted on.
	 */
	private boolean reCheck = false;
	/**
	 * Cart total and the part of it from items that do not count toward the shipping minimum, both
	 * recomputed by upDateCar.
	 */
	private double amout = 0, notEnough = 0;
	/**
	 * Settings of the default shop, read from the local cache in init and replaced by each
	 * settings reply.
	 */
	private GlobalModel globalModel;
	// 输入条形码
	private boolean codeSearch;
	private String code;
	private Dialog shopAlert;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The launching intent picks the mode; isWaimai selects the takeaway or meals search
		// endpoint, the layout and which cart store is used.
		from = getIntent().getIntExtra("from", 0);
		isWaimai = getIntent().getBooleanExtra("isWaimai", false);
		searchUrl = isWaimai ? "https://www.shop.example/merchants/api/front/1.9/takeaways/products/search"
				: "https://www.shop.example/merchants/api/front/1.9/meals/products/search";
		imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// Takeaway mode uses the layout with two radio tabs, which init wires to onClick; meals
		// mode gets a plain titled action bar.
		if (isWaimai) {
			setContentView(R.layout.activity_search_radio);
			useRadioAction();
		} else {
			setContentView(R.layout.activity_search);
			initActionBar(R.drawable.xt_ico44, true, 0, false, 0, false, R.string.cp_search);
		}
		// Read before init, because init switches to barcode search and may pre-fill the box from
		// code.
		codeSearch = getIntent().getBooleanExtra("codeSearch", false);
		code = getIntent().getStringExtra("code");
		init();
		initOrderCar();
		// Any exception while totalling the cart is only logged, so the screen still opens.
		try {
			upDateCar();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * 初始化基本控件
	 */
	private void init() {
		if (isWaimai) {
			this.rbActionLeft.setOnClickListener(this);
			this.rbActionRight.setOnClickListener(this);
		}
		// Loads the cart for this mode, drops entries whose quantity is 0, then stores the pruned
		// list back.
		saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
		if (saveOrders == null) {
			saveOrders = new ArrayList<>();
		} else {
			List<Order> delList = new ArrayList<Order>();
			for (Order order : saveOrders) {
				if (order.chooseNum == 0) {
					delList.add(order);
				}
			}
			if (delList.size() != 0) {
				saveOrders.removeAll(delList);
			}
		}
		if (isWaimai) {
			PrefController.storageShoppingCar(saveOrders);
		} else {
			PrefController.storageOrderCar(saveOrders);
		}
		ivToCar = (ImageView) findViewById(R.id.ivToCar);
		history = new HashSet<>();
		orders = new ArrayList<>();
		// orderAdapter starts unattached; processData compares it with the list's current adapter
		// to choose between refreshing and attaching.
		orderAdapter = new SearchOrderAdapter(this, orders, isWaimai);
		// 初始化View
		etSearch = (EditText) findViewById(R.id.etSearch);
		ivDel = (ImageView) findViewById(R.id.ivDel);
		lvSearch = (ListView) findViewById(R.id.lvSearch);
		rlEmpty = (RelativeLayout) findViewById(R.id.rlEmpty);
		ivDel.setOnClickListener(this);
		// 给EditText设置监听
		etSearch.setOnKeyListener(onKeyListener);
		etSearch.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {

			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only non-empty text searches; clearing the box just hides the delete icon. Each
				// change stores the current text, so typing "ab" records both "a" and "ab" in the
				// history.
				if (!StringUtils.isEmpty(etSearch.getText().toString().trim())) {
					if (s.length() > 0) {
						ivDel.setVisibility(View.VISIBLE);
					} else {
						ivDel.setVisibility(View.GONE);
					}
					page = 1;
					history = new HashSet<>(history); // 取出的集合归 SharedPreferences 所有，不能直接改
					history.add(etSearch.getText().toString().trim());
					PrefController.sharedPref("history").edit().putStringSet(searchProduct ? "history" : "pintuan", history).commit();
					// A blank adapter replaces whatever is shown, so the reply to getResponse
					// finds orderAdapter detached and attaches a fresh one with listType 1.
					lvSearch.setAdapter(new SearchOrderAdapter(SearchActivity.this, new ArrayList<Order>(), isWaimai));
					getResponse();
				} else {
					ivDel.setVisibility(View.GONE);
				}
			}
		});
		// 列表滑动过程中监听的方法设置
		lvSearch.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// Pages only when results exist, nothing is loading, more data may exist, the last
				// row (the footer counts) is visible and the list is in result mode.
				if (orders.size() == 0)
					return;
				if (!onLoading && !noData) {
					if (firstVisibleItem + visibleItemCount == totalItemCount) {
						if (listType != 0) {
							// onLoading is raised before the increment so onFinish can take page
							// back if this request does not complete.
							onLoading = true;
							page++;
							getResponse();
						}
					}
				}
			}
		});
		lvSearch.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Hides the keyboard on any touch; returning false leaves scrolling and item
				// clicks to the list.
				imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
				return false;
			}
		});
		// 结果列表ItemClick方法
		lvSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				try {
					if (listType != 0) {
						// Result rows carry their Order as the tag of tvMoney. The quantity is
						// reset to 0, then the object is swapped for the cart's entry with the
						// same product_id, so the detail screen starts from the cart quantity.
						Order tagOrder = (Order) view.findViewById(R.id.tvMoney).getTag();
						tagOrder.chooseNum = 0;
						for (Order order : isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar()) {
							if (tagOrder.product_id.equals(order.product_id)) {
								tagOrder = order;
								break;
							}
						}
						tagOrder.isCheck = true;
						Intent intent = new Intent();
						// Group-campaign products take precedence over flash sales; everything
						// else opens the normal detail screen.
						if (tagOrder.is_group_campaign) {
							intent.setClass(SearchActivity.this, GroupDetailActivity.class);
						} else if (tagOrder.is_flash_sale) {
							intent.setClass(SearchActivity.this, SaleDetailActivity.class);
						} else {
							intent.setClass(SearchActivity.this, OrderDetailActivity.class);
						}
						intent.putExtra("order", tagOrder);
						intent.putExtra("from", from);
						if (isWaimai)
							intent.putExtra("isWaimai", isWaimai);
						startActivity(intent);
					} else {
						imm.hideSoftInputFromWindow(etSearch.getWindowToken(), 0);
						// Positions at or past history.size() belong to the footer. Setting the
						// text fires the text watcher, which runs the search.
						if (position < history.size()) {
							etSearch.setText(((TextView) view.findViewById(R.id.tvTitle)).getText().toString());
						}
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});

		// 列表底部的加载提示视图
		View footerView = LayoutInflater.from(SearchActivity.this).inflate(R.layout.footer_view, null);
		llLoading = (LinearLayout) footerView.findViewById(R.id.llLoading);
		progress_bar = (ProgressBar) footerView.findViewById(R.id.progress_bar);
		description = (TextView) footerView.findViewById(R.id.description);
		lvSearch.addFooterView(footerView);
		etSearch.setOnClickListener(this);

		// The spec dialog is built once and reused; showDialog and processData refill it for each
		// product.
		selDialog = Utils.createChooseOrderDialog(this);
		ivPic = (ImageView) selDialog.findViewById(R.id.ivPic);
		tvAmount = (TextView) selDialog.findViewById(R.id.tvAmount);
		tvMinus = (TextView) selDialog.findViewById(R.id.tvMinus);
		tvNum = (TextView) selDialog.findViewById(R.id.tvNum);
		tvPlus = (TextView) selDialog.findViewById(R.id.tvPlus);
		llChoose = (LinearLayout) selDialog.findViewById(R.id.llChoose);
		btnAddOrderCar = (Button) selDialog.findViewById(R.id.btnAddOrderCar);
		chooseSpecs = new HashMap<Integer, Integer>();
		tvPlus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shown price is quantity times cacheOrder.app_price, which reply 3 sets to the
				// chosen SKU's price; for example 3 × 12.5 shows 37.5.
				cacheOrder.chooseNum++;
				tvAmount.setText(ArithUtil.mul(cacheOrder.chooseNum, Double.parseDouble(cacheOrder.app_price)) + "");
				tvNum.setText("" + cacheOrder.chooseNum);
			}
		});
		tvMinus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Stops at 0; an entry added with 0 is dropped the next time init loads the cart.
				if (cacheOrder.chooseNum > 0) {
					cacheOrder.chooseNum--;
					tvAmount.setText(ArithUtil.mul(cacheOrder.chooseNum, Double.parseDouble(cacheOrder.app_price)) + "");
					tvNum.setText("" + cacheOrder.chooseNum);
				}
			}
		});
		btnAddOrderCar.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Refuses to add until every spec row has a choice and names the first missing
				// one; with no spec rows specsSize is 0 and nothing is checked.
				for (int i = 0; i < specsSize; i++) {
					if (chooseSpecs.get(i) == null) {
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "请选择" + specificationModel.getSpecs().get(i).name);
						return;
					}
				}
				int[] start_location = new int[2];
				ivPic.getLocationInWindow(start_location);
				cacheOrder.isCheck = true;
				ImageView flyView = new ImageView(SearchActivity.this);
				flyView.setLayoutParams(new RelativeLayout.LayoutParams(ivPic.getLayoutParams()));
				boolean has = false;
				// Entries merge by product_sku_id: the same SKU adds to its quantity (2 in the
				// cart plus 3 chosen gives 5), while another SKU of the same product gets its own
				// entry.
				for (Order saveOrder : saveOrders) {
					if (cacheOrder.product_sku_id.equals(saveOrder.product_sku_id)) {
						has = true;
						saveOrder.chooseNum += cacheOrder.chooseNum;
						if (isWaimai) {
							PrefController.storageShoppingCar(saveOrders);
						} else {
							PrefController.storageOrderCar(saveOrders);
						}
						break;
					}
				}
				if (!has) {
					// The cacheOrder object itself goes into saveOrders before the list is stored.
					saveOrders.add(cacheOrder);
					if (isWaimai) {
						PrefController.storageShoppingCar(saveOrders);
					} else {
						PrefController.storageOrderCar(saveOrders);
					}
				}
				// flyView starts from ivPic's window position captured above.
				startAnim(flyView, start_location, cacheOrder.image_url);
				selDialog.dismiss();
			}
		});
		// Barcode mode swaps the endpoint and keyboard; pre-filling a code fires the text watcher,
		// which starts the search at once.
		if (codeSearch) {
			searchUrl = "https://www.shop.example/merchants/api/front/1.9/products/search-by-barcode";
			etSearch.setHint("请输入要搜索的条码");
			etSearch.setInputType(InputType.TYPE_CLASS_NUMBER);
			if (!StringUtils.isEmpty(code)) {
				etSearch.setText(code);
			}
		}
		// If the default shop or its cached settings cannot be read, the failure is logged and
		// globalModel stays null until a settings reply (type 10) replaces it.
		try {
			globalModel = Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id);
		} catch (Exception e) {
			globalModel = null;
			e.printStackTrace();
		}
	}

	/**
	 * Binds the cart bar and picks its icon per mode; tvAmountTwo is looked up inside llOrderCar,
	 * apart from the dialog's tvAmount field.
	 */
	private void initOrderCar() {
		llOrderCar = findViewById(R.id.llOrderCar);
		ivCarIcon = (ImageView) findViewById(R.id.ivCarIcon);
		tvCarNum = (TextView) findViewById(R.id.tvCarNum);
		tvAmountTwo = (TextView) llOrderCar.findViewById(R.id.tvAmount);
		tvDetailContent = (TextView) findViewById(R.id.tvDetailContent);
		tvNotEnough = (TextView) findViewById(R.id.tvNotEnough);
		if (isWaimai) {
			ivCarIcon.setImageResource(R.drawable.gwc);
		} else {
			ivCarIcon.setImageResource(R.drawable.dcc);
		}
		llOrderCar.setOnClickListener(this);
		findViewById(R.id.tvGetOrder).setOnClickListener(this);
	}

	/**
	 * An int[] argument holds a spec row and an option id; a choice equal to the stored one is
	 * ignored, and option id -1 clears that row. The remaining choices are joined with commas in
	 * HashMap order, for example {0→12, 1→7} gives "12,7". If none are left, the full specs are
	 * fetched again (type 2); otherwise their availability is fetched (type 4). A String argument
	 * is a product id whose Order opens a fresh dialog.
	 */
	@Override
	public void showDialog(Object obj, Object order) {
		if (obj instanceof int[]) {
			if (chooseSpecs.get(((int[]) obj)[0]) == null || !(chooseSpecs.get(((int[]) obj)[0]) == ((int[]) obj)[1])) {
				if (((int[]) obj)[1] == -1) {
					if (chooseSpecs.get(((int[]) obj)[0]) == null) {
						return;
					} else {
						chooseSpecs.remove(((int[]) obj)[0]);
					}
				} else {
					chooseSpecs.put(((int[]) obj)[0], ((int[]) obj)[1]);
				}
				String optionIds = "";
				Iterator<Map.Entry<Integer, Integer>> it = chooseSpecs.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<Integer, Integer> entry = it.next();
					optionIds = optionIds + String.valueOf(entry.getValue()) + ",";
				}
				if (!StringUtils.isEmpty(optionIds)) {
					// Drops the trailing comma.
					optionIds = optionIds.substring(0, optionIds.lastIndexOf(","));
				}
				if (StringUtils.isEmpty(optionIds)) {
					chooseSpecs = new HashMap<Integer, Integer>();
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("product_id", cacheOrder.product_id);
					HttpRequestClient.doPost(this, "https://www.shop.example/merchants/api/front/1.9/products/specs", params, this, 2);
				} else {
					Map<String, Object> params = new HashMap<String, Object>();
					params.put("product_id", cacheOrder.product_id);
					params.put("option_ids", optionIds);
					HttpRequestClient.doPost(this, "https://www.shop.example/merchants/api/front/1.9/products/specs/available", params, this, 4);
				}
			}
		} else if (obj instanceof String) {
			String productId = null;
			try {
				productId = (String) obj;
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (productId != null) {
				// Starting a product: quantity 1, the SKU id defaults to the product id until
				// reply 3 names the chosen SKU, and old choices are cleared.
				cacheOrder = (Order) order;
				cacheOrder.chooseNum = 1;
				cacheOrder.product_sku_id = cacheOrder.product_id;
				tvNum.setText("1");
				chooseSpecs = new HashMap<Integer, Integer>();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("product_id", productId);
				HttpRequestClient.doPost(this, "https://www.shop.example/merchants/api/front/1.9/products/specs", params, this, 2);
			}
		}
	}

	/**
	 * Posts the box text as barcode, keyword or team_code together with shop_id and page; the
	 * reply arrives as type 0. If no default shop can be read, the request still goes out without
	 * shop_id.
	 */
	private void getResponse() {
		String searchStr = etSearch.getText().toString();
		if (StringUtils.isEmpty(searchStr))
			return;
		Map<String, Object> params = new HashMap<String, Object>();
		if (codeSearch) {
			params.put("barcode", searchStr);
		} else {
			params.put(searchProduct ? "keyword" : "team_code", etSearch.getText().toString());
		}
		try {
			params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		params.put("page", page);
		HttpRequestClient.doPost(this, searchUrl, params, this, 0);
	}

	/**
	 * Without an account it opens login (request 11011) instead. Otherwise it posts checkout
	 * (reply type 5) with the order_id saved by an earlier checkout. The checked cart lines go as
	 * two comma lists in the same order, e.g. SKUs "A,B" with quantities "2,1".
	 */
	private void sendRequest() {
		if (PrefController.getAccount() == null) {
			startActivityForResult(new Intent(this, LoginActivity.class), 11011);
		} else {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("customer_id", PrefController.getAccount().getCustomer_id());
			params.put("order_id", PrefController.loadParam("Waimai", "order_id"));
			params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);
			String productArr = "", quantityArr = "";
			for (int i = 0; i < saveOrders.size(); i++) {
				Order commitOrder = saveOrders.get(i);
				if (!commitOrder.isCheck)
					continue;
				productArr = productArr + saveOrders.get(i).product_sku_id + ",";
				quantityArr = quantityArr + saveOrders.get(i).chooseNum + ",";
			}
			if (!StringUtils.isEmpty(productArr)) {
				productArr = productArr.substring(0, productArr.lastIndexOf(","));
				quantityArr = quantityArr.substring(0, quantityArr.lastIndexOf(","));
			}
			params.put("product_sku_ids", productArr);
			params.put("quantity", quantityArr);
			HttpRequestClient.doPost(this, "https://www.shop.example/merchants/api/front/1.9/customers/takeaway-orders/checkout", params, this, 5);
		}
	}

	/**
	 * Requests shop settings (reply type 10) only when a user location is known; otherwise nothing
	 * is sent and reCheck stays set.
	 */
	private void getGlobal() {
		if (BeautyApplication.getUserLocation() != null) {
			HttpRequestClient.getGlobal(this, this, 10);
		}
	}

	/**
	 * Builds a 40dp circle in rlEmpty at the start point, raised by Utils.px2dip(120), and hands
	 * that circle to the base animation with tvCarNum as the target in place of the given views.
	 */
	@Override
	public synchronized void startAnimForView(View view, int[] start, View endView) {
		CircleImageView civCircle = (CircleImageView) LayoutInflater.from(this).inflate(R.layout.round_do, null);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dip2px(40), Utils.dip2px(40));
		params.leftMargin = start[0];
		params.topMargin = start[1] - Utils.px2dip(120);
		civCircle.setLayoutParams(params);
		civCircle.setImageResource(R.color.A1);
		rlEmpty.addView(civCircle);
		super.startAnimForView(civCircle, start, this.tvCarNum);
	}

	/**
	 * After the first resume, the cart is reloaded from preferences so changes stored while away
	 * are shown, and the rows are refreshed.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (isFirst) {
			isFirst = false;
		} else {
			saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
			if (saveOrders == null) {
				saveOrders = new ArrayList<>();
			}
			try {
				orderAdapter.notifyDataSetChanged();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		try {
			upDateCar();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Totals the stored cart: item count, total amount, and notEnough, the amount from items
	 * excluded from the shipping minimum. In takeaway mode, if the qualifying amount is below the
	 * shop's start amount, it shows the shortfall. For example, start 20 and total 25 with 8
	 * excluded gives 20 − 25 + 8 = 3.
	 */
	@Override
	public void upDateCar() {
		saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController.getOrderCar();
		chooseNumber = 0;
		amout = 0;
		notEnough = 0;
		for (Order order : saveOrders) {
			chooseNumber += order.chooseNum;
			try {
				amout = ArithUtil.add(amout, ArithUtil.mul(Double.parseDouble(order.app_price), order.chooseNum));
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!order.attend_shipping_start_amount) {
				notEnough = ArithUtil.add(notEnough, ArithUtil.mul(order.chooseNum, Double.parseDouble(order.app_price)));
			}
		}
		tvAmountTwo.setText(amout + "");
		tvCarNum.setText(chooseNumber + "");
		// Start amount comes from the cached settings and stays 0 if they cannot be read, in which
		// case no shortfall is shown.
		double startAmount = 0;
		try {
			startAmount = Double.parseDouble(Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id).getShipping_start_amount());
		} catch (Exception e) {
			e.printStackTrace();
		}
		if (isWaimai && (amout - notEnough < startAmount)) {
			tvDetailContent.setText("还差￥" + ArithUtil.add(ArithUtil.sub(startAmount, amout), notEnough) + "起送");
		} else {
			tvDetailContent.setText("");
			// Only a pending reCheck acts from here. A closed, non-orderable shop shows its
			// notice. Otherwise a changed minimum is reported, a closed shop that still takes
			// orders asks for confirmation first, and an open shop checks out directly.
			if (globalModel != null && globalModel.getIs_closed().equals("true") && globalModel.getIs_orderable().equals("false")) {
				if (reCheck) {
					ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, globalModel.getClose_notice());
					reCheck = false;
				}
			} else {
				if (reCheck) {
					reCheck = false;
					// Can only be true outside takeaway mode, where the earlier shortfall check is
					// skipped.
					if (amout - notEnough < startAmount) {
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "商家起送价格有变");
					} else {
						if (globalModel.getIs_closed().equals("true")) {
							shopAlert = Utils.createShopCloseDialog(this, globalModel.getClose_notice());
							// The dialog cannot be cancelled; its button both checks out and
							// closes it.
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
					}
				}
			}
		}

		try {
			orderAdapter.notifyDataSetChanged();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void upDateNum() {
		canClick = true;
	}

	/**
	 * Adds one unit from a list row. It merges by product_id, unlike the dialog's merge by SKU, or
	 * appends the Order with quantity 1, and it stores the cart after either change.
	 */
	@Override
	public void upDateData(Object obj) {
		Order order = (Order) obj;
		boolean has = false;
		for (Order saveOrder : saveOrders) {
			if (order.product_id.equals(saveOrder.product_id)) {
				has = true;
				saveOrder.chooseNum++;
				if (isWaimai) {
					PrefController.storageShoppingCar(saveOrders);
				} else {
					PrefController.storageOrderCar(saveOrders);
				}
				break;
			}
		}
		if (!has) {
			order.chooseNum = 1;
			saveOrders.add(order);
			if (isWaimai) {
				PrefController.storageShoppingCar(saveOrders);
			} else {
				PrefController.storageOrderCar(saveOrders);
			}
		}
	}

	/**
	 * 处理具体页面逻辑
	 * 
	 * @param data
	 *            返回的Json数据
	 * @param type
	 *            当前是哪个请求的返回数据
	 */
	@Override
	public <T> void processData(T data, boolean flag, int type) {
		JSONObject json = Utils.toJson(data);
		switch (type) {
		// Search reply. In group mode, a reply carrying a team id opens that team directly instead
		// of listing results.
		case 0:
			try {
				if (json == null)
					break;
				if (!searchProduct) {
					if (!StringUtils.isEmpty(json.getString("group_campaign_team_id"))) {
						startActivity(new Intent(SearchActivity.this, MyGroupDetailActivity.class).putExtra("group_campaign_team_id", json.getString("group_campaign_team_id")));
						return;
					}
				}
				// Page 1 replaces the results; later pages append.
				if (page == 1) {
					orders.clear();
				}
				OrderListModel model = new Gson().fromJson(json.toString(), OrderListModel.class);
				llLoading.setVisibility(View.VISIBLE);
				// An empty page marks the end: the footer shows "have none" and, if results are
				// not yet attached, the list (possibly empty) is attached and listType set to 1.
				if (model.getAddObj() == null || model.getAddObj().size() == 0) {
					noData = true;
					onLoading = false;
					progress_bar.setVisibility(View.GONE);
					description.setText(ResLoader.getString(R.string.have_none));
					if (!orderAdapter.equals(((HeaderViewListAdapter) lvSearch.getAdapter()).getWrappedAdapter())) {
						orderAdapter = new SearchOrderAdapter(this, orders, isWaimai);
						listType = 1;
						lvSearch.setAdapter(orderAdapter);
					}
				} else {
					noData = false;
					onLoading = false;
					orders.addAll(model.getAddObj());
					if (orderAdapter.equals(((HeaderViewListAdapter) lvSearch.getAdapter()).getWrappedAdapter())) {
						orderAdapter.notifyDataSetChanged();
					} else {
						orderAdapter = new SearchOrderAdapter(this, orders, isWaimai);
						listType = 1;
						lvSearch.setAdapter(orderAdapter);
					}
					// Equality means the footer itself is the last visible row, e.g. 6 results put
					// the footer at position 6. Otherwise page 1 immediately requests page 2, and
					// later pages wait for scrolling.
					if (lvSearch.getLastVisiblePosition() == orders.size()) {
						progress_bar.setVisibility(View.GONE);
						description.setText(ResLoader.getString(R.string.have_none));
					} else {
						noData = false;
						progress_bar.setVisibility(View.VISIBLE);
						description.setText(ResLoader.getString(R.string.refreshing));
						if (page == 1) {
							page++;
							getResponse();
						}
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Spec reply: shows the base SKU image and price and builds one option grid per spec row,
		// passing the row index to SpecsAdapter. It then opens the dialog and queries the SKU for
		// the current choices (reply 3).
		case 2:
			try {
				if (json == null)
					break;
				specificationModel = new Gson().fromJson(json.toString(), SpecificationModel.class);
				ImageLoader.getInstance().displayImage(specificationModel.getProduct_sku().image_url, ivPic, Utils.getImageOptions(R.drawable.empty));
				tvAmount.setText(ArithUtil.mul(cacheOrder.chooseNum, Double.parseDouble(specificationModel.getProduct_sku().price)) + "");
				llChoose.removeAllViews();
				for (int i = 0; i < specificationModel.getSpecs().size(); i++) {
					SpecificationModel.Specs specs = specificationModel.getSpecs().get(i);
					View view = LayoutInflater.from(this).inflate(R.layout.specification_item, null);
					((TextView) view.findViewById(R.id.tvChooseTitle)).setText(specs.name);
					((GridView) view.findViewById(R.id.gvChoose)).setAdapter(new SpecsAdapter(this, specs.options, i));
					llChoose.addView(view);
				}
				specsSize = specificationModel.getSpecs().size();
				selDialog.show();
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("product_id", cacheOrder.product_id);
				String optionIds = "";
				Iterator<Map.Entry<Integer, Integer>> it = chooseSpecs.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<Integer, Integer> entry = it.next();
					if (!StringUtils.isEmpty("" + String.valueOf(entry.getValue()))) {
						optionIds = optionIds + entry.getValue() + ",";
					}
				}
				if (!StringUtils.isEmpty(optionIds)) {
					optionIds = optionIds.substring(0, optionIds.lastIndexOf(","));
				}
				params.put("option_ids", optionIds);
				HttpRequestClient.doPost(this, "https://www.shop.example/merchants/api/front/1.9/products/skus/query", params, this, 3);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// SKU reply: the chosen SKU's price and id replace cacheOrder's, so the steppers price it
		// correctly and the add button merges by the right SKU.
		case 3:
			try {
				if (json == null)
					break;
				JSONObject obj = new JSONObject(json.toString());
				ImageLoader.getInstance().displayImage(obj.getString("image_url"), ivPic, Utils.getImageOptions(R.drawable.empty));
				tvAmount.setText(ArithUtil.mul(cacheOrder.chooseNum, Double.parseDouble(obj.getString("price"))) + "");
				cacheOrder.app_price = obj.getString("price");
				cacheOrder.product_sku_id = obj.getString("product_sku_id");
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Availability reply: rebuilds the spec rows by hand from addObj, carrying each option's
		// available and selected flags, then queries the SKU for the current choices; specsSize is
		// not changed here.
		case 4:
			try {
				if (json == null)
					break;
				JSONArray array = json.getJSONArray("addObj");
				List<SpecificationModel.Specs> specs = new ArrayList<SpecificationModel.Specs>();
				for (int i = 0; i < array.length(); i++) {
					SpecificationModel.Specs spec = new SpecificationModel().new Specs();
					spec.name = array.getJSONObject(i).getString("name");
					List<SpecificationModel.Specs.Option> options = new ArrayList<SpecificationModel.Specs.Option>();
					JSONArray ar = array.getJSONObject(i).getJSONArray("options");
					for (int j = 0; j < ar.length(); j++) {
						SpecificationModel.Specs.Option opt = new SpecificationModel().new Specs().new Option();
						JSONObject obj = ar.getJSONObject(j);
						opt.available = obj.getBoolean("available");
						opt.name = obj.getString("name");
						opt.option_id = obj.getInt("option_id");
						opt.selected = obj.getBoolean("selected");
						options.add(opt);
					}
					spec.options = options;
					specs.add(spec);
				}
				llChoose.removeAllViews();
				for (int i = 0; i < specs.size(); i++) {
					View view = LayoutInflater.from(this).inflate(R.layout.specification_item, null);
					((TextView) view.findViewById(R.id.tvChooseTitle)).setText(specs.get(i).name);
					((GridView) view.findViewById(R.id.gvChoose)).setAdapter(new SpecsAdapter(this, specs.get(i).options, i));
					llChoose.addView(view);
				}
				Map<String, Object> params = new HashMap<String, Object>();
				params.put("product_id", cacheOrder.product_id);
				String optionIds = "";
				Iterator<Map.Entry<Integer, Integer>> it = chooseSpecs.entrySet().iterator();
				while (it.hasNext()) {
					Map.Entry<Integer, Integer> entry = it.next();
					optionIds = optionIds + entry.getValue() + ",";
				}
				if (!StringUtils.isEmpty(optionIds)) {
					optionIds = optionIds.substring(0, optionIds.lastIndexOf(","));
				}
				params.put("option_ids", optionIds);
				HttpRequestClient.doPost(this, "https://www.shop.example/merchants/api/front/1.9/products/skus/query", params, this, 3);
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Checkout reply. Success saves order_id for the next checkout and opens page "7-6-2" with
		// request code 123. MEAL_ALREADY_PAID shows the server message and removes the stored
		// order car entry for the default shop.
		case 5:
			try {
				if (json == null)
					break;
				if (json.getBoolean("success")) {
					PrefController.sharedPref("Waimai").edit().putString("order_id", json.getString("order_id")).commit();
					Intent intent = new Intent();
					intent.putExtra("order_id", json.getString("order_id"));
					Jump2Page.startActivity("7-6-2", SearchActivity.this, intent, true, 123);
				} else {
					if (json.getString("error_code").equals("MEAL_ALREADY_PAID")) {
						ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, json.getString("error_message") + "\n再次点击下单将生成新的订单！");
						PrefController.sharedPref("order_car").edit().remove("order_car" + PrefController.getShopLocation().getDefShop().shop_id).commit();
					}
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		// Settings reply: cached per shop in the local database and parsed into globalModel, then
		// upDateCar runs so a pending reCheck can proceed.
		case 10:
			try {
				if (json == null)
					break;
				Utils.globalDBManager.add(json.toString(), PrefController.getShopLocation().getDefShop().shop_id);
				globalModel = new Gson().fromJson(json.toString(), GlobalModel.class);
				upDateCar();
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		}
	}

	/**
	 * 单击事件监听方法
	 * 
	 * @param v
	 *            点击的控件
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		switch (v.getId()) {
		// Tab switches clear the list and box, swap hint and endpoint, and show the cart bar only
		// for product search.
		case R.id.rbActionLeft:
			searchProduct = true;
			lvSearch.setAdapter(null);
			etSearch.setText("");
			etSearch.setHint(R.string.input_search_hint);
			searchUrl = "https://www.shop.example/merchants/api/front/1.9/takeaways/products/search";
			llLoading.setVisibility(View.GONE);
			llOrderCar.setVisibility(View.VISIBLE);
			break;
		case R.id.rbActionRight:
			searchProduct = false;
			lvSearch.setAdapter(null);
			etSearch.setText("");
			etSearch.setHint(R.string.input_search_group_hint);
			searchUrl = "https://www.shop.example/merchants/api/front/1.9/group_campaign_teams/search";
			llLoading.setVisibility(View.GONE);
			llOrderCar.setVisibility(View.GONE);
			break;
		// Tapping the box or the delete icon returns to history mode: page 1, listType 0, and an
		// empty box, which does not trigger a search. The history set for the active tab is shown.
		case R.id.etSearch:
			page = 1;
			listType = 0;
			etSearch.setText("");
			llLoading.setVisibility(View.GONE);
			if (searchProduct) {
				// The current set is the fallback when nothing is stored under that key.
				history = PrefController.sharedPref("history").getStringSet("history", history);
			} else {
				history = PrefController.sharedPref("history").getStringSet("pintuan", history);
			}
			lvSearch.setAdapter(new SearchHistoryAdapter(SearchActivity.this, history));
			break;
		case R.id.llOrderCar:
			startActivity(new Intent(this, OrderCarActivity.class).putExtra("isWaimai", isWaimai));
			break;
		case R.id.tvGetOrder:
			// Order button: flags reCheck and refreshes shop settings; checkout happens in
			// upDateCar once they arrive.
			reCheck = true;
			getGlobal();
			break;
		case R.id.ivDel:
			page = 1;
			listType = 0;
			etSearch.setText("");
			llLoading.setVisibility(View.GONE);
			if (searchProduct) {
				history = PrefController.sharedPref("history").getStringSet("history", history);
			} else {
				history = PrefController.sharedPref("history").getStringSet("pintuan", history);
			}
			lvSearch.setAdapter(new SearchHistoryAdapter(SearchActivity.this, history));
			break;
		}
	}

	/**
	 * 在请求数据之前的操作，需要先调用系统的onHttpStart();
	 */
	@Override
	public void onHttpStart() {
		super.onHttpStart();
	}

	@Override
	public void onFinish(int type) {
		super.onFinish(type);
		if (type == 0 && onLoading) { // 加载更多失败：下次滚动重新加载这一页
			onLoading = false;
			page--;
		}
	}
}
