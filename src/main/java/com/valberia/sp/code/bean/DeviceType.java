/*
 * Device models that DeviceFactory can build; each maps to one device class.
 */
package com.valberia.sp.code.bean;

public enum DeviceType {
    SP70B,
    SP80B,
    SP70BEXP,
    SP80BEXP,
    SP10
}
