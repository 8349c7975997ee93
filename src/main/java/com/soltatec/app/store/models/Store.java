/*
 * Holds a store's image, page, phone, WhatsApp and email strings, read from a JSON object or left
 * null by the empty constructor.
 */
package com.soltatec.app.store.models;

import org.json.JSONException;
import org.json.JSONObject;

public class Store {

    public Store(JSONObject json, String imageStoreUrl) throws JSONException {
        // The image value is appended directly to imageStoreUrl with no separator added, and any
        // of the five missing keys makes getString throw JSONException.
        imageUrl = imageStoreUrl + json.getString("image");
        pageUrl = json.getString("link");
        phone = json.getString("phone");
        whatsapp = json.getString("whatsapp");
        email = json.getString("email");
    }

    public Store() {
    }

    public String imageUrl;
    public String pageUrl;
    public String phone;
    public String whatsapp;
    public String email;

}
