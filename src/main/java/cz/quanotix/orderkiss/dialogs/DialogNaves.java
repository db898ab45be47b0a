/*
 * Walks a driver through connecting or disconnecting a trailer and reports it as WebFleet messages
 * through BridgeConn; the ODPOJENI extra picks disconnect. On create it may send a start message
 * and lock the activity. For a disconnect with stored trailers it then shows a pick list in Step0
 * before the number entry screen in Step1; otherwise it goes straight to Step1. Confirming updates
 * the stored trailer set under NAVESY1, unlocks and sends an end message with the number.
 * Cancelling by a storno button or the back key sends a cancel message and unlocks. Both steps
 * swap layouts on the same activity and share the picked trailer through odpojovanyNaves.
 */
package cz.quanotix.orderkiss.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;

import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.adapters.NavesAdapter;
import cz.quanotix.orderkiss.objects.WebFleetMessage;
import cz.quanotix.orderkiss.other.BridgeConn;
import cz.quanotix.orderkiss.other.PreferencesAsistent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

public class DialogNaves extends Activity {

	/**
	 * True for a disconnect, false for a connect; read once in onCreate and used by every step to
	 * choose texts, the message code (ON or PN) and how NAVESY1 is updated.
	 */
	private boolean isOdpojeni = false;
	PreferencesAsistent preferencesAsistent;
	/**
	 * Trailer picked in Step0, used to prefill the Step1 field; stays empty when Step0 is skipped
	 * or only the other-trailer entry is chosen.
	 */
	String odpojovanyNaves = "";

    /**
     * Static flag, true after onStart or onResume and false after onPause, onStop or onDestroy, so
     * it reads true only while a screen of this class is in the foreground.
     */
    public static boolean isShowing;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Touches outside the window do not close it, so the screen is left only through the send,
		// storno or back paths, each of which unlocks.
		this.setFinishOnTouchOutside(false);

		preferencesAsistent = new PreferencesAsistent(this);

		isOdpojeni = getIntent().getBooleanExtra("ODPOJENI", false);

		// start message and activity lock are only sent when nothing is blocked yet
		if((!preferencesAsistent.isBlocked() || (preferencesAsistent.isBlocked() && preferencesAsistent.getBlockedDesignation().equals("PRIPOJENI_NAVESU")) || preferencesAsistent.getBlockedDesignation().equals("ODPOJENI_NAVESU")) && !preferencesAsistent.isBlocked()) {
			// The start message carries the same code as the later end or cancel message, ON for
			// disconnect and PN for connect.
			BridgeConn.sendWebfleetMessage(this, new WebFleetMessage((isOdpojeni ? "ON" : "PN"), WebFleetMessage.EndType.ZACATEK));
			// Locks with a readable label plus a designation; the designation is one of the two
			// values compared against getBlockedDesignation above.
			BridgeConn.blockActivity(DialogNaves.this, (isOdpojeni ? getString(R.string.ODPOJENI) : getString(R.string.PRIPOJENI)) + " " + getString(R.string.NAVESU),(isOdpojeni ? "ODPOJENI_NAVESU" : "PRIPOJENI_NAVESU"));
		}

