/*
 * Single-method contract that the classes here use to unregister and release their listeners.
 */
package com.lanrato.riversdk.core.floatview.viewsizewatcher;

public interface Dispose {

    public void dispose();

}
