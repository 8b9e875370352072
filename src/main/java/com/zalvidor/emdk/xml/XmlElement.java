/*
 * Builds a tree of characteristic elements from a DOM node and writes it back out as XML text,
 * optionally changed on the way. The constructor reads the node's flags, description, query value
 * and version through the owning XmlWriter's document, then walks the node's children, turning
 * parms into Parm objects and nested characteristics into child XmlElements. Parms and children
 * sit in separate lists but share one slot numbering, so each render method can rebuild the
 * original interleaved order. serialize, renderSelected and renderChildren differ in where a
 * target name and new value are applied: to the element's own tag, to its parms through resolve,
 * or by overwriting a parm's value.
 */
package com.zalvidor.emdk.xml;

import java.util.ArrayList;
import java.util.Objects;

import org.w3c.dom.Node;

public class XmlElement 
{
	/**
	 * Read from the node; serialize compares it case-sensitively with its target.
	 */
	private String type;
	private ArrayList<Parm> attributes;
	private ArrayList<XmlElement> children;
	private boolean isError;
	private boolean isQueryError;
	/**
	 * The node's "desc" text when it is in error or query error, otherwise "".
	 */
	private String description;
	private boolean isQuery;
	/**
	 * A null value selects the query tag forms that carry no value.
	 */
	private String queryValue;
	/**
	 * True when the node's text has '/' just before its first '>'.
	 */
	private boolean selfClosing;
	/**
	 * A null version selects startTag in place of startTagWithVersion.
	 */
	private String version;
	/**
	 * Slot of this element among its parent's combined parms and children.
	 */
	private int position;
	private int count;
	
	/**
	 * Its document field serves every node lookup made while reading, nested elements included.
	 */
	final XmlWriter owner;
	
	/**
	 * Only characteristic nodes are read. For any other node, type, attributes and children
	 * stay null, so serialize returns null and renderChildren throws to its caller.
	 */
	public XmlElement(XmlWriter document, Node inNode)
	{
		owner = document;
		description = "";
		queryValue = "";
		selfClosing = false;
		version = "";
		position = 0;
		count = 0;
		
		try
		{
			if (document.document.isCharacteristic(inNode))
			{
				type = document.document.getType(inNode);
				isError = document.document.isError(inNode);
				isQueryError = document.document.isQueryError(inNode);
						
				if (isError || isQueryError)
				{
					// A node in error, or a query in error, must carry a "desc" attribute. Without it
					// the lookup is null and construction stops here, leaving attributes and
					// children null.
					description = inNode.getAttributes().getNamedItem("desc").getNodeValue();
				}
				isQuery = document.document.isQuery(inNode);
				queryValue = document.document.queryValue(inNode);
				version = document.document.version(inNode);
				
				String elementText = XmlDocument.nodeToString(inNode);
				
				// If the text has no '>', indexOf gives -1 and charAt(-2) throws, which ends
				// construction with attributes and children null.
				int terminatingBracket = elementText.indexOf(">");
				
				if (elementText.charAt(terminatingBracket - 1) == '/')
				{
					selfClosing = true;
				}
				else
				{
					selfClosing = false;
				}

				// The lists are created only after every flag is read, so any failure above leaves
				// both null.
				children = new ArrayList<XmlElement>();
				attributes = new ArrayList<Parm>();
				
				// Child nodes that are neither parms nor characteristics are skipped; each kept
				// child is numbered in arrival order by addAttribute or addChild.
				Node child = document.document.firstChild(inNode);
				
				while (child != null)
				{
					if (document.document.isParm(child))
					{
						Parm parm = new Parm(document, child);
						addAttribute(parm);
					}
					else if (document.document.isCharacteristic(child))
					{
						XmlElement childNode = new XmlElement(document, child);
						addChild(childNode);
					}
					
					child = document.document.nextChild(child);
				}
			}
		}
		catch (Exception e)
		{
			
		}
	}

	/**
	 * Also the slot number the next added item receives. Throws when the lists are null.
	 */
	private int getChildCount()
	{
		return attributes.size() + children.size();
	}
	
	public String getVersion()
	{
		String result = null;
		
		try
		{
			result = version;
		}
		catch(Exception e)
		{
			
		}
		
		return result;
	}
	
