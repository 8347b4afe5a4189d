// Stand-in for the Facebook SDK (not served here): photos to share.
package com.facebook.share.model;

import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public final class SharePhotoContent extends ShareContent {
    private final List<SharePhoto> photos;

    private SharePhotoContent(Builder builder) {
        photos = new ArrayList<>(builder.photos);
    }

    public List<SharePhoto> getPhotos() {
        return photos;
    }

    @Override
    public Intent putInto(Intent intent) {
        ArrayList<String> captions = new ArrayList<>();
        for (SharePhoto photo : photos) captions.add(photo.getCaption());
        return intent.putStringArrayListExtra("captions", captions);
    }

    public static final class Builder {
        private final List<SharePhoto> photos = new ArrayList<>();

        public Builder addPhoto(SharePhoto photo) {
            if (photo != null) photos.add(photo);
            return this;
        }

        public SharePhotoContent build() {
            return new SharePhotoContent(this);
        }
    }
}
