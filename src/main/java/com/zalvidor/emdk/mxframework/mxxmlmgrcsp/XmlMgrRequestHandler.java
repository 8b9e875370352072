package com.zalvidor.emdk.mxframework.mxxmlmgrcsp;

import android.content.pm.PackageInfo;
import android.util.Log;

import com.zalvidor.emdk.mxframework.MxFrameworkStub;
import com.zalvidor.emdk.xml.XmlDocument;
import com.zalvidor.emdk.xml.XmlUtils;

import java.util.Arrays;
import java.util.Map;

/**
 * The Class XmlMgrRequestHandler.
 * <br>
 * Handles the 3 calls originated from the MXFramework
 */
class XmlMgrRequestHandler  extends MxFrameworkStub  {

	// A reference to the service.
	final MxXmlMgrCSPService service;

	/**
	 * The service owns the shared state this handler reads and writes: lastError, processingMode
	 * and tlcQueryResponse.
	 */
	XmlMgrRequestHandler(MxXmlMgrCSPService service) {
		this.service = service;
	}

	/**
	 * Process the xml document.
	 * 
	 * @param sRequest
	 *            the request
	 * @return the string
	 */
	@Override
	public String processRequest(String sRequest) {
		/*
		 * Make sure that the caller of this function is from authorized package
		 * : com.zalvidor.emdk.mxframework
		 */
		String sResult;
		// A rejected caller gets the error document validateCaller stored.
		if (!service.validateCaller()) {
			sResult = service.lastError;
		} else {
			if (DebugFlags.debugEnabled)
				Log.d("MxXmlMgrCSPService", "processXML: received Mx framework request: sRequest=" + sRequest);

			// Create a new Dom to be able to manipulate the xml object later.
			XmlDocument dom = new XmlDocument(sRequest);

			// VALIDATE DSD: validated against version 4.2. If the request has
			// Version
			// attribute that is greater than 4.2 then we should return an error
			if (!service.validateDsd(dom)) {
				// A DSD version above 4.2 ends processing at once; the error is stamped with
				// version 4.2.
				XmlDocument temp = XmlUtils.setVersion(new XmlDocument(service.lastError), "XmlMgr", "4.2");
				return temp.toString();
			}

			XmlDocument doc = XmlUtils.setVersion(dom, "XmlMgr", "4.2");

			String[] sAtrributesNames = XmlUtils.getAttributeNames(doc, "XmlMgr");

			// The value to be received in the request
			String sParam = "ProcessingMode";

			/**
			 * Determine if the XML request is a parameter query
			 */
			if (true == Arrays.asList(sAtrributesNames).contains("Version")) {

				// This a param query
				if (DebugFlags.debugEnabled)
					Log.d("MxXmlMgrCSPService", "processXML: this is a parm query");
				// A Version attribute marks a parameter query; the reply carries this package's
				// versionName.
				try {
					String[] attrName = { "Version" };
					PackageInfo pInfo = service.getPackageManager().getPackageInfo(service.getPackageName(), 0);
					String versionName = pInfo.versionName;
					String[] attrValue = { versionName };
					String[] aContents = { null };
					// A null versionName and a package lookup failure both produce the same "Could
					// not return version" error.
					if (null == attrValue[0]) {
						// We could not get the version
						String[] attrReplacementValue = { "" };
						XmlDocument domTemp = XmlUtils.applyReplacements(doc, sAtrributesNames, attrReplacementValue);
						XmlDocument domError = XmlUtils.setError(domTemp, "XmlMgr", "Could not return version");
						String sError = XmlUtils.setParmError(domError, "XmlMgr", "Version", "",
								"Could not return version");
						Log.e("MxXmlMgrCSPService", "processXML: sError = " + sError);

						XmlDocument temp = XmlUtils.setVersion(new XmlDocument(sError), "XmlMgr","4.2");
						sResult = temp.toString();
					} else {
						// The doc that contains the DSD version. All the return
						// result should be under this element
						XmlDocument domTemp = XmlUtils.buildDocument(null, "XmlMgr", null, attrName, attrValue, aContents);

						// Add the DSD version in the XML response
						domTemp = XmlUtils.setVersion(domTemp, "XmlMgr", "4.2");
						sResult = domTemp.toString();
					}
				} catch (Exception e) {
					String[] attrReplacementValue = { "" };
					XmlDocument domTemp = XmlUtils.applyReplacements(doc, sAtrributesNames, attrReplacementValue);
					XmlDocument domError = XmlUtils.setError(domTemp, "XmlMgr", "Could not return version");
					String sError = XmlUtils.setParmError(domError, "XmlMgr", "Version", "",
							"Could not return version");
					Log.e("MxXmlMgrCSPService", "processXML: Exception: sError = " + sError);

					XmlDocument temp = XmlUtils.setVersion(new XmlDocument(sError),"XmlMgr","4.2");
					sResult = temp.toString();
				}

			} else {

				// This is not a param query, so it is either a TLC or invalid
				// request
				String[] characteristics = XmlUtils.getCharacteristicQueries(doc);

				// A request for a TLC returns the default response for
				// the tlc which is retrieved from an asset file

				if ((characteristics != null) && (1 == characteristics.length)) {

					// The single characteristic queried
					String characteristic = characteristics[0];

					// Check to see if this is a query for our module
					if (characteristic.equals("XmlMgr")) {
						// Query for this module
						if (DebugFlags.debugEnabled)
							Log.d("MxXmlMgrCSPService", "processXML: this is a TLC query");
						// Use the XmlUtils to set a value to any parameter of
						// this TLC.
						XmlDocument domTemp = XmlUtils.setValue(new XmlDocument(service.tlcQueryResponse), "XmlMgr",
								sParam, String.valueOf(service.processingMode));
						// Reports the default asset response with ProcessingMode set to the
						// current mode, e.g. mode 2 gives "2".
						sResult = domTemp.toString();
					} else {
						// Exactly one characteristic that is not XmlMgr is refused.
						String sError = XmlUtils.setErrorString(doc, "XmlMgr", "Error: TLC is not MX.");
						Log.e("MxXmlMgrCSPService", "processXML: sError = " + sError);
						XmlDocument temp = XmlUtils.setVersion(new XmlDocument(sError),"XmlMgr","4.2");
						sResult = temp.toString();
					}
				} else {
					/*
					 * Process the incoming document: look for the
					 * ProcessingMode parm.
					 */
					String sParamValue = XmlUtils.findAttributeValue(doc, sParam);
					// No, zero or several characteristics mean a set request; the value must parse
					// as an int, so "1.5" throws NumberFormatException.
					if (sParamValue != null) {						
						// Save a configuration item; the request is returned unchanged
						service.processingMode = Integer.parseInt(sParamValue);
						if ( DebugFlags.debugEnabled ) Log.d("MxXmlMgrCSPService", "processXML: setting process mode to: mProcessingMode=" + service.processingMode) ;
						// The original request string is echoed, not the document stamped with
						// 4.2.
						sResult = sRequest;
	
					} else {
						String sError = XmlUtils.setErrorString(doc, "XmlMgr", "Un supported parm");
						Log.e("MxXmlMgrCSPService", "processXML: sError = " + sError);
						XmlDocument temp = XmlUtils.setVersion(new XmlDocument(sError), "XmlMgr",  "4.2");
						sResult = temp.toString();
					}
				}
			}
		}
		return sResult;
	}

