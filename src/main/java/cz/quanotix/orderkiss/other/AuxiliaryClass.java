/*
 * Static helpers for a driver-facing order app. They build the activity, main-menu, payment and
 * fee choice lists from string resources, and split the activity menu into pages of eight grid
 * cells. Transport orders are sorted by the numeric suffix of their number. The helpers also show
 * an order-detail dialog that can pass the destination to a navigation app through a ProConnect
 * task, and a commodity dialog with a live search that folds Czech diacritics. The only shared
 * state is the widgetsConfig string and keys in the default SharedPreferences ("USECASE" and
 * "ORDERKISS-ITEMS-DATA:" plus an order id); every other member is a standalone static helper.
 */
package cz.quanotix.orderkiss.other;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Base64;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.crashlytics.android.Crashlytics;
import com.google.gson.Gson;
import com.obsatro.navapp.ErrorCallback;
import com.obsatro.navapp.NavAppClient;
import com.obsatro.navapp.NavAppError;
import com.obsatro.navapp.Trip;
import com.obsatro.telematics.proconnectsdk.api.ProConnectSdk;
import com.obsatro.telematics.proconnectsdk.api.ProConnectTask;
import com.obsatro.telematics.proconnectsdk.commons.order.parcelable.Order;
import com.obsatro.telematics.proconnectsdk.commons.parcelable.ErrorInfo;

import cz.quanotix.orderkiss.R;
import cz.quanotix.orderkiss.adapters.CommodityListAdapter;
import cz.quanotix.orderkiss.background.APIService;
import cz.quanotix.orderkiss.objects.ActivityMenuChoice;
import cz.quanotix.orderkiss.objects.Commodities;
import cz.quanotix.orderkiss.objects.Commodity;
import cz.quanotix.orderkiss.objects.PaymentMethod;
import cz.quanotix.orderkiss.objects.Tax;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Holds no instance state; every member is static and is called directly with the caller's
 * Context.
 */
@SuppressWarnings("ALL")
public class AuxiliaryClass {

    /**
     * Returns ten activity choices in a fixed order, each with a translated label and a code
     * string. getMenuList pages by position in this list, so inserting or reordering entries moves
     * items between grid pages.
     */
    private static ArrayList<ActivityMenuChoice> getMenuItems(Context activityContext) {
        ArrayList<ActivityMenuChoice> returnListTemp = new ArrayList<ActivityMenuChoice>();
        returnListTemp.add(new ActivityMenuChoice(activityContext.getResources().getString(R.string.NAKLADKA), "NAKLADKA"));
        returnListTemp.add(new ActivityMenuChoice(activityContext.getResources().getString(R.string.DOPRAVNI_ZACPA), "DOPRAVNI_ZACPA"));
        returnListTemp.add(new ActivityMenuChoice(activityContext.getResources().getString(R.string.VYKLADKA), "VYKLADKA"));
        returnListTemp.add(new ActivityMenuChoice(activityContext.getResources().getString(R.string.TANKOVANI), "TANKOVANI"));
        returnListTemp.add(new ActivityMenuChoice(activityContext.getResources().getString(R.string.ODPOCINEK), "ODPOCINEK"));
        returnListTemp.add(new ActivityMenuChoice(activityContext.getResources().getString(R.string.PORUCHA_NEHODA), "PORUCHA/NEHODA"));
        returnListTemp.add(new ActivityMenuChoice(activityContext.getResources().getString(R.string.CEKANI), "CEKANI"));
        returnListTemp.add(new ActivityMenuChoice(activityContext.getResources().getString(R.string.PRIPOJENI_NAVESU), "PRIPOJENI_NAVESU"));
        returnListTemp.add(new ActivityMenuChoice(activityContext.getResources().getString(R.string.SERVIS), "SERVIS"));
        returnListTemp.add(new ActivityMenuChoice(activityContext.getResources().getString(R.string.ODPOJENI_NAVESU), "ODPOJENI_NAVESU"));
        return returnListTemp;
    }

