/*
 * Shows the entries from Utils.getCountryList as a tappable list dialog, reports the chosen entry
 * to a ClickItemPosition listener and then closes. The list is built once, in onCreate, from the
 * array given to the constructor.
 */
package com.jaltanex.celeb.utils;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.interfaces.ClickItemPosition;

import java.util.ArrayList;

/**
 * Lists the countries with their dial codes; the chosen row goes to the listener as
 * onItemClick2(0, position, {name, dial code, ISO code}).
 */
public class CountryCustomDialog extends Dialog {

    private final ArrayList<String[]> countries;
    private final ClickItemPosition listener;

    public CountryCustomDialog(Activity activity, ArrayList<String[]> countries, ClickItemPosition listener) {
        super(activity);
        this.countries = countries;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_country_list);
        setTitle(R.string.str_select_country);

        // Rows are built in the same order as countries, so a list position indexes both; an entry
        // {name, 44, code} shows as "name (+44)". Every entry needs at least two fields or this
        // loop throws.
        ArrayList<String> rows = new ArrayList<>();
        for (String[] country : countries) {
            rows.add(country[0] + " (+" + country[1] + ")");
        }
        ListView listView = findViewById(R.id.lv_countries);
        listView.setAdapter(new ArrayAdapter<>(getContext(), android.R.layout.simple_list_item_1, rows));
        listView.setOnItemClickListener((parent, view, position, id) -> {
            // The first argument is always 0, and the whole entry array goes to the listener
            // before the dialog dismisses itself.
            listener.onItemClick2(0, position, countries.get(position));
            dismiss();
        });
    }
}
