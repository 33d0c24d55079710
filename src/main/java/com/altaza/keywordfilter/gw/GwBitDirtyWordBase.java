package com.altaza.keywordfilter.gw;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

/**
 * Bit算法敏感词过滤器
 * 
 * 针对网关通道
 */
public abstract class GwBitDirtyWordBase implements IGwDirtyWord
{

    /**
     * Maps each gateway id to its word set and bit tables. The map is cleared and refilled in
     * place on every load, so filterDirty takes the same lock.
     */
    private Map<Short, GwBitDirtyWordMemory> gwBitDirtyWordMap = new HashMap<Short, GwBitDirtyWordMemory>();
    
    /**
     * 加载各网关通道的敏感词
     *
     * @param dirtyList
     */
    protected synchronized void loadDirtyWord(List<GwDirtyWordEntity> dirtyList)
    {
        // Every load starts from empty. A gateway missing from the new list has no words
        // afterwards, and filterDirty returns null for it.
        gwBitDirtyWordMap.clear();
        if (dirtyList == null || dirtyList.size() <= 0)
        {
            return;
        }
        for (GwDirtyWordEntity entity : dirtyList)
        {
            short gatewayId = entity.getGatewayId();
            String word = entity.getDirtyWord();

            if (StringUtils.isBlank(word))
            {
                continue;
            }
            
            GwBitDirtyWordMemory gwDirtyWordMemory = checkGwMemory(gatewayId);
            Set<String> dirtySet = gwDirtyWordMemory.getDirtySet();
            BitSet firstCharCheck = gwDirtyWordMemory.getFirstCharCheck();
            BitSet noFirstCharCheck = gwDirtyWordMemory.getNoFirstCharCheck();
            BitSet lastCharCheck = gwDirtyWordMemory.getLastCharCheck();
            int dirtyWordMaxLength = gwDirtyWordMemory.getDirtyWordMaxLength();
            // Trimming happens after the blank check, so the word keeps at least one char and
            // wordArr[0] is always present.
            word = word.trim();

            // 判断词是否已被包含
            if (contains(dirtySet, word))
            {
                continue;
            }
            
            // By this point contains has already dropped any stored words that start with this
            // word. A word that starts with a stored word never reaches here.
            dirtySet.add(word);

            char[] wordArr = word.toCharArray();
            // Bits are indexed by char code. firstCharCheck marks chars that can start a word, and
            // noFirstCharCheck marks every char after the first.
            firstCharCheck.set(wordArr[0], true);

            for (int i = 1; i < wordArr.length; i++)
            {
                noFirstCharCheck.set(wordArr[i], true);
            }

            // Only positions whose char is in lastCharCheck lead to a set lookup in filterDirty.
            lastCharCheck.set(wordArr[wordArr.length - 1], true);

            // Longest word for this gateway, in chars. It bounds the scan window in filterDirty.
            dirtyWordMaxLength = Math.max(dirtyWordMaxLength, wordArr.length);
            gwDirtyWordMemory.setDirtyWordMaxLength(dirtyWordMaxLength);
        }

        return;
    }

    /**
     * 判断是否重复
     * 
     * @param tmpDirty
     * @param word
     * @return
     */
    private boolean contains(Set<String> tmpDirty, String word)
    {
        // Keeps only the shortest of words that share a prefix. Loading "abc" then "ab" removes
        // "abc" and adds "ab". Loading "ab" then "abc" skips "abc". Removals wait in removeWords
        // because the set cannot change while it is being iterated.
        boolean isContains = false;
        ArrayList<String> removeWords = new ArrayList<String>();

        // 判断该词包含在已加载的词之内
        for (String dirtyword : tmpDirty)
        {
            // 该词被包含，移除这个词
            if (dirtyword.startsWith(word))
            {
                removeWords.add(dirtyword);
            }
            else if (word.startsWith(dirtyword))
            {
                // 该词包含其他词
                isContains = true;
                break;
            }
        }

        // 移除已包含的词
        tmpDirty.removeAll(removeWords);

        return isContains;
    }

    /**
     * 敏感词过滤
     * @param gatewayId
     * @param text
     * @return
     */
    @Override
    public synchronized String filterDirty(short gatewayId, String text)
    {
        if (StringUtils.isBlank(text))
        {
            return null;
        }

        if (!existGwMemory(gatewayId))
        {
            return null;
        }
        
        GwBitDirtyWordMemory gwDirtyWordMemory = gwBitDirtyWordMap.get(gatewayId);
        Set<String> dirtySet = gwDirtyWordMemory.getDirtySet();
        BitSet firstCharCheck = gwDirtyWordMemory.getFirstCharCheck();
        BitSet noFirstCharCheck = gwDirtyWordMemory.getNoFirstCharCheck();
        BitSet lastCharCheck = gwDirtyWordMemory.getLastCharCheck();
        int dirtyWordMaxLength = gwDirtyWordMemory.getDirtyWordMaxLength();
        
        // For each start index whose char can begin a word, this tries lengths 1 up to
        // dirtyWordMaxLength. It stops at the first char that cannot follow. Example: with a max
        // of 4 and a 6-char text, index 0 tests substrings of length 1, 2, 3 and 4. The first
        // match by start position wins, shortest first.
        int index = 0;
        char[] textArr = text.toCharArray();
        while (index < textArr.length)
        {
            if (firstCharCheck.get(textArr[index]))
            {
                // The bound keeps index + j inside the text and the substring length at most
                // dirtyWordMaxLength.
                for (int j = 0; j < Math.min(dirtyWordMaxLength, textArr.length - index); j++)
                {
                    if (j > 0 && !noFirstCharCheck.get(textArr[index + j]))
                    {
                        break;
                    }

                    if (lastCharCheck.get(textArr[index + j]))
                    {
                        String sub = new String(textArr, index, j + 1);
                        if (dirtySet.contains(sub))
                        {
                            return sub;
                        }
                    }

                }
            }
            index++;
        }

        return null;
    }

    
    /**
     * 获取该网关的敏感词内存数据，不存在则创建
     *
     * @param gatewayId
     * @return
     */
    private GwBitDirtyWordMemory checkGwMemory(short gatewayId)
    {
        GwBitDirtyWordMemory gwBitDirtyWordMemory = null;
        // The short id is autoboxed to Short to match the map key type.
        if (!gwBitDirtyWordMap.keySet().contains(gatewayId))
        {   // 该网关未加载
            gwBitDirtyWordMemory = new GwBitDirtyWordMemory();
            // 放入Map
            gwBitDirtyWordMap.put(gatewayId, gwBitDirtyWordMemory);
        }
        else
        {
            gwBitDirtyWordMemory = gwBitDirtyWordMap.get(gatewayId);
        }
        
        return gwBitDirtyWordMemory;
    }
    
    /**
     * 判断该网关内存数据是否存在
     *
     * @param gatewayId
     * @return
     */
    private boolean existGwMemory(short gatewayId)
    {
        return gwBitDirtyWordMap.keySet().contains(gatewayId);
    }
    
}
