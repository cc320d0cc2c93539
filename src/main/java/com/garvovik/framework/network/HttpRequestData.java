/*
 * Carries one HTTP request description (method, URL, file data and body) between components as a
 * Parcelable; RestHttpService reads it from intent extras. Fields are written with writeValue and
 * read back by CREATOR in the same fixed order, so postData must be a type Parcel.writeValue
 * accepts.
 */
package com.garvovik.framework.network;

import android.os.Parcel;
import android.os.Parcelable;

public class HttpRequestData implements Parcelable {
    public HttpRequestMethod method;
    public String url;
    public String fileData;
    public Object postData;

    public static final Parcelable.Creator<HttpRequestData> CREATOR = new Creator<HttpRequestData>() {
        @Override
        public HttpRequestData createFromParcel(Parcel source) {
            HttpRequestData exchange = new HttpRequestData();
            exchange.method = (HttpRequestMethod) source.readValue(
                    HttpRequestData.class.getClassLoader());
            exchange.url = (String) source.readValue(
                    HttpRequestData.class.getClassLoader());
            exchange.fileData = (String) source.readValue(
                    HttpRequestData.class.getClassLoader());
            exchange.postData = source.readValue(
                    HttpRequestData.class.getClassLoader());
            return exchange;
        }

        @Override
        public HttpRequestData[] newArray(int size) {
            // Array creation is unsupported, so parceling arrays of this type fails.
            throw new UnsupportedOperationException();
        }
    };

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // This order must match the reads in createFromParcel, or fields land in the wrong
        // members.
        dest.writeValue(method);
        dest.writeValue(url);
        dest.writeValue(fileData);
        dest.writeValue(postData);
    }
}
