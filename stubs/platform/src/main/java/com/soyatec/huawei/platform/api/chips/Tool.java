package com.soyatec.huawei.platform.api.chips;

import java.util.List;

/**
 * Stand-in for the host platform's tool of a chip: the plug-ins it is made of and its parameter
 * text ("key=value,key2=value2").
 */
public class Tool {
	private List<String> containingPlugin;
	private String param;

	public Tool(List<String> containingPlugin, String param) {
		this.containingPlugin = containingPlugin;
		this.param = param;
	}

	public List<String> getContainingPlugin() {
		return containingPlugin;
	}

	public String getParam() {
		return param;
	}
}
