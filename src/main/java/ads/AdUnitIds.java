package ads;

import crypto.XorCipher;

/**
 * 广告单元 ID 管理类
 * 仅用于存储广告单元 ID 信息
 */
public class AdUnitIds {
    // MAX Ad 单元 ID
    public static final String MAX_UNIT_ID_BANNER_KEY = XorCipher.xorString(new byte[]{
    }, "");

    public static final String MAX_UNIT_ID_INTERSTITIAL_KEY = XorCipher.xorString(new byte[]{
    }, "");

    public static final String MAX_UNIT_ID_REWARD_KEY = XorCipher.xorString(new byte[]{
    }, "");

    // TopOn 配置信息
    public static final String TOPON_APP_ID_KEY = XorCipher.xorString(new byte[]{
    }, "");
        
    public static final String TOPON_APP_KEY_KEY = XorCipher.xorString(new byte[]{
    }, "");

    // TopOn 广告单元 ID
    public static final String TOPON_UNIT_ID_BANNER_KEY = XorCipher.xorString(new byte[]{
    }, "");

    public static final String TOPON_UNIT_ID_INTERSTITIAL_KEY = XorCipher.xorString(new byte[]{
    }, "");

    public static final String TOPON_UNIT_ID_REWARD_KEY =XorCipher.xorString(new byte[]{
    }, "");
}
