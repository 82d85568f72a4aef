/*
 * Lets the user pick a country and type a phone number, reformats the number as it is typed using
 * libphonenumber, and passes a valid number on to the confirm-code screen. initSpinner builds
 * three lookups from the JVM's ISO country list: sorted display names shown in the spinner,
 * display name to ISO region, and ISO region to calling code. Picking a country stores its calling
 * code in mCountryCode and re-runs onInputUpdated, which parses the inherited mInput against the
 * selected region and writes the result into the inherited edit text. onAction validates against
 * the same region before navigating.
 */
package com.telraria.huntsman.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.telephony.TelephonyManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.FrameLayout;
import android.widget.Spinner;

import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.telraria.huntsman.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class EnterPhoneNumberFragment extends BasePhoneValidationFragment {

    protected static final String EVENT_ACTION_NUMBER_SUBMIT = "number.submit";
    protected static final String EVENT_ACTION_COUNTRY_SELECT = "country.select";

    /**
     * Calling code of the selected country as digits without "+", e.g. "44"; it stays empty until
     * the spinner reports a selection, so the fallback text and the submitted "phone" argument
     * carry no code before then.
     */
    protected String mCountryCode = "";

    protected Spinner mSpinner;

    protected List<String> mCountryDisplayNames;
    protected Map<String, Integer> mCountryCodeByIso;
    protected Map<String, String> mCountryIsoByDisplayName;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        FrameLayout headerLayout = (FrameLayout) rootView.findViewById(R.id.headerLayout);
        // The header is inflated with attachToRoot false so its layout params come from
        // headerLayout, then added explicitly.
        headerLayout.addView(LayoutInflater.from(getActivity()).inflate(R.layout.element_validation_enter_phone, headerLayout, false));
        return rootView;
    }

    @Override
    protected void mapViews(View view) {
        super.mapViews(view);

        mSpinner = (Spinner) view.findViewById(R.id.countrySpinner);
    }

    @Override
    protected void initActions() {
        super.initActions();

        initSpinner();
    }

    protected void initSpinner() {
        mCountryCodeByIso = new HashMap<>();
        mCountryIsoByDisplayName = new HashMap<>();
        mCountryDisplayNames = new ArrayList<>();

        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();

        TelephonyManager tm = (TelephonyManager) getActivity().getSystemService(Context.TELEPHONY_SERVICE);
        String networkCountryIso = tm.getNetworkCountryIso();
        String networkCountryDisplayName = null;

        for (String isoCountry : Locale.getISOCountries()) {
            int code = phoneUtil.getCountryCodeForRegion(isoCountry);
            // getCountryCodeForRegion returns 0 for regions libphonenumber has no data for;
            // skipping them means every listed name has a code in mCountryCodeByIso.
            if (code != 0) {
                String countryDisplayName = new Locale("", isoCountry).getDisplayName();
                mCountryDisplayNames.add(countryDisplayName);
                mCountryCodeByIso.put(isoCountry, code);
                mCountryIsoByDisplayName.put(countryDisplayName, isoCountry);

                // getNetworkCountryIso gives a lowercase code such as "gb" while Locale gives
                // "GB", hence the case-insensitive match; with no network the value can be empty
                // and nothing is preselected.
                if (isoCountry.compareToIgnoreCase(networkCountryIso) == 0) {
                    networkCountryDisplayName = countryDisplayName;
                }
            }
        }

        // Sorting only reorders the list; lookups go through mCountryIsoByDisplayName, so the maps
        // stay correct.
        Collections.sort(mCountryDisplayNames);

        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_spinner_item, mCountryDisplayNames);
        mSpinner.setAdapter(dataAdapter);

        mSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // position indexes the sorted list, which is the same list the adapter shows.
                String iso = mCountryIsoByDisplayName.get(mCountryDisplayNames.get(position));
                mCountryCode = Integer.toString(mCountryCodeByIso.get(iso));

                // Reformats the current input for the newly chosen region.
                onInputUpdated(mInput);

                trackSimpleEvent(EVENT_CATEGORY, EVENT_ACTION_COUNTRY_SELECT, null);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        if (networkCountryDisplayName != null) {
            mSpinner.setSelection(Math.max(mCountryDisplayNames.indexOf(networkCountryDisplayName), 0));
        }
    }

    @Override
    protected void onInputUpdated(String newValue) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // The selected display name is mapped back to its ISO region, which is the default
            // region parse uses for numbers typed without "+".
            Phonenumber.PhoneNumber number = phoneUtil.parse(newValue, mCountryIsoByDisplayName.get(mSpinner.getSelectedItem().toString()));

            mInputEditText.setText(phoneUtil.format(number, PhoneNumberUtil.PhoneNumberFormat.INTERNATIONAL));
        } catch (NumberParseException e) {
            // Unparseable input is shown raw behind the calling code, e.g. code "44" and input
            // "12" give "+4412".
            mInputEditText.setText("+" + mCountryCode + newValue);
            System.err.println("NumberParseException was thrown: " + e.toString());
        }
    }

    protected boolean isValidPhoneNumber(String region, String phoneNumber) {
        PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
        try {
            // The region is the two-letter code of the selected spinner item, not a calling code.
            Phonenumber.PhoneNumber phone = phoneUtil.parse(phoneNumber, region);
            // Checks length and prefix against the region's metadata, not just that parsing
            // succeeded.
            return phoneUtil.isValidNumber(phone);
        } catch (NumberParseException e) {
            System.err.println("NumberParseException was thrown: " + e.toString());
            return false;
        }
    }

    @Override
    protected void onAction() {
        if (isValidPhoneNumber(mCountryIsoByDisplayName.get(mSpinner.getSelectedItem().toString()), mInput)) {
            trackSimpleEvent(EVENT_CATEGORY, EVENT_ACTION_NUMBER_SUBMIT, null);

            Bundle args = new Bundle();
            // Calling code and raw input are joined without "+", e.g. "44" and "2079460000" give
            // "442079460000".
            args.putString("phone", mCountryCode + mInput);

            mNavigationHandler.openFragment(CheckConfirmCodeFragment.class, true, args);
        }
    }
}
