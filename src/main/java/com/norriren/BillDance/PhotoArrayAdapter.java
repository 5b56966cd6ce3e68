/*
 * Builds the rows of the photo gallery list, each with one square photo, its title, a date line
 * and its text. The String array given to the constructor only fixes how many rows there are. Each
 * row's content is read from list at the same position, so list and parentWidth must be assigned
 * before the ListView asks for rows, and list needs at least as many entries as the array.
 */
package com.norriren.BillDance;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

public class PhotoArrayAdapter extends ArrayAdapter<String> {

	private final Activity context;
	int parentWidth;
	public List<Map<String,String>> list;

	public PhotoArrayAdapter(Activity context, String[] strPhotoDetails) {
		super(context, R.layout.photo_row, strPhotoDetails);
		this.context = context;
	}

	/**
	 * Holds a row's child views on the row's tag so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		public TextView lblTitle;
		public TextView lblPostedBy;
		public TextView lblPhotoText;
		public ImageView imgPhoto;
		public ImageView imgComments;
	}


	@Override
	public View getView (final int position, View view, final ViewGroup parent) {

		ViewHolder viewHolder = null;
		if (view == null) {
			LayoutInflater inflator = context.getLayoutInflater();
			view = inflator.inflate(R.layout.photo_row, null);
			viewHolder = new ViewHolder();			
			view.setTag(viewHolder);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT); 
 
			viewHolder.lblTitle = (TextView) view.findViewById(R.id.lblTitle);
			viewHolder.lblTitle.setPadding(10, 0, 0, 0);
			viewHolder.imgPhoto = (ImageView) view.findViewById(R.id.imgPhoto);
			// Sizing happens only when a row is inflated; recycled rows keep the width they were
			// built with.
			viewHolder.imgPhoto.getLayoutParams().height = parentWidth;
			viewHolder.imgPhoto.getLayoutParams().width = parentWidth;
			viewHolder.lblPostedBy = (TextView) view.findViewById(R.id.lblPostedBy);
			viewHolder.lblPostedBy.setPadding(10, 0, 0, 0);
			viewHolder.lblPhotoText = (TextView) view.findViewById(R.id.lblPhotoText);
			viewHolder.lblPhotoText.setPadding(10, 0, 0, 0);
			viewHolder.lblPhotoText.setWidth(parentWidth);
			// Places the text below the square photo; a width of 1080 gives a top margin of 1120.
			params.topMargin = parentWidth + 40 ;
			viewHolder.lblPhotoText.setLayoutParams(params);
			viewHolder.imgComments = (ImageView) view.findViewById(R.id.photoComments);
		} else {
			viewHolder = (ViewHolder) view.getTag();
		}
		
		// Every map must hold all six keys read here; a missing key makes toString throw, and a
		// non-numeric id makes parseInt throw.
		int id = Integer.parseInt(list.get(position).get("id").toString());
		String title = list.get(position).get("photoTitle").toString();
		String imageURL = list.get(position).get("photoURL").toString();
		String postedBy = list.get(position).get("photoDate").toString();
		String photoText = list.get(position).get("photoText").toString();
		String userComments = list.get(position).get("comments").toString();

		Picasso.with(context)
			.load(imageURL)
			.into(viewHolder.imgPhoto);
     
        viewHolder.lblTitle.setText(title);
        // The photo id and the comments string are kept as view tags rather than shown.
        viewHolder.imgPhoto.setTag(id);
        viewHolder.lblPostedBy.setText(postedBy);
        viewHolder.lblPhotoText.setText(photoText);
        viewHolder.imgComments.setTag(userComments);      

		return view;
	}
		
	
}
