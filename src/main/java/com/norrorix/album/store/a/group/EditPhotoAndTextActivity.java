/*
 * Lets the user build a post from merged photo pairs and text entries. Two photos from PhotoDao
 * are decoded at half size and merged by MontageImgUD into one image saved in the DIY folder. Each
 * result becomes a MyReleaseInfo in myInfos, which EditPhotoAndTextAdapter shows. The adapter
 * calls imagechange back to switch an entry between a top-bottom and a left-right merge, or to
 * open InlayPhotoActivity, and MakephotoTask runs merges off the main thread before appending or
 * updating entries. On restart, flags stored through FileStorageXML tell onRestart which result to
 * apply, and each flag is set back to -1 after use.
 */
package com.norrorix.album.store.a.group;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.group.EditPhotoAndTextAdapter;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.PhotoInfo;
import com.norrorix.album.store.bean.group.MyReleaseInfo;
import com.norrorix.album.store.db.diy.PhotoDao;
import com.norrorix.album.store.myui.NoTitleOneButtonDialog;
import com.norrorix.album.store.myui.WaitDialog;
import com.norrorix.album.store.utils.DiyData;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.EditImageChangeFilter;
import com.norrorix.album.store.utils.fileutil.FileStorageXML;
import com.norrorix.album.store.utils.fileutil.MD5Util;
import com.norrorix.album.store.utils.PhotoFileCopyUtils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

/**
 * Implements EditImageChangeFilter so the adapter can report per-entry style requests through
 * imagechange.
 */
public class EditPhotoAndTextActivity extends Activity implements View.OnClickListener, EditImageChangeFilter {

    private ImageView back_img;
    private RelativeLayout back_view;
    private TextView text_title;
    /**
     * Source bitmaps of the pair being merged; each reload replaces them, and MakephotoTask reads
     * them on its background thread when it runs.
     */
    private Bitmap first,second;
    private Button btn_preview,next_btn;
    private RelativeLayout rel_addphoto, rel_addtext;
    private EditPhotoAndTextAdapter adapter;
    private ListView lv_editphotoandtext;

    /**
     * Read in onCreate, with 0 when nothing is stored.
     */
    private int mLoginUid;// 用户ID
    /**
     * Static handle returned by getinstance; set in initUI and cleared in onDestroy.
     */
    private static EditPhotoAndTextActivity minstance;
    private ArrayList<String> imglist = new ArrayList<String>();
    private ArrayList<String> textlist = new ArrayList<String>();
    private ArrayList<Integer> gravityList = new ArrayList<Integer>();
    /**
     * Ordered entries shown by the adapter; viewtype 0 marks a photo entry and 1 a text entry.
     */
    private ArrayList<MyReleaseInfo> myInfos = new ArrayList<MyReleaseInfo>();
    private String bitmapUP,bitmapLR,title,faceimgname,socialimgs,imgurl,checkimgurl,content,inlayimgname;
    private int textgravity,themeId;

    private final static int LEFTTOP = 1;
    private final static int CENTERTOP = 2;
    private final static int RIGHTTOP = 3;
    /**
     * Draw offsets written by resizebitmapUP and read by MontageImgUD right after; being static,
     * they are shared by all instances.
     */
    private static int startx, starty;
    /**
     * Static, so one value is shared by every instance of this activity.
     */
    private static boolean isUploadCover = true;
    /**
     * Index of the entry sent to InlayPhotoActivity; onRestart applies the returned result to that
     * entry.
     */
    private static int currentposition;

