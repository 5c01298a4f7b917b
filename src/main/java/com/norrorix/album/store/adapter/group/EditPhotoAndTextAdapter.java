/*
 * Backs a list editor whose rows are either an image block or a text block, each row bound to one
 * MyReleaseInfo in a list shared with the caller. getView picks the layout from the item's
 * viewtype, restores the saved radio choice, alignment, text and image, sizes the row from the
 * screen width, and then attaches listeners that capture the row position. Those listeners write
 * back into the same list (text, alignment, image mode) or reorder and remove entries and call
 * notifyDataSetChanged. That call rebinds every visible row, so each listener's captured position
 * is renewed. refreshPhpoto lets outside code replace a row's image path and triggers the same
 * rebind.
 */
package com.norrorix.album.store.adapter.group;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.group.MyReleaseInfo;
import com.norrorix.album.store.utils.Util;
import com.norrorix.album.store.utils.customfilter.EditImageChangeFilter;

import java.util.ArrayList;

public class EditPhotoAndTextAdapter extends BaseAdapter {

    private Context mcontext;
    /**
     * The constructor replaces this empty list with the caller's list, so removals, swaps and
     * field edits made here change the caller's list directly.
     */
    private ArrayList<MyReleaseInfo> mlist = new ArrayList<>();

    /**
     * item中图片的处理类
     */
    private EditImageChangeFilter mFilter;

    /**
     * getItemViewType returns only these two values, and getViewTypeCount reports 2 so ListView
     * keeps separate recycle pools and a recycled view always matches its row type.
     */
    private static final int PHOTO_VIEWTYPE = 0;
    private static final int TEXT_VIEWTYPE = 1;
    private static final int VIEW_TYPECOUNT = 2;

    /**
     * Values of the imgexist flag in refreshPhpoto; any other value makes that method do nothing.
     */
    private static final int BITMAPNOTEXIST = 0;
    private static final int BITMAPEXIST = 1;

    LayoutInflater inflater;


    public EditPhotoAndTextAdapter(Context context, ArrayList<MyReleaseInfo> list, EditImageChangeFilter filter) {
        super();
        mcontext = context;
        mlist = list;
        mFilter = filter;
        inflater = LayoutInflater.from(mcontext);
    }

    @Override
    public int getCount() {
        return mlist.size();
    }

    @Override
    public Object getItem(int position) {
        return mlist.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }



    /**
     * 替换图片
     * @param path 新的图片地址
     * @param position 要替换的第几项的图片
     * @param imgexist 判断新的图片是否是在根目录已存在的
     * @param phototype 图片类型
     */
    public void refreshPhpoto(String path,int position,int imgexist,int phototype){
        // An existing file arrives as a full path, so imgpath takes it unchanged and imgname is
        // the part after the last '/', e.g. "/a/b/c.jpg" gives "c.jpg"; with no '/', lastIndexOf
        // returns -1 and the whole string is kept. This branch does not touch udimgpath or
        // lrimgpath, and getView loads images only from those fields and mosaicimgpath.
        if (imgexist == BITMAPEXIST){
            mlist.get(position).imgpath = path;
            mlist.get(position).imgname = path.substring(path.lastIndexOf("/")+1);
            notifyDataSetChanged();
        }else {
            // Here path is a bare file name that is prefixed with the ConstansInfo.getDIY_FILE
            // folder. Phototype 0 also updates udimgpath and 1 updates lrimgpath, which is what
            // getView displays for modes 0 and 1; any other phototype updates only imgpath and
            // imgname.
            if (imgexist == BITMAPNOTEXIST){
                mlist.get(position).imgpath = ConstansInfo.getDIY_FILE(mcontext)+path;
                mlist.get(position).imgname = path ;
                switch (phototype){
                    case 0:
                        mlist.get(position).udimgpath = ConstansInfo.getDIY_FILE(mcontext)+path;
                        break;
                    case 1:
                    	mlist.get(position).lrimgpath = ConstansInfo.getDIY_FILE(mcontext)+path;
                        break;
                }
                notifyDataSetChanged();

            }
        }
    }


    @SuppressLint("ViewTag")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
    	
        PhotoViewHolder pViewHolder = null ;
        TextViewHolder tViewHolder = null ;

