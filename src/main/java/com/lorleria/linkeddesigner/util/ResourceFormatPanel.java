/*
 * Multi-select panel for resource format filters, with an "all" tag ("全部") that excludes the
 * others. show takes the caller's list of selected values, rebuilds one block of tags from
 * FormatUtils.getFieldValueFilters, highlights the tags found in that list and makes the view
 * visible. Tapping tags edits that same list in place; clearing, tapping "全部" or deselecting the
 * last tag rebuilds the block with only "全部" selected. Commit hands the listener a copy of the
 * list and hides the panel; close hides it and calls onCancel.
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
import com.lorleria.linkeddesigner.callback.FilterResultListener;
import com.lorleria.linkeddesigner.model.FieldValueModel;

import java.util.ArrayList;

public class ResourceFormatPanel{

    private int selectedTextColor;
    private int normalTextColor;
    private Drawable selectedBackground;
    private Drawable normalBackground;
    private int itemWidth;
    private int itemHeight;
    private LayoutInflater inflater;
    private String key;
    private LinearLayout tagContainer;
    private View rootView;
    /**
     * The list passed to show, not a copy, so tag taps also change the caller's list until a reset
     * replaces it with a fresh one.
     */
    private ArrayList<String> selectedTags;
    private FilterResultListener resultListener;

    public ResourceFormatPanel(Context context, String key, View rootView, int itemWidth, int itemHeight,
                               FilterResultListener resultListener){
        this.itemWidth = itemWidth;
        this.itemHeight = itemHeight;
        selectedBackground = context.getResources().getDrawable(R.drawable.red_solid_border);
        normalBackground = context.getResources().getDrawable(R.drawable.white_gary_border);
        selectedTextColor = context.getResources().getColor(R.color.color_white);
        normalTextColor = context.getResources().getColor(R.color.color_9b9b9b);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.key = key;
        this.rootView = rootView;
        this.tagContainer = (LinearLayout) this.rootView.findViewById(R.id.other_service_ll);
        // resultListener is assigned at the end of the constructor; the handlers only read it when
        // clicked.
        this.rootView.findViewById(R.id.attribute_close_view).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ResourceFormatPanel.this.rootView.setVisibility(View.GONE);
                ResourceFormatPanel.this.resultListener.onCancel();
            }
        });
        this.rootView.findViewById(R.id.clear_attribute_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing rebuilds the block with only "全部" selected.
                ArrayList<String> list = new ArrayList<>();
                list.add("全部");
                ResourceFormatPanel.this.show(list);
            }
        });
        this.rootView.findViewById(R.id.commit_tv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitSelection();
            }
        });
        this.resultListener = resultListener;
    }

    private void commitSelection(){
        // The copy keeps the listener's list unaffected by later taps.
        ArrayList<String> list = new ArrayList<>();
        list.addAll(this.selectedTags);
        this.resultListener.onResult(list);
        this.rootView.setVisibility(View.GONE);
    }

    /**
     * If getFieldValueFilters returns null, nothing is rebuilt and selectedTags keeps its previous
     * list, but show still makes the panel visible.
     */
    private void populateTags(ArrayList<String> selectedTags){
        ArrayList<FieldValueModel> values = FormatUtils.getFieldValueFilters(key, true);
        if(values != null){
            tagContainer.removeAllViews();
            // Stored before the tags are built, so the highlight loop and the click handlers work
            // on the same list object.
            this.selectedTags = selectedTags;
            View view = inflater.inflate(R.layout.loc_sort_block_view, null);
            TextView titleTv = (TextView) view.findViewById(R.id.attribute_title_tv);
            final FlowLayout tagsCv = (FlowLayout) view.findViewById(R.id.attribute_type_cv);
            tagsCv.relayoutToCompress();
            titleTv.setText("资源格式");
            for(FieldValueModel value : values){
                String label = value.getLabel();
                String tag = value.getValue();
                RelativeLayout tagView = (RelativeLayout) inflater.inflate(R.layout.tag_equal_text_view3, null);
                TextView tagTv = (TextView) tagView.findViewById(R.id.tag_tv);
                tagTv.setText(label);
                // The view tag is the filter value; it is matched against selectedTags, and
                // findViewWithTag("全部") relies on one filter having that value.
                tagView.setTag(tag);
                tagsCv.addView(tagView, new ViewGroup.LayoutParams(itemWidth, itemHeight));
                tagView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Trace: with ["全部"] selected, tapping "PDF" removes "全部" and resets its
                        // style, finds no "PDF" and adds it, giving ["PDF"]. Tapping "PDF" again
                        // removes it, leaving an empty list, which triggers a rebuild with ["全部"].
                        String selectTag = v.getTag().toString().trim();
                        if (!selectTag.equals("全部")) {

                            int selectAllIndex = -1;
                            for(int i=0; i<selectedTags.size(); i++){
                                if(selectedTags.get(i).equals("全部")){
                                    selectAllIndex = i;
                                    break;
                                }
                            }

                            int removeIndex = -1;
                            for(int i=0; i<selectedTags.size(); i++){
                                if(selectedTags.get(i).equals(v.getTag().toString().trim())){
                                    removeIndex = i;
                                    break;
                                }
                            }

                            if(selectAllIndex != -1){
                                selectedTags.remove(selectAllIndex);
                                View selectAllTag = tagsCv.findViewWithTag("全部");
                                selectAllTag.findViewById(R.id.tag_tv).setBackgroundDrawable(normalBackground);
                                TextView tagTv2 = (TextView) selectAllTag.findViewById(R.id.tag_tv);
                                tagTv2.setTextColor(normalTextColor);
                            }

                            if(removeIndex != -1){
                                selectedTags.remove(removeIndex);
                                v.findViewById(R.id.tag_tv).setBackgroundDrawable(normalBackground);
                                TextView tagTv2 = (TextView) v.findViewById(R.id.tag_tv);
                                tagTv2.setTextColor(normalTextColor);
                            }else{
                                selectedTags.add(v.getTag().toString().trim());
                                v.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBackground);
                                TextView tagTv2 = (TextView) v.findViewById(R.id.tag_tv);
                                tagTv2.setTextColor(selectedTextColor);
                            }

                            // An empty selection falls back to "all" by rebuilding the whole panel
                            // through show with a new list.
                            if(selectedTags.size() == 0){
                                ArrayList<String> list2 = new ArrayList<>();
                                list2.add("全部");
                                ResourceFormatPanel.this.show(list2);
                            }
                        } else {
                            // Tapping "全部" always resets to only "all", even when it is already
                            // selected.
                            ArrayList<String> list2 = new ArrayList<>();
                            list2.add("全部");
                            ResourceFormatPanel.this.show(list2);
                        }
                    }
                });
                // Highlights the tag when its value is in the incoming selection; an unmatched tag
                // keeps the inflated default look.
                for(String tag2 : this.selectedTags){
                    if(tag2.equals(tag)){
                        tagView.findViewById(R.id.tag_tv).setBackgroundDrawable(selectedBackground);
                        TextView tagTv2 = (TextView) tagView.findViewById(R.id.tag_tv);
                        tagTv2.setTextColor(selectedTextColor);
                        break;
                    }
                }

            }
            tagContainer.addView(view);
        }
    }

    public void show(ArrayList<String> selectedTags){
        populateTags(selectedTags);
        rootView.setVisibility(View.VISIBLE);
    }
}
