/*
 * Shows a list of messages, each a row map with id, title, date, text, icon resource and selection
 * flags, drawn by the inner MyAdapter over the same list instance. Bulid must run before any other
 * call, since it creates that list and the adapter. Check boxes write each row's "sel" back
 * through checkedChange, and getChecked joins the ids of the selected rows. Removal is split in
 * two steps: delItem only changes the list, and delCommit triggers the redraw.
 */
package com.zalmetec.sgt;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public  class ListViewnote extends ListView {
	List<Map<String, Object>>listItems;//数据集合
	MyAdapter listItemAdapter;//适配器 
	private LayoutInflater mInflater;
	Context m_context;
	/**
	 * addItem picks the icon by index here, so nImgIndex must be 0 or 1, or the call throws before
	 * the row is added.
	 */
	int drawableIds[]={
			R.drawable.msg_unread//未读消息
		   ,R.drawable.msg_read//已读消息

	};
	public class ListViewItem{
		public TextView ItemTitle;//标题
		public TextView ItemDate;//日期 
		public TextView ItemMsg;//内容
		public ImageView ItemImage;
		public CheckBox ItemSel;
	} 

	public ListViewnote(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		m_context=context;
	}
	public ListViewnote(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context=context;
	}
	//创建
	public void Bulid(){
		listItems=null;
		listItemAdapter = null;

		listItems = new ArrayList<Map<String,Object>>();
		listItemAdapter = new MyAdapter(m_context,listItems);//创建适配器
        setAdapter(listItemAdapter);//设置适配器
	}
	
	//添加一行
	public void addItem(String id,String Title,String fdate,String fmsg,int nImgIndex) 
	{ 
		HashMap<String, Object> map = new HashMap<String, Object>(); 
		map.put("id", id);
		map.put("title", Title);
		map.put("fdate", fdate);
		map.put("fmsg", fmsg);
		map.put("sel", false);//是否选中
		map.put("selvisible",false);//选中框是否可见
		map.put("image",drawableIds[nImgIndex]);//图标
		listItems.add(map);
		listItemAdapter.notifyDataSetChanged();
	}
	
	//删除某一行
	public void delItem(int nIndex){
		// No redraw happens here, so several rows can be removed before one delCommit; indices
		// shift after each removal, so removing from the highest index down keeps the remaining
		// indices valid.
		listItems.remove(nIndex);
	}
	//删除完成后需要执行通知
	public void delCommit(){
		listItemAdapter.notifyDataSetChanged();
	}
	//删除所有
	public void clear(){
		listItems.clear();
		listItemAdapter.notifyDataSetChanged();
	}
	//设置选择框的显示
	public void setSelVisible(boolean b){
		
		// Unlike the vehicle list, every row gets the flag, since there are no header rows here.
		for(int i=0;i<listItems.size();i++){
			HashMap<String, Object> row=(HashMap<String,Object>) listItems.get(i);
			row.put("selvisible", b);
			listItems.set(i, row);
		}
	    listItemAdapter.notifyDataSetChanged();

	}
	
	//设置全选与否
	public void selSel(boolean b){
		// With no rows, nothing changes and no redraw is requested.
		if(listItems.size()>0){
			for(int i=0;i<listItems.size();i++){
				HashMap<String, Object> row=(HashMap<String,Object>) listItems.get(i);
				row.put("sel", b);
				listItems.set(i, row);
			}
		    listItemAdapter.notifyDataSetChanged();
		}
	}
	//获取选中的集合
	public String getChecked(){
		// The "-1" seed is always returned as the prefix: ids 3 and 7 selected give "-1,3,7", and
		// none selected gives "-1".
		String ids="-1";
		if(listItems.size()>0){
			for(int i=0;i<listItems.size();i++){
				HashMap<String, Object> row=(HashMap<String,Object>) listItems.get(i);
				if (row.get("sel").toString().equals("true")){
					String id=row.get("id").toString();
					ids+="," + id;
				}
			}
		}
		return ids;
		
	}

    public  class MyAdapter extends BaseAdapter{  
        private Context context;   
        private LayoutInflater listContainer;//视图容器
        private List<Map<String, Object>>listItems;//数据集合
 

        public MyAdapter(Context context,List<Map<String, Object>> listItems){   
            this.context= context;   
            listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文
            this.listItems=listItems;  

        }   
        public int getCount() {   
            return listItems.size();   
        }   
        public Object getItem(int position) {   
            return listItems.get(position);   
        }   
        public long getItemId(int position) {   
            return position;   
        } 


        //设置选中值
        private void checkedChange(int checkedID,boolean bchecked){
			// Stores the check box state in the shared row map that getChecked reads.
			HashMap<String, Object> row=(HashMap<String,Object>) listItems.get(checkedID);
			row.put("sel",bchecked);
			listItems.set(checkedID, row);		
        }


		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
		     final ListViewItem listItemView;  
		    final int selectID=position;  
    		// Views are reused: a new one is inflated, with its holder kept in the tag, only when
    		// convertView is null; otherwise the holder is taken back from the tag and refilled.
    		if(convertView==null){
		            	listItemView = new ListViewItem();

		            	convertView = listContainer.inflate(R.layout.listviewnote, null); //获取布局文件视图
		            	listItemView.ItemTitle = (TextView) convertView.findViewById(R.id.ItemTitle); 
		            	listItemView.ItemDate = (TextView) convertView.findViewById(R.id.ItemDate); 
		            	listItemView.ItemMsg = (TextView) convertView.findViewById(R.id.ItemMsg); 
		    			listItemView.ItemImage = (ImageView) convertView.findViewById(R.id.ItemImage); 
		            	listItemView.ItemSel = (CheckBox) convertView.findViewById(R.id.ItemSel); 
		            	convertView.setTag(listItemView);
    		}else{
    			listItemView=(ListViewItem) convertView.getTag();
    		}
            	listItemView.ItemTitle.setText((String) listItems.get(position).get("title"));
            	listItemView.ItemDate.setText((String) listItems.get(position).get("fdate"));
            	listItemView.ItemMsg.setText((String) listItems.get(position).get("fmsg"));
            	// The icon is set as the view background from the resource id that addItem stored.
            	listItemView.ItemImage.setBackgroundResource((Integer) listItems.get(position).get("image"));
            	//复用的视图仍带着上一行的监听，先移除以免改写上一行的选中状态
            	listItemView.ItemSel.setOnCheckedChangeListener(null);
            	listItemView.ItemSel.setChecked((Boolean) listItems.get(position).get("sel"));
            	HashMap<String, Object> row=(HashMap<String,Object>) listItems.get(selectID);
    				
    			
            	// Check box visibility follows the row's "selvisible" flag, which setSelVisible
            	// sets.
            	if (row.get("selvisible").toString().equals("true")){
            		listItemView.ItemSel.setVisibility(View.VISIBLE);
            	}else{
            		listItemView.ItemSel.setVisibility(View.GONE);
            	}
            	// A fresh listener bound to this position replaces the one removed above, so later
            	// clicks update only this row.
            	listItemView.ItemSel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

					@Override
					public void onCheckedChanged(
							CompoundButton buttonView, boolean isChecked) {
						checkedChange(selectID,isChecked);
					}

            	});
			return convertView;
		}   
    }
	
}
