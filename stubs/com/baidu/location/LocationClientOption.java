// Stand-in for the Baidu location SDK (com.baidu.location), written from the app's calls; not the vendor's code.
package com.baidu.location;

/**
 * Stand-in for the Baidu location SDK's LocationClientOption. Only the GPS switch has an effect:
 * without it LocationClient leaves out Android's GPS provider. The coordinate type and product
 * name are kept but change nothing (Android gives WGS84 coordinates).
 */
public class LocationClientOption {

    boolean openGps;
    String coorType;
    String prodName;

    public void setOpenGps(boolean openGps) {
        this.openGps = openGps;
    }

    public void setCoorType(String coorType) {
        this.coorType = coorType;
    }

    public void setProdName(String prodName) {
        this.prodName = prodName;
    }
}
