package cn.privenex.sdk.delegate;

/**
 * 广告工厂代理
 */
public class LotAdFactoryDelegate {

    /**
     * SDK 支持的特性 ID
     */
    public static final int[] NSDK_SUPPORT_FEATURE = {};
}
