/*
 * Hosts a screen of three tabs, each running its own activity, and adds an app-update flow, a
 * profile refresh and an optional banner ad on top of it. Each request code is handled in two
 * steps: doInBackground makes the matching network call, and onSuccess parses the string it
 * returned. The update path compares the server's versionCode with the installed one and shows a
 * prompt that cannot be cancelled. It then downloads the APK and installs it only if the file's
 * package name and signatures match this app. The fields isLoading and apkFilePath, and the banner
 * fields, carry state from one callback to the next.
 */
package com.ls.sjdtbz.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.bumptech.glide.Glide;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.util.StatusBarCompat;
import com.ls.sjdtbz.util.log.Logger;
import com.ls.sjdtbz.util.network.SealHttpAction;
import com.ls.sjdtbz.util.network.download.DownLoadCallback;
import com.ls.sjdtbz.util.network.download.DownloadManager;
import com.ls.sjdtbz.util.network.http.HttpException;

import java.io.File;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONObject;

public class MainTabActivity extends BaseTabActivity implements View.OnClickListener {
    /**
     * Holds the tabs tagged tab1, tab2 and tab3, and the indicator click listeners select tabs by
     * those tags.
     */
    private TabHost mTabHost;
    /**
     * Time of the last back press that showed the exit toast. It starts at zero, so the first
     * press always only warns.
     */
    private long mExitTime;
    /**
     * True from the moment the update dialog shows until its download succeeds or fails. onResume
     * skips the version check then, so no second update dialog opens over the first or over a
     * running download.
     */
    private boolean isLoading = false;
    /**
     * Session preferences: onResume reads tokenid and userPhone from them, and the profile
     * response writes every user field back.
     */
    private SharedPreferencesSettings sps;
    private RelativeLayout adViewContainer;
    /**
     * The banner image and its close icon inside adViewContainer; both send clicks to this
     * activity's onClick.
     */
    private ImageView img_close, iv_ad;

    /**
     * Set from the first banner entry in onSuccess. In onClick, goType picks the action and
     * goContent is its target: a page for 1 (passed with remark), a URI for 2, a package name for
     * 3. The default of 0 makes a tap do nothing.
     */
    private String goContent = "";
    private String remark = "";
    private int goType = 0;

