/*
 * Backs an expandable list of offline map cities: each TreeNode pairs a group record with child
 * records, and the row builders cast those objects to MKOLSearchRecord. A row shows the city name
 * and, for a downloadable city, its size and the download state read from
 * MKOfflineMap.getUpdateInfo, which picks between a finished label, a progress bar with
 * percentage, and a clickable status icon. Clicking that icon calls start or stop on the owning
 * DownloadCityActivity with the city id, so the adapter must be built with that activity as its
 * Context. Groups whose record has child cities act as headers and show only an expand arrow.
 */
package com.elnevan.android.taxi.passenger.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.baidu.mapapi.map.offline.MKOLSearchRecord;
import com.baidu.mapapi.map.offline.MKOLUpdateElement;
import com.baidu.mapapi.map.offline.MKOfflineMap;
import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.activity.DownloadCityActivity;
import com.elnevan.android.taxi.passenger.util.MyApp;

import java.util.ArrayList;
import java.util.List;

public class TreeViewAdapter extends BaseExpandableListAdapter {

	/**
	 * One group: parent is the group's record and childs its child records; both are cast to
	 * MKOLSearchRecord when rows are built, so any other type fails with ClassCastException.
	 */
	public static class TreeNode {
		public Object parent;
		public List<Object> childs = new ArrayList<Object>();
	}

	/**
	 * The Context is cast to DownloadCityActivity, so passing any other Context throws
	 * ClassCastException; MyApp comes from that activity's Application and supplies the network
	 * check used by the click handlers.
	 */
	public TreeViewAdapter(Context view,MKOfflineMap mOffline) {
		parentContext = view;
		activty = (DownloadCityActivity) view;
		this.mOffline=mOffline;
		myApp = (MyApp) activty.getApplication();
	}

	Context parentContext;
	/**
	 * Read by every getter here; it starts empty, so the list shows no groups until nodes are
	 * added or UpdateTreeNode is called.
	 */
	List<TreeNode> treeNodes = new ArrayList<TreeNode>();

	private DownloadCityActivity activty;
	private MKOfflineMap mOffline;
	private MyApp myApp;

	public List<TreeNode> GetTreeNode() {
		return treeNodes;
	}

	/**
	 * Stores the given list reference without copying it, so later edits the caller makes to that
	 * list are seen by the adapter; it does not notify the view itself.
	 */
	public void UpdateTreeNode(List<TreeNode> nodes) {
		treeNodes = nodes;
	}

	/**
	 * Clears the current list in place, which also empties a list the caller handed over through
	 * UpdateTreeNode.
	 */
	public void RemoveAll() {
		treeNodes.clear();
	}

	// Gets the data associated with the given child within the given group.
	public Object getChild(int groupPosition, int childPosition) {

		return treeNodes.get(groupPosition).childs.get(childPosition);

	}

	// Gets the ID for the given child within the given group.
	public long getChildId(int groupPosition, int childPosition) {
		// Child ids are positions within the group, so the same child can get a different id after
		// the list changes.
		return childPosition;
	}

	// Gets the number of children in a specified group.
	public int getChildrenCount(int groupPosition) {
		return treeNodes.get(groupPosition).childs.size();
	}

