/*
 * Has two modes, chosen by intent extra. In locating mode it listens to every enabled provider and
 * shows the newest last known fix at once. Each fix goes to a background task that turns it into a
 * single address line, or the coordinates text when none is found, and posts a GpsInfo to the UI
 * thread. There it is shown and the send button is enabled. In showing mode the given GpsInfo is
 * displayed and the button is hidden. Location updates stop in onDestroy.
 */
package com.obtelor.android.project.readKids.ui;

import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.obtelor.android.project.angli.R;
import com.obtelor.android.project.readKids.bll.GpsInfo;
import com.obtelor.android.project.readKids.httpUtils.L;

import java.util.List;

/**
 * A place, as text (no map is drawn). With GET_LOCATION true it takes the device's current
 * location, shows it, and its right button returns it as the GPSINFO extra (RESULT_OK); with a
 * GPSINFO extra it shows that place.
 */
public class LocationMapActivity extends BaitaiBaseActivity implements LocationListener {
	/**
	 * Both are 1 but belong to different channels: one is the background task id, the other the
	 * handler message code.
	 */
	private static final int TASK_ADDRESS = 1;
	private static final int HANDLER_SHOW = 1;

	private LocationManager locationManager;
	/**
	 * The fix last shown. It stays null until the first lookup comes back, so until then the right
	 * button does nothing.
	 */
	private GpsInfo gpsInfo;
	private Button rightBtn;
	private TextView tv_address;
	private TextView tv_coordinate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.location_map);
		((TextView) findViewById(R.id.head_center_tv)).setText(R.string.location);
		rightBtn = (Button) findViewById(R.id.head_right_btn);
		tv_address = (TextView) findViewById(R.id.location_address);
		tv_coordinate = (TextView) findViewById(R.id.location_coordinate);
		if (getIntent().getBooleanExtra("GET_LOCATION", false)) {
			rightBtn.setText(R.string.chat_send);
			// The button stays disabled until an address lookup has come back.
			rightBtn.setEnabled(false);
			tv_address.setText(R.string.location_locating);
			locationManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
			try {
				// the newest last known fix shows at once; a new fix replaces it
				Location last = null;
				List<String> providers = locationManager.getProviders(true);
				for (String provider : providers) {
					Location location = locationManager.getLastKnownLocation(provider);
					// The newest fix by time wins. Example: a GPS fix taken at 10 s loses to a
					// network fix taken at 20 s.
					if (location != null && (last == null || location.getTime() > last.getTime())) {
						last = location;
					}
					// Zero time and zero distance ask for every fix the provider makes.
					locationManager.requestLocationUpdates(provider, 0, 0, this);
				}
				if (last != null) {
					onLocationChanged(last);
				} else if (providers.isEmpty()) {
					tv_address.setText(R.string.location_fail);
				}
			} catch (SecurityException e) {
				L.e(e);
				tv_address.setText(R.string.location_fail);
			}
		} else {
			rightBtn.setVisibility(View.GONE);
			// The GPSINFO extra must be present, since show reads it without a null check.
			show((GpsInfo) getIntent().getParcelableExtra("GPSINFO"));
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (locationManager != null) {
			// Set only in locating mode, so there is nothing to remove in showing mode.
			locationManager.removeUpdates(this);
		}
	}

	@Override
	public void onLocationChanged(Location location) {
		// Every fix starts its own lookup. Whichever result reaches the handler last stays on
		// screen.
		addThread(TASK_ADDRESS, location);
	}

	@Override
	public void onStatusChanged(String provider, int status, Bundle extras) {
	}

	@Override
	public void onProviderEnabled(String provider) {
	}

	@Override
	public void onProviderDisabled(String provider) {
	}

	/** Looks up the address of params[1], a Location; its coordinates stand for it when none is found. */
	@Override
	protected void threadTaskHandler(Object... params) throws Exception {
		Location location = (Location) params[1];
		GpsInfo info = new GpsInfo();
		info.setLatitude(String.valueOf(location.getLatitude()));
		info.setLongitude(String.valueOf(location.getLongitude()));
		String address = null;
		try {
			if (Geocoder.isPresent()) {
				// Asks for at most one address. The lookup may go over the network, which is why
				// it runs here and not on the UI thread.
				List<Address> addresses = new Geocoder(this).getFromLocation(location.getLatitude(), location.getLongitude(), 1);
				if (addresses != null && !addresses.isEmpty()) {
					address = addresses.get(0).getAddressLine(0);
				}
			}
		} catch (Exception e) {
			L.e(e);
		}
		info.setAddress(address != null ? address : coordinates(info));
		myHandler.obtainMessage(HANDLER_SHOW, info).sendToTarget();
	}

	@Override
	protected void handlerMessage(Message msg) {
		if (msg.what == HANDLER_SHOW) {
			// Kept so that the right button returns exactly the place on screen.
			gpsInfo = (GpsInfo) msg.obj;
			show(gpsInfo);
			rightBtn.setEnabled(true);
		}
	}

	@Override
	public void rightButtonClick(View view) {
		if (gpsInfo != null) {
			Intent data = new Intent();
			data.putExtra("GPSINFO", gpsInfo);
			setResult(RESULT_OK, data);
			finish();
		}
	}

	private void show(GpsInfo info) {
		tv_address.setText(info.getAddress());
		tv_coordinate.setText(coordinates(info));
	}

	private String coordinates(GpsInfo info) {
		// Fills the location_coordinate format with the latitude and the longitude, in that order.
		return getString(R.string.location_coordinate, String.valueOf(info.getLatitude()), String.valueOf(info.getLongitude()));
	}
}
