/*
 * Opens each kind of work item editor the way the editable requirement screen does, then tries to
 * save it with fields missing to check each refusal in turn. Afterwards it fills the fields and
 * reads the saved item back from the editor's result. Choices come from picker screens: the test
 * taps an entry and confirms, and back() hands the picker's result to the editor. Only the dmt
 * test logs in; the others run without a session.
 */
package com.lorleria.linkeddesigner.activities.projects;

import static com.lorleria.linkeddesigner.Screens.back;
import static com.lorleria.linkeddesigner.Screens.check;
import static com.lorleria.linkeddesigner.Screens.click;
import static com.lorleria.linkeddesigner.Screens.enter;
import static com.lorleria.linkeddesigner.Screens.open;
import static com.lorleria.linkeddesigner.Screens.tap;
import static com.lorleria.linkeddesigner.Screens.toast;
import static com.lorleria.linkeddesigner.ServerRule.await;
import static com.lorleria.linkeddesigner.ServerRule.context;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.ServerRule;
import com.lorleria.linkeddesigner.activities.projects.rework.TiZiDetailActivity;
import com.lorleria.linkeddesigner.model.NewProjectModel;
import com.lorleria.linkeddesigner.model.NewProjectOrderItem;
import com.lorleria.linkeddesigner.util.ShopApi;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** The work item editors (xgt, dmt/dh, bim, sp) with their checks, and the pickers of business parameters. */
@RunWith(RobolectricTestRunner.class)
public class WorkItemJobsTest {
    @Rule
    public final ServerRule server = new ServerRule();

    /**
     * Set by editor() so a test can return to the requirement screen after saving and check its
     * total.
     */
    TiZiDetailActivity detail;

    /** The kind's editor as the editable requirement screen opens it to add a work item. */
    <T extends Activity> T editor(String category, Class<T> screen) {
        // The order carries only its category id, the one field this setup gives the requirement
        // screen.
        NewProjectModel order = ShopApi.fromJson("{\"categoryId\":\"" + category + "\"}", NewProjectModel.class);
        detail = open(TiZiDetailActivity.class, new Intent(context(), TiZiDetailActivity.class)
                .putExtra("IS_EDITABLE", true).putExtra("TIZI_ITEM", order).putExtra("PHONE", "13900000001"));
        // tap() clicks the add entry and returns the screen it starts, typed as the requested
        // class.
        return tap(detail, R.id.add_work_ll, screen);
    }

    static NewProjectOrderItem saved(Activity editor) {
        click(editor, R.id.save_btn);
        // The saved item comes back as a parcel under WORK_ITEM in the editor's result intent;
        // save() makes the same click when a refusal toast is expected instead.
        return shadowOf(editor).getResultIntent().getParcelableExtra("WORK_ITEM");
    }

    static void save(Activity editor, String refusal) {
        click(editor, R.id.save_btn);
        assertEquals(refusal, toast());
    }

    @Test
    public void xgtItemNeedsAPricedAngleFromTheBusinessParameters() throws Exception {
        XgtEditWorkInfoActivity item = editor("xgt", XgtEditWorkInfoActivity.class);
        save(item, "请设置单价!");
        // A negative price is refused on entry with its own toast.
        enter(item, R.id.unit_ll, "-5");
        assertEquals("不可为负值!", toast());
        // 20.05 is stored in hundredths, as 2005.
        enter(item, R.id.unit_ll, "20.05");
        SingleChooseBusinessParametersActivity angles = tap(item, R.id.jiaodu_ll, SingleChooseBusinessParametersActivity.class);
        assertEquals(2, ((ViewGroup) angles.findViewById(R.id.choose_ll)).getChildCount());
        // Reset followed by confirm leaves the angle at 不限, which save then refuses.
        click(angles, R.id.reset_btn);
        click(angles, R.id.confirm_btn);
        back(item, angles);
        save(item, "角度不能为不限!");
        angles = tap(item, R.id.jiaodu_ll, SingleChooseBusinessParametersActivity.class);
        // Index 0 is 鸟瞰, one of the two choices counted above.
        check(angles, 0, true);
        click(angles, R.id.confirm_btn);
        back(item, angles);

        NewProjectOrderItem work = saved(item);
        assertEquals("鸟瞰", work.getParameters().get("角度"));
        assertEquals(2005, work.getUnitPrice());
        assertEquals("张", work.getUnit());
        back(detail, item);
        // Going back to the requirement screen adds one item with unit 张 to the total.
        assertEquals("(合计: 1张)", ((TextView) detail.findViewById(R.id.total_tv)).getText().toString());
    }

