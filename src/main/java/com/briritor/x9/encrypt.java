package com.briritor.x9;

/**
 * Every method here is native, and each length argument is passed separately from its array, so
 * callers must keep the two in step.
 */
public final class encrypt {
    /**
     * 生成RSA秘钥
     */
    public native byte[] genRsaKey();

    /**
     * @param sign  要签名的数据
     * @param len   签名数据的长度
     * @param key   密钥
     * @param keyen 私钥、公钥的长度
     * @param pading 填充方式
     *
     * @return 签名的字节流
     *
     * RSA 私钥签名
     */
    public native byte[] rsaSignature(byte[] sign, int len, byte[] key, int keyen,String pading);

    /**
     * @param data  经过签名的数据
     * @param data_len 数据长度
     *
     * @param sign  签名
     * @param sign_len 数据长度
     *
     * @param pading 填充方式
     *
     * @return 验证结果
     *
     * 对已签名数据进行验证
     */
    public native int rsaVerify(byte[] data, int data_len, byte[] sign, int sign_len, String pading);

    /**
     * @param data  要加密的数据
     * @param len   要加密的数据的长度
     * @param key   密钥
     * @param key_len   私钥、公钥的长度
     * @return 加密后的Byte
     * <p>
     * RSA 加密
     */
    public native byte[] rsaEncrypt(byte[] data, int len, byte[] key, int key_len);

    /**
     * @param data  要解密的数据
     * @param len   要解密的数据的长度
     * @param key   密钥
     * @param key_len   私钥、公钥的长度
     * @return  解密后的字节流
     *
     * RSA 解密
     */
    public native byte[] rsaDecrypt(byte[] data, int len, byte[] key, int key_len);

    /**
     * @return  获取默认的AES秘钥
     */
    public native byte[] getDefaultAesKey();

    /**
     * No doc is given for this key getter; it returns raw bytes from the native side, like
     * getDefaultAesKey.
     */
    public native byte[] getUavAesKey();

    /**
     * @param content 要加密的数据
     * @param len   数据长度
     * @param key   要加密的参数之一，密钥
     * @param key_len   密钥长度
     * @param iv    向量
     * @param iv_len    向量长度
     * @return  加密后的字节流
     * AES加密
     */
    public native byte[] aesEncrypt(byte[] content, int len, byte[] key, int key_len, byte[] iv, int iv_len);

    /**
     * @param context 要解密的数据
     * @param len   数据长度
     * @param key   要解密的参数之一，密钥
     * @param key_len   密钥长度
     * @param iv    向量
     * @param iv_len    向量长度
     * @return  解密后的数据
     *
     * AES 解密
     */
    public native byte[] aesDecrypt(byte[] context, int len, byte[] key, int key_len, byte[] iv, int iv_len);

    /**
     * @param key   密钥
     * @param iv    向量
     * @return  设置结果
     *
     * 设置AES密钥
     */
    public native int setAesKey(String key, String iv);

    static {
        // The native methods above can only be called after this class is initialised, because the
        // static block loads the "encrypt" library first.
        System.loadLibrary("encrypt");
    }


}
