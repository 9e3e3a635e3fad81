/*
 * Lets the user edit a postal address made of country, state, city and a free-text line, starting
 * from the profile held by QuavodorApplication. Country, state and city lists are requested
 * through UserManager with the tags GET_COUNTRIES, GET_STATES and GET_CITIES. onAPIResponse routes
 * each reply by its tag into an adapter, and the adapter reports a pick back through getCountry,
 * getState or getCity. A new country clears state and city, and a new state clears city, so a
 * lower level is reset whenever a higher one changes. The state field is shown for India and
 * hidden for other countries. The save button's touch handler checks the fields, copies picked ids
 * and names into the shared profile, and posts address, city_id, state_id and country_id through
 * AuthManager; a successful reply stores the profile and finishes the activity.
 */
package com.quavodor.modules.user_profile.user.controller.fragments;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import com.quavodor.R;
import com.quavodor.application.QuavodorApplication;
import com.quavodor.application.controller.BaseActivity;
import com.quavodor.application.model.data.AppData;
import com.quavodor.application.model.listener.OnAPIResponseListener;
import com.quavodor.application.utilities.NetworkUtils;
import com.quavodor.modules.ana.utils.Utils;
import com.quavodor.modules.app_init_auth.model.data.NewProfileData;
import com.quavodor.modules.app_init_auth.model.maneger.AuthManager;
import com.quavodor.modules.app_init_auth.model.parser.AuthParser;
import com.quavodor.modules.user_profile.user.controller.Adapters.CityAdapter;
import com.quavodor.modules.user_profile.user.controller.Adapters.CountryAdapter;
import com.quavodor.modules.user_profile.user.controller.Adapters.StateAdapter;
import com.quavodor.modules.user_profile.user.model.data.Place;
import com.quavodor.modules.user_profile.user.model.listeners.InterfaceGetValue;
import com.quavodor.modules.user_profile.user.model.manager.UserManager;
import com.quavodor.modules.user_profile.user.model.parser.UserParser;
import com.quavodor.modules.user_profile.user.util.CustomTextWatcher;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;

/**
 * Suppresses the unchecked-cast warnings where onAPIResponse casts responseData.getData() to
 * List<Place>; because of type erasure, that cast checks only that the object is a List.
 */
