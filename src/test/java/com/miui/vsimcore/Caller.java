package com.miui.vsimcore;

import static org.mockito.Mockito.mock;
import static org.robolectric.Shadows.shadowOf;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import com.android.internal.telephony.CommandsInterface;
import com.android.internal.telephony.Phone;
import com.android.internal.telephony.PhoneFactory;
import com.miui.vsimcore.utils.WhiteListMgr;

import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.util.ReflectionHelpers;

/** What the host hands the app: calling apps, their certificates, binders and phones. */
public final class Caller {
    /** A self-signed certificate made for these tests, and the SHA-1 of its DER form. */
    public static final String CERT = "MIIBNzCB3aADAgECAggve8vBVDe1VjAKBggqhkjOPQQDAjAPMQ0wCwYDVQQDEwR0ZXN0MCAXDTI2MTIxNzE0MTYyN1oYDzIxMjYxMTIzMTQxNjI3WjAPMQ0wCwYDVQQDEwR0ZXN0MFkwEwYHKoZIzj0CAQYIKoZIzj0DAQcDQgAEEqrqlSAUXpJC5IM6iDa0G4up2HHEQytYoHA5aFj2kdKB3kDjVqjb0aE6xDD8bxgUL+iLFuFvAiCjkZXpyEp+PaMhMB8wHQYDVR0OBBYEFAfP/pyuSh2kt6Rlr6UHTAQPmek6MAoGCCqGSM49BAMCA0kAMEYCIQDeZZBk9BWTjVQMDHktfogayDL8SrUjrVgVDlfeib/BqgIhAKWx2clRd94zVETTXgyVA/OQDEUOSeFZsHgshzVllzcf";
    public static final String CERT_SHA1 = "e322ef882b49f35ace239ef23582d92a1ab381dd";
    public static final int UID = 10123;

    /** Installs the package under uid, signed with the certificate, and makes it the caller. */
    public static void install(String pkg, int uid) {
        PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.signatures = new Signature[] {new Signature(Base64.getDecoder().decode(CERT))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.uid = uid;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setPackagesForUid(uid, pkg);
        ShadowBinder.setCallingUid(uid);
    }

    /**
     * Makes pkg a whitelisted caller. The release key of res/xml/applist.xml can't sign here, so
     * the parsed list keeps its packages with this certificate's hash instead.
     */
    public static void whitelisted(String pkg) {
        install(pkg, UID);
        WhiteListMgr mgr = WhiteListMgr.getInstance();
        Map<String, String> list = new HashMap<>(ReflectionHelpers.getField(mgr, "UimRemoteClientWhiteList"));
        list.replaceAll((name, hash) -> CERT_SHA1);
        ReflectionHelpers.setField(mgr, "UimRemoteClientWhiteList", list);
    }

    /** A binder in another process: no local interface, so callers go through the Proxy. */
    public static IBinder remote(IBinder local) {
        return new Binder() {
            @Override
            protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
                return local.transact(code, data, reply, flags);
            }
        };
    }

    /** Puts a phone with the given modem interface in PhoneFactory, as the phone process has. */
    public static void phone(CommandsInterface ci) {
        Phone phone = mock(Phone.class);
        phone.mCi = ci;
        ReflectionHelpers.setStaticField(PhoneFactory.class, "sPhones", new Phone[] {phone});
        ReflectionHelpers.setStaticField(PhoneFactory.class, "sPhone", phone);
        ReflectionHelpers.setStaticField(PhoneFactory.class, "sMadeDefaults", true);
    }
}
