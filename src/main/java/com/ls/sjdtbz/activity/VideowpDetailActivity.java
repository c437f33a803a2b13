/*
 * Shows a vertically paged, snap-to-item list of video wallpapers, starting from the application's
 * selected item, and plays whichever page is snapped into view. Each page's buttons lead to one of
 * three jobs, recorded in the shared type field: apply as live wallpaper ("1"), save to the album
 * ("2") or add to favourites ("3"). A job then runs doRequestPermission, doPassPermission and
 * startWork in that order, and startWork downloads the snapped item's video. The download callback
 * finishes the job by showing the sound or silent wallpaper dialog, inserting a favourite row, or
 * saving to the album in the background.
 */
package com.ls.sjdtbz.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.adapter.BaseRecAdapter;
import com.ls.sjdtbz.adapter.BaseRecViewHolder;
import com.ls.sjdtbz.util.CallbackAsyncTask;
import com.ls.sjdtbz.util.SaveUtils;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.util.StatusBarCompat;
import com.ls.sjdtbz.util.entity.VideowpBean;
import com.ls.sjdtbz.util.local.DBNewCollectHelper;
import com.ls.sjdtbz.util.log.Logger;
import com.ls.sjdtbz.util.network.download.DownLoadCallback;
import com.ls.sjdtbz.util.network.download.DownloadManager;
import com.ls.sjdtbz.widget.MyVideoPlayer;
import com.ls.videowallpaper.VideoWallpaper;
import com.zyq.easypermission.EasyPermission;
import com.zyq.easypermission.EasyPermissionHelper;
import com.zyq.easypermission.EasyPermissionResult;
import com.zyq.easypermission.bean.PermissionAlertInfo;

import java.util.ArrayList;
import java.util.List;

public class VideowpDetailActivity extends Activity {

