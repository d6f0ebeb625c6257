/*
 * Turns a string array into bytes and back with DataOutputStream.writeUTF and
 * DataInputStream.readUTF, which store each string as a two-byte length followed by modified
 * UTF-8. No count is written, so decodeStrings must be told how many strings to read, and asking
 * for more than were written ends in an EOFException.
 */
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * 二进制转字符串，字符串转二进制
 */
public final class StringArrayCodec {

    /**
     * 将字符串数组转为二进制。
     */
    public static byte[] encodeStrings(final String[] array) throws IOException {
        final ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        final DataOutputStream dataOutputStream = new DataOutputStream(byteArrayOutputStream);
        for (int i = 0; i < array.length; ++i) {
            // A string whose encoded form exceeds 65535 bytes makes writeUTF throw.
            dataOutputStream.writeUTF(array[i]);
        }
        byteArrayOutputStream.close();
        dataOutputStream.close();
        // Closing a ByteArrayOutputStream has no effect, so its bytes are still returned here.
        return byteArrayOutputStream.toByteArray();
    }

    /**
     * 将二进制转为字符串数组，读取 n 个字符串。
     */
    public static String[] decodeStrings(final byte[] array, final int n) throws IOException {
        final ByteArrayInputStream byteArrayInputStream = new ByteArrayInputStream(array);
        final DataInputStream dataInputStream = new DataInputStream(byteArrayInputStream);
        final String[] array2 = new String[n];
        for (int i = 0; i < n; ++i) {
            array2[i] = dataInputStream.readUTF();
        }
        byteArrayInputStream.close();
        dataInputStream.close();
        return array2;
    }
}
