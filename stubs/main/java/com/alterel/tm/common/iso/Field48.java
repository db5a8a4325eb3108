// Stand-in (stubs/) for the outside library's field 48: the device's model, vendor and long serial number.
package com.alterel.tm.common.iso;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Field48 implements Serializable {

    public final List<Object> tags;

    public Field48(Object[] tags) {
        this.tags = new ArrayList<>(Arrays.asList(tags));
    }

    public static class DeviceModel implements Serializable {
        public final String model;

        public DeviceModel(String model) {
            this.model = model;
        }
    }

    public static class DeviceVendor implements Serializable {
        public final String vendor;

        public DeviceVendor(String vendor) {
            this.vendor = vendor;
        }
    }

    public static class DeviceAdditionalSerialNumber implements Serializable {
        public final String serialNumber;

        public DeviceAdditionalSerialNumber(String serialNumber) {
            this.serialNumber = serialNumber;
        }
    }
}
