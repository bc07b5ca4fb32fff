/*
 * Runs the display-photo step of a customer visit. It loads today's DisplayTracking rows for the
 * checked-in customer as Image entries, builds the list of displays (filtered by budget, and
 * sometimes after a SelectDisplayDialog pick) into a spinner, and shows only the current display's
 * photos. Photos arrive from the Camera helper through onActivityResult, are renamed, saved with
 * the global latitude and longitude, and appended to both image lists. Deletion goes through a
 * MediaStore request on Android 11 and later, or a direct file delete before that. On Next, the
 * quantity and note typed for a display are copied onto its images, the step is validated,
 * unsynced rows are rewritten to DisplayTracking, and MainActivity moves on.
 */
package com.evroro.dmsapollo.ux.fragment;

import static android.app.Activity.RESULT_OK;

import android.Manifest;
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
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.core.app.ActivityCompat;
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
import com.evroro.dmsapollo.entities.DisplayBreak;
import com.evroro.dmsapollo.entities.DisplayImage;
import com.evroro.dmsapollo.entities.Image;
import com.evroro.dmsapollo.entities.SaveData;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.ImageInterface;
import com.evroro.dmsapollo.interfaces.OnSingleClickListener;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.SelectDisplayInterface;
import com.evroro.dmsapollo.utils.Camera;
import com.evroro.dmsapollo.utils.ImageUtils;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.evroro.dmsapollo.ux.adapter.ImageRecycleviewAdapter;
import com.evroro.dmsapollo.ux.dialog.FullImageDialog;
import com.evroro.dmsapollo.ux.dialog.SelectDisplayDialog;
import com.evroro.dmsapollo.ux.dialog.WarnDialog;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

/**
 * A Fragment whose instance fields hold the state of one visit step. The lists, the open database
 * and the static code fields are shared by all of its methods, so initView and setData must run
 * before any load.
 */
public class DisplayImageFragment extends Fragment {

    /**
     * Request code under which the Camera helper's photo result comes back to onActivityResult.
     * The permission request uses the separate literal 122.
     */
    private final int REQUEST_CAMERA = 123;
    /**
     * Request code for the MediaStore delete confirmation started in createDeleteRequest. An OK
     * result removes selectedDeleteImage from the lists.
     */
    private final int REQUEST_DELETE_IMAGE = 124;
    /**
     * Static fields, so the values that setData copies here are seen by every instance and outlive
     * this fragment. custCode and cpnyCode feed the queries below.
     */
    public static String code, custCode, sessionNbr, cpnyCode, name, custClassCode;
    private EditText edtPlanogram, edtQty, edtPosition;
    private Button btnNext;
    /**
     * checkStep is "next" or "back", the direction the step was entered from. Empty displays are
     * skipped in that same direction. storage is the folder prefix for every image path.
     */
    private String checkStep = "", storage = "";
    private Customer customer;
    /**
     * lstTotalImage holds every photo of today's visit across all displays. lstCurrentImage holds
     * only the photos of the display chosen in the spinner, and getImageTypeofShoots clears and
     * refills it in place.
     */
    private List<Image> lstTotalImage, lstCurrentImage;
    /**
     * Displays offered in the spinner. Each getTypeOfShoot call clears the list, refills it, and
     * then removes entries that fail the budget check.
     */
    private List<DisplayImage> lstTypeOfShoots;
    private AppCompatSpinner spinnerEvent;
    private SQLiteDatabase database;
    private User user;
    private SaveData saveData;
    private ImageView imgChooseImage;
    private Camera camera;
    /**
     * Kept between deleteImage and the REQUEST_DELETE_IMAGE result, because on newer Android the
     * removal waits for the user's confirmation.
     */
    private Image selectedDeleteImage;
    private RecyclerView recyclerViewImage;
    /**
     * Static display and break codes. The spinner listener compares the new code with the current
     * one to tell a real change from a repeat selection.
     */
    private static String currDisplayCode, currDisplayBreakCode, newDisplayCode, newDisplayBreakCode;
    /**
     * Replaced by a new adapter on each display switch. onActivityResult and removeImageFromList
     * notify whichever adapter is current.
     */
    private ImageRecycleviewAdapter adapter;

