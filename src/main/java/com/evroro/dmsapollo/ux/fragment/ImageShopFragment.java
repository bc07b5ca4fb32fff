/*
 * Runs the store-photo step of a customer visit. It loads today's saved photos and the photo types
 * from the local SQLite database, and it lets the user pick a type in a spinner, take up to four
 * photos of that type and delete unsynced ones. list holds every photo of every type, while
 * listImageDisplay holds the part shown for the selected type. Static fields such as id, type and
 * reasonCode carry spinner choices into the camera result and into the save. On save, eventSave
 * runs its checks, and deleteOutlet replaces today's OutletPicsTracking rows through insertOutlet,
 * which then moves to the next step or calls checkout to write a LocationTracking row and clear
 * the saved visit. onCreateView must call initView first, because it opens the database and
 * creates the lists that every later step uses.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Intent;
import android.content.IntentSender;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.CustomerDistance;
import com.evroro.dmsapollo.entities.Image;
import com.evroro.dmsapollo.entities.Reason;
import com.evroro.dmsapollo.entities.SaveData;
import com.evroro.dmsapollo.entities.TypeOfShoots;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.ImageInterface;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.utils.Camera;
import com.evroro.dmsapollo.utils.ImageUtils;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.ImageRecycleviewAdapter;
import com.evroro.dmsapollo.ux.dialog.FullImageDialog;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * Works only inside MainActivity: the screen changes and the camera hand-off all cast
 * getActivity() to MainActivity, so any other host throws ClassCastException.
 */
public class ImageShopFragment extends Fragment {
    private RecyclerView recyclerViewImage;
    private ImageRecycleviewAdapter adapter;
    private ImageView imgChooseImage;
    private Button btnSave;
    private Customer customer;
    /**
     * Request code for the camera result. onRequestPermissionsResult reacts to one less than this,
     * 122.
     */
    private final int REQUEST_CAMERA = 123;
    /**
     * Request code under which the MediaStore delete confirmation reports back on API 30 and
     * above.
     */
    private final int REQUEST_DELETE_IMAGE = 124;
    /**
     * Every photo of today's visit across all types: rows reloaded from the database whose files
     * still exist, plus newly taken photos. insertOutlet writes one row for each entry that has a
     * name.
     */
    private List<Image> list;
    /**
     * The entries of list whose type matches the selected spinner type. It backs the adapter, and
     * the four-photo limit counts it.
     */
    private List<Image> listImageDisplay;
    private List<TypeOfShoots> listTypeOfShoots;
    /**
     * Today's OutletPicsTracking rows as read, before the file-exists filter decides which of them
     * enter list.
     */
    private List<Image> listImageDb;
    private SaveData saveData;
    private User user;
    /**
     * Copied from SaveData in setData. Because these fields are static, every instance shares
     * them, and insertCheck reads cpnyCode, custCode and sessionNbr from here rather than from
     * customer.
     */
    public static String name, sessionNbr, custClassCode;
    /**
     * type and id hold the photo type chosen in spinnerImage. onActivityResult tags each new photo
     * with them and getImage puts type into the file name, so a photo belongs to whichever type is
     * selected when the camera returns.
     */
    private static String type;
    public static String cpnyCode, custCode;
    private TextView txtWarn;
    private Camera camera;
    /**
     * Folder returned by ImageUtils.getFolderImages(false). Image paths are built as storage + "/"
     * + name, and deletion on API 29 and below uses the same path.
     */
    private String storage = "";
    /**
     * The image waiting for the user's answer to the system delete dialog on API 30 and above. It
     * is read back when REQUEST_DELETE_IMAGE returns.
     */
    private Image selectedDeleteImage;
    /**
     * "1" while the close checkbox is checked and "0" while it is not. eventSave branches on it
     * and insertOutlet stores it as IsClose. It stays empty until eventCheckbox runs.
     */
    private String checkCancel = "";
    private EditText edtNote;
    private CheckBox checkBoxClose;
    private SQLiteDatabase database;
    public List<Reason> reasonList;
    private static String id;
    public AppCompatSpinner spinnerImage;
    private AppCompatSpinner spinnerReason;
    /**
     * reasonCode follows the reason spinner selection and is written into each OutletPicsTracking
     * row. It is reset to empty after a successful checkout, and because it is static it carries
     * over between instances.
     */
    public static String reasonCode = "", code;
    private ArrayAdapter<Reason> arrayAdapter;

    public ImageShopFragment() {
    }

    /**
     * The customer is kept only in a field and the Bundle stays empty. A fragment the system
     * recreates through the no-arg constructor therefore has customer null, and setData reports
     * that with its dialog.
     */
    public static ImageShopFragment newInstance(Customer customer) {
        ImageShopFragment imageShopFragment = new ImageShopFragment();
        Bundle args = new Bundle();
        imageShopFragment.setArguments(args);
        imageShopFragment.customer = customer;
        return imageShopFragment;
    }

