package com.pv;

import java.io.ByteArrayOutputStream;
import java.util.UUID;

/** 
 * Wrapper class for PVWmdrmClient 
 */
public class PVWmdrmClient {

	/**
	 * Handle read and written only by the native methods; no Java code in this class touches it.
	 */
	private int nativeObject;

	static {
		// A failed load is only printed, so the class still initialises and every native method
		// here later throws UnsatisfiedLinkError.
		try {
			System.loadLibrary("solopvwmdrm_jni");
		} catch (UnsatisfiedLinkError e) {
			System.out.println("Error to load library: " + e);
		} catch (SecurityException e) {
			System.out.println("Error to load library: " + e);
		}
	}

   /** A PVInterface can be obtained using a UUID.  This class contains a UUID
    * as input and a reference to the interface as output.
    */
	public static class queryInterfaceParams  
	{
		/**
		 * The uuidIn member is a 16 byte UUID that specifies which interface is 
		 * being queried.
		 */
		public byte[] uuidIn;

		/**
		 * The ifaceOut member is a reference to a PVInterface if the UUID indicated
		 * interface is available from the object.
		 */
		public PVInterface ifaceOut;


		/**
		 * The UUID must not be null. ifaceOut starts null and is set only by a queryInterface
		 * call.
		 */
		public queryInterfaceParams(UUID uuid) 
		{
			uuidIn = toBytes(uuid);
		}

		/**
		 * Writes the UUID big-endian, most significant byte first, in the same order as its text
		 * form. For example, de234dc0-... gives b[0..3] = DE 23 4D C0.
		 */
		static byte [] toBytes(UUID uuid)
		{
			byte[] b = new byte[16];

			long msb = uuid.getMostSignificantBits();

			// Filling from the end leaves the lowest byte of msb at index 7 and the highest at
			// index 0.
			for (int i = 7; i >= 0; --i)
			{
				b[i] = (byte)(msb & 0xFF);
				msb >>>= 8;
			}

			long lsb = uuid.getLeastSignificantBits();

			// Same scheme for the low half, filling indices 15 down to 8.
			for (int i = 15; i >= 8; --i)
			{
				b[i] = (byte)(lsb & 0xFF);
				lsb >>>= 8;
			}
			return b;                                                        
		}
   
	};

    
   /** Map the result code from DRM agent to a string that human-readable;
    * unknown codes are returned as unsigned hexadecimal */
   public static String DRMresultToString(int retVal)
   {
	   String resultCode = nativeMapDRMresult(retVal);
       // A null result or the generic failure name is replaced by the raw code, so the caller
       // still sees which code came back.
       if(resultCode == null || resultCode.equals("PVMFErrDrmOperationFailed"))
       {
           // The shifts zero-extend the int to its unsigned 32-bit value. For example, -2 becomes
           // "fffffffe" and then "FFFFFFFE", never a negative number.
           resultCode = Long.toString((long) retVal << 32 >>> 32, 16);
           resultCode = resultCode.toUpperCase();
       }
       return resultCode;
   }
    
   public PVWmdrmClient()
   {         
   }

   /** Disconnect from the agent */
   public native void Close();

   /** Connect to the agent.
    * @param silentConnect when set to true indicates that you do not
    * want the agent to show a DRM UI.
    *
    * @return result code returned from the agent
   */
   public native int Connect(boolean silentConnect);

   /** Queries for a PVInterface using a UUID in the parameter as an input identifier and either returns the interface or leaves the interface reference null if the UUID queried for is not supported.  
    *
    * @param iface Interface query parameters
   */
   public native boolean queryInterface(queryInterfaceParams iface);

   /**
    * Implementations are reference counted: each addRef needs a matching removeRef.
    */
   public interface PVInterface
{
	
	/** Increases the reference count of the object by one
	*/
	
	public void addRef();
	
	/** Decreases the reference count of the object
	*/
	public void removeRef();
	
	/** Queries for a PVInterface using a UUID in the parameter as an input identifier and either returns the interface or leaves the interface reference null if the UUID queried for is not supported.  
	* @param iface Interface query parameters
	*/
	
