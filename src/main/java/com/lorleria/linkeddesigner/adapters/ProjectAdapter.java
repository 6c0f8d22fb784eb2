/*
 * ListView adapter that turns each NewProjectModel into one recycled row holding three alternative
 * panels: consult, prepare and progress. getView picks a bind method from the project's state
 * code. That method shows its own panel, hides the other two, and fills in the name, status,
 * price, dates, quantity and phone action. The progress panel also gets a control strip from
 * bindStatusControls, whose title and button text then decide what its click handlers do. User
 * actions go to the ProjectActionListener passed to the constructor: dialing, opening details by
 * shop id and project id, reopening or reviewing by list position, and showing a message.
 */
package com.lorleria.linkeddesigner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.ProjectActionListener;
import com.lorleria.linkeddesigner.util2.ScreenUtils;
import com.lorleria.linkeddesigner.model.NewProjectModel;
import com.lorleria.linkeddesigner.util.FormatUtils;
import com.lorleria.linkeddesigner.util.ImageLoader;
import com.lorleria.linkeddesigner.util.ShopApi;

import java.util.ArrayList;

public class ProjectAdapter extends BaseAdapter {

    /**
     * Indexed directly by list position in getView and getProject, and held by the reference
     * passed in.
     */
    private ArrayList<NewProjectModel> projects = null;
    private LayoutInflater inflater = null;
    private Context context;
    /**
     * Phone label colors: blue when the project has a non-blank telephone and the call area is
     * clickable, gray when it has none.
     */
    private int grayColor;
    private int blueColor;
    private ProjectActionListener listener;
    /**
     * Resolved once from 30dp to pixels and passed as both width and height of every avatar
     * request to ImageLoader.
     */
    private int avatarSize;

