/*
 * Collects named table columns and serializes them into a brace-delimited text block. addColumn
 * appends to four parallel lists and increments columnCount, so the lists stay the same length and
 * appendTo can read index i from each one. appendTo writes a header with the name, the row and
 * column counts and the two auxiliary row counts, then one colN block per column in insertion
 * order.
 */
package com.tm.util;

import java.util.ArrayList;
import java.util.List;

public class DataTable
{
	private final List<String> captions;
	private final List<String> units;
	private final List<String> types;
	
	private final List<String> data;
	
	private final String name;
	private final int rowsDimension;
	private final int auxStart;
	private final int auxEnd;
	
	private int columnCount;
	
	public DataTable(String gtableName, int nrOfEvents, int nRowsAuxStart, int nRowsAuxEnd)
	{
		this.captions = new ArrayList<String>();
		this.units = new ArrayList<String>();
		this.types = new ArrayList<String>();
		this.data = new ArrayList<String>();
		
		this.name = gtableName;
		this.rowsDimension = nrOfEvents;
		this.auxStart = nRowsAuxStart;
		this.auxEnd = nRowsAuxEnd;
		
		this.columnCount = 0;
	}
	
	/**
	 * Nothing is validated: null values are later appended as "null", and duplicate captions
	 * become separate columns.
	 */
	public void addColumn(String columnCaption, String columnUnit, String columnType, String columnData)
	{
		this.columnCount++;
		
		this.captions.add(columnCaption);
		this.units.add(columnUnit);
		this.types.add(columnType);
		
		this.data.add(columnData);
	}
	
	/**
	 * For example, name "t", 10 rows, aux counts 0 and 0, and one column ("c","u","i","1,2") yield
	 * gtable{v{1}name{t}dim{10,1}nRowsAuxStart{0}nRowsAuxEnd{0}col0{caption{c}unit{u}type{i}data{1,2}}}.
	 */
	public void appendTo(StringBuilder builder)
	{
		builder.append("gtable{");
		
		builder.append("v{1}");
		builder.append("name{");
		builder.append(this.name);
		builder.append("}");
		
		builder.append("dim{");
		builder.append(this.rowsDimension);
		builder.append(",");
		builder.append(this.columnCount);
		builder.append("}");

		builder.append("nRowsAuxStart{");
		builder.append(this.auxStart);
		builder.append("}");
		
		builder.append("nRowsAuxEnd{");
		builder.append(this.auxEnd);
		builder.append("}");
		
		String cap;
		String unit;
		String type;
		
		for (int i = 0; i < this.columnCount; i++)
		{
			cap = this.captions.get(i);
			unit = this.units.get(i);
			type = this.types.get(i);
			
			builder.append("col");
			builder.append(i);
			builder.append("{");
			
			builder.append("caption{");
			builder.append(cap);
			builder.append("}");
			
			builder.append("unit{");
			builder.append(unit);
			builder.append("}");
			
			builder.append("type{");
			builder.append(type);
			builder.append("}");
			
			builder.append("data{");
			builder.append(this.data.get(i));
			builder.append("}");
			
			builder.append("}");
		}
		
		builder.append("}");
	}
}
