package com.ixnovo.extra.controllers;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.ixnovo.extra.R;
import com.ixnovo.extra.components.AppStatusBar;

import java.util.ArrayList;

/**
 * Builds the left menu from R.layout.left_menu inside the given scroll view. It tags each cell
 * with its position and keeps one status bar active for the last selected cell.
 */
public class LeftMenuController {
	/** Array with left menu cells ids*/
	private int[] mContainersIds = {R.id.left_menu_home_container,
			  	                    R.id.left_menu_departments_container,
									R.id.left_menu_wishlist_container,
			  	                    R.id.left_menu_my_orders_container,
			  	                    R.id.left_menu_my_extra_container,
			  	                    R.id.left_menu_customer_care_container,
									R.id.left_menu_teleshopping_container,
									R.id.left_menu_map_container,
			  	                    R.id.left_menu_configurations_container};
	
	/** Array with status bars ids*/
	private int[] mStatusIds = {R.id.left_menu_home_status_bar,
									 R.id.left_menu_departments_status_bar,
									 R.id.left_menu_wishlist_status_bar,
									 R.id.left_menu_my_orders_status_bar,
									 R.id.left_menu_my_extra_status_bar,
									 R.id.left_menu_customer_care_status_bar,
									 R.id.left_menu_teleshopping_status_bar,
									 R.id.left_menu_map_status_bar,
									 R.id.left_menu_configurations_status_bar};
	
	/** Callback object */
	private ILeftMenuCallback mCallback;
	/** Scroll view which hold the link lists*/
	private ScrollView mLeftMenuContainer;
	private LinearLayout mLeftMenuCellsContainer;
	/** Array with the link*/
	private ArrayList<LinearLayout> mContainersList;
	/** Array with status bars*/
	private ArrayList<AppStatusBar> mStatusBarsList;
	/** Mainactivity context*/
	private Context mContext;
	
	public LeftMenuController(ScrollView leftMenuContainer , Context context, ILeftMenuCallback callback) {
		//Init the main variables
		mLeftMenuContainer = leftMenuContainer;
		mContext = context;
		mCallback = callback;
		//Infla and add the scrollview on the main layout
		LayoutInflater mInflater = LayoutInflater.from(mContext);
		// Inflated with a null root, so the layout_* attributes of the left_menu root are ignored.
		// addView gives it default layout params instead.
		mLeftMenuCellsContainer = (LinearLayout) mInflater.inflate(R.layout.left_menu, null);
		mLeftMenuContainer.addView(mLeftMenuCellsContainer);
		//Confire our left menu cells
		setVariables();		
	}
	
	/**
	 * This method set the global variables and setup the left menu.
	 */
	private void setVariables() {
		//Init the arrays
		mContainersList = new ArrayList<LinearLayout>();
		mStatusBarsList = new ArrayList<AppStatusBar>();
		
		// The bound is Total.index (9), so both id arrays need at least nine entries. Fewer
		// entries throw ArrayIndexOutOfBoundsException here.
		for (int i = 0; i < LeftMenuItem.Total.index; i++) {
			// The cell must be found and added to mContainersList before setOnClickEvents reads it
			// back by the same index.
			findAndSetCellWithIdAndTag(mContainersIds[i], mStatusIds[i], i);
			setOnClickEvents(i);
		}
		
	}
	
	/**
	 * This method find the right cells on left menu and set the tag to manage the position on array.
	 * All the objects are setuped on their lists
	 * @param containerId Linearlayout interface id to be find.
	 * @param statusId Appstatuabar interface id to be find
	 * @param index The index tag to be set
	 */
	private void findAndSetCellWithIdAndTag(int containerId, int statusId, int index) {
		//Find the linearlayout and appstatusbar
		LinearLayout containerToBeFound = (LinearLayout) mLeftMenuCellsContainer.findViewById(containerId);
		// findViewById returns null for an id missing from left_menu. setTag on the next lines
		// would then throw NullPointerException.
		AppStatusBar statusToBeFound = (AppStatusBar) mLeftMenuCellsContainer.findViewById(statusId);
		
		//Set the tag to identify on lists
		containerToBeFound.setTag(index);
		statusToBeFound.setTag(index);
		
		//Add the objects on their lists
		mContainersList.add(index, containerToBeFound);
		mStatusBarsList.add(index, statusToBeFound);
	}
	
	//******************
	//* Local Methods  *
	//******************
	
