/*
 * Packs the listed files into one zip in the app cache, uploads it with AppClient.saveFile under
 * the logged-in user's id, and always deletes the zip afterwards. The upload blocks on the
 * network, so this must run off the main thread.
 */
package com.dorraria.paipaiyi.utils;

import android.content.Context;
import android.text.TextUtils;

import com.dorraria.paipaiyi.http.AppClient;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * 把待上传的文件打成一个 zip 包上传
 * 
 * @ClassName: UploadZipUtils
 */
public class UploadZipUtils {

	/**
	 * 返回服务器保存的文件名，失败返回 null
	 */
	public String uploadZipFile(List<String> paths, Context context) {
		// Same name on every call; each run overwrites it and the finally block removes it.
		File zip = new File(context.getCacheDir(), "upload.zip");
		try {
			ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
			byte[] buf = new byte[4096];
			for (String path : paths) {
				File f = new File(path);
				// Entries use only the file name, so two paths with the same name make a duplicate
				// entry, which throws and returns null.
				out.putNextEntry(new ZipEntry(f.getName()));
				FileInputStream in = new FileInputStream(f);
				int n;
				while ((n = in.read(buf)) > 0) {
					out.write(buf, 0, n);
				}
				in.close();
				out.closeEntry();
			}
			out.close();
			String result = AppClient.saveFile(UIHelper.getUserId(context), zip);
			// Null and empty responses both count as failure.
			return TextUtils.isEmpty(result) ? null : result;
		} catch (Exception e) {
			return null;
		} finally {
			// Runs after success and failure alike, so no zip is left in the cache.
			zip.delete();
		}
	}
}
