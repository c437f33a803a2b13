/*
 * Shows a screen with a back control and two buttons, each of which opens a store listing for
 * another app through a market: URI. start() opens it with the clear-top and single-top flags and
 * then asks the application object to finish every activity it tracks. Because startActivity
 * returns before the new screen is created, finishAll runs first, and the new instance adds itself
 * to that tracker later in onCreate. All three clicks go through one onClick switch on the view
 * id.
 */
package com.ls.sjdtbz.activity;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.util.StatusBarCompat;

public class OurWorkActivity extends BaseActivity implements View.OnClickListener {

    private ImageView mBack;
    private Button btn_usetouxiang;
    private Button btn_zouluzhuanqian;

    /**
     * Any screen can call this, because finishAll afterwards closes the other tracked screens and
     * leaves this one as the only tracked screen once it is created.
     */
    public static void start(Context context) {
        Intent starter = new Intent(context, OurWorkActivity.class);
        starter.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
                | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        context.startActivity(starter);
        ZZApplication.getInstance().finishAll();
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_our_work);
        // Registering here lets a later finishAll, such as the one in RechargeActivity.start,
        // close this screen.
        ZZApplication.getInstance().addActivity(this);

        setHeadVisibility(View.GONE);
        StatusBarCompat.setStatusBarColor(this, getResources().getColor(R.color.white));
        StatusBarCompat.changeToLightStatusBar(this);
        mBack = findViewById(R.id.mBack);
        mBack.setOnClickListener(this);
        btn_usetouxiang = findViewById(R.id.btn_usetouxiang);
        btn_usetouxiang.setOnClickListener(this);
        btn_zouluzhuanqian = findViewById(R.id.btn_zouluzhuanqian);
        btn_zouluzhuanqian.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Ids not listed fall through the switch without any effect.
        switch (v.getId()){
            case R.id.mBack:
                finish();
                break;
            case R.id.btn_zouluzhuanqian:
                launchAppDetail("com.ls.androdi.walk","");
                break;
            case R.id.btn_usetouxiang:
                launchAppDetail("com.dancing.touxiangba","");
                break;
        }
    }

    /**
     * An empty appPkg returns before anything is built. An empty marketPkg leaves the intent
     * unbound, so any app that handles market: links may open it, while a non-empty one limits it
     * to that package; both callers here pass "". If no app handles the link, startActivity
     * throws, and the catch only logs it.
     */
    public void launchAppDetail(String appPkg,String marketPkg){
        try{

            if(TextUtils.isEmpty(appPkg)) return;

            Uri uri = Uri.parse("market://details?id=" + appPkg);

            Intent intent = new Intent(Intent.ACTION_VIEW,uri);

            if(!TextUtils.isEmpty(marketPkg)) intent.setPackage(marketPkg);

            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);

        }catch(Exception e){
            e.printStackTrace();
        }

    }


}
