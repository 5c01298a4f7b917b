/*
 * Third step of group creation: the user ticks category checkboxes, and each tick writes a fixed
 * label into the matching field of a Grouptag. The Next button then passes that Grouptag to
 * GroupCreateForthActivity as a serializable extra. init must run after setContentView, because it
 * looks up the views and blanks each of the ten category fields. As a result, categories that were
 * never ticked are sent as empty strings. onCheckedChanged keeps a running count in types and
 * rolls back any tick that would reach the limit of two.
 */
package com.norrorix.album.store.a.group;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.norrorix.album.store.R;
import com.norrorix.album.store.bean.group.Grouptag;
import com.umeng.analytics.MobclickAgent;

public class GroupCreateThirdActivity extends Activity implements
		View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private Button next_btn;
	private RelativeLayout back_iv;
	private CheckBox travel_group_cb, pet_group_cb, life_group_cb,
			scenery_group_cb, birthday_group_cb, phtot_group_cb,
			party_group_cb, graduate_group_cb, sport_group_cb, star_group_cb;
	/**
	 * Count of ticked categories minus one. It starts at -1, so the first tick makes it 0 and the
	 * second makes it 1, and a tick that would bring it to 2 is refused.
	 */
	private int types = -1;
	/**
	 * Set in onCreate to the most recently created instance, giving static access to this screen.
	 */
	public static GroupCreateThirdActivity groupCreateThird;
	Grouptag tag;
	String[] str;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_group_create_third);
		groupCreateThird = this;
		init();
	}

	public void init() {
		// A fresh Grouptag is built on each init, and its fields are blanked so the next step sees
		// empty strings rather than unset values for unticked categories.
		tag = new Grouptag();
		tag.travel = "";
		tag.pet = "";
		tag.life = "";
		tag.scenery = "";
		tag.birthday = "";
		tag.phtot = "";
		tag.party = "";
		tag.graduate = "";
		tag.sport = "";
		tag.star = "";
		// These lookups need the layout already inflated, which onCreate does just before calling
		// init.
		next_btn = (Button) findViewById(R.id.group_main_more_btn);
		back_iv = (RelativeLayout) findViewById(R.id.back_view);
		travel_group_cb = (CheckBox) findViewById(R.id.travel_group_cb);
		pet_group_cb = (CheckBox) findViewById(R.id.pet_group_cb);
		life_group_cb = (CheckBox) findViewById(R.id.life_group_cb);
		scenery_group_cb = (CheckBox) findViewById(R.id.scenery_group_cb);
		birthday_group_cb = (CheckBox) findViewById(R.id.birthday_group_cb);
		phtot_group_cb = (CheckBox) findViewById(R.id.phtot_group_cb);
		party_group_cb = (CheckBox) findViewById(R.id.party_group_cb);
		graduate_group_cb = (CheckBox) findViewById(R.id.graduate_group_cb);
		sport_group_cb = (CheckBox) findViewById(R.id.sport_group_cb);
		star_group_cb = (CheckBox) findViewById(R.id.star_group_cb);
		next_btn.setOnClickListener(this);
		back_iv.setOnClickListener(this);
		// One listener serves all ten boxes, and onCheckedChanged tells them apart by view id.
		travel_group_cb.setOnCheckedChangeListener(this);
		pet_group_cb.setOnCheckedChangeListener(this);
		life_group_cb.setOnCheckedChangeListener(this);
		scenery_group_cb.setOnCheckedChangeListener(this);
		birthday_group_cb.setOnCheckedChangeListener(this);
		phtot_group_cb.setOnCheckedChangeListener(this);
		party_group_cb.setOnCheckedChangeListener(this);
		graduate_group_cb.setOnCheckedChangeListener(this);
		sport_group_cb.setOnCheckedChangeListener(this);
		star_group_cb.setOnCheckedChangeListener(this);
	}

	@SuppressWarnings("deprecation")
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.back_view:
			finish();
			break;
		case R.id.group_main_more_btn:
			// The tag is handed over as it stands, with no minimum check, so with nothing ticked
			// every category field arrives as an empty string. This screen is not finished here,
			// so it stays underneath the next step.
			Intent intent = new Intent(this, GroupCreateForthActivity.class);
			Bundle bundle = new Bundle();
			bundle.putSerializable("tag", tag);
			intent.putExtras(bundle);
			startActivity(intent);
			break;
		default:
			break;
		}
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		// Every case follows the travel pattern below, changing only its own checkbox, Grouptag
		// field and label.
		switch (buttonView.getId()) {
		case R.id.travel_group_cb:
			if (isChecked) {
				// The tick is counted first and checked afterwards. For example, with travel and
				// pet ticked, types is 1 and becomes 2 here. It is then decremented back to 1, a
				// long toast reports the two-category limit, and the box is unticked without its
				// label being stored.
				types++;
				if (types >= 2) {
					types--;
					Toast.makeText(this, "群分类最多两项", Toast.LENGTH_LONG).show();
					travel_group_cb.setChecked(false);
				} else {
					tag.travel = "旅游";
				}
			} else {
				// Unticking lowers the count and clears this field, so the Grouptag no longer
				// carries this category.
				types--;
				tag.travel = "";
			}
			break;
		case R.id.star_group_cb:
			if (isChecked) {
				types++;
				if (types >= 2) {
					types--;
					Toast.makeText(this, "群分类最多两项", Toast.LENGTH_LONG).show();
					star_group_cb.setChecked(false);
				} else {
					tag.star = "明星";
				}
			} else {
				types--;
				tag.star = "";
			}
			break;
		case R.id.pet_group_cb:
			if (isChecked) {
				types++;
				if (types >= 2) {
					types--;
					Toast.makeText(this, "群分类最多两项", Toast.LENGTH_LONG).show();
					pet_group_cb.setChecked(false);
				} else {
					tag.pet = "宠物";
				}
			} else {
				types--;
				tag.pet = "";
			}
			break;
		case R.id.life_group_cb:
			if (isChecked) {
				types++;
				if (types >= 2) {
					types--;
					Toast.makeText(this, "群分类最多两项", Toast.LENGTH_LONG).show();
					life_group_cb.setChecked(false);
				} else {
					tag.life = "生活";
				}
			} else {
				types--;
				tag.life = "";
			}
			break;
		case R.id.scenery_group_cb:
			if (isChecked) {
				types++;
				if (types >= 2) {
					types--;
					Toast.makeText(this, "群分类最多两项", Toast.LENGTH_LONG).show();
					scenery_group_cb.setChecked(false);
				} else {
					tag.scenery = "风景";
				}
			} else {
				types--;
				tag.scenery = "";
			}
			break;
		case R.id.birthday_group_cb:
			if (isChecked) {
				types++;
				if (types >= 2) {
					types--;
					Toast.makeText(this, "群分类最多两项", Toast.LENGTH_LONG).show();
					birthday_group_cb.setChecked(false);
				} else {
					tag.birthday = "生日";
				}
			} else {
				types--;
				tag.birthday = "";
			}
			break;
		case R.id.sport_group_cb:
			if (isChecked) {
				types++;
				if (types >= 2) {
					types--;
					Toast.makeText(this, "群分类最多两项", Toast.LENGTH_LONG).show();
					sport_group_cb.setChecked(false);
				} else {
					tag.sport = "运动";
				}
			} else {
				types--;
				tag.sport = "";
			}
			break;
		case R.id.phtot_group_cb:
			if (isChecked) {
				types++;
				if (types >= 2) {
					types--;
					Toast.makeText(this, "群分类最多两项", Toast.LENGTH_LONG).show();
					phtot_group_cb.setChecked(false);
				} else {
					tag.phtot = "写真";
				}
			} else {
				types--;
				tag.phtot = "";
			}
			break;
		case R.id.party_group_cb:
			if (isChecked) {
				types++;
				if (types >= 2) {
					types--;
					Toast.makeText(this, "群分类最多两项", Toast.LENGTH_LONG).show();
					party_group_cb.setChecked(false);
				} else {
					tag.party = "聚会";
				}
			} else {
				types--;
				tag.party = "";
			}
			break;
		case R.id.graduate_group_cb:
			if (isChecked) {
				types++;
				if (types >= 2) {
					types--;
					Toast.makeText(this, "群分类最多两项", Toast.LENGTH_LONG).show();
					graduate_group_cb.setChecked(false);
				} else {
					tag.graduate = "毕业";
				}
			} else {
				types--;
				tag.graduate = "";
			}
			break;
		}
	}

	@Override
	public void onBackPressed() {
		// Back explicitly reopens the second step and closes this one, unlike the back view, which
		// only finishes.
		Intent intent_back = new Intent(this, GroupCreateSecondActivity.class);
		startActivity(intent_back);
		finish();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Umeng analytics session tracking, kept paired with the call in onPause.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
