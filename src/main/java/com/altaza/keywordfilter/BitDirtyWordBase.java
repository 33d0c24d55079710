/*
 * Finds listed words inside a text. loadDirtyWord turns a list into a word set plus three per-char
 * flag tables (can start a word, can follow the first char, can end a word) and the longest word
 * length. filterDirty uses these tables to skip positions cheaply and looks up the set only for
 * candidates. Both methods lock the instance, so a scan never sees a half-swapped set of fields.
 */
package com.altaza.keywordfilter;

import java.util.ArrayList;
import java.util.BitSet;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;

public abstract class BitDirtyWordBase implements IDirtyWord
{

	private Set<String> dirtySet = new HashSet<String>();
	private BitSet firstCharCheck = new BitSet(Character.MAX_VALUE);
	private BitSet noFirstCharCheck = new BitSet(Character.MAX_VALUE);
	private BitSet lastCharCheck = new BitSet(Character.MAX_VALUE);
	private int maxLength = 0;

	/**
	 * Builds everything in local variables and assigns the fields at the end, so each call
	 * replaces the earlier words instead of adding to them. A null or empty list leaves no words.
	 */
	protected synchronized void loadDirtyWord(List<DirtyWordEntity> dirtyList)
	{
		Set<String> tempSet = new HashSet<String>();
		BitSet tempFirstCharCheck = new BitSet(Character.MAX_VALUE);
		BitSet tempNoFirstCharCheck = new BitSet(Character.MAX_VALUE);
		BitSet tempLastCharCheck = new BitSet(Character.MAX_VALUE);
		int tempMaxLength = 0;

		if (dirtyList != null && dirtyList.size() > 0)
		{
			for (DirtyWordEntity entity : dirtyList)
			{
				String word = entity.getDirtyWord();
				if (!StringUtils.isBlank(word))
				{
					word = word.trim();
					if (!this.contains(tempSet, word))
					{
						tempSet.add(word);
						char[] wordArr = word.toCharArray();
						// isBlank above guarantees at least one char after trim, so wordArr[0]
						// exists.
						tempFirstCharCheck.set(wordArr[0], true);
						for (int i = 1; i < wordArr.length; i++)
						{
							tempNoFirstCharCheck.set(wordArr[i], true);
						}
						tempLastCharCheck.set(wordArr[wordArr.length - 1], true);
						tempMaxLength = Math.max(tempMaxLength, wordArr.length);
					}
				}
			}
		}
		this.dirtySet = tempSet;
		this.firstCharCheck = tempFirstCharCheck;
		this.noFirstCharCheck = tempNoFirstCharCheck;
		this.lastCharCheck = tempLastCharCheck;
		this.maxLength = tempMaxLength;
	}

	/**
	 * Keeps tmpDirty prefix-free. Any stored word that starts with word is removed, and the method
	 * returns true when word starts with a stored word, so the caller skips it. With {"abc"},
	 * adding "ab" removes "abc" and "ab" is kept. With {"ab"}, "abc" is rejected. An equal word is
	 * removed and then re-added by the caller.
	 */
	private boolean contains(Set<String> tmpDirty, String word)
	{
		boolean isContains = false;
		ArrayList<String> removeWords = new ArrayList<String>();
		for (String dirtyword : tmpDirty)
		{
			if (dirtyword.startsWith(word))
			{
				removeWords.add(dirtyword);
			}
			else if (word.startsWith(dirtyword))
			{
				isContains = true;
				break;
			}
		}
		tmpDirty.removeAll(removeWords);
		return isContains;
	}

	/**
	 * Returns the first listed word found, scanning start positions left to right, or null when
	 * there is no match or content is blank.
	 */
	@Override
	public synchronized String filterDirty(String content)
	{
		int index = 0;
		if (StringUtils.isBlank(content))
		{
			return null;
		}
		char[] text = content.toCharArray();
		while (index < text.length)
		{
			if (this.firstCharCheck.get(text[index]))
			{
				// j stays below both maxLength and the text left: with maxLength 4, length 10 and
				// index 8, only j = 0 and 1 (text[8..8], text[8..9]) are tried. Stops at the first
				// char no word continues with.
				for (int j = 0; j < Math.min(this.maxLength, text.length - index)
						&& (j == 0 || this.noFirstCharCheck.get(text[index + j])); j++)
				{
					if (this.lastCharCheck.get(text[index + j]))
					{
						String sub = new String(text, index, j + 1);
						if (this.dirtySet.contains(sub))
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

}
