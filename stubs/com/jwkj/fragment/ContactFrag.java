// Stand-in for the camera SDK's ContactFrag (com.jwkj.fragment): the camera list tab. Shows what
// it stands in for.
package com.jwkj.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

public class ContactFrag extends Fragment {
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView text = new TextView(getActivity());
        text.setId(android.R.id.text1);
        text.setText("Cameras (stand-in for the camera SDK's ContactFrag)");
        return text;
    }
}
