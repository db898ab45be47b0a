/*
 * Runs the unloading report as one activity that swaps layouts screen by screen, then reports the
 * outcome as a WebFleet command status message through BridgeConn. onCreate sends the start
 * message, blocks other activities and, for the driver's own order, asks the ProConnect SDK to
 * move the active order to STARTED_WORK. Each StepN method calls setContentView and wires its
 * buttons to the next step, filling the shared fields status, vaha, jmenoZakaznika,
 * soucasnaVyhrada and vyhrady along the way. DialogVyberKomodity and DialogFoto run as
 * sub-activities whose results come back through onActivityResult under request codes 1 to 8. The
 * flow ends either in send(), which marks the order FINISHED, copies photos and sends the end
 * message, or in finallyStorno(), which resets the order to STARTED and sends the cancel message.
 */
package cz.quanotix.orderkiss.dialogs;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Environment;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.FunctionalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetFunctionalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.SetTechnicalOrderStateRequest;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.TechnicalOrderState;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

import cz.quanotix.orderkiss.PlanPrepravy;
import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.objects.WebFleetMessage;
import cz.quanotix.orderkiss.other.AuxiliaryClass;
import cz.quanotix.orderkiss.other.BridgeConn;
import cz.quanotix.orderkiss.other.DecimalDigitsInputFilter;
import cz.quanotix.orderkiss.other.PreferencesAsistent;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;

public class DialogVykladka extends Activity {
/**
 * Taken from the ORDER_NUMBER extra, with null replaced by "". It is the "p" parameter of every
 * message unless the other-order mode is on, and it is always part of the copied photo file names.
 */
String orderNumber;
/**
 * The default is overwritten in onCreate by the SPZ extra, whatever that extra holds. It is read
 * only when building photo file names in send().
 */
String spz = "UNKWNOWN";
	/**
	 * Set by the Step3 buttons. In send() it becomes the first "m" parameter (BV, VV or NV). It
	 * stays NULL only if send() runs before Step3, and then no code is added.
	 */
	Status status = Status.NULL;
	ProConnectSdk proConnectSdk;
	/**
	 * Finished reservations in the order they were confirmed. Step12 and Step13 append to it, and
	 * send() turns each entry into a run of parameters and copies its photos.
	 */
	private ArrayList<Vyhrada> vyhrady = new ArrayList<Vyhrada>();
	/**
	 * The reservation being filled in. Step4 and Step8 replace it with a fresh instance, and
	 * onActivityResult writes the sub-activity results into it. It must therefore be set before
	 * any DialogVyberKomodity or DialogFoto result arrives.
	 */
	Vyhrada soucasnaVyhrada;
	PreferencesAsistent preferencesAsistent;
	/**
	 * Stays "" unless Step0 stores a non-empty name. send() adds the "Z" parameter only when it is
	 * not "".
	 */
	String jmenoZakaznika = "";
	/**
	 * -1.0 marks "no weight entered". Only Step2A, for use case "M", replaces it, and send() adds
	 * the "t" parameter only when it differs from -1.0.
	 */
	Double vaha = -1.0;

	/**
	 * Static, so other code can check whether this dialog is in the foreground without an
	 * instance. The lifecycle callbacks at the end of the class set it to true on start and resume
	 * and to false on pause, stop and destroy.
	 */
	public static boolean isShowing = false;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// A touch outside the window does not close the dialog. The flow can end only through
		// send(), the storno confirmation or a cancelled sub-activity.
		setFinishOnTouchOutside(false);
		proConnectSdk = new ProConnectSdk(this);
		preferencesAsistent = new PreferencesAsistent(this);
		Intent intent = getIntent();
		orderNumber = intent.getStringExtra("ORDER_NUMBER");
		spz = intent.getStringExtra("SPZ");
		// Later code concatenates and compares orderNumber, so an absent extra becomes an empty
		// string here.
		if (orderNumber == null) {
			orderNumber = "";
		}

