package com.fentavo.zjsxwremotevideo.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Camera capture into a file, rotation fix and JPEG compression for the photos the forms upload.
 */
public class PhotoUtils {

    /** Authority of PhotoFileProvider in the manifest: package name + this suffix. */
    public static final String AUTHORITY_SUFFIX = ".photofileprovider";
    /** Default size limit of a compressed photo in KB. */
    private static final int MAX_KB = 200;

    /** Opens the camera, which writes its picture into the returned file; the result comes back with requestCode. */
    public static File doTakePhoto(Activity activity, int requestCode) {
        return takePhoto(activity, requestCode, false);
    }

    /** Like doTakePhoto, with the front camera asked for. */
    public static File doTakePhotoqianzhi(Activity activity, int requestCode) {
        return takePhoto(activity, requestCode, true);
    }

    private static File takePhoto(Activity activity, int requestCode, boolean front) {
        File file;
        try {
            file = createImageFile(photoDir(activity).getPath(), System.currentTimeMillis() + ".jpg");
        } catch (IOException e) {
            e.printStackTrace();
            return new File("");
        }
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, uriFor(activity, file));
        intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION | Intent.FLAG_GRANT_READ_URI_PERMISSION);
        if (front) {
            intent.putExtra("android.intent.extras.CAMERA_FACING", 1);
            intent.putExtra("android.intent.extras.LENS_FACING_FRONT", 1);
            intent.putExtra("android.intent.extra.USE_FRONT_CAMERA", true);
        }
        activity.startActivityForResult(intent, requestCode);
        return file;
    }

    private static File photoDir(Context context) {
        File dir = context.getExternalFilesDir(Environment.DIRECTORY_PICTURES);
        return dir != null ? dir : new File(context.getFilesDir(), "Pictures");
    }

    private static Uri uriFor(Context context, File file) {
        return androidx.core.content.FileProvider.getUriForFile(context,
                context.getPackageName() + AUTHORITY_SUFFIX, file);
    }

    /** A new, empty file name in dir (the folder is made when missing). */
    public static File createImageFile(String dir, String name) throws IOException {
        File folder = new File(dir);
        if (!folder.exists() && !folder.mkdirs() && !folder.exists()) {
            throw new IOException("cannot create " + dir);
        }
        return new File(folder, name);
    }

    /** Turns the picture upright as its EXIF orientation says, writing it back into the same file. */
    public static File angleConversion(File file) {
        if (file == null || !file.exists()) return file;
        int degree = readDegree(file.getPath());
        if (degree == 0) return file;
        Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
        if (bitmap == null) return file;
        Matrix matrix = new Matrix();
        matrix.postRotate(degree);
        Bitmap rotated = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        writeJpeg(rotated, 100, file);
        return file;
    }

    private static int readDegree(String path) {
        try {
            int o = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);
            switch (o) {
                case ExifInterface.ORIENTATION_ROTATE_90: return 90;
                case ExifInterface.ORIENTATION_ROTATE_180: return 180;
                case ExifInterface.ORIENTATION_ROTATE_270: return 270;
                default: return 0;
            }
        } catch (IOException e) {
            return 0;
        }
    }

    /** Compresses into file, lowering the quality until it is under maxKb (0 = default limit). */
    public static File compressImages(Bitmap bitmap, int maxKb, File file) {
        if (bitmap == null || file == null) return file;
        int limit = (maxKb > 0 ? maxKb : MAX_KB) * 1024;
        int quality = 90;
        writeJpeg(bitmap, quality, file);
        while (file.length() > limit && quality > 10) {
            quality -= 10;
            writeJpeg(bitmap, quality, file);
        }
        return file;
    }

    /** Compresses into a new file in the cache folder (see compressImages). */
    public static File compressImage(Bitmap bitmap, int maxKb) {
        File dir = new File(System.getProperty("java.io.tmpdir"), "compress");
        File file;
        try {
            file = createImageFile(dir.getPath(), System.currentTimeMillis() + ".jpg");
        } catch (IOException e) {
            return new File("");
        }
        if (bitmap == null) return file;
        return compressImages(bitmap, maxKb, file);
    }

    private static void writeJpeg(Bitmap bitmap, int quality, File file) {
        try (OutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
}
