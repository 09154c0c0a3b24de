/*
 * Checks CommandBuilder frames: each ends in the sum of the bytes before it, kept to its low seven
 * bits, and user parameters over 127 move their top bit into byte one.
 */
package com.valberia.sp.code.report;

import static org.junit.Assert.assertArrayEquals;

import com.valberia.sp.code.bean.UserParams;

import org.junit.Test;

public class CommandBuilderTest {

    @Test
    public void checksumIsTheLowSevenBitsOfTheSum() {
        // 0x82 keeps 0x02; 0x91+0x7F+0x01 = 0x111 keeps 0x11.
        assertArrayEquals(new byte[]{(byte) 0x82, 0x02}, CommandBuilder.getDeviceInfoCommand());
        assertArrayEquals(new byte[]{(byte) 0x91, 0x7F, 0x01, 0x11}, CommandBuilder.getSettingCommand(0x7F, 1));
    }

    @Test
    public void userParamsCarryHighBitsInByteOneAndDefaultForMissingEnums() {
        // Unset enums give 0, 1 and 0 in bytes two, six and seven. Height 180 (0xB4) and weight
        // 130 (0x82) set bits 2 and 3 of byte one (0x0C) and leave 0x34 and 0x02.
        UserParams params = new UserParams();
        params.setAge(42);
        params.setHeight(180);
        params.setWeight(130);
        // 0x8B + 0x0C + 42 + 0x34 + 0x02 + 1 = 0xF8 -> 0x78
        assertArrayEquals(new byte[]{(byte) 0x8B, 0x0C, 0, 42, 0x34, 0x02, 1, 0, 0x78},
                CommandBuilder.getUserParamsCommand(params));

        params.setSex(UserParams.Sex.FEMALE);
        params.setStandard(UserParams.Standard.USA);
        params.setSmoke(UserParams.Smoke.SMOKE);
        params.setHeight(120);
        params.setWeight(60);
        assertArrayEquals(new byte[]{(byte) 0x8B, 0, 1, 42, 120, 60, 3, 1, 0x6E},
                CommandBuilder.getUserParamsCommand(params));
    }
}
