package com.norlenia.kschat.dao.eventbus_dao;

import org.parceler.Parcel;

/**
 * A tap on a how-to picture, posted on the event bus: the picture's image URL and the web page it
 * links to (empty when the image itself is to be shown). Fields stay package-private for
 * HowtoUrlDao$$Parcelable's direct access.
 */
@Parcel
public class HowtoUrlDao {
    String imgUrl, webUrl;

    public HowtoUrlDao() {
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public String getWebUrl() {
        return webUrl;
    }

    public void setWebUrl(String webUrl) {
        this.webUrl = webUrl;
    }
}
