/*
 * Static Android helpers for bitmaps: subsampled decoding from files and resources, JPEG quality
 * reduction, EXIF rotation, center cropping and scaling, circular masking, overlaying two images,
 * saving to files and downloading over HTTP. Several decoders first read only the bounds with
 * inJustDecodeBounds, pick inSampleSize from them, then decode again from a fresh stream. getimage
 * chains a subsampled decode, compressImage and reviewPicRotate, and combinedBitmapsToSave runs
 * getCombinedBitmaps before writing. Failures are mostly printed and turned into null, an empty
 * string or false rather than thrown.
 */
package com.wh2007.open.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.ExifInterface;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.UUID;

public class BitmapUtil {

	private BitmapUtil() {
		/* cannot be instantiated */
		throw new UnsupportedOperationException("cannot be instantiated");
	}

    /**
     * Overlays bitmap2 on bitmap1 when bitmap2 is given, writes the result as PNG to path +
     * savePicName + ".png", and returns that path, or "" on any failure. path is joined without a
     * separator, so it must end with one. The bitmap written is recycled: that is the caller's
     * bitmap1 when bitmap2 is null, otherwise only the combined copy.
     */
    public static String combinedBitmapsToSave(Bitmap bitmap1, Bitmap bitmap2, int imageWidth, int imageHeight, String path, String savePicName) {
        boolean success = false;
        String savePath = "";

        FileOutputStream bos = null;
        try {
            if (bitmap2 != null) {
                //原图与叠加的透明色块图像结合
                bitmap1 = getCombinedBitmaps(bitmap1, bitmap2, imageWidth, imageHeight);
            }
            if (!FileUtil.isFileExists(path) && !FileUtil.createPath(path)) {
                //创建目录失败
                return "";
            }
            savePath = path + savePicName + ".png";

            //文件已存在则先删除，再重新创建
            File file = new File(savePath);
            // Deleting first lets createNewFile succeed; if the delete fails, the method gives up
            // with "".
            if (file.exists()) {
                if (!file.delete()) {
                    return "";
                }
            }
            boolean created = false;
            if (!file.exists()) {
                created = file.createNewFile();
                if (!created) {
                    return "";
                }
            }
            if (!created) {
                return "";
            }
            bos = new FileOutputStream(file);
            // PNG is lossless, so the quality argument of 100 has no effect here.
            bitmap1.compress(Bitmap.CompressFormat.PNG, 100, bos);
            bitmap1.recycle();
            success = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // success is set only after compress and recycle return, so an exception at any earlier
        // step yields an empty string.
        return (success) ? savePath : "";
    }

    /**
     * 二次压缩：图片大小超出指定大小、则进行二次压缩
     */
    public static CompResult comp(Bitmap bitmap) {
        // Encodes to JPEG at quality 80, reads the encoded bounds, and chooses a factor be from
        // the longer side against 480 wide or 640 high. It then decodes again with that sample
        // size, and the returned width and height are the bounds divided by be. Example: 1920x1080
        // gives be = 1920 / 480 = 4, reported as 480x270. A square image keeps be = 1 whatever its
        // size, since neither branch matches.
        CompResult result = new CompResult();

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        //质量压缩方法，把压缩后的数据存放到baos中
        bitmap.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // With inJustDecodeBounds set, this decode returns no pixels; it only fills outWidth and
        // outHeight.
        Bitmap bitmapCompressed = BitmapFactory.decodeStream(isBm, null, newOpts); // newOpts：解析选项，此处仅仅是解析图片的大小
        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;

        float hh = 640f;//这里设置高度为640f
        float ww = 480f;//这里设置宽度为480f
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        float be = 1f;
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (float) w / ww;
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (float) newOpts.outHeight / hh;
        }
        if (be <= 0f) {
            be = 1.0f;
        } else {
            // f2i rounds half up: 1000 / 480 = 2.08 becomes 2, while 1200 / 480 = 2.5 becomes 3.
            // The reported size is divided by the rounded value.
            be = f2i(be);
        }

        newOpts.inSampleSize = (int) be;//设置采样率
        //重新读入图片，注意此时又把options.inJustDecodeBounds 设回false了
        isBm = new ByteArrayInputStream(baos.toByteArray());
        // A new stream is needed here because the bounds pass has already read from the first one.
        bitmapCompressed = BitmapFactory.decodeStream(isBm, null, newOpts);

        result.setResult(bitmapCompressed);
        result.setWidth((int) (w / be));
        result.setHeight((int) (h / be));

        return result;
    }

