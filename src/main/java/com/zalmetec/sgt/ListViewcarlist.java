/*
 * Shows a vehicle list in which each row is a map of string keys: either a group header (isGroup
 * "1") or a vehicle row (isGroup "0") with an icon, title, plate text, IMEI and an optional check
 * box. Bulid or reBulid must run first, because they create the row list and the inner MyAdapter
 * that shares it. Every later call changes that shared list and then asks the adapter to redraw.
 * Selection state lives in each row's "sel" entry, which the check box listener in getView writes
 * and getChecked reads back as a comma-joined id string.
 */
package com.zalmetec.sgt;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public  class ListViewcarlist extends ListView {
	/**
	 * Row maps shared by reference with MyAdapter; null until Bulid or reBulid runs, so adding,
	 * selecting or clearing before then throws.
	 */
	List<Map<String, Object>>listItems;//数据集合
	/**
	 * Filled by addgroupItem and handed to the adapter, which keeps it but draws only from
	 * listItems.
	 */
	List<Map<String, Object>>groupItems;//数据集合
	MyAdapter listItemAdapter;
	View footerView;
	private LayoutInflater mInflater;
	Context m_context;
	/**
	 * Indexed directly by a row's parsed skind: three runs of seven icons (plain, off, stop), then
	 * entries 21 to 23, so skind "8" shows c1off and a value above 23 throws.
	 */
	static int drawableIds[]={
		 R.drawable.c0 //普通车辆0
		,R.drawable.c1 //货车1
		,R.drawable.c2 //面包车2
		,R.drawable.c3 //公交车3
		,R.drawable.c4 //校车4
		,R.drawable.c0 //手机 5
		,R.drawable.c6 //摩托车6
		,R.drawable.c0off //普通车辆0
		,R.drawable.c1off //货车1
		,R.drawable.c2off //面包车2
		,R.drawable.c3off //公交车3
		,R.drawable.c4off //校车4
		,R.drawable.c0off //手机 5
		,R.drawable.c6off //摩托车6
		,R.drawable.c0stop //普通车辆0
		,R.drawable.c1stop //货车1
		,R.drawable.c2stop //面包车2
		,R.drawable.c3stop //公交车3
		,R.drawable.c4stop //校车4
		,R.drawable.c0stop //手机 5
		,R.drawable.c6stop //摩托车6
		,R.drawable.chedui //车队
		,R.drawable.notactive //未激活
		,R.drawable.notactive_off //未激活

	};
	int drawarrids[]={
			 R.drawable.group_hide //分组收起
			,R.drawable.group_show //分组展开
			
		};
	public class ListViewItem{
		public TextView ItemTitle;
		public TextView Itemcp;
		public TextView Itemimei;
		public ImageView ItemImage;
		public CheckBox ItemSel;
		public Button Itembtn;
	} 

	public ListViewcarlist(Context context) {
		super(context);
		mInflater = LayoutInflater.from(context);
		m_context=context;
	}
	public ListViewcarlist(Context context, AttributeSet attrs) {
		super(context, attrs);
		m_context=context;
	}
	//创建
	public void Bulid(){
		// Fresh lists and a fresh adapter replace any earlier ones, so rows added before this call
		// are dropped from view.
		listItems=null;
		groupItems=null;
		listItemAdapter = null;

		listItems = new ArrayList<Map<String,Object>>();
		groupItems = new ArrayList<Map<String,Object>>();
		listItemAdapter = new MyAdapter(m_context,listItems,groupItems);//创建适配器
        setAdapter(listItemAdapter);//设置适配器
	}
	//重建
	public void reBulid(){
		// Does the same as Bulid, discarding the current rows and adapter and starting empty.
		listItems=null;
		groupItems=null;
		listItemAdapter = null;

		listItems = new ArrayList<Map<String,Object>>();
		groupItems = new ArrayList<Map<String,Object>>();
		listItemAdapter = new MyAdapter(m_context,listItems,groupItems);//创建适配器
        setAdapter(listItemAdapter);//设置适配器
       
	}
	 public void setFooterView(View v ,boolean bfootVisibled){
		 footerView=v;
	        // Only the given view is removed, and only when some footer exists, so repeated calls
	        // with the same view don't stack it.
	        if( getFooterViewsCount() > 0 ){
                this.removeFooterView(v);
        }

		 if(bfootVisibled){
			 this.addFooterView(v);
		 }
		 // The adapter is set again after the footer change so the list wraps it together with the
		 // current footer set.
		 setAdapter(listItemAdapter);//设置适配器
	 }
	
	//添加分组
	public void addgroupItem(String Title) 
	{ 
		HashMap<String, Object> map = new HashMap<String, Object>(); 
		map.put("title", Title);
		groupItems.add(map);
		
	}
	
	//设置选择框的显示
	public void setSelVisible(boolean b){
			// Group headers are skipped; only vehicle rows get the flag, and getView reads it to
			// show or hide the check box. Each row must hold an isGroup value or toString throws.
			for(int i=0;i<listItems.size();i++){
				HashMap<String, Object> row=(HashMap<String,Object>) listItems.get(i);
				if(row.get("isGroup").toString().equals("0") ){//普通版
					row.put("selvisible", b);
					listItems.set(i, row);
				}
			}
		    listItemAdapter.notifyDataSetChanged();
	}
	//设置全选与否
	public void selAll(boolean b){
		// With an empty list nothing changes and no redraw is requested; otherwise every vehicle
		// row's "sel" is set, and getView then applies it to each check box.
		if(listItems.size()>0){
			for(int i=0;i<listItems.size();i++){
				HashMap<String, Object> row=(HashMap<String,Object>) listItems.get(i);
				if(row.get("isGroup").toString().equals("0")){
					row.put("sel", b);
					listItems.set(i, row);
				}
			}
		    listItemAdapter.notifyDataSetChanged();
		}
	}
	//添加一行
	public void addItem(String skind,String sId,String Title,String cp,String isGroup,String simei,String groupindex) 
	{ 
		// Every key that getView and the selection methods read is set here, with "sel" and
		// "selvisible" starting false; skind must parse as an integer index into drawableIds when
		// the row is drawn.
		HashMap<String, Object> map = new HashMap<String, Object>(); 
		map.put("skind", skind);
		map.put("title", Title);
		map.put("cp", cp);
		map.put("Id", sId);
		map.put("IMEI", simei);
		map.put("isGroup", isGroup);//是否为分组
		map.put("groupindex", groupindex);//分组索引
		map.put("sel", false);//是否选中
		map.put("selvisible",false);//选中框是否可见
		listItems.add(map);
		listItemAdapter.notifyDataSetChanged();
		
	}
	//获取选中的集合
	public String getChecked(){
		// Starts from the "-1" seed so ids can be appended with a leading comma: rows with Ids 5
		// and 9 checked give "-1,5,9", and with none checked the seed is unchanged and an empty
		// string is returned.
		String ids="-1";
		String sreturn="";
		if(listItems.size()>0){
			for(int i=0;i<listItems.size();i++){
				HashMap<String, Object> row=(HashMap<String,Object>) listItems.get(i);
				if((row.get("isGroup").toString().equals("0"))&&(row.get("sel").toString().equals("true")) ){//普通版
					String id=row.get("Id").toString();
					ids+="," + id;
				}
			}
		}
		if(!ids.equals("-1")){
			sreturn=ids;
		}
		return sreturn;
	}
	//删除所有
	public void clear(){
		// Only the rows are emptied; group entries added by addgroupItem stay.
		listItems.clear();
		listItemAdapter.notifyDataSetChanged();
	}
    public  class MyAdapter extends BaseAdapter{  
    	
    	 /**
    	  * Position highlighted yellow in getView; -1 matches no row, so every vehicle row stays
    	  * white until setSelectItem is called.
    	  */
    	 private int  selectItem=-1;    //当前选中的组件索引  
        private Context context;   
        private LayoutInflater listContainer;//视图容器
        private List<Map<String, Object>>listItems;//数据集合
        private List<Map<String, Object>>groupItems;//数据集合

        public MyAdapter(Context context,List<Map<String, Object>> listItems,List<Map<String, Object>>groupItems){   
            this.context= context;   
            listContainer = LayoutInflater.from(context);   //创建视图容器并设置上下文
            this.listItems=listItems;  
            this.groupItems=groupItems;  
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
        public void setSelectItem(int selectItem) {  
            this.selectItem = selectItem;  
        }  
        public int getSelectItem() {  
            return selectItem;  
        }  

        //设置选中值
        private void checkedChange(int checkedID,boolean bchecked){
			// Writes the check box state back into the shared row map, which is what getChecked
			// later reads.
			HashMap<String, Object> row=(HashMap<String,Object>) listItems.get(checkedID);
			row.put("sel",bchecked);
			listItems.set(checkedID, row);		
        }
        //分组图标点击时读取该行的类型
        private void clickChange(int nselectID){
			HashMap<String, Object> row=(HashMap<String,Object>) listItems.get(nselectID);
			String skind=row.get("skind").toString();
        }
		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
		    final ListViewItem listItemView;  
		    final int selectID=position;  

				listItemView = new ListViewItem();
				String isgroup=listItems.get(position).get("isGroup").toString();//是否为分组
				String sgroup=listItems.get(position).get("title").toString();//获取分组的内容
				 // A new view is inflated on every call instead of reusing convertView, so no
				 // listener from another row is left on the check box.
				 if (isgroup.equals("1")) {  
		                //如果是分组，显示分组布局  
		            	convertView = listContainer.inflate(R.layout.grouplist, null); //获取布局文件视图
		                listItemView.ItemTitle = (TextView) convertView.findViewById(R.id.ItemTitle); 
		                listItemView.ItemTitle.setText(sgroup);
		                listItemView.ItemImage=(ImageView) convertView.findViewById(R.id.ItemImage); 
		                convertView.setBackgroundColor(Color.WHITE); 

						listItemView.ItemImage.setOnClickListener(new View.OnClickListener() { 

							@Override
							public void onClick(View v) {
								clickChange(selectID);
							}

						}); 	                
		            }  else{
		            	convertView = listContainer.inflate(R.layout.listviewcarlist, null); //获取布局文件视图
		            	listItemView.ItemTitle = (TextView) convertView.findViewById(R.id.ItemTitle); 
						listItemView.Itemcp = (TextView) convertView.findViewById(R.id.Itemcp); 
						listItemView.Itemimei = (TextView) convertView.findViewById(R.id.Itemimei); 
						listItemView.ItemImage = (ImageView) convertView.findViewById(R.id.ItemImage); 
						listItemView.ItemSel = (CheckBox) convertView.findViewById(R.id.ItemSel); 
						convertView.setTag(listItemView);
		            	listItemView.ItemTitle.setText((String) listItems.get(position).get("title"));
		            	listItemView.Itemcp.setText((String) listItems.get(position).get("cp"));
		            	listItemView.Itemimei.setText((String) listItems.get(position).get("IMEI"));
		            	// The checked state is applied before the listener below is attached, so
		            	// this setChecked cannot write back into the row.
		            	listItemView.ItemSel.setChecked((Boolean) listItems.get(position).get("sel"));
		            	HashMap<String, Object> row=(HashMap<String,Object>) listItems.get(selectID);
		    			String skind=row.get("skind").toString();
		    			// A non-numeric skind throws NumberFormatException here.
		    			int nkind=Integer.parseInt(skind);
		    			listItemView.ItemImage.setImageResource(drawableIds[nkind]);
		    				
		    			
		            	if (row.get("selvisible").toString().equals("true")){
		            		listItemView.ItemSel.setVisibility(View.VISIBLE);
		            	}else{
		            		listItemView.ItemSel.setVisibility(View.GONE);
		            	}
		            	listItemView.ItemSel.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener(){

							@Override
							public void onCheckedChanged(
									CompoundButton buttonView, boolean isChecked) {
								checkedChange(selectID,isChecked);
							}

		            	});
				          //判断是否设置了选中位置
				           if (selectItem == position) {
				               convertView.setBackgroundColor(Color.YELLOW);
				           }else{
				               convertView.setBackgroundColor(Color.WHITE);
				           }
		            }
			return convertView;
		}   
    }
	
}
