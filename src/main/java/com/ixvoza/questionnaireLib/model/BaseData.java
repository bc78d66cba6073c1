package com.ixvoza.questionnaireLib.model;

/**
 * Questionnaire attributes ("bd"): whether stepping back is allowed ("be"), the id of the first
 * question ("sw") and the schema version ("v", -1 when not given).
 */
public class BaseData {
	private final boolean backwardsEnabled;
	private final long startWithId;
	private final int version;

	public BaseData(boolean backwardsEnabled, long startWithId, int version) {
		this.backwardsEnabled = backwardsEnabled;
		this.startWithId = startWithId;
		this.version = version;
	}

	public boolean isBackwardsEnabled() {
		return backwardsEnabled;
	}

	public long getStartWithId() {
		return startWithId;
	}

	public int getVersion() {
		return version;
	}
}
