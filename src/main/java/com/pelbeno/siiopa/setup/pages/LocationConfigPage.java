/*
 * Builds the wizard page that collects the business address and phone number, fills in the
 * country, state and city where it can, and checks the input before writing it into the setup
 * model. When the view is built, the stored fields are copied into the widgets. In the background,
 * AddressUtil loads the country, state and city data, and a location lookup tries the last GPS
 * fix, then the device locale. A separate server fetch supplies the country only when none is
 * known yet. Picking a country reloads the state list and country code, and picking a state
 * reloads the city list. updateModel reads the widgets back, checks them and writes the model and
 * AppConfig.
 */
package com.pelbeno.siiopa.setup.pages;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.app.ActivityCompat;

import com.pelbeno.siiopa.PosLog;
import com.pelbeno.siiopa.R;
import com.pelbeno.siiopa.config.AppConfig;
import com.pelbeno.siiopa.custom.view.CustomAutoCompleteTextField;
import com.pelbeno.siiopa.custom.view.CustomComboBox;
import com.pelbeno.siiopa.custom.view.CustomEditTextField;
import com.pelbeno.siiopa.custom.view.FieldValueChangeListener;
import com.pelbeno.siiopa.main.OroApplication;
import com.pelbeno.siiopa.setup.wizard.persistence.ContextVariable;
import com.pelbeno.siiopa.sync.WebClient;
import com.pelbeno.siiopa.ui.dialog.PosMessageDialog;
import com.pelbeno.siiopa.util.AddressUtil;
import com.pelbeno.siiopa.util.StringUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import org.json.JSONObject;

public class LocationConfigPage extends SetupPage {

    private CustomAutoCompleteTextField cbCountry;
    private CustomAutoCompleteTextField cbState;
    private CustomAutoCompleteTextField cbCity;
    private CustomComboBox cbCountryCode;
    private CustomEditTextField tfAddressLine1;
    private CustomEditTextField tfAddressLine2;
    private CustomEditTextField tfAddressLine3;
    private CustomEditTextField tfZipCode;
    private CustomEditTextField tfPhone;

    /**
     * Fields marked ContextVariable hold the page's values. When the view is built, the address
     * lines, country, state, city and country code are copied into the widgets, and updateModel
     * refreshes them from the widgets.
     */
    @ContextVariable
    private String addressLine1;
    @ContextVariable
    private String addressLine2;
    @ContextVariable
    private String addressLine3;
    @ContextVariable
    private String city;
    @ContextVariable
    private String state;
    @ContextVariable
    private String country;
    @ContextVariable
    private String zipCode;
    @ContextVariable
    private String phone;

    /**
     * Set from the chosen country through AddressUtil. updateModel does not read it; it reads the
     * country-code combo's selection instead.
     */
    @ContextVariable
    private String countryCode;

    /**
     * Its lists, codes and lookups come from the data that load() fills inside loadCountries.
     * Until then, they have no country data to draw on.
     */
    private AddressUtil addressUtil;
    private ProgressBar progressBar;

    public LocationConfigPage() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View mView = inflater.inflate(R.layout.config_location, container, false);

        addressUtil = new AddressUtil(getContext());

        cbCountry = (CustomAutoCompleteTextField) mView.findViewById(R.id.cbCountry);
        cbState = (CustomAutoCompleteTextField) mView.findViewById(R.id.cbState);
        cbCity = (CustomAutoCompleteTextField) mView.findViewById(R.id.cbCity);
        cbCountryCode = (CustomComboBox) mView.findViewById(R.id.cbCountryCode);
        progressBar = (ProgressBar) mView.findViewById(R.id.pbCountryLoad);
        tfAddressLine1 = (CustomEditTextField) mView.findViewById(R.id.tfAddressLine1);
        tfAddressLine2 = (CustomEditTextField) mView.findViewById(R.id.tfAddressLine2);
        tfAddressLine3 = (CustomEditTextField) mView.findViewById(R.id.tfAddressLine3);
        tfZipCode = (CustomEditTextField) mView.findViewById(R.id.tfZipCode);
        tfPhone = (CustomEditTextField) mView.findViewById(R.id.tfPhone);

        // Address lines are capped at 90 characters; country, state, city, zip code and phone are
        // capped at 60.
        tfAddressLine1.setLength(90);
        tfAddressLine2.setLength(90);
        tfAddressLine3.setLength(90);
        tfAddressLine1.setText(addressLine1);
        tfAddressLine2.setText(addressLine2);
        tfAddressLine3.setText(addressLine3);

        cbCountry.setLength(60);
        cbState.setLength(60);
        cbCity.setLength(60);
        tfZipCode.setLength(60);
        tfPhone.setLength(60);

        // This first call runs before the country lists are loaded, so it only restores stored
        // text and starts the server country fetch.
        updateView();

        setDummyData();

        addListeners();