    @Test
    public void dmtItemNeedsContentAndAVideoSizeAndTakesReferenceLinks() throws Exception {
        server.login("13800000001", "123456");
        DmtDhEditWorkInfoActivity item = editor("dmt", DmtDhEditWorkInfoActivity.class);
        save(item, "请设置项目内容!");
        ((TextView) item.findViewById(R.id.content_et)).setText("楼盘宣传片");
        SingleChooseActivity sizes = tap(item, R.id.pic_request_ll, SingleChooseActivity.class);
        click(sizes, R.id.reset_btn);
        click(sizes, R.id.confirm_btn);
        back(item, sizes);
        save(item, "视频尺寸不能为不限!");
        sizes = tap(item, R.id.pic_request_ll, SingleChooseActivity.class);
        check(sizes, 1, true);
        click(sizes, R.id.confirm_btn);
        back(item, sizes);
        save(item, "请设置单价!");
        // The reference link may show later, so await polls until cankao_rl is visible before
        // going on.
        enter(item, R.id.add_ll, "http://video.example/ref.mp4");
        await(() -> item.findViewById(R.id.cankao_rl).getVisibility() == View.VISIBLE);
        enter(item, R.id.unit_ll, "50");

        NewProjectOrderItem work = saved(item);
        assertEquals("楼盘宣传片", work.getContent());
        // Index 1 of the size list is 4k, and a dmt item's unit is 分钟.
        assertEquals("4k", work.getParameters().get("视频尺寸"));
        assertEquals("分钟", work.getUnit());
        assertEquals("http://video.example/ref.mp4", work.getAttachments().get(0).getUrl());
    }

    @Test
    public void bimItemNeedsAServiceContent() throws Exception {
        BimEditWorkInfoActivity item = editor("bim", BimEditWorkInfoActivity.class);
        save(item, "请设置服务内容!");
        SingleChooseBusinessParametersActivity services = tap(item, R.id.service_content_ll, SingleChooseBusinessParametersActivity.class);
        check(services, 1, true);
        click(services, R.id.confirm_btn);
        back(item, services);
        save(item, "请设置单价!");
        enter(item, R.id.unit_ll, "20");

        NewProjectOrderItem work = saved(item);
        assertEquals("管线综合", work.getParameters().get("应用服务内容"));
        // 模型精度 is filled with LOD300 even though the test never picks it.
        assertEquals("LOD300", work.getParameters().get("模型精度"));
        assertEquals("㎡", work.getUnit());
    }

    @Test
    public void shaPanItemNeedsAnAreaAndAMainMaterial() throws Exception {
        ShaPanEditWorkInfoActivity item = editor("sp", ShaPanEditWorkInfoActivity.class);
        save(item, "请设置面积!");
        enter(item, R.id.mianji_ll, "120");
        MutiChooseBusinessParametersActivity materials = tap(item, R.id.zhucai_ll, MutiChooseBusinessParametersActivity.class);
        click(materials, R.id.reset_btn);
        click(materials, R.id.confirm_btn);
        // Confirming the multi-choice picker with nothing selected is refused by a dialog, and the
        // picker does not return.
        assertEquals("您未选择或填写任何信息!", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        check(materials, 1, true);
        click(materials, R.id.confirm_btn);
        back(item, materials);
        save(item, "请设置单价!");
        enter(item, R.id.unit_ll, "80");

        NewProjectOrderItem work = saved(item);
        assertEquals("木材", work.getParameters().get("主材"));
        // The area typed as 120 is stored as the text 120.0.
        assertEquals("120.0", work.getParameters().get("面积"));
        assertEquals("个", work.getUnit());
    }
}
