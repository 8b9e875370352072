/*
 * Rebuilds an XmlDocument by walking its nodes from getFirstNode through getNextNode, turning each
 * into an XmlElement and writing it out, changed or unchanged, between xmlHeader and xmlFooter.
 * Most operations reparse the text into a new XmlDocument; the String variants return the text
 * itself. Each XmlElement reads its node through this writer's document field, so methods that
 * also take a doc argument rely on it being the same document, as XmlUtils passes it. Any failure
 * is caught and yields null.
 */
package com.zalvidor.emdk.xml;

import java.util.Objects;
import java.util.regex.Matcher;

import org.w3c.dom.Node;

public class XmlWriter
{
	XmlDocument document;
	
	public XmlWriter(XmlDocument doc)
	{
		try
		{
			document = doc;	
		}
		catch (Exception e)
		{
			
		}
	}
	
	/**
	 * Nodes of the given type (ignoring case) get the new version before
	 * serialization. All other nodes are written unchanged.
	 */
	public XmlDocument setVersion(String type, String version)
	{
		XmlDocument doc = null;
		
		try
		{
			if (document != null)
			{
				StringBuilder builder = new StringBuilder();

				builder.append(XmlDocument.xmlHeader());
				
				Node node = document.getFirstNode(null);
				
				while (node != null)
				{
					XmlElement element = new XmlElement(this, node);
					
					if (document.getType(node).equalsIgnoreCase(type))
					{
						element.setVersion(version);
					}
					
					// A failed element throws here, so a partial document is never returned.
					builder.append(Objects.requireNonNull(element.serialize(null, null)));
					
					node = document.getNextNode(node);
				}
				
				builder.append(XmlDocument.xmlFooter());
				
				doc = new XmlDocument(builder.toString());
			}
		}
		catch (Exception e)
		{
			
		}
		
		return doc;
	}
	
	public XmlDocument updateCharacteristic(String type, String parm, String newValue)
	{
		XmlDocument doc = null;
		
		try
		{
			if (document != null)
			{
				StringBuilder builder = new StringBuilder();

				builder.append(XmlDocument.xmlHeader());
				
				Node node = document.getFirstNode(null);
				
				while (node != null)
				{
					XmlElement element = new XmlElement(this, node);
					
					if (document.getType(node).equalsIgnoreCase(type))
					{
						// renderChildren throws instead of returning null; other nodes are
						// serialized with a null target, so only their own flags shape them.
						builder.append(element.renderChildren(parm, newValue));
					}
					else
					{
						builder.append(Objects.requireNonNull(element.serialize(null, null)));
					}
					
					node = document.getNextNode(node);
				}
				
				builder.append(XmlDocument.xmlFooter());
				
				doc = new XmlDocument(builder.toString());
			}
		}
		catch (Exception e)
		{
			
		}
		
		return doc;
	}
	
	/**
	 * Returns the whole rebuilt document as text. Elements whose type exactly equals
	 * inTarget (case-sensitive, inside serialize) are opened in error with desc.
	 */
	public String setErrorString(XmlDocument doc, String inTarget, String desc)
	{
		String text = null;
		
		try
		{
			String xml = XmlDocument.xmlHeader();
			
			Node node = doc.getFirstNode(null);
			
			while (node != null)
			{
				XmlElement element = new XmlElement(this, node);
				
				// serialize applies inTarget recursively, so nested elements of that type are
				// marked too.
				xml += Objects.requireNonNull(element.serialize(inTarget, desc));
				
				node = doc.getNextNode(node);
			}
			
			xml += XmlDocument.xmlFooter();
			
			text = xml;
		}
		catch (Exception e)
		{
			
		}
		
		return text;
	}
	
	public String setParmError(XmlDocument doc, String inTarget, String inValue, String inData, String desc)
	{
		String result = null;
		
		try
		{
			String xml = XmlDocument.xmlHeader();
			
			Node node = doc.getFirstNode(null);
			
			while(node != null)
			{
				// Only nodes of the target type pass the parm arguments down; renderSelected never
				// marks the element itself.
				if (doc.getType(node).equalsIgnoreCase(inTarget))
				{
					XmlElement element = new XmlElement(this, node);
					
					xml += Objects.requireNonNull(element.renderSelected(inValue, inData, desc));
				}
				else
				{
					XmlElement element = new XmlElement(this, node);
					
					xml += Objects.requireNonNull(element.serialize(null, null));
				}
				node = doc.getNextNode(node);
			}
			
			xml += XmlDocument.xmlFooter();
			
			result = xml;
		}
		catch (Exception e)
		{
			
		}
		
		return result;
	}
	
	/**
	 * Returns the version of the first element named type (ignoring case), or null if none.
	 */
	public String getVersion(String type)
	{
		String version = null;
		
		try
		{
			Node node = document.getFirstNode(null);
			
			while (node != null)
			{
				if (document.getType(node).equalsIgnoreCase(type))
				{
					XmlElement element = new XmlElement(this, node);
					
					version = element.getVersion();
					break;
				}
				
				node = document.getNextNode(node);
			}
		}
		catch(Exception e)
		{
			
		}
		
		return version;
	}
	
	/**
	 * Keys and values must be the same length, or null is returned. The replacement is quoted, so
	 * a '$' or '\' in a value is written as it stands.
	 */
	public String applyReplacements(String[] keys, String[] values)
	{
		String xml = null;
		
		try
		{
			if (document != null && keys.length == values.length)
			{
				String replaced = document.toString();

				// Keys are applied in order to the running text, so a later key's pattern also
				// sees tags written for earlier keys.
				for (int i = 0; i < keys.length; i++)
				{
					replaced = replaced.replaceAll(XmlDocument.parmQueryPattern(keys[i]),
							Matcher.quoteReplacement(XmlDocument.parmTag(keys[i], values[i])));
				}
				
				xml = replaced;
			}
		}
		catch (Exception e)
		{
			
		}
		
		return xml;
	}
	
	public String[] getLeafNames(XmlDocument doc, String type)
	{
		String[] names = null;
		
		try
		{
			Node node = doc.getFirstNode(null);
			
			while (node != null)
			{
				if (doc.getType(node).equalsIgnoreCase(type))
				{
					// Only the first matching node is read; null when none matches.
					XmlElement element = new XmlElement(this, node);

					names = element.getAttributeNames();
					
					break;
				}
				
				node = doc.getNextNode(node);
			}
		}
		catch (Exception e)
		{
			
		}
		
		return names;
	}
	
	public XmlDocument setError(XmlDocument doc, String type, String desc)
	{
		XmlDocument newDoc = null;
		
		try
		{
			String xml = setErrorString(doc, type, desc);
			newDoc = new XmlDocument(xml);
		}
		catch (Exception e)
		{
			
		}
		
		return newDoc;
	}
	
	public XmlDocument replaceDocument(String[] keys, String[] values)
	{
		XmlDocument doc = null;
		
		try
		{
			if (document != null)
			{
				String xml = applyReplacements(keys, values);
				doc = new XmlDocument(xml);
			}
		}
		catch(Exception e)
		{
			
		}
		
		return doc;
	}
}
