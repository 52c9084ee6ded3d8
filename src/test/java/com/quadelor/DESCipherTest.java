/*
 * Checks DESCipher, the cipher the native side calls, through one shared instance. It covers round
 * trips and a comparison with a javax.crypto DES encryption, request decryption whose key is taken
 * from a source string, and the XOR helper.
 */
package com.quadelor;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

/** The cipher the game's native side calls. */
@RunWith(RobolectricTestRunner.class)
public class DESCipherTest {

    private final DESCipher cipher = DESCipher.Instance();

    @Test
    public void desRoundTripsAndMatchesTheProtocol() throws Exception {
        String sealed = cipher.encryptData("k3y4game", "hello 游戏");
        assertEquals("hello 游戏", cipher.decryptData("k3y4game", sealed));
        // DES/CBC/PKCS5 with the fixed IV 12 34 56 78 90 AB CD EF, Base64 text: what the other side decrypts
        Cipher des = Cipher.getInstance("DES/CBC/PKCS5Padding");
        des.init(Cipher.ENCRYPT_MODE, new SecretKeySpec("k3y4game".getBytes(), "DES"), new IvParameterSpec(
                new byte[]{0x12, 0x34, 0x56, 0x78, (byte) 0x90, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF}));
        assertEquals(java.util.Base64.getEncoder().encodeToString(des.doFinal("hello 游戏".getBytes())), sealed);
        // An empty sealed text decrypts to an empty string.
        assertEquals("", cipher.decryptData("k3y4game", ""));
    }

    @Test
    public void decryptRequestKeysOnTheSource() {
        String src = "1514764800123"; // key: characters 6-11 of the source + "ky"
        // The source 1514764800123 gives characters 6-11 "480012", so the key is "480012ky".
        assertEquals("{\"a\":1}", cipher.decryptRequest(src, cipher.encryptData("480012ky", "{\"a\":1}")));
        // A 12-character source has the same characters 6-11, yet decryptRequest returns null for
        // it, so the source's length matters as well.
        assertNull(cipher.decryptRequest("151476480012", cipher.encryptData("480012ky", "{\"a\":1}")));
    }

    @Test
    public void mp7XorsTheBase64Bytes() {
        // The bytes are XORed with 0x5A and Base64-encoded; MP7EnAndDecrypt reverses both steps.
        String hidden = Base64.encode(cipher.encryptDecryptByte("Quadelor".getBytes(), 0x5A));
        assertEquals("Quadelor", cipher.MP7EnAndDecrypt(0x5A, hidden));
    }
}
