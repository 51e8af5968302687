/*
 * Stand-in for the Facebook SDK's ShareOpenGraphObject (Facebook sharing can't be had here): the
 * object's properties.
 */
package com.facebook.share.model;

import android.os.Bundle;

public class ShareOpenGraphObject {
    private final Bundle properties;

    private ShareOpenGraphObject(Bundle properties) {
        this.properties = properties;
    }

    public static class Builder {
        private final Bundle properties = new Bundle();

        public Builder putString(String key, String value) {
            properties.putString(key, value);
            return this;
        }

        public ShareOpenGraphObject build() {
            return new ShareOpenGraphObject(new Bundle(properties));
        }
    }
}
