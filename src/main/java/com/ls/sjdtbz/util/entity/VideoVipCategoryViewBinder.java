/*
 * Shows category rows in a RecyclerView list, each with a cover image and a title, and opens a
 * category list screen when the cover is tapped. onCreateViewHolder inflates the row layout, and
 * onBindViewHolder loads the cover with Glide, sets the title and attaches the click listener that
 * chooses where to go. Two category names lead to VideowpVipListActivity and all others to
 * VideowpCategoryListActivity; both get the "type" and "typeName" extras. When
 * ZZApplication.isRealShowAd is true, only a stored vipState of "1" opens a list; otherwise a user
 * with no stored token id or phone is sent to login, and a logged-in user sees a recharge prompt.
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

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.activity.LoginMainActivity;
import com.ls.sjdtbz.activity.RechargeActivity;
import com.ls.sjdtbz.activity.VideowpCategoryListActivity;
import com.ls.sjdtbz.activity.VideowpVipListActivity;
import com.ls.sjdtbz.adapter.multitype.ItemViewBinder;
import com.ls.sjdtbz.util.SharedPreferencesSettings;

public class VideoVipCategoryViewBinder extends ItemViewBinder<VideoCategoryBean, VideoVipCategoryViewBinder.ViewHolder> {

    /**
     * Context of the most recently bound row, written on every bind and read by the login and
     * dialog code, so it may belong to a different row than the one tapped.
     */
    private Context mContext;

    @NonNull
    @Override
    protected VideoVipCategoryViewBinder.ViewHolder onCreateViewHolder(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        View view = inflater.inflate(R.layout.item_image_vip_category, parent, false);
        return new VideoVipCategoryViewBinder.ViewHolder(view);
    }

    @Override
    protected void onBindViewHolder(@NonNull VideoVipCategoryViewBinder.ViewHolder holder, @NonNull VideoCategoryBean item) {
        Context context = holder.itemView.getContext();
        mContext = holder.itemView.getContext();
        // Glide is given the application context, so the image request is tied to the app's
        // lifetime rather than to the hosting activity.
        Glide.with(context.getApplicationContext())
                .load(item.getCover()).transition(DrawableTransitionOptions.withCrossFade()).into(holder.iv_image);
        holder.tv_title.setText(item.getName());

        // The listener goes on the cover image only and captures this bind's item, so a recycled
        // holder gets a new listener for its new item on the next bind.
        holder.iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String typeName = item.getName();
                item.getId();

                // With the flag off there is no VIP or login check, and the category name alone
                // picks the screen.
                if (!ZZApplication.isRealShowAd){
                        // An exact match on either of these two names routes to the VIP list
                        // screen, and any other name routes to the ordinary category list.
                        if (typeName.equals("神秘分类") || typeName.equals("私密壁纸")){
                            Intent videoWpCategoryIntent = new Intent(context, VideowpVipListActivity.class);
                            videoWpCategoryIntent.putExtra("type", item.getId());
                            videoWpCategoryIntent.putExtra("typeName", item.getName());
                            context.startActivity(videoWpCategoryIntent);
                        }else{
                            Intent videoWpCategoryIntent = new Intent(context, VideowpCategoryListActivity.class);
                            videoWpCategoryIntent.putExtra("type", item.getId());
                            videoWpCategoryIntent.putExtra("typeName", item.getName());
                            context.startActivity(videoWpCategoryIntent);
                        }
                }else {
                    // vipState is read from preferences on every tap, so a change stored after a
                    // recharge applies on the next tap without rebinding the row.
                    SharedPreferencesSettings sharedPreferencesSettings = new SharedPreferencesSettings(mContext);
                    String vipState = sharedPreferencesSettings.getPreferenceValue("vipState","");
                    // An empty or null value becomes "", so the "1".equals test below fails for it
                    // and the user is treated as non-VIP, just as for any stored value other than
                    // "1".
                    if (TextUtils.isEmpty(vipState)){
                        vipState = "";
                    }
                    if ("1".equals(vipState)){
                        if (typeName.equals("神秘分类") || typeName.equals("私密壁纸")){
                            Intent videoWpCategoryIntent = new Intent(context, VideowpVipListActivity.class);
                            videoWpCategoryIntent.putExtra("type", item.getId());
                            videoWpCategoryIntent.putExtra("typeName", item.getName());
                            context.startActivity(videoWpCategoryIntent);
                        }else{
                            Intent videoWpCategoryIntent = new Intent(context, VideowpCategoryListActivity.class);
                            videoWpCategoryIntent.putExtra("type", item.getId());
                            videoWpCategoryIntent.putExtra("typeName", item.getName());
                            context.startActivity(videoWpCategoryIntent);
                        }
                    }else {
                        // Login state is judged from two stored values, the token id and the user
                        // phone.
                        String tokenid = sharedPreferencesSettings.getPreferenceValue("tokenid","");
                        String userPhone = sharedPreferencesSettings.getPreferenceValue("userPhone","");
                        // If either value is empty the user counts as logged out and is sent to
                        // login instead of seeing the VIP prompt.
                        if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)){
                            Intent loginIntent = new Intent(mContext, LoginMainActivity.class);
                            mContext.startActivity(loginIntent);
                        }else {
                            showAdTipsDownloadDialog();
                        }

                    }
                }

            }
        });
    }

    /**
     * Builds a prompt with mContext; setCancelable(false) keeps the back key and taps outside from
     * closing it, so the user must pick "go to recharge", which opens RechargeActivity, or the
     * cancel button, which only closes the dialog.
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
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * For the same two category names this skips the dialog and goes straight to login or
     * recharge, depending on whether a token id and phone are stored. Any other name gets a
     * non-cancelable dialog that names the category, and its negative button makes the same choice
     * between login and recharge.
     */
    private void showAdTipsDialog(Context context, String type, String typeName) {
        if (typeName.equals("神秘分类") || typeName.equals("私密壁纸")){
            SharedPreferencesSettings sharedPreferencesSettings = new SharedPreferencesSettings(context);
            String tokenid = sharedPreferencesSettings.getPreferenceValue("tokenid","");
            String userPhone = sharedPreferencesSettings.getPreferenceValue("userPhone","");
            if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)){
                Intent loginIntent = new Intent(context, LoginMainActivity.class);
                context.startActivity(loginIntent);
            }else {
                Intent rechargeIntent = new Intent(context, RechargeActivity.class);
                context.startActivity(rechargeIntent);
            }
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle("提示");
        builder.setMessage("观看一段小视频广告，可以解锁【"+typeName+"】分类");
        builder.setCancelable(false);
        builder.setNegativeButton("开通会员免广告", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                SharedPreferencesSettings sharedPreferencesSettings = new SharedPreferencesSettings(context);
                String tokenid = sharedPreferencesSettings.getPreferenceValue("tokenid","");
                String userPhone = sharedPreferencesSettings.getPreferenceValue("userPhone","");
                if (TextUtils.isEmpty(tokenid) || TextUtils.isEmpty(userPhone)){
                    Intent loginIntent = new Intent(context, LoginMainActivity.class);
                    context.startActivity(loginIntent);
                }else {
                    Intent rechargeIntent = new Intent(context, RechargeActivity.class);
                    context.startActivity(rechargeIntent);
                }
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

            }
        });
        builder.show();
    }

    /**
     * Looks up the cover and title views once when the holder is created, so binding does not
     * search the row layout again.
     */
    class ViewHolder extends RecyclerView.ViewHolder {

        private ImageView iv_image;
        private TextView tv_title;

        ViewHolder(View itemView) {
            super(itemView);
            this.iv_image = itemView.findViewById(R.id.iv_image);
            tv_title = itemView.findViewById(R.id.tv_title);

        }
    }
}
