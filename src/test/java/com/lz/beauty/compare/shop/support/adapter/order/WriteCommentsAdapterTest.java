/*
 * Puts WriteCommentsAdapter in a GridView inside a plain BaseActivity. With two of three photos,
 * an add cell without a delete icon follows the photos. Tapping it opens a dialog whose buttons
 * start the gallery-pick or camera intent. At the limit every cell is a photo with a delete icon,
 * until a delete shrinks the caller's own list and the add cell returns.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.widget.GridView;

import com.lz.beauty.compare.shop.support.AppTest;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.imgcrop.CropUtils;
import com.torverio.baadi.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/** A write-comment screen: a BaseActivity hosting the picked photos in a grid (limit 3). */
public class WriteCommentsAdapterTest extends AppTest {

    @Test
    public void gridShowsPhotosAddCellAndDeletes() throws Exception {
        BaseActivity host = Robolectric.buildActivity(BaseActivity.class).setup().get();
        List<File> photos = new ArrayList<>();
        photos.add(File.createTempFile("photo1", ".jpg"));
        photos.add(File.createTempFile("photo2", ".jpg"));
        GridView grid = new GridView(host);
        WriteCommentsAdapter adapter = new WriteCommentsAdapter(host, photos, 3);
        grid.setAdapter(adapter);
        host.setContentView(grid);
        // Idling the main looper lets the grid lay out, so its child views exist.
        shadowOf(Looper.getMainLooper()).idle();
        // Two photos plus one add cell give three children.
        assertEquals(3, grid.getChildCount());

        View add = grid.getChildAt(2);
        assertEquals(View.INVISIBLE, add.findViewById(R.id.ivDelete).getVisibility());
        add.findViewById(R.id.ivPicComment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        // btnSel starts the gallery pick, and the dialog dismisses itself on the click.
        dialog.findViewById(R.id.btnSel).performClick();
        assertFalse(dialog.isShowing());
        ShadowActivity.IntentForResult pick = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
        assertEquals(CropUtils.REQUEST_PICK, pick.requestCode);

        // The reference from the first tap is reused, so the adapter is expected to show that same
        // dialog again.
        add.findViewById(R.id.ivPicComment).performClick();
        dialog.findViewById(R.id.btnGetPhoto).performClick();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, shadowOf(host).getNextStartedActivityForResult().intent.getAction());

        // A third photo reaches the limit of 3, so the third cell becomes a photo instead of the
        // add cell.
        photos.add(File.createTempFile("photo3", ".jpg"));
        adapter.notifyDataSetChanged();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(3, grid.getChildCount());
        assertEquals(View.VISIBLE, grid.getChildAt(2).findViewById(R.id.ivDelete).getVisibility());
        // The delete works on the list passed to the adapter, so the test's own photos list loses
        // its first file.
        grid.getChildAt(0).findViewById(R.id.ivDelete).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // createTempFile appends random digits to the prefix, so only the first six characters are
        // compared.
        assertEquals("photo2", photos.get(0).getName().substring(0, 6));
        assertEquals(3, grid.getChildCount());
        // Back to two photos, the third cell is the add cell again with its delete icon hidden.
        assertEquals(View.INVISIBLE, grid.getChildAt(2).findViewById(R.id.ivDelete).getVisibility());
    }
}
