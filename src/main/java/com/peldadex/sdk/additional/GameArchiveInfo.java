/*
 * Holds one game save as a file name plus its content, both as raw bytes and as text. The public
 * constructor derives the bytes from the given text. fromJson instead reads a JSON object whose
 * fileData field is Base64, decodes it to bytes and reads those bytes as UTF-8 text. The
 * package-level factories return null rather than an instance when the JSON object or the data
 * string is null.
 */
package com.peldadex.sdk.additional;

import android.text.TextUtils;

import com.peldadex.sdk.utils.Base64;

import org.json.JSONObject;

public class GameArchiveInfo {
    private String fileName;
    private byte[] fileData;
    private String fileDataStr;

    /**
     * Name and text start empty but the bytes stay null; load listeners receive an instance like
     * this when a load fails.
     */
    public GameArchiveInfo(){
        fileName = "";
        fileDataStr = "";
    }

    /**
     * getBytes uses the platform default charset, while the JSON path decodes as UTF-8, so
     * non-ASCII text can differ between the two routes; a null fData throws here.
     */
    public GameArchiveInfo(String fName, String fData){
        fileName = fName;
        fileDataStr = fData;
        fileData = fData.getBytes();
    }

    private GameArchiveInfo(JSONObject jsonObject){
        if(jsonObject == null){
            return;
        }
        fileName = jsonObject.optString("fileName");
        String data = jsonObject.optString("fileData");
        try{
            // A missing or empty fileData, or a decode failure that is only printed, leaves both
            // fileData and fileDataStr null, unlike the no-argument constructor.
            if(!TextUtils.isEmpty(data)){
                byte[] decodeData = Base64.decode(data);
                fileData = decodeData;
                fileDataStr = new String(decodeData, "UTF-8");
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

     static GameArchiveInfo fromJson(JSONObject jsonObject){
        if(jsonObject == null){
            return null;
        }
        return new GameArchiveInfo(jsonObject);
    }

    static GameArchiveInfo fromParams(String fileName, String fileData){
        if(fileData == null){
            return null;
        }
        return new GameArchiveInfo(fileName, fileData);
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }


    public byte[] getFileData() {
        return fileData;
    }

    /**
     * Only the bytes change here, so fileDataStr can disagree with them afterwards; save uses
     * fileDataStr whenever it is non-empty.
     */
    public void setFileData(byte[] fileData) {
        this.fileData = fileData;
    }

    public String getFileDataStr() {
        return fileDataStr;
    }

    @Override
    public String toString() {
        return "GameArchiveInfo{" +
                "fileName='" + fileName + '\'' +
                ", fileDataStr='" + fileDataStr + '\'' +
                '}';
    }
}
