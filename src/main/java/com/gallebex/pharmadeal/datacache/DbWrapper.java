package com.gallebex.pharmadeal.datacache;

import android.content.Context;

import com.gallebex.pharmadeal.data.DrugCache;
import com.gallebex.pharmadeal.response.data.AdUrl;
import com.gallebex.pharmadeal.response.data.NewDrugDetail;

import java.util.ArrayList;
import java.util.List;

/**
 * Each call builds a fresh handler on the shared "pharmadeal" database, so callers need only a
 * Context.
 */
public class DbWrapper {
	public void cacheDrugs(List<DrugCache> data, Context context) {
        FullCacheDbHandler dd_handler = new FullCacheDbHandler(context);
        dd_handler.cacheDrugs(data);
  } 



	 public ArrayList<NewDrugDetail> getAllDrugs(Context context) {
         FullCacheDbHandler dd_handler = new FullCacheDbHandler(context);
         return dd_handler.getAllDrugs();
   } 

     /**
      * base64Img goes into the image_path column unchanged; getImagePath returns that same value
      * for fileName.
      */
     public void cacheImage(Context context, String fileName, String base64Img){
        ImageCacheDbHandler dd_handler = new ImageCacheDbHandler(context);
        dd_handler.insert(fileName, base64Img);
     }

     public String getImagePath(Context context, String fileName) {
        ImageCacheDbHandler dd_handler = new ImageCacheDbHandler(context);
        return dd_handler.getImagePath(fileName);
  }

    public void cacheAds(List<AdUrl> ads, Context context) {
        AdImagesDbHandler dd_handler = new AdImagesDbHandler(context);
        dd_handler.cacheAds(ads);
  }

    public ArrayList<AdUrl> getAllAds(Context context) {
        AdImagesDbHandler dd_handler = new AdImagesDbHandler(context);
        return dd_handler.getAllAds();
  }
}