	public boolean queryInterface(queryInterfaceParams iface);
	

};

/** A class to contain mutable long and long long parameters */
public static class MutableLong
{
	/**
	 * Used as an in/out holder, because native methods such as SetMeterResponse and GetSyncList
	 * cannot return more than one long.
	 */
	private long m_value;
	public MutableLong(){m_value = 0;};
	public MutableLong(long v){m_value = v;};
	public long get(){return m_value;};
	public void set(long v){m_value = v;};
};

/** UUID: 'de234dc0-f8a9-11dd-87af-8000200c9a66' */

/** PVWmdrmLicenseExtensionInterface provides access to the license
store database and server communication for license acquisition and removal*/
public static class PVWmdrmLicenseExtensionInterface implements PVInterface  
{
	/**
	 * Pass this to queryInterfaceParams to request the license extension from a queryInterface
	 * call.
	 */
	static public UUID PV_WMDRM_LICENSE_EXTENSION_INTERFACE_UUID = UUID.fromString("de234dc0-f8a9-11dd-87af-8000200c9a66");
	
	private int nativeObject;

	/**
	 * Wraps an existing native handle. The constructor does not call addRef.
	 */
	public PVWmdrmLicenseExtensionInterface(int nativeObject)
	{
		this.nativeObject = nativeObject;
	}

	/**
	* Increases the reference count of the object by one
	*/
	public native void addRef();

	public native boolean queryInterface(queryInterfaceParams iface);

	/**
	* Decreases the reference count of the object
	*/
	public native void removeRef();

	/**
	* Obtains the license challenge and an optional URL where it should be sent.
	*
	* param[in]  cert The optional buffer containing a device certificate
	* param[out] outUrl Optional output URL where the challenge should be sent.
	* param[out] outChallenge The license challenge.
	* return Error code returned from the agent or success.*/
	public native int GetLicenseChallenge(byte[] cert, StringBuffer outUrl, ByteArrayOutputStream outChallenge);
	
	/**
	* Obtains the license challenge and an optional URL where it should be sent.
	*
	* @param keyId Defines the unique key ID identifier of the content for
	* which a license challenge should be created.
	* @param outUrl Optional output URL where the challenge should be sent.
	* @param outChallenge The license challenge.
	* @return Error code returned from the agent or success.
	*/
	public native int GetLicenseChallengeFromKID(String keyId, StringBuffer outUrl,
		ByteArrayOutputStream outChallenge);
	
   /**
    Adds a license to the license database and store (add license).
   param[in] license A byte buffer containing the license as it is received from the server.
   return Error code returned from the agent or success.
   */
   public native int AddLicense(byte[] license);
    
   /**
    Obtains the device certificate.
   param[out] outChallenge returned challenge
   return Error code returned from the agent or success.
   */
   public native int GetDeviceCertificate(ByteArrayOutputStream outChallenge);
	  
   /**
      param[in] response The response to a meter challenge.
      param[out] pSequenceId Will receive the sequence ID
      return Error code returned from the agent or success
   */
   public native int SetMeterResponse(byte[] response, MutableLong pSequenceId);
   
   
   /** The sync list is a list of licenses found in the clients license store database.

param[in] fromSeqId sequence ID to start at
param[in] toSeqId sequence ID to finish at
param[in] minBeginSeqId minimum start sequence ID
param[in] minCountSeqId minimum sequence ID count
param[out] pBeginSeqId Will receive the begin sequence ID of the returned data
param[out] pCountSeqId Will receive the count sequence ID of the returned data
param[out] msdata media success data
return Error code returned from the agent or success.*/
 public native int GetSyncList(long fromSeqId, long toSeqId, long minBeginSeqId,
		long minCountSeqId, MutableLong pBeginSeqId, MutableLong pCountSeqId, ByteArrayOutputStream msdata);

/**
 * Sends a meter challenge query.
 * <p>
 * param[in] nextChallenge the challenge
 * return value returned from the agent or success
 */
  public native int SendMeterChallengeQuery(String nextChallenge);

  /**Maintains the license store database.
    return Error code returned from the agent or success.*/
    public native int LicenseStoreMaintenance();

   /**PurgeStreamingLicenses purges all streaming licenses from the
      license store
      return Error code returned from the agent or success.
      */
   public native int PurgeStreamingLicenses();

  /**
   * Gets a meter challenge.
   * param[out] challenge
   * return value returned from the agent or success
   */
  public native int GetMeterChallenge(ByteArrayOutputStream challenge);

  /**Opens the license extension */
  public native int OpenLicenseExtension();
   
  /** Closes the license extension */
  public native void CloseLicenseExtension();

};  
///////// end PVWmdrmLicenseExtensionInterface //////////////////



private static native String nativeMapDRMresult(int retVal);

}
