/*
 * Holds the filter menus for the product list in three groups: category, other and price range.
 * Each filter has a name, a value and a display text; the name getters turn one group into its
 * display texts, in order, for the menus.
 */
package com.lz.beauty.compare.shop.support.model.order;

import java.util.ArrayList;
import java.util.List;

/** meals/products/header 的返回：筛选菜单 */
public class OrderHeaderModel {
    private Filter filters;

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

    /**
     * Reads filters directly, so filters must be non-null before any of the three name getters is
     * called.
     */
    public List<String> getCategoryNames() {
        return names(filters.category_filters);
    }

    public List<String> getOtherNames() {
        return names(filters.other_filters);
    }

    public List<String> getPriceRangeNames() {
        return names(filters.price_range_filters);
    }

    /**
     * A null group gives an empty list rather than null, so callers can iterate without checks;
     * three filters give their three filter_text values in order.
     */
    private static List<String> names(List<Filter.FilterInFilter> list) {
        List<String> names = new ArrayList<String>();
        if (list != null) {
            for (Filter.FilterInFilter f : list) names.add(f.filter_text);
        }
        return names;
    }
}
