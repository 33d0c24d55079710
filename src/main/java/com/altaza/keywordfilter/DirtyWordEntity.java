/*
 * Holds one listed word and a flag, with FLAG_TRUE and FLAG_FALSE as the named flag values.
 */
package com.altaza.keywordfilter;

import java.io.Serializable;

public class DirtyWordEntity implements Serializable {

    private static final long serialVersionUID = 1L;
    public static final int FLAG_TRUE = 1;  //生效
    public static final int FLAG_FALSE = 0;    //失效
    private String dirtyWord;
    private int flag;

    public int getFlag() {
		return flag;
	}

	public void setFlag(int flag) {
		this.flag = flag;
	}

	/**
	 * Turns a null word into an empty string and stores it, so callers get "", which the loaders
	 * skip as blank.
	 */
	public String getDirtyWord() {
        if (dirtyWord == null) {
            dirtyWord = "";
        }
        return dirtyWord;
    }

    public void setDirtyWord(String dirtyWord) {
        this.dirtyWord = dirtyWord;
    }

    @Override
	public String toString() {
		return new StringBuffer().append(this.getFlag())
				.append("-").append(this.getDirtyWord()).toString();
	}
}
