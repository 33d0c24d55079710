/*
 * Keeps one word set and three char bit tables per gateway id and reports every listed word found
 * in a text. loadDirtyWord clears and rebuilds the whole map, creating a gateway entry on its
 * first word; filterDirty reads one gateway's entry. Both are synchronized on the instance, so
 * filtering never sees a half-built map. Subclasses supply loadDirty.
 */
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
 *
 * 支持查找具体词
 *
 */
public abstract class GwBitDirtyWordBaseNew implements IGwDirtyWord {

	/**
	 * Same per-gateway layout, loading rules and lock as GwBitDirtyWordBase. Only filterDirty
	 * differs.
	 */
	private Map<Short, GwBitDirtyWordMemory> gwBitDirtyWordMap = new HashMap<Short, GwBitDirtyWordMemory>();

	/**
	 * 加载各网关通道的敏感词
	 *
	 * @param dirtyList
	 */
	protected synchronized void loadDirtyWord(List<GwDirtyWordEntity> dirtyList) {
		// Clearing comes first, so a null or empty list leaves no gateways and every filter call
		// returns null.
		gwBitDirtyWordMap.clear();
		if (dirtyList == null || dirtyList.size() <= 0) {
			return;
		}
		for (GwDirtyWordEntity entity : dirtyList) {
			short gatewayId = entity.getGatewayId();
			String word = entity.getDirtyWord();

			if (StringUtils.isBlank(word)) {
				continue;
			}

			GwBitDirtyWordMemory gwDirtyWordMemory = checkGwMemory(gatewayId);
			Set<String> dirtySet = gwDirtyWordMemory.getDirtySet();
			BitSet firstCharCheck = gwDirtyWordMemory.getFirstCharCheck();
			BitSet noFirstCharCheck = gwDirtyWordMemory.getNoFirstCharCheck();
			BitSet lastCharCheck = gwDirtyWordMemory.getLastCharCheck();
			int dirtyWordMaxLength = gwDirtyWordMemory.getDirtyWordMaxLength();
			// The word is not blank, so after trimming it has at least one char and wordArr[0]
			// exists.
			word = word.trim();

			// 判断词是否已被包含
			if (contains(dirtySet, word)) {
				continue;
			}

			// The set stays prefix-free: adding ab removes an existing abc, and abcd is then
			// skipped. Bits of a removed word stay set, so filterDirty confirms each candidate in
			// the set.
			dirtySet.add(word);

			char[] wordArr = word.toCharArray();
			firstCharCheck.set(wordArr[0], true);

			for (int i = 1; i < wordArr.length; i++) {
				noFirstCharCheck.set(wordArr[i], true);
			}

			lastCharCheck.set(wordArr[wordArr.length - 1], true);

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
	private boolean contains(Set<String> tmpDirty, String word) {
		// Removes loaded words that start with word and reports whether a loaded word is a prefix
		// of word; an exact duplicate is removed here and re-added by the caller.
		boolean isContains = false;
		ArrayList<String> removeWords = new ArrayList<String>();

		// 判断该词包含在已加载的词之内
		for (String dirtyword : tmpDirty) {
			// 该词被包含，移除这个词
			if (dirtyword.startsWith(word)) {
				removeWords.add(dirtyword);
			} else if (word.startsWith(dirtyword)) {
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
	 *
	 * @param gatewayId
	 * @param text
	 * @return
	 */
	@Override
	public synchronized String filterDirty(short gatewayId, String text) {
		if (StringUtils.isBlank(text)) {
			return null;
		}

		if (!existGwMemory(gatewayId)) {
			return null;
		}

		GwBitDirtyWordMemory gwDirtyWordMemory = gwBitDirtyWordMap.get(gatewayId);
		Set<String> dirtySet = gwDirtyWordMemory.getDirtySet();
		BitSet firstCharCheck = gwDirtyWordMemory.getFirstCharCheck();
		BitSet noFirstCharCheck = gwDirtyWordMemory.getNoFirstCharCheck();
		BitSet lastCharCheck = gwDirtyWordMemory.getLastCharCheck();
		int dirtyWordMaxLength = gwDirtyWordMemory.getDirtyWordMaxLength();

		int index = 0;
		char[] textArr = text.toCharArray();
		// 敏感词
		StringBuffer sb = new StringBuffer();
		// Example: with words ab and cd, the text abcd returns ab,cd, with a trailing comma.
		// Scanning goes on after a match, so a repeated word appears twice; the prefix-free set
		// gives at most one word per start index.
		while (index < textArr.length) {
			if (firstCharCheck.get(textArr[index])) {
				// Same window as the single-match version: substring lengths from 1 up to
				// dirtyWordMaxLength, always inside the text.
				for (int j = 0; j < Math.min(dirtyWordMaxLength, textArr.length - index); j++) {
					// A char that cannot follow a first char rules out every longer substring from
					// this index too.
					if (j > 0 && !noFirstCharCheck.get(textArr[index + j])) {
						break;
					}

					// A substring is built only when its last char can end a word.
					if (lastCharCheck.get(textArr[index + j])) {
						String sub = new String(textArr, index, j + 1);
						if (dirtySet.contains(sub)) {
							sb.append(sub).append(",");
						}
					}

				}
			}
			index++;
		}
		if (sb.length() > 0) {
			return sb.toString();
		}

		return null;
	}

	/**
	 * 获取该网关的敏感词内存数据，不存在则创建
	 *
	 * @param gatewayId
	 * @return
	 */
	private GwBitDirtyWordMemory checkGwMemory(short gatewayId) {
		GwBitDirtyWordMemory gwBitDirtyWordMemory = null;
		if (!gwBitDirtyWordMap.keySet().contains(gatewayId)) { // 该网关未加载
			gwBitDirtyWordMemory = new GwBitDirtyWordMemory();
			// 放入Map
			gwBitDirtyWordMap.put(gatewayId, gwBitDirtyWordMemory);
		} else {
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
	private boolean existGwMemory(short gatewayId) {
		return gwBitDirtyWordMap.keySet().contains(gatewayId);
	}

}
