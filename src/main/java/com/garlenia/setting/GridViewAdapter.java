/*
 * Supplies a grid with one cell per bitmap in the list, each showing the bitmap in an image view
 * sized from the screen width.
 */
package com.garlenia.setting;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.garlenia.R;

import java.util.List;

public class GridViewAdapter extends BaseAdapter{
	private List<Bitmap> shopBitmaps;
	private MallActivity mallActivity;
	private LayoutInflater inflater;
	private TextView mtext;
	private ImageView imageView;
	private int mScreenHeight;
	private int mScreenWidth;
	
	public GridViewAdapter(MallActivity mallActivity,List<Bitmap> shopBitmaps,int mScreenHeight,int mScreenWidth){
		this.mallActivity=mallActivity;
		this.shopBitmaps=shopBitmaps;
		this.mScreenHeight=mScreenHeight;
		this.mScreenWidth=mScreenWidth;
	}

	public int getCount() {
		return shopBitmaps.size();
	}

	/**
	 * getItem and getItemId return 0 for every position, so callers cannot look up the bitmap or
	 * an id through them.
	 */
	public Object getItem(int position) {
		return 0;
	}

	public long getItemId(int id) {
		return 0;
	}

	public View getView(int index, View convertView, ViewGroup parent) {
		// Recycled cells keep their View_Holder in the view tag, so findViewById runs only when a
		// cell is first inflated.
		LayoutInflater inflater = LayoutInflater.from(mallActivity);
		View_Holder view_Holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.gridview_item, null);
			view_Holder = new View_Holder();
			view_Holder.imageView = (ImageView) convertView.findViewById(R.id.gridview_image);
			convertView.setTag(view_Holder);
		} else {
			view_Holder = (View_Holder) convertView.getTag();
		}
		// The cast requires the image's parent in gridview_item to be a LinearLayout. For example,
		// a width of 1080 gives a height of 1080*10/34 = 317 (integer division) and a width of
		// 540.
		LinearLayout.LayoutParams params =(LinearLayout.LayoutParams)view_Holder.imageView.getLayoutParams();
		params.height=mScreenWidth*10/34;
		params.width=mScreenWidth/2;
		view_Holder.imageView.setImageBitmap(shopBitmaps.get(index));
		return convertView;
	}

}
