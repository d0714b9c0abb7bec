/*
 * Base outcome type handed to ResultCallback; subclasses such as ErrorResult carry the data. It
 * also provides a text decoder whose key depends on position.
 */
package net.melvivio.droidx3.proxy;

public class Result<T> {
    public Result(ResultMarker marker) {
        this();
    }

    private Result() { }

    // XOR-decodes the text, alternating two keys from the end
    public static String decodeText(Object s){
        String intermit;
        intermit = (String) s;
        int length=intermit.length();
        char[] q=new char[length];
        int i=length-1;
        // Keys alternate from the end, 0x2 then 0x49. For a length of 3, indexes 2 and 0 use 0x2
        // and index 1 uses 0x49; "" returns "".
        while (i>=0){
            char c=intermit.charAt(i);
            int next=i-1;
            q[i]=(char)(c^0x2);
            if(next<0)break;
            i-=2;
            q[next]=(char)(intermit.charAt(next)^0x49);
        }
        return new String(q);
    }
}
