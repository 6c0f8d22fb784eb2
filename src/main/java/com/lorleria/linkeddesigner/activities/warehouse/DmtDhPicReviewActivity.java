/*
 * Full-screen pager of zoomable pictures, opened at a chosen index, with a "current/total" label.
 * Each URL from the FILE_LIST extra becomes one fragment, and the label follows page changes.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.widget.TextView;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.FragmentListPagerAdapter;
import com.lorleria.linkeddesigner.adapters.ViewPagerFixed;

import java.util.ArrayList;

public class DmtDhPicReviewActivity extends FragmentActivity {

    private ViewPagerFixed viewPager;
    private FragmentListPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;

    private TextView pageIndexTv;
    private ArrayList<String> picUrls;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dmt_dh_pic_review);
        // The image loader is initialised here with a default configuration, before the fragments
        // that load the pictures are attached.
        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .build();
        ImageLoader.getInstance().init(config);

        picUrls = getIntent().getStringArrayListExtra("FILE_LIST");
        // Without the extra, the pager opens on the first picture.
        int index = getIntent().getIntExtra("SELECTED_INDEX", 0);

        fragments = new ArrayList<Fragment>();
        // Each fragment receives its own URL under the REAL_URL argument, so pages match the list
        // order.
        for (String picUrl:picUrls) {
            ZoomableImageFragment fragment = new ZoomableImageFragment();
            Bundle args = new Bundle();
            args.putString("REAL_URL", picUrl);
            fragment.setArguments(args);
            fragments.add(fragment);
        }
        pageIndexTv = (TextView) findViewById(R.id.page_index_tv);
        viewPager = (ViewPagerFixed) findViewById(R.id.viewPager);
        pagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(),
                fragments);
        viewPager.setAdapter(pagerAdapter);
        viewPager.setCurrentItem(index);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Positions are zero-based, so the label adds one; page 0 of 5 shows "1/5".
                pageIndexTv.setText((position + 1) + "/" + picUrls.size());
            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        // The page listener is attached after setCurrentItem, so the label for the starting page
        // is set here directly.
        pageIndexTv.setText((index + 1) + "/" + picUrls.size());
    }
}
