package com.tm.monitoring;

import app.device.NetworkOperatorInfo;
import app.selranix.OperatorInfoUtils;
import json.JsonBuilder;

/**
 * SIM and network operator of the data subscription, for the environment report.
 */
public class OperatorTracker {

	/**
	 * simOp/simOpName and nwOp/nwOpName (MCC-MNC and name), read anew on each call; null when the
	 * telephony lookup fails.
	 */
	public JsonBuilder getOperatorInfo() {
		try {
			NetworkOperatorInfo sim = OperatorInfoUtils.getSimOperatorInfo();
			NetworkOperatorInfo network = OperatorInfoUtils.getNetworkOperatorInfo();
			return new JsonBuilder()
					.putString("simOp", sim.getMccMnc())
					.putString("simOpName", sim.getOperatorName())
					.putString("nwOp", network.getMccMnc())
					.putString("nwOpName", network.getOperatorName());
		} catch (Exception e) {
			RoMonitor.logException(e);
			return null;
		}
	}
}