	/**
	 * The first matching branch picks the opening tag. A case-sensitive match on target is checked
	 * before isError, so the desc given for the target overrides its own.
	 */
	public String serialize(String target, String newValue)
	{
		String attribString = null;
		
		try
		{
			StringBuilder builder = new StringBuilder();
			
			// type.equals(null) is false, so a null target never selects the first or third branch
			// and the element is written from its own flags.
			if (type.equals(target) && isQuery == false)
			{
				builder.append(XmlDocument.errorStartTag(type, version, newValue));
			}
			else if (isError == true && isQuery == false && isQueryError == false)
			{
				builder.append(XmlDocument.errorStartTag(type, version, description));
			}
			else if (type.equals(target) && isQuery == true)
			{
				if (selfClosing == true)
				{
					builder.append(XmlDocument.queryErrorTag(type, newValue));
				}
				else
				{
					builder.append(XmlDocument.queryErrorStartTag(type, newValue));
				}
			}
			else if (isError == false && isQuery == false && isQueryError == true)
			{
				if (selfClosing == true)
				{
					builder.append(XmlDocument.queryErrorTag(type, description));
				}
				else
				{
					builder.append(XmlDocument.queryErrorStartTag(type, description));
				}
			}
			else if (isQuery == true && isError == false && isQueryError == false && selfClosing == true)
			{
				if (queryValue == null)
				{
					builder.append(XmlDocument.queryTag(type));
				}
				else
				{
					builder.append(XmlDocument.queryTagWithValue(type, queryValue));
				}
				
				// A clean self-closing query ends here as one tag, with no parms, children or end
				// tag.
				attribString = builder.toString();
				
				return attribString;
			}
			else if (isQuery == true && isError == false && isQueryError == false && selfClosing == false)
			{
				if (queryValue == null)
				{
					builder.append(XmlDocument.queryStartTag(type));
				}
				else
				{
					builder.append(XmlDocument.queryStartTagWithValue(type, queryValue));
				}
			}
			else if (version == null)
			{
				builder.append(XmlDocument.startTag(type));
			}
			else
			{
				builder.append(XmlDocument.startTagWithVersion(type, version));
			}
			
			// Slots are written in order, each filled by the parm whose index equals it, otherwise
			// by the child whose position equals it. For example, parm, child, parm as read get
			// index 0, position 1 and index 2, and are written back in that order.
			int childCount = getChildCount();
			
			for (int i = 0; i < childCount; i++)
			{
				boolean foundIt = false;

				for (int j = 0; j < attributes.size(); j++)
				{
					if (attributes.get(j).index == i)
					{
						// The form goes by the parm's desc flags: with neither set it writes its
						// value form, and useDesc takes precedence over hasDesc.
						if (attributes.get(j).isHasDesc() == false && attributes.get(j).isUseDesc() == false)
						{
							builder.append(attributes.get(j).resolveValue());
						}
						else
						{
							if (attributes.get(j).isUseDesc())
							{
								builder.append(attributes.get(j).resolveDescOnly());
							}
							else 
							{
								builder.append(attributes.get(j).resolveWithDesc());	
							}
						}
						
						foundIt = true;
						
						break;
					}
				}
				
				if (foundIt == false)
				{
					for (int j = 0; j < children.size(); j++)
					{
						if (children.get(j).position == i)
						{
							// A child that failed gives null, which fails this element too rather
							// than being written as the text "null".
							builder.append(Objects.requireNonNull(children.get(j).serialize(target, newValue)));
							break;
						}
					}
				}
			}
			
			// A characteristic with no flags set closes with endTag even when read as "<x/>",
			// because it opened with a start tag. With isError false, a query error that is not
			// the target closes with queryErrorEndTag, or with nothing when self-closing, matching
			// its single queryErrorTag.
			if ((type.equals(target) && isQuery == false) || (isError == true && isQuery == false && isQueryError == false))
			{
				builder.append(XmlDocument.errorEndTag());
			}
			else if ((type.equals(target) || isQueryError) && isError == false && selfClosing == false)
			{
				builder.append(XmlDocument.queryErrorEndTag());
			}
			else if (isQuery == true && isError == false && selfClosing == false && isQueryError == false)
			{
				builder.append(XmlDocument.queryEndTag());
			}
			else if (selfClosing == false || (isQuery == false && isQueryError == false))
			{
				builder.append(XmlDocument.endTag());
			}
			
			attribString = builder.toString();
		}
		catch(Exception e)
		{
			
		}
		
		// Null after any failure, including a null type or null lists left by a failed read.
		return attribString;
	}
	
