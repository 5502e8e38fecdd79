/*
 * Builds RedEnvelopeAdapter from gifts parsed by Gson and checks, row by row, the amount text
 * split across two views together with the status label.
 */
package com.lz.beauty.compare.shop.support.adapter.red;

import static org.junit.Assert.assertEquals;

import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lz.beauty.compare.shop.support.AppTest;
import com.lz.beauty.compare.shop.support.model.red.RedPackageModel;
import com.torverio.baadi.R;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

public class RedEnvelopeAdapterTest extends AppTest {

    /**
     * A hidden view reads as "-", so the expected strings also record which views are shown.
     */
    private static String text(View v, int id) {
        TextView t = (TextView) v.findViewById(id);
        return t.getVisibility() == View.VISIBLE ? t.getText().toString() : "-";
    }

    @Test
    public void splitsAmountAndMarksExpiredApartFromUsed() {
        // Gson's lenient parsing accepts the unquoted keys and single quotes. The last gift has no
        // amount and a status not used elsewhere.
        RedPackageModel m = new Gson().fromJson("{gifts:[{amount:'5',status:''},{amount:'12.5',status:'已过期'},"
                + "{amount:'0.0',status:'已使用'},{status:'其它'}]}", RedPackageModel.class);
        RedEnvelopeAdapter adapter = new RedEnvelopeAdapter(RuntimeEnvironment.getApplication(), m.getGifts());
        // Traced: "5" with an empty status shows 5.0 and no status. "已过期" and "已使用" are shown as
        // given. The gift with no amount and status "其它" renders like a used one, 0.0 with "已使用".
        String[] expected = {"5.0 -", "12.5 已过期", "0.0 已使用", "0.0 已使用"};
        for (int i = 0; i < expected.length; i++) {
            View v = adapter.getView(i, null, null);
            assertEquals(expected[i], text(v, R.id.tvAmount) + text(v, R.id.tvAmountPoint) + " " + text(v, R.id.tvRedStatus));
        }
    }
}
