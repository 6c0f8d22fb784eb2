/*
 * Checks ShopApi lookups over the app's bundled assets: categories, business types and subtypes,
 * parameter values, business parameters, banks, cities and provinces. It also checks the fallback
 * text or null that unknown keys give. getFieldValues merges tag lists by category and owner type.
 * getSortedBusinessTypes also reads the current shop saved through AppPreferences.
 */
package com.lorleria.linkeddesigner.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.lorleria.linkeddesigner.model.BusinessTypeModel;
import com.lorleria.linkeddesigner.model.CategoryModel;
import com.lorleria.linkeddesigner.model.FieldValueModel;
import com.lorleria.linkeddesigner.model.ShortShop;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;

/** ShopApi's lookups from the bundled assets. */
@RunWith(RobolectricTestRunner.class)
public class ShopApiAssetsTest {
    private final Context context = RuntimeEnvironment.getApplication();

    @Test
    public void looksUpCategoriesTypesAndParameters() {
        ArrayList<String> values = new ArrayList<>();
        for (CategoryModel category : ShopApi.getCategories(context)) {
            values.add(category.getValue());
        }
        // The order is asserted, so a reordered category list in the assets fails this.
        assertEquals("[xgt, dmt, dh, bim, sp]", values.toString());
        assertEquals("沙盘", ShopApi.getCategoryName(context, "sp"));
        assertEquals("室内", ShopApi.getBusinessTypeName(context, "xgt", "shinei"));
        assertEquals("工装", ShopApi.getSubBusinessTypeName(context, "shinei", "gongzhuang"));
        assertEquals("[亚克力, 木材, 金属]", ShopApi.getParameterValues(context, "主材").toString());
        assertEquals("模型精度", ShopApi.getBusinessParameters(context, "bim").get(0).getKey());
        assertEquals("中国银行", ShopApi.getBankName(context, "BOC"));
        // The first city entry is the hot-cities group, not a real city.
        assertEquals("热门城市", ShopApi.getCities(context).get(0).getName());
        assertTrue(ShopApi.getLocation(context).getProvinces().get("广东省").getCities().get("深圳市")
                .getDistricts().containsKey("南山区"));
    }

    @Test
    public void unknownKeysGiveTheFallbacks() {
        assertEquals("无类型", ShopApi.getCategoryName(context, "none"));
        // Name lookups give fallback text, but getBusinessTypes gives null for an unknown
        // category. An empty business type value gives "未设置", not the unknown-category text.
        assertNull(ShopApi.getBusinessTypes(context, "none"));
        assertEquals("未设置", ShopApi.getBusinessTypeName(context, "xgt", ""));
        assertEquals("无子类型", ShopApi.getSubBusinessTypeName(context, "none", "zhuzhai"));
        // "dh" is a listed category, yet it has no business parameters, so the result is null.
        assertNull(ShopApi.getBusinessParameters(context, "dh"));
        assertEquals("无", ShopApi.getBankName(context, "NONE"));
    }

    @Test
    public void fieldValuesJoinCommonAndSubTypeTags() {
        ArrayList<String> labels = new ArrayList<>();
        // For category dmt, field 视频尺寸 and owner shopItem, the labels come back as 1080P then 4K.
        // A null category still gives the two purpose values for presaleOrder. Category xgt has no
        // such tags and gives an empty list, not null.
        for (FieldValueModel value : ShopApi.getFieldValues(context, "dmt", "视频尺寸", "shopItem")) {
            labels.add(value.getLabel());
        }
        assertEquals("[1080P, 4K]", labels.toString());
        assertEquals(2, ShopApi.getFieldValues(context, null, "purpose", "presaleOrder").size());
        assertTrue(ShopApi.getFieldValues(context, "xgt", "视频尺寸", "shopItem").isEmpty());
    }

    @Test
    public void shopSpecialitiesComeFirst() throws Exception {
        // The saved shop's category xgt picks the business types, and its speciality shinei moves
        // to the front. The rest follow as jianzhu, gongjian.
        AppPreferences.saveCurrentShop(context, ShopApi.fromJson(
                "{\"id\":\"s1\",\"categoryId\":\"xgt\",\"specialities\":[\"shinei\"]}", ShortShop.class));
        ArrayList<String> values = new ArrayList<>();
        for (BusinessTypeModel type : ShopApi.getSortedBusinessTypes(context)) {
            values.add(type.getValue());
        }
        assertEquals("[shinei, jianzhu, gongjian]", values.toString());
    }
}