	/**
	 * Like serialize, but the element's own tag ignores target; target, newValue and parmDesc
	 * reach only the parms, through resolve. When isQueryError is true and the element is empty,
	 * no opening tag is written.
	 */
	public String renderSelected(String target, String newValue, String parmDesc)
	{
		String result = null;
		
		try
		{
			StringBuilder builder = new StringBuilder();
			
			if (isError == true && isQuery == false && isQueryError == false)
			{
				builder.append(XmlDocument.errorStartTag(type, version, description));
			}
			else if (isError == false && isQuery == false && isQueryError == true)
			{
				if (selfClosing == true)
				{
					builder.append(XmlDocument.queryErrorTag(type, description));
				}
				else
				{
					builder.append(XmlDocument.queryErrorStartTag(type, description));
				}
			}
			else if (isQuery == true && isError == false && isQueryError == false && selfClosing == true)
			{
				if (queryValue == null)
				{
					builder.append(XmlDocument.queryTag(type));
				}
				else
				{
					builder.append(XmlDocument.queryTagWithValue(type, queryValue));
				}
				
				result = builder.toString();
				
				return result;
			}
			else if (isQuery == true && isError == false && isQueryError == false && selfClosing == false)
			{
				if (queryValue == null)
				{
					builder.append(XmlDocument.queryStartTag(type));
				}
				else
				{
					builder.append(XmlDocument.queryStartTagWithValue(type, queryValue));
				}
			}
			else if (isQueryError == false)
			{
				if (version == null)
				{
					builder.append(XmlDocument.startTag(type));
				}
				else
				{
					builder.append(XmlDocument.startTagWithVersion(type, version));
				}
			}
			
			// A node flagged isQueryError together with isError or isQuery has had no opening tag
			// written by this point.
			int childCount = getChildCount();
			
			for (int i = 0; i < childCount; i++)
			{
				boolean foundIt = false;

				for (int j = 0; j < attributes.size(); j++)
				{
					if (attributes.get(j).index == i)
					{
						if (attributes.get(j).isHasDesc() == false && attributes.get(j).isUseDesc() == false) // normal value, no desc present
						{
							builder.append(attributes.get(j).resolve(target, newValue, parmDesc));
						}
						else
						{
							// A parm carrying a desc is written from its own desc and never sees
							// target here.
							if (attributes.get(j).isUseDesc())
							{
								builder.append(attributes.get(j).resolveDescOnly());
							}
							else 
							{
								builder.append(attributes.get(j).resolveWithDesc());	
							}
						}
						
						foundIt = true;
						
						break;
					}
				}
				
				if (foundIt == false)
				{
					for (int j = 0; j < children.size(); j++)
					{
						
						if (children.get(j).position == i)
						{
							// Nested elements get the same arguments, so matching parms at any
							// depth are resolved.
							builder.append(Objects.requireNonNull(children.get(j).renderSelected(target, newValue, parmDesc)));
							break;
						}
					}
				}
			}
			
			// Only an element that was opened self-closing gets no end tag; a characteristic or
			// an error always opens with a start tag, even when it was read as "<x/>".
			if ((isError == false && isQuery == false && isQueryError == false))
			{
				builder.append(XmlDocument.endTag());
			}
			else if (isError == true && isQuery == false && isQueryError == false)
			{
				builder.append(XmlDocument.errorEndTag());
			}
			else if (isQuery == true && isError == false && isQueryError == false && selfClosing == false)
			{
				builder.append(XmlDocument.queryEndTag());
			}
			else if (isQuery == false && isError == false && isQueryError == true && selfClosing == false)
			{
				builder.append(XmlDocument.queryErrorEndTag());
			}
			
			result = builder.toString();
		}
		catch (Exception e)
		{
			
		}
		
		return result;
	}
	
