/*
 * Uploads an image and reports the server's reply through a callback. uploadImageFromUri decodes a
 * file, subsampling large ones, and passes the bitmap to fileUpload. On a new thread, fileUpload
 * works out thumbnail dimensions, encodes PNG bytes and calls doFileUpload. That method posts a
 * multipart request and parses the first object of the JSON array reply, returning null on any
 * failure. The callback gets 0 with the result, or -1 with null.
 */
package com.zalvovan.ema.util.system;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.zalvovan.ema.data.model.DataUploadResult;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

import net.zalvovan.m.Session;

import org.json.JSONArray;
import org.json.JSONObject;

public class DataUploader
{
    public static final int THUMB_IMAGE_SIZE = 240;
    /**
     * Limit in bytes (10 MiB) for decoded pixel data, compared with width × height × 4 in
     * uploadImageFromUri.
     */
    private static final double MAX_IMG_SIZE = 10 * 1024 * 1024; //이미지 최대 사이즈 : 10메가바이트

    public static void fileUpload(final Bitmap bitmap, final String orgPath, final OnFileUploadCallback cb) {
        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {
                int width = bitmap.getWidth();
                int height = bitmap.getHeight();

                // Only the dimensions sent to the server are scaled, not the bitmap. When both
                // sides are at least 240 the longer becomes 240, keeping the ratio, e.g. 480x320
                // becomes 240x160; smaller images keep their size.
                if (width >= THUMB_IMAGE_SIZE && height >= THUMB_IMAGE_SIZE) {
                    if (width > height) {
                        if (width > THUMB_IMAGE_SIZE) {
                            height = height * THUMB_IMAGE_SIZE / width;
                            width = THUMB_IMAGE_SIZE;
                        }
                    } else if (width < height) {
                        if (height > THUMB_IMAGE_SIZE) {
                            width = width * THUMB_IMAGE_SIZE / height;
                            height = THUMB_IMAGE_SIZE;
                        }
                    } else {
                        if (width > THUMB_IMAGE_SIZE) {
                            height = height * THUMB_IMAGE_SIZE / width;
                            width = THUMB_IMAGE_SIZE;
                        }
                    }
                }

                byte[] mBytes = bitmapToByteArray(bitmap);

                DataUploadResult r = doFileUpload(mBytes, orgPath, width, height);

                // The callback runs on this worker thread, so UI work in it must be posted to the
                // main thread.
                if(r != null && r.getUrl().length() > 0) {
                    cb.onFileUpload(0, r);
                } else {
                    cb.onFileUpload(-1, null);
                }
            }
        });

        t.start();
    }

    public static void uploadImageFromUri(String path, OnFileUploadCallback cb) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPurgeable = true;
        // This first decode only fills outWidth and outHeight, without allocating pixels.
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeFile(path, options);

        final int w = options.outWidth;
        final int h = options.outHeight;
        final long mOneSize = w * h * 4;

        Bitmap resizedBmp = null;

        options.inJustDecodeBounds = false;

        if (mOneSize < MAX_IMG_SIZE) {
            // 이미지 사이즈가 너무 크지 않다면 그대로 Bitmap 객체 생성
            resizedBmp = BitmapFactory.decodeFile(path, options);
        } else {
            // 이미지 사이즈가 너무 크다면 적절한수로 분할해서 Bitmap객체 생성.
            int n = 2;
            // Example: 4000x3000 gives 48,000,000 bytes, ratio about 4.58, root about 2.14. The
            // first i it exceeds is 2, so n = 4 and inSampleSize = 8, decoding at 500x375; a root
            // of 2 or less leaves n at 2 and inSampleSize at 4.
            double ratio = (mOneSize / MAX_IMG_SIZE);
            double sq = Math.sqrt(ratio);
            n = 2;

            for (int i = 32; i > 1; i /= 2) {
                if (sq > i) {
                    n = i * 2;
                    break;
                }
            }

            options.inSampleSize = n * 2;

            resizedBmp = BitmapFactory.decodeFile(path, options);
        }

        if (resizedBmp != null) {
            fileUpload(resizedBmp, path, cb);
        } else {
            // A failed decode reports -1 on the caller's thread, without starting a worker.
            cb.onFileUpload(-1, null);
        }
    }

    private static byte[] bitmapToByteArray( Bitmap bmp ) {
        ByteArrayOutputStream stream = new ByteArrayOutputStream() ;
        bmp.compress( Bitmap.CompressFormat.PNG, 100, stream) ;
        byte[] byteArray = stream.toByteArray() ;
        return byteArray ;
    }

    /**
     * Blocking network call; fileUpload runs it on its worker thread.
     */
    public static DataUploadResult doFileUpload(byte[] image, String path, int width, int height) {
        DataUploadResult result = null;

        String beginBoundary = "0xKhTmLbOuNdArY";
        String uploadUrl = Session.getConstants("ema", "image_upload_server_url");

        DataOutputStream dos = null;
        InputStream is = null;

        try {
            URL connectUrl = new URL(uploadUrl);
            URLConnection conn = connectUrl.openConnection();

            conn.setRequestProperty("Content-Type", "multipart/form-data;boundary=" + beginBoundary);
            conn.setRequestProperty("Content-Disposition","form-data; name= thumbWidth");
            conn.setDoOutput(true);

            String timeStamp = String.valueOf(System.currentTimeMillis());

            dos = new DataOutputStream(conn.getOutputStream());
            // The body holds a file part named userFile with a timestamped .png filename, then
            // text fields thumbWidth and thumbHeight, ending with the boundary plus "--".
            dos.writeBytes("\r\n--" + beginBoundary + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"userFile\";filename=\""+timeStamp + ".png\"\r\n");
            dos.writeBytes("Content-Type: application/octet-stream\r\n\r\n");

            dos.write(image, 0, image.length);

            dos.writeBytes("\r\n--" + beginBoundary + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"thumbWidth\"\r\n\r\n" + width);
            dos.writeBytes("\r\n--" + beginBoundary + "\r\n");
            dos.writeBytes("Content-Disposition: form-data; name=\"thumbHeight\"\r\n\r\n" + height);
            dos.writeBytes("\r\n--" + beginBoundary + "--\r\n");
            dos.flush();

            Thread.sleep(100);

            is = conn.getInputStream();

            StringBuffer b =new StringBuffer();
            // Each byte is appended as one char, so the reply is read as single-byte text.
            for (int ch = 0; (ch = is.read()) != -1; ) {
                b.append((char) ch);
            }

            String responseStr = "";
            responseStr = b.toString();

            dos.close();

            JSONArray json = new JSONArray(responseStr);
            JSONObject jo = json.getJSONObject(0);

            String url = jo.optString("url");
            String thumbnailUrl = jo.optString("thumbnail_url");
            String name = jo.optString("name");
            int size = jo.optInt("size", 0);
            String w = jo.optString("width");
            // A missing width or height gives "" and parseInt throws; that, like any other error,
            // lands in the catch and leaves result null.
            int width2 = Integer.parseInt(w);
            w = jo.optString("height");
            int height2 = Integer.parseInt(w);
            // The reply's dimensions, not the sent ones, are stored as "width,height", e.g.
            // "240,160".
            String thumbSize = makeThumbnailSize(width2, height2);

            result = new DataUploadResult(url, thumbnailUrl, name, size, thumbSize);

        } catch(Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (is != null) is.close();
            } catch (Exception ignored) {
            }
            try {
                if (dos != null) dos.close();
            } catch (Exception ignored) {
            }
        }

        return result;
    }

    private static String makeThumbnailSize(int width, int height) {
        return width+","+height;
    }
}
