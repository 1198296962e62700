/*
 * Provides static file helpers. They resolve per-app download, cache and icon directories,
 * creating them and falling back from external storage to the internal cache path, and they copy,
 * write and read files, assets and Properties files. Most methods catch exceptions, print or log
 * them, and report failure through a false or null result instead of throwing; the shared close
 * helper ends streams in finally blocks. Package names and the asset manager come from the context
 * that HjUIUtils.getContext returns.
 */
package com.zendalia.sdk.ad.asdkBase.common.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.AssetManager;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.util.Log;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.nio.MappedByteBuffer;
import java.nio.channels.FileChannel;
import java.security.MessageDigest;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;
import java.util.UUID;

public class HjAdFileUtils {
	public static final String DOWNLOAD_DIR = "download";
	public static final String CACHE_DIR = "cache";
	public static final String ICON_DIR = "icon";

	public static boolean isSDCardAvailable() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	public static String getDownloadDir() {
		return getDir(isSDCardAvailable(), DOWNLOAD_DIR);
	}

	public static String getCacheDir() {
		return getDir(isSDCardAvailable(), CACHE_DIR);
	}

	public static String getIconDir() {
		return getDir(isSDCardAvailable(), ICON_DIR);
	}

	/**
	 * Builds the base path, then dir, then a separator; for example, the external base with
	 * "download" gives .../Android/data/<package>/download/. If the directories can't be created
	 * on external storage, it retries once with the internal cache path. A failure there, or any
	 * exception, yields null.
	 */
	public static String getDir(boolean isSDCardAvailable, String dir) {
		String result = null;
		try {
			StringBuilder sb = new StringBuilder();
			if (isSDCardAvailable) {
				sb.append(getExternalStoragePath());
			} else {
				sb.append(getCachePath());
			}
			sb.append(dir).append(File.separator);
			result = sb.toString();
			if (createDirs(result)) {
				HjAdLogUtils.d("   创建SD卡路径  :  " + result);
			} else {
				if (isSDCardAvailable) {
					HjAdLogUtils.d("   在SD上创建目录失败" + result);
					// fall back to the internal cache path
					result = getDir(false, dir);
				} else {
					result = null;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			HjAdLogUtils.e("   获取SD卡路径失败  :  " + e.getMessage());
			HjAdLogUtils.w(e);
			result = null;
		}
		return result;
	}

	/**
	 * The result ends with a separator so that getDir can append a subdirectory name directly.
	 */
	public static String getExternalStoragePath() {
		StringBuilder sb = new StringBuilder();
		sb.append(Environment.getExternalStorageDirectory().getAbsolutePath()).append(File.separator).append("Android")
		.append(File.separator).append("data").append(File.separator).append(HjUIUtils.getContext().getPackageName()).append(File.separator);
		return sb.toString();
	}

	public static String getCachePath() {
		StringBuilder sb = new StringBuilder();
		sb.append(File.separator).append("data").append(File.separator).append("data").append(File.separator).append(HjUIUtils.getContext().getPackageName()).append(File.separator).append("cache").append(File.separator);
		return sb.toString();
	}

	/**
	 * 创建多级目录
	 */
	public static boolean createDirs(String path) {
		boolean success = false;
		if (!TextUtils.isEmpty(path)) {
			File dir = new File(path);
			// A plain file sitting at the path would block mkdirs, so it is deleted first; an
			// existing directory counts as success without creating anything.
			if (dir.exists() && !dir.isDirectory()) {
				dir.delete();
			}
			if (!dir.exists()) {
				if (dir.mkdirs()) {
					success = true;
					HjAdLogUtils.d("创建" + path + "   成功");
				} else {
					HjAdLogUtils.d("创建" + path + "   失败");
				}
			} else {
				success = true;
			}
		}
		return success;
	}

	/**
	 * 复制文件
	 */
	public static boolean copyFile(String originfilePath, String savefilePath, boolean deleteOrigin) {
		File originFile = new File(originfilePath);
		File saveFile = new File(savefilePath);
		return copyFile(originFile, saveFile, deleteOrigin);
	}

	/**
	 * Returns false without touching saveFile when originFile is missing or is not a regular file.
	 * The destination is overwritten, not appended. With deleteOrigin, the result reflects whether
	 * the source was deleted after a full copy.
	 */
	public static boolean copyFile(File originFile, File saveFile, boolean deleteOrigin) {
		boolean success = false;
		InputStream is = null;
		OutputStream os = null;
		if (originFile.exists() && originFile.isFile()) {
			try {
				is = new FileInputStream(originFile);
				os = new FileOutputStream(saveFile);
				byte[] buffer = new byte[1024];
				int length = -1;
				while ((length = is.read(buffer)) > 0) {
					os.write(buffer, 0, length);
					os.flush();
				}
				if (deleteOrigin) {
					if (originFile.exists()) {
						success = originFile.delete();
					} else {
						success = true;
					}
				} else {
					success = true;
				}
			} catch (Exception e) {
				e.printStackTrace();
				success = false;
			} finally {
				close(os);
				close(is);
			}
		}
		return success;
	}

	public static String getString4Asset(String assetsPath) {
		String result = null;
		BufferedReader reader = null;
		try {
			AssetManager am = HjUIUtils.getContext().getAssets();
			InputStream is = am.open(assetsPath);
			reader = new BufferedReader(new InputStreamReader(is));
			String txt = null;
			StringBuffer sb = new StringBuffer();
			// readLine drops line terminators, so a multi-line asset comes back joined without
			// newlines; on IOException the method returns null.
			while ((txt = reader.readLine()) != null) {
				sb.append(txt);
			}
			result = sb.toString();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(reader);
		}
		return result;
	}

	public static byte[] getByteFromStream(InputStream inputStream) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		try {
			byte buffer[] = new byte[1024];
			int len = -1;
			while ((len = inputStream.read(buffer)) != -1) {
				baos.write(buffer, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			// Closing a ByteArrayOutputStream has no effect, so toByteArray still works
			// afterwards; after a read error, the bytes read so far are returned. The caller's
			// stream is closed here.
			close(baos);
			close(inputStream);
		}
		return baos.toByteArray();
	}

	public static boolean close(Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
				Log.e("FileUtils", e.getMessage());
			}
		}
		return true;
	}

	public static boolean isWriteable(String dirPath) {
		try {
			if (TextUtils.isEmpty(dirPath)) {
				return false;
			}
			File dir = new File(dirPath);
			if (dir.exists() && dir.canWrite()) {
				return true;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return false;
	}

	/**
	 * 改变文件权限
	 */
	public static void chmod(String dirPath, String param) {
		// Runs chmod as an external process and blocks until it exits; its exit code and output
		// are ignored, and failures are only printed.
		try {
			String command = "chmod " + param + " " + dirPath;
			Runtime runtime = Runtime.getRuntime();
			Process process = runtime.exec(command);
			process.waitFor();
			process.destroy();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static boolean writeFile(final InputStream is, String dirPath, boolean overWrite) {
		boolean success = false;
		File file = new File(dirPath);
		FileOutputStream fos = null;
		try {
			// With overWrite false, an existing file is left as it is and false is returned,
			// because writing only happens when the file is absent. The input stream is closed in
			// every case.
			if (overWrite && file.exists()) {
				if (!file.delete()) {
					return success;
				}
			}
			if (!file.exists() && null != is) {
				if (createDirs(file.getParent())) {
					int len = -1;
					byte[] buffer = new byte[1024];
					fos = new FileOutputStream(file);
					while ((len = is.read(buffer)) != -1) {
						fos.write(buffer, 0, len);
					}
					success = true;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			return success;
		} finally {
			close(fos);
			close(is);
		}
		return success;
	}

	public static boolean writeFile(byte[] bytes, String dirPath, boolean append) {
		boolean success = false;
		File file = new File(dirPath);
		RandomAccessFile raf = null;
		try {
			// Without append, the file is recreated empty, so the later seek to its length writes
			// from offset 0; in append mode the bytes go after the existing content.
			if (file.exists()) {
				if (!append) {
					if (!file.delete() || !file.createNewFile()) {
						return success;
					}
				}
			} else {
				if (!file.createNewFile()) {
					return success;
				}
			}
			if (file.canWrite()) {
				raf = new RandomAccessFile(file, "rw");
				raf.seek(raf.length());
				raf.write(bytes);
				success = true;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return success;
		} finally {
			close(raf);
		}
		return success;
	}

	public static boolean writeFile(String content, String dirPath, boolean append) {
		// The string is encoded with the platform default charset.
		return writeFile(content.getBytes(), dirPath, append);
	}

	// Properties
	public static void writeProperties(String dirPath, String key, String value, String description) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(dirPath)) {
			return;
		}
		FileInputStream fis = null;
		FileOutputStream fos = null;
		File file = new File(dirPath);
		try {
			if (!file.exists() || !file.isFile()) {
				if (!file.createNewFile()) {
					return;
				}
			}
			// Existing entries are loaded first, so store rewrites the whole file with the key
			// added or replaced, and writes description and a timestamp as the header comments.
			fis = new FileInputStream(file);
			Properties properties = new Properties();
			properties.load(fis);
			properties.setProperty(key, value);
			fos = new FileOutputStream(file);
			properties.store(fos, description); // #注释字符串
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(fis);
			close(fos);
		}
	}

	public static String readProperties(String dirPath, String key, String defaultValue) {
		if (TextUtils.isEmpty(key) || TextUtils.isEmpty(dirPath)) {
			return null;
		}
		String propertie = null;

		FileInputStream fis = null;
		File file = new File(dirPath);
		try {
			// A missing file is created empty, so the first read returns defaultValue; an empty
			// key or path returns null rather than defaultValue.
			if (!file.exists() || !file.isFile()) {
				if (!file.createNewFile()) {
					return null;
				}
			}
			fis = new FileInputStream(file);
			Properties properties = new Properties();
			properties.load(fis);
			propertie = properties.getProperty(key, defaultValue);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			close(fis);
		}
		return propertie;
	}

	public static void writeMap(String dirPath, Map<String, String> map, boolean append, String description) {
		if (null == map || map.size() == 0 || TextUtils.isEmpty(dirPath)) {
			return;
		}
		FileInputStream fis = null;
		FileOutputStream fos = null;
		File file = new File(dirPath);
		try {
			if (!file.exists() || !file.isFile()) {
				if (!file.createNewFile()) {
					return;
				}
			}
			Properties properties = new Properties();
			// Without append, the old contents are not loaded, so the file ends up holding only
			// the entries of map.
			if (append) {
				fis = new FileInputStream(file);
				properties.load(fis);
			}
			properties.putAll(map);
			fos = new FileOutputStream(file);
			properties.store(fos, description); // #注释字符串
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(fis);
			close(fos);
		}
	}

	public static Map<String, String> readMap(String dirPath, String key) {
		if (TextUtils.isEmpty(dirPath)) {
			return null;
		}
		Map<String, String> map = null;

		FileInputStream fis = null;
		File file = new File(dirPath);
		try {
			if (!file.exists() || !file.isFile()) {
				if (!file.createNewFile()) {
					return map;
				}
			}
			fis = new FileInputStream(file);
			Properties properties = new Properties();
			properties.load(fis);
			// Entries are copied into a plain HashMap. A file created empty above yields an empty
			// map, while an empty path or a failed creation gives null.
			map = new HashMap<String, String>((Map) properties);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(fis);
		}
		return map;
	}

	/**
	 * copy到新文件
	 */
	public static boolean copy(String srcFile, String desFile, boolean deleteSrcFile) {
		boolean success = false;
		File source = new File(srcFile);
		if (!source.exists()) {
			return success;
		}
		File des = new File(desFile);
		FileInputStream fis = null;
		FileOutputStream fos = null;
		try {
			fis = new FileInputStream(source);
			fos = new FileOutputStream(des);
			byte[] buffer = new byte[1024];
			int len = -1;
			while ((len = fis.read(buffer)) != -1) {
				fos.write(buffer, 0, len);
				fos.flush();
			}
			success = true;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			close(fis);
			close(fos);
		}
		// The source is deleted only when the copy loop finished, because any exception has
		// already returned false from the catch block.
		if (deleteSrcFile) {
			source.delete();
		}
		return success;
	}

	/**
	 * Unlike the other copy helpers, this one appends: writing starts at the current length of
	 * des. An IOException propagates to the caller, but the file and the input stream are both
	 * still closed.
	 */
	public static boolean copyFile(InputStream is, File des) throws IOException {
		if (is == null) {
			return false;
		}
		RandomAccessFile raf = null;
		try {
			raf = new RandomAccessFile(des, "rw");
			raf.seek(des.length());
			byte buffer[] = new byte[1024];
			int len = -1;
			while ((len = is.read(buffer)) > 0) {
				raf.write(buffer, 0, len);
			}
		} finally {
			close(raf);
			close(is);
		}
		return true;
	}

	public static String getFileMD5String(File file) {
		FileInputStream fis = null;
		try {
			fis = new FileInputStream(file);
			// The file is memory-mapped and digested as MD5, and KeyUtil turns the digest into a
			// hex string. Any failure returns a random UUID string, so the result is never null
			// but then differs on every call.
			MappedByteBuffer byteBuffer = fis.getChannel().map(FileChannel.MapMode.READ_ONLY, 0, file.length());
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			md5.update(byteBuffer);
			return KeyUtil.bytesToHexString(md5.digest());
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			close(fis);
		}
		return UUID.randomUUID().toString();
	}

	public static Properties getProperties(String packageName) {
		return getProperties(null, packageName);
	}
	@SuppressLint("NewApi")
	public static Properties getProperties(Context context, String packageName) {
		InputStream inputStream = null;
		InputStreamReader reader = null;
		try {
			if (context == null) {
				context = HjUIUtils.getContext();
			}
			// Reads the asset <packageName>/ad_init_config. Above FROYO, by
			// HjSystemUtils.getSDK_INT, it is read as UTF-8 through a reader; otherwise
			// Properties.load(InputStream) decodes it as ISO-8859-1. Returns null on IOException.
			inputStream = context.getAssets().open(packageName + "/ad_init_config");
			Properties properties = new Properties();
			if (HjSystemUtils.getSDK_INT() > Build.VERSION_CODES.FROYO) {
				reader = new InputStreamReader(inputStream, "UTF-8");
				properties.load(reader);
			} else {
				properties.load(inputStream);
			}
			return properties;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			// Closing the reader also closes the wrapped asset stream, so only one of the two
			// needs closing.
			if (null != reader) {
				close(reader);
			} else {
				close(inputStream);
			}
		}
	}

}
