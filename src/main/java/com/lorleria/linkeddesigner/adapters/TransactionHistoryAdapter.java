/*
 * Renders a list of wallet transactions, one row per record, showing a type label, details, a
 * formatted time and the amount in yuan. The numeric type code selects both the label and the
 * amount color: income-like types use a color resource and outgoing types use black. The amount is
 * divided by 100 and printed with exactly two decimals followed by the yuan sign.
 */
package com.lorleria.linkeddesigner.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.model.TransactionHistoryModel;
import com.lorleria.linkeddesigner.util.FormatUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;

public class TransactionHistoryAdapter extends BaseAdapter {
    private ArrayList<TransactionHistoryModel> items = null;
    private LayoutInflater inflater = null;

    private int defaultColor;

    public TransactionHistoryAdapter(Context context, ArrayList<TransactionHistoryModel> items) {
        // Color used for the amount of types 1, 31 and 41; the other known types use black.
        defaultColor = context.getResources().getColor(R.color.color_f2554c);

        this.items = items;
        this.inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Returns null for positions at or past the end of the list.
     */
    public TransactionHistoryModel getItemAt(int position) {
        return position < this.items.size() ? this.items.get(position) : null;
    }

    public int getCount() {
        return this.items.size();
    }

    public Object getItem(int position) {
        return getItemAt(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {
        TransactionViewHolder holder = null;

        if (convertView == null) {
            holder = new TransactionViewHolder();

            convertView = this.inflater.inflate(R.layout.deal_history_item, null);

            holder.typeView = (TextView) convertView.findViewById(R.id.type_tv);
            holder.detailsView = (TextView) convertView.findViewById(R.id.details_tv);
            holder.timeView = (TextView) convertView.findViewById(R.id.time_tv);
            holder.amountView = (TextView) convertView.findViewById(R.id.number_tv);

            convertView.setTag(holder);
        } else {
            holder = (TransactionViewHolder) convertView.getTag();
        }

        TransactionHistoryModel item = this.items.get(position);

        // 1:充值, 2:提现, 30:退款支出, 31:退款收入, 40:项目支出, 41:项目收入
        switch(item.getType()) {
            // A type code with no matching case leaves the label and color as they were on this
            // view, which for a recycled row is the previous record's values.
            case 1:
                holder.typeView.setText("充值");
                holder.amountView.setTextColor(this.defaultColor);
                break;
            case 2:
                holder.typeView.setText("提现");
                holder.amountView.setTextColor(Color.BLACK);
                break;
            case 30:
                holder.typeView.setText("退款支出");
                holder.amountView.setTextColor(Color.BLACK);
                break;
            case 31:
                holder.typeView.setText("退款收入");
                holder.amountView.setTextColor(this.defaultColor);
                break;
            case 40:
                holder.typeView.setText("项目支出");
                holder.amountView.setTextColor(Color.BLACK);
                break;
            case 41:
                holder.typeView.setText("项目收入");
                holder.amountView.setTextColor(this.defaultColor);
                break;
        }

        holder.detailsView.setText(item.getDetails());
        holder.timeView.setText(FormatUtils.formatDateTime(item.getCreateTimestamp()));
        // The stored amount is divided by 100 to give yuan.
        float result = item.getAmount() / 100;
        // The pattern always prints at least one integer digit and exactly two decimals, so 0.5
        // becomes "0.50" and 1234 becomes "1234.00".
        DecimalFormat df = new DecimalFormat("########0.00");
        String resultStr = df.format(result);
        // The formatted number is followed by a space and the yuan sign, for example "12.50 元".
        holder.amountView.setText(String.format("%s 元", resultStr));

        return convertView;
    }

    class TransactionViewHolder {
        TextView typeView;
        TextView detailsView;
        TextView timeView;
        TextView amountView;
    }

}
