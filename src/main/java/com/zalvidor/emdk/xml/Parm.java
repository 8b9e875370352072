package com.zalvidor.emdk.xml;

import org.w3c.dom.Node;

/**
 * One parm of a characteristic: a parm (name and value), a parm-query (raw: a name waiting for
 * its value) or a parm-error (desc, with or without a value). index is its place among the
 * element's parms and nested characteristics.
 */
public class Parm
{
	int index;
	String name;
	private String value;
	private String desc;
	private boolean raw;
	
	public Parm(XmlWriter writer, Node node)
	{
		name = writer.document.parmName(node);
		value = writer.document.parmValue(node);
		desc = XmlDocument.attribute(node, "desc");
		raw = node.getNodeName().equals("parm-query");
	}
	
	public void setIndex(int index)
	{
		this.index = index;
	}
	
	public void setValue(String value)
	{
		this.value = value;
	}
	
	public boolean isRaw()
	{
		return raw;
	}
	
	public boolean isHasDesc()
	{
		return desc != null && value != null;
	}
	
	public boolean isUseDesc()
	{
		return desc != null && value == null;
	}
	
	/**
	 * The parm as read: a parm-query stays a query, any other is written with its value.
	 */
	public String resolveValue()
	{
		return raw ? XmlDocument.tag("parm-query", "/>", "name", name) : XmlDocument.parmTag(name, value);
	}
	
	public String resolveDescOnly()
	{
		return XmlDocument.parmErrorTag(name, null, desc);
	}
	
	public String resolveWithDesc()
	{
		return XmlDocument.parmErrorTag(name, value, desc);
	}
	
	/**
	 * A parm named target (ignoring case) is marked in error with newValue and parmDesc; any other
	 * is written as read.
	 */
	public String resolve(String target, String newValue, String parmDesc)
	{
		return name.equalsIgnoreCase(target) ? XmlDocument.parmErrorTag(name, newValue, parmDesc) : resolveValue();
	}
	
	@Override
	public String toString()
	{
		return "Parm: Name=" + name + "; Value=" + value;
	}
}
