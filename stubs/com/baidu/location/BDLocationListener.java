// Stand-in for the Baidu location SDK (com.baidu.location), written from the app's calls; not the vendor's code.
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's BDLocationListener: receives each location result.
 */
public interface BDLocationListener {

    void onReceiveLocation(BDLocation location);
}