	// Gets a View that displays the data for the given child within the given
	// group.
	public View getChildView(int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {
		View view;
		// Every call inflates a new row and ignores convertView, so the holder and tag are fresh
		// each time and no state from an earlier city carries over.
		ViewHolder holder = new ViewHolder();
        view = LayoutInflater.from(parentContext).inflate(R.layout.view_city, null);
        holder.cityNameText = (TextView) view.findViewById(R.id.cityNameText);
        holder.sizeText = (TextView) view.findViewById(R.id.sizeText);
        holder.ratioText = (TextView) view.findViewById(R.id.ratioText);
        holder.statusImage = (ImageView) view.findViewById(R.id.statusImage);
        holder.finishText = (TextView) view.findViewById(R.id.finishText);
        holder.statusLayout=(LinearLayout)view.findViewById(R.id.statusLayout);
        holder.downloadProgressBar=(ProgressBar)view.findViewById(R.id.downloadProgressBar);
        view.setTag(holder);
        // Child rows get the gray_white background, which sets them apart from group rows built by
        // getGroupView.
        view.setBackgroundResource(R.color.gray_white);
        
        final MKOLSearchRecord menu = (MKOLSearchRecord) getChild(groupPosition, childPosition);
        holder.cityNameText.setText(menu.cityName);
        holder.finishText.setVisibility(View.GONE);
		// setViewUpdate may make finishText visible again, so the GONE above is only the default
		// for a city that is not finished.
		setViewUpdate(menu, holder);
        // The size is set after the status update and is shown on every child row.
        holder.sizeText.setText(formatDataSize(menu.size));
        holder.sizeText.setVisibility(View.VISIBLE);
        return view;
	}

	/**
	 * Shows a child city's download state: finished when status is 4 or ratio is 100, otherwise a
	 * status icon and click handler chosen by status, or a next icon that starts the download when
	 * getUpdateInfo returns nothing for the city.
	 */
	public void setViewUpdate(final MKOLSearchRecord menu,final ViewHolder holder){
		// A null result from getUpdateInfo selects the final else branch with the next icon.
		final MKOLUpdateElement mkolUpldate = mOffline.getUpdateInfo(menu.cityID);
		final ImageView statusImage =holder.statusImage;
        if (mkolUpldate != null){
        	// Either condition counts as finished: the label appears and the clickable status
        	// area, percent text and bar are all hidden.
        	if (mkolUpldate.status==4||mkolUpldate.ratio==100){
        		holder.finishText.setVisibility(View.VISIBLE);
        		holder.statusLayout.setVisibility(View.GONE);
        		holder.ratioText.setVisibility(View.GONE);
    			holder.downloadProgressBar.setVisibility(View.GONE);
        	}else{
        		holder.statusLayout.setVisibility(View.VISIBLE);
        		holder.finishText.setVisibility(View.GONE);
        		// status 1 is an active download; a click pauses it
        		if (mkolUpldate.status==1){
        			holder.statusImage.setImageResource(R.drawable.pause);
        			final int cityId=menu.cityID;
        			// The click swaps the icon to play only when MyApp reports a network, but stop
        			// is called with the captured city id either way.
        			holder.statusLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(myApp.isNetworkAvailable())
								statusImage.setImageResource(R.drawable.down_play);
							activty.stop(cityId);
							
						}
					});
        		}
        		else if (mkolUpldate.status==2){
        			holder.statusImage.setImageResource(R.drawable.down_play);
        			final int cityId=menu.cityID;
        			holder.statusLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(myApp.isNetworkAvailable())
								statusImage.setImageResource(R.drawable.pause);
							activty.start(cityId);
							
						}
					});
        		}
        		else if (mkolUpldate.status==3){
        			holder.statusImage.setImageResource(R.drawable.down_play);
        			final int cityId=menu.cityID;
        			holder.statusLayout.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							if(myApp.isNetworkAvailable())
								statusImage.setImageResource(R.drawable.pause);
							activty.start(cityId);
							
						}
					});
        		}
        		// Percent text and bar are shown only once some progress exists; at ratio 0 they
        		// keep their visibility from the layout.
        		if (mkolUpldate.ratio > 0){
        			holder.ratioText.setVisibility(View.VISIBLE);
        			holder.downloadProgressBar.setProgress(mkolUpldate.ratio);
        			holder.downloadProgressBar.setVisibility(View.VISIBLE);
        		}
        		// Any unfinished status other than 1, including 2 and 3, gets the orange paused
        		// label; for example, ratio 35 with status 2 shows 暂停中35%.
        		if (mkolUpldate.status==1){
        			holder.ratioText.setText("正在下载"+mkolUpldate.ratio+"%");
        			holder.ratioText.setTextColor(parentContext.getResources().getColor(R.color.green_font_color));
        		}else{
        			holder.ratioText.setText("暂停中"+mkolUpldate.ratio+"%");
        			holder.ratioText.setTextColor(parentContext.getResources().getColor(R.color.orange_font_color));
        		}
        	}	
        }  else{
        	// Here statusLayout keeps its visibility from the freshly inflated layout, and a click
        	// starts the download for this city.
        	holder.statusImage.setImageResource(R.drawable.next);
        	final int cityId=menu.cityID;
			holder.statusLayout.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					if(myApp.isNetworkAvailable())
						statusImage.setImageResource(R.drawable.pause);
					activty.start(cityId);
					
				}
			});
        }
	}
	/**
	 * Group ids are their positions, in the same way that getChildId uses positions.
	 */
	public long getGroupId(int groupPosition) {

		return groupPosition;
	}

	public View getGroupView(int groupPosition, boolean isExpanded,
			View convertView, ViewGroup parent) {
		ViewHolder holder = new ViewHolder();
        // As with child rows, a fresh row is inflated on every call and convertView is not reused.
        final View view = LayoutInflater.from(parentContext).inflate(R.layout.view_city, null);
        holder.cityNameText = (TextView) view.findViewById(R.id.cityNameText);
        holder.sizeText = (TextView) view.findViewById(R.id.sizeText);
        holder.ratioText = (TextView) view.findViewById(R.id.ratioText);
        holder.statusImage = (ImageView) view.findViewById(R.id.statusImage);
        holder.finishText = (TextView) view.findViewById(R.id.finishText);
        holder.statusLayout=(LinearLayout)view.findViewById(R.id.statusLayout);
        holder.downloadProgressBar=(ProgressBar)view.findViewById(R.id.downloadProgressBar);
        view.setTag(holder);
        // The group record decides the row form: with child cities it is a header with an arrow,
        // and without them it is a downloadable city with its own status.
        final MKOLSearchRecord menu = (MKOLSearchRecord) getGroup(groupPosition);
        holder.cityNameText.setText(menu.cityName);
        holder.finishText.setVisibility(View.GONE);
		holder.statusImage.setVisibility(View.VISIBLE);
		
		final ImageView statusImage =holder.statusImage;
		
		// Headers hide size, percent and bar; the arrow points up while the group is expanded and
		// down otherwise.
		if(menu.childCities!=null&&menu.childCities.size()>0){
			holder.statusImage.setImageResource(R.drawable.arrow_down);
			holder.sizeText.setVisibility(View.GONE);
			if(isExpanded)
				holder.statusImage.setImageResource(R.drawable.arrow_up);
			holder.downloadProgressBar.setVisibility(View.GONE);
			holder.ratioText.setVisibility(View.GONE);
		}else{
			// A city without children starts with everything hidden and the down arrow, which the
			// branches below replace or hide.
			holder.statusImage.setImageResource(R.drawable.arrow_down);
			holder.sizeText.setVisibility(View.GONE);
			holder.downloadProgressBar.setVisibility(View.GONE);
			holder.ratioText.setVisibility(View.GONE);
			MKOLUpdateElement mkolUpldate;
			// When this city is the one the activity reports as downloading, its info is fetched
			// by that id; otherwise it is fetched by the record's id.
			int curDownloadCityId=activty.getCurDownloadCityId();
	        if(curDownloadCityId>0&&curDownloadCityId==menu.cityID)
	        	mkolUpldate = mOffline.getUpdateInfo(curDownloadCityId);
	        else
	        	mkolUpldate = mOffline.getUpdateInfo(menu.cityID);
	        if (mkolUpldate != null){
	        	// Uses the same finished rule as setViewUpdate: status 4 or ratio 100.
	        	if (mkolUpldate.status==4||mkolUpldate.ratio==100){
	        		holder.finishText.setVisibility(View.VISIBLE);
	        		holder.statusLayout.setVisibility(View.GONE);
	        		holder.ratioText.setVisibility(View.GONE);
	    			holder.downloadProgressBar.setVisibility(View.GONE);
	        	}else{
	        		holder.statusLayout.setVisibility(View.VISIBLE);
	        		holder.finishText.setVisibility(View.GONE);
	        		if (mkolUpldate.status==1){
	        			holder.statusImage.setImageResource(R.drawable.pause);
	        			final int cityId=menu.cityID;
	        			holder.statusLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								 if(myApp.isNetworkAvailable())
									statusImage.setImageResource(R.drawable.down_play);
								activty.stop(cityId);
							}
						});
	        		}
	        		else if (mkolUpldate.status==2){
	        			holder.statusImage.setImageResource(R.drawable.down_play);
	        			final int cityId=menu.cityID;
	        			holder.statusLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								 if(myApp.isNetworkAvailable())
									statusImage.setImageResource(R.drawable.pause);
								activty.start(cityId);
							}
						});
	        		}
	        		else if (mkolUpldate.status==3){
	        			holder.statusImage.setImageResource(R.drawable.down_play);
	        			final int cityId=menu.cityID;
	        			holder.statusLayout.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								 if(myApp.isNetworkAvailable())
									statusImage.setImageResource(R.drawable.pause);
								activty.start(cityId);
							}
						});
	        		}
	        		if (mkolUpldate.ratio > 0){
	        			holder.ratioText.setVisibility(View.VISIBLE);
	        			holder.downloadProgressBar.setProgress(mkolUpldate.ratio);
	        			holder.downloadProgressBar.setVisibility(View.VISIBLE);
	        		}
	        	}
	        	// This label is also set for finished cities, but the finished branch has already
	        	// hidden ratioText, so its text does not show.
	        	if (mkolUpldate.status==1){
	    			holder.ratioText.setText("正在下载"+mkolUpldate.ratio+"%");
	    			holder.ratioText.setTextColor(view.getResources().getColor(R.color.green_font_color));
	    		}else{
	    			holder.ratioText.setText("暂停中"+mkolUpldate.ratio+"%");
	    			holder.ratioText.setTextColor(view.getResources().getColor(R.color.orange_font_color));
	    		}
	        	
	        }  else{
	        	// With no update info, the row shows a next icon whose click starts the download.
	        	holder.statusImage.setImageResource(R.drawable.next);
	        	final int cityId=menu.cityID;
				holder.statusLayout.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						 if(myApp.isNetworkAvailable())
							statusImage.setImageResource(R.drawable.pause);
						activty.start(cityId);
					}
				});
	        }
			// The size is shown for every city without child cities, whatever its download state.
			holder.sizeText.setText(formatDataSize(menu.size));
			holder.sizeText.setVisibility(View.VISIBLE);
		}
		return view;
	}

	// Indicates whether the child and group IDs are stable across changes to
	// the
	// underlying data.
	public boolean hasStableIds() {
		return true;
	}

	// Whether the child at the specified position is selectable.
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}

	// Gets the data associated with the given group.
	public Object getGroup(int groupPosition) {

		return treeNodes.get(groupPosition).parent;
	}

	// Gets the number of groups.
	public int getGroupCount() {
		return treeNodes.size();
	}

    /**
     * Sizes under 1 MiB show as whole kilobytes by integer division, and larger ones as megabytes
     * with one decimal in the default locale: 512000 gives 500K, 1048575 gives 1023K, and 3145728
     * gives 3.0M.
     */
    public String formatDataSize(int size) {  
        String ret;  
        if (size < (1024 * 1024)) {  
            ret = String.format("%dK", size / 1024);  
        } else {  
            ret = String.format("%.1fM", size / (1024 * 1024.0));  
        }  
        return ret;  
    }
    
    /**
     * Widget references for one view_city row, filled right after inflation and stored as that
     * row's tag.
     */
    static class ViewHolder {  
        TextView cityNameText;
        TextView sizeText;
        TextView ratioText;
        public ImageView statusImage;
        TextView finishText;
        LinearLayout statusLayout;
        ProgressBar downloadProgressBar;
    }  
}
