/*
 * Parses a whitelist of package names and expected certificate digests from one of two XML
 * resources, once, when the lazily created singleton is first requested. verifyAuthenticity turns
 * a caller uid into its packages and accepts the caller if any whitelisted package has a signing
 * certificate whose SHA-1 hex digest equals the stored value. It also accepts any caller when
 * isInternalMIUI matches the phone package's certificate against built-in digests. getAPPCode and
 * include derive a numeric code from the first ten hex characters of a stored digest, so a caller
 * can be identified by number.
 */
package com.miui.vsimcore.utils;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.content.res.Resources;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.miui.vsimcore.R;
import com.miui.vsimcore.base.VsimCoreApp;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import miui.os.Build;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class WhiteListMgr {
    private final String LOG_TAG = "VSC-WhiteListMgr";
    /**
     * Package name to expected digest text. It stays null if parsing fails or finds no entries,
     * and then verifyAuthenticity returns false for every caller on a non-internal build.
     */
    private Map<String,String> UimRemoteClientWhiteList;
    // 0: not checked yet, 1: internal ROM signature, 2: not internal
    private int mCheckRomSign = 0;
    /**
     * internalPlatformSign and internalSharedSign are compared in isInternalMIUI with
     * equalsIgnoreCase, so letter case in these literals does not matter there.
     */
    String internalPlatformSign = "27196e386b875e76adf700e7ea84e4c6eee33dfa";
    String internalSharedSign = "5b368cff2da2686996bc95eac190eaa4f5630fe5";
    String releasePlatformSign = "7b6dc7079c34739ce81159719fb5eb61d2a03225";
    String releaseSharedSign = "37834B34C217F19D193208C0B5B0FF429679EB1F";

    /**
     * The JVM initialises Holder, and so parses the XML, only on the first getInstance call, and
     * class initialisation is thread-safe.
     */
    private static class Holder {
        final static WhiteListMgr INSTANCE = new WhiteListMgr();
    }

    public static WhiteListMgr getInstance() {
        return Holder.INSTANCE;
    }

    /**
     * The XML is read only here, so the whitelist is fixed for the life of the process.
     */
    private WhiteListMgr() {
        getWhiteList();
    }

    private void getWhiteList() {
        try {
            Map<String,String> appList = new HashMap<>();

            XmlResourceParser parser = null;
            Resources res = VsimCoreApp.getInstance().getResources();

            // Both resources must share the Entries/Application/PackageName/SignatureHash layout
            // read below.
            if (Build.IS_INTERNATIONAL_BUILD) {
                parser = res.getXml(R.xml.applist_gl);
            } else {
                parser = res.getXml(R.xml.applist);
            }

            parser.next();
            if(parser.getEventType() == XmlPullParser.START_DOCUMENT) {
                String tagName = parser.getName();
                while (tagName == null || !tagName.equals("Entries")) {
                    parser.next();
                    tagName = parser.getName();
                }
            }
            // Throws XmlPullParserException unless the current event is the Entries start tag; the
            // catch below then leaves the whitelist null.
            parser.require(XmlPullParser.START_TAG, null, "Entries");
            int eventType;
            // readApplication consumes each Application through its own end tag, so for valid
            // input the first END_TAG seen here is the closing Entries tag; any text or unknown
            // tag breaks out early.
            for (eventType = parser.next(); eventType != XmlResourceParser.END_TAG; eventType = parser.next()) {
                if (eventType == XmlPullParser.START_TAG) {
                    String name = parser.getName();
                    if (name.equals("Application")) {
                        Application aApp = readApplication(parser);
                        if (aApp.parsingFail) {
                            Log.e(LOG_TAG, "parse fail");
                            break;
                        }
                        // An entry is kept if either field is present, and a repeated package name
                        // overwrites the earlier digest.
                        if (aApp.name != null || aApp.key != null) {
                            appList.put(aApp.name,aApp.key);
                            Log.i(LOG_TAG, "appname: " + aApp.name + " appkey: " + aApp.key);
                        }
                    } else {
                        Log.e(LOG_TAG, "parse fail" + name);
                        break;
                    }

                } else {
                    Log.e(LOG_TAG, "parse fail");
                    break;
                }
            }
            // After any break the current event is not the closing Entries tag, so one bad element
            // discards the whole list rather than keeping a partial one.
            if (eventType == XmlResourceParser.END_TAG
                    && parser.getName().equals("Entries")) {
                if(!appList.isEmpty()) {
                    UimRemoteClientWhiteList = Collections.unmodifiableMap(appList);
                }
            } else {
                Log.e(LOG_TAG, "FAIL");
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception: " + e);
        }
    }

    /**
     * Expects the parser on an Application start tag and reads PackageName and SignatureHash
     * children in any order, each with optional text. It returns with the parser on the closing
     * Application tag, or with parsingFail set on an unknown child, a stray event or a mismatched
     * end tag. Example: an Application holding only a PackageName of p gives name p and key null.
     */
    private Application readApplication(XmlResourceParser parser) throws XmlPullParserException, IOException {
        parser.require(XmlPullParser.START_TAG, null, "Application");
        Application app = new Application();
        int eventType = parser.next();
        while (eventType != XmlPullParser.END_TAG) {
            if (eventType == XmlPullParser.START_TAG) {
                String name = parser.getName();
                if (name.equals("PackageName")) {
                    eventType = parser.next();
                    // An empty element yields END_TAG at once, leaving the field null.
                    if (eventType == XmlPullParser.TEXT) {
                        app.name = parser.getText();
                        eventType = parser.next();
                    }
                    if (eventType == XmlPullParser.END_TAG && parser.getName().equals("PackageName")) {
                    } else {
                        app.parsingFail = true;
                        Log.e(LOG_TAG, "parse fail");
                        break;
                    }
                } else if (name.equals("SignatureHash")) {
                    eventType = parser.next();
                    if (eventType == XmlPullParser.TEXT) {
                        app.key = parser.getText();
                        eventType = parser.next();
                    }
                    if (eventType == XmlPullParser.END_TAG && parser.getName().equals("SignatureHash")) {
                    } else {
                        app.parsingFail = true;
                        Log.e(LOG_TAG, "parse fail");
                        break;
                    }
                } else {
                    app.parsingFail = true;
                    Log.e(LOG_TAG, "parse fail" + name);
                    break;
                }
            } else {
                app.parsingFail = true;
                Log.e(LOG_TAG, "parse fail");
                break;
            }
            // Moves past the child's end tag to the next sibling or the closing Application tag.
            eventType = parser.next();
        }
        if (eventType == XmlPullParser.END_TAG && parser.getName().equals("Application")) {
        } else {
            app.parsingFail = true;
        }
        return app;
    }

    /**
     * A uid can map to several packages through a shared uid; each whitelisted one is checked, and
     * one matching certificate is enough. An exception on one package is logged and the remaining
     * packages are still tried.
     */
    public boolean verifyAuthenticity(int uid) {
        if(isInternalMIUI()) {
            Log.d(LOG_TAG, "This is internal MIUI,not need to verify");
            return true;
        }

        int i;
        if (UimRemoteClientWhiteList == null) {
            return false;
        }
        String[] packageNameAry = VsimCoreApp.getInstance().getPackageManager().getPackagesForUid(uid);
        String packageName;
        byte[] sigByte;
        boolean authenticate;
        String realHash;
        authenticate = false;
        for (i = 0; i < packageNameAry.length; i++) {
            packageName = packageNameAry[i];
            if (UimRemoteClientWhiteList.containsKey(packageName)) {
                String clientKey = UimRemoteClientWhiteList.get(packageName);
                try {
                    PackageInfo packageInfo = VsimCoreApp.getInstance().getPackageManager().getPackageInfo(
                            packageName, PackageManager.GET_SIGNATURES);
                    for (Signature signature : packageInfo.signatures) {
                        sigByte = signature.toByteArray();
                        ByteArrayInputStream bais = new ByteArrayInputStream(sigByte);
                        X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance(
                                "X509").generateCertificate(bais);
                        byte encodedCertificate[] = certificate.getEncoded();
                        MessageDigest sha = MessageDigest.getInstance("SHA-1");
                        sha.update(encodedCertificate);
                        byte[] fingerPrint = sha.digest();
                        // bytesToHex yields lowercase and equals is case-sensitive, so only a
                        // whitelist digest written in lowercase can match here.
                        realHash = bytesToHex(fingerPrint);
                        if (clientKey.equals(realHash)) {
                            authenticate = true;
                            break;
                        }
                    }
                } catch (Exception e) {
                    Log.e(LOG_TAG, "Exception reading client data!" + e);
                }
            }
        }

        return authenticate;
    }

    /**
     * Caches its answer in mCheckRomSign: 1 if any certificate of the phone package hashes to one
     * of the two internal constants, otherwise 2. A lookup that throws also stores 2, so the check
     * is never retried.
     */
    public boolean isInternalMIUI() {
        if(mCheckRomSign == 1) {
            return true;
        }
        if(mCheckRomSign == 2) {
            return false;
        }
        String packageName = "com.android.phone";
        byte[] sigByte;
        boolean authenticate;
        String platform;
        authenticate = false;
        try {
            PackageInfo packageInfo = VsimCoreApp.getInstance().getPackageManager().getPackageInfo(
                    packageName, PackageManager.GET_SIGNATURES);
            for (Signature signature : packageInfo.signatures) {
                sigByte = signature.toByteArray();
                ByteArrayInputStream bais = new ByteArrayInputStream(sigByte);
                X509Certificate certificate = (X509Certificate) CertificateFactory.getInstance(
                        "X509").generateCertificate(bais);
                byte encodedCertificate[] = certificate.getEncoded();
                MessageDigest sha = MessageDigest.getInstance("SHA-1");
                sha.update(encodedCertificate);
                byte[] fingerPrint = sha.digest();
                platform = bytesToHex(fingerPrint);
                if (internalPlatformSign.equalsIgnoreCase(platform) || internalSharedSign.equalsIgnoreCase(platform)) {
                    authenticate = true;
                    mCheckRomSign = 1;
                    break;
                }
            }
        } catch (Exception e) {
            Log.e(LOG_TAG, "Exception reading client data!" + e);
        }
        if(!authenticate) {
            mCheckRomSign = 2;
        }
        return authenticate;
    }

    /**
     * Returns the code of the first of the uid's packages found in the whitelist, without checking
     * signatures, or 0 if none is listed. The first ten hex characters are read in base 16: a
     * digest beginning 0123456789 gives 4886718345. Ten hex digits are 40 bits, so the result fits
     * in a long and is never negative.
     */
    public long getAPPCode(int uid) {
        String[] packageNameAry = VsimCoreApp.getInstance().getPackageManager().getPackagesForUid(uid);
        for (String name : packageNameAry) {
            if (UimRemoteClientWhiteList.containsKey(name)) {
                String clientKey = UimRemoteClientWhiteList.get(name).substring(0, 10);
                return Long.parseLong(clientKey, 16);
            }
        }
        return 0;
    }
    /**
     * Reverse of getAPPCode: zero and negative codes are rejected, so the 0 that getAPPCode
     * returns for an unlisted uid never matches. Two digests sharing their first ten hex
     * characters give the same code.
     */
    public boolean include(long appCode) {
        if(appCode <= 0) {
            return false;
        }
        for(Map.Entry<String,String> entry : UimRemoteClientWhiteList.entrySet()) {
            String hash = entry.getValue().substring(0, 10);
            long appCodeTmp = Long.parseLong(hash,16);
            if(appCodeTmp == appCode) {
                return true;
            }
        }
        return false;
    }
    /**
     * parsingFail tells getWhiteList to stop reading and keep no entries.
     */
    private static class Application {
        public String name;
        public String key;
        public boolean parsingFail;
    }

    /**
     * %02x formats a byte as unsigned, so -1 becomes ff; each byte gives two lowercase digits, and
     * a 20-byte SHA-1 digest gives 40 characters.
     */
    private static String bytesToHex(byte[] bytes) {
        StringBuilder hexString = new StringBuilder();
        for (byte b : bytes) {
            String hex = String.format("%02x", b);
            hexString.append(hex);
        }
        return hexString.toString();
    }
}