    /**
     * Reads the saved visit and the active user once. setData later copies the visit fields out,
     * and user supplies UserCode to every query and insert. setHasOptionsMenu(true) is what makes
     * onPrepareOptionsMenu run.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        saveData = SettingsMy.getSaveData();
        user = SettingsMy.getActiveUser();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_image_shop, container, false);

        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Chụp hình cửa hàng");
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).step.setText("1");
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            // Back leaves this step through onSaleSelected("0") without saving anything. Checkout
            // and setData's error dialog use the same call.
            @Override
            public void onSingleClick(View v) {
                ((MainActivity) getActivity()).onSaleSelected("0");
            }
        });
        // The order matters. initView opens the database and creates the lists. getReason fills
        // reasonList before eventCheckbox, because CheckCancel selects the saved reason by its
        // index in that list. loadImageFromDB fills list before the type spinner's selection
        // filters it.
        initView(view);
        setData();
        saveCurrentDate();
        getReason();
        loadImageFromDB();
        getTypeOfShoot();
        eventCheckbox();
        // listImageDisplay is still empty here, so this call only makes the add-photo view
        // visible. The type spinner's listener recalculates it once a type is selected.
        checkEmpty(listImageDisplay);
        eventSave();
        eventTakePicture();
        return view;
    }

    /**
     * Save goes ahead only with GPS on. With the close checkbox checked ("1") it checks, in order,
     * automatic time, network when required, location accuracy and distance, and then the photo
     * rules. With the box unchecked only the photo rules apply. A failed check shows a dialog or
     * toast and changes nothing.
     */
    private void eventSave() {
        btnSave.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                if (Utils.onOffGps(getActivity())) {
                    if (checkCancel.equalsIgnoreCase("1")) {
                        if (!Utils.isTimeAutomatic(getActivity())) {
                            // The dialog's warn button opens the system date settings; the user
                            // must press save again afterwards.
                            WarnDialog.newInstance("Thiết lập múi giờ hệ thống sai", getString(R.string.CheckTimeAuto), new PopupInterface() {
                                @Override
                                public void yesOption() {

                                }

                                @Override
                                public void noOption() {

                                }

                                @Override
                                public void successDialog() {

                                }

                                @Override
                                public void warnDialog() {
                                    startActivityForResult(new Intent(Settings.ACTION_DATE_SETTINGS), 0);
                                }
                            }).show(getParentFragmentManager(), "WarnDialog");
                        } else {

                            CustomerDistance customerDistance = checkCustomerDistance(customer);
                            // Network is demanded only when the customer has a distance rule
                            // (IsDistance "1") or a stored Distance text equal to "200", and only
                            // when Utils.getRequiredInternet returns 1.
                            if (customerDistance.getIsDistance().equalsIgnoreCase("1") || customerDistance.getDistance().equalsIgnoreCase("200")) {
                                if (!Utils.checkNetwork(getActivity()) && Utils.getRequiredInternet(getActivity()) == 1) {
                                    WarnDialog.newInstance("Không có kết nối internet", "Vui lòng bật 5G/4G/3G/Wifi để tiếp tục", new PopupInterface() {
                                        @Override
                                        public void yesOption() {

                                        }

                                        @Override
                                        public void noOption() {

                                        }

                                        @Override
                                        public void successDialog() {

                                        }

                                        @Override
                                        public void warnDialog() {

                                        }
                                    }).show(getParentFragmentManager(), "WarnDialog");
                                    return;
                                }
                            }

                            double accuracy = Utils.getAccuracyConfig(getContext());
                            // Example: with a configured limit of 50 and a current accuracy of 80,
                            // the dialog appears and save stops. An accuracy equal to the limit
                            // passes.
                            if (GlobaDataHolder.accuracy > accuracy) {
                                WarnDialog.newInstance("Thông báo", "Tọa độ của bạn có sai số lớn (" + GlobaDataHolder.accuracy + ") vui lòng bấm nút refresh và thử lại.", new PopupInterface() {
                                    @Override
                                    public void yesOption() {

                                    }

                                    @Override
                                    public void noOption() {

                                    }

                                    @Override
                                    public void successDialog() {

                                    }

                                    @Override
                                    public void warnDialog() {

                                    }
                                }).show(getParentFragmentManager(), "WarnDialog");
                                return;
                            }

                            // checkTime comes from the CheckVisitDy query for this customer and
                            // today. When it is true, the distance check below cannot block.
                            boolean checkTime = Utils.checkVisitCustomer(getActivity(), getString(R.string.CheckVisitDy), customer.getCode(), Utils.getCurrentDay());
                            // Blocks only when all of these hold: the distance rule is on, the
                            // current position is farther than the stored distance, checkTime is
                            // false and the customer is on route. Example: stored "100" and
                            // computed 150 block an on-route customer and let an off-route one
                            // pass. A non-numeric Distance makes parseDouble throw.
                            if (customerDistance.getIsDistance().equalsIgnoreCase("1") && Utils.distance(GlobaDataHolder.lat, GlobaDataHolder.lng, customer.getLat(), customer.getLng()) > Double.parseDouble(customerDistance.getDistance())) {
                                if (!checkTime) {
                                    if (customer.isRoute()) {
                                        WarnDialog.newInstance("Thông báo", "Vị trí hiện tại không chính xác, vui lòng tiến lại gần shop để checkout", new PopupInterface() {
                                            @Override
                                            public void yesOption() {

                                            }

                                            @Override
                                            public void noOption() {

                                            }

                                            @Override
                                            public void successDialog() {

                                            }

                                            @Override
                                            public void warnDialog() {

                                            }
                                        }).show(getParentFragmentManager(), "WarnDialog");
                                        return;
                                    }
                                }
                            }

                            // With no photos, a customer whose type equals Utils.getWeekday() is
                            // always refused; other types may check out without photos, but only
                            // when offline photo taking is enabled.
                            if (list.size() == 0) {
                                if (Utils.isTakePhotoOffline(getActivity())) {
                                    if (customer.getType().equalsIgnoreCase(Utils.getWeekday())) {
                                        MsgUtils.showToast(getActivity(), 1, "Vui lòng chụp ít nhất 1 loại 1 tấm để tiếp tục", MsgUtils.ToastLength.SHORT);
                                    } else {
                                        checkout();
                                    }
                                } else {
                                    MsgUtils.showToast(getActivity(), 1, "Vui lòng chụp ít nhất 1 loại 1 tấm để tiếp tục", MsgUtils.ToastLength.SHORT);
                                }
                            } else {
                                // Counts the distinct type ids among the images, in any order.
                                // Example: ids A,B,A gives 2.
                                List<String> countedIds = new ArrayList<>();
                                for (int i = 0; i < list.size(); i++) {
                                    if (!list.get(i).getId().equalsIgnoreCase("")) {
                                        if (!countedIds.contains(list.get(i).getId().toLowerCase())) {
                                            countedIds.add(list.get(i).getId().toLowerCase());
                                        }
                                    }
                                }
                                // Photos count as complete when the distinct ids reach the number
                                // of photo types. Example: 3 types with ids A,B,A give 2, so
                                // control goes to the else branch. With reason code CL00 a note is
                                // also required, and txtWarn shows when it is missing.
                                if (countedIds.size() >= listTypeOfShoots.size()) {
                                    if (reasonCode.equalsIgnoreCase("CL00") && edtNote.getText().toString().trim().equalsIgnoreCase("")) {
                                        txtWarn.setVisibility(View.VISIBLE);
                                    } else {
                                        txtWarn.setVisibility(View.GONE);
                                        deleteOutlet();
                                    }
                                } else {
                                    // Incomplete photos can still pass when offline photo taking
                                    // is enabled and the customer type differs from
                                    // Utils.getWeekday(). The lists are cleared and checkout runs
                                    // without writing any OutletPicsTracking rows.
                                    if (Utils.isTakePhotoOffline(getActivity())) {
                                        if (customer.getType().equalsIgnoreCase(Utils.getWeekday())) {
                                            MsgUtils.showToast(getActivity(), 1, "Vui lòng chụp ít nhất 1 loại 1 tấm để tiếp tục", MsgUtils.ToastLength.SHORT);
                                        } else {
                                            list.clear();
                                            listImageDisplay.clear();
                                            listImageDb.clear();
                                            checkout();
                                        }
                                    } else {
                                        MsgUtils.showToast(getActivity(), 1, "Vui lòng chụp ít nhất 1 loại 1 tấm để tiếp tục", MsgUtils.ToastLength.SHORT);
                                    }
                                }
                            }
                        }
                    } else {
                        // Unchecked close box: the same photo rules apply. Passing without photos
                        // moves on through checkNextStep, and no rows are written.
                        if (list.size() == 0) {
                            if (Utils.isTakePhotoOffline(getActivity())) {
                                if (customer.getType().equalsIgnoreCase(Utils.getWeekday())) {
                                    MsgUtils.showToast(getActivity(), 1, "Vui lòng chụp ít nhất 1 loại 1 tấm để tiếp tục", MsgUtils.ToastLength.SHORT);
                                } else {
                                    list.clear();
                                    listImageDisplay.clear();
                                    listImageDb.clear();
                                    ((MainActivity) getActivity()).checkNextStep(customer, "next");
                                }
                            } else {
                                MsgUtils.showToast(getActivity(), 1, "Vui lòng chụp ít nhất 1 loại 1 tấm để tiếp tục", MsgUtils.ToastLength.SHORT);
                            }
                        } else {
                            List<String> countedIds = new ArrayList<>();
                            for (int i = 0; i < list.size(); i++) {
                                if (!list.get(i).getId().equalsIgnoreCase("")) {
                                    if (!countedIds.contains(list.get(i).getId().toLowerCase())) {
                                        countedIds.add(list.get(i).getId().toLowerCase());
                                    }
                                }
                            }
                            // With every type present, today's rows are replaced through
                            // deleteOutlet and insertOutlet, which then calls checkNextStep
                            // because checkCancel is "0". Too few types under the offline rule go
                            // to onDisplayImageSelected instead, again without saving rows.
                            if (countedIds.size() >= listTypeOfShoots.size()) {
                                deleteOutlet();
                            } else {
                                if (Utils.isTakePhotoOffline(getActivity())) {
                                    if (customer.getType().equalsIgnoreCase(Utils.getWeekday())) {
                                        MsgUtils.showToast(getActivity(), 1, "Vui lòng chụp ít nhất 1 loại 1 tấm để tiếp tục", MsgUtils.ToastLength.SHORT);
                                    } else {
                                        list.clear();
                                        listImageDisplay.clear();
                                        listImageDb.clear();
                                        ((MainActivity) getActivity()).onDisplayImageSelected(customer, "next");
                                    }
                                } else {
                                    MsgUtils.showToast(getActivity(), 1, "Vui lòng chụp ít nhất 1 loại 1 tấm để tiếp tục", MsgUtils.ToastLength.SHORT);
                                }
                            }
                        }
                    }
                } else {
                    // GPS off: only the error dialog is shown.
                    Utils.showDialogErrorGPS(getActivity());
                }
            }
        });
    }

    /**
     * Starts from an object built with the customer code and two "0" values, which a customer with
     * no CustomerDistance row keeps. With several rows, the last one read wins. Errors are only
     * logged and the default is returned, and endTransaction always closes the non-exclusive
     * transaction.
     */
    private CustomerDistance checkCustomerDistance(Customer customer) {
        CustomerDistance customerDistance = new CustomerDistance(customer.getCode(), "0", "0");
        try {
            database.beginTransactionNonExclusive();
            String query = "select * from CustomerDistance where CustCode = ?";
            Cursor cursor = database.rawQuery(query, new String[]{String.valueOf(customer.getCode())});
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                customerDistance.setCustCode(cursor.getString(cursor.getColumnIndexOrThrow("CustCode")));
                customerDistance.setDistance(cursor.getString(cursor.getColumnIndexOrThrow("Distance")));
                customerDistance.setIsDistance(cursor.getString(cursor.getColumnIndexOrThrow("IsDistance")));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }
        return customerDistance;
    }

    /**
     * Appends the rows of the GetReason query to reasonList, binds them to spinnerReason and keeps
     * the static reasonCode in step with the selection. ArrayAdapter shows each Reason through its
     * toString(). If the query fails, the list keeps whatever was filled before the error.
     */
    public void getReason() {
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(getString(R.string.GetReason), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                Reason reason = new Reason();
                reason.setCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                reason.setDescr(cursor.getString(cursor.getColumnIndexOrThrow("Descr")));
                reason.setType(cursor.getString(cursor.getColumnIndexOrThrow("Type")));
                reasonList.add(reason);
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Log.d("project", e.getMessage());
        } finally {
            database.endTransaction();
        }
        arrayAdapter = new ArrayAdapter<Reason>(getActivity(), android.R.layout.simple_dropdown_item_1line, reasonList);
        spinnerReason.setAdapter(arrayAdapter);

        spinnerReason.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                reasonCode = ((Reason) parent.getItemAtPosition(position)).getCode();
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    /**
     * Seeds checkCancel and the checkbox from today's saved IsClose. setChecked runs before the
     * listener is attached, so the starting state is applied here directly. After that, the
     * listener keeps checkCancel and the reason spinner in step with the box, showing the spinner
     * only while the box is checked.
     */
    private void eventCheckbox() {
        if (CheckCancel()) {
            checkCancel = "1";
            checkBoxClose.setChecked(true);
            spinnerReason.setVisibility(View.VISIBLE);
        } else {
            checkCancel = "0";
            checkBoxClose.setChecked(false);
            spinnerReason.setVisibility(View.GONE);
        }
        checkBoxClose.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    checkCancel = "1";
                    spinnerReason.setVisibility(View.VISIBLE);
                } else {
                    checkCancel = "0";
                    spinnerReason.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Reads today's OutletPicsTracking rows for this customer, user and company, joined to Reason,
     * so rows whose ReasonCode has no Reason are not seen. Each row restores a non-empty note and
     * selects the matching reason. The last row's IsClose decides the result, which is true only
     * for "1". With no rows the result is false, and an error appears as a toast.
     */
    private boolean CheckCancel() {
        String IsClose = "";
        try {
            Cursor cursor = database.rawQuery("SELECT ol.IsClose,ol.Note,rs.Code,rs.Descr,rs.Type FROM OutletPicsTracking ol inner join Reason rs on ol.ReasonCode = rs.Code WHERE ol.CustCode = ? AND ol.UserCode = ? AND ol.CpnyCode = ?"
                    + " AND strftime('%Y-%m-%d', ol.VisitDate) = ?", new String[]{String.valueOf(customer.getCode()), String.valueOf(user.getUserCode()), String.valueOf(customer.getCpnyCode()), String.valueOf(Utils.getCurrentDay())});
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                Reason reason = new Reason();

                IsClose = cursor.getString(cursor.getColumnIndexOrThrow("IsClose"));
                String Note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
                reason.setCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
                reason.setDescr(cursor.getString(cursor.getColumnIndexOrThrow("Descr")));
                reason.setType(cursor.getString(cursor.getColumnIndexOrThrow("Type")));

                if (!Note.equalsIgnoreCase("")) {
                    edtNote.setText(Note);
                }

                for (int j = 0; j < reasonList.size(); j++) {
                    if (reason.getCode().equalsIgnoreCase(reasonList.get(j).getCode())) {
                        spinnerReason.setSelection(j);
                    }
                }
            }
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        }

        if (IsClose.equalsIgnoreCase("1")) {
            return true;
        }

        return false;

    }

    /**
     * Rebuilds today's photos from OutletPicsTracking. Each row becomes an Image with its type
     * looked up through getType, a path under storage and ordinal i + 1, and the note box ends up
     * holding the last row's Note. Only images whose file Utils.isFilePresent finds enter list, so
     * rows whose file is gone are not written back on the next save.
     */
    private void loadImageFromDB() {
        try {
            database.beginTransaction();
            Cursor cursor = database.rawQuery("SELECT ImageName, TypeOfShootID, SessionTime, IsSync, Note FROM OutletPicsTracking WHERE CustCode = ? AND UserCode = ? AND CpnyCode = ?"
                    + " AND strftime('%Y-%m-%d', VisitDate) = ?", new String[]{String.valueOf(customer.getCode()), String.valueOf(user.getUserCode()), String.valueOf(customer.getCpnyCode()), String.valueOf(Utils.getCurrentDay())});
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String imageName = cursor.getString(cursor.getColumnIndexOrThrow("ImageName"));
                String typeOfShootId = cursor.getString(cursor.getColumnIndexOrThrow("TypeOfShootID"));
                String type = getType(typeOfShootId);
                String sessionTime = cursor.getString(cursor.getColumnIndexOrThrow("SessionTime"));
                String isSync = cursor.getString(cursor.getColumnIndexOrThrow("IsSync"));
                String note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
                String path = storage + "/" + imageName;
                edtNote.setText(note);
                listImageDb.add(i, new Image(typeOfShootId, type, imageName, path, sessionTime, isSync, i + 1));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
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
     * Hides the add-photo view at exactly four images, matching the limit in eventTakePicture; any
     * other count shows it.
     */
    private void checkEmpty(List<Image> images) {
        if (images.size() == 4) {
            imgChooseImage.setVisibility(View.GONE);
        } else {
            imgChooseImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns the Type of the last row the GetType query gives for this id, or "" when no row
     * matches or the query fails. The id goes into the query text inside single quotes.
     */
    private String getType(String id) {
        String type = "";
        try {
            database.beginTransaction();
            Cursor cursor = database.rawQuery(String.format(getString(R.string.GetType), "'" + id + "'"), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                type = cursor.getString(cursor.getColumnIndexOrThrow("Type"));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        return type;
    }

    /**
     * Loads photo types from the GetTypeofShoot query into listTypeOfShoots, whose size is the
     * number of distinct ids eventSave requires. The listener is set before the adapter. Each
     * selection stores the type's id and Type in the static fields and refilters the photos
     * through getImageTypeofShoots.
     */
    private void getTypeOfShoot() {
        try {
            database.beginTransaction();
            Cursor cursor = database.rawQuery(getString(R.string.GetTypeofShoot), null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String Descr = cursor.getString(cursor.getColumnIndexOrThrow("Descr"));
                String Type = cursor.getString(cursor.getColumnIndexOrThrow("Type"));
                String ID = cursor.getString(cursor.getColumnIndexOrThrow("ID"));
                listTypeOfShoots.add(i, new TypeOfShoots(Descr, Type, ID));
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        ArrayAdapter arrayAdapter = new ArrayAdapter<TypeOfShoots>(getActivity(), android.R.layout.simple_dropdown_item_1line, listTypeOfShoots);
        spinnerImage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                ImageShopFragment.id = ((TypeOfShoots) parent.getItemAtPosition(position)).getId();
                ImageShopFragment.type = ((TypeOfShoots) parent.getItemAtPosition(position)).getType();
                getImageTypeofShoots(ImageShopFragment.type);
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        spinnerImage.setAdapter(arrayAdapter);
    }

    /**
     * Refills listImageDisplay with the images in list whose type matches, ignoring case, and
     * builds a new adapter on it. This is the only place adapter is created, so onActivityResult
     * and removeImageFromList depend on a type having been selected first.
     */
    private void getImageTypeofShoots(String type) {
        listImageDisplay.clear();
        for (Image image : list) {
            if (image.getType().equalsIgnoreCase(type)) {
                listImageDisplay.add(image);
            }
        }

        adapter = new ImageRecycleviewAdapter(getActivity(), listImageDisplay, new ImageInterface() {

            @Override
            public void onImageSelected(Image image) {
                // In the full-image dialog, onImageSelected means replace: the image is deleted
                // and the camera reopened. onImageDelete only deletes. Images with IsSync "true"
                // are never deleted here.
                FullImageDialog.newInstance(image, new ImageInterface() {
                    @Override
                    public void onImageSelected(Image image) {
                        if (image.getIsSync().equalsIgnoreCase("true")) {
                            MsgUtils.showToast(getActivity(), 1, "Hình ảnh này đã được đồng bộ rồi", MsgUtils.ToastLength.SHORT);
                        } else {
                            deleteImage(image);
                            requestPermission();
                        }
                    }

                    @Override
                    public void onImageDelete(Image image) {
                        if (image.getIsSync().equalsIgnoreCase("true")) {
                            MsgUtils.showToast(getActivity(), 1, "Hình ảnh này đã được đồng bộ rồi", MsgUtils.ToastLength.SHORT);
                        } else {
                            deleteImage(image);
                        }
                    }
                }).show(getParentFragmentManager(), "FullImageDialog");
            }

            @Override
            public void onImageDelete(Image image) {
                if (image.getIsSync().equalsIgnoreCase("true")) {
                    MsgUtils.showToast(getActivity(), 1, "Hình ảnh này đã được đồng bộ rồi", MsgUtils.ToastLength.SHORT);
                } else {
                    deleteImage(image);
                }
            }
        });

        recyclerViewImage.setAdapter(adapter);
        checkEmpty(listImageDisplay);
    }


    private void eventTakePicture() {
        imgChooseImage.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // Four images already shown (more than three) stops the camera. The count is for
                // the selected type, not for all of list.
                if (listImageDisplay.size() > 3) {
                    MsgUtils.showToast(getActivity(), 1, "Tối đa chụp 4 tấm", MsgUtils.ToastLength.SHORT);
                } else {
                    requestPermission();
                }
            }
        });
    }

    /**
     * When requestAllPermission returns false, a dialog appears and nothing else happens.
     * Otherwise a location fix is requested if none is available, and then the camera starts;
     * onActivityResult later passes GlobaDataHolder lat and lng to the save.
     */
    private void requestPermission() {
        if (!((MainActivity) getActivity()).requestAllPermission()) {
            WarnDialog.newInstance("Thông báo", "Vui lòng cấp quyền truy cập máy ảnh, vị trí, ảnh và video cho ứng dụng", new PopupInterface() {
                @Override
                public void yesOption() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void successDialog() {

                }

                @Override
                public void warnDialog() {

                }
            }).show(getParentFragmentManager(), "WarnDialog");
        } else {
            if (!MainActivity.googleService.isLocationAvailable) {
                MainActivity.googleService.getLocation();
            }
            takepicture();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Reacts only to request code 122 (REQUEST_CAMERA - 1) and starts the camera without
        // reading grantResults.
        if (requestCode == REQUEST_CAMERA - 1) {
            takepicture();
        }
    }

    /**
     * Configures a Camera with REQUEST_CAMERA, the "pics" directory, height 400 and a jpg name
     * built from the current time, then hands it to MainActivity. If build throws, camera keeps
     * its previous value, which is still handed on. onActivityResult later reads the taken file's
     * path from this same field.
     */
    private void takepicture() {
        try {
            camera = new Camera.Builder()
                    .resetToCorrectOrientation(true)
                    .setTakePhotoRequestCode(REQUEST_CAMERA)
                    .setDirectory("pics")
                    .setImageHeight(400)
                    .setName("_" + Utils.convertDateString(new Date()))
                    .setImageFormat("jpg")
                    .build(this);

        } catch (Exception e) {
            e.printStackTrace();
        }
        ((MainActivity) getActivity()).setCamera(camera);

    }

    /**
     * Copies the saved visit into the static fields that insertCheck uses. When customer is null
     * or its code differs from the saved one, a dialog asks for a new check-in and its button
     * returns through onSaleSelected("0"). The dialog does not stop the rest of onCreateView.
     */
    private void setData() {
        custCode = saveData.getCuscode();
        sessionNbr = saveData.getSessionNbr();
        cpnyCode = saveData.getCpnyCode();
        name = saveData.getName();
        custClassCode = saveData.getCustClassCode();
        if (customer == null || !custCode.equalsIgnoreCase(customer.getCode())) {
            WarnDialog.newInstance("Thông báo", "Có lỗi trong quá trình xử lý, vui lòng checkin lại", new PopupInterface() {
                @Override
                public void yesOption() {

                }

                @Override
                public void noOption() {

                }

                @Override
                public void successDialog() {

                }

                @Override
                public void warnDialog() {
                    ((MainActivity) getActivity()).onSaleSelected("0");
                }
            }).show(getParentFragmentManager(), "WarnDialog");
        }
    }

    /**
     * Clears today's OutletPicsTracking rows for this company, user and customer, and insertOutlet
     * then writes list back. insertOutlet is called from finally, so it runs whether the delete
     * succeeded or failed.
     */
    private void deleteOutlet() {
        try {
            database.beginTransactionNonExclusive();
            database.delete("OutletPicsTracking", "CpnyCode = ? AND UserCode = ? AND CustCode = ? AND strftime('%Y-%m-%d', VisitDate) = ?", new String[]{String.valueOf(customer.getCpnyCode()), String.valueOf(user.getUserCode()), String.valueOf(customer.getCode()), String.valueOf(Utils.getCurrentDay())});
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
            insertOutlet();
        }
    }

    /**
     * Writes one row per image with a non-empty name, all inside one transaction. IsClose,
     * ReasonCode and Note are the same on every row, Status is "N" and IsSyncImage is "false".
     * IsSync keeps each image's own value, so synced photos stay marked.
     */
    private void insertOutlet() {
        int countInsert = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < list.size(); i++) {
                if (!list.get(i).getImageName().equalsIgnoreCase("")) {
                    ContentValues values = new ContentValues();
                    values.put("CpnyCode", customer.getCpnyCode());
                    values.put("UserCode", user.getUserCode());
                    values.put("CustCode", customer.getCode());
                    values.put("VisitDate", Utils.getDay());
                    values.put("TypeOfShootID", list.get(i).getId());
                    values.put("ImageName", list.get(i).getImageName());
                    values.put("SessionTime", list.get(i).getSessionTime());
                    values.put("IsClose", checkCancel);
                    values.put("ReasonCode", reasonCode);
                    values.put("Note", edtNote.getText().toString().trim());
                    values.put("Status", "N");
                    values.put("IsSync", list.get(i).getIsSync());
                    values.put("IsSyncImage", "false");
                    long insert = database.insert("OutletPicsTracking", null, values);
                    if (insert != -1) {
                        countInsert++;
                        Log.i("kqua", "Newly inserted OutletPicsTracking row id: " + insert);
                    }
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // Navigation happens only when at least one row was inserted; with none, the user stays
        // here and the lists are kept. With the close box checked the step goes to checkout,
        // otherwise to the next step.
        if (countInsert > 0) {
            if (checkCancel.equalsIgnoreCase("1")) {
                list.clear();
                listImageDisplay.clear();
                listImageDb.clear();
                checkout();
            } else {
                list.clear();
                listImageDisplay.clear();
                listImageDb.clear();
                ((MainActivity) getActivity()).checkNextStep(customer, "next");
            }
        }
    }

    /**
     * Checks out with the location GlobaDataHolder holds at the moment of the call.
     */
    private void checkout() {
        insertCheck(GlobaDataHolder.lat, GlobaDataHolder.lng, GlobaDataHolder.accuracy);
    }

    /**
     * Inserts one LocationTracking row of Type "CO" with battery level, network state and
     * position. Company, customer and session come from the static fields set in setData.
     */
    public void insertCheck(double lat, double lng, double accuracy) {
        int countInsert = 0;
        try {
            long insert;
            database.beginTransactionNonExclusive();
            ContentValues values = new ContentValues();
            values.put("CpnyCode", cpnyCode);
            values.put("UserCode", user.getUserCode());
            values.put("CustCode", custCode);
            values.put("Type", "CO");
            values.put("SessionNbr", sessionNbr);
            values.put("SessionTime", Utils.getDay());
            values.put("BatteryPercent", String.valueOf(Utils.getBatteryPercentage(getActivity())));
            values.put("NetworkStatus", Utils.checkNetworkStatus(getActivity()));
            values.put("Lat", lat);
            values.put("Lng", lng);
            values.put("Accuracy", accuracy);
            values.put("Note", "");
            values.put("IsSync", "false");
            insert = database.insert("LocationTracking", null, values);
            if (insert != -1) {
                countInsert++;
                Log.i("kqua", "Newly inserted customer row id: " + insert);
            }
            Log.i("kqua", "Newly inserted LocationTracking row id: " + insert);
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Only after a successful insert is the saved visit replaced with empty values, reasonCode
        // reset and the screen left through onSaleSelected("0"). A failed insert leaves the visit
        // in place.
        if (countInsert > 0) {
            SaveData saveData = new SaveData();
            saveData.setLastActivity("");
            saveData.setCuscode("");
            saveData.setName("");
            saveData.setProjectCode("");
            saveData.setSessionNbr("");
            saveData.setCpnyCode("");
            saveData.setProjectType("");
            saveData.setCustClassCode("");
            SettingsMy.setSaveData(saveData);
            MsgUtils.showToast(getActivity(), 1, "Đóng cửa", MsgUtils.ToastLength.SHORT);
            reasonCode = "";
            ((MainActivity) getActivity()).onSaleSelected("0");
        }


    }

    /**
     * Must run before any other setup. It binds the views, opens dmsapollo.db through
     * Database.initDatabase and creates the five lists empty, so each onCreateView starts fresh.
     * The image list scrolls horizontally.
     */
    private void initView(View view) {
        txtWarn = view.findViewById(R.id.txt_warn);
        txtWarn.setVisibility(View.GONE);
        edtNote = view.findViewById(R.id.edt_note);
        checkBoxClose = view.findViewById(R.id.checkbox_close);
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        spinnerImage = view.findViewById(R.id.spinner_image);
        spinnerReason = view.findViewById(R.id.spinner_reason);
        reasonList = new ArrayList<>();
        list = new ArrayList<>();
        listImageDb = new ArrayList<>();
        listImageDisplay = new ArrayList<>();
        listTypeOfShoots = new ArrayList<>();
        btnSave = view.findViewById(R.id.btn_save);
        imgChooseImage = view.findViewById(R.id.img_view);
        recyclerViewImage = view.findViewById(R.id.recycleview_image);
        recyclerViewImage.setHasFixedSize(false);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        linearLayoutManager.setAutoMeasureEnabled(true);
        recyclerViewImage.setLayoutManager(linearLayoutManager);
        recyclerViewImage.setItemAnimator(new DefaultItemAnimator());

        storage = ImageUtils.getFolderImages(false);
    }

    /**
     * Hides six actions of the host menu while this screen is shown.
     */
    @Override
    public void onPrepareOptionsMenu(@NonNull Menu menu) {
        super.onPrepareOptionsMenu(menu);
        menu.findItem(R.id.action_add_customer).setVisible(false);
        menu.findItem(R.id.action_refresh).setVisible(false);
        menu.findItem(R.id.action_setting).setVisible(false);
        menu.findItem(R.id.action_edit).setVisible(false);
        menu.findItem(R.id.action_delete).setVisible(false);
        menu.findItem(R.id.action_synced).setVisible(false);
    }

    /**
     * Handles the camera result and the delete result. Both require RESULT_OK, so a cancelled
     * camera or a refused delete changes nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    String mCurrentPhotoPath = camera.getCameraBitmapPath();
                    if (mCurrentPhotoPath != null && !mCurrentPhotoPath.isEmpty()) {
                        // When storage is full, a dialog appears and the captured file is left
                        // where it is.
                        if (!Utils.IsThereStorageSpace()) {
                            WarnDialog.newInstance("Thất bại", "Bộ nhớ lưu trữ đã hết, Vui lòng xóa nhưng tập tin không cần thiết để tiếp tục chụp hình.", new PopupInterface() {
                                @Override
                                public void yesOption() {

                                }

                                @Override
                                public void noOption() {

                                }

                                @Override
                                public void successDialog() {

                                }

                                @Override
                                public void warnDialog() {

                                }
                            }).show(getParentFragmentManager(), "WarnDialog");
                        } else {
                            // The photo is decoded and then saved by ImageUtils under storage with
                            // the current lat and lng. Only in the completion callback is the
                            // bitmap recycled, the camera's own file deleted and the new Image
                            // added to both lists.
                            String imageName = getImage(mCurrentPhotoPath);
                            BitmapFactory.Options bmOptions = new BitmapFactory.Options();
                            Bitmap image = BitmapFactory.decodeFile(mCurrentPhotoPath, bmOptions);
                            ImageUtils.createDirectoryAndSaveFile(getContext(), image, imageName, storage, GlobaDataHolder.lat, GlobaDataHolder.lng, () -> {
                                image.recycle();
                                File imgFile = new File(mCurrentPhotoPath);
                                if (imgFile.exists()) {
                                    imgFile.delete();
                                }

                                // The new entry points at the saved copy, as reloaded entries do.
                                list.add(new Image(id, type, imageName, storage + "/" + imageName, Utils.getDay(), "false"));
                                // The entry also goes straight into listImageDisplay. It carries
                                // the static type, which is the spinner's current type, so it
                                // belongs to the shown subset.
                                listImageDisplay.add(new Image(id, type, imageName, storage + "/" + imageName, Utils.getDay(), "false"));
                                adapter.notifyDataSetChanged();
                            });

                        }
                    }
                }

                break;
            case REQUEST_DELETE_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    // The system confirmed the deletion on API 30 and above, and only now is the
                    // image taken off the lists.
                    removeImageFromList(selectedDeleteImage);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds the customer code, type and timestamp joined by underscores, plus the extension after
     * the last dot. Example: code "C01", type "A" and a path ending in "photo.jpg" give "C01_A_",
     * then the 14-digit yyyyMMddHHmmss time, then ".jpg". A path without a dot makes substring
     * throw.
     */
    private String getImage(String mCurrentPhotoPath) {
        Calendar today = Calendar.getInstance();
        SimpleDateFormat fmt = new SimpleDateFormat("yyyyMMddHHmmss");
        String date = fmt.format(today.getTime());
        String ext = mCurrentPhotoPath.substring(mCurrentPhotoPath.lastIndexOf("."));
        String name = customer.getCode() + "_" + type + "_" + date.concat(ext);
        return name;
    }

    /**
     * Remembers the image for the API 30+ result. On API 29 and below the file is already gone
     * when createDeleteRequest returns, so the lists are updated at once. On API 30 and above they
     * change only when REQUEST_DELETE_IMAGE returns RESULT_OK.
     */
    private void deleteImage(Image image) {
        selectedDeleteImage = image;
        if (createDeleteRequest(image.getImageName())) {
            if (Build.VERSION.SDK_INT <= 29) {
                removeImageFromList(image);
            }
        }
    }

    /**
     * Removes entries with the same name, ignoring case, from list and listImageDisplay. It then
     * restores the add-photo icon, refreshes the adapter and reruns the four-photo check. Database
     * rows are not touched; the next save rewrites them from list.
     */
    private void removeImageFromList(Image image) {
        for (int i = 0; i < list.size(); i++) {
            Image image1 = list.get(i);
            if (image.getImageName().equalsIgnoreCase(image1.getImageName())) {
                list.remove(i);
            }
        }


        for (int i = 0; i < listImageDisplay.size(); i++) {
            Image image1 = listImageDisplay.get(i);
            if (image.getImageName().equalsIgnoreCase(image1.getImageName())) {
                listImageDisplay.remove(i);
            }
        }

        imgChooseImage.setImageResource(R.drawable.take_picture);
        adapter.notifyDataSetChanged();
        checkEmpty(listImageDisplay);
    }

    /**
     * On API 30 and above, the MediaStore URIs of the named file are gathered and a system
     * confirmation is launched under REQUEST_DELETE_IMAGE; the result is false only when that
     * launch fails. Below API 30 the file under storage is deleted directly, and true is returned
     * whatever the delete's outcome.
     */
    public boolean createDeleteRequest(String imageName) {
        if (Build.VERSION.SDK_INT >= 30) {
            List<Uri> listUri = new ArrayList<>();
            listUri.addAll(ImageUtils.getListUriFromFile(imageName, getActivity()));
            PendingIntent pendingIntent = MediaStore.createDeleteRequest(getActivity().getContentResolver(), listUri);
            try {
                startIntentSenderForResult(pendingIntent.getIntentSender(), REQUEST_DELETE_IMAGE, new Intent(), 0, 0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                return false;
            }
        } else {
            File file = new File(storage + "/" + imageName);
            file.delete();
        }
        return true;
    }

    /**
     * Stores the current time from Utils.getDay1() as CheckinTime each time the view is created.
     */
    void saveCurrentDate() {
        SettingsMy.putParam("CheckinTime", Utils.getDay1());
    }
}
