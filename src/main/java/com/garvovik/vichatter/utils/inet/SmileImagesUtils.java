package com.garvovik.vichatter.utils.inet;

import android.content.Context;
import android.content.res.AssetManager;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

/**
 * Renders "~name~" codes in a chat message as inline images from assets/smiles. The code-to-tag
 * map is static, so it is filled once per process from the asset listing.
 */
public class SmileImagesUtils {

    // smiles code cache
    private static Map<String, String> smilesCodesCache = new HashMap<>();

    // smiles html formatted
    public static Spanned processSmiles(Context context, String msgString) {
        Spanned htmlSpan = null;
        // message text is shown as plain text, only smiles become html img tags
        msgString = TextUtils.htmlEncode(msgString);
        try {
            // caching smiles codes first time
            if (smilesCodesCache.isEmpty()) {
                // get all smiles images from assets
                AssetManager assetManager = context.getAssets();
                String[] files = assetManager.list("smiles");
                // fill smiles codes cache
                for (String fileName : files) {
                    // Example: "heart.png" gives the code "~heart~" and the tag <img
                    // src='heart.png' />.
                    String smileName = "~" + fileName.replace(".png", "") + "~";
                    String imgTag = "<img src='" + fileName + "' />";
                    smilesCodesCache.put(smileName, imgTag);
                }
            }
            // replace smiles codes with html img tags
            for (Map.Entry<String, String> entry : smilesCodesCache.entrySet()) {

                if (msgString.contains(entry.getKey())) {
                    msgString = msgString.replaceAll(entry.getKey(), entry.getValue());
                }
            }
        } catch (IOException e) {
            // On a listing failure the message is still rendered, with the codes left as text.
            e.printStackTrace();
        }
        // set html formated with images
        htmlSpan = Html.fromHtml(msgString, new SmilesImageGetter(context), null);
        return htmlSpan;
    }

}
