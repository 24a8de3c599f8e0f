package com.gallebex.pharmadeal.datacache;

import android.app.IntentService;
import android.content.Intent;

import com.gallebex.pharmadeal.data.DrugCache;
import com.gallebex.pharmadeal.data.PharmaDealUtils;
import com.gallebex.pharmadeal.response.DrugsResponse;
import com.gallebex.pharmadeal.response.data.DrugDetail;
import com.gallebex.pharmadeal.utils.Globals;
import com.gallebex.pharmadeal.utils.HttpRequest;
import com.gallebex.pharmadeal.utils.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Fetches the whole drug list in one request and parses it as a DrugsResponse (JSON), not CSV.
 */
public class DownloadCacheIntentService2 extends IntentService {
    private final char DEFAULT_QUOTE_CHARACTER='"';
    private final char DEFAULT_SEPARATOR_CHARACTER=',';
    
    public DownloadCacheIntentService2(String name) {
            super(name);
    }

    public DownloadCacheIntentService2() {
            // Uses the same worker thread name as DownloadCacheIntentService.
            super("DownloadCacheIntentService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Globals.cacheUpdateInProgress = true;
        getCache();
        Globals.cacheUpdateInProgress = false;
    }

    /**
     * drugs stays an empty list when the stream is null, the response has a false status, or
     * anything throws. Exceptions are only logged.
     */
    private void getCache(){
        List<DrugDetail> drugs = new ArrayList<DrugDetail>();
        Utils.logD("In Download Intent Service , " + new Date().toLocaleString());
        String urlString = PharmaDealUtils.getAllDrugsUrl(Globals.deviceId, getApplicationContext());
        Utils.logD("Cache url : " + urlString);
        try{
            InputStream inStream = HttpRequest.getInputStreamFromUrl(urlString);
            if (inStream != null) {
                DrugsResponse drugsResponse = (DrugsResponse)Utils.parseResponse(inStream, DrugsResponse.class);
                // A response whose status is false is ignored.
                if(drugsResponse != null && drugsResponse.isStatus()){
                    drugs = drugsResponse.getDrugs();
                }
            }
        }catch(Exception e){
            Utils.logE(e.toString());
        }

        Utils.logD("In Download Intent Service. Download complete , " + new Date().toLocaleString());
        new DbWrapper();
        Utils.isValidArrayList((ArrayList) drugs);
        Utils.logD("Getting out of Download Intent Service for , " + new Date().toLocaleString());
    }

    /**
     * Same CSV splitter as in DownloadCacheIntentService; keep the two copies in step. For
     * example, 7,"X""Y" gives id 7 and name X"Y.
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
                    // Consumes the second quote so it does not toggle inQuotes.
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
            // A non-numeric id throws NumberFormatException.
            drugId = Integer.parseInt(strId);
        }
        DrugCache d = new DrugCache(drugId, tokensOnThisLine.get(1));
        return d;
    }
}
