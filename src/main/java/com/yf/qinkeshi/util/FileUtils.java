/*
 * File helpers rooted at the external storage directory: each data-file method resolves its path
 * argument relative to that root. getData reads a text file into one buffer, which dataIsOutdated
 * and formatData then parse. getData2 decodes 16-bit values from one chunk of a binary file,
 * SavaData appends raw bytes to a file, and deleteDataFile removes one. The other helpers create
 * directories, with an app-specific fallback in createTmpDir, and copy asset files to disk.
 * getData, getData2 and SavaData catch and print failures instead of throwing, while
 * deleteDataFile and copyFromAssets let exceptions reach the caller.
 */
package com.yf.qinkeshi.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.os.Environment;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;

/**
 * 文件读取工具类
 */

public class FileUtils {
    //默认文件名
    public static String FILENAME = "CardioData";

    /**
     * 从文件中获取数据
     * @param filePath
     * @return
     */
    public static StringBuffer getData(String filePath){
        // Lines are appended without their line breaks, so a multi-line file comes back as one run
        // of text. On any exception the buffer holds whatever was read before it, possibly
        // nothing.
        File file = new File(Environment.getExternalStorageDirectory()+"/"+filePath);
        StringBuffer stringBuffer = new StringBuffer();
        FileInputStream fileInputStream = null;
        try {
            fileInputStream = new FileInputStream(file);
            BufferedReader bufferedReader = new BufferedReader(new InputStreamReader(fileInputStream));
            String line = null;
            while ((line = bufferedReader.readLine()) != null) {
                stringBuffer.append(line);
            }
            bufferedReader.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return stringBuffer;
    }
    /**
     * Returns 30 values decoded from one 60-byte chunk, or an empty list if opening or reading the
     * file fails.
     */
    public static ArrayList<Integer> getData2(String filePath){
        ArrayList arrayList = new ArrayList();
        File file = new File(Environment.getExternalStorageDirectory()+"/"+filePath);
        try {
            InputStream is = new FileInputStream(file);
            int len = 60;
            byte[] buffer = new byte[len];
            int bufferLenth;
            // The first chunk, bytes 0-59, is discarded. The loop then reads up to 15 more chunks
            // and stops after the 15th, so on a long enough file the buffer holds bytes 900-959.
            // On a shorter file the buffer keeps the last chunk read, and any bytes a short read
            // did not overwrite stay from the chunk before.
            is.read(buffer);
            int i = 0;
            while ((bufferLenth = is.read(buffer)) != -1) {
                i++;
                if (i==15){
                    break;
                }
            }
            //处理每个数字
            for (int a = 0;a<buffer.length;a = a+2){
                // Each byte pair is read little-endian as an unsigned 16-bit value. The masks stop
                // sign extension, so bytes 0xFF, 0x80 give 0x80FF = 33023.
                int c = (((int)buffer[a]&0xFF) | ((int)buffer[a+1]<<8)&0xFF00);
                arrayList.add(c);
            }
            is.close();

        } catch (Exception e) {
            e.printStackTrace();
        }
        return arrayList;
    }
    /**
     * 保存数据点
     * @param bytes byte[]
     * @param filePath 文件路径
     */
    public static void SavaData(byte[] bytes, String filePath){
        File file = new File(Environment.getExternalStorageDirectory()+"/"+filePath);
        FileOutputStream outputStream = null;
        try {
            //获得FileOutputStream对象
            outputStream = new FileOutputStream(file, true);
            outputStream.write(bytes);
            outputStream.flush();
            outputStream.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 删除数据文件
     * @param filePath
     */
    public static void deleteDataFile(String filePath) throws FileNotFoundException {
        File file = new File(Environment.getExternalStorageDirectory()+"/"+filePath);
        // A missing file raises FileNotFoundException. The boolean returned by delete is not
        // checked.
        if (!file.exists()){
            throw new FileNotFoundException("\ufffd\u013c\ufffd\u00fb\ufffd\ufffd\ufffd\u04b5\ufffd");
        }
        file.delete();
    }

    /**
     * 判断文件中的数据是否过时
     * @param fileName
     * @return
     */
    public static boolean dataIsOutdated(String fileName){
        String time = FileUtils.getData(fileName).toString();
        // The timestamp is the text between the first ':' and the first ',', read as epoch
        // milliseconds, so content "t:123,x" yields "123". A file with no ',' makes substring
        // throw StringIndexOutOfBoundsException, and this includes an empty or unreadable file.
        String time2 = time.substring(time.indexOf(":")+1,time.indexOf(","));
        if (FileUtils.isSameDate(time2)){
            return false;
        }else {
            return true;
        }
    }



    /**
     * 文件中的数据是否是当天
     * @param timeStr
     * @return
     */
    public static boolean isSameDate(String timeStr){
        //判断是不是今天数据
        Date date = new Date(Long.parseLong(timeStr));
        // Both instants use the default time zone. The same year plus the same day-of-year means
        // the same calendar day. Non-numeric input makes Long.parseLong throw
        // NumberFormatException.
        Date date2 = new Date(System.currentTimeMillis());
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        Calendar cal2 = Calendar.getInstance();
        cal2.setTime(date2);
        int yearDate = cal.get(Calendar.DAY_OF_YEAR);
        int yearDate2 = cal2.get(Calendar.DAY_OF_YEAR);
        return cal.get(Calendar.YEAR)==cal2.get(Calendar.YEAR)&&yearDate==yearDate2;
    }

    public static ArrayList<Integer> formatData(){
        ArrayList<Integer> arrayList = new ArrayList<Integer>();
        StringBuffer stringBuffer = FileUtils.getData(FileUtils.FILENAME);
        // The last character is dropped only when there is one, so an empty or missing file still
        // gets "]}". The assembled text is only logged, with a "{[" prefix, and the method returns
        // null.
        if (stringBuffer.length() > 0) {
            stringBuffer = stringBuffer.deleteCharAt(stringBuffer.length()-1);
        }
        stringBuffer.append("]}");
        Log.i("test","{["+stringBuffer);
        return null;
    }

    private static final String ASSETS_NAME = "baiduTTS";

    public static String createTmpDir(Context context) {
        // The shared external path is tried first. If it cannot be created, the app-specific
        // external files directory is used instead, and a RuntimeException is thrown if that also
        // fails.
        String sampleDir = Environment.getExternalStorageDirectory().toString() + "/" + ASSETS_NAME;
        if (!makeDir(sampleDir)) {
            sampleDir = context.getExternalFilesDir(ASSETS_NAME).getAbsolutePath();
            if (!makeDir(sampleDir)) {
                throw new RuntimeException("create model resources dir failed :" + sampleDir);
            }
        }
        return sampleDir;
    }

    public static boolean fileCanRead(String dir) {
        File fileDir = new File(dir);
        return fileDir.canRead();
    }

    public static boolean makeDir(String dir) {
        File fileDir = new File(dir);
        // Returns true whenever something already exists at the path, even a regular file.
        // Otherwise it returns the result of mkdirs, which also creates missing parent
        // directories.
        if (!fileDir.exists()) {
            return fileDir.mkdirs();
        }

        return true;
    }

    public static void copyFromAssets(AssetManager assets, String
            source, String dest, boolean isCover) throws IOException {
        File file = new File(dest);
        // Copies when isCover is set or when the destination does not exist. FileOutputStream then
        // truncates and overwrites any existing file.
        if (isCover || (!isCover && !file.exists())) {
            InputStream is = null;
            FileOutputStream fos = null;
            int size = 1024;
            try {
                is = assets.open(source);
                String path = dest;
                fos = new FileOutputStream(path);
                byte[] buffer = new byte[size];
                int len = -1;
                // For a non-zero length, InputStream.read returns -1 only at end of stream and
                // never 0, so the >= 0 test ends the loop exactly there.
                while ((len = is.read(buffer, 0, size)) >= 0) {
                    fos.write(buffer, 0, len);
                }
            } finally {
                // The nested finally closes the asset stream even if closing the output throws. An
                // exception from the copy itself still reaches the caller.
                try {
                    if (fos != null) {
                        fos.close();
                    }
                } finally {
                    if (is != null) {
                        is.close();
                    }
                }
            }
        }
    }

}