		// Only a disconnect with at least one stored trailer shows the pick list; a missing or
		// empty NAVESY1 set goes straight to number entry.
		if(isOdpojeni){
			// The set is copied into a new list, so the entry Step0 appends is added to the copy
			// and the stored set stays unchanged.
			Set<String> set = preferencesAsistent.getSharedPreferences().getStringSet("NAVESY1",null);
			if(set != null) {
				final ArrayList<String> naveses = new ArrayList<>(set);
				if (naveses.size() > 0) {
					Step0(naveses);
				} else {
					Step1();
				}
			} else {
				Step1();
			}
		} else {
			Step1();
		}
	}

    private void Step0(final ArrayList<String> naveses){
        setContentView(R.layout.uni_dialog_onlylist);

        // Fixed window size in pixels; Step1 sets it again after its own setContentView.
        getWindow().setLayout(921, 475);

		TextView title = ((TextView) findViewById(R.id.uni_dialog_onlylist_title));
		Button storno = ((Button) findViewById(R.id.uni_dialog_onlylist_storno));
        ListView list = ((ListView) findViewById(R.id.uni_dialog_onlylist_list));

		// Appends the other-trailer entry last, so stored trailers A and B are listed as A, B,
		// then the other entry.
		naveses.add(getString(R.string.JINY_NAVES));

		NavesAdapter adapter = new NavesAdapter(this,naveses);
		list.setDividerHeight(5);

		list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// A stored trailer is copied into odpojovanyNaves for prefill; the other-trailer
				// entry leaves it unchanged, so the user types the number.
				if(!naveses.get(position).equalsIgnoreCase(getString(R.string.JINY_NAVES))){
					odpojovanyNaves = naveses.get(position);
				}
				Step1();
			}
		});

		list.setAdapter(adapter);

		storno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stornoDialog();
			}
		});

        title.setText(getString(R.string.ODPOJENI_NAVESU));
    }

	private void Step1() {
        // Replaces the pick list Step0 set, so this is the final screen for both flows.
        setContentView(R.layout.uni_dialog_smallautocomplete);

        getWindow().setLayout(921, 475);

        TextView title = ((TextView) findViewById(R.id.uni_dialog_smalltext_title));
        TextView subtitle = ((TextView) findViewById(R.id.uni_dialog_smalltext_subtitle));
        final AutoCompleteTextView text = ((AutoCompleteTextView) findViewById(R.id.uni_dialog_smalltext_text));
        Button storno = ((Button) findViewById(R.id.uni_dialog_smalltext_storno));
        Button next = ((Button) findViewById(R.id.uni_dialog_smalltext_next));

        next.setText(getString(R.string.ODESLAT));

        title.setText((isOdpojeni ? getString(R.string.ODPOJENI) : getString(R.string.PRIPOJENI)) + " " + getString(R.string.NAVESU).toLowerCase());
        subtitle.setText(getString(R.string.ZADEJTE_CISLO_NAVESU));

		text.setText(odpojovanyNaves);
		// Typed input is capped at 7 characters.
		text.setFilters(new InputFilter[]{new InputFilter.LengthFilter(7)});

        requestShowKeyboard(text);

        next.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only shows a toast and keeps the screen open.
                if(!text.getText().toString().equalsIgnoreCase("")) {
					// Removes every space and writes the result back, so the stored set and the n
					// parameter both get the compact value, e.g. "1A2 345" becomes "1A2345".
					text.setText(text.getText().toString().replace(" ","").trim());

					if(isOdpojeni){
						Set<String> set = preferencesAsistent.getSharedPreferences().getStringSet("NAVESY1",null);
						if(set != null) {
							ArrayList<String> naveses = new ArrayList<>(set);
							int pos = -1;
							// Matching ignores case; if several entries match, the last one's
							// index wins, and indexOf returns that entry's own position because
							// set entries are distinct.
							for (String naves : naveses) {
								if (naves.equalsIgnoreCase(text.getText().toString())) {
									pos = naveses.indexOf(naves);
								}
							}

							if (pos != -1) {
								try {
									naveses.remove(pos);
								} catch (Exception e) {
									Crashlytics.logException(e);
								}
							}

							// The remaining trailers are written back even when nothing matched;
							// when no set was stored at all, nothing is written.
							Set<String> setnew = new HashSet<>(naveses);
							preferencesAsistent.getSharedPreferences().edit().putStringSet("NAVESY1",setnew).apply();
						}
					} else {
						// A connect adds the number to the stored trailers; the HashSet drops
						// exact duplicates but keeps entries that differ only in case, such as abc
						// and ABC.
						ArrayList<String> naveses = new ArrayList<>();
						Set<String> set = preferencesAsistent.getSharedPreferences().getStringSet("NAVESY1",null);
						if(set != null) {
							for (String naves : set) {
								naveses.add(naves);
							}
						}
						naveses.add(text.getText().toString());
						Set<String> setnew = new HashSet<>(naveses);
						preferencesAsistent.getSharedPreferences().edit().putStringSet("NAVESY1",setnew).apply();
					}
					// The lock is released first, then the end message with the number goes out,
					// and finish closes the screen.
					BridgeConn.unblockActivity(DialogNaves.this);
					WebFleetMessage message = new WebFleetMessage((isOdpojeni ? "ON" : "PN"), WebFleetMessage.EndType.KONEC);
					message.parameters.add(new WebFleetMessage.Parameter("n",text.getText().toString()));
					BridgeConn.sendWebfleetMessage(DialogNaves.this,message);
                    finish();
                } else {
                    Toast.makeText(DialogNaves.this, getString(R.string.ZADEJTE_CISLO_NAVESU), Toast.LENGTH_SHORT).show();
                }
            }
        });

        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	stornoDialog();
            }
        });
	}

	// The back key asks the same question as the storno buttons.
	@Override
	public void onBackPressed() {
		stornoDialog();
	}

	/**
	 * Yes sends a cancel message with the flow's code, unlocks and closes the activity; No only
	 * dismisses the question.
	 */
	private void stornoDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(DialogNaves.this);
		builder.setMessage(getString(R.string.OPRAVDU_ZRUSIT_AKTIVITU) + " " + (isOdpojeni ? getString(R.string.ODPOJENI_NAVESU) : getString(R.string.PRIPOJENI_NAVESU)).toLowerCase());
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.ANO),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						BridgeConn.sendWebfleetMessage(DialogNaves.this, new WebFleetMessage((isOdpojeni ? "ON" : "PN"), WebFleetMessage.EndType.ZRUSENI));
						BridgeConn.unblockActivity(DialogNaves.this);
						dialog.cancel();
						finish();
					}
				});
		builder.setNegativeButton(getString(R.string.NE),
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int id) {
						dialog.cancel();
					}
				});
		AlertDialog alert = builder.create();
		alert.show();
	}

    /**
     * Focuses the field and asks for the soft keyboard; SHOW_IMPLICIT is a request the input
     * method may decline.
     */
    private void requestShowKeyboard(EditText text) {
        text.requestFocus();
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isShowing = true;
    }

    @Override
    protected void onStart() {
        super.onStart();
        isShowing = true;
    }

    @Override
    protected void onStop() {
        super.onStop();
        isShowing = false;
    }

    @Override
    protected void onPause() {
        super.onPause();
        isShowing = false;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isShowing = false;
    }

}
