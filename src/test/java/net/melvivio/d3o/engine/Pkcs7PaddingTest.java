package net.melvivio.d3o.engine;

import static org.junit.Assert.assertArrayEquals;

import java.util.Arrays;

import org.junit.Test;

/** The padding that the policy's decryptor (StringTable.decrypt) removes from each decrypted policy. */
public class Pkcs7PaddingTest {
    @Test
    public void unpadGivesBackWhatWasPadded() {
        Pkcs7Padding padding = new Pkcs7Padding();
        // 17 bytes take 15 pad bytes; 32 bytes, a whole number of blocks, take a block of their own
        for (int length : new int[]{17, 32}) {
            byte[] data = new byte[length];
            Arrays.fill(data, (byte) 5);
            assertArrayEquals("length " + length, data, padding.unpad(padding.pad(data, 16), 16));
        }
    }
}
