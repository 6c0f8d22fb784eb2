/*
 * Renders a list of project state nodes as the rows of a vertical timeline and wires each row's
 * add, update, delete and confirm buttons to a NodeActionListener. getView recycles rows through a
 * ViewHolder and fills in the detail blocks for the node's type. It then maps the node's numeric
 * state to a status label and icon, and picks a button set from the view mode given to the
 * constructor. bindActionButtons and bindTimelineButtons decide which buttons show and what index
 * and date range each click passes, reading the shared node list when the click happens. Because
 * rows are recycled, each bind step resets the visibility, labels and click listeners it may have
 * changed for an earlier node.
 */
package com.lorleria.linkeddesigner.adapters;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.callback.NodeActionListener;
import com.lorleria.linkeddesigner.model.ProjectStateNode;
import com.lorleria.linkeddesigner.util.FormatUtils;

import java.util.ArrayList;
import java.util.Date;

/**
 * Every field is assigned only in the constructor. The node list is held by reference, so edits a
 * caller makes to that list show up on the next getView and in click handlers already bound.
 */
public class TimelineAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Chooses the button set in getView: 0 gives the state-driven action buttons, 1 to 4 hide
     * every button, and -100 or -5 give the timeline editing buttons and also hide the status
     * label.
     */
    private int viewMode;
    /**
     * Read only when projectStatus is "projectClosed"; in that case a value of -1 or 1 hides each
     * row's button bar.
     */
    private int stateFlag;
    /**
     * The accent colour marks states 0 and 2, the muted colour states -1 and 1; both are resolved
     * once rather than on every row.
     */
    private int accentColor, mutedColor;
    /**
     * Placeholder images for the status icon: placeholderDrawable is set as the default on each
     * bind, and accentDrawable replaces it for states 0 and 2.
     */
    private Drawable accentDrawable, placeholderDrawable;
    /**
     * Compared with "projectClosed" after the buttons are bound, so this check can override the
     * button bar visibility that viewMode chose.
     */
    private String projectStatus;


    /**
     * Rows in timeline order; the add, update and confirm rules treat index 0 as the first node
     * and the last index as the final node.
     */
    private ArrayList<ProjectStateNode> nodes;
    /**
     * Receives every button click with the row index and, for add and update, a start and end date
     * bound taken from neighbouring nodes.
     */
    private NodeActionListener listener;

    /**
     * Resolves colours, drawables and the inflater up front so getView does no resource lookups;
     * the other arguments are stored as given.
     */
    public TimelineAdapter(Context context, int viewMode, int stateFlag, String status, ArrayList<ProjectStateNode> nodes, NodeActionListener listener) {
        Resources r = context.getResources();
        accentColor = r.getColor(R.color.color_f5a623);
        mutedColor = r.getColor(R.color.color_dfdfdf);
        accentDrawable = r.getDrawable(R.drawable.f2554c);
        placeholderDrawable = r.getDrawable(R.drawable.dfdfdf);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.viewMode = viewMode;
        this.stateFlag = stateFlag;
        this.projectStatus = status;
        this.nodes = nodes;
        this.listener = listener;
    }

    @Override
    public int getCount() {
        // One row per node; an empty list gives an empty timeline and getView is never called.
        return nodes.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than the node; callers that need the node
        // must index the list they passed in.
        return position;
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so a node's id changes whenever the list order changes.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle: inflate one and cache all child
        // lookups in a ViewHolder stored as its tag; otherwise reuse the cached holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.time_line_item, parent, false);
            holder.containerLayout = convertView.findViewById(R.id.container_ll);
            holder.statusIcon = (SimpleDraweeView) convertView.findViewById(R.id.status_iv);
            holder.indexText = (TextView) convertView.findViewById(R.id.index_tv);
            holder.nodeNameText = (TextView) convertView.findViewById(R.id.node_name_tv);
            holder.finishTimeText = (TextView) convertView.findViewById(R.id.finish_time_tv);
            holder.payLayout = convertView.findViewById(R.id.pay_rl);
            holder.payNumText = (TextView) convertView.findViewById(R.id.pay_num_tv);
            holder.descriptionLayout = convertView.findViewById(R.id.description_rl);
            holder.descriptionText = (TextView) convertView.findViewById(R.id.description_tv);
            holder.finishLayout = convertView.findViewById(R.id.finish_rl);
            holder.statusText = (TextView) convertView.findViewById(R.id.status_tv);
            holder.buttonLayout = convertView.findViewById(R.id.button_rl);
            holder.addText = (TextView) convertView.findViewById(R.id.add_tv);
            holder.updateText = (TextView) convertView.findViewById(R.id.update_tv);
            holder.deleteText = (TextView) convertView.findViewById(R.id.delete_tv);
            holder.confirmText = (TextView) convertView.findViewById(R.id.confirm_tv);
            holder.finishTitleText = (TextView) convertView.findViewById(R.id.finish_title_tv);
            holder.payTitleText = (TextView) convertView.findViewById(R.id.pay_title_tv);
            holder.descriptionTitleText = (TextView) convertView.findViewById(R.id.description_title_tv);
            holder.bottomLine = (ImageView) convertView.findViewById(R.id.buttom_line);
            holder.rejectLayout = convertView.findViewById(R.id.reject_rl);
            holder.rejectTitleText = (TextView) convertView.findViewById(R.id.reject_title_tv);
            holder.rejectDescriptionText = (TextView) convertView.findViewById(R.id.reject_des_tv);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Reset these titles and hide the reject block first, because the extraAgreementable case
        // renames the titles and state 2 shows the block, and a recycled row would otherwise keep
        // both.
        holder.payTitleText.setText("支付金额:");
        holder.descriptionTitleText.setText("工作备注:");
        holder.rejectLayout.setVisibility(View.GONE);

        //set data
        if (position + 1 < 10) {
            // Row number is 1-based and padded to two digits: position 0 shows "01", position 8
            // shows "09", position 9 shows "10".
            holder.indexText.setText("0" + (position + 1));
        } else {
            holder.indexText.setText((position + 1) + "");
        }
        // The hierarchy is taken now so its placeholder can be swapped once the node's state is
        // known further down.
        GenericDraweeHierarchy hierarchy = holder.statusIcon.getHierarchy();
        // The position must be below getCount, since the node is read straight from the shared
        // list.
        ProjectStateNode node = nodes.get(position);
        //finish title depends on whether the node is done
        if (node.getDoneTimestamp() != null) {
            //if this node is done node, hidden the预计时间 and show the完成时间
            holder.finishTitleText.setText("完成时间:");
        } else {
            holder.finishTitleText.setText("预计时间:");
        }
        holder.nodeNameText.setText(node.getName());
        // Each node type decides which detail blocks show and what fills them; an unrecognised
        // type hits default and leaves the blocks untouched.
        switch (node.getType()) {
            case "payable":
                //toggle finish time and pay state visibility
                holder.finishLayout.setVisibility(View.VISIBLE);
                holder.payLayout.setVisibility(View.VISIBLE);
                // A finished node shows its completion time; otherwise payable and endable nodes
                // show their end date, while startable shows its start date.
                if (node.getDoneTimestamp() != null) {
                    //if this node is done node, hidden the预计时间 and show the完成时间
                    holder.finishTimeText.setText(FormatUtils.formatChineseDate(node.getDoneTimestamp()));
                } else {
                    holder.finishTimeText.setText(FormatUtils.formatChineseDate(node.getEndDate()));
                }
                // The amount is divided by 100 before formatting, so a stored 12345 is formatted
                // from 123.45.
                holder.payNumText.setText(FormatUtils.formatDecimal(node.getPaymentAmount() / 100f));
                // Notes that are null, empty or only whitespace hide the remark block instead of
                // showing an empty one.
                if (node.getNotes() != null && !node.getNotes().trim().equals("")) {
                    //显示备注
                    holder.descriptionLayout.setVisibility(View.VISIBLE);
                    holder.descriptionText.setText(node.getNotes());
                } else {
                    holder.descriptionLayout.setVisibility(View.GONE);
                }
                break;
            case "startable":
                //toggle finish time and pay state visibility
                holder.finishLayout.setVisibility(View.VISIBLE);
                holder.payLayout.setVisibility(View.VISIBLE);
                if (node.getDoneTimestamp() != null) {
                    //if this node is done node, hidden the预计时间 and show the完成时间
                    holder.finishTimeText.setText(FormatUtils.formatChineseDate(node.getDoneTimestamp()));
                } else {
                    // Startable is the only type whose fallback date is the start date rather than
                    // the end date.
                    holder.finishTimeText.setText(FormatUtils.formatChineseDate(node.getStartDate()));
                }
                if (node.getNotes() != null && !node.getNotes().trim().equals("")) {
                    //显示备注
                    holder.descriptionLayout.setVisibility(View.VISIBLE);
                    holder.descriptionText.setText(node.getNotes());
                } else {
                    holder.descriptionLayout.setVisibility(View.GONE);
                }
                holder.payNumText.setText(FormatUtils.formatDecimal(node.getPaymentAmount() / 100f));
                break;
            case "endable":
                //toggle finish time and pay state visibility
                holder.finishLayout.setVisibility(View.VISIBLE);
                holder.payLayout.setVisibility(View.VISIBLE);
                if (node.getDoneTimestamp() != null) {
                    //if this node is done node, hidden the预计时间 and show the完成时间
                    holder.finishTimeText.setText(FormatUtils.formatChineseDate(node.getDoneTimestamp()));
                } else {
                    holder.finishTimeText.setText(FormatUtils.formatChineseDate(node.getEndDate()));
                }
                holder.payNumText.setText(FormatUtils.formatDecimal(node.getPaymentAmount() / 100f));
                if (node.getNotes() != null && !node.getNotes().trim().equals("")) {
                    //显示备注
                    holder.descriptionLayout.setVisibility(View.VISIBLE);
                    holder.descriptionText.setText(node.getNotes());
                } else {
                    holder.descriptionLayout.setVisibility(View.GONE);
                }
                break;
            case "textable":
                //toggle finish time and pay state visibility
                holder.finishLayout.setVisibility(View.GONE);
                holder.payLayout.setVisibility(View.GONE);
                if (node.getText() != null && !node.getText().trim().equals("")) {
                    //显示备注
                    holder.descriptionLayout.setVisibility(View.VISIBLE);
                    holder.descriptionText.setText(node.getText());
                } else {
                    holder.descriptionLayout.setVisibility(View.GONE);
                }
                break;
            case "extraAgreementable":
                // Change-agreement rows relabel all three blocks; the labels are restored at the
                // top of getView for the next node bound to this view.
                holder.finishTitleText.setText("变更时间:");
                holder.payTitleText.setText("变更金额:");
                holder.descriptionTitleText.setText("变更内容:");
                // Each block appears only when its value is present: a null end date, a zero extra
                // price or blank details hides the matching block.
                if (node.getExtraAgreementEndDate() != null) {
                    holder.finishLayout.setVisibility(View.VISIBLE);
                    holder.finishTimeText.setText(FormatUtils.formatChineseDate(node.getExtraAgreementEndDate()));
                } else {
                    holder.finishLayout.setVisibility(View.GONE);
                }
                if (node.getExtraPrice() != 0) {
                    holder.payLayout.setVisibility(View.VISIBLE);
                    holder.payNumText.setText(FormatUtils.formatDecimal(node.getExtraPrice() / 100f));
                } else {
                    holder.payLayout.setVisibility(View.GONE);
                }
                if (node.getExtraAgreementDetails() != null && !node.getExtraAgreementDetails().trim().equals("")) {
                    //显示备注
                    holder.descriptionLayout.setVisibility(View.VISIBLE);
                    holder.descriptionText.setText(node.getExtraAgreementDetails());
                } else {
                    holder.descriptionLayout.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }

        // Default icon and white background on every bind; states 0 and 2 below switch to the
        // accent icon.
        hierarchy.setPlaceholderImage(placeholderDrawable);
        holder.containerLayout.setBackgroundColor(Color.WHITE);

        // Stays empty when the state matches none of the cases, so the label shows nothing.
        String textStr = "";
        // In modes -100 and -5 no state styling is applied at all, so the icon keeps the default
        // placeholder.
        if (viewMode == -100 || viewMode == -5) {
            holder.statusText.setVisibility(View.GONE);
        } else {
            holder.statusText.setVisibility(View.VISIBLE);
            // State -1 shows unconfirmed in the muted colour; 0 shows completed, or request
            // confirmation for change agreements, in the accent colour; 1 shows confirmed or paid;
            // 2 shows rejected or unsatisfied along with the feedback message.
            switch (node.getState()) {
                case -1:
                    holder.statusText.setTextColor(mutedColor);
                    textStr = "未确认";
                    break;

                case 0:
                    hierarchy.setPlaceholderImage(accentDrawable);
                    holder.statusText.setTextColor(accentColor);
                    textStr = node.getType().equals("extraAgreementable")? "请求确认": "已完成";
                    break;

                case 1:
                    holder.statusText.setTextColor(mutedColor);
                    // For ordinary nodes, state 1 reads as paid only when the payment amount is
                    // above zero and as confirmed otherwise; change agreements always read as
                    // confirmed.
                    textStr = node.getType().equals("extraAgreementable")? "已确认": node.getPaymentAmount() > 0 ? "已支付" : "已确认";
                    break;

                case 2:
                    // State 2 opens the reject block with the node's feedback message; its title
                    // depends on whether the node is a change agreement.
                    if (node.getType().equals("extraAgreementable")) {
                        textStr = "已拒绝";
                        holder.rejectTitleText.setText("拒绝原因:");
                    } else {
                        textStr = "不满意";
                        holder.rejectTitleText.setText("不满意原因:");
                    }
                    hierarchy.setPlaceholderImage(accentDrawable);
                    holder.statusText.setTextColor(accentColor);
                    holder.rejectDescriptionText.setText(node.getFeedbackMessage());
                    holder.rejectLayout.setVisibility(View.VISIBLE);
                    break;
            }
            holder.statusText.setText(textStr);
        }

        //bind buttons by view mode
        switch (viewMode) {
            case 0:
                // Mode 0 uses the state-driven buttons, and that method also sets the bar's own
                // visibility.
                bindActionButtons(node, position, holder.buttonLayout, holder.addText, holder.updateText, holder.deleteText, holder.confirmText);
                break;

            case 1:
            case 2:
            case 3:
            case 4:
                // Modes 1 to 4 are read-only: the bar is hidden and every listener cleared, so no
                // click handler from a recycled row remains.
                holder.buttonLayout.setVisibility(View.GONE);
                hideButtons(holder.addText, holder.updateText, holder.deleteText, holder.confirmText);
                break;
            case -100:
            case -5:
                // Timeline modes always show the bar; only the individual buttons vary, by node
                // type.
                holder.buttonLayout.setVisibility(View.VISIBLE);
                bindTimelineButtons(node, position, holder.addText, holder.updateText, holder.deleteText, holder.confirmText);
                break;

        }

        //处理已经结束的项目
        if (projectStatus.equals("projectClosed")) {
            // Runs after the view-mode switch, so for a closed project it hides the bar even where
            // the mode showed it; other stateFlag values keep the mode's choice.
            switch (stateFlag) {
                case -1:
                    holder.buttonLayout.setVisibility(View.GONE);
                    break;
                case 1:
                    holder.buttonLayout.setVisibility(View.GONE);
                    break;
            }
        }

        // The connector line below a row is hidden only on the final row.
        if (position == nodes.size() - 1) {
            holder.bottomLine.setVisibility(View.GONE);
        } else {
            holder.bottomLine.setVisibility(View.VISIBLE);
        }

        return convertView;
    }

    /**
     * 时间轴按钮
     */
    private void bindTimelineButtons(final ProjectStateNode node, final int position, TextView addText, TextView updateText, TextView deleteText, TextView confirmText) {
        // Editing buttons for modes -100 and -5, chosen by node type. Each branch clears the
        // listeners of the buttons it leaves unused, so a recycled row never fires a handler bound
        // for another node.
        switch (node.getType()) {
            case "startable":
                //the first node
                addText.setVisibility(View.VISIBLE);
                updateText.setVisibility(View.VISIBLE);
                deleteText.setVisibility(View.GONE);
                confirmText.setVisibility(View.GONE);
                addText.setOnClickListener(null);
                addText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Adding after the start node inserts at position + 1, bounded by this
                        // node's start date and the next node's end date; the next node is looked
                        // up when the click happens.
                        listener.onAddClick(position + 1, node.getStartDate(), nodes.get(position + 1).getEndDate());
                    }
                });
                updateText.setOnClickListener(null);
                updateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Updating the start node uses the same bounds as adding after it: its own
                        // start date up to the next node's end date.
                        listener.onUpdateClick(position, node.getStartDate(), nodes.get(position + 1).getEndDate());
                    }
                });
                deleteText.setOnClickListener(null);
                confirmText.setOnClickListener(null);
                break;
            case "endable":
                // The end node can only be updated, and both bounds passed are its own end date.
                addText.setVisibility(View.GONE);
                updateText.setVisibility(View.VISIBLE);
                deleteText.setVisibility(View.GONE);
                confirmText.setVisibility(View.GONE);
                updateText.setOnClickListener(null);
                updateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onUpdateClick(position, node.getEndDate(), node.getEndDate());
                    }
                });
                addText.setOnClickListener(null);
                deleteText.setOnClickListener(null);
                confirmText.setOnClickListener(null);
                break;
            default:
                // Any other type can be added after, updated or deleted.
                addText.setVisibility(View.VISIBLE);
                updateText.setVisibility(View.VISIBLE);
                deleteText.setVisibility(View.VISIBLE);
                confirmText.setVisibility(View.GONE);
                addText.setOnClickListener(null);
                addText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Date startDate;
                        // The new node's lower bound is this node's start date on row 0 and its
                        // end date elsewhere; the upper bound is the following node's end date.
                        if (position == 0) {
                            startDate = node.getStartDate();
                        } else {
                            startDate = node.getEndDate();
                        }
                        listener.onAddClick((position + 1), startDate, nodes.get(position + 1).getEndDate());
                    }
                });
                updateText.setOnClickListener(null);
                updateText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Date startDate;
                        // A middle node is bounded by its neighbours: from the previous node's end
                        // date, or the first node's start date when the previous row is 0, up to
                        // the next node's end date. For position 3 this gives nodes[2] end to
                        // nodes[4] end.
                        if (position - 1 == 0) {
                            startDate = nodes.get(0).getStartDate();
                        } else {
                            startDate = nodes.get(position - 1).getEndDate();
                        }
                        listener.onUpdateClick(position, startDate, nodes.get(position + 1).getEndDate());
                    }
                });
                deleteText.setOnClickListener(null);
                deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Delete passes only the index; the listener works out what to remove.
                        listener.onDeleteClick(position);
                    }
                });
                confirmText.setOnClickListener(null);
                break;
        }
    }

    /**
     * 二级按钮
     */
    private void bindActionButtons(final ProjectStateNode node, final int position, View buttonLayout, TextView addText, TextView updateText, TextView deleteText, TextView confirmText) {
        //如果下一个节点是未确认态，则显示添加按钮
        if (position == nodes.size() - 1) {
            //最后一个节点不显示添加按钮
            addText.setVisibility(View.GONE);
            // The last row has no next node to check, so add stays hidden there.
            addText.setOnClickListener(null);
        } else {
            // Otherwise add shows only while the next node is still in state -1, and the new
            // node's range spans the whole timeline, from the first node's start date to the last
            // node's end date, both read at click time.
            if (nodes.get(position + 1).getState() == -1) {
                addText.setVisibility(View.VISIBLE);
                addText.setOnClickListener(null);
                addText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Date startDate = nodes.get(0).getStartDate();
                        Date endDate = nodes.get(nodes.size() - 1).getEndDate();
                        listener.onAddClick(position + 1, startDate, endDate);
                    }
                });
            } else {
                addText.setVisibility(View.GONE);
                addText.setOnClickListener(null);
            }
        }


        //未确认或被拒绝时，显示修改按钮
        if (node.getState() == -1 || node.getState() == 2) {
            // Update is offered in state -1 or 2. Startable passes its start up to the next node's
            // end; endable is pinned to its own end date; payable and textable get the whole
            // timeline span; change agreements go to onUpdateAddClick with the index only; any
            // other type does nothing on click.
            updateText.setVisibility(View.VISIBLE);
            updateText.setOnClickListener(null);
            updateText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Date startDate = nodes.get(0).getStartDate();
                    Date endDate = nodes.get(nodes.size() - 1).getEndDate();
                    if (node.getType().equals("startable")) {
                        listener.onUpdateClick(position, node.getStartDate(), nodes.get(position + 1).getEndDate());
                    } else if (node.getType().equals("endable")) {
                        listener.onUpdateClick(position, node.getEndDate(), node.getEndDate());
                    } else if (node.getType().equals("payable") || node.getType().equals("textable")) {
                        listener.onUpdateClick(position, startDate, endDate);
                    } else if (node.getType().equals("extraAgreementable")) {
                        listener.onUpdateAddClick(position);
                    }
                }
            });
        } else {
            updateText.setVisibility(View.GONE);
            updateText.setOnClickListener(null);
        }


        //如果是待确认态，显示删除按钮
        if (node.getState() == -1) {
            //如果是起始节点或者结束节点，不支持删除操作
            String type = node.getType();
            // Start and end nodes can never be deleted; change agreements report deletion through
            // onDeleteAddClick, other types through onDeleteClick.
            if (type.equals("startable") || type.equals("endable")) {
                deleteText.setVisibility(View.GONE);
                deleteText.setOnClickListener(null);
            } else {
                deleteText.setVisibility(View.VISIBLE);
                deleteText.setOnClickListener(null);
                if (type.equals("extraAgreementable")) {
                    deleteText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onDeleteAddClick(position);
                        }
                    });
                } else {
                    deleteText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onDeleteClick(position);
                        }
                    });
                }
            }

        } else if (node.getState() == 2) {
            // In state 2, only a change agreement can still be deleted.
            if (node.getType().equals("extraAgreementable")) {
                deleteText.setVisibility(View.VISIBLE);
                deleteText.setOnClickListener(null);
                deleteText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onDeleteAddClick(position);
                    }
                });
            } else {
                deleteText.setVisibility(View.GONE);
                deleteText.setOnClickListener(null);
            }
        } else {
            deleteText.setVisibility(View.GONE);
            deleteText.setOnClickListener(null);
        }

        //如果第一个节点是已完成状态，表示方案已确认，则显示确认按钮
        if (position == 0) {
            // The first row can be confirmed whenever it is in state -1 or 2.
            if (node.getState() == -1 || node.getState() == 2) {
                confirmText.setVisibility(View.VISIBLE);
                confirmText.setOnClickListener(null);
                confirmText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        listener.onConfirmClick(position);
                    }
                });
            } else {
                confirmText.setVisibility(View.GONE);
                confirmText.setOnClickListener(null);
            }
        } else if (position > 0 && position < nodes.size() - 1) {
            // Middle rows can be confirmed only after the first node reaches state 1; then a
            // change agreement needs state -1, while other types accept -1 or 2.
            if (nodes.get(0).getState() != 1) {
                confirmText.setVisibility(View.GONE);
                confirmText.setOnClickListener(null);
            } else {
                if (node.getType().equals("extraAgreementable")) {
                    if (node.getState() == -1) {
                        confirmText.setVisibility(View.VISIBLE);
                        confirmText.setOnClickListener(null);
                        confirmText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onConfirmClick(position);
                            }
                        });
                    } else {
                        confirmText.setVisibility(View.GONE);
                        confirmText.setOnClickListener(null);
                    }
                } else {
                    if (node.getState() == -1 || node.getState() == 2) {
                        confirmText.setVisibility(View.VISIBLE);
                        confirmText.setOnClickListener(null);
                        confirmText.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                listener.onConfirmClick(position);
                            }
                        });
                    } else {
                        confirmText.setVisibility(View.GONE);
                        confirmText.setOnClickListener(null);
                    }
                }
            }
        } else if (position == nodes.size() - 1) {
            // The last row needs every other node out of states -1 and 2, and itself in -1 or 2.
            // With states [1, 0, -1] confirm shows on the last row; with [1, 2, -1] it stays
            // hidden.
            boolean isThereFinishModel = true;
            //只有其他节点都已处理时，最后一个节点才可确认
            for (int i = 0; i < nodes.size(); i++) {
                if (i == position) continue;
                if (nodes.get(i).getState() == -1 || nodes.get(i).getState() == 2) {
                    isThereFinishModel = false;
                    break;
                }
            }
            if (isThereFinishModel) {
                if (node.getState() == -1 || node.getState() == 2) {
                    confirmText.setVisibility(View.VISIBLE);
                    confirmText.setOnClickListener(null);
                    confirmText.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            listener.onConfirmClick(position);
                        }
                    });
                } else {
                    confirmText.setVisibility(View.GONE);
                    confirmText.setOnClickListener(null);
                }
            } else {
                confirmText.setVisibility(View.GONE);
                confirmText.setOnClickListener(null);
            }
        }

        //如果所有的按钮都隐藏，则隐藏按钮布局
        if (updateText.getVisibility() == View.GONE && deleteText.getVisibility() == View.GONE &&
                addText.getVisibility() == View.GONE && confirmText.getVisibility() == View.GONE) {
            // The bar is hidden only when all four buttons are gone, for example on a middle row
            // in state 1 whose next node is not in state -1.
            buttonLayout.setVisibility(View.GONE);
        } else {
            buttonLayout.setVisibility(View.VISIBLE);
        }
    }

    private void hideButtons(TextView addText, TextView updateText, TextView deleteText, TextView confirmText) {
        // Clears listeners as well as visibility, because the recycled views may still hold
        // handlers from another node's bind.
        addText.setVisibility(View.GONE);
        updateText.setVisibility(View.GONE);
        deleteText.setVisibility(View.GONE);
        confirmText.setVisibility(View.GONE);

        addText.setOnClickListener(null);
        updateText.setOnClickListener(null);
        deleteText.setOnClickListener(null);
        confirmText.setOnClickListener(null);
    }

    /**
     * Holds only view references, found once at inflation so recycled rows skip findViewById;
     * getView refills every value on each bind.
     */
    private static class ViewHolder {
        SimpleDraweeView statusIcon;
        TextView indexText;
        TextView finishTitleText;
        TextView payTitleText;
        TextView descriptionTitleText;
        TextView nodeNameText;
        TextView finishTimeText;
        TextView payNumText;
        TextView descriptionText;
        TextView statusText;
        View finishLayout;
        View payLayout;
        View descriptionLayout;
        View buttonLayout;
        View containerLayout;
        TextView addText;
        TextView updateText;
        TextView deleteText;
        TextView confirmText;
        ImageView bottomLine;
        View rejectLayout;
        TextView rejectTitleText;
        TextView rejectDescriptionText;
    }

}
