// Stand-in for the Pangle (Toutiao) ad SDK's TTImage: one image of an ad. A placeholder ad carries
// no image file, so its images have no URL and are not valid.
package com.bytedance.sdk.openadsdk;

public class TTImage {

    private final String mImageUrl;

    TTImage(String imageUrl) {
        mImageUrl = imageUrl;
    }

    public boolean isValid() {
        return mImageUrl != null && mImageUrl.length() > 0;
    }

    public String getImageUrl() {
        return mImageUrl;
    }
}
