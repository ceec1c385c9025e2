/*
 * Receives push messages through the GCM base service and splits each "message" extra into
 * ":::"-separated fields. Whether the internal file talk_activeity.txt exists picks the path. If
 * it exists, its text, read by ReadTextFile, is broadcast to runtime-registered receivers with
 * MODE "chk" or "new". If it is absent, any mode except "chk" posts a status-bar notification that
 * opens MainActivity. WriteTextFile writes such files, and HttpPostAsyncTask posts five form
 * fields to a URL on a background thread.
 */
package com.dradetix.doodletoklive;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.Writer;
import java.net.MalformedURLException;
import java.util.ArrayList;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class GCMIntentService extends GCMBaseIntentService {
 /**
  * Action shared by both in-app broadcasts; receivers must listen for exactly this string.
  */
 static final public String SENDMSG = "doodleTalk.app.sendmessage";
 static final public String SEND_ID = "159520181511";
 private static final String tag = "GCMIntentService";

 /**
  * The no-argument constructor passes SEND_ID as the sender ID, since the platform creates
  * services through a no-argument constructor.
  */
 public GCMIntentService() {
  this(SEND_ID);
 }

 public GCMIntentService(String senderId) {
  super(senderId);
 }

 @Override
 protected void onMessage(Context context, Intent intent) {
       // Every extra is logged; the loop expects getExtras() to return a bundle, otherwise b is
       // null and the loop throws NullPointerException.
       Bundle b = intent.getExtras(); 
    	for(String key : b.keySet()) { 
    	 String str = b.get(key).toString(); 
    	 Log.d(tag, "onMessage. " + key + " : " + str); 
    	} 
    	 Log.i("푸시 도착", ":" + b.getCharSequence("message"));
      
      // A push without a "message" extra is logged and otherwise ignored.
      if(b.getCharSequence("message") != null){
    	  
    	  String net_message=b.getCharSequence("message").toString();
    	  // The payload is ":::"-separated; index 0 is the mode, 1 the sender idx, 2 the receiver
    	  // idx, 3 the sender user id, 5 the display name, 6 the text (kept when empty). Index 4 is
    	  // skipped, and fewer than seven fields throws ArrayIndexOutOfBoundsException.
    	  String[] net_message_arr=net_message.split(":::", -1);
    	
    	  String mode = net_message_arr[0];
    	  
    	  
    	  Log.e("mode chk", mode);
    	  
    	  String s_idx = net_message_arr[1];
    	  String r_idx = net_message_arr[2];
    	  String s_userid =net_message_arr[3]; 
    	  String s_name =net_message_arr[5];
    	  String texts =net_message_arr[6]; 
    	  // Only the existence of this internal file decides the branch; the push's own fields are
    	  // not put into the broadcasts.
    	  File tmpfile = this.getFileStreamPath("talk_activeity.txt");
    	  if(tmpfile.exists()){
    		  //인텐트 태움
    		  if(mode.equals("chk")){
    			  //디테일탈때
    			  
    			//현재 진행 talk idx 가저오기 내부데이터로 활성화되는 idx; 
    	   		  String now_talk_idx = this.ReadTextFile("talk_activeity.txt");
    	   		Log.d("현재 진행 talk", now_talk_idx);

    	 		  //메세지 보내기
    	 		  Intent sendintent = new Intent(SENDMSG);
    	 		  // The broadcast carries the stored talk idx, not the sender idx from the push.
    	 		  sendintent.putExtra("message",now_talk_idx);
    	 		  sendintent.putExtra("MODE", "chk");
    	 		 // FLAG_RECEIVER_REGISTERED_ONLY keeps manifest-declared receivers from being
    	 		 // started, so only receivers registered while their component is running get
    	 		 // this.
    	 		 sendintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);                              
    	 		  sendBroadcast(sendintent);
    	 		  
    		  }else{
    			  //대화 주고 받을때
    			//현재 진행 talk idx 가저오기 내부데이터로 활성화되는 idx; 
      	   		  String now_talk_idx = this.ReadTextFile("talk_activeity.txt");
      	   		Log.d("현재 진행 talk", now_talk_idx);	
      	 		  
      	 		  //메세지 보내기
      	 		  Intent sendintent = new Intent(SENDMSG);
      	 		  sendintent.putExtra("message",now_talk_idx);
      	 		  // Every mode other than "chk", including "dctbuys" and "dctsells", reaches
      	 		  // receivers as "new".
      	 		  sendintent.putExtra("MODE", "new");
      	 		 sendintent.addFlags(Intent.FLAG_RECEIVER_REGISTERED_ONLY);                              
      	 		  sendBroadcast(sendintent);
      	 		  return;
    	   		}
     	    	
    	  
    	  }else{
    		  //인텐트가 없음 
    		  if(mode.equals("chk")){
    			  //알림 없음
    		  }else{
    		//화면의 인텐트 가동  
    	    	  Intent newIntent = new Intent(context, MainActivity.class);
    	    	  // FLAG_ACTIVITY_NEW_TASK is required because the activity is started from a
    	    	  // service context, not from an activity.
    	    	  newIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
    	    	  
    	    	  // MainActivity gets the sender idx and the raw mode, so it can tell "dctbuys"
    	    	  // and "dctsells" from chat pushes.
    	    	  newIntent.putExtra("idx", s_idx);
    	    	  newIntent.putExtra("MODE", mode);
    	    	  // Request code 0 with FLAG_ONE_SHOT means each notification's intent can be
    	    	  // fired once; FLAG_UPDATE_CURRENT gives an unfired one this push's extras.
    	    	  PendingIntent pi = PendingIntent.getActivity(context, 0, newIntent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);
  	 		 
    	  		  Log.d(r_idx,s_userid);
    	    	  
    	    //adroid status bar에 notification 하기
    	    	  
    	    	  NotificationManager notiManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
    	    	  
    	    	  // The sender name is the default ticker; the two manager modes below replace
    	    	  // this Notification with one whose ticker is the manager string.
    	    	  Notification notification = new Notification(R.drawable.ic_launcher, 
    	    			  s_name,
    	    			System.currentTimeMillis());
  	 		  // For example, mode "dctbuys" shows the manager title with R.string.sell, and
  	 		  // "dctsells" shows it with R.string.buy.
  	 		  if(mode.equals("dctbuys")){//구매확인
  	            notification = new Notification(R.drawable.ic_launcher, getText(R.string.ddt_manager),
  	    					  System.currentTimeMillis());  
   	       		   notification.setLatestEventInfo(context, getText(R.string.ddt_manager),
   	   					  getText(R.string.sell), pi);
  	   
  	    	  }else if(mode.equals("dctsells")){//판매확인 
  	    		  notification = new Notification(R.drawable.ic_launcher, getText(R.string.ddt_manager),
    	    					  System.currentTimeMillis());  
     	       		   notification.setLatestEventInfo(context, getText(R.string.ddt_manager),
     	   					  getText(R.string.buy), pi);
  	    		  
     	    	  }else{
     	    		  // Any other mode uses the sender name as title and field 6 as body, which
     	    		  // may be empty.
     	    		  notification.setLatestEventInfo(context, s_name,texts, pi);	 
     	    	  }
    	    	   
    	 		   // Plain assignment replaces any existing flags; auto-cancel removes the
    	 		   // notification when it is tapped.
    	 		   notification.flags = Notification.FLAG_AUTO_CANCEL;
    	 		   notification.defaults = Notification.DEFAULT_ALL;
    	 		   // The fixed id 0 means each new push replaces the previous notification instead
    	 		   // of stacking.
    	 		   notiManager.notify(0, notification);
    	 		  
    		  }
    	  }
    	 
	 		
      }
 }

 @Override
 protected void onError(Context context, String errorId) {
	 Log.d(tag, "onError. errorId : " + errorId);

 }
 
 @Override
 protected void onRegistered(Context context, String regId) {
  Log.d(tag, "onRegistered. regId : " + regId);
 }

 @Override
 protected void onUnregistered(Context context, String regId) {
  Log.d(tag, "onUnregistered. regId : " + regId);
 }

 @Override
 protected boolean onRecoverableError(Context context, String errorId) {
  Log.d(tag, "onRecoverableError. errorId : " + errorId);
  // Returns the superclass decision on whether the library should retry.
  return super.onRecoverableError(context, errorId);
 }
 
 //txt 내부 데이터 읽는데
 public String ReadTextFile(String strFileName) {
		// Reads in one read() call into a char buffer sized by available() and decodes with the
		// platform default charset. Any IOException, including a missing file, is rethrown
		// unchecked.
		try {

			File newFile = this.getFileStreamPath(strFileName);
			FileInputStream fis;
			fis = new FileInputStream(newFile);
			Reader in = new InputStreamReader(fis);
			int size = fis.available();
			char[] buffer = new char[size];
			in.read(buffer);
			in.close();
		    String result = new String(buffer);
			return result;
		} catch (IOException e) {
			Log.d("로컬 데이터 읽기", "실패"+ e.toString() );
			throw new RuntimeException(e);
		}
	}
 
	//로컬 파일 쓰기
	public boolean WriteTextFile(String strFileName, String strBuf) {
		// FileOutputStream without append truncates the file, so each call replaces the content.
		// The method returns true or throws, and never returns false.
		try {

			File newFile = this.getFileStreamPath(strFileName);
			FileOutputStream fos = new FileOutputStream(newFile);
			Writer out = new OutputStreamWriter(fos, "UTF-8");
			out.write(strBuf);
			out.close();
			Log.d("로컬 데이터 저장됨", "경로:"+newFile.getPath()+" / 내용:"+strBuf );
			return true;
		} catch (IOException e) {
			Log.d("로컬 데이터 저장", "실패"+ e.toString() );
			throw new RuntimeException(e);
		}

	}
	
	/**
	 * The caller must pass at least six strings to execute(): the URL, then the values for v1 to
	 * v5. With fewer, doInBackground throws ArrayIndexOutOfBoundsException.
	 */
	public class HttpPostAsyncTask extends AsyncTask<String, Integer, String> {

		@Override
		protected String doInBackground(String... params) {
			
			HttpClient client = new DefaultHttpClient(); 
			try {
				//Post로 호출할 url을 생성한다. 
				String postUrl= params[0];
				HttpPost post = new HttpPost(postUrl);
				//파라미터 값을 Name Value Pair 타입으로 생성한다. 
				ArrayList<BasicNameValuePair> param = new ArrayList<BasicNameValuePair>();
				param.add(new BasicNameValuePair("v1", params[1] ));
				param.add(new BasicNameValuePair("v2", params[2] ));
				param.add(new BasicNameValuePair("v3", params[3] ));
				param.add(new BasicNameValuePair("v4", params[4] ));
				param.add(new BasicNameValuePair("v5", params[5] ));
				UrlEncodedFormEntity ent = new UrlEncodedFormEntity(param,"UTF-8"); 
				//인코딩 타입을 UTF-8로 해야 한글이 날라가지 않는다.
				post.setEntity(ent);
				// Returns the response body as a String, or null when there is no entity or an
				// IOException occurs.
				HttpResponse responsePost = client.execute(post); 
				HttpEntity resEntity = responsePost.getEntity();
				if(resEntity != null){
					Log.d("http 연결", "데이터 받아옴" );
					String result =  EntityUtils.toString(resEntity); 
					return result;
				}
			} catch (MalformedURLException e) {
				Log.d("에러", "아이쿠"+ e );
			} catch (IOException e) {
				Log.d("에러", "아이쿠"+ e );
			} finally {
				// Runs on every path after the body has already been read into result, so shutting
				// down does not cut off the returned string.
				client.getConnectionManager().shutdown();
			}
			return null;
			
		}

		/**
		 * The result is only logged here; the HTTP response does not flow back anywhere else.
		 */
		@Override
		protected void onPostExecute(String result) {

			Log.d("http 연결", "정상종료됨" );
			super.onPostExecute(result);
		}

		@Override
		protected void onPreExecute() {
			Log.d("http 연결", "시작" );
			super.onPreExecute();
		}

		@Override
		protected void onCancelled() {
			// 태스크 매니져에 의해 태스크가 취소되었을 때
			Log.d("http 연결", "취소됨" );
			super.onCancelled();
		}

		/**
		 * On platforms with this overload, the superclass implementation calls onCancelled(), so
		 * the cancel log above still appears.
		 */
		@Override
		protected void onCancelled(String result) {
			// 태스크 매니져에 의해 태스크가 취소되었을 때
			super.onCancelled(result);
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			Log.d("http 연결", "프로그레스" );
			super.onProgressUpdate(values);
		}
	}

}
