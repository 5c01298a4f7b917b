/*
 * Shows a lyrics text, passed in the arguments under "lrccontent", in a single TextView.
 * onCreateView inflates the layout once and keeps it, and lazyLoad fills in the text only after
 * that setup and while the inherited isVisible flag is set.
 */
package com.norrorix.album.store.fragment.lrc;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.norrorix.album.store.R;
import com.norrorix.album.store.view.BaseFragment;

/**
 * @Description: LRC歌词
 */
public class LrcFragment extends BaseFragment {
    private boolean isPrepared = false;
    private View view;
    private TextView tv;
    private String lrccontent;

    private void initUI() {
        Bundle bundle = getArguments();
        // Without arguments the text falls back to an empty string.
        lrccontent = bundle == null ? ""
                : bundle.getString("lrccontent");
        view = getActivity().getLayoutInflater().inflate(
                R.layout.layout_lrc_fragment, null);
        tv = (TextView) view.findViewById(R.id.textView);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        if (view == null) {
            initUI();
            isPrepared = true;
            lazyLoad();
        } else {
            // On later calls the cached view is detached from its old parent, since a view that
            // has a parent cannot be added to another.
            ViewGroup parent = (ViewGroup) view.getParent();
            if (parent != null) {
                parent.removeView(view);
            }
        }

        return view;
    }

    @Override
    protected void lazyLoad() {
        if (!isPrepared || !isVisible) {
            return;
        }

        if (getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        tv.setText(lrccontent);

    }

}
