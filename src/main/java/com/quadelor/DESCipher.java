/*
 * Encrypts and decrypts strings with DES in CBC mode under the fixed iv1, and XORs Base64-decoded
 * bytes with one key byte. The String-key methods build keys from the static keyFactory, which
 * only Instance() sets, so Instance() must run before them. decryptRequest, encryptData and
 * decryptData call Instance() themselves.
 */
package com.quadelor;

import android.annotation.SuppressLint;

import javax.crypto.Cipher;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESKeySpec;
import javax.crypto.spec.IvParameterSpec;

public class DESCipher {	
	
	static private DESCipher instance = null;
	static private SecretKeyFactory  keyFactory = null;
	private static final byte[] iv1 = new byte []{0x12, 0x34, 0x56, 0x78, (byte)0x90, (byte)0xAB, (byte)0xCD, (byte)0xEF};
	static private final String Algorithm	= "DES/CBC/PKCS5Padding";
	static public synchronized DESCipher   Instance()
	{
		if (null == instance)
		{
			instance = new DESCipher();
			try 
			{
				// If this lookup throws, keyFactory stays null and both String-key methods fall
				// into their catch and return an empty array.
				keyFactory = SecretKeyFactory.getInstance("DES");
			} 
			catch (Exception e) {
			}
		}
		
		return instance;
	}
	
	public byte[] encryptToDES(SecretKey key, String info, IvParameterSpec zeroIv)
	{
		byte[] cipherByte = null;
		try 
		{
			Cipher cipher = Cipher.getInstance(Algorithm);  
		    cipher.init(Cipher.ENCRYPT_MODE, key, zeroIv);
		    cipherByte = cipher.doFinal(info.getBytes());
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return cipherByte;
	}
	
	public byte[] encryptToDES(String key, String info)
	{ 
		byte[] bs = null;
	    try 
	    {  
	        // DESKeySpec reads the first 8 bytes of the key and throws for fewer, so a key such as
	        // "abc" yields an empty array; a cipher failure in the inner call yields null instead.
	        DESKeySpec dks = new DESKeySpec(key.getBytes()); 
	        SecretKey securekey = keyFactory.generateSecret(dks);  
	        
	        IvParameterSpec zeroIv = new IvParameterSpec(iv1);
	        
	        bs = encryptToDES(securekey, info, zeroIv);
	    } 
	    catch (Exception e)
	    {  
	    	bs = new byte[0]; 
	    }
	    
	    return bs;
	} 
	 
	public byte[] decryptByDES(SecretKey key,  byte[] info, IvParameterSpec zeroIv)
	{
		byte[] cipherByte = null;
		try 
		{
			Cipher cipher = Cipher.getInstance(Algorithm);
			cipher.init(Cipher.DECRYPT_MODE, key, zeroIv);
			cipherByte = cipher.doFinal(info);
		} 
		catch (Exception e) 
		{
			e.printStackTrace();
		}
		
		return cipherByte;
	}
	
	public byte[] decryptByDES(String key, byte[] info)
	{
		byte[] bs = null;
	    try 
	    {
	        DESKeySpec dks = new DESKeySpec(key.getBytes());
	        SecretKey securekey = keyFactory.generateSecret(dks);
	        
	        IvParameterSpec zeroIv = new IvParameterSpec(iv1);
	        bs = decryptByDES(securekey, info, zeroIv);
	    } 
	    catch (Exception e) 
	    {  
	    	bs = new byte[0]; 
	    }
	    
	    return bs;
	}
	
	public synchronized String MP7EnAndDecrypt(int key, String base64)
	{
		String ret = null;
		
		try 
		{	
			// Returns null when the decode or the UTF-8 conversion throws.
			byte [] tmp = encryptDecryptByte(Base64.decode(base64),key);
			ret = new String(tmp, "UTF-8");
		} 
		catch (Exception e)  
		{
		}
		
		return ret;
	}
	
	// 加解密双向
    public synchronized byte[] encryptDecryptByte(byte[] bs, int key) {
        // The length is read before the try, so a null array throws to the caller. XOR is its own
        // inverse: 0x41 ^ 0x20 gives 0x61 and 0x61 ^ 0x20 gives 0x41 again, and a key of 0x120
        // acts like 0x20 after the cast.
        byte[] ret = new byte[bs.length];
        try {
            for (int i = 0; i < bs.length; i++) {
                ret[i] = (byte) (bs[i] ^ key);
            }
        } catch (Exception e) {
        }
        return ret;
    }
    
	public synchronized String decryptRequest(String src, String base64)
	{
		String s = null;
		
		try 
		{
			// Characters 6 to 11 of src plus "ky" form the 8-character key, so "ABCDEFGHIJKLM"
			// gives "GHIJKLky"; a shorter src returns null.
			if (src.length() >= 13) 
			{
				String tmp = src.substring(6, 12) + "ky";
				byte[] temp = Base64.decode(base64);
				s = new String(DESCipher.Instance().decryptByDES(tmp, temp));
			}
		} 
		catch (Exception e) 
		{  
		}
		
		return s;
	}
	
	public synchronized String encryptData(String key, String data)
	{
		String s = null;
		try 
		{ 
			byte[] temp = DESCipher.Instance().encryptToDES(key, data);
			s = Base64.encode(temp);
		} 
		catch (Exception e)
		{
		}
		
		return s;
	}
	
	@SuppressLint("NewApi")
	public synchronized String decryptData(String key, String data)
	{
		String s = "";
		// Empty data or key returns an empty string, and null for either throws because isEmpty
		// runs outside the try; any decode or decrypt failure returns null.
		if ( !data.isEmpty() && !key.isEmpty() )
		{
			try 
			{ 
				byte [] temp = DESCipher.Instance().decryptByDES(key, Base64.decode(data));
				s = new String(temp);
			} 
			catch (Exception e)
			{ 
				s = null;
			} 
		}
		return s;
	}
}