    /**
     * Lowers JPEG quality until the encoded size, in whole KB, is at most 1024, then decodes those
     * bytes into a new bitmap and leaves image as it was. The first try uses quality 80; once the
     * loop runs, it restarts at 100 and drops by 10 each pass, giving 100, 90, 80 and so on.
     */
    public static Bitmap compressImage(Bitmap image) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 80, baos);
        int options = 100;
        while (baos.toByteArray().length / 1024 > 1024) { // 循环判断如果压缩后图片是否大于1M,大于继续压缩
            baos.reset();//重置baos即清空baos
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);//这里压缩options%，把压缩后的数据存放到baos中
            options -= 10;//每次都减少10
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());//把压缩后的数据baos存放到ByteArrayInputStream中
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);//把ByteArrayInputStream数据生成图片
        return bitmap;
    }

    /**
     * 四舍五入：小数转整型
     */
    private static int f2i(float num) {
        // HALF_UP turns 2.5 into 3 and 2.49 into 2; the float round-trip then truncates a value
        // that is already whole.
        num = new BigDecimal(num).setScale(0, BigDecimal.ROUND_HALF_UP).floatValue();
        return (int) num;
    }

    /**
     * 从sd卡加载图片 args: path:文件路径
     */
    public static Bitmap getBitmapBySD(String path, String filename) {
        // Loads path, or filename inside path when filename is not null, with a power-of-two
        // sample size chosen so the longer side lands near 300 px. Returns null if the file is
        // missing or either pass throws.
        File file = null;
        int bestSampleSize = 1;
        double res = 300;// 期望最大值为300px
        try {
            if (filename != null) {
                file = new File(path, filename);
            } else {
                file = new File(path);
            }
            if(!file.exists()) {
            	return null;
            }
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // 先读入图片大小
            FileInputStream inputStream = new FileInputStream(file);
            BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            // n is log2 of (longer side / 300), rounded to the nearest whole number. For example,
            // 1200 gives 2, so the sample size is 4 and the result is 300 px; 1000 gives 1.74, so
            // n = 2 and the result is 250 px; 400 gives 0.42, so n = 0 and it stays at 400 px.
            if (options.outHeight > res || options.outWidth > res) {
                double a = res
                        / Double.valueOf(options.outHeight > options.outWidth ? options.outHeight
                                : options.outWidth);
                int n = (int) Math.round((Math.log(a) / Math.log(0.5)));
                bestSampleSize = (int) Math.pow(2, n);

            }
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        try {
            // The file is opened again because the bounds pass has already read from the first
            // stream.
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inSampleSize = bestSampleSize;
            // 按采样率读入图片
            FileInputStream inputStream = new FileInputStream(file);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream, null, options);
            inputStream.close();
            return bitmap;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Encodes at JPEG quality 100; closing a ByteArrayOutputStream has no effect, so toByteArray
     * still returns the data afterwards.
     */
    public static byte[] getBitmapByte(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
        try {
            out.flush();
            out.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return out.toByteArray();
    }

    /**
     * Makes an imageWidth x imageHeight bitmap in bitmap1's config, draws bitmap1 at the origin
     * unscaled through an identity matrix, then draws bitmap2 over it at (0, 0). Anything outside
     * the canvas is clipped, and neither input is recycled.
     */
    public static Bitmap getCombinedBitmaps(Bitmap bitmap1, Bitmap bitmap2, int imageWidth,
                                            int imageHeight) {
        //创建背景画布
        Bitmap bg = Bitmap.createBitmap(imageWidth, imageHeight, bitmap1.getConfig());
        Canvas canvas = new Canvas(bg);
        // 画入背景底图
        Matrix matrix = new Matrix();
        canvas.drawBitmap(bitmap1, matrix, null);
        //画入透明色块图像
        canvas.drawBitmap(bitmap2, 0, 0, null);
        return bg;
    }

    /**
     * 获取图像旋转角度
     */
    public static int getPicRotate(String path) {
        // Maps the EXIF orientation to 90, 180 or 270 degrees. Every other value, including the
        // mirrored orientations, a missing tag or a file ExifInterface cannot open, gives 0.
        int digree = 0;
        ExifInterface exif = null;
        try {
            exif = new ExifInterface(path);
        } catch (IOException e) {
            e.printStackTrace();
            exif = null;
        }
        if (exif != null) {
            int ori = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (ori) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    // 旋转90度
                    digree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    //旋转180度
                    digree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    // 旋转270度
                    digree = 270;
                    break;
                default:
                    //未旋转
                    digree = 0;
                    break;
            }
        }
        return digree;
    }

    /**
     * Decodes a resource and scales it to cover width x height, cropping the excess from the
     * center, after rounding both targets up to a multiple of 4 (101 becomes 104). Returns null
     * for a non-positive id or a failed decode.
     */
    public static Bitmap getScaleBitmap(Context ctx, int resID, int width, int height) {
        Bitmap resourceBit = null;
        if (resID > 0)
            resourceBit = BitmapFactory.decodeResource(ctx.getResources(), resID);
        else
            return null;
        if (resourceBit == null) {
            return null;
        }
        width = (width + 3) / 4 * 4;
        height = (height + 3) / 4 * 4;
        Bitmap newMap = null;
        int tmpW = resourceBit.getWidth();
        int tmpH = resourceBit.getHeight();
        float fwidth = Integer.valueOf(tmpW).floatValue();
        float fheight = Integer.valueOf(tmpH).floatValue();
        float f1 = Integer.valueOf(width).floatValue();
        float f2 = Integer.valueOf(height).floatValue();
        float rate1 = f1 / fwidth;
        float rate2 = f2 / fheight;
        int pX = 0;
        int pY = 0;
        // The side needing the larger factor sets the scale, and the other side is cropped to
        // match. Example: 200x100 into 100x100 gives rate1 = 0.5 and rate2 = 1.0, so nw = 100 and
        // pX = 50, and columns 50 to 149 are kept at scale 1.
        if (rate2 > rate1) {
            Matrix m = new Matrix();
            m.setScale(rate2, rate2);
            float nw = f1 / rate2;
            pX = Float.valueOf((fwidth - nw) / 2).intValue();
            newMap = Bitmap.createBitmap(resourceBit, pX, 0, Float.valueOf(nw).intValue(), tmpH, m, true);
        } else {
            Matrix m = new Matrix();
            m.setScale(rate1, rate1);
            float nh = f2 / rate1;
            // Same as above for tall sources: the height is cropped to nh = height / rate1,
            // centered by pY.
            pY = Float.valueOf((fheight - nh) / 2).intValue();
            newMap = Bitmap.createBitmap(resourceBit, 0, pY, tmpW, Float.valueOf(nh).intValue(), m, true);
        }
        return newMap;
    }

    /**
     * 压缩图片：先进行“大小”压缩，再进行“质量”压缩
     */
    public static Bitmap getimage(String srcPath) {
        // Decodes the file with an integer sample size, truncated from width / 480 for landscape
        // or height / 800 for portrait, so 1000 wide gives 2. It then reduces quality with
        // compressImage and rotates by the file's EXIF orientation. Square images are not
        // subsampled, and null is returned if the decode fails.
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(srcPath, newOpts);//此时返回bm为空

        newOpts.inJustDecodeBounds = false;
        int w = newOpts.outWidth;
        int h = newOpts.outHeight;
        //这里设置高度为800f
        float hh = 800f;
        //这里设置宽度为480f
        float ww = 480f;
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个数据进行计算即可
        int be = 1;//be=1表示不缩放
        if (w > h && w > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (newOpts.outWidth / ww);
        } else if (w < h && h > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (newOpts.outHeight / hh);
        }
        if (be <= 0)
            be = 1;
        newOpts.inSampleSize = be;//设置采样率

        //重新读入图片，注意此时又把options.inJustDecodeBounds 设回false了
        Bitmap bitmap = BitmapFactory.decodeFile(srcPath, newOpts);
        if (bitmap == null) {
            return null;
        }
        // Rotation reads the EXIF of srcPath and is applied to the already compressed bitmap.
        return reviewPicRotate(compressImage(bitmap), srcPath);//压缩好比例大小后再进行质量压缩
    }

    /**
     * Decodes a raw resource as RGB_565, which stores no alpha and uses two bytes per pixel;
     * returns null on failure. The finally block closes the stream even after the return inside
     * try.
     */
    public static Bitmap readBitmap(Context context, int resId) {
        BitmapFactory.Options opt = new BitmapFactory.Options();
        opt.inPreferredConfig = Bitmap.Config.RGB_565;
        opt.inPurgeable = true;
        opt.inInputShareable = true;
        // 获取资源图片
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(resId);
            return BitmapFactory.decodeStream(is, null, opt);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null)
                    is.close();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return null;
    }

    /**
     * Returns a rotated copy when the EXIF orientation of path is non-zero, otherwise the same
     * bitmap. For 90 and 270 the copy has width and height swapped, and the input bitmap is not
     * recycled.
     */
    public static Bitmap reviewPicRotate(Bitmap bitmap, String path) {
        int rotate = getPicRotate(path);
        if (rotate != 0) {

            // Getting width & height of the given image.
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();

            // Setting rotate
            Matrix mtx = new Matrix();
            mtx.setRotate(rotate);

            // Rotating Bitmap
            bitmap = Bitmap.createBitmap(bitmap, 0, 0, w, h, mtx, true);

        }
        return bitmap;
    }


    /**
     * 将Bitmap 图片保存到本地路径，并返回文件名称
     *
     * @param path       ：目录路径，
     * @param name       ：文件名称
     * @param bitmapName ：Bitmap文件
     * @return 文件名称，失败时返回空字符串
     */
    public static String save(String path, String name, Bitmap bitmapName) {

        // Writes JPEG quality 100 to path + name, so path must end with a separator, and returns
        // name, or "" on IOException. The results of createPath and createFile are not checked; if
        // the file cannot be opened, the stream constructor throws and "" is returned.
        try {
            FileUtil.createPath(path);
            FileUtil.createFile(path + name);
            FileOutputStream out = new FileOutputStream(path + name);
            bitmapName.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
            return name;
        } catch (IOException e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * Returns compress's own result, so false means the file could not be opened or encoding
     * failed; an error on close is only printed.
     */
    public static boolean saveBitmap2file(Bitmap bmp, String filename) {
        Bitmap.CompressFormat format = Bitmap.CompressFormat.JPEG;
        int quality = 100;
        FileOutputStream stream = null;
        try {
            stream = new FileOutputStream(filename);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        }
        boolean result = bmp.compress(format, quality, stream);
        try {
            stream.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Starts a new thread and returns immediately, with no result or callback. The thread creates
     * missing parent directories, connects with a 5 second connect timeout and copies the response
     * body to path in 1 KB chunks. If the copy fails midway, the partial file is left on disk.
     */
    public static void savePictureFromNet(final String url, final String path) {

        new Thread() {
            @Override
            public void run() {
                super.run();
                HttpURLConnection httpURLConnection = null;
                InputStream inputStream = null;
                FileOutputStream fileOutputStream = null;
                try {
                    File pictureFile = new File(path);
                    // 创建所在目录
                    File parentDir = pictureFile.getParentFile();
                    if (parentDir != null && !parentDir.exists()) {
                        parentDir.mkdirs();
                    }
                    URL httpUrl = new URL(url);
                    httpURLConnection = (HttpURLConnection) httpUrl.openConnection();
                    httpURLConnection.setConnectTimeout(5000);
                    inputStream = httpURLConnection.getInputStream();
                    File file = new File(path);

                    fileOutputStream = new FileOutputStream(file);// 为写入文件建立输出流
                    BufferedInputStream bufferedInputStream = new BufferedInputStream(inputStream);
                    byte buf[] = new byte[1024];
                    while (true) {
                        // 先读出来，保存在buf中，最多buf.length
                        int len = bufferedInputStream.read(buf);
                        // read returns -1 only at end of stream; any other count, including a
                        // short read, is written as is.
                        if (len == -1) {
                            break;
                        }
                        // 从buf中写出数据
                        fileOutputStream.write(buf, 0, len);
                    }
                    fileOutputStream.close();
                    bufferedInputStream.close();
                    inputStream.close();
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        if (fileOutputStream != null) {
                            fileOutputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    try {
                        if (inputStream != null) {
                            inputStream.close();
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                    if (httpURLConnection != null) {
                        httpURLConnection.disconnect();
                    }
                }
            }
        }.start();
    }

    /**
     * 转成圆形头像
     *
     * @param bitmap
     */
    public static Bitmap toRoundBitmap(Bitmap bitmap) {
        // Crops the centered square of side min(width, height) and clips it to a circle. An opaque
        // circle is drawn first, then SRC_IN keeps the bitmap's pixels only where the circle is,
        // so the corners stay transparent. Example: 300x200 gives clip = 50, source columns 50 to
        // 250, a 200x200 output and radius 100.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        float roundPx;
        float left, top, right, bottom, dst_left, dst_top, dst_right, dst_bottom;
        if (width <= height) {
            roundPx = width / 2.0f;
            top = 0;
            bottom = width;
            left = 0;
            right = width;
            height = width;
            dst_left = 0;
            dst_top = 0;
            dst_right = width;
            dst_bottom = width;
        } else {
            // This branch uses integer division, unlike the other one: height 201 gives radius
            // 100, and a width of 302 gives a clip of (302 - 201) / 2 = 50.
            roundPx = height / 2;

            float clip = (width - height) / 2;

            left = clip;
            right = width - clip;
            top = 0;
            bottom = height;
            width = height;

            dst_left = 0;
            dst_top = 0;
            dst_right = height;
            dst_bottom = height;
        }

        Bitmap output = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(output);

        final int color = 0xff424242;
        final Paint paint = new Paint();
        final Rect src = new Rect((int) left, (int) top, (int) right, (int) bottom);
        final Rect dst = new Rect((int) dst_left, (int) dst_top, (int) dst_right, (int) dst_bottom);
        final RectF rectF = new RectF(dst);
        paint.setAntiAlias(true);
        // Clears the new bitmap to fully transparent before the circle is drawn.
        canvas.drawARGB(0, 0, 0, 0);
        paint.setColor(color);
        canvas.drawRoundRect(rectF, roundPx, roundPx, paint);

        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(bitmap, src, dst, paint);
        return output;
    }


    /**
     * 通过url生成固定的uuid
     **/
    public static String urlToUuid(String urlString) {
        // A name-based MD5 UUID, so the same string always gives the same result; getBytes uses
        // the platform's default charset.
        return UUID.nameUUIDFromBytes(urlString.getBytes()).toString();
    }

    /**
     * 等比缩放
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int w, int h, int parent) {
        // Scales so the shorter side fits its target, cropping the longer side evenly to the
        // target's aspect ratio before scaling. Example: 400x200 to 100x100 gives scale 0.5 and
        // offSetX = (400 - 100 * 200 / 100) / 2 = 100, keeping 200x200 and producing 100x100. A
        // square source uses w / width on both axes, so the output is w x w. If the offset comes
        // out negative, as for 400x300 to 200x100, createBitmap throws and null is returned.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        Matrix matrix = new Matrix();
        float scaleX;
        float scaleY;
        float offSetX = 0;
        float offSetY = 0;
        if (width > height) {
            scaleY = (float) h / height;
            scaleX = scaleY;
            offSetX = (width - w * height / h) / 2;
        } else if (width < height) {
            scaleX = (float) w / width;
            scaleY = scaleX;
            offSetY = (height - h * width / w) / 2;
        } else {
            scaleX = (float) w / width;
            scaleY = scaleX;
        }
        matrix.postScale(scaleX, scaleY);

        Bitmap newbm = null;
        try {
            newbm = Bitmap.createBitmap(bitmap, (int) offSetX, (int) offSetY, (int) (width - 2 * offSetX), (int) (height - 2 * offSetY), matrix, true);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newbm;
    }

    /**
     * 从图片中心剪裁出指定大小的图片
     *
     * @param bitmap 原图
     * @param dstW   输出宽度
     * @param dstH   输出高度
     * @return 剪裁后的图片
     */
    public static Bitmap zoomBitmap(Bitmap bitmap, int dstW, int dstH) {
        // Center-crops to dstW x dstH without scaling and returns null if either target exceeds
        // the source. An odd difference leaves the extra pixel on the right or bottom: cropping
        // 101 wide to 50 gives offset 25, with 26 columns left after the crop.
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        if(dstW>width || dstH>height) {
        	return null;
        }
        int offsetW = 0;
        int offsetH = 0;
        if(dstW != width) {
        	offsetW = (width - dstW) >> 1;
        }
        if(dstH != height) {
        	offsetH = (height - dstH) >> 1;
        }
        Bitmap newbm = null;
        try {
            newbm = Bitmap.createBitmap(bitmap, offsetW, offsetH, dstW, dstH);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return newbm;
    }

    /**
     * Result of comp: the decoded bitmap plus the bounds divided by the scale factor. The fields
     * are package-private and filled through the setters.
     */
    public static class CompResult {
        Bitmap result;
        int width = 0;
        int height = 0;

        public int getHeight() {
            return height;
        }

        public Bitmap getResult() {
            return result;
        }

        public int getWidth() {
            return width;
        }

        public void setHeight(int height) {
            this.height = height;
        }

        public void setResult(Bitmap result) {
            this.result = result;
        }

        public void setWidth(int width) {
            this.width = width;
        }
    }
}
