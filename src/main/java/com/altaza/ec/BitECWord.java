/*
 * Turns comma-separated signature lists into lookup maps for EC signature matching. The
 * three-argument loadDirty fills three maps: wordMap holds exact signatures, wideMap holds suffix
 * patterns and noWordMap holds the no-sign list, each key mapped to itself. ECClientVerifyBase
 * reads these maps through the getters. The two-argument overload instead wraps each signature in
 * a DirtyWordEntity and passes the list to the inherited loadDirtyWord. Both overloads log and
 * swallow any exception.
 */
package com.altaza.ec;

import com.altaza.keywordfilter.BitDirtyWordBase;
import com.altaza.keywordfilter.DirtyWordEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class BitECWord extends BitDirtyWordBase {

    private static final Logger logger = LoggerFactory.getLogger(BitECWord.class);
	/**
	 * Created here, so it is never null; the three-argument load only adds keys to it and does not
	 * clear it first.
	 */
	private Map<String, String> wordMap = new HashMap<String, String>();
	//宽匹配
	private Map<String, String> wideMap = null;
	//禁入词
	private Map<String, String> noWordMap = null;
	
    /**
     * Does nothing; the maps are filled only by the overloads that take the lists.
     */
    @Override
    public void loadDirty(){
        
    }
    
    public void loadDirty(String signatures,String noSign){
    	if (logger.isInfoEnabled()) logger.info("DirtyWord load start");
    	try {
    		List<DirtyWordEntity> temp = new ArrayList<DirtyWordEntity>();
    		// split drops trailing empty pieces but keeps inner ones, so "a,,b" gives the words a,
    		// an empty word, and b.
    		String[] ecStr = signatures.split(",");
    		DirtyWordEntity word;
    		for (String str : ecStr) {
    			word = new DirtyWordEntity();
    			word.setDirtyWord(str);
    			temp.add(word);
    		}
    		this.loadDirtyWord(temp);
        } catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error(e.getMessage(), e);
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info("DirtyWord load end");
        }
    }
    
    public void loadDirty(String signatures,String wide,String noSign){
    	if (logger.isInfoEnabled()) logger.info("DirtyWord load start");
    	try {
    		// A null or empty list is skipped and its map is left as it was; for wideMap and
    		// noWordMap that is null unless an earlier call filled them.
    		if(signatures != null && !signatures.equals("")){
    			String[] ecStr = signatures.split(",");
    			for (String str : ecStr) {
    				wordMap.put(str, str);
    			}
    		}
    		//宽匹配
    		if(wide != null && !wide.equals("")){
    			String[] wideStr = wide.split(",");
    			// A fresh map replaces any earlier one, whereas wordMap keeps its old keys.
    			wideMap = new HashMap<String, String>();
    			for (String str : wideStr) {
    				wideMap.put(str, str);
    			}
    		}
    		//禁入词
    		if(noSign != null && !noSign.equals("")){
    			String[] noStr = noSign.split(",");
    			noWordMap = new HashMap<String, String>();
    			for (String str : noStr) {
    				noWordMap.put(str, str);
    			}
    		}
    	}catch (Exception e) {
            if (logger.isErrorEnabled()) {
                logger.error(e.getMessage(), e);
            }
        }
        if (logger.isInfoEnabled()) {
            logger.info("DirtyWord load end");
        }
    }
    
    public Map<String, String> getWordMap() {
    	return wordMap;
    }

	public Map<String, String> getWideMap() {
		return wideMap;
	}

	public Map<String, String> getNoWordMap() {
		return noWordMap;
	}

}