    /**
     * Builds six main-menu choices, each pairing a translated label with a code string; a new list
     * is built on every call.
     */
    public static ArrayList<ActivityMenuChoice> getMainMenu(Context activityContext) {
        ArrayList<ActivityMenuChoice> returnList = new ArrayList<ActivityMenuChoice>();
        returnList.add(new ActivityMenuChoice(activityContext.getResources().getString(R.string.ZACATEK_PREPRAVY_PRIKAZU), "ZACATEK_PREPRAVY_PRIKAZU"));
        returnList.add(new ActivityMenuChoice(activityContext.getResources().getString(R.string.KONEC_PREPRAVY_JIZDY), "KONEC_PREPRAVY"));
        returnList.add(new ActivityMenuChoice(activityContext.getResources().getString(R.string.PRERUSENI_PREPRAVY), "PRERUSENI_PREPRAVY"));
        returnList.add(new ActivityMenuChoice(activityContext.getResources().getString(R.string.POZADAVEK_NA_OPRAVU), "POZADAVEK_NA_OPRAVU"));
        returnList.add(new ActivityMenuChoice(activityContext.getResources().getString(R.string.POPLATKY), "POPLATKY"));
        returnList.add(new ActivityMenuChoice(activityContext.getResources().getString(R.string.PREDANI_SOUPRAVY), "PREDANI_SOUPRAVY"));
        return returnList;
    }

    /**
     * Builds the fuel payment choices; -1 is passed in place of a drawable for the two entries
     * that have no image.
     */
    public static ArrayList<PaymentMethod> getPaymentMethods(Context activityContext) {
        ArrayList<PaymentMethod> returnList = new ArrayList<PaymentMethod>();
        returnList.add(new PaymentMethod(R.drawable.img_pump_omv, "OMV", "OMV", false));
        returnList.add(new PaymentMethod(R.drawable.img_pump_csaduh, "ČSAD UH", "ČSADUH", false));
        returnList.add(new PaymentMethod(R.drawable.img_pump_shell, "SHELL", "SHELL", false));
        returnList.add(new PaymentMethod(-1, "ČSAD UB", "ČSADUB", false));
        returnList.add(new PaymentMethod(R.drawable.img_pump_dfc, "DFC", "DFC", false));
        returnList.add(new PaymentMethod(R.drawable.img_pump_ew, "WAG", "WAG", false));
        // The "USECASE" preference defaults to "D", so MOL is included unless another value has
        // been stored. That gives nine entries with MOL and eight without, compared
        // case-insensitively.
        String USECASE = PreferenceManager.getDefaultSharedPreferences(activityContext).getString("USECASE", "D");
        if (USECASE.equalsIgnoreCase("D"))
            returnList.add(new PaymentMethod(R.drawable.img_pump_mol, "MOL", "MOL", false));
        // The last two entries share the code "HOKA" and are the only ones built with true as the
        // fourth argument.
        returnList.add(new PaymentMethod(R.drawable.img_pump_visa, "VISA", "HOKA", true));
        returnList.add(new PaymentMethod(-1, activityContext.getResources().getString(R.string.HOTOVE), "HOKA", true));
        return returnList;
    }

    /**
     * Builds seven fee choices, each with a translated label and a code string such as
     * "DALN/SILN".
     */
    public static ArrayList<Tax> getTaxes(Context activityContext) {
        ArrayList<Tax> returnList = new ArrayList<Tax>();
        returnList.add(new Tax(activityContext.getResources().getString(R.string.PARK), "PARK"));
        returnList.add(new Tax(activityContext.getResources().getString(R.string.OPRA), "OPRA"));
        returnList.add(new Tax(activityContext.getResources().getString(R.string.MYTO), "MYTO"));
        returnList.add(new Tax(activityContext.getResources().getString(R.string.DALN_SILN), "DALN/SILN"));
        returnList.add(new Tax(activityContext.getResources().getString(R.string.POKU), "POKU"));
        returnList.add(new Tax(activityContext.getResources().getString(R.string.VAHA), "VAHA"));
        returnList.add(new Tax(activityContext.getResources().getString(R.string.JINY_POPLATEK), "JINY_POPLATEK"));
        return returnList;
    }

