/*
 * Binds the favorites summary rows: each position shows a title and a square image taken from the
 * map at the same index in list, with the image loaded by Picasso. The row count comes from list,
 * not from the constructor's array, so list and parentWidth must be assigned before the adapter is
 * attached to a ListView.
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
 * CategorySummaryAdapter is a custom array adapter the is used
 * in CategorySummary assigned to the listview.
 *
 */
public class CategeorySummaryAdapter  extends ArrayAdapter<String>
{
    private final Activity context;
    public List<Map<String, String>> list;
    /**
     * Screen width in pixels, used for both the width and the height of each row's image.
     */
    int parentWidth;


    public CategeorySummaryAdapter(Activity context, String[] strPhotoDetails) {
        super(context, R.layout.category_summary_row, strPhotoDetails);
        this.context = context;
    }

    static class ViewHolder {
        public TextView lblHeader;
        public ImageView imgView;
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View rowView = convertView;
        // A recycled row already has its holder and image size, so this setup runs only for
        // freshly inflated rows.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.category_summary_row, null);
            ViewHolder viewHolder = new ViewHolder();
            rowView.setTag(viewHolder);


            viewHolder.lblHeader = (TextView) rowView.findViewById(R.id.lblSummaryHeader);
            viewHolder.lblHeader.setPadding(10, 0, 0, 0);

            viewHolder.imgView = (ImageView) rowView.findViewById(R.id.imgSummaryView);
            viewHolder.imgView.getLayoutParams().width = parentWidth;
            viewHolder.imgView.getLayoutParams().height = parentWidth;



        }

        String ArticleTitle = list.get(position).get("Fav").toString();
        String ArticleImageURL = list.get(position).get("ImageURL").toString();

        ViewHolder holder = (ViewHolder) rowView.getTag();

        Picasso.with(context).load(ArticleImageURL).into(holder.imgView);
        holder.lblHeader.setText(ArticleTitle);
        // CategorySummary.favTapped reads this position to choose the category.
        holder.imgView.setTag(position);

        return rowView;
    }


    @Override
    public int getCount() {
        return list.size();
    }
}
