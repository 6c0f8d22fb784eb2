/*
 * Builds and runs a filter panel: applyFilter fills each section from given values and shows the
 * panel. The sections are location, a shop-type attribute, a price range, project location,
 * product attribute, order attribute, service tags and two award toggles. Tag click handlers
 * record the user's choices in shared fields (the selected views, selectedServiceTags and the two
 * selected award TextViews). The commit button's submitFilter reads those fields back as
 * type/value pairs and passes them to the AttributeSelectListener. applyFilter must run before
 * commit, because submitFilter dereferences the award TextViews, and only setAwardSelected and
 * setAwardItemSelected assign them. showLocations must precede showProjectLocations, which reuses
 * the city list that showLocations loads.
 */
package com.lorleria.linkeddesigner.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lankton.flowlayout.FlowLayout;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.AttributeSelectListener;
import com.lorleria.linkeddesigner.model.CityChooseModel;
import com.lorleria.linkeddesigner.model.FieldValueModel;

import java.util.ArrayList;
import java.util.LinkedList;

// 筛选菜单
public class AttributeFilterView {
    /**
     * City that the clear button passes back into applyFilter, so clearing highlights this city
     * instead of leaving the location unset.
     */
    private String defaultCity;// 默认城市
    /**
     * Every city tag from every region group, kept so a click can un-highlight tags in other
     * groups too; the location choice is therefore single-select across the whole location
     * section, not per group.
     */
    private ArrayList<View> locTagViews = new ArrayList<>();// 城市标签
    /**
     * Same role as locTagViews, for the project-location section.
     */
    private ArrayList<View> projectLocTagViews = new ArrayList<>();// 案例城市标签
    /**
     * Loaded by showLocations and reused by showProjectLocations; while it is null, the
     * project-location section is not rebuilt.
     */
    private LinkedList<CityChooseModel> cityModels;// 城市及区域数据源
    /**
     * Chooses which attribute source, title and order-attribute source the show* methods use; the
     * recognised values are xgt, dmt, dh, sp and bim.
     */
    private String shopType;
    /**
     * Width given to every tag; tagHeight is used only by the special and service tags, while the
     * order, product and location tags wrap their content height.
     */
    private int tagWidth;
    private int tagHeight;
    /**
     * Set by showShopAttributes for the current shop type; also submitted as the attribute filter
     * type, so the submitted type is whatever title was last shown.
     */
    private String attributeTitle;// 属性标题
    private TextView currentProjectCityTitle;// 案例城市标题
    /**
     * Set by showOrderAttributes; submitted as the order filter type, and kept from a previous
     * call when the shop type matches no branch.
     */
    private String orderAttrTitle;// 标题
    /**
     * The project-location tag that is currently highlighted; null means no project-location
     * filter is submitted.
     */
    private View selectedProjectLocView;// 城市View
    private View selectedProductView;
    private View selectedOrderView;
    /**
     * Shared by showSpecialTags and showSpecialNames, because only one of them fills specialLayout
     * for a given shop type.
     */
    private View selectedStyleView;
    /**
     * The list passed into showOtherServiceTags, stored as the same reference; tag clicks add to
     * and remove from it directly.
     */
    private ArrayList<String> selectedServiceTags;
    private int selectedTextColor;
    private int unselectedTextColor;
    private TextView awardTv;
    private TextView noAwardTv;
    /**
     * Whichever of awardTv or noAwardTv is highlighted; submitFilter compares its text to decide
     * the award flag.
     */
    private TextView selectedAwardTv;
    private TextView awardItemTv;
    private TextView noAwardItemTv;
    /**
     * Item-level counterpart of selectedAwardTv, assigned by setAwardItemSelected.
     */
    private TextView selectedAwardItemTv;
    /**
     * A single Drawable and colour pair marks the selected state, and another pair the unselected
     * state, for every tag in the panel.
     */
    private Drawable selectedBg;
    private Drawable unselectedBg;
    private LayoutInflater inflater;
    private Context context;
    private AttributeSelectListener filterListener;// 筛选接口

    // 筛选界面视图组件
    private View rootView;
    private TextView currentProjectCityText;
    private TextView currentLocText;
    private ImageView locArrow;
    private ImageView projectLocArrow;
    private LinearLayout locLayout;
    private LinearLayout projectLocLayout;
    private LinearLayout specialLayout;
    private LinearLayout productAttrLayout;
    private LinearLayout orderAttrLayout;
    private LinearLayout otherServiceLayout;
    private View currentProjectCityLayout;
    private Drawable arrowUpDrawable;
    private Drawable arrowDownDrawable;

