/*
 * Lets the user pick any number of values for each business parameter, and reports the picks as a
 * map from parameter key to chosen values. On its first call, show loads the parameters from
 * ShopApi and inflates one titled block per parameter, each holding a flow of tappable tags; every
 * call then makes the root view visible. Each tag carries "key_value" as its view tag, which
 * onClick splits to toggle that value in selectedValues and restyle the tag. The clear button
 * rebuilds all blocks with an empty map; commit passes the map to the listener and hides the
 * panel; close hides it and calls onCancel.
 */
package com.lorleria.linkeddesigner.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.lankton.flowlayout.FlowLayout;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.AttributeResultListener;
import com.lorleria.linkeddesigner.model.BusinessParameterModel;

import java.util.ArrayList;
import java.util.HashMap;

public class AttributeFilterPanel implements View.OnClickListener{

    private ArrayList<BusinessParameterModel> models;
    /**
     * Selected values keyed by parameter key. A key keeps its entry, with an empty list, once all
     * its values are deselected, so the listener can receive empty lists; the same map object is
     * handed to onResult and later cleared in place by buildSections.
     */
    private HashMap<String, ArrayList<String>> selectedValues;
    /**
     * Guards the one-time load in show; later calls reuse the existing blocks and the current
     * selection.
     */
    private boolean firstShow = true;
    private LinearLayout container;
    private View rootView;
    /**
     * Business key passed to ShopApi.getBusinessParameters on the first show.
     */
    private String key;
    private int selectedTextColor;
    private int normalTextColor;
    private Drawable selectedBackground;
    private Drawable normalBackground;
    /**
     * Width given to each tag's layout params in the flow layout; the height wraps the content.
     */
    private int itemWidth;
    private Context context;
    private LayoutInflater inflater;
    private AttributeResultListener resultListener;

