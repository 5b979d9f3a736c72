/*
 * Loads sticker album metadata from the app's assets once per process and serves lookups from
 * memory. The constructor reads stickers/stickers.json into a StickersAllManager that lists album
 * directory names. For each name it then reads stickers/<dir>/<dir>.json into a
 * StickerModelManager, stored under the trimmed name. Callers get the single instance through
 * getInstance and look albums up by name, or stickers by a "dir/file" path. A read or parse
 * failure is printed and skipped, so that album, or every album if the index fails, is simply
 * absent from the map.
 */
package com.obtelor.android.project.readKids.model.gif;

import android.content.Context;
import android.content.res.AssetManager;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 贴图专辑管理类
 */
public class StickersManager {
	
	/**
	 * Asset URL prefix for sticker files, while ASSERT_STICKERS_ROOT is the relative path that
	 * AssetManager.open expects.
	 */
	public static final String ASSERT_FILE_PROTOCOL = "file:///android_asset/stickers/";
	public static final String ASSERT_STICKERS_ROOT = "stickers/";
	public static final String ASSERT_NO_STICKER = "file:///android_asset/stickers/notfound.gif";
	
	private static StickersManager instance = null;
	
	private AssetManager assetManager = null;
	
	// 读取贴图JSON数据文件
	private StickersAllManager stickersAllManager;
	// 所有专辑统一由Model做统一管理
	private Map<String, StickerModelManager> stickersMap = null;
	
	private StickersManager(Context context) {
		assetManager = context.getAssets();
		stickersMap = new HashMap<String, StickerModelManager>();
		
		try {
			if (stickersAllManager == null) {
				// The index is taken from a single read() of at most 1024 bytes, and only the
				// count that call returns is decoded.
				InputStream is = assetManager.open(ASSERT_STICKERS_ROOT + "stickers.json");
				byte[] buffer = new byte[1024];
				
				int count = is.read(buffer);
				is.close();
				String json = new String(buffer, 0, count);
				
				Gson gson = new Gson();
				stickersAllManager = gson.fromJson(json, StickersAllManager.class);
			}
		} catch (JsonSyntaxException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// When the index could not be loaded, the map stays empty and every lookup returns null.
		if (stickersAllManager != null) {
			
			for (int i=0; i<stickersAllManager.getStickers().length; i++) {
				String stickerDIR = stickersAllManager.getStickers()[i];
				try {
					// A name already stored under exactly this key is not read again.
					if (stickersMap.get(stickerDIR) == null) {
						InputStream is = assetManager.open(ASSERT_STICKERS_ROOT + stickerDIR + "/" + stickerDIR + ".json");
						// Each album file is decoded from a single read() of at most 100 KB.
						byte[] buffer = new byte[1024*100];
						int count = is.read(buffer);
						is.close();
						String json = new String(buffer, 0, count);
						
						Gson gson = new Gson();
						StickerModelManager stickerModelManager = gson.fromJson(json, StickerModelManager.class);
						if (stickerModelManager != null) {
							// Keys are trimmed so that getStickerModel, which trims its album
							// part, still matches names written with spaces.
							stickersMap.put(stickerDIR.trim(), stickerModelManager);
						}
					}
				} catch (JsonSyntaxException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
	
	public AssetManager getAssetManager() {
		return assetManager;
	}

	/**
	 * Double-checked creation: the Context of the first call supplies the AssetManager, and the
	 * contexts of later calls are not used.
	 */
	public static StickersManager getInstance(Context context) {
		if (instance == null) {
			synchronized (StickersManager.class) {
				if (instance == null) {
					instance = new StickersManager(context);
				}
			}
		}
		return instance;
	}

	public StickersAllManager getStickersAllManager() {
		return stickersAllManager;
	}
	
	public StickerModelManager getStickerModelManager(String stickerDir) {
		return stickersMap.get(stickerDir);
	}
	
	/**
	 * Expects "dir/fileName". For example, "abc/x.gif" finds album "abc", then the sticker whose
	 * trimmed file name equals "x.gif". Returns null when either the album or the file is not
	 * found (a sticker of an album this app lacks), and the caller shows a placeholder.
	 */
	public StickerModel getStickerModel(String stickerPath) {
		StickerModel stickerModel = null;
		String[] tampStr = stickerPath.split("/");
		StickerModelManager stickerModelManager = getStickerModelManager(tampStr[0].trim());
		if (stickerModelManager != null) {
			List<StickerModel> stickers = stickerModelManager.getStickers();
			Iterator<StickerModel> iterator = stickers.iterator();
			while (iterator.hasNext()) {
				StickerModel sticker = iterator.next();
				// Both names are trimmed before comparing, and the first matching sticker in list
				// order is returned.
				if (tampStr[1].trim().equals(sticker.getFileName().trim())) {
					stickerModel = sticker;
					break;
				}
			}
		}
		
		return stickerModel;
	}
}
