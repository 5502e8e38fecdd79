package com.lz.beauty.compare.shop.support.model.order;

import java.util.ArrayList;
import java.util.List;

/** takeaways/products/header 的返回：门店、桌号与筛选菜单 */
public class TakeOutHeaderModel {
    private Filter filters;
    private Shop shop;
    private String table_name;

    public class Shop {
        public String name;
    }

    public class Filter {
        public List<FilterInFilter> category_filters;
        public List<FilterInFilter> other_filters;
        public List<FilterInFilter> price_range_filters;

        public class FilterInFilter {
            public String filter_name;
            public String filter_value;
            public String filter_text;
        }
    }

    public Filter getFilters() {
        return filters;
    }

    public Shop getShop() {
        return shop;
    }

    public String getTable_name() {
        return table_name;
    }

    public List<String> getCategoryNames() {
        return names(filters.category_filters);
    }

    public List<String> getOtherNames() {
        return names(filters.other_filters);
    }

    public List<String> getPriceRangeNames() {
        return names(filters.price_range_filters);
    }

    private static List<String> names(List<Filter.FilterInFilter> list) {
        List<String> names = new ArrayList<String>();
        if (list != null) {
            for (Filter.FilterInFilter f : list) names.add(f.filter_text);
        }
        return names;
    }
}
