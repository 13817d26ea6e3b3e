package branonix.wisemobileapp.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import branonix.wisemobileapp.R;
import branonix.wisemobileapp.interfaces.RiskClickListener;
import branonix.wisemobileapp.models.Risk;

/**
 * Grid adapter for risks that inflates a fresh view for every position and never reuses
 * convertView.
 */
public class RisksAdapter extends BaseAdapter {
	private Context context;
	private final Risk[] risksObjects;
	private RiskClickListener clickListener;
	
	public RisksAdapter(Context context, Risk[] risksObjects, RiskClickListener riskClickListener){
		this.context = context;
		this.risksObjects = risksObjects;
		this.clickListener = riskClickListener;
	}

	@Override
    @SuppressLint({ "ViewHolder", "InflateParams" })
	public View getView(final int position, View convertView, ViewGroup parent) {
        //Get LayoutInflater instance to inflate a new view
        LayoutInflater layoutInflater 
            = (LayoutInflater)context
              .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
         
        //Inflate the View
        // Inflated without a parent, so the root layout params of the item layout are dropped.
        View gridView = layoutInflater.inflate(R.layout.node_detail_risk_element, null);     
        
        //Implements striped table style
        if (position % 2 == 0) {
				gridView.setBackgroundColor(Color.parseColor("#3E5551"));
        }
        else {
			gridView.setBackgroundColor(Color.parseColor("#495E5B"));
        }
 
        //Get the TextView and set its text value for each element in the array
        TextView title = (TextView) gridView.findViewById(R.id.node_detail_risk_name);
        title.setText(risksObjects[position].cause);
        
        TextView desc = (TextView) gridView.findViewById(R.id.node_detail_risk_message);
        desc.setText(risksObjects[position].message);
 
        TextView timestamp = (TextView) gridView.findViewById(R.id.node_detail_risk_timestamp);
        timestamp.setText(risksObjects[position].timestamp);
 
        //Create an action to implement behavior when users click on info button and add it to the element icon
        ImageView riskInfo = (ImageView) gridView.findViewById(R.id.risk_info);
        riskInfo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Captures the final position; the array is final and fixed-size, so the index
				// stays valid.
				clickListener.onRiskInfoButtonClick(risksObjects[position]);
			}
		});
        
        ImageView image = (ImageView) gridView.findViewById(R.id.node_detail_risk_image);
        
        //Implements the color kind of each element risk depending of the severity
        switch (risksObjects[position].severity) {
	        case 1:
	        	image.setBackgroundColor(Color.parseColor("#E82712"));
	        	break;
	        case 3:
	        	image.setBackgroundColor(Color.parseColor("#E8742A"));
	        	break;
	        case 5:
	        	image.setBackgroundColor(Color.parseColor("#F5C23B"));
	        	break;
	        case 6:
	        	image.setBackgroundColor(Color.parseColor("#36AF69"));
	        	break;
	        case 7:
	        	image.setBackgroundColor(Color.parseColor("#A8A8B7"));
	        	break;
	        case 8:
	        	image.setBackgroundColor(Color.parseColor("#45A6BC"));
	        	break;
        }

        //Implements the image kind of each element depending of the kind of risk
		switch (risksObjects[position].img) {
			case "Frost":
				image.setImageResource(R.drawable.risk_frost);
				break;
			case "Environmental":
				image.setImageResource(R.drawable.risk_oob);
				break;
			case "Disease":
				image.setImageResource(R.drawable.risk_disease);
				break;
			case "Pest":
				image.setImageResource(R.drawable.risk_pest);
				break;
			case "Leaf":
				image.setImageResource(R.drawable.risk_leaf);
				break;
			case "Fruit":
				image.setImageResource(R.drawable.risk_fruit);
				break;
			case "Flower":
				image.setImageResource(R.drawable.risk_flower);
				break;
			case "Evapotranspiration":
				image.setImageResource(R.drawable.risk_evapo);
				break;
			case "Wine":
				image.setImageResource(R.drawable.risk_wine);
				break;
			case "Drop":
				image.setImageResource(R.drawable.risk_drop);
				break;
		}
         
        return gridView;
	}

	@Override
	public int getCount() {
		return risksObjects.length;
	}

	@Override
	public Object getItem(int position) {
		// getItem and getItemId return placeholders, so callers must read risks through the click
		// listener, not the adapter.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}
}
