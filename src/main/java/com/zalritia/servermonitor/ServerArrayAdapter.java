/*
 * Renders each server row from a list of maps with "line1" and "line2" keys. getView inflates a
 * fresh main_item_two_line_row for every position, sets both texts and picks the row icon from the
 * status text. The from/to arrays therefore only reach the superclass.
 */
package com.zalritia.servermonitor;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import java.util.HashMap;
import java.util.List;

public class ServerArrayAdapter extends SimpleAdapter {
    private final Context context;
    private final List<HashMap<String, String>> data;
    private final String [] from;
    private final int resource;
    private final int[] to;

    public ServerArrayAdapter(Context context, List<HashMap<String, String>> data,
            int resource, String [] from, int []to ) {
        super(context, data, resource, from, to);
        this.context = context;
        this.data = data;
        this.resource = resource;
        this.from = from;
        this.to = to;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View rowView = inflater.inflate(R.layout.main_item_two_line_row, parent, false);
        TextView tv1 = (TextView) rowView.findViewById(R.id.text1);
        TextView tv2 = (TextView) rowView.findViewById(R.id.text2);
        ImageView imageView = (ImageView) rowView.findViewById(R.id.row_logo);
        HashMap<String,String> tmp = data.get(position);
        tv1.setText(tmp.get("line1"));
        tv2.setText(tmp.get("line2"));
        // The status text begins with the numeric code unless the probe failed. So "200 (ok) in
        // 40ms" shows w_ok, while "404 (not found) ..." or "Error: ..." shows w_error. A row
        // without "line2" throws here.
        if(!tmp.get("line2").startsWith("200") ){
    		imageView.setImageResource(R.drawable.w_error);
    	}else{
    		imageView.setImageResource(R.drawable.w_ok);
    	}
        return rowView;
    }
}
