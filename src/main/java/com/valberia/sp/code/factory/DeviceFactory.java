/*
 * Singleton that maps a DeviceType to a new ValberiaDevice subclass. Each call builds a fresh
 * object, and a null type returns null.
 */
package com.valberia.sp.code.factory;

import com.valberia.sp.code.report.SP70BEXPDevice;
import com.valberia.sp.code.report.Sp10Device;
import com.valberia.sp.code.report.Sp70bDevice;
import com.valberia.sp.code.report.Sp80bDevice;
import com.valberia.sp.code.report.Sp80bExpDevice;
import com.valberia.sp.code.base.ValberiaDevice;
import com.valberia.sp.code.bean.DeviceType;

public class DeviceFactory {
    private DeviceFactory() {
    }

    public static DeviceFactory getInstance() {
        return DeviceFactoryHolder.INSTANCE;
    }

    public ValberiaDevice createDevice(DeviceType deviceType) {
        ValberiaDevice valberiaDevice = null;
        // Returns early because a switch on a null enum would throw NullPointerException.
        if (deviceType == null)
            return valberiaDevice;

        switch (deviceType) {
            case SP70BEXP:
                valberiaDevice = new SP70BEXPDevice();
                break;
            case SP80BEXP:
                valberiaDevice = new Sp80bExpDevice();
                break;
            case SP70B:
                valberiaDevice = new Sp70bDevice();
                break;
            case SP80B:
                valberiaDevice = new Sp80bDevice();
                break;
            // SP10 has no break and falls into default, which only breaks, so the result is still
            // the Sp10Device.
            case SP10:
                valberiaDevice = new Sp10Device();
            default:
                break;
        }

        return valberiaDevice;
    }

    /**
     * Holder class, so the single instance is created by JVM class initialization on the first
     * getInstance call.
     */
    private static class DeviceFactoryHolder {
        private static final DeviceFactory INSTANCE = new DeviceFactory();
    }
}
