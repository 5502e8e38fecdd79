/*
 * Holds the customer returned at login: the customer id, whether a phone number is bound, and the
 * number itself. Fields are private with getters only, so callers can read but not change them.
 */
package com.lz.beauty.compare.shop.support.model;

import java.io.Serializable;

/** 登录的顾客（customers/login 的返回） */
public class AccountModel implements Serializable {
    private static final long serialVersionUID = 1L;
    private String customer_id;
    private boolean has_cell_phone_number;
    private String cell_phone_number;

    public String getCustomer_id() {
        return customer_id;
    }

    public boolean isHas_cell_phone_number() {
        return has_cell_phone_number;
    }

    public String getCell_phone_number() {
        return cell_phone_number;
    }
}
