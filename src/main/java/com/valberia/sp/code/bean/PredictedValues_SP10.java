package com.valberia.sp.code.bean;

/**
 * 文 件 名: PredictedValues_SP10
 * 描    述: Sp10预计值实体类
 */

public class PredictedValues_SP10 extends PredictedValues_BEXP {
}
