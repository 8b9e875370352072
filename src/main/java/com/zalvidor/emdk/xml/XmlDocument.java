package com.zalvidor.emdk.xml;

import java.io.StringReader;
import java.io.StringWriter;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.transform.OutputKeys;
import javax.xml.transform.Transformer;
import javax.xml.transform.TransformerFactory;
import javax.xml.transform.dom.DOMSource;
import javax.xml.transform.stream.StreamResult;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * A parsed provisioning document: a wap-provisioningdoc root holding characteristics. The walk
 * (getFirstNode/getNextNode) gives the characteristic elements directly under the root, of four
 * kinds:
 * <ul>
 * <li>characteristic: type and optional version, holding parms and nested
 * characteristics;</li>
 * <li>characteristic-error: a characteristic marked in error, its text in desc (isError);</li>
 * <li>characteristic-query: a query for a characteristic type (isQuery), with an optional
 * value (queryValue);</li>
 * <li>characteristic-query-error: a query marked in error, its text in desc (isQueryError).</li>
 * </ul>
 * Parms are parm (name, value), parm-query (a name only) and parm-error (name,
 * optional value, desc). The static builders write these tags as text.
 */
public class XmlDocument
{
	private static final String ROOT = "wap-provisioningdoc";
	private static final String CHARACTERISTIC = "characteristic";
	private static final String CHARACTERISTIC_ERROR = "characteristic-error";
	private static final String QUERY = "characteristic-query";
	private static final String QUERY_ERROR = "characteristic-query-error";
	
	private Document dom;
	
	/**
	 * A null or malformed text gives a document that is not valid.
	 */
	public XmlDocument(String xml)
	{
		try
		{
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			
			// Namespace awareness gives every element its DOM local name.
			factory.setNamespaceAware(true);
			dom = factory.newDocumentBuilder().parse(new InputSource(new StringReader(xml)));
		}
		catch (Exception e)
		{
			dom = null;
		}
	}
	
	public boolean isValid()
	{
		return dom != null;
	}
	
	@Override
	public String toString()
	{
		return toXml(false);
	}
	
	/**
	 * The whole document as text, with or without the XML declaration; null if not valid.
	 */
	public String toXml(boolean declaration)
	{
		return write(dom, declaration);
	}
	
	/**
	 * One node as text, without an XML declaration; an empty element is written as "<x/>".
	 */
	public static String nodeToString(Node node)
	{
		return write(node, false);
	}
	
	private static String write(Node node, boolean declaration)
	{
		try
		{
			Transformer transformer = TransformerFactory.newInstance().newTransformer();
			
			transformer.setOutputProperty(OutputKeys.OMIT_XML_DECLARATION, declaration ? "no" : "yes");
			
			StringWriter writer = new StringWriter();
			
			transformer.transform(new DOMSource(node), new StreamResult(writer));
			
			return writer.toString();
		}
		catch (Exception e)
		{
			return null;
		}
	}
	
	/**
	 * The first characteristic element under parent, or under the root when parent is null.
	 */
	public Node getFirstNode(Node parent)
	{
		Node node = (parent == null) ? dom.getDocumentElement() : parent;
		
		return nextCharacteristic(node.getFirstChild());
	}
	
	/**
	 * The next characteristic element beside node, or null.
	 */
	public Node getNextNode(Node node)
	{
		return nextCharacteristic(node.getNextSibling());
	}
	
	private Node nextCharacteristic(Node node)
	{
		while (node != null && !isCharacteristic(node))
		{
			node = node.getNextSibling();
		}
		
		return node;
	}
	
	/**
	 * The type of a characteristic of any kind.
	 */
	public String getType(Node node)
	{
		return attribute(node, "type");
	}
	
	public boolean isCharacteristic(Node node)
	{
		return isElement(node, CHARACTERISTIC) || isElement(node, CHARACTERISTIC_ERROR) || isElement(node, QUERY)
				|| isElement(node, QUERY_ERROR);
	}
	
	public boolean isParm(Node node)
	{
		return isElement(node, "parm") || isElement(node, "parm-query") || isElement(node, "parm-error");
	}
	
	public boolean isError(Node node)
	{
		return isElement(node, CHARACTERISTIC_ERROR);
	}
	
