/*
 * Shows the chosen comment photos as thumbnails with delete buttons, plus one trailing add tile
 * while there are fewer than size photos. Tapping the add tile opens a dialog whose two buttons,
 * handled in onClick, either start picture selection through CropUtils or launch the camera. The
 * results go back to the hosting BaseActivity, not to this adapter. Deleting removes the file from
 * the paths list passed in and redraws, so the caller's list changes in place. The context must be
 * a BaseActivity.
 */
package com.lz.beauty.compare.shop.support.adapter.order;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.torverio.baadi.R;
import com.lz.beauty.compare.shop.support.ui.activity.BaseActivity;
import com.lz.beauty.compare.shop.support.utils.Utils;
import com.lz.beauty.compare.shop.support.utils.imgcrop.CropUtils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

//发表评论Adapter
public class WriteCommentsAdapter extends BaseAdapter implements View.OnClickListener {
    private LayoutInflater Inflater;
    private List<File> paths;
    private Context context;
    //图片数量上限，未达上限时多显示一个添加框
    private int size;
    private Dialog dialog;


    public WriteCommentsAdapter(Context c, List<File> paths, int size) {
        Inflater = LayoutInflater.from(c);
        this.paths = paths;
        context = c;
        this.size = size;
        //选择拍照或相册
        dialog = Utils.createChoosePicDialog(context);
        // The dialog is built once per adapter and reused for every add tile, and this adapter
        // handles clicks on both of its buttons.
        dialog.findViewById(R.id.btnSel).setOnClickListener(this);
        dialog.findViewById(R.id.btnGetPhoto).setOnClickListener(this);
    }

    @Override
    public int getCount() {
        // The extra cell is the add tile. For example, with size 3, two photos give three cells,
        // the last being the add tile, while three photos give three cells with no add tile.
        return paths.size() < size ? paths.size() + 1 : paths.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = Inflater.inflate(R.layout.pic_comment, null);
            holder = new ViewHolder();
            holder.ivPicComment = (ImageView) convertView.findViewById(R.id.ivPicComment);
            holder.ivDelete = (ImageView) convertView.findViewById(R.id.ivDelete);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 如果position大于图片地址长度
        String path = null;
        try {
            // For the add tile, position equals paths.size(), so get throws
            // IndexOutOfBoundsException. The catch leaves path null, and null is what marks the
            // cell as the add tile.
            path = Uri.fromFile(paths.get(position)).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (path == null) {
            holder.ivPicComment.setEnabled(true);
            ImageLoader.getInstance().displayImage("drawable://" + R.drawable.xt_ico16, holder.ivPicComment);
            // The icon is also set directly, so it shows at once without waiting for the image
            // loader.
            holder.ivPicComment.setImageResource(R.drawable.xt_ico16);
            holder.ivDelete.setVisibility(View.INVISIBLE);

            holder.ivPicComment.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.show();
                }
            });
        } else {
            // Photo cells disable the image view, so the add-tile click listener a recycled view
            // may still carry does not open the dialog.
            holder.ivPicComment.setEnabled(false);
            ImageLoader.getInstance().displayImage(path, holder.ivPicComment);
            holder.ivDelete.setVisibility(View.VISIBLE);

            //删除照片
            holder.ivDelete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // position is captured when the cell is bound. notifyDataSetChanged rebinds
                    // every cell, so later taps use the updated positions.
                    paths.remove(position);
                    notifyDataSetChanged();
                }
            });
        }
        return convertView;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnSel:
                CropUtils.getInstance().selectPicture((BaseActivity) context);

                dialog.dismiss();
                break;
            case R.id.btnGetPhoto:
                Intent intentFromCapture = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // 判断存储卡是否可以用，可用进行存储
                if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                    File path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);
                    intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(path, "img.jpg")));
                }
                ((BaseActivity) context).startActivityForResult(intentFromCapture, Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ? 0 : 1);
                dialog.dismiss();
                break;
        }
    }

    /**
     * Holds the thumbnail and delete button of one cell and is stored in the cell's tag.
     */
    class ViewHolder {
        public ImageView ivPicComment;
        public ImageView ivDelete;
    }
}
