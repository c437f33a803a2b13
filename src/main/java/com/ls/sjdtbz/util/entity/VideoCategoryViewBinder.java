/*
 * Renders each video category as a cover with its name and routes taps on the cover. Two category
 * names open VideowpVipListActivity and all others open VideowpCategoryListActivity, both with the
 * id under "type" and the name under "typeName". This happens at once when
 * ZZApplication.isRealShowAd is off, or when it is on and the stored vipState is "1". Otherwise a
 * stored token and phone bring up a dialog offering RechargeActivity, and without them
 * LoginMainActivity opens. mContext holds the latest bind's context and serves the gated path and
 * the dialog.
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
import com.ls.sjdtbz.activity.LoginMainActivity;
import com.ls.sjdtbz.activity.RechargeActivity;
import com.ls.sjdtbz.activity.VideowpCategoryListActivity;
import com.ls.sjdtbz.activity.VideowpVipListActivity;
import com.ls.sjdtbz.adapter.multitype.ItemViewBinder;
import com.ls.sjdtbz.util.SharedPreferencesSettings;

public class VideoCategoryViewBinder extends ItemViewBinder<VideoCategoryBean, VideoCategoryViewBinder.ViewHolder> {
    /**
     * Written on each bind and read by the VIP branch and showAdTipsDownloadDialog, so both use
     * the context of the most recently bound row.
     */
    private Context mContext;
    private String mVerticalCodeId;
    private String mHorizontalCodeId;
    private boolean mIsExpress = true;
    private boolean mIsLoaded = false;

    @Override
    protected ViewHolder onCreateViewHolder(LayoutInflater inflater, ViewGroup parent) {
        View root = inflater.inflate(R.layout.item_image_category, parent, false);
        return new ViewHolder(root);
    }

    @Override
    protected void onBindViewHolder(ViewHolder holder, final VideoCategoryBean item) {
        final Context context = holder.itemView.getContext();
        mContext = context;
        Glide.with(context.getApplicationContext())
                .load(item.getCover())
                .transition(DrawableTransitionOptions.withCrossFade())
                .into(holder.iv_image);

        holder.tv_title.setText(item.getName());
        holder.iv_image.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The name alone chooses between the two list screens, and the match is exact, so
                // a name with extra spaces opens the ordinary list.
                String name = item.getName();
                item.getId();

                if (!ZZApplication.isRealShowAd) {
                    // The return after starting the VIP list keeps the ordinary list from also
                    // being started for these two names.
                    if (name.equals("神秘分类") || name.equals("私密壁纸")) {
                        Intent intent = new Intent(context, VideowpVipListActivity.class);
                        intent.putExtra("type", item.getId());
                        intent.putExtra("typeName", item.getName());
                        context.startActivity(intent);
                        return;
                    }
                    Intent intent = new Intent(context, VideowpCategoryListActivity.class);
                    intent.putExtra("type", item.getId());
                    intent.putExtra("typeName", item.getName());
                    context.startActivity(intent);
                } else {
                    SharedPreferencesSettings settings = new SharedPreferencesSettings(mContext);
                    String vipState = settings.getPreferenceValue("vipState", "");
                    // A null stored value becomes an empty string; only the exact "1" counts as
                    // VIP, and anything else goes on to the login check.
                    vipState = TextUtils.isEmpty(vipState) ? "" : vipState;
                    if ("1".equals(vipState)) {
                        if (name.equals("神秘分类") || name.equals("私密壁纸")) {
                            Intent intent = new Intent(context, VideowpVipListActivity.class);
                            intent.putExtra("type", item.getId());
                            intent.putExtra("typeName", item.getName());
                            context.startActivity(intent);
                            return;
                        }
                        Intent intent = new Intent(context, VideowpCategoryListActivity.class);
                        intent.putExtra("type", item.getId());
                        intent.putExtra("typeName", item.getName());
                        context.startActivity(intent);
                    } else {
                        String token = settings.getPreferenceValue("tokenid", "");
                        String phone = settings.getPreferenceValue("userPhone", "");
                        // Logged in means both token and phone are non-empty; if either is
                        // missing, LoginMainActivity opens instead of the dialog.
                        if (!TextUtils.isEmpty(token) && !TextUtils.isEmpty(phone)) {
                            showAdTipsDownloadDialog();
                        } else {
                            Intent intent = new Intent(mContext, LoginMainActivity.class);
                            mContext.startActivity(intent);
                        }
                    }
                }
            }
        });
    }

    /**
     * A non-cancelable prompt that leaves only two ways out: the negative button opens
     * RechargeActivity and the neutral one dismisses it.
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
     * Holds the cover and title views found once per inflated row, so each bind only sets their
     * content.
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
