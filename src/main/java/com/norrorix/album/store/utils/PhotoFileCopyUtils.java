/*
 * Saves Bitmaps to disk, copies files under names picked by a type code, and decodes images to a
 * reduced size. The decode path reads only the bounds, picks a power-of-two inSampleSize, and
 * decodes. compressSecond then fits the result within END_WIDTH x END_HEIGHT and rotates it
 * through rotaingImageView when the angle is non-zero. It ends in compressImage, which lowers JPEG
 * quality until the bytes fit under 350 KB. Shared state is limited to the static size bounds and
 * a lazily created instance. I/O errors are printed and swallowed, so callers get a file name or
 * null rather than an exception.
 */
package com.norrorix.album.store.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;

import com.norrorix.album.store.utils.fileutil.FileMD5;
import com.norrorix.album.store.utils.fileutil.MD5Util;

import java.io.BufferedOutputStream;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * @Description: 图片操作工具类
 */
public class PhotoFileCopyUtils {
    /**
     * Upper bounds in pixels used by compressSecond; they are static, so every caller shares the
     * same limits.
     */
    private static float END_HEIGHT=1000;
    private static float END_WIDTH=1000;
    public int widthcount=0;
    public int heightcount = 0;
    private static final String PIC_JPEG     = ".jpg";
    private static final String PIC_PNG   = ".png";
    private static PhotoFileCopyUtils intance;

