package com.zalvidor.emdk.mxframework;

import android.os.IInterface;

import java.util.Map;

/**
 * The Interface MxFrameworkService.
 */
public interface MxFrameworkService extends IInterface {

	/**
	 * Process request.
	 * 
	 * @param sRequest
	 *            the request
	 * @return the string
	 */
	public String processRequest(String sRequest) ;

	/**
	 * Process request with extras.
	 * 
	 * @param sRequest
	 *            the request
	 * @param requestExtras
	 *            the request extras
	 * @return the string
	 */
	public String processRequestWithExtras(String sRequest,
			Map requestExtras) ;

	/**
	 * Gets the value.
	 * 
	 * @param sKey
	 *            the key
	 * @return the value
	 */
	public String getValue(String sKey) ;


}
