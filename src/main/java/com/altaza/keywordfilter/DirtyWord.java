/*
 * Runs the same first-match search as CharDirtyWord, but over the bytes from String.getBytes() in
 * the platform default charset instead of over chars. Words and content are both encoded that way,
 * and maxLength counts bytes, so a match is a byte run that decodes back to a stored word.
 * dirtySqlDB must be set before loadDirty.
 */
package com.altaza.keywordfilter;

import com.techcenter.dbcore.dbbase.ISimpleFindDAO;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.apache.commons.lang.StringUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DirtyWord implements IDirtyWord
{

	private static final Logger logger = LoggerFactory
			.getLogger(DirtyWord.class);
	private ISimpleFindDAO dirtySqlDB;

	private Set<String> dirtySet = new HashSet<String>();
	private boolean[] firstCharCheck = new boolean[256];
	private boolean[] noFirstCharCheck = new boolean[256];
	private boolean[] lastCharCheck = new boolean[256];
	/**
	 * Shifts a signed byte (-128 to 127) into 0..255 so it can index the 256-entry tables. For
	 * example, byte -1 maps to 127 and byte 65 maps to 193.
	 */
	final int offset = 128;
	private int maxLength = 0;

	/**
	 * Adds to the current set and tables without resetting them first, so earlier words and flags
	 * stay.
	 */
	@Override
	public void loadDirty()
	{
		if (logger.isInfoEnabled())
		{
			logger.info("=========== DirtyWord start ===============");
		}
		List<DirtyWordEntity> temp = dirtySqlDB.findBySql();
		if (temp != null && temp.size() > 0)
		{
			for (DirtyWordEntity entity : temp)
			{
				String word = entity.getDirtyWord();
				if (!StringUtils.isBlank(word))
				{
					word = word.trim();
					if (!this.contains(dirtySet, word))
					{
						dirtySet.add(word);
						byte[] wordArr = word.getBytes();
						this.firstCharCheck[offset + wordArr[0]] = true;
						for (int i = 1; i < wordArr.length; i++)
						{
							this.noFirstCharCheck[offset + wordArr[i]] = true;
						}
						this.lastCharCheck[offset + wordArr[wordArr.length - 1]] = true;
						maxLength = Math.max(maxLength, wordArr.length);
					}
				}
			}
		}
		if (logger.isInfoEnabled())
		{
			logger.info("=========== DirtyWord end ===============");
		}
	}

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

	@Override
	public String filterDirty(String content)
	{
		int index = 0;
		if (StringUtils.isBlank(content))
		{
			return null;
		}
		byte[] text = content.getBytes();
		while (index < text.length)
		{
			if (this.firstCharCheck[offset + text[index]])
			{
				for (int j = 0; j < Math.min(this.maxLength, text.length - index)
						&& (j == 0 || this.noFirstCharCheck[offset + text[index + j]]); j++)
				{
					if (this.lastCharCheck[offset + text[index + j]])
					{
						// The byte run is decoded with the same default charset, and only a
						// decoded string equal to a stored word counts as a match.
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

	public void setDirtySqlDB(ISimpleFindDAO dirtySqlDB)
	{
		this.dirtySqlDB = dirtySqlDB;
	}
}
