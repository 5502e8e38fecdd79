/*
 * Holds the process-wide RETURN_TOP flag that HomeFragment reads and clears on resume.
 */
package com.lz.beauty.compare.shop.support.ui.fragment.home;

import android.support.v4.app.Fragment;

/** 首页变体；RETURN_TOP：下单后首页回到顶部并刷新 */
public class HomeGuoRanFunFragment extends Fragment {
    public static boolean RETURN_TOP = false;
}
