/*
 * Holds a shop's global settings as a serializable bean: a minimum shipping amount, closed and
 * orderable flags, notices, opening periods, phone numbers, main business text and three boolean
 * switches. Every member is a private field with a matching getter and setter, so nothing is
 * validated or derived here, and calls may come in any order. Text flags such as is_closed stay
 * strings, leaving their meaning to whoever reads them, while the boolean switches read false
 * until set.
 */
package com.lz.beauty.compare.shop.support.model;

import java.io.Serializable;
import java.util.List;

public class GlobalModel implements Serializable {
	/**
	 * A fixed serial version lets serialized instances stay readable after recompiling, as long as
	 * field changes remain compatible.
	 */
	private static final long serialVersionUID = 1L;

	/**
	 * The amount is kept as text with no parsing or numeric check, and it reads null until set.
	 */
	private String shipping_start_amount;

	public String getShipping_start_amount() {
		return shipping_start_amount;
	}

	public void setShipping_start_amount(String shipping_start_amount) {
		this.shipping_start_amount = shipping_start_amount;
	}

	private String is_closed;		// 是否不接单	
	private String is_orderable;	// （低于起送金额的）是否可下单	
	private String close_notice;	// 歇业通知	
	private String global_notice;	// 全局通知	
	private String beyond_shipping_scope_notice;	// 超出配送范围通知	
	private List<OpenTime> open_times;	
	private String orderable_when_under_shipping_start_amount;	// 低于起送价可否点餐	
	private String shipping_fee_under_shipping_start_amount;	// 低于起送价配送费	
	private String shop_phone;	// 商店电话	
	private String merchant_phone;	// 商家电话
	private boolean support_self_take;	 //是否支持到店自提
	private String main_business;	// 商家主营
	private boolean third_party_login_ready; //是否启动三方登陆
	private boolean  show_tech_support; 

	//全局通知
	public String getGlobal_notice() {
		return global_notice;
	}

	public void setGlobal_notice(String global_notice) {
		this.global_notice = global_notice;
	}

	public String getBeyond_shipping_scope_notice() {
		return beyond_shipping_scope_notice;
	}

	public void setBeyond_shipping_scope_notice(String beyond_shipping_scope_notice) {
		this.beyond_shipping_scope_notice = beyond_shipping_scope_notice;
	}

	public String getIs_closed() {
		return is_closed;
	}

	public void setIs_closed(String is_closed) {
		this.is_closed = is_closed;
	}

	public String getIs_orderable() {
		return is_orderable;
	}

	public void setIs_orderable(String is_orderable) {
		this.is_orderable = is_orderable;
	}

	public String getClose_notice() {
		return close_notice;
	}

	public void setClose_notice(String close_notice) {
		this.close_notice = close_notice;
	}

	public List<OpenTime> getOpen_times() {
		return open_times;
	}

	/**
	 * Stores the caller's list itself, not a copy, so later edits to that list show through
	 * getOpen_times; null is accepted.
	 */
	public void setOpen_times(List<OpenTime> open_times) {
		this.open_times = open_times;
	}

	public String getOrderable_when_under_shipping_start_amount() {
		return orderable_when_under_shipping_start_amount;
	}

	public void setOrderable_when_under_shipping_start_amount(String orderable_when_under_shipping_start_amount) {
		this.orderable_when_under_shipping_start_amount = orderable_when_under_shipping_start_amount;
	}

	public String getShipping_fee_under_shipping_start_amount() {
		return shipping_fee_under_shipping_start_amount;
	}

	public void setShipping_fee_under_shipping_start_amount(String shipping_fee_under_shipping_start_amount) {
		this.shipping_fee_under_shipping_start_amount = shipping_fee_under_shipping_start_amount;
	}

	public String getShop_phone() {
		return shop_phone;
	}

	public void setShop_phone(String shop_phone) {
		this.shop_phone = shop_phone;
	}

	public String getMerchant_phone() {
		return merchant_phone;
	}

	public void setMerchant_phone(String merchant_phone) {
		this.merchant_phone = merchant_phone;
	}

	public boolean isSupport_self_take() {
		return support_self_take;
	}

	public void setSupport_self_take(boolean support_self_take) {
		this.support_self_take = support_self_take;
	}

	public String getMain_business() {
		return main_business;
	}

	public void setMain_business(String main_business) {
		this.main_business = main_business;
	}

	public boolean isThird_party_login_ready() {
		return third_party_login_ready;
	}

	public void setThird_party_login_ready(boolean third_party_login_ready) {
		this.third_party_login_ready = third_party_login_ready;
	}

	public boolean isShow_tech_support() {
		return show_tech_support;
	}

	public void setShow_tech_support(boolean show_tech_support) {
		this.show_tech_support = show_tech_support;
	}

	/**
	 * As a non-static inner class, each OpenTime keeps a hidden reference to the GlobalModel that
	 * created it and can only be built from an outer instance, as in model.new OpenTime().
	 * Serializing an OpenTime therefore also serializes its enclosing model.
	 */
	public class OpenTime implements Serializable {
		private static final long serialVersionUID = 1L;
		/**
		 * These public fields have no accessors and are read and written directly; the times stay
		 * unparsed text.
		 */
		public String end_time;
		public String start_time;
	}

}
