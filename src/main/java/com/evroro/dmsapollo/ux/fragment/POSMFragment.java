/*
 * Runs the POSM photo step of a customer visit. The user picks a category in a spinner, takes
 * photos for it and fills in quantity, position and description; the result goes to the
 * POSMTracking table for the current customer, user, company and day. onCreateView builds the
 * views and database handle, copies session values into static fields, loads today's photos whose
 * files still exist, then fills the spinner; each selection filters the photos into the shown list
 * and refills the form from stored rows. A category is saved by deleting its rows for today and
 * inserting one row per shown photo, either when the user switches away with a complete form or
 * when Next is pressed. The static fields current, choose and id carry the selection state between
 * the spinner listener, the camera result and the save steps.
 */
package com.evroro.dmsapollo.ux.fragment;

import android.Manifest;
import android.app.Activity;
import android.app.PendingIntent;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.DisplayImage;
import com.evroro.dmsapollo.entities.Image;
import com.evroro.dmsapollo.entities.SaveData;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.ImageInterface;
import com.evroro.dmsapollo.interfaces.OnBackPressed;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.SyncInterface;
import com.evroro.dmsapollo.utils.Camera;
import com.evroro.dmsapollo.utils.ImageUtils;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.ImageRecycleviewAdapter;
import com.evroro.dmsapollo.ux.dialog.FullImageDialog;
import com.evroro.dmsapollo.ux.dialog.ProgressSyncDialog;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class POSMFragment extends Fragment implements OnBackPressed {

    private AppCompatSpinner spinnerPOSM;
    private RecyclerView recyclerViewImage;
    private ImageRecycleviewAdapter adapter;
    /**
     * Today's POSMTracking rows as read, whether or not their files exist; loadImageFromDB filters
     * them into list.
     */
    private List<Image> listImageDb;
    private List<DisplayImage> listTypeOfShoots;
    /**
     * Photos of list whose type matches the selected category; the adapter shows it and
     * deleteDisplay writes it, so it must still hold the old category when a save runs.
     */
    private List<Image> listImageDisplay;
    private EditText edtStatus, edtQty, edtPosition;
    private Button btnNext, btnSave;
    private SQLiteDatabase database;
    /**
     * Session values copied from SaveData by setData; as static fields they are shared by every
     * instance and keep their last values after this fragment is gone.
     */
    public static String sessionNbr;
    public static String custCode;
    public static String cpnyCode;
    public static String code;
    public static String custClassCode;
    public static String name;
    public static int position;
    private User user;
    /**
     * Every photo known for this visit: files found on disk plus ones taken since; the camera
     * result and removeImageFromList keep it in step with listImageDisplay.
     */
    private List<Image> list;
    /**
     * Request code handed to the Camera builder for the capture; onActivityResult matches it to
     * process the captured file.
     */
    private final int REQUEST_CAMERA = 123;
    /**
     * Used as the permission request code, not an activity result code; onRequestPermissionsResult
     * checks it before opening the camera.
     */
    private final int REQUEST_PICTURE = 122;
    /**
     * Code of the latest spinner pick; new photos get it as their type and inside their file name,
     * and eventNext branches on it.
     */
    private static String id;
    /**
     * Category the form is treated as belonging to; set to the first category when the spinner is
     * filled and moved to choose only after a save inserts at least one row.
     */
    public static String current = "";
    /**
     * Category just picked in the spinner, compared with current to tell a real change from a
     * reselect.
     */
    public static String choose = "";
    private ImageView imgChooseImage;
    /**
     * Last Camera built by takepicture; onActivityResult reads the captured file path from it.
     */
    private Camera camera;
    private SaveData saveData;
    private Customer customer;
    private boolean IsSave = false;
    /**
     * Navigation hint from newInstance: "next" sends the user forward when no category exists,
     * anything else sends them back; onResume clears it once and reselects the first category.
     */
    private String check = "";

    public POSMFragment() {
    }

    /**
     * customer and check are kept only in fields, not in the argument Bundle, so a fragment the
     * system recreates through the empty constructor has customer null and check empty, which
     * setData reports as a warning.
     */
    public static POSMFragment newInstance(Customer customer) {
        POSMFragment fragment = new POSMFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.customer = customer;
        return fragment;
    }

    public static POSMFragment newInstance(Customer customer, String check) {
        POSMFragment fragment = new POSMFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.customer = customer;
        fragment.check = check;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setHasOptionsMenu(true) is what lets onPrepareOptionsMenu hide items; saveData is read
        // here so it is ready before onCreateView calls setData.
        setHasOptionsMenu(true);
        this.saveData = SettingsMy.getSaveData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host MainActivity is reconfigured for this step: title shown, bottom bar and home
        // icon hidden, step indicator set to "3", and the toolbar back does the same checkPrevStep
        // as onBackPressed.
        View view = inflater.inflate(R.layout.fragment_posm, container, false);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText("Chụp hình POSM");
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).step.setText("3");
        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                ((MainActivity) getActivity()).checkPrevStep(customer, "back");
            }
        });
        // Order matters: initView creates the database handle, user, lists and storage path that
        // every later call uses, and loadImageFromDB must fill list before the spinner's first
        // selection filters it.
        setTab();
        initView(view);
        setData();
        loadImageFromDB();
        getTypeOfShoot();
        eventNext();
        eventSave();
        // listImageDisplay is still empty here, since the spinner delivers its first selection
        // later, so the take-photo button starts visible.
        checkEmpty(listImageDisplay);
        eventTakePicture();
        return view;
    }

    /**
     * The button is hidden only when exactly four photos are shown; for example four hides it,
     * three or five keep it visible.
     */
    private void checkEmpty(List<Image> images) {
        if (images.size() == 4) {
            imgChooseImage.setVisibility(View.GONE);
        } else {
            imgChooseImage.setVisibility(View.VISIBLE);
        }
    }

    private void loadImageFromDB() {
        // Both lists are cleared so a reload does not duplicate entries. The query keeps rows
        // whose VisitDate date part, formatted '%Y-%m-%d', equals Utils.getCurrentDay(), so only
        // today's rows for this customer, user and company come back.
        listImageDb.clear();
        list.clear();
        try {
            database.beginTransaction();
            Cursor c = database.rawQuery("SELECT ImageName, ProductCode, SessionTime,IsSync FROM POSMTracking WHERE CustCode = ? AND UserCode = ? AND CpnyCode = ? AND strftime('%Y-%m-%d', VisitDate) = ?",
                    new String[]{String.valueOf(custCode), String.valueOf(user.getUserCode()), String.valueOf(cpnyCode), String.valueOf(Utils.getCurrentDay())});
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                String imageName = c.getString(c.getColumnIndexOrThrow("ImageName"));
                String productCode = c.getString(c.getColumnIndexOrThrow("ProductCode"));
                String sessionTime = c.getString(c.getColumnIndexOrThrow("SessionTime"));
                String IsSync = c.getString(c.getColumnIndexOrThrow("IsSync"));
                // Only the file name is stored in the table; the full path is rebuilt from the
                // storage folder that initView sets.
                String imagePath = storage + "/" + imageName;
                // add(i, ...) appends in cursor order because listImageDb was cleared above.
                listImageDb.add(i, new Image(productCode, imageName, imagePath, sessionTime, IsSync));
            }
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // Only rows whose file Utils.isFilePresent confirms reach list, so a photo removed from
        // storage drops off the screen while its row stays in the table.
        if (listImageDb.size() > 0) {
            for (Image image : listImageDb) {
                if (Utils.isFilePresent(image.getImagePath(), image.getImageName(), getContext())) {
                    list.add(image);
                }
            }
        }
    }

    /**
     * First half of a replace: for each shown photo it removes today's rows of that photo's
     * category, so with three photos of one category the same delete runs three times and the
     * later runs find nothing.
     */
    private void deleteDisplay(List<Image> listImageDisplays, String check) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (int i = 0; i < listImageDisplays.size(); i++) {
                long insert = database.delete("POSMTracking", "CpnyCode = ? AND UserCode = ? AND CustCode = ? AND ProductCode = ? AND strftime('%Y-%m-%d', VisitDate) = ?",
                        new String[]{String.valueOf(cpnyCode), String.valueOf(user.getUserCode()), String.valueOf(custCode), String.valueOf(listImageDisplays.get(i).getType()), String.valueOf(Utils.getCurrentDay())});
                if (insert != -1) {
                    count++;
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // count starts at zero and only grows, so saveData always follows, also after a failed
        // delete whose transaction endTransaction rolled back because setTransactionSuccessful was
        // never reached.
        if (count >= 0) {
            saveData(listImageDisplays, check);
        }
    }

    /**
     * Second half of the replace: inserts one row per shown photo, each carrying the same form
     * values, so two photos of category A give two rows with identical Qty, Position and
     * Description.
     */
    private void saveData(List<Image> listImageDisplays, String check) {
        int count = 0;
        try {
            database.beginTransactionNonExclusive();
            for (Image image : listImageDisplays) {
                ContentValues cv = new ContentValues();
                cv.put("CpnyCode", cpnyCode);
                cv.put("UserCode", user.getUserCode());
                cv.put("CustCode", custCode);
                // VisitDate is written from Utils.getDay() while every read compares its strftime
                // date part with Utils.getCurrentDay(); both must name the same day for saved rows
                // to be found again.
                cv.put("VisitDate", Utils.getDay());
                cv.put("ProductCode", image.getType());
                cv.put("ImageName", image.getImageName());
                cv.put("SessionTime", image.getSessionTime());
                cv.put("Qty", edtQty.getText().toString().trim());
                cv.put("Position", edtPosition.getText().toString().trim());
                cv.put("Description", edtStatus.getText().toString().trim());
                // Every insert writes Status "N" and IsSyncImage "false", while IsSync is copied
                // from the photo, so a photo loaded as "true" stays "true".
                cv.put("Status", "N");
                cv.put("IsSync", image.getIsSync());
                cv.put("IsSyncImage", "false");
                long insert = database.insert("POSMTracking", null, cv);
                if (insert != -1) {
                    count++;
                    Log.i("kqua", "Newly inserted POSMTracking row id: " + insert);
                }
            }
            database.setTransactionSuccessful();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // Both branches set current to choose: once any row is inserted, the newly picked category
        // becomes the one the form belongs to, so picking it again later counts as no change.
        if (count > 0) {
            if (check.equalsIgnoreCase("save")) {
                current = choose;
            } else {
                current = choose;
            }
        }
    }

    /**
     * All three fields are checked without stopping at the first empty one, so every empty field
     * gets an error mark; the result is true only when none is empty.
     */
    private boolean isRequiredField(String status, String qty, String position) {
        boolean valid1 = true;
        boolean valid2 = true;
        boolean valid3 = true;

        if (status.equalsIgnoreCase("")) {
            edtStatus.setError(getString(R.string.Required_field));
            valid1 = false;
        }

        if (position.equalsIgnoreCase("")) {
            edtQty.setError(getString(R.string.Required_field));
            valid2 = false;
        }

        if (qty.equalsIgnoreCase("")) {
            edtPosition.setError(getString(R.string.Required_field));
            valid3 = false;
        }
        return valid1 && valid2 && valid3;
    }

    private void getTypeOfShoot() {
        try {
            database.beginTransaction();
            // The category query comes from the GetPOSMProduct string resource, with custCode
            // inserted in single quotes by String.format.
            Cursor c = database.rawQuery(String.format(getString(R.string.GetPOSMProduct), "'" + custCode + "'"), null);
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                String code = c.getString(c.getColumnIndexOrThrow("Code"));
                String name = c.getString(c.getColumnIndexOrThrow("Name"));
                listTypeOfShoots.add(i, new DisplayImage(code, name));
            }
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }

        // The extra "DfltPOSM" entry goes last, after the queried categories, and only when the
        // CheckDlftPOSM query returns a row; CheckDisplayTracking leaves it out of its count.
        if (checkDlftPOSM()) {
            listTypeOfShoots.add(new DisplayImage("DfltPOSM", "POSM Khác"));
        }
        if (listTypeOfShoots.size() > 0) {
            ArrayAdapter<DisplayImage> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, listTypeOfShoots);
            // current starts at the first code, so the first selection the spinner delivers once
            // the adapter is set counts as no change and just loads that category.
            current = listTypeOfShoots.get(0).getDisplayCode();
            spinnerPOSM.setSelection(0);
            spinnerPOSM.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    POSMFragment.id = ((DisplayImage) parent.getItemAtPosition(position)).getDisplayCode();
                    POSMFragment.choose = POSMFragment.id;
                    // A real change saves the previous category only when its form is complete and
                    // it has at least one photo; otherwise nothing is written, loadData overwrites
                    // the typed values and current stays as it was.
                    if (!current.equalsIgnoreCase(choose)) {
                        if (edtStatus.getText().toString().equalsIgnoreCase("") || edtPosition.getText().toString().equalsIgnoreCase("") || edtQty.getText().toString().equalsIgnoreCase("") || listImageDisplay.size() <= 0) {
                            getImageTypeofShoots(POSMFragment.id);
                            loadData(POSMFragment.id);
                        } else {
                            // The save must come before getImageTypeofShoots, which clears
                            // listImageDisplay. Example: current A with two photos and a full
                            // form, pick B: A's rows are replaced by two new rows, current becomes
                            // B, then B's photos and stored values are shown.
                            deleteDisplay(listImageDisplay, "save");
                            getImageTypeofShoots(POSMFragment.id);
                            loadData(POSMFragment.id);
                        }
                    } else {
                        // Reselecting the current category just reloads its photos and stored
                        // values without writing anything.
                        getImageTypeofShoots(POSMFragment.current);
                        loadData(POSMFragment.current);
                    }
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
            spinnerPOSM.setAdapter(adapter);
        } else {
            // With no category at all the step is skipped: forward when opened with "next", back
            // otherwise.
            if (check.equalsIgnoreCase("next")) {
                ((MainActivity) getActivity()).checkNextStep(customer, "");
            } else {
                ((MainActivity) getActivity()).checkPrevStep(customer, "back");
            }
        }
    }

    /**
     * Only tells whether the CheckDlftPOSM resource query returns any row; on an exception it
     * returns false after the toast.
     */
    private boolean checkDlftPOSM() {
        int count = 0;
        try {
            database.beginTransaction();
            Cursor c = database.rawQuery(String.format(getString(R.string.CheckDlftPOSM)), null);
            if (c.getCount() > 0) {
                count = 1;
            }
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        return count > 0;
    }

    /**
     * Refills the form from today's rows of the category; since saveData gives every row of a
     * category the same values, the last row read decides.
     */
    private void loadData(String posmCode) {
        int count = 0;
        try {
            database.beginTransaction();
            Cursor c = database.rawQuery("SELECT Qty,Position,Description FROM POSMTracking WHERE CustCode = ? AND UserCode = ? AND CpnyCode = ? AND strftime('%Y-%m-%d', VisitDate) = ? AND ProductCode = ?",
                    new String[]{String.valueOf(custCode), String.valueOf(user.getUserCode()), String.valueOf(cpnyCode), String.valueOf(Utils.getCurrentDay()), String.valueOf(posmCode)});
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                count++;
                String qty = c.getString(c.getColumnIndexOrThrow("Qty"));
                String pos = c.getString(c.getColumnIndexOrThrow("Position"));
                String description = c.getString(c.getColumnIndexOrThrow("Description"));
                // A non-empty qty or position is copied, but an empty description clears all three
                // fields, including ones just set from this row.
                if (!qty.equalsIgnoreCase("")) {
                    edtQty.setText(qty);
                }
                if (!pos.equalsIgnoreCase("")) {
                    edtPosition.setText(pos);
                }
                if (!description.equalsIgnoreCase("")) {
                    edtStatus.setText(description);
                } else {
                    edtQty.setText("");
                    edtPosition.setText("");
                    edtStatus.setText("");
                }
            }
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // No row for this category, for example one never saved today, leaves the form blank.
        if (count == 0) {
            edtQty.setText("");
            edtPosition.setText("");
            edtStatus.setText("");
        }
    }

    /**
     * Filters list by type, ignoring case, into listImageDisplay and gives the RecyclerView a new
     * adapter over it; later camera results and removals call notifyDataSetChanged on this
     * adapter.
     */
    private void getImageTypeofShoots(String check) {
        listImageDisplay.clear();
        for (Image img : list) {
            if (img.getType().equalsIgnoreCase(check)) {
                listImageDisplay.add(img);
            }
        }

        // Tapping a photo opens FullImageDialog; there, choosing it replaces it by deleting it and
        // opening the camera, while delete only removes it. Photos whose IsSync is "true" are
        // refused in every path.
        adapter = new ImageRecycleviewAdapter(getActivity(), listImageDisplay, new ImageInterface() {
            @Override
            public void onImageSelected(Image image) {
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
                }).show(getFragmentManager(), "FullImageDialog");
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
                // Only a count above four is refused here; at exactly four the button is already
                // hidden by checkEmpty.
                if (listImageDisplay.size() > 4) {
                    MsgUtils.showToast(getActivity(), 1, "Tối đa chụp 4 tấm", MsgUtils.ToastLength.SHORT);
                } else {
                    requestPermission();
                }
            }
        });
    }

    private void requestPermission() {
        // Permissions are requested when any of the five is missing. Only when all of them are
        // already granted does the camera open directly.
        if (ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {

            requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA, Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION,
            }, REQUEST_PICTURE);
        } else {
            // A location is requested from googleService when none is available, but the camera
            // opens at once without waiting for it.
            if (!MainActivity.googleService.isLocationAvailable) {
                MainActivity.googleService.getLocation();
            }
            takepicture();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera is opened only when the camera permission was granted.
        if (requestCode == REQUEST_PICTURE && ActivityCompat.checkSelfPermission(getActivity(),
                Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED) {
            takepicture();
        }
    }

    private void takepicture() {
        try {
            // The capture is named "_" plus Utils.convertDateString of now, as jpg in a "pics"
            // directory; its result comes back to onActivityResult under REQUEST_CAMERA.
            camera = new Camera.Builder()
                    .resetToCorrectOrientation(true)
                    .setTakePhotoRequestCode(REQUEST_CAMERA)
                    .setDirectory("pics")
                    .setName("_" + Utils.convertDateString(new Date()))
                    .setImageFormat("jpg")
                    .build(this);
        } catch (Exception e) {
            // If building fails, camera keeps its earlier value, possibly null, and that is what
            // MainActivity receives.
            e.printStackTrace();
        }
        ((MainActivity) getActivity()).setCamera(camera);
    }

    private void setData() {
        // These static fields feed every query and insert in this class.
        custCode = saveData.getCuscode();
        sessionNbr = saveData.getSessionNbr();
        cpnyCode = saveData.getCpnyCode();
        name = saveData.getName();
        custClassCode = saveData.getCustClassCode();
        // A missing customer, or one whose code differs from the session's, shows a warning whose
        // close calls onSaleSelected("0"); the rest of onCreateView still runs with the session
        // values.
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
     * Counts distinct ProductCodes with rows today for this customer, user and company, ignoring
     * DfltPOSM. With categories A, B, C plus DfltPOSM, listTypeOfShoots has four entries and
     * eventNext treats the step as complete when this returns 3.
     */
    private int CheckDisplayTracking() {
        int count = 0;
        try {
            database.beginTransaction();
            Cursor c = database.rawQuery("SELECT ProductCode FROM POSMTracking WHERE CustCode = ? AND UserCode = ? AND CpnyCode = ? AND strftime('%Y-%m-%d', VisitDate) = ? AND ProductCode <> 'DfltPOSM' GROUP BY ProductCode",
                    new String[]{String.valueOf(custCode), String.valueOf(user.getUserCode()), String.valueOf(cpnyCode), String.valueOf(Utils.getCurrentDay())});
            for (int i = 0; i < c.getCount(); i++) {
                c.moveToPosition(i);
                count++;
            }
            database.setTransactionSuccessful();
            c.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        return count;
    }

    private void eventNext() {
        btnNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View v) {
                // The DfltPOSM entry may stay empty: an incomplete form there is not saved, but
                // the step still completes when every other category already has rows.
                if (id.equalsIgnoreCase("DfltPOSM")) {
                    if (edtPosition.getText().toString().equalsIgnoreCase("") || edtQty.getText().toString().equalsIgnoreCase("") || edtStatus.getText().toString().equalsIgnoreCase("") || listImageDisplay.size() <= 0) {
                        if (CheckDisplayTracking() == listTypeOfShoots.size() - 1) {
                            ((MainActivity) getActivity()).checkNextStep(customer, "");
                        } else {
                            // When the step is not yet complete, leaving is refused only in
                            // offline photo mode for customers whose type matches Utils.getWeekday.
                            // Every other case shows the same refusal, apart from the online
                            // branch below.
                            if (Utils.isTakePhotoOffline(getActivity())) {
                                if (customer.getType().equalsIgnoreCase(Utils.getWeekday())) {
                                    WarnDialog.newInstance("Thất bại", "Vui lòng chụp hình và ghi đầy đủ các thông tin POSM", new PopupInterface() {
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
                                    }).show(getFragmentManager(), "WarnDialog");
                                } else {
                                    ((MainActivity) getActivity()).checkNextStep(customer, "");
                                }
                            } else {
                                WarnDialog.newInstance("Thất bại", "Vui lòng chụp hình và ghi đầy đủ các thông tin POSM", new PopupInterface() {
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
                                }).show(getFragmentManager(), "WarnDialog");
                            }
                        }
                    } else {
                        // With a complete form the category is saved first, so the count below
                        // already includes it.
                        deleteDisplay(listImageDisplay, "next");
                        if (CheckDisplayTracking() == listTypeOfShoots.size() - 1) {
                            ((MainActivity) getActivity()).checkNextStep(customer, "");
                        } else {
                            if (Utils.isTakePhotoOffline(getActivity())) {
                                if (customer.getType().equalsIgnoreCase(Utils.getWeekday())) {
                                    WarnDialog.newInstance("Thất bại", "Vui lòng chụp hình và ghi đầy đủ các thông tin POSM", new PopupInterface() {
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
                                    }).show(getFragmentManager(), "WarnDialog");
                                } else {
                                    ((MainActivity) getActivity()).checkNextStep(customer, "");
                                }
                            } else {
                                WarnDialog.newInstance("Thất bại", "Vui lòng chụp hình và ghi đầy đủ các thông tin POSM", new PopupInterface() {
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
                                }).show(getFragmentManager(), "WarnDialog");
                            }
                        }
                    }
                } else {
                    // For a regular category, an incomplete form or a missing photo is never
                    // saved. The user still moves on in offline photo mode for customers whose
                    // type differs from Utils.getWeekday.
                    if (edtPosition.getText().toString().equalsIgnoreCase("") || edtQty.getText().toString().equalsIgnoreCase("") || edtStatus.getText().toString().equalsIgnoreCase("") || listImageDisplay.size() <= 0 || POSMFragment.id.equalsIgnoreCase("DfltPOSM")) {
                        if (Utils.isTakePhotoOffline(getActivity())) {
                            if (customer.getType().equalsIgnoreCase(Utils.getWeekday())) {
                                WarnDialog.newInstance("Thất bại", "Vui lòng chụp hình và ghi đầy đủ các thông tin POSM", new PopupInterface() {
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
                                }).show(getFragmentManager(), "WarnDialog");
                            } else {
                                ((MainActivity) getActivity()).checkNextStep(customer, "");
                            }
                        } else {
                            WarnDialog.newInstance("Thất bại", "Vui lòng chụp hình và ghi đầy đủ các thông tin POSM", new PopupInterface() {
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
                            }).show(getFragmentManager(), "WarnDialog");
                        }
                    } else {
                        // Saving before counting lets the category just finished count toward
                        // completion, for example when it was the last one missing.
                        deleteDisplay(listImageDisplay, "next");
                        if (CheckDisplayTracking() == listTypeOfShoots.size() - 1) {
                            ((MainActivity) getActivity()).checkNextStep(customer, "");
                        } else {
                            if (Utils.isTakePhotoOffline(getActivity())) {
                                if (customer.getType().equalsIgnoreCase(Utils.getWeekday())) {
                                    WarnDialog.newInstance("Thất bại", "Vui lòng chụp hình và ghi đầy đủ các thông tin POSM", new PopupInterface() {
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
                                    }).show(getFragmentManager(), "WarnDialog");
                                } else {
                                    ((MainActivity) getActivity()).checkNextStep(customer, "");
                                }
                            } else {
                                WarnDialog.newInstance("Thất bại", "Vui lòng chụp hình và ghi đầy đủ các thông tin POSM", new PopupInterface() {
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
                                }).show(getFragmentManager(), "WarnDialog");
                            }
                        }
                    }
                }
            }
        });
    }

    private void eventSave() {
    }

    private void setTab() {
        ((MainActivity) getActivity()).bottomBar.setOnTabReselectListener(tabId -> {
            switch (tabId) {
                case R.id.action_home:
                    try {
                        ((MainActivity) getActivity()).onHomeSelected();
                    } catch (NullPointerException de) {
                        de.printStackTrace();
                    }
                    break;

                case R.id.action_location:
                    try {
                        ((MainActivity) getActivity()).onMapSelected();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;

                case R.id.action_sync:
                    // The sync tab opens ProgressSyncDialog and only reports its outcome with a
                    // toast; nothing on this screen is reloaded.
                    ProgressSyncDialog.newInstance(new SyncInterface() {
                        @Override
                        public void onSyncSuccess() {
                            MsgUtils.showToast(getActivity(), 1, "Đồng bộ thành công", MsgUtils.ToastLength.SHORT);
                        }

                        @Override
                        public void onSyncFail() {
                            MsgUtils.showToast(getActivity(), 1, "Đồng bộ thất bại", MsgUtils.ToastLength.SHORT);
                        }
                    }).show(getFragmentManager(), "ProgressSyncDialog");
                    break;
                case R.id.action_notification:
                    try {
                        ((MainActivity) getActivity()).onNotificationSelected();
                    } catch (NullPointerException de) {
                        de.printStackTrace();
                    }
                    break;
                case R.id.action_account:
                    try {
                        ((MainActivity) getActivity()).onAccountSelected();
                    } catch (NullPointerException e) {
                        e.printStackTrace();
                    }
                    break;
            }
        });
    }

    private void initView(View view) {
        edtStatus = view.findViewById(R.id.edt_status);
        edtQty = view.findViewById(R.id.edt_qty);
        edtPosition = view.findViewById(R.id.edt_position);
        btnSave = view.findViewById(R.id.btn_save);
        // The database handle and active user are fetched here, not in onCreate; every query in
        // this class depends on them.
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        user = SettingsMy.getActiveUser();
        spinnerPOSM = view.findViewById(R.id.spinner_posm);
        list = new ArrayList<>();
        listImageDb = new ArrayList<>();
        listTypeOfShoots = new ArrayList<>();
        listImageDisplay = new ArrayList<>();
        btnNext = view.findViewById(R.id.btn_next);
        imgChooseImage = view.findViewById(R.id.img_take_photo);
        recyclerViewImage = view.findViewById(R.id.recycleview_image);
        recyclerViewImage.setHasFixedSize(false);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), LinearLayoutManager.HORIZONTAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerViewImage.setLayoutManager(layoutManager);
        recyclerViewImage.setItemAnimator(new DefaultItemAnimator());
        // storage is the folder photos are saved to and read from; loadImageFromDB, the camera
        // result and older-Android deletion all build paths on it.
        storage = ImageUtils.getFolderImages(false);
    }

    @Override
    public void onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // findItem returns null for an id missing from the menu, so every id hidden here must
        // exist in the menu the activity inflates.
        MenuItem itemAdd = menu.findItem(R.id.action_add_customer);
        itemAdd.setVisible(false);
        MenuItem item = menu.findItem(R.id.action_refresh);
        item.setVisible(false);
        MenuItem item1 = menu.findItem(R.id.action_setting);
        item1.setVisible(false);
        MenuItem item2 = menu.findItem(R.id.action_edit);
        item2.setVisible(false);
        MenuItem item4 = menu.findItem(R.id.action_delete);
        item4.setVisible(false);
        MenuItem item5 = menu.findItem(R.id.action_synced);
        item5.setVisible(false);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == Activity.RESULT_OK) {
                    // Only a non-empty path is processed; a cancelled capture or a missing path
                    // leaves both lists unchanged.
                    String cameraBitmapPath = camera.getCameraBitmapPath();
                    if (cameraBitmapPath != null && !cameraBitmapPath.isEmpty()) {
                        // When storage is full only the warning is shown; the captured file is
                        // left in place and no photo is added.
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
                            }).show(getFragmentManager(), "WarnDialog");
                        } else {
                            // The capture is decoded, saved under storage with the name from
                            // getImage and coordinates 0.00, 0.00, and the temporary capture is
                            // deleted in the completion callback.
                            String fileName = getImage(cameraBitmapPath);
                            final Bitmap bitmap = BitmapFactory.decodeFile(cameraBitmapPath, new BitmapFactory.Options());
                            ImageUtils.createDirectoryAndSaveFile(getContext(), bitmap, fileName, storage, 0.00, 0.00, () -> {
                                bitmap.recycle();
                                File file = new File(cameraBitmapPath);
                                if (file.exists()) {
                                    file.delete();
                                }
                                // Both lists receive their own Image object so that the full list
                                // and the category view stay aligned. The stored path is the
                                // saved file under storage.
                                list.add(new Image(id, fileName, storage + "/" + fileName, Utils.getDay(), "false"));
                                listImageDisplay.add(new Image(id, fileName, storage + "/" + fileName, Utils.getDay(), "false"));
                                // Until its category is saved, the new photo lives only in these
                                // lists; leaving the screen without a save writes no row for it,
                                // though the file stays in storage.
                                adapter.notifyDataSetChanged();
                            });
                        }
                    }
                }
                break;
            case REQUEST_DELETE_IMAGE:
                if (resultCode == Activity.RESULT_OK) {
                    // On Android 11 and later the entry is removed only after the user confirms
                    // the MediaStore request; selectedDeleteImage carries the photo across that
                    // round trip.
                    removeImageFromList(selectedDeleteImage);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds custCode_id_timestamp plus the capture's extension; custCode C1, id P2 and a capture
     * ending in .jpg give C1_P2_ followed by the 14-digit time and .jpg. A path with no dot makes
     * lastIndexOf return -1 and substring throw.
     */
    private String getImage(String path) {
        File f = new File(path);
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
        String tempName = simpleDateFormat.format(calendar.getTime());
        int extracter = path.lastIndexOf(".");
        String extension = path.substring(extracter);
        return custCode + "_" + id + "_" + tempName.concat(extension);
    }

    /**
     * Photo waiting for the result of a delete request, read back in onActivityResult.
     */
    private Image selectedDeleteImage;
    /**
     * Kept apart from 122 and 123 so onActivityResult can tell the delete confirmation from a
     * capture.
     */
    private final int REQUEST_DELETE_IMAGE = 124;
    /**
     * Empty until initView sets it, so paths built before then would lack the folder.
     */
    private String storage = "";

    // delete a selected image from recyclerView and device external storage and device gallery library.
    private void deleteImage(Image imageObject) {
        // No POSMTracking row is touched here; on Android 10 and below the entry goes at once, on
        // 11 and later after the confirmation result, and the photo's row disappears only when its
        // category is saved again.
        selectedDeleteImage = imageObject;
        boolean isDeleteSuccess = createDeleteRequest(imageObject.getImageName(), getContext());
        if (isDeleteSuccess && Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            removeImageFromList(imageObject);
        }
    }

    /**
     * Matches by image name, ignoring case, in both lists, then resets the take-photo icon and
     * refreshes the adapter; checkEmpty shows the button again when the count drops from four to
     * three.
     */
    private void removeImageFromList(Image imageObject) {
        for (int i = 0; i < list.size(); i++) {
            Image defaultImageObject = list.get(i);
            if (imageObject.getImageName().equalsIgnoreCase(defaultImageObject.getImageName())) {
                list.remove(i);
            }
        }
        for (int x = 0; x < listImageDisplay.size(); x++) {
            Image defaultImageObject = listImageDisplay.get(x);
            if (imageObject.getImageName().equalsIgnoreCase(defaultImageObject.getImageName())) {
                listImageDisplay.remove(x);
            }
        }
        imgChooseImage.setImageResource(R.drawable.take_picture);
        adapter.notifyDataSetChanged();
        checkEmpty(listImageDisplay);
    }

    public boolean createDeleteRequest(String imageName, Context context) {
        // From Android 11 the deletion goes through a MediaStore request the user confirms;
        // on older versions the file is deleted directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // ImageUtils.getListUriFromFile supplies the content URIs for the name; true is
            // returned once the request is started, before the user answers, and false only when
            // it cannot be sent.
            ArrayList<Uri> arrayList = new ArrayList<>();
            arrayList.addAll(ImageUtils.getListUriFromFile(imageName, context));
            final PendingIntent deleteRequest = MediaStore.createDeleteRequest(context.getContentResolver(),
                    arrayList);
            try {
                startIntentSenderForResult(deleteRequest.getIntentSender(), REQUEST_DELETE_IMAGE, new Intent(),
                        0, 0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                return false;
            }
        } else {
            // Here true is returned whatever file.delete reports.
            File file = new File(storage + "/" + imageName);
            file.delete();
        }
        return true;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Clearing check makes this run once, so later resumes keep the user's current selection.
        if (!check.equalsIgnoreCase("")) {
            check = "";
            spinnerPOSM.setSelection(0);
        }
    }

    /**
     * Back never saves: form values and photos not yet written to POSMTracking stay out of the
     * table.
     */
    @Override
    public void onBackPressed() {
        ((MainActivity) getActivity()).checkPrevStep(customer, "back");
    }

}