    private int currentindex = 0;
    /**
     * True when first and second hold the sources of an entry other than the last one, so
     * imagechange must reload them for the last entry.
     */
    private boolean otheritemloaded;
    /**
     * Count of MakephotoTask runs in flight; changed only in onPreExecute and onPostExecute, both
     * on the main thread.
     */
    private int runningtasks;
    private Bitmap inlayBitmap;
    /**
     * Static bitmap that onBackPressed recycles if present.
     */
    private static Bitmap resizeInlaybitmap;
    private WaitDialog waitDialog;
    /**
     * Photos from PhotoDao; the first two are the pair being merged and become the source paths of
     * new photo entries.
     */
    ArrayList<PhotoInfo> list;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editphotoandtext);

        // Falls back to 0 when no uid has been stored.
        mLoginUid = DiyData.getIntance().getIntegerData(this, "loginuid", 0);
        initUI();
        setData();
        addEventListener();
    }

    private void initUI() {
        // Set before any other view work so getinstance returns this activity from here on.
        minstance = this;
        back_view = (RelativeLayout) findViewById(R.id.back_view);
        back_img = (ImageView) findViewById(R.id.back_icon);
        text_title = (TextView) findViewById(R.id.title_text);
        back_img.setImageResource(R.mipmap.arrow_white);
        text_title.setText("编辑内容");

        lv_editphotoandtext = (ListView) findViewById(R.id.editlistview);
        next_btn = (Button) findViewById(R.id.nextbtn);
        btn_preview = (Button) findViewById(R.id.previewbtn);
        rel_addphoto = (RelativeLayout) findViewById(R.id.rel_addphoto);
        rel_addtext = (RelativeLayout) findViewById(R.id.rel_addtext);
        textgravity = 1;

    }

    private void addEventListener() {
        next_btn.setOnClickListener(this);
        btn_preview.setOnClickListener(this);
        back_view.setOnClickListener(this);
        rel_addtext.setOnClickListener(this);
        rel_addphoto.setOnClickListener(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Paired with the analytics onResume call below to track time spent on this screen.
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Clears the handle only when it still points here, so destroying an older instance does
        // not drop a newer one.
        if (minstance == this)
            minstance = null;
    }

    /**
     * Returns null before initUI runs or after the current instance is destroyed.
     */
    public static EditPhotoAndTextActivity getinstance() {
        return minstance;
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // -1 means nothing to apply, 0 means a return from InlayPhotoActivity for currentposition,
        // and 1 means a new photo pair was chosen.
        int returntype = FileStorageXML.readXmlFile(EditPhotoAndTextActivity.this, "Editreturn", "returntype", -1);
        if (returntype == 0) {
            String fileString = FileStorageXML.readXmlFile(EditPhotoAndTextActivity.this, "InlayPhoto", "inlayphtotPath", "");
            // An empty stored path means no inlay image was produced, so the entry falls back to
            // one of its earlier images.
            if (fileString == null || fileString.equals("")) {
                // Without a distinct mosaic image the entry returns to its top-bottom merge;
                // otherwise the earlier inlay result is restored.
                if (myInfos.get(currentposition).mosaicimgpath == null || myInfos.get(currentposition).mosaicimgpath.equals("") || myInfos.get(currentposition).imgpath.equals(myInfos.get(currentposition).mosaicimgpath)) {
                    myInfos.get(currentposition).imgpath = myInfos.get(currentposition).udimgpath;
                    String path = myInfos.get(currentposition).udimgpath;
                    myInfos.get(currentposition).imgname = path.substring(path.lastIndexOf("/") + 1);
                    // Resets the style selection to 0, the value a new photo entry gets.
                    myInfos.get(currentposition).photoRGCheckId = 0;
                    adapter.notifyDataSetChanged();
                } else {
                    myInfos.get(currentposition).imgpath = myInfos.get(currentposition).mosaicimgpath;
                    String path = myInfos.get(currentposition).mosaicimgpath;
                    myInfos.get(currentposition).imgname = path.substring(path.lastIndexOf("/") + 1);
                    adapter.notifyDataSetChanged();
                    // The flag is reset here as well because the early return skips the shared
                    // reset below.
                    FileStorageXML.saveXmlFile(this, "Editreturn", "returntype", -1);
                    return;
                }
            } else {
                // Decodes the inlay image and stores a copy under a fresh name built by MD5 from
                // the current time in milliseconds.
                inlayBitmap = BitmapFactory.decodeFile(fileString);
                inlayimgname = MD5Util.encode(String.valueOf(System.currentTimeMillis()));
                PhotoFileCopyUtils.getIntance().savePicInLocalNoCompress(inlayBitmap, ConstansInfo.getDIY_FILE(this), inlayimgname, 2);
                myInfos.get(currentposition).imgpath = ConstansInfo.getDIY_FILE(this) + inlayimgname;
                // Also stored as mosaicimgpath, so a later return with no new inlay restores this
                // image.
                myInfos.get(currentposition).mosaicimgpath = ConstansInfo.getDIY_FILE(this) + inlayimgname;
                myInfos.get(currentposition).imgname = inlayimgname;
                // Clearing the stored path stops a later restart from applying the same inlay
                // again.
                FileStorageXML.saveXmlFile(EditPhotoAndTextActivity.this, "InlayPhoto", "inlayphtotPath", "");
                adapter.notifyDataSetChanged();

            }
            FileStorageXML.saveXmlFile(this, "Editreturn", "returntype", -1);
        } else if (returntype == 1) {
            list.clear();
            // Reloads the photo list so the pair just chosen replaces the old one.
            list = PhotoDao.getInstan(this).getPhotoList();
            // A merge runs only for exactly two photos; any other count just resets the flag.
            if (list.size() == 2) {
                if (first != null)
                    first.recycle();
                if (second != null)
                    second.recycle();
                try {
                    BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
                    mBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // A sample size of 2 halves each dimension, so each decode uses about a
                    // quarter of the full pixel memory.
                    mBitmapOptions.inSampleSize = 2;
                    first = BitmapFactory.decodeFile(list.get(0).mPhotoPath, mBitmapOptions);
                    second = BitmapFactory.decodeFile(list.get(1).mPhotoPath, mBitmapOptions);
                } catch (OutOfMemoryError e) {
                    if (first != null)
                        first.recycle();
                    if (second != null)
                        second.recycle();
                    // Caches the loaded images on disk but not in memory.
                    DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true).build();
                    first = ImageLoader.getInstance().loadImageSync("file://" + list.get(0).mPhotoPath, options);
                    second = ImageLoader.getInstance().loadImageSync("file://" + list.get(1).mPhotoPath, options);
                }
                waitDialog = new WaitDialog(this);
                waitDialog.setMessage(R.string.jm_inlayphoto_dialog_str);
                waitDialog.setCancelable(false);
                // first and second now hold the sources of the entry about to be appended as the
                // last one, so imagechange may reuse them.
                otheritemloaded = false;
                // Type 0 is a top-bottom merge; operation 2 appends one photo entry without a text
                // entry.
                new MakephotoTask().execute(0, 2);
            }
            // Reset so the same return is not handled twice.
            FileStorageXML.saveXmlFile(EditPhotoAndTextActivity.this, "Editreturn", "returntype", -1);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // 重写此方法，可以在Activity被系统回收，重新创建时进行相关处理
        super.onRestoreInstanceState(savedInstanceState);

    }

    /**
     * Requires at least two photos in PhotoDao, since list.get(1) is read unconditionally.
     */
    private void setData() {
        list = PhotoDao.getInstan(this).getPhotoList();
        try {
            BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
            mBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
            mBitmapOptions.inSampleSize = 2;
            first = BitmapFactory.decodeFile(list.get(0).mPhotoPath, mBitmapOptions);
            second = BitmapFactory.decodeFile(list.get(1).mPhotoPath, mBitmapOptions);
        } catch (OutOfMemoryError e) {
            if (first != null)
                first.recycle();
            if (second != null)
                second.recycle();
            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true).build();
            first = ImageLoader.getInstance().loadImageSync("file://" + list.get(0).mPhotoPath, options);
            second = ImageLoader.getInstance().loadImageSync("file://" + list.get(1).mPhotoPath, options);
        }
        waitDialog = new WaitDialog(this);
        waitDialog.setMessage(R.string.jm_inlayphoto_dialog_str);
        waitDialog.setCancelable(false);
        // Operation 1 builds the first photo entry plus an empty text entry and creates the
        // adapter when the merge finishes.
        new MakephotoTask().execute(0, 1);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back_view:
                onBackPressed();
                break;
            case R.id.rel_addphoto:
                // Counts photo entries; the notice appears only when the count is exactly 10.
                int phototype = getViewCount(0);
                if (phototype == 10) {
                    NoTitleOneButtonDialog dialog = new NoTitleOneButtonDialog(this);
                    dialog.setMessage(getResources().getString(R.string.jm_editnotice_str));
                    dialog.ClosebtnVisibility();
                } else {
                    // Opens the photo chooser; the new pair is handled in onRestart when the
                    // returntype flag is 1.
                    Intent in = new Intent(this, SocialPhotoMainActivity.class);
                    in.putExtra("isFirstChoose", true);
                    in.putExtra("intenttype", 1);
                    startActivity(in);
                }
                break;
            case R.id.rel_addtext:
                int texttype = getViewCount(1);
                if (texttype == 10) {
                    NoTitleOneButtonDialog dialog = new NoTitleOneButtonDialog(this);
                    dialog.setMessage(getResources().getString(R.string.jm_editnotice_str));
                    dialog.ClosebtnVisibility();
                } else {
                    // New text entries start empty and left-aligned, and the list refreshes
                    // through the existing adapter.
                    MyReleaseInfo info = new MyReleaseInfo();
                    info.viewtype = 1;
                    info.gravity = Gravity.LEFT;
                    myInfos.add(info);
                    adapter.notifyDataSetChanged();
                }
                break;
            case R.id.previewbtn:
                Intent intent = new Intent(this, EditPreviewActivity.class);
                // myInfos is sent as a Serializable extra, so each MyReleaseInfo must be
                // serializable at runtime.
                intent.putExtra("mlist", myInfos);
                startActivity(intent);
                break;
            case R.id.nextbtn:
                Intent intent2 = new Intent(this, EditUploadActivity.class);
                intent2.putExtra("mlist", myInfos);
                startActivity(intent2);
                break;

            default:
                break;
        }
    }

    /**
     * Type 0 counts photo entries and any other value counts text entries; for photo, text, photo
     * it returns 2 and 1.
     */
    int getViewCount(int type) {
        int count = 0;
        if (type == 0) {
            for (int i = 0; i < myInfos.size(); i++) {
                if (myInfos.get(i).viewtype == 0)
                    count++;
            }
        } else {
            for (int i = 0; i < myInfos.size(); i++) {
                if (myInfos.get(i).viewtype == 1)
                    count++;
            }
        }
        return count;
    }

    @Override
    public void onBackPressed() {
        // The bitmaps are recycled before finish, so none are reused after leaving.
        if (first != null)
            first.recycle();
        if (second != null)
            second.recycle();
        if (resizeInlaybitmap != null)
            resizeInlaybitmap.recycle();
        finish();
        // Plays the slide-right transition in place of the default one.
        overridePendingTransition(R.anim.push_right_in, R.anim.push_right_out);
    }

    /**
     * Width divided by height; a 4000 by 3000 bitmap gives 1.333.
     */
    private float getbitmapscale(Bitmap bitmap) {
        float width = bitmap.getWidth();
        float height = bitmap.getHeight();
        float scale = width / height;
        return scale;
    }

    /**
     * Draws first and second into one bitmap, saves it in the DIY folder and returns the saved
     * file name.
     */
    private String MontageImgUD(Bitmap first, Bitmap second, int type) {
        String imgname = null;
        // Returns null when either bitmap has no pixel data, and onPostExecute ignores a null
        // result.
        if (first.getByteCount() == 0 || second.getByteCount() == 0)
            return imgname;
        Bitmap result;
        if (type == 0) {
            // With a 1080-pixel screen and 20dp equal to 60 pixels, width is 1020; a 4:3 photo
            // then gets height 765 and a 3:4 photo 1360, for 2125 in total.
            int width = Util.getScreenWidth(this) - Util.dip2px(this, 20);
            int firstheight = (int) (width / getbitmapscale(first));
            int secondheight = (int) (width / getbitmapscale(second));
            int height = firstheight + secondheight;
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // Java evaluates arguments left to right, so resizebitmapUP sets startx before startx
            // is read for drawBitmap.
            canvas.drawBitmap(resizebitmapUP(first, 0), startx, 0, null);
            canvas.drawBitmap(resizebitmapUP(second, 0), startx, firstheight, null);
            // The name is the MD5 of the current time in milliseconds.
            imgname = MD5Util.encode(String.valueOf(System.currentTimeMillis()));
            PhotoFileCopyUtils.getIntance().savePicInLocalNoCompress(result, ConstansInfo.getDIY_FILE(this), imgname, 2);
        } else {
            int width = Util.getScreenWidth(this) - Util.dip2px(this, 20);
            // Each half is width / 2 wide, with integer division, so 1020 gives 510; a 4:3 photo
            // then gets 382 and a 3:4 photo 680.
            int firstheight = (int) (width / 2 / getbitmapscale(first));
            int secondheight = (int) (width / 2 / getbitmapscale(second));
            int height;
            // The canvas takes the smaller height, so the bottom of the taller half is cut off; in
            // the example the height is 382.
            if (firstheight < secondheight)
                height = firstheight;
            else
                height = secondheight;
            result = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(result);
            // The first half is drawn at x 0 and the second at width / 2, both at starty.
            canvas.drawBitmap(resizebitmapUP(first, 1), 0, starty, null);
            canvas.drawBitmap(resizebitmapUP(second, 1), width / 2, starty, null);
            imgname = MD5Util.encode(String.valueOf(System.currentTimeMillis()));
            PhotoFileCopyUtils.getIntance().savePicInLocalNoCompress(result, ConstansInfo.getDIY_FILE(this), imgname, 2);
        }
        // Keeps the last saved name for each style in its own field.
        if (type == 0)
            bitmapUP = imgname;
        else
            bitmapLR = imgname;
        return imgname;
    }

    /**
     * type 0 scales b to screen width - 20dp; any other type scales it to half of (screen width
     * - 20dp), e.g. (1080 - 60) / 2 = 510. The aspect ratio is kept in both cases.
     */
    private Bitmap resizebitmapUP(Bitmap b, int type) {
        Bitmap bitmap;
        int Swidth = Util.getScreenWidth(this);
        int width = b.getWidth();
        int height = b.getHeight();
        if (type == 0) {
            float scale = (float) width / (float) height;
            int newwidth = Swidth - Util.dip2px(this, 20);
            int newheight = (int) (newwidth / scale);
            // newwidth equals the canvas width here, so startx is always 0.
            startx = (Swidth - Util.dip2px(this, 20) - newwidth) / 2;
            float scaleWidth = ((float) newwidth) / width;
            float scaleheight = ((float) newheight) / height;
            Matrix matrix = new Matrix();
            matrix.postScale(scaleWidth, scaleheight);
            bitmap = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
        } else {
            float scale = (float) width / (float) height;
            int newwidth = (Swidth - Util.dip2px(this, 20)) / 2;
            int newheight = (int) (newwidth / scale);
            // starty is always 0 here, so both halves are top-aligned.
            starty = (0);
            float scalewidth = (float) newwidth / (float) width;
            float scaleheight = (float) newheight / (float) height;
            Matrix matrix = new Matrix();
            matrix.postScale(scalewidth, scaleheight);
            bitmap = Bitmap.createBitmap(b, 0, 0, width, height, matrix, true);
        }
        return bitmap;
    }

    @Override
    public void imagechange(int position, int type) {
        switch (type) {
            case 0: // 上下样式切换
                // A stored udimgpath means the merge already exists, so it is shown without being
                // made again.
                if (myInfos.get(position).udimgpath == null || myInfos.get(position).udimgpath.equals("")) {
                    // For the last item the bitmaps already in first and second are used unless
                    // another item's photos were loaded since; any other item reloads its own two
                    // source photos.
                    if (position != myInfos.size() - 1 || otheritemloaded) {
                        try {
                            // Bitmaps are recycled only while no task is running, since a running
                            // MakephotoTask may still be drawing them.
                            if (first != null && runningtasks == 0) {
                                first.recycle();
                            }
                            if (second != null && runningtasks == 0) {
                                second.recycle();
                            }
                            BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
                            mBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            mBitmapOptions.inSampleSize = 2;
                            first = BitmapFactory.decodeFile(myInfos.get(position).firstimgpath, mBitmapOptions);
                            second = BitmapFactory.decodeFile(myInfos.get(position).secondimgpath, mBitmapOptions);
                        } catch (OutOfMemoryError e) {
                            if (first != null && runningtasks == 0)
                                first.recycle();
                            if (second != null && runningtasks == 0)
                                second.recycle();
                            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true).build();
                            first = ImageLoader.getInstance().loadImageSync("file://" + myInfos.get(position).firstimgpath, options);
                            second = ImageLoader.getInstance().loadImageSync("file://" + myInfos.get(position).secondimgpath, options);
                        }
                        // Records whether these sources belong to an entry other than the last
                        // one.
                        otheritemloaded = position != myInfos.size() - 1;
                    }
                    // Here the merge runs on the main thread, unlike the left-right merge below.
                    String path = MontageImgUD(first, second, 0);
                    myInfos.get(position).udimgpath = ConstansInfo.getDIY_FILE(this) + path;
                    // A fresh merge is passed as a bare name with flag 0, and a stored merge as
                    // its full path with flag 1.
                    adapter.refreshPhpoto(path, position, 0, 0);
                } else {
                    adapter.refreshPhpoto(myInfos.get(position).udimgpath, position, 1, 0);

                }
                break;
            case 1: // 左右样式切换
                // A stored lrimgpath is reused; otherwise the sources are loaded the same way as
                // for the top-bottom case.
                if (myInfos.get(position).lrimgpath == null || myInfos.get(position).lrimgpath.equals("")) {
                    if (position != myInfos.size() - 1 || otheritemloaded) {
                        try {
                            if (first != null && runningtasks == 0) {
                                first.recycle();
                            }
                            if (second != null && runningtasks == 0) {
                                second.recycle();
                            }
                            BitmapFactory.Options mBitmapOptions = new BitmapFactory.Options();
                            mBitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                            mBitmapOptions.inSampleSize = 2;
                            first = BitmapFactory.decodeFile(myInfos.get(position).firstimgpath, mBitmapOptions);
                            second = BitmapFactory.decodeFile(myInfos.get(position).secondimgpath, mBitmapOptions);
                        } catch (OutOfMemoryError e) {
                            if (first != null && runningtasks == 0)
                                first.recycle();
                            if (second != null && runningtasks == 0)
                                second.recycle();
                            DisplayImageOptions options = new DisplayImageOptions.Builder().cacheInMemory(false).cacheOnDisc(true).build();
                            first = ImageLoader.getInstance().loadImageSync("file://" + myInfos.get(position).firstimgpath, options);
                            second = ImageLoader.getInstance().loadImageSync("file://" + myInfos.get(position).secondimgpath, options);
                        }
                        otheritemloaded = position != myInfos.size() - 1;
                    }
                    waitDialog = new WaitDialog(this);
                    waitDialog.setMessage(R.string.jm_inlayphoto_dialog_str);
                    waitDialog.setCancelable(false);
                    // Type 1 is a left-right merge; operation 3 writes lrimgpath on the entry at
                    // position and refreshes it.
                    new MakephotoTask().execute(1, 3, position);
                } else {
                    adapter.refreshPhpoto(myInfos.get(position).lrimgpath, position, 1, 1);
                }
                break;
            case 2:
                // Remembered so onRestart knows which entry receives the inlay result.
                currentposition = position;
                ArrayList<String> imgList = new ArrayList<>();
                // Both source photos of the entry are sent as the images to combine.
                imgList.add(myInfos.get(position).firstimgpath);
                imgList.add(myInfos.get(position).secondimgpath);
                Intent intent = new Intent(EditPhotoAndTextActivity.this, InlayPhotoActivity.class);
                intent.putExtra("imglist", imgList);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    /**
     * Parameters are the merge type, the operation to run on completion, and an optional entry
     * position.
     */
    class MakephotoTask extends AsyncTask<Integer, Integer, String> {
        private int type, operationtype;
        private int position;

        @Override
        protected void onPreExecute() {
            // Counted before the background work starts, so imagechange will not recycle first and
            // second while this task is running.
            runningtasks++;
        }

        @Override
        protected String doInBackground(Integer... params) {
            type = params[0];
            operationtype = params[1];
            // Only the left-right restyle passes a position; the other calls leave it at -1.
            if (params.length == 3)
                position = params[2];
            else
                position = -1;
            // Reads first and second when this line runs, so reloading them before then changes
            // which pair is merged.
            String imgname = MontageImgUD(first, second, type);
            return imgname;
        }

        @Override
        protected void onPostExecute(String result) {
            // 此方法在主线程执行，任务执行的结果作为此方法的参数返回
            super.onPostExecute(result);
            // Decremented before any early return so the count stays balanced.
            runningtasks--;
            // A missing name leaves myInfos and the list unchanged.
            if (result == null || result.equals("")) {
                return;
            }
            if (waitDialog != null)
                waitDialog.dismiss();
            MyReleaseInfo info = null;
            switch (operationtype) {
                case 1:
                    String name = result;
                    info = new MyReleaseInfo();
                    info.imgname = name;
                    info.imgpath = ConstansInfo.getDIY_FILE(EditPhotoAndTextActivity.this) + info.imgname;
                    info.udimgpath = ConstansInfo.getDIY_FILE(EditPhotoAndTextActivity.this) + info.imgname;
                    info.viewtype = 0;
                    info.photoRGCheckId = 0;
                    info.firstimgpath = list.get(0).mPhotoPath;
                    info.secondimgpath = list.get(1).mPhotoPath;
                    MyReleaseInfo info1 = new MyReleaseInfo();
                    info1.text = "";
                    info1.gravity = Gravity.LEFT;
                    info1.viewtype = 1;
                    info1.textRGCheckId = 0;
                    myInfos.add(info);
                    myInfos.add(info1);
                    // The adapter is created only here, so the list first appears once the initial
                    // merge completes.
                    adapter = new EditPhotoAndTextAdapter(EditPhotoAndTextActivity.this, myInfos, EditPhotoAndTextActivity.this);
                    lv_editphotoandtext.setAdapter(adapter);
                    // Clears any leftover inlay path so a later onRestart does not apply a stale
                    // result.
                    String fileString = FileStorageXML.readXmlFile(EditPhotoAndTextActivity.this, "InlayPhoto", "inlayphtotPath", "");
                    if (fileString != null && !fileString.equals("")) {
                        FileStorageXML.saveXmlFile(EditPhotoAndTextActivity.this, "InlayPhoto", "inlayphtotPath", "");
                    }
                    break;
                case 2: // 添加一张照片
                    info = new MyReleaseInfo();
                    info.imgname = result;
                    info.imgpath = ConstansInfo.getDIY_FILE(EditPhotoAndTextActivity.this) + info.imgname;
                    info.udimgpath = ConstansInfo.getDIY_FILE(EditPhotoAndTextActivity.this) + info.imgname;
                    info.viewtype = 0;
                    // Source paths come from list as it is when the task finishes.
                    info.firstimgpath = list.get(0).mPhotoPath;
                    info.secondimgpath = list.get(1).mPhotoPath;
                    myInfos.add(info);
                    adapter.notifyDataSetChanged();
                    break;
                case 3:// 修改图样式
                    // Without a position there is no entry to update, so nothing changes.
                    if (position != -1) {
                        String path = result;
                        myInfos.get(position).lrimgpath = ConstansInfo.getDIY_FILE(EditPhotoAndTextActivity.this) + path;
                        // Passes the bare file name with flag 0 and style 1, as imagechange does
                        // for a fresh top-bottom merge with style 0.
                        adapter.refreshPhpoto(path, position, 0, 1);
                    }
                    break;
                default:
                    break;
            }

        }

    }
}
