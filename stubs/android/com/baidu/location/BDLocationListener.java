/*
 * Stand-in for the Baidu location SDK's BDLocationListener (outside code that cannot be had).
 */
package com.baidu.location;

public interface BDLocationListener {
    void onReceiveLocation(BDLocation location);
}
