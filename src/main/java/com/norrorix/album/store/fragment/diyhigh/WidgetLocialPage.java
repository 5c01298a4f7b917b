/*
 * Shows locally stored items of one kind in a three-column vertical grid. onCreateView inflates
 * the view once, sets up the grid and calls getData. getData reads the list from a
 * WidgetClassifyHelper source picked by the maintype argument and binds a new adapter. flishUI
 * rereads the data the same way, and onDestroyView detaches the kept view so it can be returned
 * again.
 */
package com.norrorix.album.store.fragment.diyhigh;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.norrorix.album.store.R;
import com.norrorix.album.store.adapter.diy.diyhigh.LoicalCartoonRecycleAdapter;
import com.norrorix.album.store.bean.ConstansInfo;
import com.norrorix.album.store.utils.diy.diyhigh.WidgetClassifyHelper;

import java.util.ArrayList;

public class WidgetLocialPage extends Fragment {

    private int type;
    /**
     * Read once in initView and used only when type is 4.
     */
    private String mPLIST_FILE;
    private RecyclerView mRecyclerView;
    private LoicalCartoonRecycleAdapter mAdapter;
    private ArrayList<String> mData = new ArrayList<String>();

    private View view;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        type = getArguments().getInt("maintype");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        if (view == null) {
            view = LayoutInflater.from(getActivity()).inflate(
                    R.layout.fragment_locial_widget, null);
            initView(view);
            getData();
        }

        return view;
    }

    private void initView(View view) {
        mPLIST_FILE = ConstansInfo.getPLIST_FILE(getActivity());
        mRecyclerView = (RecyclerView) view.findViewById(R.id.recyclerView);
        GridLayoutManager manager = new GridLayoutManager(getActivity(), 3);
        manager.setOrientation(GridLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
    }

    private void getData() {
        // Types 3, 1, 2 and 4 read the cartoons, the two label data paths and the plist; any other
        // type leaves mData as it was.
        if (type == 3) {
            mData = WidgetClassifyHelper.getInstent().getLocialCartoon(getActivity());
        } else if (type == 1) {
            mData = WidgetClassifyHelper.getInstent().getLocialWidget(
                    ConstansInfo.getLABELDATA_SO(getActivity()));
        } else if (type == 2) {
            mData = WidgetClassifyHelper.getInstent().getLocialWidget(
                    ConstansInfo.getTEXTLABELDATA_SO(getActivity()));
        } else if (type == 4) {
            mData = WidgetClassifyHelper.getInstent().getLocialPlist(
                    mPLIST_FILE);
        }
        // An empty first result sets no adapter; a later reread always rebuilds it.
        if (mData.size() != 0 || mAdapter != null)
            showUI();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (view != null) {
            ((ViewGroup) view.getParent()).removeView(view);
        }
    }

    private void showUI() {
        // Each call builds a fresh adapter over the current list rather than notifying the old
        // one.
        mAdapter = new LoicalCartoonRecycleAdapter(mData, getActivity(), type);
        mRecyclerView.setAdapter(mAdapter);
    }

    public void flishUI() {
        System.out.println("flishUI");
        // Rereads from the local source, so changes on disk show up here.
        getData();
    }
}