    public ProjectAdapter(Context context, ArrayList<NewProjectModel> projects, ProjectActionListener projectActionListener) {

        this.context = context;
        this.grayColor = this.context.getResources().getColor(R.color.color_dfdfdf);
        this.blueColor = this.context.getResources().getColor(R.color.color_587bbd);
        listener = projectActionListener;

        avatarSize = ScreenUtils.dpToPx(context, 30.0F);

        this.projects = projects;

        inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Sets the status label for states -1 to 4 and decides the visibility of the control strip,
     * its title row and its action button. The title and button text written here are read back by
     * bindInProgressProject to choose what a click does, so a label change here changes behavior
     * there. An unlisted state leaves the status text empty and the strip's visibility untouched.
     */
    private void bindStatusControls(View controlLayout, View controlTitleLayout,
                                    TextView controlTitleTv, TextView controlButton, TextView statusTv,
                                    NewProjectModel model) {
        String status = "";
        switch (model.getState()) {
            case -1:
                status = "待开始";
                controlLayout.setVisibility(View.GONE);
                break;
            case 0:
                status = "进行中";

                // Hidden by default; in this state only a "projectClosed" confirmation with a
                // non-blank message shows the strip again.
                controlLayout.setVisibility(View.GONE);

                // A null confirm id means there is no confirm request. Only a "projectClosed"
                // confirmation replaces the in-progress status and may show its message.
                if ("projectClosed".equals(model.getConfirmId())) {
                    // 设置状态
                    switch (model.getConfirmState()) {
                        case -1:
                            status = "待结束确认";
                            break;
                        case 0:
                            status = "已拒绝结束";
                            break;
                        case 1:
                            status = "已确认结束";
                            break;
                        default:
                            break;
                    }

                    // 显示理由
                    if (model.getConfirmMessage() != null
                            && !model.getConfirmMessage().trim().equals("")) {
                        controlLayout.setVisibility(View.VISIBLE);

                        controlTitleLayout.setVisibility(View.VISIBLE);
                        controlTitleTv.setText("提前结束信息");

                        // Only the message title is offered here; the button is hidden so no
                        // action is available.
                        controlButton.setVisibility(View.GONE);
                    } else {
                        controlLayout.setVisibility(View.GONE);
                    }
                }

                break;
            case 1:
                status = "已完成";

                controlLayout.setVisibility(View.GONE);

                // 添加评价
                if (model.getUserDealReviewId() == null) {
                    controlLayout.setVisibility(View.VISIBLE);

                    controlTitleLayout.setVisibility(View.GONE);

                    controlButton.setVisibility(View.VISIBLE);
                    controlButton.setText("评价");
                }

                break;
            case 2:
                status = "暂停中";

                // A paused project with a "projectClosed" confirmation is labelled and shows its
                // message the same way as state 0. Any other paused project always shows the strip
                // with the reopen button, and a title row only when a pause reason is present.
                if ("projectClosed".equals(model.getConfirmId())) {
                    switch (model.getConfirmState()) {
                        case -1:
                            status = "待结束确认";
                            break;
                        case 0:
                            status = "已拒绝结束";
                            break;
                        case 1:
                            status = "已确认结束";
                            break;
                        default:
                            break;
                    }

                    // 显示理由
                    if (model.getConfirmMessage() != null
                            && !model.getConfirmMessage().trim().equals("")) {

                        controlLayout.setVisibility(View.VISIBLE);

                        controlTitleLayout.setVisibility(View.VISIBLE);
                        controlTitleTv.setText("提前结束信息");

                        controlButton.setVisibility(View.GONE);

                    } else {
                        controlLayout.setVisibility(View.GONE);
                    }
                } else {
                    // 显示
                    controlLayout.setVisibility(View.VISIBLE);

                    // 提示文字
                    if (model.getConfirmMessage() != null
                            && !model.getConfirmMessage().trim().equals("")) {
                        controlTitleLayout.setVisibility(View.VISIBLE);
                        controlTitleTv.setText("暂停订单原因");
                    } else {
                        controlTitleLayout.setVisibility(View.GONE);
                    }

                    // 开启订单
                    controlButton.setText("开启订单");
                    controlButton.setVisibility(View.VISIBLE);
                }

                break;
            case 3:
                // A cancelled project shows the strip only to expose its cancel reason; no action
                // button is offered.
                status = "已取消";

                if (model.getConfirmMessage() != null
                        && !model.getConfirmMessage().trim().equals("")) {
                    controlLayout.setVisibility(View.VISIBLE);

                    controlTitleLayout.setVisibility(View.VISIBLE);
                    controlTitleTv.setText("取消原因");

                    controlButton.setVisibility(View.GONE);
                } else {
                    controlLayout.setVisibility(View.GONE);
                }
                break;
            case 4:
                status = "提前结束";

                // 添加评价
                if (model.getUserDealReviewId() == null) {
                    controlLayout.setVisibility(View.VISIBLE);

                    if (model.getConfirmMessage() != null
                            && !model.getConfirmMessage().trim().equals("")) {
                        controlTitleLayout.setVisibility(View.VISIBLE);
                        controlTitleTv.setText("提前结束信息");
                    } else {
                        controlTitleLayout.setVisibility(View.GONE);
                    }

                    controlButton.setVisibility(View.VISIBLE);
                    controlButton.setText("评价");
                } else {
                    // 都没有就隐藏
                    if (model.getConfirmMessage() != null
                            && !model.getConfirmMessage().trim().equals("")) {
                        controlLayout.setVisibility(View.VISIBLE);

                        controlTitleLayout.setVisibility(View.VISIBLE);
                        controlTitleTv.setText("提前结束信息");

                        controlButton.setVisibility(View.GONE);
                    } else {
                        controlLayout.setVisibility(View.GONE);
                    }
                }
                break;
            default:
                break;
        }

        // The label is written once after the switch, so each branch only has to choose the
        // string.
        statusTv.setText(status);
    }

    /**
     * Fills the consult panel for the quote-stage states that getView routes here: -100, -2, -4,
     * -5, -8 and -3. Its status text and click actions do not depend on the control strip.
     */
    private void bindPendingProject(ProjectViewHolder holder, final  NewProjectModel model) {
        holder.prepareLayout.setVisibility(View.GONE);

        holder.progressLayout.setVisibility(View.GONE);

        holder.consultLayout.setVisibility(View.VISIBLE);

        ImageLoader.loadImage(this.context, holder.consultImage, model.getPartyAUserAvatarUrl(), avatarSize, avatarSize, 1, 1, false);

        holder.consultName.setText(model.getPartyAUserName());

        // A state missing from this switch leaves null, which TextView shows as empty text.
        String status = null;
        switch (model.getState()) {
            case -100:
                status = "待报价";
                break;
            case -4:
                status = "已报价";
                break;
            case -5:
                status = "报价被拒绝";
                break;
            case -8:
                status = "已拒绝";
                break;
            case -3:
                status = "已取消";
                break;
            case -2:
                status = "已过期";
                break;
            case -1:
                status = "已立项";
                break;
            case -6:
                status = "待编辑节点";
                break;
        }
        holder.consultStatus.setText(status);

        holder.consultProjectName.setText(model.getName());
        holder.consultSku.setText(model.getSku());


        // 报价价格
        int offeredShopPrice = model.getTotalPrice();
        if (offeredShopPrice == 0) {
            holder.consultPrice.setText("待报价");
        } else {
            holder.consultPrice.setText(FormatUtils.formatDecimal(offeredShopPrice / 100f) + " 元");
        }

        // 类型
        String category = ShopApi.getCategoryName(context, model.getCategoryId());
        holder.consultCategory.setText(category);

        // 电话
        holder.consultCallLayout.setOnClickListener(null);
        if (model.getPartyAUserTelephone() != null
                && !model.getPartyAUserTelephone().trim().equals("")) {

            holder.consultCallText.setTextColor(blueColor);
            holder.consultCallIcon.setBackgroundResource(R.drawable.phone4);

            holder.consultCallLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The number is trimmed again at click time; the model captured for this row
                    // supplies it.
                    listener.callPhone(model.getPartyAUserTelephone().trim());
                }
            });

        } else {
            holder.consultCallText.setTextColor(grayColor);
            holder.consultCallIcon.setBackgroundResource(R.drawable.phone2);
        }

        // 数量
        this.bindQuantity(model, holder.consultCount);

        // 截止时间
        holder.consultEndTime.setText(FormatUtils.formatChineseDate(model.getEndDate()));

        // 点击
        holder.consultInfoLayout.setOnClickListener(null);
        holder.consultInfoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The detail screen is addressed by shop id and project id, not by list position,
                // so it stays correct if the list changes after binding.
                listener.openProjectDetail(model.getShopId(), model.getId());
            }
        });
    }

    /**
     * Fills the progress panel for states 0 to 4. The position is captured by the reopen and
     * review handlers because the listener addresses those actions by index in the adapter's list.
     */
    private void bindInProgressProject(ProjectViewHolder holder, final NewProjectModel model, final int position) {
        holder.consultLayout.setVisibility(View.GONE);

        holder.prepareLayout.setVisibility(View.GONE);

        holder.progressLayout.setVisibility(View.VISIBLE);

        // 头像
        ImageLoader.loadImage(this.context, holder.progressImage, model.getPartyAUserAvatarUrl(), avatarSize, avatarSize, 1, 1, false);

        // 名字
        holder.progressName.setText(model.getPartyAUserName());

        // 跳转详情
        holder.progressInfoLayout.setOnClickListener(null);
        holder.progressInfoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                listener.openProjectDetail(model.getShopId(), model.getId());
            }
        });

        // 阶段
        String progressStr = String.format("(%s/%s) ", model.getConfirmedNodeIndex() + 1, model.getTotalNodeQuantity());
        holder.progressText.setText(progressStr);

        // 项目名
        holder.progressProjectName.setText(model.getName());

        // SKU
        holder.progressSku.setText(model.getSku());

        // 设置价格
        float totalPrice = model.getAdjustedPrice() + model.getExtraAgreementPrice();
        holder.progressPrice.setText(FormatUtils.formatDecimal(totalPrice / 100.0f) + " 元");

        // 截止时间
        String endDate;
        // An extra agreement end date, when present, replaces the original end date.
        if (model.getExtraAgreementEndDate() == null) {
            endDate = FormatUtils.formatChineseDate(model.getEndDate());
        } else {
            endDate = FormatUtils.formatChineseDate(model.getExtraAgreementEndDate());
        }
        holder.progressCycleTime.setText(endDate);

        // 类型
        String categoryName;
        // A null or empty category id shows the literal text "null"; otherwise the name comes from
        // the ShopApi lookup.
        if (model.getCategoryId() == null || model.getCategoryId().equals("")) {
            categoryName = "null";
        } else {
            categoryName = ShopApi.getCategoryName(context, model.getCategoryId());
        }
        holder.progressCategory.setText(categoryName);

        // 电话
        holder.progressCallLayout.setOnClickListener(null);
        if (model.getPartyAUserTelephone() != null
                && !model.getPartyAUserTelephone().trim().equals("")) {

            holder.progressCallText.setTextColor(blueColor);
            holder.progressCallIcon.setBackgroundResource(R.drawable.phone4);

            holder.progressCallLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    listener.callPhone(model.getPartyAUserTelephone().trim());
                }
            });

        } else {
            holder.progressCallText.setTextColor(grayColor);
            holder.progressCallIcon.setBackgroundResource(R.drawable.phone2);
        }

        // 根据商品设置数量后缀
        this.bindQuantity(model, holder.progressCount);

        // 控制层
        this.bindStatusControls(holder.progressControlLayout, holder.progressControlTitleLayout,
                holder.progressControlTitle, holder.progressControlButton,
                holder.progressStatus, model);

        // Captured at bind time and used as the dialog title, so the dialog shows whatever label
        // bindStatusControls set for this project.
        final String controlTitle = holder.progressControlTitle.getText().toString().trim();
        // 查看详情
        holder.progressControlTitleLayout.setOnClickListener(null);
        holder.progressControlTitleLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // 查看取消、提前结束的原因
                if (model.getConfirmMessage() != null) {
                    listener.showMessage(controlTitle, model.getConfirmMessage().trim());
                } else if (model.getRequestMessage() != null) {
                    listener.showMessage(controlTitle, model.getRequestMessage().trim());
                }
            }
        });

        // 点击按钮
        final String text = holder.progressControlButton.getText().toString().trim();
        holder.progressControlButton.setOnClickListener(null);
        holder.progressControlButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (text.equals("开启订单")) {
                    listener.reopenProject(position);
                } else if (text.equals("评价")) {
                    listener.reviewProject(position);
                }
            }
        });
    }

    /**
     * Writes the total quantity followed by a unit chosen by category id; for example "xgt" with a
     * total of 12 gives "12 张". An unknown id writes an empty string, so a recycled row never
     * keeps an old quantity.
     */
    private void bindQuantity(NewProjectModel model, TextView countTv) {
        String units = "";

        // A null categoryId is switched on as "", because a switch on a null String throws
        // NullPointerException. Unknown ids produce an empty quantity text.
        switch (model.getCategoryId() == null ? "" : model.getCategoryId()) {
            case "xgt":
                units = String.format("%s %s", model.getTotalQuantity(), "张");
                break;
            case "dmt":
                units = String.format("%s %s", model.getTotalQuantity(), "分钟");
                break;
            case "dh":
                units = String.format("%s %s", model.getTotalQuantity(), "秒");
                break;
            case "bim":
                // The unit here is written as a Unicode escape rather than a literal character.
                units = String.format("%s %s", model.getTotalQuantity(), "\u33a1");
                break;
            case "sp":
                units = String.format("%s %s", model.getTotalQuantity(), "个");
                break;
            default:
                break;
        }

        countTv.setText(units);
    }

    /**
     * Fills the prepare panel for states -6 and -1, as routed by getView. It matches
     * bindPendingProject except for the panel used, the -5 status wording and the end date shown
     * in the cycle-time field.
     */
    private void bindPausedProject(ProjectViewHolder holder, final NewProjectModel model) {
        holder.consultLayout.setVisibility(View.GONE);

        holder.progressLayout.setVisibility(View.GONE);

        holder.prepareLayout.setVisibility(View.VISIBLE);

        ImageLoader.loadImage(this.context, holder.prepareImage, model.getPartyAUserAvatarUrl(), avatarSize, avatarSize, 1, 1, false);

        holder.prepareName.setText(model.getPartyAUserName());

        String status = null;
        switch (model.getState()) {
            case -100:
                status = "待报价";
                break;
            case -4:
                status = "已报价";
                break;
            case -5:
                status = "已拒绝商家报价";
                break;
            case -8:
                status = "已拒绝";
                break;
            case -3:
                status = "已取消";
                break;
            case -2:
                status = "已过期";
                break;
            case -1:
                status = "已立项";
                break;
            case -6:
                status = "待编辑节点";
                break;
        }
        holder.prepareStatus.setText(status);

        holder.prepareProjectName.setText(model.getName());
        holder.prepareSku.setText(model.getSku());

        // 报价价格
        int shopPrice = model.getTotalPrice();// 报价金额
        // Same hundredths rule as the consult panel: 0 shows the awaiting-quote label.
        if (shopPrice == 0) {
            holder.preparePrice.setText("待报价");
        } else {
            holder.preparePrice.setText(FormatUtils.formatDecimal(shopPrice / 100f) + " 元");
        }

        // 周期
        String cycleTime = FormatUtils.formatChineseDate(model.getEndDate());
        holder.prepareCycleTime.setText(cycleTime);

        // 类型
        String category = ShopApi.getCategoryName(context, model.getCategoryId());
        holder.prepareCategory.setText(category);

        // 电话
        holder.prepareCallLayout.setOnClickListener(null);
        if (model.getPartyAUserTelephone() != null
                && !model.getPartyAUserTelephone().trim().equals("")) {

            holder.prepareCallText.setTextColor(blueColor);
            holder.prepareCallIcon.setBackgroundResource(R.drawable.phone4);

            holder.prepareCallLayout.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    listener.callPhone(model.getPartyAUserTelephone().trim());
                }
            });

        } else {
            holder.prepareCallText.setTextColor(grayColor);
            holder.prepareCallIcon.setBackgroundResource(R.drawable.phone2);
        }

        // 数量
        this.bindQuantity(model, holder.prepareCount);

        // 跳转详情
        holder.prepareInfoLayout.setOnClickListener(null);
        // As in the other panels, details are opened by shop id and project id.
        holder.prepareInfoLayout.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                listener.openProjectDetail(model.getShopId(), model.getId());
            }
        });
    }

    /**
     * Returns null instead of throwing for a position at or beyond the end; getItem delegates
     * here.
     */
    public NewProjectModel getProject(int position) {
        if (position < projects.size()) {
            return projects.get(position);
        } else {
            return null;
        }
    }

    @Override
    public int getCount() {
        return projects.size();
    }

    @Override
    public Object getItem(int position) {
        return this.getProject(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position itself, so an item's id changes whenever items before it are
        // added or removed.
        return position;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ProjectViewHolder holder;
        if (view == null) {
            holder = new ProjectViewHolder();
            view = inflater.inflate(R.layout.speed_all_item, null);

            holder.consultLayout = view.findViewById(R.id.zi_xun_rl);
            holder.consultImage = (SimpleDraweeView) view.findViewById(R.id.zi_xun_img_view);
            holder.consultName = (TextView) view.findViewById(R.id.zi_xun_name_tv);
            holder.consultStatus = (TextView) view.findViewById(R.id.zi_xun_status_tv);
            holder.consultSku = (TextView) view.findViewById(R.id.zi_xun_sku_tv);
            holder.consultPriceLayout = view.findViewById(R.id.zi_xun_baojia_rl);
            holder.consultPrice = (TextView) view.findViewById(R.id.zi_xun_baojia_tv);
            holder.consultCategory = (TextView) view.findViewById(R.id.zi_xun_leixing_tv);
            holder.consultEndTime = (TextView) view.findViewById(R.id.zi_xun_end_time_tv);
            holder.consultCount = (TextView) view.findViewById(R.id.zi_xun_count_tv);
            holder.consultCallLayout = view.findViewById(R.id.zi_xun_call_ll);
            holder.consultCallIcon = (ImageView) view.findViewById(R.id.zi_xun_call_iv);
            holder.consultCallText = (TextView) view.findViewById(R.id.zi_xun_call_tv);
            holder.consultInfoLayout = view.findViewById(R.id.zi_xun_info_ll);
            holder.consultProjectName = (TextView) view.findViewById(R.id.zi_xun_project_name_tv);

            holder.prepareLayout = view.findViewById(R.id.zhun_bei_rl);
            holder.prepareImage = (SimpleDraweeView) view.findViewById(R.id.zhun_bei_img_view);
            holder.prepareName = (TextView) view.findViewById(R.id.zhun_bei_name_tv);
            holder.prepareStatus = (TextView) view.findViewById(R.id.zhun_bei_status_tv);
            holder.prepareSku = (TextView) view.findViewById(R.id.zhun_bei_baojia_sku_tv);
            holder.preparePriceLayout = view.findViewById(R.id.zhun_bei_baojia_rl);
            holder.preparePrice = (TextView) view.findViewById(R.id.zhun_bei_baojia_tv);
            holder.prepareCycleTime = (TextView) view.findViewById(R.id.zhun_bei_zhou_qi_time_tv);
            holder.prepareCategory = (TextView) view.findViewById(R.id.zhun_bei_leixing_tv);
            holder.prepareCount = (TextView) view.findViewById(R.id.zhun_bei_count_tv);
            holder.prepareCallLayout = view.findViewById(R.id.zhun_bei_call_ll);
            holder.prepareCallIcon = (ImageView) view.findViewById(R.id.zhun_bei_call_iv);
            holder.prepareCallText = (TextView) view.findViewById(R.id.zhun_bei_call_tv);
            holder.prepareInfoLayout = view.findViewById(R.id.zhun_bei_info_ll);
            holder.prepareProjectName = (TextView) view.findViewById(R.id.zhun_bei_project_name_tv);

            holder.progressLayout = view.findViewById(R.id.jin_xing_rl);
            holder.progressImage = (SimpleDraweeView) view.findViewById(R.id.jin_xing_img_view);
            holder.progressName = (TextView) view.findViewById(R.id.jin_xing_name_tv);
            holder.progressStatus = (TextView) view.findViewById(R.id.jin_xing_status_tv);
            holder.progressText = (TextView) view.findViewById(R.id.jin_xing_project_progress_tv);
            holder.progressSku = (TextView) view.findViewById(R.id.jin_xing_baojia_sku_tv);
            holder.progressPriceLayout = view.findViewById(R.id.jin_xing_baojia_rl);
            holder.progressPrice = (TextView) view.findViewById(R.id.jin_xing_baojia_tv);
            holder.progressCycleTime = (TextView) view.findViewById(R.id.jin_xing_zhou_qi_time_tv);
            holder.progressCategory = (TextView) view.findViewById(R.id.jin_xing_leixing_tv);
            holder.progressCount = (TextView) view.findViewById(R.id.jin_xing_count_tv);
            holder.progressCallLayout = view.findViewById(R.id.jin_xing_call_ll);
            holder.progressCallIcon = (ImageView) view.findViewById(R.id.jin_xing_call_iv);
            holder.progressCallText = (TextView) view.findViewById(R.id.jin_xing_call_tv);
            holder.progressInfoLayout = view.findViewById(R.id.jin_xing_info_ll);
            // 控制层
            holder.progressControlLayout = view.findViewById(R.id.jin_xing_control_ll);
            holder.progressControlTitleLayout = view.findViewById(R.id.jin_xing_control_title_ll);
            holder.progressControlTitle = (TextView) view.findViewById(R.id.jin_xing_control_title_tv);
            holder.progressControlButton = (TextView) view.findViewById(R.id.jin_xing_control1_tv);
            holder.progressProjectName = (TextView) view.findViewById(R.id.jin_xing_project_name_tv);

            view.setTag(holder);
        } else {
            holder = (ProjectViewHolder) view.getTag();
        }

        NewProjectModel model = projects.get(position);
        // State codes -6 and -1 go to the prepare panel, 0 to 4 to the progress panel, and the
        // quote-stage codes to the consult panel. Any other code binds nothing.
        switch (model.getState()) {
            case -6:
            case -1:
                this.bindPausedProject(holder, model);
                break;
            case 1:
            case 0:
            case 2:
            case 4:
            case 3:
                this.bindInProgressProject(holder, model, position);
                break;
            case -100:
            case -2:
            case -4:
            case -5:
            case -8:
            case -3:
                this.bindPendingProject(holder, model);
                break;
            default:
                break;
        }

        return view;
    }

    /**
     * Three groups of cached views, one per panel, all filled once in getView when the row is
     * inflated.
     */
    class ProjectViewHolder {

        // 咨询中项目
        View consultLayout;
        SimpleDraweeView consultImage;
        TextView consultName;
        TextView consultStatus;
        TextView consultSku;
        View consultPriceLayout;
        TextView consultPrice;
        TextView consultCategory;
        TextView consultCount;
        View consultCallLayout;
        ImageView consultCallIcon;
        TextView consultCallText;
        View consultInfoLayout;
        TextView consultEndTime;
        TextView consultProjectName;

        // 准备中项目
        View prepareLayout;
        SimpleDraweeView prepareImage;
        TextView prepareName;
        TextView prepareStatus;
        TextView prepareProjectName;
        TextView prepareSku;
        View preparePriceLayout;
        TextView preparePrice;
        TextView prepareCycleTime;
        TextView prepareCategory;
        TextView prepareCount;
        View prepareCallLayout;
        ImageView prepareCallIcon;
        TextView prepareCallText;
        View prepareInfoLayout;

        // 进行中项目及其他
        View progressLayout;
        SimpleDraweeView progressImage;
        TextView progressName;
        TextView progressStatus;
        TextView progressProjectName;
        TextView progressText;
        TextView progressSku;
        View progressPriceLayout;
        TextView progressPrice;
        TextView progressCycleTime;
        TextView progressCategory;
        TextView progressCount;
        View progressCallLayout;
        ImageView progressCallIcon;
        TextView progressCallText;
        View progressInfoLayout;

        View progressControlLayout; // 整个控制区域
        View progressControlTitleLayout; // 控制区域头部
        TextView progressControlTitle;
        TextView progressControlButton;

    }
}
