/*
 * Holds the customer's saved delivery addresses, each with an id, contact name, phone, a label and
 * the full address.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.io.Serializable;
import java.util.List;

/** customers/addresses 的返回：收货地址 */
public class MyAddressModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private List<MyAddress> addObj;

    /**
     * Inner class, so each instance is tied to an enclosing MyAddressModel.
     */
    public class MyAddress implements Serializable {
        private static final long serialVersionUID = 1L;
        public String address_id;
        public String contact_name;
        public String phone;
        public String address_name;
        public String address;
    }

    public List<MyAddress> getAddObj() {
        return addObj;
    }
}
