/*
 * Shows the app's main screen: a tab bar bound to a ViewPager with one fragment per entry of
 * sTitle, plus a search icon that opens VideowpSearchActivity. onCreate builds the tabs and their
 * titles from sTitle, then creates one fragment per index, with index 2 getting an
 * ImageCategoryFragment and every other index an ImageHomeFragment for that index. Tab margins are
 * set later by setIndicator, which is posted to run after onCreate returns and reaches the tab
 * views through reflection.
 */
package com.ls.sjdtbz.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ls.sjdtbz.R;
import com.ls.sjdtbz.ZZApplication;
import com.ls.sjdtbz.adapter.MyFragmentAdapter;
import com.ls.sjdtbz.fragment.ImageCategoryFragment;
import com.ls.sjdtbz.fragment.ImageHomeFragment;
import com.ls.sjdtbz.util.SharedPreferencesSettings;
import com.ls.sjdtbz.util.StatusBarCompat;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

public class HomeActivity extends FragmentActivity implements View.OnClickListener {

    private TabLayout mTabLayout;
    private ViewPager mViewPager;
    private SharedPreferencesSettings sps;

    private ImageView iv_search;
    /**
     * Filled in onCreate in sTitle order and given to the adapter as page titles, so title i
     * belongs to fragment i.
     */
    public List<String> titleLists = new ArrayList<String>();
    private String categoryStr = "";

    /**
     * The position in this array decides the fragment in onCreate: index 2 gets the category
     * fragment and the others a home fragment for their own index.
     */
    public static final int[] sTitle = new int[]{
            R.string.home_tab1,
            R.string.home_tab2,
            R.string.home_tab6
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        ZZApplication.getInstance().addActivity(this);
        StatusBarCompat.setStatusBarColor(HomeActivity.this, Color.parseColor("#FFFFFF"));
        StatusBarCompat.changeToLightStatusBar(HomeActivity.this);

        sps = new SharedPreferencesSettings(this);

        iv_search = (ImageView) findViewById(R.id.iv_search);
        iv_search.setOnClickListener(this);

        mViewPager = (ViewPager) findViewById(R.id.view_pager);
        mTabLayout = (TabLayout) findViewById(R.id.tabLayout);

        // Posted, so it runs only after the rest of onCreate has added the tabs and bound the
        // pager; run at once, it would find no tab views to change.
        mTabLayout.post(new Runnable() {
            @Override
            public void run() {
                setIndicator(mTabLayout, 10, 10);
            }
        });

        for (int i = 0; i < sTitle.length; i++) {
            titleLists.add(getString(sTitle[i]));
            mTabLayout.addTab(mTabLayout.newTab().setText(sTitle[i]));
        }
        // The adapter is only set further down, so titleLists gives the same tab texts as the tabs
        // added in the loop above.
        mTabLayout.setupWithViewPager(mViewPager);

        List<Fragment> fragmentList = new ArrayList<>();
        for (int i = 0; i < sTitle.length; i++) {
            // With three titles this makes ImageHomeFragment.newInstance(0),
            // ImageHomeFragment.newInstance(1) and then the category fragment.
            if (i == 2) {
                fragmentList.add(ImageCategoryFragment.newInstance());
            } else {
                fragmentList.add(ImageHomeFragment.newInstance(i));
            }
        }
        MyFragmentAdapter mAdapter = new MyFragmentAdapter(getSupportFragmentManager(), fragmentList, titleLists);
        mViewPager.setAdapter(mAdapter);
        // A limit equal to the page count (three here) keeps every fragment loaded, so switching
        // tabs does not rebuild them.
        mViewPager.setOffscreenPageLimit(fragmentList.size());


    }



    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_search:
                Intent intent = new Intent(HomeActivity.this, VideowpSearchActivity.class);
                // An empty typeName is passed when opening the search screen from here.
                intent.putExtra("typeName", "");
                startActivity(intent);
                break;

        }

    }

    /**
     * Sets the left and right margins (in dip) of each tab view via reflection on the tab strip.
     */
    public void setIndicator(TabLayout tabs, int leftDip, int rightDip) {
        Class<?> tabLayoutClass = tabs.getClass();
        Field tabStrip = null;
        try {
            // The material TabLayout names the field the same on every SDK_INT. If it is not
            // found, the method returns and the tabs keep their default layout.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator");
            } else {
                tabStrip = tabLayoutClass.getDeclaredField("slidingTabIndicator");
            }
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        }
        if (tabStrip == null)  {
            return;
        }
        tabStrip.setAccessible(true);

        LinearLayout llTab = null;
        try {
            llTab = (LinearLayout) tabStrip.get(tabs);
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        }

        // Dips become pixels through the system display metrics, and the cast truncates: 10 dip at
        // density 2.75 gives 27.5, stored as 27.
        int left = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, leftDip, Resources.getSystem().getDisplayMetrics());
        int right = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, rightDip, Resources.getSystem().getDisplayMetrics());

        for (int i = 0; i < llTab.getChildCount(); i++) {
            View child = llTab.getChildAt(i);
            // Padding is cleared and each tab gets width 0 with weight 1, so the tabs share the
            // strip equally and their margins alone set the gaps between them.
            child.setPadding(0, 0, 0, 0);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1);
            params.leftMargin = left;
            params.rightMargin = right;
            child.setLayoutParams(params);
            child.invalidate();
        }
    }

}