@SuppressWarnings("unchecked")
public class UpdateAddressFragment extends Fragment implements
        OnAPIResponseListener, InterfaceGetValue
{
    private int themeColor;

    /**
     * Returns a bare instance with no argument Bundle, so a caller has nothing to pass in.
     */
    public static Fragment newInstance()
    {
        Fragment fragment = new UpdateAddressFragment();
        return fragment;
    }

    /**
     * Three cascading pickers. The adapter set on each one reports a pick back through this
     * fragment's InterfaceGetValue methods.
     */
    private AutoCompleteTextView mUpdateUserCountry = null;
    private AutoCompleteTextView mUpdateUserState;
    private AutoCompleteTextView mUpdateUserCity;

    /**
     * Values read from the stored profile in getInitValues. Before any country is picked this
     * session, UserCountry is also the fallback country name in getCities.
     */
    private String UserAddress;
    private String UserCity;
    private String UserState;
    private String UserCountry;
    /**
     * Names chosen from the dropdowns this session. UserSelectedCountry starts as an empty string,
     * so the equalsIgnoreCase calls on it in the state touch handler work before a pick;
     * getCountry sets the state and city names back to null.
     */
    private String UserSelectedCity;
    private String UserSelectedState;
    private String UserSelectedCountry ="";

    private ImageView mCrossImageView;

    private EditText et_address_username_edit_textView;

    /**
     * Ids reported by the adapters, as strings. Null means nothing was picked at that level since
     * the last reset; the request builders then use the profile's stored int id turned into a
     * string, so 4 becomes "4".
     */
    private String mUserSelectedCountryId;
    private String mUserSelectedStateId;
    private String mUserSelectedCityId;
    /**
     * Text of the address field, captured when the save button is released.
     */
    private String mUserFilledAddress;

    public void OnSucessfullyVerified(int random){}

    private Button mSaveBtn;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState)
    {

        super.onCreateView(inflater, container, savedInstanceState);
        View v = inflater.inflate(R.layout.update_your_address, container,
                false);
        // Views must be bound first, because every later step touches the fields found here. The
        // country list request starts before the form is prefilled and the listeners are attached;
        // its reply is handled in onAPIResponse under GET_COUNTRIES.
        InitializeUI(v);
        getCountryList();
        getInitValues();
        getActivityOnClickListeners();
        return v;
    }

    /**
     * Prefills the form from the profile held by QuavodorApplication, not from fragment
     * arguments.
     */
    private void getInitValues()
    {
        UserAddress = QuavodorApplication.getInstance().getNewProfileData()
                .getAddress();
        UserCity = QuavodorApplication.getInstance().getNewProfileData()
                .getCityName();
        UserState = QuavodorApplication.getInstance().getNewProfileData()
                .getStateName();
        UserCountry = QuavodorApplication.getInstance().getNewProfileData()
                .getCountryName();

        // A stored country of India shows the state field. Any other stored country, or none,
        // hides it and shows the city field directly.
        if (!TextUtils.isEmpty(UserCountry) && UserCountry.equalsIgnoreCase("India"))
        {
        	
            mUpdateUserState.setVisibility(View.VISIBLE);
        }
        else
        {
        	
            mUpdateUserState.setVisibility(View.GONE);
            mUpdateUserCity.setVisibility(View.VISIBLE);
        }

        if (!TextUtils.isEmpty(UserCountry))
        { 
            mUpdateUserCountry.setText(UserCountry);
            // Setting the selection to the text length puts the cursor at the end of the prefilled
            // text.
            mUpdateUserCountry.setSelection(UserCountry.length());   
        }
        if (!TextUtils.isEmpty(UserState))
        {
            mUpdateUserState.setText(UserState);
            mUpdateUserState.setSelection(UserState.length());
        }
        else
        {
            // Only the hint is set, so getText stays empty and the save handler's isEmpty check
            // catches a missing state.
            mUpdateUserState.setHint("Select State");
        }
        if (!TextUtils.isEmpty(UserCity))
        {
            mUpdateUserCity.setText(UserCity);
            mUpdateUserCity.setSelection(UserCity.length());
        }
        else
        {
            mUpdateUserCity.setHint("Select City");
        }
        if (!TextUtils.isEmpty(UserAddress))
        {
            et_address_username_edit_textView.setText(UserAddress);
        }
        // The address field is made visible and touch-focusable on every open, whether or not
        // there was stored text.
        et_address_username_edit_textView.setVisibility(View.VISIBLE);
        et_address_username_edit_textView.setFocusableInTouchMode(true);
        et_address_username_edit_textView
                .setBackgroundResource(R.drawable.textfield_focused_holo_dark);
    }

    private void getCountryList()
    {
        // onAPIResponse routes replies by this tag string, so it has to match the GET_COUNTRIES
        // branch there exactly.
        new UserManager(new UserParser(), this)
                .getCountriesList("GET_COUNTRIES");
    }

    private void setColorTheme()
    {
    }

    private void InitializeUI(View view)
    {
        mCrossImageView = (ImageView) view.findViewById(R.id.image_view);
        mUpdateUserCountry = (AutoCompleteTextView) view
                .findViewById(R.id.s_profileupdate_country);
        mUpdateUserState = (AutoCompleteTextView) view
                .findViewById(R.id.s_profileupdate_state);
        mUpdateUserCity = (AutoCompleteTextView) view
                .findViewById(R.id.s_profileupdate_city);
        et_address_username_edit_textView = (EditText) view
                .findViewById(R.id.address_username_edit_textView);
        // UserAddress is still unset at this point because getInitValues runs afterwards; the
        // stored text is filled in there.
        et_address_username_edit_textView.setText(UserAddress);
        mSaveBtn = view.findViewById(R.id.btn_save);
    }

    @Override
    public void onAPIResponse(AppData responseData, String TAG_NAME)
    {
        // A reply can arrive after the fragment has left its activity. Without this guard, the
        // BaseActivity calls below would throw a NullPointerException.
        if (getActivity() == null)
        {
            return;
        }
        ((BaseActivity) getActivity()).hideProgressDialog();
        // Past the activity check, every reply re-enables the save button, which the save handler
        // disables before posting.
        mSaveBtn.setEnabled(true);

        // A null response only hides the dialog and re-enables the button; no message is shown.
        if (responseData != null)
        {
            if (responseData.isSucceeded())
            {
                // Tags are compared with case-sensitive equals against the strings passed to the
                // managers. A successful reply with a tag that matches no branch does nothing.
                if (TAG_NAME.equals("UPDATE_USER_PROFILE_TAG"))
                {

                    // These names hold the last picks. A name not picked this session is left as
                    // stored in the profile.
                    NewProfileData newData = QuavodorApplication.getInstance().getNewProfileData();
                    if (!TextUtils.isEmpty(UserSelectedCity)) newData.setCityName(UserSelectedCity);
                    if (!TextUtils.isEmpty(UserSelectedState)) newData.setStateName(UserSelectedState);
                    if (!TextUtils.isEmpty(UserSelectedCountry)) newData.setCountryName(UserSelectedCountry);
                    // Failures from AuthManager.updateUserProfile are caught and printed, so the
                    // in-memory profile is still stored and the screen still closes.
                    try {
                        AuthManager mAuthManager = new AuthManager();
                        mAuthManager.updateUserProfile(newData);
                    }
                    catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The same profile object is set back on the application, so other screens
                    // that read getNewProfileData see the new names.
                    QuavodorApplication.getInstance().setNewProfileData(newData);

                    Toast.makeText(getActivity(), "Profile updated successfully",
                            Toast.LENGTH_LONG).show();
                    ((BaseActivity) getActivity()).finish();
                }

                else if (TAG_NAME.equals("GET_COUNTRIES"))
                {
                    if (responseData != null)
                    {
                        if (responseData.isSucceeded())
                        {
                            // Each successful list reply builds a new adapter, replacing any
                            // earlier one, and opens the dropdown at once.
                            setcountryList((List<Place>) responseData.getData());
                        }
                        else
                        {
                            ((BaseActivity) getActivity())
                                    .handleCommonErrors(responseData);
                        }
                    }
                }
                else if (TAG_NAME.equals("GET_STATES"))
                {
                    if (responseData.isSucceeded())
                    {
                        setStateList((List<Place>) responseData.getData());
                    }
                    else
                    {
                        ((BaseActivity) getActivity())
                                .handleCommonErrors(responseData);
                    }
                }
                else if (TAG_NAME.equals("GET_CITIES"))
                {
                    if (responseData.isSucceeded())
                    {
                        setCityList((List<Place>) responseData.getData());
                    }
                    else
                    {
                        ((BaseActivity) getActivity())
                                .handleCommonErrors(responseData);
                    }
                }
            }
            else
            {
                ((BaseActivity) getActivity()).handleCommonErrors(responseData);
            }
        }
    }

    /**
     * The button is re-enabled before the activity check, so it is usable again even when no
     * message can be shown; the error text is then shown as a short toast.
     */
    @Override
    public void onInternalServerError(String error, String TAG_NAME)
    {
        mSaveBtn.setEnabled(true);
        if (getActivity() != null)
        {
            ((BaseActivity) getActivity()).hideProgressDialog();
            ((BaseActivity) getActivity()).showShortToast(error);
        }
    }

    @Override
    public void onAPIParsingException(JSONException exception, String TAG_NAME)
    {
        mSaveBtn.setEnabled(true);
        if (getActivity() != null)
        {
            ((BaseActivity) getActivity()).hideProgressDialog();
            ((BaseActivity) getActivity())
                    .showShortToast(exception.toString());
        }

    }

    /**
     * Kept so the touch handlers can reuse a loaded list. The state and city adapters are set to
     * null when a higher level is picked, which forces a fresh fetch.
     */
    CountryAdapter countryAdapter;

    public void setcountryList(List<Place> countryList)
    {

        // Passing this fragment as the last argument is what lets the adapter call getCountry when
        // a country is picked.
        countryAdapter = new CountryAdapter(getActivity(),
                R.layout.e_spinner_item, countryList, this);
        mUpdateUserCountry.setAdapter(countryAdapter);
        countryAdapter.setNotifyOnChange(true);
        mUpdateUserCountry.showDropDown();
    }

    StateAdapter stateAdapter;

    public void setStateList(List<Place> stateList)
    {
        // This fragment is passed as the callback, so a pick from the list reaches getState.
        stateAdapter = new StateAdapter(getActivity(), R.layout.e_spinner_item,
                stateList, this);
        mUpdateUserState.setAdapter(stateAdapter);
        stateAdapter.setNotifyOnChange(true);
        mUpdateUserState.showDropDown();

    }

    CityAdapter cityAdapter;

    public void setCityList(List<Place> cityList)
    {
        // This fragment is passed as the callback, so a pick from the list reaches getCity.
        cityAdapter = new CityAdapter(getActivity(), R.layout.e_spinner_item,
                cityList, this);
        mUpdateUserCity.setAdapter(cityAdapter);
        cityAdapter.setNotifyOnChange(true);
        mUpdateUserCity.showDropDown();

    }
    @Override
    public void getCountry(String mUserSelectedCountryId, String country)
    {
        // The picked id and name are stored first, because the branch test below and getStates or
        // getCities read them.
        this.mUserSelectedCountryId = mUserSelectedCountryId;
        this.UserSelectedCountry = country;
        mUpdateUserCountry.setText(country);
        mUpdateUserCountry.setSelection(country.length());
        mUpdateUserCountry.dismissDropDown();
        // Dropping the lower adapters makes the state and city touch handlers fetch new lists
        // instead of showing those of the previous country.
        stateAdapter = null;
        cityAdapter = null;
        // Java groups this as (id non-empty and equal to "1", ignoring case) or (name equal to
        // India, ignoring case), so either test sends the user to the state picker. country must
        // not be null, since setSelection above already calls country.length().
        if (!TextUtils.isEmpty(this.mUserSelectedCountryId) && this.mUserSelectedCountryId.equalsIgnoreCase("1") || UserSelectedCountry.equalsIgnoreCase("India"))
        {
            mUpdateUserState.setEnabled(true);
            mUpdateUserState.setVisibility(View.VISIBLE);
            // City stays disabled until a state is picked; getState enables it again.
            mUpdateUserCity.setEnabled(false);
            mUpdateUserState.requestFocus();
            mUpdateUserState.setCursorVisible(true);
            getStates();
        }
        else
        {
            // For any other country the state field is hidden and cities are requested by country
            // id.
            mUpdateUserState.setVisibility(View.GONE);
            mUpdateUserCity.setEnabled(true);
            mUpdateUserCity.setVisibility(View.VISIBLE);
            mUpdateUserCity.requestFocus();
            mUpdateUserCity.setCursorVisible(true);
            getCities();
        }
        // In both branches this runs after the fetch is started: the lower fields are emptied and
        // their placeholders shown.
        mUpdateUserState.setHint("Select State");
        mUpdateUserCity.setHint("Select City");

        mUpdateUserCity.setText("");
        mUpdateUserState.setText("");
        UserSelectedState = "Select State";
        UserSelectedCity = "Select City";

        // When this method ends, the state and city ids and names are all null. A save without new
        // lower picks then falls back to the profile's stored ids.
        mUserSelectedCityId = null;
        mUserSelectedStateId = null;
        UserSelectedCity = null;
        UserSelectedState = null;
    }


    @Override
    public void getState(String mUserSelectedStateId, String state)
    {
        // The state is stored before getCities is called, because getCities reads
        // mUserSelectedStateId; the city level is cleared and re-enabled for the new list.
        this.mUserSelectedStateId = mUserSelectedStateId;
        this.UserSelectedState = state;
        mUpdateUserState.setText(state);

        mUpdateUserState.setSelection(state.length());
        mUpdateUserState.dismissDropDown();
        cityAdapter = null;
        mUpdateUserCity.setHint("Select City");
        mUpdateUserCity.setText("");
        mUpdateUserCity.requestFocus();
        mUpdateUserCity.setCursorVisible(true);
        mUpdateUserCity.setEnabled(true);
        mUpdateUserCity.setClickable(true);
        getCities();

    }

    @Override
    public void getCity(String mUserSelectedCityId, String city)
    {
        // City is the last level, so this only records the pick and closes the dropdown. city must
        // not be null.
        this.UserSelectedCity = city;
        this.mUserSelectedCityId = mUserSelectedCityId;
        mUpdateUserCity.setText(city);
        mUpdateUserCity.setSelection(city.length());
        mUpdateUserCity.dismissDropDown();
    }

    private void getCities()
    {
        // A picked id wins; a null id falls back to the profile's stored id as a string. For
        // example, with no state picked and a stored state id of 12, stateId is "12".
        String countryId = this.mUserSelectedCountryId;
        String stateId = this.mUserSelectedStateId;
        if (this.mUserSelectedCountryId == null)
        {
            countryId = QuavodorApplication.getInstance().getNewProfileData().getMnCountryId() + "";
        }
        if (this.mUserSelectedStateId == null)
        {
            stateId = QuavodorApplication.getInstance().getNewProfileData().getMnStateId() + "";
        }
        // This comparison is case-sensitive, unlike the equalsIgnoreCase checks elsewhere.
        // Before any country is picked this session, the stored country name is used.
        String country = TextUtils.isEmpty(UserSelectedCountry) ? UserCountry : UserSelectedCountry;
        if ("India".equals(country))
        {
            // For India, cities are requested by state id, so picking state "12" under India sends
            // 12.
            new UserManager(new UserParser(stateId, country),
                    this).getCitiesList("GET_CITIES",
                    Utils.parseInt(stateId, 0), country);
        }
        else
        {
            // Other countries are requested by country id together with the picked name, which is
            // still the empty string if no country was picked this session.
            new UserManager(new UserParser(countryId, UserSelectedCountry),
                    this).getCitiesList("GET_CITIES",
                    Utils.parseInt(countryId, 0), UserSelectedCountry);
        }
    }

    private void getStates()
    {
        // States are requested by country id. Before any country pick, the profile's stored id is
        // used, so a stored 4 sends 4.
        String countryId = this.mUserSelectedCountryId;
        if (this.mUserSelectedCountryId == null)
        {
            countryId = QuavodorApplication.getInstance().getNewProfileData().getMnCountryId() + "";
        }
        new UserManager(new UserParser(), this).getStatesList("GET_STATES",
                Utils.parseInt(countryId, 0));
    }

    @SuppressLint("ClickableViewAccessibility")
    private void getActivityOnClickListeners()
    {

        // Touching the country field only opens the list already loaded; it never sends a new
        // request.
        mUpdateUserCountry.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (NetworkUtils.isConnected(getActivity()))
                {
                    mUpdateUserCountry.showDropDown();
                }
                else
                {
                    Toast.makeText(getActivity(),"No Internet Access! Please check your network settings and try again.",Toast.LENGTH_SHORT).show();
                }
                // Returning false lets the field handle the touch as usual, so it still takes
                // focus and keyboard input.
                return false;
            }
        });

        new CustomTextWatcher(mUpdateUserCountry, getActivity());

        mUpdateUserState.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {

                if (NetworkUtils.isConnected(getActivity()))
                {
                    // The country field must hold some text, whether typed, picked or prefilled,
                    // before a state list can be opened.
                    if (mUpdateUserCountry.getText().toString().trim()
                            .length() > 0)
                    {
                        // A loaded, non-empty list is shown without a new request.
                        if (stateAdapter != null && stateAdapter.getCount() > 0)
                        {
                            mUpdateUserState.showDropDown();
                        }

                        else if (QuavodorApplication.getInstance()
                                .getNewProfileData().getMnCountryId() != 1)
                        {

                            // UserSelectedCountry starts as an empty string, so before any pick
                            // this always takes the cities branch.
                            if (UserSelectedCountry.equalsIgnoreCase("India"))
                            {
                                getStates();
                            }
                            else
                            {
                                getCities();
                            }
                        }
                        else
                        {
                            getStates();
                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity(),
                                "Please enter the country", Toast.LENGTH_SHORT)
                                .show();
                    }
                }
                else
                {
                    Toast.makeText(getActivity(),"No Internet Access! Please check your network settings and try again.",Toast.LENGTH_SHORT).show();
                }

                return false;
            }
        });

        new CustomTextWatcher(mUpdateUserState, getActivity());

        mUpdateUserCity.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                if (NetworkUtils.isConnected(getActivity()))
                {
                    // The city handler also needs only country text. With no loaded cities it
                    // calls getCities, which uses the state id or the country id as described
                    // there.
                    if (mUpdateUserCountry.getText().toString().trim().length() > 0)
                    {
                        if (cityAdapter != null
                                && cityAdapter.getCount() > 0)
                        {
                            mUpdateUserCity.showDropDown();
                        }
                        else
                        {
                            getCities();
                        }
                    }
                    else
                    {
                        Toast.makeText(getActivity(), "Please enter the country", Toast.LENGTH_SHORT).show();
                    }
                }
                else
                {
                    Toast.makeText(getActivity(),"No Internet Access! Please check your network settings and try again.",Toast.LENGTH_SHORT).show();
                }
                return false;
            }
        });

        new CustomTextWatcher(mUpdateUserCity, getActivity());

        // The handler returns true for every event, so the button's own touch handling never runs
        // and a click listener would not fire. Returning true on ACTION_DOWN keeps the gesture
        // coming, so ACTION_UP reaches this code.
        mSaveBtn.setOnTouchListener(new View.OnTouchListener()
        {

            @Override
            public boolean onTouch(View v, MotionEvent event)
            {
                int action = event.getAction();
                // Nothing happens on press; all work is done on release.
                if (action == MotionEvent.ACTION_DOWN)
                {
                }

                else if (action == MotionEvent.ACTION_UP)
                {
                    // All four values are read from the fields' current text, not from the
                    // picked-name fields, so typed text also passes validation.
                    String updateCountrySelectedItem = mUpdateUserCountry
                            .getText().toString();
                    String updateStateSelectedItem = mUpdateUserState.getText()
                            .toString();
                    String updateCitySelectedItem = mUpdateUserCity.getText()
                            .toString();
                    mUserFilledAddress = et_address_username_edit_textView
                            .getText().toString();

                    // An exact, case-sensitive match on the field text chooses the branch that
                    // requires a state. Any other text, including other spellings of the same
                    // country, goes to the branch without a state.
                    if (updateCountrySelectedItem.equals("India"))
                    {
                        if (updateCountrySelectedItem.equals("Select Country"))
                        {
                            Toast.makeText(getActivity(),
                                    "Please select your country",
                                    Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        else if (TextUtils.isEmpty(updateStateSelectedItem) || updateStateSelectedItem.equals("Select State"))
                        {
                            Toast.makeText(getActivity(),
                                    "Please select your state",
                                    Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        else if (TextUtils.isEmpty(updateCitySelectedItem) || updateCitySelectedItem.equals("Select City"))
                        {
                            Toast.makeText(getActivity(),
                                    "Please select your city",
                                    Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        else if (mUserFilledAddress == null
                                || mUserFilledAddress.equals(""))
                        {
                            Toast.makeText(getActivity(),
                                    "Please save your address first",
                                    Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        else
                        {
                            // A picked state and city are written into the shared profile even
                            // when no country was picked this session.
                            if (mUserSelectedStateId!= null) {
                                QuavodorApplication.getInstance().getNewProfileData().setMnStateId(Utils.parseInt(mUserSelectedStateId, 0));
                                QuavodorApplication.getInstance().getNewProfileData().setStateName(UserSelectedState);
                            }
                            if (mUserSelectedCityId != null) {
                                QuavodorApplication.getInstance().getNewProfileData().setMnCityId(Utils.parseInt(mUserSelectedCityId, 0));
                                QuavodorApplication.getInstance().getNewProfileData().setCityName(UserSelectedCity);
                            }

                            // The country is written only when all three levels were picked this
                            // session, and state and city are then written again along with it.
                            if(mUserSelectedCityId != null && mUserSelectedStateId != null && mUserSelectedCountryId != null) {
                                QuavodorApplication.getInstance().getNewProfileData()
                                        .setMnCountryId(Utils.parseInt(mUserSelectedCountryId, 0));
                                QuavodorApplication.getInstance().getNewProfileData().setCountryName(UserSelectedCountry);

                                QuavodorApplication.getInstance().getNewProfileData()
                                        .setMnStateId(Utils.parseInt(mUserSelectedStateId, 0));
                                QuavodorApplication.getInstance().getNewProfileData().setStateName(UserSelectedState);

                                QuavodorApplication.getInstance().getNewProfileData()
                                        .setMnCityId(Utils.parseInt(mUserSelectedCityId, 0));
                                QuavodorApplication.getInstance().getNewProfileData().setCityName(UserSelectedCity);


                            }

                            if (mUserFilledAddress != null)
                            {
                                ((BaseActivity) getActivity())
                                        .showProgressDialog();
                                // Levels not picked this session are sent as the profile's stored
                                // ids. For example, stored country 4 with state 7 and city 30
                                // picked gives country_id "4", state_id "7" and city_id "30".
                                if (mUserSelectedCountryId == null)
                                {
                                    mUserSelectedCountryId = QuavodorApplication
                                            .getInstance()
                                            .getNewProfileData().getMnCountryId()
                                            + "";
                                }
                                if (mUserSelectedStateId == null)
                                {
                                    mUserSelectedStateId = QuavodorApplication
                                            .getInstance()
                                            .getNewProfileData().getMnStateId()
                                            + "";
                                }
                                if (mUserSelectedCityId == null)
                                {
                                    mUserSelectedCityId = QuavodorApplication
                                            .getInstance()
                                            .getNewProfileData().getMnCityId()
                                            + "";
                                }
                                // A disabled view's touch listener is not called, so disabling the
                                // button keeps further touches out of this handler. onAPIResponse,
                                // once past its activity check, and the two error callbacks enable
                                // it again.
                                mSaveBtn.setEnabled(false);
                                Map<String, String> postParameters = new HashMap<String, String>();
                                postParameters
                                        .put("address", mUserFilledAddress);
                                postParameters.put("city_id",
                                        mUserSelectedCityId);
                                postParameters.put("state_id",
                                        mUserSelectedStateId);
                                postParameters.put("country_id",
                                        mUserSelectedCountryId);
                                AuthManager mAuthManager = new AuthManager(
                                        new AuthParser(),
                                        UpdateAddressFragment.this);
                                // onAPIResponse handles the UPDATE_USER_PROFILE_TAG reply by
                                // storing the picked names and closing the screen.
                                mAuthManager.updateProfile(
                                        "UPDATE_USER_PROFILE_TAG",
                                        postParameters,
                                        QuavodorApplication.getInstance()
                                                .getLoggedInUserId());
                            }
                        }
                    }
                    
                    else
                    {
                        // Without India no state is required; only the country placeholder, the
                        // city and the address are checked.
                        if (updateCountrySelectedItem.equals("Select Country"))
                        {
                            Toast.makeText(getActivity(),
                                    "Please select your country",
                                    Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        else if (TextUtils.isEmpty(updateCitySelectedItem) || updateCitySelectedItem.equals("Select City"))
                        {
                            Toast.makeText(getActivity(),
                                    "Please select your city",
                                    Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        else if (mUserFilledAddress == null
                                || mUserFilledAddress.equals(""))
                        {
                            Toast.makeText(getActivity(),
                                    "Please save your address first",
                                    Toast.LENGTH_SHORT).show();
                            return true;
                        }
                        else
                        {
                            if (mUserSelectedCityId != null) {
                                QuavodorApplication.getInstance().getNewProfileData().setMnCityId(Utils.parseInt(mUserSelectedCityId, 0));
                                QuavodorApplication.getInstance().getNewProfileData().setCityName(UserSelectedCity);
                            }

                            // With both city and country picked, the profile's state becomes id 0
                            // named Others. For example, picking country "9" and city "44" leaves
                            // mUserSelectedStateId null. It is then filled from the profile as
                            // "0", so the request sends country_id "9", state_id "0" and city_id
                            // "44".
                            if(mUserSelectedCityId != null  && mUserSelectedCountryId != null) {
                                QuavodorApplication.getInstance().getNewProfileData()
                                        .setMnCountryId(Utils.parseInt(mUserSelectedCountryId, 0));
                                QuavodorApplication.getInstance().getNewProfileData().setCountryName(UserSelectedCountry);

                                QuavodorApplication.getInstance().getNewProfileData()
                                        .setMnStateId(0);
                                QuavodorApplication.getInstance().getNewProfileData().setStateName("Others");

                                QuavodorApplication.getInstance().getNewProfileData()
                                        .setMnCityId(Utils.parseInt(mUserSelectedCityId, 0));
                                QuavodorApplication.getInstance().getNewProfileData().setCityName(UserSelectedCity);


                                if (mUserSelectedCountryId == null) {
                                     mUserSelectedCountryId = QuavodorApplication.getInstance().getNewProfileData().
                                                getMnCountryId() + "";
                                     mUserSelectedStateId = QuavodorApplication.getInstance().getNewProfileData().
                                            getMnStateId() + "";
                                    mUserSelectedCityId = QuavodorApplication.getInstance().getNewProfileData().
                                            getMnCityId() + "";
                                }
                            }

                            if (mUserFilledAddress != "")
                            {
                                mSaveBtn.setEnabled(false);
                                if (mUserSelectedCountryId == null)
                                {
                                    mUserSelectedCountryId = QuavodorApplication
                                            .getInstance()
                                            .getNewProfileData().getMnCountryId()
                                            + "";
                                }
                                if (mUserSelectedStateId == null)
                                {
                                    mUserSelectedStateId = QuavodorApplication
                                            .getInstance()
                                            .getNewProfileData().getMnStateId()
                                            + "";
                                }
                                if (mUserSelectedCityId == null)
                                {
                                    mUserSelectedCityId = QuavodorApplication
                                            .getInstance()
                                            .getNewProfileData().getMnCityId()
                                            + "";
                                }
                                // The address is put into the profile before sending, so the
                                // success handler stores it along with the names.
                                QuavodorApplication.getInstance()
                                        .getNewProfileData()
                                        .setAddress(mUserFilledAddress);
                                Map<String, String> postParameters = new HashMap<String, String>();
                                postParameters
                                        .put("address", mUserFilledAddress);
                                postParameters.put("city_id",
                                        mUserSelectedCityId);
                                postParameters.put("state_id",
                                        mUserSelectedStateId);
                                postParameters.put("country_id",
                                        mUserSelectedCountryId);
                                AuthManager mAuthManager = new AuthManager(
                                        new AuthParser(),
                                        UpdateAddressFragment.this);
                                mAuthManager.updateProfile(
                                        "UPDATE_USER_PROFILE_TAG",
                                        postParameters,
                                        QuavodorApplication.getInstance()
                                                .getLoggedInUserId());
                            }
                        }
                    }
                }
                // Returning true consumes the release here, as the early returns after a
                // validation toast do.
                return true;
            }
        });
    }
}
