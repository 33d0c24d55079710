/*
 * Holds one gateway's word set, its longest word length and three bit tables indexed by char
 * value; the loader fills them through the getters, and filterDirty only reads them.
 */
package com.altaza.keywordfilter.gw;

import java.io.Serializable;
import java.util.BitSet;
import java.util.HashSet;
import java.util.Set;

/**
 * 网关敏感字内存数据
 */
public class GwBitDirtyWordMemory implements Serializable
{
    private static final long serialVersionUID = 5794168449831201454L;

    /** 通道敏感词库 */
    private Set<String> dirtySet = new HashSet<String>();

    /**
     * Bit c is set when char c begins some loaded word.
     */
    private BitSet firstCharCheck = new BitSet(Character.MAX_VALUE);

    /**
     * Set for each char at position 1 or later in some word.
     */
    private BitSet noFirstCharCheck = new BitSet(Character.MAX_VALUE);

    /**
     * Set for the last char of each word.
     */
    private BitSet lastCharCheck = new BitSet(Character.MAX_VALUE);

    /**
     * Zero until a word is added; filterDirty tries no substring longer than this.
     */
    private int dirtyWordMaxLength = 0;
    

    public Set<String> getDirtySet()
    {
        return dirtySet;
    }

    public void setDirtySet(Set<String> dirtySet)
    {
        this.dirtySet = dirtySet;
    }

    public BitSet getFirstCharCheck()
    {
        return firstCharCheck;
    }

    public void setFirstCharCheck(BitSet firstCharCheck)
    {
        this.firstCharCheck = firstCharCheck;
    }

    public BitSet getNoFirstCharCheck()
    {
        return noFirstCharCheck;
    }

    public void setNoFirstCharCheck(BitSet noFirstCharCheck)
    {
        this.noFirstCharCheck = noFirstCharCheck;
    }

    public BitSet getLastCharCheck()
    {
        return lastCharCheck;
    }

    public void setLastCharCheck(BitSet lastCharCheck)
    {
        this.lastCharCheck = lastCharCheck;
    }

    public int getDirtyWordMaxLength()
    {
        return dirtyWordMaxLength;
    }

    public void setDirtyWordMaxLength(int dirtyWordMaxLength)
    {
        this.dirtyWordMaxLength = dirtyWordMaxLength;
    }
    
    
}
