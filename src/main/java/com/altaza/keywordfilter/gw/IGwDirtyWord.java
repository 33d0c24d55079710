package com.altaza.keywordfilter.gw;

/**
 * Per-gateway checker. Both bit-based bases return null for blank text, an unknown gateway or no
 * match.
 */
public interface IGwDirtyWord
{
    /** 拒绝 */
    public static final int KWE_REVOKE = 0;

    /** 屏蔽 */
    public static final int KWE_BADDY = 1;

    /**
     * 加载敏感词
     */
    public void loadDirty();

    /**
     * 敏感词检查
     * @param gatewayId
     * @param text
     * @return
     */
    public String filterDirty(short gatewayId, String text);
}