        int itemtype = getItemViewType(position);

        // A new view is inflated and its holder built only when nothing is recycled; otherwise the
        // holder stored in the view's tag is reused.
        if (convertView == null){
            switch (itemtype){
                case PHOTO_VIEWTYPE:
                    pViewHolder = new PhotoViewHolder();
                    convertView = inflater.inflate(R.layout.editlv_photoitem,null);
                    pViewHolder.ll_photolv = (LinearLayout)convertView.findViewById(R.id.ll_photolv);
                    pViewHolder.ll_edit = (LinearLayout)convertView.findViewById(R.id.ll_edit);
                    pViewHolder.imgitem = (ImageView)convertView.findViewById(R.id.img_montage);
                    pViewHolder.rg_photoGroup = (RadioGroup)convertView.findViewById(R.id.rg_editphoto);
                    pViewHolder.rb_ud = (RadioButton)convertView.findViewById(R.id.rb_upanddownphoto);
                    pViewHolder.rb_lR = (RadioButton)convertView.findViewById(R.id.rb_leftandrightphoto);
                    pViewHolder.rb_mosaic = (RadioButton)convertView.findViewById(R.id.rb_mosaicphoto);
                    pViewHolder.delete = (ImageView)convertView.findViewById(R.id.imgeditdelete);
                    pViewHolder.moveup = (ImageView)convertView.findViewById(R.id.imgeditup);
                    pViewHolder.movedown = (ImageView)convertView.findViewById(R.id.imgeditdown);
                    // The photo holder is stored under the R.id.ll_photolv key and the text holder
                    // under R.id.ll_text, and each read below must use the same key as its write.
                    convertView.setTag(R.id.ll_photolv, pViewHolder);
                    break;
                case TEXT_VIEWTYPE:
                    tViewHolder = new TextViewHolder();
                    convertView = inflater.inflate(R.layout.editlv_textitem,null);
                    tViewHolder.ll_textlv = (LinearLayout)convertView.findViewById(R.id.ll_textlv);
                    tViewHolder.et_item = (EditText)convertView.findViewById(R.id.tv_edittext);
                    tViewHolder.rg_textGroup = (RadioGroup)convertView.findViewById(R.id.rg_edittext);
                    tViewHolder.rb_left = (RadioButton)convertView.findViewById(R.id.rb_left);
                    tViewHolder.rb_center = (RadioButton)convertView.findViewById(R.id.rb_center);
                    tViewHolder.rb_right = (RadioButton)convertView.findViewById(R.id.rb_right);
                    tViewHolder.delete = (ImageView)convertView.findViewById(R.id.imgeditdelete);
                    tViewHolder.moveup = (ImageView)convertView.findViewById(R.id.imgeditup);
                    tViewHolder.movedown = (ImageView)convertView.findViewById(R.id.imgeditdown);
                    convertView.setTag(R.id.ll_text, tViewHolder);
                    break;

            }
        }else{
            switch (itemtype){
                case PHOTO_VIEWTYPE:
                    pViewHolder = (PhotoViewHolder)convertView.getTag(R.id.ll_photolv);
                    break;
                case TEXT_VIEWTYPE:
                    tViewHolder = (TextViewHolder)convertView.getTag(R.id.ll_text);
                    // The recycled EditText still carries the TextListener of the row it showed
                    // before, kept in its plain tag. Removing it before setText below stops that
                    // old listener from copying this row's text into the other row's item.
                    tViewHolder.et_item.removeTextChangedListener((TextWatcher) tViewHolder.et_item
                            .getTag());
                    break;

            }
        }
        
        
        switch (itemtype){
            case PHOTO_VIEWTYPE:
            	
                // Arrow icons mark the ends: row 0 gets the editup2 variant and the last row gets
                // editdown2. A one-item list takes the row-0 branch, so its down arrow shows
                // editdown1.
                if (position == 0){
                    pViewHolder.moveup.setImageResource(R.mipmap.editup2);
                    pViewHolder.movedown.setImageResource(R.mipmap.editdown1);
                }else{
                    if (position == mlist.size()-1) {
                        pViewHolder.moveup.setImageResource(R.mipmap.editup1);
                        pViewHolder.movedown.setImageResource(R.mipmap.editdown2);
                    }else{
                        pViewHolder.moveup.setImageResource(R.mipmap.editup1);
                        pViewHolder.movedown.setImageResource(R.mipmap.editdown1);
                    }
                }

                // Rows are square with a side of the screen width minus Util.dip2px(mcontext, 64);
                // for example, a width of 1080 and a dip2px result of 192 give a side of 888.
                int swidth = Util.getScreenWidth(mcontext);
                int width = swidth - Util.dip2px(mcontext, 64)  ;
                
                // The listener is cleared before check() runs, so restoring the saved choice does
                // not fire ImgCheckListener and call mFilter.imagechange again; the new listener
                // is attached at the end of getView.
                pViewHolder.rg_photoGroup.setOnCheckedChangeListener(null);
                
                // photoRGCheckId picks both the image source and the highlighted button: 0 uses
                // udimgpath, 1 uses lrimgpath and 2 uses mosaicimgpath. Any other value loads no
                // image and leaves the group as it was.
                switch (mlist.get(position).photoRGCheckId) {
					case 0:
						
	                    // skipMemoryCache(true) keeps this bitmap out of Glide's memory cache, so
	                    // each bind reads through the disk cache (RESULT stores the transformed
	                    // image) or the file itself.
	                    Glide.with(mcontext).load(mlist.get(position).udimgpath).asBitmap()
	                            .skipMemoryCache(true)
	                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
	                            .into(pViewHolder.imgitem);
	                    pViewHolder.rg_photoGroup.check(pViewHolder.rb_ud.getId());
	                    pViewHolder.rb_ud
	                            .setTextColor(Color.parseColor("#0066ff"));
	                    pViewHolder.rb_lR.setTextColor(mcontext
	                            .getResources().getColor(R.color.white));
	                    pViewHolder.rb_mosaic.setTextColor(mcontext
	                            .getResources().getColor(R.color.white));
	                    break;
					case 1:
						
	                    Glide.with(mcontext)
	                            .load(mlist.get(position).lrimgpath)
	                            .asBitmap()
	                            .skipMemoryCache(true)
	                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
	                            .into(pViewHolder.imgitem);

	                    pViewHolder.rg_photoGroup.check(pViewHolder.rb_lR.getId());
	                    pViewHolder.rb_lR
	                            .setTextColor(Color.parseColor("#0066ff"));
	                    pViewHolder.rb_ud.setTextColor(mcontext
	                            .getResources().getColor(R.color.white));
	                    pViewHolder.rb_mosaic.setTextColor(mcontext
	                            .getResources().getColor(R.color.white));
	                    break;
					case 2:
						
	                    Glide.with(mcontext)
	                            .load(mlist.get(position).mosaicimgpath)
	                            .asBitmap()
	                            .skipMemoryCache(true)
	                            .diskCacheStrategy(DiskCacheStrategy.RESULT)
	                            .into(pViewHolder.imgitem);
	                    
	                    pViewHolder.rg_photoGroup.check(pViewHolder.rb_mosaic
	                            .getId());
	                    pViewHolder.rb_mosaic
	                            .setTextColor(Color.parseColor("#0066ff"));
	                    pViewHolder.rb_lR.setTextColor(mcontext
	                            .getResources().getColor(R.color.white));
	                    pViewHolder.rb_ud.setTextColor(mcontext
	                            .getResources().getColor(R.color.white));
	                    break;
                	}
                

                              
                // Both the width and the height of the image container take the side computed
                // above, which gives the square.
                LayoutParams layoutParams = (LayoutParams) pViewHolder.ll_photolv.getLayoutParams() ;
                layoutParams.width = width ;
                layoutParams.height = width ;
                pViewHolder.ll_photolv.setLayoutParams(layoutParams);

                // The edit strip is shorter than the square by Util.dip2px(mcontext, 35); with the
                // side of 888 and a result of 105 it would be 783 high.
                LayoutParams layoutParams2 = (LayoutParams) pViewHolder.ll_edit.getLayoutParams() ;
                layoutParams2.height = width -Util.dip2px(mcontext, 35) ;
                pViewHolder.ll_edit.setLayoutParams(layoutParams2);
                break;

            case TEXT_VIEWTYPE:
            	
                if (position == 0){
                    tViewHolder.moveup.setImageResource(R.mipmap.editup2);
                    tViewHolder.movedown.setImageResource(R.mipmap.editdown1);
                }else{
                    if (position == mlist.size()-1) {
                        tViewHolder.moveup.setImageResource(R.mipmap.editup1);
                        tViewHolder.movedown.setImageResource(R.mipmap.editdown2);
                    }else{
                        tViewHolder.moveup.setImageResource(R.mipmap.editup1);
                        tViewHolder.movedown.setImageResource(R.mipmap.editdown1);
                    }
                }
                // setText runs while no TextWatcher is attached, so it does not write back into
                // the list.
                tViewHolder.et_item.setText(mlist.get(position).text);
                // The stored gravity is reapplied here because CheckListener changes it only on
                // the view that was bound when the user tapped.
                tViewHolder.et_item.setGravity(mlist.get(position).gravity);
                // Cleared for the same reason as the photo group: check() below must not fire
                // CheckListener during binding.
                tViewHolder.rg_textGroup.setOnCheckedChangeListener(null);

                switch (mlist.get(position).textRGCheckId){
                    case 0:
                        tViewHolder.rg_textGroup.check(tViewHolder.rb_left.getId());
                        tViewHolder.rb_left.setTextColor(Color.parseColor("#0066ff"));
                        tViewHolder.rb_right.setTextColor(mcontext.getResources().getColor(R.color.white));
                        tViewHolder.rb_center.setTextColor(mcontext.getResources().getColor(R.color.white));
                        break;
                    case 1:
                        tViewHolder.rg_textGroup.check(tViewHolder.rb_center.getId());
                        tViewHolder.rb_center.setTextColor(Color.parseColor("#0066ff"));
                        tViewHolder.rb_right.setTextColor(mcontext.getResources().getColor(R.color.white));
                        tViewHolder.rb_left.setTextColor(mcontext.getResources().getColor(R.color.white));
                        break;
                    case 2:
                        tViewHolder.rg_textGroup.check(tViewHolder.rb_right.getId());
                        tViewHolder.rb_right.setTextColor(Color.parseColor("#0066ff"));
                        tViewHolder.rb_left.setTextColor(mcontext.getResources().getColor(R.color.white));
                        tViewHolder.rb_center.setTextColor(mcontext.getResources().getColor(R.color.white));
                        break;

                }
                int swidth1 = Util.getScreenWidth(mcontext);
                int width1 = swidth1 - Util.dip2px(mcontext, 64)  ;

                // Text rows keep the same width as photo rows but have a fixed height of
                // Util.dip2px(mcontext, 180).
                LayoutParams layoutParams1 = (LayoutParams) tViewHolder.ll_textlv.getLayoutParams() ;
                layoutParams1.width = width1 ;
                layoutParams1.height = Util.dip2px(mcontext, 180) ;
                tViewHolder.ll_textlv.setLayoutParams(layoutParams1);


                break;

        }

               
        // Listeners are attached after every view has been set, so none of them reacts to the
        // binding itself. Each one captures this bind's position; it stays correct until the list
        // changes, and each change here ends with notifyDataSetChanged, which rebinds the rows.
        switch (itemtype) {
			case PHOTO_VIEWTYPE:

            	pViewHolder.delete.setOnClickListener(new DeleteListener(position));
                pViewHolder.moveup.setOnClickListener(new MoveUpListener(position));
                pViewHolder.movedown.setOnClickListener(new MoveDownListener(position));
                pViewHolder.rg_photoGroup.setOnCheckedChangeListener(new ImgCheckListener(position));
				break;
			case TEXT_VIEWTYPE:
                tViewHolder.delete.setOnClickListener(new DeleteListener(position));
                tViewHolder.moveup.setOnClickListener(new MoveUpListener(position));
                tViewHolder.movedown.setOnClickListener(new MoveDownListener(position));
                // The watcher is also stored in the EditText's plain tag so the recycle branch can
                // find and remove it on the next bind.
                TextListener textListener = new TextListener(position);
                tViewHolder.et_item.addTextChangedListener(textListener);
                tViewHolder.et_item.setTag(textListener);
                tViewHolder.rg_textGroup.setOnCheckedChangeListener(new CheckListener(position,tViewHolder.et_item));
				break;

		}

