/*
 * Reads and writes text files in a Storage_Demo folder at the root of external storage, and loads
 * or saves bitmaps at paths the caller gives. Each public method first checks the external storage
 * state through the two private helpers, and returns early without touching any file when that
 * state does not allow the operation. Saved text is appended to the file, and reading returns the
 * whole file decoded as UTF-8.
 */
package com.pelvirex.sqlite;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 对文件进行处理
 */
public final class StorageHelper {
    private static final String ROOT_DIR = "Storage_Demo";
    
    /**
     * Used only to show toasts when storage is unavailable.
     */
    private Context context;

    public StorageHelper(Context context) {
        this.context = context;
    }
    
    /**
     * 存储文本信息
     * @param content
     * @param fileName
     * @throws IOException 
     */
    public void saveTextFile(String content, String fileName) throws IOException {
        // When storage is not mounted writable, this shows a toast and returns without throwing,
        // so the caller cannot tell that nothing was saved.
        if (!isExternalStorageWritable()) {
            Toast.makeText(context, "当前外部存储区不可写入", Toast.LENGTH_SHORT).show();
            return;
        }
        
        /*
         * 文件存储在外部存储根目录下的Storage_Demo目录中，如果要随APP卸载一起删除，可将其改为getExternalFilesDir()，那么存储路径也跟着改变。
         * 在运行时权限（6.0）系统下（targetSdkVersion >= 23），需要用户点击允许后才能成功创建该目录，而getExternalFilesDir()返回的是app专属目录，不用运行时申请权限
         */
        File file = new File(Environment.getExternalStorageDirectory(), ROOT_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file, fileName);
        if(!file.exists()) {
            file.createNewFile();
        }
        // The second argument opens the file in append mode, so saving "a" and then "b" under the
        // same name leaves "ab".
        FileWriter fileWriter = new FileWriter(file, true); // 续写模式
        try {
            fileWriter.write(content);
        } finally {
            fileWriter.close();
        }
    }
    
    /**
     * 读取文本信息
     * @param fileName
     * @throws IOException 
     */
    public String readTextFile(String fileName) throws IOException {
        if (!isExternalStorageReadable()) {
            Toast.makeText(context, "当前外部存储区不可读", Toast.LENGTH_SHORT).show();
            // An empty result here looks the same as reading an empty file.
            return "";
        }
        String read="";
        /*
         * 文件存储在外部存储根目录下的Storage_Demo目录中，如果要随APP卸载一起删除，可将其改为getExternalFilesDir()，那么存储路径也跟着改变。
         * 在运行时权限（6.0）系统下（targetSdkVersion >= 23），需要用户点击允许后才能成功创建该目录，而getExternalFilesDir()返回的是app专属目录，不用运行时申请权限
         */
        File file = new File(Environment.getExternalStorageDirectory(), ROOT_DIR);
        if (!file.exists()) {
            file.mkdirs();
        }
        file = new File(file, fileName);
        // Throws FileNotFoundException if no file of that name exists in the folder.
        InputStream inStream = new FileInputStream(file);
        // The buffer is sized by available() and filled by a single read call.
        byte[] buffer = new byte[inStream.available()];
        inStream.read(buffer);
        inStream.close();
        read = new String(buffer,"utf-8");
        return read;
    }
    
    /**
     * 获取bitmap对象
     * @param filePath
     * @return
     * @throws IOException 
     */
    public Bitmap getImageBitmap(String filePath) throws IOException {
        Bitmap bitmap = null;
        if (!isExternalStorageReadable()) {
        	return null;
        }
        File file = new File(filePath);
        BitmapFactory.Options options=new BitmapFactory.Options();
        // A sample size of 16 divides each side by 16, so a 3200x1600 image decodes as 200x100,
        // which is 1/256 of the pixels.
        options.inSampleSize = 16;    //图片压缩16倍
        // decodeFile returns null when the file is missing or cannot be decoded, so a null result
        // does not always mean storage was unreadable.
        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath(),options);  
        return bitmap;
    }
    
    /**
     * 存储bitmap对象
     * @param bitmap
     * @param filePath
     * @throws IOException 
     */
    public void saveImage(Bitmap bitmap, String filePath) throws IOException {
        if (!isExternalStorageWritable()) {
            return;
        }
        File file = new File(filePath);
        // FileOutputStream replaces any existing file at this path.
        OutputStream fOut = new FileOutputStream(file);
        // PNG is lossless, so the quality value 100 does not change the output.
        Boolean isOk = bitmap.compress(Bitmap.CompressFormat.PNG, 100, fOut);
        fOut.flush();
        fOut.close();
        if(isOk) {
            Log.i("saveImage", "保存图片成功");               
        }
    }
    
    /**
     * 判断是否可读的外部存储区
     * @return true代表可读
     */
    private boolean isExternalStorageReadable() {
        String state = Environment.getExternalStorageState();
        // Storage mounted read-only also counts as readable.
        if (Environment.MEDIA_MOUNTED.equals(state) ||
                    Environment.MEDIA_MOUNTED_READ_ONLY.equals(state)) {
            return true;
        }
        return false;
    }
    
    /**
     * 判断是否可写入的外部存储区
     * @return
     */
    private boolean isExternalStorageWritable() {
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            return true;
        }
        return false;
    }
}