    // Each grid page shows seven menu items followed by the "end activity" choice;
    // a short last page is padded with spacer entries.
    public static ArrayList<ActivityMenuChoice> getMenuList(Context activityContext, int gridPage) {
        // Page size for menu items; the end-activity choice always takes one extra cell, so a page
        // holds eight cells.
        final int OUT_POLE_SIZE = 7;
        ArrayList<ActivityMenuChoice> itemsInAllMenuList = getMenuItems(activityContext);
        ActivityMenuChoice menuActivityMenuChoice = new ActivityMenuChoice(activityContext.getResources().getString(R.string.UKONCIT_AKTIVITU), "ZRUSIT_AKTIVITU");
        menuActivityMenuChoice.setForceEnabled(true);
        ArrayList<ActivityMenuChoice> returnList = new ArrayList<ActivityMenuChoice>();
        // With ten items, page 1 passes this test (10 >= 7) and copies indices 0..6 plus the end
        // choice. Page 2 fails it (10 < 14) and goes to the padding branch.
        if (itemsInAllMenuList.size() >= gridPage * OUT_POLE_SIZE) {
            // gridPage is 1-based: page 1 covers indices 0..6, page 2 covers 7..13.
            for (int i = (gridPage - 1) * OUT_POLE_SIZE; i < gridPage * OUT_POLE_SIZE; i++) {
                returnList.add(itemsInAllMenuList.get(i));
            }
            returnList.add(menuActivityMenuChoice);
        } else {
            for (ActivityMenuChoice entry : itemsInAllMenuList) {
                // Keeps entries whose index lies in the page's range. In this branch the list is
                // shorter than gridPage*7, so the inclusive upper bound never adds an eighth item.
                if (itemsInAllMenuList.indexOf(entry) >= (gridPage - 1) * OUT_POLE_SIZE && itemsInAllMenuList.indexOf(entry) <= gridPage * OUT_POLE_SIZE) {
                    returnList.add(entry);
                }
            }
            // Pads up to a full page. For page 2 with ten items, indices 7..9 are copied and 14-10
            // = 4 spacers are added, giving 3+4+1 = 8 cells.
            for (int i = 0; i < gridPage * OUT_POLE_SIZE - itemsInAllMenuList.size(); i++) {
                returnList.add(new ActivityMenuChoice("GRID_SPACE", "GRID_SPACE"));
            }
            returnList.add(menuActivityMenuChoice);
        }
        return returnList;
    }

    /**
     * Returns the orders in descending order of the integer parsed from each order number's
     * suffix.
     */
    public static ArrayList<Order> sortCommands(ArrayList<Order> listIn) {
        ArrayList<Order> listOut = new ArrayList<Order>();
        ArrayList<Integer> listIds = new ArrayList<Integer>();
        // Any failure while parsing suffixes, such as a non-numeric suffix, aborts the sort and
        // returns the input list itself, unsorted.
        try {
            for (Order order : listIn)
                listIds.add(Integer.parseInt(getOrderSuffix(order.number)));
            // Sorted ascending and then reversed to get descending order. Suffixes 3, 10 and 1
            // become 10, 3, 1, and the orders are rebuilt in that sequence.
            Collections.sort(listIds);
            Collections.reverse(listIds);
            // For each sorted number, the first order with that suffix not yet taken is taken.
            for (int orderNum : listIds) {
                for (Order order : listIn) {
                    // The contains check lets repeated suffix values each pick a different order,
                    // as long as Order equality tells those orders apart.
                    if (Integer.parseInt(getOrderSuffix(order.number)) == orderNum && !listOut.contains(order)) {
                        listOut.add(order);
                        break;
                    }
                }
            }
            return listOut;
        } catch (Exception e) {
            return listIn;
        }
    }

