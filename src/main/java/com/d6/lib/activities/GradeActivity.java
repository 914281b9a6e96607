/*
 * Lists grades in an expandable, grouped list and lets the user toggle their subscription, one at
 * a time or all at once. Each change is written back through the application's DAO session. The
 * activity result tells the caller whether anything changed: it starts as RESULT_CANCELED and
 * becomes RESULT_OK on any toggle, select all or deselect all.
 */
package com.d6.lib.activities;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ExpandableListView;

import com.d6.lib.D6CommunicatorApplication;
import com.d6.lib.R;
import com.d6.lib.adapters.GradeListAdapter;
import com.d6.lib.daos.DaoSession;
import com.d6.lib.models.Grade;
import com.d6.lib.models.Settings;
import com.d6.lib.utils.LocaleManager;

public class GradeActivity extends AppCompatActivity {
	
	private ExpandableListView listView;
	private GradeListAdapter adapter;
	private DaoSession daoSession;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Reuses the channel screen's layout, which supplies the list and empty-message views
		// found below.
		setContentView(R.layout.activity_channel);
		
		Settings settings = ((D6CommunicatorApplication)getApplication()).getApplicationSettings();
		getSupportActionBar().setBackgroundDrawable(new ColorDrawable(Color.parseColor(settings.getColor())));
		getSupportActionBar().setTitle(R.string.subscribed_grades);
		
		daoSession = ((D6CommunicatorApplication) getApplication()).getDaoSession();
		listView = (ExpandableListView) findViewById(R.id.channel_list);
		adapter = new GradeListAdapter(getApplicationContext(), daoSession);
		listView.setAdapter(adapter);
		
		// Checked once at creation; nothing later hides or shows the message again.
		if (adapter.isEmpty()) {
			findViewById(R.id.empty_message).setVisibility(View.VISIBLE);
		}

		// This is the result if the user leaves without changes; the handlers below switch it to
		// RESULT_OK.
		setResult(RESULT_CANCELED);

		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				setResult(RESULT_OK);
				Grade grade = (Grade) adapter.getChild(groupPosition, childPosition);
				// The session is attached before update(), which then writes the new flag to the
				// database.
				grade.__setDaoSession(((D6CommunicatorApplication) getApplication()).getDaoSession());
				if (grade.getSubscribed()) {
					grade.setSubscribed(false);
				} else {
					grade.setSubscribed(true);
				}
				grade.update();
				// Redraws the rows so they show the stored state.
				adapter.notifyDataSetChanged();
				return true;
			}
		});
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_grades, menu);
		return true;
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		} else if (item.getItemId() == R.id.select_all) {
			setResult(RESULT_OK);
			// Walks every child of every group, with counts taken from the adapter, so only grades
			// the list shows are changed.
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				for (int j = 0; j < adapter.getChildrenCount(i); j++) {
					Grade grade = (Grade) adapter.getChild(i, j);
					grade.__setDaoSession(((D6CommunicatorApplication) getApplication()).getDaoSession());
					grade.setSubscribed(true);
					grade.update();
					adapter.notifyDataSetChanged();
				}
			}
		} else if (item.getItemId() == R.id.deselect_all) {
			// Same walk as select all, clearing the flag on each grade and writing it back.
			setResult(RESULT_OK);
			for (int i = 0; i < adapter.getGroupCount(); i++) {
				for (int j = 0; j < adapter.getChildrenCount(i); j++) {
					Grade grade = (Grade) adapter.getChild(i, j);
					grade.__setDaoSession(((D6CommunicatorApplication) getApplication()).getDaoSession());
					grade.setSubscribed(false);
					grade.update();
					adapter.notifyDataSetChanged();
				}
			}
		}
		// Handled items still fall through to the base class, and its result is returned.
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void attachBaseContext(Context newBase) {
		super.attachBaseContext(LocaleManager.setLocale(newBase));
	}
}
