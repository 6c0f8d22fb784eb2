/*
 * Checks helper rules with no server traffic: FormatUtils number, decimal and email checks;
 * ImageLoader building sized, large and host-joined image URLs; and PhoneUtils refusing a blank
 * number with a toast. The context comes from ServerRule.context(), and the host saved there is
 * what relative image paths are joined to.
 */
package com.lorleria.linkeddesigner.util;

import static com.lorleria.linkeddesigner.ServerRule.context;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** The rules of the helpers that forms, images and call buttons rest on. */
@RunWith(RobolectricTestRunner.class)
public class HelperRulesTest {

    @Test
    public void formChecksReadNumbersAndEmailAddresses() {
        // amounts and prices are typed with spaces around them; units or words are refused
        assertTrue(FormatUtils.isNumeric(" 12.5 "));
        assertFalse(FormatUtils.isNumeric("12元"));
        assertFalse(FormatUtils.isNumeric(" "));
        assertFalse(FormatUtils.isNumeric(null));
        // prices shown in the range dialog are read back as numbers: two decimals, no grouping
        assertEquals("1234567.50", FormatUtils.formatDecimal(1234567.5f));
        // 0.125 gives 0.12, so an exact half is not rounded up, and 1234567.5 shows no grouping
        // separators.
        assertEquals("0.12", FormatUtils.formatDecimal(0.125f));
        assertTrue(FormatUtils.isEmail("li.ming@mail.example.com"));
        assertFalse(FormatUtils.isEmail("liming@example"));
        assertFalse(FormatUtils.isEmail("li ming@example.com"));
    }

    @Test
    public void imageUrlsGetTheirSizeOrTheHost() {
        AppPreferences.saveHost(context(), "http://127.0.0.1:8080");
        // An absolute URL with the last flag false gets the width-and-height suffix built from 4
        // and 3. With the flag true, the next line shows it gets "@!large" instead.
        assertEquals("http://h/files/1.png@!cn4_3_i3x", ImageLoader.getImageUrl(context(), "http://h/files/1.png", 4, 3, false));
        assertEquals("http://h/files/1.png@!large", ImageLoader.getImageUrl(context(), "http://h/files/1.png", 4, 3, true));
        // A relative path is joined to the saved host plus "/api/v1/", and a null path gives null.
        assertEquals("http://127.0.0.1:8080/api/v1/files/w1.jpg", ImageLoader.getImageUrl(context(), "files/w1.jpg", 4, 3, true));
        assertNull(ImageLoader.getImageUrl(context(), null, 4, 3, true));
    }

    @Test
    public void withoutAPhoneNumberNoDialerOpens() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A blank number shows the toast and starts no activity.
        PhoneUtils.callPhone(activity, " ");
        assertEquals("买家未留电话!", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }
}
