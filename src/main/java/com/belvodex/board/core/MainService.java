/*
 * Runs as a started, unbindable foreground service that hands itself to the application object and
 * then listens for broadcasts for the board's whole lifetime. onStartCommand posts the foreground
 * notification, on a dedicated channel from API 26 on, and tapping it opens MainActivity.
 * mReceiver handles USB permission results and two mode-switch actions. The mode-switch actions
 * toggle the shared theApp.isInAndroid flag and add or tear down the tool view through
 * changeToAndroid and changeToOther. onDestroy drops the notification and unregisters the receiver
 * registered in onCreate.
 */
package com.belvodex.board.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;
import android.os.IBinder;
import android.support.annotation.RequiresApi;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;

import com.belvodex.board.R;

public class MainService extends Service implements View.OnClickListener, View.OnKeyListener
{
	/**
	 * Matched against incoming actions with equalsIgnoreCase, so a differently cased action string
	 * still reaches the permission branch.
	 */
	private final String ACTION_USB_PERMISSION = "com.DonivewSoft.UI.USB_PERMISSION";
	/**
	 * Broadcast action that leads to changeToAndroid; TOOTHER below leads to changeToOther.
	 */
	private final String TOANDROID = "change.whiteboard.android";
	private final String TOOTHER = "change.whiteboard.other";
	/**
	 * Holds the shared state the receiver reads and writes: isInAndroid, the current device, the
	 * tool manager and the activity instance.
	 */
	private DonviewApp theApp;
	@Override
	public IBinder onBind(Intent intent)
	{
		// A null binder means clients can only start this service, never bind to it.
		return null;
	}
	
	@Override
	public void onCreate()
	{
		super.onCreate();
		theApp = (DonviewApp) getApplicationContext();
		// theApp is assigned before the receiver is registered, so onReceive never sees a null
		// theApp.
		theApp.initInService(this);
		setupBroadReceiver();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		try
		{
			Notification.Builder builder;
			// API 26 (O) and later reject a builder without a channel, so a channel is created
			// first.
			if(android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O)
			{
				String CHANNEL_ID = "my_service";
				String CHANNEL_NAME = "My Background Service";
				String channel = createNotificationChannel(CHANNEL_ID, CHANNEL_NAME);
				builder = new Notification.Builder(getApplicationContext(), channel);
			}
			else
			{
				builder = new Notification.Builder(getApplicationContext());
			}
			Intent nfIntent = new Intent(this,com.belvodex.board.ui.MainActivity.class);
			PendingIntent pendingIntent = PendingIntent.getActivity(this,0,nfIntent,0);
			builder.setContentIntent(pendingIntent)
					.setLargeIcon(BitmapFactory.decodeResource(this.getResources(), theApp.Version().equalsIgnoreCase("German") ?R.drawable.digitale : R.drawable.ball))
					.setContentTitle(theApp.getResources().getString(R.string.digitaleTafel))
					.setSubText(theApp.getResources().getString(R.string.digitaleTafel))
					.setSmallIcon(theApp.Version().equalsIgnoreCase("German") ?R.drawable.digitale : R.drawable.ball)
					.setWhen(System.currentTimeMillis());
			Notification notification = builder.build();
			// Any exception while building the notification is caught and logged, and the service
			// then keeps running without foreground status.
			startForeground(110, notification);
		}
		catch (Exception e)
		{
			LogUtils.write("MainService onStartCommand",e.toString());
		}
		
		// START_NOT_STICKY: if the system kills the service it is not recreated unless new start
		// intents are pending.
		return START_NOT_STICKY;
	}
	
	@RequiresApi(android.os.Build.VERSION_CODES.O)
	private String createNotificationChannel(String channelID, String channelNAME) {
		// IMPORTANCE_NONE keeps notifications on this channel out of the shade, so the foreground
		// notification stays quiet. The channel ID is returned even when the manager is null.
		NotificationChannel channel = new NotificationChannel(channelID,channelNAME, NotificationManager.IMPORTANCE_NONE);
		channel.setLightColor(Color.BLUE);
		channel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
		NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
		if (manager != null)
		{
			manager.createNotificationChannel(channel);
		}
		return channelID;
	}
	@Override
	public void onDestroy()
	{
		stopForeground(true);
		// Pairs with the registerReceiver call in setupBroadReceiver during onCreate.
		unregisterReceiver(mReceiver);
	}
	private void setupBroadReceiver()
	{
		try
		{
			final IntentFilter theFilter = new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS);
			theFilter.addAction(ACTION_USB_PERMISSION);
			theFilter.addAction(TOOTHER);
			theFilter.addAction(TOANDROID);
			// The maximum priority puts this receiver ahead of lower-priority receivers when an
			// ordered broadcast is delivered.
			theFilter.setPriority(Integer.MAX_VALUE);
			registerReceiver(mReceiver, theFilter);
		}
		catch (Exception e)
		{
			LogUtils.write("setupBroadReceiver", e.toString());
		}
	}
	@Override
	public void onClick(View view)
	{
	
	}
	
	@Override
	public boolean onKey(View view, int i, KeyEvent keyEvent)
	{
		// Returning false leaves key events unconsumed.
		return false;
	}
	
	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			try
			{
				String action = intent.getAction();
				if (ACTION_USB_PERMISSION.equalsIgnoreCase(action))
				{
					// The monitor is the anonymous receiver instance, not the service that
					// changeToAndroid and changeToOther synchronize on.
					synchronized (this)
					{
						UsbDevice usbDevice = intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);
						// The device is reset only when permission is granted and a device extra
						// is present. confirmPermission runs on grant and denial alike, and the
						// return skips the mode checks.
						if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
						{
							if (usbDevice != null)
							{
								if (theApp.getCurDevice() != null)
								{
									theApp.getCurDevice().reset();
								}
							}
						}
						theApp.confirmPermission();
						return;
					}
				}
				if (TOANDROID.equalsIgnoreCase(action))
				{
					changeToAndroid();
				}
				else if (TOOTHER.equalsIgnoreCase(intent.getAction()))
				{
					changeToOther();
				}
			}
			catch (Exception e)
			{
				Log.e("287", e.toString());
			}
		}
	};
	/**
	 * Does nothing if already in Android mode. The flag is set before addView, so if addView
	 * throws, the error is logged and the flag stays true.
	 */
	private synchronized void changeToAndroid()
	{
		try
		{
			if (!theApp.isInAndroid)
			{
				theApp.isInAndroid = true;
				theApp.getToolManager().addView();
			}
		}
		catch (Exception e)
		{
			LogUtils.write("256",e.toString());
		}
	}
	/**
	 * Teardown order: viewChange(true), clear the flag, finish the activity instance, remove the
	 * view, close the device. viewChange and removeView have their own try blocks, so a failure in
	 * either one does not stop the later steps.
	 */
	private synchronized void changeToOther()
	{
		try
		{
			if (theApp.isInAndroid)
			{
				try
				{
					theApp.getToolManager().viewChange(true);
				}
				catch (Exception e)
				{
					LogUtils.write("150", e.toString());
				}
				theApp.isInAndroid = false;
				if (theApp.getInstance() != null)
				{
					theApp.getInstance().finish();
				}
				try
				{
					theApp.getToolManager().removeView();
				}
				catch (Exception e)
				{
					LogUtils.write("155", e.toString());
				}
				if (theApp.getCurDevice() != null)
				{
					theApp.getCurDevice().close();
				}
			}
		}
		catch (Exception e)
		{
			LogUtils.write("162",e.toString());
		}
	}
}