        return mView;
    }

    /**
     * Copies the stored country, state, city and country code into the widgets. Every call also
     * starts a new server fetch whose result, while no country is known yet, becomes the shown
     * country and reloads the state list and country code.
     */
    private void updateView() {

        // Each null check leaves the widget's own text alone when nothing is stored for that
        // field.
        if (country != null) {
            cbCountry.setText(country);
        }

        if (state != null) {
            cbState.setText(state);
        }

        if (city != null) {
            cbCity.setText(city);
        }

        if (countryCode != null) {
            // Turns the stored code into a position in the code combo's item list.
            cbCountryCode.setSelection(addressUtil.getCountryCodeIndex(countryCode));
        }

        //fetching the client's country from the server
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return WebClient.get().getClientCountry();
            }

            @Override
            protected void onPostExecute(String country) {
                // A stored, located or chosen country stays.
                if (StringUtils.isNotBlank(LocationConfigPage.this.country))
                    return;
                // countrySelected also stores the value and reloads the state list and country
                // code for it.
                cbCountry.setText(country);
                countrySelected(country);
            }
        }.execute();
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Runs once the view exists, because the load task enables widgets and fills them when it
        // finishes.
        loadCountries(view.getContext());
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    private void loadCountries(Context context) {
        progressBar.setVisibility(View.VISIBLE);
        new AsyncTask() {
            @Override
            protected void onPreExecute() {
                // The three pickers stay disabled while their lists are being loaded, so nothing
                // can be picked from empty lists.
                cbCountry.setEnabled(false);
                cbState.setEnabled(false);
                cbCity.setEnabled(false);
                progressBar.setIndeterminate(true);
            }

            @Override
            protected Object doInBackground(Object[] objects) {

                // load() must come first: loadCurrentLocation may look up a state by city in the
                // loaded data. It may also set the country, city, state and zip before the lists
                // reach the widgets.
                addressUtil.load(getContext());
                loadCurrentLocation();

                return null;
            }

            @Override
            protected void onPostExecute(Object o) {
                progressBar.setVisibility(View.GONE);
                cbCountry.setEnabled(true);
                cbState.setEnabled(true);
                cbCity.setEnabled(true);

                // Pushes the lists and the current country and state into the widgets. The
                // following updateView shows any located values and starts another server country
                // fetch.
                countryLoaded(context);

                updateView();
            }
        }.execute();
    }

    /**
     * Listeners
     */
    public void addListeners() {

        // Each listener passes the picked text to the matching handler, so a country choice
        // refills the states and a state choice refills the cities.
        cbCountry.setFieldValueChangeListener(new FieldValueChangeListener() {
            @Override
            public void valueChanged(Object value) {
                countrySelected(value.toString());
            }
        });

        cbState.setFieldValueChangeListener(new FieldValueChangeListener() {
            @Override
            public void valueChanged(Object value) {
                stateSelected(value.toString());
            }
        });

        cbCity.setFieldValueChangeListener(new FieldValueChangeListener() {
            @Override
            public void valueChanged(Object value) {
                citySelected(value.toString());
            }
        });
    }

    /**
     * Address component selection
     **/
    private void countryLoaded(Context context) {
        cbCountry.setItems(addressUtil.getCountryNames());

        // The code list is filled only when the combo is empty, so a repeated load does not append
        // the codes a second time.
        if (cbCountryCode.getCount() == 0)
            cbCountryCode.setItems(addressUtil.getCountrycodes());

        // Replays the current country and state so the state and city lists match the restored or
        // located values.
        countrySelected(country);
        stateSelected(state);
    }

    private void countrySelected(String country) {
        this.country = country;

        cbState.setItems(addressUtil.getStateNames(country));
        // The country code follows the country name, so changing the country also moves the code
        // combo.
        countryCodeSelected(addressUtil.getCountryCodeString(country));
    }

    private void stateSelected(String state) {
        this.state = state;

        // The city list uses both the stored country field and the state, so it depends on a
        // country having been set first.
        cbCity.setItems(addressUtil.getCityNames(country, state));
    }

    private void citySelected(String city) {
        this.city = city;
    }

    private void countryCodeSelected(String code) {
        countryCode = code;

        cbCountryCode.setSelection(addressUtil.getCountryCodeIndex(code));
    }
    /**
     * Address component selection Ends
     **/

    @SuppressLint("SetTextI18n")
    private void setDummyData() {
    }

    @Override
    public boolean updateModel(JSONObject model) {

        // Checks run in order and return false at the first failing field; fields read before that
        // point keep their new values. The first address line is the only field flagged with an
        // inline error; later failures show a toast and move focus.
        addressLine1 = tfAddressLine1.getText().toString();
        if (StringUtils.isBlank(addressLine1)) {
            tfAddressLine1.setError(getString(R.string.EnterAddress));
            tfAddressLine1.requestFocus();
            return false;
        } else
            tfAddressLine1.setError(null);

        // Lines two and three, like the zip code, are optional and are saved even when empty.
        addressLine2 = tfAddressLine2.getText().toString();
        addressLine3 = tfAddressLine3.getText().toString();

        // Country, state and city are each required, and each is taken as typed or picked text.
        country = cbCountry.getText().toString();
        if (StringUtils.isBlank(country)) {
            Toast.makeText(getContext(), R.string.SelectCountry, Toast.LENGTH_SHORT).show();
            cbCountry.requestFocus();
            return false;
        }
        state = cbState.getText().toString();
        if (StringUtils.isBlank(state)) {
            Toast.makeText(getContext(), R.string.SelectState, Toast.LENGTH_SHORT).show();
            cbState.requestFocus();
            return false;
        }
        city = cbCity.getText().toString();
        if (StringUtils.isBlank(city)) {
			Toast.makeText(getContext(), R.string.SelectCity, Toast.LENGTH_SHORT).show();
			cbCity.requestFocus();
			return false;
		}
        zipCode = tfZipCode.getText().toString();

        // Only the text before the first whitespace in the selected code entry is used as the
        // dial-code lookup key. For example, dial code "+1" with phone text " 555 " gives "+1555".
        String code = cbCountryCode.getSelectedValue().toString();
        String[] split = code.split("\\s+");
        String countryDialCode = addressUtil.getCountryDialCode(split[0].trim());
        phone = countryDialCode.trim() + tfPhone.getText().toString().trim();
        // The blank check reads the raw phone text after phone has already been built, so a
        // rejected entry leaves phone holding only the dial code.
        if (StringUtils.isBlank(tfPhone.getText().toString())) {
            Toast.makeText(getContext(), R.string.EnterPhoneNo, Toast.LENGTH_SHORT).show();
            tfPhone.requestFocus();
            return false;
        }

        try {
            model.put("addressLine1", addressLine1);
            model.put("addressLine2", addressLine2);
            model.put("addressLine3", addressLine3);
            model.put("country", country);
            model.put("state", state);
            model.put("city", city);
            model.put("zipCode", zipCode);
            model.put("phone", phone);

            // Phone and country are also stored in AppConfig, alongside the model.
            AppConfig.put("phone", phone);
            AppConfig.put("country", country);

            return true;
        } catch (Exception e) {
            PosMessageDialog.showError(getContext(), e.getMessage(), e);
            return false;
        }
    }

    /**
     * Runs on the load task's background thread, after load(). The locale is used only when the
     * GPS path left the country blank.
     */
    public void loadCurrentLocation() {
        setLocationUsingGPS();

        if(StringUtils.isBlank(country))
            setCountryFromLocale();
    }


    private void setLocationUsingGPS() {
        try {
            //if country is already set, no need to fetch location again
            if(StringUtils.isNotBlank(country))
                return;

            Context context = getContext();
            LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);

            // Both fine-location permission and an enabled GPS provider are needed; otherwise
            // nothing is changed.
            if (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED && manager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                LocationManager locationManager = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
                // Only the last cached fix is used and no new fix is requested, so a null result
                // leaves every field unchanged.
                Location location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);

                if (location != null) {
                    double longitude = location.getLongitude();
                    double latitude = location.getLatitude();

                    setCurrentLocation(latitude, longitude);
                }
            }
        } catch (Exception e) {
            // Errors, including geocoder IOExceptions, are only logged, so the locale fallback
            // still runs afterwards.
            PosLog.error(getClass(), e);
        }
    }

    private void setCountryFromLocale() {
        Locale current = getCurrentLocale(OroApplication.getInstance().getCurrentContext());
        // getDisplayCountry gives the country name in the default locale's language, or an empty
        // string when the locale has no country. In that case the server fetch can still fill it.
        country = current.getDisplayCountry();
    }

    private Locale getCurrentLocale(Context context) {
        Locale current;
        // From API 24 the first entry of the locale list is used; older versions read the single
        // configuration locale.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            current = context.getResources().getConfiguration().getLocales().get(0);
        } else {
            current = context.getResources().getConfiguration().locale;
        }
        return current;
    }

    //This function is to get the current location: state, city, zip
    private void setCurrentLocation(double latitude, double longitude) throws IOException {
        // geocoder
        Geocoder geocoder = new Geocoder(getActivity(), Locale.getDefault());
        // At most one result is requested; an IOException goes up to setLocationUsingGPS, which
        // logs it.
        List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);

        //filling the address fields from the first geocoded address
        if (addresses != null && addresses.size() > 0) {
            addressLine1 = addresses.get(0).getSubLocality();
            city = addresses.get(0).getLocality();
            country = addresses.get(0).getCountryName();
            // The geocoder's own region is not used; the state is looked up from the city in the
            // data AddressUtil loaded.
            state = addressUtil.findStateByCity( country, city);
            zipCode = addresses.get(0).getPostalCode();

            // Shows the geocoded country, state and city and starts another server country fetch.
            updateView();
        }
    }
}