        return convertView;
    }

    /**
     * Cached views of a photo row, found once at inflation and reused while the view is recycled.
     */
    class PhotoViewHolder {
        LinearLayout ll_photolv;
        ImageView imgitem;
        RadioGroup rg_photoGroup;
        RadioButton rb_ud ;
        RadioButton rb_lR ;
        RadioButton rb_mosaic ;
        LinearLayout ll_edit ;
        ImageView delete ;
        ImageView moveup ;
        ImageView movedown ;
    }

    /**
     * Cached views of a text row; delete, moveup and movedown use the same ids as in the photo
     * layout.
     */
    class TextViewHolder {

        EditText et_item ;
        RadioGroup rg_textGroup ;
        RadioButton rb_left ;
        RadioButton rb_center ;
        RadioButton rb_right ;
        LinearLayout ll_textlv ;
        ImageView delete ;
        ImageView moveup ;
        ImageView movedown ;
    }

    
    /**
     * Copies edited text into the item at the captured position.
     */
    class TextListener implements TextWatcher {

        private int mposition;

        public TextListener(int position) {
            super();
            mposition = position;
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count) {

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count,
                                      int after) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // Only non-empty text is saved, so if the field is cleared the item keeps its previous
            // text.
            if (s != null && s.length() > 0) {
                mlist.get(mposition).text = s.toString();
            }
        }
    }
    
    
    /**
     * Handles a user's change of image mode for one photo row.
     */
    class ImgCheckListener implements OnCheckedChangeListener{

    	private int mposition ;
		
		public ImgCheckListener(int position) {
			super();
			mposition = position;
		}

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			
			// Each case passes the row and mode (0, 1 or 2) to mFilter.imagechange and saves the
			// mode so later binds restore it. Colors are set by child index, so the group's
			// children must be in the order up-down, left-right, mosaic.
			switch (checkedId) {
				case R.id.rb_upanddownphoto:
					mFilter
	                .imagechange(mposition, 0);
	                mlist.get(mposition).photoRGCheckId = 0;
	                ((RadioButton) group.getChildAt(0))
	                        .setTextColor(Color.parseColor("#0066ff"));
	                ((RadioButton) group.getChildAt(1))
	                        .setTextColor(mcontext
	                                .getResources()
	                                .getColor(R.color.white));
	                ((RadioButton) group.getChildAt(2))
	                        .setTextColor(mcontext
	                                .getResources()
	                                .getColor(R.color.white));
					break;
				case R.id.rb_leftandrightphoto:
					mFilter
					.imagechange(mposition, 1);
					mlist.get(mposition).photoRGCheckId = 1;
		            ((RadioButton) group.getChildAt(1))
		                    .setTextColor(Color.parseColor("#0066ff"));
		            ((RadioButton) group.getChildAt(0))
		                    .setTextColor(mcontext
		                            .getResources()
		                            .getColor(R.color.white));
		            ((RadioButton) group.getChildAt(2))
		                    .setTextColor(mcontext
		                            .getResources()
		                            .getColor(R.color.white));
					break;
				case R.id.rb_mosaicphoto:
					mFilter
					.imagechange(mposition, 2);
					mlist.get(mposition).photoRGCheckId = 2;
		            ((RadioButton) group.getChildAt(2))
		                    .setTextColor(Color.parseColor("#0066ff"));
		            ((RadioButton) group.getChildAt(0))
		                    .setTextColor(mcontext
		                            .getResources()
		                            .getColor(R.color.white));
		            ((RadioButton) group.getChildAt(1))
		                    .setTextColor(mcontext
		                            .getResources()
		                            .getColor(R.color.white));
					break;
			}
		}
    	
    }

    /**
     * Applies a new text alignment both to the model and at once to the bound EditText, and saves
     * the button index so getView can restore it.
     */
    class CheckListener implements OnCheckedChangeListener {

        int mposition ;
        EditText eText ;

        public CheckListener(int position,EditText editText) {
            super();
            mposition = position;
            eText = editText ;
        }

        @Override
        public void onCheckedChanged(RadioGroup group, int checkedId) {

            // Child indexes 0, 1 and 2 used for coloring must match the left, center and right
            // buttons in the layout.
            switch (checkedId) {
                case R.id.rb_left:
                    // 设为居左
                    mlist.get(mposition).gravity = Gravity.LEFT;
                    eText.setGravity(Gravity.LEFT);
                    // 改变默认选项
                    mlist.get(mposition).textRGCheckId = 0;
                    // 修改左对齐字体的颜色
                    ((RadioButton) group.getChildAt(0))
                            .setTextColor(Color.parseColor("#0066ff"));
                    // 修改居中与居右的字体颜色
                    ((RadioButton) group.getChildAt(1))
                            .setTextColor(mcontext
                                    .getResources()
                                    .getColor(R.color.white));
                    ((RadioButton) group.getChildAt(2))
                            .setTextColor(mcontext
                                    .getResources()
                                    .getColor(R.color.white));
                    break;
                case R.id.rb_center:
                    // 设为顶部水平居中
                    mlist.get(mposition).gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
                    eText.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.TOP);
                    // 改变默认选项
                    mlist.get(mposition).textRGCheckId = 1;
                    // 修改居中字体的颜色
                    ((RadioButton) group.getChildAt(1))
                            .setTextColor(Color.parseColor("#0066ff"));
                    // 修改居左与居右的字体颜色
                    ((RadioButton) group.getChildAt(0))
                            .setTextColor(mcontext
                                    .getResources()
                                    .getColor(R.color.white));
                    ((RadioButton) group.getChildAt(2))
                            .setTextColor(mcontext
                                    .getResources()
                                    .getColor(R.color.white));
                    break;
                case R.id.rb_right:
                    // 设为居右
                    mlist.get(mposition).gravity = Gravity.RIGHT;
                    eText.setGravity(Gravity.RIGHT);
                    // 改变默认选项
                    mlist.get(mposition).textRGCheckId = 2;
                    // 修改居右字体的颜色
                    ((RadioButton) group.getChildAt(2))
                            .setTextColor(Color.parseColor("#0066ff"));
                    // 修改居左与居中的字体颜色
                    ((RadioButton) group.getChildAt(0))
                            .setTextColor(mcontext
                                    .getResources()
                                    .getColor(R.color.white));
                    ((RadioButton) group.getChildAt(1))
                            .setTextColor(mcontext
                                    .getResources()
                                    .getColor(R.color.white));
                    break;

            }
        }

    }

    public void RGcheck(int id){
    }

    @Override
    public int getItemViewType(int position) {
        // A viewtype of 0 means a photo row, and every other value means a text row.
        return mlist.get(position).viewtype == 0 ? PHOTO_VIEWTYPE: TEXT_VIEWTYPE ;
    }

    @Override
    public int getViewTypeCount() {
        return VIEW_TYPECOUNT;
    }

    class DeleteListener implements OnClickListener{

        int mPosition;

        public DeleteListener(int position) {
            super();
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Removing shifts all later items down by one, and the rebind gives their rows
            // listeners with the new positions.
            mlist.remove(mPosition);
            notifyDataSetChanged();
        }
    }




    class MoveUpListener implements OnClickListener{

        int mPosition;

        public MoveUpListener(int position) {
            super();
            mPosition = position;

        }

        @Override
        public void onClick(View v) {
            // Swaps the item with the one above it, e.g. tapping up on index 2 of [A, B, C] gives
            // [A, C, B]; the first row ignores the tap.
            if (!(mPosition == 0)){
                MyReleaseInfo info = mlist.get(mPosition - 1);
                mlist.set(mPosition - 1, mlist.get(mPosition));
                mlist.set(mPosition, info);
                notifyDataSetChanged();
            }

        }
    }

    class MoveDownListener implements OnClickListener{
        int mPosition;

        public MoveDownListener(int position) {
            super();
            mPosition = position;
        }

        @Override
        public void onClick(View v) {
            // Swaps the item with the one below it; the last row ignores the tap, so index + 1 is
            // always in range.
            if (!(mPosition == mlist.size()-1)){
                MyReleaseInfo info = mlist.get(mPosition+1);
                mlist.set(mPosition+1, mlist.get(mPosition));
                mlist.set(mPosition, info);
                notifyDataSetChanged();
            }

        }
    }



    
}