    /**
     * Accepts null; a failing close is printed and not rethrown, so it can sit in finally blocks
     * without masking an earlier exception.
     */
    public static void closeQuietly(Closeable c) {
        if (c != null) {
            try {
                c.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Created on the first call and returned unchanged on every later call.
     */
    public static PhotoFileCopyUtils getIntance() {
        if (intance == null) {
            intance = new PhotoFileCopyUtils();
        }
        return intance;
    }

    /**
     * 保存图片(JPEG 75), mode 1 用生成的文件名, 其他用传入的文件名; 返回文件名, 不回收bitmap
     */
    public String savePicInLocal(Bitmap mBitmap, String fileDir, String fileName, int mode) {
        // Quality 75. In mode 1 the passed fileName is discarded in favour of a generated one.
        return savePic(mBitmap, fileDir, fileName, mode, 75);
    }

    /**
     * 同savePicInLocal, 按质量100保存
     */
    public String savePicInLocalNoCompress(Bitmap mBitmap, String fileDir, String fileName, int mode) {
        return savePic(mBitmap, fileDir, fileName, mode, 100);
    }

    private String savePic(Bitmap mBitmap, String fileDir, String fileName, int mode, int quality) {
        // The generated name is the MD5 of the current time in milliseconds; it is returned so the
        // caller knows where the bitmap went.
        if (mode == 1) {
            fileName = MD5Util.encode(String.valueOf(System.currentTimeMillis()));
        }
        File dir = new File(fileDir);
        // The result of mkdirs is not checked; if the directory can't be made, opening the stream
        // throws, the catch prints it, and the name is still returned.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(new File(dir, fileName));
            // The bitmap is left intact, so the caller keeps ownership and must recycle it.
            mBitmap.compress(Bitmap.CompressFormat.JPEG, quality, fos);
            fos.flush();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return fileName;
    }

    /**
     * 文件复制(序号为0), 返回目标文件名
     */
    public String fileCopy(String fromUrl, String toUrl, int typeImg) {
        // Index 0 only affects typeImg 5, where it becomes the file name "0".
        return fileCopy(fromUrl, toUrl, typeImg, 0);
    }
    /**
     * 保存方法，保存后回收传入的bitmap
     */
    public void savePicInLocal(Bitmap mBitmap,String fileName,String fileDir,String picId) {
        // Encodes to memory at quality 75, then writes the bytes. picId "-1" means the target is
        // fileName, and any existing file is deleted first; otherwise picId itself is the file
        // name. fileName and picId must be non-null, because both are dereferenced before the try.
        Bitmap.CompressFormat mCompressFormat ;
        // Every branch, and the picId override below, yields JPEG, so the bytes are JPEG whatever
        // the file name's extension.
        if (fileName.contains(PIC_JPEG)) {
            mCompressFormat = Bitmap.CompressFormat.JPEG;
        }else if(fileName.contains(PIC_PNG)){
            mCompressFormat = Bitmap.CompressFormat.JPEG;
        }else {
            mCompressFormat = Bitmap.CompressFormat.JPEG;
        }
        if (picId.equals("-1")) {
            mCompressFormat = Bitmap.CompressFormat.JPEG;
        }
        ByteArrayOutputStream baos = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            baos = new ByteArrayOutputStream();
            mBitmap.compress(mCompressFormat, 75, baos);
            byte[] bytes = baos.toByteArray();
            File file = null;
            File  file3 = new File(fileDir);
            if (!file3.exists()) {
                file3.mkdirs();
            }
            if (picId.equals("-1")) {
                file = new File(fileDir,fileName);
                if (file.exists()) {
                    file.delete();
                }
            }else{
                file = new File(fileDir,picId);
            }
            // For a picId target an existing file is not deleted, but FileOutputStream truncates
            // it, so the old content is replaced either way.
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (baos!=null) {
                try {
                    baos.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // bos is closed before fos because closing the buffered stream flushes any bytes still
            // held in its buffer; closing fos first would lose them. fos.close() afterwards acts
            // on an already closed stream and is harmless.
            if (bos!=null) {
                try {
                    bos.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (fos!=null) {
                try {
                    fos.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            // Runs in finally, so the bitmap is recycled even when writing fails; callers must not
            // draw or reuse it after this call.
            if (!mBitmap.isRecycled()) {
                mBitmap.recycle();
            }
        }
    }
    /**
     * 文件复制，返回目标文件名
     */
    public String fileCopy(String fromUrl,String toUrl,int typeImg,final int i) {
        // The default name is the last "/" segment of fromUrl. typeImg replaces it: 1, 3 and 7
        // give fixed names, 2 the MD5 of the name, 4 the file's MD5 plus ".mp3", 5 the index i,
        // and 6 the file's MD5, "_" and the original name. Any other code keeps it. Example:
        // fromUrl "/a/b/pic.jpg", typeImg 5, i 3 gives "3".
        String fileName = "";
        String picNames[] = fromUrl.split("/");
        fileName = picNames[picNames.length-1];
        if (typeImg == 2) {
            fileName = MD5Util.encode(fileName);
        }
        if (typeImg == 1) {
            fileName = "0.mp3";
        }if (typeImg == 3) {
            fileName = "comicimg_bh";
        }
        if (typeImg == 4) {
            fileName = FileMD5.getMD5(new File(fromUrl))+".mp3";
        }
        if (typeImg == 5) {
            fileName = i+"";
        }
        if (typeImg == 6) {
            fileName = FileMD5.getMD5(new File(fromUrl))+"_"+fileName;
        }
        if (typeImg == 7) {
            fileName = "hasrecordertemp.mp3";
        }
        File selectFile = new File(fromUrl);
        File file = new File(toUrl);
        // toUrl is joined to the name without a separator, so it must end with "/"; for example
        // "/x/y/" + "pic.jpg".
        File file2 = new File(toUrl+fileName);
        if (!file.exists()) {
            file.mkdirs();
        }
        // An existing target is removed so the copy starts from an empty file.
        if (file2.exists()) {
            file2.delete();
        }
        InputStream is = null;
        OutputStream os = null;
        try {
            is = new FileInputStream(selectFile);
            os = new FileOutputStream(file2);
            // Copies in 1 KB chunks. read returns -1 at end of file, which ends the loop; with a
            // non-empty buffer it never returns 0.
            byte[] buff = new byte[1024];
            int len = 0;
            while((len = is.read(buff))>0){
                os.write(buff,0,len);
            }
            // On success the streams are closed here, and closeQuietly in finally closes them
            // again harmlessly. On an exception only the finally closes them, a partial target
            // file may remain, and the name is still returned.
            is.close();
            os.close();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            closeQuietly(is);
            closeQuietly(os);
        }
        return fileName;
    }
    /**
     * 压缩图片
     * @param sdPath 原图SD卡路径
     * @param REQUIRED_SIZE 所需的尺寸大小
     * @param mContext 上下文
     * @return
     */
    public Bitmap picSuoLvetuMatrix(String sdPath,
                                    int REQUIRED_SIZE,Context mContext){
        //解码后的图像
        Bitmap mBitMap = null;
        //mInputStream1用于读取图像大小，mInputStream2用于读取图像数据
        FileInputStream mInputStream1 = null,mInputStream2 = null;
        // 旋转角
        int degree = readPictureDegree(sdPath);
        // If the file is missing, the stream stays null and the error is only printed.
        try {
            mInputStream1 = new FileInputStream(sdPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // The same Options object is reused for the full decode, so RGB_565 also applies there,
        // using two bytes per pixel.
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        // With inJustDecodeBounds set, the decode only fills outWidth and outHeight; the recycle
        // below guards the case where a bitmap comes back anyway.
        Bitmap bitmap = BitmapFactory.decodeStream(mInputStream1, null, newOpts);
        closeQuietly(mInputStream1);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        // Halves both sides while halving the longer one (width when they are equal) stays at or
        // above REQUIRED_SIZE. Example: 4000x3000 with 1000 goes to 2000x1500, then 1000x750, then
        // stops since 500 < 1000, so scale is 4. REQUIRED_SIZE must be positive for the loop to
        // end.
        int scale = 1,width_tmp = newOpts.outWidth,height_tmp = newOpts.outHeight;
        while (true) {
            if(width_tmp<height_tmp){
                if (height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
            }else{
                if (width_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        //设置大小，这个一般是不准确的，是以2的倍数设置的
        newOpts.inSampleSize = scale;
        // It must be false again or the second decode would return only bounds. A fresh stream is
        // opened because the first was consumed and closed.
        newOpts.inJustDecodeBounds = false;
        try {
            mInputStream2 = new FileInputStream(sdPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        mBitMap = BitmapFactory.decodeStream(mInputStream2,null, newOpts);
        closeQuietly(mInputStream2);
        // Null when the file can't be opened or decoded. Otherwise the bitmap is scaled, rotated
        // by its EXIF angle and compressed.
        if (mBitMap == null) {
            return null;
        }

        // 旋转图片 动作
        return compressSecond(degree,mBitMap,mContext);
    }

    /**
     * 根据要求尺寸压缩原图
     * @param sdPath 原图sd路径
     * @param REQUIRED_SIZE 需要压缩的尺寸
     * @param mContext 上下文
     * @param degree 旋转角度
     * @return
     */
    public Bitmap diyCut(String sdPath,
                         int REQUIRED_SIZE,Context mContext,
                         int degree){
        //解码后的图像
        Bitmap mBitMap = null;
        //mInputStream1用于读取图像大小，mInputStream2用于读取图像数据
        FileInputStream mInputStream1 = null,mInputStream2 = null;
        // Same decode steps as picSuoLvetuMatrix, but the rotation angle comes from the caller
        // instead of the file's EXIF data.
        try {
            mInputStream1 = new FileInputStream(sdPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        newOpts.inPreferredConfig = Bitmap.Config.RGB_565;
        Bitmap bitmap = BitmapFactory.decodeStream(mInputStream1, null, newOpts);
        closeQuietly(mInputStream1);
        if (bitmap != null && !bitmap.isRecycled()) {
            bitmap.recycle();
            bitmap = null;
        }
        // Same power-of-two search; for example, 3000x4000 with 1000 gives scale 2, since 2000/2 =
        // 1000 is not below 1000 but 1000/2 is.
        int scale = 1,width_tmp = newOpts.outWidth,height_tmp = newOpts.outHeight;
        while (true) {
            if(width_tmp<height_tmp){
                if (height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
            }else{
                if (width_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        //设置大小，这个一般是不准确的，是以2的倍数设置的
        newOpts.inSampleSize = scale;
        newOpts.inJustDecodeBounds = false;
        try {
            mInputStream2 = new FileInputStream(sdPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        // Null on a failed decode; otherwise compressSecond scales it, rotates by the given degree
        // and compresses it to under 350 KB.
        mBitMap = BitmapFactory.decodeStream(mInputStream2,null, newOpts);
        closeQuietly(mInputStream2);
        if (mBitMap == null) {
            return null;
        }
        // 旋转图片 动作
        return compressSecond(degree,mBitMap,mContext);
    }

    /**
     * 用户头像压缩
     * @param sdPath   源图sd卡路径
     * @param mContext 上下文
     * @param REQUIRED_SIZE 所需的尺寸大小
     * @param mType 2为150x150缩略图，3为120x120缩略图，其他返回原解码图
     * @return
     */
    public Bitmap userImageMatrix(String sdPath,Context mContext,
                                  int REQUIRED_SIZE,int mType){
        //解码后的图像
        Bitmap mBitMap = null;
        //mInputStream1用于读取图像大小，mInputStream2用于读取图像数据
        FileInputStream mInputStream1 = null,mInputStream2 = null;
        // Unlike the other decoders, it sets no RGB_565, so the default config is used, and it
        // applies no rotation or size-capping compression.
        try {
            mInputStream1 = new FileInputStream(sdPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        BitmapFactory.Options newOpts = new BitmapFactory.Options();
        //开始读入图片，此时把options.inJustDecodeBounds 设回true了
        newOpts.inJustDecodeBounds = true;
        // Only fills outWidth and outHeight; the bitmap from a bounds-only decode is not kept.
        BitmapFactory.decodeStream(mInputStream1, null, newOpts);
        closeQuietly(mInputStream1);
        int scale = 1,width_tmp = newOpts.outWidth,height_tmp = newOpts.outHeight;
        while (true) {
            if(width_tmp<height_tmp){
                if (height_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
            }else{
                if (width_tmp / 2 < REQUIRED_SIZE) {
                    break;
                }
            }
            width_tmp /= 2;
            height_tmp /= 2;
            scale *= 2;
        }
        //设置大小，这个一般是不准确的，是以2的倍数设置的
        newOpts.inSampleSize = scale;
        newOpts.inJustDecodeBounds = false;
        try {
            mInputStream2 = new FileInputStream(sdPath);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
        mBitMap = BitmapFactory.decodeStream(mInputStream2,null, newOpts);
        closeQuietly(mInputStream2);
        //对图片进行缩略
        if(mType==2){
            mBitMap = ThumbnailUtils.extractThumbnail(mBitMap, 150, 150);
        }else if(mType==3){
            mBitMap = ThumbnailUtils.extractThumbnail(mBitMap, 120, 120);
        }
        return mBitMap;
    }
    /**
     * 压缩图片尺寸然后再主动压缩图片大小到350kb以内返回bitmap
     * @param degree 旋转角度
     * @param bitmap
     * @param mContext
     * @return
     */
    public Bitmap compressSecond(int degree,Bitmap bitmap,Context mContext){
        // Fits the bitmap inside END_WIDTH x END_HEIGHT, keeping the aspect ratio, and never
        // enlarges it. Example: 3000 wide by 2000 high first gives 1500x1000; since 1500 > 1000 it
        // becomes 1000 wide and 2000*1000/3000 = 666.67 high, a scale of about 0.333 on both axes.
        Matrix matrix = new Matrix();
        //获取像素
        int pheight = bitmap.getHeight();
        int pwidth = bitmap.getWidth();
        float newHeight = 0, newWidth = 0;
        if (pheight > END_HEIGHT) {
            newHeight = END_HEIGHT;
            // END_HEIGHT is a float, so this is float arithmetic, and the int product can't
            // overflow.
            newWidth = ((pwidth * END_HEIGHT) / pheight);
            if (newWidth>END_WIDTH) {
                newWidth = END_WIDTH;
                newHeight = (pheight*END_WIDTH)/pwidth;
            }
        }else if(pheight < END_HEIGHT){
            if (pwidth > END_WIDTH) {
                newWidth = END_WIDTH;
                newHeight = (pheight*END_WIDTH)/pwidth;
            }else{
                newHeight = pheight;
                newWidth = pwidth;
            }
        }else if(pheight == END_HEIGHT){
            if (pwidth > END_WIDTH) {
                newWidth = END_WIDTH;
                newHeight = (pheight*END_WIDTH)/pwidth;
            }else{
                newHeight = pheight;
                newWidth = pwidth;
            }
        }
        float scaleWidth = newWidth / pwidth;
        float scaleHeight = newHeight / pheight;
        // A zero scale would collapse the bitmap, so it falls back to 1, which leaves that axis
        // unscaled.
        if (scaleHeight==0) {
            scaleHeight = 1;
        }
        if (scaleWidth==0) {
            scaleWidth = 1;
        }
        matrix.postScale(scaleWidth, scaleHeight);
        // filter=true smooths the downscale. The source bitmap is not recycled here and stays the
        // caller's to free.
        Bitmap newbm = Bitmap.createBitmap(bitmap, 0, 0, pwidth, pheight,matrix, true);

        // Both routes end in compressImage with mType 1; an angle of 0 skips the extra rotation
        // copy.
        if (degree == 0) {
            bitmap = compressImage(newbm,mContext,1);
        }else {
            bitmap = rotaingImageView(degree, newbm, mContext);
        }
        return bitmap;
    }
    /**
     * 使用 rotaingImageView 调用 恢复该图像原本的朝向
     */
    public Bitmap rotaingImageView(int angle ,Bitmap bitmap,Context mContext) {
        // 旋转图片 动作
        Matrix matrix = new Matrix();
        // createBitmap recomputes bounds for the rotated matrix, so 90 and 270 degrees swap width
        // and height in the result.
        matrix.postRotate(angle);
        // 创建新的图片
        Bitmap resizedBitmap = Bitmap.createBitmap(bitmap, 0, 0,
                bitmap.getWidth(), bitmap.getHeight(), matrix, true);
        return compressImage(resizedBitmap,mContext,1);
    }
    // 读取图像的旋转度
    public static int readPictureDegree(String path) {
        // Maps the EXIF orientation to 0, 90, 180 or 270. Mirrored orientations, a missing tag and
        // read errors all give 0, because the IOException is ignored.
        int degree  = 0;
        try {
            ExifInterface exifInterface = new ExifInterface(path);
            int orientation = exifInterface.getAttributeInt(
                    ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    degree = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    degree = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    degree = 270;
                    break;
                default:
                    degree = 0;
                    break;
            }
        }catch (IOException e) {}
        return degree;
    }

    /**
     * 压缩图片大小到350kb以内
     * @param image
     * @param mContext
     * @param mType 类型
     * @return
     */
    public Bitmap compressImage(Bitmap image,Context mContext,int mType) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // The first pass uses quality 95, and options starts at 100 only so that the first retry
        // uses 90. Each retry then drops by 10: 90, 80, 70 and so on.
        image.compress(Bitmap.CompressFormat.JPEG, 95, baos);
        int options = 100;
        // Integer division means it stops once the size is below 351 KB. For example, 360,000
        // bytes gives 351 and another pass, while 359,000 gives 350 and stops.
        while ( baos.toByteArray().length / 1024>350) {
            baos.reset();
            options -= 10;//每次都减少10
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
        }
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        // Decoding the JPEG bytes back gives a bitmap of the same pixel size but with compression
        // artefacts; only quality is reduced here, and the input image is not recycled.
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        return bitmap;
    }
    /**
     * 头像专用保存方法
     */
    public void savePicInLocal(Bitmap mBitmap,String fileDir) {
        // PNG is lossless, so the quality value of 100 has no effect on the output.
        Bitmap.CompressFormat mCompressFormat = Bitmap.CompressFormat.PNG;
        ByteArrayOutputStream baos = null;
        BufferedOutputStream bos = null;
        FileOutputStream fos = null;
        try {
            baos = new ByteArrayOutputStream();
            mBitmap.compress(mCompressFormat, 100, baos);
            byte[] bytes = baos.toByteArray();
            File file = null;
            // fileDir must end with "/", and it is not created here; if it is missing, opening the
            // stream throws and the catch prints it. Unlike the four-argument overload, the bitmap
            // is not recycled.
            file = new File(fileDir+"headphoto_image.png");
            if (file.exists()) {
                file.delete();
            }
            fos = new FileOutputStream(file);
            bos = new BufferedOutputStream(fos);
            bos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        }finally {
            if (baos!=null) {
                try {
                    baos.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (bos!=null) {
                try {
                    bos.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
            if (fos!=null) {
                try {
                    fos.close();
                } catch (Exception e2) {
                    e2.printStackTrace();
                }
            }
        }
    }
}
