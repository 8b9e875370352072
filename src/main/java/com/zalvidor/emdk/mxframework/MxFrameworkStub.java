package com.zalvidor.emdk.mxframework;

import android.os.Binder;
import android.os.IBinder;
import android.os.Parcel;
import android.os.RemoteException;

import java.util.Map;

/**
 * The Class MxFrameworkStub.
 */
public abstract class MxFrameworkStub extends Binder implements MxFrameworkService {
	
	/** 
	 * Construct the stub and attach it to the interface. 
	 */
	public MxFrameworkStub() {  
		/**
		 * The stub is registered under the IMxFrameworkService descriptor token.
		 */
		this.attachInterface(this, "com.zalvidor.emdk.mxframework.IMxFrameworkService");  
	} 
	
	/**
	 * Return the Binder from the Stub
	 * @return the binder
	 */
	@Override
	public IBinder asBinder() {  
		return this;  
	} 
	
	/* (non-Javadoc)
	 * @see android.os.Binder#onTransact(int, android.os.Parcel, android.os.Parcel, int)
	 */
	@Override
	public boolean onTransact(int code, Parcel data, Parcel reply, int flags)  throws RemoteException { 
		
		// Codes 1 to 3 select the three service calls; callers must use these numbers and write
		// arguments in the order read below.
		switch (code) { 

		/**
		 * MxFramework calls processRequest.
		 */ 
		case 1: {  
			// The caller must write this same interface token first or the transaction is
			// rejected.
			data.enforceInterface("com.zalvidor.emdk.mxframework.IMxFrameworkService");  
			String sRequest =  data.readString() ;
			String result = processRequest(sRequest) ;
			// The no-exception header must come before the result, because the reader checks it
			// first.
			reply.writeNoException() ;
			reply.writeString(result); 

			return true;  
		} 

		/**
		 * MxFramework calls processRequestWithExtras.
		 */ 
		case 2: {  
			data.enforceInterface("com.zalvidor.emdk.mxframework.IMxFrameworkService");  
			String sRequest =  data.readString() ;
			// Extras follow the request string and are read with this class's loader.
			Map mapExtra = data.readHashMap(this.getClass().getClassLoader());
			String result = processRequestWithExtras(sRequest,mapExtra) ;
			reply.writeNoException() ;
			reply.writeString(result); 

			return true;  
		} 

		/**
		 * MxFramework calls getValue.
		 */ 
		case 3: {  
			data.enforceInterface("com.zalvidor.emdk.mxframework.IMxFrameworkService");  
			String sKey =  data.readString() ;
			String result = getValue(sKey) ;
			reply.writeNoException() ;
			reply.writeString(result); 

			return true;  
		} 

		case INTERFACE_TRANSACTION:  
			reply.writeString("com.zalvidor.emdk.mxframework.IMxFrameworkService");  
			return true;  
		}  
		return super.onTransact(code, data, reply, flags);  
	}

}
