/*
 * Stand-in for React Native, whose runtime (JS engine, bridge, native libraries built for Android
 * only) cannot run here. It holds only what this project and its host call.
 */
package com.facebook.react.bridge;

import java.util.HashMap;

/** Makes the maps handed to JS. */
public final class Arguments {
    private Arguments() {
    }

    public static WritableMap createMap() {
        return new WritableMap() {
            private final HashMap<String, Object> values = new HashMap<>();

            @Override
            public void putString(String key, String value) {
                values.put(key, value);
            }

            @Override
            public String toString() {
                return values.toString();
            }
        };
    }
}
