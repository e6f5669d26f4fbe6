/*
 * A fragment that inflates the airspace layout and requires its host activity to implement
 * OnFragmentInteractionListener; attaching it to any other activity throws at attach time.
 */
package hu.quavitec.dh4djii.View;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import hu.quavitec.dh4djii.R;

import org.json.JSONObject;

/**
 * The airspace tab.
 */
public class AirspaceFragment extends Fragment {

    private JSONObject userData;

    /**
     * Carries no methods; onAttach only checks that the host implements it.
     */
    public interface OnFragmentInteractionListener {

    }

    /**
     * No argument Bundle is set, so there is nothing for the fragment to restore when it is
     * recreated.
     */
    public static AirspaceFragment newInstance() {
        return new AirspaceFragment();
    }

    /**
     * The framework recreates fragments through this empty public constructor, so it must stay.
     */
    public AirspaceFragment() {
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_airspace, container, false);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The check runs after super.onAttach, so a wrong host fails as soon as the fragment is
        // attached, not later during use.
        if (!(context instanceof OnFragmentInteractionListener)) {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    public void setUserData(JSONObject json) {
        this.userData = json;
    }
}
