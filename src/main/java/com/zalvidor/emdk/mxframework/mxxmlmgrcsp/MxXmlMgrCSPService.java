package com.zalvidor.emdk.mxframework.mxxmlmgrcsp;

import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import com.zalvidor.emdk.mxframework.MxFrameworkStub;
import com.zalvidor.emdk.xml.XmlDocument;
import com.zalvidor.emdk.xml.XmlUtils;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * Bound service; one handler answers every bind, and its state (mode, error, default response)
 * lives in fields shared by all calls.
 */
public class MxXmlMgrCSPService extends Service 
{

	//
	// Data members
	//
	private final MxFrameworkStub binder = new XmlMgrRequestHandler(this);
	String tlcQueryResponse = null;

	// Current processing mode, 0 by default
	int processingMode = 0;
	


	/**
	 * Reads an asset as a text file. 
	 *
	 * @param fileName the asset file name 
	 * @return the string
	 */
	private String readAsset(String fileName) {
		// Stays null if the asset cannot be opened or read; the exception is only printed.
		String sxml = null;
		try {
			InputStream stream = getAssets().open(fileName);
			BufferedReader reader = new BufferedReader(new InputStreamReader(stream));
			StringBuilder sb = new StringBuilder();
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are trimmed and joined with no separator, so "<a>" followed by "  <b/>"
				// becomes "<a><b/>".
				sb = sb.append(line.trim());
			}
			reader.close();
			sxml = sb.toString();

			if ( DebugFlags.debugEnabled ) Log.d("MxXmlMgrCSPService", "getXml: >>>>>>>>>>>>>>>sb.toString() = " + sb.toString()) ;
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		return sxml; 
	}

	/**
	 * Static and overwritten by each failed check; callers read it right after the check that set
	 * it.
	 */
	static String lastError = null;
	
	/**
	 * Validate DSD. Validates the DSD version. Our version is 4.2
	 *
	 * @param dom the dom
	 * @return true, if successful
	 */
	boolean validateDsd(XmlDocument dom) {

		// A null result means no version was given, and the request is accepted.
		String sVersionSpecified = XmlUtils.getVersion(dom, "XmlMgr");
		if (sVersionSpecified != null ) {
			Float fRequestedVersion = Float.valueOf(sVersionSpecified);
			// The compare is numeric: "4.10" parses as 4.1 and passes, "4.3" fails, and a
			// non-numeric value throws NumberFormatException above.
			if (fRequestedVersion <= Float.valueOf("4.2")) {
				return true;
			}

			lastError = XmlUtils.setErrorString(dom, "XmlMgr",
					"The DSD version is higher than current supported DSD");
			Log.e("MxXmlMgrCSPService", "validateDsd: sError = " + lastError );
			return false;
		}
		return true ;
	}

	/**
	 * Validate caller - This is used to protect your service from unauthorized
	 * callers: only the package "com.zalvidor.emdk.mxframework" is
	 * allowed. On failure an error document is stored in lastError.
	 * 
	 * @return true: for authorized callers and false: unauthorized callers
	 */
	final boolean validateCaller() {

		// The UID of the binder caller, so this check is only meaningful inside a transaction.
		int iAppUID = Binder.getCallingUid();
		PackageManager packageManager = getPackageManager();
		String sPackageName = packageManager.getNameForUid(iAppUID);
		if (sPackageName.equalsIgnoreCase("com.zalvidor.emdk.mxframework") ) {
			return true;

		}
		String aName[] = {};
		String aAttributes[] = {};
		String aContents[] = {};
		lastError = XmlUtils.buildDocumentString(null,"Permission Error","MxXmlMgrCSPService"+ sPackageName + " is Unauthorized!", aName, aAttributes, aContents);
		Log.e("MxXmlMgrCSPService", "validateCaller: return sError=" + lastError);

		return false;
	}


	/* 
	 * This is called when the mx framework binds to this module
	 */
	@Override
	public IBinder onBind(Intent intent) 
	{
		if ( DebugFlags.debugEnabled ) Log.d("MxXmlMgrCSPService", "onBind: intent = " + intent) ;
		return binder;
	}
	
	/*
	 *  (non-Javadoc)
	 * @see android.app.Service#onCreate()
	 */
	@Override
	public void onCreate() 
	{
		super.onCreate();
	
		/*
		 * This will be the default query response. 
		 */
		tlcQueryResponse = this.readAsset("XmlMgrQueryResponse.xml");
		
		if ( DebugFlags.debugEnabled ) Log.d("MxXmlMgrCSPService", "onCreate: default response to TLC query: mTlcQueryResp=" + tlcQueryResponse);
		
		// Log the default processing mode
		if ( DebugFlags.debugEnabled ) Log.d("MxXmlMgrCSPService", "onCreate: default processing mode: mProcessingMode=" + processingMode);

	}

	/*
	 * (non-Javadoc)
	 * @see android.app.Service#onDestroy()
	 */
	@Override
	public void onDestroy() {
		super.onDestroy();
		if ( DebugFlags.debugEnabled ) Log.d("MxXmlMgrCSPService", "onDestroy: ");
	}


	
}
