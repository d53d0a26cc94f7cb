/*
 * Stores and reads byte data files by paths relative to the app's external cache directory. Files
 * live in a data directory and come in numbered triples named by packageFileName. Bytes 1 to 8 of
 * a file hold a save time in milliseconds, which dataIsOutdated and whichOneFile use to choose
 * which member of a triple to reuse. Readers return the file as 4-byte integers, as fixed-size
 * chunks from an offset, or as frames of given lengths. getBrokenNetworkData alone resolves paths
 * against the external storage root. Opening a missing file for reading or writing creates it
 * empty.
 */
package com.yf.qinkeshi.common;

import android.content.Context;
import android.os.Environment;

import com.yf.qinkeshi.util.ByteUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.util.ArrayList;
import java.util.List;

public class FileDataController {

    /**
     * These fields are public and not final, and both packageFileName overloads read them on every
     * call, so changing them redirects later paths.
     */
    public String DATA_DIRECTORY_NAME = "yfSleepingData";
    public String FILE_NAME_SUFFIX=".txt";
    private Context _context;

    public FileDataController(Context context) {
        _context = context;
    }


    /**
     * 读取文件开头的9个字节
     *
     * @param path 文件相对于sd相对路径
     * @return 所读取的字节
     */
    public byte[] getData4(String path) {
        // Only one read call is made; a file shorter than nine bytes leaves the rest of buf as
        // zeros. A missing file is created empty by getFileInputStream.
        InputStream inputStream = getFileInputStream(path);
        byte[] buf = null;
        try {
            buf = new byte[9];
            inputStream.read(buf);
            inputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return buf;
    }

    /**
     *  保存一段字节到本地文件
     * @param bytes
     * @param path 文件相对于sd相对路径
     * @return
     */
    public int SavaData2File(byte[] bytes,String path){
       // The stream is opened in append mode, so each call adds bytes to the end of the file. It
       // is null when the file cannot be created, for example when its directory was not made with
       // createDirectory first.
       OutputStream outputStream =  getFileOutputStream(path);
        if (outputStream == null)
            return 1;
        try {
            outputStream.write(bytes);
            outputStream.flush();
            outputStream.close();
        } catch (IOException e) {
            e.printStackTrace();
            return 1;
        }
        // This returns 0 when the write succeeded and 1 otherwise.
        return 0;
    }

    /**
     * 删除一个文件
     * @param path 文件相对于sd相对路径
     */
    public int deleteDataFile(String path){
        // Returns 0 whenever the file existed, whatever delete() reports, and 1 when it was
        // missing.
        File file = new File(_context.getExternalCacheDir().getAbsolutePath() + "/" + path);
      if(file.exists()){
          file.delete();
          return  0;
      }
        return  1;
    }



    /**
     *  用来判断该数据保存的时间是多少天前
     * @param path
     * @param severalDays 之前的天数
     * @return 0 : 超出了保存的天数  1：保存时间小于1天  2：保存时间大于1天而小于severalDays的天数
     */
    public int dataIsOutdated(String path,int severalDays){
        byte[] bytes =  getData4(path);
        if(bytes==null)
            return 0;
        byte[] data= new byte[8];
        // Byte 0 is skipped; bytes 1 to 8 are decoded by ByteUtils.byte2long as the save time in
        // milliseconds.
        System.arraycopy(bytes,1,data,0,8);
        long saveTime = ByteUtils.byte2long(data);
        return isDaysAgo(saveTime,severalDays);
    }

    /**
     * 判断指定毫秒数距离现在有多久
     * @param savaTime
     * @param severaDays
     * @return 0:超出了保存的天数  1：保存时间小于1天  2：保存时间大于1天而小于severalDays的天数
     */
    public int isDaysAgo(long savaTime,int severaDays){
        // Example: with a save time 36 hours ago and severaDays 3, time is 129,600,000 ms. That is
        // not below 86,400,000 and not above 259,200,000, so the result is 2. A save 5 days ago
        // gives 432,000,000, which is above the limit, so the result is 0.
        long time = System.currentTimeMillis() - savaTime;

        if(time < 24 * 60 * 60 * 1000)
            return 1;
        // At exactly one day or exactly severaDays days, neither test passes, so the result is 2.
        if(time > severaDays * 24 * 60 * 60 * 1000)
            return 0;
        return 2;
    }



    /***
     * 获取指定文件长度
     * @param path
     * @return 0:不存在   非零：文件长度
     */
    public long getFileLength(String path) {
        File file = new File(_context.getExternalCacheDir().getAbsolutePath() + "/" + path);
        // Returns 0 both for a missing file and for an empty one.
        if (!file.exists()) {
            return 0;
        } else {
            return file.length();
        }
    }

    /***
     * 创建文件夹
     *
     * @param path
     * @return 0:失败   1：成功
     */
    public int createDirectory(String path) {
        File file = new File(_context.getExternalCacheDir().getAbsolutePath() + "/" + path);
        if (!file.exists()) {//如果目录不存在，创建
            try {
                // mkdirs also creates any missing parent directories; an existing path counts as
                // success.
                return file.mkdirs() ? 1 : 0;
            } catch (Exception e) {
                return 0;
            }
        } else {
            return 1;
        }
    }


    /**
     * 判断该集合选择哪一个
     * 规则：返回第一个无数据、已过期（过期文件会被删除）或保存时间超过1天的文件下标，否则返回0
     * @param groupPath
     * @return 所选文件的下标
     */
    public int whichOneFile(List<String> groupPath){
        int index = 0;
        // The day limit equals the list size, so a triple from packageFileName allows 3 days.
        int maxDays = groupPath.size();
        for(int i = 0; i < groupPath.size(); i++){
          byte[] bytes = getData4(groupPath.get(i));
            if(bytes==null){
                index= i;
                break;
            }else if(dataIsOutdated(groupPath.get(i),maxDays)==0){
               deleteDataFile(groupPath.get(i));
                index= i;
                break;
            }else if(dataIsOutdated(groupPath.get(i),maxDays)==2){
               index= i;
                break;
            }
        }
        // Example: with files saved 2 hours, 2 days and 4 days ago, the first gives 1 and is
        // skipped, and the second gives 2, so the result is 1. If all three were saved within the
        // last day, the loop finishes and 0 is returned.
        return index;
    }

    /**
     * 根据指定的位置和长度，从文件中读取数据
     *
     * @param fileName 文件的相对路径
     * @param location 起始位置
     * @param length   每段的长度
     * @return
     */
    public List<byte[]> getDataSpecLocationFromFile(String fileName, long location, int length) {
        // Reads from location to the end of the file in chunks of length bytes, and the last chunk
        // may be shorter. A missing file gives null. An IOException gives the chunks read so far,
        // or null if opening failed.
        File file = new File(_context.getExternalCacheDir().getAbsolutePath() + "/" + fileName);
        if (!file.exists()) {
            return null;
        }
        List<byte[]> resultList = null;
        RandomAccessFile access = null;
        try {

            access = new RandomAccessFile(file, "r");//r是只读模式
            // 根据参数计算有多少段
            int size = (int) (((access.length() - location - 1) / length) + 1);
            resultList = new ArrayList<byte[]>(size);
            access.seek(location);
            int bytesNum;
            byte[] cache = new byte[length];
            while ((bytesNum = access.read(cache)) != -1) {
                // Each chunk is copied out because cache is reused by the next read.
                byte[] bytes = new byte[bytesNum];
                System.arraycopy(cache, 0, bytes, 0, bytesNum);
                resultList.add(bytes);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            try {
                if (access != null) {
                    access.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return resultList;
    }


    /**
     * 把 1 2 3 结尾的文件放在一起
     *
     * @param name 文件的公共名字
     * @return
     */
    public List<List<String>> packageFileName(String... name) {
        List<List<String>> list = new ArrayList<>(name.length);

        // 循环拼装数据文件名称
        for (int i = 0; i < name.length; i++) {
            // Example: name "abc" gives yfSleepingData/abc1.txt, abc2.txt and abc3.txt as one
            // group, in that order.
            String temp1 = DATA_DIRECTORY_NAME + "/" + name[i] + "1"+ FILE_NAME_SUFFIX;
            String temp2 = DATA_DIRECTORY_NAME + "/" + name[i] + "2" + FILE_NAME_SUFFIX;
            String temp3 = DATA_DIRECTORY_NAME + "/" + name[i] + "3" + FILE_NAME_SUFFIX;
            List<String> listGroup = new ArrayList<>(3);
            listGroup.add(temp1);
            listGroup.add(temp2);
            listGroup.add(temp3);
            list.add(listGroup);
        }

        return list;
    }

    /**
     * 加上后缀
     *
     * @param number 拼在文件的名字后面
     * @param name   文件的公共名字
     * @return
     */
    public String packageFileName(byte number, String name) {
        // The byte is appended as a decimal number, so 2 and "abc" give yfSleepingData/abc2.txt.
        String temp = DATA_DIRECTORY_NAME + "/" + name + number + FILE_NAME_SUFFIX;
        return temp;

    }

    /**
     * 从数据文件中读取所有数据
     *
     * @param path
     * @return
     */
    public List<Integer> getFileData(String path) {
        InputStream inputStream = getFileInputStream(path);
        List<Integer> list = new ArrayList<>();
        if (inputStream != null) {
            try {
                byte[] buf = new byte[4];
                // The loop stops at the first read that returns fewer than 4 bytes, so trailing
                // bytes that do not fill a group are ignored. A missing file is created empty and
                // yields an empty list.
                while (inputStream.read(buf) == buf.length) {
                    list.add(ByteUtils.byte2int(buf));
                }
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

        return list;
    }

    /**
     * Returns null when the file cannot be created or opened, for example when its parent
     * directory does not exist.
     */
    private InputStream getFileInputStream(String path) {
        InputStream inputStream = null;
        try {
            File file = new File(_context.getExternalCacheDir().getAbsolutePath() + "/" + path);
            if (!file.exists()) {
                file.createNewFile();
            }
            inputStream = new FileInputStream(file);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return inputStream;
    }

    private OutputStream getFileOutputStream(String path) {
        OutputStream outputStream = null;
        try {
            File file = new File(_context.getExternalCacheDir().getAbsolutePath() + "/" + path);
            if (!file.exists()) {
                file.createNewFile();
            }
            // The second argument true opens the file for appending instead of truncating it.
            outputStream = new FileOutputStream(file,true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return outputStream;
    }


    /**
     * 根据每一帧数据的长度 , 从数据文件中读取完整数据
     *
     * @param path
     * @param split
     * @return
     */
    public List<byte[]> getBrokenNetworkData(String path, List<Integer> split) {
        List<byte[]> resultList = null;
        // Returns null when external storage is not mounted or the file is missing.
        boolean state = Environment.getExternalStorageState()
                .equals(Environment.MEDIA_MOUNTED);
        if (state) {
            File file = new File(Environment.getExternalStorageDirectory() + "/" + path);
            if (!file.exists()) {
                return null;
            }
            RandomAccessFile access = null;
            try {
                access = new RandomAccessFile(file, "r");//r是只读模式
                resultList = new ArrayList<byte[]>(split.size());
                // 文件指针定位到0位置

                long index = 0;

                for (int i = 0; i < split.size(); i++) {
                    // 定位到size段字节
                    access.seek(index);
                    // 读取指定size字节
                    byte[] cache = new byte[split.get(i)];
                    // Near the end of the file read may fill only part of cache, and the unfilled
                    // bytes stay zero.
                    access.read(cache);
                    resultList.add(cache);
                    // index 往后移动size字节
                    index += split.get(i);
                }

            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                try {
                    if (access != null) {
                        access.close();
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return resultList;
    }


}
