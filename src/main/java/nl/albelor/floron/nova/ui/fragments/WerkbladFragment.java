/*
 * Shows the werkblad layout as a fragment. It registers for the options menu but adds no items to
 * it, and it inflates its view without binding any widgets.
 */
package nl.albelor.floron.nova.ui.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import nl.albelor.floron.nova.R;

public class WerkbladFragment extends Fragment {
	TextView textView1, textView2,textView3,textView4,textView5,textView6;

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Needed so the host calls onCreateOptionsMenu below.
		this.setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_werkblad, container, false);

	}

	public void insertBezoekdag() {

	}

	@Override
	public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {

	}

}
