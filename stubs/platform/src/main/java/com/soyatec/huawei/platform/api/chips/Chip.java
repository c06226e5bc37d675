package com.soyatec.huawei.platform.api.chips;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the host platform's chip: a name and the tools that serve it.
 */
public class Chip {
	private String name;
	private List<Tool> toolList = new ArrayList<Tool>();

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public List<Tool> getToolList() {
		return toolList;
	}
}
