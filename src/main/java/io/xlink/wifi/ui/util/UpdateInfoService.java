/*
 * Downloads a small update descriptor over HTTP GET, reads its body as UTF-8 text and parses it as
 * one JSON object whose four string fields are copied into an UpdateInfo. Request and read errors
 * are logged and rethrown to the caller. The reader is closed before parsing starts. The
 * constructor ignores its context.
 */
package io.xlink.wifi.ui.util;

import android.content.Context;
import android.util.Log;

import io.xlink.wifi.ui.bean.UpdateInfo;
import io.xlink.wifi.ui.http.GetServerUrl;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class UpdateInfoService {
	private static final String TAG = "UpdateInfoService";
    public UpdateInfoService(Context context){
    }
    public UpdateInfo getUpdateInfo() throws Exception{
     	  String            path   = GetServerUrl.getTxtUrl()+"updata.txt";
     	  final StringBuffer sb    = new StringBuffer();
          BufferedReader br = null;
     	  Log.e(TAG,"path:"+path);
		try {
			URL url = new URL(path);
			HttpURLConnection con = (HttpURLConnection) url.openConnection();
			  // 设置请求方式
			  con.setRequestMethod("GET");
			  // 设置连接超时时间
			  con.setConnectTimeout(5 * 1000);
			  // 请求头信息
			  con.setRequestProperty("updata", "GB2312");
			  // 获取响应码
			  int     code = con.getResponseCode();
			  
			 	
			  // Any status other than 200 becomes an IOException, which the catch below logs and
			  // rethrows, so the caller never receives partial data.
			  if(code == HttpURLConnection.HTTP_OK){
				  br = new BufferedReader(new InputStreamReader(con.getInputStream(),"utf-8"));
			  }else{
				  throw new IOException("HTTP " + code);
			  }
			  String line = null;
			  // Lines are joined with no separator, so line breaks in the file are dropped before
			  // parsing.
			  while((line=br.readLine())!=null){
				  	sb.append(line);
				  Log.e(TAG,"获取到的流数据sb:"+sb.toString());
			  }
			} catch (Exception e) {
				e.printStackTrace();
				Log.e(TAG, "异常一:"+e);
				throw e;
			} finally{
		
				// A failure while closing is only logged, so it cannot replace the exception being
				// thrown or block a successful result.
				try {
					if(br!=null){
					br.close();
					}
				} catch (Exception e) {
					e.printStackTrace();
					Log.e(TAG, "异常二:"+e);
				}
			}
		
		String   textstr = sb.toString();
		// getString throws if any of the four case-sensitive keys is missing or the text is not a
		// JSON object, so every key is required.
		JSONObject txtJson = new JSONObject(textstr);
		String  gettextJsonversion = txtJson.getString("version");              //获取版本信息
		String  gettxtJsonUrl = txtJson.getString("URL");                       //获取url地址
		String  gettxtJsonMsg = txtJson.getString("MSG");                       //获取描述信息
		String  gettxtJsonName = txtJson.getString("NAME");                     //获取软件名字
		       
		UpdateInfo updateInfo = new UpdateInfo();
		updateInfo.setVersion(gettextJsonversion);
		updateInfo.setUrl(gettxtJsonUrl);
		updateInfo.setDescription(gettxtJsonMsg);
		updateInfo.setAppname(gettxtJsonName);
		
		
		return updateInfo;
	}
	
}
