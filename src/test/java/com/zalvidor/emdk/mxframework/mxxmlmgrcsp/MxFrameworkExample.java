package com.zalvidor.emdk.mxframework.mxxmlmgrcsp;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.IBinder;
import android.os.Parcel;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBinder;
import org.robolectric.shadows.ShadowLog;

/**
 * A stand-in for the MX framework, which is not rebuilt here; Robolectric hosts Android. It binds
 * MxXmlMgrCSPService as the caller package (-Dcaller, com.zalvidor.emdk.mxframework by default),
 * sends the calls in -Dcalls through IBinder.transact as MxFrameworkStub reads them, and prints
 * each reply. Calls are separated by ';': "1 FILE" (processRequest), "2 FILE [LOGD]"
 * (processRequestWithExtras, with the LogD extra when given), "3 [KEY]" (getValue).
 */
@RunWith(RobolectricTestRunner.class)
public class MxFrameworkExample
{
	static final String CALLER = "com.zalvidor.emdk.mxframework";

	/**
	 * Binds a freshly created service, with calls coming from callerPackage.
	 */
	static IBinder bind(String callerPackage)
	{
		ShadowBinder.setCallingUid(10123);
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setNameForUid(10123, callerPackage);
		return Robolectric.buildService(MxXmlMgrCSPService.class).create().get().onBind(new Intent());
	}

	/**
	 * One binder call: the interface token, the string, and for code 2 the extras map.
	 */
	static String call(IBinder binder, int code, String argument, Map<String, String> extras) throws Exception
	{
		Parcel data = Parcel.obtain();
		Parcel reply = Parcel.obtain();
		try
		{
			data.writeInterfaceToken("com.zalvidor.emdk.mxframework.IMxFrameworkService");
			data.writeString(argument);
			if (code == 2)
			{
				data.writeMap(extras);
			}
			binder.transact(code, data, reply, 0);
			reply.readException();
			return reply.readString();
		}
		finally
		{
			data.recycle();
			reply.recycle();
		}
	}

	@Test
	public void run() throws Exception
	{
		ShadowLog.stream = System.out;
		IBinder binder = bind(System.getProperty("caller", CALLER));
		for (String line : System.getProperty("calls", "").split(";"))
		{
			String[] words = line.trim().split("\\s+");
			if (words[0].isEmpty())
			{
				continue;
			}
			int code = Integer.parseInt(words[0]);
			String argument = words.length > 1 ? words[1] : null;
			Map<String, String> extras = null;
			if (code != 3)
			{
				argument = new String(Files.readAllBytes(Paths.get(argument)), StandardCharsets.UTF_8);
			}
			if (code == 2 && words.length > 2)
			{
				extras = new HashMap<String, String>();
				extras.put("LogD", words[2]);
			}
			System.out.println(">> " + line.trim() + "\n<< " + call(binder, code, argument, extras));
		}
	}
}