	/**
	 * Holds the application's items from the selected one to the end; currentPosition indexes into
	 * it, not into ZZApplication.items.
	 */
	private List<VideowpBean> urlList = new ArrayList<>();
	private SharedPreferencesSettings sps;
	RecyclerView mRecyclerView;
	private LinearLayoutManager layoutManager;
	private PagerSnapHelper snapHelper;
	private ListVideoAdapter videoAdapter;
	/**
	 * currentPosition is the adapter position of the last snapped page, kept up to date by the
	 * scroll listener and read by startWork to pick the item to download.
	 */
	private int currentPosition = 0, currentVideoIndex = 0;
	private VideoWallpaper mVideoWallpaper;
	private Handler mHandler = new Handler(Looper.getMainLooper());
	private ProgressDialog mProgressDialog;
	/**
	 * type selects the job that doRequestPermission and startWork run ("1" wallpaper, "2" album,
	 * "3" favourite); from is compared with "url" and "local" to pick buttons and paths.
	 */
	private String type = "1", from = "url";
	private DBNewCollectHelper dbHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_video_detail);
		ZZApplication.getInstance().addActivity(this);
		StatusBarCompat.translucentStatusBar(this, true);
		StatusBarCompat.changeToLightStatusBar(this);

        sps = new SharedPreferencesSettings(this);
        // getStringExtra returns null when the extra is absent, and the null-safe
        // "local".equals(from) checks then treat the page as non-local.
        from = getIntent().getStringExtra("from");
		mVideoWallpaper = new VideoWallpaper();
		dbHelper=new DBNewCollectHelper(this);

		initView();
		addListener();
	}

	/**
	 * Non-cancelable notice that the feature is for VIP users; its negative button opens
	 * RechargeActivity and the neutral button only closes it.
	 */
	private void showAdTipsDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 设置对话框标题
		builder.setTitle("提示");
		// 设置对话框消息
		builder.setMessage("VIP用户才可使用");
		// 设置是否可以取消
		builder.setCancelable(false);
		// 添加选择按钮并注册监听
		builder.setNegativeButton("去开通vip", (dialog, which) -> {
			Intent intent = new Intent(VideowpDetailActivity.this, RechargeActivity.class);
			startActivity(intent);
		});
		builder.setNeutralButton("取消", (dialog, which) -> {

		});
		// 显示对话框
		builder.show();
	}

	/**
	 * Builds urlList as the tail of ZZApplication.items that begins at the item whose id matches
	 * ZZApplication.VideowpBean, then attaches a PagerSnapHelper so that each fling stops on
	 * exactly one full-height page.
	 */
	private void initView() {
		mRecyclerView = findViewById(R.id.rv_RecyclerView);
		urlList = new ArrayList<>();
		// Start value above any index, so no item passes position<=i until the match is found;
		// with fewer than 100000 items and no match, urlList stays empty.
		int position=100000;
		for (int i = 0; i < ZZApplication.items.size(); i++) {
			try{
				VideowpBean bean=(VideowpBean) ZZApplication.items.get(i);
				// Example: for item ids [a, b, c, d] with c selected, position becomes 2, so
				// urlList is [c, d] and adapter position 0 is c.
				if(bean.getId().equals(ZZApplication.VideowpBean.getId())){
					currentVideoIndex = i;
					position=i;
				}
				// An item that fails the cast throws inside the try and is skipped, so it never
				// reaches urlList.
				if(position<=i){
					urlList.add(bean);
				}
			}catch (Exception e){
				e.printStackTrace();
			}
		}
		snapHelper = new PagerSnapHelper();
		snapHelper.attachToRecyclerView(mRecyclerView);
		videoAdapter = new ListVideoAdapter(urlList);
		layoutManager = new LinearLayoutManager(VideowpDetailActivity.this, LinearLayoutManager.VERTICAL, false);
		mRecyclerView.setLayoutManager(layoutManager);
		mRecyclerView.setAdapter(videoAdapter);
	}

	private void addListener() {
		mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
			@Override
			public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
			}

			@Override
			public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
				// Only acts once scrolling settles, so one fling releases and starts video once
				// rather than on every intermediate frame.
				if (newState != RecyclerView.SCROLL_STATE_IDLE) {
					return;
				}
				try {
					// The snapped view is the page the PagerSnapHelper settled on; its adapter
					// position becomes the new currentPosition.
					View snapView = snapHelper.findSnapView(layoutManager);
					int position = recyclerView.getChildAdapterPosition(snapView);

					// Playback changes only when a different page has snapped: every player is
					// released first, then the snapped holder's player is started.
					if (currentPosition != position) {
						MyVideoPlayer.releaseAllVideos();
						RecyclerView.ViewHolder mHolder = recyclerView.getChildViewHolder(snapView);
						if (mHolder != null && mHolder instanceof VideoViewHolder) {
							VideoViewHolder currentHolder = (VideoViewHolder) mHolder;
							currentHolder.mp_video.startVideo();
						}
					}
					currentPosition = position;
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	@Override
	public void onPause() {
		super.onPause();
		try {
			// Pauses playback while the activity is in the background; onResume resumes it.
			MyVideoPlayer.goOnPlayOnPause();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			MyVideoPlayer.releaseAllVideos();
		} catch (Exception e) {

		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		try {
			MyVideoPlayer.goOnPlayOnResume();
		} catch (Exception e) {
			e.printStackTrace();
			// If resuming playback throws, the activity is closed rather than left showing a
			// player in an unknown state.
			finish();
		}
	}

	/**
	 * Binds each VideowpBean to a page and wires its buttons; the buttons set type and call
	 * doRequestPermission, show dialogs, or open login and recharge screens.
	 */
	class ListVideoAdapter extends BaseRecAdapter<VideowpBean, VideoViewHolder> {
		public ListVideoAdapter(List<VideowpBean> list) {
			super(list);
		}

		@Override
		public void onHolder(VideoViewHolder holder, VideowpBean bean, int position) {
			holder.rl_content.setVisibility(View.VISIBLE);
			ViewGroup.LayoutParams lp = holder.itemView.getLayoutParams();
			lp.height = FrameLayout.LayoutParams.MATCH_PARENT;
			// The title passed to the player uses the zero-based adapter position, so the first
			// page reads "第0个视频".
			holder.mp_video.setUp(bean.getViewVideo(), "第" + position + "个视频", 0);
			// Every bind starts its own player; the scroll listener later releases all players and
			// starts only the snapped one.
			holder.mp_video.startVideo();
			holder.mp_video.setFullScreen();
			Log.e("xxx", "from2==>" + from);
			if ("local".equals(from)) {
				holder.ll_share.setVisibility(View.GONE);
			} else {
				holder.ll_share.setVisibility(View.VISIBLE);
			}
			// Download is hidden for the two listed categories and for local pages; for other
			// categories it shows only when from is not "local".
			if ("神秘分类".equals(bean.getCategory()) || "私密壁纸".equals(bean.getCategory())) {
				holder.ll_download.setVisibility(View.GONE);
			} else {
				holder.ll_download.setVisibility(View.VISIBLE);

				if ("local".equals(from)) {
					holder.ll_download.setVisibility(View.GONE);
				} else {
					holder.ll_download.setVisibility(View.VISIBLE);
				}
			}

			// The thumbnail is loaded by passing the video URL to Glide and cross-fades in over
			// the player.
			Glide.with(context).load(bean.getViewVideo()).transition(DrawableTransitionOptions.withCrossFade()).into(holder.mp_video.thumbImageView);
			holder.mp_video.thumbImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);

			// The heart icon reflects whether the favourites database already holds this id, so
			// notifyDataSetChanged after an insert redraws it as selected.
			if (dbHelper.isExistsVideo(bean.getId())) {
				holder.iv_like.setBackgroundResource(R.drawable.icon_love_selected);
			} else {
				holder.iv_like.setBackgroundResource(R.drawable.icon_love_normal);
			}

			holder.tv_title.setText(bean.getNickname());
			holder.tv_tag.setText(bean.getTag());

			holder.iv_back.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					finish();
				}
			});

			holder.iv_live.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferencesSettings sps = new SharedPreferencesSettings(VideowpDetailActivity.this);
					String tokenid = sps.getPreferenceValue("tokenid", "");
					String userPhone = sps.getPreferenceValue("userPhone", "");
					// Setting a wallpaper requires a stored tokenid and userPhone; otherwise the
					// login screen opens.
					if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
					// Remote ("url") pages need a download first, so this goes through the
					// permission and download path with type "1".
					if (from.equals("url")) {
						type = "1";
						doRequestPermission();
					} else {
						// Pages not from "url" skip the download and hand bean.getVideo() straight
						// to the wallpaper as its path.
						AlertDialog.Builder builder = new AlertDialog.Builder(VideowpDetailActivity.this);
						builder.setTitle("提示")//提示框标题
								.setMessage("壁纸设置")//提示内容
								.setPositiveButton("有声设置", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										// Both buttons store the same preferences and path and
										// differ only in setting the wallpaper with sound or
										// silenced.
										sps.setPreferenceValue("bizhi_path", bean.getVideo());
										sps.setPreferenceValue("bizhi_type", "video");

										VideoWallpaper.setVoiceNormal(VideowpDetailActivity.this);
										ZZApplication.setStrVideoPath(bean.getVideo());
										mVideoWallpaper.setToWallPaper(VideowpDetailActivity.this,bean.getVideo());
									}
								}).setNegativeButton("无声设置", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										sps.setPreferenceValue("bizhi_path", bean.getVideo());
										sps.setPreferenceValue("bizhi_type", "video");

										VideoWallpaper.setVoiceSilence(VideowpDetailActivity.this);
										ZZApplication.setStrVideoPath(bean.getVideo());
										mVideoWallpaper.setToWallPaper(VideowpDetailActivity.this,bean.getVideo());
									}
								});
						builder.show();
					}
					}else{
						Intent intent = new Intent(VideowpDetailActivity.this, LoginMainActivity.class);
						startActivity(intent);
					}
				}
			});

			holder.ll_download.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// With isRealShowAd false, downloading to the album is open to all users; with
					// it true, only vipState "1" may download.
					if(!ZZApplication.isRealShowAd){
						type = "2";
						doRequestPermission();
					}else{
						SharedPreferencesSettings sps = new SharedPreferencesSettings(VideowpDetailActivity.this);
						String vipState = sps.getPreferenceValue("vipState", "");
						if("1".equals(TextUtils.isEmpty(vipState)?"":vipState)){
							type = "2";
							doRequestPermission();
						}else{
							String tokenid = sps.getPreferenceValue("tokenid", "");
							String userPhone = sps.getPreferenceValue("userPhone", "");
							if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
								// Logged-in non-VIP users see the VIP notice; users without
								// tokenid or userPhone go to login instead.
								showAdTipsDownloadDialog();
							}else{
								Intent intent = new Intent(VideowpDetailActivity.this, LoginMainActivity.class);
								startActivity(intent);
							}
						}
					}
				}
			});

			holder.ll_like.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferencesSettings sps = new SharedPreferencesSettings(VideowpDetailActivity.this);
					String tokenid = sps.getPreferenceValue("tokenid", "");
					String userPhone = sps.getPreferenceValue("userPhone", "");
					if (!TextUtils.isEmpty(tokenid) && !TextUtils.isEmpty(userPhone)) {
						// Liking needs a login first; with isRealShowAd true it also needs
						// vipState "1", else the VIP notice is shown.
						if(!ZZApplication.isRealShowAd){
							// An existing favourite is removed here without a download, and the
							// icon is set from a fresh database check.
							if (dbHelper.isExistsVideo(bean.getId())) {
								dbHelper.deleteVideo(bean.getId());
								Toast.makeText(getApplicationContext(), "取消成功", Toast.LENGTH_SHORT).show();
								if (dbHelper.isExistsVideo(bean.getId())) {
									holder.iv_like.setBackgroundResource(R.drawable.icon_love_selected);
								} else {
									holder.iv_like.setBackgroundResource(R.drawable.icon_love_normal);
								}
							} else {
								// A new favourite needs the video downloaded first; startWork's
								// success callback then inserts the row using the local file path.
								type = "3";
								doRequestPermission();
							}
						}else{
							String vipState = sps.getPreferenceValue("vipState", "");
							if("1".equals(TextUtils.isEmpty(vipState)?"":vipState)){
								if (dbHelper.isExistsVideo(bean.getId())) {
									dbHelper.deleteVideo(bean.getId());
									Toast.makeText(getApplicationContext(), "取消成功", Toast.LENGTH_SHORT).show();
									if (dbHelper.isExistsVideo(bean.getId())) {
										holder.iv_like.setBackgroundResource(R.drawable.icon_love_selected);
									} else {
										holder.iv_like.setBackgroundResource(R.drawable.icon_love_normal);
									}
								} else {
									type = "3";
									doRequestPermission();
								}
							}else{
								showAdTipsDownloadDialog();
							}
						}
					}else{
						Intent intent = new Intent(VideowpDetailActivity.this, LoginMainActivity.class);
						startActivity(intent);
					}
				}
			});

			// Sends a fixed promotional text with this package name through the system share
			// chooser; the ll_share button below does the same.
			holder.iv_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, "手机动态壁纸是一款集合海量超高清主题美图、3D动画、动态视频壁纸软件。https://sj.qq.com/myapp/detail.htm?apkName=" + getPackageName());
					startActivity(Intent.createChooser(shareIntent, "分享到"));
				}
			});

			/**分享**/
			holder.ll_share.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					Intent shareIntent = new Intent(Intent.ACTION_SEND);
					shareIntent.setType("text/plain");
					shareIntent.putExtra(Intent.EXTRA_TEXT, "手机动态壁纸是一款集合海量超高清主题美图、3D动画、动态视频壁纸软件。https://sj.qq.com/myapp/detail.htm?apkName=" + getPackageName());
					startActivity(Intent.createChooser(shareIntent, "分享到"));
				}
			});
		}

		@Override
		public VideoViewHolder onCreateHolder() {
			return new VideoViewHolder(getViewByRes(R.layout.item_video_detail));
		}
	}

	/**
	 * Looks up every child view of item_video_detail once per holder so that onHolder can bind
	 * without repeated findViewById calls.
	 */
	public class VideoViewHolder extends BaseRecViewHolder {
		public View rootView;
		public MyVideoPlayer mp_video;
		public TextView tv_title, tv_tag;
		public ImageView iv_back, iv_like, iv_live;
		public LinearLayout ll_download, ll_like, ll_share;
		public View rl_content;
		private ImageView iv_share;
		public FrameLayout ad_layout,bannerContainer;

		public VideoViewHolder(View rootView) {
			super(rootView);
			this.rootView = rootView;
			mp_video = rootView.findViewById(R.id.mp_video);
			tv_title = rootView.findViewById(R.id.tv_title);
			tv_tag = rootView.findViewById(R.id.tv_tag);
			iv_back = rootView.findViewById(R.id.iv_back);
			iv_live = rootView.findViewById(R.id.iv_live);
			ll_download = rootView.findViewById(R.id.ll_download);
			ll_like = rootView.findViewById(R.id.ll_like);
			iv_like = rootView.findViewById(R.id.iv_like);
			iv_share = rootView.findViewById(R.id.iv_share);
			ll_share = rootView.findViewById(R.id.ll_share);
			rl_content = rootView.findViewById(R.id.rl_content);
			ad_layout = rootView.findViewById(R.id.ad_layout);
			bannerContainer = rootView.findViewById(R.id.bannerContainer);
		}
	}

	/**
	 * Shown after the background album save finishes to confirm that the video was saved to the
	 * gallery.
	 */
	private void showTipsDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		// 设置对话框标题
		builder.setTitle("提示");
		// 设置对话框消息
		builder.setMessage("视频下载完成，已保存到手机相册");
		// 添加选择按钮并注册监听
		builder.setNegativeButton("知道了", (dialog, which) -> {

		});
		// 显示对话框
		builder.show();
	}

	/**
	 * Offers sound or silent wallpaper for the downloaded file at bizhiPath; either choice stores
	 * bizhi_path and bizhi_type "video" in preferences, records the path on ZZApplication and then
	 * applies the wallpaper.
	 */
	private void showNormalDialog(String bizhiPath) {
		try {
			final AlertDialog.Builder normalDialog =
					new AlertDialog.Builder(VideowpDetailActivity.this);
			normalDialog.setTitle("提示");
			normalDialog.setMessage("壁纸设置");
			normalDialog.setPositiveButton("有声设置",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sps.setPreferenceValue("bizhi_path", bizhiPath);
							sps.setPreferenceValue("bizhi_type", "video");

							VideoWallpaper.setVoiceNormal(VideowpDetailActivity.this);
							ZZApplication.setStrVideoPath(bizhiPath);
							mVideoWallpaper.setToWallPaper(VideowpDetailActivity.this,bizhiPath);
						}
					});
			normalDialog.setNegativeButton("无声设置",
					new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							sps.setPreferenceValue("bizhi_path", bizhiPath);
							sps.setPreferenceValue("bizhi_type", "video");

							VideoWallpaper.setVoiceSilence(VideowpDetailActivity.this);
							ZZApplication.setStrVideoPath(bizhiPath);
							mVideoWallpaper.setToWallPaper(VideowpDetailActivity.this,bizhiPath);
						}
					});
			// 显示
			normalDialog.show();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public void doRequestPermission() {
		String alertMessage = "";
		// The explanation shown before the system permission prompt names the job that needs
		// storage access, chosen by type.
		if ("1".equals(type)) {
			alertMessage = "1.使用设置动态壁纸功能时，需要先下载壁纸,需要使用存储权限;\n2.拒绝或关闭权限,将会影响功能的正常使用";
		} else if ("3".equals(type)) {
			alertMessage = "1.使用收藏壁纸到本地功能时，需要先下载壁纸,需要使用存储权限;\n2.拒绝或关闭权限,将会影响功能的正常使用";
		} else if ("2".equals(type)) {
			alertMessage = "1.保存下载的动态壁纸到相册（共享存储空间）时,需要使用存储权限;\n2.拒绝或关闭权限,将会影响功能的正常使用";
		}
		// Runtime permissions exist only from API 23, so older devices go straight to the work.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			// Request code 1001 must match the check in onActivityResult so that results returning
			// from the app-details screen reach EasyPermissionHelper.
			EasyPermission.build()
					.setContext(this)
					.mRequestCode(1001)
					.mPerms(
							Manifest.permission.READ_EXTERNAL_STORAGE,
							Manifest.permission.WRITE_EXTERNAL_STORAGE
					)
					.setAutoOpenAppDetails(true)
					.mAlertInfo(new PermissionAlertInfo("权限使用说明", alertMessage))
					.mResult(new EasyPermissionResult() {
						@Override
						public void onPermissionsAccess(int requestCode) {
							super.onPermissionsAccess(requestCode);
							// Only a grant continues to the download; a refusal ends in
							// onPermissionsDismiss, which does nothing more here.
							doPassPermission();
						}

						@Override
						public void onPermissionsDismiss(int requestCode, List<String> permissions) {
							super.onPermissionsDismiss(requestCode, permissions);
						}
					})
					.requestPermission();
		} else {
			doPassPermission();
		}
	}

	/**
	 * Single step between the permission result and startWork, reached both from a grant and
	 * directly below API 23.
	 */
	public void doPassPermission() {
		startWork();
	}

	/**
	 * Prepares a horizontal, non-cancelable progress dialog, registers the download callback and
	 * then starts downloading the snapped item's video.
	 */
	public void startWork() {
		try {
			mProgressDialog = new ProgressDialog(VideowpDetailActivity.this);
			mProgressDialog.setTitle("提示");
			// All three branches set the same message, so the text does not depend on type.
			if ("1".equals(type)) {
				mProgressDialog.setMessage("处理中, 请稍后...");
			} else if ("3".equals(type)) {
				mProgressDialog.setMessage("处理中, 请稍后...");
			} else {
				mProgressDialog.setMessage("处理中, 请稍后...");
			}
			mProgressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
			mProgressDialog.setCancelable(false);
		} catch (Exception e) {
			e.printStackTrace();
		}

		// The callback is set before addHandler starts the download, so it receives this
		// download's events. It keeps this tap's type and item, whatever is tapped or scrolled to
		// before the download finishes.
		final String workType = type;
		// The item comes from currentPosition, the last snapped page, not from the bean of the
		// holder whose button was tapped.
		final VideowpBean workItem = urlList.get(currentPosition);
		DownloadManager downloadManager = DownloadManager.getInstance(this);
		downloadManager.setDownLoadCallback(new DownLoadCallback() {
			@Override
			public void onLoading(String key, int bytesWritten, int totalSize) {
				super.onLoading(key, bytesWritten, totalSize);

				Logger.e("xxx", "bytesWritten/totalSize=" + bytesWritten + "/" + totalSize);
				try {
					// The dialog is first shown on the first progress event, with totalSize as its
					// maximum and bytesWritten as its value.
					mProgressDialog.setMax(totalSize);
					mProgressDialog.show();
					mProgressDialog.setIndeterminate(false);
					mProgressDialog.setProgress(bytesWritten);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}

			@Override
			public void onSuccess(String key, String result) {
				super.onSuccess(key, result);

				Logger.e("xxx", "onSuccess=" + key + "/" + result);

				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
				// result is the downloaded file's path; workType routes it to the wallpaper
				// dialog, the favourite insert or the album save.
				if ("1".equals(workType)) {
					showNormalDialog(result);
				} else if ("3".equals(workType)) {
					// The favourite row is built from the downloaded item, with the local file
					// path passed in both path arguments.
					dbHelper.insertVideo( workItem.getId(),workItem.getTag(),result,result,workItem.getImg(),
							workItem.getNickname());
					Toast.makeText(getApplicationContext(), "收藏成功", Toast.LENGTH_SHORT).show();
					// Rebinding refreshes the heart icons, since onHolder rereads the favourites
					// database.
					videoAdapter.notifyDataSetChanged();
				} else {
					// The album copy runs in run() off the calling thread, and OnPostExecute
					// dismisses the dialog and confirms the save.
					new CallbackAsyncTask() {
						@Override
						public void run() {
							SaveUtils.saveVideoToAlbum(VideowpDetailActivity.this, result);
						}
						@Override
						public void OnPostExecute() {
							try {
								mProgressDialog.dismiss();
							} catch (Exception e) {
								e.printStackTrace();
							}
							showTipsDialog();
						}
					}.execute();
				}
			}

			@Override
			public void onFailure(String key, String message) {
				super.onFailure(key, message);

				// The failure message is shown to the user as given and the progress dialog is
				// closed.
				Toast.makeText(getApplicationContext(), message, Toast.LENGTH_SHORT).show();
				Logger.e("xxx", "onFailure=" + key + "/" + message);
				try {
					mProgressDialog.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		// The download starts only after its callback is registered, for the same item captured as
		// workItem.
		downloadManager.addHandler(urlList.get(currentPosition).getVideo());
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Hands the system's permission answer to EasyPermission so that it can call
		// onPermissionsAccess or onPermissionsDismiss.
		EasyPermissionHelper.getInstance().onRequestPermissionsResult(requestCode, permissions, grantResults, this);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only results for request code 1001, the code used in doRequestPermission, are forwarded
		// to EasyPermissionHelper.
		if (requestCode == 1001) {
			EasyPermissionHelper.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}
}
