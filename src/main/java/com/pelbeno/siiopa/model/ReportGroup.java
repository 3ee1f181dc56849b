package com.pelbeno.siiopa.model;

import com.pelbeno.siiopa.model.base.AbstractModel;

public class ReportGroup extends AbstractModel {
	public ReportGroup() {}
	public ReportGroup(String id) {}
	public String getId() { return null; }
}
