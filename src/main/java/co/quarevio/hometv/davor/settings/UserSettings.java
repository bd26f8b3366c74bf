/*
 * Shows the signed-in user's stored account details, the app version and a logout button. init
 * reads each value from the shared key-value storage and the global package data into text fields,
 * using a localised placeholder for missing ones. onCreateView then copies those fields into the
 * views, so init must run before the view is created or the views receive unset values.
 */
package co.quarevio.hometv.davor.settings;

import android.app.Fragment;
import android.content.pm.PackageInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import co.quarevio.hometv.L10N;
import co.quarevio.hometv.R;
import co.quarevio.hometv.activity.BaseActivity;
import co.quarevio.hometv.application.App;
import co.quarevio.hometv.utilities.KeyValueStorage;
import co.quarevio.hometv.utilities.Utilities;
import co.quarevio.hometv.widget.SpectarData;

public class UserSettings extends Fragment {

    /**
     * Display values computed by init and copied into the views by onCreateView.
     */
    private CharSequence name;
    private CharSequence packet;
    private CharSequence id;
    private CharSequence email;
    private CharSequence ratingType;
    private CharSequence rating;
    private CharSequence subscriberId;
    private CharSequence username;
    private CharSequence date;
    private CharSequence updatedAt;
    private CharSequence maxAllowedDevices;
    private CharSequence activeDevices;

    private TextView nameV;
    private TextView packetV;
    private TextView idV;
    private TextView emailV;
    private TextView ratingTypeV;
    private TextView ratingV;
    private TextView subscriberIdV;
    private TextView usernameV;
    private TextView dateV;
    private TextView maxAllowedDevicesV;
    private TextView activeDevicesV;
    private TextView updatedAtV;
    private TextView verV;
    private View v;

    public void init() {
        // Localised placeholder shown for each missing value.
        String UNKNOWN_INFO = L10N.getTarget("settings/lbl_unknown", "(nema informacija)");
        KeyValueStorage store = App.getStorage();

        // Name and surname are joined with a space, so two empty values give a single space, which
        // the trim check turns into the placeholder.
        name = store.readString("name", "") + " " + store.readString("surname", "");
        if (TextUtils.isEmpty(name.toString().trim()))
            name = UNKNOWN_INFO;

        // Package text comes from the global package data; an empty result from toString is
        // replaced by the placeholder further down.
        packet =  (SpectarData.packages == null) ? UNKNOWN_INFO : SpectarData.packages.toString();
        id = store.readString("application_id", UNKNOWN_INFO);
        email = store.readString("email", UNKNOWN_INFO);

        ratingType = store.readString("ratingType", UNKNOWN_INFO);
        rating = store.readString("rating", UNKNOWN_INFO);
        // A stored rating of exactly "0" is shown as the localised rating-off message instead of
        // the number.
        if ("0".equals(rating))
            rating = L10N.getTarget("settings_user/lbl_rating_off","Roditeljska zaštita je isključena.");

        subscriberId = store.readString("externalId", UNKNOWN_INFO);
        username = store.readString("username", UNKNOWN_INFO);

        // -1 marks a missing timestamp.
        long updatedAtMillis = store.readLong("profileUpdatedAt", -1L);

        maxAllowedDevices = store.readString("maxAllowedDevices", UNKNOWN_INFO);
        activeDevices = store.readString("activeDevices", UNKNOWN_INFO);

        packet = packet.length() > 0 ? packet:UNKNOWN_INFO;
        date = store.readString("subscriptionExpirationDate", UNKNOWN_INFO);

        // The stored value is in milliseconds and is divided by 1000 before formatting as
        // dd.MM.yyyy in UTC; for example 1500000000000 is passed on as 1500000000.
        updatedAt =  updatedAtMillis != -1L ? Utilities.getUTCTime(updatedAtMillis / 1000L, "dd.MM.yyyy"):UNKNOWN_INFO;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (container == null)
            return null;

        v = inflater.inflate(R.layout.user_layout, container, false);

        if (v == null)
            return v;

        L10N.getTarget("settings/lbl_unknown", "(nema informacija)");

        final View dateDivider = v.findViewById(R.id.date_divider);
        final View dateHolder = v.findViewById(R.id.date_holder);
        final View packetDivider = v.findViewById(R.id.packet_divider);
        final View packetHolder = v.findViewById(R.id.packet_holder);

        // For the HRT app type the subscription date and package rows are hidden together with
        // their dividers.
        if (App.getCurrentType() == App.Type.HRT) {
            dateDivider.setVisibility(View.GONE);
            dateHolder.setVisibility(View.GONE);
            packetDivider.setVisibility(View.GONE);
            packetHolder.setVisibility(View.GONE);
        }

        nameV = (TextView)v.findViewById(R.id.name);
        packetV = (TextView)v.findViewById(R.id.packet);
        dateV = (TextView)v.findViewById(R.id.date);
        idV = (TextView)v.findViewById(R.id.id);
        verV = (TextView) v.findViewById(R.id.ver);
        emailV = (TextView)v.findViewById(R.id.email);

        maxAllowedDevicesV = (TextView)v.findViewById(R.id.max_allowed_devices);
        activeDevicesV = (TextView)v.findViewById(R.id.active_devices);

        ratingV = (TextView)v.findViewById(R.id.rating);
        subscriberIdV = (TextView)v.findViewById(R.id.subscriber_id);

        usernameV = (TextView)v.findViewById(R.id.subscriber_username);

        // The texts come from fields set by init; no storage is read here.
        nameV.setText(name);
        packetV.setText(packet);
        dateV.setText(date);
        idV.setText(id);
        emailV.setText(email);
        maxAllowedDevicesV.setText(maxAllowedDevices);
        activeDevicesV.setText(activeDevices);

        ratingV.setText(rating);
        subscriberIdV.setText(subscriberId);
        usernameV.setText(username);

        PackageInfo pInfo = Utilities.getPackageInfo();
        // The version name comes from the package info, with a separate localised placeholder when
        // that info is unavailable.
        verV.setText(pInfo != null ? pInfo.versionName:L10N.getTarget("settings_user/lbl_unknown", "(nije poznato)"));

        Button btnLogout = (Button) v.findViewById(R.id.btn_logout);
        // Logout is handed to the host activity, which is cast to BaseActivity.
        btnLogout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((BaseActivity)getActivity()).logout();
            }
        });

        return v;
    }
}
