/*
 * Shows the dramas stored in the database as a list and opens the player for the one the user
 * picks. The list is read once in onCreate and is shared by the adapter and by both click paths.
 * Tapping a row or its play button first checks for a network connection. It then passes the
 * drama, a thumbnail resource ID and a local mp3 path built from the 1-based position to
 * PlayerActivity. Thumbnails are looked up by name among the app's drawables, and a banner ad is
 * added on create and destroyed with the activity.
 */
package com.app.bibledrama;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.app.database.DataBase;
import com.app.database.Drama;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.util.ArrayList;

public class PlayListActivity extends Activity {

	public static final String AD_UNIT_ID = "ca-app-pub-0000000000000000/0000000000";
	
	private ListView mListView;
	private DataAdapter adapter;
	private ArrayList<Drama> list;
	private DataBase db;
	private String dirPath;
	private AdView adView;
	private LinearLayout ad_layout;

	/**
	 * Caches a row's child views in the row's tag, so recycled rows skip the findViewById lookups.
	 */
	static class ViewHolder {
		TextView title;
		ImageView picture;
		ImageView button;
	}

	/**
	 * Returns a drawable resource ID by name and falls back to the launcher icon when the name is
	 * null; getIdentifier returns 0 for a name that matches no drawable.
	 */
	public int getDrawable(String name) {
		if(name == null) 
			return R.drawable.ic_launcher_72;
		else
		    return getResources().getIdentifier(name, "drawable", getPackageName());
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);
		dirPath = getFolderPath();
		mListView = (ListView)findViewById(R.id.list_view);
		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {		
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Without a connection only a toast is shown and the player is not started.
				if(!checkConnection())
					showToast("Internet Connection Required");
				else {
					Drama drama = list.get(position);
					// ID is overwritten with the 1-based list position, the same number used in
					// the mp3 path: position 2 gives ID "3" and Drama_3.mp3.
					drama.ID = (position+1)+"";
					Intent intent = new Intent(PlayListActivity.this,PlayerActivity.class);
					intent.putExtra("Drama", drama);
					intent.putExtra("Picture", getDrawable(drama.Thumbnail));
					intent.putExtra("Path", getFilePath(position+1));
					startActivity(intent);
				}
			}
		});
		// The database is opened, read and closed on the main thread before the adapter is
		// attached; getCount treats a null list as empty.
		db = new DataBase(this);
		db.openDB();
		list = db.getDramaList();
		db.closeDB();
		adapter = new DataAdapter(this);
		mListView.setAdapter(adapter);	
		adView = new AdView(this);
	    adView.setAdSize(AdSize.BANNER);
	    adView.setAdUnitId(AD_UNIT_ID);
	    ad_layout = (LinearLayout)findViewById(R.id.banner);
	    ad_layout.addView(adView);
	    AdRequest adRequest = new AdRequest.Builder().build();
	    adView.loadAd(adRequest);
	}
	
	private boolean checkConnection() {
		// Starts true and becomes false when there is no active network or when the network is
		// neither connected nor connecting.
		boolean state = true;
		ConnectivityManager manager = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager.getActiveNetworkInfo();
		if(info != null) {
		   if(!(info.isConnectedOrConnecting())) {
			   state = false;
		   }
		}
		else
			state = false;
		return state;
	}
	
	private void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast toast = Toast.makeText(getApplication(), msg, Toast.LENGTH_SHORT);
				LayoutInflater inflater = LayoutInflater.from(PlayListActivity.this);
				View view = inflater.inflate(R.layout.toast_custom, null);
				TextView text = (TextView)view.findViewById(R.id.icon_text);
				text.setText(msg);
				toast.setView(view);
		        toast.show();
			}
		});
	}
	
	private String getFilePath(int id) {
		// Position 0 maps to Drama_1.mp3 inside the folder returned by getFolderPath.
		return dirPath + "/Drama_"+id+".mp3";
	}
	/**
	 * Creates a Drama folder at the external storage root if it is missing and returns its
	 * absolute path, or null when no external storage directory is returned.
	 */
	private String getFolderPath() {
		String path = null;
		File root = Environment.getExternalStorageDirectory();
		if(root != null) {
		    File dir = new File(root, "Drama");
		    if(dir != null) {
		       if(!dir.exists()) {
			      dir.mkdir();
		       }
		       path = dir.getAbsolutePath();
		    }
		}
		return path;
	}
	
	// The list position is stored as the play button's view id
	private View.OnClickListener onPlayClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(!checkConnection()) 
				showToast("Internet Connection Required");
			else {
				// Reads back the position set in getView; from here the intent is built the same
				// way as for a row tap.
				int position = v.getId();
				Drama drama = list.get(position);
				drama.ID = (position+1)+"";
				Intent intent = new Intent(PlayListActivity.this,PlayerActivity.class);
				intent.putExtra("Drama", drama);
				intent.putExtra("Picture", getDrawable(drama.Thumbnail));
				intent.putExtra("Path", getFilePath(position+1));
				startActivity(intent);
			}
		}
	};
	
	
	
	private class DataAdapter extends BaseAdapter {

		private Context context;
		private LayoutInflater inflater;
		
		public DataAdapter(Context context) {
			this.context = context;
			inflater = LayoutInflater.from(context);
		}
		@Override
		public int getCount() {
			// A null list counts as zero rows.
			return (list!=null?list.size():0);
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Item IDs are the row positions themselves.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A row is inflated only when no recycled view is passed in; otherwise its holder
			// comes from the tag.
			if(convertView == null) {
				holder = new ViewHolder();
				convertView = inflater.inflate(R.layout.list_item, null);
				holder.picture = (ImageView)convertView.findViewById(R.id.picture);
				holder.title = (TextView)convertView.findViewById(R.id.title);
				holder.button = (ImageView)convertView.findViewById(R.id.button);
				convertView.setTag(holder);
			}
			else
				holder = (ViewHolder)convertView.getTag();
			
			Drama item = list.get(position);
			holder.title.setText(item.Title);
			holder.picture.setImageResource(getDrawable(item.Thumbnail));
			// Each bind resets the button's id and listener, because a recycled row may last have
			// shown another position.
			holder.button.setId(position);
			holder.button.setOnClickListener(onPlayClick);
			holder.button.setVisibility(View.VISIBLE);
			return convertView;
		}
	}
	
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the banner ad together with the activity.
		if (adView != null) {
		      adView.destroy();
	    }
	}

}