	/**
	 * Process request with extras.
	 * 
	 * @param inXmlRequest
	 *            the in xml request
	 * @param mapExtra
	 *            the map extra
	 * @return the string
	 */
	@Override
	public String processRequestWithExtras(String inXmlRequest, Map mapExtra) {
		/*
		 * Make sure that the caller of this function is from authorized package
		 * : com.zalvidor.emdk.mxframework
		 */
		if (!service.validateCaller()) {
			// Rejected callers leave the log flag and processing mode untouched.
			return service.lastError;
		}

		// Check for the LogD extra in the map to turn debug logging on or off.
		String isLogON = null;
		if (null != mapExtra) {
			// LogD must be a String value; "true" in any case enables logging, any other text such
			// as "yes" disables it, and a missing LogD leaves it as is.
			isLogON = (String) mapExtra.get("LogD");
			if (null != isLogON && Boolean.parseBoolean(isLogON)) {
				DebugFlags.debugEnabled = true;
			} else if (null != isLogON && !Boolean.parseBoolean(isLogON)) {
				DebugFlags.debugEnabled = false;
			}
		}
		if (DebugFlags.debugEnabled)
			Log.d("MxXmlMgrCSPService", "processXmlRequest: received Mx framework request: sRequest=" + inXmlRequest
					+ ", mapExtra=" + mapExtra);

		// Reset the processing mode to default.
		service.processingMode = 0;

		// The mode was reset to 0 first, so a TLC query arriving through this path always reports
		// 0.
		return processRequest(inXmlRequest);
	}

	/**
	 * Gets the value.
	 * 
	 * @param sKey
	 *            the key
	 * @return the value
	 */
	@Override
	public String getValue(String sKey) {
		/*
		 * Process the "processMap" calls
		 */
		String sReturnValue;

		/*
		 * Make sure that the caller of this function is from authorized package
		 * : com.zalvidor.emdk.mxframework
		 */
		if (!service.validateCaller()) {
			// Invalid caller
			sReturnValue = String.valueOf(0);
		} else {
			if (DebugFlags.debugEnabled)
				Log.d("MxXmlMgrCSPService", "processMap: sKey=" + sKey);
			// Only ProcessingMode, in any case, is answered; a null or unknown key returns "0",
			// the same as a rejected caller.
			if (null == sKey || sKey.compareToIgnoreCase("ProcessingMode") != 0 ) {
				if (DebugFlags.debugEnabled)
					Log.d("MxXmlMgrCSPService", "getValue: returned value is null for sKey=" + sKey) ;
				sReturnValue = String.valueOf(0);
			}else
			{
				// The source parameter to return is ProcessingMode
				if (DebugFlags.debugEnabled) Log.d("MxXmlMgrCSPService", "getValue: " + String.valueOf(service.processingMode));
				sReturnValue = String.valueOf(service.processingMode);
			}
		}
		
		return sReturnValue;
	}

}
