/*
 * Builds list rows for system messages. Each row shows the message title, its creation time as a
 * Chinese date, and its body. getView fills a recycled row through a view holder kept in the row's
 * tag.
 */
package com.lorleria.linkeddesigner.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorleria.linkeddesigner.R;
import com.lorleria.linkeddesigner.model.MessageInfoModel;
import com.lorleria.linkeddesigner.util.FormatUtils;

import java.util.ArrayList;

/***
 * 系统消息列表适配器
 */
public class SystemMessageAdapter extends BaseAdapter{
    /**
     * The caller's list is held by reference, so the adapter always reads its current contents.
     */
    private ArrayList<MessageInfoModel> messages = null;
    private LayoutInflater inflater = null;  
      
    class SystemMessageViewHolder 
    {
    	TextView titleView;
    	TextView timeView;
        TextView messageView;
    }
    
    public SystemMessageAdapter(Context context, ArrayList<MessageInfoModel> messages)
    {
        this.messages = messages;
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
    }
    
    /**
     * Returns null for a position at or past the end; a negative position throws from
     * ArrayList.get.
     */
    public MessageInfoModel getMessageModel(int position)  
    {  
        if(position < messages.size())  
            return messages.get(position);  
        return null;  
    }  
  
    @Override  
    public int getCount()  
    {  
        return messages.size();  
    }  
  
    @Override  
    public Object getItem(int arg0)  
    {  
        return getMessageModel(arg0);  
    }  
  
    @Override  
    public long getItemId(int position)  
    {  
          
        // The row id is just the position.
        return position;  
    }  
  
    @Override  
    public View getView(int position, View convertView, ViewGroup parent)  
    {  
        View v = null;
        SystemMessageViewHolder holder;
                  
        // A row is inflated only when no recycled view is given. Otherwise the cached holder is
        // taken from its tag.
        if(convertView == null)  
        {  
            holder = new SystemMessageViewHolder();  
        	// Inflated with a null parent, so the layout's root params are not applied.
        	v = inflater.inflate(R.layout.system_message_info_item, null); 
            holder.titleView = (TextView)v.findViewById(R.id.name_tv);
            holder.timeView = (TextView)v.findViewById(R.id.time_tv);
            holder.messageView = (TextView)v.findViewById(R.id.message_tv);
            v.setTag(holder);  
        }  
        else  
        {  
            v = convertView;  
            holder = (SystemMessageViewHolder) v.getTag();  
        }
		
		MessageInfoModel messageInfoModel = messages.get(position);
		// All three texts are set on every bind so a recycled row shows no stale values.
		holder.timeView.setText(FormatUtils.formatChineseDate(messageInfoModel.getCreateTimestamp()));
        holder.messageView.setText(messageInfoModel.getMessage());
		
		holder.titleView.setText(messageInfoModel.getTitle());

		return v;  
    }
}
