/*
 * Holds one EC entry's lists as raw strings and decides whether a given signature matches them.
 * Callers set the fields, then call load(), which copies the lists into the entry's own BitECWord.
 * getECWord reads only those maps, so a call made before load() sees just the empty wordMap and
 * returns false.
 */
package com.altaza.ec;

import java.util.Iterator;

public abstract class ECClientVerifyBase implements IECClientVerifyEntity {
	
	private int clientId;
	
	private int ecId;
	
	private String signatures;
	//宽匹配信息
	private String wide;
	//禁入词（禁入信息）
	private String noSignatures;
	
	private boolean flag;
	
	/**
	 * Each entry owns its own matcher, and entries share no match state.
	 */
	private BitECWord ecWord  = new BitECWord();
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder("clientId=").append(clientId).append(", ecId=").append(ecId)
		.append(", signatures=").append(signatures).append(", wide=").append(wide).append(", noSignatures=").append(noSignatures);
		return sb.toString();
	}

	public int getClientId() {
		return clientId;
	}

	public void setClientId(int clientId) {
		this.clientId = clientId;
	}

	public int getEcId() {
		return ecId;
	}

	public void setEcId(int ecId) {
		this.ecId = ecId;
	}

	public String getSignatures() {
		return signatures;
	}

	public void setSignatures(String signatures) {
		this.signatures = signatures;
	}


	public boolean isFlag() {
		return flag;
	}

	public void setFlag(boolean flag) {
		this.flag = flag;
	}

	public void load(){
		ecWord.loadDirty(this.signatures,this.wide,this.noSignatures);
	}
	
	/**
	 * The checks run in priority order. If a no-sign list is loaded, the result is true for every
	 * input. Otherwise a loaded wide list is tried by suffix, and the exact wordMap lookup runs
	 * only when there is no wide list. The local flag hides the field of the same name.
	 */
	public boolean getECWord(String signatures){
		boolean flag = false;
		//存在禁入词的现象
		if(ecWord.getNoWordMap() != null){
			flag = true;
		}else{
			if(ecWord.getWideMap() != null){//宽匹配
				for (Iterator<String> iter = ecWord.getWideMap().keySet().iterator(); iter.hasNext();) {
					String str = iter.next();
					// Each wide key's length picks a suffix of the input, which is then looked up
					// among all wide keys. With key "abc", input "xxabc" gives suffix "abc" and
					// true, while input "abc" is not longer than the key and gives false.
					if(signatures.length()>str.length()){
						String suffix = signatures.substring(signatures.length()-str.length(),signatures.length());
						flag = ecWord.getWideMap().containsKey(suffix);
					}else{
						flag = false;
					}
					if(flag){
						break;
					}
				}
			}else if(ecWord.getWordMap() != null){//普通匹配
				flag = ecWord.getWordMap().containsKey(signatures);
			}
		}
		return flag;
	}
	
	public String getWide() {
		return wide;
	}

	public void setWide(String wide) {
		this.wide = wide;
	}

	public String getNoSignatures() {
		return noSignatures;
	}

	public void setNoSignatures(String noSignatures) {
		this.noSignatures = noSignatures;
	}
	
}
