/*
 * Keeps the user's favorite products on the device as serialized MerchantsProduct objects written
 * one after another to "object.out" in the app's files directory, with the number of objects
 * stored separately in preferences under "productsCount". The reader reads exactly that many
 * objects, so the file and the count must be written together. favoriteProduct toggles a product:
 * it reads the whole list, removes an entry with the same id or appends the new product, tells the
 * listener which happened, and rewrites the whole file.
 */
package com.dalrator.sdk.ui.module.mmdj;

import android.content.Context;
import android.os.Environment;

import com.dalrator.sdk.tools.AyLog;
import com.dalrator.sdk.tools.PreferenceUtil;
import com.dalrator.sdk.tools.merchants.MerchantsProduct;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class MMDJFavoriteLocalTool {

	private File sdCardDir;
	private File sdFile;
	private Context context;
	private FavoriteMerchantsProductListener productListener;

	public MMDJFavoriteLocalTool(Context context) {
		this.context = context;
		sdCardDir = context.getFilesDir();
		sdFile = new File(sdCardDir, "object.out");
	}

	public void setFavoriteMerchantsProductListener(FavoriteMerchantsProductListener productListener) {
		this.productListener = productListener;
	}

	public void favoriteProduct(MerchantsProduct product) {
		if (product == null) {
			return;
		}
		// The read never returns null, so this early return is not reached.
		List products = readyToReader();
		if (products == null) {
			return;
		}
		AyLog.d("收藏商品", "products size => " + products.size());
		int size = products.size();
		boolean hasFavorite = false;
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				int id = ((MerchantsProduct) products.get(i)).getId();
				int selectedPid = product.getId();
				if (id - selectedPid == 0) {
					hasFavorite = true;
					// Removing by index while looping is safe only because the loop breaks right
					// after.
					products.remove(i);
					if (productListener != null) {
						productListener.onCancleFavorite();
					}
					break;
				}
			}
		}
		if (!hasFavorite) {
			products.add(product);
			if (productListener != null) {
				productListener.onFavorite();
			}
			
		}
		// The whole list is rewritten on every toggle, replacing the previous file contents.
		readyToWriter(products);
	}

	public boolean thisProductHasBeFavorite(MerchantsProduct product) {
		if (product == null) {
			return false;
		}
		List products = readyToReader();
		if (products == null) {
			return false;
		}
		int size = products.size();
		if (size > 0) {
			for (int i = 0; i < size; i++) {
				int id = ((MerchantsProduct) products.get(i)).getId();
				int selectedPid = product.getId();
				if (id - selectedPid == 0) {
					return true;
				}
			}
		}
		return false;
	}

	private void readyToWriter(List products) {
		FileOutputStream out;
		ObjectOutputStream objOut;
		int size = products.size();
		// With an empty list the file is left as it was, but setting the count to 0 makes
		// readyToReader read no objects from it.
		if (size == 0) {
			// nothing left to store; reset the count so the reader finds no entries
			writeProductCount(0);
			return;
		}
		String state = Environment.getExternalStorageState();
		// The file is written only when the external storage state is mounted, while the count
		// below is stored in any case.
		if (state.equals(Environment.MEDIA_MOUNTED)) {
			try {
				out = new FileOutputStream(sdFile);
				objOut = new ObjectOutputStream(out);
				for (int i = 0; i < size; i++) {
					objOut.writeObject(products.get(i));
					AyLog.d("收藏商品", "写入成功" + ((MerchantsProduct) products.get(i)).getName());
				}
				objOut.close();
				out.close();
			} catch (Exception e) {
				e.printStackTrace();
				AyLog.d("收藏商品", "readyToWriter e => " + e.getMessage());
			}
		}
		writeProductCount(size);
	}

	private void writeProductCount(int size) {
		PreferenceUtil.init(context);
		PreferenceUtil.commitInt("productsCount", size);
	}

	private int getProductCount() {
		PreferenceUtil.init(context);
		return PreferenceUtil.getInt("productsCount", 0);
	}

	public List readyToReader() {
		int productCount = getProductCount();
		List products = new ArrayList();
		FileInputStream fis = null;
		ObjectInputStream ois = null;
		boolean state = Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		try {
			if (state) {
				fis = new FileInputStream(sdFile);
				ois = new ObjectInputStream(fis);
				MerchantsProduct product = null;
				// Reads exactly the stored count of objects; with a count of 3, three readObject
				// calls are made, and null results are skipped.
				for (int i = 0; i < productCount; i++) {
					if ((product = (MerchantsProduct) ois.readObject()) != null)
						products.add(product);
				}
				fis.close();
				ois.close();
				return products;
			}
		} catch (Exception e) {
			e.printStackTrace();
			AyLog.d("收藏商品", "readyToReader e => " + e.getMessage());
		}
		return products;
	}

	/**
	 * Called by favoriteProduct after it decides whether the product was added or removed, and
	 * before the file is rewritten.
	 */
	public interface FavoriteMerchantsProductListener {
		public void onFavorite();

		public void onCancleFavorite();
	}
}
