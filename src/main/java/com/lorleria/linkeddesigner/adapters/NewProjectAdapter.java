/*
 * Backs a list of project rows in which each row is one inflated layout holding three alternative
 * sections. getView picks the section from the model's state and the matching binder hides the
 * other two. States -6 and -1 go to bindDraftItem, the other listed negative states go to
 * bindInactiveItem, and states 0 to 4 go to bindActiveItem, which also calls bindStatus to set the
 * status label and the optional message and action area. Each binder fills text, loads the avatar,
 * wires the phone and detail taps and calls bindQuantity, then forwards every tap to the
 * ProjectActionListener passed to the constructor.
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

/**
 * Rows are recycled through a ViewHolder stored as the row's tag, so each binder resets the
 * visibility, colors and listeners it may have changed for an earlier model.
 */
public class NewProjectAdapter extends BaseAdapter {
    private Context context = null;
    /**
     * Stored by reference, not copied, so getCount and getView see whatever the caller's list
     * holds when they run, and positions index straight into it.
     */
    private ArrayList<NewProjectModel> projects = null;
    /**
     * Receives the row actions: phone calls, opening details, showing messages, reopening and
     * reviewing.
     */
    private ProjectActionListener listener;

    /**
     * Resolved once in the constructor; gray marks a call row with no usable phone number and blue
     * marks one that can be tapped.
     */
    private int grayColor;
    private int blueColor;

    private LayoutInflater inflater = null;
    /**
     * Avatar width and height in pixels, computed once from 30 dp and passed to ImageLoader for
     * every row.
     */
    private int avatarSize;

