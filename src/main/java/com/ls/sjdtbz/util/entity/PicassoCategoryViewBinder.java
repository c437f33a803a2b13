/*
 * Renders each category item as a cover image with its name and turns a tap on the image into
 * navigation. When the static ZZApplication.isRealShowAd flag is off, a tap opens
 * ImageCategoryListActivity directly. When the flag is on, a stored vipState of "1" opens the
 * list, a stored token and phone bring up a dialog that offers RechargeActivity, and anything else
 * opens LoginMainActivity. The context of the latest bind is kept in mContext and reused by the
 * tap handler and the dialog.
 */
package com.ls.sjdtbz.util.entity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.activity.ImageCategoryListActivity;
import com.ls.sjdtbz.activity.LoginMainActivity;
import com.ls.sjdtbz.activity.RechargeActivity;
import com.ls.sjdtbz.adapter.multitype.ItemViewBinder;
import com.ls.sjdtbz.util.SharedPreferencesSettings;

public class PicassoCategoryViewBinder extends ItemViewBinder<PicassoCategoryBean, PicassoCategoryViewBinder.ViewHolder> {
    /**
     * Overwritten on every bind, so the tap path and showAdTipsDownloadDialog use whichever row's
     * context was bound last.
     */
    private Context mContext;

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_image_category, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, final PicassoCategoryBean item) {
        final Context context = holder.itemView.getContext();
        mContext = context;
        // The application context ties the Glide request to the app's lifetime rather than the
        // activity's, and the cross-fade animates the cover in when it arrives.
        Glide.with(context.getApplicationContext())
                .load(item.getCover())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.iv_image);

        holder.tv_title.setText(item.getName());
        // A new listener replaces the holder's previous one on each bind, so a tap on a reused row
        // refers to the item it shows now.
        holder.iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With the flag off, no VIP or login check is made; the extras carry the category
                // id under "type" and its name under "typeName".
                if (!ZZApplication.isRealShowAd) {
                    Intent intent = new Intent(context, ImageCategoryListActivity.class);
                    intent.putExtra("type", item.getId());
                    intent.putExtra("typeName", item.getName());
                    context.startActivity(intent);
                    return;
                }
                //先检查vip
                SharedPreferencesSettings settings = new SharedPreferencesSettings(mContext);
                String vipState = settings.getPreferenceValue("vipState", "");
                // Maps a null stored value to an empty string; only the exact string "1" counts as
                // VIP, so "0" or "" falls through to the login check.
                vipState = TextUtils.isEmpty(vipState) ? "" : vipState;
                if ("1".equals(vipState)) {
                    Intent intent = new Intent(context, ImageCategoryListActivity.class);
                    intent.putExtra("type", item.getId());
                    intent.putExtra("typeName", item.getName());
                    context.startActivity(intent);
                } else {
                    //再检查登录
                    String token = settings.getPreferenceValue("tokenid", "");
                    String phone = settings.getPreferenceValue("userPhone", "");
                    // Both token and phone must be non-empty to count as logged in; for example, a
                    // stored token with an empty phone opens LoginMainActivity instead of the
                    // dialog.
                    if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(phone)) {
                        showAdTipsDownloadDialog();
                    } else {
                        Intent intent = new Intent(mContext, LoginMainActivity.class);
                        mContext.startActivity(intent);
                    }
                }

            }
        });
    }

    /**
     * The prompt is non-cancelable, so it closes only through its buttons: the negative one opens
     * RechargeActivity and the neutral one just dismisses it.
     */
    private void showAdTipsDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setTitle("提示");
        builder.setMessage("VIP用户才可使用");
        builder.setCancelable(false);
        builder.setNegativeButton("去开通vip", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                Intent intent = new Intent(mContext, RechargeActivity.class);
                mContext.startActivity(intent);
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Opens the category list at once for any name other than the two listed. For those two it
     * shows a non-cancelable prompt whose negative button opens RechargeActivity when a token and
     * phone are stored, or LoginMainActivity otherwise. typeName must be non-null, since equals is
     * called on it.
     */
    private void showAdTipsDialog(final Context context,String typeId,String typeName) {
        if (typeName.equals("美女") || typeName.equals("男人")){

        }else{
            Intent intent = new Intent(context, ImageCategoryListActivity.class);
            intent.putExtra("type", typeId);
            intent.putExtra("typeName", typeName);
            context.startActivity(intent);
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("观看一段小视频广告，可以解锁【"+typeName+"】分类");
        builder.setCancelable(false);
        builder.setNegativeButton("开通会员免广告", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                //先看是否登录
                SharedPreferencesSettings settings = new SharedPreferencesSettings(context);
                String token = settings.getPreferenceValue("tokenid", "");
                String phone = settings.getPreferenceValue("userPhone", "");
                if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(phone)) {
                    Intent intent = new Intent(context, RechargeActivity.class);
                    context.startActivity(intent);
                } else {
                    Intent intent = new Intent(context, LoginMainActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
            }
        });
        builder.show();
    }

    /**
     * Caches the image and title views once per inflated row so binds skip repeated findViewById
     * calls.
     */
    class ViewHolder extends RecyclerView.ViewHolder {
        private ImageView iv_image;
        private TextView tv_title;

        ViewHolder(View itemView) {
            super(itemView);
            iv_image = (ImageView) itemView.findViewById(R.id.iv_image);
            tv_title = (TextView) itemView.findViewById(R.id.tv_title);
        }
    }
}
