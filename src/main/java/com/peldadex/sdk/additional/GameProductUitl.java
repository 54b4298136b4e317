/*
 * Fetches details for a list of product ids from the product-list endpoint on the shared thread
 * pool. load submits a task that joins the ids with commas and URL-encodes them into a GET query
 * next to appID. The task checks the transport status, the state field and data.list, then builds
 * a map from product id to PeldaDexProduct. Every failure path, including exceptions, ends in
 * setResult(null).
 */
package com.peldadex.sdk.additional;

import android.util.Log;

import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.PeldaDexUtils;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.network.Connection;
import com.peldadex.sdk.utils.network.NetworkSuccessStatus;
import com.peldadex.sdk.utils.network.RequestResult;

import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads product details for given ids and reports through PeldaDexSDK.onFetchProductsResult rather
 * than a listener.
 */
public class GameProductUitl {
    
    private static GameProductUitl sInstance;
    private static final String TAG = "GameProductUitl";
    /**
     * The context check only returns early; the constructor sets no state in either case.
     */
    private GameProductUitl() {
        if(PeldaDexSDK.getInstance().getContext() == null){
            return;
        }
    }

    public static GameProductUitl getInstance(){
        if(sInstance == null){
            synchronized (GameProductUitl.class){
                if(sInstance == null){
                    sInstance = new GameProductUitl();
                }
            }
        }
        return sInstance;
    }

    public void load(final List<String> productList){
        PeldaDexUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                try{
                    loadProductList(productList);
                }catch (Exception e){
                    e.printStackTrace();
                    setResult(null);
                }
            }
        });
    }

    private void loadProductList(List<String> productList){
        String productStr = getStringList(productList);
        Log.i(TAG, "getStringList:"+productStr);
        try{
            String url = PathConstants.getInstance().getProductList();
            StringBuffer stringBuffer = new StringBuffer();
            stringBuffer.append(url+"?");
            stringBuffer.append("appID="+PeldaDexSDK.getInstance().getAppID());
            // A null or empty list sends only appID, with no productIds parameter.
            if(productList != null && !productList.isEmpty()){
                // Example: ids a and b are joined as a,b and encoded as a%2Cb.
                stringBuffer.append("&productIds="+URLEncoder.encode(productStr, "UTF-8"));
            }
            Connection conn = new Connection(stringBuffer.toString());
            Log.i(TAG, "loadProductList request url: "+stringBuffer.toString());
            RequestResult result = conn.execute();
            if(result == null || result.getStatus() != NetworkSuccessStatus.OK){
                setResult(null);
                return;
            }
            String content = result.getContent();
            JSONObject rootJson = new JSONObject(content);
            int state = rootJson.optInt("state");
            if(1 != state){
                Log.i(TAG, "loadProductList error: state != 1");
                setResult(null);
                return;
            }
            JSONObject jsonData = rootJson.optJSONObject("data");
            if(jsonData == null || jsonData.length() <= 0){
                Log.i(TAG, "loadProductList error: data is null");
                setResult(null);
                return;
            }
            JSONArray jsonListArray = jsonData.optJSONArray("list");
            if(jsonListArray == null){
                Log.i(TAG, "loadProductList error: pro list is null");
                setResult(null);
                return;
            }
            int lenght = jsonListArray.length();
            Map<String, PeldaDexProduct> resultList = new HashMap<>(lenght);
            // If the reply repeats a product id, the map keeps the last entry, because a later put
            // replaces an earlier one.
            for(int i = 0; i < lenght; i++){
                PeldaDexProduct peldaDexProduct = PeldaDexProduct.fromJson(jsonListArray.optJSONObject(i));
                resultList.put(peldaDexProduct.getProductId(),peldaDexProduct);
            }
            setResult(resultList);
        }catch (Exception e){
            e.printStackTrace();
            setResult(null);
        }
    }

    /**
     * Returns an empty string for null or empty input. Otherwise the trailing comma is removed
     * only when the buffer is longer than one character, so [x] gives x but a single empty id
     * gives ",".
     */
    private String getStringList(List<String> list){
        try{
            if(list != null && list.size() > 0){
                StringBuffer sb = new StringBuffer();
                for (String pro : list){
                    sb.append(pro).append(",");
                }
                if(sb.length() > 1){
                    sb.deleteCharAt(sb.length() - 1);
                }
                return sb.toString();
            }else {
                return "";
            }
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    private void setResult(Map<String, PeldaDexProduct> list){
        // Any non-null map reports 52011, even an empty one from a reply whose list has no items;
        // null reports 520012.
        int code = list != null ? 52011 : 520012;
        PeldaDexSDK.getInstance().onFetchProductsResult(code, list);
    }
}
