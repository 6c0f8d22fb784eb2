/*
 * Drives a product filter panel that lives inside a view passed in by the caller. show() rebuilds
 * four groups in a fixed order: a type group, the price fields, city tags and a quality group. It
 * then makes the panel visible. Tags in each group are single-select, and the clicked tag View is
 * remembered in a field. submit() reads those fields and the price inputs, reports them through
 * FilterListener.finishLoadAttributes and hides the panel. The clear button calls show() with
 * default arguments, and the close button hides the panel and calls onAttributePanelClosed.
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
import com.lorleria.linkeddesigner.callback.FilterListener;
import com.lorleria.linkeddesigner.model.CityChooseModel;
import com.lorleria.linkeddesigner.model.FieldValueModel;
import com.suke.widget.SwitchButton;

import java.util.ArrayList;
import java.util.LinkedList;

/**
 * 产品筛选功能模块
 *
 */
public class AttributeFilterPanel2 {
    private Context context;
    private LayoutInflater inflater;
    private Drawable selectedBackground;
    private Drawable normalBackground;
    private Drawable expandedIcon;
    private Drawable collapsedIcon;
    private int selectedTextColor;
    private int normalTextColor;
    private FilterListener listener;
    /**
     * Page kind given to the constructor; buildTypeTags and buildQualityTags use it to choose the
     * type group and to look up field values.
     */
    private String type;
    private View rootView;
    /**
     * Title of the type group, set by buildTypeTags before the tags are built; submit sends it as
     * the first argument to the listener.
     */
    private String attributeTitle;
    private LinkedList<CityChooseModel> cityModels;
    private ImageView locArrow;
    private LinearLayout locLayout;
    private LinearLayout specialLayout;
    private LinearLayout attributeLayout;
    private int tagWidth;
    private int tagHeight;
    private View cityLayout;
    private TextView cityTitle;
    private TextView cityText;
    /**
     * Currently highlighted tag in each group; submit reads the tag object of each one, and null
     * means nothing was chosen.
     */
    private View selectedTypeView;
    private View selectedAreaView;
    private View selectedQualityView;
    private SwitchButton speedSwitch;
    /**
     * Every city tag across all region blocks, so a click can clear the highlight in the other
     * blocks too and keep a single city chosen.
     */
    private ArrayList<View> areaTagViews = new ArrayList<>();

