/*
 * Builds a five-tab project page: a sliding tab strip over a ViewPager whose pages are project
 * list fragments. onCreate reads the shop id, category id and IS_SPEED flag from the arguments.
 * onCreateView then builds the pages, choosing one of two fragment sets by that flag and handing
 * each page the same shop and category ids. Tab titles are recolored on every page change so that
 * only the selected one uses the highlight color.
 */
package com.lorleria.linkeddesigner.activities.shop.fragments;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.activities.projects.AbnormalProjectsFragment;
import com.lorleria.linkeddesigner.activities.projects.ExpiredProjectsFragment;
import com.lorleria.linkeddesigner.activities.projects.InProgressProjectsFragment;
import com.lorleria.linkeddesigner.activities.projects.OngoingProjectsFragment;
import com.lorleria.linkeddesigner.activities.projects.OngoingProjectsFragment2;
import com.lorleria.linkeddesigner.activities.projects.ProjectListFragment;
import com.lorleria.linkeddesigner.activities.projects.ProjectStateCommentFragment;
import com.lorleria.linkeddesigner.activities.projects.ProjectStateFragment;
import com.lorleria.linkeddesigner.activities.projects.ProjectStateListFragment;
import com.lorleria.linkeddesigner.activities.projects.SuspendedProjectsFragment;
import com.lorleria.linkeddesigner.adapters.CategoryPagerAdapter;
import com.lorleria.linkeddesigner.adapters.ViewPagerFixed;
import com.lorleria.linkeddesigner.model.CategoryModel;
import com.lorleria.linkeddesigner.view.SlidingTabLayout;

import java.util.ArrayList;

public class ProjectTabsFragment extends Fragment {

    /**
     * Five tab titles, built in initViews in the same order as the pages are added.
     */
    private ArrayList<CategoryModel> categories;
    private ViewPagerFixed viewPager;
    private SlidingTabLayout tabLayout;
    private CategoryPagerAdapter pagerAdapter;
    private ArrayList<Fragment> fragments;

    /**
     * Colors read from resources in initViews; highlightTab uses them to paint every title normal
     * and then the selected one.
     */
    private int normalTextColor, selectedTextColor;

    private String shopId;

    private String categoryId;

    /**
     * Taken from the IS_SPEED argument; it stays false when the key or the whole bundle is absent,
     * and it selects which five fragments fill the tabs.
     */
    private boolean isSpeed = false;


    /**
     * Repaints every title with the normal color, then the one at position with the selected
     * color; position must be a valid index into the tab layout's title views.
     */
    private void highlightTab(int position){

        for (int i = 0; i < tabLayout.getTitleTextViews().size(); i++) {
            tabLayout.getTitleTextViews().get(i).setTextColor(normalTextColor);
        }

        tabLayout.getTitleTextViews().get(position).setTextColor(selectedTextColor);

    }


    private void initViews(View rootView){

        categories = new ArrayList<>();

        // Index i sets the i-th title; the switch covers exactly 0 through 4.
        for (int i = 0; i < 5; i++) {
            CategoryModel c = new CategoryModel();

            switch (i){
                case 0:
                    c.setName("全部");
                    break;
                case 1:
                    c.setName("咨询");
                    break;
                case 2:
                    c.setName("进行");
                    break;
                case 3:
                    c.setName("暂停");
                    break;
                case 4:
                    c.setName("完成");
                    break;
            }

            categories.add(c);
        }

        normalTextColor = getResources().getColor(R.color.color_9b9b9b);
        selectedTextColor = getResources().getColor(R.color.color_f2554c);

        fragments = new ArrayList<>();


        // One bundle carries SHOP_ID and CATEGORY_ID to all five pages; either value is null if
        // the arguments lacked it.
        Bundle bundle = new Bundle();
        bundle.putString("SHOP_ID", shopId);
        bundle.putString("CATEGORY_ID", categoryId);

        Fragment fragment1, fragment2, fragment3, fragment4, fragment5;

        // Both branches fill the same five slots in the same order, so the titles stay the same
        // while the page content depends on the flag.
        if(!isSpeed){

            fragment1 = new ProjectStateFragment();
            fragment1.setArguments(bundle);

            fragment2 = new ProjectStateListFragment();
            fragment2.setArguments(bundle);

            fragment3 = new OngoingProjectsFragment();
            fragment3.setArguments(bundle);

            fragment4 = new SuspendedProjectsFragment();
            fragment4.setArguments(bundle);

            fragment5 = new ProjectStateCommentFragment();
            fragment5.setArguments(bundle);


        }else{
            fragment1 = new ProjectListFragment();
            fragment1.setArguments(bundle);

            fragment2 = new AbnormalProjectsFragment();
            fragment2.setArguments(bundle);

            fragment3 = new InProgressProjectsFragment();
            fragment3.setArguments(bundle);

            fragment4 = new ExpiredProjectsFragment();
            fragment4.setArguments(bundle);

            fragment5 = new OngoingProjectsFragment2();
            fragment5.setArguments(bundle);

        }


        fragments.add(fragment1);
        fragments.add(fragment2);
        fragments.add(fragment3);
        fragments.add(fragment4);
        fragments.add(fragment5);

        viewPager = (ViewPagerFixed)rootView.findViewById(R.id.viewPager);
        pagerAdapter = new CategoryPagerAdapter(getActivity().getSupportFragmentManager(), fragments, categories);


        // keep all five pages alive
        viewPager.setOffscreenPageLimit(5);
        viewPager.setAdapter(pagerAdapter);


        tabLayout = (SlidingTabLayout)rootView.findViewById(R.id.sliding_tabs);
        tabLayout.setViewPager(viewPager);

        tabLayout.setDividerColors(Color.TRANSPARENT);

        // Page changes reach highlightTab only through onPageSelected; the scroll callbacks are
        // left empty.
        tabLayout.setOnPageChangeListener(new ViewPager.OnPageChangeListener(){

            @Override
            public void onPageSelected(int arg0) {


                highlightTab(arg0);

            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        // Highlights the first tab at start, because the listener only fires when the page
        // changes.
        highlightTab(0);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Arguments are read here, before onCreateView builds the pages that need them.
        Bundle bundle = this.getArguments();
        if (bundle != null) {

            shopId = bundle.getString("SHOP_ID");
            categoryId = bundle.getString("CATEGORY_ID");
            isSpeed = bundle.getBoolean("IS_SPEED", false);

        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_new_project, container, false);

        initViews(rootView);

        return rootView;
    }
}
