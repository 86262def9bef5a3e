/*
 * Parcelable holder for a banner's title, image URL and sort order; the Parcel constructor reads
 * the two strings and the int in the same order writeToParcel writes them, and CREATOR rebuilds
 * instances through that constructor.
 */
package com.dranevo.recorder.bean;

import android.os.Parcel;
import android.os.Parcelable;

public class HeaderBannerModel implements Parcelable {

    private String title;
    private String imageUrl;
    private int sortOrder;

    public HeaderBannerModel(Parcel in) {
        title = in.readString();
        imageUrl = in.readString();
        sortOrder = in.readInt();
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(imageUrl);
        dest.writeInt(sortOrder);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Android looks up this public static field by the name CREATOR to recreate instances from a
     * parcel, so it must keep that name.
     */
    public static final Creator<HeaderBannerModel> CREATOR = new Creator<HeaderBannerModel>() {
        @Override
        public HeaderBannerModel createFromParcel(Parcel in) {
            return new HeaderBannerModel(in);
        }

        @Override
        public HeaderBannerModel[] newArray(int size) {
            return new HeaderBannerModel[size];
        }
    };

}
