/*
 * Collects a new customer's details, or edits an existing customer, in a full-screen dialog and
 * writes them to the local SQLite database. initView binds the views and fills the province,
 * district, ward, channel, type and frequency dropdowns from queries; the pickers store the chosen
 * codes in fields, which getCustomerFromView later reads back. Pressing the add button validates
 * the form and checks GPS, then runs a chain of steps: delete any Customer, CustomerImage and
 * OM_Frequency rows for the code, insert the customer, then its images, then its visit schedule,
 * and finally dismiss and report success through AddInterface. Photos come from a Camera helper
 * handed to MainActivity. onActivityResult saves a renamed copy of each photo into the save list
 * and the display list. The weekday route section is shown, validated and saved only when
 * Utils.IsAddRoute is true.
 */
package com.evroro.dmsapollo.ux.dialog;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowInsetsController;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.AddressCode;
import com.evroro.dmsapollo.entities.Channel;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.CustomerGroup;
import com.evroro.dmsapollo.entities.Frequency;
import com.evroro.dmsapollo.entities.Image;
import com.evroro.dmsapollo.entities.OM_Frequency;
import com.evroro.dmsapollo.entities.RouteCheckbox;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.AddInterface;
import com.evroro.dmsapollo.interfaces.CheckboxFrequencyRouteInterface;
import com.evroro.dmsapollo.interfaces.ImageInterface;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.SortInputInterface;
import com.evroro.dmsapollo.utils.Camera;
import com.evroro.dmsapollo.utils.ImageUtils;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.CheckFrequencyRouteRecycleviewAdapter;
import com.evroro.dmsapollo.ux.adapter.ImageRecycleviewAdapter;
import com.google.android.material.textfield.TextInputLayout;
import com.weiwangcn.betterspinner.library.material.MaterialBetterSpinner;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class AddNewCustomerDialogFragment extends DialogFragment {

    // ── UI: Views ─────────────────────────────────────────────────────────────
    private View viewAddRoute;
    private Toolbar toolbar;
    private Button btnAdd;
    /**
     * Image waiting on the system delete confirmation; when REQUEST_DELETE_IMAGE returns OK,
     * onActivityResult passes it to removeImageFromList.
     */
    private Image selectedDeleteImage;
    // ── UI: Inputs ────────────────────────────────────────────────────────────
    private TextInputLayout nameCustInput;
    private TextInputLayout phoneInput;
    private TextInputLayout emailInput;
    private TextInputLayout addressInput;
    private TextInputLayout noteInput;
    private TextInputLayout villageInput;
    /**
     * Holds the visit order text; it is required, and saved into OM_Frequency.VisitSort, only in
     * route mode.
     */
    private TextInputLayout visitSortInput;
    // ── UI: Spinners ──────────────────────────────────────────────────────────
    private MaterialBetterSpinner spinnerProvince;
    private MaterialBetterSpinner spinnerDistrict;
    private MaterialBetterSpinner spinnerWard;
    private MaterialBetterSpinner spinnerChannel;
    private MaterialBetterSpinner spinnerType;
    private MaterialBetterSpinner spinnerFrequency;
    // ── UI: Warnings ──────────────────────────────────────────────────────────
    private TextView txtWarnProvince;
    private TextView txtWarnDistrict;
    private TextView txtWarnWard;
    private TextView txtWarnChannel;
    private TextView txtWarnType;
    /**
     * Shown by isRequiredFieldsifHasRoute when no frequency has been picked, and hidden once
     * frequencyCode has a value.
     */
    private TextView txtWarnFrequency;
    // ── UI: Route Recyclerview ────────────────────────────────────────────────
    private RecyclerView recyclerViewRoute;
    /**
     * Created in onCreate, before any view exists, so initView can attach it to the weekday grid
     * and getListRoute can refill it.
     */
    private CheckFrequencyRouteRecycleviewAdapter adapterRoute;
    // ── UI: Image ─────────────────────────────────────────────────────────────
    private ImageView imgChooseImage;
    /**
     * Built in getImageTypeofShoots over listImageDisplay, so changing that list and calling
     * notifyDataSetChanged redraws the image strip.
     */
    private ImageRecycleviewAdapter adapter;
    private RecyclerView recyclerViewImage;
    // ── UI: Adapters ──────────────────────────────────────────────────────────
    private ArrayAdapter<AddressCode> provinceAdapter;
    private ArrayAdapter<AddressCode> districtAdapter;
    private ArrayAdapter<AddressCode> wardAdapter;
    private ArrayAdapter<Channel> channelAdapter;
    private ArrayAdapter<CustomerGroup> typeAdapter;
    private ArrayAdapter<Frequency> frequencyAdapter;
    // ── Domain Objects ────────────────────────────────────────────────────────
    private User user;
    private Customer customer;
    /**
     * Last OM_Frequency row read for the edited customer. getListRoute reads its per-day sort
     * values, so it must be set before the weekday list is rebuilt; it stays null for a new
     * customer, and then every sort starts at 0.
     */
    private OM_Frequency frequencyItem;
    // ── List Data ─────────────────────────────────────────────────────────────
    private List<RouteCheckbox> listCheck;
    private List<Image> list;           // images to be saved with the customer
    private List<Image> listImageDb;    // images loaded from DB
    /**
     * Backing list of the image strip; the adapter holds this same list, and its size drives the
     * four-photo limit and checkEmpty.
     */
    private List<Image> listImageDisplay;
    // ── Location ──────────────────────────────────────────────────────────────
    private boolean isget = false;
    // ── Address Codes ─────────────────────────────────────────────────────────
    private String provinceCode = "";
    private String districtCode = "";
    private String wardCode     = "";
    private String code         = "";
    // ── Customer Fields ───────────────────────────────────────────────────────
    private String channel     = "";
    private String type        = "";
    private String channelCode = "";
    private String frequencyCode = "";
    /**
     * Number of weekdays the route must tick. It comes from the chosen Frequency or from NumFre,
     * and eventAdd requires exactly this many checked days.
     */
    private int frequency = 0;
    /**
     * Either "KH_" plus Utils.getDayNBR() for a new customer or the edited customer's code; it
     * becomes Customer.Code and the prefix of saved image file names.
     */
    private String custCode = "";
    // ── Database & Camera ─────────────────────────────────────────────────────
    private SQLiteDatabase database;
    /**
     * Built in takepicture and also handed to MainActivity; onActivityResult reads the captured
     * file path from it.
     */
    private Camera camera;
    /**
     * Request code given to the camera builder and matched in onActivityResult; 124 is the code
     * passed to startIntentSenderForResult for the MediaStore delete request.
     */
    private final int REQUEST_CAMERA        = 123;
    private final int REQUEST_DELETE_IMAGE  = 124;
    // ── Interface ─────────────────────────────────────────────────────────────
    private AddInterface addInterface;
    /**
     * Counts rows inserted across putCustomer, putImage and putRouteFre. It starts at 0 and only
     * grows, so the count != -1 checks in those methods let the chain continue.
     */
    private int count = 0;
    /**
     * Image folder from ImageUtils.getFolderImages(false), set in initView before loadImageFromDB
     * uses it to build each image's full path.
     */
    private String storage = "";

    /**
     * Public no-argument constructor that the fragment framework needs to recreate the dialog; the
     * customer and callback are then lost, which onCreate handles.
     */
    public AddNewCustomerDialogFragment() { }

    /**
     * Add mode: customer stays null, so initView generates a new code and the button reads "Thêm".
     * The callback is held in a field, not in the Bundle.
     */
    public static AddNewCustomerDialogFragment newInstance(AddInterface addInterface) {
        Bundle args = new Bundle();
        AddNewCustomerDialogFragment fragment = new AddNewCustomerDialogFragment();
        fragment.setArguments(args);
        fragment.addInterface = addInterface;
        return fragment;
    }

    /**
     * This overload opens the dialog for editing. The customer and the callback are kept in fields
     * rather than in the Bundle, so a dialog recreated by the system closes (see onCreate).
     */
    public static AddNewCustomerDialogFragment newInstance(Customer customer, AddInterface addInterface) {
        Bundle args = new Bundle();
        AddNewCustomerDialogFragment fragment = new AddNewCustomerDialogFragment();
        fragment.setArguments(args);
        fragment.customer = customer;
        fragment.addInterface = addInterface;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the dialog is created; STYLE_NO_TITLE removes the title bar, and the
        // custom theme styles the window.
        setStyle(DialogFragment.STYLE_NO_TITLE, R.style.mydialog);
        // The active user supplies the company, salesman and city codes that the queries and
        // inserts use.
        user = SettingsMy.getActiveUser();
        // Recreated by the system, the dialog has lost its callback and the customer it edits, so
        // it closes rather than save an edit as a new customer.
        if (addInterface == null) {
            dismiss();
        }
        // The check and disable callbacks are no-ops; only the sort-text callback writes anything
        // back.
        adapterRoute = new CheckFrequencyRouteRecycleviewAdapter(getActivity(), new CheckboxFrequencyRouteInterface() {
            @Override
            public void onItemCheck(RouteCheckbox rc) { }

            @Override
            public void onItemDis(RouteCheckbox rc) { }
        }, new SortInputInterface() {
            @Override
            public void onTextEnd(int pos, String text) {
                // pos is taken as an index into listCheck, in the order getListRoute added the
                // days. Empty text maps to 0, and other text must be digits for parseInt.
                listCheck.get(pos).setFre(text.equals("") ? 0 : Integer.parseInt(text));
            }
        });
    }

    @Override
    public void onStart() {
        super.onStart();
        Dialog dialog = getDialog();

        if (dialog != null) {
            Window window = dialog.getWindow();

            if (window != null) {
                // Fills the whole screen. This runs in onStart because the dialog's window is only
                // ready after the dialog is created.
                window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                window.setWindowAnimations(R.style.dialogFragmentAnimation);
            }
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        Window window;
        Dialog dialog = getDialog();
        if (dialog != null) {
            window = dialog.getWindow();
            if (window != null) {
                // On API 35 and above the window draws behind the system bars and hides the
                // navigation bar; a swipe shows it briefly.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
                    window.setDecorFitsSystemWindows(false);
                    if (window.getInsetsController() != null) {
                        window.getInsetsController().hide(WindowInsets.Type.navigationBars());
                        window.getInsetsController().setSystemBarsBehavior(WindowInsetsController.BEHAVIOR_SHOW_TRANSIENT_BARS_BY_SWIPE);
                    }
                }
            }
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout holds the form, the route section, the image strip and the toolbar.
        View view = inflater.inflate(R.layout.dialog_add_new_customer, container, false);

        // Must run first: it opens the database, creates the lists and sets storage, all of which
        // the calls below use.
        initView(view);
        actionBar(view);

        // Edit mode only: load the saved images, then restore the weekday schedule once listCheck
        // and the spinners exist.
        if(customer != null) {
            loadImageFromDB();
            getOM_Frequency();
        }

        eventAdd();
        // Runs after loadImageFromDB so that the display list starts with the images found on the
        // device.
        getImageTypeofShoots();
        eventTakePicture();
        return view;
    }

    /**
     * Reads the edited customer's OM_Frequency rows. Each row overwrites frequencyItem and is
     * applied in turn, so with several rows the last one decides the form; with none the route
     * section stays empty.
     */
    private void getOM_Frequency() {
        try {
            database.beginTransaction();
            // The query text is a format string resource; the customer code is SQL-escaped before
            // it is inserted.
            String query = String.format(getResources().getString(R.string.GetOm_Frequency),  (DatabaseUtils.sqlEscapeString(String.valueOf(customer.getCode()))));
            Cursor cs = this.database.rawQuery(query, null);
            for (int i = 0; i < cs.getCount(); i++) {
                cs.moveToPosition(i);
                frequencyItem = new OM_Frequency();
                frequencyItem.setVisitSort(cs.getString(cs.getColumnIndexOrThrow("VisitSort")));
                frequencyItem.setFrequency(cs.getString(cs.getColumnIndexOrThrow("Frequency")));
                // Day flags are stored as integers, and any nonzero value counts as checked.
                frequencyItem.setMonday(cs.getInt(cs.getColumnIndexOrThrow("Monday")) != 0);
                frequencyItem.setTuesday(cs.getInt(cs.getColumnIndexOrThrow("Tuesday")) != 0);
                frequencyItem.setWednesday(cs.getInt(cs.getColumnIndexOrThrow("Wednesday")) != 0);
                frequencyItem.setThursday(cs.getInt(cs.getColumnIndexOrThrow("Thursday")) != 0);
                frequencyItem.setFriday(cs.getInt(cs.getColumnIndexOrThrow("Friday")) != 0);
                frequencyItem.setSaturday(cs.getInt(cs.getColumnIndexOrThrow("Saturday")) != 0);
                frequencyItem.setSunday(cs.getInt(cs.getColumnIndexOrThrow("Sunday")) != 0);
                frequencyItem.setNumFre(cs.getString(cs.getColumnIndexOrThrow("NumFre")));
                frequencyItem.setMonSort(cs.getString(cs.getColumnIndexOrThrow("MonSort")));
                frequencyItem.setTueSort(cs.getString(cs.getColumnIndexOrThrow("TueSort")));
                frequencyItem.setWedSort(cs.getString(cs.getColumnIndexOrThrow("WedSort")));
                frequencyItem.setThuSort(cs.getString(cs.getColumnIndexOrThrow("ThuSort")));
                frequencyItem.setFriSort(cs.getString(cs.getColumnIndexOrThrow("FriSort")));
                frequencyItem.setSatSort(cs.getString(cs.getColumnIndexOrThrow("SatSort")));
                frequencyItem.setSunSort(cs.getString(cs.getColumnIndexOrThrow("SunSort")));
                setOM_Frequency(frequencyItem);
            }
            database.setTransactionSuccessful();
            cs.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Rebuilds the seven weekdays with NumFre as the required count, then ticks them from the
     * stored flags. NumFre must parse as an integer, or parseInt throws into the caller's catch.
     */
    private void setOM_Frequency(OM_Frequency om_frequency) {
        getListRoute(Integer.parseInt(om_frequency.getNumFre()));
        visitSortInput.getEditText().setText(om_frequency.getVisitSort());
        // Entries are matched on their code, ignoring case. Any code other than Mon to Sat takes
        // the Sunday flag.
        for (int i = 0; i < listCheck.size(); i++) {
            if (listCheck.get(i).getCode().equalsIgnoreCase("Mon")) {
                listCheck.get(i).setCheck(om_frequency.isMonday());
            } else if (listCheck.get(i).getCode().equalsIgnoreCase("Tue")) {
                listCheck.get(i).setCheck(om_frequency.isTuesday());
            } else if (listCheck.get(i).getCode().equalsIgnoreCase("Wed")) {
                listCheck.get(i).setCheck(om_frequency.isWednesday());
            } else if (listCheck.get(i).getCode().equalsIgnoreCase("Thu")) {
                listCheck.get(i).setCheck(om_frequency.isThursday());
            } else if (listCheck.get(i).getCode().equalsIgnoreCase("Fri")) {
                listCheck.get(i).setCheck(om_frequency.isFriday());
            } else if (listCheck.get(i).getCode().equalsIgnoreCase("Sat")) {
                listCheck.get(i).setCheck(om_frequency.isSaturday());
            } else {
                listCheck.get(i).setCheck(om_frequency.isSunday());
            }
        }
        // Restores frequencyCode and frequency as well as the label, so an unchanged edit passes
        // validation and the day-count check.
        spinnerFrequency.setText(om_frequency.getFrequency());
        frequencyCode = om_frequency.getFrequency();
        frequency = Integer.parseInt(om_frequency.getNumFre());
        adapterRoute.notifyDataSetChanged();
    }

    /**
     * Replaces listCheck with seven unchecked days, each carrying the required count and the
     * stored sort for that day (0 when no schedule is loaded). The adapter is cleared first so
     * repeated calls do not stack rows.
     */
    private void getListRoute(int frequency) {
        listCheck = new ArrayList<>();
        adapterRoute.clear();
        adapterRoute.notifyDataSetChanged();
        // Sort strings from frequencyItem must parse as integers; for example, MonSort "3" gives
        // Monday a starting sort of 3.
        listCheck.add(new RouteCheckbox("Mon", "Thứ 2", false, frequency, frequencyItem != null ? Integer.parseInt(frequencyItem.getMonSort()) : 0));
        listCheck.add(new RouteCheckbox("Tue", "Thứ 3", false, frequency, frequencyItem != null ? Integer.parseInt(frequencyItem.getTueSort()) : 0));
        listCheck.add(new RouteCheckbox("Wed", "Thứ 4", false, frequency, frequencyItem != null ? Integer.parseInt(frequencyItem.getWedSort()) : 0));
        listCheck.add(new RouteCheckbox("Thu", "Thứ 5", false, frequency, frequencyItem != null ? Integer.parseInt(frequencyItem.getThuSort()) : 0));
        listCheck.add(new RouteCheckbox("Fri", "Thứ 6", false, frequency, frequencyItem != null ? Integer.parseInt(frequencyItem.getFriSort()) : 0));
        listCheck.add(new RouteCheckbox("Sat", "Thứ 7", false, frequency, frequencyItem != null ? Integer.parseInt(frequencyItem.getSatSort()) : 0));
        listCheck.add(new RouteCheckbox("Sun", "Chủ nhật", false, frequency, frequencyItem != null ? Integer.parseInt(frequencyItem.getSunSort()) : 0));
        adapterRoute.addItem(listCheck);
    }
    // Kiểm tra nhập đầy đủ thông tin
    private void eventAdd() {
        // The add button validates the form, checks that GPS is on and, in route mode, the day
        // count, then hands the form to getLocation, which starts the save chain.
        btnAdd.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Built fresh on every press from the current inputs and the codes the pickers
                // stored.
                Customer newCustomer = getCustomerFromView();
                if(Utils.IsAddRoute(getActivity())) {
                    // Route mode checks nine fields: the seven basic fields plus the frequency
                    // code and the visit order text.
                    if (isRequiredFieldsifHasRoute(newCustomer.getCustTypeCode(), newCustomer.getCustName(), newCustomer.getStreet(), newCustomer.getProvinceCode(), newCustomer.getDistrictCode(), newCustomer.getWardCode(), newCustomer.getChannelCode(), frequencyCode, visitSortInput.getEditText().getText().toString())) {
                        if (Utils.onOffGps(getActivity())) {
                            // Counts the ticked days. For example, frequency 2 with Monday and
                            // Thursday ticked gives k = 2 and saves; one or three ticks open the
                            // warning dialog instead.
                            int k = 0;
                            for (int i = 0; i < listCheck.size(); i++) {
                                if (listCheck.get(i).isCheck()) {
                                    k += 1;
                                }
                            }
                            if (k == frequency) {
                                getLocation(newCustomer);
                                // Hides the soft keyboard after the save starts, if a view still
                                // has focus.
                                if (getActivity().getCurrentFocus() != null) {
                                    InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                    if (inputManager != null) {
                                        inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                    }
                                }
                            } else {
                                // Warning only; every callback is empty, so closing it leaves the
                                // form as it was.
                                WarnDialog.newInstance("Lỗi", "Chưa chọn thứ", new PopupInterface() {
                                    @Override
                                    public void noOption() {
                                    }

                                    @Override
                                    public void successDialog() {
                                    }

                                    @Override
                                    public void warnDialog() {
                                    }

                                    @Override
                                    public void yesOption() {
                                    }
                                }).show(getFragmentManager(), "WarnDialog");
                            }
                        } else {
                            // GPS is off: a dialog from Utils is shown and nothing is saved.
                            Utils.showDialogErrorGPS(getActivity());
                        }

                    }
                }else{
                    // Without the route section only the seven basic fields are checked, and there
                    // is no day count.
                    if (isRequiredFields(newCustomer.getCustTypeCode(), newCustomer.getCustName(), newCustomer.getStreet(), newCustomer.getProvinceCode(), newCustomer.getDistrictCode(), newCustomer.getWardCode(), newCustomer.getChannelCode())) {
                        if (Utils.onOffGps(getActivity())) {
                            getLocation(newCustomer);
                            if (getActivity().getCurrentFocus() != null) {
                                InputMethodManager inputManager = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                                if (inputManager != null) {
                                    inputManager.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                                }
                            }
                        } else {
                            Utils.showDialogErrorGPS(getActivity());
                        }

                    }
                }
            }
        });
    }

    /**
     * Loads the edited customer's image rows for the active salesman and company into listImageDb.
     * Only images whose file Utils.isFilePresent reports are copied into list, so only those are
     * shown and saved again.
     */
    private void loadImageFromDB() {
        try {
            database.beginTransaction();
            Cursor cs = this.database.rawQuery(
                    "SELECT * FROM CustomerImage WHERE CustomerCode = " + (DatabaseUtils.sqlEscapeString(String.valueOf(customer.getCode()))) + " AND SalesmanCode = " + (DatabaseUtils.sqlEscapeString(String.valueOf(SettingsMy.getActiveUser().getUserCode()))) + " AND CpnyCode = " + (DatabaseUtils.sqlEscapeString(String.valueOf(SettingsMy.getActiveUser().getCpnyCode()))),
                    null);
            for (int i = 0; i < cs.getCount(); i++) {
                cs.moveToPosition(i);
                String image = cs.getString(cs.getColumnIndexOrThrow("Image"));
                String isSync = cs.getString(cs.getColumnIndexOrThrow("IsSync"));
                // Full path is storage plus "/" plus the stored name; for example, name "a.jpg"
                // becomes storage + "/a.jpg".
                String imagePath = storage + "/" + image;
                // Each entry keeps its IsSync flag and takes position i + 1, so the first row is
                // numbered 1.
                listImageDb.add(i, new Image("", "", image, imagePath, "", isSync, (i + 1)));
            }
            database.setTransactionSuccessful();
            cs.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        if (listImageDb.size() > 0) {
            for (Image image : listImageDb) {
                if (Utils.isFilePresent(image.getImagePath(), image.getImageName(), getContext())) {
                    list.add(image);
                }
            }
        }
    }

    /**
     * Entry to the save chain. When neither fine nor coarse location is granted, it asks for both
     * and returns without saving, so the user has to press add again.
     */
    private void getLocation(Customer newCustomer) {
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            requestPermissions(new String[]{Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.INTERNET}, 120);
            return;
        }
        try {
            // Asks the shared service for a fix when it has none yet; the check below reads the
            // flag again after that call.
            if (!MainActivity.googleService.isLocationAvailable) {
                MainActivity.googleService.getLocation();
            }

            if (MainActivity.googleService.isLocationAvailable) {
                // With a fix, the save starts only when both stored coordinates are nonzero.
                // Otherwise nothing happens and isget stays false, so another press retries.
                if (!isget && GlobaDataHolder.lat != 0.0 && GlobaDataHolder.lng != 0.0) {
                    isget = true;
                    detete(newCustomer, GlobaDataHolder.lat, GlobaDataHolder.lng);
                }
            } else {
                // Without a fix, the save runs once with whatever coordinates GlobaDataHolder
                // holds.
                if (!isget) {
                    isget = true;
                    detete(newCustomer, GlobaDataHolder.lat, GlobaDataHolder.lng);
                }
            }
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * First step of the save chain: removes any Customer row with this code so the insert that
     * follows replaces it. For a new code nothing matches.
     */
    private void detete(Customer customer, double lat, double lng) {
        int insertCustomer = 0;
        try {
            database.beginTransactionNonExclusive();
            // SQLiteDatabase.delete returns the number of rows removed, so the flag is 1 after a
            // delete and stays 0 after an exception.
            insertCustomer = database.delete("Customer", "Code = ?", new String[]{String.valueOf(customer.getCode())}) != -1 ? 1 : 0;
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // Both 0 and 1 pass this check, so the chain moves on to the images even after a failed
        // delete.
        if (insertCustomer >= 0) {
            deleteImage(customer, lat, lng);
        }
    }

    /**
     * Second step: removes every CustomerImage row for the code, whatever the salesman or company,
     * before putImage writes the current list.
     */
    private void deleteImage(Customer customer, double lat, double lng) {
        int insertCustomer = 0;
        try {
            database.beginTransactionNonExclusive();
            // Each step commits in its own transaction, so rows removed by one step stay removed
            // when a later step fails.
            insertCustomer = database.delete("CustomerImage", "CustomerCode = ?", new String[]{String.valueOf(customer.getCode())}) != -1 ? 1 : 0;
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();

        } finally {
            database.endTransaction();
        }

        if (insertCustomer >= 0) {
            deleteOM_Frequency(customer, lat, lng);
        }
    }

    /**
     * Third step: removes the customer's OM_Frequency rows so putRouteFre can write a single fresh
     * schedule.
     */
    private void deleteOM_Frequency(Customer customer, double lat, double lng) {
        int insertCustomer = 0;
        try {
            database.beginTransactionNonExclusive();
            insertCustomer = database.delete("OM_Frequency", "CustomerCode = ?", new String[]{String.valueOf(customer.getCode())}) != -1 ? 1 : 0;
            database.setTransactionSuccessful();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();

        } finally {
            database.endTransaction();
        }

        if (insertCustomer >= 0) {
            putCustomer(customer, lat, lng);
        }
    }

    /**
     * Inserts the customer row, then continues with the images, the route or the finish, depending
     * on what the form holds.
     */
    private void putCustomer(Customer customer, double lat, double lng) {
        try {
            // With no photo the coordinates are saved as 0.0; for example, a customer saved at lat
            // 10.7 with an empty image list gets Lat 0.0 and lng 0.0.
            if (list.size() == 0) {
                lat = 0.0;
                lng = 0.0;
            }
            database.beginTransactionNonExclusive();
            ContentValues v = new ContentValues();
            v.put("Code", customer.getCode());
            v.put("CpnyCode", user.getCpnyCode());
            v.put("UserRef", "");
            v.put("CustName", customer.getCustName());
            v.put("CustTypeCode", customer.getCustTypeCode());
            v.put("Phone", customer.getPhone());
            v.put("Email", customer.getEmail());
            v.put("Fax", "");
            // Addr1 joins the street and the ward, district and province labels with commas; for
            // example, street "12 A" with labels W1, D1 and P1 gives "12 A,W1,D1,P1".
            v.put("Addr1", customer.getStreet() + "," + spinnerWard.getText() + ","
                    + spinnerDistrict.getText() + "," + spinnerProvince.getText());
            v.put("Addr2", "");
            // Every row saved here is written with Status "NW", NationCode "VN" and IsSync
            // "false", whether it is new or edited.
            v.put("Status", "NW");
            v.put("NationCode", "VN");
            v.put("WardCode", customer.getWardCode());
            v.put("DistrictCode", customer.getDistrictCode());
            v.put("ProvinceCode", customer.getProvinceCode());
            v.put("Village", customer.getVillage());
            v.put("Street", customer.getStreet());
            v.put("Note", customer.getNote());
            v.put("Lat", lat);
            v.put("lng", lng);
            v.put("Channel", customer.getChannelCode());
            v.put("Salesman", user.getUserCode());
            v.put("IsSync", "false");

            // insert returns -1 on failure, and then count does not grow.
            long newRowId = database.insert("Customer", null, v);
            if (newRowId != -1) {
                Log.i("kqua", "Newly add  new Customer row id: " + newRowId);
                count += 1;
            }

            database.setTransactionSuccessful();

        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        if (count != -1) {
            // Next step: save the images if there are any; otherwise save the route in route mode,
            // or close and report success.
            if (list.size() > 0) {
                putImage(customer);
            } else {
                if (Utils.IsAddRoute(getActivity())) {
                    putRouteFre(customer.getCode());
                } else {
                    dismiss();
                    addInterface.onSuccesful("Success");
                }

            }
        }
    }

    /**
     * Writes one OM_Frequency row: the span of SI_Cycle dates, the frequency code, the seven day
     * flags and the per-day sorts from listCheck, and the raw visit order text. It then closes the
     * dialog.
     */
    private void putRouteFre(String customerCode) {
        try {
            database.beginTransactionNonExclusive();
            ContentValues v = new ContentValues();
            v.put("CustomerCode", customerCode);
            v.put("CpnyCode", user.getCpnyCode());
            v.put("SalesmanCode", user.getUserCode());
            // getMin and getMax open their own transactions, which nest inside this one.
            v.put("FromDate", getMin());
            v.put("ToDate", getMax());
            v.put("Frequency", frequencyCode);
            // Index 0 is Monday and index 6 is Sunday, matching the order in getListRoute.
            v.put("Monday", listCheck.get(0).isCheck());
            v.put("Tuesday", listCheck.get(1).isCheck());
            v.put("Wednesday", listCheck.get(2).isCheck());
            v.put("Thursday", listCheck.get(3).isCheck());
            v.put("Friday", listCheck.get(4).isCheck());
            v.put("Saturday", listCheck.get(5).isCheck());
            v.put("Sunday", listCheck.get(6).isCheck());
            v.put("MonSort", listCheck.get(0).getFre());
            v.put("TueSort", listCheck.get(1).getFre());
            v.put("WedSort", listCheck.get(2).getFre());
            v.put("ThuSort", listCheck.get(3).getFre());
            v.put("FriSort", listCheck.get(4).getFre());
            v.put("SatSort", listCheck.get(5).getFre());
            v.put("SunSort", listCheck.get(6).getFre());
            v.put("IsSync", "false");
            // The visit order is stored as typed; validation only requires that it is not empty.
            v.put("VisitSort", visitSortInput.getEditText().getText().toString());

            long newRowId = database.insert("OM_Frequency", null, v);
            if (newRowId != -1) {
                Log.i("kqua", "Newly add  new OM_Frequency row id: " + newRowId);
                count += 1;
            }

            database.setTransactionSuccessful();

        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        if (count != -1) {
            dismiss();
            addInterface.onSuccesful("Success");
        }
    }

    /**
     * Returns the earliest FromDate across all SI_Cycle rows. An empty table makes MIN return one
     * NULL row, so the result is then null, not the empty string; it stays "" only when no row is
     * read at all.
     */
    private String getMin() {
        String minDate = "";
        try {
            database.beginTransactionNonExclusive();
            String query = "SELECT MIN(FromDate) as FromDate FROM SI_Cycle";
            Cursor cs = this.database.rawQuery(query, null);
            for (int i = 0; i < cs.getCount(); i++) {
                cs.moveToPosition(i);
                minDate = cs.getString(cs.getColumnIndexOrThrow("FromDate"));
            }
            database.setTransactionSuccessful();
            cs.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
        }

        return minDate;
    }

    /**
     * Same as getMin but returns the latest ToDate; an empty SI_Cycle also gives null here.
     */
    private String getMax() {
        String maxDate = "";
        try {
            database.beginTransactionNonExclusive();
            String query = "SELECT MAX(ToDate) as ToDate FROM SI_Cycle";
            Cursor cs = this.database.rawQuery(query, null);
            for (int i = 0; i < cs.getCount(); i++) {
                cs.moveToPosition(i);
                maxDate = cs.getString(cs.getColumnIndexOrThrow("ToDate"));
            }
            database.setTransactionSuccessful();
            cs.close();
        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
        } finally {
            database.endTransaction();
        }

        return maxDate;
    }

    /**
     * Inserts one CustomerImage row per entry in list in a single transaction. Each row copies the
     * image's own IsSync, so reloaded synced images keep "true" and new photos are saved as
     * "false".
     */
    private void putImage(Customer customer) {
        try {
            database.beginTransactionNonExclusive();
            for (Image image : list) {
                ContentValues v = new ContentValues();
                v.put("CustomerCode", customer.getCode());
                v.put("CpnyCode", user.getCpnyCode());
                v.put("SalesmanCode", user.getUserCode());
                v.put("Image", image.getImageName());
                v.put("IsSync", image.getIsSync());
                long newRowId = database.insert("CustomerImage", null, v);
                if (newRowId != -1) {
                    Log.i("kqua", "Newly add  new CustomerImage row id: " + newRowId);
                    count += 1;
                }
            }
            database.setTransactionSuccessful();

        } catch (Exception ex) {
            Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        if (count != -1) {
            // After the images, the route schedule is saved in route mode; otherwise the dialog
            // closes and success is reported.
            if (Utils.IsAddRoute(getActivity())) {
                putRouteFre(customer.getCode());
            } else {
                dismiss();
                addInterface.onSuccesful("Success");
            }
        }
    }

    /**
     * Sets up the toolbar: hides the step line, shows the title and makes the back area close the
     * dialog without saving.
     */
    private void actionBar(View v) {
        toolbar = v.findViewById(R.id.toolbar1);
        LinearLayout layout_back = toolbar.findViewById(R.id.layout_back);
        TextView txt_taskname = toolbar.findViewById(R.id.txt_title);

        View txt_line_step = toolbar.findViewById(R.id.view_step);
        txt_line_step.setVisibility(View.INVISIBLE);
        txt_taskname.setText("Thêm Khách Hàng Mới");
        layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                dismiss();
            }
        });
    }

    // Đúng return true
    private boolean isRequiredFields(String types, String name, String address, String province, String district, String ward, String Channel) {
        boolean c1 = false, c2 = false, c3 = false, c4 = false, c5 = false, c6 = false, c7 = false;
        //Name
        if (!name.equals("")) {
            c1 = true;
            nameCustInput.setErrorEnabled(false);
        } else {
            nameCustInput.setErrorEnabled(true);
            nameCustInput.setError(getResources().getString(R.string.Required_field));
        }
        // Address
        if (!address.equals("")) {
            c2 = true;
            addressInput.setErrorEnabled(false);
        } else {
            addressInput.setErrorEnabled(true);
            addressInput.setError(getResources().getString(R.string.Required_field));
        }
        // ward
        if (ward == null || ward.equals("")) {
            txtWarnWard.setVisibility(View.VISIBLE);
        } else {
            c3 = true;
            txtWarnWard.setVisibility(View.GONE);
        }
        // district
        if (district == null || district.equals("")) {
            txtWarnDistrict.setVisibility(View.VISIBLE);
        } else {
            c4 = true;
            txtWarnDistrict.setVisibility(View.GONE);
        }

        // province
        if (province == null || province.equals("")) {
            txtWarnProvince.setVisibility(View.VISIBLE);
        } else {
            c5 = true;
            txtWarnProvince.setVisibility(View.GONE);
        }

        // Channel
        if (Channel == null || Channel.equals("")) {
            txtWarnChannel.setVisibility(View.VISIBLE);
        } else {
            c6 = true;
            txtWarnChannel.setVisibility(View.GONE);
        }

        // Type
        if (types == null || types.equals("")) {
            txtWarnType.setVisibility(View.VISIBLE);
        } else {
            c7 = true;
            txtWarnType.setVisibility(View.GONE);

        }
        return (c1 && c2 && c3 && c4 && c5 && c6 && c7);
    }

    /**
     * Route-mode version of isRequiredFields that also requires a frequency code and visit order
     * text. It returns true only when all nine flags are set.
     */
    private boolean isRequiredFieldsifHasRoute(String types, String name, String address, String province, String district, String ward, String Channel, String frequency, String sort) {
        boolean c1 = false, c2 = false, c3 = false, c4 = false, c5 = false, c6 = false, c7 = false, c8 = false, c9 = false;
        //Name
        if (!name.equals("")) {
            c1 = true;
            nameCustInput.setErrorEnabled(false);
        } else {
            nameCustInput.setErrorEnabled(true);
            nameCustInput.setError(getResources().getString(R.string.Required_field));
        }
        // Address
        if (!address.equals("")) {
            c2 = true;
            addressInput.setErrorEnabled(false);
        } else {
            addressInput.setErrorEnabled(true);
            addressInput.setError(getResources().getString(R.string.Required_field));
        }
        //Visit Sort
        if (!sort.equals("")) {
            c9 = true;
            visitSortInput.setErrorEnabled(false);
        } else {
            visitSortInput.setErrorEnabled(true);
            visitSortInput.setError(getResources().getString(R.string.Required_field));
        }
        // ward
        if (ward == null || ward.equals("")) {
            txtWarnWard.setVisibility(View.VISIBLE);
        } else {
            c3 = true;
            txtWarnWard.setVisibility(View.GONE);
        }
        // district
        if (district == null || district.equals("")) {
            txtWarnDistrict.setVisibility(View.VISIBLE);
        } else {
            c4 = true;
            txtWarnDistrict.setVisibility(View.GONE);
        }

        // province
        if (province == null || province.equals("")) {
            txtWarnProvince.setVisibility(View.VISIBLE);
        } else {
            c5 = true;
            txtWarnProvince.setVisibility(View.GONE);
        }

        // Channel
        if (Channel == null || Channel.equals("")) {
            txtWarnChannel.setVisibility(View.VISIBLE);
        } else {
            c6 = true;
            txtWarnChannel.setVisibility(View.GONE);
        }

        // Frequency
        if (frequency == null || frequency.equals("")) {
            txtWarnFrequency.setVisibility(View.VISIBLE);
        } else {
            c8 = true;
            txtWarnFrequency.setVisibility(View.GONE);

        }

        // Type
        if (types == null || types.equals("")) {
            txtWarnType.setVisibility(View.VISIBLE);
        } else {
            c7 = true;
            txtWarnType.setVisibility(View.GONE);

        }

        return (c1 && c2 && c3 && c4 && c5 && c6 && c7 && c8 && c9);
    }

    /**
     * Text fields come from the input layouts, and the codes come from the fields the pickers set.
     * The province, district and ward names are not copied; putCustomer reads those labels from
     * the spinners.
     */
    private Customer getCustomerFromView() {
        Customer newCustomer = new Customer();
        newCustomer.setCode(custCode);
        newCustomer.setCustName(Utils.getTextFromInputLayout(nameCustInput));
        newCustomer.setPhone(Utils.getTextFromInputLayout(phoneInput));
        newCustomer.setProvinceCode(provinceCode);
        newCustomer.setDistrictCode(districtCode);
        newCustomer.setWardCode(wardCode);
        newCustomer.setStreet(Utils.getTextFromInputLayout(addressInput));
        newCustomer.setNote(Utils.getTextFromInputLayout(noteInput));
        newCustomer.setEmail(Utils.getTextFromInputLayout(emailInput));
        newCustomer.setChannelCode(channelCode);
        newCustomer.setCustTypeCode(type);
        newCustomer.setVillage(Utils.getTextFromInputLayout(villageInput));
        return newCustomer;
    }

    /**
     * Binds the views, opens the database and fills the dropdowns. The order matters: the database
     * must be open before any query, and in edit mode the customer's codes must be in place before
     * getDistrict runs at the end.
     */
    private void initView(View v) {
        viewAddRoute = v.findViewById(R.id.view_add_route);
        visitSortInput = v.findViewById(R.id.visit_sort_input);
        spinnerFrequency = v.findViewById(R.id.spinner_frequency);
        txtWarnFrequency = v.findViewById(R.id.txt_warn_frequency);
        recyclerViewRoute = v.findViewById(R.id.recycleview_route);
        // Seven columns, so the weekdays sit in one row.
        GridLayoutManager layoutManager = new GridLayoutManager(getActivity(), 7);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerViewRoute.setLayoutManager(layoutManager);
        recyclerViewRoute.setItemAnimator(new DefaultItemAnimator());
        recyclerViewRoute.setAdapter(adapterRoute);

        // The route section is shown only in route mode; the add handler checks the same flag.
        if(Utils.IsAddRoute(getActivity())){
            viewAddRoute.setVisibility(View.VISIBLE);
        }else{
            viewAddRoute.setVisibility(View.GONE);
        }
        btnAdd = v.findViewById(R.id.btn_add);

        if(customer == null){
            // A new customer gets "KH_" plus Utils.getDayNBR(); an edited one keeps its code, so
            // the delete-then-insert chain overwrites its rows.
            custCode = "KH_" + Utils.getDayNBR();
            btnAdd.setText("Thêm");
        }else{
            custCode = customer.getCode();
            btnAdd.setText("Cập nhật");
        }

        // These lists must exist before onCreateView calls loadImageFromDB and
        // getImageTypeofShoots.
        listCheck = new ArrayList<>();
        list = new ArrayList<>();
        listImageDb = new ArrayList<>();
        listImageDisplay = new ArrayList<>();
        imgChooseImage = v.findViewById(R.id.img_view);

        recyclerViewImage = v.findViewById(R.id.recycleview_image);
        recyclerViewImage.setHasFixedSize(false);
        final LinearLayoutManager ll = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        ll.setAutoMeasureEnabled(true);
        recyclerViewImage.setLayoutManager(ll);
        recyclerViewImage.setItemAnimator(new DefaultItemAnimator());
        storage = ImageUtils.getFolderImages(false);


        database = Database.initDatabase(getContext(), "dmsapollo.db");
        txtWarnType = v.findViewById(R.id.txt_warn_type);
        txtWarnChannel = v.findViewById(R.id.txt_warn_channel);
        txtWarnProvince = v.findViewById(R.id.txt_warn_province);
        txtWarnDistrict = v.findViewById(R.id.txt_warn_district);
        txtWarnWard = v.findViewById(R.id.txt_warn_ward);

        nameCustInput = v.findViewById(R.id.name_cust_input);
        phoneInput = v.findViewById(R.id.phone_input);
        emailInput = v.findViewById(R.id.email_input);

        addressInput = v.findViewById(R.id.address_input);
        noteInput = v.findViewById(R.id.note_input);
        villageInput = v.findViewById(R.id.village_input);
        spinnerProvince = v.findViewById(R.id.spinner_province);
        spinnerDistrict = v.findViewById(R.id.spinner_district);
        spinnerWard = v.findViewById(R.id.spinner_ward);
        spinnerChannel = v.findViewById(R.id.spinner_channel);
        spinnerType = v.findViewById(R.id.spinner_type);
        // The user's city is the default province: its code goes into provinceCode and
        // getCity(code) shows its name on the spinner.
        provinceCode = user.getCityCode();
        getCity(user.getCityCode());
        // The adapters start empty and are filled by the get methods at the end of initView.
        provinceAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, new ArrayList<AddressCode>());
        districtAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, new ArrayList<AddressCode>());
        wardAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, new ArrayList<AddressCode>());
        channelAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, new ArrayList<Channel>());
        typeAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, new ArrayList<CustomerGroup>());
        frequencyAdapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, new ArrayList<Frequency>());
        spinnerProvince.setAdapter(provinceAdapter);
        spinnerDistrict.setAdapter(districtAdapter);
        spinnerWard.setAdapter(wardAdapter);
        spinnerChannel.setAdapter(channelAdapter);
        spinnerType.setAdapter(typeAdapter);
        spinnerFrequency.setAdapter(frequencyAdapter);

        spinnerChannel.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Only the code is kept; the spinner itself shows the chosen item's text.
                channelCode = (((Channel) parent.getItemAtPosition(position)).getCode());
            }
        });

        spinnerFrequency.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a frequency stores its code and day count and rebuilds the weekdays
                // unchecked. For example, a frequency with count 3 sets frequency to 3 and clears
                // any ticks made earlier.
                frequencyCode = (((Frequency) parent.getItemAtPosition(position)).getCode());
                frequency = (((Frequency) parent.getItemAtPosition(position)).getFrequency());
                getListRoute(frequency);
            }
        });

        spinnerType.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                type = (((CustomerGroup) parent.getItemAtPosition(position)).getCode());
            }
        });

        // Choosing a province reloads the districts and blanks the district and ward labels and
        // the ward list. districtCode and wardCode are cleared until a new pick is made.
        spinnerProvince.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                provinceCode = (((AddressCode) parent.getItemAtPosition(position)).getCode());
                districtCode = "";
                wardCode = "";
                getDistrict(provinceCode);
                spinnerDistrict.setText("");
                spinnerWard.setText("");
                wardAdapter.clear();
            }
        });

        spinnerDistrict.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Choosing a district reloads the ward list for that district and blanks the ward
                // label.
                districtCode = (((AddressCode) parent.getItemAtPosition(position)).getCode());
                getWard(districtCode);
                spinnerWard.setText("");
            }
        });

        spinnerWard.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                wardCode = (((AddressCode) parent.getItemAtPosition(position)).getCode());
            }
        });

        // Edit mode replaces the default codes with the customer's own and fills the inputs from
        // the customer, so validation passes without new picks.
        if (customer != null) {
            provinceCode = customer.getProvinceCode();
            districtCode = customer.getDistrictCode();
            wardCode = customer.getWardCode();
            refreshScreen(customer);
            code = customer.getCode();
            channelCode = customer.getChannelCode();
            type = customer.getCustTypeCode();
        }
        // The ward list is not loaded here; it fills only after a district is picked.
        getCity();
        getChannel();
        getType();
        getFrequency();
        // Loads the districts of the final province: the user's city for a new customer, or the
        // customer's province when editing.
        getDistrict(provinceCode);

    }

    // Get Frequency
    private void getFrequency() {
        // Fills the frequency dropdown. Each item keeps its day count, which the frequency picker
        // copies into frequency.
        try {
            database.beginTransactionNonExclusive();
            Cursor cs = this.database.rawQuery(getString(R.string.GetFrequency), null);
            for (int i = 0; i < cs.getCount(); i++) {
                cs.moveToPosition(i);
                Frequency item = new Frequency();
                item.setCode(cs.getString(cs.getColumnIndexOrThrow("Code")));
                item.setDescr(cs.getString(cs.getColumnIndexOrThrow("Descr")));
                item.setFrequency(cs.getInt(cs.getColumnIndexOrThrow("Frequency")));
                frequencyAdapter.add(item);
            }
            frequencyAdapter.notifyDataSetChanged();
            database.setTransactionSuccessful();
            cs.close();
        } catch (Exception ex) {
            Log.d("Channel", ex.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    // Set event lấy hình
    private void eventTakePicture() {
        imgChooseImage.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                // The strip holds at most four photos: with four shown, a fifth is refused with a
                // toast.
                if (listImageDisplay.size()>3){
                    MsgUtils.showToast(getActivity(), 1, "Tối đa chụp 4 tấm", MsgUtils.ToastLength.SHORT);
                }else{
                    requestPermission();
                }

            }
        });
    }

    /**
     * Checks the storage (or media), camera and location permissions before opening the camera. If
     * any is missing it asks for them with code 122 and returns, and onRequestPermissionsResult
     * opens the camera afterwards.
     */
    private void requestPermission() {
        // API 32 and below use the external storage permissions; newer versions use
        // READ_MEDIA_IMAGES.
        if (Build.VERSION.SDK_INT <= 32) {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 122);
                return;
            }
        } else {
            if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_MEDIA_IMAGES) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                    || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                requestPermissions(new String[]{Manifest.permission.READ_MEDIA_IMAGES, Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION}, 122);
                return;
            }
        }

        // Asks for a location fix before the photo when the shared service has none.
        if (!MainActivity.googleService.isLocationAvailable) {
            MainActivity.googleService.getLocation();
        }

        takepicture();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Code 122 opens the camera if the camera permission was granted. Code 120, the location
        // request from getLocation, is not handled here.
        switch (requestCode) {
            case 122:
                // Only the camera grant is checked here; the photo opens even if the other
                // permissions were refused.
                if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
                    takepicture();
                }
                break;
        }
    }

    /**
     * Builds the camera helper for this fragment with REQUEST_CAMERA, the "pics" directory, a
     * time-stamped "_" name and jpg format, then hands it to MainActivity. If the builder throws,
     * the previous camera value is passed on.
     */
    private void takepicture() {
        try {
            camera = new Camera.Builder()
                    .resetToCorrectOrientation(true) // rotates the camera bitmap to the correct orientation
                    .setTakePhotoRequestCode(REQUEST_CAMERA)
                    .setDirectory("pics")
                    .setName("_" + Utils.convertDateString(new Date()))
                    .setImageFormat("jpg")
                    .build(this);

        } catch (Exception e) {
            e.printStackTrace();

        }
        ((MainActivity) getActivity()).setCamera(camera);
    }

    // Get Customer Type
    private void getType() {
        // Fills the customer type dropdown; the type picker stores the chosen item's Code in type.
        try {
            database.beginTransactionNonExclusive();
            Cursor cs = this.database.rawQuery(getString(R.string.GetCustomerGroup), null);
            for (int i = 0; i < cs.getCount(); i++) {
                cs.moveToPosition(i);
                CustomerGroup item = new CustomerGroup();
                item.setCode(cs.getString(cs.getColumnIndexOrThrow("Code")));
                item.setDescription(cs.getString(cs.getColumnIndexOrThrow("Description")));
                item.setType(cs.getString(cs.getColumnIndexOrThrow("Type")));
                item.setStatus(cs.getString(cs.getColumnIndexOrThrow("Status")));
                typeAdapter.add(item);
            }
            typeAdapter.notifyDataSetChanged();
            database.setTransactionSuccessful();
            cs.close();
        } catch (Exception ex) {
            Log.d("Channel", ex.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    // Get Channel
    private void getChannel() {
        // Fills the channel dropdown from the GetChannel query.
        try {
            database.beginTransactionNonExclusive();
            Cursor cs = this.database.rawQuery(getString(R.string.GetChannel), null);
            for (int i = 0; i < cs.getCount(); i++) {
                cs.moveToPosition(i);
                Channel item = new Channel();
                item.setCode(cs.getString(cs.getColumnIndexOrThrow("Code")));
                item.setDescr(cs.getString(cs.getColumnIndexOrThrow("Descr")));
                // Channel "GT" (in any case) is preselected, so channelCode has a value without
                // the user choosing. An edited customer keeps the channel set earlier in
                // initView.
                if (customer == null && item.getCode().equalsIgnoreCase("GT")) {
                    channelCode = item.getCode();
                    spinnerChannel.setText(item.getDescr());
                }
                channelAdapter.add(item);
            }
            channelAdapter.notifyDataSetChanged();
            database.setTransactionSuccessful();
            cs.close();
        } catch (Exception ex) {
            Log.d("Channel", ex.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Shows the edited customer's values. The spinners get display names only, and the matching
     * codes are set separately in initView.
     */
    private void refreshScreen(Customer customer) {
        Utils.setTextToInputLayout(nameCustInput, customer.getCustName());
        Utils.setTextToInputLayout(phoneInput, customer.getPhone());
        Utils.setTextToInputLayout(noteInput, customer.getNote());
        Utils.setTextToInputLayout(addressInput, customer.getStreet());
        Utils.setTextToInputLayout(villageInput, customer.getVillage());
        Utils.setTextToInputLayout(emailInput, customer.getEmail());
        spinnerProvince.setText(customer.getProvince());
        spinnerDistrict.setText(customer.getDistrict());
        spinnerWard.setText(customer.getWard());
        spinnerChannel.setText(customer.getChannel());
        spinnerType.setText(customer.getDescription());
    }

    // Get ward
    private void getWard(String districtCode) {
        // Cleared before loading so repeated district picks do not add to the old wards.
        wardAdapter.clear();
        try {
            database.beginTransactionNonExclusive();
            Cursor cs = this.database.rawQuery(String.format(getString(R.string.GetWard), DatabaseUtils.sqlEscapeString(String.valueOf(districtCode))),
                    null);
            for (int i = 0; i < cs.getCount(); i++) {
                cs.moveToPosition(i);
                AddressCode item = new AddressCode();
                item.setCode(cs.getString(cs.getColumnIndexOrThrow("Code")));
                item.setDescr(cs.getString(cs.getColumnIndexOrThrow("Descr")));
                wardAdapter.add(item);
            }
            wardAdapter.notifyDataSetChanged();
            database.setTransactionSuccessful();
            cs.close();
        } catch (Exception ex) {
            Log.d("Channel", ex.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    // Get District
    private void getDistrict(String provinceCode) {
        // Cleared before loading so changing the province replaces, rather than adds to, the
        // district list.
        districtAdapter.clear();
        try {
            database.beginTransactionNonExclusive();
            Cursor cs = this.database.rawQuery(String.format(getString(R.string.GetDistrict), DatabaseUtils.sqlEscapeString(String.valueOf(provinceCode))),
                    null);
            for (int i = 0; i < cs.getCount(); i++) {
                cs.moveToPosition(i);
                AddressCode item = new AddressCode();
                item.setCode(cs.getString(cs.getColumnIndexOrThrow("Code")));
                item.setDescr(cs.getString(cs.getColumnIndexOrThrow("Descr")));
                districtAdapter.add(item);
            }
            districtAdapter.notifyDataSetChanged();
            database.setTransactionSuccessful();
            cs.close();
        } catch (Exception ex) {
            Log.d("Channel", ex.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Fills the province dropdown without changing the label or provinceCode.
     */
    private void getCity() {
        try {
            database.beginTransactionNonExclusive();
            Cursor cs = this.database.rawQuery(getString(R.string.GetProvince), null);
            for (int i = 0; i < cs.getCount(); i++) {
                cs.moveToPosition(i);
                AddressCode item = new AddressCode();
                item.setCode(cs.getString(cs.getColumnIndexOrThrow("Code")));
                item.setDescr(cs.getString(cs.getColumnIndexOrThrow("Descr")));
                provinceAdapter.add(item);
            }
            provinceAdapter.notifyDataSetChanged();
            database.setTransactionSuccessful();
            cs.close();
        } catch (Exception ex) {
            Log.d("Channel", ex.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Only sets the province label for the given code; with several rows the last one wins, and
     * provinceCode is left to the caller.
     */
    private void getCity(String code) {
        try {
            database.beginTransactionNonExclusive();
            Cursor cs = this.database.rawQuery(String.format(getString(R.string.GetProvinceFromCode), DatabaseUtils.sqlEscapeString(String.valueOf(code))), null);
            for (int i = 0; i < cs.getCount(); i++) {
                cs.moveToPosition(i);
                AddressCode item = new AddressCode();
                item.setCode(cs.getString(cs.getColumnIndexOrThrow("Code")));
                item.setDescr(cs.getString(cs.getColumnIndexOrThrow("Descr")));
                spinnerProvince.setText(item.getDescr());
            }
            database.setTransactionSuccessful();
            cs.close();
        } catch (Exception ex) {
            Log.d("Channel", ex.getMessage());
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Handles two results: a finished photo (REQUEST_CAMERA) and the system delete confirmation
     * (REQUEST_DELETE_IMAGE). Cancelled results change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAMERA:
                if(resultCode ==  Activity.RESULT_OK){
                    String filePath = camera.getCameraBitmapPath();
                    if (filePath != null && !filePath.isEmpty()) {
                        // When storage is full, a warning is shown and the captured file is
                        // neither copied nor deleted.
                        if(!Utils.IsThereStorageSpace()){
                            WarnDialog.newInstance("Thất bại",
                                    "Bộ nhớ lưu trữ đã hết, Vui lòng xóa nhưng tập tin không cần thiết để tiếp tục chụp hình.",
                                    new PopupInterface() {
                                        @Override
                                        public void noOption() {

                                        }

                                        @Override
                                        public void successDialog() {

                                        }

                                        @Override
                                        public void warnDialog() {

                                        }

                                        @Override
                                        public void yesOption() {

                                        }
                                    }).show(getFragmentManager(), "WarnDialog");
                        }else {
                            // The saved copy is renamed from custCode and the current time; see
                            // getImage.
                            String fileName = getImage(filePath);
                            BitmapFactory.Options op = new BitmapFactory.Options();
                            Bitmap bm = BitmapFactory.decodeFile(filePath, op);
                            // The saved copy gets 0.0 coordinates. The callback frees the bitmap,
                            // deletes the camera's own file and adds the image, with the current
                            // type code and IsSync "false", to both the save list and the display
                            // list.
                            ImageUtils.createDirectoryAndSaveFile(getContext(), bm, fileName, storage, 0.0, 0.0, () -> {
                                bm.recycle();
                                File f = new File(filePath);
                                if (f.exists()) {
                                    f.delete();
                                }
                                list.add(new Image("", type, fileName, storage + "/" + fileName, Utils.getDay(), "false"));
                                listImageDisplay.add(new Image("", type, fileName, storage + "/" + fileName, Utils.getDay(), "false"));
                                adapter.notifyDataSetChanged();
                            });
                        }
                    }
                }
                break;
            case REQUEST_DELETE_IMAGE:
                if(resultCode ==  Activity.RESULT_OK){
                    removeImageFromList(selectedDeleteImage);
                }
                break;
        }
    }

    // Lấy dữ liệu hình ảnh
    private void getImageTypeofShoots() {
        // Starts the display list as a copy of list, then builds the strip adapter. Tapping an
        // image opens a full view, where selecting replaces it (delete, then camera) and deleting
        // just deletes; images with IsSync "true" are refused in every path.
        listImageDisplay.clear();

        for (Image item : list) {
            listImageDisplay.add(item);
        }
        adapter = new ImageRecycleviewAdapter(getActivity(), listImageDisplay, new ImageInterface() {
            @Override
            public void onImageSelected(Image image) {
                FullImageDialog.newInstance(image, new ImageInterface() {
                    @Override
                    public void onImageSelected(Image image) {
                        if (image.getIsSync().equalsIgnoreCase("true")){
                            MsgUtils.showToast(getActivity(), 1, "Hình ảnh này đã được đồng bộ rồi", MsgUtils.ToastLength.SHORT);
                        }else{
                            deleteImage(image);
                            requestPermission();
                        }
                    }

                    @Override
                    public void onImageDelete(Image image) {
                        if (image.getIsSync().equalsIgnoreCase("true")){
                            MsgUtils.showToast(getActivity(), 1, "Hình ảnh này đã được đồng bộ rồi", MsgUtils.ToastLength.SHORT);
                        }else{
                            deleteImage(image);
                        }
                    }
                }).show(getFragmentManager(), "FullImageDialog");
            }

            @Override
            public void onImageDelete(Image image) {
                if (image.getIsSync().equalsIgnoreCase("true")){
                    MsgUtils.showToast(getActivity(), 1, "Hình ảnh này đã được đồng bộ rồi", MsgUtils.ToastLength.SHORT);
                }else{
                    deleteImage(image);
                }
            }
        });
        recyclerViewImage.setAdapter(adapter);
        checkEmpty(listImageDisplay);

    }

    /**
     * Exactly one image hides the camera button; zero, or two or more, show it.
     */
    private void checkEmpty(List<Image> listImage) {
        if (listImage.size() == 1) {
            imgChooseImage.setVisibility(View.GONE);
        } else {
            imgChooseImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds a file name from custCode, a yyyyMMddHHmmss timestamp and the extension of path. For
     * example, custCode "KH_123" and "/x/_a.jpg" give "KH_123_" plus 14 digits plus ".jpg"; path
     * must contain a dot.
     */
    private String getImage(String path) {
        String imname;
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("yyyyMMddHHmmss");
        String formattedDate = df.format(c.getTime());
        String extension = path.substring(path.lastIndexOf("."));
        imname = custCode + "_" + formattedDate.concat(extension);
        return imname;
    }

    private void deleteImage(Image image) {
        // Kept so the OK result of the delete confirmation knows which image to drop from the
        // lists.
        selectedDeleteImage = image;
        if (createDeleteRequest(image.getImageName(), getContext())) {
            // On API 29 and below the file is deleted directly; newer versions remove it after the user confirms
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                removeImageFromList(image);
            }
        }
    }

    /**
     * Drops every entry whose name matches, ignoring case, from both the save list and the display
     * list. It then resets the camera icon and updates the strip.
     */
    private void removeImageFromList(Image image) {
        for (int i = 0; i < list.size(); i++) {
            Image img = list.get(i);
            if (image.getImageName().equalsIgnoreCase(img.getImageName())) {
                list.remove(i);
            }
        }

        for (int i = 0; i < listImageDisplay.size(); i++) {
            Image img = listImageDisplay.get(i);
            if (image.getImageName().equalsIgnoreCase(img.getImageName())) {
                listImageDisplay.remove(i);
            }
        }
        imgChooseImage.setImageResource(R.drawable.take_picture);
        adapter.notifyDataSetChanged();
        checkEmpty(listImageDisplay);
    }

    /**
     * On API 30 and above it asks MediaStore for a delete confirmation covering the URIs that
     * ImageUtils finds for the name, and returns false only if launching it fails. Below that it
     * deletes storage/name directly and returns true whether or not File.delete succeeded.
     */
    public boolean createDeleteRequest(String fileDeletePath, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            List<Uri> uriList = new ArrayList<>();
            uriList.addAll(ImageUtils.getListUriFromFile(fileDeletePath, context));

            PendingIntent pendingIntent = MediaStore.createDeleteRequest(context.getContentResolver(), uriList);

            try {
                // The user's answer comes back to onActivityResult as REQUEST_DELETE_IMAGE, which
                // removes selectedDeleteImage from the lists.
                startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_DELETE_IMAGE, new Intent(), 0, 0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                return false;
            }
        } else {
            File fileToRemove = new File(storage + "/" + fileDeletePath);
            fileToRemove.delete();
        }
        return true;
    }
}