    private Dialog mDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main_tab);
        // Registering with the application lets the double back press close every registered
        // screen through finishAll.
        ZZApplication.getInstance().addActivity(MainTabActivity.this);
        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#FFFFFF"));
        StatusBarCompat.changeToLightStatusBar(this);

        sps = new SharedPreferencesSettings(this);

        ZZApplication.getInstance().initLoginSDK();

        // The views must be looked up before the banner request, because its response writes into
        // adViewContainer and iv_ad.
        setupView();
        if (ZZApplication.isRealShowAd) {
            request(SealHttpAction.REQUEST_CODE_CUSTOMER_AD);
        }
    }

    private void setupView() {
        adViewContainer = (RelativeLayout) findViewById(R.id.adViewContainer);
        iv_ad = (ImageView) findViewById(R.id.iv_ad);
        img_close = (ImageView) findViewById(R.id.img_close);

        iv_ad.setOnClickListener(this);
        img_close.setOnClickListener(this);
        mTabHost = (TabHost) findViewById(android.R.id.tabhost);
        // setup() must come before any addTab call on a TabHost taken from the layout.
        mTabHost.setup();
        TabHost.TabSpec tab1 = mTabHost.newTabSpec("tab1")
                .setIndicator(
                        createTabView(MainTabActivity.this, getString(R.string.tab1),
                                R.drawable.selector_tab_1))
                .setContent(new Intent(MainTabActivity.this, VideowpHomeActivity.class));
        mTabHost.addTab(tab1);
        TabHost.TabSpec tab2 = mTabHost.newTabSpec("tab2")
                .setIndicator(
                        createTabView(MainTabActivity.this, getString(R.string.tab2),
                                R.drawable.selector_tab_2))
                .setContent(new Intent(MainTabActivity.this, HomeActivity.class));
        mTabHost.addTab(tab2);
        TabHost.TabSpec tab3 = mTabHost.newTabSpec("tab3")
                .setIndicator(
                        createTabView(MainTabActivity.this, getString(R.string.tab3),
                                R.drawable.selector_tab_3))
                .setContent(new Intent(MainTabActivity.this, SettingsActivity.class));
        mTabHost.addTab(tab3);

        // Replaces each indicator's click handling so a tap plays the scale animation before
        // switching. The tag is rebuilt from the index (index 2 gives tab3), so the tags above
        // must match the order of addTab.
        for (int i = 0; i < mTabHost.getTabWidget().getTabCount(); i++) {
            final int finalI = i;
            mTabHost.getTabWidget().getChildAt(i).setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    v.startAnimation(AnimationUtils.loadAnimation(MainTabActivity.this, R.anim.small_big_scale));
                    mTabHost.setCurrentTabByTag("tab" + (finalI + 1));
                }
            });
        }
    }

    /**
     * Inflates one tab indicator and fills in the given icon and label; nothing else is set on the
     * returned view.
     */
    private View createTabView(final Context context, final String text, final int imageId) {
        final LayoutInflater inflater = LayoutInflater.from(context);
        final View view = inflater.inflate(R.layout.activity_tab_view, null);

        final ImageView icon = (ImageView) view.findViewById(R.id.tab_widget_icon);
        icon.setImageResource(imageId);

        final TextView textView = (TextView) view.findViewById(R.id.tab_widget_content);
        textView.setText(text);

        return view;
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only the back key's down event is consumed; up events and other keys go to the
        // superclass. Two presses within 2000 ms close all registered activities. For example, a
        // press at t=5000 with mExitTime=4200 gives 800, so finishAll runs. A press at t=7000
        // instead gives 2800, which only shows the toast and restarts the timer.
        if (event.getAction() == KeyEvent.ACTION_DOWN
                && event.getKeyCode() == KeyEvent.KEYCODE_BACK) {
            if ((System.currentTimeMillis() - mExitTime) > 2000) {
                Toast.makeText(MainTabActivity.this, "再按一次退出", Toast.LENGTH_SHORT).show();
                mExitTime = System.currentTimeMillis();
            } else {
                ZZApplication.getInstance().finishAll();
            }
            return true;
        }
        return super.dispatchKeyEvent(event);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The version check repeats on every resume, not only at creation, unless the update dialog
        // or its download is in progress.
        if (!isLoading) {
            doUpdateVersion();
        }

        // The profile is refreshed only when both a token and a phone are stored, and the response
        // then overwrites these same keys.
        String tokenId = sps.getPreferenceValue("tokenid", "");
        String userPhone = sps.getPreferenceValue("userPhone", "");
        if (!TextUtils.isEmpty(tokenId) && !TextUtils.isEmpty(userPhone)) {
            request(SealHttpAction.REQUEST_CODE_USER_INFO);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
    }

    public void doUpdateVersion() {
        request(SealHttpAction.REQUEST_CODE_UPDATE);
    }

    /**
     * Returns the installed versionCode, or 0 if the package lookup fails, in which case any
     * positive server version counts as newer.
     */
    private int getVersionCode() {
        PackageManager pm = getPackageManager();
        try {
            PackageInfo pinfo = pm.getPackageInfo(getPackageName(), 0);
            return pinfo.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return 0;
    }

    /**
     * Returns the raw result of the call that matches requestCode. An HttpException or an unknown
     * code yields null, which onSuccess drops.
     */
    @Override
    public Object doInBackground(int requestCode, String id) {
        if (requestCode == SealHttpAction.REQUEST_CODE_UPDATE) {
            try {
                return action.updateAppVersion();
            } catch (HttpException e) {
                e.printStackTrace();
            }
        } else if (requestCode == SealHttpAction.REQUEST_CODE_USER_INFO) {
            try {
                return action.getUserData();
            } catch (HttpException e) {
                e.printStackTrace();
            }
        } else if (requestCode == SealHttpAction.REQUEST_CODE_CUSTOMER_AD) {
            try {
                return action.getBannerList();
            } catch (HttpException e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public void onSuccess(final int requestCode, Object result) {
        // A null result ends handling here for all three request codes.
        if (result == null) {
            return;
        }
        if (requestCode == SealHttpAction.REQUEST_CODE_UPDATE) {
            try {
                String res = (String) result;
                JSONObject jsonObject = new JSONObject(res);
                int code = jsonObject.getInt("code");
                // The update body must have code 200 and a non-empty data array, and only its
                // first entry is read. versionCode arrives as a string and is compared as a
                // number. With local 11, a server value of "12" shows the prompt; "11" does not,
                // and a non-numeric value makes parseInt throw into the empty catch, so nothing is
                // shown.
                if (code == 200) {
                    JSONArray dataArray = jsonObject.getJSONArray("data");
                    if (dataArray.length() > 0) {
                        JSONObject data = dataArray.getJSONObject(0);
                        String versionCode = data.getString("versionCode");
                        int localCode = getVersionCode();
                        if (Integer.parseInt(versionCode) > localCode) {
                            showUpdateDialog(data.getString("downloadUrl"), versionCode, data.getString("updateContent"));
                        }
                    }
                }
            } catch (Exception e) {
            }
        } else if (requestCode == SealHttpAction.REQUEST_CODE_USER_INFO) {
            try {
                String data = (String) result;
                JSONObject root = new JSONObject(data);
                // The code is compared as a string through optString, so a numeric 200 in the JSON
                // matches too.
                if ("200".equals(root.optString("code"))) {
                    JSONObject datas = root.getJSONObject("data");
                    // getString and getJSONObject throw if token or userInfo is missing, and the
                    // throw skips every write below. The optString fields fall back to an empty
                    // string instead.
                    String token = datas.getString("token");

                    JSONObject userInfo = datas.getJSONObject("userInfo");

                    String userCode = userInfo.optString("userCode");
                    String userPhone = userInfo.optString("userPhone");
                    String userName = userInfo.optString("userName");
                    String userUrl = userInfo.optString("userUrl");
                    String vipState = userInfo.optString("vipState");
                    String vipTime = userInfo.optString("vipTime");
                    String vipDay = userInfo.optString("vipDay");
                    String gender = userInfo.optString("gender");
                    String birthDay = userInfo.optString("birthDay");

                    // A literal "null" or an empty name is stored as an empty string.
                    if (userName.equals("null") || userName == null || TextUtils.isEmpty(userName)) {
                        userName = "";
                    }

                    // Stores the refreshed session under the keys that MyInfoMainActivity reads
                    // and clears on sign-out.
                    sps.setPreferenceValue("tokenid", token);
                    sps.setPreferenceValue("userCode", userCode);
                    sps.setPreferenceValue("userPhone", userPhone);
                    sps.setPreferenceValue("userName", userName);
                    sps.setPreferenceValue("userUrl", userUrl);
                    sps.setPreferenceValue("vipState", vipState);
                    sps.setPreferenceValue("vipTime", vipTime);
                    sps.setPreferenceValue("vipDay", vipDay);
                    sps.setPreferenceValue("gender", gender);
                    sps.setPreferenceValue("birthDay", birthDay);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else if (requestCode == SealHttpAction.REQUEST_CODE_CUSTOMER_AD) {
            try {
                String data = (String) result;
                JSONObject root = new JSONObject(data);
                String code = root.optString("code");
                if ("200".equals(code)) {
                    JSONArray dataArr = root.getJSONArray("data");
                    // An empty data array hides the banner. Otherwise only the first entry is
                    // used, and its fields feed onClick.
                    if (dataArr.length() == 0) {
                        adViewContainer.setVisibility(View.GONE);
                    } else {
                        adViewContainer.setVisibility(View.VISIBLE);
                        JSONObject base = dataArr.getJSONObject(0);
                        String imgUrl = base.getString("imgUrl");
                        remark = base.getString("remarks");
                        goContent = base.getString("goContent");
                        goType = base.getInt("goType");
                        // An image URL that is blank after trimming hides the banner again,
                        // although remark, goContent and goType have already been replaced.
                        if (TextUtils.isEmpty(imgUrl.trim())) {
                            adViewContainer.setVisibility(View.GONE);
                        } else {
                            Glide.with(this).load(imgUrl).into(iv_ad);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onFailure(int requestCode, int errorCode, Object result) {
    }

    /**
     * Shows the server's update text, or a default message when that text is empty. With a single
     * confirm button and setCancelable(false), the only way out is to start the download.
     */
    private void showUpdateDialog(final String downloadUrl, final String versionCode, final String updateContent) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainTabActivity.this);
        builder.setTitle("提示");
        builder.setMessage(TextUtils.isEmpty(updateContent) ? "发现新版本，请更新" : updateContent);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The progress dialog is created here but appears only when the first progress
                // callback calls show().
                final ProgressDialog mProgressDialog = new ProgressDialog(MainTabActivity.this);
                mProgressDialog.setTitle("提示");
                mProgressDialog.setMessage("下载中, 请稍后...");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(false);

                DownloadManager manager = DownloadManager.getInstance(MainTabActivity.this);
                manager.setDownLoadCallback(new DownLoadCallback() {
                    @Override
                    public void onLoading(String url, int bytesWritten, int totalSize) {
                        super.onLoading(url, bytesWritten, totalSize);
                        Logger.e("xxx", "bytesWritten/totalSize=" + bytesWritten + "/" + totalSize);
                        // Each progress event sets max and progress straight from the byte counts;
                        // 300000 of 1200000, for example, fills a quarter of the bar.
                        mProgressDialog.setMax(totalSize);
                        mProgressDialog.show();
                        mProgressDialog.setIndeterminate(false);
                        mProgressDialog.setProgress(bytesWritten);
                        isLoading = true;
                    }

                    @Override
                    public void onSuccess(String url, String filePath) {
                        super.onSuccess(url, filePath);
                        isLoading = false;
                        Logger.e("xxx", "onSuccess=" + url + "/" + filePath);
                        mProgressDialog.dismiss();
                        // The file is installed only if isSignedAsThisApp accepts it; otherwise a
                        // toast reports the failed check and the method returns.
                        if (!isSignedAsThisApp(filePath)) {
                            Toast.makeText(getApplicationContext(), "安装包校验失败", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        // startInstall reads the path from this field, so the field must be set
                        // first.
                        apkFilePath = filePath;
                        startInstall();
                    }

                    @Override
                    public void onFailure(String url, String msg) {
                        super.onFailure(url, msg);
                        // Clearing isLoading lets the next onResume check again and, if still
                        // outdated, show a fresh prompt.
                        isLoading = false;
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        Logger.e("xxx", "onFailure=" + url + "/" + msg);
                        mProgressDialog.dismiss();
                    }
                });
                manager.addHandler(downloadUrl);
            }
        });
        builder.show();
        isLoading = true;
    }

    /**
     * Path of the last downloaded APK, written by a download callback just before startInstall
     * reads it.
     */
    private String apkFilePath;

    /**
     * Accepts the archive only when its package name equals this app's and its signature array is
     * non-empty and equal, element by element in order, to the installed one. An unreadable
     * archive, a different package or any exception returns false.
     */
    private boolean isSignedAsThisApp(String filePath) {
        try {
            PackageManager pm = getPackageManager();
            PackageInfo archive = pm.getPackageArchiveInfo(filePath, PackageManager.GET_SIGNATURES);
            if (archive == null || !getPackageName().equals(archive.packageName)) {
                return false;
            }
            PackageInfo installed = pm.getPackageInfo(getPackageName(), PackageManager.GET_SIGNATURES);
            return archive.signatures != null && archive.signatures.length > 0
                    && Arrays.equals(archive.signatures, installed.signatures);
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    private void startInstall() {
        Uri uri;
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            //参数2 清单文件中provider节点里面的authorities ; 参数3  共享的文件
            uri = FileProvider.getUriForFile(MainTabActivity.this, "com.ls.sjdtbz.provider", new File(apkFilePath));
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            uri = Uri.fromFile(new File(apkFilePath));
            installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        installIntent.setDataAndType(uri, "application/vnd.android.package-archive");
        startActivity(installIntent);
    }

    @Override
    public void onClick(View view) {
        // The close icon only hides the banner, and nothing brings it back while this activity
        // lives. A tap on the image acts according to goType.
        switch (view.getId()) {
            case R.id.img_close:
                adViewContainer.setVisibility(View.GONE);
                break;
            case R.id.iv_ad:
                if (goType == 0) {
                } else if (goType == 1) {
                    // Passes remark and goContent to ProgressWebActivity.
                    ProgressWebActivity.start(this, remark, goContent);
                } else if (goType == 2) {
                    try {
                        // Lets the system open goContent as a URI; any parse or missing-handler
                        // exception is swallowed.
                        Intent intent = new Intent("android.intent.action.VIEW");
                        Uri content_url = Uri.parse(goContent);
                        intent.setData(content_url);
                        startActivity(intent);
                    } catch (Exception e) {

                    }
                } else if (goType == 3) {
                    // Treats goContent as a package name and opens its store page in the store app
                    // picked by the channel value. Any other channel passes an empty store, so the
                    // system chooses a handler.
                    if ("yingyongbao".equals(ZZApplication.qudao)) {
                        launchAppDetail(goContent, "com.tencent.android.qqdownloader");
                    } else if ("huawei".equals(ZZApplication.qudao)) {
                        launchAppDetail(goContent, "com.huawei.appmarket");
                    } else if ("vivo".equals(ZZApplication.qudao)) {
                        launchAppDetail(goContent, "com.bbk.appstore");
                    } else if ("xiaomi".equals(ZZApplication.qudao)) {
                        launchAppDetail(goContent, "com.xiaomi.market");
                    } else if ("app360".equals(ZZApplication.qudao)) {
                        launchAppDetail(goContent, "com.qihoo.appstore");
                    } else {
                        launchAppDetail(goContent, "");
                    }
                } else if (goType == 6) {
                    // Opens the search screen. Any goType other than 1, 2, 3 or 6 does nothing.
                    startActivity(new Intent(this, VideowpSearchActivity.class));
                }
                break;
        }
    }

    public void launchAppDetail(String appPkg, String marketPkg) {
        try {
            if (TextUtils.isEmpty(appPkg)) return;

            Uri uri = Uri.parse("market://details?id=" + appPkg);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            if (!TextUtils.isEmpty(marketPkg)) {
                intent.setPackage(marketPkg);
            }
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Offers to download and install the package named appName, using the same progress steps as
     * showUpdateDialog. Its success callback passes the file straight to startInstall, and
     * isLoading is set only once progress arrives.
     */
    private void showApkDialog(final String appName, final String downloadUrl) {
        AlertDialog.Builder builder = new AlertDialog.Builder(MainTabActivity.this);
        builder.setTitle("提示");
        builder.setMessage("是否安装" + appName);
        builder.setCancelable(false);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                final ProgressDialog mProgressDialog = new ProgressDialog(MainTabActivity.this);
                mProgressDialog.setTitle("提示");
                mProgressDialog.setMessage("下载中, 请稍后...");
                mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
                mProgressDialog.setCancelable(false);

                DownloadManager manager = DownloadManager.getInstance(MainTabActivity.this);
                manager.setDownLoadCallback(new DownLoadCallback() {
                    @Override
                    public void onLoading(String url, int bytesWritten, int totalSize) {
                        super.onLoading(url, bytesWritten, totalSize);
                        Logger.e("xxx", "bytesWritten/totalSize=" + bytesWritten + "/" + totalSize);
                        mProgressDialog.setMax(totalSize);
                        mProgressDialog.show();
                        mProgressDialog.setIndeterminate(false);
                        mProgressDialog.setProgress(bytesWritten);
                        isLoading = true;
                    }

                    @Override
                    public void onSuccess(String url, String filePath) {
                        super.onSuccess(url, filePath);
                        isLoading = false;
                        Logger.e("xxx", "onSuccess=" + url + "/" + filePath);
                        mProgressDialog.dismiss();
                        apkFilePath = filePath;
                        startInstall();
                    }

                    @Override
                    public void onFailure(String url, String msg) {
                        super.onFailure(url, msg);
                        isLoading = false;
                        Toast.makeText(getApplicationContext(), msg, Toast.LENGTH_SHORT).show();
                        Logger.e("xxx", "onFailure=" + url + "/" + msg);
                        mProgressDialog.dismiss();
                    }
                });
                manager.addHandler(downloadUrl);
            }
        });
        builder.show();
    }
}
