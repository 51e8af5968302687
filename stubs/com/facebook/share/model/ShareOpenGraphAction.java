/*
 * Stand-in for the Facebook SDK's ShareOpenGraphAction (Facebook sharing can't be had here): an
 * action type with its objects and strings.
 */
package com.facebook.share.model;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps the action type and a map of the Builder's objects and strings; getString gives null for a
 * missing key and for a key holding an object.
 */
public class ShareOpenGraphAction {
    private final String actionType;
    private final Map<String, Object> properties;

    private ShareOpenGraphAction(String actionType, Map<String, Object> properties) {
        this.actionType = actionType;
        this.properties = properties;
    }

    public String getActionType() {
        return actionType;
    }

    public String getString(String key) {
        Object value = properties.get(key);
        return value instanceof String ? (String) value : null;
    }

    public static class Builder {
        private String actionType;
        private final Map<String, Object> properties = new HashMap<String, Object>();

        public Builder setActionType(String actionType) {
            this.actionType = actionType;
            return this;
        }

        public Builder putObject(String key, ShareOpenGraphObject object) {
            properties.put(key, object);
            return this;
        }

        public Builder putString(String key, String value) {
            properties.put(key, value);
            return this;
        }

        public ShareOpenGraphAction build() {
            return new ShareOpenGraphAction(actionType, new HashMap<String, Object>(properties));
        }
    }
}
