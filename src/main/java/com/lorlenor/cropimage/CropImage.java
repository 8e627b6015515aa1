/*
 * Runs without a layout. onCreate decodes the file, takes the largest centred region with the
 * requested ratio, scales it, overwrites the file and finishes with a result.
 */
package com.lorlenor.cropimage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import java.io.FileOutputStream;

/**
 * Crops the picture at "image-path" around its centre to aspectX:aspectY, scales it to
 * outputX x outputY, writes it back to the same path and returns RESULT_OK with "image-path".
 */
public class CropImage extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        String path = intent.getStringExtra("image-path");
        // A missing path or an undecodable file ends with RESULT_CANCELED.
        Bitmap source = path == null ? null : BitmapFactory.decodeFile(path);
        if (source == null) {
            setResult(RESULT_CANCELED);
            finish();
            return;
        }
        int aspectX = intent.getIntExtra("aspectX", 1);
        int aspectY = intent.getIntExtra("aspectY", 1);
        int width = source.getWidth();
        int height = source.getHeight();
        // Compares the ratios by cross-multiplying in long to avoid int overflow. Example: a
        // 4000x3000 picture at 1:1 gives 4000 > 3000, so width becomes 3000 and the crop starts at
        // x = 500, y = 0.
        if ((long) width * aspectY > (long) height * aspectX) {
            width = height * aspectX / aspectY;
        } else {
            height = width * aspectY / aspectX;
        }
        Bitmap cropped = Bitmap.createBitmap(source, (source.getWidth() - width) / 2, (source.getHeight() - height) / 2, width, height);
        // The output size defaults to the crop size when outputX or outputY is not given.
        Bitmap scaled = Bitmap.createScaledBitmap(cropped, intent.getIntExtra("outputX", width), intent.getIntExtra("outputY", height), true);
        try {
            FileOutputStream out = new FileOutputStream(path);
            // Writes a JPEG at quality 90 over the source file, so the caller's original picture
            // is replaced.
            scaled.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.close();
            setResult(RESULT_OK, new Intent().putExtra("image-path", path));
        } catch (Exception e) {
            e.printStackTrace();
            setResult(RESULT_CANCELED);
        }
        finish();
    }
}
