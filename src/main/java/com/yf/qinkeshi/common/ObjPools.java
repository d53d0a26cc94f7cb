/*
 * Holds shared reusable objects. These are one Gson instance and two thread-safe pools, of
 * DatagramPacket and 2048-byte arrays, filled to 100 objects each when the class loads. Callers
 * acquire with get methods and must give objects back with the matching free method. When a pool
 * is empty, the get methods print a message and return null instead of allocating.
 */
package com.yf.qinkeshi.common;

import android.support.v4.util.Pools;

import com.google.gson.Gson;

import java.net.DatagramPacket;
import java.net.InetAddress;
import java.util.ArrayList;

/**
 * Object pools
 */
public class ObjPools
{
	static final int MAX_256_BYTE_POOL_SIZE =10;
	static final int MAX_512_BYTE_POOL_SIZE =10;
	static final int MAX_1K_BYTE_POOL_SIZE = 10;
	static final int MAX_2K_BYTE_POOL_SIZE =100;
	static final int MAX_BYTEOS_POOL_SIZE =5;
	static final int MAX_DGPACKET_POOL_SIZE =100;
	
	public static final ArrayList _emptyArrList = new ArrayList();
	private static Gson _gson = new Gson();
	public static Gson getGson(){
		return _gson;
	}
	
	private static Pools.Pool<byte[]> _2kByteArrayPool = 
			new Pools.SynchronizedPool<byte[]>(MAX_2K_BYTE_POOL_SIZE);
	private static Pools.Pool<DatagramPacket> _dgPacketPool = 
			new Pools.SynchronizedPool<DatagramPacket>(MAX_DGPACKET_POOL_SIZE);
	
	static
	{
        // The pool is pre-filled with one-byte placeholder packets; every get replaces the buffer
        // through setData before handing a packet out.
        for (int i=0;i<MAX_DGPACKET_POOL_SIZE;i++)
        {
        	_dgPacketPool.release(new DatagramPacket(new byte[1],1));
        }
        for (int i=0;i<MAX_2K_BYTE_POOL_SIZE;i++)
        {
        	_2kByteArrayPool.release(new byte[2048]);
        }
	}
	
	public static DatagramPacket getDatagramPacket(byte[] buf, int length, InetAddress address,int port)
	{
		DatagramPacket data = _dgPacketPool.acquire();
		// All 100 packets are in use; callers must handle null.
		if (data == null)
		{
			System.out.println("no obj in _dgPacketPool with 4 params");
			return null;
		}
		data.setData(buf, 0, length);
		data.setAddress(address);
		data.setPort(port);
		return data;
	}
	public static DatagramPacket getDatagramPacket(byte[] buf, int length)
	{
		DatagramPacket data = _dgPacketPool.acquire();
		if (data == null)
		{
			System.out.println("no obj in _dgPacketPool with 2 params");
			return null;
		}
		// Only the buffer is set here, so the address and port left from the packet's previous use
		// stay in place.
		data.setData(buf, 0, length);
		return data;
	}
	public static void freeDatagramPacket(DatagramPacket data)
	{
		_dgPacketPool.release(data);
	}
	
	public static byte[] get2kByte()
	{
		byte [] b = _2kByteArrayPool.acquire();
		if (b == null)
		{
			System.out.println("no obj in _dgPacketPool 2kByte");
			return null;
		}
		return b;
	}
	public static void free2kByte(byte[] b)
	{
		_2kByteArrayPool.release(b);
	}
}
