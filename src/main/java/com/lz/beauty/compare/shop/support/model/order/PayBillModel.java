/*
 * Holds the data for paying a bill: one order with its delivery address and line items, plus the
 * list of payment methods that can be offered for it. Only the outer class has accessors; every
 * nested type exposes public fields and has no behaviour.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.List;

public class PayBillModel {
	private Order order;
	private List<PaymentMethod> payment_methods;

	/**
	 * Order is a non-static inner class, so each instance keeps a reference to a PayBillModel and
	 * can only be created through one, as in outer.new Order().
	 */
	public class Order {
		public CustomerAddress customer_address;
		public String table_name;
		public String order_id;
		public boolean total_updated;
		public String total_updated_diff;
		/**
		 * All money amounts are kept as text, so no arithmetic or rounding happens in this model.
		 */
		public String total;
		public String shipping_fee;
		public String package_total;
		public String original_total;
		public String price_reduction_amount;
		public String credit_total;
		public String subtotal;
		/**
		 * The count is text here, while each LineItem's quantity is an int.
		 */
		public String line_items_count;
		public List<LineItem> line_items;

		public class LineItem {
			public String price;
			public String product_name;
			public int quantity;
			public String product_sku_name;
			public boolean attend_shipping_start_amount;
			public boolean attend_credit;
		}

		public class CustomerAddress {
			public String address_name;
			public String address;
			public String phone;
			public String contact_name;
			public String longitude;
			public String latitude;
			public String community_id;
			public String community_name;
			public String shop_id;
			public String address_id;
			public boolean in_shop_scope;
			public boolean is_default;
		}
	}

	public class PaymentMethod {
		public String name;
		public String request_url;
		public int payment_method_id;
		public String notify_url;
	}

	public Order getOrder() {
		return order;
	}

	public void setOrder(Order order) {
		this.order = order;
	}

	public List<PaymentMethod> getPayment_methods() {
		return payment_methods;
	}

	public void setPayment_methods(List<PaymentMethod> payment_methods) {
		this.payment_methods = payment_methods;
	}

}
