/*
 * Splits and rebuilds an ECIES ciphertext made of an uncompressed ephemeral point, the encrypted
 * message and a MAC. The data constructor cuts an incoming array into these three parts, using the
 * curve size in bytes and the MAC size. For output, setQ and setEncodedMessageAndMac fill the
 * parts, and getOutputData joins them in the same order.
 */
package jit.asn1.x9;

import jit.math.ec.ECConstants;
import jit.math.ec.ECPoint;

/**
 * ECIES ciphertext laid out as raw bytes:
 * Q || encodedMessage || MACData
 */
public class X9ECIESStructure
{
	byte[] all;
	/** 04||X||Y */
	byte[] Q;
	/** 密钥长度 */
	int keyLength;
	/** Mac 长度 */
	int macSize;
	/** 加密后返回数据 */
	byte[] encodedMessage;
	/** Mac 数据 */
	byte[] macData;
	
	public X9ECIESStructure()
	{
		
	}
	
	/**
	 * @param data - 解密前数据
	 * @param eccLength - 曲线位长
	 * @param macLength - Mac 长度
	 */
	public X9ECIESStructure(byte[] data, int eccLength, int macLength)
	{
		all = data;
		macSize = macLength;
		// Integer division gives the coordinate width in whole bytes, 32 for a 256-bit curve.
		keyLength = eccLength / 8;
		// The input must be longer than the point plus the MAC, so the message has at least one
		// byte; with a 256-bit curve and a 32-byte MAC, 98 bytes is the shortest accepted length.
		if(all.length > 1 + 2 * keyLength + macSize) 
		{
			if(all[0] == 0x04) 
			{
				Q = new byte[1 + 2 * keyLength];
				Q[0] = 0x04;
				System.arraycopy(all, 1, Q, 1, 2 * keyLength);
				
				int tLength = all.length;
				// Example with those sizes: 100 bytes give Q from 0 to 64, a 3-byte message from
				// 65 to 67 and the MAC from 68 to 99.
				encodedMessage = new byte[tLength - 1 - 2 * keyLength - macSize];
				System.arraycopy(all, 2 * keyLength + 1, encodedMessage, 0, tLength - 1 - 2 * keyLength - macSize);
				
				macData = new byte[macSize];
				System.arraycopy(all, tLength - macSize, macData, 0, macSize);
			}
			else 
			{
				throw new IllegalArgumentException("unknown object when creating object");
			}
		}
		else 
		{
			throw new IllegalArgumentException("unknown object when creating object");
		}
	}
	
	public byte[] getQ() 
	{
		return Q;
	}
	
	public byte[] getEncodedMessage()
	{
		return encodedMessage;
	}
	
	public byte[] getMacData()
	{
		return macData;
	}
	
	public byte[] getEncodedMessageAndMac()
	{
		if(encodedMessage != null && macData != null)
		{
			byte[] encodeAndMac = new byte[encodedMessage.length+macData.length];
			System.arraycopy(encodedMessage, 0, encodeAndMac, 0, encodedMessage.length);
			System.arraycopy(macData, 0, encodeAndMac, encodedMessage.length, macData.length);
			return encodeAndMac;
		}
		return null;
	}
	
	public void setQ(ECPoint Q)
	{
		// 04||X||Y, X and Y each as wide as the field prime
		int size = (ECConstants.fieldPrime(Q.getX()).bitLength() + 7) / 8;
		this.Q = new byte[1 + 2 * size];
		this.Q[0] = 0x04;
		byte[] bx = Q.getX().toBigInteger().toByteArray();
		byte[] by = Q.getY().toBigInteger().toByteArray();
		// toByteArray may add a sign byte or return fewer bytes than size, so only the last bytes
		// are copied, right-aligned, and leading zeros pad the rest.
		int nx = Math.min(bx.length, size);
		int ny = Math.min(by.length, size);
		System.arraycopy(bx, bx.length - nx, this.Q, 1 + size - nx, nx);
		System.arraycopy(by, by.length - ny, this.Q, 1 + 2 * size - ny, ny);
	}
	
	public void setEncodedMessageAndMac(byte[] encodeAndMac)
	{
		// macSize is set only by the data constructor, so after the empty constructor it is zero
		// and the whole input becomes the message.
		if (encodeAndMac.length > macSize)
		{
			encodedMessage = new byte[encodeAndMac.length - macSize];
			System.arraycopy(encodeAndMac, 0, encodedMessage, 0, encodeAndMac.length - macSize);
			
			macData = new byte[macSize];
			System.arraycopy(encodeAndMac, encodedMessage.length, macData, 0, macSize);
		}
		else 
		{
			throw new IllegalArgumentException("unknown object when creating object");
		}
	}
	
	public byte[] getOutputData()
	{
		// Needs Q, message and MAC all set, and replaces any previously held input array.
		all = new byte[getQ().length + getEncodedMessage().length + getMacData().length];
		System.arraycopy(getQ(), 0, all, 0, getQ().length);
		System.arraycopy(getEncodedMessage(), 0, all, getQ().length, getEncodedMessage().length);
		System.arraycopy(getMacData(), 0, all, getQ().length + getEncodedMessage().length, getMacData().length);
		return all;
	}
}
