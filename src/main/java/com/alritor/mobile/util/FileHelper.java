/*
 * Saves and loads single objects with Java serialization, one file per name under the app's files
 * directory. The directory is resolved through ScreenManager.appContext, which must be set before
 * either method runs. Read failures give null instead of throwing and save failures are only
 * printed, so callers treat null as no cache.
 */
package com.alritor.mobile.util;

import com.alritor.mobile.ScreenManager;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;

/**
 * 文件缓存：对象序列化到应用的 files 目录
 */
public class FileHelper {

	private static File getFile(String file) {
		return new File(ScreenManager.appContext.getFilesDir(), file);
	}

	/**
	 * 读取缓存对象；文件不存在或无法读取时为 null
	 */
	public static Object getEntity(String file) {
		File f = getFile(file);
		if (!f.exists()) {
			return null;
		}
		ObjectInputStream in = null;
		try {
			in = new ObjectInputStream(new FileInputStream(f));
			return in.readObject();
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null)
					in.close();
			} catch (Exception e) {
			}
		}
	}

	/**
	 * 保存对象（须可序列化，否则只打印异常）
	 */
	public static void saveEntity(Object object, String file) {
		ObjectOutputStream out = null;
		try {
			// FileOutputStream replaces any earlier file of the same name.
			out = new ObjectOutputStream(new FileOutputStream(getFile(file)));
			out.writeObject(object);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				if (out != null)
					out.close();
			} catch (Exception e) {
			}
		}
	}
}
