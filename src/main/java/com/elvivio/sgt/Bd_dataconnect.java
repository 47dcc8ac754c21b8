/*
 * Wraps the app's server requests in one method each. Every method builds form parameters, posts
 * them through a new Bd_webgetpost created from the caller's Context, and turns the text reply
 * into a result object or a plain value. Requests keyed by an "m" parameter go to
 * Bd_ApplicationUtil.getWEB_SER_URLc(), and those keyed by "action" go to getWEB_SER_URL3(). A
 * reply equal to "E" is treated as a failed request throughout; result objects carry a status in
 * Fcode and a message in Ferr or Return. The class has no fields, so calls share no state and need
 * no order, except that the track methods append to lists supplied by the caller.
 */
package com.elvivio.sgt;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Has no fields, so one instance can serve any number of calls; each method opens its own
 * Bd_webgetpost.
 */
public class Bd_dataconnect {
					/**
					 * Posts m=l2 with the user name, password, type and the value passed as mac,
					 * which is sent under the key imei. Fcode becomes "1" when the request
					 * returned "E", "0" when the server replied exactly "0", and "-1" for any
					 * other reply. In the "-1" case the raw reply becomes Ferr, so the server's
					 * own text is what gets shown.
					 */
					public Bd_TParams login(String sloginname,String spassword,String stype,String mac,Context context){
								
						Bd_TParams Equipparams=new Bd_TParams();
						
							Bd_webgetpost wp=new Bd_webgetpost(context);
							List<NameValuePair> params=new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("m", "l2"));
							params.add(new BasicNameValuePair("u", sloginname));
							params.add(new BasicNameValuePair("p", spassword));
							params.add(new BasicNameValuePair("type", stype));
							params.add(new BasicNameValuePair("imei", mac));
							String result = wp.doPost(Bd_ApplicationUtil.getWEB_SER_URLc(),params);
							// Ferr starts as the default failure text and keeps it on the "0" path
							// too, so callers must test Fcode, not Ferr, to detect success.
							String Fcode="1";String Ferr="登录失败,请重试！";Equipparams.setFerr(Ferr);
							if (result.equals("E")){
									//\u767b\u5f55\u5931\u8d25
									Equipparams.setFcode(Fcode);
									Equipparams.setFerr(Ferr);
									
							}else{
									if( result.equals("0")){
										Fcode="0";
									}else{
										Fcode="-1";
										Ferr=result;
									}
									Equipparams.setFcode(Fcode);
									Equipparams.setFerr(Ferr);
							}
							
