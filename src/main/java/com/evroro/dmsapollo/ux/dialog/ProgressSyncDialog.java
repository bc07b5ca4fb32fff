package com.evroro.dmsapollo.ux.dialog;

import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.ImageDecoder;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.evroro.dmsapollo.api.GsonRequest;
import com.evroro.dmsapollo.api.JsonRequest;
import com.evroro.dmsapollo.database.Database;
import com.evroro.dmsapollo.entities.AR_CustomerHistory;
import com.evroro.dmsapollo.entities.AR_CustomerHistoryResponse;
import com.evroro.dmsapollo.entities.AddressCode;
import com.evroro.dmsapollo.entities.Cart;
import com.evroro.dmsapollo.entities.CartDetailResponse;
import com.evroro.dmsapollo.entities.CartItem;
import com.evroro.dmsapollo.entities.CartItemDetail;
import com.evroro.dmsapollo.entities.Channel;
import com.evroro.dmsapollo.entities.Configuration;
import com.evroro.dmsapollo.entities.ConfigurationResponse;
import com.evroro.dmsapollo.entities.CustNoOrder;
import com.evroro.dmsapollo.entities.CustNoOrderResponse;
import com.evroro.dmsapollo.entities.Customer;
import com.evroro.dmsapollo.entities.CustomerDistance;
import com.evroro.dmsapollo.entities.CustomerDistanceResponse;
import com.evroro.dmsapollo.entities.CustomerGroup;
import com.evroro.dmsapollo.entities.CustomerGroupResponse;
import com.evroro.dmsapollo.entities.CustomerImage;
import com.evroro.dmsapollo.entities.CustomerInfo;
import com.evroro.dmsapollo.entities.CustomerInfoResponse;
import com.evroro.dmsapollo.entities.CustomerResponse;
import com.evroro.dmsapollo.entities.Cycle;
import com.evroro.dmsapollo.entities.CycleResponse;
import com.evroro.dmsapollo.entities.DayOfWork;
import com.evroro.dmsapollo.entities.DayOfWorkResponse;
import com.evroro.dmsapollo.entities.DiscBreaks;
import com.evroro.dmsapollo.entities.DiscBreaksResponse;
import com.evroro.dmsapollo.entities.DiscCpny;
import com.evroro.dmsapollo.entities.DiscCpnyResponse;
import com.evroro.dmsapollo.entities.DiscCustClasses;
import com.evroro.dmsapollo.entities.DiscCustClassesResponse;
import com.evroro.dmsapollo.entities.DiscCusts;
import com.evroro.dmsapollo.entities.DiscCustsResponse;
import com.evroro.dmsapollo.entities.DiscFreeItemResponse;
import com.evroro.dmsapollo.entities.DiscFreeItems;
import com.evroro.dmsapollo.entities.DiscItemClasses;
import com.evroro.dmsapollo.entities.DiscItemClassesResponse;
import com.evroro.dmsapollo.entities.DiscItems;
import com.evroro.dmsapollo.entities.DiscItemsResponse;
import com.evroro.dmsapollo.entities.DiscSeqs;
import com.evroro.dmsapollo.entities.DiscSeqsResponse;
import com.evroro.dmsapollo.entities.DiscSetups;
import com.evroro.dmsapollo.entities.DiscSetupsResponse;
import com.evroro.dmsapollo.entities.Discounts;
import com.evroro.dmsapollo.entities.DiscountsResponse;
import com.evroro.dmsapollo.entities.DisplayDetail;
import com.evroro.dmsapollo.entities.DisplayDetailResponse;
import com.evroro.dmsapollo.entities.DisplayHeader;
import com.evroro.dmsapollo.entities.DisplayHeaderResponse;
import com.evroro.dmsapollo.entities.DisplayTracking;
import com.evroro.dmsapollo.entities.Frequency;
import com.evroro.dmsapollo.entities.FrequencyResponse;
import com.evroro.dmsapollo.entities.HistoryAccumulate;
import com.evroro.dmsapollo.entities.HistoryDisplayTracking;
import com.evroro.dmsapollo.entities.ItemSite;
import com.evroro.dmsapollo.entities.ItemSiteResponse;
import com.evroro.dmsapollo.entities.KPI_Overview;
import com.evroro.dmsapollo.entities.KPI_OverviewResponse;
import com.evroro.dmsapollo.entities.KPI_Report;
import com.evroro.dmsapollo.entities.KPI_ReportResponse;
import com.evroro.dmsapollo.entities.LocationTracking;
import com.evroro.dmsapollo.entities.Notification;
import com.evroro.dmsapollo.entities.NotificationResponse;
import com.evroro.dmsapollo.entities.OM_CheckSync;
import com.evroro.dmsapollo.entities.OM_DiscSeq_Opt;
import com.evroro.dmsapollo.entities.OM_DiscSeq_OptRespones;
import com.evroro.dmsapollo.entities.OM_DisplaySalesman;
import com.evroro.dmsapollo.entities.OM_DisplaySalesmanResponse;
import com.evroro.dmsapollo.entities.OM_Frequency;
import com.evroro.dmsapollo.entities.OM_NoOrder;
import com.evroro.dmsapollo.entities.OM_NoOrderResponse;
import com.evroro.dmsapollo.entities.OM_POSM_Regist;
import com.evroro.dmsapollo.entities.OM_POSM_RegistResponse;
import com.evroro.dmsapollo.entities.OrderSalesman;
import com.evroro.dmsapollo.entities.OrderSalesmanResponse;
import com.evroro.dmsapollo.entities.OutletCountStock;
import com.evroro.dmsapollo.entities.OutletPicsTracking;
import com.evroro.dmsapollo.entities.OutletPicsTrackingResponse;
import com.evroro.dmsapollo.entities.POSMTracking;
import com.evroro.dmsapollo.entities.Product;
import com.evroro.dmsapollo.entities.ProductGroup;
import com.evroro.dmsapollo.entities.ProductGroupResponse;
import com.evroro.dmsapollo.entities.ProductsResponse;
import com.evroro.dmsapollo.entities.Reason;
import com.evroro.dmsapollo.entities.ReasonsResponse;
import com.evroro.dmsapollo.entities.ReportSellOut;
import com.evroro.dmsapollo.entities.ReportSellOutResponse;
import com.evroro.dmsapollo.entities.Result;
import com.evroro.dmsapollo.entities.RevenuesSalesmanResponse;
import com.evroro.dmsapollo.entities.RouteDetail;
import com.evroro.dmsapollo.entities.RouteDetailResponse;
import com.evroro.dmsapollo.entities.SalesPriceApplyFor;
import com.evroro.dmsapollo.entities.SalesPriceApplyForResponse;
import com.evroro.dmsapollo.entities.SalesPriceDetail;
import com.evroro.dmsapollo.entities.SalesPrices;
import com.evroro.dmsapollo.entities.SalesRoute;
import com.evroro.dmsapollo.entities.SalesRouteResponse;
import com.evroro.dmsapollo.entities.StepConfig;
import com.evroro.dmsapollo.entities.StepConfigResponse;
import com.evroro.dmsapollo.entities.Tax;
import com.evroro.dmsapollo.entities.TaxResponse;
import com.evroro.dmsapollo.entities.TypeOfShoots;
import com.evroro.dmsapollo.entities.TypeShootResponse;
import com.evroro.dmsapollo.entities.UnitConversions;
import com.evroro.dmsapollo.entities.UnitConversionsResponse;
import com.evroro.dmsapollo.entities.User;
import com.evroro.dmsapollo.entities.WardResponse;
import com.evroro.dmsapollo.entities.WeekCycleResponse;
import com.evroro.dmsapollo.entities.WhseLocs;
import com.evroro.dmsapollo.entities.WhseLocsResponse;
import com.evroro.dmsapollo.interfaces.PopupInterface;
import com.evroro.dmsapollo.interfaces.SyncInterface;
import com.evroro.dmsapollo.utils.ImageUtils;
import com.evroro.dmsapollo.utils.MsgUtils;
import com.evroro.dmsapollo.utils.Utils;
import com.android.volley.Request;
import com.android.volley.Request.Method;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ProgressSyncDialog extends DialogFragment {

	private static final String PRODUCT_REQUESTS_TAG = "product_requests";
	private static final String KEY_SUCCESS = "Success";
	private static final String KEY_MESSAGE_CODE = "MessageCode";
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
	/**
	 * Filled by loadSalePriceDetail and cleared the same way as salesPricesList.
	 */
	private List<SalesPriceDetail> salesPriceDetailList;
	/**
	 * Filled by loadSalePrice and cleared at the start of each call, so a retry does not insert
	 * the previous response a second time.
	 */
	private List<SalesPrices> salesPricesList;
	private List<CartItem> listOrder;
	private List<CartItemDetail> listOrderDetail;
	/**
	 * getTableCustomer only appends to this list and never clears or creates it, so it must be
	 * non-null before the chain starts.
	 */
	public static List<Customer> listCustomers;
	/**
	 * getCustomerImage only appends to this list and never clears or creates it, so it must be
	 * non-null before that step runs.
	 */
	public static List<CustomerImage> listCustomersImage;
	/**
	 * getFrequency appends to this list without clearing or creating it, so it must be non-null by
	 * the time that step runs.
	 */
	private List<OM_Frequency> listFrequency;
	public List<OM_NoOrder> listOmNoOrders;
	public static List<OutletCountStock> outletCountStockList;
	public static List<OutletPicsTracking> outletPicsTrackingList;
	public static List<DisplayTracking> displayTrackingList;
	/**
	 * These lists are static and cleared before each reload. A second dialog instance would share
	 * and overwrite them while a request that holds the old list is still running.
	 */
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
		uploadOM_CheckSync(checkSyncList, status, message);
	}

	private void uploadOM_CheckSync(final List<OM_CheckSync> list, final String check, final String message) {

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

		final Runnable replaceUser = new Runnable() {
			public void run() {

				delete();
				insertUser(user);
			}
		};
		// delete and insertUser run in sequence on one thread, so the table is cleared before the
		// new row is added. Their Toast calls on failure run off the main thread.
		new Thread(replaceUser).start();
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
			values.putNull("Password");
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

	/*
	 * Drives a fixed chain of sync steps in which each step starts the next only after it succeeds:
	 * read new customers, upload them, flag them synced, then do the same for customer images and
	 * frequencies, then call getOrder. A failing step stops the chain and shows the sync error dialog.
	 *
	 * list:
	 * The static fields are shared by every instance of this dialog and survive after it is
	 * dismissed. Whoever shows the dialog must reset them, or rows read on a previous run are sent
	 * again.
	 *
	 * progress:
	 * Progress is set to 1 after customers and to 2 after images and after frequencies. The same
	 * value goes to the bar, to the text label followed by " %", and to showDialog.
	 */

	/**
	 * Reads the customer rows selected by the GetCustomerToUpload query into listCustomers and
	 * then always starts the upload, even if the read failed partway. In that case the upload
	 * receives whatever rows were read before the error.
	 */
	private void getTableCustomer() {
		try {
			// A non-exclusive transaction lets other connections keep reading while these rows are
			// loaded.
			database.beginTransactionNonExclusive();
			Cursor cs = database.rawQuery(getString(R.string.GetCustomerToUpload), null);
			// An empty cursor adds nothing, and uploadCustomer then takes its empty branch and
			// skips straight to images.
			for (int i = 0; i < cs.getCount(); i++) {
				cs.moveToPosition(i);
				Customer customer = new Customer();
				customer.setCode(cs.getString(cs.getColumnIndexOrThrow("Code")));
				customer.setCpnyCode(cs.getString(cs.getColumnIndexOrThrow("CpnyCode")));
				customer.setCustTypeCode(cs.getString(cs.getColumnIndexOrThrow("CustTypeCode")));
				customer.setUserRef(cs.getString(cs.getColumnIndexOrThrow("UserRef")));
				customer.setCustName(cs.getString(cs.getColumnIndexOrThrow("CustName")));
				customer.setAddr1(cs.getString(cs.getColumnIndexOrThrow("Addr1")));
				customer.setAddr2(cs.getString(cs.getColumnIndexOrThrow("Addr2")));
				customer.setPhone(cs.getString(cs.getColumnIndexOrThrow("Phone")));
				customer.setEmail(cs.getString(cs.getColumnIndexOrThrow("Email")));
				customer.setFax(cs.getString(cs.getColumnIndexOrThrow("Fax")));
				customer.setNationCode(cs.getString(cs.getColumnIndexOrThrow("NationCode")));
				customer.setProvinceCode(cs.getString(cs.getColumnIndexOrThrow("ProvinceCode")));
				customer.setDistrictCode(cs.getString(cs.getColumnIndexOrThrow("DistrictCode")));
				customer.setWardCode(cs.getString(cs.getColumnIndexOrThrow("WardCode")));
				customer.setVillage(cs.getString(cs.getColumnIndexOrThrow("Village")));
				// The Street column is stored as the address, and uploadCustomer sends it back out
				// under the name "Street".
				customer.setAddress(cs.getString(cs.getColumnIndexOrThrow("Street")));
				customer.setNote(cs.getString(cs.getColumnIndexOrThrow("Note")));
				customer.setSalesman(cs.getString(cs.getColumnIndexOrThrow("Salesman")));
				customer.setLat(cs.getDouble(cs.getColumnIndexOrThrow("Lat")));
				customer.setLng(cs.getDouble(cs.getColumnIndexOrThrow("Lng")));
				customer.setStatus(cs.getString(cs.getColumnIndexOrThrow("Status")));
				customer.setChannel(cs.getString(cs.getColumnIndexOrThrow("Channel")));
				listCustomers.add(customer);
			}
			// If a getter throws, this line is skipped and endTransaction rolls back. Nothing was
			// written here, so the rollback has no effect on data.
			database.setTransactionSuccessful();
			// The cursor is closed only on the success path, so an exception leaves it open.
			cs.close();
		} catch (Exception e) {
			// Log.d can throw when the exception carries no message, and that throw would skip the
			// upload step.
			Log.d("project", e.getMessage());
		} finally {
			database.endTransaction();
		}
		// This runs after the finally block, so the chain continues no matter what happened in the
		// read.
		uploadCustomer(listCustomers);
	}
	/**
	 * Posts every customer in lc in a single request. The chain continues only from the success
	 * callback, or at once from the else branch when lc is empty.
	 */
	private void uploadCustomer(List<Customer> lc) {
		if(lc.size()>0) {
			// When user is null nothing is sent and no callback fires, so the chain stops silently
			// here.
			if (user != null) {
				JSONObject jsonBody = new JSONObject();
				try {
					jsonBody.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
					jsonBody.put("UserCode", user.getUserCode());
					JSONArray jsArr = new JSONArray();
					for (Customer next : lc) {
						JSONObject data = new JSONObject();
						data.put("Code", next.getCode());
						data.put("CpnyCode", next.getCpnyCode());
						data.put("UserRef", next.getUserRef());
						data.put("CustTypeCode", next.getCustTypeCode());
						data.put("Descr", next.getCustName());
						data.put("Addr1", next.getAddr1());
						data.put("Addr2", next.getAddr2());
						data.put("Phone", next.getPhone());
						data.put("Email", next.getEmail());
						data.put("Fax", next.getFax());
						data.put("NationCode", next.getNationCode());
						data.put("ProvinceCode", next.getProvinceCode());
						data.put("DistrictCode", next.getDistrictCode());
						data.put("WardCode", next.getWardCode());
						data.put("Village", next.getVillage());
						data.put("Street", next.getAddress());
						// The note is sent under the key "No", not "Note".
						data.put("No", next.getNote());
						data.put("Channel", next.getChannel());
						data.put("Lat", next.getLat());
						data.put("Lng", next.getLng());
						data.put("Salesman", next.getSalesman());
						data.put("Status", next.getStatus());
						jsArr.put(data);
						// The body's array is replaced on every pass through the loop. Because the
						// same array object is put each time, the final body holds every row.
						jsonBody.put("lstCustomer", jsArr);
					}
					Log.d("kquaaa", jsonBody.toString());
				} catch (JSONException e) {
					MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
					return;
				}
				final String upUrl = EndPoints.UPLOAD_CUSTOMER;
				JsonRequest req = new JsonRequest(com.android.volley.Request.Method.POST, upUrl, jsonBody,
						new com.android.volley.Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									// getString throws if "Success" is missing. The exception is
									// only printed, so the chain stops without any error dialog.
									if (response.getString("Success").equalsIgnoreCase("false")) {
										String mess = response.getString("MessageCode");
										insertLoc("FULC","Upload Customer sai du lieu","false");
										showDialogErrorSync("Upload Customer");
										MsgUtils.showToast(getActivity(), 1,
												mess, MsgUtils.ToastLength.LONG);
									}
									else {
										// After a successful upload the progress becomes 1.
										// updateIsSyncCustomer reuses this value when it refreshes
										// the UI.
										progress = 1;
										txtProcess.setText(String.valueOf(progress)+" %");
										progressBar.setProgress(progress);
										showDialog(progress);
										insertLoc("SULC","Upload Customer thanh cong","true");
										// Rows are flagged as synced only after the server accepts
										// them, so a failed upload leaves them to be picked up
										// again on the next run.
										updateIsSyncCustomer(lc);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						insertLoc("FULC","Upload Customer that bai","false");
						// Every transport error is recorded as a lost internet connection,
						// whatever its actual cause.
						insertLoc("OFF","Khong the ket noi internet","false");
						showDialogErrorSync("Upload Customer");
						MsgUtils.logAndShowErrorMessage(getActivity(), error);
					}
				}, getFragmentManager(), user.getAccessToken());

				req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
				// Caching is turned off so that a repeated POST is always sent to the server.
				req.setShouldCache(false);
				MyApplication.getInstance().addToRequestQueue(req, "product_requests");
			}
		}
		else
		{
			// When there are no customers, the progress value, the UI update and the next step are
			// the same as after a successful upload.
			progress = 1;
			txtProcess.setText(String.valueOf(progress)+" %");
			progressBar.setProgress(progress);
			showDialog(progress);
			getCustomerImage();
		}
	}
	/**
	 * Sets IsSync to "true" for each uploaded customer, matched by Code. The chain moves on to
	 * images only if every update succeeded.
	 */
	private void updateIsSyncCustomer(List<Customer> lc) {
		int row = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int i = 0; i < lc.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("IsSync", "true");
				// update() returns the number of rows it changed, not a row id. A Code that
				// matches nothing returns 0, which still counts as a success here.
				long newld = database.update("Customer", cv, "Code = ?", new String[]{lc.get(i).getCode()});
				if (newld != -1) {
					row++;
					Log.i("kqua", "Newly update Customer row id: " + newld);
				} else {
					insertLoc("FUDO","Update IsSync Customer that bai","false");
					showDialogErrorSync("Update IsSync Customer");
					// The first failing update stops the loop. row then stays below lc.size(), so
					// the chain ends after the error dialog.
					break;
				}
			}
			// The transaction commits even after a break, so updates made before the failure are
			// kept.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		// If an exception stops the loop early, row falls short and the chain ends with only the
		// toast.
		if(row==lc.size()) {
			insertLoc("FUDO","Update IsSync Customer thanh cong","true");
			progressBar.setProgress(progress);
			txtProcess.setText(String.valueOf(progress)+" %");
			showDialog(progress);
			getCustomerImage();
		}
	}
	/**
	 * Reads the image rows selected by GetCustomerImage into listCustomersImage, then always
	 * passes them on to uploadCustomerImage.
	 */
	private void getCustomerImage() {
		try {
			database.beginTransactionNonExclusive();
			Cursor cs = database.rawQuery(getString(R.string.GetCustomerImage), null);
			for (int i = 0; i < cs.getCount(); i++) {
				cs.moveToPosition(i);
				CustomerImage customerImage = new CustomerImage();
				customerImage.setCpnyCode(cs.getString(cs.getColumnIndexOrThrow("CpnyCode")));
				customerImage.setCustomerCode(cs.getString(cs.getColumnIndexOrThrow("CustomerCode")));
				customerImage.setImage(cs.getString(cs.getColumnIndexOrThrow("Image")));
				customerImage.setSalesmanCode(cs.getString(cs.getColumnIndexOrThrow("SalesmanCode")));
				listCustomersImage.add(customerImage);
			}
			database.setTransactionSuccessful();
			cs.close();
		} catch (Exception e) {
			Log.d("project", e.getMessage());
		} finally {
			database.endTransaction();
		}
		uploadCustomerImage(listCustomersImage);
	}
	/**
	 * Uploads all customer images in one POST. The CustomerNewCode field is always sent as an
	 * empty string.
	 */
	private void uploadCustomerImage(List<CustomerImage> lc) {
		if(lc.size()>0) {
			if (user != null) {
				JSONObject jsonBody = new JSONObject();
				try {
					jsonBody.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
					jsonBody.put("UserCode", user.getUserCode());
					JSONArray jsArr = new JSONArray();
					for (CustomerImage next : lc) {
						JSONObject data = new JSONObject();
						data.put("CpnyCode", next.getCpnyCode());
						data.put("CustomerCode", next.getCustomerCode());
						data.put("CustomerNewCode", "");
						data.put("Image", next.getImage());
						data.put("SalesmanCode", next.getSalesmanCode());
						jsArr.put(data);
						jsonBody.put("lstCustomerImage", jsArr);
					}
					Log.d("kquaaa", jsonBody.toString());
				} catch (JSONException e) {
					MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
					return;
				}
				// An empty string fills the format placeholder of UPLOAD_CUSTOMER_IMAGE.
				final String upUrl = String.format(EndPoints.UPLOAD_CUSTOMER_IMAGE, "");
				JsonRequest req = new JsonRequest(com.android.volley.Request.Method.POST, upUrl, jsonBody,
						new com.android.volley.Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									if (response.getString("Success").equalsIgnoreCase("false")) {
										String mess = response.getString("MessageCode");
										insertLoc("FULCI","Upload CustomerImage sai du lieu","false");
										showDialogErrorSync("Upload CustomerImage");
										MsgUtils.showToast(getActivity(), 1,
												mess, MsgUtils.ToastLength.LONG);
									}
									else {
										// On success the chain goes to updateIsSyncCustomerImage.
										progress = 2;
										txtProcess.setText(String.valueOf(progress)+" %");
										progressBar.setProgress(progress);
										showDialog(progress);
										// The success entry reuses the customer code "SULC".
										insertLoc("SULC","Upload CustomerImage thanh cong","true");
										updateIsSyncCustomerImage(lc);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						insertLoc("FULCI","Upload CustomerImage that bai","false");
						insertLoc("OFF","Khong the ket noi internet","false");
						showDialogErrorSync("Upload CustomerImage");
						MsgUtils.logAndShowErrorMessage(getActivity(), error);
					}
				}, getFragmentManager(), user.getAccessToken());

				req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
				req.setShouldCache(false);
				MyApplication.getInstance().addToRequestQueue(req, "product_requests");
			}
		}
		else
		{
			// With no images, the progress is set to 2 and the chain skips ahead to frequencies.
			progress = 2;
			txtProcess.setText(String.valueOf(progress)+" %");
			progressBar.setProgress(progress);
			showDialog(progress);
			getFrequency();
		}
	}
	/**
	 * Reads the frequency rows selected by GetFrequency1 into listFrequency, then always starts
	 * uploadFrequency.
	 */
	private void getFrequency() {
		try {
			database.beginTransactionNonExclusive();
			Cursor cs = database.rawQuery(getString(R.string.GetFrequency1), null);
			for (int i = 0; i < cs.getCount(); i++) {
				cs.moveToPosition(i);
				OM_Frequency objFrequency = new OM_Frequency();
				objFrequency.setCpnyCode(cs.getString(cs.getColumnIndexOrThrow("CpnyCode")));
				objFrequency.setCustomerCode(cs.getString(cs.getColumnIndexOrThrow("CustomerCode")));
				objFrequency.setSalesmanCode(cs.getString(cs.getColumnIndexOrThrow("SalesmanCode")));
				objFrequency.setFrequency(cs.getString(cs.getColumnIndexOrThrow("Frequency")));
				objFrequency.setFromDate(cs.getString(cs.getColumnIndexOrThrow("FromDate")));
				objFrequency.setToDate(cs.getString(cs.getColumnIndexOrThrow("ToDate")));
				// Each weekday column is stored as an integer, and any non-zero value becomes
				// true.
				objFrequency.setMonday(cs.getInt(cs.getColumnIndexOrThrow("Monday"))!= 0);
				objFrequency.setTuesday(cs.getInt(cs.getColumnIndexOrThrow("Tuesday"))!= 0);
				objFrequency.setWednesday(cs.getInt(cs.getColumnIndexOrThrow("Wednesday"))!= 0);
				objFrequency.setThursday(cs.getInt(cs.getColumnIndexOrThrow("Thursday"))!= 0);
				objFrequency.setFriday(cs.getInt(cs.getColumnIndexOrThrow("Friday"))!= 0);
				objFrequency.setSaturday(cs.getInt(cs.getColumnIndexOrThrow("Saturday"))!= 0);
				objFrequency.setSunday(cs.getInt(cs.getColumnIndexOrThrow("Sunday"))!= 0);
				objFrequency.setVisitSort(cs.getString(cs.getColumnIndexOrThrow("VisitSort")));
				objFrequency.setMonSort(cs.getString(cs.getColumnIndexOrThrow("MonSort")));
				objFrequency.setTueSort(cs.getString(cs.getColumnIndexOrThrow("TueSort")));
				objFrequency.setWedSort(cs.getString(cs.getColumnIndexOrThrow("WedSort")));
				objFrequency.setThuSort(cs.getString(cs.getColumnIndexOrThrow("ThuSort")));
				objFrequency.setFriSort(cs.getString(cs.getColumnIndexOrThrow("FriSort")));
				objFrequency.setSatSort(cs.getString(cs.getColumnIndexOrThrow("SatSort")));
				objFrequency.setSunSort(cs.getString(cs.getColumnIndexOrThrow("SunSort")));
				listFrequency.add(objFrequency);
			}
			database.setTransactionSuccessful();
			cs.close();
		} catch (Exception e) {
			Log.d("project", e.getMessage());
		} finally {
			database.endTransaction();
		}
		uploadFrequency(listFrequency);
	}
	/**
	 * Uploads all frequencies in one POST. Week, Note and ID are always sent as empty strings.
	 */
	private void uploadFrequency(List<OM_Frequency> lc) {
		if(lc.size()>0) {
			if (user != null) {
				JSONObject jsonBody = new JSONObject();
				try {
					jsonBody.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
					jsonBody.put("UserCode", user.getUserCode());
					JSONArray jsArr = new JSONArray();
					for (OM_Frequency next : lc) {
						JSONObject data = new JSONObject();
						data.put("CpnyCode", next.getCpnyCode());
						data.put("CustomerCode", next.getCustomerCode());
						data.put("SalesmanCode", next.getSalesmanCode());
						data.put("FromDate", next.getFromDate());
						data.put("ToDate", next.getToDate());
						data.put("Frequency", next.getFrequency());
						data.put("Week", "");
						data.put("Monday", next.isMonday());
						data.put("Tuesday", next.isTuesday());
						data.put("Wednesday", next.isWednesday());
						data.put("Thursday", next.isThursday());
						data.put("Friday", next.isFriday());
						data.put("Saturday", next.isSaturday());
						data.put("Sunday", next.isSunday());
						data.put("Note", "");
						data.put("VisitSort", next.getVisitSort());
						data.put("ID", "");
						data.put("MonSort", next.getMonSort());
						data.put("TueSort", next.getTueSort());
						data.put("WedSort", next.getWedSort());
						data.put("ThuSort", next.getThuSort());
						data.put("FriSort", next.getFriSort());
						data.put("SatSort", next.getSatSort());
						data.put("SunSort", next.getSunSort());
						jsArr.put(data);
						jsonBody.put("LstFrequency", jsArr);
					}
					Log.d("kquaaa", jsonBody.toString());
				} catch (JSONException e) {
					MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
					return;
				}
				// String.format is called here with no arguments, so the endpoint text is used as
				// is. If it contains a placeholder, this call throws.
				final String upUrl = String.format(EndPoints.INSERT_FREQUENCY_NEW_CUST);
				JsonRequest req = new JsonRequest(com.android.volley.Request.Method.POST, upUrl, jsonBody,
						new com.android.volley.Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									if (response.getString("Success").equalsIgnoreCase("false")) {
										String mess = response.getString("MessageCode");
										// Frequency failures are logged with the same code "FULCI"
										// as image failures.
										insertLoc("FULCI","Upload Frequency sai du lieu","false");
										showDialogErrorSync("Upload Frequency");
										MsgUtils.showToast(getActivity(), 1,
												mess, MsgUtils.ToastLength.LONG);
									}
									else {
										// Progress stays at 2 after frequencies because this step
										// reuses the value set for images.
										progress = 2;
										txtProcess.setText(String.valueOf(progress)+" %");
										progressBar.setProgress(progress);
										showDialog(progress);
										insertLoc("SULC","Upload Frequency thanh cong","true");
										updateIsSyncFrequency(lc);
									}
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, new com.android.volley.Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						insertLoc("FULCI","Upload Frequency that bai","false");
						insertLoc("OFF","Khong the ket noi internet","false");
						showDialogErrorSync("Upload Frequency");
						MsgUtils.logAndShowErrorMessage(getActivity(), error);
					}
				}, getFragmentManager(), user.getAccessToken());

				req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
				req.setShouldCache(false);
				MyApplication.getInstance().addToRequestQueue(req, "product_requests");
			}
		}
		else
		{
			progress = 2;
			txtProcess.setText(String.valueOf(progress)+" %");
			progressBar.setProgress(progress);
			showDialog(progress);
			getOrder();
		}
	}
	/**
	 * Sets IsSync to "true" on every OM_Frequency row whose CustomerCode matches an uploaded
	 * entry. A single customer code can match and update several rows at once.
	 */
	private void updateIsSyncFrequency(List<OM_Frequency> lc) {
		int row = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int i=0;i<lc.size();i++) {
				ContentValues cv = new ContentValues();
				cv.put("IsSync", "true");
				long newld = database.update("OM_Frequency", cv, "CustomerCode = ?", new String[]{lc.get(i).getCustomerCode()});
				if (newld != -1) {
					row++;
					Log.i("kqua", "Newly update OM_Frequency row id: " + newld);
				}
				else
				{
					insertLoc("FUDO","Update IsSync OM_Frequency that bai","false");
					showDialogErrorSync("Update IsSync OM_Frequency");
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		// The chain moves on to getOrder only if every update reported success and no exception
		// interrupted the loop.
		if(row==lc.size()) {
			insertLoc("FUDO","Update IsSync OM_Frequency thanh cong","true");
			progressBar.setProgress(progress);
			txtProcess.setText(String.valueOf(progress)+" %");
			showDialog(progress);
			getOrder();
		}
	}

	/*
	 * Dialog that runs the sync as a chain of steps: each step loads one table from the server,
	 * replaces the local copy and, only on full success, updates the progress bar and calls the next
	 * step. Progress goes 20, 22, 24, 26, 28, 30, 32 %.
	 *
	 * progress:
	 * Static, so the value is shared by every instance of the dialog and kept between runs.
	 */

	/**
	 * Marks the uploaded customer images as synced, matching on CustomerCode, so several image
	 * rows of one customer are all updated by a single entry. Progress is shown unchanged and
	 * getFrequency follows only when every entry succeeded; an empty list also continues.
	 */
	private void updateIsSyncCustomerImage(final List<CustomerImage> listCusImg){
		long ret = 0;
		int count = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int x = 0; x < listCusImg.size(); x++) {
				ContentValues values = new ContentValues();
				values.put("IsSync", "true");
				ret = database.update("CustomerImage", values, "CustomerCode = ?", new String[]{String.valueOf(listCusImg.get(x).getCustomerCode())});
				if (ret == -1) {
					// The failure is logged and the error dialog shown once, then the loop stops
					// at this entry.
					insertLoc("FUDO", "Update IsSync CustomerImage that bai", "false");
					showDialogErrorSync("Update IsSync CustomerImage");
					break;
				} else {
					count++;
					Log.i("kqua", "Newly update CustomerImage row id: " + ret);
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			// Any exception ends the loop; endTransaction in finally still runs so the database is
			// never left inside a transaction.
			Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		// Same rule as the inserts: any failed or thrown update leaves count short and the chain
		// stops.
		if (count == listCusImg.size()) {
			insertLoc("FUDO", "Update IsSync CustomerImage thanh cong", "true");
			progressBar.setProgress(progress);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			getFrequency();
		}
	}
	/**
	 * Fetches the active user's customers; a non-empty list replaces local rows and continues
	 * through insertCustomer, while an empty or null list skips straight to 20 % and
	 * loadCustomerGroup without touching the Customer table.
	 */
	private void loadTableCustomer() {
		if (user == null)
			user = SettingsMy.getActiveUser();
		String url = String.format(EndPoints.GET_TABLE_CUSTOMER, user.getUserCode());
		final GsonRequest<CustomerResponse> myReq = new GsonRequest<>(
				Request.Method.GET,
				url,
				null,
				CustomerResponse.class,
				new Response.Listener<CustomerResponse>() {
					@Override
					public void onResponse(CustomerResponse reponse) {
						if (reponse.getList() != null && !reponse.getList().isEmpty()){
							insertLoc("SLC", "Load Customer thanh cong", "true");
							deleteCustomer();
							insertCustomer(reponse.getList());
						} else {
							// The step is still counted as done, so the bar reaches the same value
							// as after a successful insert.
							progress = 20;
							progressBar.setProgress(progress);
							txtProcess.setText(String.valueOf(progress) + " %");
							showDialog(progress);
							loadCustomerGroup();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failed request logs both the step failure and an offline entry, then shows the
				// sync error dialog; the chain does not continue.
				insertLoc("FLC","Load Customer that bai", "false");
				insertLoc("OFF", "Khong the ket noi internet", "false");
				showDialogErrorSync("Load Customer");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
			}
		}, getFragmentManager(), null);

		// Caching is turned off so every sync reads current server data; all requests share one
		// queue tag.
		myReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		myReq.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(myReq, "main_activity_requests");
	}
	/**
	 * Writes the downloaded customers in one transaction, then sets progress to 20 % and starts
	 * loadCustomerGroup.
	 */
	private void insertCustomer(List<Customer> list) {
		long ret = 0;
		int count = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int x = 0; x < list.size(); x++) {
				ContentValues values = new ContentValues();
				values.put("Code", list.get(x).getCode());
				values.put("CustName", list.get(x).getCustName());
				values.put("CustClassCode", list.get(x).getCustClassCode());
				values.put("CustTypeCode", list.get(x).getCustTypeCode());
				values.put("Addr1", list.get(x).getAddr1());
				values.put("Addr2", list.get(x).getAddr2());
				values.put("Phone", list.get(x).getPhone());
				values.put("Fax", list.get(x).getFax());
				values.put("Email", list.get(x).getEmail());
				values.put("Status", list.get(x).getStatus());
				values.put("WardCode", list.get(x).getWardCode());
				values.put("NationCode", list.get(x).getNationCode());
				values.put("DistrictCode", list.get(x).getDistrictCode());
				values.put("ProvinceCode", list.get(x).getProvinceCode());
				values.put("Street", list.get(x).getStreet());
				values.put("Village", list.get(x).getVillage());
				values.put("Lat", list.get(x).getLat());
				values.put("lng", list.get(x).getLng());
				values.put("CpnyCode", list.get(x).getCpnyCode());
				values.put("Salesman", list.get(x).getSalesman());
				values.put("Channel", list.get(x).getChannel());
				values.put("SiteCode", list.get(x).getSiteCode());
				// Rows written from the server are marked as already synced.
				values.put("IsSync","true");
				// A server customer whose Status is "NW" overwrites the local row with the same
				// Code instead of adding a second one; every other status is inserted as a new
				// row. getStatus() must not be null here, or the loop throws and the catch below
				// ends the sync.
				if (list.get(x).getStatus().equalsIgnoreCase("NW")) {
					ret = database.update("Customer", values, "Code = ?", new String[]{String.valueOf(list.get(x).getCode())});

				} else {
					ret = database.insert("Customer", null, values);
				}
				if (ret == -1) {
					insertLoc("FIC", "Them Customer that bai", "false");
					showDialogErrorSync("Insert Customer");
					break;
				} else {
					count++;
					Log.i("kqua", "Newly inserted customer row id: " + ret);
				}
			}
			// Reached after a break as well, so rows written before the failing one stay
			// committed.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		// The chain only moves on when every row was written; after a break or an exception count
		// is smaller than the list size and the sync stops here. An empty list gives 0 == 0 and
		// continues.
		if (count == list.size()) {
			insertLoc("SIC", "Them customer thanh cong", "true");
			progress = 20;
			progressBar.setProgress(20);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			loadCustomerGroup();
		}
	}
	/**
	 * Loads all customer groups; an empty result skips to 22 % and loadListSaleRoute.
	 */
	private void loadCustomerGroup(){
		String url = EndPoints.LOAD_CUSTOMER_GROUP;
		final GsonRequest<CustomerGroupResponse> myReq = new GsonRequest<>(
				Request.Method.GET,
				url,
				null,
				CustomerGroupResponse.class,
				new Response.Listener<CustomerGroupResponse>() {
					@Override
					public void onResponse(CustomerGroupResponse reponse) {
						// Non-empty results replace the whole CustomerGroup table before
						// inserting.
						if (reponse.getList() != null && reponse.getList().size() > 0){
							insertLoc("SLCG", "Load CustomerGroup thanh cong", "true");
							deleteCustomerGroup();
							insertCustomerGroup(reponse.getList());
						} else {
							progress = 22;
							progressBar.setProgress(progress);
							txtProcess.setText(String.valueOf(progress) + " %");
							showDialog(progress);
							loadListSaleRoute();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				insertLoc("FLCG","Load CustomerGroup that bai", "false");
				insertLoc("OFF", "Khong the ket noi internet", "false");
				showDialogErrorSync("Load CustomerGroup");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
			}
		}, getFragmentManager(), null);

		myReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		myReq.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(myReq, "main_activity_requests");
	}

	/**
	 * Inserts the groups in one transaction and continues to loadListSaleRoute at 22 % only when
	 * all rows were written.
	 */
	private void insertCustomerGroup(List<CustomerGroup> list) {
		long ret = 0;
		int count = 0;
		try {

			database.beginTransactionNonExclusive();
			for (int x = 0; x < list.size(); x++) {
				ContentValues values = new ContentValues();
				values.put("Code", list.get(x).getCode());
				values.put("Description", list.get(x).getDescription());
				values.put("Type", list.get(x).getType());
				values.put("Status", list.get(x).getStatus());

				ret = database.insert("CustomerGroup", null, values);
				if (ret == -1) {
					insertLoc("FICG", "Them CustomerGroup that bai", "false");
					showDialogErrorSync("Insert CustomerGroup");
					break;
				} else {
					count++;
					Log.i("kqua", "Newly inserted CustomerGroup row id: " + ret);
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if (count == list.size()) {
			insertLoc("SICG", "Them CustomerGroup thanh cong", "true");
			progress = 22;
			progressBar.setProgress(progress);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			loadListSaleRoute();
		}
	}

	/**
	 * Clears every customer group so the insert that follows holds only the server's list.
	 */
	private void deleteCustomerGroup() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("CustomerGroup", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}
	/**
	 * Loads the sales routes; an empty result moves to 24 % and loadRouteDetail without changing
	 * the table.
	 */
	private void loadListSaleRoute(){
		String url = String.format(EndPoints.LIST_ROUTE);
		final GsonRequest<SalesRouteResponse> myReq = new GsonRequest<>(
				Request.Method.GET,
				url,
				null,
				SalesRouteResponse.class,
				new Response.Listener<SalesRouteResponse>() {
					@Override
					public void onResponse(SalesRouteResponse reponse) {
						if (reponse.getList() != null && !reponse.getList().isEmpty()){
							insertLoc("SLSR","Load SalesRoute thanh cong", "true");
							deleteSaleRoute();
							insertSaleRoute(reponse.getList());
						} else {
							progress = 24;
							progressBar.setProgress(progress);
							txtProcess.setText(String.valueOf(progress) + " %");
							showDialog(progress);
							loadRouteDetail();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				insertLoc("FLSR", "Load SalesRoute that bai", "false");
				insertLoc("OFF", "Khong the ket noi internet", "false");
				showDialogErrorSync("Load SalesRoute");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
			}
		}, getFragmentManager(), null);

		myReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		myReq.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(myReq, "main_activity_requests");
	}
	/**
	 * Inserts the routes and continues to loadRouteDetail at 24 % when all rows were written.
	 */
	private void insertSaleRoute(List<SalesRoute> list){
		long ret = 0;
		int count = 0;
		try {

			database.beginTransactionNonExclusive();
			for (int x = 0; x < list.size(); x++) {
				ContentValues values = new ContentValues();
				values.put("RouteID", list.get(x).getRouteID());
				values.put("RouteName", list.get(x).getRouteName());

				ret = database.insert("SalesRoute", null, values);
				if (ret == -1) {
					insertLoc("FISR", "Them SalesRoute that bai", "false");
					showDialogErrorSync("Insert SalesRoute");
					break;
				} else {
					count++;
					Log.i("kqua", "Newly inserted SalesRoute row id: " + ret);
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if (count == list.size()) {
			insertLoc("SISR", "Them SalesRoute thanh cong", "true");
			progress = 24;
			progressBar.setProgress(progress);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			loadRouteDetail();
		}
	}
	private void loadRouteDetail(){
		// Requests today's route detail for the user; user must already be set, which
		// loadTableCustomer does earlier in the chain.
		String url = String.format(EndPoints.LIST_ROUTE_DETAIL,user.getUserCode(), Utils.getCurrentDay());
		final GsonRequest<RouteDetailResponse> myReq = new GsonRequest<>(
				Request.Method.GET,
				url,
				null,
				RouteDetailResponse.class,
				new Response.Listener<RouteDetailResponse>() {
					@Override
					public void onResponse(RouteDetailResponse reponse) {
						if (reponse.getList() != null && !reponse.getList().isEmpty()){
							insertLoc("SLRD", "Load RouteDetail thanh cong", "true");
							deleteRouteDetail();
							insertRouteDetail(reponse.getList());
						} else {
							progress = 26;
							progressBar.setProgress(progress);
							txtProcess.setText(String.valueOf(progress) + " %");
							showDialog(progress);
							// Address tables are loaded only when missing: each check that passes
							// adds 2 %, and the first one that fails starts its loader instead,
							// which carries the chain on from there. With all three present the
							// result is 32 % and loadChannel.
							if (checkProvince()){
								progress = 28;
								progressBar.setProgress(progress);
								txtProcess.setText(String.valueOf(progress) + " %");
								showDialog(progress);
								if (checkDistrict()){
									progress = 30;
									progressBar.setProgress(progress);
									txtProcess.setText(String.valueOf(progress) + " %");
									showDialog(progress);
									if (checkWard()){
										progress = 32;
										progressBar.setProgress(progress);
										txtProcess.setText(String.valueOf(progress) + " %");
										showDialog(progress);
										loadChannel();
									} else {
										loadWard();
									}
								} else {
									loadDistrict();
								}
							} else {
								loadProvince();
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				insertLoc("FLRD", "Load RouteDetail that bai", "false");
				insertLoc("OFF", "Khong the ket noi internet", "false");
				showDialogErrorSync("Load RouteDetail");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
			}
		}, getFragmentManager(), null);

		myReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		myReq.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(myReq, "main_activity_requests");
	}
	/**
	 * Inserts today's route detail rows, then moves to 26 % and the address checks.
	 */
	private void insertRouteDetail(List<RouteDetail> list){
		long ret = 0;
		int count = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int x = 0; x < list.size(); x++) {
				ContentValues values = new ContentValues();
				values.put("CpnyCode", list.get(x).getCpnyCode());
				values.put("RouteID", list.get(x).getRouteID());
				values.put("Code", list.get(x).getCode());
				values.put("Status", list.get(x).getStatus());
				values.put("Salesman", list.get(x).getSalesman());
				values.put("CycleCode", list.get(x).getCycleCode());
				values.put("VisitDate", list.get(x).getVisitDate());
				values.put("Shift1", list.get(x).getShift1());
				values.put("Shift2", list.get(x).getShift2());
				values.put("Shift3", list.get(x).getShift3());
				values.put("DayOfWeek", list.get(x).getDayOfWeek());
				values.put("VisitSort", list.get(x).getVisitSort());

				ret = database.insert("RouteDetail", null, values);
				if (ret == -1) {
					insertLoc("FIRD", "Them RouteDetail that bai", "false");
					showDialogErrorSync("Insert RouteDetail");
					break;
				} else {
					count++;
					Log.i("kqua", "Newly inserted RouteDetail row id: " + ret);
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if (count == list.size()) {
			insertLoc("SIRD", "Them RouteDetail thanh cong", "true");
			progress = 26;
			progressBar.setProgress(progress);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			// Same address checks as in loadRouteDetail for an empty response, so both paths reach
			// the same steps.
			if (checkProvince()){
				progress = 28;
				progressBar.setProgress(progress);
				txtProcess.setText(String.valueOf(progress) + " %");
				showDialog(progress);
				if (checkDistrict()){
					progress = 30;
					progressBar.setProgress(progress);
					txtProcess.setText(String.valueOf(progress) + " %");
					showDialog(progress);
					if (checkWard()){
						progress = 32;
						progressBar.setProgress(progress);
						txtProcess.setText(String.valueOf(progress) + " %");
						showDialog(progress);
						loadChannel();
					} else {
						loadWard();
					}
				} else {
					loadDistrict();
				}
			} else {
				loadProvince();
			}
		}
	}

	/**
	 * Removes all route detail rows before today's list is inserted.
	 */
	private void deleteRouteDetail() {
		try {

			database.beginTransactionNonExclusive();
			database.delete("RouteDetail", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}
	/**
	 * Removes all sales routes before the new list is inserted.
	 */
	private void deleteSaleRoute() {
		try {

			database.beginTransactionNonExclusive();
			database.delete("SalesRoute", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Only rows with Status 'AC' are removed, so 'NW' rows created on the device survive and can
	 * be matched by Code in insertCustomer.
	 */
	private void deleteCustomer() {
		try {

			database.beginTransactionNonExclusive();
			database.delete("Customer", "Status = 'AC'", null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(),e.getMessage(),Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}
	/**
	 * Downloads the province list, then clears the local table and inserts the parsed entries.
	 */
	private void loadProvince(){
		String url = EndPoints.CITY;
		final JsonRequest myReq = new JsonRequest(Request.Method.GET,
				url,
				null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject jsonObject) {
						try {
							// optString yields a string that is parsed again as an array; if
							// "Provinces" is missing or not an array, the JSONException is only
							// printed and the chain stops with no error dialog.
							JSONArray provinces = new JSONArray(jsonObject.optString("Provinces"));
							for (int index = 0; index < provinces.length(); index++) {
								JSONObject province = provinces.getJSONObject(index);
								AddressCode pr = new AddressCode();
								pr.setCode(province.optString("Code"));
								pr.setDescr(province.optString("Descr"));
								pr.setNationCode(province.optString("NationCode"));
								// Entries are added to the field listProvince, which
								// insertProvince then receives whole.
								listProvince.add(pr);
							}
							insertLoc("SLPV", "Load Province thanh cong", "true");
							deleteProvince();
							insertProvince(listProvince);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				insertLoc("FLPV", "Load Province that bai", "false");
				insertLoc("OFF", "Khong the ket noi internet", "false");
				showDialogErrorSync("Load Province");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
			}
		}, getFragmentManager(), null);

		myReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		myReq.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(myReq, "main_activity_requests");
	}

	/*
	 * Sync steps that insert provinces, districts, wards, channels and outlet
	 * records into the local database and chain the next download.
	 */

	/**
	 * Replaces nothing by itself: deleteProvince must run first when the table is to be refreshed.
	 * All rows go in one transaction, and the next step (loadDistrict) is chained only when every
	 * row was inserted.
	 */
	private void insertProvince(List<AddressCode> list) {
		long resultInsert;
		int success = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int i = 0; i < list.size(); i++) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("Code", list.get(i).getCode());
				contentValues.put("Descr", list.get(i).getDescr());
				contentValues.put("NationCode", list.get(i).getNationCode());
				contentValues.put("Zone", "");
				// SQLiteDatabase.insert returns -1 on failure instead of throwing, so the result
				// is checked row by row.
				resultInsert = database.insert("Province", null, contentValues);
				if (resultInsert == -1) {
					insertLoc("FLDT", "Them Province that bai", "false");
					showDialogErrorSync("Insert Province");
					// Stops at the first failed row. The success counter then stays below
					// list.size(), so the chain to the district download is not started.
					break;
				} else {
					success++;
					Log.i("kqua", "Newly inserted Province row id: " + resultInsert);
				}
			}
			// This is reached after a break too, so rows inserted before the failing one are
			// committed.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			// On an exception, setTransactionSuccessful is skipped and endTransaction rolls the
			// batch back. The counter is also short of list.size(), so no further step runs.
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}

		// An empty list also passes (0 == 0), so the sync moves on to districts with no province
		// rows written.
		if (success == list.size()) {
			insertLoc("SLDT", "Them Province thanh cong", "true");
			// The progress values are fixed milestones (28, 30, 32, 34) in this chain. progress is
			// static, so its value is shared across instances of the dialog.
			progress = 28;
			progressBar.setProgress(progress);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			loadDistrict();
		}
	}

	/**
	 * Clears every Province row (null where-clause) inside its own transaction.
	 */
	private void deleteProvince() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("Province", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Downloads districts, then wipes the District table and refills it. The delete happens only
	 * after the response parsed, so a network error leaves the old rows in place.
	 */
	private void loadDistrict() {
		final String tag_json_obj = "main_activity_requests";
		String URL = String.format(EndPoints.DISTRICT);
		JsonRequest jsonObjectRequest = new JsonRequest(
				Request.Method.GET, URL, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// optString yields an empty string when "Districts" is absent. Parsing
							// that throws JSONException, which is only printed, and the chain
							// stops here.
							JSONArray array = new JSONArray(response.optString("Districts"));
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								// Entries are appended to the field listDistrict, which is not
								// cleared in this method.
								listDistrict.add(new AddressCode(object.optString("Code"), object.optString("Descr"),
										object.optString("NationCode"), object.optString("ProvinceCode")));
							}

							insertLoc("SLDT", "Load District thanh cong", "true");

							// Delete then insert in two separate transactions, so for a moment the
							// table is empty.
							deleteDistrict();
							insertDistrict(listDistrict);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A failure is logged under two codes: the step failure and an "OFF" connectivity
				// entry. The user is then shown the error dialog and message.
				insertLoc("FLDT", "Load District that bai", "false");
				insertLoc("OFF", "Khong the ket noi internet", "false");
				showDialogErrorSync("Load District");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
			}
		}, getFragmentManager(), null);
		// Caching is off, so every sync hits the server rather than reusing a stored response.
		jsonObjectRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		jsonObjectRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, tag_json_obj);
	}

	/**
	 * Same pattern as insertProvince. Progress reaches 30 only if every district row was inserted,
	 * and an empty list counts as complete.
	 */
	private void insertDistrict(List<AddressCode> list) {
		long resultInsert;
		int success = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int i = 0; i < list.size(); i++) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("Code", list.get(i).getCode());
				contentValues.put("Descr", list.get(i).getDescr());
				contentValues.put("NationCode", list.get(i).getNationCode());
				contentValues.put("ProvinceCode", list.get(i).getProvinceCode());
				resultInsert = database.insert("District", null, contentValues);
				if (resultInsert == -1) {
					showDialogErrorSync("Insert District");
					break;
				} else {
					success++;
					Log.i("kqua", "Newly inserted District row id: " + resultInsert);
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}

		if (success == list.size()) {
			progress = 30;
			progressBar.setProgress(progress);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);

			// If the Ward table already has rows, the ward download is skipped and progress jumps
			// straight to 32. Otherwise loadWard fetches wards first.
			if (checkWard()) {
				progress = 32;
				progressBar.setProgress(progress);
				txtProcess.setText(String.valueOf(progress) + " %");
				showDialog(progress);
				loadChannel();
			} else {
				loadWard();
			}
		}
	}

	/**
	 * Reports whether the query in R.string.CheckWard returns at least one row. Any exception is
	 * logged and reported as false, which leads to a fresh ward download.
	 */
	private boolean checkWard() {
		boolean exist = false;
		try {
			database.beginTransactionNonExclusive();
			// String.format with no arguments returns the string unchanged unless it contains a
			// '%' sequence.
			Cursor cursor = database.rawQuery(String.format(getString(R.string.CheckWard)), null);
			// The cursor is closed only on the normal path. If getCount throws, execution goes
			// straight to the catch block.
			exist = cursor.getCount() > 0;
			database.setTransactionSuccessful();
			cursor.close();
		} catch (Exception e) {
			Log.d("project", e.getMessage());
		} finally {
			database.endTransaction();
		}
		return exist;
	}

	/**
	 * Returns true when R.string.CheckDistrict yields any row. It returns false on an error.
	 */
	private boolean checkDistrict() {
		boolean exist = false;
		try {
			database.beginTransactionNonExclusive();
			Cursor cursor = database.rawQuery(getString(R.string.CheckDistrict), null);
			exist = cursor.getCount() > 0;
			database.setTransactionSuccessful();
			cursor.close();
		} catch (Exception e) {
			Log.d("project", e.getMessage());
		} finally {
			database.endTransaction();
		}
		return exist;
	}

	/**
	 * Returns true when R.string.CheckProvince yields any row. It returns false on an error.
	 */
	private boolean checkProvince() {
		boolean exist = false;
		try {
			database.beginTransactionNonExclusive();
			Cursor cursor = database.rawQuery(getString(R.string.CheckProvince), null);
			exist = cursor.getCount() > 0;
			database.setTransactionSuccessful();
			cursor.close();
		} catch (Exception e) {
			Log.d("project", e.getMessage());
		} finally {
			database.endTransaction();
		}
		return exist;
	}

	/**
	 * Removes all District rows so the following insert fully replaces them.
	 */
	private void deleteDistrict() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("District", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Downloads wards and replaces the Ward table. If the list is null or empty, nothing is
	 * deleted and no further step is queued from this callback.
	 */
	private void loadWard() {
		final String tag_json_obj = "main_activity_requests";
		String URL = String.format(EndPoints.WARD);
		GsonRequest jsonObjectRequest = new GsonRequest<>(
				Request.Method.GET, URL, null,
				WardResponse.class,
				new Response.Listener<WardResponse>() {
					@Override
					public void onResponse(WardResponse response) {
						if (response.getList() != null && !response.getList().isEmpty()) {
							insertLoc("SLW", "Load Ward thanh cong", "true");
							deleteWard();
							insertWard(response.getList());
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				insertLoc("FLW", "Load Ward that bai", "false");
				insertLoc("OFF", "Khong the ket noi internet", "false");
				showDialogErrorSync("Load Ward");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
			}
		}, getFragmentManager(), null);
		jsonObjectRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		jsonObjectRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, tag_json_obj);
	}

	/**
	 * Writes wards with their district and province codes. The chain continues to loadChannel only
	 * when every row was inserted.
	 */
	private void insertWard(List<AddressCode> list) {
		long resultInsert;
		int success = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int i = 0; i < list.size(); i++) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("Code", list.get(i).getCode());
				contentValues.put("Descr", list.get(i).getDescr());
				contentValues.put("NationCode", list.get(i).getNationCode());
				contentValues.put("ProvinceCode", list.get(i).getProvinceCode());
				contentValues.put("DistrictCode", list.get(i).getDistrictCode());
				resultInsert = database.insert("Ward", null, contentValues);
				if (resultInsert == -1) {
					insertLoc("FIW", "Them Ward that bai", "false");
					showDialogErrorSync("Insert Ward");
					break;
				} else {
					success++;
					Log.i("kqua", "Newly inserted Ward row id: " + resultInsert);
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}

		if (success == list.size()) {
			// The tag "SLW" is shared with the load-success entry in loadWard.
			insertLoc("SLW", "Them Ward thanh cong", "true");
			progress = 32;
			progressBar.setProgress(progress);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			loadChannel();
		}
	}

	/**
	 * Builds the channel list. When the server returns no channels, the outlet picture step is
	 * skipped and the chain goes directly to loadProductAndPrice at 34.
	 */
	private void loadChannel() {
		final String tag_json_obj = "main_activity_requests";
		// Unlike the other endpoints, the URL is used as-is without String.format.
		String URL = EndPoints.CHANNEL;
		JsonRequest jsonObjectRequest = new JsonRequest(
				Request.Method.GET, URL, null,
				new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							JSONArray array = new JSONArray(response.optString("Channels"));
							for (int i = 0; i < array.length(); i++) {
								JSONObject object = array.getJSONObject(i);
								Channel channel = new Channel();
								channel.setCode(object.optString("Code"));
								channel.setDescr(object.optString("Descr"));
								listChannel.add(channel);
							}
							// Only a non-empty list replaces the Channel table, so an empty
							// response keeps the existing channels.
							if (listChannel.size() > 0) {
								insertLoc("SLCN", "Load Channel thanh cong", "true");
								deleteChannel();
								insertChannel(listChannel);
							} else {
								progress = 34;
								progressBar.setProgress(progress);
								txtProcess.setText(String.valueOf(progress) + " %");
								showDialog(progress);
								loadOutletPicTracking();
							}
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				insertLoc("FLCN", "Load Channel that bai", "false");
				insertLoc("OFF", "Khong the ket noi internet", "false");
				showDialogErrorSync("Load Channel");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
			}
		}, getFragmentManager(), null);
		jsonObjectRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		jsonObjectRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, tag_json_obj);
	}

	/**
	 * Inserts the channel codes and descriptions. On full success, progress is set to 34 and
	 * outlet picture tracking is loaded next.
	 */
	private void insertChannel(List<Channel> list) {
		long resultInsert;
		int success = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int i = 0; i < list.size(); i++) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("Code", list.get(i).getCode());
				contentValues.put("Descr", list.get(i).getDescr());
				resultInsert = database.insert("Channel", null, contentValues);
				if (resultInsert == -1) {
					insertLoc("FICN", "Them Channel that bai", "false");
					showDialogErrorSync("Insert Channel");
					break;
				} else {
					success++;
					Log.i("kqua", "Newly inserted Channel row id: " + resultInsert);
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if (success == list.size()) {
			insertLoc("SICN", "Them Channel thanh cong", "true");
			progress = 34;
			progressBar.setProgress(progress);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			loadOutletPicTracking();
		}
	}

	/**
	 * Fetches picture-tracking rows for the current user's code. An empty or null list skips the
	 * table refresh and continues with loadProductAndPrice.
	 */
	private void loadOutletPicTracking() {
		final String tag_json_obj = "main_activity_requests";
		String url = String.format(EndPoints.GET_OUTLET_PICK_TRACKING,
				user.getUserCode());
		GsonRequest jsonObjectRequest = new GsonRequest<>(
				Request.Method.GET, url, null,
				OutletPicsTrackingResponse.class,
				new Response.Listener<OutletPicsTrackingResponse>() {
					@Override
					public void onResponse(OutletPicsTrackingResponse result) {
						if (result.getList() != null && !result.getList().isEmpty()) {
							insertLoc("SLOPT", "Load OutletPicTracking thanh cong", "true");
							deleteOutletPicsTracking();
							insertOutletPicsTracking(result.getList());
						} else {
							loadProductAndPrice();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				insertLoc("FLOPT", "Load OutletPicsTracking that bai", "false");
				insertLoc("OFF", "Khong the ket noi internet", "false");
				showDialogErrorSync("Load OutletPicsTracking");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
			}
		}, getFragmentManager());
		jsonObjectRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		jsonObjectRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, tag_json_obj);
	}

	/**
	 * Rows come from the server, so IsSync and IsSyncImage are stored as the text "true" and
	 * Status as "N". This keeps them apart from locally created rows.
	 */
	private void insertOutletPicsTracking(List<OutletPicsTracking> list) {
		long resultInsert;
		int success = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int i = 0; i < list.size(); i++) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("CpnyCode", list.get(i).getCpnyCode());
				contentValues.put("UserCode", list.get(i).getUserCode());
				contentValues.put("CustCode", list.get(i).getCustCode());
				contentValues.put("TypeOfShootID", list.get(i).getTypeOfShootID());
				contentValues.put("ImageName", list.get(i).getImageName());
				contentValues.put("SessionTime", list.get(i).getSessionTime());
				contentValues.put("VisitDate", list.get(i).getVisitDate());
				contentValues.put("Note", list.get(i).getNote());
				contentValues.put("IsSync", "true");
				contentValues.put("IsSyncImage", "true");
				contentValues.put("Unsuccess", list.get(i).getUnSuccess());
				contentValues.put("ReasonCode", list.get(i).getReasonCode());
				contentValues.put("IsClose", list.get(i).getIsClose());
				contentValues.put("Status", "N");
				resultInsert = database.insert("OutletPicsTracking", null, contentValues);
				if (resultInsert == -1) {
					insertLoc("FIP", "Them OutletPicsTracking that bai", "false");
					showDialogErrorSync("Insert OutletPicsTracking");
					break;
				} else {
					success++;
					Log.i("kqua", "Newly inserted OutletPicsTracking row id: " + resultInsert);
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		// No new milestone is assigned here. The bar shows whatever value progress already holds,
		// 34 on the normal path.
		if (success == list.size()) {
			insertLoc("SIP", "Them OutletPicsTracking thanh cong", "true");
			progressBar.setProgress(progress);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			loadProductAndPrice();
		}
	}

	/**
	 * Fetches no-order records for the current user's code. It refreshes OMNoOrder, or goes
	 * straight to loadConfiguration when the list is null or empty.
	 */
	private void loadOM_NoOrder() {
		final String tag_json_obj = "main_activity_requests";
		String url = String.format(EndPoints.GET_OM_NoOrder,
				user.getUserCode());
		GsonRequest jsonObjectRequest = new GsonRequest<>(
				Request.Method.GET, url, null,
				OM_NoOrderResponse.class,
				new Response.Listener<OM_NoOrderResponse>() {
					@Override
					public void onResponse(OM_NoOrderResponse result) {
						if (result.getList() != null && !result.getList().isEmpty()) {
							// These log entries reuse the SLOPT/FLOPT codes of the outlet picture
							// step, so both steps are told apart only by the message text.
							insertLoc("SLOPT", "Load OM_NoOrder thanh cong", "true");
							deleteOM_NoOrder();
							insertOM_NoOrder(result.getList());
						} else {
							loadConfiguration();
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				insertLoc("FLOPT", "Load OM_NoOrder that bai", "false");
				insertLoc("OFF", "Khong the ket noi internet", "false");
				showDialogErrorSync("Load OM_NoOrder");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
			}
		}, getFragmentManager());
		jsonObjectRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		jsonObjectRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(jsonObjectRequest, tag_json_obj);
	}

	/**
	 * Stores server no-order records flagged as synced ("true") with Status "N". It continues to
	 * loadConfiguration only when every row was inserted.
	 */
	private void insertOM_NoOrder(List<OM_NoOrder> list) {
		long resultInsert;
		int success = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int i = 0; i < list.size(); i++) {
				ContentValues contentValues = new ContentValues();
				contentValues.put("CpnyCode", list.get(i).getCpnyCode());
				contentValues.put("SalesmanCode", list.get(i).getSalesmanCode());
				contentValues.put("CustomerCode", list.get(i).getCustomerCode());
				contentValues.put("VisitDate", list.get(i).getVisitDate());
				contentValues.put("Note", list.get(i).getNote());
				contentValues.put("IsSync", "true");
				contentValues.put("Status", "N");
				contentValues.put("ReasonCode", list.get(i).getReasonCode());
				resultInsert = database.insert("OMNoOrder", null, contentValues);
				if (resultInsert == -1) {
					// Uses the same FIP/SIP codes as the picture tracking insert.
					insertLoc("FIP", "Them OMNoOrder that bai", "false");
					showDialogErrorSync("Insert OMNoOrder");
					break;
				} else {
					success++;
					Log.i("kqua", "Newly inserted OMNoOrder row id: " + resultInsert);
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if (success == list.size()) {
			insertLoc("SIP", "Them OMNoOrder thanh cong", "true");
			// Progress is redrawn with its current value rather than a new milestone.
			progressBar.setProgress(progress);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			loadConfiguration();
		}
	}

	/**
	 * Clears the whole OMNoOrder table before the fresh download is inserted.
	 */
	private void deleteOM_NoOrder() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("OMNoOrder", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Clears the whole OutletPicsTracking table, including rows marked with any IsSync value,
	 * before the server copy is inserted.
	 */
	private void deleteOutletPicsTracking() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("OutletPicsTracking", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	/*
	 * Dialog that pulls catalogue tables from the server one after another and stores them in the
	 * local SQLite database, moving a shared progress value forward after each table. Each load starts
	 * the next only from its own success path, so the steps run strictly in order and a failure
	 * anywhere stops every later step.
	 *
	 * list:
	 * Static, so this value is shared by every instance and outlives the dialog; each step writes
	 * its fixed checkpoint here before showing it.
	 */

	/**
	 * First step of this chain. On a non-empty product list it replaces the local Product table.
	 * On a null or empty list it skips straight to 36 % and the product groups, leaving the
	 * existing Product rows in place.
	 */
	private void loadProductAndPrice() {

		String url = EndPoints.GET_LIST_PRODUCT;
		GsonRequest<ProductsResponse> jsObjRequest = new GsonRequest<ProductsResponse>(
				Request.Method.GET, url, null, ProductsResponse.class, new Response.Listener<ProductsResponse>() {

			@Override
			public void onResponse(ProductsResponse productsResponse) {

				// The local table is deleted only after the server has returned at least one
				// product, so an empty response never wipes stored data.
				if (productsResponse.getList() != null && !productsResponse.getList().isEmpty()) {
					insertLoc("SLP", "Load Product thanh cong", "true");
					deleteProduct();
					insertProduct(productsResponse.getList());
				} else {
					// This is the same checkpoint insertProduct sets on success, so both routes go
					// on to product groups at 36 %.
					progress = 36;
					progressBar.setProgress(progress);
					txtProcess.setText(String.valueOf(progress) + " %");
					showDialog(progress);
					loadTableProductGroup();

				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// A network error writes both a step-specific entry and an "OFF" entry. The chain
				// ends here and does not retry by itself.
				insertLoc("FLP", "Load Product that bai", "false");
				insertLoc("OFF", "Khong the ket noi internet", "false");
				showDialogErrorSync("Load Product");
				MsgUtils.logAndShowErrorMessage(getActivity(), volleyError);
			}
		}, getFragmentManager(), null);

		// Caching is turned off so every sync reads fresh server data and not a stored Volley
		// response.
		jsObjRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		jsObjRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(jsObjRequest, "main_activity_requests");

	}

	/**
	 * Inserts all products in one transaction. Unlike the later insert methods, a failed row does
	 * not stop the loop; the remaining rows are still tried and an error dialog is shown for each
	 * failure. Because count then ends up below list.size(), the chain does not go on. The rows
	 * that did insert are still committed, since setTransactionSuccessful runs after the loop
	 * whatever happened.
	 */
	private void insertProduct(List<Product> list) {

		int count = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int i = 0; i < list.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("CpnyCode", list.get(i).getCpnyCode());
				values.put("Code", list.get(i).getCode());
				values.put("Name", list.get(i).getName());
				values.put("Name1", list.get(i).getName1());
				values.put("BriefDescr", list.get(i).getBriefDescr());
				values.put("TotalDescr", list.get(i).getTotalDescr());
				values.put("Barcode", list.get(i).getBarCode());
				values.put("Serial", list.get(i).getSerial());
				values.put("ShipPrice", list.get(i).getShipPrice());
				values.put("SOPrice", list.get(i).getSoPrice());
				values.put("PromotionPrice", list.get(i).getPromotionPrice());
				values.put("UnitPrice", list.get(i).getUnitPrice());
				values.put("Discount", list.get(i).getDiscount());
				values.put("StkQtyMin", list.get(i).getStkQtyMin());
				values.put("ProductGroup", list.get(i).getProductGroup());
				values.put("DfltSOUnit", list.get(i).getDfltSOUnit());
				values.put("DfltPOUnit", list.get(i).getDfltPOUnit());
				values.put("DfltStkUnit", list.get(i).getDfltStkUnit());
				values.put("DfltSiteCode", list.get(i).getDfltSiteCode());
				values.put("DfltWhseLoc", list.get(i).getDfltWhseLoc());
				values.put("IsNew", list.get(i).getIsNew());
				values.put("Sets", list.get(i).getSets());
				values.put("Status", list.get(i).getStatus());
				values.put("RelatedType", list.get(i).getRelatedType());
				values.put("Image", list.get(i).getImage());
				values.put("TaxCateCode", list.get(i).getTaxCateCode());
				values.put("WarrantyInfo", list.get(i).getWarrantyInfo());
				values.put("Type", list.get(i).getType());
				values.put("BottleCode", list.get(i).getBottleCode());
				values.put("PalletCode", list.get(i).getPalletCode());
				values.put("SupplierCode", list.get(i).getSupplierCode());

				long result = database.insert("Product", null, values);
				if (result != -1) {
					count++;
					Log.i("kqua", "Newly inserted Product row id: " + result);
				} else {
					insertLoc("FIP", "Them Product that bai", "false");
					showDialogErrorSync("Insert Product");
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			// Any exception skips setTransactionSuccessful, so endTransaction rolls back every row
			// of this batch. count stays below the list size and the chain stops.
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		// The next step runs only when every row was inserted. For example, 120 products with one
		// rejected row gives count 119, and the sync halts at this step.
		if (count == list.size()) {
			insertLoc("SIP", "Them Product thanh cong", "true");
			progress = 36;
			progressBar.setProgress(progress);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			loadTableProductGroup();
		}
	}

	/**
	 * Second step. It formats the endpoint with an empty argument, so no filter value is passed.
	 */
	private void loadTableProductGroup() {

		String url = String.format(EndPoints.GET_TABLE_PRODUCT_GROUP, "");
		GsonRequest<ProductGroupResponse> jsObjRequest = new GsonRequest<ProductGroupResponse>(
				Request.Method.GET, url, null, ProductGroupResponse.class, new Response.Listener<ProductGroupResponse>() {

			@Override
			public void onResponse(ProductGroupResponse response) {
				// Same rule as products: delete and reinsert only when the server returned rows.
				// Otherwise it moves on at 38 %.
				if (response.getList() != null && !response.getList().isEmpty()) {
					insertLoc("SLPG", "Load Product Group thanh cong", "true");
					deleteProductGroup();
					insertProductGroup(response.getList());
				} else {
					progress = 38;
					txtProcess.setText(String.valueOf(progress) + " %");
					progressBar.setProgress(progress);
					showDialog(progress);
					loadTableUnitConversion();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				insertLoc("FLPG", "Load Product Group that bai", "false");
				insertLoc("OFF", "Không thể kết nối internet", "false");
				showDialogErrorSync("Load Table Product Group");
				MsgUtils.logAndShowErrorMessage(getActivity(), volleyError);
			}
		}, getFragmentManager(), null);

		jsObjRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		jsObjRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(jsObjRequest, "main_activity_requests");

	}

	/**
	 * Inserts product groups in one transaction. The first failed insert breaks the loop, so count
	 * cannot reach list.size() and the chain stops. The rows inserted before the failure are still
	 * committed.
	 */
	private void insertProductGroup(List<ProductGroup> list) {
		int count = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int i = 0; i < list.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("CpnyCode", list.get(i).getCpnyCode());
				values.put("Code", list.get(i).getCode());
				values.put("Descr", list.get(i).getDescr());
				values.put("ParentCode", list.get(i).getParentCode());
				values.put("Image", list.get(i).getImage());
				values.put("OrderNbr", list.get(i).getOrderNbr());
				values.put("ID", list.get(i).getId());

				long result = database.insert("ProductGroup", null, values);
				if (result != -1) {
					count++;
					Log.i("kqua", "Newly inserted ProductGroup row id: " + result);
				} else {
					insertLoc("FIPG", "Insert Product Group that bai", "false");
					showDialogErrorSync("Insert Product Group");
					break;
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		// Reached on full success only. This sets the same 38 % checkpoint as the empty-response
		// route in loadTableProductGroup.
		if (count == list.size()) {
			insertLoc("SIPG", "Insert Product Group thanh cong", "true");
			progress = 38;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			loadTableUnitConversion();
		}
	}

	/**
	 * Third step. It replaces the UnitConversion table when rows arrive; otherwise it advances to
	 * 40 % and sale prices.
	 */
	private void loadTableUnitConversion() {

		String url = String.format(EndPoints.GET_UNIT_CONVERSION);
		GsonRequest<UnitConversionsResponse> jsObjRequest = new GsonRequest<UnitConversionsResponse>(
				Request.Method.GET, url, null, UnitConversionsResponse.class, new Response.Listener<UnitConversionsResponse>() {

			@Override
			public void onResponse(UnitConversionsResponse response) {
				if (response.getList() != null && !response.getList().isEmpty()) {
					insertLoc("SLUN", "Load Table Unit Conversion thành công", "true");
					deleteUnitConversion();
					insertUnitConversions(response.getList());
				} else {
					progress = 40;
					txtProcess.setText(String.valueOf(progress) + " %");
					progressBar.setProgress(progress);
					showDialog(progress);
					loadSalePrice();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				insertLoc("OFF", "Không thể kết nối internet", "false");
				insertLoc("FLUN", "Load Table Unit Conversion thất bại", "false");
				showDialogErrorSync("Load Table Unit Conversion");
				MsgUtils.logAndShowErrorMessage(getActivity(), volleyError);
			}
		}, getFragmentManager(), null);

		jsObjRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		jsObjRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(jsObjRequest, "main_activity_requests");

	}

	/**
	 * Same all-or-stop pattern as insertProductGroup. A failed row breaks the loop and leaves
	 * earlier rows committed, and the next step needs count to equal the list size.
	 */
	private void insertUnitConversions(List<UnitConversions> list) {
		int count = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int i = 0; i < list.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("ProductCode", list.get(i).getProductCode());
				values.put("FromUnit", list.get(i).getFromUnit());
				values.put("ToUnit", list.get(i).getToUnit());
				values.put("CnvtFact", list.get(i).getCnvtFact());
				values.put("MultDiv", list.get(i).getMultDiv());

				long result = database.insert("UnitConversion", null, values);
				if (result != -1) {
					count++;
					Log.i("kqua", "Newly inserted UnitConversion row id: " + result);
				} else {
					insertLoc("FIUN", "Insert Table Unit Conversion thất bại", "false");
					showDialogErrorSync("Insert Unit Conversion");
					break;
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if (count == list.size()) {
			insertLoc("SIUN", "Insert Table Unit Conversion thành công", "true");
			progress = 40;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			loadSalePrice();
		}
	}

	/**
	 * Fourth step. The URL carries the user's code, so the server answers with that user's prices.
	 * The response is parsed by hand from JSON, not through a Gson response class.
	 */
	private void loadSalePrice() {
		// Cleared before the request is sent, so only this response's entries reach
		// insertSalePrice.
		salesPricesList.clear();
		String url = String.format(EndPoints.GET_TABLE_SALE_PRICE, user.getUserCode());
		JsonRequest jsonRequest = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					// Sale prices are nested: the "SalesPrices" value holds a JSON object whose
					// "lstOM_SalesPriceStore" entry is the array of price headers.
					JSONObject object = new JSONObject(response.optString("SalesPrices"));
					JSONArray array = new JSONArray(object.optString("lstOM_SalesPriceStore"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						SalesPrices salesPrices = new SalesPrices();
						salesPrices.setCode(jsonObject.optString("Code"));
						salesPrices.setDescr(jsonObject.optString("Descr"));
						salesPrices.setApplyFor(jsonObject.optString("ApplyFor"));
						salesPrices.setCategory(jsonObject.optString("Category"));
						salesPrices.setCpnyCode(jsonObject.optString("CpnyCode"));
						salesPrices.setStartDate(jsonObject.optString("StartDate"));
						salesPrices.setEndDate(jsonObject.optString("EndDate"));
						salesPrices.setStatus(jsonObject.optString("Status"));
						// optLong gives 0 when "ID" is missing or not a number.
						salesPrices.setiD(jsonObject.optLong("ID"));

						salesPricesList.add(salesPrices);
					}
					// An empty array keeps the stored SalesPrice rows and moves on at 42 %.
					if (salesPricesList.size() > 0) {
						insertLoc("SLSP", "Load Sale Price thành công", "true");
						deleteSalePrice();
						insertSalePrice(salesPricesList);
					} else {
						progress = 42;
						txtProcess.setText(String.valueOf(progress) + " %");
						progressBar.setProgress(progress);
						showDialog(progress);
						loadSalePriceDetail();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				insertLoc("OFF", "Không thể kết nối internet", "false");
				insertLoc("FLSP", "Load Sale Price thất bại", "false");
				showDialogErrorSync("Load Sale Price");
				MsgUtils.logAndShowErrorMessage(getActivity(), volleyError);
			}
		}, getFragmentManager(), null);
		jsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		jsonRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(jsonRequest, "main_activity_requests");
	}

	/**
	 * Inserts sale price headers in one transaction. The first failed row shows the error dialog,
	 * writes the log entry and breaks the loop, which stops the chain. Rows inserted before it
	 * remain committed.
	 */
	private void insertSalePrice(List<SalesPrices> list) {
		int count = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int i = 0; i < list.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("CpnyCode", list.get(i).getCpnyCode());
				values.put("Code", list.get(i).getCode());
				values.put("ContractCode", list.get(i).getContractCode());
				values.put("SupplierCode", list.get(i).getSupplierCode());
				values.put("Descr", list.get(i).getDescr());
				values.put("Category", list.get(i).getCategory());
				values.put("ApplyFor", list.get(i).getApplyFor());
				values.put("StartDate", list.get(i).getStartDate());
				values.put("EndDate", list.get(i).getEndDate());
				values.put("Status", list.get(i).getStatus());

				long result = database.insert("SalesPrice", null, values);
				if (result != -1) {
					count++;
					Log.i("kqua", "Newly inserted SalesPrice row id: " + result);
				} else {
					showDialogErrorSync("Insert Sale Price");
					insertLoc("FISP", "Insert Sale Price thất bại", "false");
					break;
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		// This is the same 42 % checkpoint as the empty-array route, so either way the next call
		// is loadSalePriceDetail.
		if (count == list.size()) {
			insertLoc("SISP", "Insert Sale Price thành công", "true");
			progress = 42;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			loadSalePriceDetail();
		}
	}

	// The sale price details come from the same endpoint as the sale prices.
	private void loadSalePriceDetail() {
		// Cleared before the request so that an earlier run's details are not inserted again.
		salesPriceDetailList.clear();
		String url = String.format(EndPoints.GET_TABLE_SALE_PRICE, user.getUserCode());
		JsonRequest jsonRequest = new JsonRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
			@Override
			public void onResponse(JSONObject response) {
				try {
					JSONObject object = new JSONObject(response.optString("SalesPrices"));
					// This reads the details array from the same "SalesPrices" object, under
					// "lstOM_SalesPriceDetailStore".
					JSONArray array = new JSONArray(object.optString("lstOM_SalesPriceDetailStore"));
					for (int i = 0; i < array.length(); i++) {
						JSONObject jsonObject = array.getJSONObject(i);
						SalesPriceDetail salesPriceDetail = new SalesPriceDetail();
						salesPriceDetail.setSalePriceCode(jsonObject.optString("SalesPriceCode"));
						salesPriceDetail.setProductCode(jsonObject.optString("ProductCode"));
						salesPriceDetail.setUnit(jsonObject.optString("Unit"));
						// The VAT and price fields are kept as strings, exactly as optString
						// returns them.
						salesPriceDetail.setvAT(jsonObject.optString("VAT"));
						salesPriceDetail.setPrice(jsonObject.optString("Price"));
						salesPriceDetail.setWholePrice(jsonObject.optString("WholePrice"));
						salesPriceDetail.setPriceVAT(jsonObject.optString("PriceVAT"));
						salesPriceDetail.setWholePriceVAT(jsonObject.optString("WholePriceVAT"));
						salesPriceDetail.setiD(jsonObject.optLong("ID"));

						salesPriceDetailList.add(salesPriceDetail);
					}
					// An empty detail array skips the delete and goes on to loadSalesPriceApplyFor
					// at 44 %.
					if (salesPriceDetailList.size() > 0) {
						insertLoc("SLSPD", "Load Sale Price Detail thành công", "true");
						deleteSalePriceDetail();
						insertSalePriceDetail(salesPriceDetailList);
					} else {
						progress = 44;
						txtProcess.setText(String.valueOf(progress) + " %");
						progressBar.setProgress(progress);
						showDialog(progress);
						loadSalesPriceApplyFor();
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError volleyError) {
				// Both log entries are written before the error dialog appears, so they are
				// recorded even if the dialog is dismissed at once.
				insertLoc("OFF", "Không thể kết nối internet", "false");
				insertLoc("FLSPD", "Load Sale Price Detail thất bại", "false");
				showDialogErrorSync("Load Sale Price Detail");
				MsgUtils.logAndShowErrorMessage(getActivity(), volleyError);
			}
		}, getFragmentManager(), null);
		jsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		jsonRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(jsonRequest, "main_activity_requests");
	}

	/*
	 * Runs a fixed, strictly sequential sync chain. Each step loads one table from the server and
	 * replaces the local copy, then calls the next step from its own success path. The order is price
	 * detail (44%), SalesPriceApplyFor (45%), TypeOfShoot (46%), DisplayHeader (48%), DisplayDetail
	 * (50%), Reason (52%), WhseLoc (54%), then tax. A step that fails never calls the next one, so the
	 * chain ends there.
	 *
	 * progress:
	 * This is static, so its value is shared by every instance and outlives this dialog. Each step
	 * sets it to a fixed value rather than incrementing it, so the bar shows the same number
	 * whichever branch reached that step.
	 */

	/**
	 * Bulk-inserts sale price detail rows in one non-exclusive transaction, then continues with
	 * SalesPriceApplyFor at 44%. The table is not cleared here, so any delete has to happen before
	 * this call.
	 */
	private void insertSalePriceDetail(List<SalesPriceDetail> list) {
		int cont = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int i=0; i<list.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("SalePriceCode", list.get(i).getSalePriceCode());
				cv.put("ProductCode", list.get(i).getProductCode());
				cv.put("Unit", list.get(i).getUnit());
				cv.put("Price", list.get(i).getPrice());
				cv.put("VAT", list.get(i).getvAT());
				cv.put("WholePrice", list.get(i).getWholePrice());
				cv.put("WholePriceVAT", list.get(i).getWholePriceVAT());
				cv.put("PriceVAT", list.get(i).getPriceVAT());
				long newRowId = database.insert("SalesPriceDetail", null , cv);
				if (newRowId == -1) {
					showDialogErrorSync("Insert Sale Price Detail");
					// The sync log gets an "F" code for a failed insert and an "S" code for
					// success. The other insert methods follow the same pattern with their own
					// codes.
					insertLoc("FISPD","Insert Sale Price Detail thất bại","false");
					break;
				}
				cont++;
				Log.i("kqua", "Newly inserted SalesPriceDetail row id: " + newRowId);
			}
			// This is also reached after a break, so rows inserted before the failed one are
			// committed rather than rolled back. Only an exception leaves the transaction
			// unmarked, so endTransaction discards the whole batch.
			database.setTransactionSuccessful();
		}catch (Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		// The chain advances only when every row went in. A failed insert breaks the loop early,
		// and an exception skips the rest of the loop, so cont stays below list.size() and no
		// later load starts. For example, with 120 rows and a failure at index 30, cont is 30 and
		// the sync stops at the last progress value shown.
		if(cont == list.size()) {
			insertLoc("SISPD","Insert Sale Price Detail thành công","true");
			progress = 44;
				txtProcess.setText(String.valueOf(progress) + " %");
				progressBar.setProgress(progress);
				showDialog(progress);
			loadSalesPriceApplyFor();
		}
	}
	/**
	 * Fetches the SalesPriceApplyFor table without a company filter and with caching off, so each
	 * sync reads fresh data from the server.
	 */
	private void loadSalesPriceApplyFor() {
		String endPoint = String.format(EndPoints.GET_TABLE_SALE_PRICE_APPLYFOR);
		GsonRequest<SalesPriceApplyForResponse> serverRequest = new GsonRequest<SalesPriceApplyForResponse>(
				Method.GET,
				endPoint,
				null,
				SalesPriceApplyForResponse.class,
				new Response.Listener<SalesPriceApplyForResponse>() {
					@Override
					public void onResponse(SalesPriceApplyForResponse response) {
						// Old rows are deleted only when the server sent a non-empty list. An
						// empty or null list keeps the existing local table and moves straight to
						// the next load with the same progress value the insert path would set.
						if (response.getList() != null && !response.getList().isEmpty()) {
							insertLoc("SLSPA","Load SalesPriceApplyFor thanh cong","true");
							// The delete commits in its own transaction before the insert begins.
							// If the insert then fails, SalesPriceApplyFor is left empty or partly
							// filled rather than restored.
							deleteSalesPriceApplyFor();
							insertSalesPriceApplyFor(response.getList());
						} else {
							progress = 45;
								progressBar.setProgress(progress);
								txtProcess.setText(String.valueOf(progress) + " %");
								showDialog(progress);
							loadTypeOfShoot();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// A network or server error only logs the failure and shows the sync
						// error. The chain stops here, and the dialog does not retry on its own
						// beyond the request's retry policy.
						insertLoc("FLTS","Load SalesPriceApplyFor that bai","false");
						insertLoc("OFF","Khong the ket noi internet","false");
						showDialogErrorSync("Load SalesPriceApplyFor");
						MsgUtils.logAndShowErrorMessage(getActivity(), error);
					}
				},
				getFragmentManager(),
				null
		);
		serverRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		// With caching off, a repeated sync cannot be served a stale response from Volley's cache.
		serverRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(serverRequest, "main_activity_requests");
	}

	/**
	 * Inserts SalesPriceApplyFor rows after deleteSalesPriceApplyFor has emptied the table. On
	 * full success it sets progress to 45% and loads TypeOfShoot.
	 */
	private void insertSalesPriceApplyFor(List<SalesPriceApplyFor> list) {
		int cont = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int i=0; i<list.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("SalesPriceCode", list.get(i).getSalesPriceCode());
				cv.put("ObjCode", list.get(i).getObjCode());
				cv.put("Type", list.get(i).getType());
				cv.put("ID", list.get(i).getID());
				long newRowId = database.insert("SalesPriceApplyFor", null , cv);
				if (newRowId == -1) {
					insertLoc("FISPA","Them SalesPriceApplyFor that bai","false");
					showDialogErrorSync("Insert SalesPriceApplyFor");
					break;
				}
				cont++;
				Log.i("kqua", "Newly inserted SalesPriceApplyFor row id: " + newRowId);
			}
			database.setTransactionSuccessful();
		}catch (Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if(cont == list.size()) {
			insertLoc("SISPA","Them SalesPriceApplyFor thanh cong","true");
			progress = 45;
				progressBar.setProgress(progress);
				txtProcess.setText(String.valueOf(progress) + " %");
				showDialog(progress);
			loadTypeOfShoot();
		}
	}
	/**
	 * Clears every row of SalesPriceApplyFor. The null where clause means all rows are removed.
	 */
	private void deleteSalesPriceApplyFor() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("SalesPriceApplyFor", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}
	private void deleteTypeShoot() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("TypeOfShoot", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}
	private void loadTypeOfShoot() {
		String endPoint = String.format(EndPoints.GET_TYPE_SHOOT);
		GsonRequest<TypeShootResponse> serverRequest = new GsonRequest<TypeShootResponse>(
				Method.GET,
				endPoint,
				null,
				TypeShootResponse.class,
				new Response.Listener<TypeShootResponse>() {
					@Override
					public void onResponse(TypeShootResponse response) {
						if (response.getList() != null && !response.getList().isEmpty()) {
							insertLoc("SLTS","Load Type of Shoot thanh cong","true");
							// This has the same order as the other steps: a committed delete of
							// TypeOfShoot, then a separate insert transaction. A failed insert
							// does not bring back the old rows.
							deleteTypeShoot();
							inserttypeShoot(response.getList());
						} else {
							progress = 46;
								progressBar.setProgress(progress);
								txtProcess.setText(String.valueOf(progress) + " %");
								showDialog(progress);
							loadDisplayHeader();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						insertLoc("FLTS","Load Type of Shoot that bai","false");
						insertLoc("OFF","Khong the ket noi internet","false");
						showDialogErrorSync("Load Type of Shoot");
						MsgUtils.logAndShowErrorMessage(getActivity(), error);
					}
				},
				getFragmentManager(),
				null
		);
		serverRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		serverRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(serverRequest, "main_activity_requests");
	}
	/**
	 * Inserts TypeOfShoot rows. On full success it sets progress to 46% and loads DisplayHeader.
	 */
	private void inserttypeShoot(List<TypeOfShoots> list) {
		int cont = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int i=0; i<list.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("Descr", list.get(i).getDescr());
				cv.put("Type", list.get(i).getType());
				cv.put("OrderNbr", list.get(i).getOrderNbr());
				cv.put("Status", list.get(i).getStatus());
				cv.put("ID", list.get(i).getId());
				long newRowId = database.insert("TypeOfShoot", null , cv);
				if (newRowId == -1) {
					insertLoc("FITS","Them TypeShoot that bai","false");
					showDialogErrorSync("Insert Type Of Shoot");
					break;
				}
				cont++;
				Log.i("kqua", "Newly inserted typeShoot row id: " + newRowId);
			}
			database.setTransactionSuccessful();
		}catch (Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if(cont == list.size()) {
			insertLoc("SITS","Them TypeShoot thanh cong","true");
			progress = 46;
				progressBar.setProgress(progress);
				txtProcess.setText(String.valueOf(progress) + " %");
				showDialog(progress);
			loadDisplayHeader();
		}
	}
	private void loadDisplayHeader(){
		// The request is scoped by the user's company code, so user must be set before the chain
		// reaches this step.
		String endPoint = String.format(EndPoints.GET_TABLE_DISPLAY_HEADER, user.getCpnyCode());
		GsonRequest<DisplayHeaderResponse> serverRequest = new GsonRequest<DisplayHeaderResponse>(
				Method.GET,
				endPoint,
				null,
				DisplayHeaderResponse.class,
				response -> {
					if (response.getList() != null && !response.getList().isEmpty()) {
						insertLoc("SLDH", "Load response thanh cong", "true");
						// This is the same delete-then-insert replacement used by the other steps,
						// applied only when the list is non-empty.
						deleteDisplayHeader();
						insertDisplayHeader(response.getList());
					} else {
						progress = 48;

						progressBar.setProgress(progress);
						txtProcess.setText(String.valueOf(progress) + " %");
						showDialog(progress);

						loadDisplayDetail();
					}
				},
				error -> {
					insertLoc("FLDH","Load DisplayHeader that bai","false");
					insertLoc("OFF","Khong the ket noi internet","false");
					showDialogErrorSync("Load DisplayHeader");
					MsgUtils.logAndShowErrorMessage(getActivity(), error);
				},
				getFragmentManager(),
				null
		);
		serverRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		serverRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(serverRequest, "main_activity_requests");
	}


	private void insertDisplayHeader(List<DisplayHeader> list) {
		int cont = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int i=0; i<list.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("DisplayCode", list.get(i).getDisplayCode());
				cv.put("DisplayDescr", list.get(i).getDisplayDescr());
				// DisplaySeqCode is always written as an empty string, whatever the server sent.
				// DisplayDetail writes it the same way.
				cv.put("DisplaySeqCode", "");
				cv.put("DisplayName", list.get(i).getDisplayName());
				cv.put("DisplayBreakCode", list.get(i).getDisplayBreakCode());
				cv.put("DisplayStartDate", list.get(i).getDisplayStartDate());
				cv.put("DisplayEndDate", list.get(i).getDisplayEndDate());
				cv.put("RegStartDate", list.get(i).getRegStartDate());
				cv.put("RegEndDate", list.get(i).getRegEndDate());
				long newRowId = database.insert("DisplayHeader", null, cv);
				if (newRowId == -1) {
					insertLoc("FIDH", "Them DisplayHeader that bai", "false");
					showDialogErrorSync("Insert DisplayHeader");
					break;
				}
				cont++;
				Log.i("kqua", "Newly inserted DisplayHeader row id: " + newRowId);
			}
			database.setTransactionSuccessful();
		}catch (Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if(cont ==list.size()) {
			insertLoc("SIDH", "Them DisplayHeader thanh cong", "true");
			progress = 48;

			progressBar.setProgress(progress);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);

			loadDisplayDetail();
		}
	}
	private void loadDisplayDetail() {
		// The request is scoped by both company code and user code, so each user gets only their
		// own display registrations.
		String endPoint = String.format(EndPoints.GET_TABLE_DISPLAY_DETAIL, user.getCpnyCode(), user.getUserCode());
		GsonRequest<DisplayDetailResponse> serverRequest = new GsonRequest<DisplayDetailResponse>
				(
						Method.GET,
						endPoint,
						null,
						DisplayDetailResponse.class,
						response -> {
							if (response.getList() != null && !response.getList().isEmpty()) {
								insertLoc("SLDD","Load DisplayDetail thanh cong","true");
								deleteDisplayDetail();
								insertDisplayDetail(response.getList());

							} else {
								progress = 50;

								progressBar.setProgress(progress);
								txtProcess.setText(String.valueOf(progress) + " %");
								showDialog(progress);
								
								loadReason();
							}
						},
						new Response.ErrorListener()
						{
							@Override
							public void onErrorResponse(VolleyError error)
							{
								insertLoc("FLDD","Load DisplayDetail that bai","false");
								insertLoc("OFF","Khong the ket noi internet","false");
								showDialogErrorSync("Load deleteDisplayDetail");
								MsgUtils.logAndShowErrorMessage(getActivity(),error);
							}
						},
						getFragmentManager(),
						null
				);
		serverRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		serverRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(serverRequest, "main_activity_requests");
	}

	private void insertDisplayDetail(List<DisplayDetail> list) {
		int cont = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int i=0; i<list.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("DisplayCode", list.get(i).getDisplayCode());
				cv.put("CustCode", list.get(i).getCustCode());
				cv.put("DisplaySeqCode", "");
				cv.put("DisplayBreakCode", list.get(i).getDisplayBreakCode());
				cv.put("Status", list.get(i).getStatus());
				// Rows that come from the server are marked as synced. This marking tells them
				// apart from rows created on the device.
				cv.put("IsSync", "true");
				long newRowId = database.insert("DisplayDetail", null , cv);
				if (newRowId == -1) {
					insertLoc("FIDD","Them DisplayDetail that bai","false");
					showDialogErrorSync("Insert DisplayDetail");
					break;
				}
				cont++;
				Log.i("kqua", "Newly inserted DisplayDetail row id: " + newRowId);
			}
			database.setTransactionSuccessful();
		}catch (Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if(cont == list.size()) {
			insertLoc("SIDD","Them DisplayDetail thanh cong","true");
			progress = 50;
				progressBar.setProgress(progress);
				txtProcess.setText(String.valueOf(progress) + " %");
				showDialog(progress);
			loadReason();
		}
	}

	private void loadReason() {
		// The format argument is an empty string, so whatever placeholder the endpoint has is
		// filled with nothing.
		String endPoint = String.format(EndPoints.GET_TABLE_REASON, "");
		GsonRequest<ReasonsResponse> serverRequest = new GsonRequest<ReasonsResponse>(
				Method.GET,
				endPoint,
				null,
				ReasonsResponse.class,
				new Response.Listener<ReasonsResponse>() {
					@Override
					public void onResponse(ReasonsResponse response) {
						if (response.getList() != null && !response.getList().isEmpty()) {
							insertLoc("SLRS","Load ReasonsResponse thanh cong","true");
							deleteReasons();
							insertReasons(response.getList());
						} else {
							progress = 52;
								progressBar.setProgress(progress);
								txtProcess.setText(String.valueOf(progress) + " %");
								showDialog(progress);
							loadWhseLoc();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						insertLoc("FLRS","Load Reasons that bai","false");
						insertLoc("OFF","Khong the ket noi internet","false");
						showDialogErrorSync("Load Reasons");
						MsgUtils.logAndShowErrorMessage(getActivity(), error);
					}
				},
				getFragmentManager(),
				null
		);
		serverRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		serverRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(serverRequest, "main_activity_requests");
	}

	/**
	 * Inserts Reason rows. On full success it sets progress to 52% and loads WhseLoc.
	 */
	private void insertReasons(List<Reason> list) {
		int cont = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int i = 0; i < list.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("Code", list.get(i).getCode());
				cv.put("Descr", list.get(i).getDescr());
				cv.put("Type", list.get(i).getType());
				cv.put("Status", list.get(i).getStatus());
				long newRowId = database.insert("Reason", null, cv);
				if (newRowId == -1) {
					insertLoc("FIRS","Them Reason that bai","false");
					showDialogErrorSync("Insert Reason");
					break;
				}
				cont++;
				Log.i("kqua", "Newly inserted Reason row id: " + newRowId);
			}
			database.setTransactionSuccessful();
		}catch (Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if(cont ==list.size()) {
			insertLoc("SIRS","Them Reason thanh cong","true");
			progress = 52;

				progressBar.setProgress(progress);
				txtProcess.setText(String.valueOf(progress) + " %");
				showDialog(progress);

			loadWhseLoc();
		}
	}
	private void loadWhseLoc() {
		// The placeholder is filled with an empty string here, in the same way as the Reason
		// endpoint.
		String endPoint = String.format(EndPoints.GET_WHSELOC, "");
		GsonRequest<WhseLocsResponse> serverRequest = new GsonRequest<WhseLocsResponse>(
				Method.GET,
				endPoint,
				null,
				WhseLocsResponse.class,
				new Response.Listener<WhseLocsResponse>() {
					@Override
					public void onResponse(WhseLocsResponse response) {
						if (response.getList() != null && !response.getList().isEmpty()) {
							insertLoc("SLWL","Load WhseLocs thanh cong","true");
							deleteWhseloc();
							insertWhseLocs(response.getList());
						} else {
							progress = 54;

								txtProcess.setText(String.valueOf(progress) + " %");
								progressBar.setProgress(progress);
								showDialog(progress);
							loadTax();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Unlike the other error listeners, this one does not call MsgUtils, so
						// only the sync error dialog is shown.
						insertLoc("FLWL","Load WhseLocs that bai","false");
						insertLoc("OFF","Khong the ket noi internet","false");
						showDialogErrorSync("Load WhseLocs");
					}
				},
				getFragmentManager(),
				null
		);
		serverRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		serverRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(serverRequest, "main_activity_requests");
	}

	/**
	 * Inserts WhseLoc rows. On full success it sets progress to 54% and moves on to loadTax, the
	 * last step shown here.
	 */
	private void insertWhseLocs(List<WhseLocs> list) {
		int cont = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int i=0; i<list.size(); i++) {
				ContentValues cv = new ContentValues();
				cv.put("Code", list.get(i).getCode());
				cv.put("Descr", list.get(i).getDescr());
				cv.put("SiteCode", list.get(i).getSiteCode());
				cv.put("AllowSales", list.get(i).getAllowSales());
				cv.put("AllowExp", list.get(i).getAllowExp());
				cv.put("AllowPromotion", list.get(i).getAllowPromotion());
				cv.put("Status", list.get(i).getStatus());
				long newRowId = database.insert("WhseLoc", null , cv);
				if (newRowId == -1) {
					showDialogErrorSync("Insert WhseLoc");
					insertLoc("FIWL","Insert WhseLoc thất bại","false");
					break;
				}
				cont++;
				Log.i("kqua", "Newly inserted WhseLoc row id: " + newRowId);
			}
			database.setTransactionSuccessful();
		}catch (Exception e){
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if(cont == list.size()) {
			insertLoc("SIWL","Insert WhseLoc thành công","true");
			progress = 54;
				txtProcess.setText(String.valueOf(progress) + " %");
				progressBar.setProgress(progress);
				showDialog(progress);
			loadTax();
		}
	}

	/*
	 * Dialog that runs the sync as a chain of steps: location tracking, then outlet pictures, then
	 * display detail; a separate image step later leads on to the customer table. Each step starts the
	 * next one only from its success path. Any failure records a log row through insertLoc and shows
	 * the error dialog, which ends the chain.
	 *
	 * progress:
	 * This is the overall sync percentage shown on the bar. The location step sets it to 8, the
	 * outlet step to 10 and the image upload to 19. It is static, so its value survives from one
	 * dialog instance to the next.
	 */

	private void getDataLocationTracking(){
		try {
			// The list is static and shared, so it is cleared first to drop rows from an earlier
			// run. It must already be created before this runs; clear() on a null list throws and
			// ends up in the empty catch.
			list.clear();
			database.beginTransaction();
			Cursor cursor = database.rawQuery(getString(R.string.GetLocationTracking), null);
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				String CpnyCode = cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode")) ;
				String UserCode = cursor.getString(cursor.getColumnIndexOrThrow("UserCode")) ;
				String CustCode = cursor.getString(cursor.getColumnIndexOrThrow("CustCode"));
				String Type = cursor.getString(cursor.getColumnIndexOrThrow("Type")) ;
				String SessionNbr = cursor.getString(cursor.getColumnIndexOrThrow("SessionNbr")) ;
				String SessionTime = cursor.getString(cursor.getColumnIndexOrThrow("SessionTime"));
				String BatteryPercent = cursor.getString(cursor.getColumnIndexOrThrow("BatteryPercent"));
				String NetworkStatus = cursor.getString(cursor.getColumnIndexOrThrow("NetworkStatus"));
				double Latitude = cursor.getDouble(cursor.getColumnIndexOrThrow("Lat"));
				double Longitude = cursor.getDouble(cursor.getColumnIndexOrThrow("Lng"));
				double Accuracy = cursor.getDouble(cursor.getColumnIndexOrThrow("Accuracy"));
				String Note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
				long ID = cursor.getLong(cursor.getColumnIndexOrThrow("ID"));

				// Keep only one record per customer, type and day
				long matchingCount = list.stream()
						.filter(locationTracking ->
								Objects.equals(locationTracking.getCustCode(), CustCode)
										&& Objects.equals(locationTracking.getType(), Type)
										&& Objects.equals(SessionTime.split(" ")[0],
										locationTracking.getSessionTime().split(" ")[0])
						).count();
				// This keeps only the first row the query returns for each customer, type and day.
				// The day is the SessionTime text before the first space. For example, "D1 08:00"
				// and "D1 17:30" for the same customer and type share the key "D1", so only the
				// first row is kept.
				if (matchingCount == 0) {
					LocationTracking locationTracking = new LocationTracking(CpnyCode, UserCode, CustCode, Type,
							SessionNbr, SessionTime, BatteryPercent, NetworkStatus,
							Latitude, Longitude, Accuracy, Note,ID);
					list.add(locationTracking);
				}
			}
			database.setTransactionSuccessful();
			cursor.close();
		}catch (Exception ex){
		}
		finally {
			database.endTransaction();
		}

		// This runs even if reading failed, because the catch is empty. The list may then be
		// partly filled or empty, and an empty list skips straight to the outlet step.
		syncLocation(list);
	}

	private void syncLocation(List<LocationTracking> list){
		// An empty list means there is nothing to send, so progress moves to 8 and the outlet step
		// starts at once. A non-empty list with a null user sends nothing and starts no later
		// step.
		if(list.size() > 0) {
			if (user != null) {
				JSONObject jsonMaster = new JSONObject();
				try {

					jsonMaster.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
					jsonMaster.put("UserCode",user.getUserCode());

					JSONArray listJsonItem = new JSONArray();
					// add item detail to json
					for (LocationTracking item : list) {
						// Only rows not yet synced go into the payload. The same isSync test in
						// updateLocation picks which rows get marked.
						if(!item.isSync()) {
							JSONObject jsonItem = new JSONObject();
							jsonItem.put("CpnyCode", item.getCpnyCode());
							jsonItem.put("SalesmanCode", item.getUserCode());
							jsonItem.put("CustomerCode", item.getCustCode());
							jsonItem.put("VisitDate", item.getSessionTime());
							jsonItem.put("Type", item.getType());
							jsonItem.put("CheckTime", item.getSessionTime());
							jsonItem.put("BatteryPercent", item.getBatteryPercent());
							jsonItem.put("NetworkStatus", item.getNetworkStatus());
							jsonItem.put("Lat", item.getLat());
							jsonItem.put("Lng", item.getLng());
							jsonItem.put("Accuracy", item.getAccuracy());
							jsonItem.put("Note", item.getNote());
							listJsonItem.put(jsonItem);
						}
						// The same array is put again on every pass, so the key ends up holding
						// all the collected items. If every item is already synced, the key still
						// holds an empty array.
						jsonMaster.put("ListPLTracking", listJsonItem);
					}
					Log.d("kquaaa", jsonMaster.toString());
				} catch (JSONException e) {
					MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
					return;
				}
				//Url API
				String regUrl = String.format(EndPoints.INSERT_TABLE_LOCATION_TRACKING);

				JsonRequest jsonReq = new JsonRequest(Request.Method.POST, regUrl, jsonMaster,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									// Success is read as text and compared without regard to case.
									// A missing Success or MessageCode field throws JSONException,
									// which is only printed, so the chain stops with no error
									// dialog.
									if (response.getString("Success").equalsIgnoreCase("false")) {
										String msg = response.getString("MessageCode");
										insertLoc("FULLT","Upload locationtracking sai du lieu","false");
										showDialogErrorSync("Upload Location");
										MsgUtils.showToast(getActivity(), 1, msg, MsgUtils.ToastLength.LONG);

									} else {
										insertLoc("SULLT","Upload locationtracking thanh cong","true");
										updateLocation(list);
									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								// A transport error writes two log rows, one for the failed upload
								// and one for the lost connection.
								insertLoc("FULLT","Upload locationtracking that bai","false");
								insertLoc("OFF","Khong the ket noi internet","false");
								showDialogErrorSync("Upload Location");
								MsgUtils.logAndShowErrorMessage(getActivity(), error);
							}
						},
						getFragmentManager(),
						user.getAccessToken());


				jsonReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
				// Caching is off so that each sync POST reaches the server rather than being
				// answered from the cache.
				jsonReq.setShouldCache(false);
				// Adding request to request queue
				MyApplication.getInstance().addToRequestQueue(jsonReq, "product_requests");
			}
		}
		else
		{
			progress = 8;
			progressBar.setProgress(progress);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			getOutlet();
		}
	}
	private void updateLocation(List<LocationTracking> list){
		int checkInsert=0;
		long rowID;
		try {
			// A non-exclusive transaction lets other connections keep reading while the IsSync
			// flags are written.
			database.beginTransactionNonExclusive();
			for(int i=0; i< list.size();i++)
			{
				if(!list.get(i).isSync()) {
					ContentValues values = new ContentValues();
					values.put("IsSync", "true");

					// The match is on user, customer, company and session time. Every row sharing
					// those values is marked, including rows dropped by the per-day filter only if
					// their time is exactly the same.
					String where = "UserCode = ? AND CustCode = ? AND CpnyCode = ? AND SessionTime = ?";
					String[] whereArgs = new String[]{
							String.valueOf(list.get(i).getUserCode()),
							String.valueOf(list.get(i).getCustCode()),
							String.valueOf(list.get(i).getCpnyCode()),
							String.valueOf(list.get(i).getSessionTime())};
					rowID = database.update("LocationTracking", values, where, whereArgs);
					// SQLiteDatabase.update returns the number of rows changed. The result is
					// compared with -1, and the loop stops at the first such result.
					if (rowID == -1) {
						insertLoc("FUDLT","Update Status Sync LocationTracking that bai","false");
						showDialogErrorSync("Update Location");
						break;
					}

					checkInsert += 1;
					Log.i("kqua", "Newly update LocationTracking row id: " + rowID);
				}
			}
			database.setTransactionSuccessful();
		}
		catch (Exception ex){
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
		finally {
			database.endTransaction();
		}
		// The next step starts only when the count equals the full list size. The count grows only
		// for rows that were not synced, so any row already marked keeps the chain from going on.
		if(checkInsert== list.size()){
			insertLoc("SUDLT","Update Status Sync LocationTracking thanh cong","true");
			progress = 8;
			progressBar.setProgress(progress);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			getOutlet();
		}
	}

	private void getOutlet() {
		try {
			// The list is static and shared, so it is cleared before it is filled again. The same
			// rule applies as for the location list: it must already exist.
			outletPicsTrackingList.clear();
			database.beginTransaction();
			Cursor cursor = database.rawQuery(String.format(getString(R.string.GetOutlet)), null);
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				String CpnyCode = cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode"));
				String UserCode = cursor.getString(cursor.getColumnIndexOrThrow("UserCode"));
				String CustCode = cursor.getString(cursor.getColumnIndexOrThrow("CustCode"));
				String VisitDate = cursor.getString(cursor.getColumnIndexOrThrow("VisitDate"));
				String TypeOfShootID = cursor.getString(cursor.getColumnIndexOrThrow("TypeOfShootID"));
				String ImageName = cursor.getString(cursor.getColumnIndexOrThrow("ImageName"));
				String SessionTime = cursor.getString(cursor.getColumnIndexOrThrow("SessionTime"));
				String Note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
				String IsClose = cursor.getString(cursor.getColumnIndexOrThrow("IsClose"));
				String ReasonCode = cursor.getString(cursor.getColumnIndexOrThrow("ReasonCode"));
				OutletPicsTracking outletPicsTracking = new OutletPicsTracking(CpnyCode, UserCode, CustCode,
						VisitDate,TypeOfShootID,ImageName, SessionTime, Note, IsClose,ReasonCode);
				outletPicsTrackingList.add(outletPicsTracking);
			}
			database.setTransactionSuccessful();
			cursor.close();
		}catch (Exception ex){
			Toast.makeText(getActivity(),ex.getMessage(),Toast.LENGTH_SHORT).show();
		}
		finally {
			database.endTransaction();
		}

		// This is called even after a read failure. A failure there shows only a toast, so the
		// upload works with whatever rows were loaded.
		UploadOutlet(outletPicsTrackingList);
	}

	private void UploadOutlet(List<OutletPicsTracking> list) {
		// With no outlet rows, progress moves to 10 and the display step starts without a network
		// call.
		if(list.size() > 0) {
			if (user != null) {
				JSONObject jsonMaster = new JSONObject();
				try {
					jsonMaster.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
					jsonMaster.put("UserCode", user.getUserCode());
					JSONArray listJsonItem = new JSONArray();
					for (OutletPicsTracking item : list) {
						JSONObject jsonItem = new JSONObject();
						jsonItem.put("CpnyCode", item.getCpnyCode());
						jsonItem.put("SalesmanCode", item.getUserCode());
						jsonItem.put("CustomerCode", item.getCustCode());
						jsonItem.put("VisitDate", item.getVisitDate());
						jsonItem.put("TypeOfShoot", item.getTypeOfShootID());
						jsonItem.put("Image", item.getImageName());
						jsonItem.put("CaptureTime", item.getSessionTime());
						jsonItem.put("Note", item.getNote());
						// Every outlet row is sent with Status "N", whatever is stored locally.
						jsonItem.put("Status", "N");
						jsonItem.put("IsClose", item.getIsClose());
						jsonItem.put("ReasonCode", item.getReasonCode());

						listJsonItem.put(jsonItem);
						jsonMaster.put("ListPOPTracking", listJsonItem);
					}
					Log.d("kquaaa", jsonMaster.toString());
				} catch (JSONException e) {
					MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
					return;
				}
				//Url API
				String regUrl = EndPoints.INSERT_TABLE_OUTLETTRACKING;
				JsonRequest jsonReq = new JsonRequest(Request.Method.POST, regUrl, jsonMaster,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									if (response.getString("Success").equalsIgnoreCase("false")) {
										String msg = response.getString("MessageCode");
										insertLoc("FULOL", "Upload Outlet sai du lieu", "false");
										showDialogErrorSync("Upload Outlet");
										MsgUtils.showToast(getActivity(), 1, msg, MsgUtils.ToastLength.LONG);

									} else {
										insertLoc("SULOL", "Upload Outlet thanh cong", "true");
										updateIsSyncOutlet(list);

									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}, error -> {
						insertLoc("FULOL", "Upload Outlet that bai", "false");
						insertLoc("OFF", "Khong the ket noi internet", "false");
						showDialogErrorSync("Upload Outlet");
						MsgUtils.logAndShowErrorMessage(getActivity(), error);
					}, getFragmentManager(),
						user.getAccessToken());

				jsonReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
				jsonReq.setShouldCache(false);
				// Adding request to request queue
				MyApplication.getInstance().addToRequestQueue(jsonReq, "product_requests");
			}
		}else {
			progress = 10;
			progressBar.setProgress(progress);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			getDisplayDetail();
		}
	}

	private void updateIsSyncOutlet(List<OutletPicsTracking> list) {
		int checkInsert = 0;
		long rowID;
		try {
			database.beginTransactionNonExclusive();
			// Unlike the location update, every row in the list is marked here with no isSync
			// check, so the full list size can be reached.
			for (int i = 0; i < list.size(); i++) {
					ContentValues values = new ContentValues();
					values.put("IsSync", "true");
					// ImageName is the only key, so every row with that name is marked as synced.
					String where = "ImageName = ?";
					String[] whereArgs = new String[]{String.valueOf(list.get(i).getImageName())};
					rowID = database.update("OutletPicsTracking", values, where, whereArgs);
					if (rowID == -1) {
						insertLoc("SUDOL", "Update IsSync Outlet that bai", "false");
						showDialogErrorSync("Update IsSync Outlet");
						break;
					}

					checkInsert++;
					Log.i("kqua", "Newly update OuletPicsTracking row id: " + rowID);

			}
			database.setTransactionSuccessful();
		} catch (Exception ex) {
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if (checkInsert == list.size()) {
			insertLoc("FUDOL", "Update IsSync Outlet thanh cong", "true");
			progress = 10;
			progressBar.setProgress(progress);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			getDisplayDetail();
		}
	}

	private void uploadImage()
	{
		List<JSONObject> listImageUrl = getImageUploadInfo();
		// A null list means the pending images could not be read. It is treated as an upload
		// failure.
		if(listImageUrl == null) {

			insertLoc("FULIM","Upload Image that bai","false");
			showDialogErrorSync("Upload Image Fail");
			return;
		}
		String folderPath = Utils.getFolderImages() + "/";

		List<File> listFile = new ArrayList<>();
		List<Uri> listUri = new ArrayList<>();
		List<String> noListUri = new ArrayList<>();
		for (int i = 0; i < listImageUrl.size(); i++) {
			try {
				String imageName = listImageUrl.get(i).getString("ImageName");
				// On Android Q and later, images are found through a content Uri. On earlier
				// versions they are found as files under the images folder.
				if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
					Uri uri = Utils.getUriFromFile(imageName,getActivity());
					if(uri != null)
					{
						listUri.add(uri);
					}
					else
					{
						noListUri.add(imageName);
					}

				}
				else
				{
					File file = new File(folderPath + "/" + imageName);
					if (file.exists()) {
						listFile.add(file);
					}
					else
					{
						noListUri.add(imageName);
					}
				}

			} catch (JSONException e) {
				throw new RuntimeException(e);
			}
		}
		// Drop entries whose image file could not be found
		if(!noListUri.isEmpty()) {
			for (String fileName: noListUri) {
				for (int i = 0; i < listImageUrl.size(); i++) {
					try {
						if(fileName.equalsIgnoreCase(listImageUrl.get(i).getString("ImageName"))) {
							listImageUrl.remove(i);
							break;
						}
					} catch (JSONException e) {
						throw new RuntimeException(e);
					}
				}

			}
		}
		// When no image file exists at all, nothing is uploaded and progress stays as it is. The
		// chain goes straight on to the customer table.
		if(listFile.isEmpty() && listUri.isEmpty())
		{ showDialog(progress);
			loadTableCustomer();
			return;
		}
		else {
			// When offline, the upload is recorded as failed and the chain stops there.
			if(isOnline()) {
				JSONObject jsonMaster = new JSONObject();
				try {
					jsonMaster.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
					jsonMaster.put("UserCode", user.getUserCode());
					String base64;
					JSONArray listJsonItem = new JSONArray();
					for (int i = 0; i < listImageUrl.size(); i++) {
						String imageName = listImageUrl.get(i).getString("ImageName");
						BitmapFactory.Options opt = new BitmapFactory.Options();
						try {
							if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q)
							{
								// The entry at position i of listUri is taken as the image for
								// listImageUrl at position i. The two lists must stay in the same
								// order and have the same length.
								ImageDecoder.Source source = ImageDecoder.createSource(getContext().getContentResolver(), listUri.get(i));
								Bitmap bitmap =ImageDecoder.decodeBitmap(source);
								base64 = ImageUtils.convertImageToBase64(bitmap);
							}
							else
							{
								Bitmap bitmap = BitmapFactory.decodeFile(folderPath + "/" + imageName, opt);
								base64 = ImageUtils.convertImageToBase64(bitmap);
							}

							JSONObject jsonItem = new JSONObject();
							jsonItem.put("Base64", base64);
							jsonItem.put("ImageName", imageName);
							jsonItem.put("CustCode", listImageUrl.get(i).getString("CustCode"));


							listJsonItem.put(jsonItem);
						} catch (JSONException | IOException ex) {
							MsgUtils.showToast(getActivity(), 2, ex.getMessage(), MsgUtils.ToastLength.SHORT);
							insertLoc("FULIM","Upload Image that bai","false");
							showDialogErrorSync("Upload Image Fail");
							return;
						}

					}
					jsonMaster.put("ListImageInfo", listJsonItem);
					//Url API
					String regUrl = EndPoints.UPLOAD_IMAGE_BASE64;

					JsonRequest jsonReq = new JsonRequest(Request.Method.POST, regUrl, jsonMaster,
							response -> {
								try {
									if (response.getString("Success").equalsIgnoreCase("false")) {
										insertLoc("FULIM","Upload Image that bai","false");
										showDialogErrorSync("Upload Image Fail");

									} else {
										// On success the rows of the images sent are marked
										// synced. Images dropped as missing wait for the next sync.
										updateIsSyncImageTable("OutletPicsTracking", "true", listImageUrl);
										updateIsSyncImageTable("POSMTracking", "true", listImageUrl);
										updateIsSyncImageTable("DisplayTracking", "true", listImageUrl);
										updateIsSyncTable("CustomerImage", "true", listImageUrl);
										// This counts successful image uploads made by this dialog
										// instance.
										count++;
										insertLoc("SULIM","Upload Image thanh cong","true");
										progress = 19;
										progressBar.setProgress(progress);
										txtProcess.setText(String.valueOf(progress) + " %");
										showDialog(progress);
										loadTableCustomer();

									}

								} catch (JSONException e) {
									e.printStackTrace();
								}
							},
							new Response.ErrorListener() {
								@Override
								public void onErrorResponse(VolleyError error) {
									insertLoc("FULIM","Upload Image that bai","false");
									showDialogErrorSync("Upload Image Fail");

								}
							});

					// The shared default retry policy applies. A retried POST can resend the same
					// images.
					jsonReq.setRetryPolicy(MyApplication.getDefaultRetryPolice());
					jsonReq.setShouldCache(false);
					// Adding request to request queue
					MyApplication.getInstance().addToRequestQueue(jsonReq, "product_requests");
				} catch (JSONException e) {
					MsgUtils.showToast(getActivity(), 2, e.getMessage(), MsgUtils.ToastLength.SHORT);
					insertLoc("FULIM","Upload Image that bai","false");
					showDialogErrorSync("Upload Image Fail");
					return;
				}
			}
			else
			{
				insertLoc("FULIM","Upload Image that bai","false");
				showDialogErrorSync("Upload Image Fail");
			}
		}
	}

	/*
	 * Dialog that uploads the pending rows as a chain of steps. Each step starts the next one only
	 * from its success path or its empty path, so any failure stops the chain at that step. The shared
	 * static fields carry progress and lists between the steps.
	 *
	 * progress:
	 * Progress is a percentage shown in the dialog and the bar. Each step sets a fixed value (13,
	 * 14, 16) once it has finished, whether it uploaded something or found nothing to send.
	 */

	/**
	 * Collects the name and customer code of every image not yet synced from four tables into one
	 * list of uniform JSON objects. CustomerImage uses the columns Image and CustomerCode and the
	 * flag IsSync, so each is mapped onto the ImageName/CustCode keys.
	 */
	private List<JSONObject> getImageUploadInfo() {
		String imageName = null;
		String custCode = null;
		List<JSONObject> imageList = new ArrayList<>();
		try {
			// Any error is swallowed by the catch below and the images read so far are still
			// returned. The transaction is then ended without being marked successful, which only
			// rolls back, because nothing here writes.
			database.beginTransactionNonExclusive();
			// Get outlet images
			Cursor cursorImage = database.rawQuery("SELECT * FROM OutletPicsTracking WHERE IsSyncImage = 'false'", null);
			// getCount and moveToPosition walk the rows in order. A table with no matching rows
			// adds nothing.
			for (int i = 0; i < cursorImage.getCount(); i++) {
				cursorImage.moveToPosition(i);
				imageName = cursorImage.getString(cursorImage.getColumnIndexOrThrow("ImageName"));
				custCode = cursorImage.getString(cursorImage.getColumnIndexOrThrow("CustCode"));
				JSONObject imgJSON = new JSONObject();
				imgJSON.put("ImageName", imageName);
				imgJSON.put("CustCode", custCode);
				imageList.add(imgJSON);
			}
			// Get Posm images
			Cursor cursorPosm = database.rawQuery("SELECT * FROM POSMTracking WHERE IsSyncImage = 'false'", null);
			for (int i = 0; i < cursorPosm.getCount(); i++) {
				cursorPosm.moveToPosition(i);
				imageName = cursorPosm.getString(cursorPosm.getColumnIndexOrThrow("ImageName"));
				custCode = cursorPosm.getString(cursorPosm.getColumnIndexOrThrow("CustCode"));
				JSONObject imgJSON = new JSONObject();
				imgJSON.put("ImageName", imageName);
				imgJSON.put("CustCode", custCode);
				imageList.add(imgJSON);
			}
			// Get Display images
			Cursor cursorDisplay = database.rawQuery("SELECT * FROM DisplayTracking WHERE IsSyncImage = 'false'", null);
			for (int i = 0; i < cursorDisplay.getCount(); i++) {
				cursorDisplay.moveToPosition(i);
				imageName = cursorDisplay.getString(cursorDisplay.getColumnIndexOrThrow("ImageName"));
				custCode = cursorDisplay.getString(cursorDisplay.getColumnIndexOrThrow("CustCode"));
				JSONObject imgJSON = new JSONObject();
				imgJSON.put("ImageName", imageName);
				imgJSON.put("CustCode", custCode);
				imageList.add(imgJSON);
			}
			// Get Customer images
			Cursor cursorCustomer = database.rawQuery("SELECT * FROM CustomerImage WHERE IsSync = 'false'", null);
			for (int i = 0; i < cursorCustomer.getCount(); i++) {
				cursorCustomer.moveToPosition(i);
				imageName = cursorCustomer.getString(cursorCustomer.getColumnIndexOrThrow("Image"));
				custCode = cursorCustomer.getString(cursorCustomer.getColumnIndexOrThrow("CustomerCode"));
				JSONObject imgJSON = new JSONObject();
				imgJSON.put("ImageName", imageName);
				imgJSON.put("CustCode", custCode);
				imageList.add(imgJSON);
			}
			// Only this cursor is closed here. The outlet, POSM and display cursors are left to be
			// released elsewhere.
			cursorCustomer.close();
			database.setTransactionSuccessful();

		} catch (Throwable ignored) {
		}
		// endTransaction sits outside the try, so it runs even after the catch. If
		// beginTransactionNonExclusive itself threw, this call has no open transaction to end.
		database.endTransaction();
		return imageList;
	}

	/**
	 * First step of this part of the chain: read the display detail rows and pass them to the
	 * upload. The list is empty when the query fails, and the upload then treats it as nothing to
	 * send and moves on.
	 */
	private void getDisplayDetail() { // Upload danh sach display
		List<DisplayDetail> displayDetailList = new ArrayList<>();
		try {
			database.beginTransactionNonExclusive();
			// The SQL text comes from a string resource, so the selected columns must include the
			// five names read below.
			Cursor cursor = database.rawQuery(getString(R.string.GetDisplayDetail), null);
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				DisplayDetail item = new DisplayDetail();
				item.setCustCode(cursor.getString(cursor.getColumnIndexOrThrow("CustCode")));
				item.setDisplayBreakCode(cursor.getString(cursor.getColumnIndexOrThrow("DisplayBreakCode")));
				item.setDisplayCode(cursor.getString(cursor.getColumnIndexOrThrow("DisplayCode")));
				item.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("Status")));
				item.setCpnyCode(cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode")));
				displayDetailList.add(item);
			}
			database.setTransactionSuccessful();
			// The cursor is closed only on the success path. If a read throws, it stays open.
			cursor.close();
		} catch (Exception ex) {
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			database.endTransaction();
		}
		uploadDisplayDetail(displayDetailList);
	}

	/**
	 * An empty list skips the network call and advances to 13 %. With rows but no user, nothing
	 * happens and the chain stops here without any message.
	 */
	private void uploadDisplayDetail(List<DisplayDetail> list) {
		if (list.size() > 0) {
			if (user != null) {
				JSONObject jsonObject = new JSONObject();
				try {
					// CreatedScreen tags the payload with the platform and the app version.
					jsonObject.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
					jsonObject.put("UserCode", user.getUserCode());
					JSONArray jsonArray = new JSONArray();
					for (DisplayDetail item : list) {
						JSONObject jsObj = new JSONObject();
						jsObj.put("DisplayCode", item.getDisplayCode());
						jsObj.put("DisplayBreakCode", item.getDisplayBreakCode());
						jsObj.put("CustCode", item.getCustCode());
						jsObj.put("Status", item.getStatus());
						jsObj.put("CpnyCode", item.getCpnyCode());
						jsonArray.put(jsObj);
					}
					jsonObject.put("ListDisplayCust", jsonArray);

				} catch (JSONException ex) {
					MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
					return;
				}

				String uploadDisplayDetailURL = String.format(EndPoints.UPLOAD_DISPLAYDETAIL);
				JsonRequest postRequest = new JsonRequest(Request.Method.POST, uploadDisplayDetailURL, jsonObject,
						response -> {
							try {
								// The server reports failure in the body with Success="false" and
								// a MessageCode, which is separate from a transport error. Both
								// paths log and show the error dialog and do not continue.
								if (response.getString(KEY_SUCCESS).equalsIgnoreCase("false")) {
									String messageCode = response.getString(KEY_MESSAGE_CODE);
									showDialogErrorSync("Upload Display detail");
									insertLoc("FUDD", "Sai du lieu", "false");
									MsgUtils.showToast(getActivity(), 1, messageCode, MsgUtils.ToastLength.LONG);
								} else {
									insertLoc("SUDD","Upload Display detail thành công","true");
									progress = 13;
									txtProcess.setText(String.valueOf(progress) + " %");
									progressBar.setProgress(progress);
									showDialog(progress);
									// Marks every row of DisplayDetail as synced, not only the
									// rows just sent. Rows added after the read and before this
									// response are marked without being uploaded.
									updateIsSync("DisplayDetail");
									getDisplayImage();
								}
							} catch (JSONException ex) {
								ex.printStackTrace();
							}
						},
						error -> {
							showDialogErrorSync("Upload DisplayDetail");
							// Any Volley error, including a timeout or a server error, is logged
							// as offline here.
							insertLoc("OFF","Không thể kết nối internet","false");
							insertLoc("FUDD", "Upload display that bai", "false");
							MsgUtils.logAndShowErrorMessage(getActivity(), error);
						}, getFragmentManager(), user.getAccessToken());
				postRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
				postRequest.setShouldCache(false);
				MyApplication.getInstance().addToRequestQueue(postRequest, PRODUCT_REQUESTS_TAG);
			}
		} else {
			progress = 13;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			getDisplayImage();
		}
	}

	/**
	 * Sets IsSync='true' on all rows of the named table. The null where-clause means there is no
	 * filter.
	 */
	private void updateIsSync(String nametable) {
		try {
			database.beginTransactionNonExclusive();
			ContentValues values = new ContentValues();
			values.put("IsSync", "true");
			database.update(nametable, values, null, null);
			database.setTransactionSuccessful();
		}
		catch(Exception ex)
		{
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		}
		finally{
			database.endTransaction();
		}
	}

	private void getDisplayImage() //Upload danh sách hình display
	{
		try {
			displayTrackingList.clear();
			// Unlike the other steps, this begins an exclusive transaction, although it only
			// reads.
			database.beginTransaction();
			Cursor cursor = database.rawQuery(getString(R.string.GetDisplayTracking), null);
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				String cpnyCode = cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode"));
				String userCode = cursor.getString(cursor.getColumnIndexOrThrow("UserCode"));
				String custCode = cursor.getString(cursor.getColumnIndexOrThrow("CustCode"));
				String visitDate = cursor.getString(cursor.getColumnIndexOrThrow("VisitDate"));
				String displayCode = cursor.getString(cursor.getColumnIndexOrThrow("DisplayCode"));
				String imageName = cursor.getString(cursor.getColumnIndexOrThrow("ImageName"));
				String sessionTime = cursor.getString(cursor.getColumnIndexOrThrow("SessionTime"));
				String qty = cursor.getString(cursor.getColumnIndexOrThrow("Qty"));
				String note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
				String displayBreakCode = cursor.getString(cursor.getColumnIndexOrThrow("DisplayBreakCode"));
				String status = cursor.getString(cursor.getColumnIndexOrThrow("Status"));
				DisplayTracking displayTrackingItem = new DisplayTracking(cpnyCode, userCode,
						custCode, displayCode, qty, note,
						imageName, sessionTime, status,visitDate,displayBreakCode);
				displayTrackingList.add(displayTrackingItem);
			}
			database.setTransactionSuccessful();
			cursor.close();
		} catch (Exception ex) {
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		// Runs even after a read error, with whatever rows were loaded before it.
		UploadDisplayTracking(displayTrackingList);
	}

	/**
	 * Same pattern as uploadDisplayDetail. Success leads to updating the flags per image, and an
	 * empty list goes straight to 14 %.
	 */
	private void UploadDisplayTracking(final List<DisplayTracking> listB) {
		if (listB.size() > 0) {
			if (user != null) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
					jsonObject.put("UserCode", user.getUserCode());
					JSONArray jsonDisplayArray = new JSONArray();
					for (DisplayTracking item : listB) {
						JSONObject jsObj = new JSONObject();
						jsObj.put("CpnyCode", item.getCpnyCode());
						jsObj.put("SalesmanCode", item.getUserCode());
						jsObj.put("CustomerCode", item.getCustCode());
						jsObj.put("VisitDate", item.getVisitDate());
						jsObj.put("DisplayCode", item.getDisplayCode());
						jsObj.put("Image", item.getImageName());
						// Every record is sent with Mark 0 and Status "N", whatever the local
						// status is.
						jsObj.put("Mark", 0);
						jsObj.put("CaptureTime", item.getSessionTime());
						jsObj.put("Note", item.getNote());
						jsObj.put("DisplayBreakCode", item.getDisplayBreakCode());
						jsObj.put("Status", "N");
						jsObj.put("Qty", item.getQty());
						jsonDisplayArray.put(jsObj);
						// The array is put again on each loop iteration. It is the same array
						// object, so the final payload holds all items, and an empty list never
						// reaches this point.
						jsonObject.put("ListDisplayTracking", jsonDisplayArray);
					}
					Log.d("kquaaa",jsonObject.toString());
				} catch (JSONException ex) {
					MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
					return;
				}

				String insertDisplayTrackingURL = String.format(EndPoints.INSERT_TABLE_DISPLAYTRACKING);
				JsonRequest postRequest = new JsonRequest(Request.Method.POST, insertDisplayTrackingURL, jsonObject,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									if (response.getString(KEY_SUCCESS).equalsIgnoreCase("false")) {
										String messageCode = response.getString(KEY_MESSAGE_CODE);
										insertLoc("FULDT","Upload DisplayTracking sai du lieu","false");
										showDialogErrorSync("Upload DisplayTracking");
										MsgUtils.showToast(getActivity(), 1, messageCode, MsgUtils.ToastLength.LONG);
									} else {
										insertLoc("SULDT","Upload DisplayTracking thanh cong","true");
										updateIsSyncOutletDisplayTracking(listB);
									}
								} catch (JSONException ex) {
									ex.printStackTrace();
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								insertLoc("FULDT","Upload DisplayTracking that bai","false");
								insertLoc("OFF","Khong the ket noi internet","false");
								showDialogErrorSync("Upload DisplayTracking");
								MsgUtils.logAndShowErrorMessage(getActivity(), error);
							}
						}, getFragmentManager(), user.getAccessToken());
				postRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
				postRequest.setShouldCache(false);
				MyApplication.getInstance().addToRequestQueue(postRequest, PRODUCT_REQUESTS_TAG);
			}
		}
		else {
			progress=14;
			progressBar.setProgress(14);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			getPOSMTracking();
		}
	}

	/**
	 * Marks the uploaded rows as synced by image name, so every row sharing that name is updated.
	 * The chain continues only if every row was counted.
	 */
	private void updateIsSyncOutletDisplayTracking(List<DisplayTracking> listB) {
		int numberUpdatedRows=0;
		try {
			database.beginTransactionNonExclusive();
			for (int i = 0; i < listB.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("IsSync", "true");
				long DisplayTrackingID = database.update("DisplayTracking", values, "ImageName = ?",
						new String[]{String.valueOf(listB.get(i).getImageName())});
				// SQLiteDatabase.update returns the number of affected rows, not -1. A name that
				// matches nothing returns 0 and is still counted, so this branch is not reached in
				// practice.
				if (DisplayTrackingID == -1) {
					insertLoc("SUDT","Update IsSync DisplayTracking that bai","false");
					showDialogErrorSync("Update IsSync DisplayTracking");
					break;
				} else {
					numberUpdatedRows++;
				}
				Log.i("kqua", "Newly update DisplayTracking row id: " + DisplayTrackingID);

			}
			// Marked successful even after a break, so updates already made are committed.
			database.setTransactionSuccessful();
		} catch (Exception ex) {
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		// If an exception stops the loop partway, the counts differ and the chain stops silently
		// after the toast.
		if(numberUpdatedRows==listB.size()) {
			insertLoc("FUDDT","Update IsSync DisplayTracking thanh cong","true");
			progress=14;
			progressBar.setProgress(14);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			getPOSMTracking();
		}
	}

	/**
	 * Reads the POSM tracking rows that are waiting to be sent. String.format with no arguments
	 * leaves the resource text unchanged unless it contains % sequences.
	 */
	private void getPOSMTracking() //Upload dữ liệu posm
	{
		try {
		   posmTrackingList.clear();
			database.beginTransaction();
			Cursor cursor = database.rawQuery(String.format(getString(R.string.GetPOSMTracking)), null);
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				String cpnyCode = cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode"));
				String userCode = cursor.getString(cursor.getColumnIndexOrThrow("UserCode"));
				String custCode = cursor.getString(cursor.getColumnIndexOrThrow("CustCode"));
				String visitDate = cursor.getString(cursor.getColumnIndexOrThrow("VisitDate"));
				String productCode = cursor.getString(cursor.getColumnIndexOrThrow("ProductCode"));
				String imageName = cursor.getString(cursor.getColumnIndexOrThrow("ImageName"));
				String sessionTime = cursor.getString(cursor.getColumnIndexOrThrow("SessionTime"));
				String qty = cursor.getString(cursor.getColumnIndexOrThrow("Qty"));
				String position = cursor.getString(cursor.getColumnIndexOrThrow("Position"));
				String description = cursor.getString(cursor.getColumnIndexOrThrow("Description"));
				String status = cursor.getString(cursor.getColumnIndexOrThrow("Status"));
				POSMTracking posmTrackingItem = new POSMTracking(cpnyCode, userCode, custCode, productCode, qty,
						imageName, sessionTime, position, description, status,visitDate);
				posmTrackingList.add(posmTrackingItem);

			}
			database.setTransactionSuccessful();
			cursor.close();
		} catch (Exception ex) {
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		UploadMTracking(posmTrackingList);
	}

	/**
	 * Same flow as UploadDisplayTracking. Success updates the flags per image, and an empty list
	 * goes on to 16 % and then the stock count step.
	 */
	private void UploadMTracking(final List<POSMTracking> listA) {
		if (listA.size() > 0) {
			if (user != null) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
					jsonObject.put("UserCode", user.getUserCode());
					JSONArray jsonPOSMArray = new JSONArray();
					for (POSMTracking item : listA) {
						JSONObject jsObj = new JSONObject();
						jsObj.put("CpnyCode", item.getCpnyCode());
						jsObj.put("SalesmanCode", item.getUserCode());
						jsObj.put("CustomerCode", item.getCustCode());
						jsObj.put("VisitDate", item.getVisitDate());
						jsObj.put("ProductCode", item.getProductCode());
						jsObj.put("Image", item.getImageName());
						jsObj.put("CaptureTime", item.getSessionTime());
						jsObj.put("Position", item.getPosition());
						jsObj.put("Description", item.getDescription());
						jsObj.put("Status", "N");
						jsObj.put("Qty", item.getQty());
						jsonPOSMArray.put(jsObj);
						// The array is put again on each iteration, the same way as for display
						// tracking.
						jsonObject.put("ListPOSMTracking", jsonPOSMArray);
					}
					Log.d("kquaaa",jsonObject.toString());
				} catch (JSONException ex) {
					MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
					return;
				}

				String insertPOSMTrackingURL = String.format(EndPoints.INSERT_TABLE_POSMTRACKING);
				JsonRequest postRequest = new JsonRequest(Request.Method.POST, insertPOSMTrackingURL, jsonObject,
						new Response.Listener<JSONObject>() {
							@Override
							public void onResponse(JSONObject response) {
								try {
									if (response.getString(KEY_SUCCESS).equalsIgnoreCase("false")) {
										String messageCode = response.getString(KEY_MESSAGE_CODE);
										insertLoc("FULPT","Upload POSMTracking sai du lieu","false");
										showDialogErrorSync("Upload POSMTracking");
										MsgUtils.showToast(getActivity(), 1, messageCode, MsgUtils.ToastLength.LONG);
									} else {
										insertLoc("SULPT","Upload POSMTracking thanh cong","true");
										updateIsSyncOutletPOSMTracking(listA);
									}
								} catch (JSONException ex) {
									ex.printStackTrace();
								}
							}
						},
						new Response.ErrorListener() {
							@Override
							public void onErrorResponse(VolleyError error) {
								insertLoc("FULPT","Upload POSMTracking that bai","false");
								insertLoc("OFF","Khong the ket noi internet","false");
								showDialogErrorSync("Upload POSMTracking");
								MsgUtils.logAndShowErrorMessage(getActivity(), error);
							}
						}, getFragmentManager(), user.getAccessToken());
				postRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
				postRequest.setShouldCache(false);
				MyApplication.getInstance().addToRequestQueue(postRequest, PRODUCT_REQUESTS_TAG);
			}
		}
		else {
			progress=16;
			progressBar.setProgress(16);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			getCountStock();
		}
	}

	/**
	 * Same per-image flag update as for DisplayTracking, applied to POSMTracking. The variable
	 * name is carried over from there.
	 */
	private void updateIsSyncOutletPOSMTracking(List<POSMTracking> listA) {
		int numberUpdatedRows=0;
		try {
		   database.beginTransactionNonExclusive();
			for (int i = 0; i < listA.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("IsSync", "true");
				long DisplayTrackingID = database.update("POSMTracking", values, "ImageName = ?",
						new String[]{String.valueOf(listA.get(i).getImageName())});
				if (DisplayTrackingID == -1) {
					insertLoc("SUDPT","Update IsSync POSMTracking that bai","false");
					showDialogErrorSync("Update IsSync POSMTracking");
					break;
				} else {
					numberUpdatedRows++;
				}
				Log.i("kqua", "Newly update POSMTracking row id: " + DisplayTrackingID);

			}
			database.setTransactionSuccessful();
		} catch (Exception ex) {
			Toast.makeText(getActivity(), ex.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	   // Proceeds to the stock count only when every row was counted. An empty listA would pass,
	   // but this method is only reached with a non-empty list.
	   if(numberUpdatedRows==listA.size()) {
			insertLoc("FUDPT","Update IsSync POSMTracking thanh cong","true");
			progress = 16;
			progressBar.setProgress(16);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			getCountStock();
		}
	}

	/*
	 * Hiển thị tiến trình SyncDialog
	 */

	private void getCountStock() {
		Cursor cursor = null;
		try {
			// The list is static and shared across instances, so it is cleared first to keep rows
			// from an earlier sync from being uploaded again.
			outletCountStockList.clear();
			database.beginTransaction();
			cursor = database.rawQuery(getString(R.string.GetCountStockToUpload), null);
			// Rows are read by position from zero to getCount minus one; an empty result leaves
			// the list empty.
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				String CpnyCode = cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode"));
				String UserCode = cursor.getString(cursor.getColumnIndexOrThrow("UserCode"));
				String CustCode = cursor.getString(cursor.getColumnIndexOrThrow("CustCode"));
				String ProductCode = cursor.getString(cursor.getColumnIndexOrThrow("ProductCode"));
				String VisitDate = cursor.getString(cursor.getColumnIndexOrThrow("VisitDate"));
				String Qty = cursor.getString(cursor.getColumnIndexOrThrow("Qty"));
				String Note = cursor.getString(cursor.getColumnIndexOrThrow("Note"));
				String Status = cursor.getString(cursor.getColumnIndexOrThrow("Status"));
				outletCountStockList.add(new OutletCountStock(CpnyCode, CustCode, UserCode, ProductCode, Qty, Note, Status, VisitDate));
			}
			database.setTransactionSuccessful();
			cursor.close();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}

		// The upload runs even when the read above failed, so a failed query leads to an empty
		// list and the empty-list branch, which advances progress to 18 and moves on to the image
		// upload.
		UploadOuletCountStock(outletCountStockList);
	}

	private void UploadOuletCountStock(List<OutletCountStock> stockList) {
		if (stockList.size() > 0) {
			if (null != user) {
				JSONObject params = new JSONObject();
				try {
					// CreatedScreen tags the payload with the app version, as "android_" followed
					// by that version.
					params.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
					params.put("UserCode", user.getUserCode());

					JSONArray jsonArray = new JSONArray();
					for (OutletCountStock data : stockList) {
						JSONObject jsonObject = new JSONObject();
						jsonObject.put("CpnyCode", data.getCpnyCode());
						jsonObject.put("SalesmanCode", data.getUserCode());
						jsonObject.put("CustomerCode", data.getCustCode());
						jsonObject.put("ProductCode", data.getProductCode());
						jsonObject.put("VisitDate", data.getVisitDate());
						jsonObject.put("Qty", data.getQty());
						// Note is always sent empty, whatever is stored in the row.
						jsonObject.put("Note", "");
						jsonObject.put("Status", data.getStatus());
						jsonArray.put(jsonObject);

						params.put("ListOCS", jsonArray);
					}
					Log.d("kquaaa", params.toString());
				} catch (JSONException e) {
					MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
					return;
				}

				String url = String.format(EndPoints.INSERT_OUTLET_COUNT_STOCK);
				JsonRequest request = new JsonRequest(Request.Method.POST, url, params,
						(Response.Listener<JSONObject>) response -> {
							try {
								// The server reports failure in the body as the string "false"
								// while still answering with a success status, so this check is
								// needed on top of the error listener. A missing "Success" key
								// throws JSONException, which is only printed and stops the chain
								// silently.
								if (response.getString("Success").equalsIgnoreCase("false")) {
									String MessageCode = response.getString("MessageCode");

									// Each outcome writes a log row with a short code and a "true"
									// or "false" flag before the dialog and toast are shown.
									insertLoc("FULOLCT", "Upload OuletCountStock sai du lieu", "false");
									showDialogErrorSync("Upload OuletCountStock");
									MsgUtils.showToast(getActivity(), 1, MessageCode, MsgUtils.ToastLength.LONG);
								} else {
									insertLoc("SULOLCT", "Upload OuletCountStock thanh cong", "true");
									// Rows are marked IsSync only after the server reports
									// success, so a failed upload leaves them to be sent again on
									// the next sync.
									startUpdateIssyncOuletCountStock(stockList);
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						},
						error -> {
							insertLoc("FULOLCT", "Upload OuletCountStock that bai", "false");
							// An error response is logged twice: once as an upload failure and
							// once as a lost connection.
							insertLoc("OFF", "Khong the ket noi internet", "false");
							showDialogErrorSync("Upload OuletCountStock");
							MsgUtils.logAndShowErrorMessage(getActivity(), error);
						}, getFragmentManager(), user.getAccessToken());
				// Caching is off because each POST carries new data and must reach the server.
				request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
				request.setShouldCache(false);
				// The request tag groups these uploads so they can be cancelled together through
				// the shared queue.
				MyApplication.getInstance().addToRequestQueue(request, "product_requests");
			}
		} else {
			// This value matches the one set after a successful upload, so the bar reaches 18
			// whether or not there was stock to send.
			progress = 18;
			progressBar.setProgress(progress);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			uploadImage();
		}
	}

	private void getRealtimeGPS() {
		Cursor cursor = null;
		JSONArray jsonArray = new JSONArray();
		try {
			database.beginTransaction();
			cursor = database.rawQuery(getString(R.string.GetRealtimeGPS), null);
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				JSONObject jsonObject = new JSONObject();

				jsonObject.put("UserCode", user.getUserCode());
				String Lat = cursor.getString(cursor.getColumnIndexOrThrow("Lat"));
				String Lng = cursor.getString(cursor.getColumnIndexOrThrow("Lng"));
				jsonObject.put("Lat", Lat);
				jsonObject.put("Lng", Lng);
				jsonObject.put("Accuracy", cursor.getString(cursor.getColumnIndexOrThrow("Accuracy")));
				jsonObject.put("NetworkStatus", cursor.getString(cursor.getColumnIndexOrThrow("NetworkStatus")));
				jsonObject.put("TimeTracking", cursor.getString(cursor.getColumnIndexOrThrow("TimeTracking")));
				jsonObject.put("BatteryPercent", cursor.getInt(cursor.getColumnIndexOrThrow("BatteryPercent")));

				String Address = "";
				// A blank stored address is filled by reverse geocoding from Lat and Lng at upload
				// time. Lat and Lng must parse as doubles, or the exception ends the whole read
				// and nothing is uploaded.
				if (cursor.getString(cursor.getColumnIndexOrThrow("Address")).equalsIgnoreCase("")) {
					// get address
					Address = Utils.getAddressString(getActivity(), Double.parseDouble(Lat), Double.parseDouble(Lng));
				} else {
					Address = cursor.getString(cursor.getColumnIndexOrThrow("Address"));
				}
				jsonObject.put("Address", Address);

				// These keys were already put above; put on a JSONObject replaces the value, so
				// the payload keeps one entry per key.
				jsonObject.put("Accuracy", cursor.getString(cursor.getColumnIndexOrThrow("Accuracy")));
				jsonObject.put("NetworkStatus", cursor.getString(cursor.getColumnIndexOrThrow("NetworkStatus")));
				jsonObject.put("TimeTracking", cursor.getString(cursor.getColumnIndexOrThrow("TimeTracking")));
				jsonObject.put("BatteryPercent", cursor.getInt(cursor.getColumnIndexOrThrow("BatteryPercent")));
				// IsMock is sent as 1 only for the text "True", in any case; any other value,
				// including "False", is sent as 0.
				jsonObject.put("IsMock", cursor.getString(cursor.getColumnIndexOrThrow("IsMock")).equalsIgnoreCase("True") ? 1 : 0);

				jsonObject.put("Model", cursor.getString(cursor.getColumnIndexOrThrow("Lat")));
				jsonObject.put("AndroidVersion", cursor.getString(cursor.getColumnIndexOrThrow("Lat")));

				jsonArray.put(jsonObject);
			}
			database.setTransactionSuccessful();
			cursor.close();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}

		// As with count stock, the upload runs after a failed read too, with whatever rows were
		// added before the failure.
		UploadReatimeGPS(jsonArray);
	}

	private void UploadReatimeGPS(JSONArray jsonArray) {
		// With no GPS rows there is no request, and the chain goes straight on to the customer
		// table at 19 %.
		if (jsonArray.length() > 0) {
			if (null != user) {
				// The rows read so far: the tracker may add more while the upload is in flight.
				final long lastRow = DatabaseUtils.longForQuery(database, "SELECT IFNULL(MAX(rowid), 0) FROM RealTimeGPS", null);
				JSONObject params = new JSONObject();
				try {
					params.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
					params.put("UserCode", user.getUserCode());
					params.put("Model", Utils.getDeviceModel());
					params.put("AndroidVersion", Utils.getAndroidVersion());
					params.put("ListRealTimeGPS", jsonArray);
					Log.d("kquaaa", params.toString());
				} catch (JSONException e) {
					MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
					return;
				}

				String url = String.format(EndPoints.UPLOAD_REALTIME_GPS);
				JsonRequest request = new JsonRequest(Request.Method.POST, url, params,
						(Response.Listener<JSONObject>) response -> {
							try {
								if (response.getString("Success").equalsIgnoreCase("false")) {
									String MessageCode = response.getString("MessageCode");

									insertLoc("FULOLCT", "Upload UploadReatimeGPS sai du lieu", "false");
									showDialogErrorSync("Upload UploadReatimeGPS");
									MsgUtils.showToast(getActivity(), 1, MessageCode, MsgUtils.ToastLength.LONG);
								} else {
									insertLoc("SULOLCT", "Upload UploadReatimeGPS thanh cong", "true");
									// The GPS rows sent are marked synced only on a server success,
									// so after a failure they are sent again on the next run.
									database.execSQL("UPDATE RealTimeGPS SET IsSync = 'true' WHERE IsSync = 'false' AND rowid <= ?", new Object[]{lastRow});

									// The success branch and the empty branch both set 19 and call
									// loadTableCustomer, so both paths reach the same next step.
									progress = 19;
									progressBar.setProgress(progress);
									txtProcess.setText(String.valueOf(progress) + " %");
									showDialog(progress);
									loadTableCustomer();
								}
							} catch (JSONException e) {
								e.printStackTrace();
							}
						},
						error -> {
							insertLoc("FULOLCT", "Upload UploadReatimeGPS that bai", "false");
							showDialogErrorSync("Upload UploadReatimeGPS");
							MsgUtils.logAndShowErrorMessage(getActivity(), error);
						}, getFragmentManager(), user.getAccessToken());
				request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
				request.setShouldCache(false);
				MyApplication.getInstance().addToRequestQueue(request, "product_requests");
			}
		} else {
			progress = 19;
			progressBar.setProgress(progress);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			loadTableCustomer();
		}
	}

	/**
	 * Each step of the sync is chained from the callback of the step before it, and the static
	 * progress field is set to a fixed percentage per step, so changing the order means changing
	 * these numbers too.
	 */
	private void startUpdateIssyncOuletCountStock(List<OutletCountStock> stockList) {
		int row = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int i = 0; i < stockList.size(); i++) {
				String table = "OutletCountStock";
				ContentValues data = new ContentValues();
				data.put("IsSync", "true");
				String conditions = "CustCode = ?";
				String[] conditionArgs = new String[]{String.valueOf(stockList.get(i).getCustCode())};
				// update returns the number of rows changed, so a CustCode that matches no row
				// still counts as a success, and one CustCode can mark several stock rows as
				// synced.
				long newRowId = database.update(table, data, conditions, conditionArgs);
				if (newRowId != -1) {
					row++;
					Log.i("kqua", "Newly update OutletCountStock row id: " + newRowId);
				} else {
					insertLoc("SUDOLCT", "Update IsSync OutletCountStock that bai", "false");
					showDialogErrorSync("Update IsSync OutletCountStock");
					break;
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}

		// The step advances only if every row was counted; a break in the loop leaves row below
		// the list size, so the sync chain stops here after the error dialog. An empty list also
		// passes this check.
		if (row == stockList.size()) {
			insertLoc("FUDOLCT", "Update IsSync OuletCountStock thanh cong", "true");
			progress = 18;
			progressBar.setProgress(progress);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			uploadImage();
		}
	}

	/**
	 * get tax
	 */
	private void loadTax() {
		String url = String.format(EndPoints.GET_TAX);
		GsonRequest<TaxResponse> request = new GsonRequest<>(Request.Method.GET, url, null,
				TaxResponse.class, new Response.Listener<TaxResponse>() {
			@Override
			public void onResponse(TaxResponse taxResponse) {
				// A null or empty tax list keeps the stored Tax rows: the delete and insert happen
				// only when the server sends data, and the flow skips to orders at 56 %.
				if (null != taxResponse.getList() && taxResponse.getList().size() > 0) {
					insertLoc("SLT", "Load Tax thanh cong", "true");
					// The delete runs in its own transaction before the insert, so if the insert
					// then fails the Tax table stays empty until the next successful sync.
					deleteTax();
					insertTax(taxResponse.getList());
				} else {
					progress = 56;
					txtProcess.setText(String.valueOf(progress) + " %");
					progressBar.setProgress(progress);
					showDialog(progress);
					loadOrder();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				insertLoc("FLT", "Load Tax that bai", "false");
				insertLoc("OFF", "Khong the ket noi internet", "false");
				showDialogErrorSync("Load Tax");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
			}
		}, getFragmentManager(), null);
		request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		request.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
	}

	/**
	 * insert tax vào csdl điện thoại
	 * @param list
	 */
	private void insertTax(List<Tax> list) {
		int row = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int i = 0; i < list.size(); i++) {
				String table = "Tax";
				ContentValues data = new ContentValues();
				data.put("Code", list.get(i).getCode());
				data.put("Descr", list.get(i).getDescr());
				data.put("TaxCateCode", list.get(i).getTaxCateCode());
				data.put("TaxRate", list.get(i).getTaxRate());
				data.put("Type", list.get(i).getType());
				data.put("ID", list.get(i).getId());
				data.put("Status", list.get(i).getStatus());
				// insert returns -1 on failure, for example on a constraint clash, which stops the
				// loop; rows inserted before the break are still committed, because
				// setTransactionSuccessful runs after the loop.
				long newRowId = database.insert(table, null, data);
				if (newRowId != -1) {
					row++;
					Log.i("kqua", "Newly inserted Tax row id: " + newRowId);
				} else {
					showDialogErrorSync("Insert Tax");
					insertLoc("FIT", "Insert Tax thất bại", "false");
					break;
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}

		// Loading orders happens only when every tax row was inserted; after a break or an
		// exception the chain stops at the error dialog shown in the loop.
		if (row == list.size()) {
			insertLoc("SIT", "Insert Tax thành công", "true");
			progress = 56;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			loadOrder();
		}
	}

	/**
	 * getdata SI_Cycle
	 */
	private void loadSI_Cycle() {
		String url = String.format(EndPoints.GET_CYCLE);
		GsonRequest<CycleResponse> request = new GsonRequest<>(Request.Method.GET, url, null,
				CycleResponse.class, new Response.Listener<CycleResponse>() {
			@Override
			public void onResponse(CycleResponse cycleResponse) {
				// The same rule as tax: cycles are replaced only when the server returns a
				// non-empty list, otherwise the stored ones stay and the flow goes on at 90 %.
				if (null != cycleResponse.getList() && cycleResponse.getList().size() > 0) {
					insertLoc("SLCL", "Load Cycle thanh cong", "true");
					deleteCycle();
					insertCycle(cycleResponse.getList());
				} else {
					progress = 90;
					txtProcess.setText(String.valueOf(progress) + " %");
					progressBar.setProgress(progress);
					showDialog(progress);
					loadSI_WeekCycle();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				insertLoc("FLCL", "Load Cycle that bai", "false");
				insertLoc("OFF", "Khong the ket noi internet", "false");
				showDialogErrorSync("Load Cycle");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
			}
		}, getFragmentManager(), null);
		request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		request.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
	}

	/**
	 * insert cycle vào csdl điện thoại
	 * @param list
	 */
	private void insertCycle(List<Cycle> list) {
		int row = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int i = 0; i < list.size(); i++) {
				String table = "SI_Cycle";
				ContentValues data = new ContentValues();
				data.put("Year", list.get(i).getYear());
				data.put("Cycle", list.get(i).getCycle());
				data.put("FromDate", list.get(i).getFromDate());
				data.put("ToDate", list.get(i).getToDate());
				data.put("ID", list.get(i).getID());
				long newRowId = database.insert(table, null, data);
				if (newRowId != -1) {
					row++;
					Log.i("kqua", "Newly inserted SI_Cycle row id: " + newRowId);
				} else {
					showDialogErrorSync("Insert SI_Cycle");
					insertLoc("FICL", "Insert SI_Cycle thất bại", "false");
					break;
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}

		// Only a full insert moves on to the week cycle load; a partial insert leaves the rows
		// already written, committed, and stops the chain.
		if (row == list.size()) {
			insertLoc("SICL", "Insert SI_Cycle thành công", "true");
			progress = 90;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			loadSI_WeekCycle();
		}
	}

	/**
	 * load SI_WeekCycle
	 */
	private void loadSI_WeekCycle() {
		String url = String.format(EndPoints.GET_WEEK_CYCLE);
		GsonRequest<WeekCycleResponse> request = new GsonRequest<>(Request.Method.GET, url, null,
				WeekCycleResponse.class, new Response.Listener<WeekCycleResponse>() {
			@Override
			public void onResponse(WeekCycleResponse weekCycleResponse) {
				// A non-empty week-cycle list replaces the table; an empty or null list keeps the
				// stored rows and moves on to customers with no order at 92 %.
				if (null != weekCycleResponse.getList() && weekCycleResponse.getList().size() > 0) {
					insertLoc("SLWCL", "Load SI_WeekCycle thanh cong", "true");
					deleteWeekCycle();
					insertWeekCycle(weekCycleResponse.getList());
				} else {
					progress = 92;
					txtProcess.setText(String.valueOf(progress) + " %");
					progressBar.setProgress(progress);
					showDialog(progress);
					loadCustNoOrder();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				insertLoc("FLWCL", "Load SI_WeekCycle that bai", "false");
				insertLoc("OFF", "Khong the ket noi internet", "false");
				showDialogErrorSync("Load SI_WeekCycle");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
			}
		}, getFragmentManager(), null);
		request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		request.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
	}

	/**
	 * delete week cycle
	 */
	private void deleteWeekCycle() {
		try {
			database.beginTransactionNonExclusive();
			// A null where clause deletes every row of SI_WeekCycle.
			database.delete("SI_WeekCycle", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	/*
	 * Sync dialog: chained sync steps that download each data set, store it in the local
	 * database and move the progress display on to the next step.
	 *
	 * progress:
	 * Static, so its value outlives the dialog instance and is shared by all instances. Each step
	 * overwrites it with a fixed percentage rather than adding to it.
	 *
	 * list:
	 * Static and shared by every instance of this dialog.
	 */

	/**
	 * Replaces the week cycle data row by row. Only when every row inserts does the chain go on to
	 * loadCustNoOrder at 92 %.
	 */
	private void insertWeekCycle(List<Cycle> data) {
		int count = 0;
		try  {
			// Rows are inserted inside one transaction so the whole batch commits together in
			// endTransaction. Note that setTransactionSuccessful is still reached after a failed
			// insert breaks the loop, so rows inserted before the failure are committed.
			database.beginTransactionNonExclusive();
			for (int i = 0; i < data.size(); i++) {

						ContentValues val = new ContentValues();
						val.put("Year", data.get(i).getYear());
						val.put("Cycle", data.get(i).getCycle());
						val.put("Week", data.get(i).getWeek());
						val.put("FromDate", data.get(i).getFromDate());
						val.put("ToDate", data.get(i).getToDate());
						val.put("ID", data.get(i).getID());
						long p = database.insert("SI_WeekCycle", null, val);
						//success dung tra ve id
						if (p != -1)
						{
							count ++;
							Log.i("kqua", "Newly inserted SI_WeekCycle row id: " + p);
						}
						else
						{
							showDialogErrorSync("Insert SI_WeekCycle");
							insertLoc("FICWL", "Insert SI_WeekCycle thất bại", "false");
							break;
						}

			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();

		}
		// Runs after endTransaction, so it only sees the final count. Any failed row breaks the
		// loop early and leaves count short, so the chain stops here and nothing further loads. An
		// empty list gives 0 == 0 and still advances to 92 % and the next step.
		if (count == data.size()){
			insertLoc("SICWL", "Insert SI_WeekCycle thành công", "true");
			progress = 92;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			loadCustNoOrder();
		}

	}

	private void loadCustNoOrder() {
		String url = String.format(EndPoints.GET_CUST_NO_ORDER, user.getUserCode(), Utils.getCurrentDay());

		// A fixed pattern follows for each step. The request is sent; on success the table is
		// deleted and the new data inserted, and the insert method advances the chain. The error
		// listener logs the failure and shows the sync error.
		GsonRequest gsonObjRequest = new GsonRequest<>(
				Request.Method.GET,
				url,
				null,
				CustNoOrderResponse.class,
				new Response.Listener<CustNoOrderResponse>() {
					@Override
					public void onResponse(CustNoOrderResponse response) {
						// A non-empty list replaces the local table: delete first, then insert,
						// and the insert step moves the progress on. A null or empty list leaves
						// the old rows in place and skips straight to the revenue step at 94 %.
						if (response.getList() != null
								&& !response.getList().isEmpty()) {
							insertLoc("SLCNO", "Load CustNoOrder thanh cong", "true");

							// delete all rows in a table
							deleteCustNoOrder();

							insertCustNoOrder(response.getList());

						} else {
							progress = 94;
							txtProcess.setText(String.valueOf(progress) + " %");
							progressBar.setProgress(progress);
							showDialog(progress);
							loadRevenueSaleman();
						}
					}
				}
				, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// loading failed, just show an error message
				insertLoc("FLCNO", "Load CustNoOrder that bai", "false");
				// Every network failure also logs "OFF", so a failed step leaves two log entries,
				// and the chain ends here with no further step called.
				insertLoc("OFF", "Khong the ket noi internet", "false");
				showDialogErrorSync("Load CustNoOrder");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
			}
		}, getFragmentManager(),
				null);
		gsonObjRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		// Caching is turned off so each sync reads current server data instead of a stored
		// response.
		gsonObjRequest.setShouldCache(false);
		// Every step uses the same queue tag, so all sync requests can be cancelled together by
		// that tag.
		MyApplication.getInstance().addToRequestQueue(gsonObjRequest, "main_activity_requests");
	}




	private void insertCustNoOrder(List<CustNoOrder> list) {
		int count = 0;
		try  {
			database.beginTransactionNonExclusive();
			for (int i = 0; i < list.size(); i++) {

				ContentValues val = new ContentValues();
				val.put("CustCode", list.get(i).getCustCode());
				val.put("LastOrderDate", list.get(i).getLastOrderDate());
				val.put("NumOfDate", list.get(i).getNumOfDate());
				val.put("PercentDays", list.get(i).getPercentDays());
				val.put("Flag", list.get(i).getFlag());
				long p = database.insert("CustNoOrder", null, val);
				//success dung tra ve id
				if (p != -1)
				{
					count ++;
					Log.i("kqua", "Newly inserted CustNoOrder row id: " + p);
				}
				else
				{
					showDialogErrorSync("Insert CustNoOrder");
					insertLoc("FICNO", "Insert CustNoOrder thất bại", "false");
					break;
				}

			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();

		}
		// Same rule as the week cycle step: the chain continues only when every row inserted. An
		// empty list cannot reach here from loadCustNoOrder, which only calls this method with a
		// non-empty list.
		if (count == list.size()){
			insertLoc("SICNO", "Insert CustNoOrder thành công", "true");
			progress = 94;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			loadRevenueSaleman();
		}

	}


	private void loadRevenueSaleman() {
		String url = String.format(EndPoints.GET_RENEVUE_SALESMAN, user.getUserCode(), Utils.getCurrentDay());

		GsonRequest gsonObjRequest = new GsonRequest<>(
				Request.Method.GET,
				url,
				null,
				RevenuesSalesmanResponse.class,
				new Response.Listener<RevenuesSalesmanResponse>() {
					@Override
					public void onResponse(RevenuesSalesmanResponse response) {
						// Only null is checked here because the response holds one object, not a
						// list. A null object keeps the old revenue row and goes on to the item
						// site step at 96 %.
						if (response.getRevenuesSalesman() != null
								) {
							insertLoc("SLRVN", "Load RevenueSaleman thanh cong", "true");

							// delete all rows in a table
							deleteRevenueSaleman();

							insertRevenueSaleman(response);

						} else {
							progress = 96;
							txtProcess.setText(String.valueOf(progress) + " %");
							progressBar.setProgress(progress);
							showDialog(progress);
							//item site
							loadItemSite();
						}
					}
				}
				, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// loading failed, just show an error message
				insertLoc("FLRNV", "Load RevenueSaleman that bai", "false");
				insertLoc("OFF", "Khong the ket noi internet", "false");
				showDialogErrorSync("Load RevenueSaleman");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
			}
		}, getFragmentManager(),
				null);
		gsonObjRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		gsonObjRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(gsonObjRequest, "main_activity_requests");
	}




	/**
	 * Stores a single revenue row, not a list. Unlike the list inserts there is no loop, so count
	 * can only be 0 or 1.
	 */
	private void insertRevenueSaleman(RevenuesSalesmanResponse response) {
		int count = 0;
		try  {
			database.beginTransactionNonExclusive();
				ContentValues val = new ContentValues();
				val.put("Salesman", response.getRevenuesSalesman().getSalesman());
				val.put("Cycle", response.getRevenuesSalesman().getCycle());
				val.put("Total", response.getRevenuesSalesman().getTotal());
				long p = database.insert("RevenueSalesman", null, val);
				//success dung tra ve id
				if (p != -1)
				{
					count ++;
					Log.i("kqua", "Newly inserted RevenueSalesman row id: " + p);
				}
				else
				{
					showDialogErrorSync("Insert RevenueSalesman");
					insertLoc("FIRNV", "Insert RevenueSalesman thất bại", "false");
				}


			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();

		}
		// Moves on when the one row inserted. If the insert returns -1 the error dialog shows and
		// the chain stops at this point.
		if (count > 0)
		{
			insertLoc("SIRNV", "Insert RevenueSalesman thành công", "true");
			progress = 96;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			//item site
			loadItemSite();
		}
	}


	private void loadItemSite() {
		String url = String.format(EndPoints.GET_ITEM_SITE, user.getUserCode(), Utils.getCurrentDay());

		GsonRequest gsonObjRequest = new GsonRequest<>(
				Request.Method.GET,
				url,
				null,
				ItemSiteResponse.class,
				new Response.Listener<ItemSiteResponse>() {
					@Override
					public void onResponse(ItemSiteResponse response) {
						if (response.getList() != null
								&& response.getList().size() >0) {
							insertLoc("SLIS", "Load ItemSite thanh cong", "true");

							// delete all rows in a table
							deleteItemSite();

							insertItemSite(response.getList());

						} else {
							progress = 97;
							txtProcess.setText(String.valueOf(progress) + " %");
							progressBar.setProgress(progress);
							showDialog(progress);
							loadCustomerInfo();
						}
					}
				}
				, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// loading failed, just show an error message
				insertLoc("FLIS", "Load ItemSite that bai", "false");
				insertLoc("OFF", "Khong the ket noi internet", "false");
				showDialogErrorSync("Load ItemSite");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
			}
		}, getFragmentManager(),
				null);
		gsonObjRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		gsonObjRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(gsonObjRequest, "main_activity_requests");
	}


	private void insertItemSite(List<ItemSite> list) {
		int count = 0;
		try  {
			database.beginTransactionNonExclusive();
			// The enhanced for loop throws if the list is null. The callers pass only non-null,
			// non-empty lists.
			for (ItemSite x: list
				 ) {

				ContentValues val = new ContentValues();
				val.put("CpnyCode", x.getCpnyCode());
				val.put("ProductCode", x.getProductCode());
				val.put("QtyAvail", x.getQtyAvail());

				long p = database.insert("ItemSite", null, val);
				//success dung tra ve id
				if (p != -1)
				{
					count ++;
					Log.i("kqua", "Newly inserted ItemSite row id: " + p);
				}
				else
				{
					showDialogErrorSync("Insert ItemSite");
					insertLoc("FITS", "Insert ItemSite thất bại", "false");
					break;
				}

			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();

		}
		// This uses count > 0, not count == list.size(). If a row fails after at least one
		// success, the error dialog shows but the chain still moves on with a partial table. For
		// example, if 3 of 5 rows insert, progress still goes to 97.
		if (count > 0)
		{
			insertLoc("SIIS", "Insert ItemSite thành công", "true");
			progress = 97;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			loadCustomerInfo();
		}

	}


	private void loadCustomerInfo() {
		String url = String.format(EndPoints.GET_CUSTOMER_INFO, user.getUserCode(), Utils.getCurrentDay());

		GsonRequest gsonObjRequest = new GsonRequest<>(
				Request.Method.GET,
				url,
				null,
				CustomerInfoResponse.class,
				new Response.Listener<CustomerInfoResponse>() {
					@Override
					public void onResponse(CustomerInfoResponse response) {
						if (response.getList() != null
								&& !response.getList().isEmpty()) {
							// The "SLIS" code is shared with the ItemSite, OrderSaleman and
							// Frequency steps, so in the log these entries are told apart only by
							// their message text.
							insertLoc("SLIS", "Load CustomerInfo thanh cong", "true");

							// delete all rows in a table
							deleteCustomerInfo();

							insertCustomerInfo(response.getList());

						} else {
							progress = 98;
							txtProcess.setText(String.valueOf(progress) + " %");
							progressBar.setProgress(progress);
							showDialog(progress);

							// get order saleman
							if (!user.getCustomerCode().equalsIgnoreCase(""))
								loadOrderSaleman();
							else
							{
								progress = 99;
								txtProcess.setText(String.valueOf(progress) + " %");
								progressBar.setProgress(progress);
								showDialog(progress);
								//get Frequency
								loadFrequency();
							}
						}
					}
				}
				, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// loading failed, just show an error message
				insertLoc("FLIS", "Load CustomerInfo that bai", "false");
				insertLoc("OFF", "Khong the ket noi internet", "false");
				showDialogErrorSync("Load CustomerInfo");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
			}
		}, getFragmentManager(),
				null);
		gsonObjRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		gsonObjRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(gsonObjRequest, "main_activity_requests");
	}

	private void insertCustomerInfo(List<CustomerInfo> list) {
		int count = 0;
		try  {
			database.beginTransactionNonExclusive();
			for (CustomerInfo x: list
			) {

				ContentValues val = new ContentValues();
				val.put("CustCode", x.getCustCode());
				val.put("AVG_AMOUNT", x.getaVG_AMOUNT());
				val.put("Amount_1", x.getAmount_1());
				val.put("Amount_2", x.getAmount_2());
				val.put("Amount_3", x.getAmount_3());
				val.put("AmountTotal", x.getAmountTotal());
				val.put("NumOfMonth", x.getNumOfMonth());
				val.put("SKU", x.getsKU());
				val.put("SUMCurrent", x.getsUMCurrent());

				long p = database.insert("CustomerInfo", null, val);
				//success dung tra ve id
				if (p != -1)
				{
					count ++;
					Log.i("kqua", "Newly inserted CustomerInfo row id: " + p);
				}
				else
				{
					showDialogErrorSync("Insert CustomerInfo");
					insertLoc("FICI", "Insert CustomerInfo thất bại", "false");
					break;
				}

			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();

		}
		// Partial success also advances the chain here, as in insertItemSite.
		if (count > 0)
		{
			insertLoc("SICI", "Insert CustomerInfo thành công", "true");
			progress = 98;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);

			// get order saleman
			if (!user.getCustomerCode().equalsIgnoreCase(""))
				loadOrderSaleman();
			else
			{
				progress = 99;
				txtProcess.setText(String.valueOf(progress) + " %");
				progressBar.setProgress(progress);
				showDialog(progress);
				// get frequency
				loadFrequency();
			}
		}

	}


	private void loadOrderSaleman() {
		// Unlike the other steps, this URL is built from the customer code rather than the current
		// day. That is why the order step only runs when a customer code is set.
		String url = String.format(EndPoints.GET_ORDER_SALEMAN, user.getUserCode(), user.getCustomerCode());

		GsonRequest gsonObjRequest = new GsonRequest<>(
				Request.Method.GET,
				url,
				null,
				OrderSalesmanResponse.class,
				new Response.Listener<OrderSalesmanResponse>() {
					@Override
					public void onResponse(OrderSalesmanResponse response) {
						if (response.getList() != null
								&& response.getList().size() > 0) {
							insertLoc("SLIS", "Load OrderSaleman thanh cong", "true");

							// delete all rows in a table
							deleteOrderSaleman();

							insertOrderSaleman(response.getList());

						} else {
							// delete all rows in a table
							deleteOrderSaleman();
							progress = 99;
							txtProcess.setText(String.valueOf(progress) + " %");
							progressBar.setProgress(progress);
							showDialog(progress);

							//get Frequency
							loadFrequency();
						}
					}
				}
				, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// loading failed, just show an error message
				insertLoc("FLIS", "Load OrderSaleman that bai", "false");
				insertLoc("OFF", "Khong the ket noi internet", "false");
				showDialogErrorSync("Load OrderSaleman");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
			}
		}, getFragmentManager(),
				null);
		gsonObjRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		gsonObjRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(gsonObjRequest, "main_activity_requests");
	}

	private void insertOrderSaleman(List<OrderSalesman> list) {
		int count = 0;
		try  {
			database.beginTransactionNonExclusive();
			for (OrderSalesman x: list
			) {

						//insert
						ContentValues val = new ContentValues();
						val.put("ProductCode", x.getProductCode());
						val.put("Qty", x.getQty());
						val.put("QtyCS", x.getQtyCS());
						val.put("QtyEA", x.getQtyEA());
						val.put("OrderDate", x.getOrderDate());

						// insert
						long p = database.insert("OrderSalesman", null, val);
						// success return id
						if (p != -1)
						{
							count ++;
							Log.i("kqua", "Newly inserted OrderSalesman row id: " + p);
						}
						else
						{
							showDialogErrorSync("Insert OrderSalesman");
							insertLoc("FICI", "Insert OrderSalesman thất bại", "false");
							break;
						}

			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();

		}

		// Advances on any successful row, the same rule as insertItemSite and insertCustomerInfo.
		if (count > 0)
		{
			insertLoc("SICI", "Insert OrderSalesman thành công", "true");
			progress = 99;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);

			//get Frequency
			loadFrequency();
		}

	}



	private void loadFrequency() {
		// The endpoint gets an empty string argument and no user or day, so the same data is
		// fetched for every user.
		String url = String.format(EndPoints.GET_FREQUENCY, "");

		GsonRequest gsonObjRequest = new GsonRequest<>(
				Request.Method.GET,
				url,
				null,
				FrequencyResponse.class,
				new Response.Listener<FrequencyResponse>() {
					@Override
					public void onResponse(FrequencyResponse response) {
						if (response.getList() != null
								&& !response.getList().isEmpty()) {
							insertLoc("SLIS", "Load Frequency thanh cong", "true");

							// delete all rows in a table
							deleteFrequency();

							insertFrequency(response.getList());

						} else {
							//load kpi report
							loadKPI_Overview();
						}
					}
				}
				, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// loading failed, just show an error message
				insertLoc("FLIS", "Load Frequency that bai", "false");
				insertLoc("OFF", "Khong the ket noi internet", "false");
				showDialogErrorSync("Load Frequency");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
			}
		}, getFragmentManager(),
				null);
		gsonObjRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		gsonObjRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(gsonObjRequest, "main_activity_requests");
	}

	// Dialog that syncs data from the server into the local database, one step after another.

	/**
	 * First network step after Frequency: on a non-empty list it replaces KPI_Overview and lets
	 * insertKPI_Overview continue the chain. On an empty or null list it leaves the old rows in
	 * place and moves straight on to loadKPI_Report.
	 */
	private void loadKPI_Overview() {
		String url = String.format(EndPoints.LOAD_KPI_OVERVIEW, user.getUserCode(), Utils.getCurrentDay());
		GsonRequest request = new GsonRequest<>(
				Request.Method.GET, url, null,
				KPI_OverviewResponse.class,
				new Response.Listener<KPI_OverviewResponse>() {
					@Override
					public void onResponse(KPI_OverviewResponse response) {
						if (response.getList() != null && !response.getList().isEmpty()) {
							// The delete and the insert run in separate transactions. If the
							// insert then fails, the table stays empty rather than keeping the
							// previous day's rows.
							insertLoc("SLIS", "Load KPI_Overview thanh cong", "true");
							deleteKPI_Overview();
							insertKPI_Overview(response.getList());
						} else {
							loadKPI_Report();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Any Volley error is logged as both a load failure and an offline event.
						// The chain stops here, and nothing later in it runs.
						insertLoc("FLIS", "Load KPI_Overview that bai", "false");
						insertLoc("OFF", "Khong the ket noi internet", "false");
						showDialogErrorSync("Load KPI_Overview");
						MsgUtils.logAndShowErrorMessage(getActivity(), error);
					}
				}, getFragmentManager(), null);
		// Every step uses the same retry policy and queue tag, so cancelling that tag stops
		// whichever step is in flight.
		request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		// Caching is off so each sync reads fresh server data for the current day.
		request.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
	}

	/**
	 * Second KPI step. It follows the same replace-or-skip rule as loadKPI_Overview, and on
	 * success insertKPI_Report continues to getNotice.
	 */
	private void loadKPI_Report() {
		String url = String.format(EndPoints.LOAD_KPI_REPORT, user.getUserCode(), Utils.getCurrentDay());
		GsonRequest request = new GsonRequest<>(
				Request.Method.GET, url, null,
				KPI_ReportResponse.class,
				new Response.Listener<KPI_ReportResponse>() {
					@Override
					public void onResponse(KPI_ReportResponse response) {
						if (response.getList() != null && !response.getList().isEmpty()) {
							insertLoc("SLIS", "Load KPI_Report thanh cong", "true");
							deleteKPI_Report();
							insertKPI_Report(response.getList());
						} else {
							getNotice();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						insertLoc("FLIS", "Load KPI_Report that bai", "false");
						insertLoc("OFF", "Khong the ket noi internet", "false");
						showDialogErrorSync("Load KPI_Report");
						MsgUtils.logAndShowErrorMessage(getActivity(), error);
					}
				}, getFragmentManager(), null);
		request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		request.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
	}

	/**
	 * Unlike the other load steps, a failure here writes no location log and opens no error
	 * dialog. It only shows the Volley message, and the chain stops.
	 */
	public void getNotice() {
		String code = user.getUserCode();
		String url = String.format(EndPoints.NOTIFICATION, code, Utils.getCurrentDay());
		GsonRequest<NotificationResponse> request = new GsonRequest<>(
				Request.Method.GET, url, null,
				NotificationResponse.class,
				new Response.Listener<NotificationResponse>() {
					@Override
					public void onResponse(NotificationResponse response) {
						// A null or empty notification list keeps the stored notices and moves
						// directly to loadDayOfWork.
						if (response.getNotifications() != null && response.getNotifications().size() > 0) {
							deleteNotice(response.getNotifications());
							insertNotice(response.getNotifications());
						} else {
							loadDayOfWork();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						MsgUtils.logAndShowErrorMessage(getActivity(), error);
					}
				}, getFragmentManager(), null);
		request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		request.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
	}

	/**
	 * A new notice is stored with IsRead set to "false"; one already stored keeps its row, read or
	 * deleted. A failed row insert is not counted or reported.
	 */
	private void insertNotice(List<Notification> list) {
		try {
			database.beginTransactionNonExclusive();
			for (int i = 0; i < list.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("Code", list.get(i).getCode());
				values.put("Descr", list.get(i).getDescr());
				values.put("BriefDescr", list.get(i).getNotification());
				values.put("TotalDescr", list.get(i).getTotalDescr());
				values.put("FromDate", list.get(i).getFromDate());
				values.put("ToDate", list.get(i).getToDate());
				values.put("Media", list.get(i).getImage());
				values.put("IsRead", "false");
				long id = database.insertWithOnConflict("Notice", null, values, SQLiteDatabase.CONFLICT_IGNORE);
				if (id != -1) {
					Log.i("kqua", "Newly inserted Notice row id: " + id);
				}
			}
			// This is reached even if some inserts returned -1, so any rows that did insert are
			// committed.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		// Runs whatever the transaction outcome, including after an exception. The chain therefore
		// never stops at the notice step once a non-empty list has arrived.
		loadDayOfWork();
	}

	/**
	 * The URL takes only the current day, not the user code, so this data is shared by all users.
	 */
	private void loadDayOfWork() {
		String url = String.format(EndPoints.LOAD_DAYOFWORK, Utils.getCurrentDay());
		GsonRequest request = new GsonRequest<>(
				Request.Method.GET, url, null,
				DayOfWorkResponse.class,
				new Response.Listener<DayOfWorkResponse>() {
					@Override
					public void onResponse(DayOfWorkResponse response) {
						// The response carries a single item rather than a list, so only null
						// counts as "nothing to store".
						if (response.getItem() != null) {
							insertLoc("SLIS", "Load DayOfWork thanh cong", "true");
							deleteDayOfWork();
							insertDayOfWork(response.getItem());
						} else {
							// The same static progress value is shown at every step. The bar only
							// moves if something outside these methods changes progress.
							txtProcess.setText(String.valueOf(progress) + " %");
							progressBar.setProgress(progress);
							showDialog(progress);
							loadStepConfig();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						insertLoc("FLIS", "Load DayOfWork that bai", "false");
						insertLoc("OFF", "Khong the ket noi internet", "false");
						showDialogErrorSync("Load DayOfWork");
						MsgUtils.logAndShowErrorMessage(getActivity(), error);
					}
				}, getFragmentManager(), null);
		request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		request.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
	}

	/**
	 * Writes exactly one DayOfWork row stamped with today's date. The chain continues only if that
	 * insert returns a row id.
	 */
	private void insertDayOfWork(DayOfWork dow) {
		int res = 0;
		try {
			database.beginTransactionNonExclusive();
			ContentValues values = new ContentValues();
			values.put("DayOfWork", dow.getDayOfWork());
			values.put("DayOfCurrent", dow.getDayOfCurrent());
			// Float.valueOf parses the string from the server. A non-numeric value throws, which
			// rolls the transaction back, shows a toast and ends the chain, because res stays 0.
			values.put("Process", Float.valueOf(dow.getProcess()));
			values.put("CurrentDay", Utils.getCurrentDay());
			long id = database.insert("DayOfWork", null, values);
			if (id != -1) {
				res = 1;
				Log.i("kqua", "Newly inserted DayOfWork row id: " + id);
			} else {
				// On insert failure, the error dialog and the log entry are written while the
				// transaction is still open.
				showDialogErrorSync("Insert DayOfWork");
				insertLoc("FICI", "Insert DayOfWork thất bại", "false");
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if (res > 0) {
			insertLoc("SICI", "Insert DayOfWork thành công", "true");
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			loadStepConfig();
		}
	}

	private void loadStepConfig() {
		// String.format with no arguments returns the endpoint as is, apart from resolving any
		// format escapes it may contain.
		String url = String.format(EndPoints.GET_STEPCONFIG);
		GsonRequest request = new GsonRequest<>(
				Request.Method.GET, url, null,
				StepConfigResponse.class,
				new Response.Listener<StepConfigResponse>() {
					@Override
					public void onResponse(StepConfigResponse response) {
						if (response.getList() != null && !response.getList().isEmpty()) {
							insertLoc("SLSC", "Load StepConfig thanh cong", "true");
							deleteStepConfig();
							insertStepConfig(response.getList());
						} else {
							txtProcess.setText(String.valueOf(progress) + " %");
							progressBar.setProgress(progress);
							showDialog(progress);
							loadReportSellOut();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Unlike the KPI and DayOfWork steps, this failure is not also logged as
						// an offline event.
						insertLoc("FLSC", "Load Step config that bai", "false");
						showDialogErrorSync("Load StepConfig");
						MsgUtils.logAndShowErrorMessage(getActivity(), error);
					}
				}, getFragmentManager(), null);
		request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		request.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
	}

	/**
	 * The chain continues only when every row is inserted (res == list.size()). A single failed
	 * row stops the chain at this step.
	 */
	private void insertStepConfig(List<StepConfig> list) {
		int res = 0;

		try {
			database.beginTransactionNonExclusive();

			for (StepConfig item : list
			) {
				ContentValues values = new ContentValues();
				// Each Integer.valueOf parses a server string. A non-numeric value throws, and the
				// rollback leaves StepConfig empty, because the delete was committed earlier.
				values.put("Checkin", Integer.valueOf(item.getCheckin()));
				values.put("Feedback", Integer.valueOf(item.getFeedback()));
				values.put("Merchandizing", Integer.valueOf(item.getMerchandizing()));
				values.put("OutletPicsTracking", Integer.valueOf(item.getOutletPicsTracking()));
				values.put("POSM", Integer.valueOf(item.getPOSM()));
				values.put("CheckCountStock", Integer.valueOf(item.getCheckCountStock()));
				values.put("Orders", Integer.valueOf(item.getOrders()));
				values.put("Shipping", Integer.valueOf(item.getShipping()));
				long id = database.insert("StepConfig", null, values);

				if (id != -1) {
					res++;
					Log.i("kqua", "Newly inserted Stepconfig row id: " + id);
				} else {
					insertLoc("FISC", "Insert Stepconfig thất bại", "false");
					showDialogErrorSync("Insert Stepconfig");
					// Leaves the loop on the first failed row. The rows already inserted are still
					// committed by setTransactionSuccessful below.
					break;
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}

		// After an exception, res is smaller than the list size, so the chain does not continue.
		if (res == list.size()) {
			insertLoc("SISC", "Insert Stepconfig thành công", "true");
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			loadReportSellOut();
		}

	}

	/**
	 * Next step after StepConfig. On an empty list it skips straight to getTableOM_DisplaySalesman
	 * and leaves the stored rows untouched.
	 */
	private void loadReportSellOut() {
		String url = String.format(EndPoints.GET_REPORTSELLOUT, user.getUserCode());
		GsonRequest request = new GsonRequest<>(
				Request.Method.GET, url, null,
				ReportSellOutResponse.class,
				new Response.Listener<ReportSellOutResponse>() {
					@Override
					public void onResponse(ReportSellOutResponse response) {
						if (response.getList() != null && !response.getList().isEmpty()) {
							insertLoc("SRSO", "Load ReportSellOut thanh cong", "true");
							deleteReportSellOut();
							insertReportSellOut(response.getList());
						} else {
							txtProcess.setText(String.valueOf(progress) + " %");
							progressBar.setProgress(progress);
							showDialog(progress);
							getTableOM_DisplaySalesman();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						insertLoc("FRSO", "Load ReportSellOut that bai", "false");
						showDialogErrorSync("Load ReportSellOut");
						MsgUtils.logAndShowErrorMessage(getActivity(), error);
					}
				}, getFragmentManager(), null);
		request.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		request.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
	}

	/**
	 * Like insertStepConfig, this requires every row to insert before moving on to
	 * getTableOM_DisplaySalesman.
	 */
	private void insertReportSellOut(List<ReportSellOut> list) {
		int res = 0;

		try {
			database.beginTransactionNonExclusive();

			for (ReportSellOut item : list
			) {
				ContentValues values = new ContentValues();
				values.put("ProductCode", item.getProductCode());
				values.put("ProductName", item.getProductName());
				values.put("PrevQuantity", item.getPrevQuantity());
				values.put("PrevSales", item.getPrevSales());
				values.put("CurQuantity", item.getCurQuantity());
				values.put("CurSales", item.getCurSales());
				long id = database.insert("ReportSellOut", null, values);
				if (id != -1) {
					res++;
					Log.i("kqua", "Newly inserted ReportSellOut row id: " + id);
				} else {
					insertLoc("FIRSO", "Insert ReportSellOut thất bại", "false");
					showDialogErrorSync("Insert ReportSellOut");
					break;
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if (res == list.size()) {
			// Uses the same "SRSO" code as the successful load at the start of this step.
			insertLoc("SRSO", "Insert ReportSellOut thành công", "true");
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			getTableOM_DisplaySalesman();
		}
	}


	/**
	 * Clears the whole table in its own transaction, so callers should call it only right before
	 * inserting the replacement rows.
	 */
	private void deleteDayOfWork() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("DayOfWork", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Continues to getNotice when at least one row was inserted. After a mid-list failure the
	 * partial list stays committed and the chain still goes on.
	 */
	private void insertKPI_Report(List<KPI_Report> list) {
		int res = 0;
		try {
			database.beginTransactionNonExclusive();
			for (KPI_Report item : list
			) {

				ContentValues values = new ContentValues();
				values.put("KPICode", item.getKpiCode());
				values.put("Descr", item.getDescr());
				values.put("SortNbr", item.getSortNbr());
				values.put("Target", item.getTarget());
				values.put("Process", item.getProcess());
				values.put("CurrentDay", Utils.getCurrentDay());

				long id = database.insert("KPI_Report", null, values);
				if (id != -1) {
					res++;
					Log.i("kqua", "Newly inserted KPI_Report row id: " + id);
				} else {
					showDialogErrorSync("Insert KPI_Report");
					insertLoc("FICI", "Insert KPI_Report thất bại", "false");
					break;
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		// If the very first row fails, res is 0 and the chain stops at this step.
		if (res > 0) {
			insertLoc("SICI", "Insert KPI_Report thành công", "true");
			getNotice();
		}
	}

	/**
	 * Same partial-success rule as insertKPI_Report. At least one inserted row is enough to go on
	 * to loadKPI_Report.
	 */
	private void insertKPI_Overview(List<KPI_Overview> list) {
		int res = 0;
		try {
			database.beginTransactionNonExclusive();
			for (KPI_Overview item : list
			) {

				ContentValues values = new ContentValues();
				values.put("KPICode", item.getKpiCode());
				values.put("Descr", item.getDescr());
				values.put("SortNbr", item.getSortNbr());
				values.put("Target", item.getTarget());
				values.put("Process_Today", item.getProcessToday());
				values.put("Process_Month", item.getProcessMonth());
				values.put("Remain", item.getRemain());
				values.put("Percent", item.getPercent());
				values.put("CurrentDay", Utils.getCurrentDay());

				long id = database.insert("KPI_Overview", null, values);
				if (id != -1) {
					res++;
					Log.i("kqua", "Newly inserted KPI_Overview row id: " + id);
				} else {
					showDialogErrorSync("Insert KPI_Overview");
					insertLoc("FICI", "Insert KPI_Overview thất bại", "false");
					break;
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if (res > 0) {
			insertLoc("SICI", "Insert KPI_Overview thành công", "true");
			loadKPI_Report();
		}
	}

	private void deleteKPI_Overview() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("KPI_Overview", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	private void deleteKPI_Report() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("KPI_Report", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Generic form of the delete helpers. The table name is passed directly to
	 * SQLiteDatabase.delete.
	 */
	private void deleteTable(String tablename) {
		try {
			database.beginTransactionNonExclusive();
			database.delete(tablename, null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Starts the sync chain: Frequency, then KPI_Overview, KPI_Report, notices, DayOfWork,
	 * StepConfig, ReportSellOut, then getTableOM_DisplaySalesman. Each step starts the next only
	 * from its own callback.
	 */
	private void insertFrequency(List<Frequency> list) {
		int res = 0;
		try {
			database.beginTransactionNonExclusive();
			for (Frequency item : list
			) {

				ContentValues values = new ContentValues();
				values.put("Code", item.getCode());
				values.put("Descr", item.getDescr());
				// Integer.valueOf throws on a non-numeric frequency. The catch then rolls back,
				// and if that happens on the first row, res is 0 and loadKPI_Overview never runs.
				values.put("Frequency", Integer.valueOf(item.getFrequency()));

				long id = database.insert("Frequency", null, values);
				if (id != -1) {
					res++;
					Log.i("kqua", "Newly inserted Frequency row id: " + id);
				} else {
					showDialogErrorSync("Insert Frequency");
					insertLoc("FICI", "Insert Frequency thất bại", "false");
					break;
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		// One inserted row is enough to start the network chain, even if a later row failed.
		if (res > 0) {
			insertLoc("SICI", "Insert Frequency thành công", "true");
			loadKPI_Overview();
		}
	}

	// Sync steps that fetch data from the server, store it in the local database and then
	// move on to the next table.

	/**
	 * The first step of this part of the chain: OM_DisplaySalesman, then OM_DiscSeq_Opt,
	 * AR_CustomerHistory, HistoryDisplayTracking, HistoryAccumulate and CustomerDistance. Each
	 * step starts the next only on success or on an empty result.
	 */
	private void getTableOM_DisplaySalesman() {
		String url = String.format(EndPoints.GET_OM_DisplaySalesman, user.getUserCode());
		GsonRequest req = new GsonRequest<>(
				Request.Method.GET, url, null, OM_DisplaySalesmanResponse.class,
				new Response.Listener<OM_DisplaySalesmanResponse>() {
					@Override
					public void onResponse(OM_DisplaySalesmanResponse response) {
						// A null list is treated the same as a network failure. The sync stops
						// here and none of the later tables are requested.
						if(response.getList() == null) {
							insertLoc("FODS", "Load OM_DisplaySalesman that bai", "false");
							showDialogErrorSync("Load OM_DisplaySalesman");
							MsgUtils.logAndShowErrorMessage(getActivity(), null);
						} else {
							// The table is cleared only when new rows arrived. An empty list
							// leaves the old local data untouched and skips straight to the next
							// table.
							if(response.getList().size() > 0) {
								insertLoc("SODS", "Load OM_DisplaySalesman thanh cong", "true");
								//Xoa Table OM_DisplaySalesman
								deleteOM_DisplaySalesman();
								insertTableOM_DisplaySalesman(response.getList());
							} else {
								// progress is not changed by this class on this path, so the bar
								// shows whatever value the static field already holds. It reaches
								// 100 only in the last step.
								txtProcess.setText(String.valueOf(progress) + " %");
								progressBar.setProgress(progress);
								showDialog(progress);
								//Table OM_DiscSeq_Opt
								getTableOM_DiscSeq_Opt();
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				insertLoc("FODS", "Load OM_DisplaySalesman that bai", "false");
				showDialogErrorSync("Load OM_DisplaySalesman");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
			}
		}, getFragmentManager(), null);
		req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		// Caching is turned off so each sync fetches fresh data instead of reusing an earlier
		// response.
		req.setShouldCache(false);
		// Every sync request uses the same queue tag, so the whole chain can be cancelled by that
		// one tag.
		MyApplication.getInstance().addToRequestQueue(req, "main_activity_requests");
	}

	/**
	 * Inserts the downloaded rows in one transaction, then moves on to OM_DiscSeq_Opt only if
	 * every row went in. The caller has already emptied the table, so a partial result stays in
	 * place.
	 */
	private void insertTableOM_DisplaySalesman(List<OM_DisplaySalesman> mList) {
		int count = 0;

		try {
			// Non-exclusive mode lets other connections keep reading while this batch is written.
			// Every insert below shares this one transaction, which keeps the batch from
			// committing row by row.
			database.beginTransactionNonExclusive();
			for (OM_DisplaySalesman value : mList) {
				ContentValues cv = new ContentValues();
				cv.put("DisplayCode", value.getDisplayCode());
				cv.put("CpnyCode", value.getCpnyCode());
				cv.put("Salesman", value.getSalesman());
				cv.put("Budget", value.getBudget());
				long rowId = database.insert("OM_DisplaySalesman", null, cv);
				if (rowId != -1) {
					count += 1;
					Log.i("kqua", "Newly inserted OM_DisplaySalesman row id: " + rowId);
				} else {
					showDialogErrorSync("Insert OM_DisplaySalesman");
					insertLoc("FIODS", "Insert OM_DisplaySalesman thất bại", "false");
					break;
				}
			}
			// This runs even after a failed insert broke out of the loop, so the rows inserted
			// before the failure are committed, not rolled back; the old table contents were
			// already deleted before this method was called.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			// An exception only shows a toast. No error dialog is shown here, and the chain stops
			// silently through the count check below.
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			// Always ends the transaction, including after an exception, so the database
			// connection is never left inside an open transaction.
			database.endTransaction();
		}
		// Continuing the chain depends only on every row having been inserted. After a failed
		// insert or an exception, count is smaller and the sync stops at this table, with no
		// further request made. Example: 50 rows with the 31st failing leaves count at 30, so
		// nothing continues.
		if (count == mList.size()) {
			insertLoc("SIODS", "Insert OM_DisplaySalesman thành công", "true");
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			getTableOM_DiscSeq_Opt();

		}
	}

	/**
	 * Second step of the chain. It follows the same rules as OM_DisplaySalesman and leads on to
	 * AR_CustomerHistory.
	 */
	private void getTableOM_DiscSeq_Opt() {
		String url = String.format(EndPoints.GET_OM_DiscSeq_Opt, user.getUserCode());
		GsonRequest req = new GsonRequest<>(
				Request.Method.GET, url, null, OM_DiscSeq_OptRespones.class,
				new Response.Listener<OM_DiscSeq_OptRespones>() {
					@Override
					public void onResponse(OM_DiscSeq_OptRespones response) {
						if(response.getList() == null) {
							// The log codes "FODS" and "SODS" are the same ones used for
							// OM_DisplaySalesman, so these log entries are told apart only by
							// their message text.
							insertLoc("FODS", "Load OM_DiscSeq_Opt that bai", "false");
							showDialogErrorSync("Load OM_DiscSeq_Opt");
							MsgUtils.logAndShowErrorMessage(getActivity(), null);
						} else {
							if(response.getList().size() > 0) {
								insertLoc("SODS", "Load OM_DiscSeq_Opt thanh cong", "true");
								//Xoa Table DiscSeq_Opt
								deleteOM_DiscSeq_Opt();
								insertTableOM_DiscSeq_Opt(response.getList());
							} else {
								txtProcess.setText(String.valueOf(progress) + " %");
								progressBar.setProgress(progress);
								showDialog(progress);
								//Table AR_CustomerHistory
								getTableAR_CustomerHistory();
							}
						}
					}
				}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				insertLoc("FODS", "Load OM_DiscSeq_Opt that bai", "false");
				showDialogErrorSync("Load OM_DiscSeq_Opt");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
			}
		}, getFragmentManager(), null);
		req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		req.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(req, "main_activity_requests");
	}

	/**
	 * Same transaction and count rules as insertTableOM_DisplaySalesman. Only a full insert leads
	 * on to AR_CustomerHistory.
	 */
	private void insertTableOM_DiscSeq_Opt(List<OM_DiscSeq_Opt> mList) {
		int count = 0;

		try {
			database.beginTransactionNonExclusive();
			for (OM_DiscSeq_Opt value : mList) {
				ContentValues cv = new ContentValues();
				cv.put("DiscID", value.getDiscID());
				cv.put("DiscSeqID", value.getDiscSeqID());
				cv.put("SchemaNbr", value.getSchemaNbr());
				cv.put("NewCust", value.getNewCust());
				cv.put("FirstOrder", value.getFirstOrder());
				cv.put("OnlyOneOrder", value.getOnlyOneOrder());
				cv.put("NotRunWith", value.getNotRunWith());
				long rowId = database.insert("OM_DiscSeq_Opt", null, cv);
				if (rowId != -1) {
					count += 1;
					Log.i("kqua", "Newly inserted OM_DiscSeq_Opt row id: " + rowId);
				} else {
					showDialogErrorSync("Insert OM_DiscSeq_Opt");
					insertLoc("FIODS", "Insert OM_DiscSeq_Opt thất bại", "false");
					break;
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if (count == mList.size()) {
			insertLoc("SIODS", "Insert OM_DiscSeq_Opt thành công", "true");
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			getTableAR_CustomerHistory();

		}
	}

	/**
	 * Unlike the other responses, this one is checked with isEmpty() on
	 * getLstAR_CustomerHistory(). A null list still stops the sync.
	 */
	private void getTableAR_CustomerHistory() {
		String url = String.format(EndPoints.GET_TABLE_AR_CUSTOMER_HISTORY,
				user.getUserCode());
		GsonRequest req = new GsonRequest<>(
				Request.Method.GET, url, null, AR_CustomerHistoryResponse.class,
				response -> {
					if (response.getLstAR_CustomerHistory() == null) {
						insertLoc("FG", "Load AR_CustomerHistory that bai", "false");
						showDialogErrorSync("Load AR_CustomerHistory");
						MsgUtils.logAndShowErrorMessage(getActivity(), null);
					} else {
						if (!response.getLstAR_CustomerHistory().isEmpty()) {
							insertLoc("SL", "Load AR_CustomerHistory thanh cong", "true");
							//Xoa Table CustomerHistory
							deleteAR_CustomerHistory();
							insertTableAR_CustomerHistory(response.getLstAR_CustomerHistory());
						} else {
							txtProcess.setText(String.valueOf(progress) + " %");
							progressBar.setProgress(progress);
							showDialog(progress);
							//Table HistoryDisplayTracking
							getHistoryDisplayTracking();
						}
					}
				}, error -> {
			insertLoc("FG", "Load AR_CustomerHistory that bai", "false");
			showDialogErrorSync("Load AR_CustomerHistory");
			MsgUtils.logAndShowErrorMessage(getActivity(), error);
		}, getFragmentManager(), null);
		req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		req.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(req, "main_activity_requests");
	}

	/**
	 * Writes the yearly history, one column per month from One to Twelve plus Total. Only a full
	 * insert leads on to HistoryDisplayTracking.
	 */
	private void insertTableAR_CustomerHistory(List<AR_CustomerHistory> mList) {

		int count = 0;

		try {
			database.beginTransactionNonExclusive();

			for (AR_CustomerHistory arCustomerHistory : mList) {

				ContentValues cv = new ContentValues();

				cv.put("Year", arCustomerHistory.getYear());
				cv.put("CustCode",
						arCustomerHistory.getCustCode());
				cv.put("Type", arCustomerHistory.getType());
				cv.put("ProductCode",
						arCustomerHistory.getProductCode());
				cv.put("Unit", arCustomerHistory.getUnit());
				cv.put("UnitRate",
						arCustomerHistory.getUnitRate());
				cv.put("One", arCustomerHistory.getOne());
				cv.put("Two", arCustomerHistory.getTwo());
				cv.put("Three", arCustomerHistory.getThree());
				cv.put("Four", arCustomerHistory.getFour());
				cv.put("Five", arCustomerHistory.getFive());
				cv.put("Six", arCustomerHistory.getSix());
				cv.put("Seven", arCustomerHistory.getSeven());
				cv.put("Eight", arCustomerHistory.getEight());
				cv.put("Nine", arCustomerHistory.getNine());
				cv.put("Ten", arCustomerHistory.getTen());
				cv.put("Eleven",
						arCustomerHistory.getEleven());
				cv.put("Twelve",
						arCustomerHistory.getTwelve());
				cv.put("Total", arCustomerHistory.getTotal());
				long rowId = database.insert("AR_CustomerHistory",
						null, cv);
				if (rowId != -1) {
					count += 1;
					Log.i("kqua",
							"Newly inserted AR_CustomerHistory row id: " + rowId);
				} else {
					showDialogErrorSync("Insert AR_CustomerHistory");
					insertLoc("FI", "Insert AR_CustomerHistory thất bại", "false");
					break;
				}

			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT)
					.show();

		} finally {
			database.endTransaction();
		}
		if (count == mList.size()) {
			insertLoc("SI", "Insert AR_CustomerHistory thành công", "true");
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			getHistoryDisplayTracking();

		}

	}

	/**
	 * This request sends the access token, and failure is judged by a negative error code on
	 * Result rather than by a null list.
	 */
	private void getHistoryDisplayTracking() {
		String url = String.format(EndPoints.GET_HISTORY_DISPLAY_TRACKING,
				user.getUserCode(), user.getCpnyCode());
		GsonRequest req = new GsonRequest<>(
				Request.Method.GET, url, null, Result.class,
				result -> {
					if (result.getErrorCode() < 0) {
						insertLoc("FG", "Load HistoryDisplayTracking that bai", "false");
						showDialogErrorSync("Load HistoryDisplayTracking");
						MsgUtils.logAndShowErrorMessage(getActivity(), null);
					} else {
						// This list is used without a null check, so the code relies on Result
						// giving a non-null list whenever the error code is not negative.
						List<HistoryDisplayTracking> historyDisplayTrackings = result.getHistoryDisplayTracking();
						if (!historyDisplayTrackings.isEmpty()) {
							insertLoc("SL", "Load HistoryDisplayTracking thanh cong", "true");
							// xoa all table và sau đó thêm mới
							deleteTable("HistoryDisplayTracking");
							insertTableHistoryDisplayTracking(historyDisplayTrackings);
						} else {
							txtProcess.setText(String.valueOf(progress) + " %");
							progressBar.setProgress(progress);
							showDialog(progress);
							//Table HistoryAccumulate
							getHistoryAccumulate();

						}
					}
				}, error -> {
			insertLoc("FG", "Load HistoryDisplayTracking that bai", "false");
			showDialogErrorSync("Load HistoryDisplayTracking");
			MsgUtils.logAndShowErrorMessage(getActivity(), error);
		}, getFragmentManager(), user.getAccessToken());
		req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		req.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(req, "main_activity_requests");
	}

	/**
	 * Same all-or-stop rule as the other inserts. Only a full insert leads on to
	 * HistoryAccumulate.
	 */
	private void insertTableHistoryDisplayTracking(List<HistoryDisplayTracking> mList) {

		int count = 0;

		try {
			database.beginTransactionNonExclusive();

			for (HistoryDisplayTracking value : mList) {

				ContentValues cv = new ContentValues();

				cv.put("DisplayCode",
						value.getDisplayCode());
				cv.put("DisplayDescr",
						value.getDisplayDescr());
				cv.put("DisplayBreakCode",
						value.getDisplayBreakCode());
				cv.put("CustCode",
						value.getCustCode());
				cv.put("Result",
						value.getResult());

				long rowId = database.insert(
						"HistoryDisplayTracking", null, cv);

				if (rowId != -1) {
					count += 1;
					Log.i("kqua",
							"Newly inserted HistoryDisplayTracking row id: "
									+ rowId);
				} else {
					showDialogErrorSync("Insert HistoryDisplayTracking");
					insertLoc("FI", "Insert HistoryDisplayTracking thất bại", "false");
					break;
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {

			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT)
					.show();

		} finally {
			database.endTransaction();
		}

		if (count == mList.size()) {
			insertLoc("SI", "Insert HistoryDisplayTracking thành công", "true");
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			getHistoryAccumulate();
		}
	}

	private void getHistoryAccumulate() {
		String url = String.format(EndPoints.GET_HISTORY_ACCUMULATE,
				user.getUserCode(), user.getCpnyCode());
		GsonRequest req = new GsonRequest<>(
				Request.Method.GET, url, null, Result.class,
				result -> {
					if (result.getErrorCode() < 0) {
						insertLoc("FG", "Load HistoryAccumulate that bai", "false");
						showDialogErrorSync("Load HistoryAccumulate");
						MsgUtils.logAndShowErrorMessage(getActivity(), null);
					} else {
						// This list is used without a null check, in the same way as the
						// HistoryDisplayTracking list.
						List<HistoryAccumulate> historyAccumulates = result.getHistoryAccumulate();
						if (!historyAccumulates.isEmpty()) {
							insertLoc("SL", "Load HistoryAccumulate thanh cong", "true");
							// xoa all table và sau đó thêm mới
							deleteTable("HistoryAccumulate");
							insertTableHistoryAccumulate(historyAccumulates);
						} else {
							txtProcess.setText(String.valueOf(progress) + " %");
							progressBar.setProgress(progress);
							showDialog(progress);
							//Table CustomerDistance
							getListCustomerCheckDistance();
						}
					}
				}, error -> {
			insertLoc("FG", "Load HistoryAccumulate that bai", "false");
			showDialogErrorSync("Load HistoryAccumulate");
			MsgUtils.logAndShowErrorMessage(getActivity(), error);
		}, getFragmentManager(), user.getAccessToken());
		req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		req.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(req, "main_activity_requests");
	}

	/**
	 * Only a full insert leads on to the CustomerDistance step.
	 */
	private void insertTableHistoryAccumulate(List<HistoryAccumulate> mList) {

		int count = 0;

		try {
			database.beginTransactionNonExclusive();
			for (HistoryAccumulate value : mList) {
				ContentValues cv = new ContentValues();
				cv.put("DisplayCode",
						value.getDisplayCode());
				cv.put("DisplayDescr",
						value.getDisplayDescr());
				cv.put("DisplayBreakCode",
						value.getDisplayBreakCode());
				cv.put("CustCode",
						value.getCustCode());
				cv.put("SchemaNbr", value.getSchemaNbr());
				cv.put("QtyAccumulated",
						value.getQtyAccumulated());
				cv.put("TotalAmt", value.getTotalAmt());
				cv.put("TotalQty", value.getTotalQty());
				cv.put("Remain", value.getRemain());
				// The boolean is stored as 1 or 0 because SQLite has no separate boolean column
				// type.
				cv.put("IsAmount", value.isAmount() ? 1 : 0);

				long rowId = database.insert(
						"HistoryAccumulate", null, cv);

				if (rowId != -1) {
					count += 1;
					Log.i("kqua",
							"Newly inserted HistoryAccumulate row id: " + rowId);
				} else {
					showDialogErrorSync("Insert HistoryAccumulate");
					insertLoc("FI", "Insert HistoryAccumulate thất bại", "false");
					break;
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT)
					.show();

		} finally {
			database.endTransaction();
		}
		if (count == mList.size()) {
			insertLoc("SI", "Insert HistoryAccumulate thành công", "true");
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			getListCustomerCheckDistance();

		}
	}

	/**
	 * The last step of the chain. Both of its success paths set progress to 100 instead of
	 * starting another request.
	 */
	private void getListCustomerCheckDistance() {
		String url = String.format(EndPoints.GET_TABLE_CUSTOMER_DISTANCE,
				user.getUserCode(), user.getCpnyCode());
		GsonRequest req = new GsonRequest<>(
				Request.Method.GET, url, null, CustomerDistanceResponse.class,
				response -> {
					if (response.getList() == null) {
						insertLoc("FG", "Load CustomerCheckDistance that bai", "false");
						showDialogErrorSync("Load CustomerCheckDistance");
						MsgUtils.logAndShowErrorMessage(getActivity(), null);
					} else {
						if (response.getList().size() > 0) {
							insertLoc("SL", "Load CustomerCheckDistance thanh cong", "true");
							//Xoa Table CustomerDistance
							deleteCustomerDistance();
							insertListCustomerCheckDistance(response.getList());
						} else {
							// An empty list still ends the sync at 100%, and the existing
							// CustomerDistance rows are kept.
							progress = 100;
							txtProcess.setText(String.valueOf(progress) + " %");
							progressBar.setProgress(progress);
							showDialog(progress);
						}
					}
				}, error -> {
			// The load failed at this final step, so progress never reaches 100 on this path.
			insertLoc("FG", "Load ListCustomerCheckDistance that bai", "false");
			showDialogErrorSync("Load ListCustomerCheckDistance");
			MsgUtils.logAndShowErrorMessage(getActivity(), error);
		}, getFragmentManager(), null);
		req.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		req.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(req, "main_activity_requests");
	}

	/**
	 * Only a full insert sets progress to 100. A partial insert leaves the bar at its previous
	 * value, and the rows inserted before the failure are still committed.
	 */
	private void insertListCustomerCheckDistance(List<CustomerDistance> mList) {
		int count = 0;
		try {
			database.beginTransactionNonExclusive();
			for(CustomerDistance customerDistance : mList) {
				ContentValues cv = new ContentValues();
				cv.put("CustCode", customerDistance.getCustCode());
				cv.put("IsDistance", customerDistance.getIsDistance());
				cv.put("Distance", customerDistance.getDistance());
				long rowId = database.insert("CustomerDistance", null, cv);
				if(rowId != -1) {
					count+=1;
					Log.i("kqua","Newly inserted CustomerCheckDistance row id: " + rowId);
				} else {
					showDialogErrorSync("Insert CustomerCheckDistance");
					insertLoc("FI", "Insert CustomerCheckDistance thất bại", "false");
					break;
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if(count == mList.size()) {
			insertLoc("SI", "Insert CustomerDistance thành công", "true");
			progress = 100;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
		}
	}

	/*
	 * list:
	 * Static state is shared across dialog instances and survives recreation of the fragment.
	 * progress holds the last percent reached in the sync chain.
	 */

	/**
	 * Each delete* method clears every row of one table in its own transaction. On failure the
	 * error is shown as a toast and the table is left unchanged, because endTransaction without
	 * setTransactionSuccessful rolls the delete back.
	 */
	private void deleteCustomerDistance() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("CustomerDistance", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			// endTransaction runs in finally so the transaction is closed even when the delete
			// throws.
			database.endTransaction();
		}
	}

	private void deleteOM_DisplaySalesman() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("OM_DisplaySalesman", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	private void deleteAR_CustomerHistory() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("AR_CustomerHistory", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	private void deleteOM_DiscSeq_Opt() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("OM_DiscSeq_Opt", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	private void deleteFrequency() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("Frequency", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	private void deleteOrderSaleman() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("OrderSalesman", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	private void deleteCustomerInfo() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("CustomerInfo", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	private void deleteItemSite() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("ItemSite", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	private void deleteRevenueSaleman() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("RevenueSalesman", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	private void deleteCustNoOrder() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("CustNoOrder", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Reads every pending order row into listOrder and then always calls uploadOrder, even after a
	 * read failure. In that case listOrder may hold only some of the rows, or none; an empty list
	 * skips the upload and advances the progress anyway.
	 */
	private void getOrder() {
		try {
			// Cleared first so a repeated sync does not send the orders from an earlier run again.
			listOrder.clear();
			// The read runs inside a transaction so all rows come from one consistent snapshot.
			// The query text comes from a string resource, and the column names read below must
			// match its result set.
			database.beginTransactionNonExclusive();
			Cursor cursor = database.rawQuery(getString(R.string.GetOrderToUpload), null);

			// Each getColumnIndexOrThrow throws if the query lacks a column. That exception lands
			// in the catch below, and the orders read before it are still uploaded.
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				CartItem od = new CartItem();
				od.setCpnyCode(cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode")));
				od.setCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
				od.setBackOrderCode(cursor.getString(cursor.getColumnIndexOrThrow("BackOrderCode")));
				od.setNote(cursor.getString(cursor.getColumnIndexOrThrow("Note")));
				od.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("Status")));
				od.setReasonCode(cursor.getString(cursor.getColumnIndexOrThrow("ReasonCode")));
				od.setContractCode(cursor.getString(cursor.getColumnIndexOrThrow("ContractCode")));
				od.setGroupDisc(cursor.getString(cursor.getColumnIndexOrThrow("GroupDisc")));
				od.setCycleNbr(cursor.getString(cursor.getColumnIndexOrThrow("CycleNbr")));
				od.setCashier(cursor.getString(cursor.getColumnIndexOrThrow("Cashier")));
				od.setLineDisc(cursor.getString(cursor.getColumnIndexOrThrow("LineDisc")));
				od.setSalesman(cursor.getString(cursor.getColumnIndexOrThrow("Salesman")));
				od.setReturnDate(cursor.getString(cursor.getColumnIndexOrThrow("ReturnDate")));
				od.setBillDate(cursor.getString(cursor.getColumnIndexOrThrow("BillDate")));
				od.setShipDate(cursor.getString(cursor.getColumnIndexOrThrow("ShipDate")));
				od.setOrderDate(cursor.getString(cursor.getColumnIndexOrThrow("OrderDate")));
				od.setDocDiscSeq(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscSeq")));
				od.setDocDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscID")));
				od.setDocDisc(cursor.getString(cursor.getColumnIndexOrThrow("DocDisc")));
				od.setDocdiscManual(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscManual")));
				od.setDocdiscPercentManual(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscPercentManual")));
				od.setDocDiscPercent(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscPercent")));
				od.setShippingFee(cursor.getString(cursor.getColumnIndexOrThrow("ShippingFee")));
				od.setOrigAmt(cursor.getString(cursor.getColumnIndexOrThrow("OrigAmt")));
				od.setTxbAmt(cursor.getString(cursor.getColumnIndexOrThrow("TxbAmt")));
				od.setTaxAmt(cursor.getString(cursor.getColumnIndexOrThrow("TaxAmt")));
				od.setAmount(cursor.getString(cursor.getColumnIndexOrThrow("Amount")));
				od.setTotalQty(cursor.getString(cursor.getColumnIndexOrThrow("TotalQty")));
				od.setTotalQtyBottle(cursor.getString(cursor.getColumnIndexOrThrow("TotalQtyBottle")));
				od.setCustCode(cursor.getString(cursor.getColumnIndexOrThrow("CustCode")));
				od.setType(cursor.getString(cursor.getColumnIndexOrThrow("Type")));
				od.setTranType(cursor.getString(cursor.getColumnIndexOrThrow("TranType")));
				od.setSiteCode(cursor.getString(cursor.getColumnIndexOrThrow("SiteCode")));
				od.setTotalDisc(cursor.getString(cursor.getColumnIndexOrThrow("TotalDisc")));
				listOrder.add(od);
			}
			database.setTransactionSuccessful();
			// The cursor is closed only on the success path; it stays open if a column lookup
			// throws.
			cursor.close();
		} catch (final Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			database.endTransaction();
		}
		uploadOrder(listOrder);
	}

	/**
	 * Step that takes the sync to 4 %. An empty list skips the request and moves straight to order
	 * details. A non-empty list with a null user does nothing, so the chain stops without any
	 * message.
	 */
	private void uploadOrder(final List<CartItem> list) {
		if(list.size() > 0){
			if (user != null) {
				JSONObject object = new JSONObject();
				try {
					object.put("CreatedScreen",  "android_" +Utils.getVersion(getActivity()));
					object.put("UserCode", user.getUserCode());

					JSONArray jsonArrayOrder = new JSONArray();

					for(CartItem item : list){
						JSONObject ob = new JSONObject();
						ob.put("Code", item.getCode());
						ob.put("CpnyCode", item.getCpnyCode());
						// These fields are always sent empty, whatever the local row holds.
						ob.put("CodeRef", "");
						ob.put("BackOrderCode", "");
						ob.put("INBatNbr", "");
						ob.put("CountPrint", "");
						ob.put("TranType",item.getTranType());
						ob.put("Type",item.getType());
						ob.put("CustCode",item.getCustCode());
						ob.put("TotalQty", item.getTotalQty());
						ob.put("TotalQtyBottle", item.getTotalQtyBottle());
						// TotalValue and ShippingFee are sent as 0 instead of the stored values.
						ob.put("TotalValue", 0);
						ob.put("TotalDisc", item.getTotalDisc());
						ob.put("Amount", item.getAmount());
						ob.put("TaxAmt", item.getTaxAmt());
						ob.put("TxbAmt", item.getTxbAmt());
						ob.put("OrigAmt", item.getOrigAmt());
						// This put overwrites the Amount set above with the same value, so the key
						// appears once in the payload.
						ob.put("Amount", item.getAmount());
						ob.put("ShippingFee", 0);
						ob.put("DocDiscPercent", item.getDocDiscPercent());
						ob.put("DocDiscPercentManual", item.getDocdiscPercentManual());
						ob.put("DocDiscManual", item.getDocdiscManual());
						ob.put("DocDisc", item.getDocDisc());
						ob.put("GroupDisc", item.getGroupDisc());
						ob.put("LineDisc", item.getLineDisc());
						ob.put("OrderDate", item.getOrderDate());
						ob.put("ShipDate", item.getShipDate());
						// BillDate and ReturnDate carry today's value from Utils.getDay, not the
						// stored order dates.
						ob.put("BillDate", Utils.getDay());
						ob.put("ReturnDate", Utils.getDay());
						ob.put("Salesman", item.getSalesman());
						ob.put("Shipman", "");
						ob.put("Cashier", item.getCashier());
						ob.put("Status", item.getStatus());
						ob.put("UserAddressID", "");
						ob.put("Note", item.getNote());
						// A null site code is sent as an empty string. JSONObject.put with a null
						// value would remove the key instead.
						if(item.getSiteCode() == null){
							ob.put("SiteCode", "");
						}else {
							ob.put("SiteCode", item.getSiteCode());
						}
						ob.put("PaymentMethodCode", "");
						ob.put("ShippingCpnyCode", "");
						ob.put("CycleNbr", item.getCycleNbr());
						ob.put("ContractCode", item.getContractCode());
						ob.put("ReasonCode", item.getReasonCode());
						jsonArrayOrder.put(ob);
					}
					object.put("listOrder", jsonArrayOrder);
					Log.d("kquaaa", object.toString());
				}catch (JSONException e){
					MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
					return;
				}

				String url = String.format(EndPoints.UPLOAD_ORDER);
				JsonRequest upLoadOrder = new JsonRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							// The server reports failure in the body through a "Success" string.
							// Only the literal "false" counts as failure, compared without regard
							// to case; any other value is treated as success. A missing key throws
							// JSONException, which is only printed, so the sync stops silently.
							if (response.getString("Success").equalsIgnoreCase("false")) {
								String messageError = response.getString("MessageCode");
								showDialogErrorSync("Upload Order");
								insertLoc("FULO1", "Sai du lieu", "false");

								MsgUtils.showToast(getActivity(), 1, messageError,
										MsgUtils.ToastLength.LONG);
							}else{
								insertLoc("SULO", "Upload Order thành công", "true");

								// Progress is kept in the static field because the later steps
								// reuse it. updateIsSyncOrder re-displays this value and does not
								// change it.
								progress = 4;
								txtProcess.setText(String.valueOf(progress) + " %");
								progressBar.setProgress(progress);
								showDialog(progress);
								// The local rows are marked synced only after the server accepts
								// them. If this step fails, the same orders are sent again on the
								// next sync.
								updateIsSyncOrder(list);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showDialogErrorSync("Upload Order");
						insertLoc("OFF", "Không thể kết nối internet", "false");
						insertLoc("FULO", "Upload Order that bai", "false");
						MsgUtils.logAndShowErrorMessage(getActivity(), error);
					}
				}, getFragmentManager(), user.getAccessToken());

				// The request is not cached, so a retry always reaches the server.
				upLoadOrder.setRetryPolicy(MyApplication.getDefaultRetryPolice());
				upLoadOrder.setShouldCache(false);
				MyApplication.getInstance().addToRequestQueue(upLoadOrder, "product_requests");
			}
		}else{
			progress = 4;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			getOrderDetail();
		}
	}

	/**
	 * Marks uploaded orders as synced, all in one transaction; the next step runs only if every
	 * row was updated. SQLiteDatabase.update returns the number of rows changed, so it is zero,
	 * not -1, when no row has the code. The -1 branch is therefore not reached for a missing code,
	 * and such an order still counts toward the total.
	 */
	private void updateIsSyncOrder(List<CartItem> listOrder) {
		int count = 0;
		try {
			database.beginTransactionNonExclusive();
			for(int i = 0 ;i < listOrder.size(); i++){
				ContentValues values = new ContentValues();
				values.put("IsSync", "true");
				long kq = database.update("[Order]", values, "Code = ?",
						new String[]{String.valueOf(listOrder.get(i).getCode())});
				if(kq == -1){
					insertLoc("FUDO", "Update IsSync Order that bai", "false");
					showDialogErrorSync("Update IsSync Order");
					break;
				}else{
					count ++;
					Log.i("kqua", "Newly update Order row id: " + kq);
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}

		// If an update throws, the exception is shown as a toast and count stays below the list
		// size, so the chain stops here with no error dialog. After a break the transaction is
		// still marked successful, so rows updated before the failure stay committed.
		if(count == listOrder.size()){
			insertLoc("FUDO", "Update IsSync Order thanh cong", "true");

			progressBar.setProgress(progress);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			getOrderDetail();
		}
	}

	/**
	 * Mirrors updateIsSyncOrder for OrderDetail rows, matched on the detail's own Code. When every
	 * row is updated, the chain moves on to location tracking.
	 */
	private void updateIsSyncOrderDetail(List<CartItemDetail> list) {
		int count = 0;
		try {
			database.beginTransactionNonExclusive();
			for(int i = 0 ;i < list.size(); i++){
				ContentValues values = new ContentValues();
				values.put("IsSync", "true");
				long kq = database.update("OrderDetail", values, "Code = ?",
						new String[]{String.valueOf(list.get(i).getCode())});
				if(kq == -1){
					insertLoc("FUDO", "Update IsSync OrderDetail that bai", "false");
					showDialogErrorSync("Update IsSync OrderDetail");
					break;
				}else{
					count ++;
					Log.i("kqua", "Newly update OrderDetail row id: " + kq);
				}
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}

		// The chain continues only when all details were counted. A throw or a break leaves the
		// sync stopped at this step.
		if(count == list.size()){
			insertLoc("FUDO", "Update IsSync OrderDetail thanh cong", "true");

			progressBar.setProgress(progress);
			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			getDataLocationTracking();
		}
	}

	/**
	 * Step that takes the sync to 6 %. It follows the same pattern as uploadOrder: an empty list
	 * skips straight to location tracking, and a null user stops the chain silently.
	 */
	private void uploadOrderDetail(final List<CartItemDetail> list) {
		if(list.size() > 0){
			if (user != null) {
				JSONObject object = new JSONObject();
				try {
					object.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
					object.put("UserCode", user.getUserCode());

					JSONArray jsonArrayorderDetail = new JSONArray();

					for(CartItemDetail item : list){
						JSONObject ob = new JSONObject();
						ob.put("Code", item.getCode());
						ob.put("OrderCode", item.getOrderCode());
						ob.put("CpnyCode", item.getCpnyCode());
						ob.put("ProductCode", item.getProductCode());
						ob.put("ProductType", item.getProductType());
						ob.put("ParentProductCode", item.getParentProductCode());
						ob.put("Qty", item.getQty());
						// The local box and odd quantities are sent as QtyCS and QtyEA.
						ob.put("QtyCS", item.getQtyBox());
						ob.put("QtyEA", item.getQtyOdd());
						ob.put("Unit", item.getUnit());
						ob.put("UnitRate", item.getUnitRate());
						ob.put("UnitMullDiv", item.getUnitMuldiv());
						ob.put("Price", item.getPrice());
						ob.put("PriceManual", item.getPriceManual());
						ob.put("TaxAmt", item.getTaxAmt());
						ob.put("TxbAmt", item.getTxbAmt());
						ob.put("OrigAmt", item.getOrigAmt());
						ob.put("Amount", item.getAmount());
						ob.put("FreeItem", item.getFreeItem());
						ob.put("TaxID", item.getTaxID());
						if (item.getSiteCode() == null) {
							ob.put("SiteCode", "");
						} else {
							ob.put("SiteCode", item.getSiteCode());
						}
						ob.put("WhseLoc", item.getWhseLoc());
						ob.put("DiscID", item.getDiscID());
						ob.put("DiscSeq", item.getDiscSeq());
						ob.put("LineDisc", item.getLineDisc());
						ob.put("LineDiscPercent", item.getLineDiscPercent());
						ob.put("LineDiscManual", item.getLineDiscManual());
						// Several "Manual" keys take their values from the non-manual getters:
						// LineDiscManualAuto, GroupDiscPercentManual and DocDiscManual. Any change
						// to these mappings changes what the server receives.
						ob.put("LineDiscManualAuto", item.getLineDisc());
						ob.put("LineDiscPercentManual", item.getLineDiscPercentManual());
						ob.put("GroupDiscID", item.getGroupDiscID());
						ob.put("GroupDisc", item.getGroupDisc());
						ob.put("GroupDiscSeq", item.getGroupDiscSeq());
						ob.put("GroupDiscManual", item.getGroupDiscManual());
						ob.put("GroupDiscPercent", item.getGroupDiscPercent());
						ob.put("GroupDiscPercentManual", item.getGroupDiscPercent());
						ob.put("Note", item.getNote());
						ob.put("DocDisc", item.getDocDisc());
						ob.put("DocDiscManual", item.getDocDisc());
						ob.put("DocDiscPercent", item.getDocDiscPercent());
						ob.put("DocDiscID", item.getDocDiscID());
						ob.put("DocDiscSeq", item.getDocDiscSeqID());
						ob.put("BottleCode", item.getBottleCode());
						ob.put("PalletCode", item.getPalletCode());
						ob.put("Status", item.getStatus());
						jsonArrayorderDetail.put(ob);
					}
					object.put("listOrderDetail", jsonArrayorderDetail);
					Log.d("kquaaa", object.toString());
				} catch (JSONException e) {
					MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
					return;
				}

				String url = String.format(EndPoints.UPLOAD_ORDER_DETAIL);
				JsonRequest upLoadOrder = new JsonRequest(Request.Method.POST, url, object, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {
							if (response.getString("Success").equalsIgnoreCase("false")) {
								String messageError = response.getString("MessageCode");
								showDialogErrorSync("Upload OrderDetail");
								insertLoc("FULOD", "Sai du lieu", "false");

								MsgUtils.showToast(getActivity(), 1, messageError,
										MsgUtils.ToastLength.LONG);
							}else{
								insertLoc("SULOD", "Upload OrderDetail thành công", "true");

								progress = 6;
								txtProcess.setText(String.valueOf(progress) + " %");
								progressBar.setProgress(progress);

								showDialog(progress);
								// Details are marked synced only after the server accepts them, as
								// with orders.
								updateIsSyncOrderDetail(list);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// The dialog label reads "Upload Order" here even though this request
						// uploads order details. The log code FULOD tells the two failures apart.
						showDialogErrorSync("Upload Order");
						insertLoc("OFF", "Không thể kết nối internet", "false");
						insertLoc("FULOD", "Upload OrderDetail that bai", "false");
						MsgUtils.logAndShowErrorMessage(getActivity(), error);
					}
				}, getFragmentManager(), user.getAccessToken());

				upLoadOrder.setRetryPolicy(MyApplication.getDefaultRetryPolice());
				upLoadOrder.setShouldCache(false);
				MyApplication.getInstance().addToRequestQueue(upLoadOrder, "product_requests");
			}
		}else{
			progress = 6;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);

			showDialog(progress);
			getDataLocationTracking();
		}
	}

	/*
	 * Dialog that runs the sync pipeline as a chain of callbacks. Each step either advances the shared
	 * progress value and starts the next step, or logs a failure code with insertLoc and shows the
	 * sync error dialog, which stops the chain. Progress checkpoints in this part are 60, 62 and 64.
	 *
	 * progress:
	 * Static, so the percentage outlives this dialog instance and is shared by every instance.
	 * Steps assign fixed checkpoints rather than incrementing, so a repeated step does not push
	 * the value past its checkpoint.
	 *
	 * list:
	 * Static and shared across instances, like progress.
	 */

	/**
	 * GET the user's orders. A non-empty list goes to deleteOrder.
	 * An empty or null list skips the order and detail steps, sets progress to 62 and jumps
	 * straight to the no-order stage.
	 */
	private void loadOrder() {
		String url = String.format(EndPoints.LOAD_ORDER, user.getUserCode());
		GsonRequest<Cart> request = new GsonRequest<>(Request.Method.GET, url, null, Cart.class, new Response.Listener<Cart>() {
			@Override
			public void onResponse(Cart response) {
				// A null list and an empty list take the same path, so a response with no
				// cartItems field is treated as "nothing to download".
				if (response.getCartItems() != null && response.getCartItems().size() > 0) {
					insertLoc("SLCL","Load Order thanh cong","true");
					deleteOrder(response.getCartItems());
				} else {
					progress = 62;

					txtProcess.setText(String.valueOf(progress) + " %");
					progressBar.setProgress(progress);
					showDialog(progress);
					getOMNoOrder();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				// A network failure is logged twice, once as a step failure and once as an OFF
				// event, before the error dialog stops the chain.
				insertLoc("FLCL","Load Cycle that bai","false");
				insertLoc("OFF","Khong the ket noi internet","false");

				showDialogErrorSync("Load Order");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
			}
		}, getFragmentManager(), null);

		request.setRetryPolicy(MyApplication.getDefaultRetryPolice());

		request.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
	}

	/**
	 * Same shape as loadOrder for order details. A non-empty list goes to deletOrderDetail.
	 * An empty list also lands on 62 and getOMNoOrder.
	 */
	private void loadOrderDetail() {
		String url = String.format(EndPoints.LOAD_ORDER_DETAIL, user.getUserCode());
		GsonRequest<CartDetailResponse> request = new GsonRequest<>(Request.Method.GET, url, null, CartDetailResponse.class, new Response.Listener<CartDetailResponse>() {
			@Override
			public void onResponse(CartDetailResponse response) {
				if (response.getCartItems() != null && response.getCartItems().size() > 0) {
					insertLoc("SLCL","Load OrderDetail thanh cong","true");
					deletOrderDetail(response.getCartItems());
				} else {
					progress = 62;

					txtProcess.setText(String.valueOf(progress) + " %");
					progressBar.setProgress(progress);
					showDialog(progress);
					getOMNoOrder();
				}
			}
		}, new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				insertLoc("FLCL","Load OrderDetail that bai","false");
				insertLoc("OFF","Khong the ket noi internet","false");

				showDialogErrorSync("Load OrderDetail");
				MsgUtils.logAndShowErrorMessage(getActivity(), error);
			}
		}, getFragmentManager(), null);

		request.setRetryPolicy(MyApplication.getDefaultRetryPolice());

		request.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(request, "main_activity_requests");
	}

	/**
	 * Writes downloaded orders into the local [Order] table inside one transaction. The next step,
	 * loadOrderDetail, runs only when every row was inserted.
	 */
	private void insertOrder(final List<CartItem> orders) {
		// Empties the shared detail list held by GlobaDataHolder before new orders arrive, so the
		// list cannot keep detail lines from a previous sync.
		if (GlobaDataHolder.getGlobaDataHolder().getListDetail().size() > 0) {
			GlobaDataHolder.getGlobaDataHolder().getListDetail().clear();
		}
		int count = 0;
		try {
			database.beginTransactionNonExclusive();
			for (CartItem e : orders) {
				ContentValues values = new ContentValues();
				values.put("Code", e.getCode());
				values.put("CpnyCode", e.getCpnyCode());
				values.put("BackOrderCode", e.getBackOrderCode());
				values.put("TranType", e.getTranType());
				values.put("Type", e.getType());
				values.put("CustCode", e.getCustCode());
				values.put("TotalQty", e.getTotalQty());
				values.put("TotalQtyBottle", e.getTotalQtyBottle());
				values.put("TxbAmt", e.getTxbAmt());
				values.put("TaxAmt", e.getTaxAmt());
				values.put("OrigAmt", e.getOrigAmt());
				values.put("Amount", e.getAmount());
				values.put("DocDiscManual", e.getDocdiscManual());
				values.put("ShippingFee", e.getShippingFee());
				values.put("DocDiscPercentManual", e.getDocdiscPercentManual());
				values.put("DocDiscPercent", e.getDocDiscPercent());
				values.put("DocDisc", e.getDocDisc());
				values.put("DocDiscID", e.getDocDiscID());
				values.put("DocDiscSeq", e.getDocDiscSeq());
				values.put("GroupDisc", e.getGroupDisc());
				values.put("LineDisc", e.getLineDisc());
				values.put("OrderDate", e.getOrderDate());
				values.put("ShipDate", e.getShipDate());
				values.put("BillDate", e.getBillDate());
				values.put("Salesman", e.getSalesman());
				values.put("ShipmanCode", e.getShipman());
				values.put("Cashier", e.getCashier());
				values.put("Status", e.getStatus());
				values.put("Note", e.getNote());
				values.put("CycleNbr", e.getCycleNbr());
				values.put("ContractCode", e.getContractCode());
				values.put("ReasonCode", e.getReasonCode());
				// Rows that come from the server are marked as already synced, which keeps them
				// out of any later upload of unsynced rows.
				values.put("IsSync", "true");
				values.put("SiteCode", e.getSiteCode());
				// "Order" is an SQL keyword, so the table name has to be bracketed.
				long id = database.insert("[Order]", null, values);

				// insert returns -1 on a constraint or other failure. The loop stops there, but
				// setTransactionSuccessful still runs, so the rows inserted before the failure are
				// committed. The count check below then keeps the chain from advancing.
				if (id == -1) {
					showDialogErrorSync("Insert Order");
					insertLoc("FIO","Insert Order thất bại","false");
					break;
				}

				count++;
				Log.i("kqua", "Newly inserted Order row id: " + id);
			}
			// Reached only when no exception was thrown. If an exception occurs, endTransaction
			// rolls everything back and only a toast is shown.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}

		// With an empty orders list, count (0) equals size (0), so the chain still advances to 60
		// and loads details.
		if(count==orders.size()){
			insertLoc("SIO","Insert Order thành công","true");
			progress = 60;

			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			loadOrderDetail();
		}

	}

	/**
	 * Inserts downloaded detail lines into OrderDetail. When every insert succeeds, it sets
	 * progress to 62 and moves on to getOMNoOrder. The partial-commit and empty-list behaviour is
	 * the same as insertOrder.
	 */
	private void insertOrderDetail(final List<CartItemDetail> details) {
		int count = 0;
		try {
			database.beginTransactionNonExclusive();
			for (CartItemDetail e : details) {
				ContentValues values = new ContentValues();
				values.put("Code", e.getCode());
				values.put("CpnyCode", e.getCpnyCode());
				values.put("OrderCode", e.getOrderCode());
				values.put("ProductCode", e.getProductCode());
				values.put("ProductType", e.getProductType());
				values.put("ParentProductCode", e.getParentProductCode());
				values.put("Qty", e.getQty());
				values.put("QtyCS", e.getQtyBox());
				values.put("QtyEA", e.getQtyOdd());
				values.put("Unit", e.getUnit());
				values.put("UnitRate", e.getUnitRate());
				values.put("UnitMullDiv", e.getUnitMuldiv());
				values.put("Price", e.getPrice());
				values.put("PriceManual", e.getPriceManual());
				// Amounts are boxed through Double.valueOf, so ContentValues stores them as REAL.
				values.put("TaxAmt", Double.valueOf(e.getTaxAmt()));
				values.put("TxbAmt", Double.valueOf(e.getTxbAmt()));
				values.put("OrigAmt", Double.valueOf(e.getOrigAmt()));
				values.put("Amount", Double.valueOf(e.getAmount()));
				// The server sends FreeItem as "true"/"false"; the local table stores 1/0
				if (e.getFreeItem().equalsIgnoreCase("false")) {
					e.setFreeItem("0");
				} else if (e.getFreeItem().equalsIgnoreCase("true")) {
					e.setFreeItem("1");
				}
				values.put("FreeItem", e.getFreeItem());
				// Downloaded lines are always stored as non-promotion rows.
				values.put("isPromotion", "false");
				values.put("TaxID", e.getTaxID());
				values.put("SiteCode", e.getSiteCode());
				values.put("WhseLoc", e.getWhseLoc());
				values.put("GroupDisc", e.getGroupDisc());
				values.put("GroupDiscPercent", e.getGroupDiscPercent());
				values.put("GroupDiscID", e.getGroupDiscID());
				values.put("GroupDiscSeq", e.getGroupDiscSeq());
				values.put("GroupDiscManual", e.getGroupDiscManual());
				values.put("LineDisc", e.getLineDisc());
				values.put("LineDiscManual", e.getLineDiscManual());
				values.put("LineDiscPercent", e.getLineDiscPercent());
				values.put("LineDiscPercentManual", e.getLineDiscPercentManual());
				values.put("DiscID", e.getDiscID());
				values.put("DiscSeq", e.getDiscSeq());
				values.put("Status", e.getStatus());
				values.put("Note", e.getNote());
				values.put("IsSync", "true");
				values.put("BottleCode", e.getBottleCode());
				values.put("PalletCode",e.getPalletCode());
				long id = database.insert("OrderDetail", null, values);

				if (id == -1) {
					showDialogErrorSync("Insert OrderDetail");
					insertLoc("FIOD","Insert OrderDetail thất bại","false");
					break;
				}

				count++;
				Log.i("kqua", "Newly inserted OrderDetail row id: " + id);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}

		if(count==details.size()){
			insertLoc("SIOD","Insert OrderDetail thành công","true");
			progress = 62;

			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			getOMNoOrder();
		}

	}

	/**
	 * Reads local no-order visit records with the query stored in the GetOM_NoOrder string
	 * resource. The list is cleared first, so records from a previous run are not uploaded twice.
	 * If any rows come back they are uploaded. Otherwise the chain skips ahead to 64 and
	 * loadOM_NoOrder.
	 */
	private void getOMNoOrder() {
		listOmNoOrders.clear();
		try {
			database.beginTransactionNonExclusive();
			// The query must return the columns Note, CpnyCode, SalesmanCode, CustomerCode,
			// VisitDate, ReasonCode and Status. Otherwise getColumnIndexOrThrow throws, and the
			// list stays partly filled.
			String SQLQuery = getString(R.string.GetOM_NoOrder);
			Cursor mCursor = database.rawQuery(SQLQuery, null);
			for (int i = 0; i < mCursor.getCount(); i++) {
				mCursor.moveToPosition(i);
				OM_NoOrder om = new OM_NoOrder();
				om.setNote(mCursor.getString(mCursor.getColumnIndexOrThrow("Note")));
				om.setCpnyCode(mCursor.getString(mCursor.getColumnIndexOrThrow("CpnyCode")));
				om.setSalesmanCode(mCursor.getString(mCursor.getColumnIndexOrThrow("SalesmanCode")));
				om.setCustomerCode(mCursor.getString(mCursor.getColumnIndexOrThrow("CustomerCode")));
				om.setVisitDate(mCursor.getString(mCursor.getColumnIndexOrThrow("VisitDate")));
				om.setReasonCode(mCursor.getString(mCursor.getColumnIndexOrThrow("ReasonCode")));
				om.setStatus(mCursor.getString(mCursor.getColumnIndexOrThrow("Status")));
				listOmNoOrders.add(om);
			}
			database.setTransactionSuccessful();
			// The cursor is closed only on the success path. If reading a row throws, the cursor
			// stays open.
			mCursor.close();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			database.endTransaction();
		}
		// After an exception, any rows read before the failure are still uploaded.
		if (listOmNoOrders.size() > 0)
			uploadOMNoOrder1(listOmNoOrders);
		else {
			progress = 64;

			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			loadOM_NoOrder();
		}
	}

	/**
	 * POSTs the records to UPLOAD_OM_NOORDER with the user's access token. When the server answers
	 * Success other than "false", the local rows are marked synced. If user is null, nothing is
	 * sent and the chain stops silently. An empty list skips ahead to 64.
	 */
	private void uploadOMNoOrder1(final List<OM_NoOrder> orYears) {
		if (orYears.size() > 0) {
			if (user != null) {
				JSONObject jsonObject = new JSONObject();
				try {
					// CreatedScreen carries the app version, for example "android_1.2".
					jsonObject.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
					jsonObject.put("UserCode", user.getUserCode());
					JSONObject obj = new JSONObject();
					JSONArray array = new JSONArray();
					for (OM_NoOrder e : orYears) {
						obj = new JSONObject();
						obj.put("CpnyCode", e.getCpnyCode());
						obj.put("SalesmanCode", e.getSalesmanCode());
						obj.put("CustomerCode", e.getCustomerCode());
						obj.put("VisitDate", e.getVisitDate());
						obj.put("Note", e.getNote());
						obj.put("ReasonCode", e.getReasonCode());
						obj.put("Status", e.getStatus());
						array.put(obj);
					}

					jsonObject.put("listOM_NoOrder", array);
					Log.d("kquaaa", jsonObject.toString());
				} catch (JSONException e) {

					MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
					return;
				}

				// String.format with no arguments still parses the string, so a literal '%' in the
				// endpoint would have to be written as "%%".
				String url = String.format(EndPoints.UPLOAD_OM_NOORDER);
				JsonRequest request = new JsonRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {

							// Throws JSONException if the response has no Success field. That
							// exception is only printed, so neither the success path nor the error
							// path runs and the chain stops.
							String success = response.getString("Success");
							if (success.equalsIgnoreCase("false")) {
								String messageCode = response.getString("MessageCode");
								showDialogErrorSync("Upload OM_NoOrder");
								insertLoc("FULOMN","Sai du lieu","false");
								MsgUtils.showToast(getActivity(), 1, messageCode, MsgUtils.ToastLength.LONG);

							} else {

								insertLoc("SULOMN","Upload OM_NoOrder thành công","true");
								updateIsSyncNoOrder(orYears);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showDialogErrorSync("Upload OM_NoOrder");
						insertLoc("OFF","Không thể kết nối internet","false");
						insertLoc("FULOMN","Upload OM_NoOrder that bai","false");
						MsgUtils.logAndShowErrorMessage(getActivity(), error);
					}
				}, getFragmentManager(), user.getAccessToken());

				request.setRetryPolicy(MyApplication.getDefaultRetryPolice());

				request.setShouldCache(false);
				MyApplication.getInstance().addToRequestQueue(request, "product_requests");
			}
		} else {
			progress = 64;

			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			loadOM_NoOrder();
		}
	}

	/**
	 * Identical to uploadOMNoOrder1 except that it posts to UPLOAD_OM_NOORDER1 and passes the URL
	 * without String.format. In this class, getOMNoOrder calls only uploadOMNoOrder1.
	 */
	private void uploadOMNoOrder(final List<OM_NoOrder> orYears) {
		if (orYears.size() > 0) {
			if (user != null) {
				JSONObject jsonObject = new JSONObject();
				try {
					jsonObject.put("CreatedScreen", "android_" + Utils.getVersion(getActivity()));
					jsonObject.put("UserCode", user.getUserCode());
					JSONObject obj = new JSONObject();
					JSONArray array = new JSONArray();
					for (OM_NoOrder e : orYears) {
						obj = new JSONObject();
						obj.put("CpnyCode", e.getCpnyCode());
						obj.put("SalesmanCode", e.getSalesmanCode());
						obj.put("CustomerCode", e.getCustomerCode());
						obj.put("VisitDate", e.getVisitDate());
						obj.put("Note", e.getNote());
						obj.put("ReasonCode", e.getReasonCode());
						obj.put("Status", e.getStatus());
						array.put(obj);
					}

					jsonObject.put("listOM_NoOrder", array);
					Log.d("kquaaa", jsonObject.toString());
				} catch (JSONException e) {

					MsgUtils.showToast(getActivity(), 2, null, MsgUtils.ToastLength.SHORT);
					return;
				}

				String url = EndPoints.UPLOAD_OM_NOORDER1;
				JsonRequest request = new JsonRequest(Request.Method.POST, url, jsonObject, new Response.Listener<JSONObject>() {
					@Override
					public void onResponse(JSONObject response) {
						try {

							String success = response.getString("Success");
							if (success.equalsIgnoreCase("false")) {
								String messageCode = response.getString("MessageCode");
								showDialogErrorSync("Upload OM_NoOrder");
								insertLoc("FULOMN","Sai du lieu","false");
								MsgUtils.showToast(getActivity(), 1, messageCode, MsgUtils.ToastLength.LONG);

							} else {

								insertLoc("SULOMN","Upload OM_NoOrder thành công","true");
								updateIsSyncNoOrder(orYears);
							}

						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						showDialogErrorSync("Upload OM_NoOrder");
						insertLoc("OFF","Không thể kết nối internet","false");
						insertLoc("FULOMN","Upload OM_NoOrder that bai","false");
						MsgUtils.logAndShowErrorMessage(getActivity(), error);
					}
				}, getFragmentManager(), user.getAccessToken());

				request.setRetryPolicy(MyApplication.getDefaultRetryPolice());

				request.setShouldCache(false);
				MyApplication.getInstance().addToRequestQueue(request, "product_requests");
			}
		} else {
			progress = 64;

			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			loadOM_NoOrder();
		}
	}

	/**
	 * Marks each uploaded record as IsSync = true, matched on company, salesman, customer and its
	 * own visit date. When every update goes through, it sets progress to 64 and calls
	 * loadOM_NoOrder.
	 */
	private void updateIsSyncNoOrder(List<OM_NoOrder> cartItems) {
		int count = 0;
		try {
			database.beginTransactionNonExclusive();
			for (int i = 0; i < cartItems.size(); i++) {
				ContentValues values = new ContentValues();
				values.put("IsSync", "true");
				// update returns the number of rows changed, so 0 means no row matched, and that
				// still counts as success. Only -1 takes the failure branch.
				long row = database.update("OMNoOrder", values, "CpnyCode = ?"
						+ " AND SalesmanCode = ?"
						+ " AND CustomerCode = ?"
						+ " AND VisitDate = ?",
						new String[]{String.valueOf(cartItems.get(i).getCpnyCode()),
								String.valueOf(cartItems.get(i).getSalesmanCode()),
								String.valueOf(cartItems.get(i).getCustomerCode()),
								String.valueOf(cartItems.get(i).getVisitDate())});
				if (row == -1) {
					insertLoc("FUDOMN","Update IsSync OMNoOrder that bai","false");
					showDialogErrorSync("Update IsSync OMNoOrder");
					break;
				}
				count++;
				Log.i("kqua", "Newly update OMNoOrder row id: " + row);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}

		if(count==cartItems.size()){
			// The success entry reuses the failure code FUDOMN and is told apart only by its
			// "true" flag.
			insertLoc("FUDOMN","Update IsSync OMNoOrder thanh cong","true");
			progress = 64;
			progressBar.setProgress(progress);

			txtProcess.setText(String.valueOf(progress) + " %");
			showDialog(progress);
			loadOM_NoOrder();
		}

	}

	/*
	 * Dialog that refreshes local reference tables one after another from the server, advancing a
	 * shared progress value as each table finishes.
	 *
	 * progress:
	 * Static, so the last reached percentage survives this dialog instance; each step writes a
	 * fixed value rather than adding to it.
	 *
	 * list:
	 * Static and not touched by the methods shown here, so any other class can read or replace it.
	 */

	/**
	 * Hàm load data riêng biệt bảng Configurations
	 */
	private void loadConfiguration() {
		// The endpoint takes no arguments, so this format call only copies the constant.
		String url = String.format(EndPoints.GET_CONFIGURATION);

		final GsonRequest<ConfigurationResponse> loadRequest = new GsonRequest<>(
				Request.Method.GET,
				url,
				null, ConfigurationResponse.class,
				new Response.Listener<ConfigurationResponse>() {
					@Override
					public void onResponse(ConfigurationResponse response) {
						// A null or empty list skips the delete as well, so the existing
						// Configurations rows are kept and the chain goes straight on to the next
						// table.
						if (null != response.getList() && !response.getList().isEmpty()){

							// The success log is written before the delete and insert, so it
							// records only that the download worked, not that the rows were
							// stored.
							insertLoc("SLCF", "Load Configuration thanh cong", "true");

							// Delete must run before insert; reversing them would wipe the freshly
							// inserted rows.
							deleteConfiguration();
							insertConfiguration(response.getList());

						}else {

							// Same percentage as the success path in insertConfiguration, so the
							// bar reads the same whether or not this table had data.
							progress = 66;
							txtProcess.setText(String.valueOf(progress) + " %");
							progressBar.setProgress(progress);

							showDialog(progress);
							loadOM_POSM_RegistStore();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// On network failure nothing is deleted and the chain stops here; later
						// tables keep their old contents.
						insertLoc("FLCF", "Load Configuration that bai", "false");
						insertLoc("OFF", "Khong the ket noi internet", "false");

						showDialogErrorSync("Load Configuration");
						MsgUtils.logAndShowErrorMessage(getActivity(), error);
					}
				},
				getFragmentManager(),
				null
		);

		// Caching is off so every sync reads current server data instead of a stored response.
		loadRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		loadRequest.setShouldCache(false);

		// Adding request to request queue
		MyApplication.getInstance().addToRequestQueue(loadRequest, "main_activity_requests");
	}

	/**
	 * Inserts all rows in one transaction and continues the chain only when every row was
	 * inserted.
	 */
	private void insertConfiguration(List<Configuration> configurationList){
		int n = 0;
		try {
			// A single transaction keeps the batch of inserts fast; rows already inserted before a
			// failed insert stay, because the transaction is still marked successful after the
			// break.
			database.beginTransactionNonExclusive();
			for (Configuration object : configurationList) {
				ContentValues cv = new ContentValues();

				cv.put("Code", object.getCode());
				cv.put("ID", object.getID());
				cv.put("Module", object.getModule());
				cv.put("Descr", object.getDescr());
				cv.put("VarDateTime1", object.getVarDateTime1());
				cv.put("VarDateTime2", object.getVarDateTime2());
				cv.put("VarInt", object.getVarInt());
				cv.put("VarText", object.getVarText());
				cv.put("VarBoolean", object.getVarBoolean());

				long newRowId = database.insert("Configurations", null, cv);

				// SQLiteDatabase.insert returns -1 when the row cannot be stored; the loop stops
				// at the first such row.
				if (newRowId == -1){
					insertLoc("FICF", "Insert Configurations th\u1ea5t b\u1ea1i", "false");
					showDialogErrorSync("Insert Configurations");
					break;
				}
				n++;
				Log.i("kqua", "Newly inserted Configurations row id: " + newRowId);
			}

			// Reached after a break too, so a partial batch is committed.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			// An exception skips setTransactionSuccessful, so endTransaction rolls back every row
			// of this batch.
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			// Always ends the transaction, whether the batch succeeded, broke early or threw.
			database.endTransaction();
		}

		// The next step starts only when the count equals the list size. After a failed insert or
		// an exception n is lower, so the chain stops. For example, 10 rows with a failure on the
		// 4th gives n = 3 and no next step.
		if (n == configurationList.size()){
			insertLoc("SICF", "Insert Configurations th\u00e0nh c\u00f4ng", "true");

			progress = 66;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);

			showDialog(progress);
			loadOM_POSM_RegistStore();
		}
	}

	/**
	 * Load dữ liệu bảng OM_POSM_Regist
	 */
	private void loadOM_POSM_RegistStore() {
		// The endpoint is filled with an empty string, so its placeholder gets no value.
		String url = String.format(EndPoints.GET_OM_POSM_REGIST, "");

		final GsonRequest<OM_POSM_RegistResponse> loadRequest = new GsonRequest<>(
				Request.Method.GET,
				url,
				null, OM_POSM_RegistResponse.class,
				new Response.Listener<OM_POSM_RegistResponse>() {
					@Override
					public void onResponse(OM_POSM_RegistResponse response) {
						// A null or empty list keeps the old OM_POSM_Regist rows and moves
						// straight on to the discount tables.
						if (null != response.getList() && !response.getList().isEmpty()){

							// Reuses the "SLCF" code from the Configuration step, so log entries
							// for the two downloads share one code.
							insertLoc("SLCF", "Load OM_POSM_Regist thanh cong", "true");

							deleteOM_POSM_Regist();
							insertOM_POSM_Regist(response.getList());


						}else {

							// 68 matches the success path in insertOM_POSM_Regist.
							progress = 68;
							txtProcess.setText(String.valueOf(progress) + " %");
							progressBar.setProgress(progress);

							showDialog(progress);
							loadTableDiscount();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						insertLoc("FLOMPR", "Load OM_POSM_Regist that bai", "false");
						insertLoc("OFF", "Khong the ket noi internet", "false");

						showDialogErrorSync("Load OM_POSM_Regist");
						MsgUtils.logAndShowErrorMessage(getActivity(), error);

					}
				},
				getFragmentManager(),
				null
		);

		loadRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		loadRequest.setShouldCache(false);

		// Adding request to request queue
		MyApplication.getInstance().addToRequestQueue(loadRequest, "main_activity_requests");
	}

	/**
	 * Same pattern as insertConfiguration. Any shortfall in stored rows stops the chain before the
	 * discount tables.
	 */
	private void insertOM_POSM_Regist(List<OM_POSM_Regist> regists){
		int n = 0;
		try {
			database.beginTransactionNonExclusive();
			for (OM_POSM_Regist object : regists) {
				ContentValues cv = new ContentValues();

				cv.put("CpnyCode", object.getCpnyCode());
				cv.put("ID", object.getID());
				cv.put("CustomerCode", object.getCustomerCode());
				cv.put("ProductCode", object.getProductCode());
				cv.put("RegisterDate", object.getRegisterDate());
				cv.put("Status", object.getStatus());
				cv.put("Qty", object.getQty());

				long newRowId = database.insert("OM_POSM_Regist", null, cv);

				if (newRowId == -1){
					insertLoc("FIOMPR", "Insert OM_POSM_Regist th\u1ea5t b\u1ea1i", "false");
					showDialogErrorSync("Insert OM_POSM_Regist");
					break;
				}
				n++;
				Log.i("kqua", "Newly inserted OM_POSM_Regist row id: " + newRowId);
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}

		// For an empty list n is 0, which equals the size, so the chain would continue. The caller
		// only passes non-empty lists.
		if (n == regists.size()){

			insertLoc("SIOMPR", "Insert OM_POSM_Regist th\u00e0nh c\u00f4ng", "true");

			progress = 68;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);

			showDialog(progress);
			loadTableDiscount();
		}
	}


	/**
	 * Hàm load data riêng biệt bảng Discount
	 */
	private void loadTableDiscount() {
		String url = String.format(EndPoints.GET_TABLE_DISCOUNT);

		final GsonRequest<DiscountsResponse> loadRequest = new GsonRequest<>(
				Request.Method.GET,
				url,
				null, DiscountsResponse.class,
				new Response.Listener<DiscountsResponse>() {
					@Override
					public void onResponse(DiscountsResponse response) {
						// A null or empty list leaves the Discount table untouched and moves on to
						// DiscSeq.
						if (null != response.getList() && !response.getList().isEmpty()){

							insertLoc("SLDC", "Load Discounts thanh cong", "true");

							deleteDiscounts();
							insertDiscounts(response.getList());


						}else {

							progress = 70;
							txtProcess.setText(String.valueOf(progress) + " %");
							progressBar.setProgress(progress);

							showDialog(progress);
							loadTableDiscSeq();

						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						insertLoc("FLDC", "Load Discounts that bai", "false");
						insertLoc("OFF", "Khong the ket noi internet", "false");

						showDialogErrorSync("Load Discounts");
						MsgUtils.logAndShowErrorMessage(getActivity(), error);

					}
				},
				getFragmentManager(),
				null
		);

		loadRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		loadRequest.setShouldCache(false);

		// Adding request to request queue
		MyApplication.getInstance().addToRequestQueue(loadRequest, "main_activity_requests");
	}

	/**
	 * The parameter shadows the static field list; this method only uses the argument.
	 */
	private void insertDiscounts(List<Discounts> list){
		int n = 0;
		try {
			database.beginTransactionNonExclusive();
			for (Discounts object : list) {
				ContentValues cv = new ContentValues();

				cv.put("ID", object.getID());
				cv.put("DiscID", object.getDiscID());
				cv.put("Descr", object.getDescr());
				cv.put("DiscClass", object.getDiscClass());
				cv.put("DiscType", object.getDiscType());

				// Rows go into the table named "Discount", while the delete step is named
				// deleteDiscounts.
				long newRowId = database.insert("Discount", null, cv);

				if (newRowId == -1){
					insertLoc("FIDC", "Insert Discount th\u1ea5t b\u1ea1i", "false");
					showDialogErrorSync("Insert Discount");
					break;
				}
				n++;
				Log.i("kqua", "Newly inserted Discount row id: " + newRowId);
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}

		// Only a full insert continues the chain to DiscSeq at 72 percent.
		if (n == list.size()){

			insertLoc("SIDC", "Insert Discount th\u00e0nh c\u00f4ng", "true");

			progress = 70;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);

			showDialog(progress);
			loadTableDiscSeq();
		}
	}

	/**
	 * Hàm load data riêng biệt bảng DiscSeq
	 */
	private void loadTableDiscSeq() {
		// Like the OM_POSM_Regist endpoint, the placeholder is filled with an empty string.
		String url = String.format(EndPoints.GET_TABLE_SEQUENSE, "");

		final GsonRequest<DiscSeqsResponse> loadRequest = new GsonRequest<>(
				Request.Method.GET,
				url,
				null, DiscSeqsResponse.class,
				new Response.Listener<DiscSeqsResponse>() {
					@Override
					public void onResponse(DiscSeqsResponse response) {
						// A null or empty list keeps the existing DiscSeq rows and moves on to
						// DiscBreak.
						if (null != response.getList() && !response.getList().isEmpty()){

							insertLoc("SLDSR", "Load DiscSeq thanh cong", "true");

							deleteDiscSeq();
							insertDiscSeq(response.getList());


						}else {

							progress = 72;
							txtProcess.setText(String.valueOf(progress) + " %");
							progressBar.setProgress(progress);

							showDialog(progress);
							loadTableDiscBreak();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						insertLoc("FLDSR", "Load DiscSeq that bai", "false");
						insertLoc("OFF", "Khong the ket noi internet", "false");

						showDialogErrorSync("Load DiscSeq");
						MsgUtils.logAndShowErrorMessage(getActivity(), error);
					}
				},
				getFragmentManager(),
				null
		);

		loadRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		loadRequest.setShouldCache(false);

		// Adding request to request queue
		MyApplication.getInstance().addToRequestQueue(loadRequest, "main_activity_requests");
	}

	/**
	 * Stores DiscSeq rows with all-or-stop semantics, the same as the other insert methods.
	 */
	private void insertDiscSeq(List<DiscSeqs> list) {
		int n = 0;

		try {
			database.beginTransactionNonExclusive();

			for (DiscSeqs object : list) {
				ContentValues cv = new ContentValues();

				cv.put("ID", object.getID());
				cv.put("DiscID", object.getDiscID());
				cv.put("DiscSeqID", object.getDiscSeqID());
				cv.put("Descr", object.getDescr());
				cv.put("Active", object.getActive());
				cv.put("BreakBy", object.getBreakBy());
				cv.put("DiscFor", object.getDiscFor());
				cv.put("StartDate", object.getStartDate());
				cv.put("EndDate", object.getEndDate());
				cv.put("ProAplForItem", object.getProAplForItem());
				cv.put("Status", object.getStatus());

				long newRowId = database.insert("DiscSeq", null, cv);

				if (newRowId == -1){
					insertLoc("FIDS", "Insert DiscSeq th\u1ea5t b\u1ea1i", "false");
					showDialogErrorSync("Insert DiscSeq");
					break;
				}
				n++;
				Log.i("kqua", "Newly inserted DiscSeq row id: " + newRowId);
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}

		// The chain reaches DiscBreak only when every DiscSeq row was inserted.
		if (n == list.size()) {

			insertLoc("SIDS", "Insert DiscSeq th\u00e0nh c\u00f4ng", "true");

			progress = 72;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);

			showDialog(progress);
			loadTableDiscBreak();
		}
	}

	/**
	 * Hàm load data riêng biệt bảng DiscBreak
	 */
	private void loadTableDiscBreak() {
		String url = String.format(EndPoints.GET_TABLE_DISCBREAK);

		final GsonRequest<DiscBreaksResponse> loadRequest = new GsonRequest<>(
				Request.Method.GET,
				url,
				null, DiscBreaksResponse.class,
				new Response.Listener<DiscBreaksResponse>() {
					@Override
					public void onResponse(DiscBreaksResponse response) {
						// A null or empty list keeps the existing DiscBreak rows and moves on to
						// the free-item table at 74 percent.
						if (null != response.getList() && !response.getList().isEmpty()){

							insertLoc("SLDB", "Load DiscBreak thanh cong", "true");

							deleteDiscBreak();
							insertDiscBreak(response.getList());


						}else {

							progress = 74;
							txtProcess.setText(String.valueOf(progress) + " %");
							progressBar.setProgress(progress);

							showDialog(progress);
							loadTableFreeItem();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						insertLoc("FLDB", "Load DiscBreak that bai", "false");
						insertLoc("OFF", "Khong the ket noi internet", "false");

						showDialogErrorSync("Load DiscBreak");
						MsgUtils.logAndShowErrorMessage(getActivity(), error);
					}
				},
				getFragmentManager(),
				null
		);

		loadRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		loadRequest.setShouldCache(false);

		// Adding request to request queue
		MyApplication.getInstance().addToRequestQueue(loadRequest, "main_activity_requests");
	}

	/**
	 * Stores DiscBreak rows and then continues to the free-item table.
	 */
	private void insertDiscBreak(List<DiscBreaks> list){
		int n = 0;

		try {
			database.beginTransactionNonExclusive();

			for (DiscBreaks object : list) {
				ContentValues cv = new ContentValues();

				cv.put("ID", object.getID());
				cv.put("DiscID", object.getDiscID());
				cv.put("DiscSeqID", object.getDiscSeqID());
				cv.put("Descr", object.getDescr());
				cv.put("LineRef", object.getLineRef());
				cv.put("BreakAmt", object.getBreakAmt());
				cv.put("BreakQty", object.getBreakQty());
				cv.put("DiscAmt", object.getDiscAmt());

				long newRowId = database.insert("DiscBreak", null, cv);

				if (newRowId == -1){
					insertLoc("FIDB", "Insert DiscBreak th\u1ea5t b\u1ea1i", "false");
					showDialogErrorSync("Insert DiscBreak");
					break;
				}
				n++;
				Log.i("kqua", "Newly inserted DiscBreak row id: " + newRowId);
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}

		// A shortfall leaves progress at 72 and the free-item table is not requested.
		if (n == list.size()) {
			insertLoc("SIDB", "Insert DiscBreak th\u00e0nh c\u00f4ng", "true");

			progress = 74;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);

			showDialog(progress);
			loadTableFreeItem();
		}
	}

	/**
	 * Hàm load data riêng biệt bảng DiscFreeItem
	 */
	private void loadTableFreeItem() {
		String url = String.format(EndPoints.GET_TABLE_DISC_FREEITEM);

		final GsonRequest<DiscFreeItemResponse> loadRequest = new GsonRequest<>(
				Request.Method.GET,
				url,
				null, DiscFreeItemResponse.class,
				new Response.Listener<DiscFreeItemResponse>() {
					@Override
					public void onResponse(DiscFreeItemResponse response) {
						// A null or empty list keeps the existing DiscFreeItem rows and moves on
						// to the item-discount load at 76 percent.
						if (null != response.getList() && !response.getList().isEmpty()){

							insertLoc("SLDFI", "Load DiscFreeItem thanh cong", "true");

							deleteDiscFreeItem();
							insertDiscFreeItem(response.getList());

						}else {

							progress = 76;
							txtProcess.setText(String.valueOf(progress) + " %");
							progressBar.setProgress(progress);

							showDialog(progress);
							loadTableDiscItem();
						}
					}
				},
				new Response.ErrorListener() {
					@Override
					public void onErrorResponse(VolleyError error) {
						// Each failed step writes two log rows: one step-specific failure and a
						// generic offline marker.
						insertLoc("FLDFI", "Load DiscFreeItem that bai", "false");
						insertLoc("OFF", "Khong the ket noi internet", "false");

						showDialogErrorSync("Load DiscFreeItem");
						MsgUtils.logAndShowErrorMessage(getActivity(), error);
					}
				},
				getFragmentManager(),
				null
		);

		loadRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		loadRequest.setShouldCache(false);

		// Adding request to request queue
		MyApplication.getInstance().addToRequestQueue(loadRequest, "main_activity_requests");
	}

	/*
	 * Dialog that downloads the discount tables one after another and shows the progress. Each step
	 * starts the next one from its own success callback, so the tables are always fetched and stored
	 * in a fixed order.
	 *
	 * list:
	 * Static, so this value is shared by every instance and is not tied to one dialog's lifecycle.
	 *
	 * progress:
	 * Static, so the last progress value is kept across instances of the dialog. Each step
	 * overwrites it with its own fixed value rather than adding to it.
	 */

	private void insertDiscFreeItem(List<DiscFreeItems> discFreeItemsList) {
		int flag = 0;
		try {
			// All DiscFreeItem rows go in one transaction, which is far faster than one implicit
			// transaction per insert. The non-exclusive mode still lets other connections read
			// during the write.
			database.beginTransactionNonExclusive();
			for (DiscFreeItems discFreeItems : discFreeItemsList) {
				ContentValues values = new ContentValues();
				values.put("ID", Long.valueOf(discFreeItems.getID()));
				values.put("DiscID", discFreeItems.getDiscID());
				values.put("DiscSeqID", discFreeItems.getDiscSeqID());
				values.put("ProductCode", discFreeItems.getProductCode());
				values.put("LineRef", discFreeItems.getLineRef());
				values.put("Qty", discFreeItems.getQty());
				values.put("Unit", discFreeItems.getUnit());
				values.put("SiteFreeItem", discFreeItems.getSiteFreeItem());
				values.put("WhseLocFreeItem", discFreeItems.getWhseLocFreeItem());

				long id = database.insert("DiscFreeItem", null, values);
				if (id == -1) {
					insertLoc("FIDFI", "Insert DiscFreeItem thất bại", "false");
					showDialogErrorSync("Insert DiscFreeItem");
					break;
				}
				flag++;
				Log.i("kqua", "Newly inserted DiscFreeItem row id: " + id);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			// An exception is only shown as a toast. Because flag does not reach the list size,
			// the next step is not started.
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			// endTransaction runs in finally so the transaction is always closed, even when an
			// insert throws.
			database.endTransaction();
		}
		// The chain advances only when every row was inserted. A failed insert breaks out of the
		// loop and an exception skips the rest of it, so in both cases flag stays below the list
		// size and the sync stops at this step.
		if (flag == discFreeItemsList.size()){
			insertLoc("SIDFI", "Insert DiscFreeItem thành công", "true");
			// Each table has a fixed progress value, and the load and insert paths of a step use
			// the same one. Here 76 is followed by DiscItem at 78, DiscItemClass at 80, DiscCust
			// at 82, DiscCustClass at 84, DiscCpny at 86 and DiscSetup at 88.
			progress = 76;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			loadTableDiscItem();
		}
	}

	/**
	 * Fetches the DiscItem table. On success the local table is replaced and the chain moves on to
	 * DiscItemClass.
	 */
	private void loadTableDiscItem(){
		//Send a GET request to fetch the DiscItem table
		String url = String.format(EndPoints.GET_TABLE_DISC_ITEMS);
		GsonRequest<DiscItemsResponse> gsonRequest = new GsonRequest<DiscItemsResponse>(Request.Method.GET, url, null, DiscItemsResponse.class,
			new Response.Listener<DiscItemsResponse>() {
				@Override
				public void onResponse(DiscItemsResponse discItemsResponse) {
					if (discItemsResponse.getList() != null && !discItemsResponse.getList().isEmpty()) {
						insertLoc("SLDI", "Load DiscItem thanh cong", "true");
						// The local table is cleared only after the server returned at least one
						// row, so an empty or missing list leaves the previous DiscItem data in
						// place.
						deleteDiscItem();
						insertDiscItem(discItemsResponse.getList());
					} else {
						progress = 78;
						txtProcess.setText(String.valueOf(progress) + " %");
						progressBar.setProgress(progress);
						showDialog(progress);
						loadTableDiscItemClass();
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError e) {
					//Log Error
					insertLoc("FLDI", "Load DiscItem that bai", "false");
					// Every load failure records two location-log entries, the step-specific one
					// and a generic "OFF" entry. The chain then stops, because no next step is
					// called from here.
					insertLoc("OFF", "Khong the ket noi internet", "false");
					showDialogErrorSync("Load DiscItem");
					MsgUtils.logAndShowErrorMessage(getActivity(), e);
				}
			}, getFragmentManager(), null);

		// The shared retry policy is used, and caching is turned off so each sync reads current
		// server data.
		gsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		gsonRequest.setShouldCache(false);
		// Requests are queued under a shared tag, so they can be cancelled together with the other
		// requests using it.
		MyApplication.getInstance().addToRequestQueue(gsonRequest, "main_activity_requests");
	}

	/**
	 * Inserts the DiscItem rows in one transaction. The next step, loadTableDiscItemClass, is
	 * called only if all of them went in.
	 */
	private void insertDiscItem(List<DiscItems> discItemsList) {
		int flag = 0;
		try {
			database.beginTransactionNonExclusive();
			for (DiscItems discItems : discItemsList) {
				ContentValues values = new ContentValues();
				// The server ID is stored as a long in the ID column rather than letting SQLite
				// assign one, so a duplicate ID makes insert return -1.
				values.put("ID", Long.valueOf(discItems.getID()));
				values.put("DiscID", discItems.getDiscID());
				values.put("DiscSeqID", discItems.getDiscSeqID());
				values.put("ProductCode", discItems.getProductCode());
				values.put("BundleOrItem", discItems.getBundleOrItem());
				values.put("BundleQty", discItems.getBundleQty());
				values.put("Unit", discItems.getUnit());
				values.put("BundleAmt", discItems.getBundleAmt());

				long id = database.insert("DiscItem", null, values);
				if (id == -1) {
					insertLoc("FIDI", "Insert DiscItem thất bại", "false");
					showDialogErrorSync("Insert DiscItem");
					break;
				}
				flag++;
				Log.i("kqua", "Newly inserted DiscItem row id: " + id);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if (flag == discItemsList.size()){
			insertLoc("SIDI", "Insert DiscItem thành công", "true");
			progress = 78;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			loadTableDiscItemClass();
		}
	}

	/**
	 * Fetches DiscItemClass. It follows the same pattern: replace the table if rows came back,
	 * otherwise skip it, then continue to DiscCust.
	 */
	private void loadTableDiscItemClass(){
		//Send a GET request to fetch the DiscItemClass table
		String url = String.format(EndPoints.GET_TABLE_DISC_ITEMS_CLASS);
		GsonRequest<DiscItemClassesResponse> gsonRequest = new GsonRequest<DiscItemClassesResponse>(Request.Method.GET, url, null, DiscItemClassesResponse.class,
			new Response.Listener<DiscItemClassesResponse>() {
				@Override
				public void onResponse(DiscItemClassesResponse discItemsClassResponse) {
					if (discItemsClassResponse.getList() != null && !discItemsClassResponse.getList().isEmpty()) {
						insertLoc("SLDIC", "Load DiscItemClasses thanh cong", "true");
						deleteDiscItemClasses();
						insertDiscItemClasses(discItemsClassResponse.getList());
					} else {
						progress = 80;
						txtProcess.setText(String.valueOf(progress) + " %");
						progressBar.setProgress(progress);
						showDialog(progress);
						loadTableDiscCust();
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError e) {
					//Log Error
					insertLoc("FLDIC", "Load DiscItemClasses that bai", "false");
					insertLoc("OFF", "Khong the ket noi internet", "false");
					showDialogErrorSync("Load DiscItemClasses");
					MsgUtils.logAndShowErrorMessage(getActivity(), e);
				}
			}, getFragmentManager(), null);

		gsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		gsonRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(gsonRequest, "main_activity_requests");
	}

	/**
	 * Inserts the DiscItemClass rows. On full success it sets progress to 80 and loads DiscCust.
	 */
	private void insertDiscItemClasses(List<DiscItemClasses> discItemClassesList) {
		int flag = 0;
		try {
			database.beginTransactionNonExclusive();
			for (DiscItemClasses discItemClasses : discItemClassesList) {
				ContentValues values = new ContentValues();
				values.put("ID", Long.valueOf(discItemClasses.getID()));
				values.put("DiscID", discItemClasses.getDiscID());
				values.put("DiscSeqID", discItemClasses.getDiscSeqID());
				values.put("ProductGroup", discItemClasses.getProductGroup());
				values.put("Unit", discItemClasses.getUnit());

				long id = database.insert("DiscItemClass", null, values);
				if (id == -1) {
					insertLoc("FIDIC", "Insert DiscItemClass thất bại", "false");
					showDialogErrorSync("Insert DiscItemClass");
					break;
				}
				flag++;
				Log.i("kqua", "Newly inserted DiscItemClass row id: " + id);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if (flag == discItemClassesList.size()){
			insertLoc("SIDIC", "Insert DiscItemClass thành công", "true");
			progress = 80;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			loadTableDiscCust();
		}
	}

	/**
	 * Fetches DiscCust, then continues to DiscCustClass.
	 */
	private void loadTableDiscCust(){
		//Send a GET request to fetch the DiscCust table
		String url = String.format(EndPoints.GET_TABLE_DISC_CUST);
		GsonRequest<DiscCustsResponse> gsonRequest = new GsonRequest<DiscCustsResponse>(Request.Method.GET, url, null, DiscCustsResponse.class,
			new Response.Listener<DiscCustsResponse>() {
				@Override
				public void onResponse(DiscCustsResponse discCustResponse) {
					if (discCustResponse.getList() != null && !discCustResponse.getList().isEmpty()) {
						insertLoc("SLDC", "Load DiscCusts thanh cong", "true");
						deleteDiscCusts();
						insertDiscCusts(discCustResponse.getList());
					} else {
						progress = 82;
						txtProcess.setText(String.valueOf(progress) + " %");
						progressBar.setProgress(progress);
						showDialog(progress);
						loadTableDiscCustClass();
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError e) {
					//Log Error
					insertLoc("FLDC", "Load DiscCusts that bai", "false");
					insertLoc("OFF", "Khong the ket noi internet", "false");
					showDialogErrorSync("Load DiscCusts");
					MsgUtils.logAndShowErrorMessage(getActivity(), e);
				}
			}, getFragmentManager(), null);

		gsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		gsonRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(gsonRequest, "main_activity_requests");
	}

	/**
	 * Inserts the DiscCust rows. On full success it sets progress to 82 and loads DiscCustClass.
	 */
	private void insertDiscCusts(List<DiscCusts> discCustsList) {
		int flag = 0;
		try {
			database.beginTransactionNonExclusive();
			for (DiscCusts discCusts : discCustsList) {
				ContentValues values = new ContentValues();
				values.put("ID", Long.valueOf(discCusts.getID()));
				values.put("DiscID", discCusts.getDiscID());
				values.put("DiscSeqID", discCusts.getDiscSeqID());
				values.put("CustID", discCusts.getCustID());

				long id = database.insert("DiscCust", null, values);
				if (id == -1) {
					insertLoc("FIDC", "Insert DiscCust thất bại", "false");
					showDialogErrorSync("Insert DiscCust");
					break;
				}
				flag++;
				Log.i("kqua", "Newly inserted DiscCust row id: " + id);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if (flag == discCustsList.size()){
			insertLoc("SIDC", "Insert DiscCust thành công", "true");
			progress = 82;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			loadTableDiscCustClass();
		}
	}

	/**
	 * Fetches DiscCustClass, then continues to DiscCpny.
	 */
	private void loadTableDiscCustClass(){
		//Send a GET request to fetch the DiscCustClass table
		String url = String.format(EndPoints.GET_TABLE_DISC_CUST_CLASS);
		GsonRequest<DiscCustClassesResponse> gsonRequest = new GsonRequest<DiscCustClassesResponse>(Request.Method.GET, url, null, DiscCustClassesResponse.class,
			new Response.Listener<DiscCustClassesResponse>() {
				@Override
				public void onResponse(DiscCustClassesResponse discCustClassesResponse) {
					if (discCustClassesResponse.getList() != null && !discCustClassesResponse.getList().isEmpty()) {
						insertLoc("SLDCC", "Load DiscCustClasses thanh cong", "true");
						deleteDiscCustClasses();
						insertDiscCustClasses(discCustClassesResponse.getList());
					} else {
						progress = 84;
						txtProcess.setText(String.valueOf(progress) + " %");
						progressBar.setProgress(progress);
						showDialog(progress);
						loadTableDiscCpny();
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError e) {
					//Log Error
					insertLoc("FLDCC", "Load DiscCustClasses that bai", "false");
					insertLoc("OFF", "Khong the ket noi internet", "false");
					showDialogErrorSync("Load DiscCustClasses");
					MsgUtils.logAndShowErrorMessage(getActivity(), e);
				}
			}, getFragmentManager(), null);

		gsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		gsonRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(gsonRequest, "main_activity_requests");
	}

	/**
	 * Inserts the DiscCustClass rows. On full success it sets progress to 84 and loads DiscCpny.
	 */
	private void insertDiscCustClasses(List<DiscCustClasses> discCustClassesList) {
		int flag = 0;
		try {
			database.beginTransactionNonExclusive();
			for (DiscCustClasses discCustClasses : discCustClassesList) {
				ContentValues values = new ContentValues();
				values.put("ID", Long.valueOf(discCustClasses.getID()));
				values.put("DiscID", discCustClasses.getDiscID());
				values.put("DiscSeqID", discCustClasses.getDiscSeqID());
				values.put("ClassID", discCustClasses.getClassID());

				long id = database.insert("DiscCustClass", null, values);
				if (id == -1) {
					insertLoc("FIDCC", "Insert DiscCustClass thất bại", "false");
					showDialogErrorSync("Insert DiscCustClass");
					break;
				}
				flag++;
				Log.i("kqua", "Newly inserted DiscCustClass row id: " + id);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if (flag == discCustClassesList.size()){
			insertLoc("SIDCC", "Insert DiscCustClass thành công", "true");
			progress = 84;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			loadTableDiscCpny();
		}
	}

	/**
	 * Fetches DiscCpny, then continues to DiscSetup.
	 */
	private void loadTableDiscCpny(){
		//Send a GET request to fetch the DiscCpny table
		String url = String.format(EndPoints.GET_TABLE_DISC_COMPANY);
		GsonRequest<DiscCpnyResponse> gsonRequest = new GsonRequest<DiscCpnyResponse>(Request.Method.GET, url, null, DiscCpnyResponse.class,
			new Response.Listener<DiscCpnyResponse>() {
				@Override
				public void onResponse(DiscCpnyResponse discCpnyResponse) {
					if (discCpnyResponse.getList() != null && !discCpnyResponse.getList().isEmpty()) {
						// The log codes here match those of the DiscCustClass and DiscCust steps,
						// so log entries alone cannot tell these steps apart.
						insertLoc("SLDCC", "Load DiscCpny thanh cong", "true");
						deleteDiscCpny();
						insertDiscCpny(discCpnyResponse.getList());
					} else {
						progress = 86;
						txtProcess.setText(String.valueOf(progress) + " %");
						progressBar.setProgress(progress);
						showDialog(progress);
						loadTableDiscSetup();
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError e) {
					//Log Error
					insertLoc("FLDC", "Load DiscCpny that bai", "false");
					insertLoc("OFF", "Khong the ket noi internet", "false");
					showDialogErrorSync("Load DiscCpny");
					MsgUtils.logAndShowErrorMessage(getActivity(), e);
				}
			}, getFragmentManager(), null);

		gsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		gsonRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(gsonRequest, "main_activity_requests");
	}

	/**
	 * Inserts the DiscCpny rows. On full success it sets progress to 86 and loads DiscSetup.
	 */
	private void insertDiscCpny(List<DiscCpny> discCpnyList) {
		int flag = 0;
		try {
			database.beginTransactionNonExclusive();
			for (DiscCpny discCpny : discCpnyList) {
				ContentValues values = new ContentValues();
				values.put("ID", Long.valueOf(discCpny.getID()));
				values.put("DiscID", discCpny.getDiscID());
				values.put("DiscSeqID", discCpny.getDiscSeqID());
				values.put("CpnyCode", discCpny.getCpnyCode());

				long id = database.insert("DiscCpny", null, values);
				if (id == -1) {
					insertLoc("FIDC", "Insert DiscCpny thất bại", "false");
					showDialogErrorSync("Insert DiscCpny");
					break;
				}
				flag++;
				Log.i("kqua", "Newly inserted DiscCpny row id: " + id);
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if (flag == discCpnyList.size()){
			insertLoc("SIDC", "Insert DiscCpny thành công", "true");
			progress = 86;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			loadTableDiscSetup();
		}
	}

	/**
	 * Fetches DiscSetup for this user and day. An empty result sets progress to 88 and goes
	 * straight to loadSI_Cycle.
	 */
	private void loadTableDiscSetup(){
		//Send a GET request to fetch the DiscSetup table for the user and current day
		String url = String.format(EndPoints.GET_TABLE_DISC_SETUP, user.getUserCode(), Utils.getCurrentDay());
		GsonRequest<DiscSetupsResponse> gsonRequest = new GsonRequest<DiscSetupsResponse>(Request.Method.GET, url, null, DiscSetupsResponse.class,
			new Response.Listener<DiscSetupsResponse>() {
				@Override
				public void onResponse(DiscSetupsResponse discSetupsResponse) {
					if (discSetupsResponse.getList() != null && !discSetupsResponse.getList().isEmpty()) {
						insertLoc("SLDSU", "Load DiscSetups thanh cong", "true");
						deleteDiscSetups();
						insertDiscSetups(discSetupsResponse.getList());
					} else {
						progress = 88;
						txtProcess.setText(String.valueOf(progress) + " %");
						progressBar.setProgress(progress);
						showDialog(progress);
						loadSI_Cycle();
					}
				}
			},
			new Response.ErrorListener() {
				@Override
				public void onErrorResponse(VolleyError e) {
					//Log Error
					insertLoc("FLDSU", "Load DiscSetups that bai", "false");
					insertLoc("OFF", "Khong the ket noi internet", "false");
					showDialogErrorSync("Load DiscSetups");
					MsgUtils.logAndShowErrorMessage(getActivity(), e);
				}
			}, getFragmentManager(), null);

		gsonRequest.setRetryPolicy(MyApplication.getDefaultRetryPolice());
		gsonRequest.setShouldCache(false);
		MyApplication.getInstance().addToRequestQueue(gsonRequest, "main_activity_requests");
	}

	/*
	 * progress:
	 * Static and public, so the last percentage reached survives across dialog instances and can
	 * be read from outside.
	 *
	 * list:
	 * Static list shared by every instance of this dialog.
	 */

	private void getOrderDetail() {
		try {
			// The list is cleared first, so each call uploads only the rows read in this pass and
			// never rows left over from an earlier one.
			listOrderDetail.clear();
			// The read runs inside a non-exclusive transaction. Other connections can still read
			// while the rows are collected, and the finally block always ends the transaction.
			database.beginTransactionNonExclusive();
			String query = getString(R.string.GetOrderDetail);
			Cursor cursor = database.rawQuery(query, null);
			// Rows are visited by position from 0 to getCount() - 1. getColumnIndexOrThrow throws
			// if the query result lacks any of these columns, and the catch shows that message as
			// a toast.
			for (int i = 0; i < cursor.getCount(); i++) {
				cursor.moveToPosition(i);
				CartItemDetail order = new CartItemDetail();
				order.setNote(cursor.getString(cursor.getColumnIndexOrThrow("Note")));
				order.setGroupDiscPercent(cursor.getString(cursor.getColumnIndexOrThrow("GroupDiscPercent")));
				order.setDocDiscPercent(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscPercent")));
				order.setGroupDiscManual(cursor.getString(cursor.getColumnIndexOrThrow("GroupDiscManual")));
				order.setGroupDisc(cursor.getString(cursor.getColumnIndexOrThrow("GroupDisc")));
				order.setDocDisc(cursor.getString(cursor.getColumnIndexOrThrow("DocDisc")));
				order.setDocDiscSeqID(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscSeq")));
				order.setGroupDiscSeq(cursor.getString(cursor.getColumnIndexOrThrow("GroupDiscSeq")));
				order.setDocDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DocDiscID")));
				order.setGroupDiscID(cursor.getString(cursor.getColumnIndexOrThrow("GroupDiscID")));
				order.setLineDiscPercentManual(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscPercentManual")));
				order.setLineDiscManual(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscManual")));
				order.setLineDiscPercent(cursor.getString(cursor.getColumnIndexOrThrow("LineDiscPercent")));
				order.setLineDisc(cursor.getString(cursor.getColumnIndexOrThrow("LineDisc")));
				order.setDiscSeq(cursor.getString(cursor.getColumnIndexOrThrow("DiscSeq")));
				order.setDiscID(cursor.getString(cursor.getColumnIndexOrThrow("DiscID")));
				order.setWhseLoc(cursor.getString(cursor.getColumnIndexOrThrow("WhseLoc")));
				order.setSiteCode(cursor.getString(cursor.getColumnIndexOrThrow("SiteCode")));
				order.setFreeItem(cursor.getString(cursor.getColumnIndexOrThrow("FreeItem")));
				// Amount, OrigAmt, TaxAmt and TxbAmt are read as doubles. Every other column is
				// read as a string, including Price and the discount fields.
				order.setAmount(cursor.getDouble(cursor.getColumnIndexOrThrow("Amount")));
				order.setTaxID(cursor.getString(cursor.getColumnIndexOrThrow("TaxID")));
				order.setOrigAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("OrigAmt")));
				order.setTaxAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("TaxAmt")));
				order.setTxbAmt(cursor.getDouble(cursor.getColumnIndexOrThrow("TxbAmt")));
				order.setPriceManual(cursor.getString(cursor.getColumnIndexOrThrow("PriceManual")));
				order.setPrice(cursor.getString(cursor.getColumnIndexOrThrow("Price")));
				// The column name is UnitMullDiv, with a double l, while the setter is
				// setUnitMuldiv. A renamed column must match this exact string.
				order.setUnitMuldiv(cursor.getString(cursor.getColumnIndexOrThrow("UnitMullDiv")));
				order.setUnitRate(cursor.getString(cursor.getColumnIndexOrThrow("UnitRate")));
				order.setUnit(cursor.getString(cursor.getColumnIndexOrThrow("Unit")));
				// QtyCS fills the box quantity and QtyEA fills the odd quantity, so the column
				// names and the setter names differ here.
				order.setQtyBox(cursor.getString(cursor.getColumnIndexOrThrow("QtyCS")));
				order.setQtyOdd(cursor.getString(cursor.getColumnIndexOrThrow("QtyEA")));
				order.setQty(cursor.getString(cursor.getColumnIndexOrThrow("Qty")));
				order.setParentProductCode(cursor.getString(cursor.getColumnIndexOrThrow("ParentProductCode")));
				order.setProductType(cursor.getString(cursor.getColumnIndexOrThrow("ProductType")));
				order.setProductCode(cursor.getString(cursor.getColumnIndexOrThrow("ProductCode")));
				order.setCpnyCode(cursor.getString(cursor.getColumnIndexOrThrow("CpnyCode")));
				order.setOrderCode(cursor.getString(cursor.getColumnIndexOrThrow("OrderCode")));
				order.setCode(cursor.getString(cursor.getColumnIndexOrThrow("Code")));
				order.setBottleCode(cursor.getString(cursor.getColumnIndexOrThrow("BottleCode")));
				order.setPalletCode(cursor.getString(cursor.getColumnIndexOrThrow("PalletCode")));
				order.setStatus(cursor.getString(cursor.getColumnIndexOrThrow("Status")));
				listOrderDetail.add(order);
			}
			database.setTransactionSuccessful();
			cursor.close();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_LONG).show();
		} finally {
			database.endTransaction();
		}
		// The upload runs after the transaction has ended, outside the try. If the read failed
		// part way, it still runs with whatever rows were collected, or with an empty list.
		uploadOrderDetail(listOrderDetail);
	}

	/**
	 * Inserts the discount setups in one transaction and, when every row succeeds, moves the sync
	 * on to 88 % and loads the cycle data.
	 */
	private void insertDiscSetups(List<DiscSetups> listSetups) {
		int count = 0;
		try {
			database.beginTransactionNonExclusive();
			Iterator<DiscSetups> iterator = listSetups.iterator();
			count = 0;
			while (iterator.hasNext()) {
				DiscSetups setups = iterator.next();
				ContentValues cv = new ContentValues();
				cv.put("ID", setups.getId());
				cv.put("DiscID", setups.getDiscID());
				cv.put("DiscType", setups.getDiscType());
				cv.put("Sorted", setups.getSorted());
				cv.put("Descr", setups.getDescr());
				long result = database.insert("DiscSetups", null, cv);
				// insert returns -1 on a failed row instead of throwing. The loop stops at the
				// first such row, so count stays below the list size and the chain ends here.
				if (result == -1) {
					insertLoc("FIDSU", "Insert DiscSetups th\u1ea5t b\u1ea1i", "false");
					showDialogErrorSync("Insert DiscSetups");
					break;
				}
				count++;
				Log.i("kqua", "Newly inserted DiscSetups row id: " + result);
			}
			// This runs even after a failed row has broken the loop, so the rows inserted before
			// it are still committed.
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		// Continue with the next sync step only when every row was inserted
		if (count == listSetups.size()) {
			insertLoc("SIDSU", "Insert DiscSetups th\u00e0nh c\u00f4ng", "true");
			// The progress is a static field, so this value is shared by every instance of the
			// dialog and kept between syncs.
			progress = 88;
			txtProcess.setText(String.valueOf(progress) + " %");
			progressBar.setProgress(progress);
			showDialog(progress);
			loadSI_Cycle();
		}
	}

	/**
	 * Each delete method below empties one whole table, because a null where clause matches every
	 * row. It runs in its own transaction, and an exception is only shown as a toast, so the
	 * caller carries on either way.
	 */
	private void deleteDiscSetups() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("DiscSetups", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}


	private void deleteDiscCpny() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("DiscCpny", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	private void deleteDiscCustClasses() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("DiscCustClass", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}


	private void deleteDiscCusts() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("DiscCust", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}


	private void deleteDiscItemClasses() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("DiscItemClass", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}


	private void deleteDiscItem() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("DiscItem", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	private void deleteDiscFreeItem() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("DiscFreeItem", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}


	private void deleteDiscBreak() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("DiscBreak", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}


	private void deleteDiscSeq() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("DiscSeq", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}


	private void deleteDiscounts() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("Discount", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}


	private void deleteOM_POSM_Regist() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("OM_POSM_Regist", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	private void deleteConfiguration() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("Configurations", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}


	private void deleteStepConfig() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("StepConfig", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}


	/** Drops the notices that the server no longer sends. */
	private void deleteNotice(List<Notification> list) {
		try {
			database.beginTransactionNonExclusive();
			String[] codes = new String[list.size()];
			for (int i = 0; i < codes.length; i++) {
				codes[i] = list.get(i).getCode();
			}
			database.delete("Notice", "Code NOT IN (" + TextUtils.join(",", Collections.nCopies(codes.length, "?")) + ")", codes);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}


	private void deleteReportSellOut() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("ReportSellOut", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}


	/**
	 * Clears the local Order table and then inserts the given cart items.
	 */
	private void deleteOrder(List<CartItem> listPrams) {
		int result = 0;
		try {
			database.beginTransactionNonExclusive();
			// The table name is bracketed because ORDER is an SQL keyword. Without the brackets
			// the statement fails to parse.
			long id = database.delete("[Order]", null, null);
			if (id != -1) {
				result = 1;
			} else {
				result = 0;
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if (result >= 0) {
			insertOrder(listPrams);
		}
	}


	/**
	 * Clears the local OrderDetail table and then inserts the given detail rows.
	 */
	private void deletOrderDetail(List<CartItemDetail> listOrderDetil) {
		int result = 0;
		try {
			database.beginTransactionNonExclusive();
			long id = database.delete("OrderDetail", null, null);
			if (id != -1) {
				result = 1;
			} else {
				result = 0;
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
		if (result >= 0) {
			insertOrderDetail(listOrderDetil);
		}
	}


	private void deleteCycle() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("SI_Cycle", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	private void deleteTax() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("Tax", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Flags one uploaded image as synced in OutletPicsTracking and records a success or failure
	 * entry.
	 */
	private void updateSyncImage(String nameImage) {

		try {
			database.beginTransactionNonExclusive();
			ContentValues cv = new ContentValues();
			cv.put("IsSyncImage", "true");
			// Marks only the rows whose ImageName equals the given name. Zero matching rows still
			// counts as success here, because update returns the number of rows changed and never
			// -1.
			long result = database.update("OutletPicsTracking", cv, "ImageName = ?", new String[]{nameImage});
			if (result != -1) {
				insertLoc("SUDIM", "Update IsSync Image thanh cong", "true");
				Log.i("kqua", "Newly update OutletPicsTracking row id: " + result);
			} else {
				insertLoc("FUDIM", "Update IsSync Image that bai", "false");
				showDialogErrorSync("Update IsSync Image");
			}

			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {

			database.endTransaction();

		}
	}

	private void deleteWhseloc() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("WhseLoc", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	private void deleteReasons() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("Reason", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Removes the display detail rows that have already been synced.
	 */
	private void deleteDisplayDetail() {
		try {
			database.beginTransactionNonExclusive();
			// Only rows already flagged IsSync = 'true' are removed. Detail rows not yet synced
			// stay for a later upload, while the header table is emptied in full.
			database.delete("DisplayDetail", "IsSync = 'true'", null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}


	private void deleteDisplayHeader() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("DisplayHeader", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	private void deleteSalePrice() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("SalesPrice", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	private void deleteSalePriceDetail() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("SalesPriceDetail", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	private void deleteUnitConversion() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("UnitConversion", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	private void deleteProductGroup() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("ProductGroup", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	private void deleteProduct() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("Product", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();

		}
	}


	private void deleteChannel() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("Channel", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}


	private void deleteWard() {
		try {
			database.beginTransactionNonExclusive();
			database.delete("Ward", null, null);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}


	/**
	 * Returns true while a network is connected or still connecting. It uses the deprecated
	 * NetworkInfo API and needs the dialog to be attached to an activity.
	 */
	public boolean isOnline() {
		ConnectivityManager connMgr = (ConnectivityManager)
				getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo networkInfo = connMgr.getActiveNetworkInfo();
		return (networkInfo != null && networkInfo.isConnectedOrConnecting());
	}


	/**
	 * Returns the text before the first underscore. For example, "12345_front.jpg" gives "12345",
	 * and a name with no underscore is returned whole.
	 */
	public String getFolder(String nameImage) {
		String[] split = nameImage.split("_");
		return split[0];
	}

	/**
	 * Sets the IsSyncImage column of the rows in the given table whose image is in the list.
	 */
	private void updateIsSyncImageTable(String tableName, String data, List<JSONObject> images) {

		try {
			database.beginTransactionNonExclusive();
			ContentValues cv = new ContentValues();
			cv.put("IsSyncImage", data);
			for (JSONObject image : images) {
				database.update(tableName, cv, "ImageName = ?", new String[]{image.getString("ImageName")});
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * Sets the IsSync column of the rows in the given table (CustomerImage) whose Image is in the
	 * list.
	 */
	private void updateIsSyncTable( String tableName, String data, List<JSONObject> images) {

		try {
			database.beginTransactionNonExclusive();
			ContentValues cv = new ContentValues();
			cv.put("IsSync", data);
			for (JSONObject image : images) {
				database.update(tableName, cv, "Image = ?", new String[]{image.getString("ImageName")});
			}
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	private void insertLoc(String code, String des, String status) {
		String LogTime = Utils.getDay();
		try {
			database.beginTransactionNonExclusive();
			ContentValues cv = new ContentValues();
			cv.put("CustCode", "");
			cv.put("LogType", code);
			cv.put("Descr", des);
			cv.put("LogTime", LogTime);
			cv.put("IMEINbr", "");
			cv.put("IsSync", status);
			database.insert("Log", null, cv);
			database.setTransactionSuccessful();
		} catch (Exception e) {
			Toast.makeText(getActivity(), e.getMessage(), Toast.LENGTH_SHORT).show();
		} finally {
			database.endTransaction();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}


	@Override
	public void onPause() {
		super.onPause();
	}

	/**
	 * Pending requests with these two tags are dropped when the dialog stops, so their responses
	 * never reach a fragment that is no longer visible.
	 */
	@Override
	public void onStop() {
		MyApplication.getInstance().cancelPendingRequests("main_activity_requests");
		MyApplication.getInstance().cancelPendingRequests("product_requests");

		super.onStop();
	}
}
