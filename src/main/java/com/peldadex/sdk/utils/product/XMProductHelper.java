/*
 * Fetches product details for a list of product ids on a shared background pool and delivers them
 * to a callback on the main thread. The request goes to the product list URL with the app id and
 * the comma-joined ids. The JSON reply must have state 1 and a non-empty data object whose list
 * array holds the products, which are gathered into a map keyed by product id. Each failure branch
 * shown reports the failed code with a null map through setResult, the single point that chooses
 * the result code.
 */
package com.peldadex.sdk.utils.product;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.peldadex.sdk.PeldaDexProduct;
import com.peldadex.sdk.PeldaDexSDK;
import com.peldadex.sdk.PeldaDexUtils;
import com.peldadex.sdk.constants.PathConstants;
import com.peldadex.sdk.utils.network.Connection;
import com.peldadex.sdk.utils.network.NetworkSuccessStatus;
import com.peldadex.sdk.utils.network.RequestResult;
import com.xiaomi.mgp.sdk.MiGameCode;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 请求商品的帮助类
 */
public class XMProductHelper {
    private static final String TAG = "XMProductHelper";
    /**
     * Created on the first getInstance call and shared from then on.
     */
    private static XMProductHelper sInstance;


    /**
     * Private, so instances come only from getInstance.
     */
    private XMProductHelper(){
        Context context = PeldaDexSDK.getInstance().getContext();
        if(context == null){
            return;
        }
    }

    /**
     * Double-checked creation: the outer null test skips locking once the instance exists, and the
     * inner test under the class lock stops two threads that both saw null from each creating one.
     */
    public static XMProductHelper getInstance(){
        if (sInstance == null) {
            synchronized (XMProductHelper.class) {
                if (sInstance == null) {
                    sInstance = new XMProductHelper();
                }
            }
        }
        return sInstance;
    }

    /**
     * 根据商品列表获取商品信息
     * @param productList
     */
    public void fetchProducts(final List<String> productList, final OnFetchProductCallback callback){
        // The network request runs on the shared pool; the result is posted back to the main
        // thread by setResult, to the callback of this fetch.
        PeldaDexUtils.getThreadPool().submit(new Runnable() {
            @Override
            public void run() {
                // Any exception that escapes loadProductList is still reported to the callback as
                // a failure with a null map.
                try{
                    loadProductList(productList, callback);
                }catch (Exception e){
                    e.printStackTrace();
                    setResult(null, callback);
                }
            }
        });
    }



    /**
     * Runs on a pool thread: it builds the request, executes it synchronously, parses the reply
     * and hands the outcome to setResult.
     */
    private void loadProductList(List<String> productList, OnFetchProductCallback callback){
        String stringList = getStringList(productList);
        Log.i(TAG,"getStringList:"+stringList);
        try {
            String productUrl = PathConstants.getInstance().getProductList();
            StringBuffer urlbuffer = new StringBuffer();
            // Example: a product URL U and app id 42 give the base U?appID=42, and the product ids
            // are added as a separate parameter.
            urlbuffer.append(productUrl + "?");
            urlbuffer.append("appID=" + PeldaDexSDK.getInstance().getAppID());

            Connection productConnection = new Connection(urlbuffer.toString());
            // getStringList returns an empty string for a null or empty list, and then the request
            // carries only the app id.
            if(!TextUtils.isEmpty(stringList)){
                // The connection URL-encodes the joined ids as one value, so ids containing '&'
                // or '=' keep the query intact.
                productConnection.addParamter("productIds", stringList);
            }
            Log.i(TAG,"loadProductList request url: "+urlbuffer.toString());
            RequestResult requestProduct = productConnection.execute();
            // A null result or any status other than OK falls through to the failure report after
            // this block.
            if (requestProduct != null
                    && requestProduct.getStatus() == NetworkSuccessStatus.OK) {
                JSONObject jsObj = new JSONObject(requestProduct.getContent());
                // optInt gives 0 when state is missing or not numeric, so such replies count as
                // errors.
                int codeFetch = jsObj.optInt("state");
                if(codeFetch != 1){
                    Log.i(TAG,"loadProductList error: state != 1");
                    setResult(null, callback);
                    return;
                }
                JSONObject jsData = jsObj.optJSONObject("data");
                // An empty data object is treated the same as a missing one.
                if(jsData == null || jsData.length()<=0){
                    Log.i(TAG,"loadProductList error: data is null");
                    setResult(null, callback);
                    return;
                }
                JSONArray jsArray = jsData.optJSONArray("list");

                if(jsArray == null){
                    Log.i(TAG,"loadProductList error: pro list is null");
                    setResult(null, callback);
                    return;
                }else {
                    // An empty list still gives success, with an empty map.
                    int length = jsArray.length();
                    Map<String,PeldaDexProduct> productMap = new HashMap<String, PeldaDexProduct>(length);
                    for(int i=0;i<length;i++){
                        JSONObject productObj = jsArray.optJSONObject(i);
                        PeldaDexProduct product = PeldaDexProduct.fromJson(productObj);
                        // Entries with the same product id overwrite earlier ones, so the map may
                        // hold fewer items than the array.
                        productMap.put(product.getProductId(),product);
                    }
                    setResult(productMap, callback);
                }
                return;
            }
            setResult(null, callback);
        }catch (Exception e){
            e.printStackTrace();
            setResult(null, callback);
        }

    }

    /**
     * Joins the ids with commas, so [a, b, c] gives "a,b,c". A null or empty list gives "", and
     * null elements are appended as the text "null".
     */
    private String getStringList(List<String> productList){
        try {
            if (productList == null || productList.size() <= 0) {
                return "";
            }
            StringBuffer strb = new StringBuffer();
            for (String productId : productList) {
                strb.append(productId);
                strb.append(",");
            }
            // Drops the trailing comma: the single id "a" gives "a," (length 2), which becomes
            // "a". A single empty id gives "," (length 1), which is kept.
            if(strb.length()>1){
                strb.deleteCharAt(strb.length() - 1);
            }
            return strb.toString();
        }catch (Exception e){
            e.printStackTrace();
            return "";
        }
    }

    /**
     * A non-null map, even an empty one, gives the success code and null gives the failure code.
     * The callback runs on the main thread, and a null callback means the result is dropped.
     */
    private void setResult(final Map<String,PeldaDexProduct> products, final OnFetchProductCallback callback){
        // Final so that the anonymous Runnable can capture it.
        final int finalResultCode;
        if(products != null){
            finalResultCode = MiGameCode.CODE_QUERY_PRODUCTS_SUCCESS;
        }else {
            finalResultCode = MiGameCode.CODE_QUERY_PRODUCTS_FAILED;
        }
        PeldaDexSDK.getInstance().runOnMainThread(new Runnable() {
            @Override
            public void run() {
                if(callback != null){
                    callback.fetchProductResult(finalResultCode,products);
                }
            }
        });
    }
}
