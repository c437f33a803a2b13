/*
 * Shows a personal-center screen whose back, account-cancellation, profile-edit and sign-out
 * actions all go through one onClick. It reads and clears the same preference keys that
 * MainTabActivity writes after a profile refresh. tokenid and userPhone decide between the edit
 * screen and login, and sign-out blanks them. onCreate sets a white status bar with dark icons
 * before the views are wired.
 */
package com.ls.sjdtbz.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.util.SharedPreferencesSettings;

public class MyInfoMainActivity extends BaseActivity implements View.OnClickListener {
    private ImageView iv_left;
    private Button btn_login_out;
    private TextView tv_base_title;

    private LinearLayout ll_quit, ll_edit;

    /**
     * Session preferences: onClick reads them to pick the edit target and overwrites them on
     * sign-out.
     */
    private SharedPreferencesSettings sps;

    /**
     * finishAll() runs before startActivity, so every registered screen, an instance of this one
     * included, is closed and the personal center opens afresh. Any failure is only logged.
     */
    public static void start(Context context) {
        try {
            Intent intent = new Intent(context, MyInfoMainActivity.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            ZZApplication.getInstance().finishAll();
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_info_main);
        ZZApplication.getInstance().addActivity(MyInfoMainActivity.this);
        // From Lollipop this paints the status bar white, and setStatusBarMode(this, true) then
        // asks for dark icons (from Marshmallow on) so they stay visible against it.
        handleMaterialStatusBar();
        setHeadVisibility(View.GONE);
        setStatusBarMode(this, true);
        sps = new SharedPreferencesSettings(this);

        tv_base_title = (TextView) findViewById(R.id.tv_base_title);
        tv_base_title.setText("个人中心");

        initView();

        findViewById(R.id.iv_left).setOnClickListener(this);
        initListener();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * Returns early below Lollipop, where setStatusBarColor is not available. Translucent status
     * must be cleared and system bar backgrounds enabled for the color to take effect.
     */
    private void handleMaterialStatusBar() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return;
        }
        Window window = getWindow();
        window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        window.setStatusBarColor(0xFFFFFFFF);
    }

    /**
     * Sets or clears only the light-status-bar bit and keeps every other flag already on the decor
     * view. With isDarkIcon false, for example, only that bit becomes 0. Below Marshmallow the
     * call does nothing.
     */
    public static void setStatusBarMode(Activity activity, boolean isDarkIcon) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            View decorView = activity.getWindow().getDecorView();
            if (decorView != null) {
                int vis = decorView.getSystemUiVisibility();
                if (isDarkIcon) {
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
        btn_login_out = (Button) findViewById(R.id.btn_login_out);

        ll_quit = (LinearLayout) findViewById(R.id.ll_quit);
        ll_edit = (LinearLayout) findViewById(R.id.ll_edit);

        btn_login_out.setOnClickListener(this);
        ll_quit.setOnClickListener(this);
        ll_edit.setOnClickListener(this);
    }

    private void initListener() {
        iv_left.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            //回退键
            case R.id.iv_left:
                finish();
                break;
            case R.id.ll_quit:
                // The cancellation dialog only informs. Close just dismisses it, and the other
                // button copies a fixed support contact string to the clipboard and confirms with
                // a toast.
                android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(this);
                builder.setTitle("提示");
                builder.setMessage("注销账号的行为是不可逆的行为，一旦您注销账号，我们将停止为您提供相关服务，并依照您的要求删除有关您账号的一切信息或对相关信息进行匿名化处理，但法律法规另有规定的除外。一旦您通过联系客服的方式，向我们提交注销账号申请，我们将在3个工作日之内，完成账号注销工作，并给您回复回应！");
                builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
                builder.setNegativeButton("复制客服QQ", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        cmb.setPrimaryClip(ClipData.newPlainText("Label", "123456789"));
                        Toast.makeText(MyInfoMainActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
                    }
                });
                builder.show();
                break;
            case R.id.ll_edit:
                // Uses the same signed-in test as MainTabActivity.onResume: both a token and a
                // phone must be stored to reach the edit screen, and otherwise login opens.
                String tokenId = sps.getPreferenceValue("tokenid", "");
                String userPhone = sps.getPreferenceValue("userPhone", "");
                if (!TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(userPhone)) {
                    startActivity(new Intent(this, ReviseInfoActivity.class));
                } else {
                    startActivity(new Intent(this, LoginMainActivity.class));
                }
                break;
            case R.id.btn_login_out:
                // Sign-out blanks the session keys but sets vipState to "0" rather than to an
                // empty string.
                sps.setPreferenceValue("tokenid", "");
                sps.setPreferenceValue("userCode", "");
                sps.setPreferenceValue("userPhone", "");
                sps.setPreferenceValue("userName", "");
                sps.setPreferenceValue("userUrl", "");
                sps.setPreferenceValue("vipState", "0");
                sps.setPreferenceValue("vipTime", "");
                sps.setPreferenceValue("gender", "");
                sps.setPreferenceValue("birthDay", "");

                // finish() only schedules the close, so the toast created with this activity as
                // context still appears.
                finish();
                Toast.makeText(MyInfoMainActivity.this, "退出登录成功", Toast.LENGTH_SHORT).show();

                break;
        }
    }

}
