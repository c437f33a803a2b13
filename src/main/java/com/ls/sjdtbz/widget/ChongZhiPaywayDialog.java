/*
 * Turns the pay-type reply into four parallel arrays, one slot per element of data, and shows the
 * pay names as a list dialog. Tapping a row passes that row's index to the listener, together with
 * its config id, its body for the chosen tier, its return URL and the spec id given at
 * construction. Construct it, set the listener, then call show.
 */
package com.ls.sjdtbz.widget;

import android.content.Context;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 选择支付方式。payTypesJson 是 /pay/getPayTypeList 的回复：
 * {"code":"200","data":[{"configId":1,"payName":"微信支付","returnUrl":"..","body":["档0","档1","档2"]}, ..]}
 * data 的顺序就是列表顺序（RechargeActivity 把位置 1 当支付宝，其余当微信）；body 按档位（tier 0-2）取订单描述。
 */
public class ChongZhiPaywayDialog {

    private Context context;
    private String specsId;
    /**
     * Parallel arrays indexed like data: slot i of each array belongs to the same pay type, and
     * the dialog's row index picks that slot.
     */
    private String[] payNames;
    private int[] configIds;
    private String[] bodys;
    private String[] returnUrls;
    private OnItemClickListener onItemClickListener;

    /**
     * Everything is parsed here, so a reply without data, a pay type missing a key, or a body
     * shorter than tier+1 throws JSONException before any dialog exists; for example, tier 2 needs
     * at least three body entries.
     */
    public ChongZhiPaywayDialog(Context context, String payTypesJson, String specsId, int tier) throws JSONException {
        this.context = context;
        this.specsId = specsId;
        JSONArray data = new JSONObject(payTypesJson).getJSONArray("data");
        int n = data.length();
        payNames = new String[n];
        configIds = new int[n];
        bodys = new String[n];
        returnUrls = new String[n];
        for (int i = 0; i < n; i++) {
            JSONObject payType = data.getJSONObject(i);
            payNames[i] = payType.getString("payName");
            configIds[i] = payType.getInt("configId");
            bodys[i] = payType.getJSONArray("body").getString(tier);
            returnUrls[i] = payType.getString("returnUrl");
        }
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        this.onItemClickListener = onItemClickListener;
    }

    public void show() {
        // Builds a new dialog on every call, so calling show twice shows two dialogs.
        new AlertDialog.Builder(context)
                .setTitle("选择支付方式")
                .setItems(payNames, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // With no listener set, tapping a row only closes the dialog.
                        if (onItemClickListener != null) {
                            onItemClickListener.onItemClick(which, specsId, configIds[which], bodys[which], returnUrls[which]);
                        }
                    }
                })
                .setNegativeButton("取消", null)
                .show();
    }

    public interface OnItemClickListener {
        void onItemClick(int position, String specsId, int configId, String body, String returnUrl);
    }
}
