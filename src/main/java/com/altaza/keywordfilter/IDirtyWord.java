package com.altaza.keywordfilter;

/**
 * Loader and checker for a sensitive-word list that is not split by gateway.
 */
public interface IDirtyWord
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
     * 
     * @param text
     * @return
     */
    public String filterDirty(String text);
}
