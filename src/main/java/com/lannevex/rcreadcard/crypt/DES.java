/*
 * Provides single DES and two-key triple DES over hex strings, in ECB and CBC modes, plus two MAC
 * routines built on CBC. Each public method checks the key's hex length and trims the data to
 * whole blocks with getData. It then calls ECBCrypt or CBCCrypt, which turn the hex into bytes,
 * run encode or decode, and turn the result back into uppercase hex.
 */
package com.lannevex.rcreadcard.crypt;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

public class DES {
	/**
	 * Raw DES in ECB mode without padding, so bdata must be a multiple of 8 bytes and bkey must be
	 * 8 bytes; any JCE failure is printed and null is returned instead of thrown.
	 */
	private static byte[] encode(byte[] bdata, byte[] bkey){

		try {
	        SecretKey deskey = new SecretKeySpec(bkey, "DES");
			Cipher cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.ENCRYPT_MODE, deskey);
			return cipher.doFinal(bdata);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Inverse of encode, with the same block and key rules and the same null result on failure.
	 */
	private static byte[] decode(byte[] bdata, byte[] bkey) {
		SecretKey deskey = new SecretKeySpec(bkey, "DES");
		Cipher cipher;
		try {
			cipher = Cipher.getInstance("DES/ECB/NoPadding");
			cipher.init(Cipher.DECRYPT_MODE,deskey);
			return cipher.doFinal(bdata);
		} catch (NoSuchAlgorithmException e) {
			e.printStackTrace();
		} catch (NoSuchPaddingException e) {
			e.printStackTrace();
		} catch (InvalidKeyException e) {
			e.printStackTrace();
		} catch (IllegalBlockSizeException e) {
			e.printStackTrace();
		} catch (BadPaddingException e) {
			e.printStackTrace();
		}
		return null;
	}

    /**
     * Runs the whole byte array through one cipher call. For 3DES the 32-digit key is split into
     * two 8-byte halves L and R, and encryption is E(L) of D(R) of E(L).
     */
    private static String ECBCrypt(String mode, String type, String data, String key){
    	byte[] enbdata=null;
		byte[] bdata = string2bytes(data);

		if (mode.toUpperCase()=="SDES"){
    	    byte[] bkey = string2bytes(key);

			if (type.toUpperCase()=="EN") enbdata=encode(bdata, bkey);

			if (type.toUpperCase()=="DE") enbdata=decode(bdata, bkey);
		}

		if (mode.toUpperCase()=="3DES"){
    	    byte[] bkey_L = string2bytes(key.substring(0,16));
    	    byte[] bkey_R = string2bytes(key.substring(16));

    	    if (type.toUpperCase()=="EN") enbdata=encode(decode(encode(bdata, bkey_L), bkey_R), bkey_L);

			// Decryption undoes the encryption chain in reverse order, with the left half again
			// first and last.
			if (type.toUpperCase()=="DE") enbdata=decode(encode(decode(bdata, bkey_L), bkey_R), bkey_L);
		}

		return byte2hexstring(enbdata);
    }

    /**
     * Each 16-digit block is chained through xdata, which starts as icv and so must be 16 hex
     * digits; the output of every block is appended to rdata.
     */
    private static String CBCCrypt(String mode, String type, String icv, String data, String key)
    {
		String xdata = icv;
   	 	byte[] bs = new byte[data.length()];
   	 	String rdata="";

   	 	while (data.length()>=16){

   	 		if (mode.toUpperCase()=="SDES"){
   	    	    byte[] bkey = string2bytes(key);

   	    	    if (type.toUpperCase()=="EN"){
   	    	    	// XORs the previous cipher block (or icv) into the plain block, then encrypts;
   	    	    	// the result is both output and the next chaining value.
   	    	    	xdata = byte2hexstring(encode(string2bytes(xor(xdata, data.substring(0,16))), bkey));
   	    	 		rdata = rdata + xdata;
   				}

   	    	    if (type.toUpperCase()=="DE"){
   	    	    	// Decrypts the block and XORs it with the previous cipher block to recover the
   	    	    	// plaintext; the untouched cipher block then becomes the next chaining value.
   	    	    	xdata = xor(xdata, byte2hexstring(decode(string2bytes(data.substring(0,16)), bkey)));
   	    	 		rdata = rdata + xdata;
   	    	 		xdata = data.substring(0,16);
   				}

			}

   	 		if (mode.toUpperCase()=="3DES"){
   	    	    byte[] bkey_L = string2bytes(key.substring(0, 16));
   	    	    byte[] bkey_R = string2bytes(key.substring(16));

   	    	    if (type.toUpperCase()=="EN") {
   	    	    	xdata = byte2hexstring(encode(decode(encode(string2bytes(xor(xdata, data.substring(0,16))), bkey_L), bkey_R), bkey_L));
   	    	 		rdata = rdata + xdata;
   				}

   	    	   if (type.toUpperCase()=="DE") {
   	    		  xdata = xor(xdata, byte2hexstring(decode(encode(decode(string2bytes(data.substring(0,16)), bkey_L), bkey_R), bkey_L)));
   	   	 		  rdata = rdata + xdata;
   	   	 		  xdata = data.substring(0, 16);
   				}

  			}

   	 		// Drops the processed block: 32 input digits make the loop run twice, and an empty
   	 		// string skips it and returns an empty string.
   	 		data = data.substring(16);

    	}

  	 	// Uppercased because xor emits lowercase digits on the decryption path.
  	 	return rdata.toUpperCase();

    }

   /**
    * Lengths are counted in hex digits: 16 for one 8-byte key, 32 for two halves; any other mode
    * passes.
    */
   private static boolean CheckKey(String mode, String key){

	   int keyLength = key.length();

	    if ((mode.toUpperCase() == "SDES") && keyLength != 16){
	    	return false;
	    }
	    if ((mode.toUpperCase() == "3DES") && keyLength != 32){
	        return false;
	    }
	   	return true;
    }

   /**
    * Keeps only whole 8-byte blocks. With 37 digits, 37 % 16 = 5 digits are dropped, leaving 32;
    * fewer than 16 digits give null.
    */
   private static String getData(String data){

   		int dataLength = data.length();

	   	//只取整个数据块，丢弃不整数的部分
	   	if (dataLength < 16){
	   		return null;
	   	}
		if (dataLength % 16 != 0){
			data = data.substring(0, dataLength - dataLength % 16);
		}
	   	return data;
    }

   public static String ECB_SDES_EN(String data, String key){

		if  (!CheckKey("SDES", key)){
			throw new RuntimeException();
		}
     		data = getData(data);
		return ECBCrypt("SDES","EN",data, key);
    }

   public static String ECB_SDES_DE(String data,String key){

	    if  (!CheckKey("SDES", key)){
			throw new RuntimeException();
		}
	     	data = getData(data);
		return ECBCrypt("SDES","DE", data, key);
    }

   public static String ECB_3DES_EN(String data,String key){

	   if  (!CheckKey("3DES", key)){
			throw new RuntimeException();
		}
	     	data = getData(data);
		return ECBCrypt("3DES", "EN", data, key);
    }

   public static String ECB_3DES_DE(String data,String key){

	   if  (!CheckKey("3DES", key)){
			throw new RuntimeException();
			}
	    	data = getData(data);
		return ECBCrypt("3DES", "DE", data, key);
    }
   public static String CBC_SDES_EN(String icv, String data, String key){

	   if  (!CheckKey("SDES", key)){
			throw new RuntimeException();
			}
	   		data = getData(data);
		return CBCCrypt("SDES","EN", icv, data, key);
    }
   public static String CBC_SDES_DE(String icv,String data,String key){

		if  (!CheckKey("SDES", key)){
			throw new RuntimeException();
		}
     		data = getData(data);
		return CBCCrypt("SDES","DE", icv, data, key);
    }
   public static String CBC_3DES_EN(String icv, String data,String key){

	   if  (!CheckKey("3DES", key)) {
		   throw new RuntimeException();
	   }
       data = getData(data);
	   return CBCCrypt("3DES","EN",icv, data, key);
   }
   public static String CBC_3DES_DE(String icv, String data,String key){

		if  (!CheckKey("3DES", key)){
			throw new RuntimeException();
		}
	    	data = getData(data);
		return CBCCrypt("3DES","DE",icv, data, key);
    }
   /**
    * Keeps the last 16 hex digits, which is the final CBC cipher block; a key of any length other
    * than 16 or 32 digits gives null.
    */
   public static String ANSI99MAC(String icv, String data, String key){

	    String mac=null;
     	data = getData(data);
		if (key.length()==16) {
			mac = CBC_SDES_EN(icv, data, key);
			mac = mac.substring(mac.length() - 16);
 		}
		if (key.length()==32) {
			mac = CBC_3DES_EN(icv, data, key);
			mac = mac.substring(mac.length() - 16);
 		}
		return mac;
    }
   /**
    * A single block is CBC-encrypted with the full key. Longer data is CBC-encrypted with single
    * DES under the left key half up to its last block. That last cipher block is XORed with the
    * final data block and encrypted in ECB with the full key. With 48 digits, the first 32 go
    * through CBC.
    */
   public static String PBOCMAC(String icv, String data, String key){
	   String mac = null;
	   data = getData(data);
	   if (data.length() == 16) {
		   if (key.length()==16) {
			   mac = CBC_SDES_EN(icv, data, key);
			   mac = mac.substring(mac.length() - 16);
		   }
		   if (key.length()==32) {
			   mac = CBC_3DES_EN(icv, data, key);
			   mac = mac.substring(mac.length() - 16);
		   }
	   }

	   if (data.length() > 16) {
		   String enData = CBC_SDES_EN(icv, data.substring(0, data.length() - 16), key.substring(0, 16));
		   String xorData1 = enData.substring(enData.length() - 16);
		   String xorData2 = data.substring(data.length() - 16);
		   String xorRes = xor(xorData1, xorData2);
		   mac = key.length() == 16 ? ECB_SDES_EN(xorRes, key) : ECB_3DES_EN(xorRes, key);
		   mac = mac.substring(mac.length() - 16);
	   }
	   return mac;

   }


   /**
    * Masking with 0xFF stops sign extension, and single digits get a leading zero, so byte -1
    * gives FF and 10 gives 0A.
    */
   private static String byte2hexstring(byte[] bytes){

        String ss="";
        for (byte b:bytes){
          String s = Integer.toHexString(b & 0xFF).toUpperCase();
           if (s.length()==1) s="0" + s;
           ss = ss + s;
        }

        return ss.toUpperCase();
    }

    /**
     * Reads two hex digits per byte, so the length must be even; FF parses as 255 and is cast to
     * byte -1.
     */
    private static byte[] string2bytes(String data){

        byte[] bytes = new byte[data.length() / 2];
        for (int i = 0;i < data.length() ;i += 2 ) {
            String s = data.substring(i,i+2);
            int si = Integer.parseInt(s, 16);
            bytes[i / 2] = (byte) si;
        }
        return bytes;
    }

    /**
     * Works digit by digit over the length of s1, so s2 must be at least as long; A XOR F gives 5,
     * and the output is lowercase.
     */
    public static String xor(String s1, String s2)
    {
   	    String xordata = "";

   	    for (int i = 0; i < s1.length(); i++){
   	    	int digit1 = Integer.parseInt(s1.substring(i, i+1), 16);
   	    	int digit2 = Integer.parseInt(s2.substring(i, i+1), 16);
   	    	xordata = xordata + Integer.toHexString(digit1 ^ digit2);
    	}
  	    return xordata;
    }

}