	public void setPosition(int index)
	{
		try
		{
			position = index;
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * The position is the current total count, so parms and children share one numbering in
	 * arrival order.
	 */
	public void addChild(XmlElement child)
	{
		try
		{
			child.setPosition(getChildCount());
			children.add(child);
		}
		catch(Exception e)
		{
			
		}
	}
	
	public void addAttribute(Parm parm)
	{
		try
		{
			parm.setIndex(getChildCount());
			attributes.add(parm);
		}
		catch(Exception e)
		{
			
		}
	}
	
	/**
	 * Takes effect on the next render; null selects the tag form without a version.
	 */
	public void setVersion(String version)
	{
		try
		{
			this.version = version;
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Rebuilds the element with every parm whose name equals target, ignoring case, set to
	 * newValue; the change is made on the Parm itself and stays in this element. With no catch,
	 * any failure in the tree reaches the caller as an exception, never as null. isQueryError
	 * plays no part, so an element with only that flag set is written with startTag and endTag.
	 */
	public String renderChildren(String target, String newValue)
	{
		StringBuilder builder = new StringBuilder();
			
		if (isError == true && isQuery == false)
		{
			builder.append(XmlDocument.errorStartTag(type, version, description));
		}
		else if (isQuery == true && isError == false)
		{
			// Any query ends here, whatever its selfClosing flag.
			if (queryValue == null)
			{
				builder.append(XmlDocument.queryTag(type));
			}
			else
			{
				builder.append(XmlDocument.queryTagWithValue(type, queryValue));
			}
			
			return builder.toString();
		}
		else if (version == null)
		{
			builder.append(XmlDocument.startTag(type));
		}
		else
		{
			builder.append(XmlDocument.startTagWithVersion(type, version));
		}
		
		int childCount = getChildCount();
		
		for (int i = 0; i < childCount; i++)
		{
			boolean foundIt = false;

			for (int j = 0; j < attributes.size(); j++)
			{
				if (attributes.get(j).index == i)
				{
					// A null target matches no parm, since equalsIgnoreCase(null) is false.
					if (attributes.get(j).name.equalsIgnoreCase(target))
					{
						attributes.get(j).setValue(newValue);
					}
					
					if (attributes.get(j).isHasDesc() == false && attributes.get(j).isUseDesc() == false)
					{
						builder.append(attributes.get(j).resolveValue());
					}
					else
					{
						if (attributes.get(j).isUseDesc())
						{
							builder.append(attributes.get(j).resolveDescOnly());
						}
						else 
						{
							builder.append(attributes.get(j).resolveWithDesc());	
						}
					}
					
					foundIt = true;
					
					break;
				}
			}
			
			if (foundIt == false)
			{
				for (int j = 0; j < children.size(); j++)
				{
					if (children.get(j).position == i)
					{
						// Recursion passes the same target, so matching parms in nested elements
						// change too.
						builder.append(children.get(j).renderChildren(target, newValue));
						break;
					}
				}
			}
		}
		
		// Must mirror the opening choice: an isError opening closes with errorEndTag, all others
		// with endTag.
		if (isError == true && isQuery == false)
		{
			builder.append(XmlDocument.errorEndTag());
		}
		else
		{
			builder.append(XmlDocument.endTag());
		}
		
		return builder.toString();
	}
	
	/**
	 * Names of this element's own raw parms in slot order; nested children are not searched. Empty
	 * when none are raw, null on failure.
	 */
	public String[] getAttributeNames()
	{
		String[] attribNames = null;
		
		try
		{
			ArrayList<String> attribList = new ArrayList<String>();
			
			for (int i = 0; i < attributes.size(); i++)
			{
				if (attributes.get(i).isRaw() == true)
				{
					String name = attributes.get(i).name;
					attribList.add(name);
				}
			}
			
			attribNames = attribList.toArray(new String[attribList.size()]);
		}
		catch (Exception e)
		{
			
		}
		
		return attribNames;
	}
	
	/**
	 * Debug text: a header line with the type, then each parm and each child prefixed with that
	 * header. Children expand recursively, and all parms come before all children regardless of
	 * slot.
	 */
	@Override
	public String toString()
	{
		String text = null;
		
		try
		{
			StringBuilder builder = new StringBuilder();
			
			String start = "Char: Type=" + type;
			
			builder.append(start + "\n\n");
			
			for (int i = 0; i < attributes.size(); i++)
			{
				builder.append(start + "; " + attributes.get(i).toString());
				
				builder.append("\n");
				builder.append("\n");
			}
			
			for (int i = 0; i < children.size(); i++)
			{
				builder.append(start + "; " + children.get(i).toString());
			}
			
			text = builder.toString();
		}
		catch(Exception e)
		{
			
		}
		
		return text;
	}
}