							return Equipparams;
					}
					
					/**
					 * Fetches the latest position of one device (m=zt) and parses the single
					 * bracketed, comma-separated record in the reply into a TGetLoc.
					 */
					public TGetLoc getloc(String sid,Context context){
						TGetLoc Equipparams=new TGetLoc();
						
							Bd_webgetpost wp=new Bd_webgetpost(context);
							List<NameValuePair> params=new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("m", "zt"));
							params.add(new BasicNameValuePair("cid", sid));
							// getLanguage() yields the bare lowercase language code, such as "en",
							// so the server receives no region part.
							String defaultLanguage = Locale.getDefault().getLanguage(); 
							params.add(new BasicNameValuePair("lang", defaultLanguage));
							String result = wp.doPost(Bd_ApplicationUtil.getWEB_SER_URLc(),params);
							String Fcode="1";String Ferr="获取坐标失败,请确认网络正常后重试!";Equipparams.setFerr(Ferr);
							
							if (result.equals("E")){
									Equipparams.setFcode(Fcode);
									Equipparams.setFerr(Ferr);
									return Equipparams;
							}else{
								// An empty reply means the server has no position. It is reported
								// as Fcode "-1" with its own message rather than as a network
								// failure.
								if (result.equals("")){
									Equipparams.setFcode("-1");
									Ferr="没有坐标信息!";Equipparams.setFerr(Ferr);
									return Equipparams;
								}	
								// Cuts the first 14 characters and the last one, then strips
								// quotes, brackets and semicolons so only comma-separated fields
								// remain. For example, the text ['a',1.5,2.5]; becomes a,1.5,2.5.
								String record=result.substring(14,result.length()-1);
								record=record.replace("'","");
								record=record.replace("[", "");
								record=record.replace("]", "");
								record=record.replace(";", "");
								record=record.trim();
								// Field layout read below: 2 and 3 are the map latitude and
								// longitude, 4 and 5 the raw ones, 6 the time, 7 the speed, and 11
								// and 12 two status values. At least 13 fields are needed; fewer
								// throw inside the try and yield Fcode "-1".
								String[] arr=record.split(",");
								try{
										// Fcode is set to "0" before the fields are read; any
										// exception in this block replaces it with "-1" and
										// returns early, so "0" reaches the caller only when every
										// field was read.
										Fcode="0";
										String cretattime=arr[6];
										String blat=arr[2]; //百度地图
										String blng=arr[3];
										String olat=arr[4]; //原始的基站定位的gps经纬度
										String olng=arr[5];
										String speed=arr[7];
										String status=arr[11];
										String status2=arr[12];
										Equipparams.setFadd("");//地址为空
										Equipparams.setFdate(cretattime);//GPS时间
										Equipparams.setFlat(blat);//百度地图
										Equipparams.setFlng(blng);//百度地图
										Equipparams.setFglat(olat);//原始的基站定位的gps经纬度
										Equipparams.setFglng(olng);//原始的基站定位的gps经纬度
										Equipparams.setFStaus(status);//报警信息
										Equipparams.setFStaus2(status2);//状态信息
										
										// The speed field can be the literal text null, which is
										// shown as 0. Otherwise it is parsed, and a non-numeric
										// value lands in the catch. Example: "35.27" is formatted
										// with %.1f as "35.3km/h".
										double dspeed=0;
										if (!speed.equals("null")){
											dspeed=Double.parseDouble(speed);
										}
										Equipparams.setFspeed(String.format("%.1fkm/h", dspeed));
								}catch(Exception e){
									Equipparams.setFcode("-1");
									Ferr="结构出错,请重试!";Equipparams.setFerr(Ferr);
									return Equipparams;
								}
							}
							// Reached only on a fully parsed record; Ferr still holds the default
							// failure text here.
							Equipparams.setFcode(Fcode);
							Equipparams.setFerr(Ferr);
						
							return Equipparams;
					}
					
					/**
					 * Sends a map point in decimal degrees (map=baidu, m=py) and returns the reply
					 * unchanged, or "" when the request returned "E". Both inner branches yield
					 * the reply itself, since an empty reply is returned as "".
					 */
					public String getpygps(GeoPoint point,Context context){
						String Result="";
							Bd_webgetpost wp=new Bd_webgetpost(context);
							List<NameValuePair> params=new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("m", "py"));
							params.add(new BasicNameValuePair("map", "baidu"));
							// The cast to double before dividing keeps the fraction. Example: a
							// latitudeE6 of 39915000 is sent as "39.915".
							params.add(new BasicNameValuePair("la", String.valueOf((double) point.getLatitudeE6() / 1e6)));
							params.add(new BasicNameValuePair("lg", String.valueOf((double) point.getLongitudeE6() / 1e6)));
							String	result = wp.doPost(Bd_ApplicationUtil.getWEB_SER_URLc(),params);
							
							if (!result.equals("E")){
								
								if (result.equals("")){
									Result="";
								}else{
									Result=result;
								}	
							}
						return Result;
					}
					
					/**
					 * Returns the raw reply for the given coordinates and language, with no "E"
					 * check, so a failed request hands "E" to the caller, who must test for it.
					 */
					public String GetAddress(String lat,String lng,Context context){
						String result="";
							Bd_webgetpost wp=new Bd_webgetpost(context);
							List<NameValuePair> params=new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("m", "addr"));
							params.add(new BasicNameValuePair("la", lat));
							params.add(new BasicNameValuePair("lg", lng));
							String defaultLanguage = Locale.getDefault().getLanguage(); 
							params.add(new BasicNameValuePair("lang", defaultLanguage));
							result = wp.doPost(Bd_ApplicationUtil.getWEB_SER_URLc(),params);
						
							return result;
					}
					
					/**
					 * Requests the most recent alert for one device and returns the raw reply, or
					 * "" when the request returned "E". The t value comes from
					 * Bd_ApplicationUtil.getDatetimeforid().
					 */
					public String getLastAlert(String scid,Context context){
						String sresult="";
						Bd_webgetpost wp=new Bd_webgetpost(context);
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("m", "getLastAlert"));
						params.add(new BasicNameValuePair("cid", scid));
						params.add(new BasicNameValuePair("t", Bd_ApplicationUtil.getDatetimeforid()));
						String sUrl=Bd_ApplicationUtil.getWEB_SER_URLc();
						String result = wp.doPost(sUrl,params);
						if (!result.equals("E")){
							sresult=result;
						}
						return sresult;
				}
					
					/**
					 * Reads cname and cimei from the JSON reply. The result reuses Fcode for the
					 * name and Ferr for the terminal number, so these are not status fields here.
					 */
					public Bd_TParams getEquDetail(String cid,Context context){
						Bd_TParams Equipparams=new Bd_TParams();
						Bd_webgetpost wp=new Bd_webgetpost(context);
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("m", "getEquDetail"));
						params.add(new BasicNameValuePair("cid", cid));
						String sUrl=Bd_ApplicationUtil.getWEB_SER_URLc();
						String result = wp.doPost(sUrl,params);
						// Both values stay null if the request failed or the JSON is invalid. If
						// cname is present but cimei is missing, only the name is filled.
						String fname = null,fimei = null;
						if (!result.equals("E")){
							try{
								JSONObject jsonobj = new JSONObject(result);
								fname = jsonobj.getString("cname");
								fimei = jsonobj.getString("cimei");
							} catch(Exception e) {  
								
							} 
					}	
						Equipparams.setFcode(fname);//车辆名称
						Equipparams.setFerr(fimei);//终端号码
						return Equipparams;
				}
					
					/**
					 * Sends control command cmd for device id with cmdtype 1 to the action
					 * endpoint and reads the server's return message.
					 */
					public Bd_TParams sendCommand(String cid,String cmd,Context context){
						Bd_TParams Equipparams=new Bd_TParams();
						Bd_webgetpost wp=new Bd_webgetpost(context);
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("action", "ControlCmd"));
						params.add(new BasicNameValuePair("cmd", cmd));
						params.add(new BasicNameValuePair("cmdtype", "1"));
						params.add(new BasicNameValuePair("id", cid));
						String sUrl=Bd_ApplicationUtil.getWEB_SER_URL3();
						String result = wp.doPost(sUrl,params);
						// Defaults: Fcode "1", Ferr the list-failure text and Returnmsg the
						// send-failure text. These are kept when the request returned "E" or when
						// the JSON says success is false.
						String Fcode="1";String Returnmsg="指令发送失败！";String Ferr="列表获取失败！";Equipparams.setFerr(Ferr);
						if (result.equals("E")){
							Equipparams.setFcode(Fcode);
							Equipparams.setFerr(Ferr);
							
						}else if (!result.equals("")){
							try{
							JSONObject jsonobj = new JSONObject(result);
							boolean sucess = jsonobj.getBoolean("success");
							// When success is true, Fcode becomes "0", Ferr becomes "" and
							// Returnmsg comes from the first element of the data array. Any JSON
							// problem in this path returns Fcode "-1" early.
							if (sucess){
								Fcode="0";Ferr="";
								String data = jsonobj.getString("data");
								JSONArray array = new JSONArray(data);
								// An empty data array is turned into a JSONException, so it takes
								// the same early-return path as malformed JSON.
								if (array.length()<1)
								    throw new JSONException(Ferr);
								JSONObject dataobj = array.getJSONObject(0);
								Returnmsg = dataobj.getString("returnmsg");
								
							}
						} catch(JSONException e) {  
							Ferr="列表加载失败，请返回重新加载！";
							Equipparams.setFcode("-1");
							Equipparams.setFerr(Ferr);
							return Equipparams;
						} 
					}else{Fcode="-1";Ferr=result;}
				Equipparams.setFcode(Fcode);
				Equipparams.setFerr(Ferr);
				Equipparams.setReturn(Returnmsg);
		
					return Equipparams;
		}
					
					/**
					 * Posts u, p and an empty mac to the action endpoint. A JSON reply with ret
					 * and msg becomes Fcode (ret as text) and Return (msg). When the request
					 * returned "E" or the JSON is invalid, Fcode is "1" and Return holds the
					 * connection-failure text.
					 */
					public Bd_TParams RenewMac(String cid,String pwd,Context context){
						Bd_TParams Equipparams=new Bd_TParams();
						Bd_webgetpost wp=new Bd_webgetpost(context);
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("action", "RenewMac"));
						params.add(new BasicNameValuePair("u", cid));
						params.add(new BasicNameValuePair("p", pwd));
						params.add(new BasicNameValuePair("mac", ""));
						String sUrl=Bd_ApplicationUtil.getWEB_SER_URL3();
						String result = wp.doPost(sUrl,params);
						String Fcode="1";String Returnmsg="连接服务器失败！";
						if (!result.equals("E")){
							try{
							JSONObject jsonobj = new JSONObject(result);
							int Ret = jsonobj.getInt("ret");
							Returnmsg = jsonobj.getString("msg");
							// Fcode is assigned only after msg has been read, so a reply that has
							// ret but no msg still reports "1" with the default message.
							Fcode = String.valueOf(Ret);	
						} catch(JSONException e) {  
							
						} 
					}
						Equipparams.setFcode(Fcode);
						Equipparams.setReturn(Returnmsg);
						return Equipparams;
				}
					
					/**
					 * Same request and reply handling as RenewMac, but it also sends the new
					 * password as n; Ferr is never set.
					 */
					public Bd_TParams RenewPsd(String cid,String pwd,String npwd,Context context){
						Bd_TParams Equipparams=new Bd_TParams();
						Bd_webgetpost wp=new Bd_webgetpost(context);
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("action", "RenewPsd"));
						params.add(new BasicNameValuePair("u", cid));
						params.add(new BasicNameValuePair("p", pwd));
						params.add(new BasicNameValuePair("n", npwd));
						String sUrl=Bd_ApplicationUtil.getWEB_SER_URL3();
						String result = wp.doPost(sUrl,params);
						String Fcode="1";String Returnmsg="连接服务器失败！";
						if (!result.equals("E")){
							try{
							JSONObject jsonobj = new JSONObject(result);
							int Ret = jsonobj.getInt("ret");
							Returnmsg = jsonobj.getString("msg");
							Fcode = String.valueOf(Ret);	
						} catch(JSONException e) {  
							
						} 
					}
						Equipparams.setFcode(Fcode);
						Equipparams.setReturn(Returnmsg);
						return Equipparams;
				}
					
					/**
					 * Sends the same request as getLastAlert but parses the reply. Fcode receives
					 * the alert id ("0" by default), Ferr a display line built from type and time,
					 * and Return the numeric type as text.
					 */
					public Bd_TParams getLastAlert1(String cid,Context context){
						Bd_TParams Equipparams=new Bd_TParams();
						Bd_webgetpost wp=new Bd_webgetpost(context);
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("m", "getLastAlert"));
						params.add(new BasicNameValuePair("cid", cid));
						params.add(new BasicNameValuePair("t", Bd_ApplicationUtil.getDatetimeforid()));
						String sUrl=Bd_ApplicationUtil.getWEB_SER_URLc();
						String result = wp.doPost(sUrl,params);
						String Id="0";int atype=0;String cretattime="";String alatype="0";
						// There is no "E" check; a failed request's "E" is not valid JSON, so the
						// catch leaves the defaults. An empty data array also fails at
						// getJSONObject(0).
						try{
								JSONObject jsonobj = new JSONObject(result);
								String data = jsonobj.getString("data");
								JSONArray array = new JSONArray(data);
								JSONObject dataobj = array.getJSONObject(0);
								Id = dataobj.getString("id");
								atype = dataobj.getInt("atype");
								cretattime = dataobj.getString("cretattime");
								alatype = String.valueOf(atype);
							} catch(JSONException e) {  
							} 
								
							String satype;
							// Maps codes 1 to 7, 80, 91, 99 and 100 to labels; any other code,
							// including the default 0, gives "".
							switch(atype){
							case 1:satype="超速报警";break;//1       0000 0000 0000 0001
							case 2:satype="终端主电源欠压";break;//2     0000 0000 0000 0010
							case 3:satype="终端主电源掉电";break;//3     0000 0000 0000 0011
							case 4:satype="移位报警";break;//4     0000 0000 0000 0100
							case 5:satype="震动/运动";break;//5     0000 0000 0000 0101
							case 6:satype="预报警";break;//6     0000 0000 0000 0110
							case 7:satype="连续报警";break;//7     0000 0000 0000 0111
							case 80:satype="控制器离线报警";break;
							case 91:satype="电子围栏报警";break;
							case 99:satype="超级报警";break;
							case 100:satype="失窃报警";break;
							default:
									satype="";
									break;
								}							
							// Example: atype 91 with time T gives "<label> T ". An unknown type
							// gives " T ", with a leading space.
							String showtext = satype+" "+ cretattime+" ";
							Equipparams.setFcode(Id);
							Equipparams.setFerr(showtext);
							Equipparams.setReturn(alatype);
							return Equipparams;
					}
					
					/**
					 * Same request and parsing as getloc, but it also reads field 13 into FDLstaus
					 * and field 15 into GsmStaus. It therefore needs at least 16 fields; shorter
					 * records give Fcode "-1".
					 */
					public TGetLoc getloc1(String sid,Context context){
						TGetLoc Equipparams=new TGetLoc();
						
							Bd_webgetpost wp=new Bd_webgetpost(context);
							List<NameValuePair> params=new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("m", "zt"));
							params.add(new BasicNameValuePair("cid", sid));
							String defaultLanguage = Locale.getDefault().getLanguage(); 
							params.add(new BasicNameValuePair("lang", defaultLanguage));
							String result = wp.doPost(Bd_ApplicationUtil.getWEB_SER_URLc(),params);
							
							String Fcode="1";String Ferr="获取坐标失败,请确认网络正常后重试!";Equipparams.setFerr(Ferr);
							if (result.equals("E")){
									Equipparams.setFcode(Fcode);
									Equipparams.setFerr(Ferr);
									return Equipparams;
							}else{
		
								if (result.equals("")){
									Equipparams.setFcode("-1");
									Ferr="没有坐标信息!";Equipparams.setFerr(Ferr);
									return Equipparams;
								}	
								String record=result.substring(14,result.length()-1);
								record=record.replace("'","");
								record=record.replace("[", "");
								record=record.replace("]", "");
								record=record.replace(";", "");
								record=record.trim();
								String[] arr=record.split(",");
								try{
										Fcode="0";
										String cretattime=arr[6];
										String blat=arr[2]; 
										String blng=arr[3];
										String olat=arr[4]; //原始的基站定位的gps经纬度
										String olng=arr[5];
										String speed=arr[7];
										String status=arr[11];
										String status2=arr[12];
										String dlstatus=arr[13]; //用于存放电量状态
										String gsmstatus=arr[15];
										Equipparams.setFadd("");//地址为空
										Equipparams.setFdate(cretattime);//GPS时间
										Equipparams.setFlat(blat);//百度地图
										Equipparams.setFlng(blng);//百度地图
										Equipparams.setFglat(olat);//原始的基站定位的gps经纬度
										Equipparams.setFglng(olng);//原始的基站定位的gps经纬度
										Equipparams.setFStaus(status);//报警信息
										Equipparams.setFStaus2(status2);//状态信息
										Equipparams.setFDLstaus(dlstatus); //用于存放电量状态
										Equipparams.setGsmStaus(gsmstatus); 
										double dspeed=0;
										if (!speed.equals("null")){
											dspeed=Double.parseDouble(speed);
										}
										
										Equipparams.setFspeed(String.format("%.1fkm/h", dspeed));
									
								}catch(Exception e){
									Equipparams.setFcode("-1");
									Ferr="结构出错,请重试!";Equipparams.setFerr(Ferr);
									return Equipparams;
								}
							}
							Equipparams.setFcode(Fcode);
							Equipparams.setFerr(Ferr);
							return Equipparams;
					 }
					
					/**
					 * Loads a track for one device between beg and end (m=h, t=baidu). Each record
					 * fills a TGetLoc and is appended to the caller's point, time and speed lists.
					 */
					public Bd_GetLoc getData(String fimei,String sbeg,String send,TGetLoc[] loc,List<GeoPoint> points,List<String> datetimes,List<String> speed,Context context)
					{
						Bd_GetLoc Equipparams=new Bd_GetLoc();
						Bd_webgetpost wp=new Bd_webgetpost(context);
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("m", "h"));
						params.add(new BasicNameValuePair("id", fimei));
						params.add(new BasicNameValuePair("beg", sbeg));
						params.add(new BasicNameValuePair("end", send));
						params.add(new BasicNameValuePair("t", "baidu"));
						String Fcode="1";String Ferr="数据获取失败,请重试!";
						// The lists are the caller's own objects, changed in place and also stored
						// on the result. Datetimes and Speed are appended without a null check, so
						// callers must pass lists.
						TGetLoc[] Loc= loc;List<GeoPoint> Points = points;
						List<String> Datetimes = datetimes;
						List<String> Speed = speed;
						Equipparams.setFerr(Ferr);
						try{		
							String result = wp.doPost(Bd_ApplicationUtil.getWEB_SER_URLc(),params);
							
							// On "E", Fcode stays "1" with the default failure text, and the
							// caller's loc and lists are returned unchanged.
							if (result.equals("E")){
								//\u83b7\u53d6\u4e0d\u6210\u529f
								 
							}else{
								// The server sends this literal text when the period has no data.
								// The reply is trimmed before comparing, and the result is Fcode
								// "-1" with a message asking for another period.
								if (result.trim().equals("没有坐标信息")){
									Fcode="-1";Ferr="无数据,请重新选择期间";
								}else{
									Fcode="0";
									// Records are separated by ";" and fields by ",". Quotes and
									// brackets are removed, and every "/" becomes "-", including
									// those in the time field.
									String records=result.replace("'","");
									records=records.replace("[", "");
									records=records.replace("]", "");
									records=records.replace("/", "-");
									String[] arr=records.split(";");
								
									// A fresh array sized to the record count replaces the
									// caller's loc; the caller's array is returned only when no
									// records were parsed.
									Loc=new TGetLoc[arr.length];
									for (int i = 0; i < arr.length; i++) {			
										String[] fields=arr[i].split(",");
										Loc[i]=new TGetLoc();
										// Field layout per record: 2 latitude, 3 longitude, 4
										// time, 6 speed.
										Loc[i].setFdate(fields[4]);
										Loc[i].setFlat(fields[2]);
										Loc[i].setFlng(fields[3]);
										Loc[i].setFspeed(fields[6]);
										//\u76f8\u505a\u8f68\u8ff9
										double lat=Double.parseDouble(Loc[i].getFlat());
										double lng=Double.parseDouble(Loc[i].getFlng());
								    	GeoPoint p;   
									    // GeoPoint takes microdegrees, and the int cast truncates.
									    // Example: a latitude of 31.5 becomes 31500000.
									    p= new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
									    // Points may be null; Datetimes and Speed still get one
									    // entry per record, so their lengths match Loc.
									    if (Points!=null){
									    	Points.add(p);
									    }
									    String sdate=fields[4];
									    Datetimes.add(sdate);
									    										    
									    double dspeed=Double.parseDouble(fields[6]);
									    Speed.add(String.format("%.1fkm/h", dspeed));
									}
									
								}
								
							}
					  } catch (Exception e) {
						  // Any exception, such as a short record or a non-numeric field, is only
						  // printed. The method still returns whatever was set and appended before
						  // the failure.
						  e.printStackTrace();
				      }
							Equipparams.setFcode(Fcode);
							Equipparams.setFerr(Ferr);
							Equipparams.setLoc(Loc);
							Equipparams.setPoints(Points);
							Equipparams.setDatetimes(Datetimes);
							Equipparams.setSpeed(Speed);
		
							return Equipparams;
						
					}
					
					/**
					 * Asks for the number of track records in the period (m=hc) and parses the
					 * reply as an int. It returns -1 when the request returned "E" or the reply is
					 * not an integer.
					 */
					public int getCount(String fimei,String sbeg,String send,Context context)
					{
						
						Bd_webgetpost wp=new Bd_webgetpost(context);
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("m", "hc"));
						params.add(new BasicNameValuePair("id", fimei));
						params.add(new BasicNameValuePair("beg", sbeg));
						params.add(new BasicNameValuePair("end", send));
						params.add(new BasicNameValuePair("t", "google"));
						int Fcode=-1;
						try{		
							String result = wp.doPost(Bd_ApplicationUtil.getWEB_SER_URLc(),params);
							if (!result.equals("E")){
								Fcode=Integer.parseInt(result);
								
							}
						} catch (Exception e) {
							e.printStackTrace();
							Fcode=-1;
						}
  
						return Fcode;
					}
					
					/**
					 * Same as getCount, but for the record set requested with m=cc.
					 */
					public int getjzCount(String fimei,String sbeg,String send,Context context)
					{
						
						Bd_webgetpost wp=new Bd_webgetpost(context);
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("m", "cc"));
						params.add(new BasicNameValuePair("id", fimei));
						params.add(new BasicNameValuePair("beg", sbeg));
						params.add(new BasicNameValuePair("end", send));
						params.add(new BasicNameValuePair("t", "google"));
						int Fcode=-1;
						try{		
							
							String result = wp.doPost(Bd_ApplicationUtil.getWEB_SER_URLc(),params);
							
							if (!result.equals("E")){
								Fcode=Integer.parseInt(result);								
							}
						} catch (Exception e) {
							e.printStackTrace();
							Fcode=-1;
						}
						return Fcode;
					}
					
					/**
					 * Loads the records requested with m=c between beg and end as points and times
					 * only, without speed or TGetLoc objects. Parsing follows getData: fields 2
					 * and 3 are latitude and longitude, and field 4 is the time.
					 */
					public Bd_GetLoc getjzData(String fimei,String sbeg,String send,List<GeoPoint> jzpoints,List<String> jzdatetimes,Context context)
					{
						Bd_GetLoc Equipparams=new Bd_GetLoc();
						Bd_webgetpost wp=new Bd_webgetpost(context);
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("m", "c"));
						params.add(new BasicNameValuePair("id", fimei));
						params.add(new BasicNameValuePair("beg", sbeg));
						params.add(new BasicNameValuePair("end", send));
						params.add(new BasicNameValuePair("t", "baidu"));
						String Fcode="1";String Ferr="数据获取失败,请重试!";
						List<GeoPoint> Points = jzpoints;
						List<String> Datetimes = jzdatetimes;
						Equipparams.setFerr(Ferr);
					try{		
							String result = wp.doPost(Bd_ApplicationUtil.getWEB_SER_URLc(),params);

							if (result.equals("E")){
								//\u83b7\u53d6\u4e0d\u6210\u529f
								 
							}else{
								if (result.trim().equals("没有坐标信息")){
									Fcode="-1";Ferr="无数据,请重新选择期间";
								}else{
									Fcode="0";
									String records=result.replace("'","");
									records=records.replace("[", "");
									records=records.replace("]", "");
									records=records.replace("/", "-");
									String[] arr=records.split(";");
									for (int i = 0; i < arr.length; i++) {			
										String[] fields=arr[i].split(",");
										//\u76f8\u505a\u8f68\u8ff9
										double lat=Double.parseDouble(fields[2]);
										double lng=Double.parseDouble(fields[3]);
								    	GeoPoint p;   
									    p= new GeoPoint((int) (lat * 1e6), (int) (lng * 1e6));
									    
									    // The duplicate check sits inside the null guard, so when
									    // jzpoints is null no record is skipped and every time is
									    // appended.
									    if (Points!=null){
									    	// skip a point equal to the last one, together with its time
									    	if (Points.size()>0 && Points.get(jzpoints.size()-1).equals(p)){
									    		continue;
									    	}
									    	Points.add(p);
									    }
									    String sdate=fields[4];
									    Datetimes.add(sdate);
										    
									}
									
								}
								
							}
							} catch (Exception e) {
									// As in getData, errors are only printed; Fcode is already "0"
									// once parsing has begun.
									e.printStackTrace();
							}
							Equipparams.setFcode(Fcode);
							Equipparams.setFerr(Ferr);
							Equipparams.setPoints(Points);
							Equipparams.setDatetimes(Datetimes);
		
							return Equipparams;
						
					}
					
					/**
					 * Registers a client id with the server, together with cids, the fixed
					 * platform "Android", the package name and the version name. The reply is
					 * ignored.
					 */
					public  void saveClientId(String clientid,String cids,Context mcontext,String packagename,String versionname){
						
						Bd_webgetpost wp=new Bd_webgetpost(mcontext);
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("m", "saveClientID"));
						params.add(new BasicNameValuePair("clientid", clientid));
						params.add(new BasicNameValuePair("cids", cids));
						params.add(new BasicNameValuePair("apptype", "Android"));
						params.add(new BasicNameValuePair("baoming", packagename));
						params.add(new BasicNameValuePair("verno", versionname));
						
						String sUrl=Bd_ApplicationUtil.getWEB_SER_URLc();
						wp.doPost(sUrl,params);
						
					}
					
					//获取车辆详情
					public String getClink(String cid,Context context){
					
						// Sends the same getEquDetail request plus t and returns its clink field.
						// It returns "" when the request returned "E", the JSON is invalid or the
						// key is absent.
						String clink="";
						Bd_webgetpost wp=new Bd_webgetpost(context);
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("m", "getEquDetail"));
						params.add(new BasicNameValuePair("cid", cid));
						params.add(new BasicNameValuePair("t", Bd_ApplicationUtil.getDatetimeforid()));
						String sUrl=Bd_ApplicationUtil.getWEB_SER_URLc();
						String result = wp.doPost(sUrl,params);
					    if (!result.equals("E")){
					    try{
					    	JSONObject jsonobj = new JSONObject(result);
							clink= jsonobj.getString("clink");
							}catch(Exception e){
								
							}}
					    return clink;
				}
					
					//保存车辆信息
					public Bd_TParams SaveEquInfo(String cid,String pwd,String key,String val,Context context){
						// Saves one key/value pair for a device, authenticated by u and p, via the
						// action endpoint. Reply handling matches RenewMac: Fcode is ret as text
						// and Return is msg, or "1" with the connection-failure text.
						Bd_TParams Equipparams=new Bd_TParams();
						Bd_webgetpost wp=new Bd_webgetpost(context);
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("action", "SaveEquInfo"));
						params.add(new BasicNameValuePair("u", cid));
						params.add(new BasicNameValuePair("p", pwd));
						params.add(new BasicNameValuePair("key", key));
						params.add(new BasicNameValuePair("val", val));
						String sUrl=Bd_ApplicationUtil.getWEB_SER_URL3();
						String result = wp.doPost(sUrl,params);
						String Fcode="1";String Returnmsg="连接服务器失败！";
						if (!result.equals("E")){
							try{
							JSONObject jsonobj = new JSONObject(result);
							int Ret = jsonobj.getInt("ret");
							Returnmsg = jsonobj.getString("msg");
							Fcode = String.valueOf(Ret);	
						} catch(JSONException e) {  
						} 
					}
						Equipparams.setFcode(Fcode);
						Equipparams.setReturn(Returnmsg);
						return Equipparams;
				}
					
					//状态
					public int getState(String cid,Context context){
						// Returns the integer czhuangtai field of the equipment detail. It stays 0
						// when the request returned "E", the JSON is invalid or the field is
						// missing, so 0 cannot be told apart from a failure.
						int state=0;
						Bd_webgetpost wp=new Bd_webgetpost(context);
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("m", "getEquDetail"));
						params.add(new BasicNameValuePair("cid", cid));
						params.add(new BasicNameValuePair("t", Bd_ApplicationUtil.getDatetimeforid()));
						String sUrl=Bd_ApplicationUtil.getWEB_SER_URLc();
						String result = wp.doPost(sUrl,params);
					    if (!result.equals("E")){
					    	try{
					    	JSONObject jsonobj = new JSONObject(result);
					    	state= jsonobj.getInt("czhuangtai");
							}catch(Exception e){
								
							}}
					    return state;
				}
					
					/**
					 * Reads one device's fence. The reply text must be exactly {success:false} for
					 * Fcode "2"; otherwise it is parsed as JSON with a records object.
					 */
					public TWl getwl(String sid,Context context){
						TWl Equipparams=new TWl();
						
							Bd_webgetpost wp=new Bd_webgetpost(context);
							List<NameValuePair> params=new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("m", "getfence"));
							params.add(new BasicNameValuePair("id", sid));
							String result = wp.doPost(Bd_ApplicationUtil.getWEB_SER_URLc(),params);
							String Fcode="1";String Ferr="获取失败，请重试！";Equipparams.setFerr(Ferr);
							
					// When the request returned "E", Fcode stays "1" with the default failure
					// text.
					if (!result.equals("E")){
						if (result.equals("{success:false}")){
							Fcode="2";	
						}else{
							try{
							JSONObject Structs = new JSONObject(result);
							Fcode="0";Ferr="";
							JSONObject records = Structs.getJSONObject("records");
							if (Fcode.equals("0")){	
								String wlparams = records.getString("baidu_param");
								String wlstatus = records.getString("validate_flag");
								Ferr="";				
								
								// baidu_param holds latitude, longitude and radius separated by
								// commas. Example: "31.5,121.4,500" gives Flat "31.5", Flng
								// "121.4" and Frad "500"; validate_flag becomes the status.
								String[] arr=wlparams.split(",");
								Equipparams.setFlat(arr[0]);
								Equipparams.setFlng(arr[1]);
								Equipparams.setFrad(arr[2]);
								Equipparams.setFStaus(wlstatus);
							}else{
								Fcode="-1";
							}
							} catch(JSONException e) {  
								// Malformed JSON or a missing key returns Fcode "-1". Ferr keeps
								// the default failure text set at the start.
								Equipparams.setFcode("-1");
								return Equipparams;
							}
						}
					}
							Equipparams.setFcode(Fcode);
							Equipparams.setFerr(Ferr);
						return Equipparams;
					}
					
					/**
					 * Sets the fence radius. It returns "0" only when the reply is exactly
					 * {success:true}, compared as text, so any other reply, including one with
					 * extra spaces, returns "1".
					 */
					public String setwl(String sid,String rad,Context context){
							Bd_webgetpost wp=new Bd_webgetpost(context);
							List<NameValuePair> params=new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("m", "setFence"));
							params.add(new BasicNameValuePair("radius", rad));
							params.add(new BasicNameValuePair("id", sid));
							String result = wp.doPost(Bd_ApplicationUtil.getWEB_SER_URLc(),params);
							String Fcode="1";
							
					if (!result.equals("E")){
							if (result.equals("{success:true}")){
								Fcode="0";												
							}
					}
						return Fcode;
					}
					
					/**
					 * Switches a fence on or off and encodes both the flag and the outcome in one
					 * code. Flag "0" gives "2" on success and "3" otherwise; flag "1" gives "4" or
					 * "5"; any other flag gives "".
					 */
					public String setwlstatus(String sid,String fstatus,Context context){
							Bd_webgetpost wp=new Bd_webgetpost(context);
							List<NameValuePair> params=new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("m", "switchFence"));
							params.add(new BasicNameValuePair("validate_flag", fstatus));
							params.add(new BasicNameValuePair("id", sid));
							String result = wp.doPost(Bd_ApplicationUtil.getWEB_SER_URLc(),params);
							String Fcode="";
							if (fstatus.equals("0")){
								Fcode="3";
							}else if (fstatus.equals("1")){
								Fcode="5";
							}
							
					if (!result.equals("E")){
							// Success requires the reply to be exactly {success:true}. Example:
							// flag "1" with a reply of "E" returns "5".
							if (result.equals("{success:true}")){
									if (fstatus.equals("0")){
										Fcode="2";	
									}else if (fstatus.equals("1")){
										Fcode="4";
									}
							}
					}
						return Fcode;
				}
					
					/**
					 * Fetches the latest position through m=m with mapType BAIDU. The reply is cut
					 * and stripped as in getloc, but the fields use a different layout.
					 */
					public TGetLoc getloc2(String sid,Context context){
						TGetLoc Equipparams=new TGetLoc();
						
							Bd_webgetpost wp=new Bd_webgetpost(context);
							List<NameValuePair> params=new ArrayList<NameValuePair>();
							params.add(new BasicNameValuePair("m", "m"));
							params.add(new BasicNameValuePair("mapType", "BAIDU"));
							params.add(new BasicNameValuePair("id", sid));
							String result = wp.doPost(Bd_ApplicationUtil.getWEB_SER_URLc(),params);
						String Fcode="1";String Ferr="获取坐标失败,请重试!";Equipparams.setFerr(Ferr);
							
							if (result.equals("E")){
									Equipparams.setFcode(Fcode);
									Equipparams.setFerr(Ferr);
									return Equipparams;
							}else{									
								if (result.equals("")){
									Equipparams.setFcode("-1");
									Ferr="没有坐标信息!";Equipparams.setFerr(Ferr);
									return Equipparams;
								}	
								String record=result.substring(14,result.length()-1);
								record=record.replace("'","");
								record=record.replace("[", "");
								record=record.replace("]", "");
								record=record.replace(";", "");
								record=record.trim();
								String[] arr=record.split(",");
								try{
										Fcode="0";
										// Field layout here: 2 and 3 are latitude and longitude, 4
										// the time, 5 the speed and 9 the status. At least 10
										// fields are needed, and raw coordinates are not set.
										String cretattime=arr[4];
										String blat=arr[2]; //百度地图
										String blng=arr[3];
										String speed=arr[5];
										String status=arr[9];  //acc\u72b6\u6001
										Equipparams.setFadd("");//地址为空
										Equipparams.setFdate(cretattime);//GPS时间
										Equipparams.setFlat(blat);//百度地图
										Equipparams.setFlng(blng);//百度地图
										Equipparams.setFStaus(status);//状态信息 acc \u72b6\u6001
										
										double dspeed=0;
										if (!speed.equals("null")){
											dspeed=Double.parseDouble(speed);
										}
										Equipparams.setFspeed(String.format("%.1fkm/h", dspeed));
									
								}catch(Exception e){
									Equipparams.setFcode("-1");
									Ferr="结构出错,请重试!";Equipparams.setFerr(Ferr);
									return Equipparams;
								}
							}
							Equipparams.setFcode(Fcode);
							Equipparams.setFerr(Ferr);
							return Equipparams;
					}
					
					//查询参数
					public Bd_TParams GetParameter(String cid,String par,Context context){
						// Queries one parameter of a device and returns ret as Fcode, msg as
						// Return and the data text as Ferr.
						Bd_TParams Equipparams=new Bd_TParams();
						Bd_webgetpost wp=new Bd_webgetpost(context);
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("action", "GetParameter"));
						params.add(new BasicNameValuePair("cid", cid));
						params.add(new BasicNameValuePair("par", par));
						String sUrl=Bd_ApplicationUtil.getWEB_SER_URL3();
						String result = wp.doPost(sUrl,params);
						String Fcode="1";String Ferr="";String Returnmsg="连接服务器失败！";
						if (!result.equals("E")){
							try{
							JSONObject jsonobj = new JSONObject(result);
							int Ret = jsonobj.getInt("ret");//0 成功
							Returnmsg = jsonobj.getString("msg");
							String Data = jsonobj.getString("data");
							// Fcode and Ferr are assigned only after all three keys have been
							// read. If data is missing, Return already holds the server's msg but
							// Fcode stays "1" and Ferr stays "".
							Fcode = String.valueOf(Ret);
							Ferr= String.valueOf(Data);	
						} catch(JSONException e) {  
						} 
													
					}
						Equipparams.setFcode(Fcode);
						Equipparams.setReturn(Returnmsg);
						Equipparams.setFerr(Ferr);//返回所选的参数和数据值
						return Equipparams;
				}
					
					public Bd_TParams SetParameter(String cid,String par,String val,Context context){
						// Writes value val to parameter par of device cid. Reply handling is
						// identical to GetParameter.
						Bd_TParams Equipparams=new Bd_TParams();
						Bd_webgetpost wp=new Bd_webgetpost(context);
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("action", "SetParameter"));
						params.add(new BasicNameValuePair("cid", cid));
						params.add(new BasicNameValuePair("par", par));
						params.add(new BasicNameValuePair("val", val));
						String sUrl=Bd_ApplicationUtil.getWEB_SER_URL3();
						String result = wp.doPost(sUrl,params);
						String Fcode="1";String Ferr="";String Returnmsg="连接服务器失败！";
						if (!result.equals("E")){
							try{
							JSONObject jsonobj = new JSONObject(result);
							 int Ret = jsonobj.getInt("ret");//0 成功
							 Returnmsg = jsonobj.getString("msg");
							 String Data = jsonobj.getString("data");
							Fcode = String.valueOf(Ret);
							Ferr= String.valueOf(Data);	
						} catch(JSONException e) {  
						} 
													
					}
						Equipparams.setFcode(Fcode);
						Equipparams.setReturn(Returnmsg);
						Equipparams.setFerr(Ferr);//返回所选的参数和数据值
						return Equipparams;
					}
					
					//获取新闻列表
					public Bd_News GetNews(String page,String pagesize,String nclass,Context context){
						// Requests one page of items for class nclass. Freturn receives the
						// success field as text and Fcount the rowcount field. Farray receives
						// data parsed as an array, and Flinkurl the raw data text.
						Bd_News Equipparams=new Bd_News();
						Bd_webgetpost wp=new Bd_webgetpost(context);
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("m", "getnews"));
						params.add(new BasicNameValuePair("page", page));
						params.add(new BasicNameValuePair("pagesize", pagesize));
						params.add(new BasicNameValuePair("nclass", nclass));
						String sUrl=Bd_ApplicationUtil.getWEB_SER_URLc();
						String result = wp.doPost(sUrl,params);
						// On "E" or invalid JSON, Freturn and Fcount are "" and Farray is null. If
						// only the array parse fails, the other three values are already set.
						String Freturn="";String Fcount="";String data="";JSONArray array=null;
						if (!result.equals("E")){
							try{
							JSONObject jsonobj = new JSONObject(result);
							Freturn = jsonobj.getString("success");
							Fcount = jsonobj.getString("rowcount");
							data = jsonobj.getString("data");
							array = new JSONArray(data);
						} catch(JSONException e) {  
						} 
					}
						Equipparams.setFreturn(Freturn);
						Equipparams.setFcount(Fcount);
						Equipparams.setFarray(array);
						Equipparams.setFlinkurl(data);
						return Equipparams;
					}
					
					//按手机号查询车辆
					public Bd_TParams CheckMobileNumber(String tel,Context context){
						// Looks up a device by phone number. The data field is read as text and
						// parsed again as JSON, which works whether the server sends it as a
						// nested object or as a JSON string.
						Bd_TParams Equipparams=new Bd_TParams();
						Bd_webgetpost wp=new Bd_webgetpost(context);
						List<NameValuePair> params=new ArrayList<NameValuePair>();
						params.add(new BasicNameValuePair("action", "CheckMobileNumber"));
						params.add(new BasicNameValuePair("tel", tel));
						String sUrl=Bd_ApplicationUtil.getWEB_SER_URL3();
						String result = wp.doPost(sUrl,params);
						String Fcode="1";String Ferr="";String Returnmsg="连接服务器失败！";
						if (!result.equals("E")){
							try{
							JSONObject jsonobj = new JSONObject(result);
							int Ret = jsonobj.getInt("ret");
							Returnmsg = jsonobj.getString("msg");
							String Cid = new JSONObject(jsonobj.getString("data")).getString("cid");
							// Fcode and Ferr (the cid) are set only after all reads succeed. A
							// reply without data or cid keeps Fcode "1" and Ferr "", even though
							// Return may already hold the server's msg.
							Fcode = String.valueOf(Ret);
							Ferr= String.valueOf(Cid);	
						} catch(JSONException e) {  
						} 
					}
						Equipparams.setFcode(Fcode);
						Equipparams.setReturn(Returnmsg);
						Equipparams.setFerr(Ferr);
						return Equipparams;
					}
				
}
