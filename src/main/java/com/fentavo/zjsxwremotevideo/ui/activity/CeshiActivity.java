/*
 * Downloads one image from a fixed URL on a worker thread and shows it in the layout's ImageView
 * once it arrives.
 */
package com.fentavo.zjsxwremotevideo.ui.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.fentavo.zjsxwremotevideo.R;

import java.net.URL;

public class CeshiActivity extends AppCompatActivity {

    private Bitmap bitmap;
    private ImageView imageView;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ceshi);
        imageView=(ImageView) findViewById(R.id.ss);
        // the platform refuses network on the main thread, so the image loads on its own thread
        new Thread(new Runnable() {
            @Override
            public void run() {
                bitmap=loadImage("http://images.example/image/sign/personal/sample/111/1623223032990.png");
                // Views may only be changed on the main thread, so the result is posted back, and
                // a null bitmap leaves the image view empty.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        imageView.setImageBitmap(bitmap);
                    }
                });
            }
        }).start();
    }
    /**
     * Returns null for a null or empty path and for any exception while opening or decoding, such
     * as a malformed URL or a network error. decodeStream itself gives null when the bytes are not
     * an image.
     */
    public static Bitmap loadImage(String imagePath) {
        if (!TextUtils.isEmpty(imagePath)) {
            Bitmap bitmap = null;
            try {
                URL url = new URL(imagePath);
                bitmap = BitmapFactory.decodeStream(url.openStream());
                return bitmap;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

}
