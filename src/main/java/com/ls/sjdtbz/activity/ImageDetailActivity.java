/*
 * Shows one wallpaper image passed in the intent, loads it with Glide, and lets the user set it as
 * the wallpaper, save it to the gallery, add it to or remove it from a local collection, or share
 * a text message. The "from" extra picks the mode: "local" hides download and share and sets the
 * wallpaper straight from the path in obj.getImg(), while "url" sends set-wallpaper, save and
 * collect through doRequestPermission, which on grant calls doPassPermission to download the
 * image. The pType field records which action started that chain (1 wallpaper, 2 save, 3 collect)
 * and is read later in the download success callback, so it must be set before doRequestPermission
 * runs. Login is checked through the tokenid and userPhone preferences, and when
 * ZZApplication.isRealShowAd is true the vipState preference gates saving and collecting.
 */
package com.ls.sjdtbz.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.app.WallpaperManager;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.util.FileToBitmap;
import com.ls.sjdtbz.util.PermissionsUtils;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.util.StatusBarCompat;
import com.ls.sjdtbz.util.entity.PicassoImageBean;
import com.ls.sjdtbz.util.local.DBNewCollectHelper;
import com.ls.sjdtbz.util.log.Logger;
import com.ls.sjdtbz.util.network.download.DownLoadCallback;
import com.ls.sjdtbz.util.network.download.DownloadManager;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.io.File;
import java.io.IOException;
import java.util.List;

/**
 * ImageDetailActivity
 * <ul>
 * <li>Image Detail activity</li>
 * </ul>
 */
public class ImageDetailActivity extends Activity {

    private ImageView iv_bg;
    public ImageView iv_back, iv_live, iv_like;
    public TextView tv_title, tv_tag;
    public LinearLayout ll_like, ll_download, ll_share;
    /**
     * Bean read from the "obj" serializable extra; getImg() is the image source that Glide, the
     * wallpaper code and the download use, and getId() is the key for every collection database
     * call.
     */
    private PicassoImageBean obj;
    /**
     * Collection store: isExistsImage drives the heart icon, insertImage runs after a collect
     * download, and deleteImage runs when an already collected image is liked again.
     */
    private DBNewCollectHelper dbHelper;
    private FrameLayout bannerContainer;
    /**
     * Used by the download click handler and the download success callback; the wallpaper and like
     * handlers create their own local instances instead.
     */
    private SharedPreferencesSettings sps;

