/*
 * Lists the stored alerts for one vehicle and keeps that list in step with the server. On start
 * and on each reload, the getLastAlertMsg task fetches the latest alerts off the UI thread.
 * buildList(String) then parses the JSON and inserts each entry into the local db, and buildList()
 * repaints lv_note from the db rows for cid. A tap marks an alert read and opens AlertDetails. A
 * long press, or the menu's delete item, removes rows after a Yes/No dialog, and each successful
 * delete rebuilds the list.
 */
package com.zalmetec.sgt;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.elvivio.sgt.Bd_ApplicationUtil;
import com.elvivio.sgt.Bd_dataconnect;
import com.elvivio.sgt.db;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AlertList extends Activity implements View.OnClickListener{

	Button btn_back,btn_reload;
	ListViewnote lv_note;
	RelativeLayout Rl_bomup;
	/**
	 * Shared by every read and write here; each method opens it just before use and closes it
	 * right after.
	 */
	db _dbalert;
	/**
	 * Vehicle id from the CID extra; buildList() reads the db only when it is 9 characters long,
	 * and the fetch task skips the server when it is null or empty.
	 */
	String cid;
	Context ctx;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alertlist);
		ctx=getApplicationContext();
		Intent intent = getIntent();
		cid =intent.getExtras().getString("CID");	
		Rl_bomup=(RelativeLayout)this.findViewById(R.id.Rl_bomup);	
		Rl_bomup.setVisibility(View.VISIBLE);
	
		btn_back = (Button)findViewById(R.id.btn_back);
	    btn_back.setOnClickListener(this);
	    btn_back.setSelected(true);
	    btn_reload = (Button)findViewById(R.id.btn_reload);
	    btn_reload.setOnClickListener(this);
	    btn_reload.setSelected(true);	    
	
	    //获取最新告警信息
		new getLastAlertMsg().execute();
	    
	    // lv_note is assigned after the fetch task above has started; the task's onPostExecute,
	    // which uses it, runs on the UI thread and so only after onCreate returns.
	    lv_note = (ListViewnote)findViewById(R.id.lv_note);
	    lv_note.setOnItemClickListener(new AdapterView.OnItemClickListener(){
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long rowId) {
				// The read icon is set on the tapped row at once, before oper checks the row's id.
				View v = view.findViewById(R.id.ItemImage);
				v.setBackgroundResource(R.drawable.msg_read);
				oper(position);
			}
	    });
	    lv_note.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener(){
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view,
					int position, long rowId) {
				deleteDialog(position);
				// Returning true consumes the long press, so the plain item click does not also
				// fire and open the alert.
				return true;
			}
	    });
	    	    
		lv_note.Bulid();
		_dbalert = new db(this);
		// buildList() needs _dbalert, so it must come after the line above; it shows the stored
		// rows at once while the fetch task is still running.
		buildList();
		int id =Logos.getLogoId();
  		ImageView iv_logo = (ImageView)findViewById(R.id.iv_logo);
  		iv_logo.setImageResource(id);
	}
	
	//打开事项
    private void oper(int position) {
		if (position<0 || lv_note.listItems.size() <= position)    
		  return;	
		HashMap<String, String> msgmap= (HashMap<String, String>)(Object) lv_note.listItems.get(position);  /*取出该行数据*/			
		String alertid = msgmap.get("id").toString();
		// The id column is parsed as an int; a non-positive id opens nothing and marks nothing
		// read, though the click listener has already changed the row icon.
		int aid = Integer.parseInt(alertid);
		if(aid > 0){			
			//更新已读
			readmsg(aid);	
			//跳转
			Intent it = new Intent();
			// AlertDetails receives the alert id as an int under the key "id"; the db row is
			// marked read before the screen opens.
			it.putExtra("id", aid);
			it.setClass(this,AlertDetails.class);
			startActivity(it);
		}
	}
    
	//删除对话框
    @SuppressLint("NewApi")
	private void deleteDialog(int position){
   
        if (position<0 || lv_note.listItems.size() <= position)    
	      return;

	    HashMap<String, String> contentmap= (HashMap<String, String>)(Object) lv_note.listItems.get(position);  /*取出该行数据*/			
		String alertid = contentmap.get("id").toString();
		// Declared final so the Yes handler below can use it after this method has returned.
		final int aid = Integer.parseInt(alertid);
		if(aid > 0){
		   	AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
	        	
	        builder.setMessage(Bd_ApplicationUtil.getResourcesText(ctx,R.string.msg_sfqrsc))
		   	        .setCancelable(false)
		   	        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		   	               public void onClick(DialogInterface dialog, int id) {			   	            
		   	                  //删除消息
		   	           	      _dbalert.open();
		   	        		  boolean bdel = _dbalert.deleteAlert(aid);
		   	        	      _dbalert.close();
		   	        	      // Only a successful delete rebuilds the list; otherwise the list is
		   	        	      // left as it is and the second message is shown.
		   	        	      if(bdel){
		   	        		      Toast.makeText(AlertList.this, Bd_ApplicationUtil.getResourcesText(ctx,R.string.msg_xxscwb), Toast.LENGTH_LONG).show();
		   	        		      //刷新
		   	        		      buildList();
		   	        	      }else
		   	        		      Toast.makeText(AlertList.this, Bd_ApplicationUtil.getResourcesText(ctx,R.string.msg_qxzscxx), Toast.LENGTH_LONG).show();		   	            
		    	            }
		      	        })
		   	        .setNegativeButton("No", new DialogInterface.OnClickListener() {
		   	               public void onClick(DialogInterface dialog, int id) {
		   	        	        dialog.cancel();
		   	                }
		   	        });
		   	        
		 	AlertDialog alert = builder.create();
		   	alert.show();      	   	
 		}		
	}

	@Override
	public void onClick(View view) {
		if (view.getId() == R.id.btn_back) {
		   finish();
	    } else if (view.getId() == R.id.btn_reload){
	    	// Each reload starts a new task instance, since an AsyncTask can be executed only
	    	// once.
	    	new getLastAlertMsg().execute();
	    }
	}
	
	//菜单
	public boolean onCreateOptionsMenu(Menu menu) { 
		//全选
		menu.add(0,0,0,Bd_ApplicationUtil.getResourcesText(ctx,R.string.msg_qx)).setIcon(R.drawable.menu_batch_all);
		//取消
		menu.add(0,1,1,Bd_ApplicationUtil.getResourcesText(ctx,R.string.msg_fx)).setIcon(R.drawable.menu_batch_cancel);
		//选择删除
		menu.add(0,2,3,Bd_ApplicationUtil.getResourcesText(ctx,R.string.msg_sc)).setIcon(R.drawable.menu_batch_delete);

		// Item ids 0, 1 and 2 are the cases handled in onOptionsItemSelected; the third item gets
		// order 3, not 2.
		return true;
	}

	@Override
	public boolean onMenuOpened(int featureId, Menu menu) {
		// Turns on lv_note's selection display each time the menu opens, before any item is
		// picked.
		lv_note.setSelVisible(true);
		return true;
	}

	@SuppressLint("NewApi")
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int item_id = item.getItemId();
		switch(item_id){
		case 0:
			// Cases 0 and 1 only change the selection held by lv_note; case 2 reads that selection
			// back through getChecked() when Yes is pressed.
			lv_note.selSel(true);
			break;
		case 1:
			lv_note.selSel(false);
			break;
		case 2:
			AlertDialog.Builder builder = new AlertDialog.Builder(this,AlertDialog.THEME_DEVICE_DEFAULT_LIGHT);
	        	
	        builder.setMessage(Bd_ApplicationUtil.getResourcesText(ctx,R.string.msg_sfqrsc))
		   	        .setCancelable(false)
		   	        .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
		   	               public void onClick(DialogInterface dialog, int id) {			   	            
		   	                  // getChecked() is split on commas; it starts with -1, so an empty
		   	                  // selection gives only -1, which the alertid > 0 check skips.
		   	                  String[] ids =lv_note.getChecked().split(",");
		   	               
		   	                  boolean bdel=false;
		   	                  for(int i=0;i<ids.length;i++){
		   	            	      Integer alertid = Integer.valueOf(ids[i]);
			   	        		  if(alertid > 0){
			   	            	      //删除消息
			   	        	          _dbalert.open();
			   	        	          // bdel is true once any checked row was deleted, so the
			   	        	          // success toast and refresh follow any delete.
			   	        	          bdel = _dbalert.deleteAlert(alertid) || bdel;
			   	        	          _dbalert.close();
		   	        		      }
		   	                  }
		   	        	      if(bdel){
		   	        		      Toast.makeText(AlertList.this, Bd_ApplicationUtil.getResourcesText(ctx,R.string.msg_xxscwb), Toast.LENGTH_LONG).show();
		   	        		      //刷新
		   	        		      buildList();
		   	        	      }else
		   	        		      Toast.makeText(AlertList.this, Bd_ApplicationUtil.getResourcesText(ctx,R.string.msg_qxzscxx), Toast.LENGTH_LONG).show();		   	            
		    	            }
		      	        })
		   	        .setNegativeButton("No", new DialogInterface.OnClickListener() {
		   	               public void onClick(DialogInterface dialog, int id) {
		   	        	        dialog.cancel();
		   	                }
		   	        });
		   	        
		 	AlertDialog alert = builder.create();
		   	alert.show();
		   	
			break;
		}
		return true;
	}
	
	//获取消息列表
	 private void buildList(){
		 Bd_ApplicationUtil.getSPValue("LOGTYPE", this.getApplication());
		 // Rows are loaded only when cid is exactly 9 characters long; any other length leaves
		 // lv_note as it was, without clearing it.
		 if((cid.length()==9)){
			 lv_note.Bulid();
			 // Clearing first makes each call a full rebuild, so calling buildList() twice in a
			 // row does not duplicate rows.
			 lv_note.clear();

			    _dbalert.open();
			    // Rows are added in the cursor order that fetchAlert(cid) gives; an empty cursor
			    // adds nothing.
			    Cursor c = _dbalert.fetchAlert(cid);if (c != null && c.moveToFirst()) {
			        do {
			        	int iid = c.getColumnIndex("id");
				    	String sid = c.getString(iid);
			        	int icid = c.getColumnIndex("cid");
				    	String scid = c.getString(icid);
			        	int icretattime = c.getColumnIndex("cretattime");
				    	String scretattime = c.getString(icretattime);
				    	int iatype = c.getColumnIndex("atype");
				    	// atype is stored as text and parsed here; a type code not listed below
				    	// leaves satype empty, so the row still shows, with a blank type.
				    	int atype = Integer.parseInt(c.getString(iatype));
				    	int iisread = c.getColumnIndex("isread");
				    	int isread = c.getInt(iisread);
				    	String satype = new String();
				    		switch(atype){
				    		case 4:
				    			satype=Bd_ApplicationUtil.getResourcesText(ctx,R.string.RuntimeService_dwbj);
				    			break;
					    	case 5:
					    		satype=Bd_ApplicationUtil.getResourcesText(ctx,R.string.RuntimeService_zdyd);
					    		break;
					    	case 6:
					    		satype=Bd_ApplicationUtil.getResourcesText(ctx,R.string.RuntimeService_fftd);
					    		break;
					    	case 7:
					    		satype=Bd_ApplicationUtil.getResourcesText(ctx,R.string.RuntimeService_fdbj);
					    		break;
					    	case 80:
					    		satype=Bd_ApplicationUtil.getResourcesText(ctx,R.string.RuntimeService_lxbj);
					    		break;	
					    	case 91:
					    		satype=Bd_ApplicationUtil.getResourcesText(ctx,R.string.RuntimeService_dzwl);
					    		break;
				    		case 1:
				    			satype=Bd_ApplicationUtil.getResourcesText(ctx,R.string.RuntimeService_csbj);
				    			break;		
				    		case 99:
				    			satype=Bd_ApplicationUtil.getResourcesText(ctx,R.string.RuntimeService_cjbj);
				    			break;
				    		case 100:
				    			satype=Bd_ApplicationUtil.getResourcesText(ctx,R.string.RuntimeService_sqbj);
				    			break;
				    		case 2:
				    			satype=Bd_ApplicationUtil.getResourcesText(ctx,R.string.RuntimeService_zdyqy);
				    			break;
				    		case 3:
				    			satype=Bd_ApplicationUtil.getResourcesText(ctx,R.string.RuntimeService_zdydd);
				    			break;
				    	}
				    		  
				    	lv_note.addItem(sid,scid, scretattime, satype,isread);
			        } while (c.moveToNext());
			    }
			    c.close();
		        _dbalert.close();
		}
	}
	
	//更新消息已读状态
	private void readmsg(Integer id){
        _dbalert.open();
        _dbalert.readAlert(id);
        _dbalert.close();
	}
	
	//清除消息栏消息
    public void delnotification(){
    	NotificationManager nofiticationManager =(NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
    	// cancel(3) removes only this app's notification that was posted with id 3.
    	nofiticationManager.cancel(3);  
    }
	
	/**
	 * Runs the fetch in three steps: onPreExecute shows Rl_bomup on the UI thread, doInBackground
	 * calls getLastAlert on a worker thread and returns its string, and onPostExecute stores and
	 * redisplays the result on the UI thread.
	 */
	private class getLastAlertMsg extends AsyncTask<Object, Object, Object>
	{
		@Override
		protected void onPreExecute() {
			Rl_bomup.setVisibility(View.VISIBLE);
		}

		@Override
		protected Object doInBackground(Object... params) {
			String sresult="";
			// With no cid the server is not called, and the empty string makes onPostExecute skip
			// parsing.
			if(cid!=null && !cid.equals("")){
				Bd_dataconnect getdata = new Bd_dataconnect();
				sresult = getdata.getLastAlert(cid, ctx);
			}		
			return sresult;
		}

		@Override
		protected void onProgressUpdate(Object... values) {
		}

		@Override
		protected void onPostExecute(Object result) {
			try{
				String sresult=(String)result;
				// A non-empty reply is parsed and saved first, then buildList() shows the db; an
				// empty reply still refreshes the list from the stored rows.
				if(!sresult.equals(""))
					buildList(sresult);
				buildList();
				// Rl_bomup is hidden only after both steps finish; an exception from either is
				// caught here and leaves it visible.
				Rl_bomup.setVisibility(View.GONE);
			}catch(Exception e)
			{
			}
		}
	}

		 /*
	      更新数据返回值
	    { 
		    "count": "0/1",
		    "data": [
					    {
			   	          "id"          ：消息序号,
			   	          "cid"         ：车辆VIN后9位,
			   	          "atype"       ：消息类型,
					   	  "cretattime"  ：消息时间,
						  "lat"         ：gps纬度,
						  "lng"         ：gps经度,
			   	          "olat"        ：原始纬度,
			   	          "olng"        ：原始经度,
			   	          "blat"        ：百度纬度,
			   	          "blng"        ：百度经度,
			   	          "spe"         ：告警内容	   					   	  
			   	        },......
	    			]
	    }
	    */
	    private void buildList(String result){
	    	// Ferr serves as both the message of the JSONException thrown below and the toast text
	    	// for any parse failure.
	    	String Ferr = Bd_ApplicationUtil.getResourcesText(ctx,R.string.SPTActivity_lbjgcc);
	    	/*将获取到的数据存储在JSONObject对象中*/
			try{
				JSONObject jsonobj = new JSONObject(result);                  //定义JSON对象
			    
			    // A count of 0 or less does nothing, with no toast, and ALERTLASTID keeps its
			    // value.
			    int count = jsonobj.getInt("count");
			    if(count>0){	
				    String data = jsonobj.getString("data");               //取得JSON数据中名称为"data"的相应信息	
					JSONArray array = new JSONArray(data);                 //构造JSONArray对象
					//如果数据长度小于1个，则说明没有查询到相应的事项列表信息
					if(array.length()<1)                                                                      			
						throw new JSONException(Ferr);		
					// Every field below is required: getInt and getString throw JSONException on a
					// missing key, which ends the loop with earlier rows already inserted and
					// ALERTLASTID not updated.
					for (int i=0;i<array.length();i++) {
						JSONObject dataobj = array.getJSONObject(i);       //取得data中的第i个信息
						
						int id        = dataobj.getInt("id");         //id
						String cid          = dataobj.getString("cid");        //车辆vin
						int atype   = dataobj.getInt("atype"); 		   //消息类型
						String cretattime   = dataobj.getString("cretattime"); //消息时间
						String lat       = dataobj.getString("lat");       //gps纬度
						String lng       = dataobj.getString("lng");       //gps经度
						String olat       = dataobj.getString("olat");       //原始纬度
						String olng       = dataobj.getString("olng");       //原始经度
						String blat       = dataobj.getString("blat");       //百度纬度
						String blng       = dataobj.getString("blng");       //百度经度
						String spe      = dataobj.getString("spe");      //告警

						String satype = new String();
						switch(atype){
						case 4:
							satype=Bd_ApplicationUtil.getResourcesText(ctx,R.string.RuntimeService_dwbj);
							break;
						case 5:
							satype=Bd_ApplicationUtil.getResourcesText(ctx,R.string.RuntimeService_zdyd);
							break;
						case 6:
							satype=Bd_ApplicationUtil.getResourcesText(ctx,R.string.RuntimeService_fftd);
							break;
						case 7:
							satype=Bd_ApplicationUtil.getResourcesText(ctx,R.string.RuntimeService_fdbj);
							break;
						case 80:
							satype=Bd_ApplicationUtil.getResourcesText(ctx,R.string.RuntimeService_lxbj);
							break;	
						case 91:
							satype=Bd_ApplicationUtil.getResourcesText(ctx,R.string.RuntimeService_dzwl);
							break;
						case 1:
							satype=Bd_ApplicationUtil.getResourcesText(ctx,R.string.RuntimeService_csbj);
							break;		
						case 99:
							satype=Bd_ApplicationUtil.getResourcesText(ctx,R.string.RuntimeService_cjbj);
							break;	
						case 100:
							satype=Bd_ApplicationUtil.getResourcesText(ctx,R.string.RuntimeService_sqbj);
							break;	
						case 2:
							satype=Bd_ApplicationUtil.getResourcesText(ctx,R.string.RuntimeService_zdyqy);
							break;	
						case 3:
							satype=Bd_ApplicationUtil.getResourcesText(ctx,R.string.RuntimeService_zdydd);
							break;	
					    }
									  
						// atype goes to the db in its string form; an atype of 7 is stored as "7",
						// which buildList() later parses back with Integer.parseInt.
						insertDetail(id, cid, cretattime, spe,String.valueOf(atype),lat,lng,olat,olng,blat,blng);
					}	
					// ALERTLASTID takes the id of the first array entry, not the largest one: for
					// data ids [57, 55] it becomes "57".
					Bd_ApplicationUtil.setSPValue("ALERTLASTID", String.valueOf(array.getJSONObject(0).getInt("id")), this.getApplication());		       	    	 					
		        }
			
			} catch (JSONException e) {
			  //错误提示
				Toast.makeText(AlertList.this, Ferr, Toast.LENGTH_LONG).show();
			}				
	    }
	    
	/*将取得的信息存入数据库*/
	private void insertDetail(Integer id,String cid,String cretattime,String spe,String atype,String lat,String lng,String olat,String olng,String blat,String blng){
        // Each insert opens and closes the db on its own, so a reply with n alerts opens it n
        // times.
        _dbalert.open();
	    _dbalert.insertAlert(id,cid,cretattime,spe,atype,lat,lng,olat,olng,blat,blng); 
	    _dbalert.close();
    }
}
