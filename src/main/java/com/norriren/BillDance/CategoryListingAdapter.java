/*
 * Binds article rows: each position takes a title and an image URL from the map at that index in
 * list, loads the image with Picasso and tags the play button with the position. getCount uses
 * list, so list and parentWidth must be set before the adapter is attached. The video URL in each
 * map is not read here.
 */
package com.norriren.BillDance;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;

import java.util.List;
import java.util.Map;

/**
 * CategoryListingAdapter is a custom array adapter the is used
 * in CategoryListing assigned to the listview.
 *
 * Each map in the list represents a row and includes the
 * article title, image URL and video URL.
 *
 */
public class CategoryListingAdapter extends ArrayAdapter<String>
{
    private final Activity context;
    public List<Map<String, String>> list;
    /**
     * Screen width in pixels, applied to each new row's image width; the image height stays as the
     * layout sets it.
     */
    int parentWidth;



    public CategoryListingAdapter(Activity context, String[] strPhotoDetails) {
        super(context, R.layout.category_listing_row, strPhotoDetails);
        this.context = context;
    }

    static class ViewHolder {
        public TextView lblHeader;
        public ImageView imgView;
        public ImageView categoryListingPlayButton;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // Only a freshly inflated row needs its holder built; a recycled row keeps the holder and
        // the width set here.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.category_listing_row, null);
            ViewHolder viewHolder = new ViewHolder();
            rowView.setTag(viewHolder);


            viewHolder.lblHeader = (TextView) rowView.findViewById(R.id.lblHeader);
            viewHolder.lblHeader.setPadding(10, 0, 0, 0);

            viewHolder.imgView = (ImageView) rowView.findViewById(R.id.imgView);
            viewHolder.imgView.getLayoutParams().width = parentWidth;
            viewHolder.categoryListingPlayButton = (ImageView) rowView.findViewById(R.id.categoryListingPlayButton);


        }

        String ArticleTitle = list.get(position).get("ArticleTitle").toString();
        String ArticleImageURL = list.get(position).get("ArticleImageURL").toString();

        ViewHolder holder = (ViewHolder) rowView.getTag();

        Picasso.with(context).load(ArticleImageURL).into(holder.imgView);
        holder.lblHeader.setText(ArticleTitle);
        // CategoryListing.videoTapped casts this tag to int to find the article.
        holder.categoryListingPlayButton.setTag(position);

        return rowView;
    }


    @Override
    public int getCount() {
        return list.size();
    }
}
