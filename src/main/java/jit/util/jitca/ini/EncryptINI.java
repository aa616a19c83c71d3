package jit.util.jitca.ini;

import java.io.ByteArrayInputStream;

import jit.asn1parser.Parser;
import jit.jcrypto.JKey;
import jit.jcrypto.Mechanism;
import jit.jcrypto.Session;
import jit.jcrypto.soft.JMechanism;
import jit.util.encoders.Base64;

/**
 * 加密ini配置文件读写
 * 加密的数据存储为base64编码
 * ini配置文件按照80个字符直接换行处理，在换行行的前面加上 '->' 来标识换行连续的部分
 */
public class EncryptINI {
	
	//加密算法
	static final Mechanism mechanism = new JMechanism(Mechanism.JIT_CKM_DES_ECB);
	
	
	/**
	 * 根据key取ini文件中对应的值，key以 '!' 开头且有密钥时解密
	 * @param session
	 * @param proFile
	 * @param section
	 * @param key
	 * @param decryptKey
	 * @throws Exception
	 */
	public static byte[] getValue(Session session,ProFile proFile,String section,String key,JKey decryptKey) throws Exception{
		String value = proFile.getValue(section, key);
		// An empty key throws here. Only '!' keys with a non-null key are decrypted; everything
		// else is plain Base64.
		if(key.charAt(0) == '!' && decryptKey != null){
			byte[] en_data = Base64.decode(value);
			//没有做换行处理
			return session.decrypt(mechanism, decryptKey, en_data);
		}
		return Base64.decode(value);
	}
	
	/**
	 * 根据key向ini文件中对应key的位置存放value，key以 '!' 开头且有密钥时加密
	 * @param session
	 * @param proFile
	 * @param section
	 * @param key
	 * @param value
	 * @param encryptKey
	 * @throws Exception
	 */
	public static void setValue(Session session,ProFile proFile,String section,String key,byte[] value,JKey encryptKey) throws Exception{
		String svalue = null;
		if(key.charAt(0) == '!' && encryptKey != null){
			Parser.conver2CipherParam(encryptKey);
			byte[] en_data = session.encrypt(mechanism, encryptKey, value);
			svalue = new String(Base64.encode(en_data));
		}else{
			svalue = new String(Base64.encode(value));
		}
		proFile.storeValue(section, key, format(key,svalue,80));
	}
	
	/**
	 * 将base64编码的数据格式化成ini文件规定的格式
	 * 在换行行的前面加上 '->' 来标识换行连续的部分
	 * @param head
	 * @param source
	 * @param length
	 * @throws Exception
	 */
	public static String format(String head,String source,int length) throws Exception{
		// The value stays on one line when the key, one separator character and the value together
		// are shorter than length.
		if(head.length()+source.length()+1 < length){
			return source;
		}
		// Base64 text is ASCII, so each byte read is one character.
		ByteArrayInputStream bis = new ByteArrayInputStream(source.getBytes());
		StringBuffer buf = new StringBuffer();
		//第一行
		byte[] line1 = new byte[length-head.length()-1];
		bis.read(line1);
		buf.append(new String(line1));
		//换行，换行标识  '->'
		int tmpLen = -1;
		byte[] tmpLine = null;
		do{
			// Continuation lines hold length-2 characters, so "->" plus data is length wide.
			tmpLine = new byte[length-2];
			tmpLen = bis.read(tmpLine);
			if(tmpLen <= 0) break;
			buf.append("\r\n");
			buf.append("->");
			// trim removes the NUL padding left in a partly filled last buffer.
			buf.append(new String(tmpLine).trim());
		}while(tmpLen >= length-2);
		
		return buf.toString();
	}
}
