/*
 * Stand-in for the Facebook SDK's ShareOpenGraphContent (Facebook sharing can't be had here): the
 * action to share and which of its properties previews it.
 */
package com.facebook.share.model;

public class ShareOpenGraphContent {
    private final String previewPropertyName;
    private final ShareOpenGraphAction action;

    private ShareOpenGraphContent(String previewPropertyName, ShareOpenGraphAction action) {
        this.previewPropertyName = previewPropertyName;
        this.action = action;
    }

    public ShareOpenGraphAction getAction() {
        return action;
    }

    /** The content-level place; nothing here sets one (the app puts its place on the action). */
    public String getPlaceId() {
        // Always null here, while the SDK returns what its builder's setPlaceId set.
        return null;
    }

    public static class Builder {
        private String previewPropertyName;
        private ShareOpenGraphAction action;

        public Builder setPreviewPropertyName(String previewPropertyName) {
            this.previewPropertyName = previewPropertyName;
            return this;
        }

        public Builder setAction(ShareOpenGraphAction action) {
            this.action = action;
            return this;
        }

        public ShareOpenGraphContent build() {
            return new ShareOpenGraphContent(previewPropertyName, action);
        }
    }
}
