package com.gallebex.pharmadeal.datacache;

import android.app.IntentService;
import android.content.Intent;

import com.gallebex.pharmadeal.data.DrugCache;
import com.gallebex.pharmadeal.data.PharmaDealUtils;
import com.gallebex.pharmadeal.utils.Globals;
import com.gallebex.pharmadeal.utils.HttpRequest;
import com.gallebex.pharmadeal.utils.Utils;

import java.net.HttpURLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.HttpResponse;

/**
 * Downloads the drug list as CSV and caches it in the drugs table. Intents are handled one at a
 * time on the IntentService worker thread.
 */
public class DownloadCacheIntentService extends IntentService {
    private final char DEFAULT_QUOTE_CHARACTER='"';
    private final char DEFAULT_SEPARATOR_CHARACTER=',';
    
    public DownloadCacheIntentService(String name) {
            super(name);
    }

    public DownloadCacheIntentService() {
            super("DownloadCacheIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Globals.cacheUpdateInProgress = true;
        doCache();
        Globals.cacheUpdateInProgress = false;
    }

    private void doCache(){
        List<DrugCache> drugs = new ArrayList<DrugCache>();
        Utils.logD("In Download Intent Service , " + new Date().toLocaleString());
        // Page i requests i * 50000 records; for example, i = 2 asks for 100000. There are at most
        // 999 requests. Each non-empty result replaces the whole drugs table, so the table holds
        // the latest fetch.
        for(int i=1; i<1000; ++i) {
            String urlString = PharmaDealUtils.getDrugCacheUrl(Globals.deviceId, i * 50000, getApplicationContext());
            // An invalid URL skips this i and moves on to the next size.
            if (Utils.isValidString(urlString)) {
                drugs = getCacheDrugs(urlString);
                // null means the server answered "Device not found" or the request failed. The
                // loop stops without recording a cache date.
                if (drugs == null) {
                    return;
                }
                // fewer records than requested means the whole list has been fetched
                if(drugs.size() < i * 50000) {
                    // The date is eight digits, year then month then day, stored under "CACHE
                    // DATE".
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
                    String currentDateandTime = sdf.format(new Date());
                    SharedPreferenceDataSource sharedPreferenceDataSource = new SharedPreferenceDataSource(getApplicationContext());
                    sharedPreferenceDataSource.set("CACHE DATE", currentDateandTime);
                    return;
                }
            }
        }
    }

    /**
     * Returns null for the "Device not found" reply, a failed request or a non-200 status. An empty
     * body yields an empty list and leaves the table untouched.
     */
    private List<DrugCache> getCacheDrugs(String urlString) {
        List<DrugCache> drugs = new ArrayList<DrugCache>();
        String body = null;
        Utils.logD("Cache url : " + urlString);
        try{
            HttpResponse response = HttpRequest.getResponseFromUrl(urlString);
            if (response != null && response.getStatusLine().getStatusCode() == HttpURLConnection.HTTP_OK) {
                body = HttpRequest.convertStreamToString(response);
            }
        }catch(Exception e){
            Utils.logE(e.toString());
        }
        if (body == null) {
            return null;
        }
        if(Utils.isValidString(body)) {
            String[] lines = body.split("\n");
            // Only the first line is checked for the marker, ignoring case.
            if(lines[0].equalsIgnoreCase("Device not found")){
                Utils.logI("Device Not Found");
                return null;
            }
            for (int i = 0; i < lines.length; ++i) {
                String nextLine = lines[i];
                // Blank lines are skipped. Every other line needs at least two fields, or
                // parseDrugRecord throws at get(1).
                if (nextLine.trim().length() > 0) {
                    DrugCache d = parseDrugRecord(nextLine);
                    drugs.add(d);
                }
            }
            Utils.logD("In Download Intent Service. Download complete , " + new Date().toLocaleString());
            DbWrapper dbWrapper = new DbWrapper();
            if (Utils.isValidArrayList((ArrayList) drugs)) {
                dbWrapper.cacheDrugs(drugs, getApplicationContext());
            }
            Utils.logD("Getting out of Download Intent Service for , " + new Date().toLocaleString());
        }
        return drugs;
    }

    /**
     * Single-request variant: fetches one 50000-record page and caches it. It checks neither the
     * status code nor the device marker.
     */
    private void getCache(){
        List<DrugCache> drugs = new ArrayList<DrugCache>();
        String body = null;
        Utils.logD("In Download Intent Service , " + new Date().toLocaleString());
        String urlString = PharmaDealUtils.getDrugCacheUrl(Globals.deviceId, 50000, getApplicationContext());
        Utils.logD("Cache url : " + urlString);
        try{
            HttpResponse response = HttpRequest.getResponseFromUrl(urlString);
            if (response != null) {
                body = HttpRequest.convertStreamToString(response);
            }
        }catch(Exception e){
            Utils.logE(e.toString());
        }

        String[] lines = body.split("\n");
        for (int i = 0; i < lines.length; ++i) {
            String nextLine = lines[i];
            if (nextLine.trim().length() > 0) {
                DrugCache d = parseDrugRecord(nextLine);
                drugs.add(d);
            }
        }
        Utils.logD("In Download Intent Service. Download complete , " + new Date().toLocaleString());
        DbWrapper dbWrapper = new DbWrapper();
        if (Utils.isValidArrayList((ArrayList) drugs)) {
            dbWrapper.cacheDrugs(drugs, getApplicationContext());
        }
        Utils.logD("Getting out of Download Intent Service for , " + new Date().toLocaleString());
    }

    /**
     * Splits one CSV line on commas outside double quotes; a doubled quote inside quotes yields
     * one quote. Field 0 is the drug id (0 when empty), field 1 is the name, and later fields are
     * dropped. For example, 12,"A, B" gives id 12 and name A, B.
     */
    private DrugCache parseDrugRecord(String nextLine){
        if (nextLine == null)
        {
            return null;
        }
        List<String> tokensOnThisLine = new ArrayList<String>();
        StringBuffer sb=new StringBuffer();
        boolean inQuotes = false;
        for(int i=0; i<nextLine.length(); i++) {
            char c = nextLine.charAt(i);
            if(c==DEFAULT_QUOTE_CHARACTER) {
                // this gets complex... the quote may end a quoted block, or escape another quote.
                // do a 1-char lookahead:
                if(inQuotes  // we are in quotes, therefore there can be escaped quotes in here.
                        && nextLine.length() > (i+1)  // there is indeed another character to check.
                        && nextLine.charAt(i+1) == DEFAULT_QUOTE_CHARACTER){ // ..and that char. is a quote also.
                    // we have two quote chars in a row == one quote char, so consume them both and
                    // put one on the token. we do *not* exit the quoted text.
                    sb.append(nextLine.charAt(i+1));
                    // Skips the second quote of the pair.
                    i++;
                } else {
                    inQuotes = !inQuotes;
                    // the tricky case of an embedded quote in the middle: a,bc"d"ef,g
                    if(i>2 //not on the beginning of the line
                            && nextLine.charAt(i-1) != DEFAULT_SEPARATOR_CHARACTER //not at the beginning of an escape sequence
                            && nextLine.length()>(i+1) &&
                            nextLine.charAt(i+1) != DEFAULT_SEPARATOR_CHARACTER//not at the end of an escape sequence
                            ){
                        sb.append(c);
                    }
                }
            } else if(c==DEFAULT_SEPARATOR_CHARACTER && !inQuotes) {
                tokensOnThisLine.add(sb.toString());
                sb=new StringBuffer(); // start work on next token
            } else {
                sb.append(c);
            }
        }
        tokensOnThisLine.add(sb.toString());

        int drugId = 0;
        String strId = tokensOnThisLine.get(0);
        if(Utils.isValidString(strId)) {
            // A non-numeric id throws NumberFormatException, which is not caught here.
            drugId = Integer.parseInt(strId);
        }
        DrugCache d = new DrugCache(drugId, tokensOnThisLine.get(1));
        return d;
    }
}
