/*
 * Builds and stores the files behind a user-assembled theme under a given package directory.
 * saveWallpapers writes the wallpapers into its "wallpaper" folder, and createLauncherPreview and
 * createLockscreenPreview read them back when they get no usable bitmap. Each preview crops the
 * wallpaper to the preview size, draws an overlay drawable on top (plus a 4x3 icon grid for the
 * launcher) and hands the result to saveThemePreview, which writes it under "preview".
 * copyIconFiles mirrors an icon folder into "icons". createEditDir uses clearEditCache,
 * deleteRecursively and createTimestamp to start a fresh timestamped folder under "Edit".
 */
package theme.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.util.Log;

import com.transsion.uiengine.theme.utils.XBitmapUtils;
import app.util.DebugConfig;
import app.util.FileUtil;
import app.util.ImageUtils;

import app.apps.ThemeUtils;

import app.resources.DimenRes;
import app.resources.DrawableIds;
import app.resources.ThemeManager;

import app.thread.ThreadUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public abstract class EasyDiyUtils {

	/**
	 * Parallel to iconResIds: grid slot i uses index i-1 of both arrays, so both must keep the
	 * same order and hold at least the twelve entries the preview loop reads.
	 */
	private static final String[] iconNames = {
		"Clock", "FileManager", "Settings", "Music", "Camera",
		"Theme", "Messages", "FMRadio", "Notes", "Phone",
		"Gallery", "Contacts"
	};
	private static final int[] iconResIds = {
		DrawableIds.icon_clock, DrawableIds.icon_file_manager, DrawableIds.icon_settings, DrawableIds.icon_music, DrawableIds.icon_camera,
		DrawableIds.icon_theme, DrawableIds.icon_messages, DrawableIds.icon_fm_radio, DrawableIds.icon_notes, DrawableIds.icon_phone,
		DrawableIds.icon_gallery, DrawableIds.icon_contacts
	};

	/**
	 * The destination is emptied before the source is checked, so a missing or empty iconPath
	 * folder leaves "icons" empty. Only the top-level entries of the source are copied. An empty
	 * iconPath, or a destination folder that cannot be created, returns before anything is
	 * touched.
	 */
	public static void copyIconFiles(String packageName,String iconPath){
		if (TextUtils.isEmpty(iconPath))return;
		String pathDst = packageName + File.separator + "icons";
		if (FileUtil.createDirectory(pathDst) == false)return;
		
		File[] files = new File(pathDst).listFiles();
		if (files != null && files.length > 0){
			for (File file : files) {
				FileUtil.deleteFile(file.getPath());
			}
		}
		
		File dirSrc = new File(iconPath);
		if (FileUtil.fileExists(dirSrc) == false)return;
		files = dirSrc.listFiles();
		if (files == null || files.length <= 0)return;
		
		for (File src : files) {
			if (FileUtil.fileExists(src) == false)continue;
			String srcFilePath = src.getPath();
			String iconFileName = src.getName();
			String dstFilePath = pathDst + File.separator + iconFileName;
			FileUtil.copyFileByPath(srcFilePath, dstFilePath);
		}
	}
	/**
	 * A valid bitmap passed in takes precedence; otherwise the saved wallpaper.jpg is decoded and
	 * cropped. Returns null when neither gives a valid bitmap. On success the preview is also
	 * saved to disk and returned still usable.
	 */
	public static Bitmap createLauncherPreview(String packageName, Bitmap bmWallpaper,Context context,String iconPath){
		int screenWidth = context.getResources().getDimensionPixelSize(DimenRes.preview_width);
		int screenHeight = context.getResources().getDimensionPixelSize(DimenRes.preview_height);
		
		Bitmap bmOld = null;
		if (ImageUtils.isBitmapValid(bmWallpaper)){
			bmWallpaper = ImageUtils.cropWallpaper(bmWallpaper, screenWidth, screenHeight);
		}else{
			String filePath = packageName + File.separator + "wallpaper" + File.separator + "wallpaper.jpg";
			if (FileUtil.isPathExisting(filePath) == false)return null;
			bmOld = BitmapFactory.decodeFile(filePath);
			if (ImageUtils.isBitmapValid(bmOld) == false)return null;
			bmWallpaper = ImageUtils.cropWallpaper(bmOld, screenWidth, screenHeight);
		}
		if (ImageUtils.isBitmapValid(bmWallpaper) == false){
			ImageUtils.recycleBitmap(bmOld);
			return null;
		}
		
		Bitmap dstBm = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstBm);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setDither(true);
		paint.setFilterBitmap(true);

		canvas.drawBitmap(bmWallpaper, 0f, 0f, paint);
		// The overlay is drawn after the wallpaper so it sits above it, and before the icons so
		// they sit above both. It is recycled once drawn.
		Drawable d = context.getResources().getDrawable(DrawableIds.launcher_preview_overlay);
		Bitmap bmTop = XBitmapUtils.drawableToBmp(context, d);
		if (bmTop != null && !bmTop.isRecycled()){
			canvas.drawBitmap(bmTop, 0f, 0f, paint);
			if (!bmTop.isRecycled()){
				bmTop.recycle();
				bmTop = null;
			}
		}
		
		// draw icons
		int iconSize = context.getResources().getDimensionPixelSize(DimenRes.preview_icon_size);
		int iconY = context.getResources().getDimensionPixelSize(DimenRes.preview_icon_top);
		int iconY2 = iconY + iconSize + context.getResources().getDimensionPixelSize(DimenRes.preview_icon_row_gap);
		int iconY3 = iconY2 + iconSize + context.getResources().getDimensionPixelSize(DimenRes.preview_icon_row_gap);
		int iconX = context.getResources().getDimensionPixelSize(DimenRes.preview_icon_left);
		int iconSpacing = context.getResources().getDimensionPixelSize(DimenRes.preview_icon_spacing);
		// Slots 1-4, 5-8 and 9-12 fill the three rows left to right. For example, i = 6 lands in
		// the second row, column 6 - 5 = 1, so x = iconX + (iconSize + iconSpacing) and y =
		// iconY2.
		for (int i=1;i<=12;i++){
			int iconX2 = 0;
			int y = 0;
			if (i <= 4){
				iconX2 = iconX + (i - 1) * (iconSize + iconSpacing);
				y = iconY;
			}else if (i > 4 && i <= 8){
				iconX2 = iconX + (i - 5) * (iconSize + iconSpacing);
				y = iconY2;
			}else{
				iconX2 = iconX + (i - 9) * (iconSize + iconSpacing);
				y = iconY3;
			}
			// Each lookup falls back to the previous result, so a .jpg beats a .png, which beats a
			// .webp. With no file present, the built-in resource for that slot is drawn instead.
			String filePath = iconPath + File.separator + iconNames[i-1] + ".webp";
			if (FileUtil.isPathExisting(filePath) == false)filePath = null;//webp 格式不存在
			
			String tmp = iconPath + File.separator + iconNames[i-1] + ".png";
			String tmpPath = FileUtil.isPathExisting(tmp) ? tmp : filePath;//png 格式不存在
			
			tmp = iconPath + File.separator + iconNames[i-1] + ".jpg";
			String finalPath = FileUtil.isPathExisting(tmp) ? tmp : tmpPath;//jpg 格式不存在
			
			Bitmap bmIcon = null;
			if (finalPath != null){
				bmIcon = BitmapFactory.decodeFile(finalPath);
			}else{
				bmIcon = BitmapFactory.decodeResource(context.getResources(), iconResIds[i-1]);
			}
			
			if (bmIcon != null){
				// scaleBitmap recycles bmIcon whenever it returns a different bitmap, which is why
				// bmIcon is checked with isRecycled before its own recycle.
				Bitmap bmIconNew = EasyDiyUtils.scaleBitmap(bmIcon, iconSize, iconSize);
				if (bmIconNew != null){
					canvas.drawBitmap(bmIconNew, iconX2, y, paint);
					if (!bmIconNew.isRecycled()){
						bmIconNew.recycle();
						bmIconNew = null;
					}
				}
				if (!bmIcon.isRecycled()){
					bmIcon.recycle();
					bmIcon = null;
				}
			}
		}
	
		// The preview is written before the intermediate bitmaps are freed. dstBm itself stays
		// live for the caller.
		saveThemePreview(packageName, dstBm, false);
		if (bmOld != null && !bmOld.isRecycled()){
			bmOld.recycle();
			bmOld = null;
		}
		if (bmWallpaper != null && !bmWallpaper.isRecycled()){
			bmWallpaper.recycle();
			bmWallpaper = null;
		}
			
		return dstBm;
	}
	/**
	 * Same flow as the launcher preview, but it falls back to lockscreen_wallpaper.jpg, uses the
	 * lockscreen overlay, draws no icons, and saves under the lockscreen preview name.
	 */
	public static Bitmap createLockscreenPreview(String packageName,Bitmap bmWallpaper,Context context){
		int screenWidth = context.getResources().getDimensionPixelSize(DimenRes.preview_width);
		int screenHeight = context.getResources().getDimensionPixelSize(DimenRes.preview_height);
		
		Bitmap bmOld = null;
		if (ImageUtils.isBitmapValid(bmWallpaper)){
			bmWallpaper = ImageUtils.cropWallpaper(bmWallpaper, screenWidth, screenHeight);
		}else{
			String filePath = packageName + File.separator + "wallpaper" + File.separator + "lockscreen_wallpaper.jpg";
			if (FileUtil.isPathExisting(filePath) == false)return null;
			bmOld = BitmapFactory.decodeFile(filePath);
			if (ImageUtils.isBitmapValid(bmOld) == false)return null;
			bmWallpaper = ImageUtils.cropWallpaper(bmOld, screenWidth, screenHeight);
		}
		if (ImageUtils.isBitmapValid(bmWallpaper) == false){
			ImageUtils.recycleBitmap(bmOld);
			return null;
		}
		
		Bitmap dstBm = Bitmap.createBitmap(screenWidth, screenHeight, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(dstBm);
		Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
		paint.setDither(true);
		paint.setFilterBitmap(true);

		canvas.drawBitmap(bmWallpaper, 0f, 0f, paint);
		Drawable d = context.getResources().getDrawable(DrawableIds.lockscreen_preview_overlay);
		Bitmap bmTop = XBitmapUtils.drawableToBmp(context, d);
		if (bmTop != null && !bmTop.isRecycled()){
			canvas.drawBitmap(bmTop, 0f, 0f, paint);
			if (!bmTop.isRecycled()){
				bmTop.recycle();
				bmTop = null;
			}
		}
		
		saveThemePreview(packageName, dstBm, true);
			
		if (bmWallpaper != null && !bmWallpaper.isRecycled()){
			bmWallpaper.recycle();
			bmWallpaper = null;
		}
		if (bmOld != null && !bmOld.isRecycled()){
			bmOld.recycle();
			bmOld = null;
		}
		
		return dstBm;
	}
	/**
	 * A failed createNewFile is ignored because opening the FileOutputStream creates or truncates
	 * the file anyway. If opening fails, the method logs in debug mode and writes nothing.
	 */
	public static void saveBitmapAsPng(String filePath,Bitmap src){
		File file = new File(filePath);
		try {
			file.createNewFile();
		} catch (IOException e1) {
		}
		
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
		} catch (Exception e1) {
			if (DebugConfig.debugEnabled)Log.e("EasyDiyUtils", "saveSystemWallpaper e1=" + e1);
			return;
		}
		
		src.compress(Bitmap.CompressFormat.PNG, 100, out); 
		
		try {
			out.flush();
			out.close();
			out = null;
		} catch (IOException e) {
			if (DebugConfig.debugEnabled)Log.e("EasyDiyUtils", "saveSystemWallpaper e2=" + e);
		}
	}
	/**
	 * Directories are emptied depth-first and then removed. A null listing is treated like an
	 * empty directory, and a path that is neither a file nor a directory is left alone. Failed
	 * deletes are not reported.
	 */
	public static void deleteRecursively(File file){
		if (file.isFile()){
			file.delete();
        }else if (file.isDirectory()){
            File[] childFile = file.listFiles();
            if (childFile == null || childFile.length == 0){
                file.delete();
                return;
            }
            if(childFile != null && childFile.length > 0){
            	for (File f : childFile){
            		deleteRecursively(f);
            	}
           }
            file.delete();
        }
	}
	/**
	 * The subdirectory list is taken on the calling thread, but deletion runs later on the cached
	 * pool. Plain files directly under "Edit" are kept. A directory created after this snapshot,
	 * such as the one createEditDir makes next, is not in the list and survives the cleanup.
	 */
	public static void clearEditCache(){
		String path = ThemeUtils.getEasyDiyDir(ThemeManager.getContext());
		path = path + File.separator + "Edit";
		File dir = new File(path);
		final ArrayList<String> dirs = new ArrayList<String>();
		File[] files = dir.listFiles();
		if (files != null && files.length > 0){
			for (File file : files) {
				if (file.isDirectory()){
					dirs.add(file.getAbsolutePath());
				}
			}
		}
		
		ThreadUtils.executeOnCachedPool(new Runnable() {
			@Override
			public void run() {
				for (String path : dirs) {
					File dirFile = new File(path);
					deleteRecursively(dirFile);
				}
			}
		});
		
	}
	/**
	 * Removing the spaces, dashes and colons leaves fourteen digits in the order yyyyMMddHHmmss,
	 * using the default time zone. For example, a time of 09:05:07 contributes "090507". Two calls
	 * within the same second return the same stamp.
	 */
	public static String createTimestamp() {
		long t = System.currentTimeMillis();
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		String tmp = sdf.format(new Date(t));
		String stamp = tmp.replace(" ", "");
		return stamp.replace("-", "").replace(":", "");
	}
	public static String getIconsDir(String baseDir) {
		return baseDir + File.separator + "icons";
	}
	/**
	 * The old cache is queued for deletion first, then each level of easyDiy/Edit/<timestamp> is
	 * created in turn. The returned path is not checked for success.
	 */
	public static String createEditDir(Context context){
		clearEditCache();
		String packageName = ThemeUtils.getEasyDiyDir(context);
		FileUtil.createDirectory(packageName);
		String dir = packageName + File.separator + "Edit";
		FileUtil.createDirectory(dir);
		dir = dir + File.separator + createTimestamp();
		FileUtil.createDirectory(dir);
		return dir;
	}
	/**
	 * Width and height are scaled independently, so the aspect ratio is not kept. For example,
	 * 96x48 to 48x48 uses factors 0.5 and 1.0. The source is recycled only when createBitmap
	 * returns a new object. Null or already-recycled input yields null.
	 */
	public static Bitmap scaleBitmap(Bitmap bm,int newWidth,int newHeight){
		if (bm == null)return null;
		
		Bitmap bmNew = null;
        if (!bm.isRecycled()){
	        int width = bm.getWidth();
	        int height = bm.getHeight();
	        float scaleWidth = ((float) newWidth)*1.0f / width;
	        float scaleHeight = ((float) newHeight)*1.0f / height;
	        Matrix matrix = new Matrix();
	        matrix.postScale(scaleWidth, scaleHeight);
	        bmNew = Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
	        if (bm != bmNew){
	        	bm.recycle();
	        }
        }
        return bmNew;
	}
	/**
	 * Nothing is saved if the "wallpaper" folder cannot be created. An existing lockscreen file is
	 * never overwritten. Without a valid lockscreen bitmap, the lockscreen file is copied from the
	 * main wallpaper file, whether it was just written or already there.
	 */
	public static void saveWallpapers(String packageName, Bitmap bmWallpaper,
		Bitmap bmWallpaperLockscreen){
		String filePathWallpaper = packageName + File.separator + "wallpaper";
		if (FileUtil.createDirectory(filePathWallpaper)){
			filePathWallpaper = filePathWallpaper + File.separator + "wallpaper.jpg";
		}else{
			filePathWallpaper = null;
		}
		if (filePathWallpaper == null)return;

		if (ImageUtils.isBitmapValid(bmWallpaper)){
			saveBitmapAsPng(filePathWallpaper, bmWallpaper);
		}

		String filePathForLockscreen = packageName+ File.separator + "wallpaper" + File.separator + "lockscreen_wallpaper.jpg";
		if (FileUtil.isPathExisting(filePathForLockscreen))return;
		if (ImageUtils.isBitmapValid(bmWallpaperLockscreen)){
			saveBitmapAsPng(filePathForLockscreen, bmWallpaperLockscreen);
		}else{
			if (FileUtil.isPathExisting(filePathWallpaper)){
				FileUtil.copyFileByPath(filePathWallpaper, filePathForLockscreen);
			}
		}
	}
	/**
	 * The file names are fixed, so each call replaces the previous preview of the same kind. The
	 * writing steps mirror saveBitmapAsPng, with debug logs at each failure point.
	 */
	public static void saveThemePreview(String packageName,Bitmap src,boolean lockscreen){
		String filePathWallpaper = packageName + File.separator + "preview";
		if (FileUtil.createDirectory(filePathWallpaper)){
			if (lockscreen){
				filePathWallpaper = filePathWallpaper + File.separator + "preview_lockscreen_0.jpg";
			}else{
				filePathWallpaper = filePathWallpaper + File.separator + "preview_launcher_0.jpg";
			}
		}else{
			filePathWallpaper = null;
		}
		if (filePathWallpaper == null)return;

		File file = new File(filePathWallpaper);
		try {
			file.createNewFile();
		} catch (IOException e1) {
			if (DebugConfig.debugEnabled)Log.e("EasyDiyUtils", "saveThemePreview e1=" + e1);
		}
		
		FileOutputStream out = null;
		try {
			out = new FileOutputStream(file);
		} catch (Exception e1) {
			if (DebugConfig.debugEnabled)Log.e("EasyDiyUtils", "saveThemePreview e2=" + e1);
			return;
		}
		
		src.compress(Bitmap.CompressFormat.PNG, 100, out); 
		
		try {
			out.flush();
			out.close();
			out = null;
		} catch (IOException e) {
			if (DebugConfig.debugEnabled)Log.e("EasyDiyUtils", "saveThemePreview e3=" + e);
		}
	}
}
