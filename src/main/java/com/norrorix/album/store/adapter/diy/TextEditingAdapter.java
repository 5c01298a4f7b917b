/*
 * Shows a list of ChildSoInfo items as rows, each with an image, an editable text and a "场景"
 * label, and copies what the user types back into the list. Clicking a field focuses it, shows the
 * keyboard, stores the row index in the shared mCurrentPosition and attaches a new TextWatcher,
 * which it also keeps in the view's tag. Binding a row removes that tagged watcher before
 * replacing the text. afterTextChanged writes only after a click with no drag since, and only
 * while the input method is active for the clicked field. Each real change also sets the
 * "istextedit" flag through DiyData.
 */
package com.norrorix.album.store.adapter.diy;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.bean.diy.ChildSoInfo;
import com.norrorix.album.store.utils.CommonHelper;
import com.norrorix.album.store.utils.DiyData;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;

public class TextEditingAdapter extends
        RecyclerView.Adapter<TextEditingAdapter.MyViewHolder> {

	/**
	 * Held by this adapter instance. It holds the field last clicked; a move
	 * touch clears it and afterTextChanged then stops writing.
	 */
	private EditText eText = null;

	private Context mContext;

	/**
	 * Replaced by the constructor argument, so the list is the caller's own and afterTextChanged
	 * changes the caller's ChildSoInfo objects.
	 */
	private ArrayList<ChildSoInfo> mTextList = new ArrayList<ChildSoInfo>();

	/**
	 * Static, so shared by every instance. Set only by a click; afterTextChanged writes the typed text
	 * into the item at this index, not into the watcher's own position.
	 */
	private static int mCurrentPosition = -1;

	/**
	 * Static like mCurrentPosition. A move touch on any field sets it to true and a click sets it
	 * to false; while it is true afterTextChanged writes nothing.
	 */
	private static boolean isScrolled = false;

	private String mCOMIC_MODEL;

	public TextEditingAdapter(Context mContext,
			ArrayList<ChildSoInfo> mTextList) {
		this.mContext = mContext;
		mCOMIC_MODEL = ConstansInfo.getCOMIC_MODEL(mContext);
		this.mTextList = mTextList;
		// Creates the model directory, with any missing parents, when it is not on disk yet.
		File file = new File(mCOMIC_MODEL);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	@Override
	public int getItemCount() {
		return mTextList.size();
	}

	@Override
	public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new MyViewHolder(LayoutInflater.from(mContext).inflate(
				R.layout.layout_textediting_item, parent, false));
	}

	@Override
	public void onBindViewHolder(MyViewHolder holder, int position) {

		ChildSoInfo info = mTextList.get(position);

		ImageLoader.getInstance().displayImage(info.fullbgface,
				holder.imageView);

		// The old watcher must come off before setText, or replacing a recycled row's text would
		// fire it and could copy this row's text into the item at mCurrentPosition.
		if (holder.editText.getTag() instanceof TextWatcher)
			holder.editText
					.removeTextChangedListener((TextWatcher) holder.editText
							.getTag()); // 清除上一次的addTextChangedListener

		holder.editText.setText(info.childtext.toString());

		// The cursor goes to the length of the trimmed text, so for "ab  " it lands at 2, before
		// the trailing spaces.
		holder.editText.setSelection(info.childtext.toString().trim().length());

		holder.editText.setOnTouchListener(new addOnTouchListenerImpl(position));

		holder.editText.setOnClickListener(new addonClickListener(position));

		holder.childTextView.setText("场景 " + info.childname);

	}

	private class addOnTouchListenerImpl implements View.OnTouchListener {

		private int position = -1;

		public addOnTouchListenerImpl(int position) {
			this.position = position;
		}

		@Override
		public boolean onTouch(View v, MotionEvent event) {
			// Any drag that starts on a field clears eText and stops write-back until the next
			// click. Returning false lets the EditText still handle the touch itself.
			if (event.getAction() == MotionEvent.ACTION_MOVE) {

				if (eText != null) {
					eText = null;
				}

				isScrolled = true;
			}

			return false;
		}

	}

	public class MyViewHolder extends RecyclerView.ViewHolder {

		public ImageView imageView;

		public EditText editText;

		public TextView childTextView;

		public MyViewHolder(View itemView) {
			super(itemView);

			imageView = (ImageView) itemView.findViewById(R.id.circleImageView);

			editText = (EditText) itemView.findViewById(R.id.editText);

			// A newly created row's field starts unfocused and unselected; only the click listener
			// gives it focus.
			editText.clearFocus();
			editText.setSelected(false);

			childTextView = (TextView) itemView.findViewById(R.id.childTextView);

		}
	}

	/**
	 * 保证只改变被修改了text的item中的数据 主要是position字段以及其他会用到EditText的字段
	 */
	private class addTextChangedListenerImpl implements TextWatcher {

		private int position;

		public addTextChangedListenerImpl(int position) {
			this.position = position;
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

			// Needs a position recorded by a click and no move touch since that click.
			if (mCurrentPosition != -1 && !isScrolled) {
				ChildSoInfo info = mTextList.get(mCurrentPosition);

				InputMethodManager imm = (InputMethodManager) mContext
						.getSystemService(Context.INPUT_METHOD_SERVICE);
				// Text changes that come while the keyboard is not attached to the clicked field,
				// such as setText during binding, are ignored.
				if (eText != null && imm.isActive(eText)) {

					// Unchanged text neither rewrites the item nor sets the edit flag.
					if (!info.childtext.equals(s.toString())) {
						mTextList.get(mCurrentPosition).childtext = s
								.toString();
						DiyData.getIntance().insertBooleanData(mContext,
								"istextedit", true);
					}

				}

			}

		}

	}

	private class addonClickListener implements View.OnClickListener {

		int position;

		public addonClickListener(int mposition) {
			position = mposition;
		}

		@Override
		public void onClick(View v) {

			isScrolled = false;

			if (eText != null) {

				eText = null;
			}
			// v is the EditText this listener was set on in onBindViewHolder, so the cast holds.
			eText = (EditText) v;

			// The field is made focusable and gets focus both normally and from touch before the
			// keyboard is shown for it.
			eText.setFocusable(true);
			eText.setFocusableInTouchMode(true);

			eText.requestFocus();

			eText.requestFocusFromTouch();

			CommonHelper.getIntance().showSoftInputView(eText);
			mCurrentPosition = position;

			// Without this removal each click would add one more watcher to the same field.
			if (eText.getTag() instanceof TextWatcher)
				eText.removeTextChangedListener((TextWatcher) eText.getTag());

			addTextChangedListenerImpl listenerImpl = new addTextChangedListenerImpl(
					mCurrentPosition);

			eText.addTextChangedListener(listenerImpl);
			// The tag is where both later clicks and onBindViewHolder find the watcher to remove.
			eText.setTag(listenerImpl);

		}

	}

}
