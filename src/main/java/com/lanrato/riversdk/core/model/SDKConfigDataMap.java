package com.lanrato.riversdk.core.model;

/**
 * DataMap holding the SDKConfig values (filled by SdkConfigLoader).
 */
public class SDKConfigDataMap extends DataMap {

    public SDKConfigDataMap(int capacity) {
        // The capacity is only the map's starting size; it still grows past it.
        super(capacity);
    }
}
