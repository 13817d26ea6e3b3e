/*
 * Shows one recycled row per Forecast, with the translated date, a weather icon chosen by name,
 * and formatted values for min and max temperature, wind, gust, rain, evapo, humidity and wet
 * leaf. Every field is set again on each getView call, so reused rows carry nothing over from the
 * forecast they showed before.
 */
package branonix.wisemobileapp.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;

import branonix.wisemobileapp.R;
import branonix.wisemobileapp.models.Forecast;
import branonix.wisemobileapp.utils.Utils;

public class ForecastListAdapter extends BaseAdapter {
    private ArrayList<Forecast> forecastList;
    private LayoutInflater inflater;
    private Context context;

    public ForecastListAdapter(Context context, ArrayList<Forecast> forecastList){
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.forecastList = forecastList;
    }

    @Override
    public int getCount() {
        return forecastList.size();
    }

    @Override
    public Object getItem(int i) {
        return forecastList.get(i);
    }

    @Override
    public long getItemId(int i) {
        // Every item reports the same id, 0.
        return 0;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        Forecast forecastData = forecastList.get(i);

        ViewHolder holder;
        // Inflates and caches the child views only when there is no view to reuse. Otherwise the
        // cached holder is taken from the tag.
        if(convertView == null){
            // Get List item layout and init its views
            holder = new ViewHolder();
            convertView = inflater.inflate(R.layout.forecast_list_item_layout, viewGroup, false);
            holder.dateHeader = (TextView)convertView.findViewById(R.id.forecast_date);
            holder.image =(ImageView)convertView.findViewById(R.id.forecast_image);
            holder.temp_min = (TextView)convertView.findViewById(R.id.temp_min);
            holder.temp_max = (TextView)convertView.findViewById(R.id.temp_max);
            holder.windspeed = (TextView)convertView.findViewById(R.id.forecast_windspeed);
            holder.gust = (TextView)convertView.findViewById(R.id.forecast_gust);
            holder.rain = (TextView)convertView.findViewById(R.id.forecast_rain);
            holder.evapo = (TextView)convertView.findViewById(R.id.forecast_evapo);
            holder.humidity = (TextView)convertView.findViewById(R.id.forecast_humidity);
            holder.wetleaf = (TextView)convertView.findViewById(R.id.forecast_wetleaf);
            convertView.setTag(holder);
        }else{
            // Get view from holder
            holder = (ViewHolder) convertView.getTag();
        }

        // get image resource id
        int resID = context.getResources().getIdentifier("wise" + forecastData.getImg() , "drawable", context.getPackageName());
        // Set image icon
        holder.image.setImageResource(resID);

        // Set Views data
        holder.dateHeader.setText(Utils.translateDate(forecastData.getDate(), context));

        // Each number is turned into text with String.valueOf and placed into a format resource.
        // Min and max share the temperature format, and wind and gust share the windspeed format.
        String temp_minStr = String.format(context.getString(R.string.temperature_output), String.valueOf(forecastData.getTemp_min()));
        holder.temp_min.setText(temp_minStr);

        String temp_maxStr = String.format(context.getString(R.string.temperature_output), String.valueOf(forecastData.getTemp_max()));
        holder.temp_max.setText(temp_maxStr);

        String windspeedStr = String.format(context.getString(R.string.windspeed_output), String.valueOf(forecastData.getWindspeed()));
        holder.windspeed.setText(windspeedStr);

        String gustStr = String.format(context.getString(R.string.windspeed_output), String.valueOf(forecastData.getGust()));
        holder.gust.setText(gustStr);

        // Rain and evapo share the pluviosity format.
        String rainStr = String.format(context.getString(R.string.pluviosity_output), String.valueOf(forecastData.getPluviosity()));
        holder.rain.setText(rainStr);

        String evapoStr;
        // An evapo of exactly 0 shows as "--", so a real zero value is never shown as a number.
        if (forecastData.getEvapo() == 0)
            evapoStr = "--";
        else
            evapoStr = String.format(context.getString(R.string.pluviosity_output), String.valueOf(forecastData.getEvapo()));
        holder.evapo.setText(evapoStr);

        String humidityStr = String.format(context.getString(R.string.humidity_forecast_output), String.valueOf(forecastData.getHumidity()));
        holder.humidity.setText(humidityStr);

        String wetleafStr;
        // Wet leaf is an object that may be null, and null shows as "--". Otherwise the value goes
        // into the format unchanged, not through String.valueOf, so the resource's placeholder
        // must accept its type.
        if (forecastData.getWetleaf() == null)
            wetleafStr = "--";
        else
            wetleafStr = String.format(context.getString(R.string.wetleaf_forecast_output), forecastData.getWetleaf());
        holder.wetleaf.setText(wetleafStr);

        return convertView;
    }

    // Objects to hold views data while recycle
    class ViewHolder{
        TextView dateHeader;
        ImageView image;
        TextView temp_max;
        TextView temp_min;
        TextView windspeed;
        TextView gust;
        TextView rain;
        TextView evapo;
        TextView humidity;
        TextView wetleaf;
    }

}
