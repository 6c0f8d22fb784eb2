/*
 * Static helpers that screens call directly. They turn unit codes into display suffixes, check and
 * convert numbers, and format dates with a new SimpleDateFormat on each call. They also build
 * fixed lists of sort and filter labels, read the version code, match e-mail and URL shapes,
 * resolve MIME types, and launch the media player or a share dialog. No method needs another to
 * run first. The only shared state is the constant urlPrefixes array, which decides whether
 * openMediaPlayer will start playback.
 */
package com.lorleria.linkeddesigner.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.webkit.MimeTypeMap;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;
import cn.sharesdk.onekeyshare.ShareContentCustomizeCallback;
import cn.sharesdk.sina.weibo.SinaWeibo;

import com.lorleria.linkeddesigner.activities.players.MediaPlayerActivity;
import com.lorleria.linkeddesigner.model.FieldValueModel;

import java.io.File;
import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class FormatUtils {

    /**
     * Matched with case-sensitive startsWith, so "HTTP:" or "ftp:" links are rejected; the colon
     * is part of each prefix, so "httpx" does not match.
     */
    private static final String[] urlPrefixes = new String[]{"http:", "https:", "file:"};

    /**
     * Unknown codes fall through the switch and return the empty string, e.g. "bim" gives "㎡" but
     * "abc" gives "".
     */
    public static String getUnitLabel(String unit) {
        String unitLabel = "";
        switch (unit) {
            case "xgt":
                unitLabel = "张";
                break;
            case "dmt":
                unitLabel = "分钟";
                break;
            case "dh":
                unitLabel = "秒";
                break;
            case "bim":
                unitLabel = "㎡";
                break;
            case "sp":
                unitLabel = "个";
                break;
        }
        return unitLabel;
    }

    /**
     * Only the scheme prefix is checked before MediaPlayerActivity is launched with the string
     * under the "DATA" extra; a link without an accepted prefix, including null, shows a toast and
     * starts nothing.
     */
    public static void openMediaPlayer(Activity c, String urlString) {
        if (isMediaUrl(urlString)) {
            Intent i = new Intent(c, MediaPlayerActivity.class);
            i.putExtra("DATA", urlString);
            c.startActivity(i);
        } else {
            DialogHelper.showToast(c, "无法打开错误的链接地址!");
        }
    }

    /**
     * An unknown unit sets empty text, clearing any earlier label rather than leaving it.
     */
    public static void setUnitText(String unit, TextView labelView) {
        String label = getUnitLabel(unit);
        labelView.setText(label);
    }

    /**
     * The BigDecimal constructor is the parser, so signs and exponents pass ("-2.5", "1e3" are
     * true) while grouping fails ("1,000" is false); any exception means not a number.
     */
    private static boolean isDecimal(String var) {
        try {
            new BigDecimal(var);
            return true;
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Null and blank input return false before parsing, and whitespace is trimmed, so " 42 "
     * counts as numeric.
     */
    public static boolean isNumeric(String var) {
        if (var == null || "".equals(var.trim())) {
            return false;
        } else {
            return isDecimal(var.trim());
        }
    }

    /**
     * Going through Float.toString keeps each operand's shortest decimal form, so 0.1f and 0.2f
     * add as 0.1 and 0.2 to exactly 0.3 before converting back to float.
     */
    public static float addFloats(float x, float y) {
        BigDecimal a = new BigDecimal(Float.toString(x));
        BigDecimal b = new BigDecimal(Float.toString(y));
        return a.add(b).floatValue();
    }

    /**
     * Parses as float and casts, dropping the fraction toward zero: "12.9" gives 12, "-3.7" gives
     * -3; empty or non-numeric text makes parseFloat throw NumberFormatException.
     */
    public static int parseIntText(TextView tv) {
        int price = (int) Float.parseFloat(tv.getText().toString().trim());
        return price;
    }

    /**
     * Always two decimals, at least one integer digit, no grouping: 5 gives "5.00", 0.5 gives
     * "0.50", 3.456 gives "3.46"; rounding is half-even and the separator follows the default
     * locale.
     */
    public static String formatDecimal(float f) {
        String pattern = "########0.00";
        DecimalFormat decimalFormat = new DecimalFormat(pattern);
        return decimalFormat.format(f);
    }

    /**
     * Null in gives null out; the formatter is built per call, so no instance is shared, and it
     * uses the default time zone.
     */
    public static String formatCompactDate(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd");
        return formatter.format(date);
    }

    /**
     * Same null rule as formatCompactDate, with 24-hour time to the minute and no seconds.
     */
    public static String formatDateTime(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm");
        return formatter.format(date);
    }

    // File format filters for the given type, optionally preceded by an "all" entry
    public static ArrayList<FieldValueModel> getFieldValueFilters(String type, boolean all) {
        ArrayList<FieldValueModel> options = new ArrayList<>();
        if (all) {
            FieldValueModel allFilter = new FieldValueModel();
            allFilter.setLabel("全部");
            allFilter.setValue("全部");
            options.add(allFilter);
        }
        // Only "xgt" adds the five format entries, in the order added; any other type returns just
        // the optional "all" entry or an empty list. Each entry uses one string as both label and
        // value.
        switch (type) {
            case "xgt":
                FieldValueModel jpg = new FieldValueModel();
                jpg.setLabel("JPG");
                jpg.setValue("JPG");
                FieldValueModel max = new FieldValueModel();
                max.setLabel("MAX");
                max.setValue("MAX");
                FieldValueModel psd = new FieldValueModel();
                psd.setLabel("PSD");
                psd.setValue("PSD");
                FieldValueModel cad = new FieldValueModel();
                cad.setLabel("CAD");
                cad.setValue("CAD");
                FieldValueModel sku = new FieldValueModel();
                sku.setLabel("SketchUp");
                sku.setValue("SketchUp");
                options.add(jpg);
                options.add(max);
                options.add(psd);
                options.add(cad);
                options.add(sku);
                break;
        }
        return options;
    }

    /**
     * Each option getter builds a new list per call, so a caller may change its copy without
     * affecting later calls.
     */
    public static ArrayList<String> getListingSortOptions() {
        ArrayList<String> options = new ArrayList<>();
        options.add("最新上架");
        options.add("成交最多");
        options.add("点赞最多");
        options.add("价格由高到低");
        options.add("价格由低到高");
        options.add("查看最多");
        options.add("收藏最多");
        return options;
    }

    public static ArrayList<String> getShopSortOptions() {
        ArrayList<String> options = new ArrayList<>();
        options.add("综合排序");
        options.add("成交最多");
        options.add("最近距离");
        options.add("最新店铺");
        options.add("收藏最多");
        options.add("查看最多");
        options.add("好评分最多");
        options.add("精华帖最多");
        return options;
    }

    public static ArrayList<String> getStatusFilterOptions() {
        ArrayList<String> options = new ArrayList<>();
        options.add("不限");
        options.add("已发布");
        options.add("未发布");
        return options;
    }

    public static ArrayList<String> getOrderSortOptions() {
        ArrayList<String> options = new ArrayList<>();
        options.add("综合排序");
        options.add("成交最多");
        options.add("点赞最多");
        options.add("最新发布");
        options.add("价格由高到低");
        options.add("价格由低到高");
        options.add("查看最多");
        options.add("收藏最多");
        return options;
    }

    public static ArrayList<String> getOrderPeriodOptions() {
        ArrayList<String> options = new ArrayList<>();
        options.add("三天内订单");
        options.add("近一周订单");
        options.add("半个月内订单");
        options.add("一个月内订单");
        options.add("三个月内订单");
        options.add("半年内订单");
        options.add("一年内订单");
        return options;
    }

    public static ArrayList<String> getProductSortOptions() {
        ArrayList<String> options = new ArrayList<>();
        options.add("最新上传");
        options.add("最新上架");
        options.add("成交最多");
        options.add("点赞最多");
        options.add("价格由高到低");
        options.add("价格由低到高");
        options.add("查看最多");
        options.add("收藏最多");
        return options;
    }

    public static ArrayList<String> getShelfFilterOptions() {
        ArrayList<String> options = new ArrayList<>();
        options.add("不限");
        options.add("已上架");
        options.add("未上架");
        return options;
    }

    public static ArrayList<String> getUploadSortOptions() {
        ArrayList<String> options = new ArrayList<>();
        options.add("最新上传");
        options.add("成交最多");
        options.add("点赞最多");
        options.add("价格由高到低");
        options.add("价格由低到高");
        options.add("查看最多");
        options.add("收藏最多");
        return options;
    }

    public static ArrayList<String> getResourceSortOptions() {
        ArrayList<String> options = new ArrayList<>();
        options.add("最新上传");
        options.add("最新发布");
        options.add("点赞最多");
        options.add("查看最多");
        options.add("收藏最多");
        return options;
    }

    public static ArrayList<String> getPublishSortOptions() {
        ArrayList<String> options = new ArrayList<>();
        options.add("最新发布");
        options.add("成交最多");
        options.add("点赞最多");
        options.add("查看最多");
        options.add("收藏最多");
        return options;
    }

    public static ArrayList<String> getShortSortOptions() {
        ArrayList<String> options = new ArrayList<>();
        options.add("最新上传");
        options.add("点赞最多");
        options.add("查看最多");
        options.add("收藏最多");
        return options;
    }

    /**
     * Returns -1 when the lookup for the app's own package throws (after printing the trace) or
     * yields null.
     */
    public static int getVersionCode(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String packageName = context.getPackageName();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(packageName, 0);
            if (packageInfo != null) {
                return packageInfo.versionCode;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return -1;
    }

    public static boolean isEmail(String strEmail) {
        String strPattern = "^([a-zA-Z0-9_\\-\\.]+)@((\\[[0-9]{1,3}\\.[0-9]{1,3}\\.[0-9]{1,3}\\.)|(([a-zA-Z0-9\\-]+\\.)+))([a-zA-Z]{2,4}|[0-9]{1,3})(\\]?)$";
        Pattern p = Pattern.compile(strPattern);
        Matcher m = p.matcher(strEmail);
        return m.matches();
    }

    private static boolean hasUrlPrefix(String path) {
        boolean result = false;
        if (path != null) {
            for (int i = 0; i < urlPrefixes.length; i++) {
                if (path.startsWith(urlPrefixes[i])) {
                    result = true;
                    break;
                }
            }
        }
        return result;
    }

    /**
     * Any http, https or file link counts as media, whatever its extension or content.
     */
    public static boolean isMediaUrl(String urlString) {
        return hasUrlPrefix(urlString);
    }

    /**
     * A file name without an extension, or one MimeTypeMap does not know, gives null.
     */
    public static String getMimeType(File f) {
        Uri uri = Uri.fromFile(f);
        String extension = MimeTypeMap.getFileExtensionFromUrl(uri.toString());
        MimeTypeMap mime = MimeTypeMap.getSingleton();
        return mime.getMimeTypeFromExtension(extension);
    }

    /**
     * ShareSDK is initialised on every call. showContentEdit is inverted into silent mode, so
     * false shares without an edit step. url is both the title link and the shared link.
     */
    public static void showShareDialog(Context context, boolean showContentEdit, String title,
                                       final String url, final String shareContent, String imgUrl) {
        ShareSDK.initSDK(context);
        final OnekeyShare oks = new OnekeyShare();
        oks.setSilent(!showContentEdit);
        oks.setTheme(OnekeyShareTheme.CLASSIC);
        oks.setDialogMode();
        oks.disableSSOWhenAuthorize();
        oks.setTitle(title);
        oks.setTitleUrl(url);
        oks.setText(shareContent);
        oks.setImageUrl(imgUrl);
        oks.setUrl(url);
        oks.setSite("示例商城");
        oks.setSiteUrl("http://www.designshop.example");
        oks.setVenueName("示例商城");
        oks.setVenueDescription("示例商城,靠谱,划算!");
        // For Sina Weibo only, the text becomes shareContent, a space, then url; other platforms
        // keep the text unchanged.
        oks.setShareContentCustomizeCallback(new ShareContentCustomizeCallback() {
            @Override
            public void onShare(Platform platform, Platform.ShareParams paramsToShare) {
                if (SinaWeibo.NAME.equals(platform.getName())) {
                    paramsToShare.setText(shareContent + " " + url);
                }
            }
        });
        oks.show(context);
    }

    /**
     * Same null rule and per-call formatter as the other date helpers.
     */
    public static String formatChineseDate(Date date) {
        if (date == null) {
            return null;
        }
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy年MM月dd日");
        return formatter.format(date);
    }
}
