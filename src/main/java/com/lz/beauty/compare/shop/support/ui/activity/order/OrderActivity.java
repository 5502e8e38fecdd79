/*
 * Lists a shop's products for either dine-in ordering or takeaway, chosen by the isWaimai extra,
 * and keeps a cart that is stored through PrefController in step with the screen. onCreate loads
 * and prunes the stored cart and wires the views. Each onResume then requests the shop header
 * (type 0), whose filters seed the three filter menus and start the product list at page 1 (type
 * 1); scrolling asks for further pages. Choosing a product's specs goes back and forth with the
 * server through the spec list (type 2), available options (type 4) and SKU lookup (type 3)
 * requests, and confirming merges the product into saveOrders and stores the cart again.
 * processData handles each response by its request type, onFinish rolls back a page that failed to
 * load, and upDateCar recomputes the cart bar and the takeaway start-amount check.
 */
package com.lz.beauty.compare.shop.support.ui.activity.order;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.adapter.home.HomeGridAdapter;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.GlobalModel;
import com.lz.beauty.compare.shop.support.model.UnpaidMealModel;
import com.lz.beauty.compare.shop.support.model.order.OrderHeaderModel;
import com.lz.beauty.compare.shop.support.model.order.OrderListModel;
import com.lz.beauty.compare.shop.support.model.order.SpecificationModel;
import com.lz.beauty.compare.shop.support.model.order.TakeOutHeaderModel;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.utils.ArithUtil;
import com.lz.beauty.compare.shop.support.utils.Jump2Page;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.StringUtils;
import com.lz.beauty.compare.shop.support.utils.ToastCtrl;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;
import com.lz.beauty.compare.shop.support.utils.widget.AbstractSpinerAdapter;
import com.lz.beauty.compare.shop.support.utils.widget.GridViewWithHeaderAndFooter;
import com.lz.beauty.compare.shop.support.utils.widget.LineBreakLayout;
import com.lz.beauty.compare.shop.support.utils.widget.RefreshableView;
import com.lz.beauty.compare.shop.support.utils.widget.SpinerPopWindow;
import com.meg7.widget.CircleImageView;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The lint suppression covers the HashMap<Integer, ...> maps kept for spec choices and filter
 * menus.
 */
