/*
 * Collects the smoker's currency, price per pack, cigarettes per day and cigarettes per pack, and
 * stores them through a DatabaseHelper opened in onCreate and closed in onDestroy. onCreateView
 * fills the widgets from stored values, using defaults where a value reads as -1. Changing the
 * currency stores its rate at once. The three numbers are stored only when Next is pressed and all
 * of them parse; the screen is then replaced by CessationNationFragment.
 */
package com.ixvovel.ronald.cessationnation.settings;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.ixvovel.ronald.cessationnation.CessationNationFragment;
import com.ixvovel.ronald.cessationnation.R;
import com.ixvovel.ronald.cessationnation.database.DatabaseHelper;

public class CessationNationCigaretteInfoScreenFragment extends Fragment {

	/**
	 * Created in onCreate and used by onCreateView and both listeners, so it depends on the
	 * framework calling onCreate first; onDestroy closes it.
	 */
	DatabaseHelper dbHelper = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		dbHelper = new DatabaseHelper(getActivity(), "userinfo", null,
				DatabaseHelper.CURRENT_VERSION);
	}

	@Override
	public void onDestroy() {
		// Closed before super.onDestroy; the listeners that use it belong to this fragment's view
		// and are not called after this point.
		dbHelper.close();
		super.onDestroy();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		final View view = inflater.inflate(R.layout.settings_cigarette_info,
				container, false);

		final Spinner currency = (Spinner) view
				.findViewById(R.id.settingsCurrencyValue);
		// The rates follow the order of the currency spinner's entries. The stored currency shows,
		// so the listener, which fires on the first layout too, keeps its rate.
		final float[] rates = { 1, 1.35f, 0.01f, 1.60f, 1.10f, 0.97f, 0.93f, 0.031f, 0.016f, 0.16f };
		for (int pos = 0; pos < rates.length; pos++) {
			// The stored rate is cast to float and compared exactly, so it matches only a value
			// that came from this array. A rate not in the array leaves the spinner on its default
			// entry.
			if (rates[pos] == (float) dbHelper.getConversionRate()) {
				currency.setSelection(pos);
			}
		}

		// Stores the conversion rate for the currency at the selected position
		currency.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int pos, long id) {
				// A position past the last rate stores nothing and keeps the previous rate.
				if (pos < rates.length) {
					dbHelper.setConversionRate(rates[pos]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}

		});

		final EditText pricePerPack = (EditText) view
				.findViewById(R.id.settingsPricePerPackValue);
		// -1 means no price has been stored yet, so the field shows 6.50 instead of "-1".
		pricePerPack
				.setText(dbHelper.getPricePerPack() == -1 ? "6.50" : dbHelper
						.getPricePerPack() + "");

		final EditText cigarettesPerDay = (EditText) view
				.findViewById(R.id.settingsCigarettePerDayValue);
		// Same rule as the price: an unset count shows 20.
		cigarettesPerDay
				.setText(dbHelper.getCigarettesPerDay() == -1 ? "20"
						: dbHelper.getCigarettesPerDay() + "");

		final EditText cigarettesPerPack = (EditText) view
				.findViewById(R.id.settingsCigarettePerPackValue);
		// An unset pack size also shows 20.
		cigarettesPerPack
				.setText(dbHelper.getCigarettesPerPack() == -1 ? "20"
						: dbHelper.getCigarettesPerPack() + "");

		final Button nextButton = (Button) view.findViewById(R.id.nextButton);

		nextButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				EditText pricePerPack = (EditText) view
						.findViewById(R.id.settingsPricePerPackValue);
				// Every field is read before any is saved; empty or non-numeric text, or a decimal
				// count, keeps the user on this screen with nothing saved.
				double ppp;
				long cpd;
				long cpp;
				try {
					ppp = Double.parseDouble(pricePerPack.getText()
							.toString());
					EditText cigarettesPerDay = (EditText) view
							.findViewById(R.id.settingsCigarettePerDayValue);
					cpd = Long.parseLong(cigarettesPerDay.getText().toString());

					EditText cigarettesPerPack = (EditText) view
							.findViewById(R.id.settingsCigarettePerPackValue);
					cpp = Long.parseLong(cigarettesPerPack.getText()
							.toString());
				} catch (NumberFormatException e) {
					Toast.makeText(getActivity(), R.string.enter_numbers, Toast.LENGTH_SHORT).show();
					return;
				}
				// Values are stored exactly as parsed; a negative number or zero is stored as
				// typed.
				dbHelper.setPricePerPack(ppp);
				dbHelper.setCigarettesPerDay(cpd);
				dbHelper.setCigarettesPerPack(cpp);

				// Adding the replace to the back stack lets Back return to this screen with its
				// fields filled in again from the database.
				getFragmentManager()
						.beginTransaction()
						.replace(R.id.content_frame,
								new CessationNationFragment(),
								"cessationnation")
						.addToBackStack("cessationnation").commit();
			}
		});
		return view;
	}

}