	public boolean isQueryError(Node node)
	{
		return isElement(node, QUERY_ERROR);
	}
	
	public boolean isQuery(Node node)
	{
		return isElement(node, QUERY);
	}
	
	public String queryValue(Node node)
	{
		return attribute(node, "value");
	}
	
	public String version(Node node)
	{
		return attribute(node, "version");
	}
	
	public Node firstChild(Node node)
	{
		return node.getFirstChild();
	}
	
	public Node nextChild(Node node)
	{
		return node.getNextSibling();
	}
	
	public String parmName(Node node)
	{
		return attribute(node, "name");
	}
	
	public String parmValue(Node node)
	{
		return attribute(node, "value");
	}
	
	private static boolean isElement(Node node, String name)
	{
		return node.getNodeType() == Node.ELEMENT_NODE && node.getNodeName().equals(name);
	}
	
	/**
	 * The attribute's value, or null when the node does not carry it.
	 */
	static String attribute(Node node, String name)
	{
		Node attribute = node.getAttributes().getNamedItem(name);
		
		return (attribute == null) ? null : attribute.getNodeValue();
	}
	
	/**
	 * Writes "<element name="value" ...>" with end as ">" or "/>"; attributes whose value is null
	 * are left out.
	 */
	static String tag(String element, String end, String... attributes)
	{
		StringBuilder builder = new StringBuilder("<").append(element);
		
		for (int i = 0; i < attributes.length; i += 2)
		{
			if (attributes[i + 1] != null)
			{
				String value = attributes[i + 1].replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
						.replace("\"", "&quot;");
				
				builder.append(' ').append(attributes[i]).append("=\"").append(value).append('"');
			}
		}
		
		return builder.append(end).toString();
	}
	
	public static String xmlHeader()
	{
		return "<" + ROOT + ">";
	}
	
	public static String xmlFooter()
	{
		return "</" + ROOT + ">";
	}
	
	public static String startTag(String type)
	{
		return tag(CHARACTERISTIC, ">", "type", type);
	}
	
	public static String startTagWithVersion(String type, String version)
	{
		return tag(CHARACTERISTIC, ">", "type", type, "version", version);
	}
	
	public static String endTag()
	{
		return "</" + CHARACTERISTIC + ">";
	}
	
	public static String errorStartTag(String type, String version, String desc)
	{
		return tag(CHARACTERISTIC_ERROR, ">", "type", type, "version", version, "desc", desc);
	}
	
	public static String errorEndTag()
	{
		return "</" + CHARACTERISTIC_ERROR + ">";
	}
	
	public static String queryErrorStartTag(String type, String desc)
	{
		return tag(QUERY_ERROR, ">", "type", type, "desc", desc);
	}
	
	public static String queryErrorTag(String type, String desc)
	{
		return tag(QUERY_ERROR, "/>", "type", type, "desc", desc);
	}
	
	public static String queryErrorEndTag()
	{
		return "</" + QUERY_ERROR + ">";
	}
	
	public static String queryTag(String type)
	{
		return tag(QUERY, "/>", "type", type);
	}
	
	public static String queryTagWithValue(String type, String value)
	{
		return tag(QUERY, "/>", "type", type, "value", value);
	}
	
	public static String queryStartTag(String type)
	{
		return tag(QUERY, ">", "type", type);
	}
	
	public static String queryStartTagWithValue(String type, String value)
	{
		return tag(QUERY, ">", "type", type, "value", value);
	}
	
	public static String queryEndTag()
	{
		return "</" + QUERY + ">";
	}
	
	/**
	 * Matches the parm-query named name as the document's text writes it.
	 */
	public static String parmQueryPattern(String name)
	{
		return Pattern.quote(tag("parm-query", "/>", "name", name));
	}
	
	/**
	 * The parm that answers a parm-query.
	 */
	public static String parmTag(String name, String value)
	{
		return tag("parm", "/>", "name", name, "value", value);
	}
	
	/**
	 * A parm marked in error; a null value is left out.
	 */
	public static String parmErrorTag(String name, String value, String desc)
	{
		return tag("parm-error", "/>", "name", name, "value", value, "desc", desc);
	}
}
