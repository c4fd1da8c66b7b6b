/*
 * Carries app version data, a compel flag plus remark, platform, version and url strings, and
 * makes it Parcelable so it can pass between Android components. CREATOR rebuilds an instance
 * through the protected Parcel constructor, which must read the fields in the same order and types
 * that writeToParcel writes them.
 */
package com.zenvenor.imperius.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class VerisonBean implements Parcelable {


    private boolean compel;
    private String remark;
    private String plat;
    private String version;
    private String url;

    protected VerisonBean(Parcel in) {
        // The boolean travels as one byte: writeToParcel writes 1 or 0, and any non-zero byte
        // reads back as true.
        compel = in.readByte() != 0;
        remark = in.readString();
        plat = in.readString();
        version = in.readString();
        url = in.readString();
    }

    /**
     * Android finds this static field by its name CREATOR to rebuild single instances and arrays
     * from a Parcel.
     */
    public static final Creator<VerisonBean> CREATOR = new Creator<VerisonBean>() {
        @Override
        public VerisonBean createFromParcel(Parcel in) {
            return new VerisonBean(in);
        }

        @Override
        public VerisonBean[] newArray(int size) {
            return new VerisonBean[size];
        }
    };

    public boolean isCompel() {
        return compel;
    }

    public void setCompel(boolean compel) {
        this.compel = compel;
    }

    public String getRemark() {
        return remark;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public String getPlat() {
        return plat;
    }

    public void setPlat(String plat) {
        this.plat = plat;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    public int describeContents() {
        // 0 declares no file descriptors among the contents.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel parcel, int i) {
        parcel.writeByte((byte) (compel ? 1 : 0));
        parcel.writeString(remark);
        parcel.writeString(plat);
        parcel.writeString(version);
        parcel.writeString(url);
    }
}
