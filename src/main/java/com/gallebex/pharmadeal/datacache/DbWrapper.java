/*
 * Gives callers one entry point to the cache tables. Each method builds a fresh handler from the
 * given context and forwards to it, so no handler or connection is held between calls.
 */
package com.gallebex.pharmadeal.datacache;

import android.content.Context;

import com.gallebex.pharmadeal.data.DrugCache;
import com.gallebex.pharmadeal.response.data.AdUrl;
import com.gallebex.pharmadeal.response.data.NewDrugDetail;

import java.util.ArrayList;
import java.util.List;

public class DbWrapper {
	public void cacheDrugs(List<DrugCache> data, Context context) {
        new FullCacheDbHandler(context).cacheDrugs(data);
  } 



	 public ArrayList<NewDrugDetail> getAllDrugs(Context context) {
         return new FullCacheDbHandler(context).getAllDrugs();
   } 

     public void cacheImage(Context context, String fileName, String base64Img){
        // The base64Img argument is stored in the image_path column, and getImagePath hands that
        // same string back for the file name.
        new ImageCacheDbHandler(context).insert(fileName, base64Img);
     }

     public String getImagePath(Context context, String fileName) {
        return new ImageCacheDbHandler(context).getImagePath(fileName);
  }

    public void cacheAds(List<AdUrl> ads, Context context) {
        new AdImagesDbHandler(context).cacheAds(ads);
  }

    public ArrayList<AdUrl> getAllAds(Context context) {
        return new AdImagesDbHandler(context).getAllAds();
  }
}
