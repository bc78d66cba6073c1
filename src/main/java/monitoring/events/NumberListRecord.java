/*
 * An EventRecord for a task that adds cell service fields and a list of numbers. serialize writes
 * the base fields and then one nested object holding these, with -1 left in any cell field that
 * was never set.
 */
package monitoring.events;

import java.util.Arrays;

import json.JsonBuilder;

import app.calltask.AutoTestTask;

public class NumberListRecord extends EventRecord {
	/**
	 * Starts with one empty entry, so the numbers list serializes with one element until
	 * setNumbers replaces it; setNumbers must not receive null, because Arrays.asList would then
	 * throw inside serialize.
	 */
	private String[] numbers = new String[] {""};
	private int cellServiceState = -1;
	private int cellServiceElement = -1;
	private long cellStartTs = -1;
	private long cellEndTs = -1;

	public NumberListRecord(AutoTestTask task) {
		super(task);
	}

	private static JsonBuilder toNumberRecord(String number) {
		return new JsonBuilder()
				.putString("number", number);
	}

	@Override
	public void serialize(JsonBuilder json) {
		super.serialize(json);
		var cellInfo = new JsonBuilder();
		cellInfo.putInt("css", cellServiceState)
				.putInt("cse", cellServiceElement)
				.putTimestamp("cstartTs", cellStartTs)
				.putTimestamp("cendTs", cellEndTs);
		cellInfo.putList("numbers", Arrays.asList(numbers), NumberListRecord::toNumberRecord);
		json.putObject(cellInfo);
	}

	@Override
	public void applyInput(AutoTestTask task) {
		super.applyInput(task);
	}

	public void setCellEndTs(long cellEndTs) {
		this.cellEndTs = cellEndTs;
	}

	public void setNumbers(String[] numbers) {
		this.numbers = numbers;
	}

	public void setCellStartTs(long cellStartTs) {
		this.cellStartTs = cellStartTs;
	}

	public void setCellServiceElement(int cellServiceElement) {
		this.cellServiceElement = cellServiceElement;
	}

	public void setCellServiceState(int cellServiceState) {
		this.cellServiceState = cellServiceState;
	}

}