    public AttributeFilterPanel(Context context, String key, View v, int itemWidth, AttributeResultListener resultListener){
        this.itemWidth = itemWidth;
        this.resultListener = resultListener;
        // Drawables and colours for the two tag states; selectTag and deselectTag switch a tag's
        // text view between them.
        selectedBackground = context.getResources().getDrawable(R.drawable.red_solid_border);
        normalBackground = context.getResources().getDrawable(R.drawable.white_gary_border);
        selectedTextColor = context.getResources().getColor(R.color.color_white);
        normalTextColor = context.getResources().getColor(R.color.color_9b9b9b);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        selectedValues = new HashMap<>();
        this.context = context;
        this.key = key;
        this.rootView = v;
        this.container = (LinearLayout) this.rootView.findViewById(R.id.attributes_ll);
        this.rootView.findViewById(R.id.attribute_close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AttributeFilterPanel.this.rootView.setVisibility(View.GONE);
                AttributeFilterPanel.this.resultListener.onCancel();
            }
        });
        // Clearing rebuilds every block from the cached models instead of restyling tags one by
        // one, which both empties selectedValues and returns each tag to its inflated default
        // look.
        this.rootView.findViewById(R.id.clear_attribute_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buildSections();
            }
        });
        this.rootView.findViewById(R.id.commit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the live selectedValues map itself.
                AttributeFilterPanel.this.resultListener.onResult(selectedValues);
                AttributeFilterPanel.this.rootView.setVisibility(View.GONE);
            }
        });
    }

    private void selectTag(View tag){
        TextView tagText = (TextView) tag.findViewById(R.id.tag_tv);
        tagText.setBackgroundDrawable(selectedBackground);
        tagText.setTextColor(selectedTextColor);
    }

    /**
     * Rebuilds the tag blocks from the models loaded by show. If models is null (show not yet
     * called, or the load returned null), only the map is cleared and the views on screen are left
     * as they are.
     */
    private void buildSections(){
        selectedValues.clear();
        if(this.models != null){
            // Drops the previous blocks so the tags are not duplicated.
            this.container.removeAllViews();
            for(BusinessParameterModel model : models){
                View view = inflater.inflate(R.layout.attributes_sort_block_view, null);
                TextView titleTv = (TextView) view.findViewById(R.id.attribute_title_tv);
                FlowLayout flowLayout = (FlowLayout) view.findViewById(R.id.attribute_type_cv);
                flowLayout.relayoutToCompress();
                String key = model.getKey();
                titleTv.setText(key);
                for(String value : model.getValues()){
                    RelativeLayout tagView = (RelativeLayout) inflater.inflate(R.layout.tag_match_text_view, null);
                    TextView tagTv = (TextView) tagView.findViewById(R.id.tag_tv);
                    tagTv.setText(value);
                    // The view tag joins key and value; for key "Size" and value "XL" it is
                    // "Size_XL", which onClick splits back into attr "Size" and value "XL".
                    tagView.setTag(key+"_"+value);
                    flowLayout.addView(tagView, new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                    tagView.setOnClickListener(this);
                }
                container.addView(view);
            }
        }
    }

    private void deselectTag(View tag){
        TextView tagText = (TextView) tag.findViewById(R.id.tag_tv);
        tagText.setBackgroundDrawable(normalBackground);
        tagText.setTextColor(normalTextColor);
    }

    /**
     * Loads and builds the blocks the same way as buildSections, but only once and without
     * clearing selectedValues, then shows the panel.
     */
    public void show(){
        if(firstShow) {
            firstShow = false;
            // Runs once, because firstShow is already false; if it returns null the panel stays
            // empty on every later show.
            models = ShopApi.getBusinessParameters(context, key);
            if (models != null) {
                for (BusinessParameterModel model : models) {
                    View view = inflater.inflate(R.layout.attributes_sort_block_view, null);
                    TextView titleTv = (TextView) view.findViewById(R.id.attribute_title_tv);
                    FlowLayout flowLayout = (FlowLayout) view.findViewById(R.id.attribute_type_cv);
                    flowLayout.relayoutToCompress();
                    String key = model.getKey();
                    titleTv.setText(key);
                    for (String value : model.getValues()) {
                        RelativeLayout tagView = (RelativeLayout) inflater.inflate(R.layout.tag_match_text_view, null);
                        TextView tagTv = (TextView) tagView.findViewById(R.id.tag_tv);
                        tagTv.setText(value);
                        tagView.setTag(key + "_" + value);
                        flowLayout.addView(tagView, new ViewGroup.LayoutParams(itemWidth, ViewGroup.LayoutParams.WRAP_CONTENT));
                        tagView.setOnClickListener(this);
                    }
                    container.addView(view);
                }
            }
        }
        rootView.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View v) {
        // Recovers the parameter key and value from the "key_value" tag set when the view was
        // built: element 0 is the key and element 1 is the value.
        String[] tagArray = v.getTag().toString().split("_");
        String attr = tagArray[0];
        String value = tagArray[1];
        // Three cases: the key has no entry yet (a new list is created), the value is already
        // chosen (it is removed and the tag deselected), or the value is new for an existing key
        // (it is added).
        if(selectedValues.containsKey(attr)){
            if(selectedValues.get(attr).contains(value)){
                // Looks up the index of the first matching entry. The list holds no duplicates,
                // because a value is added only when contains returned false.
                int removeIndex = -1;
                for(int i=0; i<selectedValues.get(attr).size(); i++){
                    if(selectedValues.get(attr).get(i).equals(value)){
                        removeIndex = i;
                        break;
                    }
                }
                if(removeIndex != -1) {
                    selectedValues.get(attr).remove(removeIndex);
                }
                deselectTag(v);
            }else{
                selectedValues.get(attr).add(value);
                selectTag(v);
            }
        }else{
            ArrayList<String> list = new ArrayList<>();
            list.add(value);
            selectedValues.put(attr, list);
            selectTag(v);
        }
    }
}
