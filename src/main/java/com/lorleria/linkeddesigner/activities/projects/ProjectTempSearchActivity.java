/*
 * Collects order search filters and opens a result screen with them. The user chooses which field
 * to search from a popup and types a value. A project range can be set either through a quick-time
 * tag or through CalendarActivity, and a presale range through CalendarActivity; the two calendar
 * requests come back under codes 1000 and 1001. A tag and a calendar result both write
 * projectStartDate and projectEndDate, and each cancels the other: picking a tag overwrites the
 * range, and a calendar result clears the tag. search() sends every filter as extras to
 * SpeedProjectSearchActivity or ProjectSearchActivity, chosen by IS_SPEED, and then finishes this
 * screen.
 */
package com.lorleria.linkeddesigner.activities.projects;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lankton.flowlayout.FlowLayout;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.KeyboardUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

public class ProjectTempSearchActivity extends Activity implements View.OnClickListener{
    /**
     * Selected and unselected tag styles. Each state changes both the background drawable and the
     * text color, and all are loaded once in onCreate.
     */
    private Drawable selectedBackground;
    private Drawable unselectedBackground;
    private TextView searchTypeTv;
    private EditText searchEditText;
    private ImageView clearButton;

    /**
     * Fixed pixel size of every quick-time tag, computed in onCreate.
     */
    private int tagWidth;
    private int tagHeight;
    /**
     * Recreated on every showSearchPopup call; the option listeners dismiss whichever popup is
     * current.
     */
    private PopupWindow popupWindow;
    private int selectedTextColor;
    private int unselectedTextColor;
    private LayoutInflater inflater;

    private LinearLayout locationLayout;
    /**
     * Views of the grid currently on screen. Replaced on each refreshTagList so that a click
     * resets only live views.
     */
    private ArrayList<View> tagViews;
    private ArrayList<String> tags;
    /**
     * Maps tag text to itself. The click handler keeps at most one entry, and applyQuickTime and
     * the QUICK_TIME extra in search() use it only when it holds exactly one.
     */
    private HashMap<String,String> selectedTags=new HashMap<String,String>();

    private TextView projectStartTv;
    private TextView projectTimeSep;
    private TextView projectEndTv;
    private TextView presaleStartTv;
    private TextView presaleTimeSep;
    private TextView presaleEndTv;

    /**
     * Null means the bound is unset. The project pair is shared by the quick-time tags and the
     * calendar result.
     */
    private Date projectStartDate;
    private Date projectEndDate;
    private Date presaleStartDate;
    private Date presaleEndDate;

