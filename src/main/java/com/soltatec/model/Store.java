/*
 * Holds one store's contact and link data parsed from a JSON ad; imageUrl is the given base prefix
 * joined directly to the "image" value, and any missing key makes getString throw JSONException.
 */
package com.soltatec.model;

import org.json.JSONException;
import org.json.JSONObject;

public class Store {
    public String imageUrl;
    public String pageUrl;
    public String phone;
    public String whatsapp;
    public String email;

    public Store(JSONObject adJson, String baseImageUrl) throws JSONException {
        this.imageUrl = baseImageUrl+adJson.getString("image");
        this.pageUrl = adJson.getString("link");
        this.phone = adJson.getString("phone");
        this.whatsapp = adJson.getString("whatsapp");
        this.email = adJson.getString("email");
    }

    public Store(){}

}
