/*
 * Converts between files and Base64 text using android.util.Base64 with DEFAULT flags, which wrap
 * long output into lines. I/O errors are printed and not rethrown.
 */
package com.fentavo.zjsxwremotevideo.utils;

import com.blankj.utilcode.util.SDCardUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class FormatUtils {

    /**
     * 将file转化为base64字符串
     */
    public static String fileToBase64(File file){
        String base64 = null;
        InputStream in = null;
        try {
            in = new FileInputStream(file);
            //1、获取输入流的字节数
            int size = in.available();
            byte[] b = new byte[size];
            //2、把输入流的数据读入到b当中
            int len = in.read(b);
            //3、对数组b中读到的字节进行编码，返回String
            base64 = android.util.Base64.encodeToString(b, 0, len, android.util.Base64.DEFAULT);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }finally{
            if(in != null){
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;

    }
    /**
     * 把一个base64字符串转为文件
     */
    public static File base64ToFile(String base64){
        File file = null;
        OutputStream os = null;
        //创建文件目录
        try {
            // The output is always personPhoto.jpg in an AndroidSamples folder on the first path
            // from SDCardUtils. FileOutputStream truncates the file, so each call replaces the
            // previous contents.
            String path = SDCardUtils.getSDCardInfo().get(0)+"/AndroidSamples";
            File dir=new File(path);
            if(!dir.exists()){
                dir.mkdirs();
            }
            file = new File(SDCardUtils.getSDCardInfo().get(0)+"/AndroidSamples","personPhoto.jpg");
            if (!file.exists()){
                file.createNewFile();
            }
            // decode throws IllegalArgumentException on malformed input; this method does not
            // catch it, so it reaches the caller.
            byte[] result= android.util.Base64.decode(base64, android.util.Base64.DEFAULT);
            ByteArrayInputStream bais = new ByteArrayInputStream(result);
            // Copies the decoded bytes in 1024-byte chunks; a 2500-byte image is written as 1024,
            // 1024 and 452.
            byte[] buffer = new byte[1024];
            int len = 0;

            os = new FileOutputStream(file);
            while ((len = bais.read(buffer)) != -1)
                os.write(buffer, 0, len);

        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (os != null)
                try {
                    os.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
        }
        return file;
    }

}
