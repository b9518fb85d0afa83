/*
 * getAdvertisingId binds to the identifier service and waits for the connection. When it arrives,
 * a new thread reads the ID and the limit flag with two raw binder transactions. The thread then
 * posts back to a main-looper handler, which unbinds and calls the listener exactly once with
 * either the result or the exception. If binding fails or is refused, the failure is reported at
 * once on the calling thread instead. No state is kept between calls; each call makes and drops
 * its own connection.
 */
package com.evrazo.aos_zena2d_sdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * Reads the advertising ID and the limit-ad-tracking flag from Google Play services'
 * advertising-ID service through its binder, off the main thread, and reports on the main thread.
 */
public class AdvertisingIdClient
{
	private static final String ACTION = "com.google.android.gms.ads.identifier.service.START";
	private static final String PACKAGE = "com.google.android.gms";
	/**
	 * Written as the interface token at the start of every request parcel, ahead of any argument.
	 */
	private static final String DESCRIPTOR = "com.google.android.gms.ads.identifier.internal.IAdvertisingIdService";
	private static final int TRANSACTION_GET_ID = 1;
	private static final int TRANSACTION_IS_LIMIT = 2;

	public interface Listener
	{
		void onAdvertisingIdClientFinish(AdInfo adInfo);

		void onAdvertisingIdClientFail(Exception exception);
	}

	public static final class AdInfo
	{
		private final String advertisingId;
		private final boolean limitAdTrackingEnabled;

		AdInfo(String advertisingId, boolean limitAdTrackingEnabled)
		{
			this.advertisingId = advertisingId;
			this.limitAdTrackingEnabled = limitAdTrackingEnabled;
		}

		public String getId()
		{
			return advertisingId;
		}

		public boolean isLimitAdTrackingEnabled()
		{
			return limitAdTrackingEnabled;
		}
	}

	private AdvertisingIdClient() {}

	public static void getAdvertisingId(final Context context, final Listener listener)
	{
		// Built here so the result is delivered on the main thread whichever thread called
		// getAdvertisingId.
		final Handler handler = new Handler(Looper.getMainLooper());
		Intent intent = new Intent(ACTION);
		intent.setPackage(PACKAGE);

		ServiceConnection connection = new ServiceConnection()
		{
			@Override
			public void onServiceConnected(ComponentName name, final IBinder service)
			{
				// Kept so the posted runnable can unbind this same connection.
				final ServiceConnection self = this;
				// Binder transactions block, so they run on a new thread instead of in this
				// main-thread callback.
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						AdInfo adInfo = null;
						Exception error = null;
						try
						{
							// If either call throws, adInfo stays null and error is set, so below
							// exactly one of result and resultError is non-null.
							adInfo = new AdInfo(getId(service), isLimitAdTrackingEnabled(service));
						}
						catch (RemoteException | RuntimeException e)
						{
							error = e;
						}

						final AdInfo result = adInfo;
						final Exception resultError = error;
						handler.post(new Runnable()
						{
							@Override
							public void run()
							{
								// Unbinding comes before the callback, so the connection is
								// released even if the listener throws.
								context.unbindService(self);
								if (result != null)
								{
									listener.onAdvertisingIdClientFinish(result);
								}
								else
								{
									listener.onAdvertisingIdClientFail(resultError);
								}
							}
						});
					}
				}).start();
			}

			@Override
			public void onServiceDisconnected(ComponentName name) {}
		};

		boolean isBound;
		try
		{
			// bindService returns false when no service matches the intent; a SecurityException is
			// treated the same way.
			isBound = context.bindService(intent, connection, Context.BIND_AUTO_CREATE);
		}
		catch (SecurityException e)
		{
			isBound = false;
		}

		if (!isBound)
		{
			// onServiceConnected never runs in this case, so this is the only callback, and it
			// comes on the caller's thread rather than through the handler.
			listener.onAdvertisingIdClientFail(new IllegalStateException("Google Play services not available"));
		}
	}

	private static String getId(IBinder binder) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken(DESCRIPTOR);
			binder.transact(TRANSACTION_GET_ID, data, reply, 0);
			// Reads the reply's exception header and rethrows a remote failure before the value is
			// read.
			reply.readException();
			return reply.readString();
		}
		finally
		{
			// The parcels come from a pool and are returned in finally even when transact throws.
			reply.recycle();
			data.recycle();
		}
	}

	private static boolean isLimitAdTrackingEnabled(IBinder binder) throws RemoteException
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken(DESCRIPTOR);
			// The single int argument this call sends; getId sends none.
			data.writeInt(1);
			binder.transact(TRANSACTION_IS_LIMIT, data, reply, 0);
			reply.readException();
			// Any non-zero int reads as true.
			return reply.readInt() != 0;
		}
		finally
		{
			reply.recycle();
			data.recycle();
		}
	}
}
