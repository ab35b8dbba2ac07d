/*
 * Supplies list rows from a list of maps. Each row is one inflated layout whose three text views
 * show a map's "phonemac", "phonename" and "phonegride" entries. Inflated views are recycled
 * through their tag, which holds the view holder, and a single holder field is reassigned on every
 * getView call.
 */
package com.brirevel.network;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.calterel.R;

import java.util.List;
import java.util.Map;

public class MyAdapter extends BaseAdapter{
    private LayoutInflater inflater;    
    private String[] keyString;
    private int[] valueViewID;
    private buttonViewHolder holder;
    private List<Map<String,Object>> testData1;
    private Context mContext;
    private  List<String> list1;
    public MyAdapter(Context context,List<Map<String, Object>> testData,int resource){
    	this.inflater=LayoutInflater.from(context);
    	this.testData1=testData;
        this.mContext = context;
        inflater = (LayoutInflater)mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    
	}
    @Override
    public int getCount() {
        // The count follows the list reference passed in, so changes to that list show once the
        // adapter is notified.
        return testData1.size();
    }

	@Override
    public Object getItem(int position) {
        // Returns the position itself rather than the row map.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        
        // A recycled view already carries its holder in its tag, so the three findViewById lookups
        // run only when a new view is inflated.
        if(convertView != null)
        {
        	
            holder = (buttonViewHolder)convertView.getTag();
        }else
        {
            //重新将所有的控件遍历加载
            convertView = inflater.inflate(R.layout.activity_ipc_main, null);
            holder = new buttonViewHolder();
            holder.phonemac=(TextView)convertView.findViewById(R.id.u_phone_mac);
            holder.username=(TextView)convertView.findViewById(R.id.u_by_phone_name);
            holder.phoneguide=(TextView)convertView.findViewById(R.id.u_thephonename);
            convertView.setTag(holder);   
        }
        //设置控件所要显示的内容   
        
        holder.phonemac.setText((String)testData1.get(position).get("phonemac"));
        holder.username.setText((String)testData1.get(position).get("phonename"));
        holder.phoneguide.setText((String)testData1.get(position).get("phonegride"));
        
    	return convertView;
    }
    /**
     * Caches the three text views of one row.
     */
    private class buttonViewHolder
    {
        TextView phonemac,username,phoneguide;
       
    }
}
