/*
 * Shows a list of news items and opens the link of a tapped item. onCreate wires the back button
 * and the ListViewnews, then calls Bulid. buildList then asks Bd_dataconnect.GetNews for items
 * with the arguments "1", "10", "1" and the application context, and adds each item's link, title
 * and add time to the list. A tap goes through oper, which reads the item's stored "linkurl" and
 * hands it to the system in an ACTION_VIEW intent.
 */
package com.zalmetec.sgt;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.ImageView;

import com.elvivio.sgt.Bd_News;
import com.elvivio.sgt.Bd_dataconnect;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class bd_getnews extends Activity implements android.view.View.OnClickListener{
	
	private ListViewnews listView=null;//自定义ListViewnews
	Button btn_back;
	Context context;
	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		//去掉标题栏
		setContentView(R.layout.bd_getnews);
		
		int logoId = Logos.getLogoId();
		ImageView iv_logo = (ImageView) findViewById(R.id.iv_logo);
		iv_logo.setImageResource(logoId);
		
		context=this.getApplication();
		
		btn_back = (Button) findViewById(R.id.btn_back);
		btn_back.setOnClickListener(this);
		
		listView=(ListViewnews)this.findViewById(R.id.newslist);		
        //设置项的相应事件-使用OnItemClickListener
		listView.setOnItemClickListener(new OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {				
				oper(position);
			}
        });	
		// Bulid runs before buildList adds any items.
		listView.Bulid();
		
		// A JSONException stops filling the list, and items added before it stay.
		try {
			buildList();
		} catch (JSONException e) {
			e.printStackTrace();
		} 
	}
	
	//生成ListView 数据
	private void buildList() throws JSONException {
			
    	Bd_dataconnect getdata=new Bd_dataconnect();
    	Bd_News news=getdata.GetNews("1", "10", "1",context);
		    	
		JSONArray Farray=news.getFarray();
    	// Each array element must carry linkurl, ntitle and addtime strings, or getString throws a
    	// JSONException up to onCreate.
    	int newscount=Farray.length();
    	
    	if(newscount>=1){
    		JSONObject newsobj=null;
        	for(int i=0;i<Farray.length();i++){
        		newsobj=Farray.getJSONObject(i);
        		 listView.addItem(newsobj.getString("linkurl"), newsobj.getString("ntitle"),newsobj.getString("addtime"));
        	}
    	}
    	
	}
	
	//处理列表项点击事件
	private void oper(int position) {
		// The bounds check ignores positions outside listItems, such as a negative or out-of-range
		// one.
		if(position>=0 && listView.listItems.size()>position){
			HashMap<String, Object> item=listView.listItems.get(position);//项目的值
			
			String linkurl=item.get("linkurl").toString();
			if(linkurl!=null){
				weblink(linkurl);
			}
		}
		
	}
	
	private void weblink(String url){
		// ACTION_VIEW lets the system choose an app for the URI; startActivity throws if no app
		// can handle it.
		Intent intent = new Intent(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	@Override
	public void onClick(View view) {
		
		// Only the back button is registered with this listener.
		switch(view.getId()){
		case R.id.btn_back:
			finish();
			break;
		}
		
	}
}
