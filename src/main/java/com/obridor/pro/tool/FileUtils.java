/*
 * Reads a text file from the app's assets into one string, line by line.
 */
package com.obridor.pro.tool;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;

/**
 * 文件工具类，用于处理文件读取等操作
 */
public class FileUtils {
    
    /**
     * 从assets目录读取文件内容
     * @param context 上下文
     * @param assetName assets目录下的文件名
     * @return 文件内容字符串
     */
    public static String readFileFromAssets(Context context, String assetName) {
        StringBuilder content = new StringBuilder();
        InputStream inputStream = null;
        BufferedReader reader = null;
        
        try {
            inputStream = context.getAssets().open(assetName);
            // Uses the platform default charset. readLine strips line endings and each line is
            // given "\n" again, so a non-empty result always ends with "\n" and CRLF becomes LF.
            reader = new BufferedReader(new InputStreamReader(inputStream));
            
            String line;
            while ((line = reader.readLine()) != null) {
                content.append(line).append("\n");
            }
        } catch (IOException e) {
            // A failure to open or read is only logged: the caller gets whatever was read so far,
            // or an empty string if opening failed.
            e.printStackTrace();
        } finally {
            try {
                if (reader != null) {
                    reader.close();
                }
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        
        return content.toString();
    }
}
