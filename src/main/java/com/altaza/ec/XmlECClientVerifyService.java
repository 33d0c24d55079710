/*
 * Keeps EC verification entries in memory, keyed by ecId, and mirrors them to an XML file under
 * persistDir. init() reads that file at startup. loadVerify() fetches fresh XML by running the
 * configured command through the network invoker, parses it into a new map, swaps that map in and
 * rewrites the file. Each entry is built and loaded before its map is published.
 */
package com.altaza.ec;

import com.altaza.base.ISystemConfig;
import com.altaza.base.command.CommandUtil;
import com.altaza.framework.util.GlobleStaticHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.InputStream;
import java.nio.charset.Charset;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.lang.StringUtils;
import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class XmlECClientVerifyService implements IECClientVerifyService {

	private static final Logger logger = LoggerFactory.getLogger(XmlECClientVerifyService.class);

	/**
	 * Joined to persistDir with "/" for both the startup read and the backup write.
	 */
	private String xmlFileName = "client_ec_verify.xml";

	/**
	 * Replaced as a whole on each load and not changed in place once published.
	 */
	private volatile Map<Integer, ECClientVerifyBase> verifyMap = new HashMap<Integer, ECClientVerifyBase>();

	private static Object lock = new Object();

	private String persistDir;

	private ISystemConfig systemConfig;

	private String cmd;

	public void setCmd(String cmd) {
		this.cmd = cmd;
	}

	/**
	 * A missing file gives an empty map, and a malformed file throws from parseData and is logged
	 * here, leaving verifyMap unchanged. If persistDir is unset, the path becomes
	 * "null/client_ec_verify.xml".
	 */
	public void init() {
		try {
			File file = new File(new StringBuilder(String.valueOf(persistDir)).append("/").append(xmlFileName).toString());
			verifyMap = parseData(file);
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error(e.getMessage(), e);
			}
		}

	}

	/**
	 * 通过命令方式获取EC加载信息
	 */
	private String getDataByCmd() {
		String xmlConfig;
		String cmd = CommandUtil.parseCommand(this.cmd);
		try {
			xmlConfig = (String) GlobleStaticHandler.networkUnit.getInvoker()
					.exeCmd(cmd);
			// Output that is only whitespace counts as no configuration, so loadVerify keeps the
			// current map.
			if (StringUtils.isNotBlank(xmlConfig)) {
				return xmlConfig;
			} else {// 命令中没有配置信息
				return null;
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("命令加载配置信息异常!", e);
			}
			return null;
		}
	}

	private Map<Integer, ECClientVerifyBase> parseData(String data) {
		InputStream is = new ByteArrayInputStream(data.getBytes());
		return parseData(is);
	}

	/**
	 * Only a missing or unreadable file becomes an empty map here; a parse failure still
	 * propagates as IllegalStateException.
	 */
	private Map<Integer, ECClientVerifyBase> parseData(File file) {
		try {
			InputStream is = new FileInputStream(file);
			return parseData(is);
		} catch (FileNotFoundException e) {
			if (logger.isErrorEnabled()) {
				logger.error("加载客户端验证信息失败！", e);
			}
			return new HashMap<Integer, ECClientVerifyBase>();
		}
	}

	/**
	 * A parse error, or a missing or non-numeric ecId, is logged and thrown, so a bad document
	 * never gives a partial or empty map.
	 */
	private Map<Integer, ECClientVerifyBase> parseData(InputStream is) {
		Map<Integer, ECClientVerifyBase> temp = new HashMap<Integer, ECClientVerifyBase>();
		try {
			SAXReader reader = new SAXReader();
			// 禁止加载外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = reader.read(is);
			Element root = document.getRootElement();
			List<Element> cvList = root.elements("clientVerify");
			if (cvList == null) {
				if (logger.isErrorEnabled()) {
					logger.error("找不到用户鉴权信息，加载用户鉴权信息失败");
				}
			}
			for (int i = 0; i < cvList.size(); i++) {
				Element element = cvList.get(i);
				// Every entry gets clientId 0, because the XML supplies none.
				int clientId = 0;
				// A missing or non-numeric ecId throws and fails the whole parse.
				int ecId = Integer.parseInt(element.attributeValue("ecId"));
				// elementText gives null for an absent child, and BitECWord skips null lists, so a
				// missing section just leaves that map unloaded.
				String signatures = element.elementText("signatures");
				String wide = element.elementText("wide");// 宽匹配
				String noSignatures = element.elementText("noSignatures");//禁入词
				ECClientVerifyBase verify = new ECClientVerifyDef();
				verify.setClientId(clientId);
				verify.setEcId(ecId);
				verify.setSignatures(signatures);
				if (wide != null) {
					verify.setWide(wide);
				}
				if (noSignatures != null) {
					verify.setNoSignatures(noSignatures);
				}
				// The match maps are built before the entry is stored, so published entries need
				// no further load().
				verify.load();
				// A repeated ecId overwrites the earlier element's entry.
				temp.put(ecId, verify);
			}
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error("加载用户鉴权信息失败！", e);
			}
			throw new IllegalStateException(e);
		} finally {
			try {
				is.close();
			} catch (Exception e) {
			}
		}
		return temp;
	}

	/**
	 * The in-memory swap comes before the write. A write failure is only logged, so the new map
	 * stays live and loadVerify still reports success. The string is parsed a second time only to
	 * pretty-print it to the file in GBK.
	 */
	private void refreshData(String data,
			Map<Integer, ECClientVerifyBase> tempMap) {
		// 内存数据内容替换
		verifyMap = tempMap;
		// 备份数据
		FileWriter fw = null;
		XMLWriter xmlWriter = null;
		try {
			fw = new FileWriter(new StringBuilder(String.valueOf(persistDir)).append("/")
					.append(xmlFileName).toString(), Charset.forName("GBK"));
			SAXReader reader = new SAXReader();
			// 禁止加载外部实体
			reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
			reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			reader.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
			Document document = reader.read(new ByteArrayInputStream(data
					.getBytes()));
			OutputFormat format = OutputFormat.createPrettyPrint();
			format.setEncoding("GBK");
			format.setLineSeparator(System.getProperty("line.separator"));
			xmlWriter = new XMLWriter(fw, format);
			xmlWriter.write(document);
		} catch (Exception e) {
			if (logger.isErrorEnabled()) {
				logger.error(new StringBuilder("文件写入到").append(persistDir)
						.append("/").append(xmlFileName).append("异常！")
						.toString(), e);
			}
		} finally {
			if (xmlWriter != null) {
				try {
					fw.close();
				} catch (Exception e) {
				}
			}
			if (fw != null) {
				try {
					fw.close();
				} catch (Exception e) {
				}
			}
		}
	}

	/**
	 * 通过命令加载EC报备信息并备份到文件
	 */
	@Override
	public boolean loadVerify() {
		// Returns false when the command yields nothing or the XML fails to parse. In both cases
		// the previous map and file stay as they were, because parsing finishes before refreshData
		// runs.
		boolean isSuccess = false ;
		// The static lock serialises reloads across all instances. Readers of verifyMap do not
		// take it; the field is volatile, so they see each new map whole.
		synchronized (lock) {
			// 通过命令方式加载远程动态配置信息
			String xmlConfig = getDataByCmd();
			if (xmlConfig != null) {
				try {
					// 解析EC验证信息
					Map<Integer, ECClientVerifyBase> result = parseData(xmlConfig);
					refreshData(xmlConfig, result);
					isSuccess = true ;
				} catch (Exception e) {
					if (logger.isErrorEnabled()) {
						logger.error("加载EC报备用户信息失败");
					}
				}
			}
		}
		return isSuccess ;
	}

	@Override
	public Map<Integer, ECClientVerifyBase> getVerifyMap() {
		// Returns the current map reference; a later reload installs a new map, so a caller
		// holding this one keeps the older entries.
		return verifyMap;
	}

	@Override
	public ECClientVerifyBase getVerify(int ecid) {
		return verifyMap.get(ecid);
	}

	public void setPersistDir(String persistDir) {
		// Must be set before init or loadVerify, since both build the file path from it.
		this.persistDir = persistDir;
	}

	public void setSystemConfig(ISystemConfig systemConfig) {
		this.systemConfig = systemConfig;
	}
}
