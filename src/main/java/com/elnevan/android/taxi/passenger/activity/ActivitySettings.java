/*
 * Settings screen built from a preference XML plus a custom title bar. Search distance and car
 * type are list preferences mirrored into MyApp, and the city entry opens a dialog with two
 * spinners. The province spinner lists the distinct province names from myApp.getCityList(), and
 * each province choice refills the city spinner, whose pick is kept in selectCityName. Confirming
 * stores the city, resets the reconnect count, closes the current socket and starts a new
 * Nksocket. For non-super members the city entry is disabled and blanked.
 */
package com.elnevan.android.taxi.passenger.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.Spinner;
import android.widget.TextView;

import com.elnevan.android.taxi.passenger.R;
import com.elnevan.android.taxi.passenger.entity.City;
import com.elnevan.android.taxi.passenger.util.Constant;
import com.elnevan.android.taxi.passenger.util.MyApp;
import com.elnevan.android.taxi.passenger.util.Nksocket;
import com.elnevan.android.taxi.passenger.util.TaskLoadCityList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ActivitySettings extends PreferenceActivity implements Constant{
	private ListPreference distanceListPreference;
	private ListPreference typeListPreference;
	private Preference cityListPreference;	
	private Button btnReturn;
	private MyApp myApp;
	
	private TextView tvTitle;
	/**
	 * Distinct province names in first-seen order; the list is kept between dialog openings, and
	 * the contains check keeps it free of duplicates.
	 */
	private List<String> proset= new ArrayList<String>(); 
	/**
	 * City names of the selected province, cleared and refilled on each province change; the city
	 * spinner's adapter holds this same list object.
	 */
	private List<String> citset= new ArrayList<String>(); 
	private Spinner province;
	private Spinner city;
	private Button btnOk;
	private Button btnLogout;

	/**
	 * Spinner position of the chosen province, used as an index into proset.
	 */
	private int pro_id;
	
	/**
	 * Last city picked in the city spinner; it is null until the first pick, and in that case OK
	 * only closes the dialog.
	 */
	private String selectCityName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);					
		setContentView(R.layout.setting);			
		addPreferencesFromResource(R.xml.prefs_settings);
		
		myApp = (MyApp) getApplication();
		// isSuperMember decides in updatePrefs whether the city entry stays usable.
		Log.d("TAXI_PASSENGER", "myApp.isSuperMember===="+myApp.isSuperMember);
		
		findViewsAndPreferences();
		
		tvTitle.setText(getResources().getString(R.string.settings));
		setListeners();
		// Must follow findViewsAndPreferences because it writes to the preference fields.
		updatePrefs();
		// 城市列表（各城市的服务器地址）
		new Thread(new TaskLoadCityList(this)).start();
	}			
	
	private void findViewsAndPreferences(){
		tvTitle = (TextView)findViewById(R.id.title);
		btnReturn = (Button)findViewById(R.id.btn);
		btnReturn.setText(getResources().getString(R.string.go_back));

		distanceListPreference = (ListPreference) findPreference("distanceListPreference");
		typeListPreference = (ListPreference) findPreference("typeListPreference");
		cityListPreference = findPreference("cityListPreference");
	}
	
	private void setListeners(){
			
		distanceListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				// Returning false stops the framework from saving newValue itself; setValue stores
				// it instead, after MyApp has been updated, so the summary, MyApp and the stored
				// value match.
				distanceListPreference.setSummary((String) newValue);
				myApp.setFindCarDistance((String) newValue);
				distanceListPreference.setValue((String) newValue);
				
				return false;
			}
		});
		
		typeListPreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener(){
			@Override
			public boolean onPreferenceChange(Preference preference,
					Object newValue) {
				typeListPreference.setSummary((String) newValue);
				myApp.setFindCarType((String) newValue);
				typeListPreference.setValue((String) newValue);
				
				return false;
			}
		});
		
		btnReturn.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				ActivitySettings.this.finish();
			}		
		});
		
		cityListPreference.setOnPreferenceClickListener(new Preference.OnPreferenceClickListener(){
			@Override
			public boolean onPreferenceClick(Preference preference) {
				// The dialog opens only when a network is available; otherwise a notice is shown
				// and nothing changes.
				if (myApp.isNetworkAvailable()) {
					selectCityDialog();
				}else{
					alertDialog("无网络连接，请检查网络。");
				}					
				return false;
			}
		});
	}
	
	public void updatePrefs() {

		distanceListPreference.setSummary(myApp.getFindCarDistance());
		distanceListPreference.setValue(myApp.getFindCarDistance());
		
		typeListPreference.setSummary(myApp.getFindCarType());
		typeListPreference.setValue(myApp.getFindCarType());
	
		// When the city is in the list, the summary puts the province name before it, e.g.
		// province "A" and city "B" give "AB"; a city not in the list is shown alone.
		String cityName = myApp.getFindCity();
		
		List<City> cityList = myApp.getCityList();
		if(cityList != null && cityList.size()>0){
			for (int i = 0; i < cityList.size(); i++) {
				City city = cityList.get(i);
				if(city.getName().equals(cityName)){
					cityName = city.getProvince().getName() + cityName;
					break;
				}
			}
		}
		cityListPreference.setSummary(cityName);
		
		// Non-super members get the entry disabled, with an empty key, title and summary and a
		// different layout resource.
		if(myApp.isSuperMember == false){
			cityListPreference.setEnabled(false);
			cityListPreference.setKey("");
			cityListPreference.setTitle("");
			cityListPreference.setSummary("");
			cityListPreference.setLayoutResource(R.layout.custom_preference_left_right_layout2_no_right_point);
		}
			
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    private void selectCityDialog() {
    	
    	LayoutInflater inflater = getLayoutInflater();
    	View layout = inflater.inflate(R.layout.select_city_dialog, (ViewGroup) findViewById(R.id.dialog));    	
    	
		province = (Spinner) layout.findViewById(R.id.provinces);
		city = (Spinner) layout.findViewById(R.id.city);
		List<City> cityList = myApp.getCityList();
		
		// Only provinces present in the current city list appear; with a null list the spinner
		// stays empty.
		if (cityList != null){
			for (City c : cityList) {
				if (!proset.contains(c.getProvince().getName()))
				{
					proset.add(c.getProvince().getName());
					System.out.println("getProSet province:"+c.getProvince().getName());
				}
			}
		}

		ArrayAdapter<String> pro_adapter = new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item, proset);
		province.setAdapter(pro_adapter);
		
		// Once the adapter is set, the province spinner's first selection fires SelectProvince,
		// which fills the city spinner; its selection in turn sets selectCityName.
		province.setOnItemSelectedListener(new SelectProvince());
		city.setOnItemSelectedListener(new SelectCity());

    	AlertDialog.Builder builder = new AlertDialog.Builder(this);
    	builder.setTitle( getResources().getString(R.string.select_city_dialog_title));
    	
    	builder.setView(layout);

    	
    	builder.setPositiveButton("确定", new DialogInterface.OnClickListener(){
    		@Override
    		public void onClick(DialogInterface dialog, int button) {
    			// With nothing picked, for example when the lists are empty, OK only closes the
    			// dialog.
    			if (selectCityName == null) {
    				dialog.dismiss();
    				return;
    			}
    			myApp.setFindCity(selectCityName);
    			// The reconnect counter restarts at 0 for the newly chosen city.
    			myApp.setReconnectCount(0);
    			
    			String cityName = selectCityName; 
    			List<City> cityList = myApp.getCityList();
    			if(cityList != null && cityList.size()>0){
    				for (int i = 0; i < cityList.size(); i++) {
						City city = cityList.get(i);
    					if(city.getName().equals(selectCityName)) {
    						cityName = city.getProvince().getName() + selectCityName;
    						break;
    					}
    				}
    			}
    			
    			cityListPreference.setSummary(cityName);
    			
    			System.out.println("--------11myApp.socket:"+myApp.socket);

				// Close errors are only logged, so setSocket(null) always runs before the new
				// Nksocket thread starts.
				if (myApp.socket != null){
					try {
						myApp.socket.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
    			System.out.println("--------22myApp.socket:"+myApp.socket);

				myApp.setSocket(null);
				System.out.println("--------33myApp.socket:"+myApp.socket);

				
				Nksocket nksocket = new Nksocket(ActivitySettings.this);
				nksocket.start();
				
				String locationCity = myApp.getLocationCity();
				if(locationCity != null){
					// Warns when the chosen name does not contain the located city, e.g. chosen
					// "AB" and location "B" count as a match; a null location skips the check.
					if(selectCityName.indexOf(locationCity) == -1){
						System.out.println("--------3333333333----confirm----");
						alertDialog("选择的城市和你当前的所在的城市不一致。");
					}
				}
    			dialog.dismiss();
    		}
    	});

    	builder.setNegativeButton( "取消", new DialogInterface.OnClickListener(){
    		@Override
    		public void onClick(DialogInterface dialog, int which) {
    			dialog.dismiss();
    		}
    	});

    	AlertDialog dialog = builder.create();
    	dialog.show();
    	
    }

    /**
     * Same deduplication as selectCityDialog; it expects a non-null city list.
     */
    private List<String> getProSet() {
    	List<City> cityList = myApp.getCityList();
    	for (City c : cityList) {
    		if (!proset.contains(c.getProvince().getName()))
    		{
    			proset.add(c.getProvince().getName());
    			System.out.println("getProSet province:"+c.getProvince().getName());
    		}
    	}
    	return proset;
    }

    /**
     * Same filtering as getAdapter, without building an adapter; pro_id must be a valid index into
     * proset.
     */
    public List<String> getCitSet(int pro_id) {
    	citset.clear();
    	String selectProvicne = proset.get(pro_id);
    	System.out.println("selectProvicne:"+selectProvicne);

    	List<City> cityList = myApp.getCityList();
    	for (City c : cityList) {
    		if(c.getProvince().getName().equals(selectProvicne))
    		{
    			citset.add(c.getName());
    		}
    	}
    	return citset;
    }
    
 	class SelectProvince implements AdapterView.OnItemSelectedListener{
 		@Override
 		public void onItemSelected(AdapterView<?> parent, View view,
 				int position, long id) {
 			System.out.println("-----------7777--------");		
 			// The position indexes proset because the province adapter was built over proset.
 			pro_id = position;
 			city.setAdapter(getAdapter());
 			
 		}
 		@Override
 		public void onNothingSelected(AdapterView<?> arg0) {
 		}  
 	}
 	
    class SelectCity implements AdapterView.OnItemSelectedListener{
    	@Override
    	public void onItemSelected(AdapterView<?> parent, View view,
    			int position, long id) {
    		// Reads the displayed string, which is a city name from citset.
    		selectCityName = parent.getItemAtPosition(position).toString();
    	}
    	@Override
    	public void onNothingSelected(AdapterView<?> arg0) {
    	}
    }  
    
     /**
      * Refills the shared citset with the cities of province proset[pro_id], in list order, and
      * wraps it in a new adapter; it expects a non-null city list.
      */
     public ArrayAdapter<String> getAdapter() {
    	 
    	citset.clear();
  		String selectProvicne = proset.get(pro_id);
  		System.out.println("selectProvicne:"+selectProvicne);
  		 		
  		List<City> cityList = myApp.getCityList();
  		for (City c : cityList) {
  			if(c.getProvince().getName().equals(selectProvicne))
  			{
  				citset.add(c.getName());
  			}
  		}    	 
    	
    	ArrayAdapter< String > adapter1= new ArrayAdapter<String>(this,android.R.layout.simple_spinner_item,citset);

    	return adapter1;
    }   
     
     /**
      * Single-button notice dialog, used for the no-network and location-mismatch messages.
      */
     protected void alertDialog(String string)
     {
    		AlertDialog.Builder builder = new AlertDialog.Builder(this);
    		builder.setMessage(string);
    		builder.setTitle("提示");
    		builder.setPositiveButton("确认", new DialogInterface.OnClickListener(){

    			@Override
    			public void onClick(DialogInterface dialog, int which) {
    				dialog.dismiss();
    			}
    		});
    		builder.create().show();
     }
     

}
