/*
 * Kinds of tourist login, each carrying a type code string, "100" or "101".
 */
package com.peldadex.sdk.utils.tourist;

public enum TouristType {

    DEFAULT("100"), DEVICE("101");

    public String getType() {
        return type;
    }

    private String type;

    TouristType(String type) {
        this.type = type;
    }

}
