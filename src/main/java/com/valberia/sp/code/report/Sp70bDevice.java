/*
 * Reuses the SP80B download flow and changes only which firmware counts as new and the device type
 * set on the result.
 */
package com.valberia.sp.code.report;

import com.valberia.sp.code.bean.DeviceType;
import com.valberia.sp.code.bean.ResultData;
import com.valberia.sp.code.bean.SdkConstants;

public class Sp70bDevice extends Sp80bDevice {

	/**
	 * True for any version above 1.0.0: 1.0.3 by revision, 1.1.0 by minor, 2.0.0 by major; 1.0.0
	 * is false. The tests show an SP70B on 1.1.0 reporting predicted values.
	 */
	@Override
	protected boolean isFirmwareNewer(int major, int minor, int revision) {
		if (major != 1) {
			return major > 1;
		}
		if (minor > 0) {
			return true;
		}
		if (revision > 0) {
			return true;
		}
		return false;
	}

	@Override
	protected void deliverResult() {
		// Passes the parent's B-format values through unchanged, tagged as SP70B.
		ResultData result = new ResultData();
		result.setDeviceType(DeviceType.SP70B);
		result.setTotalNumber(totalNumber);
		result.setPredictedValues_B(predictedValuesB);
		result.setFVCDatas_B(fvcDatasB);
		result.setVersion(version);
		if (onOperateListener != null){
			onOperateListener.onSuccess(SdkConstants.OPERATE_GET_DATA, result);
		}
	}

}
