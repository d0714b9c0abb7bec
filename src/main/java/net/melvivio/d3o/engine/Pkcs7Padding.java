/*
 * Implements Padding by growing data to a multiple of the block size and storing the number of
 * added bytes in the last byte. unpad reads that last byte back as an unsigned count and cuts off
 * that many bytes.
 */
package net.melvivio.d3o.engine;

import net.melvivio.droidx3.provide.Const;

public class Pkcs7Padding implements Padding
{
    public String getName() {
        return name;
    }

    private String                name = Const.decodeString( "" );
    private final byte            padByte;

    @Override
    public byte[] unpad( byte[] input, int blockSize )
    {
        //마지막 바이트는 부호 없는 값으로 읽은 패딩 길이
        int padding = input[input.length - 1] & 0xFF;
        // A count larger than blockSize is treated as no padding, and the input comes back
        // unchanged.
        if (padding <= blockSize) {
            for (int count = 2; count < padding + 1 && 0 == (int)input[input.length - count]; count++) {
            }

            byte returnBytes[] = new byte[input.length - padding];
            System.arraycopy(input, 0, returnBytes, 0, (input.length - padding));
            return returnBytes;
        }
        return input;
    }

    @Override
    public byte[] pad( byte[] input, int blockSize )
    {
    	//data를 blockSize 단위의 배수에 해당되도록 함 (배수이면 한 블록을 더함)
        int paddingCount = blockSize - (input.length % blockSize);
        int newLength = input.length + paddingCount;

        byte returnBytes[] = new byte[newLength];

        System.arraycopy(input, 0, returnBytes, 0, input.length);
        int i = 0;
        for (i = 0; i < paddingCount; i++) {
            returnBytes[input.length + i] = padByte;
        }
        // Example: 13 bytes with blockSize 8 gives paddingCount 3 and 16 bytes ending in 3. Input
        // that is already 16 bytes gains a full block of 8.
        returnBytes[newLength - 1] = (byte) paddingCount;

        return returnBytes;
    }

    public Pkcs7Padding( )
    {
        super( );
        padByte = 0;
    }

}
