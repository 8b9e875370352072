/*
 * Static entry points over XmlDocument. The wrapper methods check that the document is non-null
 * and valid, hand it to a new XmlWriter or walk its nodes directly, and return the result. Every
 * method catches all exceptions and returns null, so null means either unusable input or a failure
 * anywhere below. The builder methods instead assemble one characteristic as text from parallel
 * arrays, append it to an existing document or wrap it alone, and buildDocument then parses and
 * validates that text.
 */
package com.zalvidor.emdk.xml;

import java.util.ArrayList;
import java.util.Objects;

import org.w3c.dom.Node;

public class XmlUtils
{
	/**
	 * Returns a rebuilt document in which parms named parm, ignoring case, inside each
	 * characteristic of the given type carry value.
	 */
	public static XmlDocument setValue(XmlDocument document, String type, String parm, String value)
	{
		XmlDocument newDoc = null;
		
		try
		{
			if (document != null && document.isValid())
			{
				XmlWriter writer = new XmlWriter(document);
				
				newDoc = writer.updateCharacteristic(type, parm, value);
			}
		}
		catch (Exception e)
		{
			
		}
		
		return newDoc;
	}
	
	/**
	 * Each placeholder pattern for keys[i] becomes a parm tag holding values[i]; unequal array
	 * lengths give null.
	 */
	public static XmlDocument applyReplacements(XmlDocument document, String[] keys, String[] values)
	{
		XmlDocument newDoc = null;
		
		try
		{
			if (document != null && document.isValid())
			{
				XmlWriter writer = new XmlWriter(document);
				
				newDoc = writer.replaceDocument(keys, values);
			}
		}
		catch (Exception e)
		{
			
		}
		
		return newDoc;
	}
	
	/**
	 * Text form of setError: the rebuilt document with elements of exactly this type opened in
	 * error with desc.
	 */
	public static String setErrorString(XmlDocument document, String type, String desc)
	{
		String text = null;
		
		try
		{
			if (document != null && document.isValid())
			{
				XmlWriter writer = new XmlWriter(document);
				
				text = writer.setErrorString(document, type, desc);
			}
		}
		catch (Exception e)
		{
			
		}
		
		return text;
	}
	
	/**
	 * Characteristics of the given type go through renderSelected with parm, value and parmDesc;
	 * all others are serialized unchanged.
	 */
	public static String setParmError(XmlDocument document, String characteristic, String parm, String value, String parmDesc)
	{
		String text = null;
		
		try
		{
			if (document != null && document.isValid())
			{
				XmlWriter writer = new XmlWriter(document);
				
				text = writer.setParmError(document, characteristic, parm, value, parmDesc);
			}
		}
		catch (Exception e)
		{
			
		}
		
		return text;
	}
	
	/**
	 * Appends one characteristic to an existing document, or wraps it alone in header and footer
	 * when document is null. An invalid document, or a null array, gives null.
	 */
	public static String buildDocumentString
		(
			XmlDocument document,
			String characteristic,
			String data, 
			String[] placeholderKeys,
			String[] placeholderValues,
			String[] attributeValues
		)
	{
		String result = null;
		
		try
		{
			if (document != null)
			{
				if (document.isValid() == true)
				{
					String parsed = "";
					String template = document.toXml(false);
					// Everything from the last '<' on, the last tag of the text, is dropped and
					// replaced by the new element followed by xmlFooter. Text without any '<'
					// makes substring throw, giving null.
					int lastSlash = template.lastIndexOf("<");
					
					// A failed element build throws here, so null is returned rather than text
					// containing "null".
					String charElement = Objects.requireNonNull(buildElementString(characteristic, data, placeholderKeys, placeholderValues, attributeValues));
					
					parsed += template.substring(0, lastSlash) + charElement + XmlDocument.xmlFooter();
					
					result = parsed;
				}
			}
			else
			{
				String charElement = Objects.requireNonNull(buildElementString(characteristic, data, placeholderKeys, placeholderValues, attributeValues));
				
				result = XmlDocument.xmlHeader() + charElement + XmlDocument.xmlFooter();
			}
		}
		catch (Exception e)
		{
			
		}
		
		return result;
	}
	
	/**
	 * The three arrays must have equal length, or "" is returned. A null array throws, giving
	 * null. Entry i becomes a parm when attributeValues[i] is null, otherwise a parm-error with
	 * attributeValues[i] as its desc.
	 */
	private static String buildElementString
	(
		String characteristic, 
		String data,
		String[] placeholderKeys,
		String[] placeholderValues,
		String[] attributeValues
	)
	{
		String result = null;
		
		try
		{
			StringBuilder builder = new StringBuilder();
			
			if (!(placeholderKeys.length == placeholderValues.length) || !(attributeValues.length == placeholderKeys.length) ||
					!(attributeValues.length == placeholderValues.length))
			{
				return "";
			}
			else
			{
				// The opening and closing forms must pair up. A non-null data opens in error with
				// data as its desc and closes with errorEndTag; otherwise startTag pairs with endTag.
				if (data != null)
				{
					builder.append(XmlDocument.errorStartTag(characteristic, null, data));
				}
				else
				{
					builder.append(XmlDocument.startTag(characteristic));
				}
				
				// Parms are written in array order.
				for (int i = 0; i < placeholderKeys.length; i++)
				{
					if (attributeValues[i] == null)
					{
						builder.append(XmlDocument.parmTag(placeholderKeys[i], placeholderValues[i]));
					}
					else
					{
						builder.append(XmlDocument.parmErrorTag(placeholderKeys[i], placeholderValues[i], attributeValues[i]));
					}
				}

				if (data != null)
				{
					builder.append(XmlDocument.errorEndTag());
				}
				else
				{
					builder.append(XmlDocument.endTag());
				}
				
				result = builder.toString();
			}
		}
		catch (Exception e)
		{
			
		}
		
		return result;
	}
	
