package com.altaza.keywordfilter.gw;

import java.io.Serializable;

/**
 * 网关敏感字实体
 */
public class GwDirtyWordEntity implements Serializable
{
    private static final long serialVersionUID = 1L;

    public static final int FLAG_TRUE = 1;

    public static final int FLAG_FALSE = 0;

    /**
     * 网关ID
     */
    private short gatewayId;
    
    /**
     * 敏感词
     */
    private String dirtyWord;

    /**
     * 状态
     */
    private int flag;

    /**
     * @return the gatewayId
     */
    public short getGatewayId()
    {
        return gatewayId;
    }

    /**
     * @param gatewayId the gatewayId to set
     */
    public void setGatewayId(short gatewayId)
    {
        this.gatewayId = gatewayId;
    }

    /**
     * @return the flag
     */
    public int getFlag()
    {
        return flag;
    }

    /**
     * @param flag the flag to set
     */
    public void setFlag(int flag)
    {
        this.flag = flag;
    }

    /**
     * @return the dirtyWord
     */
    public String getDirtyWord()
    {
        // Replaces null with "" and stores it, so this getter never returns null and loaders only
        // need the blank check.
        if (dirtyWord == null)
        {
            dirtyWord = "";
        }
        return dirtyWord;
    }

    /**
     * @param dirtyWord the dirtyWord to set
     */
    public void setDirtyWord(String dirtyWord)
    {
        this.dirtyWord = dirtyWord;
    }
    
    @Override
    public String toString()
    {
      // Prints the flag and the word as "flag-word", for example "1-abc". gatewayId is not
      // included.
      StringBuffer sb = new StringBuffer().append(getFlag()).append("-").append(getDirtyWord());
      return sb.toString();
    }

}
