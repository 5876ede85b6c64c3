package com.dravizo.studentlifemobileapi.resource;

import android.support.annotation.NonNull;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Image URLs from an upload response, or built directly from two known URLs.
 */
public final class UploadedImage extends AbstractResource {

    /**
     * Constructor from a string representation of a JSON object.
     */
    public UploadedImage (String uploadedImageStr) throws JSONException {
        this(new JSONObject(uploadedImageStr));
    }
    
    /**
     * Constructor from a set of image urls
     */
    public UploadedImage (@NonNull String image_url, @NonNull String image_thumb_url) {
        this.image_url = image_url;
        this.image_thumb_url = image_thumb_url;
    }
    
    /**
     * Constructor from a JSON object.
     */
    public UploadedImage(JSONObject obj) throws JSONException {
        super(obj);
        // Both URLs are required keys, and a missing one throws JSONException.
        image_url = obj.getString("image_url");
        image_thumb_url = obj.getString("image_thumb_url");
    }

    /**
     * Fields
     */
    public final String image_url;
    public final String image_thumb_url;

}
