/*
 * Shows a closable list of greeting history entries. setupViews finds the close button and the
 * RecyclerView, gives the list a linear layout and an adapter over four equal strings, and routes
 * the close click to onClick. Closing pops the fragment back stack if it has entries, and finishes
 * the activity otherwise.
 */
package com.jaltanex.celeb.activity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.jaltanex.celeb.R;
import com.jaltanex.celeb.adapter.GreetingHistoryAdapter;
import com.jaltanex.celeb.utils.Utils;

import java.util.ArrayList;

public class GreetingHistoryActivity extends RazrActivity implements View.OnClickListener {
    public final String TAG = GreetingHistoryActivity.class.getSimpleName();
    public LinearLayout closeButton;
    public RecyclerView recyclerView;
    public GreetingHistoryAdapter adapter;
    public LinearLayoutManager layoutManager;
    public ArrayList<String> items;
    public Context context;

    @Override
    public void onClick(View v) {
        // Only the close view is handled here; clicks from any other view fall through and are
        // ignored.
        switch (v.getId()) {
            case R.id.imgDialogClose:
                if (getSupportFragmentManager().getBackStackEntryCount() > 0)
                    getSupportFragmentManager().popBackStack();
                else
                    finish();
                break;

        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = GreetingHistoryActivity.this;
        // Screen preparation runs before setContentView so it applies before the layout is
        // inflated.
        Utils.prepareScreen(context);
        setContentView(R.layout.activity_greeting_history);
        setupViews();
    }

    public final void setupViews() {
        closeButton = (LinearLayout) findViewById(R.id.imgDialogClose);
        recyclerView = (RecyclerView) findViewById(R.id.rcv_list);
        items = new ArrayList<>();
        // Tells the RecyclerView that its size doesn't depend on the adapter's contents, so
        // changes to the items need no full relayout.
        recyclerView.setHasFixedSize(true);
        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);
        items.add("Data");
        items.add("Data");
        items.add("Data");
        items.add("Data");

        // The adapter gets the list already filled, so it shows four rows of "Data".
        adapter = new GreetingHistoryAdapter(context, items);
        recyclerView.setAdapter(adapter);
        closeButton.setOnClickListener(this);
    }
}
