/*
 * Turns each BDData.currentForecast entry into one forecast_row view for the Weather list. The
 * String array given to the constructor sets only the row count, while getView reads every shown
 * value directly from BDData.currentForecast at the row's position. Row views are recycled through
 * a ViewHolder kept in the view tag. The icon name is mapped to a drawable resource through
 * getDrawable.
 */
package com.norriren.BillDance;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;
import java.util.Map;

import junit.framework.Assert;

public class WeatherForecastArrayAdapter extends ArrayAdapter<String> {
	private final Activity context; 
	public List<Map<String, String>> list; 
	
	public WeatherForecastArrayAdapter(Activity context, String[] strForecastDetails){
		super(context, R.layout.photo_row, strForecastDetails);
		this.context = context;
	}
	
	/**
	 * Caches a row's child views so that a recycled row skips the findViewById lookups.
	 */
	static class ViewHolder{
		public TextView lblDay, lblDesc, lblHi, lblLow, lblSunrise, lblSunset; 
		public ImageView imgIcon;
	}
	
	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		View rowView = convertView;

        // Only a fresh row is inflated and given a holder; a recycled convertView already carries
        // one in its tag, which is read back below.
        if (rowView == null) {
            LayoutInflater inflater = context.getLayoutInflater();
            rowView = inflater.inflate(R.layout.forecast_row, null);
            ViewHolder viewHolder = new ViewHolder();
            rowView.setTag(viewHolder);
            
        		        	
            // Store day, icon, summary, hi/low temps and sunrise/sunset
            viewHolder.lblDay = (TextView) rowView.findViewById(R.id.lblDay);
            viewHolder.lblHi = (TextView) rowView.findViewById(R.id.lblHi);
            viewHolder.lblLow = (TextView) rowView.findViewById(R.id.lblLow);
            viewHolder.lblSunrise = (TextView) rowView.findViewById(R.id.lblSunrise);
            viewHolder.lblSunset = (TextView) rowView.findViewById(R.id.lblSunset);
            viewHolder.lblDesc = (TextView) rowView.findViewById(R.id.lblDesc);           
            viewHolder.imgIcon = (ImageView) rowView.findViewById(R.id.imgForecast);
         }
        
        // Every field is read by position, which stays in range as long as the adapter's array was
        // built from this same forecast array.
        String day = 		BDData.currentForecast[position].day;
        String hi = 		"Hi: " + BDData.currentForecast[position].high;
        String lo = 		"Low: " + BDData.currentForecast[position].low;
        String sunrise = 	"Sunrise: " +  BDData.currentForecast[position].sunrise;
        String sunset = 	"Sunset: " +BDData.currentForecast[position].sunset;
        String desc = 		BDData.currentForecast[position].forecastDesc; 
        String icon = 		BDData.currentForecast[position].icon.replaceAll("-", "_"); //service sends hyphens, so replace with underscores to match drawable names.
        
        ViewHolder holder = (ViewHolder) rowView.getTag();
        
        holder.lblDay.setText(day);
        holder.lblHi.setText(hi);
        holder.lblLow.setText(lo);
        holder.lblSunrise.setText(sunrise);
        holder.lblSunset.setText(sunset);
        holder.lblDesc.setText(desc);
        // An icon of clear-day, for example, becomes clear_day and resolves to the drawable with
        // that name; a name with no drawable yields id 0.
        holder.imgIcon.setImageResource(WeatherForecastArrayAdapter.getDrawable(context, icon));
           
        return rowView;
	}
	
	/** Return Android resource id for a file
	 * 
	 * @param context
	 * @param name
	 * @return resource id or 0 if no such resource exist
	 */
	public static int getDrawable(Context context, String name) {
		// A null context or name fails here with junit's AssertionFailedError and never reaches
		// getIdentifier.
		Assert.assertNotNull(context);
		Assert.assertNotNull(name);

		// The lookup is by exact name among this app's drawable resources, so the name must match
		// a drawable file name.
		return context.getResources().getIdentifier(name, "drawable", context.getPackageName());
	}
	
}
