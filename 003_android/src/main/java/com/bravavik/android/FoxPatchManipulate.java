package com.bravavik.android;

import android.content.Context;

import com.bravavik.android.base.util.FoxBaseLogUtils;
import com.bravavik.android.base.util.crash.CrashHandler;
import com.meituan.robust.Patch;
import com.meituan.robust.PatchManipulate;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class FoxPatchManipulate extends PatchManipulate {

	/**
	 * @param context this is App or Application
	 */
	@Override
	protected List<Patch> fetchPatchList(Context context) {

		Patch fixPatch = new Patch();
		fixPatch.setName("fox_patch");
		fixPatch.setLocalPath(context.getFilesDir() + File.separator + "foxes" + File.separator + "fox");
		fixPatch.setPatchesInfoImplClassFullName("com.meituan.robust.patch.PatchesInfoImpl");

		List<Patch> patches = new ArrayList<>();
		patches.add(fixPatch);

		return patches;
	}

	/**
	 * copy the local patch to the temp path; the patch is not verified, returns false if the copy fails
	 * @param context
	 * @param patch
	 * @return
	 */
	@Override
	protected boolean verifyPatch(Context context, Patch patch) {
		patch.setTempPath(context.getCacheDir() + File.separator + "foxes" + File.separator + "fox");
		try {
			copyFile(patch.getLocalPath(), patch.getTempPath());
		} catch (Exception e) {
			CrashHandler.reportCachedError(e);
			e.printStackTrace();
			return false;
		}


		return true;
	}
	public void copyFile(String sourceFile, String destFile) throws IOException {
		File source = new File(sourceFile);
		FoxBaseLogUtils.eTag("fixfix", "本地补丁路径=" + sourceFile);
		FoxBaseLogUtils.eTag("fixfix", "本地补丁是否存在=" + source.exists());
		if (!source.exists()) {
			throw new RuntimeException("source patch does not exist ");
		}
		File outFile = new File(destFile);
		if (!outFile.getParentFile().exists()) {
			outFile.getParentFile().mkdirs();
		}
		InputStream in = new FileInputStream(source);
		try {
			OutputStream out = new FileOutputStream(outFile);
			try {
				// Transfer bytes from in to out
				byte[] buf = new byte[1024];
				int len;
				while ((len = in.read(buf)) > 0) {
					out.write(buf, 0, len);
				}
			} finally {
				try {
					out.close();
				} catch (Exception e) {
					CrashHandler.reportCachedError(e);
					e.printStackTrace();
				}
			}
		} finally {
			try {
				in.close();
			} catch (Exception e) {
				CrashHandler.reportCachedError(e);
				e.printStackTrace();
			}
		}
	}
	/**
	 * patches are expected to be on disk already
	 */
	@Override
	protected boolean ensurePatchExist(Patch patch) {
		return true;
	}
}
