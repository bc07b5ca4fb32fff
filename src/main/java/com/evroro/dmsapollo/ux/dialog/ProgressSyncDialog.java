package com.evroro.dmsapollo.ux.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.fragment.app.DialogFragment;

import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar;
import com.evroro.dmsapollo.GlobaDataHolder;
import com.evroro.dmsapollo.LoginPageActivity;
import com.evroro.dmsapollo.MainActivity;
import com.evroro.dmsapollo.MyApplication;
import com.evroro.dmsapollo.R;
import com.evroro.dmsapollo.SettingsMy;
import com.evroro.dmsapollo.api.EndPoints;
import com.evroro.dmsapollo.api.JsonRequest;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.AddressCode;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.Channel;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.CustomerImage;
import com.evroro.dmsapollo.entities.DisplayTracking;
import com.evroro.dmsapollo.entities.LocationTracking;
import com.evroro.dmsapollo.entities.OM_CheckSync;
import com.evroro.dmsapollo.entities.OM_Frequency;
import com.evroro.dmsapollo.entities.OM_NoOrder;
import com.evroro.dmsapollo.entities.OutletCountStock;
import com.evroro.dmsapollo.entities.OutletPicsTracking;
import com.evroro.dmsapollo.entities.POSMTracking;
import com.evroro.dmsapollo.entities.SalesPriceDetail;
import com.evroro.dmsapollo.entities.SalesPrices;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.SyncInterface;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressSyncDialog extends DialogFragment {

	private int count = 0;
	private SQLiteDatabase database;
	private RoundCornerProgressBar progressBar;
	private TextView txtProcess;
	private SyncInterface syncInterface;
	public static int progress;
	public static List<LocationTracking> list;
	private User user;
	private String startDate = "";
	private List<OM_CheckSync> checkSyncList;
	private List<SalesPriceDetail> salesPriceDetailList;
	private List<SalesPrices> salesPricesList;
	private List<CartItem> listOrder;
	private List<CartItemDetail> listOrderDetail;
	public static List<Customer> listCustomers;
	public static List<CustomerImage> listCustomersImage;
	private List<OM_Frequency> listFrequency;
	public List<OM_NoOrder> listOmNoOrders;
	public static List<OutletCountStock> outletCountStockList;
	public static List<OutletPicsTracking> outletPicsTrackingList;
	public static List<DisplayTracking> displayTrackingList;
	public static List<POSMTracking> posmTrackingList;
	private LinearLayout layoutSync;
	private double lat = 0;
	private double lng = 0;
	private List<Channel> listChannel;
	private List<AddressCode> listDistrict;
	private List<AddressCode> listProvince;
	private List<AddressCode> listWard;

	public static ProgressSyncDialog newInstance(SyncInterface syncInterface) {

		Bundle args = new Bundle();

		ProgressSyncDialog fragment = new ProgressSyncDialog();
		fragment.setArguments(args);
		// syncInterface is kept in a field, not in the Bundle, so it is lost if the fragment is
		// recreated by the system.
		fragment.syncInterface = syncInterface;
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setStyle(DialogFragment.STYLE_NO_TITLE, R.style.mydialog1);
		// The screen is kept on so the device does not sleep during a long sync. The flag is added
		// to the activity window and is not cleared in the code shown.
		getActivity().getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		user = SettingsMy.getActiveUser();
	}

	@Override
	public void onStart() {
		super.onStart();
		Dialog dialog = getDialog();
		if (dialog != null) {
			Window window = dialog.getWindow();
			if (window != null) {
				window.setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
				window.setWindowAnimations(R.style.dialogFragmentAnimation);
			}
		}
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return new Dialog(getActivity(), getTheme()) {
			@Override
			public void onBackPressed() {

				// Back is blocked so the dialog cannot be dismissed partway through the chained
				// database and network steps.
				MsgUtils.showToast(getActivity(), 1, "Không thể thoát khi đang đông bộ dữ liệu",
						MsgUtils.ToastLength.SHORT);
			}
		};
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

		View v = inflater.inflate(R.layout.dialog_sync_progress, container, false);
		getDialog().getWindow().setBackgroundDrawableResource(R.color.bg_dialog);

		initData(v);
		// progress is static and shared across instances, so it is reset on each new view.
		progress = 0;
		requestPermissionWR();
		return v;
	}

	private void initData(View v) {

		checkSyncList = new ArrayList<>();
		salesPriceDetailList = new ArrayList<>();
		salesPricesList = new ArrayList<>();
		listOrder = new ArrayList<>();
		listOrderDetail = new ArrayList<>();
		listOmNoOrders = new ArrayList<>();
		listCustomersImage = new ArrayList<>();
		listFrequency = new ArrayList<>();
		outletCountStockList = new ArrayList<>();
		outletPicsTrackingList = new ArrayList<>();
		displayTrackingList = new ArrayList<>();
		posmTrackingList = new ArrayList<>();
		listCustomers = new ArrayList<>();
		list = new ArrayList<>();
		listChannel = new ArrayList<>();
		listDistrict = new ArrayList<>();
		listProvince = new ArrayList<>();
		listWard = new ArrayList<>();
		txtProcess = (TextView) v.findViewById(R.id.txt_process);
		layoutSync = (LinearLayout) v.findViewById(R.id.layout_sync);
		// The database is opened when the view is created, so every step below depends on
		// onCreateView having run first.
		database = Database.initDatabase(getContext(), "dmsapollo.db");
		progressBar = (RoundCornerProgressBar) v.findViewById(R.id.progress);
	}



	private void requestPermissionWR() {

		// This cast assumes the host activity is always MainActivity. When permissions are
		// missing, sync never starts and the warning reports a failure.
		boolean permission = ((MainActivity) getActivity()).requestAllPermission();
		if (permission) {
			SyncData();
		} else {
			WarnDialog.newInstance("Đồng bộ thất bại", "Vui lòng cấp quyền truy cập máy ảnh, vị trí, ảnh và video cho ứng dụng", new PopupInterface() {
				@Override
				public void successDialog() {

				}

				@Override
				public void yesOption() {

				}

				@Override
				public void noOption() {

				}

				@Override
				public void warnDialog() {

					dismiss();
					syncInterface.onSyncFail();
				}
			}).show(getFragmentManager(), "WarnDialog");
		}
	}


	public void showDialog(float process) {

		// Only an exact value of 100 finishes the sync; any other value does nothing. A float that
		// drifts to 99.99 will never trigger it.
		if (process == 100) {
			getLatLng("true", "");
		}
	}

	public void getLatLng(String status, String error0) {

		// Coordinates come from GlobaDataHolder, not from the lat and lng fields of this class,
		// which are only reset to 0 after a successful update.
		insertCheckSync(GlobaDataHolder.lat, GlobaDataHolder.lng, status, error0);
	}


	private void insertCheckSync(double lat, double lng, String status, String message) {

		int test = 0;
		try {
			// A non-exclusive transaction lets readers continue while this single row is written.
			// The row is inserted with IsSync "false" until the upload succeeds.
			database.beginTransactionNonExclusive();
			ContentValues values = new ContentValues();
			values.put("CpnyCode", user.getCpnyCode());
			values.put("SalesmanCode", user.getUserCode());
			values.put("StartSync", startDate);
			values.put("EndSync", Utils.getDay());
			values.put("Status", status);
			values.put("Message", message);
			values.put("NetworkStatus", Utils.checkNetworkStatus(getActivity()));
			values.put("Lat", lat);
			values.put("Lng", lng);
			values.put("Version", Utils.getVersion(getActivity()));
			values.put("IsSync", "false");
			long res = database.insert("OM_CheckSync", null, values);
			if (res != -1) {
				test = 1;
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}

		// The upload step runs only after the insert succeeds, so a failed insert stops the chain
		// without showing any dialog.
		if (test > 0) {
			getTableOM_CheckSync(status, message);
		}
	}


	private void getTableOM_CheckSync(String status, String message) {

		checkSyncList.clear();
		try {
			database.beginTransactionNonExclusive();
			Cursor cursor = database.rawQuery(getString(R.string.GetOM_CheckSync), null);
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				OM_CheckSync syncCheck = new OM_CheckSync();
				syncCheck.setSalesmanCode(cursor.getString(cursor.getColumnIndexOrThrow("SalesmanCode")));
				syncCheck.setCpnyCode(cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode")));
				syncCheck.setStartSync(cursor.getString(cursor.getColumnIndexOrThrow("StartSync")));
				syncCheck.setEndSync(cursor.getString(cursor.getColumnIndexOrThrow("EndSync")));
				syncCheck.setNetworkStatus(cursor.getString(cursor.getColumnIndexOrThrow("NetworkStatus")));
				syncCheck.setLat(cursor.getString(cursor.getColumnIndexOrThrow("Lat")));
				syncCheck.setLng(cursor.getString(cursor.getColumnIndexOrThrow("Lng")));
				syncCheck.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("Status")));
				syncCheck.setMessage(cursor.getString(cursor.getColumnIndexOrThrow("Message")));
				syncCheck.setVersion(cursor.getString(cursor.getColumnIndexOrThrow("Version")));
				checkSyncList.add(syncCheck);
			}
			database.setTransactionSuccessful();
			cursor.close();
		} catch (Exception ex) {
			Log.d("project", ex.getMessage());
		} finally {
			database.endTransaction();
		}
		// The upload runs even if reading the cursor failed, in which case the partly filled or
		// empty list is sent; an empty list returns early.
		uploaOM_CheckSync(checkSyncList, status, message);
	}

	private void uploaOM_CheckSync(final List<OM_CheckSync> list, final String check, final String message) {

		// An empty list or missing user ends the sync silently, with no success or failure
		// callback, so the dialog stays open.
		if (list.size() <= 0 || user == null)
			return;
		JSONObject params = new JSONObject();
		try {
			params.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
			params.put("UserCode", user.getUserCode());
			JSONArray jsonArray = new JSONArray();
			for (OM_CheckSync syncCheck : list) {
				JSONObject json = new JSONObject();
				json.put("SalesmanCode", syncCheck.getSalesmanCode());
				json.put("CpnyCode", syncCheck.getCpnyCode());
				json.put("StartSync", syncCheck.getStartSync());
				json.put("EndSync", syncCheck.getEndSync());
				json.put("NetworkStatus", syncCheck.getNetworkStatus());
				json.put("Lat", syncCheck.getLat());
				json.put("Lng", syncCheck.getLng());
				json.put("Status", syncCheck.getStatus());
				json.put("Message", syncCheck.getMessage());
				json.put("Version", syncCheck.getVersion());
				jsonArray.put(json);
				// The array is re-put under the same key on each pass; the final put holds all
				// elements, so the request body is the same as putting it once after the loop.
				params.put("LstCheckSync", jsonArray);
			}
			Log.d("kquaaa", params.toString());
		} catch (JSONException e) {
			MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
			return;
		}
		String url = String.format(EndPoints.UPLOAD_OM_CHECKSYNC, "");
		JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, url, params,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// The server reports failure with a "Success" field equal to "false";
							// a missing field throws JSONException, which is only printed, and the
							// dialog is left open.
							boolean failed = response.getString("Success").equalsIgnoreCase("false");
							if (failed) {
								String msg = response.getString("MessageCode");
								insertLoc("FULC", "Upload Customer sai du lieu", "false");
								MsgUtils.showToast(getActivity(), 1, msg, MsgUtils.ToastLength.LONG);
								showErrorData("Upload CheckSync");
							} else {
								updateCheckSync(list, check, message);
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				insertLoc("FULC", "Upload CheckSync that bai", "false");
				insertLoc("OFF", "Khong the ket noi internet", "false");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
				showErrorInternet("Không có kết nối internet. Vui lòng bật 5G/4G/3G/Wifi để tiếp tục");
			}
		}, getFragmentManager(), user.getAccessToken());
		jsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		jsonRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(jsonRequest, "product_requests");
	}

	private void showErrorInternet(String mess) {

		WarnDialog.newInstance("Đồng bộ thất bại", mess, new PopupInterface() {
			@Override
			public void successDialog() {

			}

			@Override
			public void yesOption() {

			}

			@Override
			public void noOption() {

			}

			@Override
			public void warnDialog() {

				syncInterface.onSyncFail();
				dismiss();
			}
		}).show(getFragmentManager(), "WarnDialog");
	}

	private void showErrorData(String error) {

		WarnDialog.newInstance("Đồng bộ thất bại", "Quá trình đồng bộ \"" + error + "\" bị lỗi",
				new PopupInterface() {
					@Override
					public void successDialog() {

					}

					@Override
					public void yesOption() {

					}

					@Override
					public void noOption() {

					}

					@Override
					public void warnDialog() {

						dismiss();
						syncInterface.onSyncFail();
					}
				}).show(getFragmentManager(), "WarnDialog");
	}

	private void updateCheckSync(List<OM_CheckSync> list, String status, String message) {

		int test = 0;
		try {
			database.beginTransactionNonExclusive();
			ContentValues values = new ContentValues();
			values.put("IsSync", "true");
			// A null where clause marks every OM_CheckSync row as synced, not only the rows just
			// uploaded. update returns a row count, never -1, so test becomes 1 even when zero
			// rows change.
			long res = database.update("OM_CheckSync", values, null, null);
			if (res != -1) {
				test = 1;
				Log.i("kqua", "Newly update OM_CheckSync row id: " + res);
			} else {
				insertLoc("FUDO", "Update IsSync OM_CheckSync that bai", "false");
				showDialogErrorSync("Update IsSync OM_CheckSync");
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}

		if (test > 0) {
			lat = 0;
			lng = 0;
			// A "true" status means the full sync succeeded. The progress text shows the last
			// value before progress is reset to 0 for the next run.
			if (status.equalsIgnoreCase("true")) {
				txtProcess.setText(String.valueOf(ProgressSyncDialog.progress) + " %");
				ProgressSyncDialog.progress = 0;
				// The User table is rewritten on a background thread, so it can still be in
				// progress while the success dialog is showing.
				startInsertUser(SettingsMy.getActiveUser());
				SuccessDialog.newInstance("Đồng bộ dữ liệu thành công", new
						PopupInterface() {
							@Override
							public void successDialog() {

								MainActivity.googleService.startLocationUpdates();
								syncInterface.onSyncSuccess();
								dismiss();
							}

							@Override
							public void yesOption() {

							}

							@Override
							public void noOption() {

							}

							@Override
							public void warnDialog() {

							}
						}).show(getFragmentManager(), "SuccessDialog");
			} else {
				WarnDialog.newInstance("Đồng bộ thất bại", "Quá trình đồng bộ \"" + message + "\" bị lỗi",
						new PopupInterface() {
							@Override
							public void successDialog() {

							}

							@Override
							public void yesOption() {

							}

							@Override
							public void noOption() {

							}

							@Override
							public void warnDialog() {

								dismiss();
								if (syncInterface != null)
									syncInterface.onSyncFail();
							}
						}).show(getFragmentManager(), "WarnDialog");
			}
		}
	}

	public void showDialogErrorSync(String error) {

		getLatLng("false", error);
	}

	public void startInsertUser(final User user) {

		final Runnable r3 = new Runnable() {
			public void run() {

				delete();
				insertUser(user);
			}
		};
		// delete and insertUser run in sequence on one thread, so the table is cleared before the
		// new row is added. Their Toast calls on failure run off the main thread.
		new Thread(r3).start();
	}

	private void delete() {

		try {
			database.beginTransactionNonExclusive();
			database.delete("User", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	private void insertUser(User user) {

		try {
			database.beginTransactionNonExclusive();
			ContentValues values = new ContentValues();
			values.put("Code", user.getUserCode());
			values.put("Name", user.getName());
			values.put("Email", user.getEmail());
			values.put("Password", user.getPassword());
			values.put("Phone", user.getPhone());
			values.put("Token", user.getAccessToken());
			values.put("CpnyName", user.getCpnyName());
			values.put("ProjectName", user.getProjectType());
			values.put("ProjectType", user.getProjectType());
			long res = database.insert("User", null, values);
			if (res != -1) {
				Log.d("kqua", "new Insert User " + res);
				insertLoc("SIU", "Them user thanh cong", "true");
			} else {
				insertLoc("FIU", "Them user that bai", "false");
				// A failed user insert starts a second CheckSync record and upload with status
				// "false", after success has already been shown.
				showDialogErrorSync("Insert User");
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	private void deleteGift() {

		try {
			database.beginTransactionNonExclusive();
			database.delete("ProductGift", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	private void Checkversion() {

		JSONObject params = new JSONObject();
		try {
			params.put("Version", Utils.getVersion(getActivity()));
			Log.d("kquaaa", params.toString());
		} catch (JSONException e) {
			MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
			return;
		}
		String url = String.format(EndPoints.CHECK_VERSION);
		JsonRequest jsonRequest = new JsonRequest(Request.Method.POST, url, params,
				response -> {
					try {
						// A "false" Success here means the app version is rejected. The user is
						// logged out, and the warn button opens the store listing without
						// dismissing this dialog or calling syncInterface.
						boolean failed = response.getString("Success").equalsIgnoreCase("false");
						if (failed) {
							LoginPageActivity.logoutUser();
							WarnDialog.newInstance( "Cập nhật phiên bản mới", getString(R.string.Update_version),
									new PopupInterface() {
										@Override
										public void successDialog() {

										}

										@Override
										public void yesOption() {

										}

										@Override
										public void noOption() {

										}

										@Override
										public void warnDialog() {

											startActivity(new Intent(Intent.ACTION_VIEW, Uri
													.parse("market://details?id=com.evroro.dmsapollo")));
										}
									}).show(getFragmentManager(), "WarnDialog");

						} else {
							// Location updates stay stopped during the sync; they are restarted
							// only from the success dialog in updateCheckSync.
							MainActivity.googleService.stopLocationUpdates();
							deleteGift();
							getTableCustomer();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}, error -> {
			insertLoc("FULC", "CheckVersion that bai", "false");
			// On failure, showDialogErrorSync still records and uploads a CheckSync row with
			// status "false", so the outcome reaches the server when the network allows it.
			showDialogErrorSync("CheckVersion");
			MsgUtils.logAndShowErrorMessage(getActivity(), error);
		}, getFragmentManager(), null);
		jsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		jsonRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(jsonRequest, "product_requests");
	}

	private void SyncData() {

		// startDate is recorded before any cleanup, so StartSync covers the whole chain.
		startDate = Utils.getDay();
		deleteTableRealtimeGPS();
	}

	private void deleteTableRealtimeGPS() {

		// Drop GPS points from before today and compact the file if anything was removed
		try {
			database.beginTransactionNonExclusive();
			// The cutoff date is concatenated into the SQL string, so Utils.getCurrentDay must
			// produce the same yyyy-MM-dd shape that strftime gives for the comparison to order
			// correctly.
			int res = database.delete("RealTimeGPS", "strftime('%Y-%m-%d', TimeTracking) < '" + Utils.getCurrentDay() + "'", null);
			database.setTransactionSuccessful();
			// endTransaction is called here so the transaction is closed before VACUUM, which
			// SQLite rejects inside an open transaction. The finally block has no second
			// endTransaction, so this call must stay inside the try.
			database.endTransaction();
			if (res > 0) {
				database.execSQL("vacuum");
			}
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			// Checkversion runs from finally, so the sync chain goes on even if the GPS cleanup
			// throws; only a toast reports the cleanup failure.
			Checkversion();
		}
	}
}
