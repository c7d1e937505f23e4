/*
 * Turns each Radyolar into a radyo_satir row, inflating a new view only when no recycled one is
 * passed in. Every field is set again on each call, so a reused row keeps nothing from its last
 * station. The label follows Parametreler.SecilenRadyoIndex, so it only moves when getView runs
 * again after that index changes.
 */
package com.jalletro.radyomadyo.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.jalletro.radyomadyo.R;
import com.jalletro.radyomadyo.helpers.Parametreler;
import com.jalletro.radyomadyo.models.Radyolar;

import java.util.ArrayList;

/**
 * A row per station with its logo, name and slogan. The label shows on the selected row only.
 */
public class RadyoListViewAdapter extends ArrayAdapter<Radyolar> {

    public RadyoListViewAdapter(Context context, ArrayList<Radyolar> radyolar) {
        super(context, R.layout.radyo_satir, radyolar);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.radyo_satir, parent, false);
        }
        Radyolar radyo = getItem(position);
        ((TextView) convertView.findViewById(R.id.radyo_baslik)).setText(radyo.getBaslik());
        ((TextView) convertView.findViewById(R.id.radyo_slogan)).setText(radyo.getSlogan());
        // Visibility is set both ways because a recycled row may still be VISIBLE. With the index
        // at -1, no row matches and every label is gone.
        convertView.findViewById(R.id.person_address_label)
                .setVisibility(position == Parametreler.SecilenRadyoIndex ? View.VISIBLE : View.GONE);
        // Glide loads the logo off the main thread and clears any earlier load on the same
        // ImageView, so a scrolled row does not show the previous station's logo.
        Glide.with(getContext()).load(radyo.getLogo()).into((ImageView) convertView.findViewById(R.id.radyo_logo));
        return convertView;
    }
}
