/*
 * Lists the images or videos the user picked from the device, chosen by the "type" extra, and lets
 * the user add more. Any value other than "image" is treated as video. getData reads the records
 * from DBHelper, keeps only those whose file still exists, and shows the empty view when none
 * remain. Adding asks for storage permission on API 23+ and opens the Matisse picker for one item
 * of the matching media type. It then resolves the returned Uri to a file path, stores it with the
 * current time as its id, and reloads the list.
 */
package com.ls.sjdtbz.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.RecyclerView;

import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.adapter.multitype.MultiTypeAdapter;
import com.ls.sjdtbz.util.UriUtils;
import com.ls.sjdtbz.util.entity.PicassoImageBean;
import com.ls.sjdtbz.util.entity.PicassoImageLocalViewBinder;
import com.ls.sjdtbz.util.entity.VideowpBean;
import com.ls.sjdtbz.util.entity.VideowpLocalViewBinder;
import com.ls.sjdtbz.util.local.DBHelper;
import com.ls.sjdtbz.widget.RecyclerViewNoBugGridLayoutManager;
import com.ls.videowallpaper.VideoWallpaper;
import com.zhihu.matisse.Matisse;
import com.zhihu.matisse.MimeType;
import com.zhihu.matisse.engine.impl.GlideEngine;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 我的壁纸（extra "type" = "image" | "video"）：从手机里选来的图片或视频，存在 DBHelper（bizhi_local.db）。
 * 点开后是图片 / 视频详情页的 "local" 模式。
 */
public class BiZhiFromLocalActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * The grid has two columns.
	 */
	private static final int SPAN_COUNT = 2;

	private String type;
	private DBHelper dbHelper;
	private MultiTypeAdapter adapter;
	/**
	 * The adapter and, for videos, ZZApplication.items hold this same list instance. Refilling it
	 * in getData therefore updates both.
	 */
	private List<Object> items = new ArrayList<>();
	private View ll_no_data_show;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_bizhi_from_local);
		ZZApplication.getInstance().addActivity(this);
		setHeadVisibility(View.GONE);

		type = getIntent().getStringExtra("type");
		dbHelper = new DBHelper(this);

		((TextView) findViewById(R.id.tv_base_title)).setText("image".equals(type) ? "本地图片" : "本地视频");
		findViewById(R.id.iv_left).setOnClickListener(this);
		findViewById(R.id.tv_add).setOnClickListener(this);
		ll_no_data_show = findViewById(R.id.ll_no_data_show);

		adapter = new MultiTypeAdapter();
		if ("image".equals(type)) {
			adapter.register(PicassoImageBean.class, new PicassoImageLocalViewBinder());
		} else {
			// Each video cell gets a click hook that publishes this list as ZZApplication.items
			// when an item is tapped.
			VideowpLocalViewBinder videoBinder = new VideowpLocalViewBinder(new VideoWallpaper());
			// 视频详情页从 ZZApplication.items 里找点中的那一个
			videoBinder.setOnItemClick(new VideowpLocalViewBinder.OnItemClick() {
				@Override
				public void onItemClick() {
					ZZApplication.setItems(items);
				}
			});
			adapter.register(VideowpBean.class, videoBinder);
		}
		RecyclerView recyclerView = (RecyclerView) findViewById(R.id.recycler_view);
		recyclerView.setLayoutManager(new RecyclerViewNoBugGridLayoutManager(this, SPAN_COUNT));
		recyclerView.setAdapter(adapter);

		getData();
	}

	/**
	 * 从数据库读出这一类，只留文件还在的。
	 */
	private void getData() {
		// The list is cleared and refilled in place so that references already handed out stay
		// valid.
		items.clear();
		if ("image".equals(type)) {
			for (PicassoImageBean bean : dbHelper.getImages()) {
				// Entries whose file was deleted outside the app are hidden here but stay in the
				// database.
				if (new File(bean.getImg()).exists()) {
					items.add(bean);
				}
			}
		} else {
			for (VideowpBean bean : dbHelper.getVideos()) {
				if (new File(bean.getVideo()).exists()) {
					items.add(bean);
				}
			}
		}
		adapter.setItems(items);
		adapter.notifyDataSetChanged();
		// An empty result, including an empty table, shows the no-data view.
		ll_no_data_show.setVisibility(items.isEmpty() ? View.VISIBLE : View.GONE);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.iv_left:
				finish();
				break;
			case R.id.tv_add:
				doRequestPermission();
				break;
		}
	}

	/**
	 * 请求存储权限，通过后打开选择器（同 SettingsActivity）。
	 */
	public void doRequestPermission() {
		// Runtime permissions start at API 23. On older versions they are granted at install, so
		// the picker opens directly.
		if (Build.VERSION.SDK_INT >= 23) {
			// Request code 1001 must match the check in onActivityResult, where EasyPermission
			// handles the return from the app-settings page that setAutoOpenAppDetails opens.
			EasyPermission.build()
					.setContext(this)
					.mRequestCode(1001)
					.mPerms(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE)
					.setAutoOpenAppDetails(true)
					.mAlertInfo(new PermissionAlertInfo("权限使用说明", "1.选择共享存储空间的图片或者视频,设为手机壁纸时,需要使用存储权限;\n2.拒绝或关闭权限,将会影响功能的正常使用"))
					.mResult(new EasyPermissionResult() {
						@Override
						public void onPermissionsAccess(int requestCode) {
							doPassPermission();
						}
					})
					.requestPermission();
		} else {
			doPassPermission();
		}
	}

	public void doPassPermission() {
		// The picker's result comes back to onActivityResult with request code 1. Because
		// maxSelectable is 1, only the first Uri is read there.
		Matisse.from(this)
				.choose("image".equals(type) ? MimeType.ofImage() : MimeType.ofVideo())
				.countable(true)
				.maxSelectable(1)
				.restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT)
				.thumbnailScale(0.85f)
				.imageEngine(new GlideEngine())
				.showSingleMediaType(true)
				.forResult(1);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Forwards the results to EasyPermission, which calls onPermissionsAccess when access is
		// granted.
		EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1001) {
			EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		} else if (requestCode == 1 && data != null) {
			List<Uri> selected = Matisse.obtainResult(data);
			String path = UriUtils.getRealFilePath(this, selected.get(0));
			// A null path or a path whose file is missing shows the error toast, and nothing is
			// stored.
			if (path != null && new File(path).exists()) {
				// 以加入时间作记录 id
				String id = String.valueOf(System.currentTimeMillis());
				if ("image".equals(type)) {
					dbHelper.insertImage(id, path);
				} else {
					// 视频文件同时作播放地址和封面（Glide 取它的一帧）
					dbHelper.insertVideo(id, "", path, path, path, new File(path).getName());
				}
				getData();
				Toast.makeText(this, "添加成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(this, R.string.header_obtain_err, Toast.LENGTH_SHORT).show();
			}
		}
	}
}
