/*
 * Reports device operation outcomes: success with data, failure with an error code, or a number.
 */
package com.valberia.sp.code.callback;

import com.valberia.sp.code.bean.ResultData;

public interface OnOperateListener {

    void onSuccess(int type, ResultData data);

    void onFail(int type, int errCode);

    void onDataInformation(int number);
}
