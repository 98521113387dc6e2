package com.belsaro.android.lib.gui.fragment;

import android.support.v4.app.Fragment;

/**
 * Base fragment that execs <code>onVisible, onHide</code> callback.
 * This fragment is indicated for fragment will be attached in the FragmentManager in a ViewPager.
 *   
 * <p> FragmentActivity.onResume() ... onPause()
 * 
 * <pre>
 * <b>1) OnStart </li>
 * <b>2) Resume</li>
 *      1. IF VISIBLE -> onVisible()
 * <b>3) |PAUSE</li>
 *      4. ALWAYS -> onHide()
 * </pre>
 * 
 * <p> FragmentManager ViewPager switch Fragment 
 * (setUserVisibleHint)
 * 
 * <b>OnStart</b>
 * 	<li>1. FRAGMENT SELECTED -> 
 * 		<ul>
 * 		<li>setUserVisibleHint(true)
 * 		<li>onResume()
 * 		<li>-> IF VISIBIL -> onVisible()
 * 		</ul>
 * 	<li>2. FRAGMENT NOT SELECTED -> 
 * 		<ul>
 * 		<li>setUserVisibleHint(false)
 * 		<li>nothing...
 * 		</ul>
 * <b>ViewPager change page selected</b>
 * 	<li>1. FRAGMENT SELECTED -> 
 * 		<ul>
 * 		<li>setUserVisibleHint(true)
 * 		<li>-> IF ACTIVITY VISIBLE -> onVisible()
 * 		</ul>
 * 	<li>2. FRAGMENT NOT SELECTED -> 
 * 		<ul>
 * 		<li>setUserVisibleHint(false)
 * 		<li>-> IF ACTIVITY VISIBLE -> onHide()
 * 		</ul> 
 * 
 * @see FragmentPagerAdapter
 */
public abstract class PageFragment extends Fragment
{
	private boolean mVisible = false;
	private int mPageId = 0;
	
	public PageFragment(int pageId){
		mPageId = pageId;
	};
	
	/**
     * Set a hint to the System about whether this fragment's UI is currently visible
     * to the user. This hint defaults to true and is persistent across fragment instance state save
     * and restore.
     *
     * @param isVisibleToUser true if this fragment's UI is currently visible to the user (default),
     *                        false if it is not.
     * @see android.support.v4.view.PagerAdapter#getItemPosition(Object)
     */
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		// Callbacks run only when the hint changes, so repeated calls with the same value do
		// nothing. mVisible starts false, so a first setUserVisibleHint(false) calls no onHide.
		// Before the fragment is resumed only mVisible changes: onResume calls onVisible then.
		if(isVisibleToUser != mVisible){
			mVisible = isVisibleToUser;
			if( isVisibleToUser && isResumed())
				onVisible();
			else if(!isVisibleToUser && isResumed())
				onHide();
		}		
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
	}
	
	/**
	 * On resume show if visible.
	 */
	public void onResume() {
		super.onResume();
		// Only a page whose last hint was true gets onVisible on resume. Pages that are not
		// selected stay silent.
		if(mVisible){
			onVisible();
		}
	}
	
	/**
	 * On pause hide always
	 */
	public void onPause() {
		super.onPause();
		// This runs for every page, selected or not, so onHide can arrive without an earlier
		// onVisible. Implementations must cope with that.
		onHide();
	}
	
	/**
	 * Indicate if current fragment is visible to user
	 */
	public boolean isVisibleToUser(){
		return mVisible;
	}
	
	
	/**
	 * Called when fragment become visible to user and activity is visible.
	 */
	public abstract void onVisible();
		
	
	/**
	 * Called when activity become invisible (onPause) or user change tab (viewpager).
	 */
	public abstract void onHide();
	

}
