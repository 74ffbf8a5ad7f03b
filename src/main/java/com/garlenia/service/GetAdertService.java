/*
 * Fetches four sets of ad images from the server and stores them in shared lists on Common. For
 * each intent, the service first replaces the four lists with empty ones. It then posts to four
 * endpoints one after another: call screen, waiting screen, deposit, and low-price products. Each
 * reply goes to postExecute, which copies the image and link fields from the JSON "data" array
 * into maps, appends them to the matching list, and sends a broadcast so listening screens can
 * reload. An empty or failed reply leaves its list empty and sends no broadcast.
 */
package com.garlenia.service;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.garlenia.Common;
import com.garlenia.http.HttpEngine;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class GetAdertService extends IntentService {
	private String TAG = "GetAdertService";
	
	public GetAdertService() {
		super("GetAdertService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		// The lists are replaced rather than cleared, so entries from an earlier run never pile
		// up. Code still holding a previous list object keeps seeing the old entries.
		Common.call_image_url = new ArrayList<Map<String,String>>();
		Common.callwait_image_url = new ArrayList<Map<String,String>>();
		Common.shop_image_url3 = new ArrayList<Map<String,String>>();
		Common.olist= new ArrayList<Map<String,String>>();
		
		String URL;
		
		//呼叫界面广告
		URL = Common.iServiceUrlNormal+"/api/imgpush/pushcall";
		// The first argument picks both the Common list that postExecute fills and the broadcast
		// it sends. The four calls run in order, so the product list is filled last.
		query_ad(1,URL);
		
		//等待界面
		URL = Common.iServiceUrlNormal+"/api/imgpush/pushdialing";
		query_ad(2,URL);
		
		//充值
		URL = Common.iServiceUrlNormal+"/api/imgpush/pushdeposit";
		query_ad(3,URL);
		
		//低价商品
		URL = Common.iServiceUrlNormal+"/api/imgpush/pushproduct";
		query_ad(4,URL);
	}
	/**
	 * Builds a form body from Common's login fields with phone_type fixed at 2 and posts it,
	 * waiting for the reply. The reply goes to postExecute with tag "image"+msg; for example, msg
	 * 3 gives "image3".
	 */
	public void query_ad(int msg,String url){
		
		String param = "agent_id=" + Common.agent_id + "&username="
				+ Common.iMyPhoneNumber + "&key="
				+ Common.iKey + "&phone_type=2";
		HttpEngine mHttpEngine = new HttpEngine("POST", url, param);
		Log.i("url", "msg--"+msg+"--" + url);
		String data = mHttpEngine.requestPost();
		postExecute(data,"image"+msg,msg);
	}
	
	/**
	 * Only num chooses the branch. data must be a JSON object whose "status" string is "1" and
	 * whose "data" array holds objects carrying that branch's img and url keys.
	 */
	public void postExecute(String data,String tag,int num) {
		Log.i("resdata", "msg--"+num+"----"+data);
		// A null or empty reply ends here, with nothing added and no broadcast sent.
		if (data == null || data.length() == 0) {
			return;
		}
		// Any parse failure, such as a missing key or a non-object element, lands in the empty
		// catch. Entries appended before the failure stay in the list, and the broadcast is
		// skipped.
		try {
			JSONObject jo = new JSONObject(data);
			String status = jo.getString("status");
			if(status.equals("1"))
			{
				JSONArray mJSONArray = jo.getJSONArray("data");
				List<Map<String, String>> mList=new ArrayList<Map<String,String>>();
				
				if(num==1){
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject = (JSONObject) mJSONArray.get(i);
						// Each element gets a fresh map, which is assigned to Common.map1 and
						// appended. After the loop, Common.map1 holds the last element's map.
						Common.map1=new HashMap<String, String>();
						Common.map1.put("imageurl1", mJSONObject.getString("ip_img"));
						Common.map1.put("intenturl1", mJSONObject.getString("ip_url"));
						Common.call_image_url.add(Common.map1);
					}
					Intent broadcast = new Intent();
					broadcast.setAction("cn.abel.action.broadcast");
					sendBroadcast(broadcast);
				}
				if(num==2){
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject = (JSONObject) mJSONArray.get(i);
						Common.map2=new HashMap<String, String>();
						Common.map2.put("imageurl2", mJSONObject.getString("dp_img"));
						Common.map2.put("intenturl2", mJSONObject.getString("dp_url"));
						Common.callwait_image_url.add(Common.map2);
					}
					Intent broadcast = new Intent();
					broadcast.setAction("cn.callWaitImage.action.broadcast");
					sendBroadcast(broadcast);
				}
				if(num==3){
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject mJSONObject = (JSONObject) mJSONArray.get(i);
						Common.map3=new HashMap<String, String>();
						Common.map3.put("imageurl3", mJSONObject.getString("dep_img"));
						Common.map3.put("intenturl3", mJSONObject.getString("dep_url"));
						Common.shop_image_url3.add(Common.map3);
					}
					// Deposit and product ads share one action. The "author" extra, "Mall" or
					// "Mallproduct", tells receivers which list changed.
					Intent broadcast = new Intent();
					broadcast.setAction("cn.mall.action.broadcast");
					broadcast.putExtra("author", "Mall");
					sendBroadcast(broadcast);
				}
				if(num==4){
					for (int i = 0; i < mJSONArray.length(); i++) {
						JSONObject o = (JSONObject) mJSONArray.get(i);
						// Product entries use the keys "intenturl" and "image_msg", unlike the
						// numbered keys used by the other three lists.
						Common.map=new HashMap<String,String>();
						Common.map.put("intenturl", o.getString("pp_url"));
						Common.map.put("image_msg", o.getString("pp_img"));
						Common.olist.add(Common.map);
					}
					Intent broadcast = new Intent();
					broadcast.setAction("cn.mall.action.broadcast");
					broadcast.putExtra("author", "Mallproduct");
					sendBroadcast(broadcast);
					return;
				}
			}
		} catch (Exception e) {}
	}
}
