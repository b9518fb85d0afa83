/*
 * Stand-in for Google Play services' advertising-ID service, for the tests and the example: a Binder
 * that answers transaction 1 with an ID made once (a random UUID) and transaction 2 with the
 * limit-ad-tracking flag. install hands it to Robolectric for the service's intent.
 */
package com.evrazo.aos_zena2d_sdk;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Binder;
import android.os.Parcel;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;

import java.util.UUID;

public class AdIdServiceStub extends Binder {

    /**
     * A new random ID for each instance, unlike Google Play services, which keeps one ID per
     * device until the user resets it.
     */
    public final String id = UUID.randomUUID().toString();
    public volatile boolean limitAdTracking = false;

    public void install() {
        Intent intent = new Intent("com.google.android.gms.ads.identifier.service.START").setPackage("com.google.android.gms");
        Shadows.shadowOf(RuntimeEnvironment.getApplication()).setComponentNameAndServiceForBindServiceForIntent(
                intent, new ComponentName("com.google.android.gms", "AdvertisingIdService"), this);
    }

    @Override
    protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) {
        switch (code) {
            case 1:
                reply.writeNoException();
                reply.writeString(id);
                return true;
            case 2:
                reply.writeNoException();
                reply.writeInt(limitAdTracking ? 1 : 0);
                return true;
            default:
                return false;
        }
    }
}
