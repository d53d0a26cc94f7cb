/*
 * Converts objects and lists to Base64 text of Java serialization bytes and back, so they can be
 * kept as strings such as preference values. The write methods serialize into an in-memory buffer
 * and then Base64-encode it. The read methods decode the text and deserialize one object, so text
 * from obj2Str or list2String is meant to be read back by str2Obj or string2List.
 */
package com.yf.qinkeshi.util;

import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.StreamCorruptedException;
import java.util.List;

/**
 * Serializable 转换工具类
 * */
public class SerializableUtil {

    /**
     * List转换为String
     * @param list 待转换的List序列
     * @param <E> 列表元素类型
     * @return 转换后的字符串
     * @throws IOException 转换异常
     */
	public static <E> String list2String(List<E> list) throws IOException {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();  
        ObjectOutputStream oos = new ObjectOutputStream(baos);  
        oos.writeObject(list);
        // Base64.DEFAULT output contains line breaks; decoding with the same flag ignores them, so
        // the text still round-trips.
        String ret = new String(Base64.encode(baos.toByteArray(),Base64.DEFAULT));  
        oos.close(); 
        return ret;
	}

    /**
     * 将Object转换为String
     * @param obj 待转换的Object
     * @return 转换后的字符串
     * @throws IOException 转换异常
     */
    public static String obj2Str(Object obj) throws IOException {
        // Null becomes the empty string, which str2Obj cannot turn back into null. Decoding ""
        // gives no bytes, and the ObjectInputStream constructor then throws an EOFException.
        if(obj == null){
            return "";
        }
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        ObjectOutputStream oos = new ObjectOutputStream(baos);

        oos.writeObject(obj);
        String ret = new String(Base64.encode(baos.toByteArray(),Base64.DEFAULT));
        oos.close();

        return ret;
    }

    /**
     * 字符串转换为Object
     * @param str 待转换的字符串
     * @return 转换后的Obejct
     * @throws StreamCorruptedException 流已损坏异常
     * @throws IOException IO转换异常
     */
    public static Object str2Obj(String str) throws StreamCorruptedException, IOException {
        byte[] base64Bytes = Base64.decode(str.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        // The constructor reads the stream header at once, so empty or malformed input fails here
        // with an IOException, before the try block is entered.
        ObjectInputStream ois = new ObjectInputStream(bais);

        try {
            Object obj = ois.readObject();
            return obj;
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if(ois != null)
                ois.close();
        }

        // Reached only when the stored object's class cannot be found; the stack trace is printed
        // and the stream is closed in finally.
        return null;
    }
	/**
	 * 将String转换为List列表
     * @param str 待转换的字符串
     * @param <E> 元素类型
	 * @return 转换后的列表
	 * @throws StreamCorruptedException 流已损坏异常
	 * @throws IOException IO转换异常
	 */
	@SuppressWarnings("unchecked")
	public static <E> List<E> string2List(String str) throws StreamCorruptedException, IOException {
		byte[] base64Bytes = Base64.decode(str.getBytes(), Base64.DEFAULT);
        ByteArrayInputStream bais = new ByteArrayInputStream(base64Bytes);
        ObjectInputStream ois = new ObjectInputStream(bais);
        List<E> list = null;
		try {
			// Because of erasure only the List type is checked here. A non-List object throws
			// ClassCastException, and element types are never checked against E.
			list = (List<E>) ois.readObject();
		} catch (ClassNotFoundException e) {
			e.printStackTrace();
		}
		return list;
	}
}