    /**
     * Loads the shared highlight and normal styles once, looks up the fixed child views of
     * rootView and wires the panel buttons. rootView must contain all of the referenced ids, or
     * the casts and listener calls fail.
     */
    public AttributeFilterPanel2(final Context context, String pageType, final String type, final View rootView, int tagWidth, int tagHeight, FilterListener listener) {
        this.tagWidth = tagWidth;
        this.tagHeight = tagHeight;

        // These Drawable instances are reused on every tag's TextView, so the highlight of one tag
        // swaps the same objects each time.
        selectedBackground = context.getResources().getDrawable(R.drawable.red_solid_border);
        normalBackground = context.getResources().getDrawable(R.drawable.white_gary_border);

        expandedIcon = context.getResources().getDrawable(R.drawable.shang);
        collapsedIcon = context.getResources().getDrawable(R.drawable.xia);
        selectedTextColor = context.getResources().getColor(R.color.color_white);
        normalTextColor = context.getResources().getColor(R.color.color_9b9b9b);

        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        this.context = context;
        this.type = type;
        this.rootView = rootView;

        // The arrow shows or hides the city area and switches its icon to match.
        locArrow = (ImageView) this.rootView.findViewById(R.id.project_loc_iv);
        locArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (locLayout.getVisibility() == View.VISIBLE) {
                    locLayout.setVisibility(View.GONE);
                    locArrow.setBackgroundDrawable(collapsedIcon);
                } else {
                    locLayout.setVisibility(View.VISIBLE);
                    locArrow.setBackgroundDrawable(expandedIcon);
                }
            }
        });

        cityTitle = (TextView) this.rootView.findViewById(R.id.current_project_city_title);
        cityLayout = this.rootView.findViewById(R.id.current_project_city_ll);
        cityText = (TextView) this.rootView.findViewById(R.id.current_project_city_tv);

        locLayout = (LinearLayout) this.rootView.findViewById(R.id.project_loc_ll);
        specialLayout = (LinearLayout) this.rootView.findViewById(R.id.special_ll);
        attributeLayout = (LinearLayout) this.rootView.findViewById(R.id.product_attribute_ll);

        // Hides the panel without calling submit, so selections are not reported, and tells the
        // listener it was closed.
        this.rootView.findViewById(R.id.attribute_close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttributeFilterPanel2.this.rootView.setVisibility(View.GONE);
                AttributeFilterPanel2.this.listener.onAttributePanelClosed();
            }
        });

        // Resets every group through show: type and quality "all" (the value of the "不限" tags made
        // from field values), no price, no city and speed off.
        this.rootView.findViewById(R.id.clear_attribute_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                show("all", null, null, "all", -1);
            }
        });

        this.rootView.findViewById(R.id.commit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });

        // Album pages hide the sub_part_ll section of the panel.
        if (pageType.equals("ALBUM")) {
            this.rootView.findViewById(R.id.sub_part_ll).setVisibility(View.GONE);
        }

        speedSwitch = (SwitchButton) rootView.findViewById(R.id.speed_sb);

        // Assigned last, but only the click handlers above use it, and they run after
        // construction.
        this.listener = listener;
    }

    /**
     * Collects the current choices, checks the price range, sends everything to the listener and
     * hides the panel; an invalid price stops before the listener is called.
     */
    private void submit() {
        String typeValue = attributeTitle;

        String attributeType = null;
        // The "不限" check only matches tags built from plain strings, whose tag is the shown text.
        // Tags built from FieldValueModel carry their value, so their "不限" tag passes "all"
        // through as attributeType.
        if (selectedTypeView != null && !selectedTypeView.getTag().toString().trim().equals("不限")) {
            attributeType = selectedTypeView.getTag().toString().trim();
        }
        EditText minEt = (EditText) rootView.findViewById(R.id.min_et);
        EditText maxEt = (EditText) rootView.findViewById(R.id.max_et);
        String price = null;
        // A price filter is sent only when both fields are filled; one empty field means no price
        // filter at all. Input that is not a valid int shows the toast and nothing is submitted.
        if (!minEt.getText().toString().trim().equals("") && !maxEt.getText().toString().trim().equals("")) {
            int min;
            int max;
            try {
                min = Integer.parseInt(minEt.getText().toString().trim());
                max = Integer.parseInt(maxEt.getText().toString().trim());
            } catch (NumberFormatException e) {
                DialogHelper.showToast(context, "请设置正确的价格区间！");
                return;
            }
            // Equal bounds are rejected as well, e.g. 50 and 50. Inputs 10 and 50 pass and become
            // "1000-5000".
            if (min >= max) {
                DialogHelper.showToast(context, "请设置正确的价格区间！");
                return;
            }
            // the entered values are scaled by 100 for the request
            price = min * 100 + "-" + max * 100;
        }

        String locKey = null;
        String locValue = null;
        // locValue is always the tag text; locKey tells the listener whether that text is a region
        // or a city.
        if (selectedAreaView != null) {
            locValue = selectedAreaView.getTag().toString().trim();
            // The first case leaves locKey null with locValue set; the four named regions map to
            // the area key, and any other text is treated as a city.
            switch (locValue) {
                case "全国":
                    break;
                case "华北东北":
                    locKey = "projectLocationArea";
                    break;
                case "华东":
                    locKey = "projectLocationArea";
                    break;
                case "中部西部":
                    locKey = "projectLocationArea";
                    break;
                case "华南":
                    locKey = "projectLocationArea";
                    break;
                default:
                    locKey = "projectLocationCity";
                    break;
            }
        }
        String qualityValue = null;
        if (selectedQualityView != null && !selectedQualityView.getTag().toString().trim().equals("不限")) {
            qualityValue = selectedQualityView.getTag().toString().trim();
        }

        // Only two values are produced: 1 when the switch is on and -1 otherwise, matching
        // setSpeed, which tests only for 1.
        int speed = -1;
        if (speedSwitch.isChecked()) {
            speed = 1;
        }

        // The arguments are, in order, the group title, type, price in scaled units, location key
        // and value, quality and speed.
        listener.finishLoadAttributes(typeValue, attributeType, price, locKey, locValue, qualityValue, speed);
        rootView.setVisibility(View.GONE);
    }

    /**
     * Any value other than 1, including the -1 from the clear button, turns the switch off.
     */
    private void setSpeed(int speed) {
        speedSwitch.setChecked(speed == 1);
    }

    /**
     * Replaces the type group with one tag per FieldValueModel. The label is shown and the value
     * is stored as the tag; the tag whose value equals type is preselected.
     */
    private void buildModelTags(ArrayList<FieldValueModel> modelArrayList, String type) {
        if (modelArrayList != null) {
            specialLayout.removeAllViews();

            View blockView = inflater.inflate(R.layout.loc_sort_block_view, null);

            TextView titleTv = (TextView) blockView.findViewById(R.id.attribute_title_tv);
            final FlowLayout flowLayout = (FlowLayout) blockView.findViewById(R.id.attribute_type_cv);
            flowLayout.relayoutToCompress();
            titleTv.setText(attributeTitle);

            for (FieldValueModel model : modelArrayList) {
                String label = model.getLabel();
                final String value = model.getValue();
                RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.tag_equal_text_view2, null);
                ((TextView) rl.findViewById(R.id.tag_tv)).setText(label);
                rl.setTag(value);
                flowLayout.addView(rl, new ViewGroup.LayoutParams(tagWidth, tagHeight));
                // Resets every tag in this block to the normal style, then highlights the clicked
                // one and records it as the type choice.
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int totalCount = flowLayout.getChildCount();
                        for (int i = 0; i < totalCount; i++) {
                            flowLayout.getChildAt(i).findViewById(R.id.tag_tv).setBackgroundDrawable(normalBackground);
                            ((TextView) flowLayout.getChildAt(i).findViewById(R.id.tag_tv)).setTextColor(normalTextColor);
                        }
                        v.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBackground);
                        ((TextView) v.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                        selectedTypeView = v;
                    }
                });
                // Preselects the matching value; with duplicate values, the last match becomes
                // selectedTypeView.
                if (value.equals(type)) {
                    rl.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBackground);
                    ((TextView) rl.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                    selectedTypeView = rl;
                }
            }
            specialLayout.addView(blockView);
        }
    }

    /**
     * Reverses the scaling done in submit: "1000-5000" fills 10 and 50. A null price clears both
     * fields.
     */
    private void setPriceRange(String price) {
        if (price != null) {
            String min = price.split("-")[0];
            String max = price.split("-")[1];
            // Integer division drops the remainder, so a stored "1050-5000" shows as 10 and 50.
            int minPrice = Integer.parseInt(min) / 100;
            int maxPrice = Integer.parseInt(max) / 100;
            ((EditText) rootView.findViewById(R.id.min_et)).setText(String.valueOf(minPrice));
            ((EditText) rootView.findViewById(R.id.max_et)).setText(String.valueOf(maxPrice));
        } else {
            ((EditText) rootView.findViewById(R.id.min_et)).setText(null);
            ((EditText) rootView.findViewById(R.id.max_et)).setText(null);
        }
    }

    /**
     * Same layout as buildModelTags, but for plain strings, where the text is both the label and
     * the tag.
     */
    private void buildStringTags(ArrayList<String> models, String type) {
        if (models != null) {
            specialLayout.removeAllViews();
            // Clears the type choice first, so it stays null unless one string equals type.
            selectedTypeView = null;

            View blockView = inflater.inflate(R.layout.loc_sort_block_view, null);

            TextView titleTv = (TextView) blockView.findViewById(R.id.attribute_title_tv);
            final FlowLayout flowLayout = (FlowLayout) blockView.findViewById(R.id.attribute_type_cv);
            flowLayout.relayoutToCompress();
            titleTv.setText(attributeTitle);

            for (String s : models) {
                RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.tag_equal_text_view2, null);
                ((TextView) rl.findViewById(R.id.tag_tv)).setText(s);
                rl.setTag(s);
                flowLayout.addView(rl, new ViewGroup.LayoutParams(tagWidth, tagHeight));
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int totalCount = flowLayout.getChildCount();
                        for (int i = 0; i < totalCount; i++) {
                            flowLayout.getChildAt(i).findViewById(R.id.tag_tv).setBackgroundDrawable(normalBackground);
                            ((TextView) flowLayout.getChildAt(i).findViewById(R.id.tag_tv)).setTextColor(normalTextColor);
                        }
                        v.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBackground);
                        ((TextView) v.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                        selectedTypeView = v;
                    }
                });
                if (s.equals(type)) {
                    rl.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBackground);
                    ((TextView) rl.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                    selectedTypeView = rl;
                }
            }
            specialLayout.addView(blockView);
        }
    }

    /**
     * Picks the type group from the page kind held in this.type; the type argument only decides
     * which tag is preselected. For a page kind not listed, nothing is rebuilt and attributeTitle
     * keeps its previous value.
     */
    private void buildTypeTags(String type) {
        ArrayList<FieldValueModel> models;
        ArrayList<String> modelStrings;
        switch (this.type) {
            case "xgt":
            case "dmt":
            case "dh":
                attributeTitle = "制作手法";
                models = new ArrayList<>();
                models.addAll(ShopApi.getFieldValues(context, this.type, attributeTitle, "shopItem"));
                FieldValueModel model = new FieldValueModel();
                model.setLabel("不限");
                model.setValue("all");
                // Puts a "不限" entry with value "all" first, so show("all", ...) preselects it.
                models.add(0, model);
                buildModelTags(models, type);
                break;
            case "bim":
                attributeTitle = "模型精度";
                modelStrings = new ArrayList<>();
                modelStrings.addAll(ShopApi.getParameterValues(context, attributeTitle));
                // For string groups, "不限" is the tag text itself, so a type of "all" matches none
                // of these tags.
                modelStrings.add(0, "不限");
                buildStringTags(modelStrings, type);
                break;
            case "sp":
                attributeTitle = "规模";
                modelStrings = new ArrayList<>();
                modelStrings.addAll(ShopApi.getParameterValues(context, attributeTitle));
                modelStrings.add(0, "不限");
                buildStringTags(modelStrings, type);
                break;
        }
    }

    /**
     * Builds the quality group from field values, with a leading "不限" tag whose value is "all". If
     * the lookup returns null, the previous group and selectedQualityView stay as they are.
     */
    private void buildQualityTags(String quality) {
        ArrayList<FieldValueModel> models = ShopApi.getFieldValues(context, type, "作品性质", "shopItem");
        if (models != null) {
            FieldValueModel model = new FieldValueModel();
            model.setLabel("不限");
            model.setValue("all");
            models.add(0, model);
            attributeLayout.removeAllViews();

            View blockView = inflater.inflate(R.layout.loc_sort_block_view, null);

            TextView titleTv = (TextView) blockView.findViewById(R.id.attribute_title_tv);
            final FlowLayout flowLayout = (FlowLayout) blockView.findViewById(R.id.attribute_type_cv);
            flowLayout.relayoutToCompress();
            titleTv.setText("作品性质");

            for (FieldValueModel m : models) {
                String label = m.getLabel();
                final String value = m.getValue();
                RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.tag_equal_text_view2, null);
                ((TextView) rl.findViewById(R.id.tag_tv)).setText(label);
                rl.setTag(value);
                // Unlike the type tags, these tags take their height from their content and use
                // only the fixed width.
                flowLayout.addView(rl, new ViewGroup.LayoutParams(tagWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                rl.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int totalCount = flowLayout.getChildCount();
                        for (int i = 0; i < totalCount; i++) {
                            flowLayout.getChildAt(i).findViewById(R.id.tag_tv).setBackgroundDrawable(normalBackground);
                            ((TextView) flowLayout.getChildAt(i).findViewById(R.id.tag_tv)).setTextColor(normalTextColor);
                        }
                        v.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBackground);
                        ((TextView) v.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                        selectedQualityView = v;
                    }
                });
                if (value.equals(quality)) {
                    rl.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBackground);
                    ((TextView) rl.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);
                    selectedQualityView = rl;
                }
            }
            attributeLayout.addView(blockView);
        }
    }

    /**
     * Rebuilds the city area with one block per region and one tag per city name, preselecting
     * areaValue. It also shows or hides the current city row. A null result from ShopApi.getCities
     * leaves the existing tags untouched.
     */
    public void loadCityTags(String areaValue) {
        cityModels = ShopApi.getCities(context);
        if (cityModels != null) {
            locLayout.removeAllViews();

            // Emptied before rebuilding, so click handlers reset only the tags of the current
            // build.
            areaTagViews.clear();
            for (CityChooseModel model : cityModels) {
                View blockView = inflater.inflate(R.layout.loc_sort_block_view, null);

                TextView titleTv = (TextView) blockView.findViewById(R.id.attribute_title_tv);
                FlowLayout flowLayout = (FlowLayout) blockView.findViewById(R.id.attribute_type_cv);

                flowLayout.relayoutToCompress();
                titleTv.setText(model.getName());

                for (String s : model.getValue()) {
                    RelativeLayout rl = (RelativeLayout) inflater.inflate(R.layout.tag_equal_text_view3, null);
                    ((TextView) rl.findViewById(R.id.tag_tv)).setText(s);
                    rl.setTag(s);
                    flowLayout.addView(rl, new ViewGroup.LayoutParams(tagWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                    areaTagViews.add(rl);
                    rl.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Resets tags across all region blocks, not just the clicked one, then
                            // highlights the chosen city and shows its name in the current city
                            // row.
                            for (View view : areaTagViews) {
                                view.findViewById(R.id.tag_tv).setBackgroundDrawable(normalBackground);
                                ((TextView) view.findViewById(R.id.tag_tv)).setTextColor(normalTextColor);
                            }
                            v.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBackground);
                            ((TextView) v.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);

                            selectedAreaView = v;

                            cityTitle.setVisibility(View.VISIBLE);
                            cityLayout.setVisibility(View.VISIBLE);
                            cityText.setText(selectedAreaView.getTag().toString().trim());
                        }
                    });
                    // The areaValue null check skips matching entirely when no city was given.
                    if (areaValue != null && s.equals(areaValue)) {
                        rl.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBackground);
                        ((TextView) rl.findViewById(R.id.tag_tv)).setTextColor(selectedTextColor);

                        selectedAreaView = rl;
                        cityTitle.setVisibility(View.VISIBLE);
                        cityLayout.setVisibility(View.VISIBLE);
                        cityText.setText(selectedAreaView.getTag().toString().trim());
                    }
                }

                locLayout.addView(blockView);
            }

            // With no areaValue the current city row is hidden and the area choice cleared;
            // otherwise the row stays visible even if no tag matched.
            if (areaValue == null) {
                cityTitle.setVisibility(View.GONE);
                cityLayout.setVisibility(View.GONE);
                selectedAreaView = null;
            } else {
                cityTitle.setVisibility(View.VISIBLE);
                cityLayout.setVisibility(View.VISIBLE);
            }
            // Writes areaValue directly, so a null value empties the text.
            cityText.setText(areaValue);
        }
    }

    /**
     * Entry point for opening or resetting the panel with the given choices. Price uses the scaled
     * "min-max" form that submit produces, and speed 1 turns the switch on.
     */
    public void show(String type, String price, String areaValue, String quality, int speed) {
        // buildTypeTags must come first, because it sets attributeTitle, which the tag builders
        // use as the group title and submit sends on.
        buildTypeTags(type);
        setPriceRange(price);
        loadCityTags(areaValue);
        buildQualityTags(quality);
        setSpeed(speed);

        rootView.setVisibility(View.VISIBLE);
    }
}