	/**
	 * Collects the types of every node named "characteristic-query" (ignoring case) in
	 * traversal order. Returns null, not an empty array, when there are none.
	 */
	public static String[] getCharacteristicQueries(XmlDocument document)
	{
		String[] result = null;
		
		try
		{
			ArrayList<String> queryList = new ArrayList<String>();
			
			if (document != null && document.isValid())
			{
				boolean foundQuery = false;
				Node node = document.getFirstNode(null);
				
				while (node != null)
				{
					if (node.getLocalName().equalsIgnoreCase("characteristic-query") == true)
					{
						foundQuery = true;
						
						queryList.add(document.getType(node));
					}
					
					node = document.getNextNode(node);
				}
				
				if (foundQuery == true)
				{
					result = queryList.toArray(new String[queryList.size()]);
				}
			}
		}
		catch (Exception e)
		{
			
		}
		
		return result;
	}
	
	/**
	 * Names of the raw parms of the first characteristic of the given type, ignoring case, or null
	 * when no node matches.
	 */
	public static String[] getAttributeNames(XmlDocument document, String type)
	{
		String[] names = null;
		
		try
		{
			if (document != null && document.isValid())
			{
				XmlWriter writer = new XmlWriter(document);
				
				names = writer.getLeafNames(document, type);
			}
		}
		catch (Exception e)
		{
			
		}
		
		return names;
	}
	
	public static XmlDocument setError(XmlDocument document, String type, String desc)
	{
		XmlDocument result = null;
		
		try
		{
			if (document != null && document.isValid())
			{
				XmlWriter writer = new XmlWriter(document);
				
				result = writer.setError(document, type, desc);
			}
		}
		catch (Exception e)
		{
			
		}
		
		return result;
	}
	
	public static XmlDocument buildDocument
		(
			XmlDocument document, 
			String characteristic, 
			String data, 
			String[] placeholderKeys, 
			String[] placeholderValues, 
			String[] attributeValues
		)
	{
		XmlDocument result = null;
		
		try
		{
			// A null document means a fresh document holding only the new characteristic.
			if (document == null || document.isValid() == true)
			{
				String xml = buildDocumentString
					(
						document, 
						characteristic, 
						data, 
						placeholderKeys, 
						placeholderValues, 
						attributeValues
					);

				XmlDocument newDoc = new XmlDocument(xml);
				
				// The text is kept only if it parses into a valid document.
				if (newDoc != null && newDoc.isValid() == true)
				{
					result = newDoc;
				}
			}
		}
		catch (Exception e)
		{
			
		}
		
		return result;
	}
	
	public static String findAttributeValue(XmlDocument document, String parmName)
	{
		String data = null;
		
		try
		{
			if (document != null && document.isValid() == true)
			{
				Node charNode = document.getFirstNode(null);
				
				// Nodes are taken in getNextNode order and each one's direct children scanned, so
				// the first parm named parmName, ignoring case, in that order wins.
				while(charNode != null)
				{
					Node parmNode = document.firstChild(charNode);
					
					while (parmNode != null)
					{
						if (document.isParm(parmNode) == true)
						{
							String parm = document.parmName(parmNode);
							
							if (parm.equalsIgnoreCase(parmName) == true)
							{
								data = document.parmValue(parmNode);
								
								return data;
							}
						}
						
						parmNode = document.nextChild(parmNode);
					}
					
					charNode = document.getNextNode(charNode);
				}
			}
		}
		catch (Exception e)
		{
			
		}
		
		return data;
	}
	
	/**
	 * Rebuilds the document with a new version on every node of the given type.
	 */
	public static XmlDocument setVersion(XmlDocument document, String type, String version)
	{
		XmlDocument doc = null;
		
		try
		{
			if (document != null && document.isValid() == true)
			{
				XmlWriter writer = new XmlWriter(document);
				
				doc = writer.setVersion(type, version);
			}
		}
		catch (Exception e)
		{
			
		}
		
		return doc;
	}
	
	/**
	 * Returns the version of the first node of the given type (ignoring case), or
	 * null.
	 */
	public static String getVersion(XmlDocument document, String type)
	{
		String data = null;
		
		try
		{
			if (document != null && document.isValid() == true)
			{
				XmlWriter writer = new XmlWriter(document);
				
				data = writer.getVersion(type);
			}
		}
		catch (Exception e)
		{
			
		}
		
		return data;
	}
}
