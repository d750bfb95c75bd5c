/*
 * Builds the day list in onCreate with an empty adapter and fills it in onResume with names from
 * BuffApplication.getDayName, one per DayOfWeek value. A tap turns the row position back into
 * DayOfWeek.values()[position] and sends it to DayActivity as the DAY_KEY extra.
 */
package com.torvolin.buffbuddy;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.torvolin.buffbuddy.application.BuffApplication;
import com.torvolin.buffbuddy.application.DayOfWeek;

/**
 * The launcher: the week's seven days. A tap opens DayActivity for that day.
 */
public class ScheduleActivity extends ActionBarActivity {

    private ArrayAdapter<String> dayNames;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_schedule);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Created empty, so the list has no rows until onResume adds them.
        dayNames = new ArrayAdapter<>(this, android.R.layout.simple_list_item_1);
        ListView days = (ListView) findViewById(R.id.days);
        days.setAdapter(dayNames);
        days.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                intent.setClass(getApplicationContext(), DayActivity.class);
                // The position indexes the enum directly, which works because onResume adds the
                // names in enum order.
                intent.putExtra(BuffApplication.DAY_KEY, DayOfWeek.values()[position]);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The names are read again on every resume, so a changed day setting shows at once.
        dayNames.clear();
        // The clear just above keeps each resume from adding a second set of rows.
        for (DayOfWeek dow : DayOfWeek.values()) {
            dayNames.add(((BuffApplication) getApplication()).getDayName(dow));
        }
    }
}