    /**
     * Built fresh in each doPassPermission call, shown only when the first progress callback
     * arrives, and dismissed on every success and failure path of the download.
     */
    private ProgressDialog mProgressDialog;
    /**
     * Expected to be "local" or "url"; the default is replaced in onCreate by the intent extra.
     */
    private String from = "url";
    /**
     * Action code for the pending download: 1 set wallpaper, 2 save to gallery, 3 collect; any
     * other value falls into the save branch of onSuccess.
     */
    private int pType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_detail);

        ZZApplication.getInstance().addActivity(this);
        sps = new SharedPreferencesSettings(this);
        dbHelper = new DBNewCollectHelper(this);
        //状态栏处理
        StatusBarCompat.translucentStatusBar(this, true);
        StatusBarCompat.changeToLightStatusBar(this);
        bannerContainer = (FrameLayout) this.findViewById(R.id.bannerContainer);
        // Both extras are read before any view logic; from is dereferenced at the visibility check
        // below, so callers pass it on every launch.
        obj = (PicassoImageBean) getIntent().getSerializableExtra("obj");
        from = getIntent().getStringExtra("from");
        iv_bg = (ImageView) this.findViewById(R.id.iv_bg);
        tv_title = (TextView) this.findViewById(R.id.tv_title);
        tv_tag = (TextView) this.findViewById(R.id.tv_tag);
        iv_back = (ImageView) this.findViewById(R.id.iv_back);
        iv_live = (ImageView) this.findViewById(R.id.iv_live);
        ll_download = (LinearLayout) this.findViewById(R.id.ll_download);
        ll_like = (LinearLayout) this.findViewById(R.id.ll_like);
        iv_like = (ImageView) this.findViewById(R.id.iv_like);
        ll_share = (LinearLayout) this.findViewById(R.id.ll_share);

        // In local mode obj.getImg() is used as a file path (see the wallpaper branch below), so
        // the download and share buttons are hidden.
        if (from.equals("local")) {
            ll_download.setVisibility(View.GONE);
            ll_share.setVisibility(View.GONE);
        } else {
            ll_download.setVisibility(View.VISIBLE);
            ll_share.setVisibility(View.VISIBLE);
        }

        try {
            String imageUrl = obj.getImg();
            // A null or empty image source is replaced with "" before Glide loads it, and the try
            // block keeps a load error from stopping the rest of onCreate.
            if (TextUtils.isEmpty(imageUrl)) {
                imageUrl = "";
            }
            Glide.with(this).load(imageUrl).transition(DrawableTransitionOptions.withCrossFade()).into(iv_bg);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Initial heart icon reflects whether this id is already in the collection database.
        if (dbHelper.isExistsImage(obj.getId())) {
            iv_like.setBackgroundResource(R.drawable.icon_love_selected);
        } else {
            iv_like.setBackgroundResource(R.drawable.icon_love_normal);
        }
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        iv_live.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Login gate for setting the wallpaper: a missing token or phone opens
                // LoginMainActivity and returns without doing anything else.
                SharedPreferencesSettings sps = new SharedPreferencesSettings(ImageDetailActivity.this);
                String token = sps.getPreferenceValue("tokenid", "");
                String userPhone = sps.getPreferenceValue("userPhone", "");
                if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userPhone)) {
                    Intent loginIntent = new Intent(ImageDetailActivity.this, LoginMainActivity.class);
                    startActivity(loginIntent);
                    return;
                }
                // In url mode the image must be downloaded first, so the request goes through the
                // permission chain with pType 1; local mode decodes the file directly.
                if (from.equals("url")) {
                    pType = 1;
                    doRequestPermission();
                } else {
                    // The path and type are stored under the same preference keys that the
                    // download success path writes, so either route leaves the same record.
                    sps.setPreferenceValue("bizhi_path", obj.getImg());
                    sps.setPreferenceValue("bizhi_type", "image");
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(ImageDetailActivity.this);
                    try {
                        // The current wallpaper is cleared before the decoded bitmap is applied;
                        // an IOException from either call shows the failure toast.
                        clearWallpaper();
                        wallpaperManager.setBitmap(BitmapFactory.decodeFile(obj.getImg()));
                        Toast.makeText(ImageDetailActivity.this, "壁纸设置成功", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Toast.makeText(ImageDetailActivity.this, "壁纸设置失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        ll_download.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When isRealShowAd is false, saving is open to everyone without a login check;
                // otherwise vipState "1" is required, logged-out users go to login, and logged-in
                // non-VIP users see the VIP dialog.
                if (!ZZApplication.isRealShowAd) {
                    pType = 2;
                    doRequestPermission();
                } else {
                    String vipState = sps.getPreferenceValue("vipState", "");
                    String vipStateReal = TextUtils.isEmpty(vipState) ? "" : vipState;
                    if ("1".equals(vipStateReal)) {
                        //vip用户正常使用
                        pType = 2;
                        doRequestPermission();
                    } else {
                        String token = sps.getPreferenceValue("tokenid", "");
                        String userPhone = sps.getPreferenceValue("userPhone", "");
                        if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userPhone)) {
                            Intent loginIntent = new Intent(ImageDetailActivity.this, LoginMainActivity.class);
                            startActivity(loginIntent);
                        } else {
                            //非vip用户弹出提示框
                            showAdTipsDownloadDialog();
                        }
                    }
                }
            }
        });

        ll_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                SharedPreferencesSettings sps = new SharedPreferencesSettings(ImageDetailActivity.this);
                String token = sps.getPreferenceValue("tokenid", "");
                String userPhone = sps.getPreferenceValue("userPhone", "");
                if (TextUtils.isEmpty(token) || TextUtils.isEmpty(userPhone)) {
                    Intent loginIntent = new Intent(ImageDetailActivity.this, LoginMainActivity.class);
                    startActivity(loginIntent);
                } else {
                    // Toggle logic: an image already collected is deleted right away, while an
                    // uncollected one is downloaded with pType 3 and only inserted once onSuccess
                    // reports the saved path.
                    if (!ZZApplication.isRealShowAd) {
                        if (dbHelper.isExistsImage(obj.getId())) {
                            dbHelper.deleteImage(obj.getId());
                            Toast.makeText(getApplicationContext(), "取消成功", Toast.LENGTH_SHORT).show();
                            // The icon is chosen by querying the database again after the delete,
                            // so it shows what the store reports rather than assuming the delete
                            // worked.
                            if (dbHelper.isExistsImage(obj.getId())) {
                                iv_like.setBackgroundResource(R.drawable.icon_love_selected);
                            } else {
                                iv_like.setBackgroundResource(R.drawable.icon_love_normal);
                            }
                        } else {
                            pType = 3;
                            doRequestPermission();
                        }
                    } else {
                        // Login was already checked above, so a non-VIP user here goes straight to
                        // the VIP dialog.
                        String vipState = sps.getPreferenceValue("vipState", "");
                        String vipStateReal = TextUtils.isEmpty(vipState) ? "" : vipState;
                        if ("1".equals(vipStateReal)) {
                            //vip用户正常使用
                            if (dbHelper.isExistsImage(obj.getId())) {
                                dbHelper.deleteImage(obj.getId());
                                Toast.makeText(getApplicationContext(), "取消成功", Toast.LENGTH_SHORT).show();
                                if (dbHelper.isExistsImage(obj.getId())) {
                                    iv_like.setBackgroundResource(R.drawable.icon_love_selected);
                                } else {
                                    iv_like.setBackgroundResource(R.drawable.icon_love_normal);
                                }
                            } else {
                                pType = 3;
                                doRequestPermission();
                            }
                        } else {
                            //非vip用户弹出提示框
                            showAdTipsDownloadDialog();
                        }
                    }

                }
            }
        });
        ll_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shares plain text with the package name appended; wrapping it in createChooser
                // shows the app picker every time instead of reusing a default target.
                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("text/plain");
                shareIntent.putExtra(Intent.EXTRA_TEXT, "手机动态壁纸是一款集合海量超高清主题美图、3D动画、动态视频壁纸软件。https://sj.qq.com/myapp/detail.htm?apkName=" + getPackageName());//分享内容
                //设置分享列表的标题，并且每次都显示分享列表
                startActivity(Intent.createChooser(shareIntent, "分享到"));
            }
        });
    }

    /**
     * Non-cancelable dialog, so it closes only through its buttons: the negative button opens
     * RechargeActivity and the neutral button just closes it.
     */
    private void showAdTipsDownloadDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("VIP用户才可使用");
        builder.setCancelable(false);
        builder.setNegativeButton("去开通vip", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                Intent intent = new Intent(ImageDetailActivity.this, RechargeActivity.class);
                startActivity(intent);
            }
        });
        builder.setNeutralButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {

            }
        });
        builder.show();
    }

    /**
     * Confirmation shown by the save branch of onSuccess after the image has been inserted into
     * the gallery.
     */
    private void showTipsDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("图片下载完成，已保存到手机相册");
        builder.setNegativeButton("知道了", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
            }
        });
        builder.show();
    }

    /* 动态申请权限 */
    public void doRequestPermission() {
        // The explanation shown in the permission dialog depends on pType; a value outside 1 to 3
        // leaves it as "".
        String permStr = "";
        if (pType == 1) {
            permStr = "1.使用设置壁纸功能时，需要先下载壁纸,需要使用存储权限;\n2.拒绝或关闭权限,将会影响功能的正常使用";
        } else if (pType == 3) {
            permStr = "1.使用收藏壁纸到本地功能时，需要先下载壁纸,需要使用存储权限;\n2.拒绝或关闭权限,将会影响功能的正常使用";
        } else if (pType == 2) {
            permStr = "1.保存下载的壁纸图片到相册（共享存储空间）时,需要使用存储权限;\n2.拒绝或关闭权限,将会影响功能的正常使用";
        }
        // On API 23 and above, storage read and write permissions are requested at runtime with
        // request code 1001, and the app details screen opens automatically on refusal; only
        // onPermissionsAccess continues to doPassPermission, so a dismissal ends the action. Below
        // API 23 the download starts directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            EasyPermission.build()
                    .setContext(this)
                    .mRequestCode(1001)
                    .mPerms(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
                    .setAutoOpenAppDetails(true)
                    .mAlertInfo(new PermissionAlertInfo("权限使用说明", permStr))
                    .mResult(new EasyPermissionResult() {
                        @Override
                        public void onPermissionsAccess(int requestCode) {
                            super.onPermissionsAccess(requestCode);
                            doPassPermission();
                        }

                        @Override
                        public void onPermissionsDismiss(int requestCode, List<String> permission) {
                            super.onPermissionsDismiss(requestCode, permission);
                        }
                    })
                    .requestPermission();
        } else{//Android 6.0以下版本则不需要动态权限申请
            doPassPermission();
        }
    }

    PermissionsUtils.IPermissionsResult permissionsResult = new PermissionsUtils.IPermissionsResult() {
        @Override
        public void passPermissons() {//运行时权限通过
        }

        @Override
        public void forbitPermissons() {//运行时权限被禁止
        }
    };


    /**
     * Sets up the progress dialog, attaches a callback to the shared DownloadManager, then starts
     * the download of obj.getImg(); the callback reads pType to decide what to do with the saved
     * file.
     */
    public void doPassPermission() {
        try {
            // The dialog uses a horizontal style and cannot be cancelled, so it stays up until a
            // callback dismisses it.
            mProgressDialog = new ProgressDialog(this);
            mProgressDialog.setTitle("提示");
            mProgressDialog.setMessage("处理中, 请稍后...");
            mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
            mProgressDialog.setCancelable(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
        // The callback is attached before addHandler starts the download, so progress and result
        // events reach this activity's handlers.
        DownloadManager man = DownloadManager.getInstance(this);
        man.setDownLoadCallback(new DownLoadCallback() {
            @Override
            public void onLoading(String id, int bytesWritten, int totalSize) {
                super.onLoading(id, bytesWritten, totalSize);
                Logger.e("xxx", "bytesWritten/totalSize=" + bytesWritten + "/" + totalSize);
                try {
                    // Each update sets the maximum to totalSize and the position to bytesWritten,
                    // so 512000 of 2048000 bytes shows a bar one quarter full; calling show() on
                    // an already visible dialog is harmless.
                    mProgressDialog.setMax(totalSize);
                    mProgressDialog.show();
                    mProgressDialog.setIndeterminate(false);
                    mProgressDialog.setProgress(bytesWritten);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onSuccess(String url, String savePath) {
                super.onSuccess(url, savePath);
                // Action chosen when the permission was requested: 1 applies the file as
                // wallpaper, 3 records it in the collection, and anything else saves it to the
                // gallery.
                if (pType == 1) {
                    sps.setPreferenceValue("bizhi_path", savePath);
                    sps.setPreferenceValue("bizhi_type", "image");
                    WallpaperManager wallpaperManager = WallpaperManager.getInstance(ImageDetailActivity.this);
                    try {
                        clearWallpaper();
                        // The downloaded file is decoded at full size and applied after the
                        // current wallpaper is cleared; the dialog is dismissed on both the
                        // success and the IOException path.
                        wallpaperManager.setBitmap(BitmapFactory.decodeFile(savePath));
                        mProgressDialog.dismiss();
                        Toast.makeText(ImageDetailActivity.this, "壁纸设置成功", Toast.LENGTH_SHORT).show();
                    } catch (IOException e) {
                        e.printStackTrace();
                        mProgressDialog.dismiss();
                        Toast.makeText(ImageDetailActivity.this, "壁纸设置失败", Toast.LENGTH_SHORT).show();
                    }
                } else if (pType == 3) {
                    mProgressDialog.dismiss();
                    // The collection row links the image id to the downloaded file path; the icon
                    // is then set from a fresh database query.
                    dbHelper.insertImage(obj.getId(), savePath);
                    Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
                    if (dbHelper.isExistsImage(obj.getId())) {
                        iv_like.setBackgroundResource(R.drawable.icon_love_selected);
                    } else {
                        iv_like.setBackgroundResource(R.drawable.icon_love_normal);
                    }
                } else {
                    try {
                        // Screen width and height in pixels are passed to
                        // FileToBitmap.getBitmapFromFile as the target size for the bitmap written
                        // to the gallery.
                        DisplayMetrics dm = new DisplayMetrics();
                        getWindowManager().getDefaultDisplay().getMetrics(dm);
                        int screenWidth = dm.widthPixels;
                        int screenHeight = dm.heightPixels;
                        Bitmap bit = FileToBitmap.getBitmapFromFile(new File(savePath), screenWidth, screenHeight);
                        // The gallery entry is named from the current time in milliseconds plus
                        // ".jpg", so each save gets a new name instead of overwriting an earlier
                        // one.
                        String imgName = System.currentTimeMillis() + ".jpg";
                        MediaStore.Images.Media.insertImage(getApplicationContext()
                                .getContentResolver(), bit, imgName, "");
                        showTipsDialog();
                        // The progress dialog is closed after the insert and the tips dialog, or
                        // on any exception, which is then reported.
                        mProgressDialog.dismiss();
                    } catch (Exception e) {
                        e.printStackTrace();
                        mProgressDialog.dismiss();
                        Toast.makeText(getApplicationContext(), "保存失败", Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(String id, String s) {
                super.onFailure(id, s);
                // The failure message from the download manager is shown to the user as given,
                // then the progress dialog is closed.
                Toast.makeText(getApplicationContext(), s, Toast.LENGTH_SHORT).show();
                Logger.e("xxx", "onFailure=" + id + "/" + s);
                mProgressDialog.dismiss();
            }
        });
        // A missing image source is passed to the download manager as "" instead of null.
        man.addHandler(TextUtils.isEmpty(obj.getImg()) ? "" : obj.getImg());
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwards the system permission result to EasyPermissionHelper so the mResult callbacks
        // set in doRequestPermission can run.
        EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only results carrying the request code 1001 used in doRequestPermission are forwarded to
        // the permission helper.
        if (requestCode == 1001) { //此处的requestCode 就是在mRequestCode(1001) 中设置的值
            EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
        }
    }

}
