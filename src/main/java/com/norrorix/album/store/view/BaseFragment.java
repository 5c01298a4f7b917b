package com.norrorix.album.store.view;

import android.support.v4.app.Fragment;

/**
 * Fragment base for pages held in a ViewPager: isVisible follows the user visible hint, and each
 * time the page becomes visible lazyLoad is called. Subclasses load only once their views are
 * prepared and isVisible is set.
 */
public abstract class BaseFragment extends Fragment {
	/** Whether the page is shown to the user now. Hosts without a pager may set it themselves. */
	public boolean isVisible;

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		if (getUserVisibleHint()) {
			isVisible = true;
			lazyLoad();
		} else {
			isVisible = false;
		}
	}

	protected abstract void lazyLoad();
}