	/**
	 * This method set the click listener on the Linearlayout element and the necessary logic.
	 * @param indexOfCell The index which needs the listener to be set.
	 */
	private void setOnClickEvents(final int indexOfCell) {
		// The callback fires on every click, including a click on the already active cell. Status
		// bars change only when a different cell is clicked.
		mContainersList.get(indexOfCell).setOnClickListener(new View.OnClickListener() {
																@Override
																public void onClick(View arg0) {
																	//Call the director to route to the right fragment
																	mCallback.selectedLeftMenuItem(getLeftMenuItemWithIndex(indexOfCell));
																	
																	//If not isactive
																	if (!mStatusBarsList.get(indexOfCell).isActive()) {
																		//Then remove the current active
																		removeActiveStatusBar();
																		
																		//If yes, then it's isactive
																		mStatusBarsList.get(indexOfCell).setIsActive(true);	
																	}
																}
															}
		
		);
	}
	
	/**
	 * This method remove all the active status on left menu and set false
	 */
	private void removeActiveStatusBar() {
		// Clears all nine bars, not just the previously active one, so at most one stays active
		// afterwards.
		for (int i = 0; i < LeftMenuItem.Total.index; i++) {
			mStatusBarsList.get(i).setIsActive(false);
		}
	}
	
	/**
	 * This method set clear the selection of all items in the left menu
	 */
	public void clearHighlight( int colorHighlight ) {
		// Applies the same color to every cell. Passing the normal background color clears any
		// highlight.
		for ( int i = 0; i < LeftMenuItem.Total.index; i++) {
			mContainersList.get(i).setBackgroundColor(colorHighlight);
		}
	}
	
	/**
	 * This method set the selection item in the left menu
	 */
	public void setHighlight( LeftMenuItem item, int colorHighlight ) {
		// Total has index 9, past the end of the nine-entry list, so passing Total throws
		// IndexOutOfBoundsException.
		mContainersList.get(item.index).setBackgroundColor(colorHighlight);
	}
	
	/**
	 * This method set a specific menu as activated and clears old selection
	 * @param item The menu item to be activated
	 */
	public void setMenuItemActive( LeftMenuItem item ) {
		//Clear old selection
		removeActiveStatusBar();
		
		// A null item clears every status bar and leaves none active.
		if ( item != null ) {
			//Set new selection
			mStatusBarsList.get(item.index).setIsActive(true);
		}
	}
	
	/**
	 * This method cast the index to the left menu item
	 * @param index the integer index of container
	 * @return the left menu item mapped to the integer index
	 */
	private LeftMenuItem getLeftMenuItemWithIndex(int index) {
		// Mirrors the enum order. Any index outside 0..8 falls back to Home, and Total is never
		// returned.
		LeftMenuItem item;
		
		//Cases to cast element
		switch (index) {
		case 0:
			item = LeftMenuItem.Home;
			break;
		case 1:
			item = LeftMenuItem.Departments;
			break;
		case 2:
			item = LeftMenuItem.Wishlist;
			break;
		case 3:
			item = LeftMenuItem.MyOrders;
			break;
		case 4:
			item = LeftMenuItem.MyExtra;
			break;
		case 5:
			item = LeftMenuItem.CustomerCare;
			break;
		case 6:
			item = LeftMenuItem.TeleShopping;
			break;
		case 7:
			item = LeftMenuItem.Map;
			break;
		case 8:
			item = LeftMenuItem.Config;
			break;
		default:
			item = LeftMenuItem.Home;
		}
		
		return item;
	}
	
	//*************************
	//* Callback interface    *
	//*************************
	
	/**
	 * Callback interface with mainactivity
	 *
	 */
	public interface ILeftMenuCallback {
		/**
		 * This method return the index of the selected item from the left menu
		 * @param leftMenuItem The item which was selected
		 */
		public void selectedLeftMenuItem(LeftMenuItem leftMenuItem);
	}
	
	/**
	 * Enumerator with left menu index equivalent
	 *
	 */
	public enum LeftMenuItem {
		Home(0),
		Departments(1),
		Wishlist(2),
		MyOrders(3),
		MyExtra(4),
		CustomerCare(5),
		TeleShopping(6),
		Map(7),
		Config(8),
		/**
		 * Total is the entry count, not a menu cell. Its index bounds every loop over the cells.
		 */
		Total(9);
		
		public int index;
		
		private LeftMenuItem(int index) {
			this.index = index;
		}
	};
}
