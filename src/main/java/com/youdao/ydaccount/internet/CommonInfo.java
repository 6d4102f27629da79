/*
 * Keeps one shared set of device and app values and turns them into a URL query suffix. Callers
 * fill the fields through the setters. toString then URL-encodes each value as UTF-8 and joins the
 * values as appVer, keyfrom, model, mid, imei, vendor and screen parameters, with abtest added
 * last. LoginConsts joins this object into its URLs at class load, so the values must be set
 * before that point.
 */
package com.youdao.ydaccount.internet;

import android.text.TextUtils;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class CommonInfo {
    private static final String COMMON_INFO = "&appVer=%s&keyfrom=%s&model=%s&mid=%s&imei=%s&vendor=%s&screen=%s";
    private String keyfrom;
    private String abtest;
    private String version;
    private String mid;
    private String vendor;
    private String model;
    private String imei;
    private String screen;
    /**
     * The single shared instance, created lazily by getInstance.
     */
    private static CommonInfo sCommonInfo;

    public String getScreen() {
        return screen;
    }

    public void setScreen(String screen) {
        this.screen = screen;
    }

    public String getImei() {
        return imei;
    }

    public void setImei(String imei) {
        this.imei = imei;
    }

    public String getVendor() {
        return vendor;
    }

    public void setVendor(String vendor) {
        this.vendor = vendor;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    private CommonInfo(){}

    public String getKeyfrom() {
        return keyfrom;
    }

    public void setKeyfrom(String keyfrom) {
        this.keyfrom = keyfrom;
    }

    public String getMid() {
        return mid;
    }

    public void setMid(String mid) {
        this.mid = mid;
    }

    public String getVersion() {
        return version;

    }
    
    /**
     * All seven keys always appear, even when a value is empty. For example, version "1.0 beta"
     * with every other field unset gives
     * "&appVer=1.0+beta&keyfrom=&model=&mid=&imei=&vendor=&screen=", because URLEncoder turns a
     * space into +.
     */
    @Override
    public String toString() {
        String encodeVersion = encode(version);

        String encodeKeyfrom = encode(keyfrom);

        String encodeModel = encode(model);

        String encodeMid = encode(mid);

        String encodeImei = encode(imei);

        String encodeVendor = encode(vendor);

        String encodeScreen = encode(screen);

        String commonInfo = "&appVer=" + encodeVersion +
                "&keyfrom=" + encodeKeyfrom +
                "&model=" + encodeModel +
                "&mid=" + encodeMid +
                "&imei=" + encodeImei +
                "&vendor=" + encodeVendor +
                "&screen=" + encodeScreen;

        // abtest is added only when it is non-empty, so an unset abtest leaves no key at all.
        if (!TextUtils.isEmpty(abtest)) {
            commonInfo = commonInfo + "&abtest=" + abtest;
        }

        return commonInfo;
    }

    private String encode(String content) {
        // Null and empty both become "", so a missing value never prints as the text null.
        if (TextUtils.isEmpty(content)) {
            return "";
        }

        // The JVM must support UTF-8, so the catch does not run in practice. If it did, the raw
        // value would be returned.
        try {
            content = URLEncoder.encode(content, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }
        return content;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    /**
     * Synchronized so that concurrent first calls cannot create two instances. Every later call
     * returns the same object.
     */
    public static synchronized CommonInfo getInstance(){
        if (sCommonInfo == null) {
            sCommonInfo = new CommonInfo();
        }
        return sCommonInfo;
    }

    public String getAbtest() {
        return abtest;
    }

    public void setAbtest(String abtest) {
        this.abtest = abtest;
    }
}
