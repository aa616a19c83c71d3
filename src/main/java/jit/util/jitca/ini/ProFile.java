/*
 * Holds an ini file as ordered maps of sections and keys: load parses lines into them, getValue
 * reads with continuation markers removed, storeValue and createSection add entries, and
 * writeToFile writes everything back in insertion order.
 */
package jit.util.jitca.ini;

import java.io.BufferedReader;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * ini配置文件: "[section]" 行, "key=value" 行(在第一个 '=' 处分开),
 * 以及以 '->' 开头、接续上一行值的换行行(见 EncryptINI.format)
 * 值按写入的样子保存(含换行行), 读取时去掉换行与 '->' 连成一行
 */
public class ProFile {

	/**
	 * Stored between the parts of a multi-line value; writing it out verbatim recreates the "->"
	 * lines.
	 */
	private static final String CONTINUATION = "\r\n->";

	/** section -> (key -> value), in file order */
	private Map sections = new LinkedHashMap();

	public ProFile() {
	}

	public void load(String fileName) throws IOException {
		InputStream in = new FileInputStream(fileName);
		try {
			load(in);
		} finally {
			in.close();
		}
	}

	public void load(InputStream in) throws IOException {
		// Loading replaces, not merges, anything held before.
		sections.clear();
		// ISO-8859-1 maps each byte to one char, so reading and writing pass any byte through
		// unchanged.
		BufferedReader reader = new BufferedReader(new InputStreamReader(in, "ISO-8859-1"));
		Map section = null;
		String key = null;
		String line;
		while ((line = reader.readLine()) != null) {
			int eq = line.indexOf('=');
			// A continuation line with no current key, including one right after a section header,
			// is dropped.
			if (line.startsWith("->") && key != null) {
				section.put(key, section.get(key) + CONTINUATION + line.substring(2));
			} else if (line.startsWith("[") && line.endsWith("]")) {
				section = section(line.substring(1, line.length() - 1));
				key = null;
			} else if (eq > 0 && section != null) {
				key = line.substring(0, eq);
				section.put(key, line.substring(eq + 1));
			}
		}
	}

	/** null when the section or the key is absent */
	public String getValue(String section, String key) {
		Map keys = (Map) sections.get(section);
		String value = keys == null ? null : (String) keys.get(key);
		// For example "ab" + CONTINUATION + "cd" reads back as "abcd".
		return value == null ? null : value.replace(CONTINUATION, "");
	}

	public void storeValue(String section, String key, String value) {
		section(section).put(key, value);
	}

	public void createSection(String section) {
		section(section);
	}

	public void writeToFile(String fileName) throws IOException {
		Writer out = new OutputStreamWriter(new FileOutputStream(fileName), "ISO-8859-1");
		try {
			for (Iterator s = sections.entrySet().iterator(); s.hasNext();) {
				Map.Entry section = (Map.Entry) s.next();
				out.write("[" + section.getKey() + "]\r\n");
				for (Iterator k = ((Map) section.getValue()).entrySet().iterator(); k.hasNext();) {
					Map.Entry entry = (Map.Entry) k.next();
					out.write(entry.getKey() + "=" + entry.getValue() + "\r\n");
				}
			}
		} finally {
			out.close();
		}
	}

	private Map section(String name) {
		Map keys = (Map) sections.get(name);
		if (keys == null) {
			keys = new LinkedHashMap();
			sections.put(name, keys);
		}
		return keys;
	}
}
