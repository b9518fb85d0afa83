/*
 * Logs the action and data of each broadcast it receives and changes no state. Which broadcasts
 * arrive depends on how the receiver is registered.
 */
package com.evrazo.aos_zena2d_sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * 패키지 설치/삭제/교체 이벤트를 로그로 남긴다.
 */
public class PackageEventReceiver extends BroadcastReceiver
{
	@Override
	public void onReceive(Context context, Intent intent)
	{
		Log.d(Config.LOG_TAG, "package event : " + intent.getAction() + " - " + intent.getData());
	}
}
