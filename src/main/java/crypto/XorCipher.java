package crypto;

/**
 * XOR 加密解密工具类
 * 提供字符串和字节数组的异或加密功能
 */
public class XorCipher {
    /**
     * 使用指定密钥对字节数组进行 XOR 运算
     * @param input 待处理的字节数组
     * @param key 加密密钥
     * @return 处理后的字节数组
     */
    public static byte[] xorBytes(byte[] input, String key) {
        final int length = input.length;
        final int keyLength = key.length();
        
        for (int i = 0; i < length; i++) {
            input[i] ^= key.charAt(i % keyLength);
        }
        
        return input;
    }

    /**
     * 使用指定密钥对字节数组进行 XOR 运算，并返回字符串
     * @param input 待处理的字节数组
     * @param key 加密密钥
     * @return 处理后的字符串
     */
    public static String xorString(byte[] input, String key) {
        final int length = input.length;
        final int keyLength = key.length();
        
        for (int i = 0; i < length; i++) {
            input[i] ^= key.charAt(i % keyLength);
        }
        
        return new String(input);
    }

    public static String decrypt(byte[] input, String key) {
        return xorString(input, key);
    }
}