    public NewProjectAdapter(Context context, final ArrayList<NewProjectModel> projects,
                             ProjectActionListener listener) {
        this.context = context;
        this.grayColor = this.context.getResources().getColor(R.color.color_dfdfdf);
        this.blueColor = this.context.getResources().getColor(R.color.color_587bbd);
        this.listener = listener;
        this.avatarSize = ScreenUtils.dpToPx(context, 30.0F);
        this.projects = projects;
        // Used by getView to create a new row when no recycled view is offered.
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Caches the views of all three sections so each is looked up only once per inflated row;
     * every field is filled in getView whether or not that section is shown later.
     */
    class ViewHolder {
        View consultRoot;
        SimpleDraweeView consultAvatar;
        TextView consultName;
        TextView consultStatus;
        TextView consultProjectName;
        TextView consultSku;
        View consultQuoteRoot;
        TextView consultQuote;
        TextView consultBudget;
        TextView consultType;
        TextView consultCount;
        View consultCallLayout;
        ImageView consultCallIcon;
        TextView consultCallText;
        View consultInfoLayout;
        View readyRoot;
        SimpleDraweeView readyAvatar;
        TextView readyName;
        TextView readyStatus;
        TextView readyProjectName;
        TextView readySku;
        View readyQuoteRoot;
        TextView readyQuote;
        TextView readyPeriod;
        TextView readyType;
        TextView readyCount;
        View readyCallLayout;
        ImageView readyCallIcon;
        TextView readyCallText;
        View readyInfoLayout;
        View ongoingRoot;
        SimpleDraweeView ongoingAvatar;
        TextView ongoingName;
        TextView ongoingStatus;
        TextView ongoingProgress;
        TextView ongoingProjectName;
        TextView ongoingSku;
        View ongoingQuoteRoot;
        TextView ongoingQuote;
        TextView ongoingPeriod;
        TextView ongoingType;
        TextView ongoingCount;
        View ongoingCallLayout;
        ImageView ongoingCallIcon;
        TextView ongoingCallText;
        View ongoingInfoLayout;
        View ongoingControlLayout;
        View ongoingControlTitleLayout;
        TextView ongoingControlTitle;
        TextView ongoingControl1;
    }

    /**
     * Sets the status label of an active row from getState, and decides whether the control area
     * (layout) shows, whether its message part (messageLayout with title) shows, and which action
     * control1 offers. A non-blank confirm message is what makes the message part appear. In the
     * branches that offer no action, a null or blank message hides the whole layout.
     * bindActiveItem reads title and control1 back after this call, so the text set here decides
     * what their taps do.
     */
    private void bindStatus(View layout, View messageLayout,
                            TextView title, TextView control1,
                            TextView statusView, final NewProjectModel model) {
        // States outside -1 to 4 leave this empty, so the status view is cleared.
        String statusText = "";
        String title_text = "";
        switch (model.getState()) {
            // 待开始
            case -1:
                statusText = "待开始";
                // Not started: there is no message or action, so the whole control area is hidden.
                layout.setVisibility(View.GONE);
                break;

            // 进行中
            case 0:
                statusText = "进行中";
                // Hidden by default; it reappears below only when an early-close request carries a
                // message.
                layout.setVisibility(View.GONE);
                // 待结束确认
                if ("projectClosed".equals(model.getConfirmId())) {
                    // An early-close request overrides the in-progress label: confirmState -1
                    // gives the pending label, 0 the refused one and 1 the confirmed one, and any
                    // other value keeps the base label.
                    switch (model.getConfirmState()) {
                        case -1:
                            statusText = "待结束确认";
                            break;
                        case 0:
                            statusText = "已拒绝结束";
                            break;
                        case 1:
                            statusText = "已确认结束";
                            break;
                    }

                    title_text = "提前结束信息";
                    // If the confirm message is empty, skip display.
                    if (model.getConfirmMessage() == null ||
                            model.getConfirmMessage().trim().equals("")) {
                        layout.setVisibility(View.GONE);
                    } else {
                        layout.setVisibility(View.VISIBLE);
                        messageLayout.setVisibility(View.VISIBLE);
                        title.setText(title_text);
                        // Only the message is offered here, so the action control is hidden even
                        // if an earlier binding of this recycled row showed it.
                        control1.setVisibility(View.GONE);
                    }
                }
                break;
            // 已完成
            case 1:
                statusText = "已完成";
                layout.setVisibility(View.GONE);
                // A finished project with no review id yet gets the review action; with a review
                // id the area stays hidden.
                if (model.getUserDealReviewId() == null) {
                    layout.setVisibility(View.VISIBLE);
                    // No message applies to a finished project, so only the action shows.
                    messageLayout.setVisibility(View.GONE);
                    control1.setVisibility(View.VISIBLE);
                    control1.setText("评价");
                }
                break;
            // 暂停中
            case 2:
                statusText = "暂停中";
                // Paused rows share the early-close handling of the in-progress case; they offer
                // the reopen action only when no early-close request is present.
                if ("projectClosed".equals(model.getConfirmId())) {
                    switch (model.getConfirmState()) {
                        case -1:
                            statusText = "待结束确认";
                            break;
                        case 0:
                            statusText = "已拒绝结束";
                            break;
                        case 1:
                            statusText = "已确认结束";
                            break;
                    }

                    title_text = "提前结束信息";
                    // If the confirm message is empty, skip display.
                    if (model.getConfirmMessage() == null ||
                            model.getConfirmMessage().trim().equals("")) {
                        layout.setVisibility(View.GONE);
                    } else {
                        layout.setVisibility(View.VISIBLE);
                        messageLayout.setVisibility(View.VISIBLE);
                        title.setText(title_text);
                        control1.setVisibility(View.GONE);
                    }
                } else {
                    // The area is visible whether or not a pause reason exists, because the reopen
                    // action is always shown in this branch.
                    layout.setVisibility(View.VISIBLE);

                    title_text = "暂停订单原因";
                    // If the confirm message is empty, skip display.
                    if (model.getConfirmMessage() == null ||
                            model.getConfirmMessage().trim().equals("")) {
                        messageLayout.setVisibility(View.GONE);
                    } else {
                        messageLayout.setVisibility(View.VISIBLE);
                        title.setText(title_text);
                    }

                    // bindActiveItem matches this exact text to send the tap to reopenProject.
                    control1.setText("开启订单");
                    control1.setVisibility(View.VISIBLE);
                }
                break;
            // 已取消
            case 3:
                statusText = "已取消";

                title_text = "取消原因";
                // If the confirm message is empty, skip display.
                if (model.getConfirmMessage() == null ||
                        model.getConfirmMessage().trim().equals("")) {
                    // With no cancel reason there is nothing to show, so the whole area hides.
                    layout.setVisibility(View.GONE);
                } else {
                    layout.setVisibility(View.VISIBLE);
                    messageLayout.setVisibility(View.VISIBLE);
                    title.setText(title_text);
                    control1.setVisibility(View.GONE);
                }
                break;
            // 提前结束
            case 4:
                statusText = "提前结束";


                // An early-closed project that has not been reviewed always shows the review
                // action, with the early-close message above it when one exists; a reviewed one
                // shows only the message, or nothing.
                if (model.getUserDealReviewId() == null) {
                    layout.setVisibility(View.VISIBLE);

                    title_text = "提前结束信息";
                    // If the confirm message is empty, skip display.
                    if (model.getConfirmMessage() == null ||
                            model.getConfirmMessage().trim().equals("")) {
                        messageLayout.setVisibility(View.GONE);
                    } else {
                        messageLayout.setVisibility(View.VISIBLE);
                        title.setText(title_text);
                    }

                    control1.setVisibility(View.VISIBLE);
                    control1.setText("评价");
                } else {
                    title_text = "提前结束信息";
                    // If the confirm message is empty, skip display.
                    if (model.getConfirmMessage() == null ||
                            model.getConfirmMessage().trim().equals("")) {
                        layout.setVisibility(View.GONE);
                    } else {
                        layout.setVisibility(View.VISIBLE);
                        messageLayout.setVisibility(View.VISIBLE);
                        title.setText(title_text);
                        control1.setVisibility(View.GONE);
                    }
                }
                break;
        }

        // Applied after the switch so that the nested early-close labels replace the base label
        // set at the top of each case.
        statusView.setText(statusText);
    }

    /**
     * Fills the quote-stage section for the negative states getView routes here, showing the
     * quoted total next to the customer's budget.
     */
    private void bindInactiveItem(ViewHolder holder, final NewProjectModel model) {
        holder.readyRoot.setVisibility(View.GONE);
        holder.ongoingRoot.setVisibility(View.GONE);
        holder.consultRoot.setVisibility(View.VISIBLE);

        ImageLoader.loadImage(context, holder.consultAvatar, model.getPartyAUserAvatarUrl(),
                avatarSize, avatarSize, 1, 1, false);
        holder.consultName.setText(model.getPartyAUserName());

        // Stays null when the state is not in the switch, which leaves the status view empty.
        String statusText = null;
        switch (model.getState()) {
            // 待报价
            case -100:
                statusText = "待报价";
                break;
            // 已过期
            case -2:
                statusText = "已过期";
                break;
            // 已取消
            case -3:
                statusText = "已取消";
                break;
            // 已报价
            case -4:
                statusText = "已报价";
                break;
            // 报价被拒绝
            case -5:
                statusText = "报价被拒绝";
                break;
            // 待编辑节点
            case -6:
                statusText = "待编辑节点";
                break;
            // 已拒绝
            case -8:
                statusText = "已拒绝";
                break;
            // 已立项
            case -1:
                statusText = "已立项";
                break;
        }

        holder.consultStatus.setText(statusText);

        holder.consultProjectName.setText(model.getName());

        holder.consultSku.setText(model.getSku());

        int price = model.getTotalPrice();
        // A zero total means no quote yet, so a label replaces the amount.
        if (price == 0) {
            holder.consultQuote.setText("待报价");
        } else {
            // Amounts are integers in hundredths: a total of 12345 becomes 123.45f before
            // FormatUtils formats it.
            String priceString = FormatUtils.formatDecimal(price / 100.0F);
            holder.consultQuote.setText(priceString + " 元");
        }

        // The budget has no zero check, so a budget of 0 is formatted as an amount rather than
        // shown as a placeholder.
        price = model.getBudget();
        String priceString = FormatUtils.formatDecimal(price / 100.0F);
        holder.consultBudget.setText(priceString + " 元");

        // Unlike bindActiveItem, this passes the category and business ids to ShopApi without a
        // blank check.
        String category = ShopApi.getCategoryName(context,
                model.getCategoryId());
        String business = ShopApi.getBusinessTypeName(context,
                model.getCategoryId(), model.getBusinessId());
        holder.consultType.setText(category + " | " + business);

        // Cleared first because the row may be recycled from a model with a phone number; without
        // this, a row with no number would still dial the old contact.
        holder.consultCallLayout.setOnClickListener(null);
        // If telephone is empty.
        if (model.getPartyAUserTelephone() == null ||
                model.getPartyAUserTelephone().trim().equals("")) {
            // Gray text and the phone2 icon mark the call action as unavailable, and no listener
            // is set, so taps do nothing.
            holder.consultCallText.setTextColor(grayColor);
            holder.consultCallIcon.setBackgroundResource(R.drawable.phone2);
        } else {
            holder.consultCallText.setTextColor(blueColor);
            holder.consultCallIcon.setBackgroundResource(R.drawable.phone4);
            holder.consultCallLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Reads and trims the number at tap time, so the value the model holds then is
                    // the one passed on.
                    listener.callPhone(model.getPartyAUserTelephone().trim());
                }
            });
        }

        // The unit suffix follows the category id; see bindQuantity.
        bindQuantity(model, holder.consultCount);

        holder.consultInfoLayout.setOnClickListener(null);
        holder.consultInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening the detail needs both the shop id and the project id.
                listener.openProjectDetail(model.getShopId(), model.getId());
            }
        });
    }

    /**
     * Fills the in-progress section for states 0 to 4: progress through the project's nodes, the
     * agreed price, the period and, through bindStatus, the status label and action area. The
     * action listener captures position, so the reopen and review callbacks receive the row index
     * rather than the model.
     */
    private void bindActiveItem(ViewHolder holder, final NewProjectModel model,
                                final int position) {
        holder.consultRoot.setVisibility(View.GONE);
        holder.readyRoot.setVisibility(View.GONE);
        holder.ongoingRoot.setVisibility(View.VISIBLE);

        ImageLoader.loadImage(context, holder.ongoingAvatar, model.getPartyAUserAvatarUrl(),
                avatarSize, avatarSize,
                1, 1, false);
        holder.ongoingName.setText(model.getPartyAUserName());

        holder.ongoingInfoLayout.setOnClickListener(null);
        holder.ongoingInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.openProjectDetail(model.getShopId(), model.getId());
            }
        });

        // confirmedNodeIndex counts from zero here: index 2 of 5 nodes shows "(3/5) ", with a
        // trailing space before the project name.
        String progress = String.format("(%s/%s) ", model.getConfirmedNodeIndex() + 1,
                model.getTotalNodeQuantity());
        holder.ongoingProgress.setText(progress);
        holder.ongoingProjectName.setText(model.getName());
        holder.ongoingSku.setText(model.getSku());

        // The agreed price plus any extra agreement, in hundredths: 50000 + 2500 gives 525.0f,
        // which FormatUtils then formats.
        float price = (model.getAdjustedPrice() +
                model.getExtraAgreementPrice()) / 100.0F;
        String priceString = FormatUtils.formatDecimal(price);
        holder.ongoingQuote.setText(priceString + " 元");

        // An extra agreement's end date, when present, replaces the original end date in the shown
        // period.
        String periodString = String.format("%s 至 %s",
                FormatUtils.formatChineseDate(model.getStartDate()),
                (model.getExtraAgreementEndDate() == null) ?
                        FormatUtils.formatChineseDate(model.getEndDate()) :
                        FormatUtils.formatChineseDate(model.getExtraAgreementEndDate()));
        holder.ongoingPeriod.setText(periodString);

        // The literal text "null" is shown for both parts when either id is null or empty, so
        // ShopApi is only called with two non-empty ids.
        String category = "null";
        String business = "null";
        if (model.getCategoryId() != null && !model.getCategoryId().equals("") &&
                model.getBusinessId() != null && !model.getBusinessId().equals("")) {
            category = ShopApi.getCategoryName(context, model.getCategoryId());
            business = ShopApi.getBusinessTypeName(context,
                    model.getCategoryId(), model.getBusinessId());
        }
        holder.ongoingType.setText(category + " | " + business);

        // Reset for recycled rows, as in bindInactiveItem.
        holder.ongoingCallLayout.setOnClickListener(null);
        // If telephone is empty.
        if (model.getPartyAUserTelephone() == null ||
                model.getPartyAUserTelephone().trim().equals("")) {
            holder.ongoingCallText.setTextColor(grayColor);
            holder.ongoingCallIcon.setBackgroundResource(R.drawable.phone2);
        } else {
            holder.ongoingCallText.setTextColor(blueColor);
            holder.ongoingCallIcon.setBackgroundResource(R.drawable.phone4);
            holder.ongoingCallLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.callPhone(model.getPartyAUserTelephone().trim());
                }
            });
        }

        bindQuantity(model, holder.ongoingCount);

        // Must run before the two reads below, because they take the title and action text from
        // what bindStatus has just set.
        bindStatus(holder.ongoingControlLayout,
                holder.ongoingControlTitleLayout,
                holder.ongoingControlTitle,
                holder.ongoingControl1,
                holder.ongoingStatus,
                model);

        // Captured as the dialog title for the message tap.
        final String controlTitle = holder.ongoingControlTitle.getText().toString().trim();

        holder.ongoingControlTitleLayout.setOnClickListener(null);
        holder.ongoingControlTitleLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The confirm message is used whenever it is non-null, even when blank. The
                // request message is used only when the confirm message is null, and with both
                // null the tap does nothing.
                if (model.getConfirmMessage() != null) {
                    listener.showMessage(controlTitle, model.getConfirmMessage().trim());
                    // If there's no confirm message, use request message instead.
                } else if (model.getRequestMessage() != null) {
                    listener.showMessage(controlTitle, model.getRequestMessage().trim());
                }
            }
        });

        // The action is chosen by matching this text: 开启订单 calls reopenProject, 评价 calls
        // reviewProject, and any other text makes the tap do nothing.
        final String controlText = holder.ongoingControl1.getText().toString().trim();
        holder.ongoingControl1.setOnClickListener(null);
        holder.ongoingControl1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 开启订单
                if (controlText.equals("开启订单")) {
                    listener.reopenProject(position);
                    // 评价
                } else if (controlText.equals("评价")) {
                    listener.reviewProject(position);
                }
            }
        });
    }

    /**
     * Writes the total quantity with a unit chosen by category id; for example "bim" with a
     * quantity of 120 gives "120 ㎡". An unknown or missing category writes an empty string, which
     * clears any recycled text.
     */
    private void bindQuantity(NewProjectModel model, TextView view) {
        String count = "";
        String category = model.getCategoryId();
        // A null id becomes "" because switching on a null String throws NullPointerException.
        switch (category == null ? "" : category) {
            case "sp":
                count = String.format("%s %s", model.getTotalQuantity(), "个");
                break;
            case "bim":
                count = String.format("%s %s", model.getTotalQuantity(), "㎡");
                break;
            case "xgt":
                count = String.format("%s %s", model.getTotalQuantity(), "张");
                break;
            case "dh":
                count = String.format("%s %s", model.getTotalQuantity(), "秒");
                break;
            case "dmt":
                count = String.format("%s %s", model.getTotalQuantity(), "分钟");
                break;
        }
        view.setText(count);
    }

    /**
     * Fills the project-setup section for states -6 and -1, showing the quote and the planned
     * period instead of the budget.
     */
    private void bindDraftItem(ViewHolder holder, final NewProjectModel model) {
        holder.consultRoot.setVisibility(View.GONE);
        holder.ongoingRoot.setVisibility(View.GONE);
        holder.readyRoot.setVisibility(View.VISIBLE);

        ImageLoader.loadImage(context, holder.readyAvatar, model.getPartyAUserAvatarUrl(),
                avatarSize, avatarSize, 1, 1, false);

        holder.readyName.setText(model.getPartyAUserName());

        // Same mapping as bindInactiveItem, except that -5 uses a longer label; states missing
        // from the switch leave the status empty.
        String statusText = null;
        switch (model.getState()) {
            // 待报价
            case -100:
                statusText = "待报价";
                break;
            // 已过期
            case -2:
                statusText = "已过期";
                break;
            // 已拒绝商家报价
            case -5:
                statusText = "已拒绝商家报价";
                break;
            // 已取消
            case -3:
                statusText = "已取消";
                break;
            // 已报价
            case -4:
                statusText = "已报价";
                break;
            // 已拒绝
            case -8:
                statusText = "已拒绝";
                break;
            // 待编辑节点
            case -6:
                statusText = "待编辑节点";
                break;
            // 已立项
            case -1:
                statusText = "已立项";
                break;
        }

        holder.readyStatus.setText(statusText);

        holder.readyProjectName.setText(model.getName());
        holder.readySku.setText(model.getSku());

        // A zero total shows the no-quote label; any other total is in hundredths, as in
        // bindInactiveItem.
        int price = model.getTotalPrice();
        if (price == 0) {
            holder.readyQuote.setText("待报价");
        } else {
            String priceString = FormatUtils.formatDecimal(price / 100.0F);
            holder.readyQuote.setText(priceString + " 元");
        }

        // Date format.
        String periodString = String.format("%s 至 %s",
                FormatUtils.formatChineseDate(model.getStartDate()), FormatUtils.formatChineseDate(model.getEndDate()));
        // Unlike the active section, the end date here ignores any extra agreement.
        holder.readyPeriod.setText(periodString);

        String category = ShopApi.getCategoryName(context,
                model.getCategoryId());
        String business = ShopApi.getBusinessTypeName(context,
                model.getCategoryId(), model.getBusinessId());
        holder.readyType.setText(category + " | " + business);

        // Reset for recycled rows, as in bindInactiveItem.
        holder.readyCallLayout.setOnClickListener(null);
        // If telephone is empty.
        if (model.getPartyAUserTelephone() == null ||
                model.getPartyAUserTelephone().trim().equals("")) {
            holder.readyCallText.setTextColor(grayColor);
            holder.readyCallIcon.setBackgroundResource(R.drawable.phone2);
        } else {
            holder.readyCallText.setTextColor(blueColor);
            holder.readyCallIcon.setBackgroundResource(R.drawable.phone4);
            holder.readyCallLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.callPhone(model.getPartyAUserTelephone().trim());
                }
            });
        }

        bindQuantity(model, holder.readyCount);

        // Detail opening uses the shop id and project id, as in the other sections.
        holder.readyInfoLayout.setOnClickListener(null);
        holder.readyInfoLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.openProjectDetail(model.getShopId(), model.getId());
            }
        });
    }

    /**
     * Returns null for positions at or past the end instead of throwing; a negative position still
     * reaches ArrayList.get and throws IndexOutOfBoundsException.
     */
    public NewProjectModel getProject(int position) {
        return position < projects.size() ? projects.get(position) : null;
    }

    @Override
    public int getCount() {
        // Read live from the shared list on each call.
        return projects.size();
    }

    @Override
    public Object getItem(int position) {
        return getProject(position);
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the id, so ids are not stable when the list is reordered or items
        // are removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the parent does not apply the item root's layout_
            // attributes as layout params.
            convertView = inflater.inflate(R.layout.all_item, null);
            holder.consultRoot = convertView.findViewById(R.id.zi_xun_rl);
            holder.consultAvatar = (SimpleDraweeView) convertView.findViewById(R.id.zi_xun_img_view);
            holder.consultName = (TextView) convertView.findViewById(R.id.zi_xun_name_tv);
            holder.consultStatus = (TextView) convertView.findViewById(R.id.zi_xun_status_tv);
            holder.consultProjectName = (TextView) convertView.findViewById(R.id.zi_xun_project_name_tv);
            holder.consultSku = (TextView) convertView.findViewById(R.id.zi_xun_sku_tv);
            holder.consultQuoteRoot = convertView.findViewById(R.id.zi_xun_baojia_rl);
            holder.consultQuote = (TextView) convertView.findViewById(R.id.zi_xun_baojia_tv);
            holder.consultBudget = (TextView) convertView.findViewById(R.id.zi_xun_yusuan_price_tv);
            holder.consultType = (TextView) convertView.findViewById(R.id.zi_xun_leixing_tv);
            holder.consultCount = (TextView) convertView.findViewById(R.id.zi_xun_count_tv);
            holder.consultCallLayout = convertView.findViewById(R.id.zi_xun_call_ll);
            holder.consultCallIcon = (ImageView) convertView.findViewById(R.id.zi_xun_call_iv);
            holder.consultCallText = (TextView) convertView.findViewById(R.id.zi_xun_call_tv);
            holder.consultInfoLayout = convertView.findViewById(R.id.zi_xun_info_ll);

            holder.readyRoot = convertView.findViewById(R.id.zhun_bei_rl);
            holder.readyAvatar = (SimpleDraweeView) convertView.findViewById(R.id.zhun_bei_img_view);
            holder.readyName = (TextView) convertView.findViewById(R.id.zhun_bei_name_tv);
            holder.readyStatus = (TextView) convertView.findViewById(R.id.zhun_bei_status_tv);
            holder.readyProjectName = (TextView) convertView.findViewById(R.id.zhun_bei_project_name_tv);
            holder.readySku = (TextView) convertView.findViewById(R.id.zhun_bei_baojia_sku_tv);
            holder.readyQuoteRoot = convertView.findViewById(R.id.zhun_bei_baojia_rl);
            holder.readyQuote = (TextView) convertView.findViewById(R.id.zhun_bei_baojia_tv);
            holder.readyPeriod = (TextView) convertView.findViewById(R.id.zhun_bei_zhou_qi_time_tv);
            holder.readyType = (TextView) convertView.findViewById(R.id.zhun_bei_leixing_tv);
            holder.readyCount = (TextView) convertView.findViewById(R.id.zhun_bei_count_tv);
            holder.readyCallLayout = convertView.findViewById(R.id.zhun_bei_call_ll);
            holder.readyCallIcon = (ImageView) convertView.findViewById(R.id.zhun_bei_call_iv);
            holder.readyCallText = (TextView) convertView.findViewById(R.id.zhun_bei_call_tv);
            holder.readyInfoLayout = convertView.findViewById(R.id.zhun_bei_info_ll);

            holder.ongoingRoot = convertView.findViewById(R.id.jin_xing_rl);
            holder.ongoingAvatar = (SimpleDraweeView) convertView.findViewById(R.id.jin_xing_img_view);
            holder.ongoingName = (TextView) convertView.findViewById(R.id.jin_xing_name_tv);
            holder.ongoingStatus = (TextView) convertView.findViewById(R.id.jin_xing_status_tv);
            holder.ongoingProgress = (TextView) convertView.findViewById(R.id.jin_xing_project_progress_tv);
            holder.ongoingProjectName = (TextView) convertView.findViewById(R.id.jin_xing_project_name_tv);
            holder.ongoingSku = (TextView) convertView.findViewById(R.id.jin_xing_baojia_sku_tv);
            holder.ongoingQuoteRoot = convertView.findViewById(R.id.jin_xing_baojia_rl);
            holder.ongoingQuote = (TextView) convertView.findViewById(R.id.jin_xing_baojia_tv);
            holder.ongoingPeriod = (TextView) convertView.findViewById(R.id.jin_xing_zhou_qi_time_tv);
            holder.ongoingType = (TextView) convertView.findViewById(R.id.jin_xing_leixing_tv);
            holder.ongoingCount = (TextView) convertView.findViewById(R.id.jin_xing_count_tv);
            holder.ongoingCallLayout = convertView.findViewById(R.id.jin_xing_call_ll);
            holder.ongoingCallIcon = (ImageView) convertView.findViewById(R.id.jin_xing_call_iv);
            holder.ongoingCallText = (TextView) convertView.findViewById(R.id.jin_xing_call_tv);
            holder.ongoingInfoLayout = convertView.findViewById(R.id.jin_xing_info_ll);

            holder.ongoingControlLayout = convertView.findViewById(R.id.jin_xing_control_ll);
            holder.ongoingControlTitleLayout = convertView.findViewById(R.id.jin_xing_control_title_ll);
            holder.ongoingControlTitle = (TextView) convertView.findViewById(R.id.jin_xing_control_title_tv);
            holder.ongoingControl1 = (TextView) convertView.findViewById(R.id.jin_xing_control1_tv);

            // The holder travels with the view, so a recycled convertView skips every findViewById
            // call.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Uses get directly, unlike getItem, so the position must be in range.
        final NewProjectModel model = projects.get(position);

        // A state not listed here runs no binder. The row keeps the content and visible section it
        // last showed, or all three sections as inflated if the row is new.
        switch (model.getState()) {
            // 待编辑节点
            case -6:
                // 已立项
            case -1:
                // 草稿事件
                bindDraftItem(holder, model);
                break;
            // 已报价
            case -4:
                // 报价被拒绝
            case -5:
                // 已过期
            case -2:
                // 已取消
            case -3:
                // 待报价
            case -100:
                // 已拒绝
            case -8:
                // 不活跃的事件
                bindInactiveItem(holder, model);
                break;
            // 进行中
            case 0:
                // 已完成
            case 1:
                // 暂停中
            case 2:
                // 已取消
            case 3:
                // 提前结束
            case 4:
                // 活跃的事件
                bindActiveItem(holder, model, position);
                break;

        }
        return convertView;
    }
}
