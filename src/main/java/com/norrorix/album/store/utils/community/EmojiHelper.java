/*
 * Builds an emoji keyboard from a fixed list of Unicode code points. The list becomes strings and
 * is split into pages of columns × rows, each shown as a GridView. Tapping an item inserts that
 * emoji at the EditText's cursor, and dot views mark the pages. For display, text passes through
 * unchanged, and each "@name" from a paired uid/name list becomes a clickable span that opens that
 * user's page.
 */
package com.norrorix.album.store.utils.community;

import android.content.Context;
import android.text.Selection;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.utils.CommonHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 社区表情：表情是Unicode表情字符，直接写进文字里；帖子里@的好友名字变成可点击的链接
 */
public class EmojiHelper {

	private static EmojiHelper mIntance;

	/** 表情面板里的表情（Unicode码点） */
	private static final int[] FACES = { 0x1F600, 0x1F601, 0x1F602, 0x1F603, 0x1F604, 0x1F605, 0x1F606, 0x1F609,
			0x1F60A, 0x1F60B, 0x1F60D, 0x1F60E, 0x1F60F, 0x1F612, 0x1F613, 0x1F614, 0x1F618, 0x1F61A, 0x1F61C,
			0x1F61D, 0x1F61E, 0x1F620, 0x1F621, 0x1F622, 0x1F623, 0x1F625, 0x1F628, 0x1F62A, 0x1F62D, 0x1F630,
			0x1F631, 0x1F632, 0x1F633, 0x1F635, 0x1F637, 0x1F44D, 0x1F44E, 0x1F44F, 0x1F64F, 0x1F4AA, 0x2764,
			0x1F494, 0x1F339, 0x1F382, 0x1F381, 0x1F389, 0x2600, 0x1F319, 0x2B50, 0x1F436, 0x1F431, 0x1F437 };

	public static EmojiHelper getIntance() {
		if (mIntance == null) {
			mIntance = new EmojiHelper();
		}
		return mIntance;
	}

	/**
	 * 表情列表
	 */
	public List<String> initStaticFaces(Context context) {
		List<String> list = new ArrayList<String>();
		for (int i = 0; i < FACES.length; i++) {
			// Code points above 0xFFFF become a surrogate pair, so those emoji are two-char
			// strings; the others are one char.
			list.add(new String(Character.toChars(FACES[i])));
		}
		return list;
	}

	/**
	 * 表情的页数，每页columns*rows个
	 */
	public int getPagerCount(List<String> list, int columns, int rows) {
		int pageSize = columns * rows;
		// This is ceiling division: 52 faces with 7 columns and 3 rows give a pageSize of 21 and
		// (52+20)/21 = 3 pages. columns and rows must both be positive.
		return (list.size() + pageSize - 1) / pageSize;
	}

	/**
	 * 第position页的表情，点击后插入到编辑框的光标处
	 */
	public View viewPagerItem(Context context, int position, List<String> list, int columns, int rows,
			final EditText editText) {
		int pageSize = columns * rows;
		// The last page can be shorter: page 2 in that example covers items 42 to 51, which is ten
		// faces.
		int end = Math.min((position + 1) * pageSize, list.size());
		final List<String> subList = new ArrayList<String>(list.subList(position * pageSize, end));
		GridView gridView = new GridView(context);
		gridView.setNumColumns(columns);
		gridView.setGravity(Gravity.CENTER);
		gridView.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_list_item_1, subList) {
			@Override
			public View getView(int i, View convertView, ViewGroup parent) {
				TextView textView = (TextView) super.getView(i, convertView, parent);
				textView.setGravity(Gravity.CENTER);
				return textView;
			}
		});
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int i, long id) {
				// With no cursor the selection is -1, and it is clamped to 0 so the emoji goes at
				// the start. A selected range is replaced, whichever end comes first.
				int start = Selection.getSelectionStart(editText.getText());
				int stop = Selection.getSelectionEnd(editText.getText());
				editText.getText().replace(Math.max(0, Math.min(start, stop)), Math.max(0, Math.max(start, stop)),
						subList.get(i));
			}
		});
		return gridView;
	}

	/**
	 * 表情页下面的小圆点
	 */
	public ImageView dotsItem(Context context, int position) {
		View layout = LayoutInflater.from(context).inflate(R.layout.dot_image, null);
		ImageView iv = (ImageView) layout.findViewById(R.id.face_dot);
		iv.setId(position);
		return iv;
	}

	/**
	 * 把内容转成可显示的文字（表情是Unicode字符，原样显示）
	 */
	public SpannableStringBuilder handler(Context context, String content, int type) {
		return new SpannableStringBuilder(content == null ? "" : content);
	}

	/**
	 * 内容里的"@名字"变成链接，点击进入该用户的主页；uids和unames按位置对应
	 */
	public SpannableStringBuilder comentHanlder(final Context context, String content, String uids, String unames,
			int type) {
		SpannableStringBuilder sb = handler(context, content, type);
		if (uids == null || unames == null) {
			return sb;
		}
		// Both strings are split on commas or semicolons and paired by index. Extra entries in the
		// longer list are ignored, and pairs with an empty name or id are skipped.
		String[] uidArr = uids.split("[,;]");
		String[] nameArr = unames.split("[,;]");
		String text = sb.toString();
		for (int i = 0; i < uidArr.length && i < nameArr.length; i++) {
			if (nameArr[i].length() == 0 || uidArr[i].trim().length() == 0) {
				continue;
			}
			// A non-numeric id throws NumberFormatException out of this method.
			final int uid = Integer.parseInt(uidArr[i].trim());
			String at = "@" + nameArr[i];
			int index = text.indexOf(at);
			// Every occurrence is linked, not just the first: in "@Ann hi @Ann" both spans get the
			// same uid. The search resumes after each match, so the spans never overlap.
			while (index >= 0) {
				sb.setSpan(new ClickableSpan() {
					@Override
					public void onClick(View widget) {
						CommonHelper.getIntance().intentToUserActivity(context, uid);
					}

					@Override
					public void updateDrawState(TextPaint ds) {
						ds.setColor(context.getResources().getColor(R.color.commenttext));
						ds.setUnderlineText(false);
					}
				}, index, index + at.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				index = text.indexOf(at, index + at.length());
			}
		}
		return sb;
	}
}
