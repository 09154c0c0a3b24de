package com.valberia.sp.code.factory;

import java.util.UUID;

public class GattUuids {
    /**
     * Mutable static field shared by every connection in the process. Writing it for one device
     * changes it for all.
     */
    public static String address = "";
    // The generic access service, which all bluetooth LE devices MUST have.
    public static final UUID genericAccessService = UUID.fromString("00001800-0000-1000-8000-00805f9b34fb");

    // The generic attribute service, which all bluetooth LE devices MUST have.
    public static final UUID genericAttributeService = UUID.fromString("00001801-0000-1000-8000-00805f9b34fb");

    // The device information service.
    public static final UUID deviceInformationService = UUID.fromString("0000180a-0000-1000-8000-00805f9b34fb");


    /**
     * 128-bit vendor UUIDs for the data service and its two characteristics. These must match the
     * instrument exactly or service discovery finds nothing.
     */
    public static final UUID mainService = UUID.fromString("49535343-fe7d-4ae5-8fa9-9fafd205e455");
    public static final UUID sendCharacteristic= UUID.fromString("49535343-8841-43f4-a8d4-ecbe34729bb3");
    public static final UUID receiveCharacteristic= UUID.fromString("49535343-1e4d-4bd9-ba61-23c647249616");


    // The client config descriptor UUID, used to configure server notifications.
    public static final UUID clientConfigDescriptor = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");


    /**
     * 16-bit values on the Bluetooth base UUID. Only the ff12/ff02/ff01 part differs between read,
     * write and notify.
     */
    private static final String readUuidText = "0000ff12-0000-1000-8000-00805f9b34fb";
    private static final String writeUuidText = "0000ff02-0000-1000-8000-00805f9b34fb";
    private static final String notifyUuidText = "0000ff01-0000-1000-8000-00805f9b34fb";

    /**
     * Parses the text again on every call and returns a new UUID each time. Compare results with
     * equals(), not ==.
     */
    public static UUID notifyUuid(){
        return UUID.fromString(notifyUuidText);
    }

    public static UUID writeUuid(){
        return UUID.fromString(writeUuidText);
    }

    public static UUID readUuid(){
        return UUID.fromString(readUuidText);
    }

}
