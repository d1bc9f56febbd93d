/*
 * Runs a three-page intro: a ViewPager of images with a title, a subtitle and a row of dots that
 * follow the selected page. The arrays titles, subTitles and drawables are parallel and indexed by
 * page. The image and dot views are built from drawables, so adding a page means extending all
 * three arrays together. Skip and Next both mark the guide finished and leave for either a share
 * intent or LaunchActivity.
 */
package org.telegram.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.jaeger.library.StatusBarUtil;
import com.legocity.longchat.R;

import java.util.ArrayList;

import org.telegram.messenger.LocaleController;
import org.telegram.messenger.MessagesController;
import org.telegram.share.ShareIntentHandler;

public class GuideActivity extends Activity {

    private ViewPager mViewPager;
    private ArrayList<ImageView> imageViews;
    private TextView mTvSkip;
    private TextView mTvNext;
    private TextView mTvTitle;
    private TextView mTvSubTitle;
    private LinearLayout mLlDots;
    /**
     * One dot per page, swapped between the selected and unselected drawables in onPageSelected.
     */
    private ImageView[] dotViews;
    private String[] titles;
    private String[] subTitles;
    private int[] drawables;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // Window features must be requested before setContentView, and the theme and status bar
        // are set before super.onCreate.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setTheme(R.style.Theme_TMessages);
        StatusBarUtil.setTransparent(this);
        StatusBarUtil.setLightMode(this);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide);
        final SharedPreferences preferences = MessagesController.getGlobalMainSettings();
        // Stores the current time in the global settings under "intro_crashed_time" each time the
        // guide is created.
        preferences.edit().putLong("intro_crashed_time", System.currentTimeMillis()).apply();
        mViewPager = (ViewPager) findViewById(R.id.viewpager);
        mTvSkip = (TextView) findViewById(R.id.tv_skip);
        mTvNext = (TextView) findViewById(R.id.tv_next);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvSubTitle = (TextView) findViewById(R.id.tv_sub_title);
        mLlDots = (LinearLayout) findViewById(R.id.ll_dots);
        titles = new String[]{LocaleController.getString("GuideTitle1",R.string.GuideTitle1), LocaleController.getString("GuideTitle2",R.string.GuideTitle2), LocaleController.getString("GuideTitle3",R.string.GuideTitle3)};
        subTitles = new String[]{LocaleController.getString("GuideSSubTitle1",R.string.GuideSSubTitle1), LocaleController.getString("GuideSSubTitle2",R.string.GuideSSubTitle2), LocaleController.getString("GuideSSubTitle3",R.string.GuideSSubTitle3)};
        drawables = new int[]{R.drawable.guide_one, R.drawable.guide_two, R.drawable.guide_three};
        // 初始化第一个tab
        mTvTitle.setText(titles[0]);
        mTvSubTitle.setText(subTitles[0]);
        initImages();
        initDots();

        // Skip and Next share one action. onPageSelected shows only one of them at a time.
        mTvSkip.setOnClickListener(v -> startMain(preferences));
        mTvNext.setOnClickListener(v -> startMain(preferences));

    }

    /**
     * Saves isGuideFinish before launching and then finishes this activity, so back navigation
     * does not return to the guide.
     */
    private void startMain(SharedPreferences preferences) {
        preferences.edit().putBoolean("isGuideFinish", true).apply();
        // If the launching intent carries an "args" bundle, ShareIntentHandler may build the next
        // intent from it. A null result falls back to LaunchActivity.
        Intent intent = getIntent() != null ? ShareIntentHandler.createIntent(getIntent().getBundleExtra("args")) : null;
        if (intent == null){
            intent = new Intent(GuideActivity.this, LaunchActivity.class);
        }
        intent.putExtra("fromIntro", true);
        startActivity(intent);
        finish();
    }

    /**
     * Must run before initDots, which sizes its loop on imageViews. Each page keeps one ImageView
     * for its whole life, and VpAdapter adds and removes those same instances.
     */
    private void initImages() {
        imageViews = new ArrayList<>();
        for (int drawable : drawables) {
            ImageView view = new ImageView(this);
            view.setImageResource(drawable);
            imageViews.add(view);
        }
        VpAdapter vpAdapter = new VpAdapter(imageViews);
        mViewPager.setAdapter(vpAdapter);
        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Exactly the dot at the selected position gets the selected drawable. This relies
                // on dotViews having one entry per image view.
                for (int i = 0; i < imageViews.size(); i++) {
                    if (position == i) {
                        dotViews[i].setImageResource(R.drawable.dot_selected);
                    } else {
                        dotViews[i].setImageResource(R.drawable.shape_dot_unselect);
                    }
                }
                mTvTitle.setText(titles[position]);
                mTvSubTitle.setText(subTitles[position]);
                // With three drawables, position 2 is the last page: it shows Next and hides Skip,
                // while positions 0 and 1 do the reverse.
                if (position == drawables.length - 1) {
                    mTvNext.setVisibility(View.VISIBLE);
                    mTvSkip.setVisibility(View.GONE);
                } else {
                    mTvNext.setVisibility(View.GONE);
                    mTvSkip.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

    }

    private void initDots() {
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Margins are in raw pixels, 10 on the left and right of each dot.
        params.setMargins(10, 0, 10, 0);
        dotViews = new ImageView[drawables.length];
        for (int i = 0; i < imageViews.size(); i++) {
            ImageView imgView = new ImageView(this);
            imgView.setLayoutParams(params);
            // Dot 0 starts selected to match the initial page, since onPageSelected does not fire
            // for the first page.
            if (i == 0) {
                imgView.setImageResource(R.drawable.dot_selected);
            } else {
                imgView.setImageResource(R.drawable.shape_dot_unselect);
            }
            dotViews[i] = imgView;
            mLlDots.addView(imgView);
        }
    }

    /**
     * Pages are the prebuilt image views, so each page object is the view itself.
     */
    public class VpAdapter extends PagerAdapter {

        private ArrayList<ImageView> imageViews;

        public VpAdapter(ArrayList<ImageView> imageViews) {
            this.imageViews = imageViews;
        }

        @Override
        public int getCount() {
            return imageViews.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // This holds because instantiateItem returns the view it added.
            return view == object;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView(imageViews.get(position));
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            container.addView(imageViews.get(position));
            return imageViews.get(position);
        }
    }

}
