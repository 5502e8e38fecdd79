/*
 * Splash screen that checks the app version first and then loads the shop and global data before
 * opening MainActivity. A one-second Handler loop drives it: while isNewVersion is false, each
 * tick requests the version (id 2). Once the app is current or an optional update is declined,
 * ticks request the shops near the user's location (id 0) until a default shop is stored, then
 * global data (id 1). The loop stops reposting once both flags are set. processData sets the
 * shared flags, and the first global response opens MainActivity.
 */
package com.lz.beauty.compare.shop.support.ui.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.BeautyApplication;
import com.lz.beauty.compare.shop.support.http.utils.DataCallBack;
import com.lz.beauty.compare.shop.support.http.utils.HttpRequestClient;
import com.lz.beauty.compare.shop.support.model.ShopLocationModel;
import com.lz.beauty.compare.shop.support.utils.PrefController;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.res.ResLoader;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class LoadingActivity extends Activity implements DataCallBack {

	private ImageView ivLoading;

	private ShopLocationModel model;
	private boolean hasGetShopInfo = false;
	private boolean hasGetGlobal = false;
	private Handler handler = new Handler();
	/**
	 * Set to false in onCreate and back to true on the first jump. Global data can be requested
	 * both from the id 0 response and from the loop, so this makes sure MainActivity is started
	 * only once.
	 */
	private boolean hasJump = true;
	/**
	 * Selects what each tick does: false means ask for the version, true means load shop and
	 * global data.
	 */
	private boolean isNewVersion = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);
		ivLoading = (ImageView) findViewById(R.id.ivLoading);
		// The drawable is looked up by name at runtime, not through a generated resource id.
		ivLoading.setImageResource(ResLoader.getIdentifier("loading_10146", "drawable"));
		hasJump = false;
		postDelay();

	}

	/**
	 * Each call schedules a single run after 1000 ms. The shop and global branches repost
	 * themselves, but the version branch does not; it continues only when the id 2 response or
	 * failure calls back here.
	 */
	private void postDelay() {
		handler.postDelayed(new Runnable() {

			@Override
			public void run() {
				// Stops the chain once the activity is finishing, for example after jumping to
				// MainActivity.
				if (!isFinishing()) {
					if (isNewVersion) {
						if (!hasGetShopInfo || !hasGetGlobal) {
							try {
								if (!hasGetShopInfo) {
									// With no location yet, no request is sent but the tick still
									// reposts, so this keeps polling until a location exists.
									if (BeautyApplication.getUserLocation() != null) {
										Map<String, Object> params = new HashMap<String, Object>();
										params.put("longitude", BeautyApplication.getUserLocation().getLongitude());
										params.put("latitude", BeautyApplication.getUserLocation().getLatitude());
										HttpRequestClient.doPost(LoadingActivity.this,
												"https://www.shop-api.example/merchants/api/front/1.9/options/shops-for-switch", params,
												LoadingActivity.this, 0);
									}
									postDelay();
								} else {
									if (!hasGetGlobal) {
										HttpRequestClient.getGlobal(LoadingActivity.this, LoadingActivity.this, 1);
										postDelay();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					} else {
						HttpRequestClient.doPost(LoadingActivity.this,
								"https://www.shop-api.example/merchants/api/front/1.9/version", null, LoadingActivity.this, 2);
					}
				}
			}
		}, 1000);
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onHttpStart() {
	}

	@Override
	public <T> void processData(T object, boolean isSuccess, int requestId) {
		// A null response, or a parse failure in case 0, falls into that case's empty catch.
		// hasGetShopInfo then stays false, so the loop asks again.
		final JSONObject response = Utils.toJson(object);
		switch (requestId) {
		case 0:
			try {
				model = new Gson().fromJson(response.toString(), ShopLocationModel.class);
				if (model.getAddObj() != null) {
					// The first shop in the list becomes the default. It is stored so that case 1
					// can read its shop_id back from preferences.
					model.setDefShop(model.getAddObj().get(0));
					PrefController.storageShopLocation(model);
					hasGetShopInfo = true;
					// Asks for global data right away instead of waiting for the next tick.
					HttpRequestClient.getGlobal(this, this, 1);
				}
			} catch (Exception e1) {

			}
			break;
		case 1:
			// 全局信息
			if (response != null) {
				try {
					// The global JSON is stored under the default shop's id, so it depends on case
					// 0 having stored a shop location first.
					Utils.globalDBManager.add(response.toString(),PrefController.getShopLocation().getDefShop().shop_id);
					hasGetGlobal = true;
					if (!hasJump) {
						hasJump = true;
						Intent intent = new Intent(LoadingActivity.this, MainActivity.class);
						LoadingActivity.this.startActivity(intent);
						overridePendingTransition(R.anim.loading_in, R.anim.loading_out);
						finish();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			break;
		case 2:
			// 版本信息
			if (response != null) {
				PackageManager pm = getPackageManager();
				try {
					PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
					// Example: installed versionCode 12 and server value 13 prompt for an update,
					// while 13 against 13 goes straight to loading data.
					if (pi.versionCode < response.getInt("version_number_android")) {
						// With a forced upgrade, the only button opens the download URL and
						// finishes the activity, so the loop never resumes.
						if (response.getBoolean("force_upgrade")) {
							Dialog forceDialog = Utils.createOneBtnDiolog(this,
									"有新的版本可用", "更新");
							forceDialog.findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										Uri content_url = Uri.parse(response.getString("download_url"));
										intent.setData(content_url);
										startActivity(intent);
										finish();
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							});
							forceDialog.show();

						} else {
							Dialog unForceDialog = Utils.createTwoBtnDiolog(this,
									"有新的版本可用", null, "更新");
							unForceDialog.findViewById(R.id.btnRight).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									try {
										Intent intent = new Intent();
										intent.setAction(Intent.ACTION_VIEW);
										Uri content_url = Uri.parse(response.getString("download_url"));
										intent.setData(content_url);
										startActivity(intent);
										finish();
									} catch (Exception e) {
										e.printStackTrace();
									}
								}
							});
							// Declining the optional update marks the version as handled and
							// restarts the loop for shop data.
							unForceDialog.findViewById(R.id.btnLeft).setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									isNewVersion = true;
									postDelay();
								}
							});
							unForceDialog.show();
						}
					} else {
						isNewVersion = true;
						postDelay();
					}
				} catch (Exception e) {
					e.printStackTrace();
					// A missing JSON key or a failed package lookup retries the version check,
					// because isNewVersion is still false.
					postDelay();
				}
			}else{
				postDelay();
			}
			break;
		}
	}

	@Override
	public void onFinish(int requestId) {
	}

	@Override
	public void onFailed(int requestId) {
		switch (requestId) {
		case 2:
			postDelay();
			break;
		}
	}

}
