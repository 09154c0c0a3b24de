package com.valberia.sp.code.bean;

/**
 * 文 件 名: FVCData_SP10
 * 描    述: Sp10历史数据实体类
 */

public class FVCData_SP10 extends FVCData_BEXP {
}
