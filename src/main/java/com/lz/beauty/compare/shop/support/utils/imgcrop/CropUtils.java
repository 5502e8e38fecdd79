/*
 * Opens the system image picker for a result under request code REQUEST_PICK. The lazily created
 * shared instance holds no state of its own.
 */
package com.lz.beauty.compare.shop.support.utils.imgcrop;

import android.app.Activity;
import android.content.Intent;
import android.provider.MediaStore;

/** 从相册选图；结果以 REQUEST_PICK 回到 activity.onActivityResult（data.getData() 为图片 Uri） */
public class CropUtils {
    public static final int REQUEST_PICK = 2;
    private static CropUtils instance;

    public static synchronized CropUtils getInstance() {
        if (instance == null) {
            instance = new CropUtils();
        }
        return instance;
    }

    public void selectPicture(Activity activity) {
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        activity.startActivityForResult(intent, REQUEST_PICK);
    }
}