    /**
     * Caches the resources, looks up the section containers in rootView and wires the static
     * buttons; no tags are built until applyFilter or a show method runs.
     */
    public AttributeFilterView(Context context, String moduleType, String shopType, View rootView, String defaultCity,
                               int tagWidth, int tagHeight, AttributeSelectListener filterListener) {
        this.defaultCity = defaultCity;
        this.tagWidth = tagWidth;
        this.tagHeight = tagHeight;
        selectedBg = context.getResources().getDrawable(R.drawable.red_solid_border);
        unselectedBg = context.getResources().getDrawable(R.drawable.white_gary_border);
        arrowUpDrawable = context.getResources().getDrawable(R.drawable.shang);
        arrowDownDrawable = context.getResources().getDrawable(R.drawable.xia);
        selectedTextColor = context.getResources().getColor(R.color.color_white);
        unselectedTextColor = context.getResources().getColor(R.color.color_9b9b9b);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
        this.shopType = shopType;
        this.rootView = rootView;

        // The arrow collapses or expands the location tag list and swaps its arrow image to match.
        locArrow = (ImageView) rootView.findViewById(R.id.loc_iv);
        locArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locLayout.getVisibility() == View.VISIBLE) {
                    locLayout.setVisibility(View.GONE);
                    locArrow.setBackgroundDrawable(arrowDownDrawable);
                } else {
                    locLayout.setVisibility(View.VISIBLE);
                    locArrow.setBackgroundDrawable(arrowUpDrawable);
                }
            }
        });
        // Same collapse and expand toggle, for the project-location list.
        projectLocArrow = (ImageView) rootView.findViewById(R.id.project_loc_iv);
        projectLocArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (projectLocLayout.getVisibility() == View.VISIBLE) {
                    projectLocLayout.setVisibility(View.GONE);
                    projectLocArrow.setBackgroundDrawable(arrowDownDrawable);
                } else {
                    projectLocLayout.setVisibility(View.VISIBLE);
                    projectLocArrow.setBackgroundDrawable(arrowUpDrawable);
                }
            }
        });
        currentProjectCityTitle = (TextView) rootView.findViewById(R.id.current_project_city_title);
        currentProjectCityLayout = rootView.findViewById(R.id.current_project_city_ll);
        currentProjectCityText = (TextView) rootView.findViewById(R.id.current_project_city_tv);
        currentLocText = (TextView) rootView.findViewById(R.id.current_loc_tv);
        locLayout = (LinearLayout) rootView.findViewById(R.id.loc_ll);
        projectLocLayout = (LinearLayout) rootView.findViewById(R.id.project_loc_ll);
        specialLayout = (LinearLayout) rootView.findViewById(R.id.special_ll);
        productAttrLayout = (LinearLayout) rootView.findViewById(R.id.product_attribute_ll);
        orderAttrLayout = (LinearLayout) rootView.findViewById(R.id.order_attribute_ll);
        otherServiceLayout = (LinearLayout) rootView.findViewById(R.id.other_service_ll);
        // Closing hides the panel without submitting, so any tags clicked since the last
        // applyFilter stay highlighted but are not reported.
        rootView.findViewById(R.id.attribute_close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttributeFilterView.this.rootView.setVisibility(View.GONE);
                AttributeFilterView.this.filterListener.onAttributeClose();
            }
        });
        // Rebuilds every section from defaults: the default city, "all" for the attributes, no
        // price or project city, no service tags and both award toggles off. It also makes the
        // panel visible again.
        rootView.findViewById(R.id.clear_attribute_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                applyFilter(AttributeFilterView.this.defaultCity, "all", null, null, "all", "all",
                        new ArrayList<String>(), false, false);
            }
        });
        rootView.findViewById(R.id.commit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitFilter();
            }
        });
        // ALBUM hides the location list, the item-award row and the sub-part block, and shows the
        // shop-award row. The other module types leave the layout's own visibility.
        if (moduleType.equals("ALBUM")) {
            rootView.findViewById(R.id.loc_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.item_award_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.sub_part_ll).setVisibility(View.GONE);
            rootView.findViewById(R.id.award_ll).setVisibility(View.VISIBLE);
        }
        // Assigned last, but the click handlers above only dereference it when clicked, which
        // cannot happen before the constructor returns.
        this.filterListener = filterListener;
    }

    // 选择筛选属性后提交
    private void submitFilter() {
        // Converts the panel's current selections into filter type/value pairs, validates the
        // price range and reports everything through onAttributeSelect. An invalid price shows a
        // toast and returns without reporting or hiding the panel.
        String cityFilterType = null;// 筛选城市级别
        String cityFilterValue = null;// 筛选城市名称
        // The location value is read from the label text, which showLocations and the location tag
        // clicks set, not from a stored tag view.
        String city = currentLocText.getText().toString().trim();
        // 全国 gives a null type, the four region names give "area", and any other text is treated
        // as a city name. The label's text is always sent as the value, even when it is empty.
        switch (city) {
            case "全国":
                cityFilterType = null;// 查看全国店铺时,城市级别为null
                cityFilterValue = city;
                break;
            case "华北东北":
            case "中部西部":
            case "华南":
            case "华东":
                cityFilterType = "area";
                cityFilterValue = city;
                break;
            default:
                cityFilterType = "city";
                cityFilterValue = city;
                break;
        }

        // The attribute value stays null when no style tag is highlighted or the highlighted tag's
        // value is 不限. Otherwise the tag's stored value is sent.
        String attributeFilterType = attributeTitle;
        String attributeFilterValue = null;
        if (selectedStyleView != null && !selectedStyleView.getTag().toString().trim().equals("不限")) {
            attributeFilterValue = selectedStyleView.getTag().toString().trim();
        }

        String priceFilterValue = null;
        EditText minEt = (EditText) rootView.findViewById(R.id.min_et);
        EditText maxEt = (EditText) rootView.findViewById(R.id.max_et);
        // A price is sent only when both boxes are filled; one empty box means no price filter,
        // not an error.
        if (minEt.getText().toString().trim().equals("") || maxEt.getText().toString().trim().equals("")) {
            priceFilterValue = null;
        } else {
            int min;
            int max;
            try {
                min = Integer.parseInt(minEt.getText().toString().trim());
                max = Integer.parseInt(maxEt.getText().toString().trim());
            } catch (NumberFormatException e) {
                DialogHelper.showToast(context, "请设置正确的价格区间！");
                return;
            }
            // Equal bounds are rejected as well, so min must be strictly less than max.
            if (min >= max) {
                DialogHelper.showToast(context, "请设置正确的价格区间！");
                return;
            } else {
                // Multiplies by 100 before sending: min 5 and max 20 become "500-2000", which
                // fillPriceRange divides back to 5 and 20.
                priceFilterValue = min * 100 + "-" + max * 100;
            }
        }
        String projectCityFilterType = null;
        String projectCityFilterValue = null;
        // Maps the project location the same way as the main location but with the
        // project-specific type names; with no highlighted tag, both type and value stay null.
        if (selectedProjectLocView != null) {
            projectCityFilterValue = selectedProjectLocView.getTag().toString().trim();
            switch (projectCityFilterValue) {
                case "全国":
                    projectCityFilterType = null;
                    break;
                case "华北东北":
                case "中部西部":
                case "华南":
                case "华东":
                    projectCityFilterType = "projectLocationArea";
                    break;
                default:
                    projectCityFilterType = "projectLocationCity";
                    break;
            }
        }
        String productAttrFilterValue = null;
        // As with the style attribute, only a tag value of 不限 is turned into null here.
        if (selectedProductView != null && !selectedProductView.getTag().toString().trim().equals("不限")) {
            productAttrFilterValue = selectedProductView.getTag().toString().trim();
        }
        String orderAttrFilterType = orderAttrTitle;
        String orderAttrFilterValue = null;
        if (selectedOrderView != null && !selectedOrderView.getTag().toString().trim().equals("不限")) {
            orderAttrFilterValue = selectedOrderView.getTag().toString().trim();
        }
        // Copies the service tags into a new list, so the list handed to the listener is not the
        // one the tag clicks keep changing.
        ArrayList<String> serviceFilterValues = new ArrayList<>();
        if (selectedServiceTags != null) {
            serviceFilterValues.addAll(selectedServiceTags);
        }
        // The award flag is true only when the highlighted award view's text is exactly 精选. Any
        // other text, including the no-award option's text, gives false.
        boolean isAward = true;
        if (selectedAwardTv.getText().toString().trim().equals("精选")) {
            isAward = true;
        } else {
            isAward = false;
        }
        boolean isItemAward = true;
        if (selectedAwardItemTv.getText().toString().trim().equals("精选")) {
            isItemAward = true;
        } else {
            isItemAward = false;
        }
        // There are thirteen positional arguments, several of them adjacent Strings, so their
        // order must match the listener's parameter order exactly.
        filterListener.onAttributeSelect(cityFilterType, cityFilterValue, attributeFilterType, attributeFilterValue,
                priceFilterValue, projectCityFilterType, projectCityFilterValue, productAttrFilterValue,
                orderAttrFilterType, orderAttrFilterValue, serviceFilterValues, isAward, isItemAward);
        // The panel is hidden only after a successful submit; the validation returns above leave
        // it open.
        rootView.setVisibility(View.GONE);
    }

    // 显示其它服务标签数据源
    private void showOtherServiceTags(ArrayList<String> otherServiceFilterValues) {
        // Rebuilds the service-tag section as a multi-select list from ShopApi's "tag" values for
        // the shop table. If ShopApi returns null, the section and selectedServiceTags keep their
        // previous state.
        String fieldName = "tag";
        String tableName = "shop";
        ArrayList<FieldValueModel> tagsSource = ShopApi.getFieldValues(context, shopType, fieldName, tableName);
        if (tagsSource != null) {
            otherServiceLayout.removeAllViews();
            // Stores the caller's list rather than a copy, so tag clicks change the very list that
            // was passed to applyFilter.
            this.selectedServiceTags = otherServiceFilterValues;
            View locSortView = inflater.inflate(R.layout.loc_sort_block_view, null);
            TextView titleTv = (TextView) locSortView.findViewById(R.id.attribute_title_tv);
            final FlowLayout flow = (FlowLayout) locSortView.findViewById(R.id.attribute_type_cv);
            flow.relayoutToCompress();
            titleTv.setText("其他服务标签");
            for (FieldValueModel tagModel : tagsSource) {
                String tagTitle = tagModel.getLabel();
                final String tagValue = tagModel.getValue();
                final RelativeLayout singleTag = (RelativeLayout) inflater.inflate(R.layout.tag_equal_text_view3, null);
                TextView tagText = (TextView) singleTag.findViewById(R.id.tag_tv);
                tagText.setText(tagTitle);
                singleTag.setTag(tagValue);
                // Each tag view's tag holds the option's value, not its label; selection and
                // submission compare values.
                flow.addView(singleTag, new ViewGroup.LayoutParams(tagWidth, tagHeight));
                singleTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Toggles membership by matching the clicked tag's value. A present value
                        // is removed and the tag drawn unselected; an absent one is appended and
                        // drawn selected.
                        int index = -1;
                        for (int i = 0; i < selectedServiceTags.size(); i++) {
                            if (selectedServiceTags.get(i).equals(v.getTag().toString().trim())) {
                                index = i;
                                break;
                            }
                        }
                        if (index != -1) {
                            selectedServiceTags.remove(index);
                            v.findViewById(R.id.tag_tv).setBackgroundDrawable(unselectedBg);
                            ((TextView) v.findViewById(R.id.tag_tv)).setTextColor(unselectedTextColor);
                        } else {
                            selectedServiceTags.add(v.getTag().toString().trim());
                            v.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBg);
                            ((TextView) v.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                        }
                    }
                });
                // Pre-highlights a tag whose value is already in the incoming list; values with no
                // matching tag stay in the list and are still submitted.
                for (String otherServiceFilterValue : selectedServiceTags) {
                    if (otherServiceFilterValue.equals(tagValue)) {
                        singleTag.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBg);
                        ((TextView) singleTag.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                        break;
                    }
                }
            }
            otherServiceLayout.addView(locSortView);
        }
    }

    // 显示弹出式属性窗口--制作手法
    private void showSpecialTags(ArrayList<FieldValueModel> tagSource, String shopFilterValue) {
        // Rebuilds specialLayout as a single-select list of label/value options titled with
        // attributeTitle. The tag whose value equals shopFilterValue is pre-highlighted and
        // recorded as selectedStyleView.
        if (tagSource != null) {
            specialLayout.removeAllViews();
            View locSortView = inflater.inflate(R.layout.loc_sort_block_view, null);
            TextView titleTv = (TextView) locSortView.findViewById(R.id.attribute_title_tv);
            final FlowLayout flow = (FlowLayout) locSortView.findViewById(R.id.attribute_type_cv);
            flow.relayoutToCompress();
            titleTv.setText(attributeTitle);
            for (FieldValueModel tagModel : tagSource) {
                String tagTitle = tagModel.getLabel();
                final String tagValue = tagModel.getValue();
                final RelativeLayout singleTag = (RelativeLayout) inflater.inflate(R.layout.tag_equal_text_view2, null);
                TextView tagText = (TextView) singleTag.findViewById(R.id.tag_tv);
                tagText.setText(tagTitle);
                singleTag.setTag(tagValue);
                flow.addView(singleTag, new ViewGroup.LayoutParams(tagWidth, tagHeight));
                singleTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Clears the highlight on every tag in this one flow before marking the
                        // clicked tag, which keeps the group single-select.
                        int childCount = flow.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            flow.getChildAt(i).findViewById(R.id.tag_tv).setBackgroundDrawable(unselectedBg);
                            ((TextView) flow.getChildAt(i).findViewById(R.id.tag_tv)).setTextColor(unselectedTextColor);
                        }
                        v.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBg);
                        ((TextView) v.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                        selectedStyleView = v;
                    }
                });
                // When no value matches, selectedStyleView keeps whatever view it held before this
                // rebuild.
                if (tagValue.equals(shopFilterValue)) {
                    singleTag.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBg);
                    ((TextView) singleTag.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                    selectedStyleView = singleTag;
                }
            }
            specialLayout.addView(locSortView);
        }
    }

    // 是否在精选店铺
    private void setAwardSelected(boolean isAward) {
        // Highlights the award or no-award option from the flag, records it in selectedAwardTv and
        // installs click handlers that switch the highlight between the two. The views are looked
        // up again on each call and their old listeners replaced.
        noAwardTv = (TextView) rootView.findViewById(R.id.no_award_tv);
        awardTv = (TextView) rootView.findViewById(R.id.award_tv);
        if (isAward) {
            noAwardTv.setBackgroundDrawable(unselectedBg);
            noAwardTv.setTextColor(unselectedTextColor);
            awardTv.setBackgroundDrawable(selectedBg);
            awardTv.setTextColor(selectedTextColor);
            selectedAwardTv = awardTv;
        } else {
            noAwardTv.setBackgroundDrawable(selectedBg);
            noAwardTv.setTextColor(selectedTextColor);
            awardTv.setBackgroundDrawable(unselectedBg);
            awardTv.setTextColor(unselectedTextColor);
            selectedAwardTv = noAwardTv;
        }
        noAwardTv.setOnClickListener(null);
        awardTv.setOnClickListener(null);
        noAwardTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noAwardTv.setBackgroundDrawable(selectedBg);
                noAwardTv.setTextColor(selectedTextColor);
                awardTv.setBackgroundDrawable(unselectedBg);
                awardTv.setTextColor(unselectedTextColor);
                selectedAwardTv = noAwardTv;
            }
        });
        awardTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noAwardTv.setBackgroundDrawable(unselectedBg);
                noAwardTv.setTextColor(unselectedTextColor);
                awardTv.setBackgroundDrawable(selectedBg);
                awardTv.setTextColor(selectedTextColor);
                selectedAwardTv = awardTv;
            }
        });
    }

    // 显示弹出式属性窗口--模型精度/规模
    private void showSpecialNames(ArrayList<String> tagNames, String parameterFilterValue) {
        // Same single-select list as showSpecialTags, but built from plain names, where each tag's
        // label and stored value are the same string.
        if (tagNames != null) {
            specialLayout.removeAllViews();
            View locSortView = inflater.inflate(R.layout.loc_sort_block_view, null);
            TextView titleTv = (TextView) locSortView.findViewById(R.id.attribute_title_tv);
            final FlowLayout flow = (FlowLayout) locSortView.findViewById(R.id.attribute_type_cv);
            flow.relayoutToCompress();
            titleTv.setText(attributeTitle);
            for (String tagName : tagNames) {// 模型精度及规模
                final RelativeLayout singleTag = (RelativeLayout) inflater.inflate(R.layout.tag_equal_text_view2, null);
                TextView tagText = (TextView) singleTag.findViewById(R.id.tag_tv);
                tagText.setText(tagName);
                singleTag.setTag(tagName);
                flow.addView(singleTag, new ViewGroup.LayoutParams(tagWidth, tagHeight));
                singleTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int childCount = flow.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            flow.getChildAt(i).findViewById(R.id.tag_tv).setBackgroundDrawable(unselectedBg);
                            ((TextView) flow.getChildAt(i).findViewById(R.id.tag_tv)).setTextColor(unselectedTextColor);
                        }
                        v.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBg);
                        ((TextView) v.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                        selectedStyleView = v;
                    }
                });
                // Besides an exact match, a filter value of "all" pre-selects the 不限 tag. Because
                // of this, the clear button's "all" highlights 不限 here, and submitFilter then
                // sends a null attribute value.
                if (tagName.equals(parameterFilterValue) || ("all".equals(parameterFilterValue) && tagName.equals("不限"))) {
                    singleTag.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBg);
                    ((TextView) singleTag.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                    selectedStyleView = singleTag;
                }
            }
            specialLayout.addView(locSortView);
        }
    }

    // 是否在精选项目
    private void setAwardItemSelected(boolean isItemAward) {
        // Item-level copy of setAwardSelected, driving selectedAwardItemTv from the item-award
        // pair of views.
        noAwardItemTv = (TextView) rootView.findViewById(R.id.no_award_item_tv);
        awardItemTv = (TextView) rootView.findViewById(R.id.award_item_tv);
        if (isItemAward) {
            noAwardItemTv.setBackgroundDrawable(unselectedBg);
            noAwardItemTv.setTextColor(unselectedTextColor);
            awardItemTv.setBackgroundDrawable(selectedBg);
            awardItemTv.setTextColor(selectedTextColor);
            selectedAwardItemTv = awardItemTv;
        } else {
            noAwardItemTv.setBackgroundDrawable(selectedBg);
            noAwardItemTv.setTextColor(selectedTextColor);
            awardItemTv.setBackgroundDrawable(unselectedBg);
            awardItemTv.setTextColor(unselectedTextColor);
            selectedAwardItemTv = noAwardItemTv;
        }
        noAwardItemTv.setOnClickListener(null);
        awardItemTv.setOnClickListener(null);
        noAwardItemTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noAwardItemTv.setBackgroundDrawable(selectedBg);
                noAwardItemTv.setTextColor(selectedTextColor);
                awardItemTv.setBackgroundDrawable(unselectedBg);
                awardItemTv.setTextColor(unselectedTextColor);
                selectedAwardItemTv = noAwardItemTv;
            }
        });
        awardItemTv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                noAwardItemTv.setBackgroundDrawable(unselectedBg);
                noAwardItemTv.setTextColor(unselectedTextColor);
                awardItemTv.setBackgroundDrawable(selectedBg);
                awardItemTv.setTextColor(selectedTextColor);
                selectedAwardItemTv = awardItemTv;
            }
        });
    }

    // 填充默认价格范围值
    private void fillPriceRange(String priceFilterValue) {
        // Expects the "min-max" form that submitFilter builds, in hundredths: "500-2000" fills the
        // boxes with 5 and 20. A null value empties both boxes.
        if (priceFilterValue != null) {
            String priceRange[] = priceFilterValue.split("-");
            String min = priceRange[0];
            String max = priceRange[1];
            int minPrice = Integer.parseInt(min) / 100;
            int maxPrice = Integer.parseInt(max) / 100;
            ((EditText) rootView.findViewById(R.id.min_et)).setText(String.valueOf(minPrice));
            ((EditText) rootView.findViewById(R.id.max_et)).setText(String.valueOf(maxPrice));
        } else {
            ((EditText) rootView.findViewById(R.id.min_et)).setText(null);
            ((EditText) rootView.findViewById(R.id.max_et)).setText(null);
        }
    }

    // 显示订单属性标签
    private void showOrderAttrTags(ArrayList<FieldValueModel> tagSource, String orderAttrFilterValue) {
        // Rebuilds orderAttrLayout as a single-select list titled with orderAttrTitle,
        // pre-highlighting the tag whose value equals orderAttrFilterValue.
        if (tagSource != null) {
            orderAttrLayout.removeAllViews();
            View locSortView = inflater.inflate(R.layout.loc_sort_block_view, null);
            TextView titleTv = (TextView) locSortView.findViewById(R.id.attribute_title_tv);
            final FlowLayout flow = (FlowLayout) locSortView.findViewById(R.id.attribute_type_cv);
            flow.relayoutToCompress();
            titleTv.setText(orderAttrTitle);
            for (FieldValueModel tagModel : tagSource) {
                String tagTitle = tagModel.getLabel();
                final String tagValue = tagModel.getValue();
                final RelativeLayout singleTag = (RelativeLayout) inflater.inflate(R.layout.tag_equal_text_view2, null);
                TextView tagText = (TextView) singleTag.findViewById(R.id.tag_tv);
                tagText.setText(tagTitle);
                singleTag.setTag(tagValue);
                // Unlike the special tags, these tags take their height from their content rather
                // than from tagHeight.
                flow.addView(singleTag, new ViewGroup.LayoutParams(tagWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                singleTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int childCount = flow.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            flow.getChildAt(i).findViewById(R.id.tag_tv).setBackgroundDrawable(unselectedBg);
                            ((TextView) flow.getChildAt(i).findViewById(R.id.tag_tv)).setTextColor(unselectedTextColor);
                        }
                        v.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBg);
                        ((TextView) v.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                        // Records the clicked tag for submitFilter; a tag's value is sent unless
                        // it is exactly 不限.
                        selectedOrderView = v;
                    }
                });
                if (tagValue.equals(orderAttrFilterValue)) {
                    singleTag.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBg);
                    ((TextView) singleTag.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                    selectedOrderView = singleTag;
                }
            }
            orderAttrLayout.addView(locSortView);
        }
    }

    // 显示弹出式属性窗口
    private void showShopAttributes(String shopFilterValue) {
        // Chooses the attribute section by shop type: xgt, dmt and dh use field values from
        // shopItem, while sp and bim use plain parameter names. Any other type leaves
        // specialLayout and attributeTitle as they were.
        switch (shopType) {
            case "xgt":
            case "dmt":
            case "dh":
                attributeTitle = "制作手法";
                ArrayList<FieldValueModel> styleValues = new ArrayList<>();
                ArrayList<FieldValueModel> styleSource = ShopApi.getFieldValues(context, shopType, attributeTitle, "shopItem");
                if (styleSource != null) {
                    styleValues.addAll(styleSource);
                }
                // Puts a 不限 option with value "all" first, so the no-filter choice is always shown
                // and can match the "all" passed on clear.
                FieldValueModel defaultOption = new FieldValueModel();
                defaultOption.setLabel("不限");
                defaultOption.setValue("all");
                styleValues.add(0, defaultOption);
                showSpecialTags(styleValues, shopFilterValue);
                break;
            case "sp":
                attributeTitle = "规模";
                ArrayList<String> sizeValues = new ArrayList<>();
                // The parameter values are added without a null check, unlike the field-value
                // branch above.
                sizeValues.addAll(ShopApi.getParameterValues(context, attributeTitle));
                sizeValues.add(0, "不限");
                showSpecialNames(sizeValues, shopFilterValue);
                break;
            case "bim":
                // BIM
                attributeTitle = "模型精度";
                ArrayList<String> levelValues = new ArrayList<>();
                levelValues.addAll(ShopApi.getParameterValues(context, attributeTitle));
                levelValues.add(0, "不限");
                showSpecialNames(levelValues, shopFilterValue);
                break;
            default:
                break;
        }
    }

    // 显示弹出式属性窗口--作品性质
    private void showProductAttributes(String productAttrFilterValue) {
        // Builds the product-attribute section from ShopApi's field values and puts a 不限/"all"
        // option first. When ShopApi returns null, the section keeps its previous tags.
        ArrayList<FieldValueModel> productAttrTagSource = ShopApi.getFieldValues(context, shopType, "作品性质",
                "shopItem");
        if (productAttrTagSource != null) {
            FieldValueModel defaultOption = new FieldValueModel();
            defaultOption.setLabel("不限");
            defaultOption.setValue("all");
            // Inserts into the list that ShopApi returned.
            productAttrTagSource.add(0, defaultOption);
            productAttrLayout.removeAllViews();
            View locSortView = inflater.inflate(R.layout.loc_sort_block_view, null);
            TextView titleTv = (TextView) locSortView.findViewById(R.id.attribute_title_tv);
            final FlowLayout flow = (FlowLayout) locSortView.findViewById(R.id.attribute_type_cv);
            flow.relayoutToCompress();
            titleTv.setText("作品性质");
            for (FieldValueModel productAttrTagModel : productAttrTagSource) {
                String productAttrTagTitle = productAttrTagModel.getLabel();
                final String productAttrTagValue = productAttrTagModel.getValue();
                final RelativeLayout singleTag = (RelativeLayout) inflater.inflate(R.layout.tag_equal_text_view2, null);
                TextView tagText = (TextView) singleTag.findViewById(R.id.tag_tv);
                tagText.setText(productAttrTagTitle);
                singleTag.setTag(productAttrTagValue);
                flow.addView(singleTag, new ViewGroup.LayoutParams(tagWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                singleTag.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int childCount = flow.getChildCount();
                        for (int i = 0; i < childCount; i++) {
                            flow.getChildAt(i).findViewById(R.id.tag_tv).setBackgroundDrawable(unselectedBg);
                            ((TextView) flow.getChildAt(i).findViewById(R.id.tag_tv)).setTextColor(unselectedTextColor);
                        }
                        v.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBg);
                        ((TextView) v.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                        selectedProductView = v;
                    }
                });
                if (productAttrTagValue.equals(productAttrFilterValue)) {
                    singleTag.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBg);
                    ((TextView) singleTag.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                    selectedProductView = singleTag;
                }
            }
            productAttrLayout.addView(locSortView);
        }
    }

    // 显示弹出式属性窗口--订单性质/工程阶段
    private void showOrderAttributes(String orderAttrFilterValue) {
        // Chooses the order-attribute source and title by shop type: presale-order purposes for
        // xgt, dmt, dh and sp, and a shopItem field for bim. It then always shows at least the
        // 不限/"all" option.
        ArrayList<FieldValueModel> orderTagSource = new ArrayList<>();
        switch (shopType) {
            case "xgt":
            case "dmt":
            case "dh":
            case "sp":
                orderAttrTitle = "订单性质";
                orderTagSource = ShopApi.getFieldValues(context, shopType, "purpose", "presaleOrder");
                break;
            case "bim":
                orderAttrTitle = "工程阶段";
                orderTagSource = ShopApi.getFieldValues(context, shopType, "工程阶段", "shopItem");
                break;
            default:
                break;
        }
        // Replaces a null result with an empty list, so an unknown shop type or a failed lookup
        // still shows a section containing only 不限.
        if (orderTagSource == null) {
            orderTagSource = new ArrayList<>();
        }
        FieldValueModel defaultOption = new FieldValueModel();
        defaultOption.setLabel("不限");
        defaultOption.setValue("all");
        orderTagSource.add(0, defaultOption);
        showOrderAttrTags(orderTagSource, orderAttrFilterValue);
    }

    // 显示城市/区域数据源
    public void showLocations(final String cityFilterValue) {
        // Reloads the city data from ShopApi and rebuilds one titled tag group per region model,
        // highlighting the tag equal to cityFilterValue and copying it to the location label. If
        // nothing matches, the label keeps its previous text.
        cityModels = ShopApi.getCities(context);
        if (cityModels != null) {
            locLayout.removeAllViews();
            // Cleared along with the views, so the click handler's reset loop covers only the tags
            // of this rebuild.
            locTagViews.clear();
            for (CityChooseModel cityModel : cityModels) {
                View locSortView = inflater.inflate(R.layout.loc_sort_block_view, null);
                TextView titleTv = (TextView) locSortView.findViewById(R.id.attribute_title_tv);
                final FlowLayout flow = (FlowLayout) locSortView.findViewById(R.id.attribute_type_cv);
                flow.relayoutToCompress();
                titleTv.setText(cityModel.getName());
                for (String city : cityModel.getValue()) {
                    final RelativeLayout singleTag = (RelativeLayout) inflater
                            .inflate(R.layout.tag_equal_text_view3, null);
                    TextView tagText = (TextView) singleTag.findViewById(R.id.tag_tv);
                    tagText.setText(city);
                    singleTag.setTag(city);
                    flow.addView(singleTag, new ViewGroup.LayoutParams(tagWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                    locTagViews.add(singleTag);
                    singleTag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Un-highlights every location tag across all groups, then highlights
                            // the clicked one and shows its name in the label that submitFilter
                            // reads.
                            for (View locTagView : locTagViews) {
                                locTagView.findViewById(R.id.tag_tv).setBackgroundDrawable(unselectedBg);
                                ((TextView) locTagView.findViewById(R.id.tag_tv)).setTextColor(unselectedTextColor);
                            }
                            v.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBg);
                            ((TextView) v.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                            currentLocText.setText(v.getTag().toString().trim());
                        }
                    });
                    // A city name that appears in more than one group is highlighted in each of
                    // them; the label ends up with that name either way.
                    if (cityFilterValue != null && city.equals(cityFilterValue)) {
                        singleTag.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBg);
                        ((TextView) singleTag.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                        currentLocText.setText(singleTag.getTag().toString().trim());
                    }
                }
                locLayout.addView(locSortView);
            }
        }
    }

    // 应用属性筛选值
    public void applyFilter(String cityFilterValue, String attributeFilterValue, String priceFilterValue,
                            String projectCityFilterValue, String productAttrFilterValue, String orderAttrFilterValue,
                            ArrayList<String> serviceFilterValues, boolean isAward,
                            boolean isItemAward) {
        // The order matters: showLocations loads cityModels, which showProjectLocations then
        // reuses. The two award setters assign the views that submitFilter reads, so they must run
        // before commit can be used.
        showLocations(cityFilterValue);
        showShopAttributes(attributeFilterValue);
        fillPriceRange(priceFilterValue);
        showProjectLocations(projectCityFilterValue);
        showProductAttributes(productAttrFilterValue);
        showOrderAttributes(orderAttrFilterValue);
        showOtherServiceTags(serviceFilterValues);
        setAwardSelected(isAward);
        setAwardItemSelected(isItemAward);
        // Shows the panel only after every section has been rebuilt.
        rootView.setVisibility(View.VISIBLE);
    }

    // 显示案例城市/区域数据源
    public void showProjectLocations(final String projectCityFilterValue) {
        // Rebuilds the project-location groups from the cityModels that showLocations loaded, with
        // a single-select highlight across all groups. The current project city is shown in its
        // own label row.
        if (cityModels != null) {
            projectLocLayout.removeAllViews();
            projectLocTagViews.clear();
            for (CityChooseModel cityModel : cityModels) {
                View locSortView = inflater.inflate(R.layout.loc_sort_block_view, null);
                TextView titleTv = (TextView) locSortView.findViewById(R.id.attribute_title_tv);
                final FlowLayout flow = (FlowLayout) locSortView.findViewById(R.id.attribute_type_cv);
                flow.relayoutToCompress();
                titleTv.setText(cityModel.getName());
                for (String city : cityModel.getValue()) {
                    final RelativeLayout singleTag = (RelativeLayout) inflater
                            .inflate(R.layout.tag_equal_text_view3, null);
                    TextView tagText = (TextView) singleTag.findViewById(R.id.tag_tv);
                    tagText.setText(city);
                    singleTag.setTag(city);
                    flow.addView(singleTag, new ViewGroup.LayoutParams(tagWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                    projectLocTagViews.add(singleTag);
                    singleTag.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            for (View projectLocTagView : projectLocTagViews) {
                                projectLocTagView.findViewById(R.id.tag_tv)
                                        .setBackgroundDrawable(unselectedBg);
                                ((TextView) projectLocTagView.findViewById(R.id.tag_tv))
                                        .setTextColor(unselectedTextColor);
                            }
                            v.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBg);
                            ((TextView) v.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                            // A click records the tag for submitFilter and reveals the
                            // current-project-city row with the chosen name.
                            selectedProjectLocView = v;
                            currentProjectCityTitle.setVisibility(View.VISIBLE);
                            currentProjectCityLayout.setVisibility(View.VISIBLE);
                            currentProjectCityText.setText(selectedProjectLocView.getTag().toString().trim());
                        }
                    });
                    if (projectCityFilterValue != null && city.equals(projectCityFilterValue)) {
                        singleTag.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBg);
                        ((TextView) singleTag.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                        selectedProjectLocView = singleTag;
                        currentProjectCityTitle.setVisibility(View.VISIBLE);
                        currentProjectCityLayout.setVisibility(View.VISIBLE);
                        currentProjectCityText.setText(selectedProjectLocView.getTag().toString().trim());
                    }
                }
                projectLocLayout.addView(locSortView);
            }
            // A null value hides the current-project-city row and clears the selection, so
            // submitFilter sends no project-location filter. A non-null value shows the row even
            // if no tag matched.
            if (projectCityFilterValue == null) {
                currentProjectCityTitle.setVisibility(View.GONE);
                currentProjectCityLayout.setVisibility(View.GONE);
                selectedProjectLocView = null;
            } else {
                currentProjectCityTitle.setVisibility(View.VISIBLE);
                currentProjectCityLayout.setVisibility(View.VISIBLE);
            }
            // Sets the label from the incoming value rather than from a matched tag, so it shows
            // the requested city even when none of the tags carry that name.
            currentProjectCityText.setText(projectCityFilterValue);
        }
    }
}