		// The outer test passes when nothing is blocked or the block is this activity's own
		// "VYKLADKA". The inner test then requires that nothing is blocked at all, so the start
		// message, the block and the order-state request run only when no activity is blocked. The
		// step screens below are shown in either case.
		if (!preferencesAsistent.isBlocked() || preferencesAsistent.getBlockedDesignation().equals("VYKLADKA")) if (!preferencesAsistent.isBlocked()) {
			// Opening message of the activity (EndType.ZACATEK). Its counterparts are the KONEC
			// message in send() and the ZRUSENI message in finallyStorno().
			WebFleetMessage message = new WebFleetMessage("VK", WebFleetMessage.EndType.ZACATEK);
			message.setSendType(WebFleetMessage.SendType.COMMAND_STATUS);
			// In other-order mode the "p" parameter carries the stored other order number instead
			// of the intent's order number. send() and finallyStorno() make the same choice, so
			// all three messages name the same order.
			if (preferencesAsistent.isOtherOrder()) {
				message.parameters.add(new WebFleetMessage.Parameter("p", preferencesAsistent.getOtherOrderNumber()));
			} else {
				message.parameters.add(new WebFleetMessage.Parameter("p", orderNumber));
			}
			BridgeConn.sendWebfleetMessage(this,message);
			// The designation "VYKLADKA" passed here is the value the check above compares against
			// getBlockedDesignation(). Both send() and finallyStorno() release the block through
			// unblockActivity.
			BridgeConn.blockActivity(this,getString(R.string.VYKLADKA), "VYKLADKA");
			// The SDK order state is changed only for the driver's own order. In other-order mode
			// the SDK is never touched, here or in send() and finallyStorno().
			if(!preferencesAsistent.isOtherOrder()) {
				proConnectSdk.executeTask(new ProConnectTask<Object>() {
					@Override
					protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
						Log.d("proConnectOrderKISS", "[" + "51 (" + String.valueOf(System.currentTimeMillis()) + ")" + "]" + "STARTING");
						// With no active order the task only logs STARTING and FINISH and changes
						// nothing.
						Order order = proConnectSdk.getOrderClient().getActiveOrder();
						if (order != null) {
							// The state is requested only when the order lists STARTED_WORK among
							// its allowed functional states, and only if it is not already in that
							// state, so repeating the activity does not send a duplicate request.
							if (order.allowedFunctionalOrderStates.contains(FunctionalOrderState.STARTED_WORK)) {
								if (order.orderState.functionalOrderState != FunctionalOrderState.STARTED_WORK) {
									proConnectSdk.getOrderClient().setFunctionalOrderState(new SetFunctionalOrderStateRequest(order.id, FunctionalOrderState.STARTED_WORK));
								}
							} else {
								// The toast is posted through runOnUiThread because this method
								// runs inside the SDK task, not on the activity's UI thread.
								DialogVykladka.this.runOnUiThread(new Runnable() {
											  @Override
											  public void run() {
												  Toast.makeText(DialogVykladka.this, getString(R.string.NELZE_NASTAVIT_STAV_PRIKAZU), Toast.LENGTH_LONG).show();
											  }
										  });
								// A disallowed state is reported twice: as an administrator
								// message, and as an error status with code
								// ACTIVITIES-E007-NOT_ALLOWED, which is sent under
								// ReportingType.Always.
								BridgeConn.sendMessage(DialogVykladka.this,"Pro správce systému: ACTIVITIES-E007-NOT_ALLOWED - Nelze změnit stav jízdního příkazu na hodnotu FunctionalOrderState.STARTED_WORK.", BridgeConn.ReportingType.Administrator);
								BridgeConn.sendStatusMessage(DialogVykladka.this, BridgeConn.ReportingChannel.Error,new String[]{"ERROR","ACTIVITIES-E007-NOT_ALLOWED","Nelze změnit stav jízdního příkazu na hodnotu FunctionalOrderState.STARTED_WORK."}, BridgeConn.ReportingType.Always);
							}
						}
						Log.d("proConnectOrderKISS", "[" + "51 (" + String.valueOf(System.currentTimeMillis()) + ")" + "]" + "FINISH");
						return null;
					}

					@Override
					protected void onFailure(ErrorInfo error) {
						super.onFailure(error);
						Log.d("proConnectOrderKISS", "[" + "51 (" + String.valueOf(System.currentTimeMillis()) + ")" + "]" + "FAILURE " + error.errorDescription + error.errorCode + error.errorCodeName);
						DialogVykladka.this.runOnUiThread(new Runnable() {
										  @Override
										  public void run() {
											  Toast.makeText(DialogVykladka.this, getString(R.string.NEPODARILO_NASTAVIT_STAV_PRIKAZU), Toast.LENGTH_LONG).show();
										  }
									  });
						BridgeConn.sendMessage(DialogVykladka.this, "Pro správce systému: ACTIVITIES-F008-FAILURE - Nelze změnit stav jízdního příkazu na hodnotu FunctionalOrderState.STARTED_WORK.", BridgeConn.ReportingType.Administrator);
						BridgeConn.sendStatusMessage(DialogVykladka.this, BridgeConn.ReportingChannel.Error,new String[]{"ERROR","ACTIVITIES-F008-FAILURE","Nelze změnit stav jízdního příkazu na hodnotu FunctionalOrderState.STARTED_WORK."}, BridgeConn.ReportingType.Always);
					}
				});
			}
		}
		// The other-order mode first asks for a customer name (Step0). Otherwise the flow starts
		// at the completion question (Step1).
		if (preferencesAsistent.isOtherOrder()) {
			Step0();
		} else {
			Step1();
		}
	}

	private void Step0() {
		// Asks for the customer name. Its "next" button leads to Step1, the same screen the
		// own-order path starts on.
		setContentView(R.layout.uni_dialog_smalltext);

		getWindow().setLayout(921, 475);
		TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
		TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
		final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
		Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
		Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

		title.setText(getString(R.string.VYKLADKA));
		subtitle.setText(getString(R.string.JMENO_ZAKAZNIKA));

		// The name field accepts at most 50 characters. Step5 and Step9 apply the same limit to
		// their text fields.
		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(50);
		text.setFilters(FilterArray);

		requestShowKeyboard(text);

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty name shows a toast and keeps the driver on this screen, so
				// jmenoZakaznika is set only to a non-empty value.
				if (!text.getText().toString().equalsIgnoreCase("")) {
					jmenoZakaznika = text.getText().toString();
					Step1();
				} else {
					Toast.makeText(DialogVykladka.this, getString(R.string.ZADEJTE_JMENO_ZAKAZNIKA), Toast.LENGTH_SHORT).show();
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

	/**
	 * Asks whether the unloading is finished. "Yes" continues to Step2A, "no" goes to Step2, which
	 * sends the driver back here. The flow cannot move on until the driver answers yes.
	 */
	private void Step1() {
		setContentView(R.layout.uni_dialog_2but);

		getWindow().setLayout(921, 475);
		TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
		TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
		Button positiveButton = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
		Button negativeButton = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
		Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

		title.setText(getString(R.string.VYKLADKA));
		subtitle.setText(getString(R.string.UZ_JSI_DOKONCIL) + " " + getString(R.string.VYKLADKU) + "?");

		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Step2A();
			}
		});
		negativeButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Step2();
			}
		});
		storno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stornoDialog();
			}
		});
	}

	/**
	 * Reuses the two-button layout as a one-button notice. The negative button is made invisible,
	 * and OK returns to Step1.
	 */
	private void Step2() {
		setContentView(R.layout.uni_dialog_2but);

		getWindow().setLayout(921, 475);
		TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
		TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
		Button positiveButton = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
		Button negativeButton = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
		Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

		title.setText(getString(R.string.VYKLADKA));
		subtitle.setText(getString(R.string.TAK_DOKONCETE) + " " + getString(R.string.VYKLADKU) + "");

		positiveButton.setText(getString(R.string.OK));
		negativeButton.setVisibility(View.INVISIBLE);

		positiveButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Step1();
			}
		});
		storno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stornoDialog();
			}
		});
	}

	/**
	 * Only use case "M" asks for the unloaded weight. Every other use case skips straight to Step3
	 * and leaves vaha at -1.0.
	 */
	private void Step2A() {
		if (preferencesAsistent.getUsecase().equalsIgnoreCase("M")) {
			setContentView(R.layout.uni_dialog_smalltext);

			TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
			TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
			final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
			Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
			Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

			title.setText(getResources().getString(R.string.VYKLADKA));
			subtitle.setText(getResources().getString(R.string.KOLIK_JSI_VYLOZIL_TUN));

			InputFilter[] filterArray = new InputFilter[1];
			// Restricts what can be typed into the weight field, using the arguments 2 and 1.
			filterArray[0] = new DecimalDigitsInputFilter(2, 1);
			text.setFilters(filterArray);
			// Shows a numeric keyboard that allows a decimal point. Double.valueOf below relies on
			// the text being a number.
			text.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
			requestShowKeyboard(text);

			next.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (!text.getText().toString().replace(".", "").equalsIgnoreCase("")) {
						// Parsed only when the field is neither empty nor a lone '.'. Otherwise
						// it shows an error and stays on this screen.
						DialogVykladka.this.vaha = Double.valueOf(text.getText().toString());
						Step3();
					} else {
						text.setError(getResources().getString(R.string.ZADEJTE_HMOTNOST));
					}
				}
			});

			storno.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					stornoDialog();
				}
			});
		} else {
			// Without the weight screen, vaha keeps -1.0, so send() adds no "t" parameter.
			Step3();
		}
	}

	/**
	 * Chooses the unloading outcome and stores it in status. "Without reservation" sends at once.
	 * "With reservation" goes to the reservation list (Step8), and "not unloaded" goes to the
	 * reason list (Step4).
	 */
	private void Step3() {
		setContentView(R.layout.uni_dialog_3but);

		TextView title = (TextView) findViewById(R.id.uni_dialog_3but_title);
		TextView subtitle = (TextView) findViewById(R.id.uni_dialog_3but_subtitle);
		Button first = (Button) findViewById(R.id.uni_dialog_3but_first);
		Button second = (Button) findViewById(R.id.uni_dialog_3but_second);
		Button third = (Button) findViewById(R.id.uni_dialog_3but_third);
		Button storno = (Button) findViewById(R.id.uni_dialog_3but_storno);

		title.setText(getString(R.string.VYKLADKA));

		first.setText(getString(R.string.VYLOZENO) + " " + getString(R.string.BEZ_VYHRAD));
		second.setText(getString(R.string.VYLOZENO) + " " + getString(R.string.S_VYHRADOU));
		third.setText(getString(R.string.NEVYLOZENO));

		// This path reaches send() with vyhrady empty, so the message carries only p, the optional
		// Z and t, and m=BV.
		first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				status = Status.VYLOZENO_BEZ_VYHRAD;
				send();
			}
		});

		second.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				status = Status.VYLOZENO_S_VYHRADOU;
				Step8();
			}
		});

		// NEVYLOZENO loops through Step4, Step7 and Step12. Each loop adds one Vyhrada whose
		// duvodNevylozeno is set.
		third.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				status = Status.NEVYLOZENO;
				Step4();
			}
		});

		storno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stornoDialog();
			}
		});
	}

	/**
	 * Starts a new "not unloaded" entry. Step12's "yes" button re-enters here, and every entry
	 * gets a fresh Vyhrada, so the earlier entries already added to vyhrady are not overwritten.
	 */
	private void Step4() {

		soucasnaVyhrada = new Vyhrada();

		setContentView(R.layout.uni_dialog_3but);

		TextView title = (TextView) findViewById(R.id.uni_dialog_3but_title);
		TextView subtitle = (TextView) findViewById(R.id.uni_dialog_3but_subtitle);
		Button first = (Button) findViewById(R.id.uni_dialog_3but_first);
		Button second = (Button) findViewById(R.id.uni_dialog_3but_second);
		Button third = (Button) findViewById(R.id.uni_dialog_3but_third);
		Button storno = (Button) findViewById(R.id.uni_dialog_3but_storno);

		title.setText(getString(R.string.VYKLADKA));

		subtitle.setText(getString(R.string.PROC_NEVYLOZENO));
		first.setText(getString(R.string.ZAVRENO));
		second.setText(getString(R.string.ODMITNUTO_NEPREVZATO));
		third.setText(getString(R.string.JINY_DUVOD));

		// ZAVRENO skips the commodity picker and goes straight to the dispatch question. For this
		// reason send() writes no commodity parameters for ZAVRENO entries.
		first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soucasnaVyhrada.duvodNevylozeno = DuvodNevylozeno.ZAVRENO;
				Step7();
			}
		});

		// ODMITNUTO needs a refusal reason first, chosen in Step6.
		second.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soucasnaVyhrada.duvodNevylozeno = DuvodNevylozeno.ODMITNUTO;
				Step6();
			}
		});

		// JINY_DUVOD first asks for a free-text reason in Step5.
		third.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soucasnaVyhrada.duvodNevylozeno = DuvodNevylozeno.JINY_DUVOD;
				Step5();
			}
		});

		storno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stornoDialog();
			}
		});
	}

	/**
	 * Free-text reason for a "not unloaded" entry. It is stored in jinaVyhrada, and then the
	 * commodity is picked under request code 5, whose result leads to Step7.
	 */
	private void Step5() {
		setContentView(R.layout.uni_dialog_smalltext);

		TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
		TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
		final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
		Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
		Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

		title.setText(getString(R.string.VYKLADKA));

		subtitle.setText(getString(R.string.JAKY_JINY_DUVOD));
		requestShowKeyboard(text);

		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(50);
		text.setFilters(FilterArray);

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty reason shows a toast and does not open the picker.
				if (!text.getText().toString().equalsIgnoreCase("")) {
					soucasnaVyhrada.jinaVyhrada = text.getText().toString();
					Intent intent = new Intent(DialogVykladka.this, DialogVyberKomodity.class);
					intent.putExtra("TITLE_NAME", getString(R.string.VYKLADKA));
					intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
					// In other-order mode the picker receives the literal "OTHER" instead of an
					// order number. Every DialogVyberKomodity launch in this class does the same.
					intent.putExtra("ORDER_NUMBER", preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber);
					intent.putExtra("CODE", "#VK1");
					startActivityForResult(intent, 5);
				} else {
					Toast.makeText(DialogVykladka.this, getString(R.string.ZADEJTE_JINY_DUVOD), Toast.LENGTH_SHORT).show();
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

	/**
	 * Chooses why the goods were refused. Each choice records duvodOdmitnuti and opens the
	 * commodity picker. The request code decides what happens next: 2 and 5 go to Step7, while 1
	 * first opens the photo dialog.
	 */
	private void Step6() {
		setContentView(R.layout.uni_dialog_3but);

		TextView title = (TextView) findViewById(R.id.uni_dialog_3but_title);
		TextView subtitle = (TextView) findViewById(R.id.uni_dialog_3but_subtitle);
		Button first = (Button) findViewById(R.id.uni_dialog_3but_first);
		Button second = (Button) findViewById(R.id.uni_dialog_3but_second);
		Button third = (Button) findViewById(R.id.uni_dialog_3but_third);
		Button storno = (Button) findViewById(R.id.uni_dialog_3but_storno);

		title.setText(getString(R.string.VYKLADKA));

		subtitle.setText(getString(R.string.DUVOD_ODMITNUTI));
		first.setText(getString(R.string.ZAMENA));
		second.setText(getString(R.string.POSKOZENO));
		third.setText(getString(R.string.ZRUSENA_OBJEDNAVKA));

		// Request code 2: after the commodity result, onActivityResult goes straight to Step7
		// without photos.
		first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soucasnaVyhrada.duvodOdmitnuti = DuvodOdmitnuti.ZAMENA;
				Intent intent = new Intent(DialogVykladka.this, DialogVyberKomodity.class);
				intent.putExtra("TITLE_NAME", getString(R.string.VYKLADKA));
				intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
				intent.putExtra("ORDER_NUMBER", preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber);
				intent.putExtra("CODE", "#VKZ1");
				startActivityForResult(intent, 2);
			}
		});

		// Request code 1: the commodity result opens DialogFoto (request 7). send() later reports
		// the number of photos ("f") only for POSKOZENO, the one refusal reason whose path takes
		// photos.
		second.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soucasnaVyhrada.duvodOdmitnuti = DuvodOdmitnuti.POSKOZENO;
				Intent intent = new Intent(DialogVykladka.this, DialogVyberKomodity.class);
				intent.putExtra("TITLE_NAME", getString(R.string.VYKLADKA));
				intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
				intent.putExtra("ORDER_NUMBER", preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber);
				intent.putExtra("CODE", "#VKP1");
				startActivityForResult(intent, 1);
			}
		});

		// Shares request code 5 with Step5, so the result handling is the same: store the
		// commodity, then go to Step7.
		third.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soucasnaVyhrada.duvodOdmitnuti = DuvodOdmitnuti.ZRUSENA_OBJEDNAVKA;
				Intent intent = new Intent(DialogVykladka.this, DialogVyberKomodity.class);
				intent.putExtra("TITLE_NAME", getString(R.string.VYKLADKA));
				intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
				intent.putExtra("ORDER_NUMBER", preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber);
				intent.putExtra("CODE", "#VK1");
				startActivityForResult(intent, 5);
			}
		});

		storno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stornoDialog();
			}
		});
	}

	/**
	 * Asks whether the entry was reported to dispatch, for the "not unloaded" path. Both answers
	 * go to Step12, which appends the entry, so each pass through here adds exactly one Vyhrada.
	 */
	private void Step7() {
		setContentView(R.layout.uni_dialog_2but);

		TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
		TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
		Button yes = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
		Button no = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
		Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

		title.setText(getString(R.string.VYKLADKA));

		subtitle.setText(getString(R.string.BYLA_VYHRADA_ZAZNAMENANA));

		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soucasnaVyhrada.hlasenoNaDispecink = true;
				Step12();
			}
		});

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soucasnaVyhrada.hlasenoNaDispecink = false;
				Step12();
			}
		});

		storno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stornoDialog();
			}
		});
	}

	/**
	 * Starts a new "unloaded with reservation" entry. Step13's "yes" button re-enters here for the
	 * next reservation, with a fresh Vyhrada each time.
	 */
	private void Step8() {

		soucasnaVyhrada = new Vyhrada();

		setContentView(R.layout.uni_dialog_8but);

		TextView title = (TextView) findViewById(R.id.uni_dialog_8but_title);
		TextView subtitle = (TextView) findViewById(R.id.uni_dialog_8but_subtitle);
		Button storno = (Button) findViewById(R.id.uni_dialog_8but_storno);
		Button first = (Button) findViewById(R.id.uni_dialog_8but_btn1);
		Button second = (Button) findViewById(R.id.uni_dialog_8but_btn2);
		Button third = (Button) findViewById(R.id.uni_dialog_8but_btn3);
		Button fourth = (Button) findViewById(R.id.uni_dialog_8but_btn4);
		Button fifth = (Button) findViewById(R.id.uni_dialog_8but_btn5);
		Button sixth = (Button) findViewById(R.id.uni_dialog_8but_btn6);
		Button seventh = (Button) findViewById(R.id.uni_dialog_8but_btn7);
		Button last = (Button) findViewById(R.id.uni_dialog_8but_btn8);

		title.setText(getString(R.string.VYKLADKA));

		subtitle.setText(getString(R.string.DUVOD_VYHRADY));
		first.setText(getString(R.string.POSKOZENE_ZBOZI));
		second.setText(getString(R.string.POSKOZENE_OBAL));
		third.setText(getString(R.string.NESOUHLASI_S_DISPOZICEMI));
		fourth.setText(getString(R.string.PRIJEMCE_NEPOTVRDIL) + " " + "DL / CMR");
		fifth.setText(getString(R.string.RIDIC_NEBYL_PRIPUSTEN_K) + " " + getString(R.string.VYKLADCE));
		sixth.setText(getString(R.string.JINA_VYHRADA));
		// The eight-button layout is used for six choices, so the last two buttons are hidden but
		// still take up their space.
		seventh.setVisibility(View.INVISIBLE);
		last.setVisibility(View.INVISIBLE);

		// Request code 3: the commodity result opens DialogFoto under request 8, and the photos
		// then lead to Step11. POSKOZENY_OBAL below uses the same code and takes the same path.
		first.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.POSKOZENE_ZBOZI;
				Intent intent = new Intent(DialogVykladka.this, DialogVyberKomodity.class);
				intent.putExtra("TITLE_NAME", getString(R.string.VYKLADKA));
				intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
				intent.putExtra("ORDER_NUMBER", preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber);
				intent.putExtra("CODE", "#VKP1");
				startActivityForResult(intent, 3);
			}
		});

		second.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.POSKOZENY_OBAL;
				Intent intent = new Intent(DialogVykladka.this, DialogVyberKomodity.class);
				intent.putExtra("TITLE_NAME", getString(R.string.VYKLADKA));
				intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
				intent.putExtra("ORDER_NUMBER", preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber);
				intent.putExtra("CODE", "#VKP1");
				startActivityForResult(intent, 3);
			}
		});

		// Request code 4 is handled like code 3 (commodity, then photos under request 8), with a
		// different CODE extra passed to the picker.
		third.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.NESOUHLASI_S_DISPOZICEMI;
				Intent intent = new Intent(DialogVykladka.this, DialogVyberKomodity.class);
				intent.putExtra("TITLE_NAME", getString(R.string.VYKLADKA));
				intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
				intent.putExtra("ORDER_NUMBER", preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber);
				intent.putExtra("CODE", "#VKD1");
				startActivityForResult(intent, 4);
			}
		});

		// DLCMR asks what happened to the document (Step10) and opens no commodity picker. send()
		// therefore skips commodity parameters for it.
		fourth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.DLCMR;
				Step10();
			}
		});

		// NEPRIPUSTENO goes straight to the dispatch question with no commodity or photos, which
		// matches the exclusion in send().
		fifth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.NEPRIPUSTENO;
				Step11();
			}
		});

		// JINA_VYHRADA first asks for a description (Step9), then picks a commodity under request
		// code 6. Its result returns to Step11 without photos.
		sixth.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soucasnaVyhrada.duvodVyhrady = DuvodVyhrady.JINA_VYHRADA;
				Step9();
			}
		});

		storno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stornoDialog();
			}
		});
	}

	/**
	 * Free-text description of another reservation, stored in jinaVyhrada. send() sends it as the
	 * "v" parameter after m=JV.
	 */
	private void Step9() {
		setContentView(R.layout.uni_dialog_smalltext);

		TextView title = (TextView) findViewById(R.id.uni_dialog_smalltext_title);
		TextView subtitle = (TextView) findViewById(R.id.uni_dialog_smalltext_subtitle);
		final EditText text = (EditText) findViewById(R.id.uni_dialog_smalltext_text);
		Button storno = (Button) findViewById(R.id.uni_dialog_smalltext_storno);
		Button next = (Button) findViewById(R.id.uni_dialog_smalltext_next);

		title.setText(getString(R.string.VYKLADKA));

		subtitle.setText(getString(R.string.POPIS_JINE_VYHRADY));
		requestShowKeyboard(text);

		InputFilter[] FilterArray = new InputFilter[1];
		FilterArray[0] = new InputFilter.LengthFilter(50);
		text.setFilters(FilterArray);

		next.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty description shows a toast and does not open the picker.
				if (!text.getText().toString().equalsIgnoreCase("")) {
					soucasnaVyhrada.jinaVyhrada = text.getText().toString();
					Intent intent = new Intent(DialogVykladka.this, DialogVyberKomodity.class);
					intent.putExtra("TITLE_NAME", getString(R.string.VYKLADKA));
					intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
					intent.putExtra("ORDER_NUMBER", preferencesAsistent.isOtherOrder() ? "OTHER" : orderNumber);
					intent.putExtra("CODE", "#VK1");
					startActivityForResult(intent, 6);
				} else {
					Toast.makeText(DialogVykladka.this, getString(R.string.ZADEJTE_JINY_DUVOD), Toast.LENGTH_SHORT).show();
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

	/**
	 * Records whether the DL/CMR document was taken away unconfirmed or left with the recipient.
	 * send() adds m=DO or m=DP for it after m=NC.
	 */
	private void Step10() {
		setContentView(R.layout.uni_dialog_2but);

		getWindow().setLayout(921, 475);
		TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
		TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
		Button odvezen = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
		Button ponechan = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
		Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

		title.setText(getString(R.string.VYKLADKA));

		subtitle.setText(getString(R.string.DLCMR_BYL));
		odvezen.setText(getString(R.string.ODVEZEN_NEPOTVRZENY));
		ponechan.setText(getString(R.string.PONECHAN_U_PRIJEMCE));

		odvezen.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soucasnaVyhrada.dlcmr = DLCMR.ODVEZEN_NEPOTVRZENY;
				Step11();
			}
		});

		ponechan.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soucasnaVyhrada.dlcmr = DLCMR.PONECHAN_U_PRIJEMCE;
				Step11();
			}
		});

		storno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stornoDialog();
			}
		});
	}

	/**
	 * Dispatch question for the "unloaded with reservation" path. Both answers continue to Step13,
	 * which appends the entry and offers to add another.
	 */
	private void Step11() {
		setContentView(R.layout.uni_dialog_2but);

		TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
		TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
		Button yes = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
		Button no = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
		Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

		title.setText(getString(R.string.VYKLADKA));

		subtitle.setText(getString(R.string.BYLA_VYHRADA_ZAZNAMENANA));

		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soucasnaVyhrada.hlasenoNaDispecink = true;
				Step13();
			}
		});

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				soucasnaVyhrada.hlasenoNaDispecink = false;
				Step13();
			}
		});

		storno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stornoDialog();
			}
		});
	}

	/**
	 * Appends the current entry and asks whether there is another "not unloaded" entry. The append
	 * happens on entry, so this method must run once per entry. Only the Step7 buttons call it.
	 */
	private void Step12() {

		vyhrady.add(soucasnaVyhrada);

		setContentView(R.layout.uni_dialog_2but);

		TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
		TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
		Button yes = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
		Button no = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
		Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

		title.setText(getString(R.string.VYKLADKA));

		subtitle.setText(getString(R.string.DALSI_VYHRADA));

		// "Yes" loops back to Step4, which replaces soucasnaVyhrada. The entry just appended stays
		// in vyhrady unchanged.
		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Step4();
			}
		});

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});

		storno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stornoDialog();
			}
		});
	}

	/**
	 * Same as Step12 but for reservations after unloading: it appends the entry on entry, then
	 * loops back to Step8 or sends.
	 */
	private void Step13() {

		vyhrady.add(soucasnaVyhrada);

		setContentView(R.layout.uni_dialog_2but);

		TextView title = (TextView) findViewById(R.id.uni_dialog_2but_title);
		TextView subtitle = (TextView) findViewById(R.id.uni_dialog_2but_subtitle);
		Button yes = (Button) findViewById(R.id.uni_dialog_2but_positive_button);
		Button no = (Button) findViewById(R.id.uni_dialog_2but_negative_button);
		Button storno = (Button) findViewById(R.id.uni_dialog_2but_storno);

		title.setText(getString(R.string.VYKLADKA));

		subtitle.setText(getString(R.string.DALSI_VYHRADA));

		yes.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Step8();
			}
		});

		no.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});

		storno.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stornoDialog();
			}
		});
	}


	/**
	 * Dispatches the result of the commodity picker and the photo dialog by request code. Codes 1
	 * to 6 store the commodity result in soucasnaVyhrada. Codes 1, 3 and 4 then open DialogFoto,
	 * and codes 7 and 8 store the photos. The code also decides whether the flow goes on to Step7
	 * or Step11.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Any cancelled sub-activity ends the whole activity through finallyStorno(), not just the
		// current entry. Non-cancel results rely on data being present.
		if (resultCode != RESULT_CANCELED) {
			switch (requestCode) {
				case 1:
					// A KOMODITA of -1, which is also the default when the extra is missing, means
					// a free-text commodity, so only popisKomodity is set. Otherwise only komodita
					// is set, and popisKomodity keeps its "" default.
					if (data.getIntExtra("KOMODITA", -1) == -1) {
						soucasnaVyhrada.popisKomodity = data.getStringExtra("POPIS_KOMODITY");
					} else {
						soucasnaVyhrada.komodita = data.getIntExtra("KOMODITA", -1);
					}
					soucasnaVyhrada.popisProblemuKomodity = data.getStringExtra("POPIS_PROBLEMU");
					// A missing MNOZSTVI extra gives 0. send() always writes this value as "K" for
					// entries that carry commodity data.
					soucasnaVyhrada.mnozstviKomodity = data.getDoubleExtra("MNOZSTVI", 0);

					Intent intent = new Intent(DialogVykladka.this, DialogFoto.class);
					intent.putExtra("TITLE_NAME", getString(R.string.VYKLADKA));
					intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
					// Request 7 brings the photos back to the "not unloaded" path, where case 7
					// continues at Step7.
					startActivityForResult(intent, 7);
					break;
				// ZAMENA result: no photos are taken, and the flow continues to the dispatch
				// question.
				case 2:
					if (data.getIntExtra("KOMODITA", -1) == -1) {
						soucasnaVyhrada.popisKomodity = data.getStringExtra("POPIS_KOMODITY");
					} else {
						soucasnaVyhrada.komodita = data.getIntExtra("KOMODITA", -1);
					}
					soucasnaVyhrada.popisProblemuKomodity = data.getStringExtra("POPIS_PROBLEMU");
					soucasnaVyhrada.mnozstviKomodity = data.getDoubleExtra("MNOZSTVI", 0);

					Step7();
					break;
				// POSKOZENE_ZBOZI and POSKOZENY_OBAL results. The photos come back under request
				// 8, which continues at Step11.
				case 3:
					if (data.getIntExtra("KOMODITA", -1) == -1) {
						soucasnaVyhrada.popisKomodity = data.getStringExtra("POPIS_KOMODITY");
					} else {
						soucasnaVyhrada.komodita = data.getIntExtra("KOMODITA", -1);
					}
					soucasnaVyhrada.popisProblemuKomodity = data.getStringExtra("POPIS_PROBLEMU");
					soucasnaVyhrada.mnozstviKomodity = data.getDoubleExtra("MNOZSTVI", 0);

					intent = new Intent(DialogVykladka.this, DialogFoto.class);
					intent.putExtra("TITLE_NAME", getString(R.string.VYKLADKA));
					intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
					startActivityForResult(intent, 8);
					break;
				case 4:
					if (data.getIntExtra("KOMODITA", -1) == -1) {
						soucasnaVyhrada.popisKomodity = data.getStringExtra("POPIS_KOMODITY");
					} else {
						soucasnaVyhrada.komodita = data.getIntExtra("KOMODITA", -1);
					}
					soucasnaVyhrada.popisProblemuKomodity = data.getStringExtra("POPIS_PROBLEMU");
					soucasnaVyhrada.mnozstviKomodity = data.getDoubleExtra("MNOZSTVI", 0);

					intent = new Intent(DialogVykladka.this, DialogFoto.class);
					intent.putExtra("TITLE_NAME", getString(R.string.VYKLADKA));
					intent.putExtra("STORNO_TEXT", getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
					startActivityForResult(intent, 8);
					break;
				// Shared by Step5's JINY_DUVOD and Step6's ZRUSENA_OBJEDNAVKA: store the
				// commodity, then ask the dispatch question of the "not unloaded" path.
				case 5:
					if (data.getIntExtra("KOMODITA", -1) == -1) {
						soucasnaVyhrada.popisKomodity = data.getStringExtra("POPIS_KOMODITY");
					} else {
						soucasnaVyhrada.komodita = data.getIntExtra("KOMODITA", -1);
					}
					soucasnaVyhrada.popisProblemuKomodity = data.getStringExtra("POPIS_PROBLEMU");
					soucasnaVyhrada.mnozstviKomodity = data.getDoubleExtra("MNOZSTVI", 0);

					Step7();
					break;
				// JINA_VYHRADA result: no photos, and the flow goes to the dispatch question of
				// the reservation path.
				case 6:
					if (data.getIntExtra("KOMODITA", -1) == -1) {
						soucasnaVyhrada.popisKomodity = data.getStringExtra("POPIS_KOMODITY");
					} else {
						soucasnaVyhrada.komodita = data.getIntExtra("KOMODITA", -1);
					}
					soucasnaVyhrada.popisProblemuKomodity = data.getStringExtra("POPIS_PROBLEMU");
					soucasnaVyhrada.mnozstviKomodity = data.getDoubleExtra("MNOZSTVI", 0);

					Step11();
					break;
				// The "data" extra holds photo file paths. send() counts them for "f" and copies
				// each one into the upload folder.
				case 7:
					soucasnaVyhrada.fotky = data.getStringArrayListExtra("data");
					Step7();
					break;
				case 8:
					soucasnaVyhrada.fotky = data.getStringArrayListExtra("data");
					Step11();
					break;
			}
		} else {
			finallyStorno();
		}
	}

	/**
	 * Focuses the field and asks the input method to show the soft keyboard. SHOW_IMPLICIT is a
	 * request, so the system may still keep the keyboard hidden.
	 */
	private void requestShowKeyboard(EditText text) {
		text.requestFocus();
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.showSoftInput(text, InputMethodManager.SHOW_IMPLICIT);
	}

	// The back key asks the same question as the storno buttons.
	@Override
	public void onBackPressed() {
		stornoDialog();
	}

	/**
	 * Confirmation shown by every storno button and by the back key. Only "yes" cancels the
	 * activity through finallyStorno(). "No", or dismissing the dialog, leaves the current screen
	 * as it was.
	 */
	private void stornoDialog() {
		//Vytvoření okna
		//pozor na context -> při volání z jINého Intentu nebo showu, tam je potřeba zadat konkrétní třídu
		//tj např > TypDialog.this <
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(getString(R.string.OPRAVDU_CHCETE_ZRUSIT_AKTIVITU) + " " + getString(R.string.VYKLADKA) + "?");
		// Cancelable, so the back key or an outside touch closes only this question, with the same
		// effect as "no".
		builder.setCancelable(true);
		builder.setPositiveButton(getString(R.string.ANO), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
				finallyStorno();
			}
		});
		builder.setNegativeButton(getString(R.string.NE), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.cancel();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	}

	/**
	 * Completes the activity. For the driver's own order it asks the SDK to mark the active order
	 * FINISHED and open PlanPrepravy. It then builds the KONEC message from the collected fields,
	 * copies the photos, sends the message, releases the block and finishes.
	 */
	private void send() {
		if (!preferencesAsistent.isOtherOrder()) {
			proConnectSdk.executeTask(new ProConnectTask<Object>() {
				@Override
				protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
					Log.d("proConnectOrderKISS", "[" + "47 (" + String.valueOf(System.currentTimeMillis()) + ")" + "]" + "STARTING");
					Order order = proConnectSdk.getOrderClient().getActiveOrder();
					if (order != null) {
						// orderBase is computed inside the task because the active order, and so
						// its number, is available only there. It is final so the UI-thread
						// Runnable below can capture it.
						final String orderBase = AuxiliaryClass.getOrderBase(order.number);
						Log.d("BCMSGS", ">" + "FINISHED");
						// This sets the technical state. The start in onCreate and the reset in
						// finallyStorno() change the functional state instead.
						proConnectSdk.getOrderClient().setTechnicalOrderState(new SetTechnicalOrderStateRequest(order.id, TechnicalOrderState.FINISHED));
						// PlanPrepravy is opened from the UI thread with the order base as
						// "transport_mask" and mode 1. The rest of send() does not wait for this
						// task.
						DialogVykladka.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Intent intent = new Intent(DialogVykladka.this, PlanPrepravy.class);
								intent.putExtra("transport_mask", orderBase);
								intent.putExtra("mode", 1);
								startActivity(intent);
							}
						});
					}
					Log.d("proConnectOrderKISS", "[" + "47 (" + String.valueOf(System.currentTimeMillis()) + ")" + "]" + "FINISH");
					return null;
				}

				@Override
				protected void onFailure(ErrorInfo error) {
					super.onFailure(error);
					Crashlytics.logException(new Exception("47 " + error.errorDescription));
					Log.d("proConnectOrderKISS", "[" + "47 (" + String.valueOf(System.currentTimeMillis()) + ")" + "]" + "FAILURE " + error.errorDescription + error.errorCode + error.errorCodeName);
				}
			});
		}
		// End message, keeping the same "p" rule as the start message. Parameters are appended in
		// a fixed order: p, Z, t, the status code, then one run per entry.
		WebFleetMessage message = new WebFleetMessage("VK", WebFleetMessage.EndType.KONEC);
		message.setSendType(WebFleetMessage.SendType.COMMAND_STATUS);
		if (preferencesAsistent.isOtherOrder()) {
			message.parameters.add(new WebFleetMessage.Parameter("p", preferencesAsistent.getOtherOrderNumber()));
		} else {
			message.parameters.add(new WebFleetMessage.Parameter("p", orderNumber));
		}
		if (!jmenoZakaznika.equalsIgnoreCase("")) {
			message.parameters.add(new WebFleetMessage.Parameter("Z", jmenoZakaznika));
		}
		// Only a weight entered in Step2A changes vaha from the sentinel. For example, an entry of
		// 12.5 is sent as t="12.5" by String.valueOf.
		if (vaha != -1.0) {
			message.parameters.add(new WebFleetMessage.Parameter("t", String.valueOf(vaha)));
		}
		// Maps status to the first "m" code. A status of NULL matches no case and adds nothing.
		switch (status) {
			case VYLOZENO_BEZ_VYHRAD:
				message.parameters.add(new WebFleetMessage.Parameter("m", "BV"));
				break;
			case VYLOZENO_S_VYHRADOU:
				message.parameters.add(new WebFleetMessage.Parameter("m", "VV"));
				break;
			case NEVYLOZENO:
				message.parameters.add(new WebFleetMessage.Parameter("m", "NV"));
				break;
		}
		// Each entry adds several "m" parameters in sequence, so parameter keys repeat within one
		// message. Example: NEVYLOZENO with one ZAVRENO entry reported to dispatch gives p, m=NV,
		// m=ZA, u=A.
		for (Vyhrada vyhrada : vyhrady) {
			// An entry is a "not unloaded" entry when duvodNevylozeno is set (Step4 path) and a
			// reservation when duvodVyhrady is set (Step8 path). An entry with neither set would
			// still get its "u" parameter.
			if (vyhrada.duvodNevylozeno != DuvodNevylozeno.NULL) {
				switch (vyhrada.duvodNevylozeno) {
					case JINY_DUVOD:
						message.parameters.add(new WebFleetMessage.Parameter("m", "JD"));
						break;
					case ZAVRENO:
						message.parameters.add(new WebFleetMessage.Parameter("m", "ZA"));
						break;
					case ODMITNUTO:
						message.parameters.add(new WebFleetMessage.Parameter("m", "ON"));
						break;
				}
				if (vyhrada.duvodNevylozeno == DuvodNevylozeno.JINY_DUVOD) {
					message.parameters.add(new WebFleetMessage.Parameter("v", vyhrada.jinaVyhrada));
				}
				// A refusal adds its reason code as a second "m" after m=ON, then a "v" with the
				// entry's jinaVyhrada.
				if (vyhrada.duvodNevylozeno == DuvodNevylozeno.ODMITNUTO) {
					switch (vyhrada.duvodOdmitnuti) {
						case POSKOZENO:
							message.parameters.add(new WebFleetMessage.Parameter("m", "PO"));
							break;
						case ZAMENA:
							message.parameters.add(new WebFleetMessage.Parameter("m", "ZM"));
							break;
						case ZRUSENA_OBJEDNAVKA:
							message.parameters.add(new WebFleetMessage.Parameter("m", "ZO"));
							break;
					}
					message.parameters.add(new WebFleetMessage.Parameter("v", vyhrada.jinaVyhrada));
				}
				// ZAVRENO entries never pass through the commodity picker (Step4 leads straight to
				// Step7), so commodity parameters are skipped for them.
				if (vyhrada.duvodNevylozeno != DuvodNevylozeno.ZAVRENO) {
					// "R" carries the catalogue number and "z" the free text. onActivityResult
					// fills only one of them, and komodita stays -1 when the free text was used.
					if (vyhrada.komodita != -1) {
						message.parameters.add(new WebFleetMessage.Parameter("R", String.valueOf(vyhrada.komodita)));
					} else {
						message.parameters.add(new WebFleetMessage.Parameter("z", vyhrada.popisKomodity));
					}
					// "P" is sent only when the picker returned a non-empty problem description.
					// This relies on popisProblemuKomodity being non-null, as set by the field
					// default or by the POPIS_PROBLEMU extra.
					if (!vyhrada.popisProblemuKomodity.equalsIgnoreCase("")) {
						message.parameters.add(new WebFleetMessage.Parameter("P", vyhrada.popisProblemuKomodity));
					}
					message.parameters.add(new WebFleetMessage.Parameter("K", String.valueOf(vyhrada.mnozstviKomodity)));
					// The photo count is added only for the POSKOZENO refusal, the one "not
					// unloaded" path that opens DialogFoto.
					if (vyhrada.duvodOdmitnuti == DuvodOdmitnuti.POSKOZENO) {
						message.parameters.add(new WebFleetMessage.Parameter("f", String.valueOf(vyhrada.fotky.size())));
					}
				}
			} else if (vyhrada.duvodVyhrady != DuvodVyhrady.NULL) {
				// Reservation reason code. For DLCMR, the document outcome (DO or DP) follows as a
				// further "m".
				switch (vyhrada.duvodVyhrady) {
					case NESOUHLASI_S_DISPOZICEMI:
						message.parameters.add(new WebFleetMessage.Parameter("m", "ND"));
						break;
					case POSKOZENE_ZBOZI:
						message.parameters.add(new WebFleetMessage.Parameter("m", "PZ"));
						break;
					case POSKOZENY_OBAL:
						message.parameters.add(new WebFleetMessage.Parameter("m", "PO"));
						break;
					case NEPRIPUSTENO:
						message.parameters.add(new WebFleetMessage.Parameter("m", "RN"));
						break;
					case JINA_VYHRADA:
						message.parameters.add(new WebFleetMessage.Parameter("m", "JV"));
						break;
					case DLCMR:
						message.parameters.add(new WebFleetMessage.Parameter("m", "NC"));
						break;
				}
				if (vyhrada.duvodVyhrady == DuvodVyhrady.JINA_VYHRADA) {
					message.parameters.add(new WebFleetMessage.Parameter("v", vyhrada.jinaVyhrada));
				}
				if (vyhrada.duvodVyhrady == DuvodVyhrady.DLCMR) {
					if (vyhrada.dlcmr == DLCMR.ODVEZEN_NEPOTVRZENY) {
						message.parameters.add(new WebFleetMessage.Parameter("m", "DO"));
					} else if (vyhrada.dlcmr == DLCMR.PONECHAN_U_PRIJEMCE) {
						message.parameters.add(new WebFleetMessage.Parameter("m", "DP"));
					}
				}
				// DLCMR and NEPRIPUSTENO reach Step11 without the commodity picker, so only the
				// other four reasons carry R or z, P and K.
				if (vyhrada.duvodVyhrady != DuvodVyhrady.DLCMR && vyhrada.duvodVyhrady != DuvodVyhrady.NEPRIPUSTENO) {
					if (vyhrada.komodita != -1) {
						message.parameters.add(new WebFleetMessage.Parameter("R", String.valueOf(vyhrada.komodita)));
					} else {
						message.parameters.add(new WebFleetMessage.Parameter("z", vyhrada.popisKomodity));
					}
					if (!vyhrada.popisProblemuKomodity.equalsIgnoreCase("")) {
						message.parameters.add(new WebFleetMessage.Parameter("P", vyhrada.popisProblemuKomodity));
					}
					message.parameters.add(new WebFleetMessage.Parameter("K", String.valueOf(vyhrada.mnozstviKomodity)));
					// These three reasons are the ones whose path goes through DialogFoto (request
					// codes 3 and 4, then 8), so only they report "f". JINA_VYHRADA uses request
					// code 6 and has no photos.
					if (vyhrada.duvodVyhrady == DuvodVyhrady.POSKOZENE_ZBOZI ||
							vyhrada.duvodVyhrady == DuvodVyhrady.POSKOZENY_OBAL ||
							vyhrada.duvodVyhrady == DuvodVyhrady.NESOUHLASI_S_DISPOZICEMI) {
						message.parameters.add(new WebFleetMessage.Parameter("f", String.valueOf(vyhrada.fotky.size())));
					}
				}
			}
			// Every entry ends with the dispatch answer, "A" for yes and "N" for no. It marks the
			// end of each entry's run of parameters.
			message.parameters.add(new WebFleetMessage.Parameter("u", vyhrada.hlasenoNaDispecink ? "A" : "N"));
		}

		// Photos are copied into images_for_upload under external storage, and the directory is
		// created if it is missing. The result of mkdirs is not checked.
		String root = Environment.getExternalStorageDirectory().toString();
		File images_dir = new File(root + "/images_for_upload");

		if (!images_dir.exists()) {
			images_dir.mkdirs();
		}

		// Runs before the message is sent and on the calling thread, so decoding and compressing
		// many photos delays the send and finish().
		for (Vyhrada vyhrada : vyhrady) {
			for (String fotka : vyhrada.fotky) {
				File dataFrom = new File(fotka);
				File dataTo;
				// Target file name: KISS_, spz, orderNumber, then the catalogue commodity (or the
				// other order number when the commodity is free text), a yyMMddHHmmss timestamp
				// and the current milliseconds. It keeps the original extension from the last '.'
				// onward.
				if (vyhrada.komodita != -1) {
					dataTo = new File(images_dir + "/" + "KISS_" + spz + "_" + orderNumber + "_" + vyhrada.komodita + "_" + new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime()) + "_" + String.valueOf(System.currentTimeMillis()) + fotka.substring(fotka.lastIndexOf(".")));
				} else {
					dataTo = new File(images_dir + "/" + "KISS_" + spz + "_" + orderNumber + "_" + preferencesAsistent.getOtherOrderNumber() + "_" + new SimpleDateFormat("yyMMddHHmmss").format(Calendar.getInstance().getTime()) + "_" + String.valueOf(System.currentTimeMillis()) + fotka.substring(fotka.lastIndexOf(".")));
				}
				try {
					// The photo is re-encoded as JPEG at quality 50 into the target file.
					// BitmapFactory.decodeFile returns null for an undecodable file, which makes
					// compress throw into the catch below.
					Bitmap image = BitmapFactory.decodeFile(fotka);
					try (OutputStream target = new BufferedOutputStream(new FileOutputStream(dataTo))) {
						image.compress(Bitmap.CompressFormat.JPEG, 50, target);
					}
				} catch (Exception ex) {
					Log.d("RATEST", ex.getMessage());
					// If re-encoding fails, the original file is moved to the target name instead.
					// The return value of renameTo is not checked.
					dataFrom.renameTo(dataTo);
				}
			}
		}

		// The message is sent only after all photo files are in place, and the block is released
		// just before the activity finishes.
		BridgeConn.sendWebfleetMessage(this,message);
		BridgeConn.unblockActivity(this);
		finish();
	}

	/**
	 * Cancels the activity. For the driver's own order it sets the active order's functional state
	 * back to STARTED, undoing the STARTED_WORK request from onCreate. It then releases the block,
	 * sends the ZRUSENI message with the same "p" rule, and finishes. Collected entries are
	 * discarded.
	 */
	private void finallyStorno() {
		if (!preferencesAsistent.isOtherOrder()) {
			proConnectSdk.executeTask(new ProConnectTask<Object>() {
				@Override
				protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
					Log.d("proConnectOrderKISS", "[" + "47 (" + String.valueOf(System.currentTimeMillis()) + ")" + "]" + "STARTING");
					Order order = proConnectSdk.getOrderClient().getActiveOrder();
					if (order != null) {
						AuxiliaryClass.getOrderBase(order.number);
						proConnectSdk.getOrderClient().setFunctionalOrderState(new SetFunctionalOrderStateRequest(order.id, FunctionalOrderState.STARTED));
					}
					Log.d("proConnectOrderKISS", "[" + "47 (" + String.valueOf(System.currentTimeMillis()) + ")" + "]" + "FINISH");
					return null;
				}

				@Override
				protected void onFailure(ErrorInfo error) {
					super.onFailure(error);
					Crashlytics.logException(new Exception("47 " + error.errorDescription));
					Log.d("proConnectOrderKISS", "[" + "47 (" + String.valueOf(System.currentTimeMillis()) + ")" + "]" + "FAILURE " + error.errorDescription + error.errorCode + error.errorCodeName);
				}
			});
		}
		// The block is released before the message is sent. send() does it the other way round.
		BridgeConn.unblockActivity(this);
		WebFleetMessage message = new WebFleetMessage("VK", WebFleetMessage.EndType.ZRUSENI);
		message.setSendType(WebFleetMessage.SendType.COMMAND_STATUS);
		if (preferencesAsistent.isOtherOrder()) {
			message.parameters.add(new WebFleetMessage.Parameter("p", preferencesAsistent.getOtherOrderNumber()));
		} else {
			message.parameters.add(new WebFleetMessage.Parameter("p", orderNumber));
		}
		BridgeConn.sendWebfleetMessage(this,message);
		finish();
	}

	/**
	 * Outcome of the DL/CMR document for a DLCMR reservation. NULL means not asked, and send()
	 * then adds no DO or DP code.
	 */
	enum DLCMR {
		NULL,
		ODVEZEN_NEPOTVRZENY,
		PONECHAN_U_PRIJEMCE
	}

	/**
	 * Refusal reasons chosen in Step6. NULL means not refused.
	 */
	enum DuvodOdmitnuti {
		NULL,
		ZAMENA,
		POSKOZENO,
		ZRUSENA_OBJEDNAVKA
	}

	/**
	 * Reasons chosen in Step4 for a "not unloaded" entry. NULL marks an entry from the reservation
	 * path.
	 */
	enum DuvodNevylozeno {
		NULL,
		ZAVRENO,
		JINY_DUVOD,
		ODMITNUTO
	}

	/**
	 * Unloading outcome chosen in Step3. NULL is the state before Step3 answers.
	 */
	enum Status {
		NULL,
		VYLOZENO_BEZ_VYHRAD,
		VYLOZENO_S_VYHRADOU,
		NEVYLOZENO
	}

	/**
	 * Reservation reasons chosen in Step8. NULL marks an entry from the "not unloaded" path.
	 */
	enum DuvodVyhrady {
		NULL,
		POSKOZENE_ZBOZI,
		POSKOZENY_OBAL,
		NESOUHLASI_S_DISPOZICEMI,
		DLCMR,
		NEPRIPUSTENO,
		JINA_VYHRADA
	}

	/**
	 * One entry collected by the step screens and the sub-activity results. Each default (NULL
	 * enum values, -1, "", 0, empty list, false) stands for "not set", and send() relies on these
	 * defaults to decide which parameters to add.
	 */
	class Vyhrada {
		DuvodVyhrady duvodVyhrady = DuvodVyhrady.NULL;
		DuvodNevylozeno duvodNevylozeno = DuvodNevylozeno.NULL;
		DuvodOdmitnuti duvodOdmitnuti = DuvodOdmitnuti.NULL;
		DLCMR dlcmr = DLCMR.NULL;
		String jinaVyhrada = "";
		/**
		 * -1 means no catalogue commodity was chosen, so popisKomodity is used instead. The photo
		 * file name then uses the other order number in this position.
		 */
		int komodita = -1;
		String popisKomodity = "";
		String popisProblemuKomodity = "";
		double mnozstviKomodity = 0;
		/**
		 * File paths returned by DialogFoto. The list starts empty, so send()'s copy loop and the
		 * "f" count work for entries without photos.
		 */
		ArrayList<String> fotky = new ArrayList<>();
		boolean hlasenoNaDispecink = false;
	}

	/**
	 * onStart and onResume both set the flag, and onPause, onStop and onDestroy all clear it. It
	 * is therefore true only between resume and pause, and also during the short window between
	 * start and resume.
	 */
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