    /**
     * Does nothing for a null order. activityContext must be an Activity, because the navigation
     * path casts it to call runOnUiThread and finish.
     */
    public static void showCommandDetail(final Context activityContext, final Order order) {
        if (order != null) {
            // Day and month without the year, for example "05.03. 14:30".
            DateFormat dateFormat = new SimpleDateFormat("dd.MM. HH:mm");
            final Dialog d = new Dialog(activityContext);
            d.setContentView(R.layout.dialog_command_detail);

            TextView tvDetailsText = (TextView) d.findViewById(R.id.dialog_command_detail_content);
            TextView tvOrderId = (TextView) d.findViewById(R.id.dialog_command_detail_orderid);
            Button btnOK = (Button) d.findViewById(R.id.dialog_command_detail_btn_navigate);
            Button btnCancel = (Button) d.findViewById(R.id.dialog_command_detail_btn_back);
            Button btnKOM = (Button) d.findViewById(R.id.dialog_command_detail_btn_kom);

            btnKOM.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Shows the commodity list stored under this order's number; it does not close
                    // the detail dialog.
                    showCommandCommodity(activityContext, order.number);
                }
            });

            tvOrderId.setText(activityContext.getResources().getString(R.string.PROHLIZENI_PLANU).toUpperCase()+" - "+activityContext.getResources().getString(R.string.DETAIL_PRIKAZU).toUpperCase()+" "+order.number);

            // The ERROR label stays in place if order.type matches none of the four handled cases.
            String typeText = activityContext.getResources().getString(R.string.ERROR);

            switch (order.type) {
                case UNKNOWN:
                    typeText = activityContext.getResources().getString(R.string.NEZNAME).toUpperCase();
                    break;
                case DELIVERY:
                    typeText = activityContext.getResources().getString(R.string.VYKLADKA).toUpperCase();
                    break;
                case PICKUP:
                    typeText = activityContext.getResources().getString(R.string.NAKLADKA).toUpperCase();
                    break;
                case SERVICE:
                    typeText = activityContext.getResources().getString(R.string.SERVIS).toUpperCase();
                    break;
            }

            String detailText = "";
            // Contact and phone are added only when non-empty. A phone number containing '-' is
            // left out altogether.
            if (order.contactName != null && !order.contactName.equals(""))
                detailText += activityContext.getResources().getString(R.string.KONTAKT) + ": " + order.contactName + "       ";
            if (order.contactTel != null && !order.contactTel.equals("") && !order.contactTel.contains("-"))
                detailText += activityContext.getResources().getString(R.string.TELEFON) + ": " + order.contactTel;

            // The first line is the type, then the planned arrival or a "time not given" note in
            // parentheses, then the destination. Contact details and the order description follow,
            // separated by blank lines.
            String newDetailsText = typeText + " " + ((order.plannedArrival != null) ? dateFormat.format(new Date(order.plannedArrival)) : "(" + activityContext.getResources().getString(R.string.CAS_NEUDAN) + ")") + " " + order.destinationDescription + "\n" + detailText + "\n\n" + order.description;
            tvDetailsText.setText(newDetailsText);
            btnOK.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // NavApp errors reported through this callback are only logged; they do not
                    // affect the flow below.
                    final NavAppClient navAppClient = NavAppClient.Factory.make(activityContext, new ErrorCallback() {
                        @Override
                        public void onError(NavAppError navAppError) {
                            Log.e("QuanoTixDebug", "navAppClient ERROR: " + navAppError.getErrorMessage());
                        }
                    });
                    // The detail dialog is closed before route planning starts, so the user cannot
                    // tap navigate twice from it.
                    d.cancel();
                    ProConnectSdk proConnectSdk = new ProConnectSdk(activityContext);
                    final ProConnectTask<Object> proConnectTask = new ProConnectTask<Object>() {

                        @Override
                        protected Object doInProConnectSdk(ProConnectSdk proConnectSdk) {
                            Log.d("proConnectOrderKISS", "[19 (" + String.valueOf(System.currentTimeMillis())+")]STARTING");
                            ((Activity) activityContext).runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    ProgressDialog pd = new ProgressDialog(activityContext);
                                    pd.setMessage(activityContext.getResources().getString(R.string.PROBIHA_VYPOCET_TRASY));
                                    pd.show();
                                }
                            });
                            // A null client means no navigation app could be reached. In that case
                            // the user gets a toast and an IE04 error report is sent instead of
                            // planning a route.
                            if (navAppClient != null) {
                                try {
                                    // Order positions are stored in microdegrees
                                    navAppClient.getTripManager().planTrip(navAppClient.makeRouteable(order.destinationPosition.latitude / 1E06, order.destinationPosition.longitude / 1E06), new Trip.PlanListener() {
                                        @Override
                                        public void onTripPlanResult(Trip trip, Trip.PlanResult planResult) {
                                            Intent LaunchIntent = APIService.packageManager.getLaunchIntentForPackage("com.obsatro.navpad.navapp");
                                            if (LaunchIntent != null) {
                                                activityContext.startActivity(LaunchIntent);
                                                try {
                                                    ((Activity) activityContext).runOnUiThread(new Runnable() {
                                                        @Override
                                                        public void run() {
                                                            ((Activity) activityContext).finish();
                                                        }
                                                    });
                                                } catch (Exception e1) {
                                                }
                                            }
                                        }
                                    });
                                } catch (final Exception e) {
                                    // A planning exception is sent to Crashlytics, shown as a
                                    // toast and reported as IE03 with the exception message. IE03
                                    // uses the Activity reporting type, while the IE04 report
                                    // below uses Always.
                                    Crashlytics.logException(e);
                                    ((Activity) activityContext).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            Toast.makeText(activityContext, activityContext.getString(R.string.NAVAPP_ERROR), Toast.LENGTH_LONG).show();
                                        }
                                    });
                                    BridgeConn.sendStatusMessage(activityContext, BridgeConn.ReportingChannel.Error, new String[]{"ERR", "IE03", e.getMessage()}, BridgeConn.ReportingType.Activity);
                                }
                            } else {
                                ((Activity) activityContext).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activityContext, activityContext.getString(R.string.NAVAPP_ERROR2), Toast.LENGTH_LONG).show();
                                    }
                                });
                                BridgeConn.sendStatusMessage(activityContext, BridgeConn.ReportingChannel.Error, new String[]{"ERR", "IE04", "Nepodařilo se spojit s modulem navapp"}, BridgeConn.ReportingType.Always);
                            }
                            Log.d("proConnectOrderKISS", "[19 (" + String.valueOf(System.currentTimeMillis())+")]FINISH");
                            return null;
                        }

                        @Override
                        protected void onFailure(ErrorInfo errorInfo) {
                            super.onFailure(errorInfo);
                            Crashlytics.logException(new Exception("19 " + errorInfo.errorDescription));
                            Log.d("proConnectOrderKISS", "[19 (" + String.valueOf(System.currentTimeMillis())+")]FAILURE "+errorInfo.errorDescription+errorInfo.errorCode+errorInfo.errorCodeName);
                        }
                    };
                    // Hands the task to the SDK, which later calls doInProConnectSdk or onFailure.
                    proConnectSdk.executeTask(proConnectTask);
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    d.cancel();
                }
            });

            // Fixed size of 90% of 1024 by 528, truncated to 921 by 475 pixels.
            d.getWindow().setLayout((int) (1024*0.9f), (int) (528*0.9f));
            // Not cancelable, so the dialog closes only through its navigate or back buttons.
            d.setCancelable(false);
            d.show();
        }
    }

    /**
     * Loads the commodities saved as JSON for this order and shows them in a searchable list
     * dialog.
     */
    public static void showCommandCommodity(final Context activityContext, String orderID) {
        Commodities loadCommodities;

        // "NOTHING" marks a missing entry; if that is found, a toast is shown and the method
        // returns without building a dialog.
        String commoditiesJSON = PreferenceManager.getDefaultSharedPreferences(activityContext).getString("ORDERKISS-ITEMS-DATA:" + orderID, "NOTHING");

        if (!commoditiesJSON.equals("NOTHING")) {
            Gson gson = new Gson();
            loadCommodities = gson.fromJson(commoditiesJSON, Commodities.class);
        } else {
            Toast.makeText(activityContext, activityContext.getResources().getString(R.string.KOMODITY_NENALEZENE), Toast.LENGTH_SHORT).show();
            return;
        }

        // Sorts ascending by serial number, so both the first display and later search results
        // keep that order.
        Collections.sort(loadCommodities.getCommoditiesData(), new Comparator<Commodity>() {

            public int compare(Commodity commodity1, Commodity commodity2) {

                return commodity1.getSerialNumber() - commodity2.getSerialNumber();
            }
        });
        final ArrayList<Commodity> sortedComodities = loadCommodities.getCommoditiesData();


        final Dialog d = new Dialog(activityContext);
        d.setContentView(R.layout.uni_dialog_listview);
        TextView mainTitle = (TextView) d.findViewById(R.id.uni_dialog_listview_title);
        final TextView foundCommodity = (TextView) d.findViewById(R.id.uni_dialog_listview_caution);
        Button storno = (Button) d.findViewById(R.id.uni_dialog_listview_storno);
        Button searchBtn = (Button) d.findViewById(R.id.uni_dialog_listview_searchbtn);
        Button newSearchBtn = (Button) d.findViewById(R.id.uni_dialog_listview_newsearch_btn);
        final EditText search = (EditText) d.findViewById(R.id.uni_dialog_listview_search);
        final ListView listView = (ListView) d.findViewById(R.id.uni_dialog_listview_list);

        mainTitle.setText(activityContext.getResources().getString(R.string.SEZNAM_KOMODIT));

        // The search button only hides the keyboard; filtering already happens on every keystroke.
        searchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                InputMethodManager imm = (InputMethodManager) activityContext.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(search.getWindowToken(), 0);
            }
        });
        newSearchBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing the text fires onTextChanged with an empty keyword, which matches every
                // commodity and restores the full list.
                search.setText("");
            }
        });

        search.addTextChangedListener(new TextWatcher() {
            public void afterTextChanged(Editable s) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            // Each edit filters the full sorted list again and builds a new adapter, so searches
            // never narrow an earlier result.
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                ArrayList<Commodity> searchedCommodities = searchCommodity(search.getText().toString(), sortedComodities);
                listView.setAdapter(new CommodityListAdapter(activityContext, searchedCommodities));
                // The caution text shows only when the current keyword matches no commodity.
                if (searchedCommodities.size() == 0) {
                    foundCommodity.setVisibility(View.VISIBLE);
                } else {
                    foundCommodity.setVisibility(View.INVISIBLE);
                }
            }
        });
        // Initial content before any typing is the whole loaded list.
        listView.setAdapter(new CommodityListAdapter(activityContext, loadCommodities.getCommoditiesData()));
        storno.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                d.dismiss();
            }
        });
        // Width is 90% of 1024, truncated to 921 pixels, with a fixed height of 550.
        d.getWindow().setLayout((int) (1024 * 0.9f), 550);
        d.setCancelable(false);
        d.show();
    }

    /**
     * Returns the commodities whose load number or description contains the keyword
     * case-insensitively, keeping input order. An empty keyword matches all of them.
     */
    public static ArrayList<Commodity> searchCommodity(String keyword, ArrayList<Commodity> inList) {

        ArrayList<Commodity> outList = new ArrayList<>();
        for (Commodity commodity : inList) {
            // The equality tests are covered by the contains tests that follow them; containment
            // alone decides a match.
            if (commodity.getLoadNumber().toLowerCase().equalsIgnoreCase(keyword.toLowerCase()) || commodity.getLoadNumber().toLowerCase().contains(keyword.toLowerCase()) || commodity.getDescription().equalsIgnoreCase(keyword) || commodity.getDescription().toLowerCase().contains(keyword.toLowerCase())) {
                outList.add(commodity);
            } else {
                // Compare again with Czech diacritics and spaces stripped
                String description = commodity.getDescription().toLowerCase().replaceAll("ě", "e");
                String searched = keyword.toLowerCase().replaceAll("ě", "e");

                description = description.replaceAll("š", "s");
                searched = searched.replaceAll("š", "s");

                description = description.replaceAll("č", "c");
                searched = searched.replaceAll("č", "c");

                description = description.replaceAll("ř", "r");
                searched = searched.replaceAll("ř", "r");

                description = description.replaceAll("ž", "z");
                searched = searched.replaceAll("ž", "z");

                description = description.replaceAll("ý", "y");
                searched = searched.replaceAll("ý", "y");

                description = description.replaceAll("á", "a");
                searched = searched.replaceAll("á", "a");

                description = description.replaceAll("í", "i");
                searched = searched.replaceAll("í", "i");

                description = description.replaceAll("é", "e");
                searched = searched.replaceAll("é", "e");

                // Spaces are removed from both sides, so a keyword typed with or without spaces
                // still matches.
                description = description.replaceAll(" ", "");
                searched = searched.replaceAll(" ", "");

                // Example: the keyword "cerveny kabel" against the description "Červený Kabel"
                // becomes "cervenykabel" on both sides and matches. Only the nine letters handled
                // above are folded.
                if (description.toLowerCase().contains(searched.toLowerCase())) {
                    outList.add(commodity);
                }
            }
        }
        return outList;
    }

    /**
     * Base64.DEFAULT wraps the output into lines, so the encoded text can contain newline
     * characters.
     */
    public static String encodeBase64(String inData) {
            return Base64.encodeToString(inData.getBytes(), Base64.DEFAULT);
    }
    public static String decodeBase64 (String inData) {
            // Decoding uses the platform default charset, matching encodeBase64.
            return new String(Base64.decode(inData, Base64.DEFAULT));
    }

    /**
     * When the id contains the queue delimiter, the part before the last '-' is returned;
     * otherwise the whole id is returned. For "AB-12-3" that gives "AB-12".
     */
    public static String getOrderBase(String orderId) {
        if (orderId.contains(BridgeConn.ORDER_QUENE_DELIMITER))
            return orderId.substring(0, orderId.lastIndexOf('-'));
        else
            return orderId;
    }

    /**
     * The counterpart of getOrderBase: it returns the text after the last '-', so "AB-12-3" gives
     * "3". An id without the delimiter is returned whole, and sortCommands then parses it as a
     * number.
     */
    public static String getOrderSuffix(String orderId) {
        if (orderId.contains(BridgeConn.ORDER_QUENE_DELIMITER))
            return orderId.substring(orderId.lastIndexOf('-') + 1);
        else
            return orderId;
    }

    /**
     * True only when the system reports an active network that is also connected.
     */
    public static boolean isNetworkAvailable(Context activityContext) {
        ConnectivityManager connectivityManager = (ConnectivityManager) activityContext.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Accepts six two-digit hex groups separated by ':' or '-', and the separators may be mixed,
     * so "aa:BB-cc:00:11:22" passes. The pattern is compiled again on each call.
     */
    public static Boolean isMACValid(String mac) {
        Pattern pattern;
        Matcher matcher;

        String MAC_PATTERN_BASIC = "^([0-9A-Fa-f]{2}[:-]){5}([0-9A-Fa-f]{2})$";

        pattern = Pattern.compile(MAC_PATTERN_BASIC);
        matcher = pattern.matcher(mac);
        return matcher.matches();
    }

    /**
     * Null on either side gives false, and an empty searchStr gives true.
     */
    public static boolean containsIgnoreCase(String str, String searchStr) {
        if (str == null || searchStr == null) return false;

        final int length = searchStr.length();
        if (length == 0)
            return true;

        // Tries each start position from the last one that can fit, down to zero. A searchStr
        // longer than str skips the loop and returns false. For "Hello" and "LO", i starts at 3
        // and matches on the first try.
        for (int i = str.length() - length; i >= 0; i--) {
            if (str.regionMatches(true, i, searchStr, 0, length))
                return true;
        }
        return false;
    }

    /**
     * Reads with the platform default charset. Each line gets a trailing "\n", so "\r\n" endings
     * are normalized and any non-empty result ends with a newline.
     */
    public static String convertStreamToString(InputStream is) throws Exception {
        BufferedReader reader = new BufferedReader(new InputStreamReader(is));
        StringBuilder sb = new StringBuilder();
        String line = null;
        while ((line = reader.readLine()) != null) {
            sb.append(line).append("\n");
        }
        // Closing the reader also closes the wrapped stream, so the caller must not use is
        // afterwards.
        reader.close();
        return sb.toString();
    }

    /**
     * JSON text for a non-configurable launcher layout of two rows and four columns. It places two
     * application tiles and one navigation area by cell ranges, and writeWidgetsConfig writes it
     * to storage as it is.
     */
    public static String widgetsConfig = "{\n" +
            "  \"configurable\": \"false\",\n" +
            "  \"tile_layout\": {\n" +
            "    \"rows\": 2,\n" +
            "    \"columns\": 4\n" +
            "  },\n" +
            "  \"application\": [\n" +
            "    {\n" +
            "      \"class_name\": \"com.obsatro.navpad.navapp.NavPadAppDrawerActivity\",\n" +
            "      \"package_name\": \"com.obsatro.navpad.navapp\",\n" +
            "      \"startcell\": \"1.24\",\n" +
            "      \"endcell\": \"1.24\",\n" +
            "      \"background_color\": \"0xcc000000\",\n" +
            "      \"text_color\": \"0xffffffff\"\n" +
            "    },\n" +
            "    {\n" +
            "        \"class_name\": \"cz.quanotix.orderkiss.MainActivity\",\n" +
            "        \"package_name\": \"cz.quanotix.orderkiss\",\n" +
            "        \"startcell\": \"1.14\",\n" +
            "        \"endcell\": \"1.14\",\n" +
            "        \"background_color\": \"0xcc000000\",\n" +
            "        \"text_color\": \"0xffffffff\"\n" +
            "    }\n" +
            "  ],\n" +
            "  \"navigation\": [\n" +
            "    {\n" +
            "      \"name\": \"Navigation\",\n" +
            "      \"class_name\": \"com.obsatro.navpad.navapp.NavPadNavAppActivity\",\n" +
            "      \"package_name\": \"com.obsatro.navpad.navapp\",\n" +
            "      \"startcell\": \"1.11\",\n" +
            "      \"endcell\": \"1.23\",\n" +
            "      \"text_color\": \"0xffffffff\"\n" +
            "    }\n" +
            "  ]\n" +
            "}";

    /**
     * Replaces /sdcard/widgets.json with the current widgetsConfig text, using the platform
     * default charset.
     */
    public static void writeWidgetsConfig() {
        try {

            File root = new File("/sdcard/widgets.json");
            Log.d("DEBUGF", root.getAbsolutePath());
            // Deleting first and opening without append means the file always holds only the new
            // content.
            if (root.exists())
                root.delete();
            root.createNewFile();

            FileOutputStream out = new FileOutputStream(root, false);
            out.write(widgetsConfig.getBytes());
            out.flush();
            out.close();
        } catch (Exception ex) {
            // Failures, such as storage that cannot be written, are logged and swallowed, so
            // callers get no sign that the write did not happen.
            Log.d("DEBUGF", "FAILED " + ex.getMessage());
        }
    }

}
