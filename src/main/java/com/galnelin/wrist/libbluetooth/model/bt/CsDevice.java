/*
 * The name and MAC of a band found in a scan, with a null name kept as "".
 */
package com.galnelin.wrist.libbluetooth.model.bt;

/**
 * A band seen in a scan.
 */
public class CsDevice {

    private final String btName;
    private final String btMac;

    public CsDevice(String btName, String btMac) {
        this.btName = btName == null ? "" : btName;
        // The MAC is kept as given, null included.
        this.btMac = btMac;
    }

    public String getBtName() {
        return btName;
    }

    public String getBtMac() {
        return btMac;
    }
}
