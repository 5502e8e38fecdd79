/*
 * Shows the signed-in phone number or a login prompt, and opens either the red envelope screen or
 * the login screen on tap. The label is refreshed in onResume, so coming back from LoginActivity
 * after signing in shows the account with no extra wiring. onClick reads the stored account again
 * instead of caching it.
 */
package com.lz.beauty.compare.shop.support.ui.fragment.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.model.AccountModel;
import com.lz.beauty.compare.shop.support.ui.activity.login.LoginActivity;
import com.lz.beauty.compare.shop.support.ui.activity.red.RedEnvelopeActivity;
import com.lz.beauty.compare.shop.support.ui.fragment.BackHandledFragment;
import com.lz.beauty.compare.shop.support.utils.PrefController;

/** 我的：账号（未登录时为登录入口）和红包入口 */
public class ProfileFragment extends BackHandledFragment implements View.OnClickListener {
    private TextView tvAccountName;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_profile, container, false);
        tvAccountName = (TextView) view.findViewById(R.id.tvAccountName);
        tvAccountName.setOnClickListener(this);
        view.findViewById(R.id.tvProfileItemName).setOnClickListener(this);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        AccountModel account = PrefController.getAccount();
        // A null account (nothing stored, or stored data that fails to load) shows the login
        // string; otherwise the phone number is shown after a fixed prefix.
        tvAccountName.setText(account == null ? getString(R.string.login) : "账号：" + account.getCell_phone_number());
    }

    @Override
    public void onClick(View v) {
        // Only two views use this listener, so any other click comes from the account label; it
        // opens login only when no account is stored, so a tap while signed in does nothing.
        if (v.getId() == R.id.tvProfileItemName)
            startActivity(new Intent(getActivity(), RedEnvelopeActivity.class));
        else if (PrefController.getAccount() == null)
            startActivity(new Intent(getActivity(), LoginActivity.class));
    }

    @Override
    public boolean onBackPressed() {
        return false;
    }
}
