/*
 * Drives the service through the binder from MxFrameworkExample's bind and call, checking the
 * replies to processRequest (code 1), processRequestWithExtras (code 2) and getValue (code 3).
 * Within a test, every call goes to the same binder, so a ProcessingMode stored by one call shows
 * up in the replies to later calls. DebugFlags.debugEnabled is static, so logOff clears it after
 * each test to keep one test's LogD extra from reaching the next.
 */
package com.zalvidor.emdk.mxframework.mxxmlmgrcsp;

import static com.zalvidor.emdk.mxframework.mxxmlmgrcsp.MxFrameworkExample.CALLER;
import static com.zalvidor.emdk.mxframework.mxxmlmgrcsp.MxFrameworkExample.bind;
import static com.zalvidor.emdk.mxframework.mxxmlmgrcsp.MxFrameworkExample.call;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.IBinder;

import java.util.Collections;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Each job of the service, through the bound binder as the MX framework calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class MxXmlMgrCSPServiceTest
{
	/**
	 * HEAD stops before the closing ">" so that expected replies can insert " version=\"4.2\"" at
	 * that point.
	 */
	private static final String HEAD = "<wap-provisioningdoc><characteristic type=\"XmlMgr\"";
	private static final String TAIL = "</characteristic></wap-provisioningdoc>";
	private static final String SET = HEAD + "><parm name=\"ProcessingMode\" value=\"2\"/>" + TAIL;
	/**
	 * Asks for the whole XmlMgr characteristic; the replies fill it with version 4.2 and the
	 * current ProcessingMode.
	 */
	private static final String TLC_QUERY = "<wap-provisioningdoc><characteristic-query type=\"XmlMgr\"/></wap-provisioningdoc>";
	private static final String VERSION_QUERY = HEAD + "><parm-query name=\"Version\"/>" + TAIL;

	@After
	public void logOff()
	{
		DebugFlags.debugEnabled = false;
	}

	@Test
	public void bindHandsBackHandlerWithAssetResponse()
	{
		IBinder binder = bind(CALLER);
		assertTrue(binder instanceof XmlMgrRequestHandler);
		// Before any set, the stored answer to a TLC query holds version 4.2 and mode 0.
		assertEquals(HEAD + " version=\"4.2\"><parm name=\"ProcessingMode\" value=\"0\"/>" + TAIL,
				((XmlMgrRequestHandler) binder).service.tlcQueryResponse);
	}

	@Test
	public void otherCallerIsRefusedOnEveryCode() throws Exception
	{
		IBinder binder = bind("com.other");
		// The desc joins the service name and the caller package with no space between them; the
		// refusal text is the same for codes 1 and 2.
		String refusal = "<wap-provisioningdoc><characteristic-error type=\"Permission Error\" "
				+ "desc=\"MxXmlMgrCSPServicecom.other is Unauthorized!\"></characteristic-error></wap-provisioningdoc>";
		assertEquals(refusal, call(binder, 1, SET, null));
		assertEquals(refusal, call(binder, 2, SET, Collections.singletonMap("LogD", "true")));
		// A refused code 2 call must not apply its LogD extra.
		assertFalse(DebugFlags.debugEnabled);
		// getValue is not refused, and it answers "0" because the refused set stored nothing.
		assertEquals("0", call(binder, 3, "ProcessingMode", null));
	}

	@Test
	public void dsdVersionAboveSupportedIsRefused() throws Exception
	{
		IBinder binder = bind(CALLER);
		// A requested version of 4.3 is above the supported 4.2, so the reply becomes a
		// characteristic-error with version 4.2 and keeps the parms unchanged.
		String reply = call(binder, 1, SET.replace("XmlMgr\"", "XmlMgr\" version=\"4.3\""), null);
		assertEquals("<wap-provisioningdoc><characteristic-error desc=\"The DSD version is higher than current supported DSD\" "
				+ "type=\"XmlMgr\" version=\"4.2\"><parm name=\"ProcessingMode\" value=\"2\"/></characteristic-error>"
				+ "</wap-provisioningdoc>", reply);
		String supported = SET.replace("XmlMgr\"", "XmlMgr\" version=\"4.2\"");
		// An equal version is accepted and echoed back as it was sent.
		assertEquals(supported, call(binder, 1, supported, null));
	}

	@Test
	public void versionQueryAnswersVersionName() throws Exception
	{
		// The parm-query comes back as a parm holding the package's version name, and the
		// characteristic gains version 4.2.
		assertEquals(HEAD + " version=\"4.2\"><parm name=\"Version\" value=\"1.0\"/>" + TAIL,
				call(bind(CALLER), 1, VERSION_QUERY, null));
	}

	@Test
	public void versionQueryWithoutVersionNameIsAnError() throws Exception
	{
		IBinder binder = bind(CALLER);
		Context context = RuntimeEnvironment.getApplication();
		// Clearing versionName leaves the service nothing to answer with, so both the
		// characteristic and the parm carry the error text, and the parm has an empty value.
		shadowOf(context.getPackageManager()).getInternalMutablePackageInfo(context.getPackageName()).versionName = null;
		assertEquals("<wap-provisioningdoc><characteristic-error desc=\"Could not return version\" type=\"XmlMgr\" "
				+ "version=\"4.2\"><parm-error desc=\"Could not return version\" name=\"Version\" value=\"\"/>"
				+ "</characteristic-error></wap-provisioningdoc>", call(binder, 1, VERSION_QUERY, null));
	}

	@Test
	public void tlcQueryAnswersDefaultWithCurrentMode() throws Exception
	{
		IBinder binder = bind(CALLER);
		// The mode is set to 2 first so the TLC reply can be told apart from the default of 0.
		call(binder, 1, SET, null);
		assertEquals(HEAD + " version=\"4.2\"><parm name=\"ProcessingMode\" value=\"2\"/>" + TAIL,
				call(binder, 1, TLC_QUERY, null));
		// XmlMgr is present but empty and is followed by a query for another type; only XmlMgr is
		// marked in error, and the Wifi query passes through unchanged.
		String other = "<wap-provisioningdoc><characteristic type=\"XmlMgr\"/><characteristic-query type=\"Wifi\"/>"
				+ "</wap-provisioningdoc>";
		assertEquals("<wap-provisioningdoc><characteristic-error desc=\"Error: TLC is not MX.\" type=\"XmlMgr\" "
				+ "version=\"4.2\"/><characteristic-query type=\"Wifi\"/></wap-provisioningdoc>", call(binder, 1, other, null));
	}

	@Test
	public void setStoresModeAndEchoesRequest() throws Exception
	{
		IBinder binder = bind(CALLER);
		assertEquals(SET, call(binder, 1, SET, null));
		assertEquals("2", call(binder, 3, "ProcessingMode", null));
		// A characteristic with no parm at all is answered with "Un supported parm".
		assertEquals("<wap-provisioningdoc><characteristic-error desc=\"Un supported parm\" type=\"XmlMgr\" version=\"4.2\"/>"
				+ "</wap-provisioningdoc>", call(binder, 1, HEAD + "/></wap-provisioningdoc>", null));
	}

	@Test
	public void extrasSwitchLogAndResetMode() throws Exception
	{
		IBinder binder = bind(CALLER);
		call(binder, 1, SET, null);
		// The mode was set to 2, yet code 2 answers 0, so a code 2 call resets the mode; LogD
		// "TRUE" also switches logging on.
		assertEquals(HEAD + " version=\"4.2\"><parm name=\"ProcessingMode\" value=\"0\"/>" + TAIL,
				call(binder, 2, TLC_QUERY, Collections.singletonMap("LogD", "TRUE")));
		assertTrue(DebugFlags.debugEnabled);
		// Without extras, logging stays as it was.
		call(binder, 2, TLC_QUERY, null);
		assertTrue(DebugFlags.debugEnabled);
		// "yes" is not "true", so logging goes off, and this code 2 set stores 2 again.
		call(binder, 2, SET, Collections.singletonMap("LogD", "yes"));
		assertFalse(DebugFlags.debugEnabled);
		assertEquals("2", call(binder, 3, "ProcessingMode", null));
	}

	@Test
	public void getValueAnswersModeForItsKeyOnly() throws Exception
	{
		IBinder binder = bind(CALLER);
		call(binder, 1, SET, null);
		// The key is matched ignoring case; any other key, or a null one, gets "0".
		assertEquals("2", call(binder, 3, "processingmode", null));
		assertEquals("0", call(binder, 3, "Version", null));
		assertEquals("0", call(binder, 3, null, null));
	}
}
