// Stand-in for the Facebook SDK's ShareVideoContent (com.facebook.share.model.ShareVideoContent).
package com.facebook.share.model;

/**
 * Carries only a video and a hashtag and is not Parcelable, unlike the Facebook SDK's, which also
 * has a title, description and preview photo.
 */
public final class ShareVideoContent {
    private final ShareVideo video;
    private final ShareHashtag shareHashtag;

    private ShareVideoContent(ShareVideo video, ShareHashtag shareHashtag) {
        this.video = video;
        this.shareHashtag = shareHashtag;
    }

    public ShareVideo getVideo() {
        return video;
    }

    public ShareHashtag getShareHashtag() {
        return shareHashtag;
    }

    public static final class Builder {
        private ShareVideo video;
        private ShareHashtag shareHashtag;

        public Builder setVideo(ShareVideo video) {
            this.video = video;
            return this;
        }

        public Builder setShareHashtag(ShareHashtag shareHashtag) {
            this.shareHashtag = shareHashtag;
            return this;
        }

        public ShareVideoContent build() {
            return new ShareVideoContent(video, shareHashtag);
        }
    }
}
