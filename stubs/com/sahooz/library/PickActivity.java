// Stand-in for com.sahooz.library.PickActivity: lists the countries with their dialling codes and returns the one tapped.
package com.sahooz.library;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/** Answers RESULT_OK with the extra "country": the pick as Country.toJson(). */
public class PickActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final List<Country> countries = Country.getAll();
        ListView list = new ListView(this);
        list.setAdapter(new ArrayAdapter<Country>(this, android.R.layout.simple_list_item_1, countries) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView row = (TextView) super.getView(position, convertView, parent);
                Country c = getItem(position);
                row.setText(c.name + "  +" + c.code);
                return row;
            }
        });
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                setResult(RESULT_OK, new Intent().putExtra("country", countries.get(position).toJson()));
                finish();
            }
        });
        setContentView(list);
    }
}
