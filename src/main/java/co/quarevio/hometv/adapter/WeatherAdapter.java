/*
 * Presents town weather entries as an endless list. For a non-empty list, getCount reports
 * Integer.MAX_VALUE and getItem wraps each position with modulo, so scrolling repeats the towns.
 * getView inflates weather_widget when no row is recycled, then fills in the town name, weather
 * text, humidity and temperature from the wrapped item.
 */
package co.quarevio.hometv.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import co.quarevio.hometv.R;
import co.quarevio.hometv.WeatherData;
import co.quarevio.hometv.rest.xml.weather.TownWeather;

import java.util.ArrayList;
import java.util.List;

/**
 * 
 * Simple weather adapter for town weather listings
 *
 */
public class WeatherAdapter extends ArrayAdapter<TownWeather> {
    
    LayoutInflater inflater;
    /**
     * Counting and item lookup use this field rather than the ArrayAdapter's own storage.
     */
    List<TownWeather> list;
    
    public WeatherAdapter(Context context, ArrayList<TownWeather> list1) {
        super(context, 0, list1);
        this.list = list1;
        inflater = LayoutInflater.from(context);
    }
    
    @Override
    public int getCount() {
        // endless listing; nothing to cycle through when the list is empty
        return list != null && list.isEmpty() ? 0 : Integer.MAX_VALUE;
    }
    
    @Override
    public TownWeather getItem(int position) {
        // With 3 towns, position 7 maps to 7 % 3 = 1.
        return list == null ? null : list.get(position % list.size());
    }
    
    @Override
    public View getView(int position, View view, ViewGroup parent) {
        View row = view;
        if (row == null) {
            row = inflater.inflate(R.layout.weather_widget, parent, false);
        }
        TextView name = (TextView) row.findViewById(R.id.town_name);
        name.setText(getItem(position).townName);
        // get the displayable weather info
        String weatherStr = WeatherData.getWeatherString(getItem(position).data.weather);
        // get the weather view
        TextView weather = (TextView) row.findViewById(R.id.town_weather_img);        
        // if the value is null hide the element
        if (weatherStr == null) {
            // The view is hidden when there is no weather text and made visible again otherwise,
            // because recycled rows keep their last visibility.
            weather.setVisibility(View.GONE);
        } else {
            weather.setVisibility(View.VISIBLE);
            weather.setText(weatherStr);            
        }        
        TextView humidity = (TextView) row.findViewById(R.id.humidity);
        // Humidity gets a percent sign appended, and temperature a degree sign.
        humidity.setText(getItem(position).data.humidity + "%");
        TextView temperature = (TextView) row.findViewById(R.id.temperature);
        temperature.setText((getItem(position).data.temperature + "\u00b0"));
        return row;
    }
    
}
