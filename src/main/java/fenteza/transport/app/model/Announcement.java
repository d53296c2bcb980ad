/*
 * Holds an announcement read through Gson, where the JSON key msg fills message; hasAnnouncement
 * is true only for non-null, non-empty text.
 */
package fenteza.transport.app.model;

import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

public class Announcement {

    @SerializedName("msg")
    String message;

    String url;

    public String getMessage() {
        return message;
    }

    public String getUrl() {
        return url;
    }

    public boolean hasAnnouncement() {
        return !TextUtils.isEmpty(message);
    }
}
