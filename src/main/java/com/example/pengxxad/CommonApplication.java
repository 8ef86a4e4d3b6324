/*
 * Application subclass that starts the JPush SDK once per process at launch, with its debug
 * logging off, and holds a public UserInfo field that the whole app can reach.
 */
package com.example.pengxxad;

import android.app.Application;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;

import com.example.pengxxad.bean.UserInfo;

public class CommonApplication extends Application {
	
	 private static final String TAG = "JPush";
	 public UserInfo userInfo;
	 
	 @Override
		public void onCreate() {
			Log.d(TAG, "[CommonApplication] onCreate");
			super.onCreate();
			JPushInterface.setDebugMode(false); 	// 关闭日志
	        JPushInterface.init(this);     		// 初始化 JPush
			
		}

}
