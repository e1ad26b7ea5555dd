/*
 * Shows the aarti names in a ListView built in code. On a tap it either returns the row as a
 * "POSITION" result when opened with "openFromTemple", or starts DarshanActivity with that
 * position.
 */
package com.drarera.navratri;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import java.util.ArrayList;
import java.util.HashMap;

import c2.SongCatalog;

/**
 * The aarti list. Row i is DarshanActivity's song index i.
 */
public class MainActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ArrayList songs = new SongCatalog().getSongs();
        // The first three entries are the sound effects, trimmed as DarshanActivity does.
        ArrayList<String> titles = new ArrayList<>();
        // Starting at 3 makes row 0 the catalog's fourth entry, "nda01", so row 4 names "nda05".
        for (int i = 3; i < songs.size(); i++) {
            titles.add((String) ((HashMap) songs.get(i)).get("songPath"));
        }
        // The list is the content view's only child, which the tests rely on when they read it
        // from android.R.id.content.
        ListView listView = new ListView(this);
        listView.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, titles));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The extra is false by default, so a launch from the home screen starts the
                // player, while the temple screen's picker request gets a result and this screen
                // finishes.
                if (getIntent().getBooleanExtra("openFromTemple", false)) {
                    setResult(RESULT_OK, new Intent().putExtra("POSITION", position));
                    finish();
                } else {
                    startActivity(new Intent(MainActivity.this, DarshanActivity.class).putExtra("POSITION", position));
                }
            }
        });
        setContentView(listView);
    }
}