    /**
     * Taken from the IS_SPEED extra, false when absent; it picks the result activity in search().
     */
    private boolean isSpeed;
    private String shopId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_project_temp_search);

        isSpeed = getIntent().getBooleanExtra("IS_SPEED", false);
        shopId = getIntent().getStringExtra("SHOP_ID");

        selectedTextColor = getApplicationContext().getResources()
                .getColor(R.color.color_white);
        unselectedTextColor = getApplicationContext().getResources().getColor(
                R.color.color_9b9b9b);
        
        selectedBackground = getApplicationContext().getResources().getDrawable(R.drawable.red_solid_border);
        unselectedBackground = getApplicationContext().getResources().getDrawable(R.drawable.white_gary_border);
        // Three tags per row: screen width less 10dp, divided by 3. On a 1080px screen at 3x
        // density, (1080 - 30) / 3 = 350px.
        tagWidth= (int) ((ScreenUtils.getScreenSize(this)[0]- ScreenUtils.dpToPx(getApplicationContext(), 10.0F))/3.0F);
        tagHeight=ScreenUtils.dpToPx(getApplicationContext(), 34.0F);
        inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        searchTypeTv = (TextView) findViewById(R.id.search_title_tv);
        searchEditText = (EditText) findViewById(R.id.search_et);

        projectStartTv = (TextView) findViewById(R.id.project_start_tv);
        projectTimeSep = (TextView) findViewById(R.id.project_time_sep);
        projectEndTv = (TextView) findViewById(R.id.project_end_tv);
        findViewById(R.id.project_time_ll).setOnClickListener(this);
        
        presaleStartTv = (TextView) findViewById(R.id.presale_start_tv);
        presaleTimeSep = (TextView) findViewById(R.id.presale_time_sep);
        presaleEndTv = (TextView) findViewById(R.id.presale_end_tv);
        findViewById(R.id.presale_time_ll).setOnClickListener(this);

        // Order matters: setupSearchBar assigns clearButton, which resetFilters uses, and
        // refreshTagList needs the inflater and tag sizes set above.
        setupSearchBar();
        refreshTagList();

        findViewById(R.id.search_title_ll).setOnClickListener(this);
        findViewById(R.id.search_btn).setOnClickListener(this);
        findViewById(R.id.cancel_tv).setOnClickListener(this);
        findViewById(R.id.reset_btn).setOnClickListener(this);
    }

    /**
     * Returns every filter to its default: the order-name field, empty text, no tag and both
     * ranges unset. selectedTags is cleared before the grid is rebuilt so that no tag stays
     * highlighted.
     */
    private void resetFilters() {
        searchTypeTv.setText("订单名称");
        searchEditText.setText(null);
        clearButton.setVisibility(View.GONE);

        selectedTags.clear();
        refreshTagList();

        projectStartDate = null;
        projectEndDate = null;
        projectStartTv.setText(null);
        projectEndTv.setText(null);
        projectTimeSep.setVisibility(View.GONE);

        presaleStartDate = null;
        presaleEndDate = null;
        presaleStartTv.setText(null);
        presaleEndTv.setText(null);
        presaleTimeSep.setVisibility(View.GONE);
    }


    /**
     * Inflates a fresh popup each time. Each of the three options dismisses it and writes its
     * label into searchTypeTv; search() sends that label as SEARCH_KEY, and resetFilters restores
     * it to the order-name label.
     */
    private void showSearchPopup(View anchorView) {
        View minePopView = LayoutInflater.from(ProjectTempSearchActivity.this)
                .inflate(R.layout.search_pop_window, null);
        minePopView.findViewById(R.id.search_name_ll).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        searchTypeTv.setText("订单名称");
                    }
                });
        minePopView.findViewById(R.id.search_sku_ll).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        searchTypeTv.setText("订单编号");
                    }
                });
        minePopView.findViewById(R.id.search_customer_ll).setOnClickListener(
                new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        popupWindow.dismiss();
                        searchTypeTv.setText("客户名称");
                    }
                });

        // Focusable, and with the background drawable set below, so a touch outside dismisses the
        // popup.
        popupWindow = new PopupWindow(minePopView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT, true);
        popupWindow.setTouchable(true);
        popupWindow
                .setTouchInterceptor(new View.OnTouchListener() {

                    // Returning false lets every touch reach the popup's own views.
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        return false;
                    }
                });
        popupWindow.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.gengduo2));
        // Both offsets are -5dp, so the popup is drawn 5dp left of and 5dp above the anchor's
        // bottom-left corner.
        int x = ScreenUtils.dpToPx(getApplicationContext(), -5.0F);
        int y = ScreenUtils.dpToPx(getApplicationContext(), -5.0F);
        popupWindow.showAsDropDown(anchorView, y, x);
    }

    /**
     * Rebuilds the whole tag grid from FormatUtils.getOrderPeriodOptions() and marks the tag that is
     * stored in selectedTags.
     */
    private void refreshTagList() {
        // All children of loc_ll are removed and rebuilt, so the tag views, their listeners and
        // tagViews always describe the same grid.
        locationLayout = (LinearLayout) findViewById(R.id.loc_ll);
        locationLayout.removeAllViews();
        tagViews = new ArrayList<View>();

        // The tag labels come from FormatUtils; applyQuickTime only sets a range for the labels it
        // matches.
        tags = FormatUtils.getOrderPeriodOptions();
        View headView = inflater.inflate(R.layout.sort_block_no_title_view, null);
        FlowLayout flowLayout = (FlowLayout) headView
                .findViewById(R.id.attribute_type_cv);
        flowLayout.relayoutToCompress();
        for (String tag : tags) {
            RelativeLayout tagLayout = (RelativeLayout) inflater.inflate(
                    R.layout.tag_equal_text_view3, null);
            TextView textView = (TextView) tagLayout.findViewById(R.id.tag_tv);
            textView.setText(tag);
            // The label is also stored as the view's tag, and the click handler keys selectedTags
            // on it.
            tagLayout.setTag(tag);
            flowLayout.addView(tagLayout, new ViewGroup.LayoutParams(tagWidth, tagHeight));
            tagViews.add(tagLayout);
            tagLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Every tag is first painted unselected; then the clicked one is either
                    // deselected or made the only selection.
                    for(View v:tagViews){
                        v.findViewById(R.id.tag_tv).setBackgroundDrawable(unselectedBackground);
                        ((TextView)v.findViewById(R.id.tag_tv)).setTextColor(unselectedTextColor);
                    }

                    // Clicking the highlighted tag removes it and empties the project range it had
                    // set. The separator is hidden because no range remains.
                    if(selectedTags.containsKey(view.getTag().toString())){
                        selectedTags.remove(view.getTag().toString());

                        projectStartDate = null;
                        projectEndDate = null;
                        projectStartTv.setText(FormatUtils.formatChineseDate(projectStartDate));
                        projectEndTv.setText(FormatUtils.formatChineseDate(projectEndDate));
                        projectTimeSep.setVisibility(View.GONE);
                    }else{
                        view.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBackground);
                        ((TextView)view.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                        // Clearing before put keeps a single entry, which is the size
                        // applyQuickTime requires before it sets the range displayed on the next
                        // lines.
                        selectedTags.clear();
                        selectedTags.put(view.getTag().toString(),view.getTag().toString());
                        applyQuickTime();
                        projectStartTv.setText(FormatUtils.formatChineseDate(projectStartDate));
                        projectEndTv.setText(FormatUtils.formatChineseDate(projectEndDate));
                        projectTimeSep.setVisibility(View.VISIBLE);
                    }
                }
            });
            // Keeps a tag highlighted across rebuilds. After resetFilters or a calendar result the
            // map is empty, so no tag is highlighted.
            if (selectedTags.containsKey(tag)) {
                tagLayout.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBackground);
                ((TextView) tagLayout.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
            }
        }
        locationLayout.addView(headView);
    }

    /**
     * The clear button only empties the text; the text watcher then hides it.
     */
    private void setupSearchBar() {
        clearButton = (ImageView)findViewById(R.id.clear_btn);
        
        clearButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				searchEditText.setText(null);
			}
		});

        searchEditText.addTextChangedListener(textWatcher);
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                switch (actionId) {
                    // The keyboard's search action hides the keyboard and runs the same search as
                    // the search button. Returning true consumes the action; other actions fall
                    // through.
                    case EditorInfo.IME_ACTION_SEARCH:
                        KeyboardUtil.hideKeyboard(searchEditText);
                        search();
                        return true;
                    default:
                        return false;
                }
            }
        });
    }

    /**
     * A field initializer, so it exists before onCreate calls setupSearchBar. Spaces count as
     * text: a field holding "  " still shows the clear button.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {
            if (searchEditText.getText().toString().equals("")) {
                clearButton.setVisibility(View.GONE);
            } else {
                clearButton.setVisibility(View.VISIBLE);
            }
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }
    };

    // Sets the project date range from the selected quick-time tag, ending today
    private void applyQuickTime() {
        // Acts only when exactly one tag is selected. An unmatched label leaves both dates as they
        // were.
        if (selectedTags.size() == 1) {

            ArrayList<String> temp = new ArrayList<>();
            temp.addAll(selectedTags.keySet());

            final Date now = new Date();
            switch (temp.get(0)) {
                case "三天内订单":
                    // The end is midnight at the start of today in the default time zone. Each
                    // branch subtracts a fixed number of days from it.
                    projectEndDate = new Date(now.getYear(), now.getMonth(), now.getDate());
                    projectStartDate = new Date(projectEndDate.getTime() - 1000L * 60 * 60 * 24 * 3);
                    break;
                case "近一周订单":
                    projectEndDate = new Date(now.getYear(), now.getMonth(), now.getDate());
                    projectStartDate = new Date(projectEndDate.getTime() - 1000L * 60 * 60 * 24 * 7);
                    break;
                case "半个月内订单":
                    projectEndDate = new Date(now.getYear(), now.getMonth(), now.getDate());
                    projectStartDate = new Date(projectEndDate.getTime() - 1000L * 60 * 60 * 24 * 15);
                    break;
                case "一个月内订单":
                    projectEndDate = new Date(now.getYear(), now.getMonth(), now.getDate());
                    projectStartDate = new Date(projectEndDate.getTime() - 1000L * 60 * 60 * 24 * 30);
                    break;
                case "三个月内订单":
                    projectEndDate = new Date(now.getYear(), now.getMonth(), now.getDate());
                    // Months are counted as 30 days: three months is 90 days, half a year is 180
                    // days and one year is 365 days.
                    projectStartDate = new Date(projectEndDate.getTime() - 1000L * 60 * 60 * 24 * 30 * 3);
                    break;
                case "半年内订单":
                    projectEndDate = new Date(now.getYear(), now.getMonth(), now.getDate());
                    projectStartDate = new Date(projectEndDate.getTime() - 1000L * 60 * 60 * 24 * 30 * 6);
                    break;
                case "一年内订单":
                    projectEndDate = new Date(now.getYear(), now.getMonth(), now.getDate());
                    // The 1000L makes the product a long: 1000 * 60 * 60 * 24 * 365 =
                    // 31,536,000,000, which would overflow an int.
                    projectStartDate = new Date(projectEndDate.getTime() - 1000L * 60 * 60 * 24 * 365);
                    break;
            }
        }
    }

    /**
     * Sends the trimmed search label and value, every date bound and the shop id. Unset bounds go
     * as null extras.
     */
    private void search() {
        String searchKey = searchTypeTv.getText().toString().trim();
        String searchValue = searchEditText.getText().toString().trim();

        Intent intent;
        if (isSpeed) {
            intent = new Intent(this, SpeedProjectSearchActivity.class);
        } else {
            intent = new Intent(this, ProjectSearchActivity.class);
        }

        intent.putExtra("SEARCH_KEY", searchKey);
        intent.putExtra("SEARCH_TEXT", searchValue);
        intent.putExtra("START_TIME", projectStartDate);
        intent.putExtra("END_TIME", projectEndDate);
        intent.putExtra("WORK_START_TIME", presaleStartDate);
        intent.putExtra("WORK_END_TIME", presaleEndDate);
        intent.putExtra("SHOP_ID", shopId);
        // QUICK_TIME is added only when one tag is selected, alongside the range that tag
        // produced.
        if (selectedTags.size() == 1) {
            ArrayList<String> temp = new ArrayList<>();
            temp.addAll(selectedTags.keySet());
            intent.putExtra("QUICK_TIME",temp.get(0));
        }
        startActivity(intent);
        // Finishing removes this filter screen, so leaving the results does not return to it.
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Code 1000 is the project range from project_time_ll and 1001 is the presale range;
        // cancelled results leave the filters unchanged. A calendar project range replaces any
        // quick-time tag, so selectedTags is cleared and the grid is rebuilt without a highlight.
        if (requestCode == 1000 && resultCode == RESULT_OK) {
            projectStartDate = (Date) data.getSerializableExtra("START_TIME");
            projectEndDate = (Date) data.getSerializableExtra("END_TIME");

            selectedTags.clear();
            refreshTagList();

            projectStartTv.setText(FormatUtils.formatChineseDate(projectStartDate));
            projectEndTv.setText(FormatUtils.formatChineseDate(projectEndDate));
            // The separator between the dates shows only when both bounds are set.
            if (projectStartDate != null && projectEndDate != null) {
                projectTimeSep.setVisibility(View.VISIBLE);
            } else {
                projectTimeSep.setVisibility(View.GONE);
            }
        } else if (requestCode == 1001 && resultCode == RESULT_OK) {
            presaleStartDate = (Date) data.getSerializableExtra("START_TIME");
            presaleEndDate = (Date) data.getSerializableExtra("END_TIME");
            presaleStartTv.setText(FormatUtils.formatChineseDate(presaleStartDate));
            presaleEndTv.setText(FormatUtils.formatChineseDate(presaleEndDate));
            if (presaleStartDate != null && presaleEndDate != null) {
                presaleTimeSep.setVisibility(View.VISIBLE);
            } else {
                presaleTimeSep.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.reset_btn:
                resetFilters();
                break;

            case R.id.cancel_tv:
                finish();
                break;

            case R.id.search_title_ll:
                showSearchPopup(view);
                break;

            // The current range is passed so the calendar opens with it. The result comes back
            // through onActivityResult under the same code.
            case R.id.project_time_ll:
                Intent intent = new Intent(this, CalendarActivity.class);
                intent.putExtra("START_TIME", projectStartDate);
                intent.putExtra("END_TIME", projectEndDate);
                startActivityForResult(intent, 1000);
                break;

            case R.id.presale_time_ll:
                Intent intent1 = new Intent(this, CalendarActivity.class);
                intent1.putExtra("START_TIME", presaleStartDate);
                intent1.putExtra("END_TIME", presaleEndDate);
                startActivityForResult(intent1, 1001);
                break;

            case R.id.search_btn:
                search();
                break;
        }
    }
}