@SuppressLint("UseSparseArrays")
public class OrderActivity extends BaseActivity implements AbstractSpinerAdapter.IOnItemSelectListener,
        AdapterView.OnItemClickListener {
    private RefreshableView refreshableView;
    private OrderHeaderModel headerModel;
    private GridViewWithHeaderAndFooter lvOrder;
    private ProgressBar progress_bar;
    private TextView description;
    private HomeGridAdapter adapter;
    /**
     * Products shown in the grid. The adapter holds this same list, so it is changed in place: it
     * is cleared when page 1 arrives and appended to for later pages.
     */
    private List<OrderListModel.Order> list;
    /**
     * Page requested next, starting at 1. Pull-to-refresh, a filter change and every header
     * response set it back to 1. Scrolling to the end adds one, and onFinish takes that back if
     * the load fails.
     */
    private int page = 1;
    /**
     * Which filter menu the popup was opened for. The same number is the key in inFilterMaps and
     * takeOutFilterMaps, and getOrderListResponse reads keys 1 to 3.
     */
    private int selMenu = 0;// 1-类别 2-综合 3-价格
    /**
     * Set by pull-to-refresh so that the next list response or onFinish stops the refresh spinner.
     * Whichever of the two runs first clears it.
     */
    private boolean onRefresh = false;
    private Handler handler = new Handler();
    private Button btnAddOrderCar;
    /**
     * Maps a spec group's index in the dialog to the option_id chosen for it. A missing key means
     * that group has no choice yet. showSpecsDialog replaces the map each time, and so does
     * showDialog when the last choice is removed.
     */
    private Map<Integer, Integer> chooseSpecs;
    private TextView tvType, tvSynthetism, tvPrice, tvAmount, tvAmountTwo, tvNotEnough,
            tvMinus, tvNum, tvPlus, tvTips,
            tvShopClosed;
    private Dialog specsDialog;
    private SpecificationModel specificationModel;
    private SpinerPopWindow mSpinerPopWindow;
    private View vFirstLine;
    private LinearLayout llSpecs;
    private Dialog selDialog/* 菜品选择 */;
    private ImageView ivPic;
    /**
     * tagOrder is the product being set up in the specs dialog. cacheOrder is the product whose
     * count and subtotal the quantity dialog's plus and minus buttons change.
     */
    private OrderListModel.Order tagOrder, cacheOrder;
    /**
     * True while a next-page request started by scrolling is in flight, so further scroll events
     * do not send the same page again.
     */
    private boolean onLoading = false;
    private RelativeLayout rlEmpty;
    /**
     * Set when a page comes back empty, which stops scroll loading until a later response brings
     * items.
     */
    private boolean noData = false;
    /**
     * Chooses between the takeaway and dine-in modes: request URLs, header model type, filter map,
     * cart storage and cart bar layout.
     */
    private boolean isWaimai = false;
    /**
     * Lets the first onResume skip reloading the cart that onCreate has just loaded and pruned.
     */
    private boolean isFirst = true;
    private TakeOutHeaderModel takeOutHeaderModel;
    private String headerUrl,/* 获取店铺头部的接口 */
            orderListUrl;
    private ImageView ivMinus, ivPlus, ivToCar, ivNewMsg;
    private RelativeLayout rlConfirm;
    private TextView tvChooseNum;
    /**
     * Number of spec groups that must each have a choice before the product can go into the cart.
     * It is set from the order's own specs or from the server's spec list.
     */
    private int specsSize;
    /**
     * In-memory cart. Every change to it is written straight back with storageShoppingCar or
     * storageOrderCar, and upDateCar replaces it with what is stored.
     */
    private List<OrderListModel.Order> saveOrders;
    private int from = 0;
    /**
     * Active filters for the dine-in header, keyed 1 to 3 like selMenu. A null value means that
     * filter is cleared and is left out of the list request.
     */
    private Map<Integer, OrderHeaderModel.Filter.FilterInFilter> inFilterMaps;
    /**
     * Same as inFilterMaps, but for the takeaway header's filter type.
     */
    private Map<Integer, TakeOutHeaderModel.Filter.FilterInFilter> takeOutFilterMaps;
    /**
     * Dine-in only. Loaded from prefs under a key made from the shop id, it gives the shop name
     * label and the meal_id sent when an order is submitted.
     */
    private UnpaidMealModel unpaidMeal;
    /**
     * Cart total and the part of it that does not count toward the start amount. upDateCar
     * recomputes both from scratch.
     */
    private double amout = 0, notEnough = 0;
    private boolean reCheck = false;
    private Dialog shopAlert;
    /**
     * Filter value passed in by the caller. Header responses use it to preselect a matching
     * filter. Picking a filter by hand sets it to null, so later header responses do not apply it
     * again.
     */
    private String entity_id;
    private GlobalModel globalModel;
    private TextView tvShopAndTable;
    private RelativeLayout rlToKf;
    private LinearLayout llData;
    private LinearLayout llType, llSynthetism, llPrice;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_order);

        // Defaults to 0 when the extra is missing. It is only forwarded to SearchActivity.
        from = getIntent().getIntExtra("from", 0);

        isWaimai = getIntent().getBooleanExtra("isWaimai", false);

        entity_id = getIntent().getStringExtra("entityId");

        // The endpoints are fixed once per activity, so the header and list requests always match
        // the mode given in the intent.
        headerUrl = isWaimai ? "https://www.shop-api.example/merchants/api/front/1.9/takeaways/products/header"
                : "https://www.shop-api.example/merchants/api/front/1.9/meals/products/header";
        orderListUrl = isWaimai ? "https://www.shop-api.example/merchants/api/front/1.9/takeaways/products"
                : "https://www.shop-api.example/merchants/api/front/1.9/meals/products";

        inFilterMaps = new HashMap<>();

        takeOutFilterMaps = new HashMap<>();

        list = new ArrayList<>();

        // The stored cart may be missing, in which case saveOrders is null here and the branch
        // below creates an empty list.
        saveOrders = isWaimai ? PrefController.getShoppingCar() : PrefController
                .getOrderCar();

        if (!isWaimai) {
            try {
                // Any failure, such as no stored shop location, leaves unpaidMeal null. Later
                // reads of it are wrapped in try blocks.
                unpaidMeal = (UnpaidMealModel) PrefController.loadObject(
                        "order_car", "order_car"
                                + PrefController.getShopLocation().getDefShop().shop_id);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (saveOrders == null) {
            saveOrders = new ArrayList<>();
        } else {// 移除已选数量为0的菜品
            // Zero-count lines are gathered first and removed afterwards, because removing from
            // saveOrders inside its own for-each loop would throw ConcurrentModificationException.
            List<OrderListModel.Order> delList = new ArrayList<>();
            for (OrderListModel.Order order : saveOrders) {
                if (order.chooseNum == 0) {
                    delList.add(order);
                }
            }
            if (delList.size() != 0) {
                saveOrders.removeAll(delList);
            }
        }

        // Stores the pruned cart back so that the next read from prefs, including the one in
        // upDateCar, no longer sees the zero-count lines.
        if (isWaimai) {
            PrefController.storageShoppingCar(saveOrders);
        } else {
            PrefController.storageOrderCar(saveOrders);
        }

        // The adapter is given the same list object that the list responses fill.
        adapter = new HomeGridAdapter(this, list, isWaimai);

        initActionBar(R.drawable.xt_ico44, true, R.drawable.search, true, 0, false, isWaimai ? R.string.take_out_type
                : R.string.order_type);

        actionRight.setOnClickListener(this);

        tvTips = findViewById(R.id.tvTips);

        tvShopClosed = findViewById(R.id.tvShopClosed);

        try {
            // Reads the shop config cached locally under the default shop id. On any failure
            // globalModel stays null and the closed banner and tips keep their layout defaults.
            globalModel = Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id);
        } catch (Exception e) {
            globalModel = null;
            e.printStackTrace();
        }

        if (globalModel != null) {
            // is_closed is a string and is compared against "true". Any other value, including
            // "TRUE", counts as open.
            if (globalModel.getIs_closed().equals("true")) {
                tvShopClosed.setVisibility(View.VISIBLE);
            } else {
                tvShopClosed.setVisibility(View.GONE);
            }

            if (!StringUtils.isEmpty(globalModel.getGlobal_notice())) {
                tvTips.setText(globalModel.getGlobal_notice());
            } else {
                // Fallback text shown when the shop config has no global notice.
                tvTips.setText("暂无提示");
            }
        }

        init();

        // initOrderCar binds the cart bar views that upDateCar writes to. It runs here so they
        // exist before the first onResume calls upDateCar.
        initOrderCar();

    }

    private void init() {
        // Both the specs dialog and the quantity dialog are built once and reused. Their child
        // views are looked up inside the dialog, not in the activity layout.
        specsDialog = Utils.createChooseSpecsDialog(this);

        llSpecs = specsDialog.findViewById(R.id.llSpecs);

        ivMinus = specsDialog.findViewById(R.id.ivMinus);

        ivPlus = specsDialog.findViewById(R.id.ivPlus);

        tvChooseNum = specsDialog.findViewById(R.id.tvChooseNum);

        rlConfirm = specsDialog.findViewById(R.id.rlConfirm);

        // These three buttons send their clicks to onClick, which tells them apart by view id.
        ivMinus.setOnClickListener(this);

        ivPlus.setOnClickListener(this);

        rlConfirm.setOnClickListener(this);

        ivToCar = findViewById(R.id.ivToCar);

        tvShopAndTable = findViewById(R.id.tvShopAndTable);

        tvType = findViewById(R.id.tvType);

        tvSynthetism = findViewById(R.id.tvSynthetism);

        tvPrice = findViewById(R.id.tvPrice);

        llData = findViewById(R.id.llData);

        llType = findViewById(R.id.llType);

        llSynthetism = findViewById(R.id.llSynthetism);

        llPrice = findViewById(R.id.llPrice);

        rlToKf = findViewById(R.id.rlToKf);

        ivNewMsg = findViewById(R.id.ivNewMsg);

        rlToKf.setOnClickListener(this);

        rlEmpty = findViewById(R.id.rlEmpty);

        vFirstLine = findViewById(R.id.vFirstLine);

        refreshableView = findViewById(R.id.rvRefresh);

        refreshableView.setOnRefreshListener(new RefreshableView.PullToRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh always starts again from page 1, and the page-1 response clears the
                // list before adding to it.
                onRefresh = true;
                page = 1;
                // The request is posted to the handler instead of being called directly, so it
                // runs after the refresh callback has returned.
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        getOrderListResponse();
                    }
                });
            }
        });

        lvOrder = findViewById(R.id.lvOrder);
        lvOrder.setOnItemClickListener(this);
        lvOrder.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
                // Nothing is loaded while the list is empty. This keeps the first layout pass from
                // asking for page 2 before page 1 has arrived.
                if (list.size() == 0) {
                    return;
                }

                if (!onLoading && !noData) {
                    // 数据已经到达底部
                    if (firstVisibleItem + visibleItemCount == totalItemCount) {
                        // 作加载处理
                        onLoading = true;

                        // The page number goes up before the request. onFinish takes it back if
                        // the request fails with onLoading still set.
                        page += 1;
                        getOrderListResponse();
                    }
                }
            }
        });

        // The empty header row takes grid position 0. The footer holds the progress bar and the
        // description text that the list response switches between "loading" and "no more".
        lvOrder.addHeaderView(LayoutInflater.from(this).inflate(R.layout.empty_header, null));

        View footerView = LayoutInflater.from(this).inflate(R.layout.footer_view, null);

        progress_bar = footerView.findViewById(R.id.progress_bar);

        description = footerView.findViewById(R.id.description);

        lvOrder.addFooterView(footerView);

        lvOrder.setAdapter(adapter);

        llType.setOnClickListener(this);

        llSynthetism.setOnClickListener(this);

        llPrice.setOnClickListener(this);

        mSpinerPopWindow = new SpinerPopWindow(this);
        mSpinerPopWindow.setItemListener(this);

        selDialog = Utils.createChooseOrderDialog(this);

        ivPic = selDialog.findViewById(R.id.ivPic);

        tvAmount = selDialog.findViewById(R.id.tvAmount);

        tvMinus = selDialog.findViewById(R.id.tvMinus);

        tvNum = selDialog.findViewById(R.id.tvNum);

        tvPlus = selDialog.findViewById(R.id.tvPlus);

        btnAddOrderCar = selDialog.findViewById(R.id.btnAddOrderCar);

        chooseSpecs = new HashMap<>();

        tvPlus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The subtotal is count times the parsed app_price, for example 3 × 12.5 = 37.5.
                // app_price is kept as a string, so it is parsed on every click.
                cacheOrder.chooseNum++;

                tvAmount.setText(ArithUtil.mul(cacheOrder.chooseNum,
                        Double.parseDouble(cacheOrder.app_price)) + "");

                tvNum.setText(cacheOrder.chooseNum + "");
            }
        });

        tvMinus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The count can go down to 0 here, while the specs dialog's minus button stops at
                // 1.
                if (cacheOrder.chooseNum > 0) {
                    cacheOrder.chooseNum--;

                    tvAmount.setText(ArithUtil.mul(cacheOrder.chooseNum,
                            Double.parseDouble(cacheOrder.app_price)) + "");

                    tvNum.setText(cacheOrder.chooseNum + "");
                }
            }
        });

        btnAddOrderCar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Every spec index from 0 to specsSize - 1 needs an entry in chooseSpecs. The
                // toast names the first missing group, and nothing is added to the cart.
                for (int i = 0; i < specsSize; i++) {
                    if (chooseSpecs.get(i) == null) {
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,
                                "请选择" + specificationModel.getSpecs().get(i).name);
                        return;
                    }
                }

                // The picture's window position is read while the dialog is still showing, because
                // it is the start point of the fly-to-cart animation.
                int[] start_location = new int[2];
                ivPic.getLocationInWindow(start_location);

                cacheOrder.isCheck = true;

                ImageView flyView = new ImageView(OrderActivity.this);

                flyView.setLayoutParams(new RelativeLayout.LayoutParams(ivPic.getLayoutParams()));

                boolean has = false;

                // Cart lines are matched by product_sku_id. A match adds this count to the
                // existing line. Otherwise cacheOrder itself is appended, so later changes to that
                // object also change the cart line. The cart is stored after either branch.
                for (OrderListModel.Order saveOrder : saveOrders) {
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
                    saveOrders.add(cacheOrder);

                    if (isWaimai) {
                        PrefController.storageShoppingCar(saveOrders);
                    } else {
                        PrefController.storageOrderCar(saveOrders);
                    }
                }

                startAnim(flyView, start_location, cacheOrder.image_url);

                selDialog.dismiss();
            }
        });
    }

    @Override
    public void showSpecsDialog(final OrderListModel.Order order) {
        chooseSpecs = new HashMap<>();

        tagOrder = order;

        tagOrder.chooseNum = 1;

        llSpecs.removeAllViews();

        for (int i = 0; i < tagOrder.specs.size(); i++) {
            // k is copied into a final local so that each click listener keeps its own group
            // index.
            final int k = i;
            SpecificationModel.Specs specs = tagOrder.specs.get(i);

            View view = LayoutInflater
                    .from(this)
                    .inflate(R.layout.choose_specification_tag, null);

            ((TextView) view.findViewById(R.id.tvChooseTitle)).setText(specs.name);

            LineBreakLayout lblChoose =  view
                    .findViewById(R.id.lblChoose);
            LinearLayout lLayout;
            TextView tView;

            LayoutInflater inflater = LayoutInflater.from(this);

            for (SpecificationModel.Specs.Option opt : specs.options) {
                lLayout = (LinearLayout) inflater.inflate(
                        R.layout.specs_item, null);

                tView = lLayout.findViewById(R.id.tvSpecsName);

                // Names longer than 12 characters are cut to their first 12 followed by "..."; a
                // 15-character name therefore shows 12 characters and the ellipsis.
                tView.setText(opt.name.length() > 12 ? opt.name.substring(0, 12)
                        + "..." : opt.name);

                // Selected options get the radio background and color E. Unselected ones get the
                // gray background, with color B4 when available and B2 when not.
                tView.setBackgroundResource(opt.selected ? R.drawable.radiobutton_bg
                        : R.drawable.edit_gray);

                tView.setTextColor(opt.selected ? ResLoader
                        .getColor(R.color.E) : opt.available ? ResLoader
                        .getColor(R.color.B4) : ResLoader.getColor(R.color.B2));

                // The listener reads the option from the view's tag rather than from the loop
                // variable.
                lLayout.setTag(opt);

                // Disabled tags ignore clicks, so an unavailable option cannot be picked.
                if (!opt.available) {
                    lLayout.setEnabled(false);
                } else {
                    lLayout.setEnabled(true);
                }

                lLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        SpecificationModel.Specs.Option opt = (SpecificationModel.Specs.Option) v
                                .getTag();
                        if (opt.selected) {
                            showDialog(new int[]{k, -1}, null);
                        } else {
                            showDialog(new int[]{k, opt.option_id}, null);
                        }
                    }
                });

                lblChoose.addView(lLayout);
            }

            llSpecs.addView(view);
        }

        // Here specsSize comes from the order. A type-2 response later sets it again from the
        // server's spec list.
        specsSize = order.specs.size();

        specsDialog.show();
    }

    @Override
    public void showDialog(Object obj, Object other) {
        if (obj instanceof int[]) {
            if (chooseSpecs.get(((int[]) obj)[0]) == null
                    || chooseSpecs.get(((int[]) obj)[0]) != ((int[]) obj)[1]) {
                if (((int[]) obj)[1] == -1) {
                    if (chooseSpecs.get(((int[]) obj)[0]) == null) {
                        return;
                    } else {
                        chooseSpecs.remove(((int[]) obj)[0]);
                    }
                } else {
                    chooseSpecs.put(((int[]) obj)[0], ((int[]) obj)[1]);
                }

                // Joins every chosen option_id with commas. HashMap iteration order is used, so
                // the ids are not necessarily in group order.
                String optionIds = "";

                Iterator<Map.Entry<Integer, Integer>> it = chooseSpecs.entrySet()
                        .iterator();

                while (it.hasNext()) {
                    Map.Entry<Integer, Integer> entry = it.next();

                    optionIds = optionIds + entry.getValue() + ",";
                }

                if (!StringUtils.isEmpty(optionIds)) {
                    // Drops the trailing comma, turning "5,7," into "5,7".
                    optionIds = optionIds.substring(0,
                            optionIds.lastIndexOf(","));
                }

                // With no choices left, the map is replaced and the full spec list is fetched
                // again (type 2). Otherwise the server is asked which options are still available
                // with the current choices (type 4). For example, with {0:5}, tapping option 7 in
                // group 0 gives {0:7} and sends "7", while tapping 7 again removes it and leads to
                // type 2.
                if (StringUtils.isEmpty(optionIds)) {
                    chooseSpecs = new HashMap<>();
                    Map<String, Object> params = new HashMap<>();

                    params.put("product_id", tagOrder.product_id);

                    HttpRequestClient.doPost(this,
                            "https://www.shop-api.example/merchants/api/front/1.9/products/specs", params, this, 2);
                } else {
                    Map<String, Object> params = new HashMap<>();

                    params.put("product_id", tagOrder.product_id);
                    params.put("option_ids", optionIds);

                    HttpRequestClient
                            .doPost(
                                    this,
                                    "https://www.shop-api.example/merchants/api/front/1.9/products/specs/available",
                                    params, this, 4);
                }
            }
        }
    }

    private void getGlobal() {
        // Requests the shop config as type 10, whose response refreshes the closed banner, the
        // tips and the cart totals. Nothing is sent while no user location is known.
        if (BeautyApplication.getUserLocation() != null) {
            HttpRequestClient.getGlobal(this, this, 10);
        }
    }

    @Override
    public void startAnim(ImageView iView, int[] arr, String imgUrl) {
        // Moves the given view's layout params to the start position and gives that same params
        // object to ivToCar. The animated image therefore starts where the product picture was.
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) iView
                .getLayoutParams();
        params.leftMargin = arr[0];
        params.topMargin = arr[1];

        ivToCar.setLayoutParams(iView.getLayoutParams());

        // ivToCar shows the product's image, with the empty drawable as a placeholder, while it
        // moves to the cart.
        ImageLoader.getInstance().displayImage(imgUrl, ivToCar,
                Utils.getImageOptions(R.drawable.empty));

        ivToCar.setVisibility(View.VISIBLE);

        startAnimForView(ivToCar, arr);
    }

    private void getHeaderResponse() {
        // Sends the header request (type 0) for the default shop. Its response sets up the filters
        // and then reloads the product list from page 1.
        Map<String, Object> params = new HashMap<>();

        params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);

        HttpRequestClient.doPost(this, headerUrl, params, this, 0);
    }

    private void getOrderListResponse() {
        Map<String, Object> params = new HashMap<>();

        // Adds filter_name = filter_value for each of keys 1 to 3 in the active map. A missing or
        // null entry throws a NullPointerException that is caught, so that filter is left out.
        // With only a price filter set, the request carries that filter, page and shop_id.
        for (int i = 1; i < 4; i++) {
            try {
                params.put(isWaimai ? takeOutFilterMaps.get(i).filter_name
                        : inFilterMaps.get(i).filter_name, isWaimai ? takeOutFilterMaps
                        .get(i).filter_value : inFilterMaps.get(i).filter_value);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        params.put("page", page);

        params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);

        HttpRequestClient.doPost(this, orderListUrl, params, this, 1);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // A header request is sent on every resume, and its response reloads the product list from
        // page 1, so returning from search or detail screens shows fresh data.
        getHeaderResponse();

        if (isFirst) {
            isFirst = false;
        } else {
            // After the first resume, the cart is read again because other screens may have
            // changed it. A missing stored cart becomes an empty list.
            saveOrders = isWaimai ? PrefController.getShoppingCar()
                    : PrefController.getOrderCar();

            if (saveOrders == null) {
                saveOrders = new ArrayList<>();
            }
        }

        if (!isWaimai) {
            // Dine-in shows the shop name from the stored unpaid meal. If there is none, the label
            // is hidden until a header response provides text.
            String shop_name = "";

            try {
                shop_name = unpaidMeal.getShop_name();
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (StringUtils.isEmpty(shop_name)) {
                tvShopAndTable.setVisibility(View.GONE);
            } else {
                tvShopAndTable.setText(shop_name);
            }
        }

        upDateCar();
    }

    @Override
    public void upDateNum() {
        // Only sets the base class's canClick flag. initFilter and initTakeOutFilter check this
        // flag before they change the price label.
        canClick = true;
    }

    @Override
    public void upDateData(Object obj) {
        OrderListModel.Order order = (OrderListModel.Order) obj;

        boolean has = false;

        for (OrderListModel.Order saveOrder : saveOrders) {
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

    @Override
    public void onClick(View v) {
        // Every branch runs inside this try. If a filter menu is tapped before the header has
        // arrived, the header model is null and the call throws; the exception is printed and the
        // menu does not open.
        try {
            super.onClick(v);

            switch (v.getId()) {
                case R.id.actionRight:
                    // Search opens in the same mode and receives the from value this screen was
                    // given.
                    Intent in = new Intent();
                    in.putExtra("isWaimai", isWaimai);
                    in.putExtra("from", from);
                    in.setClass(this, SearchActivity.class);
                    startActivity(in);
                    break;
                case R.id.llOrderCar:
                    startActivity(new Intent(this, OrderCarActivity.class).putExtra("isWaimai", isWaimai));
                    break;
                case R.id.llType:
                    selMenu = 1;
                    // Fills the popup with the names from the current header model, preselecting
                    // index 0. onItemClick reads selMenu to know which filter was chosen.
                    mSpinerPopWindow.refreshData(
                            isWaimai ? takeOutHeaderModel.getCategoryNames()
                                    : headerModel.getCategoryNames(), 0);
                    showSpinWindow();
                    break;
                case R.id.llSynthetism:
                    selMenu = 2;
                    mSpinerPopWindow.refreshData(isWaimai ? takeOutHeaderModel
                            .getOtherNames() : headerModel.getOtherNames(), 0);
                    showSpinWindow();
                    break;
                case R.id.llPrice:
                    selMenu = 3;
                    mSpinerPopWindow.refreshData(isWaimai ? takeOutHeaderModel
                            .getPriceRangeNames() : headerModel.getPriceRangeNames(), 0);
                    showSpinWindow();
                    break;
                case R.id.ivMinus:
                    // The specs dialog's count cannot go below 1.
                    if (tagOrder.chooseNum > 1) {
                        tagOrder.chooseNum--;
                        tvChooseNum.setText(tagOrder.chooseNum + "");
                    }
                    break;
                case R.id.ivPlus:
                    tagOrder.chooseNum++;

                    tvChooseNum.setText(tagOrder.chooseNum + "");
                    break;
                case R.id.rlConfirm:
                    try {
                        // Checks that every spec group has a choice. The toast takes the group
                        // name from the server's spec list and falls back to the order's own specs
                        // when that lookup throws, for example when specificationModel is still
                        // null.
                        for (int i = 0; i < specsSize; i++) {
                            if (chooseSpecs.get(i) == null) {
                                try {
                                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,
                                            "请选择" + specificationModel.getSpecs().get(i).name);
                                } catch (Exception e) {
                                    try {
                                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,
                                                "请选择" + tagOrder.specs.get(i).name);
                                    } catch (Exception e1) {
                                        e1.printStackTrace();
                                    }

                                    e.printStackTrace();
                                }

                                return;
                            }
                        }

                        tagOrder.isCheck = true;

                        boolean has = false;

                        // Merges into the cart by product_sku_id, which the type-3 response may
                        // have set. A match adds the count and takes this order's SKU and price;
                        // otherwise tagOrder itself is appended. The cart is stored either way.
                        for (OrderListModel.Order saveOrder : saveOrders) {
                            if (tagOrder.product_sku_id.equals(saveOrder.product_sku_id)) {
                                has = true;

                                saveOrder.chooseNum += tagOrder.chooseNum;

                                saveOrder.product_sku_id = tagOrder.product_sku_id;

                                saveOrder.app_price = tagOrder.app_price;

                                if (isWaimai) PrefController.storageShoppingCar(saveOrders); else PrefController.storageOrderCar(saveOrders);

                                break;
                            }
                        }

                        if (!has) {
                            saveOrders.add(tagOrder);

                            if (isWaimai) PrefController.storageShoppingCar(saveOrders); else PrefController.storageOrderCar(saveOrders);
                        }

                        // The count text is set back to 1 for the next product, matching the
                        // chooseNum that showSpecsDialog sets.
                        tvChooseNum.setText("1");

                        specsDialog.dismiss();

                        // Recomputes the cart bar totals from the cart just stored.
                        upDateCar();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 显示筛选菜单
     */
    private void showSpinWindow() {
        mSpinerPopWindow.showAsDropDown(vFirstLine);
    }

    /**
     * Views of the cart bar at the bottom, bound by initOrderCar and written by upDateCar.
     */
    private View llOrderCar;
    private ImageView ivCarIcon;
    private TextView tvCarNum, tvDetailContent;
    private LinearLayout llAmountNotEnough;

    /**
     * Binds the cart bar and routes its clicks to onClick, which opens OrderCarActivity.
     */
    private void initOrderCar() {
        llOrderCar = findViewById(R.id.llOrderCar);

        ivCarIcon = findViewById(R.id.ivCarIcon);

        tvCarNum = findViewById(R.id.tvCarNum);

        // tvAmount is looked up inside llOrderCar because the quantity dialog has a view with the
        // same id.
        tvAmountTwo = llOrderCar.findViewById(R.id.tvAmount);

        tvDetailContent = findViewById(R.id.tvDetailContent);

        llAmountNotEnough = findViewById(R.id.llAmountNotEnough);

        tvNotEnough = findViewById(R.id.tvNotEnough);

        // Takeaway and dine-in use different cart icons. Dine-in hides the detail text, which only
        // ever shows the takeaway start-amount shortfall.
        if (isWaimai) {
            ivCarIcon.setImageResource(R.drawable.gwc);
        } else {
            ivCarIcon.setImageResource(R.drawable.dcc);

            tvDetailContent.setVisibility(View.GONE);
        }

        llOrderCar.setOnClickListener(this);
    }

    /**
     * Total item count across all cart lines, shown on the cart badge.
     */
    private int chooseNumber;

    @Override
    public void upDateCar() {
        saveOrders = isWaimai ? PrefController.getShoppingCar()
                : PrefController.getOrderCar();

        chooseNumber = 0;

        amout = 0;

        notEnough = 0;

        for (OrderListModel.Order order : saveOrders) {
            chooseNumber += order.chooseNum;

            try {
                // A line whose price does not parse is left out of amout but still counts toward
                // the badge.
                amout = ArithUtil.add(amout, ArithUtil.mul(Double.parseDouble(order.app_price),
                        order.chooseNum));
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (!order.attend_shipping_start_amount) {
                notEnough = ArithUtil.add(notEnough, ArithUtil.mul(order.chooseNum,
                        Double.parseDouble(order.app_price)));
            }
        }

        tvAmountTwo.setText(amout + "");
        tvCarNum.setText(chooseNumber + "");

        /* 超过起送价格逻辑 */
        double startAmount = 0;

        try {
            // The start amount comes from the cached shop config. If anything fails, it stays 0
            // and the shortfall check never fires.
            startAmount = Double.parseDouble(Utils.globalDBManager.getGlobalResponse(PrefController.getShopLocation().getDefShop().shop_id).getShipping_start_amount());
        } catch (Exception e) {
            e.printStackTrace();
        }

        // Only takeaway shows a shortfall. With a start amount of 30, amout 28 and notEnough 8, 28
        // - 8 = 20 is below 30, and the text shows 30 - 28 + 8 = 10 still needed.
        if (isWaimai && amout - notEnough < startAmount) {
            tvDetailContent.setText("还差￥"
                    + ArithUtil.add(ArithUtil.sub(startAmount, amout), notEnough)
                    + "起送");

        } else {
            tvDetailContent.setText("");

           // A shop that is both closed and not orderable only shows the close notice when reCheck
           // is set.
           if (globalModel != null && globalModel.getIs_closed().equals("true") && globalModel.getIs_orderable().equals("false")) {
                if (reCheck) {
                    ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, globalModel.getClose_notice());

                    reCheck = false;
                }
            } else {
                // When reCheck is set and the shop can take orders, the order is sent unless the
                // start amount was not met. A closed shop first shows a dialog that cannot be
                // cancelled, and its button sends the order.
                if (reCheck) {
                    reCheck = false;

                    if (amout - notEnough < startAmount) {
                        ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT, "商家起送价格有变");
                    } else if (globalModel.getIs_closed().equals("true")) {// 打烊提醒
                        shopAlert = Utils.createShopCloseDialog(this,
                                globalModel.getClose_notice());

                        shopAlert.findViewById(R.id.btnIKnow).setOnClickListener(
                                new View.OnClickListener() {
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

        try {
            // Redraws the grid after the cart has changed.
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void sendRequest() {
        // With no account, the login screen opens with request code 11011, which onActivityResult
        // handles in its default branch.
        if (PrefController.getAccount() == null) {
            startActivityForResult(new Intent(this, LoginActivity.class), 11011);
        } else {
            Map<String, Object> params = new HashMap<>();

            params.put("customer_id", PrefController.getAccount().getCustomer_id());

            params.put("shop_id", PrefController.getShopLocation().getDefShop().shop_id);

            // Dine-in sends meal_id only when a stored unpaid meal gives one. Takeaway always
            // sends the order_id kept in the "Waimai" prefs by an earlier checkout response.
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

            String productArr = "", quantityArr = "";

            OrderListModel.Order commitOrder;

            // Only lines with isCheck set are sent, as two comma lists in matching order. SKUs A
            // with 2 and B with 1 become "A,B" and "2,1".
            for (int i = 0; i < saveOrders.size(); i++) {
                commitOrder = saveOrders.get(i);

                if (commitOrder.isCheck) {

                    productArr = productArr + saveOrders.get(i).product_sku_id
                            + ",";
                    quantityArr = quantityArr + saveOrders.get(i).chooseNum
                            + ",";
                }
            }

            // Both lists drop their trailing comma. When no line is checked, both are sent as they
            // are.
            if (!StringUtils.isEmpty(productArr)) {
                productArr = productArr.substring(0,
                        productArr.lastIndexOf(","));

                quantityArr = quantityArr.substring(0,
                        quantityArr.lastIndexOf(","));
            }

            params.put("product_sku_ids", productArr);

            params.put("quantity", quantityArr);

            // The response comes back as type 5, which stores the new order or meal and leaves
            // this screen.
            HttpRequestClient.doPost(
                    this,
                    isWaimai ? "https://www.shop-api.example/merchants/api/front/1.9/customers/takeaway-orders/checkout"
                            : "https://www.shop-api.example/merchants/api/front/1.9/meals/orders",
                    params, this, 5);
        }
    }

    @Override
    public synchronized void startAnimForView(View view, int[] start, View endView) {
        CircleImageView civCircle = (CircleImageView) LayoutInflater.from(this).inflate(
                R.layout.round_do, null);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(Utils.dip2px(40), Utils.dip2px(40));
        params.leftMargin = start[0];
        params.topMargin = start[1] - Utils.px2dip(120);

        civCircle.setLayoutParams(params);

        civCircle.setImageResource(R.color.A1);

        rlEmpty.addView(civCircle);

        super.startAnimForView(civCircle, start, tvCarNum);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request 123 is the takeaway checkout started from a type-5 response. When it returns OK,
        // this screen closes.
        if (requestCode == 123) {
            if (resultCode == RESULT_OK) {
                finish();
            }
        } else {
            // Any other request, such as the 11011 login, reloads the header on OK and closes this
            // screen otherwise.
            if (resultCode == RESULT_OK) {
                getHeaderResponse();
            } else {
                finish();
            }
        }
    }

    @Override
    public void onItemClick(int pos) {
        // Once the user picks a filter, the filter passed in the intent is no longer applied on
        // later header responses.
        entity_id = null;

        switch (selMenu) {
            case 1:
                if (pos == 0) {
                    if (!tvType
                            .getText()
                            .toString()
                            .equals(ResLoader
                                    .getString(R.string.type))) {
                        // Both maps are cleared whatever the mode, so the reset does not depend on
                        // isWaimai.
                        takeOutFilterMaps.put(selMenu, null);
                        inFilterMaps.put(selMenu, null);

                        tvType.setText(ResLoader.getString(R.string.type));
                    } else {
                        return;
                    }
                } else {
                    // pos indexes category_filters directly. The popup names and this list must
                    // therefore be in the same order.
                    if (isWaimai) {
                        if (!tvType
                                .getText()
                                .toString()
                                .equals(takeOutHeaderModel.getFilters().category_filters
                                        .get(pos).filter_text)) {
                            takeOutFilterMaps.put(selMenu,
                                    takeOutHeaderModel.getFilters().category_filters
                                            .get(pos));

                            tvType.setText(takeOutHeaderModel.getFilters().category_filters
                                    .get(pos).filter_text);
                        } else {
                            return;
                        }
                    } else {
                        if (!tvType
                                .getText()
                                .toString()
                                .equals(headerModel.getFilters().category_filters
                                        .get(pos).filter_text)) {
                            inFilterMaps.put(selMenu,
                                    headerModel.getFilters().category_filters
                                            .get(pos));

                            tvType.setText(headerModel.getFilters().category_filters
                                    .get(pos).filter_text);
                        } else {
                            return;
                        }
                    }
                }
                break;
            case 2:
                if (pos == 0) {
                    if (!tvSynthetism
                            .getText()
                            .toString()
                            .equals(ResLoader
                                    .getString(R.string.synthetism))) {
                        takeOutFilterMaps.put(selMenu, null);
                        inFilterMaps.put(selMenu, null);

                        tvSynthetism.setText(ResLoader
                                .getString(R.string.synthetism));
                    } else {
                        return;
                    }
                } else {
                    if (isWaimai) {
                        if (!tvSynthetism
                                .getText()
                                .toString()
                                .equals(takeOutHeaderModel.getFilters().other_filters
                                        .get(pos).filter_text)) {
                            takeOutFilterMaps.put(selMenu,
                                    takeOutHeaderModel.getFilters().other_filters
                                            .get(pos));

                            tvSynthetism.setText(takeOutHeaderModel.getFilters().other_filters
                                    .get(pos).filter_text);
                        } else {
                            return;
                        }
                    } else {
                        if (!tvSynthetism
                                .getText()
                                .toString()
                                .equals(headerModel.getFilters().other_filters
                                        .get(pos).filter_text)) {
                            inFilterMaps.put(selMenu, headerModel
                                    .getFilters().other_filters
                                    .get(pos));

                            tvSynthetism.setText(headerModel.getFilters().other_filters
                                    .get(pos).filter_text);
                        } else {
                            return;
                        }
                    }
                }
                break;
            case 3:
                if (pos == 0) {
                    if (!tvPrice
                            .getText()
                            .toString()
                            .equals(ResLoader
                                    .getString(R.string.price))) {
                        takeOutFilterMaps.put(selMenu, null);
                        inFilterMaps.put(selMenu, null);

                        tvPrice.setText(ResLoader
                                .getString(R.string.price));
                    } else {
                        return;
                    }
                } else {
                    if (isWaimai) {
                        if (!tvPrice
                                .getText()
                                .toString()
                                .equals(takeOutHeaderModel.getFilters().price_range_filters
                                        .get(pos).filter_text)) {
                            takeOutFilterMaps.put(selMenu,
                                    takeOutHeaderModel.getFilters().price_range_filters
                                            .get(pos));

                            tvPrice.setText(takeOutHeaderModel.getFilters().price_range_filters
                                    .get(pos).filter_text);
                        } else {
                            return;
                        }
                    } else {
                        if (!tvPrice
                                .getText()
                                .toString()
                                .equals(headerModel.getFilters().price_range_filters
                                        .get(pos).filter_text)) {
                            inFilterMaps.put(selMenu, headerModel
                                    .getFilters().price_range_filters
                                    .get(pos));

                            tvPrice.setText(headerModel.getFilters().price_range_filters
                                    .get(pos).filter_text);
                        } else {
                            return;
                        }
                    }
                }
                break;
        }

        // Any actual change in a filter reloads the product list from page 1.
        page = 1;
        getOrderListResponse();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            OrderListModel.Order tagOrder = (OrderListModel.Order) view.findViewById(R.id.tvAmount)
                    .getTag();

            tagOrder.isCheck = true;

            Intent intent = new Intent();

            // Group campaign wins over flash sale. Only a product with neither flag opens the
            // regular detail screen.
            if (tagOrder.is_group_campaign) {
                intent.setClass(this, GroupDetailActivity.class);
            } else {
                if (tagOrder.is_flash_sale) {
                    intent.setClass(this, SaleDetailActivity.class);
                } else {
                    intent.setClass(this, OrderDetailActivity.class);
                }
            }

            intent.putExtra("order", tagOrder);

            intent.putExtra("from", 0);

            intent.putExtra("isWaimai", isWaimai);

            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Preselects the takeaway filter whose filter_value, or "filter_name:filter_value", equals
     * entity_id. For example, entity_id "category:12" matches name "category" with value 12. type
     * 0, 1 and 2 pick the label, and the filter is stored under type + 1. Only the first match
     * counts.
     */
    private void initTakeOutFilter(int type, List<TakeOutHeaderModel.Filter.FilterInFilter> list) {
        if (StringUtils.isEmpty(entity_id)) {
            return;
        }

        for (int i = 0; i < list.size(); i++) {
            if ((list.get(i).filter_value + "").equals(entity_id)
                    || (list.get(i).filter_name + ":" + list.get(i).filter_value)
                    .equals(entity_id)) {
                if (type == 0) {
                    tvType.setText(list.get(i).filter_text);
                } else if (type == 1) {
                    tvSynthetism.setText(list.get(i).filter_text);
                } else {
                    // The price label only changes while the base canClick flag is set. The filter
                    // itself is stored either way.
                    if (canClick) {
                        tvPrice.setText(list.get(i).filter_text);
                    }
                }

                takeOutFilterMaps.put(type + 1, list.get(i));

                break;
            }
        }
    }

    /**
     * Same matching as initTakeOutFilter, for the dine-in header. There is no early return, but a
     * null entity_id matches nothing, because equals(null) is false.
     */
    private void initFilter(int type, List<OrderHeaderModel.Filter.FilterInFilter> list) {
        for (int i = 0; i < list.size(); i++) {
            if ((list.get(i).filter_value + "").equals(entity_id)
                    || (list.get(i).filter_name + ":" + list.get(i).filter_value)
                    .equals(entity_id)) {
                if (type == 0) {
                    tvType.setText(list.get(i).filter_text);
                } else if (type == 1) {
                    tvSynthetism.setText(list.get(i).filter_text);
                } else {
                    if (canClick) {
                        tvPrice.setText(list.get(i).filter_text);
                    }
                }

                inFilterMaps.put(type + 1, list.get(i));

                break;
            }
        }
    }

    @Override
    public void onHttpStart() {
        super.onHttpStart();
    }

    @Override
    public <T> void processData(T data, boolean flag, int type) {
        JSONObject response = Utils.toJson(data);

        switch (type) {
            // Parses the header for the current mode. Takeaway sets the label to "shop : table",
            // without the table part when the table name is empty. The intent filter is then
            // applied to all three filter lists, the data area is shown, and page 1 is requested.
            case 0:// 菜系头部列表
                if (response != null) {
                    try {
                        if (isWaimai) {
                            takeOutHeaderModel = new Gson().fromJson(
                                    response.toString(), TakeOutHeaderModel.class);

                            if (StringUtils.isEmpty(takeOutHeaderModel.getShop().name)) {
                                tvShopAndTable.setVisibility(View.GONE);
                            } else {
                                tvShopAndTable
                                        .setText(takeOutHeaderModel.getShop().name
                                                + (StringUtils.isEmpty(takeOutHeaderModel
                                                .getTable_name()) ? ""
                                                : " : " + takeOutHeaderModel.getTable_name()));
                            }

                            initTakeOutFilter(0, takeOutHeaderModel.getFilters().category_filters);
                            initTakeOutFilter(1, takeOutHeaderModel.getFilters().other_filters);
                            initTakeOutFilter(2, takeOutHeaderModel.getFilters().price_range_filters);
                        } else {
                            headerModel = new Gson().fromJson(response
                                    .toString(), OrderHeaderModel.class);

                            initFilter(0, headerModel.getFilters().category_filters);
                            initFilter(1, headerModel.getFilters().other_filters);
                            initFilter(2, headerModel.getFilters().price_range_filters);
                        }

                        llData.setVisibility(View.VISIBLE);

                        page = 1;
                        getOrderListResponse();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 1:// 订单菜肴列表
                if (onRefresh) {
                    onRefresh = false;
                    refreshableView.finishRefreshing();
                }

                if (response != null) {
                    try {
                        // A page-1 response replaces the list, while later pages are appended.
                        if (page == 1) {
                            list.clear();
                        }

                        OrderListModel model = new Gson().fromJson(
                                response.toString(), OrderListModel.class);

                        // An empty page marks the end. Scroll loading stops and the footer shows
                        // the "no more" text.
                        if (model.getAddObj() == null || model.getAddObj().size() == 0) {
                            noData = true;
                            onLoading = false;

                            progress_bar.setVisibility(View.GONE);

                            description.setText(ResLoader
                                    .getString(R.string.have_none));

                            adapter.notifyDataSetChanged();
                        } else {
                            noData = false;
                            onLoading = false;

                            list.addAll(model.getAddObj());
                            adapter.notifyDataSetChanged();

                            // The header row is position 0, so the last visible position equals
                            // list.size() when the last product is the last row on screen. The
                            // footer then shows "no more".
                            if (lvOrder.getLastVisiblePosition() == list.size()) {
                                progress_bar.setVisibility(View.GONE);

                                description.setText(ResLoader
                                        .getString(R.string.have_none));
                            } else {
                                noData = false;

                                progress_bar.setVisibility(View.VISIBLE);

                                description.setText(ResLoader
                                        .getString(R.string.refreshing));

                                // After page 1, page 2 is requested at once without waiting for a
                                // scroll. Later pages wait for the user to scroll.
                                if (page == 1) {
                                    page++;
                                    getOrderListResponse();
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Rebuilds the specs dialog from the server's spec list, the same way showSpecsDialog
            // builds it from the order. specsSize is set again from this list. If any choices
            // remain, the SKU is looked up (type 3).
            case 2:// 菜品规格
                if (response != null) {
                    try {
                        specificationModel = new Gson().fromJson(
                                response.toString(), SpecificationModel.class);

                        llSpecs.removeAllViews();

                        for (int i = 0; i < specificationModel.getSpecs().size(); i++) {
                            final int k = i;

                            SpecificationModel.Specs specs = specificationModel
                                    .getSpecs().get(i);

                            View view = LayoutInflater
                                    .from(this)
                                    .inflate(
                                            R.layout.choose_specification_tag,
                                            null);

                            ((TextView) view
                                    .findViewById(R.id.tvChooseTitle))
                                    .setText(specs.name);

                            LineBreakLayout lblChoose = view
                                    .findViewById(R.id.lblChoose);
                            LinearLayout lLayout;
                            TextView tView;

                            LayoutInflater inflater = LayoutInflater
                                    .from(this);

                            for (SpecificationModel.Specs.Option opt : specs.options) {
                                lLayout = (LinearLayout) inflater.inflate(
                                        R.layout.specs_item, null);

                                tView = lLayout
                                        .findViewById(R.id.tvSpecsName);

                                tView.setText(opt.name.length() > 12 ? opt.name.substring(0, 12)
                                        + "..."
                                        : opt.name);

                                tView.setBackgroundResource(opt.selected ? R.drawable.radiobutton_bg
                                        : R.drawable.edit_gray);

                                tView.setTextColor(opt.selected ? ResLoader
                                        .getColor(R.color.E)
                                        : opt.available ? ResLoader
                                        .getColor(R.color.B4)
                                        : ResLoader
                                        .getColor(R.color.B2));

                                lLayout.setTag(opt);

                                if (!opt.available) {
                                    lLayout.setEnabled(false);
                                } else {
                                    lLayout.setEnabled(true);
                                }

                                lLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SpecificationModel.Specs.Option opt = (SpecificationModel.Specs.Option) v
                                                .getTag();

                                        if (opt.selected) {
                                            showDialog(
                                                    new int[]{k, -1},
                                                    null);
                                        } else {
                                            showDialog(
                                                    new int[]{
                                                            k,
                                                            opt.option_id},
                                                    null);
                                        }
                                    }
                                });

                                lblChoose.addView(lLayout);
                            }

                            llSpecs.addView(view);
                        }

                        // The confirm checks now require a choice in every group from the server's
                        // list.
                        specsSize = specificationModel.getSpecs().size();

                        specsDialog.show();

                        Map<String, Object> params = new HashMap<>();

                        params.put("product_id", tagOrder.product_id);

                        params.put("product_sku_id", tagOrder.product_id);

                        String optionIds = "";

                        Iterator<Map.Entry<Integer, Integer>> it = chooseSpecs
                                .entrySet().iterator();

                        while (it.hasNext()) {
                            Map.Entry<Integer, Integer> entry = it.next();

                            if (!StringUtils.isEmpty(""
                                    + entry.getValue())) {
                                optionIds = optionIds + entry.getValue()
                                        + ",";
                            }
                        }

                        if (!StringUtils.isEmpty(optionIds)) {
                            optionIds = optionIds.substring(0,
                                    optionIds.lastIndexOf(","));

                            params.put("option_ids", optionIds);

                            HttpRequestClient
                                    .doPost(
                                            this,
                                            "https://www.shop-api.example/merchants/api/front/1.9/products/skus/query",
                                            params, this, 3);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Sets the chosen SKU's price and id on tagOrder. If either key is missing, getString
            // throws and tagOrder keeps the values it had.
            case 3:// 订单规格属性
                if (response != null) {
                    try {
                        JSONObject obj = new JSONObject(response.toString());

                        tagOrder.app_price = obj.getString("price");

                        tagOrder.product_sku_id = obj
                                .getString("product_sku_id");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Parses the available-options answer by hand into Specs and Options and redraws the
            // tags with the server's selected and available flags. Inner-class instances need an
            // enclosing object, which is why SpecificationModel is created for each one. specsSize
            // is not changed here. The SKU is then looked up for the current choices.
            case 4:// 订单规格属性-点击规格
                if (response != null) {
                    try {
                        JSONArray array = response.getJSONArray("addObj");

                        List<SpecificationModel.Specs> list = new ArrayList<>();

                        for (int i = 0; i < array.length(); i++) {
                            SpecificationModel.Specs specs = new SpecificationModel().new Specs();

                            specs.name = array.getJSONObject(i).getString("name");

                            SpecificationModel.Specs.Option opt;

                            List<SpecificationModel.Specs.Option> options = new ArrayList<>();

                            JSONArray ar = array.getJSONObject(i)
                                    .getJSONArray("options");

                            for (int j = 0; j < ar.length(); j++) {
                                opt = new SpecificationModel().new Specs().new Option();

                                JSONObject obj = ar.getJSONObject(j);

                                opt.available = obj.getBoolean("available");
                                opt.name = obj.getString("name");
                                opt.option_id = obj.getInt("option_id");
                                opt.selected = obj.getBoolean("selected");

                                options.add(opt);
                            }

                            specs.options = options;

                            list.add(specs);
                        }

                        llSpecs.removeAllViews();

                        for (int i = 0; i < list.size(); i++) {
                            final int k = i;

                            SpecificationModel.Specs specs = list.get(i);

                            View view = LayoutInflater
                                    .from(this)
                                    .inflate(
                                            R.layout.choose_specification_tag,
                                            null);

                            ((TextView) view
                                    .findViewById(R.id.tvChooseTitle))
                                    .setText(specs.name);

                            LineBreakLayout lblChoose = view
                                    .findViewById(R.id.lblChoose);
                            LinearLayout lLayout;
                            TextView tView;

                            LayoutInflater inflater = LayoutInflater
                                    .from(this);

                            for (SpecificationModel.Specs.Option opt : specs.options) {
                                lLayout = (LinearLayout) inflater.inflate(
                                        R.layout.specs_item, null);

                                tView = lLayout
                                        .findViewById(R.id.tvSpecsName);

                                tView.setText(opt.name.length() > 12 ? opt.name.substring(0, 12)
                                        + "..."
                                        : opt.name);

                                tView.setBackgroundResource(opt.selected ? R.drawable.radiobutton_bg
                                        : R.drawable.edit_gray);

                                tView.setTextColor(opt.selected ? ResLoader
                                        .getColor(R.color.E)
                                        : opt.available ? ResLoader
                                        .getColor(R.color.B4)
                                        : ResLoader
                                        .getColor(R.color.B2));

                                lLayout.setTag(opt);

                                if (!opt.available) {
                                    lLayout.setEnabled(false);
                                } else {
                                    lLayout.setEnabled(true);
                                }

                                lLayout.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        SpecificationModel.Specs.Option opt = (SpecificationModel.Specs.Option) v
                                                .getTag();

                                        if (opt.selected) {
                                            showDialog(
                                                    new int[]{k, -1},
                                                    null);
                                        } else {
                                            showDialog(
                                                    new int[]{
                                                            k,
                                                            opt.option_id},
                                                    null);
                                        }
                                    }
                                });

                                lblChoose.addView(lLayout);
                            }

                            llSpecs.addView(view);
                        }

                        Map<String, Object> params = new HashMap<>();

                        params.put("product_id", tagOrder.product_id);

                        params.put("product_sku_id", tagOrder.product_id);

                        String optionIds = "";

                        Iterator<Map.Entry<Integer, Integer>> it = chooseSpecs
                                .entrySet().iterator();

                        while (it.hasNext()) {
                            Map.Entry<Integer, Integer> entry = it.next();

                            optionIds = optionIds + entry.getValue()
                                    + ",";
                        }

                        if (!StringUtils.isEmpty(optionIds)) {
                            optionIds = optionIds.substring(0,
                                    optionIds.lastIndexOf(","));

                            params.put("option_ids", optionIds);

                            HttpRequestClient
                                    .doPost(
                                            this,
                                            "https://www.shop-api.example/merchants/api/front/1.9/products/skus/query",
                                            params, this, 3);
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            case 5:// 提交订单
                if (response != null) {
                    try {
                        // A false success flag only matters for the MEAL_ALREADY_PAID error code.
                        // Other failures do nothing.
                        if (response.getBoolean("success")) {
                            if (isWaimai) {
                                // The takeaway order_id is kept so the next checkout sends it. The
                                // next screen opens with request 123, and onActivityResult closes
                                // this screen when it returns OK.
                                PrefController.sharedPref("Waimai").edit().putString(
                                        "order_id", response.getString("order_id")).commit();

                                Intent intent = new Intent();
                                intent.putExtra("order_id", response.getString("order_id"));

                                 Jump2Page.startActivity("7-6-2", this, intent, true, 123);
                            } else {
                                // Dine-in keeps the returned meal as the shop's unpaid meal and
                                // clears the order cart. It then opens the order alert screen with
                                // the meal id as order_id and closes this screen.
                                UnpaidMealModel model = new UnpaidMealModel();

                                model.setMeal_id(response.getString("meal_id"));

                                model.setShop_name(response.getString("shop_name"));
                                model.setTable_name(response.getString("table_name"));

                                PrefController.storageObject(
                                        model,
                                        "order_car",
                                        "order_car"
                                                + PrefController.getShopLocation()
                                                .getDefShop().shop_id);

                                // The meal is read back from prefs so that unpaidMeal holds what
                                // was stored.
                                unpaidMeal = (UnpaidMealModel) PrefController
                                        .loadObject(
                                                "order_car",
                                                "order_car"
                                                        + PrefController
                                                        .getShopLocation()
                                                        .getDefShop().shop_id);

                                PrefController.clearOrderCar();

                                Intent intent = new Intent(this,
                                        OrderAlertActivity.class);
                                intent.putExtra("order_id",
                                        response.getString("meal_id"));
                                startActivity(intent);

                                finish();
                            }
                        } else {
                            if (response.getString("error_code").equals(
                                    "MEAL_ALREADY_PAID")) {
                                ToastCtrl.getInstance().showToast(Toast.LENGTH_SHORT,
                                        response.getString("error_message") + "\n再次点击下单将生成新的订单！");

                                // Removes the stored unpaid meal for this shop, so the next submit
                                // has no meal_id and, as the toast says, creates a new order.
                                PrefController
                                        .sharedPref("order_car")
                                        .edit()
                                        .remove(
                                                "order_car"
                                                        + PrefController.getShopLocation()
                                                        .getDefShop().shop_id).commit();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                break;
            // Caches the raw shop config for this shop, which upDateCar reads for the start
            // amount, then refreshes the closed banner and tips and recomputes the cart bar.
            case 10:// 获取购物配置
                if (response != null) {
                    try {
                        Utils.globalDBManager.add(response.toString(), PrefController.getShopLocation().getDefShop()
                                .shop_id);

                        globalModel = new Gson().fromJson(response.toString(), GlobalModel.class);

                        if (globalModel.getIs_closed().equals("true")) {
                            tvShopClosed.setVisibility(View.VISIBLE);
                        } else {
                            tvShopClosed.setVisibility(View.GONE);
                        }

                        if (!StringUtils.isEmpty(globalModel.getGlobal_notice())) {
                            tvTips.setText(globalModel.getGlobal_notice());
                        } else {
                            tvTips.setText("暂无提示");
                        }

                        upDateCar();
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

        // A successful page response clears onLoading in processData, so the page is only taken
        // back when that has not happened by the time onFinish runs.
        if (type == 1 && onLoading) { // 加载更多失败：下次滚动重新加载这一页
            onLoading = false;
            page -= 1;
        }

        try {
            // Stops the pull-to-refresh spinner even when the list request failed, so it never
            // stays spinning.
            if (onRefresh) {
                onRefresh = false;
                refreshableView.finishRefreshing();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

}
