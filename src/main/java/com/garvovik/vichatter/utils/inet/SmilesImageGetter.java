/*
 * Turns the img sources that Html.fromHtml finds into drawables read from the app's "smiles" asset
 * folder. getDrawable strips any leftover tag text from the source, opens and decodes the asset,
 * and then setDensityForDrawable sizes the result. It returns null when the name holds a path
 * separator or the asset cannot be opened.
 */
package com.garvovik.vichatter.utils.inet;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Html;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;

import java.io.IOException;
import java.io.InputStream;

public class SmilesImageGetter implements Html.ImageGetter {

    private Context context;

    public SmilesImageGetter(Context context) {
        this.context = context;
    }

    @Override
    public Drawable getDrawable(String source) {

        // get file name
        String smileFile = source.replace("<img src='", "").replace("' />", "");
        // A name with '/' or '\' gets no drawable, so only files directly inside the smiles folder
        // can be loaded.
        if (smileFile.contains("/") || smileFile.contains("\\")) {
            return null;
        }
        String fileName = "smiles/" + smileFile;
        // get input stream
        InputStream is = null;
        try {
            is = context.getAssets().open(fileName);
        } catch (IOException e) {
            e.printStackTrace();
        }
        // load image as Drawable
        if (is == null) {
            // Open failed and the stack trace is already printed, so this tag gets no drawable.
            return null;
        }
        Bitmap bitmap = BitmapFactory.decodeStream(is);
        try {
            // The stream is closed after decoding because the bitmap no longer needs it.
            is.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        BitmapDrawable drawable = new BitmapDrawable(context.getResources(), bitmap);
        setDensityForDrawable(drawable);
        return drawable;
    }

    private void setDensityForDrawable(Drawable drawable) {
        DisplayMetrics metrics = new DisplayMetrics();

        WindowManager wm = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        display.getMetrics(metrics);
        // Bounds are intrinsic size times screen density, and the cast truncates. A 20 px width at
        // density 2.0 gives 40, and 15 px at 1.5 gives 22.
        int w = (int) (drawable.getIntrinsicWidth() * metrics.density);
        int h = (int) (drawable.getIntrinsicHeight() * metrics.density);
        drawable.setBounds(0, 0, w , h);
    }

}
