/*
 * Home screen with a search icon and four tabs, each tab a fragment inside a ViewPager. onCreate
 * turns sTitle into title strings, adds the tabs, links the TabLayout to the pager and gives the
 * pager an adapter holding the home, new, hot and category fragments in that order. After
 * onCreate, a posted call to setIndicator uses reflection to give each tab an equal share of the
 * strip with fixed side margins.
 */
package com.ls.sjdtbz.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.adapter.MyFragmentAdapter;
import com.ls.sjdtbz.fragment.VideoCategoryFragment;
import com.ls.sjdtbz.fragment.VideowpHomeFragment;
import com.ls.sjdtbz.fragment.VideowpHotFragment;
import com.ls.sjdtbz.fragment.VideowpNewFragment;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.util.StatusBarCompat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class VideowpHomeActivity extends FragmentActivity implements View.OnClickListener{
    /**
     * Titles in the same order as the fragment list built in onCreate; titleLists is filled from
     * this array index by index, so a new tab needs an entry both here and among the fragments.
     */
    public static final int[] sTitle = new int[]{
        R.string.video_home_tab1,
            R.string.video_home_tab2,
            R.string.video_home_tab3,
            R.string.video_home_tab4
    };

    private ViewPager mViewPager;

    private TabLayout mTabLayout;
    public List<String> titleLists = new ArrayList<>();


    private SharedPreferencesSettings sps;

    private ImageView iv_search;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);


        ZZApplication.getInstance().addActivity(this);

        StatusBarCompat.setStatusBarColor(this, Color.parseColor("#FFFFFF"));
        StatusBarCompat.changeToLightStatusBar(this);


        sps = new SharedPreferencesSettings(this);

        iv_search=(ImageView)findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);

        // Posted so it runs after onCreate has added the tabs; any exception from the reflection,
        // including a null strip, is printed instead of ending the activity.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                try {
                    setIndicator(mTabLayout, 10, 10);
                }catch (Exception ex){
                    ex.printStackTrace();
                }

            }
        });
        for (int i = 0; i < sTitle.length; i++) {
            titleLists.add(getString(sTitle[i]));
            mTabLayout.addTab(mTabLayout.newTab().setText(sTitle[i]));
        }

        // mTabLayout添加title
        mTabLayout.setupWithViewPager(mViewPager);
        // mViewPager设置适配器
        List<Fragment> fragments = new ArrayList<>();
        fragments.add(VideowpHomeFragment.newInstance(0));
        fragments.add(VideowpNewFragment.newInstance(0));
        fragments.add(VideowpHotFragment.newInstance(0));
        fragments.add(VideoCategoryFragment.newInstance());



        // The adapter gets the fragments together with titleLists, which is parallel to them by
        // index.
        MyFragmentAdapter myFragmentAdapter =
                new MyFragmentAdapter(getSupportFragmentManager(), fragments, titleLists);

        mViewPager.setAdapter(myFragmentAdapter);
        // mViewPager设置缓存页面数量
        mViewPager.setOffscreenPageLimit(fragments.size());

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_search:
                // The search screen is started with an empty typeName extra.
                Intent it=new Intent(this, VideowpSearchActivity.class);
                it.putExtra("typeName","");
                this.startActivity(it);
                break;


        }
    }




    /**
     * 反射修改tab宽度
     * @param leftDip：左边缘以dp为单位
     * @param rightDip：右边缘以dp为单位
     */
    public  void setIndicator (TabLayout tabs,int leftDip, int rightDip) {
        // Reads the tab layout's private strip field through reflection; the LinearLayout it holds
        // contains one child view per tab.
        Class<?> tabLayoutClass = tabs.getClass();
        Field tabStrip = null;
        try {
            int sdkVersion = Integer.parseInt(Build.VERSION.SDK);
            // The material TabLayout names its private tab strip field the same on every API
            // level. If it is not found, the method returns without change.
            if(sdkVersion >= 28){//Android 9.0代码有点不一样
                tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator");
            }else{
                tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator");
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }

        if(tabStrip == null){return;}

        tabStrip.setAccessible(true);
        LinearLayout llTabs = null;
        try {
            llTabs = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Converts dp to pixels with the system display metrics, and the int cast truncates: at
        // density 3.0, 10 dp gives 30 px; at 2.625 it gives 26.25, kept as 26.
        int left = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics()));
        int right = (int) (TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics()));

        for (int i = 0; i < llTabs.getChildCount(); i++) {
            View child = llTabs.getChildAt(i);
            child.setPadding(0, 0, 0, 0);
            // Width 0 with weight 1 makes every tab take an equal share of the strip; for four
            // tabs each gets a quarter minus its own margins, and padding is cleared first so it
            // does not add to that.
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }
}
