/*
 * Tests XmlUtils' static helpers: building documents, setting parm values and versions, marking
 * characteristics and parms in error, swapping parm-queries for values, listing queries, and
 * looking up values. Each helper must return null when its document does not parse. Results are
 * compared through assertXml, which parses and rewrites both texts.
 */
package com.zalvidor.emdk.xml;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class XmlUtilsTest
{
	/**
	 * Both top-level characteristics hold ProcessingMode with different values (1 and 7), so a
	 * change applied to the wrong characteristic, or a lookup that returns the wrong match, shows
	 * up as a failure.
	 */
	private static final String DOC = "<wap-provisioningdoc><characteristic type=\"XmlMgr\" version=\"4.1\">"
			+ "<parm name=\"ProcessingMode\" value=\"1\"/><parm-query name=\"Version\"/><characteristic type=\"Sub\"/>"
			+ "</characteristic><characteristic type=\"Other\"><parm name=\"ProcessingMode\" value=\"7\"/></characteristic>"
			+ "</wap-provisioningdoc>";

	/**
	 * Compares two texts as parsed documents, so attribute order and "<x/>" against "<x></x>" do
	 * not matter; a text that does not parse fails.
	 */
	private static void assertXml(String expected, String actual)
	{
		XmlDocument parsed = new XmlDocument(actual);
		// The actual text must parse before anything else, so a malformed result fails with that
		// text as the message.
		assertTrue(actual, parsed.isValid());
		// Both sides go through the same parse and write, so differences in attribute order or in
		// how empty elements are written cancel out.
		assertEquals(new XmlDocument(expected).toString(), parsed.toString());
	}

	private static String wrap(String body)
	{
		return "<wap-provisioningdoc>" + body + "</wap-provisioningdoc>";
	}

	@Test
	public void buildsNewAndAppendedDocuments()
	{
		String[] keys = { "A", "B" };
		// The document is null, so a new root is made; a null desc gives a parm, and "bad" gives a
		// parm-error that keeps the value 2.
		XmlDocument built = XmlUtils.buildDocument(null, "XmlMgr", null, keys, new String[] { "1", "2" },
				new String[] { null, "bad" });
		String first = "<characteristic type=\"XmlMgr\"><parm name=\"A\" value=\"1\"/>"
				+ "<parm-error name=\"B\" value=\"2\" desc=\"bad\"/></characteristic>";
		assertXml(wrap(first), built.toString());

		// Appending to built keeps the first characteristic; a non-null desc with empty arrays
		// gives an empty characteristic-error.
		String appended = XmlUtils.buildDocumentString(built, "Permission Error", "denied", new String[0],
				new String[0], new String[0]);
		assertXml(wrap(first + "<characteristic-error type=\"Permission Error\" desc=\"denied\"/>"), appended);

		// Arrays of unequal length build no element.
		assertEquals(wrap(""), XmlUtils.buildDocumentString(null, "X", null, keys, new String[] { "1" }, keys));
	}

	@Test
	public void setsParmValueAndVersionOfMatchingCharacteristicOnly()
	{
		XmlDocument doc = new XmlDocument(DOC);
		// Type and parm name are matched ignoring case; Other's value of 7 must stay as it was.
		assertXml(DOC.replace("value=\"1\"", "value=\"3\""), XmlUtils.setValue(doc, "xmlmgr", "processingmode", "3").toString());

		XmlDocument stamped = XmlUtils.setVersion(doc, "XmlMgr", "4.2");
		// The nested empty characteristic is closed again, so that the document parses.
		assertXml(DOC.replace("4.1", "4.2"), stamped.toString());
		assertEquals("4.2", XmlUtils.getVersion(stamped, "XmlMgr"));
		// Other has no version attribute, so the result is null.
		assertNull(XmlUtils.getVersion(stamped, "Other"));
	}

	@Test
	public void marksCharacteristicAndParmInError()
	{
		// Marking in error renames both the opening and closing XmlMgr tags and adds desc; the
		// nested characteristic and Other keep their tags.
		String error = DOC.replace("<characteristic type=\"XmlMgr\" version=\"4.1\">",
				"<characteristic-error type=\"XmlMgr\" version=\"4.1\" desc=\"Failed\">").replace(
						"</characteristic><characteristic type=\"Other\">", "</characteristic-error><characteristic type=\"Other\">");
		XmlDocument marked = XmlUtils.setError(new XmlDocument(DOC), "XmlMgr", "Failed");
		assertXml(error, marked.toString());

		// An empty value is still written as value="", unlike the null value left out by
		// parmErrorTag.
		assertXml(error.replace("<parm name=\"ProcessingMode\" value=\"1\"/>",
				"<parm-error name=\"ProcessingMode\" value=\"\" desc=\"Bad mode\"/>"),
				XmlUtils.setParmError(marked, "XmlMgr", "processingMode", "", "Bad mode"));

		// A characteristic query marked in error stays a query, now in error.
		String query = XmlUtils.setErrorString(new XmlDocument(wrap("<characteristic-query type=\"Wifi\"/>")), "Wifi",
				"No");
		assertXml(wrap("<characteristic-query-error type=\"Wifi\" desc=\"No\"/>"), query);
		// Marked again as the target, it opens and closes as a characteristic in error.
		assertXml(wrap("<characteristic-error type=\"Wifi\" desc=\"Again\"/>"),
				XmlUtils.setErrorString(new XmlDocument(query), "Wifi", "Again"));
	}

	@Test
	public void swapsParmQueriesAndListsQueries()
	{
		XmlDocument doc = new XmlDocument(DOC);
		assertArrayEquals(new String[] { "Version" }, XmlUtils.getAttributeNames(doc, "XmlMgr"));
		// The assertion requires "$9" to appear literally in the result.
		XmlDocument swapped = XmlUtils.applyReplacements(doc, new String[] { "Version" }, new String[] { "$9" });
		assertXml(DOC.replace("<parm-query name=\"Version\"/>", "<parm name=\"Version\" value=\"$9\"/>"), swapped.toString());
		// Fewer values than names gives a document that is not valid.
		assertFalse(XmlUtils.applyReplacements(doc, new String[] { "Version" }, new String[0]).isValid());

		XmlDocument queries = new XmlDocument(
				wrap("<characteristic-query type=\"A\"/><characteristic type=\"B\"/><characteristic-query type=\"C\"/>"));
		// Query types are listed in document order, and plain characteristics are skipped; DOC has
		// no queries, so the result is null.
		assertArrayEquals(new String[] { "A", "C" }, XmlUtils.getCharacteristicQueries(queries));
		assertNull(XmlUtils.getCharacteristicQueries(doc));
	}

	@Test
	public void findsFirstParmValueOrNull()
	{
		XmlDocument doc = new XmlDocument(DOC);
		// The first ProcessingMode in document order, XmlMgr's 1, wins over Other's 7, and the
		// name is matched ignoring case.
		assertEquals("1", XmlUtils.findAttributeValue(doc, "processingmode"));
		assertNull(XmlUtils.findAttributeValue(doc, "Missing"));
	}

	@Test
	public void invalidOrNullDocumentsGiveNull()
	{
		// An unclosed root fails to parse, and so does a null text.
		XmlDocument bad = new XmlDocument("<wap-provisioningdoc>");
		assertFalse(bad.isValid());
		assertFalse(new XmlDocument(null).isValid());
		assertNull(XmlUtils.setValue(bad, "XmlMgr", "ProcessingMode", "1"));
		assertNull(XmlUtils.setVersion(null, "XmlMgr", "4.2"));
		assertNull(XmlUtils.getAttributeNames(bad, "XmlMgr"));
		assertNull(XmlUtils.buildDocumentString(bad, "X", null, new String[0], new String[0], new String[0]));
		// A nested element that cannot be read fails the whole document instead of becoming text.
		assertNull(XmlUtils.setVersion(new XmlDocument(wrap("<characteristic type=\"A\"><characteristic-error type=\"B\"/></characteristic>")),
				"A", "4.2"));
	}
}