    /**
     * customer and checkStep are set on fields, not in the empty arguments bundle. A fragment
     * recreated by the system therefore gets null and "", and setData's null check then shows its
     * warning dialog.
     */
    public static DisplayImageFragment newInstance(Customer customer, String checkStep) {
        DisplayImageFragment fragment = new DisplayImageFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        fragment.customer = customer;
        fragment.checkStep = checkStep;
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so that onPrepareOptionsMenu is called and can hide the toolbar items.
        setHasOptionsMenu(true);
        saveData = SettingsMy.getSaveData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The casts below require MainActivity as the host. The toolbar shows the title, step
        // number 2 and the back arrow, and hides the home icon and bottom bar.
        View view = inflater.inflate(R.layout.fragment_display_image, container, false);
        ((MainActivity) getActivity()).txtTitle.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).txtTitle.setText(getContext().getString(R.string.title_displayImage));
        ((MainActivity) getActivity()).icon_home.setVisibility(View.GONE);
        ((MainActivity) getActivity()).toolbar.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).viewStep.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).step.setText("2");
        ((MainActivity) getActivity()).bottomBar.setVisibility(View.GONE);

        ((MainActivity) getActivity()).navigationBack.setVisibility(View.VISIBLE);
        ((MainActivity) getActivity()).layout_back.setOnClickListener(new OnSingleClickListener() {
            // Back passes the "back" marker, so the previous step knows the direction of travel.
            @Override
            public void onSingleClick(View view) {
                ((MainActivity) getActivity()).checkPrevStep(customer, "back");
            }
        });
        // initView must run first because it opens the database, reads the user and creates the
        // lists. setData fills custCode and cpnyCode before the queries use them.
        // loadDisplayTrackingFromDB fills lstTotalImage before loadTypeOfShoot shows the first
        // display's photos.
        initView(view);
        setData();
        loadDisplayTrackingFromDB();
        loadTypeOfShoot();
        eventNext();
        eventTakePicture();
        return view;
    }

    /**
     * Hides the take-photo view when exactly four photos are listed for the current display. For
     * any other size, including more than four, the view is shown.
     */
    private void checkEmpty(List<Image> lstCurrentImage) {
        if (lstCurrentImage.size() == 4) {
            imgChooseImage.setVisibility(View.GONE);
        } else {
            imgChooseImage.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Reads today's DisplayTracking rows for this customer, user and company and turns each row
     * into an Image. Saved qty, note and sync state come back with it. A query failure only shows
     * a toast, and the list stays as filled so far.
     */
    private void loadDisplayTrackingFromDB() {
        try {
            database.beginTransactionNonExclusive();

            // The strftime pattern is passed as a format argument, so its percent signs are never
            // parsed by String.format. All values go through sqlLiteral to become quoted SQL
            // literals.
            String query = String.format(getString(R.string.GetDisplayTrackingWithCustCode),
                    sqlLiteral(custCode),
                    sqlLiteral(user.getUserCode()),
                    sqlLiteral(cpnyCode),
                    "'%Y-%m-%d'",
                    sqlLiteral(Utils.getCurrentDay()));

            Cursor cursor = database.rawQuery(query, null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String imageName = cursor.getString(cursor.getColumnIndexOrThrow("ImageName"));
                String displayCode = cursor.getString(cursor.getColumnIndexOrThrow("DisplayCode"));
                String sessionTime = cursor.getString(cursor.getColumnIndexOrThrow("SessionTime"));
                String isSync = cursor.getString(cursor.getColumnIndexOrThrow("IsSync"));
                String displayBreakCode = cursor.getString(cursor.getColumnIndexOrThrow("DisplayBreakCode"));
                String qty = cursor.getString(cursor.getColumnIndexOrThrow("Qty"));
                String note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
                String status = cursor.getString(cursor.getColumnIndexOrThrow("Status"));
                // The full path is rebuilt from the current storage folder. Only the file name
                // itself is stored in the table.
                String image = storage + "/" + imageName;
                // Inserting at index i works because initView has just created the list empty, so
                // the rows end up in cursor order.
                lstTotalImage.add(i, new Image(displayCode, displayBreakCode, imageName, image, sessionTime, isSync, qty, note, status));
            }

            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            // Runs on both paths. Without setTransactionSuccessful (the exception path) the
            // transaction is rolled back, which affects nothing for a read.
            database.endTransaction();
        }
    }

    /**
     * Writes the unsynced photos of the visit to DisplayTracking in one transaction and returns
     * whether every insert got a row id. Synced entries and entries with an empty name are neither
     * deleted nor rewritten.
     */
    private boolean saveData() {
        try {
            try {
                database.beginTransactionNonExclusive();
                boolean isSuccess = true;
                for (int i = 0; i < lstTotalImage.size(); i++) {
                    Image image = lstTotalImage.get(i);
                    // Entries with an empty image name are skipped entirely.
                    if (!lstTotalImage.get(i).getImageName().equalsIgnoreCase("")) {
                        if (image.getIsSync().equals("false")) {
                            // The bulk delete of today's unsynced rows runs only when the first
                            // list entry is itself named and unsynced. For example, with [A
                            // unsynced, B synced, C unsynced], the delete runs once at A, then A
                            // and C are inserted.
                            if (i == 0) {
                                database.delete("DisplayTracking", "CpnyCode = ?" +
                                                " AND UserCode = ?" +
                                                " AND CustCode = ?" +
                                                " AND IsSync = 'false'" +
                                                " AND strftime('%Y-%m-%d', VisitDate) = ?"
                                        , new String[]{String.valueOf(cpnyCode), String.valueOf(user.getUserCode()),
                                                String.valueOf(custCode), String.valueOf(Utils.getCurrentDay())});
                            }
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("CpnyCode", cpnyCode);
                            contentValues.put("UserCode", user.getUserCode());
                            contentValues.put("CustCode", custCode);
                            // VisitDate comes from Utils.getDay(), while the delete and the reads
                            // match on strftime of Utils.getCurrentDay(). Both must give the same
                            // day for a later save to replace these rows.
                            contentValues.put("VisitDate", Utils.getDay());
                            contentValues.put("DisplayCode", image.getId());
                            contentValues.put("ImageName", image.getImageName());
                            contentValues.put("SessionTime", image.getSessionTime());
                            contentValues.put("Qty", image.getDisplayQty());
                            contentValues.put("DisplayBreakCode", image.getType());
                            contentValues.put("Note", image.getNote());
                            contentValues.put("Status", image.getStatus());
                            // IsSync is copied from the image, which is "false" at this point.
                            // IsSyncImage always starts as "false" for a fresh row.
                            contentValues.put("IsSync", image.getIsSync());
                            contentValues.put("IsSyncImage", "false");
                            long newRowId = database.insert("DisplayTracking", null, contentValues);
                            if (newRowId != -1) {
                                Log.i("kqua", "Newly inserted DisplayTracking row id: " + newRowId);
                            } else {
                                // A failed insert does not stop the loop. The remaining images are
                                // still inserted, and only the return value reports the failure.
                                isSuccess = false;
                            }
                        }
                    }
                }
                // Marks the transaction successful even when isSuccess is false, so the rows that
                // did insert are committed.
                database.setTransactionSuccessful();
                return isSuccess;
            } catch (Exception e) {
                Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
                // An exception skips setTransactionSuccessful, so the outer finally rolls back the
                // delete and every insert.
                return false;
            }
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Chooses how the display list is shown. The first call loads all displays and counts how many
     * already have this customer's code. If no display passes the budget filter, the step is
     * skipped. If some displays are not yet joined, the user picks in SelectDisplayDialog.
     * Otherwise the selected displays go straight into the spinner.
     */
    private void loadTypeOfShoot() {
        int countTotalJoinDisplay = getTypeOfShoot(0);
        if (!lstTypeOfShoots.isEmpty()) {
            // The join count is taken before the budget filter but compared with the filtered
            // size. For example, with 1 joined row and 3 displays left after filtering, 1 < 3 and
            // the dialog opens.
            if (countTotalJoinDisplay < lstTypeOfShoots.size()) {
                // Reloads the list with only the unselected displays, which is the list the dialog
                // is given.
                getTypeOfShoot(2);
                SelectDisplayDialog.newInstance(lstTypeOfShoots, custCode, cpnyCode, new SelectDisplayInterface() {
                    @Override
                    public void onSaveDisplay() {
                        // After the dialog saves, the list is reloaded as the selected displays
                        // for the spinner.
                        getTypeOfShoot(1);
                        loadSpinnerTypeOfShoot();
                    }

                    @Override
                    public void onProductSelected(int position, String code, boolean isSelected) {
                    }

                    @Override
                    public void onChangeDisplayBreak(int position, int positionBreak, String value) {
                    }

                    @Override
                    public void onCancel() {
                        // Cancelling when nothing was joined leaves no display to shoot, so the
                        // step is skipped in the direction it was entered.
                        if (countTotalJoinDisplay == 0) {
                            if (checkStep.equalsIgnoreCase("next")) {
                                ((MainActivity) getActivity()).checkNextStep(customer, "");
                            } else {
                                ((MainActivity) getActivity()).checkPrevStep(customer, "");
                            }
                        } else {
                            getTypeOfShoot(1);
                            loadSpinnerTypeOfShoot();
                        }
                    }
                }).show(getParentFragmentManager(), "SelectDisplayDialog");
            } else {
                // Every display is already joined, so the selected ones are loaded without asking.
                getTypeOfShoot(1);
                loadSpinnerTypeOfShoot();
            }
        } else {
            // No display survives the budget filter, so the step is skipped in the entry
            // direction.
            if (checkStep.equalsIgnoreCase("next")) {
                ((MainActivity) getActivity()).checkNextStep(customer, "");
            } else {
                ((MainActivity) getActivity()).checkPrevStep(customer, "");
            }
        }
    }

    /**
     * Clears lstTypeOfShoots and refills it from one of three resource queries: 1 for selected
     * displays, 2 for unselected ones, any other value for all. Displays whose budget check
     * returns 0 are then removed. The return value counts rows whose CustCode column contains
     * custCode, counted before the budget filter.
     */
    private int getTypeOfShoot(int status) {
        int totalJoinDisplay = 0;
        lstTypeOfShoots.clear();
        String query = "";
        if (status == 1) {
            query = String.format(getString(R.string.GetSelectedDisplay),
                    sqlLiteral(custCode),
                    sqlLiteral(Utils.getCurrentDay()),
                    "'%Y-%m-%d'");
        } else if (status == 2) {
            // The last argument builds a SQL pattern that wraps the display break code in percent
            // signs. It too is passed as an argument so that String.format leaves it alone.
            query = String.format(getString(R.string.GetUnSelectedDisplay),
                    sqlLiteral(custCode),
                    sqlLiteral(Utils.getCurrentDay()),
                    "'%Y-%m-%d'",
                    "'%'||dd.DisplayBreakCode||'%'");
        } else {
            query = String.format(getString(R.string.GetAllDisplay),
                    sqlLiteral(custCode),
                    sqlLiteral(Utils.getCurrentDay()),
                    "'%Y-%m-%d'");
        }
        try {
            database.beginTransactionNonExclusive();
            Cursor cursor = database.rawQuery(query, null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                String name = cursor.getString(cursor.getColumnIndexOrThrow("DisplayName"));
                String displayCode = cursor.getString(cursor.getColumnIndexOrThrow("DisplayCode"));
                String descr = cursor.getString(cursor.getColumnIndexOrThrow("DisplayDescr"));
                String code = cursor.getString(cursor.getColumnIndexOrThrow("DisplayBreakCode"));

                String _list = cursor.getString(cursor.getColumnIndexOrThrow("DisplayDescr"));
                String _codeList = cursor.getString(cursor.getColumnIndexOrThrow("DisplayBreakCode"));

                // This is a substring test on the CustCode column, not an equality test.
                if (cursor.getString(cursor.getColumnIndexOrThrow("CustCode")).contains(custCode)) {
                    totalJoinDisplay++;
                }

                // DisplayDescr and DisplayBreakCode are comma lists paired by position, so the
                // code list must have at least as many parts. A shorter one throws, which the
                // catch turns into a toast, leaving the list partly filled.
                String[] lstCodeDisplay = _list.split(",");
                String[] lstCodeDisplayBreak = _codeList.split(",");
                List<DisplayBreak> lstBreak = new ArrayList<>();
                for (int j = 0; j < lstCodeDisplay.length; j++) {
                    DisplayBreak b = new DisplayBreak(lstCodeDisplayBreak[j], lstCodeDisplay[j]);
                    // Only the first break of each display starts selected.
                    if (j == 0) b.setSelected("true");
                    lstBreak.add(b);
                }
                lstTypeOfShoots.add(i, new DisplayImage(displayCode, name, descr, code, lstBreak));
            }

            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction();
        }
        // After each removal the scan restarts at index 0 (j = -1, then j++). For example, with [A
        // ok, B 0, C 0], B is removed, A is rechecked, C is removed, and only A remains. A result
        // of -1 (error) keeps the display.
        for (int j = 0; j < lstTypeOfShoots.size(); j++) {
            if (checkBudgetDisplay(lstTypeOfShoots.get(j).getDisplayCode()) == 0) {
                lstTypeOfShoots.remove(j);
                if (lstTypeOfShoots.size() == 0) {
                    break;
                }
                j = -1;
            }
        }
        // The count is returned even when the query failed and the list was cleared.
        return totalJoinDisplay;
    }

    private void loadSpinnerTypeOfShoot() {
        // The budget filter can empty the reloaded list. The step is then skipped in the same
        // direction it was entered.
        if (lstTypeOfShoots.isEmpty()) {
            if (checkStep.equalsIgnoreCase("next")) {
                ((MainActivity) getActivity()).checkNextStep(customer, "");
            } else {
                ((MainActivity) getActivity()).checkPrevStep(customer, "");
            }
            return;
        }
        // ArrayAdapter labels each row with DisplayImage's toString.
        final ArrayAdapter<DisplayImage> adapter = new ArrayAdapter<>(getActivity(), android.R.layout.simple_dropdown_item_1line, lstTypeOfShoots);

        // The first display becomes current before the listener is attached. Its planogram text is
        // the first break's description.
        currDisplayCode = lstTypeOfShoots.get(0).getDisplayCode();
        currDisplayBreakCode = lstTypeOfShoots.get(0).getDisplayBreakCode();
        edtPlanogram.setText(lstTypeOfShoots.get(0).getLstDisplayBreak().get(0).getDescr());
        getImageTypeofShoots(currDisplayCode);

        // Qty and note are read from the first image of the display. A display with no photo shows
        // empty fields.
        for (int i = 0; i < lstTotalImage.size(); i++) {
            if (lstTotalImage.get(i).getId().equals(currDisplayCode)) {
                edtQty.setText(lstTotalImage.get(i).getDisplayQty());
                edtPosition.setText(lstTotalImage.get(i).getNote());
                break;
            }
        }

        spinnerEvent.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                // Android reports the initial selection too. When the position matches
                // currDisplayCode, nothing happens.
                newDisplayCode = lstTypeOfShoots.get(position).getDisplayCode();
                newDisplayBreakCode = lstTypeOfShoots.get(position).getDisplayBreakCode();
                if (!currDisplayCode.equalsIgnoreCase(newDisplayCode)) {
                    for (int i = 0; i < lstTotalImage.size(); i++) {
                        if (lstTotalImage.get(i).getId().equals(currDisplayCode)) {
                            // Qty and note typed for the outgoing display are stored on each of
                            // its images. With no images for that display, the typed values are
                            // dropped.
                            lstTotalImage.get(i).setDisplayQty(edtQty.getText().toString());
                            lstTotalImage.get(i).setNote(edtPosition.getText().toString());
                        }
                    }

                    // The fields are cleared so that a display without photos does not inherit the
                    // previous display's values.
                    edtQty.setText("");
                    edtPosition.setText("");
                    edtPlanogram.setText(lstTypeOfShoots.get(position).getLstDisplayBreak().get(0).getDescr());
                    getImageTypeofShoots(newDisplayCode);
                    for (int i = 0; i < lstTotalImage.size(); i++) {
                        if (lstTotalImage.get(i).getId().equals(newDisplayCode)) {
                            edtQty.setText(lstTotalImage.get(i).getDisplayQty());
                            edtPosition.setText(lstTotalImage.get(i).getNote());
                            break;
                        }
                    }

                    // The current codes are switched only after the old display's values were
                    // saved under the old code.
                    currDisplayBreakCode = newDisplayBreakCode;
                    currDisplayCode = newDisplayCode;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
        spinnerEvent.setAdapter(adapter);
    }

    /**
     * Refills lstCurrentImage with the images whose id matches displayCode, ignoring case. The
     * lists hold the same Image objects, so edits made through one list show in the other. A new
     * adapter is then bound and the take-photo view is refreshed.
     */
    private void getImageTypeofShoots(String displayCode) {
        lstCurrentImage.clear();
        for (Image image : lstTotalImage) {
            if (image.getId().equalsIgnoreCase(displayCode)) {
                lstCurrentImage.add(image);
            }
        }
        adapter = new ImageRecycleviewAdapter(getActivity(), lstCurrentImage, new ImageInterface() {
            @Override
            public void onImageSelected(Image image) {
                FullImageDialog.newInstance(image, new ImageInterface() {
                    @Override
                    public void onImageSelected(Image image) {
                        // Synced photos cannot be removed here. Only photos with IsSync not "true"
                        // reach deleteImage.
                        if (image.getIsSync().equalsIgnoreCase("true")) {
                            MsgUtils.showToast(getActivity(), 1, "Hình ảnh này đã được đồng bộ rồi", MsgUtils.ToastLength.SHORT);
                        } else {
                            deleteImage(image);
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
                // Deleting from the strip itself follows the same sync rule as the full-size
                // dialog.
                if (image.getIsSync().equalsIgnoreCase("true")) {
                    MsgUtils.showToast(getActivity(), 1, "Hình ảnh này đã được đồng bộ rồi", MsgUtils.ToastLength.SHORT);
                } else {
                    deleteImage(image);
                }
            }
        });
        recyclerViewImage.setAdapter(adapter);
        checkEmpty(lstCurrentImage);
    }

    /**
     * Starts the permission and camera flow. The toast shows only above four photos; at exactly
     * four, checkEmpty has already hidden the view.
     */
    private void eventTakePicture() {
        imgChooseImage.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (lstCurrentImage.size() > 4) {
                    MsgUtils.showToast(getActivity(), 1, "Tối đa chụp 4 tấm", MsgUtils.ToastLength.SHORT);
                } else {
                    requestPermissionTakePicture();
                }
            }
        });
    }

    private void requestPermissionTakePicture() {
        // The permission request fires when any of the five permissions is missing. Only when all
        // of them are granted does the code go straight to the camera.
        if (ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.READ_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
                || ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
        ) {
            // All five permissions are requested together under code 122, which
            // onRequestPermissionsResult matches.
            requestPermissions(new String[]{
                    Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    Manifest.permission.READ_EXTERNAL_STORAGE,
                    Manifest.permission.CAMERA,
                    Manifest.permission.ACCESS_COARSE_LOCATION,
                    Manifest.permission.ACCESS_FINE_LOCATION
            }, 122);
        } else {
            // When googleService reports no location yet, it is asked for one before the photo is
            // taken, so the saved image can carry GlobaDataHolder's coordinates.
            if (!MainActivity.googleService.isLocationAvailable) {
                MainActivity.googleService.getLocation();
            }
            takePicture();
        }
    }

    /**
     * Reads the current camera permission state instead of grantResults. A denied location or
     * storage permission still lets the camera open.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The camera is opened once the dialog closes, if the camera permission was granted.
        if (requestCode == 122 && ActivityCompat.checkSelfPermission(getActivity(), Manifest.permission.CAMERA)
                == PackageManager.PERMISSION_GRANTED) {
            takePicture();
        }
    }

    /**
     * Builds the Camera helper with REQUEST_CAMERA, so its result comes back to onActivityResult.
     * The file name is an underscore plus Utils.convertDateString of now, in the "pics" folder.
     */
    private void takePicture() {
        try {
            camera = new Camera.Builder()
                    .resetToCorrectOrientation(true)// Set to true to correct orientations
                    .setTakePhotoRequestCode(REQUEST_CAMERA)
                    .setDirectory("pics")
                    .setName("_" + Utils.convertDateString(new Date()))// name of the file
                    .setImageFormat("jpg")
                    .build(this);
        } catch (Exception e) {
            // A build failure is only printed. The field keeps its earlier value, and that value
            // is still handed to MainActivity.setCamera.
            e.printStackTrace();
        }
        ((MainActivity) getActivity()).setCamera(camera);
    }

    /**
     * Copies the visit fields from SaveData into the static fields used by every query.
     */
    private void setData() {
        custCode = saveData.getCuscode();
        sessionNbr = saveData.getSessionNbr();
        cpnyCode = saveData.getCpnyCode();
        name = saveData.getName();
        custClassCode = saveData.getCustClassCode();
        // The customer must exist and match the saved code, ignoring case. If not, a warning
        // offers a return to the sales list, but onCreateView still goes on to run the loads.
        if (customer == null || !custCode.equalsIgnoreCase(customer.getCode())) {
            WarnDialog.newInstance("Thông báo", "Có lỗi trong quá trình xử lý, vui lòng checkin lại", new PopupInterface() {
                @Override
                public void warnDialog() {
                    ((MainActivity) getActivity()).onSaleSelected("0");
                }

                @Override
                public void successDialog() {
                }

                @Override
                public void noOption() {
                }

                @Override
                public void yesOption() {
                }
            }).show(getParentFragmentManager(), "WarnDialog");
        }
    }

    /**
     * Handles Next in four stages: it stores the visible qty and note, validates, saves, and then
     * advances. A failed save shows an error dialog and keeps the user on this step.
     */
    private void eventNext() {
        btnNext.setOnClickListener(new OnSingleClickListener() {
            @Override
            public void onSingleClick(View view) {
                if (lstTotalImage.size() > 0) {
                    // Stores the typed values onto the current display's images first, so the
                    // checks below see them.
                    for (int i = 0; i < lstTotalImage.size(); i++) {
                        if (lstTotalImage.get(i).getId().equals(currDisplayCode)) {
                            lstTotalImage.get(i).setDisplayQty(edtQty.getText().toString());
                            lstTotalImage.get(i).setNote(edtPosition.getText().toString());
                        }
                    }
                }

                boolean isValid = true;
                // Every image needs a quantity. One image with an empty qty fails the whole step.
                for (int i = 0; i < lstTotalImage.size(); i++) {
                    if (lstTotalImage.get(i).getDisplayQty().equals("")) {
                        isValid = false;
                        break;
                    }
                }

                // Counts displays with at least one photo. For example, with displays A and B but
                // photos only for A, the count is 1 < 2 and validation fails.
                int countTotalJoinDisplay = 0;
                for (int i = 0; i < lstTypeOfShoots.size(); i++) {
                    for (int j = 0; j < lstTotalImage.size(); j++) {
                        if (lstTotalImage.get(j).getId().equals(lstTypeOfShoots.get(i).getDisplayCode())) {
                            countTotalJoinDisplay++;
                            break;
                        }
                    }
                }

                if (countTotalJoinDisplay < lstTypeOfShoots.size()) {
                    isValid = false;
                }

                //Cho phép sale không cần chụp ảnh offline
                if (lstTotalImage.size() == 0) {
                    // With no photos at all, the step passes only when offline photos are allowed
                    // and the customer type is not Utils.getWeekday().
                    isValid = Utils.isTakePhotoOffline(getActivity()) && !customer.getType().equalsIgnoreCase(Utils.getWeekday());
                }

                // saveData runs only after validation passes, so an invalid step writes nothing.
                if (isValid) {
                    if (!saveData()){
                        //TH lưu dữ liệu thất bại then hiện dialog lỗi
                        WarnDialog.newInstance(getContext().getString(R.string.Notify),
                                getContext().getString(R.string.save_fail), new PopupInterface() {
                                    @Override
                                    public void warnDialog() {

                                    }

                                    @Override
                                    public void successDialog() {

                                    }

                                    @Override
                                    public void noOption() {

                                    }

                                    @Override
                                    public void yesOption() {

                                    }
                                }).show(getParentFragmentManager(), "WarnDialog");

                    } else {
                        ((MainActivity) getActivity()).checkNextStep(customer, "");
                    }
                } else {
                    WarnDialog.newInstance(getContext().getString(R.string.Notify),
                            getContext().getString(R.string.pls_enterInfo_display), new PopupInterface() {
                                @Override
                                public void warnDialog() {

                                }

                                @Override
                                public void successDialog() {

                                }

                                @Override
                                public void noOption() {

                                }

                                @Override
                                public void yesOption() {

                                }
                            }).show(getParentFragmentManager(), "WarnDialog");
                }
            }
        });
    }

    /**
     * Counts today's DisplayTracking rows for this customer, user and company by stepping through
     * the cursor. The loop gives the same number as cursor.getCount(). Unlike the other reads, it
     * takes an exclusive transaction, and on error it returns the count reached so far.
     */
    private int CheckDisplayTracking() {
        int countAllTracking = 0;
        try {
            database.beginTransaction();
            String selectQuery = "SELECT DisplayCode" +
                    " FROM DisplayTracking" +
                    " WHERE CustCode = ? AND " +
                    "UserCode = ? AND " +
                    "CpnyCode = ? AND " +
                    "strftime('%Y-%m-%d', VisitDate) = ?";
            Cursor cursor = database.rawQuery(selectQuery, new String[]{String.valueOf(custCode),
                    String.valueOf(user.getUserCode()), String.valueOf(cpnyCode), String.valueOf(Utils.getCurrentDay())});
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                countAllTracking++;
            }
            database.setTransactionSuccessful();
            cursor.close();
        } catch (Exception e) {
            Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
        } finally {
            database.endTransaction(); // End session of DB
        }
        return countAllTracking;
    }

    /**
     * Binds the views and creates the shared state: the database handle, the active user, the
     * horizontal photo strip and three empty lists. The lists are new on each call, so a recreated
     * view starts with no images until loadDisplayTrackingFromDB runs.
     */
    private void initView(View view) {
        edtPlanogram = view.findViewById(R.id.edt_planogram);
        edtQty = view.findViewById(R.id.edt_qty);
        edtPosition = view.findViewById(R.id.edt_position);
        btnNext = view.findViewById(R.id.btn_next);
        spinnerEvent = view.findViewById(R.id.spinner_event);
        imgChooseImage = view.findViewById(R.id.img_take_photo);
        recyclerViewImage = view.findViewById(R.id.recycleview_image);

        // Every query and write in this fragment uses this handle.
        database = Database.initDatabase(getContext(), "dmsapollo.db");
        user = SettingsMy.getActiveUser();
        recyclerViewImage.setHasFixedSize(false);
        // Photos scroll sideways in one row.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false);
        layoutManager.setAutoMeasureEnabled(true);
        recyclerViewImage.setLayoutManager(layoutManager);
        recyclerViewImage.setItemAnimator(new DefaultItemAnimator());

        lstTotalImage = new ArrayList<>();
        lstTypeOfShoots = new ArrayList<>();
        lstCurrentImage = new ArrayList<>();

        // Folder used both to save new photos and to rebuild paths of stored ones.
        storage = ImageUtils.getFolderImages(false);
    }

    /**
     * Hides six toolbar actions while this step is shown. This relies on setHasOptionsMenu(true)
     * in onCreate.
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
     * Handles two results. A camera result saves the new photo and adds it to the lists; a delete
     * confirmation removes the stored image from them. Cancelled or non-OK results change nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case REQUEST_CAMERA:
                if (resultCode == RESULT_OK) {
                    // An empty or null path means the helper produced no file, and the result is
                    // ignored.
                    final String getCameraImagePath = camera.getCameraBitmapPath();
                    if (getCameraImagePath != null && !getCameraImagePath.isEmpty()) {
                        // When storage is full, a warning is shown and the photo is neither saved
                        // nor listed.
                        if (Utils.IsThereStorageSpace()) {
                            final String photoPath = getCameraImagePath;
                            // The new name is built before saving, from the customer code, the
                            // current display and the capture time.
                            String imageName = getImage(photoPath);
                            BitmapFactory.Options opt = new BitmapFactory.Options();

                            Bitmap bitmap = BitmapFactory.decodeFile(photoPath, opt);
                            // The save runs with a callback. The lists are updated only when the
                            // callback runs, not right after this call returns.
                            ImageUtils.createDirectoryAndSaveFile(getContext(), bitmap, imageName, storage, GlobaDataHolder.lat, GlobaDataHolder.lng, () -> {
                                // Delete image in root
                                bitmap.recycle();
                                // The camera's own copy is deleted after the saved copy exists, so
                                // only the renamed file under storage remains.
                                File fdelete = new File(photoPath);
                                if (fdelete.exists()) {
                                    fdelete.delete();
                                }

                                // Two separate Image objects are created, one per list. A later
                                // setDisplayQty on one does not change the other. Visibility of
                                // the take-photo view is not recomputed here.
                                lstTotalImage.add(new Image(currDisplayCode, currDisplayBreakCode, imageName,
                                        storage + "/" + imageName, Utils.getDay(), "false"));
                                lstCurrentImage.add(new Image(currDisplayCode, currDisplayBreakCode, imageName,
                                        storage + "/" + imageName, Utils.getDay(), "false"));
                                adapter.notifyDataSetChanged();
                            });
                        } else {
                            //Dialyog thông báo
                            WarnDialog.newInstance("Thất bại", "Bộ nhớ lưu trữ đã hết, Vui lòng xóa nhưng tập tin không cần thiết để tiếp tục chụp hình.", new PopupInterface() {
                                @Override
                                public void warnDialog() {

                                }

                                @Override
                                public void successDialog() {

                                }

                                @Override
                                public void noOption() {

                                }

                                @Override
                                public void yesOption() {

                                }
                            }).show(getParentFragmentManager(), "WarnDialog");
                        }
                    }
                }
                break;
            // On newer Android the user confirms the delete in a system dialog. Only an OK result
            // removes the image from the lists.
            case REQUEST_DELETE_IMAGE:
                if (resultCode == RESULT_OK) {
                    removeImageFromList(selectedDeleteImage);
                }
                break;
        }

    }

    /**
     * Entering with "back" resets the spinner to its first display each time the fragment resumes.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (checkStep.equalsIgnoreCase("back")) {
            spinnerEvent.setSelection(0);
        }
    }

    /**
     * Builds the stored file name as custCode, currDisplayCode and a 14-digit timestamp, joined by
     * underscores, plus the extension of the given path. For example, C01 and display D1 with a
     * .jpg path give C01_D1_ followed by fourteen digits and .jpg.
     */
    private String getImage(String fileName) {
        File file = new File(fileName);
        Calendar cal = Calendar.getInstance();
        // The timestamp uses the default time zone of Calendar and SimpleDateFormat.
        SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
        String utcTime = sdf.format(cal.getTime());
        String fileExtension = fileName;
        // The extension is everything from the last dot. A path with no dot makes substring(-1)
        // throw.
        fileExtension = fileExtension.substring(fileExtension.lastIndexOf("."));
        fileName = custCode + "_" + currDisplayCode + "_" + utcTime.concat(fileExtension);
        return fileName;
    }

    /**
     * Returns 1 when the display may take one more use, 0 when its budget is used up, and -1 on
     * any error. Each query keeps the value from its last row, and zero is used when a query
     * returns no rows.
     */
    private int checkBudgetDisplay(String displayCode) {
        try {
            database.beginTransactionNonExclusive();
            int budgetUsed = 0, budget = 0;
            String query = String.format(getContext().getString(R.string.CountTotalDisplayDetail),
                    sqlLiteral(displayCode));
            Cursor cursor = database.rawQuery(query, null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                budgetUsed = cursor.getInt(cursor.getColumnIndexOrThrow("BudgetUsed"));
            }

            query = String.format(getContext().getString(R.string.GetDefaultBudget),
                    sqlLiteral(displayCode));
            cursor = database.rawQuery(query, null);
            for (int i = 0; i < cursor.getCount(); i++) {
                cursor.moveToPosition(i);
                budget = cursor.getInt(cursor.getColumnIndexOrThrow("Budget"));
            }

            database.setTransactionSuccessful();
            cursor.close();
            // A budget of 0 means no limit. For example, with budget 5, BudgetUsed 5 gives 6 > 5
            // and returns 0, while BudgetUsed 4 returns 1.
            if (budget == 0) {
                return 1;
            } else if (budgetUsed + 1 > budget) {
                return 0;
            }
            return 1;
        } catch (Exception e) {
            // An error returns -1, which the filter in getTypeOfShoot treats as a display to keep.
            return -1;
        } finally {
            database.endTransaction();
        }
    }

    /**
     * Turns a value into a quoted SQL literal, with inner quotes doubled. For example, A'B becomes
     * 'A''B'. A null becomes the text null in quotes.
     */
    private static String sqlLiteral(String value) {
        return DatabaseUtils.sqlEscapeString(String.valueOf(value));
    }

    /**
     * Remembers the image for the delete result, then deletes it. Up to API 29 the file is already
     * gone, so the lists are updated at once. From API 30 the update waits for
     * REQUEST_DELETE_IMAGE.
     */
    private void deleteImage(Image image) {
        selectedDeleteImage = image;
        boolean ret = createDeleteRequest(image.getImageName(), getContext());
        if (ret) {
            if (Build.VERSION.SDK_INT <= 29) {
                removeImageFromList(image);
            }
        }
    }

    /**
     * Removes every list entry whose name equals the image's name, ignoring case, from both lists.
     * It then resets the take-photo icon, notifies the adapter and rechecks the four-photo limit.
     */
    private void removeImageFromList(Image image) {
        for (int i = 0; i < lstTotalImage.size(); i++) {
            Image _image = lstTotalImage.get(i);
            if (image.getImageName().equalsIgnoreCase(_image.getImageName())) {
                lstTotalImage.remove(i);
            }
        }

        for (int i = 0; i < lstCurrentImage.size(); i++) {
            Image _image = lstCurrentImage.get(i);
            if (image.getImageName().equalsIgnoreCase(_image.getImageName())) {
                lstCurrentImage.remove(i);
            }
        }
        // Restores the default take-photo drawable on the capture view.
        imgChooseImage.setImageResource(R.drawable.take_picture);
        adapter.notifyDataSetChanged();
        checkEmpty(lstCurrentImage);
    }

    /**
     * Returns true when the delete was started or done, and false only when the system delete
     * dialog could not be launched. On API 30 and later, true means the request was shown, not
     * that the file is gone.
     */
    public boolean createDeleteRequest(String fileName, Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            ArrayList<Uri> uris = new ArrayList<>();
            List<Uri> _uris = ImageUtils.getListUriFromFile(fileName, context);
            uris.addAll(_uris);
            PendingIntent editPendingIntent = MediaStore.createDeleteRequest(context.getContentResolver(), uris);
            try {
                // The user's answer comes back to onActivityResult under REQUEST_DELETE_IMAGE.
                startIntentSenderForResult(editPendingIntent.getIntentSender(),
                        REQUEST_DELETE_IMAGE, new Intent(), 0,
                        0, 0, null);
            } catch (IntentSender.SendIntentException e) {
                return false;
            }
        } else {
            // Below API 30 the file under storage is deleted directly, and the result of delete is
            // not checked.
            File file = new File(storage + "/" + fileName);
            file.delete();
        }
        return true;
    }
}
