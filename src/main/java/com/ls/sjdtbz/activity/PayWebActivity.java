/*
 * Loads a payment page in a WebView and reports back when the user leaves it. The caller passes
 * "url" and "type" extras. The type decides how the first page loads: "WeiXin" as a URL with a
 * fixed Referer header, "AliPay" as inline HTML, anything else as a plain URL. It also decides how
 * later navigations are handled. The static listener set through setOnItemClickListener is called
 * from both result buttons and from back, so the caller sets it before the user can reach those
 * controls.
 */
package com.ls.sjdtbz.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.ls.sjdtbz.R;

import java.util.HashMap;
import java.util.Map;

public class PayWebActivity extends BaseActivity {
    private WebView mPayWeb;
    private String payUrl;

    private static Activity mActivity;
    /**
     * True until the first onResume finishes, so the result controls stay hidden on first display
     * and appear on every later resume.
     */
    private boolean isFrist;
    /**
     * Static, so it holds the type of the most recently created instance, and the WebViewClient
     * reads it on each navigation. The "type" extra must be present, because initView calls equals
     * on it.
     */
    private static String type;
    private Button btn_ok;
    private Button btn_err;
    private TextView tv_hint;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.pay_dailogfragment_layout);
        payUrl = getIntent().getStringExtra("url");

        type = getIntent().getStringExtra("type");

        isFrist=true;


        initView();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // On a return from an external app or page opened through browsableViewIntent, isFrist is
        // false. The loading animation is then hidden, and both buttons are shown with the pay_err
        // text.
        if (!isFrist){
            btn_err.setVisibility(View.VISIBLE);
            btn_ok.setVisibility(View.VISIBLE);
            tv_hint.setVisibility(View.VISIBLE);
            tv_hint.setText(R.string.pay_err);
            mIvLoading.setVisibility(View.GONE);
        }
        isFrist=false;
    }

    private ImageView mIvLoading;

    private void initView() {
        mPayWeb = (WebView) findViewById(R.id.pay_web);

        mIvLoading = (ImageView) findViewById(R.id.iv_loading);

        btn_err= (Button) findViewById(R.id.btn_err);
        btn_ok= (Button) findViewById(R.id.btn_ok);

        tv_hint= (TextView) findViewById(R.id.tv_hint);
        // The loading view's background must be an AnimationDrawable, or this cast throws before
        // the WebView is set up.
        AnimationDrawable animationDrawable = (AnimationDrawable) mIvLoading.getBackground();
        animationDrawable.start();

        WebSettings settings = mPayWeb.getSettings();
        // Addresses ending in .html may come from the cache, and every other value loads with no
        // cache.
        if (payUrl.endsWith(".html")) {
            settings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
        } else {
            settings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        }

        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);
        settings.setDisplayZoomControls(false);
        settings.setJavaScriptEnabled(true);
        settings.setAllowFileAccess(false);
        settings.setBuiltInZoomControls(true);
        settings.setSupportZoom(true);
        settings.setAppCacheEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setDatabaseEnabled(true);
        settings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NARROW_COLUMNS);


        // Under "AliPay", the url extra is HTML markup, not an address, and is rendered with a
        // null base URL.
        if(type.equals("WeiXin")){
            Map<String,String> extraHeaders = new HashMap<String, String>();
            extraHeaders.put("Referer","http://merchant.example");
            mPayWeb.loadUrl(payUrl,extraHeaders);
        }else{
            if( type.equals("AliPay")){
                mPayWeb.loadDataWithBaseURL(null, payUrl, "text/html",  "utf-8", null);
            }else{
                mPayWeb.loadUrl(payUrl);
            }
        }

        mPayWeb.setWebViewClient(new WebViewClient() {

            // Newer platform versions call this overload. http and https links stay in the
            // WebView, with the Referer header under WeiXin, and return true. Any other scheme
            // goes to the system as a browsable VIEW intent. For AliPay links starting with
            // "alipay", a failed launch is ignored and true is still returned. For other schemes,
            // a failed launch returns false, so the WebView tries to load the link itself.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view,WebResourceRequest request) {
//                realm判断是否是微信或支付宝
                String realm = request.getUrl().toString();
                if(realm==null) {
                    return false;
                }
                //处理http和https开头的url
                else if(realm.startsWith("http:") || realm.startsWith("https:")) {
                    try {
                        if(type.equals("WeiXin")){
                            Map<String,String> extraHeaders = new HashMap<String, String>();
                            extraHeaders.put("Referer","http://merchant.example");
                            view.loadUrl(realm,extraHeaders);
                        } else {
                            view.loadUrl(realm);
                        }
                        return true;
                    } catch(Exception e) {
                        return false;
                    }
                }
                else{//处理其他的URL
                    try {
                        if(type.equals("AliPay") && (realm.startsWith("alipays:") || realm.startsWith("alipay"))){ //处理支付宝
                            try {
                                PayWebActivity.this.startActivity(browsableViewIntent(realm));
                            } catch (Exception e) {
                            }
                        }else{
                            PayWebActivity.this.startActivity(browsableViewIntent(realm));
                        }
                        return true;
                    } catch(Exception e) {
                        return false;
                    }
                }
            }

            // Older platform versions call this overload. It uses the same routing as the
            // request-based one, and a null URL returns false.
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String realm) {
//                realm判断是否是微信或支付宝
                if(realm==null){
                    return false;
                }
                try{
                    //处理http和https开头的url
                    if(realm.startsWith("http:") || realm.startsWith("https:")) {
                        if(type.equals("WeiXin")){
                            Map<String,String> extraHeaders = new HashMap<String, String>();
                            extraHeaders.put("Referer","http://merchant.example");
                            view.loadUrl(realm,extraHeaders);
                        } else {
                            view.loadUrl(realm);
                        }
                        return true;
                    }else{ //处理其他的URL
                        if(type.equals("AliPay") && (realm.startsWith("alipays:") || realm.startsWith("alipay"))){//支付宝
                            try {
                                PayWebActivity.this.startActivity(browsableViewIntent(realm));
                            } catch (Exception e) {
                            }
                        }else{
                            PayWebActivity.this.startActivity(browsableViewIntent(realm));
                        }
                        return true;
                    }
                }catch (Exception e){
                    return false;
                }
            }

             @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                 super.onPageStarted(view, url, favicon);

             }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
            }


        });

         // Both buttons behave the same way: they let the caller query the payment status and then
         // close this screen, whether or not a listener is set.
         btn_err.setOnClickListener(new View.OnClickListener() {
             @Override
             public void onClick(View v) {
                if (mOnItemClickListener !=null){
                    mOnItemClickListener.payStatusQuery();
                }
                 PayWebActivity.this.finish();

             }
         });

        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mOnItemClickListener !=null){
                    mOnItemClickListener.payStatusQuery();
                }
                PayWebActivity.this.finish();
            }
        });


    }

    /**
     * Only activities that declare the BROWSABLE category can receive this intent. A URI with no
     * matching handler makes startActivity throw, and each caller catches that.
     */
    private Intent browsableViewIntent(String realm) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(realm));
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.setComponent(null);
        intent.setSelector(null);
        return intent;
    }

    @Override
    public void onBackPressed() {
        // super finishes the activity first, and the listener still runs afterwards, so leaving
        // with back also triggers a status query.
        super.onBackPressed();
        if (mOnItemClickListener !=null){
            mOnItemClickListener.payStatusQuery();
        }
    }

    /**
     * Static, so it outlives any single instance and holds the listener set last. When it is null,
     * all three notify points skip the call.
     */
    private static OnItemClickListener mOnItemClickListener;

    public  interface OnItemClickListener {
        void payStatusQuery();
    }

    public static void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }
}
