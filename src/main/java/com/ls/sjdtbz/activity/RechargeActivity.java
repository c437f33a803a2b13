/*
 * Shows VIP membership price tiers and runs the purchase flow. On each resume, if a token and a
 * phone number are stored, it fetches the tiers and fills three name/price pairs. Tapping a tier
 * records the tier's id and index and fetches the pay methods, which are shown in
 * ChongZhiPaywayDialog. Choosing a method stores the order fields and sends REQUEST_CODE_PAY,
 * whose ordersign goes to PayWebActivity. The listener installed there sends request 24 to query
 * the order, and vipState is saved as "1" when payState is "2".
 */
package com.ls.sjdtbz.activity;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.util.AmountUtil;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.util.log.Logger;
import com.ls.sjdtbz.util.network.SealHttpAction;
import com.ls.sjdtbz.util.network.http.HttpException;
import com.ls.sjdtbz.widget.ChongZhiPaywayDialog;
import com.ls.sjdtbz.widget.DialogMaker;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class RechargeActivity extends BaseActivity implements View.OnClickListener {

    private ImageView iv_left;
    private TextView tv_base_title;
    private TextView tv_txt1;
    private TextView tv_txt2;
    private TextView tv_txt3;
    private TextView tv_txt4;
    private TextView tv_pay1;
    private TextView tv_pay2;
    private TextView tv_pay3;
    private TextView tv_txt5;
    private TextView tv_txt6;


    /**
     * configId, body and returnUrl are filled only by the pay-way dialog callback, so
     * REQUEST_CODE_PAY sends whatever the last selection set.
     */
    private String configId;
    private String specsId;
    private String body;
    private String returnUrl;

    /**
     * Holds the parsed tier response; the local jsonObject variables in onSuccess shadow this
     * field.
     */
    JSONObject jsonObject = null;
    /**
     * Tier objects from the last spec response that parsed fully. They stay null until one
     * arrives, so a tier tap before then keeps the old specsId.
     */
    JSONObject tier0 = null;
    JSONObject tier1 = null;
    JSONObject tier2 = null;
    private SharedPreferencesSettings sps;
    private String paySpecsJson;
    /**
     * Index from 0 to 2 of the tapped tier, passed to ChongZhiPaywayDialog together with specsId.
     */
    private int selectedTier=0;

    /**
     * Position chosen in the pay-way dialog. A value of 1 sends the order to PayWebActivity as
     * AliPay, and any other value sends it as WeiXin.
     */
    private int currentPayWay = 0;
    /**
     * Order number from the last successful pay response. Request 24 reads it and sends null if no
     * pay response has arrived yet.
     */
    private String out_trade_no;

    /**
     * Works like OurWorkActivity.start: the other tracked screens are finished, and this one
     * registers itself in onCreate. Failures are only logged.
     */
    public static void start(Context context) {
        try {
            Intent starter = new Intent(context, RechargeActivity.class);
            starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                    | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            context.startActivity(starter);
            ZZApplication.getInstance().finishAll();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_recharge);
        ZZApplication.getInstance().addActivity(this);
        handleMaterialStatusBar();

        setHeadVisibility(View.GONE);
        setStatusBarMode(this,true);
        // Preferences must be opened before the first onResume, which reads tokenid and userPhone
        // from them.
        sps=new SharedPreferencesSettings(this);
        initView();
        findViewById(R.id.iv_left).setOnClickListener(this);
        initListener();


    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the return from PayWebActivity, so the tiers are fetched
        // again each time. Without both a token and a phone number nothing is requested, and the
        // tiers stay null.
        String tokenid = sps.getPreferenceValue("tokenid", "");
        String userPhone=sps.getPreferenceValue("userPhone","");
        if (!TextUtils.isEmpty(tokenid)&&!TextUtils.isEmpty(userPhone)){
            // This progress dialog is closed in onSuccess or onFailure.
            DialogMaker.showProgressDialog(RechargeActivity.this,getString(R.string.text_load));
            request(SealHttpAction.REQUEST_CODE_RECHARGES);
        }
    }

    /**
     * Does nothing below Lollipop, where setStatusBarColor is not available. Translucent status
     * has to be cleared and system bar backgrounds enabled, or the white color is not drawn.
     */
    private void handleMaterialStatusBar(){
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }

        Window window = this.getWindow();

        // Clear FLAG_TRANSLUCENT_STATUS flag:
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Add FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS flag to the window:
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);

        // Set the status bar color to white:
        window.setStatusBarColor(Color.WHITE);

    }

    /**
     * 设置状态栏字体图标颜色（6.0以上版本）
     *
     * @param activity 目标activity
     * @param dark     是否把状态栏字体及图标颜色设置为深色
     */
    public static void setStatusBarMode(Activity activity, boolean dark) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Window window = activity.getWindow();
            View decorView = window.getDecorView();
            if (decorView != null) {
                // Reading the current flags and changing only LIGHT_STATUS_BAR keeps the other
                // system UI flags. For example, with dark=true a value of 0 becomes
                // SYSTEM_UI_FLAG_LIGHT_STATUS_BAR, and a second call leaves it unchanged.
                int vis = decorView.getSystemUiVisibility();
                if (dark) {
                    vis |= View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                } else {
                    vis &= ~View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR;
                }
                decorView.setSystemUiVisibility(vis);
            }
        }
    }
    private void initView() {
        iv_left = (ImageView) findViewById(R.id.iv_left);
        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText("充值VIP会员");
        tv_txt1 = (TextView) findViewById(R.id.tv_txt1);
        tv_txt2 = (TextView) findViewById(R.id.tv_txt2);
        tv_txt3 = (TextView) findViewById(R.id.tv_txt3);
        tv_txt4 = (TextView) findViewById(R.id.tv_txt4);
        tv_txt5 = (TextView) findViewById(R.id.tv_txt5);
        tv_txt6 = (TextView) findViewById(R.id.tv_txt6);

        tv_pay1 = (TextView) findViewById(R.id.tv_pay1);
        tv_pay2 = (TextView) findViewById(R.id.tv_pay2);
        tv_pay3 = (TextView) findViewById(R.id.tv_pay3);
        tv_pay1.setOnClickListener(this);
        tv_pay2.setOnClickListener(this);
        tv_pay3.setOnClickListener(this);




    }

    private void initListener() {
        iv_left.setOnClickListener(this);
    }

    /**
     * Expects "data" to hold at least three entries, in tier order. With fewer, getJSONObject
     * throws before any text is set: tier0 and tier1 are already replaced, while tier2 keeps its
     * old value (null at first). Money strings go through AmountUtil.changeF2Y before "元" is
     * appended.
     */
    public void updatePayShow(){
        try {
            // Only onSuccess calls this, right after it stores paySpecsJson, so the text always
            // reflects the latest response with code "200".
            jsonObject=new JSONObject(paySpecsJson);
            JSONArray data = jsonObject.getJSONArray("data");
             tier0 = data.getJSONObject(0);
             tier1 = data.getJSONObject(1);
             tier2 = data.getJSONObject(2);

            String tier0Name = tier0.getString("specsName");
            tv_txt1.setText(tier0Name);
            String tier0Price = AmountUtil.changeF2Y(this, tier0.getString("specsMoney"));
            tv_txt2.setText(tier0Price+"元");

            String tier1Name = tier1.getString("specsName");
            tv_txt3.setText(tier1Name);
            String tier1Price = AmountUtil.changeF2Y(this, tier1.getString("specsMoney"));
            tv_txt4.setText(tier1Price+"元");


            String tier2Name = tier2.getString("specsName");
            tv_txt5.setText(tier2Name);
            String tier2Price = AmountUtil.changeF2Y(this, tier2.getString("specsMoney"));
            tv_txt6.setText(tier2Price+"元");
        }catch (Exception e){
            e.printStackTrace();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_left:
                finish();
                break;
            case R.id.tv_pay1:

                // If the tiers have not loaded, tier0 is null and the NullPointerException is
                // caught here. specsId keeps its previous value (null at first) and request 22 is
                // still sent.
                try {
                    specsId = tier0.getString("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                selectedTier=0;
                DialogMaker.showProgressDialog(RechargeActivity.this,getString(R.string.text_load));
            request(SealHttpAction.REQUEST_CODE_PAYWAYS);
            break;
            // Same as the first tier, for index 1: a missing tier1 leaves specsId as it was, and
            // the pay-way request is still sent.
            case R.id.tv_pay2:


                try {
                    specsId = tier1.getString("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                selectedTier=1;
                DialogMaker.showProgressDialog(RechargeActivity.this,getString(R.string.text_load));
            request(SealHttpAction.REQUEST_CODE_PAYWAYS);
            break;
            // Same steps for index 2, using tier2.
            case R.id.tv_pay3:

                try {
                    specsId = tier2.getString("id");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                selectedTier=2;
                DialogMaker.showProgressDialog(RechargeActivity.this,getString(R.string.text_load));
            request(SealHttpAction.REQUEST_CODE_PAYWAYS);
            break;
        }
    }

    @Override
    public Object doInBackground(int requestCode, String id) throws HttpException {
        Object result = null;
        switch (requestCode) {

            case SealHttpAction.REQUEST_CODE_RECHARGES:
                result =action.getPaySpecs();
                break;

            case SealHttpAction.REQUEST_CODE_PAYWAYS:
                result =action.getPayTypeList();
                break;

            case SealHttpAction.REQUEST_CODE_PAY:
                result = action.startPay(specsId,configId,body,returnUrl);
                break;

            case 24:
                result = action.queryOrder(out_trade_no);
                break;
        }
        return result;
    }
    /**
     * The OK handler is empty, so tapping it only lets the builder's button close the dialog.
     */
    private void showNormalDialog(String msg) {
        final androidx.appcompat.app.AlertDialog.Builder normalDialog =
                new  androidx.appcompat.app.AlertDialog.Builder(this);
        normalDialog.setTitle("提示");
        normalDialog.setMessage(msg);
        normalDialog.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
        normalDialog.show();
    }

    @Override
    public void onSuccess(int requestCode, Object result) {
        // The progress dialog opened before each request is closed first, whatever the result.
        DialogMaker.dismissProgressDialog();
        if (result != null) {
            switch (requestCode) {
                case SealHttpAction.REQUEST_CODE_RECHARGES:
                    try {
                        String obj = (String)result;
                        JSONObject jsonObject=new JSONObject(obj);
                        // Only code "200" stores and shows the tiers. Any other code leaves the
                        // previous tiers in place, with no message to the user.
                        String code = jsonObject.optString("code");
                        if ("200".equals(code)){
                            this.paySpecsJson =obj;
                            updatePayShow();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                case SealHttpAction.REQUEST_CODE_PAYWAYS:
                    try {
                        String obj = (String)result;
                        Logger.e("xxx", "response = " + obj);
                        JSONObject response = new JSONObject(obj);
                        if (response.getString("code").equals("200")) {

                            try {
                                // The dialog gets the raw pay-way response, the tapped tier's id
                                // and its index. Its callback supplies its own specsId, which
                                // replaces the stored one before REQUEST_CODE_PAY is sent, and its
                                // configId is turned into a string.
                                final ChongZhiPaywayDialog dialog = new ChongZhiPaywayDialog(RechargeActivity.this,obj,specsId,selectedTier);

                                dialog.setOnItemClickListener(new ChongZhiPaywayDialog.OnItemClickListener() {
                                    @Override
                                    public void onItemClick(int position, String specsId, int configId, String body, String returnUrl) {

                                        currentPayWay = position;
                                        RechargeActivity.this.specsId = specsId;
                                        RechargeActivity.this.configId=configId+"";
                                        RechargeActivity.this.body=body;
                                        RechargeActivity.this.returnUrl=returnUrl;

                                        DialogMaker.showProgressDialog(RechargeActivity.this,getString(R.string.text_load));
                                        request(SealHttpAction.REQUEST_CODE_PAY);
                                    }
                                });
                                dialog.show();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        } else {
                            String message =  response.getString("message");
                            Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case SealHttpAction.REQUEST_CODE_PAY:
                    try {
                        String obj = (String)result;
                        Logger.e("xxx", "response = " + obj);
                        JSONObject response = new JSONObject(obj);
                        if (response.getString("code").equals("200")) {
                            JSONObject jsonObject = response.getJSONObject("data");

                            if (jsonObject.has("out_trade_no")){
                                 out_trade_no = jsonObject.getString("out_trade_no");
                            }
                            // Read after out_trade_no, so when both keys are present, orderLsh
                            // becomes the number that request 24 queries.
                            if (jsonObject.has("orderLsh")){
                                out_trade_no = jsonObject.getString("orderLsh");
                            }

                            // ordersign is required. If it is missing, getString throws, and the
                            // catch drops the response without opening the payment page, although
                            // out_trade_no has already been updated.
                            String ordersign = jsonObject.getString("ordersign");
                            Logger.e("xxx","out_trade_no==>" + out_trade_no);
                            Logger.e("xxx","ordersign==>" + ordersign);

                            // Position 1 sends ordersign as HTML for PayWebActivity to render
                            // inline. Every other position sends it as a URL under the WeiXin
                            // type, which loads with a Referer header.
                            if (1 ==  currentPayWay){
                                Intent intent = new Intent(RechargeActivity.this, PayWebActivity.class);//1.方式：支付宝充值
                                intent.putExtra("url",ordersign);
                                intent.putExtra("title", "test");
                                intent.putExtra("type", "AliPay");
                                startActivity(intent);
                                // Setting the listener after startActivity is enough, because
                                // PayWebActivity calls it only from a button tap or back, which
                                // happens later. It is stored statically and replaces any earlier
                                // listener.
                                PayWebActivity.setOnItemClickListener(new PayWebActivity.OnItemClickListener(){
                                    @Override
                                    public void payStatusQuery() {
                                        DialogMaker.showProgressDialog(RechargeActivity.this,getString(R.string.text_load));
                                        request(24);
                                    }
                                });

                            }else{
                                Intent intent = new Intent(RechargeActivity.this, PayWebActivity.class);//0.微信充值
                                intent.putExtra("url", ordersign);
                                intent.putExtra("title", "test");
                                intent.putExtra("type", "WeiXin");
                                startActivity(intent);
                                PayWebActivity.setOnItemClickListener(new PayWebActivity.OnItemClickListener(){
                                    @Override
                                    public void payStatusQuery() {
                                        DialogMaker.showProgressDialog(RechargeActivity.this,getString(R.string.text_load));
                                        request(24);
                                    }
                                });
                            }
                        } else {
                            String message = response.getString("message");
                            Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                case 24:
                    try {
                        String obj = (String)result;
                        Logger.e("xxx", "response = " + obj);
                        JSONObject response = new JSONObject(obj);
                        if (response.getString("code").equals("200")) {
                            JSONObject jsonObject = response.getJSONObject("data");

                            // payState "2" counts as paid, and vipState "1" is saved in
                            // preferences. Any other state, including a missing one that throws,
                            // leaves vipState unchanged.
                            String payState = jsonObject.getString("payState");
                            if ("2".equals(payState)){
                                sps.setPreferenceValue("vipState","1");
                                showNormalDialog("订单支付完成！");
                            }else{
                                showNormalDialog("订单未完成支付！");
                            }


                        } else {
                            String message =  response.getString("message");
                            Toast.makeText(this,message,Toast.LENGTH_SHORT).show();
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;

                default:
                    break;
            }
        }
    }


    @Override
    public void onFailure(int requestCode, int errorCode, Object result) {
        DialogMaker.dismissProgressDialog();
    }
}
