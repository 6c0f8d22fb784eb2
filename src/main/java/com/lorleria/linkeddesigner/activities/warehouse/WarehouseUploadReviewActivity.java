/*
 * Pages through the given image paths full-screen, one fragment per path, starting at the passed
 * index, and lets the user delete the current image. Deletions are reported only on back press, as
 * the remaining list under selector_results with RESULT_OK.
 */
package com.lorleria.linkeddesigner.activities.warehouse;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.adapters.FragmentListPagerAdapter;
import com.lorleria.linkeddesigner.adapters.ViewPagerFixed;

import java.util.ArrayList;

public class WarehouseUploadReviewActivity extends FragmentActivity implements View.OnClickListener {


    private ViewPagerFixed viewPager;
    private FragmentListPagerAdapter fragmentPagerAdapter;
    private ArrayList<Fragment> fragments;

    private ArrayList<String> paths;

    /**
     * Set by any deletion; decides whether back returns the trimmed list or simply closes.
     */
    private boolean changed;

    @Override
    public void onBackPressed() {
        if (changed) {
            Intent intent = new Intent();
            intent.putStringArrayListExtra("selector_results", paths);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void onClick(View v) {
        int position = viewPager.getCurrentItem();
        // Removes the same position from paths and fragments, so page i keeps showing paths entry
        // i; deleting the last image leaves the screen at once.
        paths.remove(position);
        fragments.remove(position);
        fragmentPagerAdapter.notifyDataSetChanged();
        changed = true;
        if (paths.size() == 0)
            onBackPressed();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upload_review2);

        paths = getIntent().getStringArrayListExtra("FILE_LIST");
        int index = getIntent().getIntExtra("SELECTED_INDEX", 0);

        fragments = new ArrayList<>();
        for (String url: paths) {
            // Each fragment receives its image path under the "path" argument.
            ZoomableImageFragment2 f = new ZoomableImageFragment2();
            Bundle bb = new Bundle();
            bb.putString("path", url);
            f.setArguments(bb);
            fragments.add(f);
        }

        viewPager = (ViewPagerFixed) findViewById(R.id.viewPager);
        fragmentPagerAdapter = new FragmentListPagerAdapter(getSupportFragmentManager(), fragments);
        viewPager.setAdapter(fragmentPagerAdapter);
        viewPager.setCurrentItem(index);

        findViewById(R.id.delete_ll).setOnClickListener(this);
    }
}
