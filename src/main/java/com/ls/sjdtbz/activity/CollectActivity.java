/*
 * Shows the user's favourites in two swipeable tabs: images first, videos second. Each tab is a
 * fragment that MyFragmentAdapter pairs with its title. setupWithViewPager then builds the tabs
 * from the adapter's page titles. The shared header is hidden in favour of the layout's own title
 * bar, whose back arrow finishes the screen.
 */
package com.ls.sjdtbz.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.adapter.MyFragmentAdapter;
import com.ls.sjdtbz.fragment.CollectImageFragment;
import com.ls.sjdtbz.fragment.CollectVideowpFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏：图片、视频两页。
 */
public class CollectActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_collect);
		ZZApplication.getInstance().addActivity(this);
		setHeadVisibility(View.GONE);

		((TextView) findViewById(R.id.tv_base_title)).setText("我的收藏");
		findViewById(R.id.iv_left).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Titles and fragments are matched by index, so both lists must keep the same order and
		// length.
		List<String> titles = new ArrayList<>();
		titles.add("图片");
		titles.add("视频");
		List<Fragment> fragments = new ArrayList<>();
		// CollectImageFragment 只把 type 存进参数，不按它区分
		fragments.add(CollectImageFragment.newInstance(0));
		fragments.add(CollectVideowpFragment.newInstance());

		ViewPager view_pager = (ViewPager) findViewById(R.id.view_pager);
		view_pager.setAdapter(new MyFragmentAdapter(getSupportFragmentManager(), fragments, titles));
		((TabLayout) findViewById(R.id.tabLayout)).setupWithViewPager(view_pager);
	}
}
